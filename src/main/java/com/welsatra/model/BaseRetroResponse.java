/*
 * Holds the server's reply envelope: a status flag, a message and a typed result payload.
 */
package com.welsatra.model;

public class BaseRetroResponse<T> {
    boolean status;
    String message;
    T result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}

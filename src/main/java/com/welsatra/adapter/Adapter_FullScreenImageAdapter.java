/*
 * Declares a class with no members, so it holds no state and no behavior.
 */
package com.welsatra.adapter;

public class Adapter_FullScreenImageAdapter {
}

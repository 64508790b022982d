/*
 * Holds a month's name, number and year as settable fields; toString gives only the name for list
 * display.
 */
package com.welsatra.model;

public class Months {
    String monthName, year;
    int monthNo;

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getMonthNo() {
        return monthNo;
    }

    public void setMonthNo(int monthNo) {
        this.monthNo = monthNo;
    }

    @Override
    public String toString() {
        return monthName;
    }
}

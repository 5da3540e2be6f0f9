/*
 * Snapshots the current calendar date together with an amount and a shared flag, so EarnDbHelper
 * can store them as separate columns.
 */
package com.lannotro.scratch.andwin.coin;

import java.util.Calendar;
import java.util.Date;

public class TransactionDate {
    private int day;
    private int month;
    private int year;
    private int amount;
    private int shared;

    public static TransactionDate create(int amount, int shared) {
        TransactionDate t = new TransactionDate();
        Date date = Calendar.getInstance().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        t.day = cal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so January is stored as 0; EarnDbHelper queries with the
        // same value.
        t.month = cal.get(Calendar.MONTH);
        t.year = cal.get(Calendar.YEAR);
        t.amount = amount;
        t.shared = shared;

        return t;

    }


    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }


    public int getShared() {
        return shared;
    }
}

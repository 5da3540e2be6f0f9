/*
 * Reads and writes one boolean flag in the app's private SharedPreferences file, named from the
 * short_app_name string resource. The getter returns true until a value has been set, and the
 * setter saves with apply, which writes asynchronously.
 */
package com.lannotro.scratch.andwin.coin;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareRatePrefs {

    public static Boolean getShareRateFlag(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.short_app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("ShareRateCountNew", true);
    }


    public static void setShareRateFlag(Context context, Boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.short_app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("ShareRateCountNew", val).apply();
    }



}

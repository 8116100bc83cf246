/*
 * Values live in static fields backed by the private "PhoneConfig" preferences, where account
 * records are stored as Gson JSON and the online time as an int.
 */
package com.android.dazhihui.storage.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;
import com.google.gson.Gson;

/**
 * The phone login and the saved trade accounts. getInstance() reads the stored items into the
 * static fields, save(item) stores one of them, close() releases the store (the next
 * getInstance() reads it again).
 */
public class PhoneConfig {
    // Items of save(int)
    private static final int ACCOUNT_RECORDS = 39;
    private static final int ONLINE_TIME = 47;

    // [0] the 11-digit phone number, [1] the phone login password.
    public static String[] phoneAccount;
    // Saved trade accounts: [0] mode "0"/"1"/"2", [1] branch code, [2] account,
    // [3] account-type code, [4] branch name.
    public static String[][] accountRecords;
    // Minutes the trade login stays online (0 = log in each time).
    public static int onlineTime;

    private static PhoneConfig instance;
    private final SharedPreferences prefs;

    private PhoneConfig() {
        // Requires DzhApplication.onCreate to have run.
        prefs = DzhApplication.getInstance().getSharedPreferences("PhoneConfig", Context.MODE_PRIVATE);
        // With nothing stored the string is null and Gson returns null, so accountRecords stays
        // null until a record is saved.
        accountRecords = new Gson().fromJson(prefs.getString("accountRecords", null), String[][].class);
        // 0 when never saved.
        onlineTime = prefs.getInt("onlineTime", 0);
    }

    public static PhoneConfig getInstance() {
        if (instance == null) {
            instance = new PhoneConfig();
        }
        return instance;
    }

    public void save(int item) {
        switch (item) {
            case ACCOUNT_RECORDS:
                // apply() writes in the background; the static field must already hold the new
                // value.
                prefs.edit().putString("accountRecords", new Gson().toJson(accountRecords)).apply();
                break;
            case ONLINE_TIME:
                prefs.edit().putInt("onlineTime", onlineTime).apply();
                break;
            // Other items are ignored; phoneAccount is never stored here.
            default:
                break;
        }
    }

    public void close() {
        // Only drops the instance. The next getInstance() reloads accountRecords and onlineTime
        // from the store, replacing any value that was changed but not saved.
        instance = null;
    }
}

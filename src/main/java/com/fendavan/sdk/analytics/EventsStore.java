package com.fendavan.sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps string entries per key in the app's "_ROKO_EVENTS" preferences, so they outlive the
 * process. Each key holds a JSON array of its entries, oldest first.
 */
public class EventsStore {

    private static final String SP_NAME = "_ROKO_EVENTS";

    private final SharedPreferences sp;

    public EventsStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void addEntry(String key, String entry) {
        JSONArray entries;
        try {
            entries = new JSONArray(sp.getString(key, "[]"));
        } catch (JSONException e) {
            entries = new JSONArray();
        }
        entries.put(entry);
        sp.edit().putString(key, entries.toString()).apply();
    }

    public synchronized void clearKey(String key) {
        sp.edit().remove(key).apply();
    }
}

package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store of string values. Writes are committed at once, so a new
 * instance over the same name reads them straight away. multiProcess opens the store with
 * MODE_MULTI_PROCESS.
 */
public class Model {
    protected final SharedPreferences mPreferences;

    public Model(Context context, String name, boolean multiProcess) {
        mPreferences = context.getSharedPreferences(name,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public String get(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    /**
     * Removes every key of this store.
     */
    public void clear() {
        mPreferences.edit().clear().commit();
    }

    /**
     * Returns 0 when the key is absent or not a number.
     */
    protected long getLong(String key) {
        try {
            return Long.parseLong(get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

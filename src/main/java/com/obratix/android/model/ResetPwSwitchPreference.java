package com.obratix.android.model;

import android.content.Context;

/**
 * Keeps the last ResetPwSwitchModel the server sent.
 */
public class ResetPwSwitchPreference extends Model {

    public ResetPwSwitchPreference(Context context) {
        super(context, "obratix_reset_pw_switch", false);
    }

    /**
     * Returns null until a model has been saved.
     */
    public ResetPwSwitchModel get() {
        String state = get("state");
        if (state == null) {
            return null;
        }
        return new ResetPwSwitchModel(state, get("url"));
    }

    public void save(ResetPwSwitchModel model) {
        put("state", model.state);
        put("url", model.url);
    }

    /**
     * Returns null until a model has been saved.
     */
    public String getUrl() {
        return get("url");
    }

    /**
     * True unless the saved state is "1", the web page.
     */
    public boolean isNative() {
        return !"1".equals(get("state"));
    }
}

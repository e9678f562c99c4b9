package com.obratix.android.model;

/**
 * The server's forgot-password switch: state "1" with a url sends the user to that web page,
 * state "0" keeps the native reset screen.
 */
public class ResetPwSwitchModel {
    public String state;
    public String url;

    public ResetPwSwitchModel() {
    }

    public ResetPwSwitchModel(String state, String url) {
        this.state = state;
        this.url = url;
    }
}

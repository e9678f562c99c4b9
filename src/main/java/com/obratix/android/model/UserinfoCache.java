package com.obratix.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Accounts that logged in on this device, keyed by user name, so LoginTask can log one in again
 * from here when the network fails.
 */
public class UserinfoCache implements Serializable {
    private static final long serialVersionUID = 1L;

    public Map<String, UserParcelable> mUserinfoList = new HashMap<String, UserParcelable>();
}

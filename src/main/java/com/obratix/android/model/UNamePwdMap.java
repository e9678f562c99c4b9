package com.obratix.android.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User names offered in the login screen's drop-down, each with the password typed for it.
 */
public class UNamePwdMap implements Serializable {
    private static final long serialVersionUID = 1L;

    public Map<String, String> mUNamepwdMap = new LinkedHashMap<String, String>();
}

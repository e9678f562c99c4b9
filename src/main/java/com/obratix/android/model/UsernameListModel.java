package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.SerializeUtils;

/**
 * Keeps the login screen's UNamePwdMap serialized under one key.
 */
public class UsernameListModel extends Model {

    public UsernameListModel(Context context) {
        super(context, "obratix_username_list", false);
    }

    /**
     * Never null: an empty map when nothing (or nothing readable) is stored.
     */
    public UNamePwdMap getUNameList() {
        Object map = SerializeUtils.deSerialization(get("uname_pwd_map"));
        if (map instanceof UNamePwdMap) {
            return (UNamePwdMap) map;
        }
        return new UNamePwdMap();
    }

    public void putUNamePwdMap(UNamePwdMap map) {
        put("uname_pwd_map", SerializeUtils.serialize(map));
    }
}

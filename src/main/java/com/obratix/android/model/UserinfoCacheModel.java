package com.obratix.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.utils.SerializeUtils;

import java.util.Iterator;

/**
 * Keeps the UserinfoCache serialized under one key.
 */
public class UserinfoCacheModel extends Model {

    public UserinfoCacheModel(Context context) {
        super(context, "obratix_userinfo_cache", false);
    }

    /**
     * Never null: an empty cache when nothing (or nothing readable) is stored.
     */
    public UserinfoCache getUserinfoCache() {
        Object cache = SerializeUtils.deSerialization(get("userinfo_cache"));
        if (cache instanceof UserinfoCache) {
            return (UserinfoCache) cache;
        }
        return new UserinfoCache();
    }

    public void putUserinfoCache(UserinfoCache cache) {
        put("userinfo_cache", SerializeUtils.serialize(cache));
    }

    /**
     * Drops the entry of that name and any other entry of the same account (uid).
     */
    public void removeCacheWithUname(String uname, UserParcelable user) {
        UserinfoCache cache = getUserinfoCache();
        cache.mUserinfoList.remove(uname);
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            Iterator<UserParcelable> iterator = cache.mUserinfoList.values().iterator();
            while (iterator.hasNext()) {
                if (user.uid.equals(iterator.next().uid)) {
                    iterator.remove();
                }
            }
        }
        putUserinfoCache(cache);
    }
}

package com.obratix.android;

import com.obratix.android.dynamic.IConstant;

/**
 * Built-in values. ObraTixLoader may replace this instance with the dynamically loaded
 * DConstant, so code holding an IConstant may see different values.
 */
public class Constant implements IConstant {
    public final String SDK_NAME = "ObraTix";
    public final boolean isSDK = true;
    public final String SDK_Version = "2.4.0";
    public final String version = "v0.1";
    public final String PLATFORM = "3";
    public final String TYPE = "1";
    @Override
    public String getSDK_NAME() {
        return SDK_NAME;
    }

    @Override
    public boolean isSDK() {
        return isSDK;
    }

    @Override
    public String getSDK_Version() {
        return SDK_Version;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getPLATFORM() {
        return PLATFORM;
    }

    @Override
    public String getTYPE() {
        return TYPE;
    }
}

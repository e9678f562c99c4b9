/*
 * Accessors for SDK identity values: version, type, name, version, platform and an SDK flag.
 */
package com.obratix.android.dynamic;

public interface IConstant {
    String getVersion();

    boolean isSDK();

    String getTYPE();
    String getSDK_NAME();
    String getSDK_Version();
    String getPLATFORM();
}

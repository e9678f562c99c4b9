/*
 * Sets up shared SDK services in static fields, then tries to replace three of them with classes
 * loaded from a jar bundled in the app's assets. The built-in versions are assigned first, so if
 * copying or loading fails the fields still hold working defaults. The jar is copied into the
 * app's files directory, a cache directory is prepared, and a DexClassLoader loads the
 * replacements. loadClasses must run before any other code reads these fields.
 */
package com.obratix.android;

import android.app.Activity;
import android.content.res.AssetManager;

import com.obratix.android.api.ObraTixAuthApi;
import com.obratix.android.api.IBSGameSdkAuthApi;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.IUtils;
import com.obratix.android.helper.ApiHelper;
import com.obratix.android.helper.UserDAO;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObraTixLoader {
    public static IConstant constant;
    public static IUtils utils;
    public static IBSGameSdkAuthApi authApi;
    public static UserDAO userDAO;
    public static ApiHelper apiHelper;
    public static ExecutorService httpExecutorService;
    private static final String DExt = "DExt.jar";

    public static void loadClasses( Activity activity) {
        constant = new Constant();
        utils    = new Utils();
        authApi  = new ObraTixAuthApi();
        userDAO  = UserDAO.getInstance().init(activity);
        apiHelper = ApiHelper.getInstance().init(activity);
        httpExecutorService = Executors.newFixedThreadPool(5);
        // 动态载入部分
        String tempJarPath = activity.getFilesDir().getAbsolutePath() + "/jars/" + activity.getPackageName() + "/" + DExt;
        try {
            File sdkJar = new File(tempJarPath);
            AssetManager am = activity.getResources().getAssets();
            InputStream is = am.open(DExt);
            // Any earlier copy is removed, so the jar is rewritten from the asset on each call.
            if(sdkJar.exists()){
                sdkJar.delete();
            }
            if(!sdkJar.getParentFile().exists()){
                sdkJar.getParentFile().mkdirs();
            }
            if(sdkJar.createNewFile()){
                int len = -1;
                byte [] buf = new byte[1024];
                FileOutputStream os = new FileOutputStream(sdkJar);
                while((len=is.read(buf)) != -1){
                    os.write(buf, 0, len);
                }
                os.close();
            }
            is.close();
        } catch (Throwable t) {
            LogUtils.d("load dynamic fail, jar file not exist or other io exception");
            return;
        }
        String tempCacheDirPath = activity.getCacheDir().getAbsolutePath() + "/sdkCache";
        File tempCacheDir = new File(tempCacheDirPath);
        if(tempCacheDir.exists()){
            tempCacheDir.delete();
        }
        tempCacheDir.mkdirs();
        // The activity's class loader is the parent, so the interfaces named in the casts resolve
        // to the same types on both sides.
        DexClassLoader dexClassLoader = new DexClassLoader(tempJarPath, tempCacheDirPath, null, activity.getClassLoader());
        try {
            // Each replacement is assigned as soon as it loads. If the second class is missing,
            // constant already holds the loaded one while utils and authApi stay built-in.
            constant = (IConstant) dexClassLoader.loadClass("com.obratix.android.DConstant").newInstance();
            utils =  (IUtils)dexClassLoader.loadClass("com.obratix.android.utils.DUtils").newInstance();
            authApi = (IBSGameSdkAuthApi)dexClassLoader.loadClass("com.obratix.android.api.DBSGameSdkAuthApi").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        }
    }
}

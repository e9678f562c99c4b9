/*
 * Holds the host lists an SDK client cycles through for base, login, pay, config and collector
 * requests, plus feature switches read from a JSON config. One shared instance builds its lists
 * from the built-in URL arrays, or from the single host in the obratix.host system property.
 * setConfig then applies a server or cached JSON object: it sets the switches, moves the
 * cloud-supplied hosts to the front of each list, rebuilds the base or pay config list and writes
 * the JSON to a private file that loadConfig reads back later. Callers read hosts by index with
 * getHttpListElement and reorder lists with movePosOfHttpList or rangeHttpList, which synchronize
 * on lock like the cloud merges. setDiffTime and getSystemTime keep a static offset between the
 * device and server clocks.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BSAuthApiConifg {
    /**
     * Bit flags packed into configCode; enableHttps sets or clears FLAG_HTTPS and https() tests
     * it, so the code 1 passed by sharedConfig starts with HTTPS on.
     */
    private final static int FLAG_HTTPS = 0x0001;
    private final static int FLAG_B = 0x0002;
    private final static int FLAG_C = 0x0004;
    private final static int FLAG_D = 0x0008;
    private int configCode;
    /**
     * JSON keys read by setConfig; the config_pay_android_https, config_pay_http and
     * config_pay_https keys are read only for payCode 1, and the others only for payCode 0.
     */
    private static String https = "config_https";
    private static String water = "config_waterMark";
    private static String dns = "config_dns";
    private static String http_List = "http_list";
    private static String https_List = "https_list";
    private static String config_tourist_register = "config_tourist_register";
    private static String config_namepwd_register = "config_namepwd_register";
    private static String config_login_android_https = "config_login_android_https";
    private static String config_login_http = "config_login_http";
    private static String config_login_https = "config_login_https";
    private static String config_pay_android_https = "config_pay_android_https";
    private static String config_pay_http = "config_pay_http";
    private static String config_pay_https = "config_pay_https";
    private static String config_pay_report = "config_pay_report";
    private static String config_enable_apple_login = "config_enable_apple_login";
    private static String config_realname = "config_realname";
    private static String config_gameinfoc = "config_gameinfoc";


    /**
     * These arrays are read only in the constructor, where stringsToArray copies them into new
     * lists, so reordering the lists later leaves the arrays unchanged.
     */
    public static String[] OBRATIX_API_URL = new String[]{"https://line1-sdk-login.sdk.example", "https://line2-sdk-login.sdk.example", "https://line3-sdk-login.sdk.example"};
    public static String[] OBRATIX_API_SECURE_URL = new String[]{"https://line1-sdk-login.sdk.example", "https://line2-sdk-login.sdk.example", "https://line3-sdk-login.sdk.example"};



    /**
     * 登录域名
     */
    private static String[] OBRATIX_LOGIN_URL = new String[]{"https://line1-sdk-login.sdk.example", "https://line2-sdk-login.sdk.example", "https://line3-sdk-login.sdk.example"};
    private static String[] OBRATIX_LOGIN_SECURE_URL = new String[]{"https://line1-sdk-login.sdk.example", "https://line2-sdk-login.sdk.example", "https://line3-sdk-login.sdk.example"};

    /**
     * 支付域名
     */
    private static String[] OBRATIX_PAY_URL = new String[]{"https://line1-sdk-pay.sdk.example", "https://line2-sdk-pay.sdk.example", "https://line3-sdk-pay.sdk.example"};
    private static String[] OBRATIX_PAY_SECURE_URL = new String[]{"https://line1-sdk-pay.sdk.example", "https://line2-sdk-pay.sdk.example", "https://line3-sdk-pay.sdk.example"};

    /**
     * 收集器接口配置域名
     */
    public static final String[] COLLECT_URL = {"https://line1-gameinfoc.sdk.example", "https://line2-gameinfoc.sdk.example", "https://line3-gameinfoc.sdk.example"};

    /**
     * Switch values are tested with == 1 by most getters, but water() only needs a nonzero value;
     * constructor defaults can differ from setConfig defaults, so configLoginHttps starts at 1 but
     * becomes 0 once a config without that key is applied.
     */
    private int configWaterMark;
    private int configDns;
    private int configTouristReg;
    private int configNameReg;
    private int configLoginHttps;
    private int configPayHttps;
    private int configPayReport;
    private int configEnableAppleLogin;
    private boolean hasOpenAuth;

    private LinkedList<String> httpList;
    private LinkedList<String> httpsList;

    //配置域名列表
    private LinkedList<String> base_config_domain;
    /**
     * Both config lists hold the hosts of both schemes, preferred scheme first, and are rebuilt by
     * updateConfigDomain rather than edited by the merges.
     */
    private LinkedList<String> pay_config_domain;

    /**
     * Each pair holds one list per scheme; currentLoginNetList and currentPayNetList pick one by
     * configLoginHttps or configPayHttps.
     */
    private LinkedList<String> login_domain_http;
    private LinkedList<String> login_domain_https;
    private LinkedList<String> pay_domain_http;
    private LinkedList<String> pay_domain_https;
    private LinkedList<String> gameInfoc;
    /**
     * Guards the list reorders, the index reads and the per-host inserts of the cloud and add
     * merges.
     */
    Object lock = new Object();

    private static BSAuthApiConifg apiConfig;
    /**
     * Milliseconds by which the device clock is ahead of the server clock; static, so every
     * instance shares it.
     */
    private static long diffTime = 0;

    /**
     * Set by setCompleteConfig once the matching config has been applied; this class never clears
     * them.
     */
    static boolean isCompleteConfig = false;
    public static boolean isCompletePayConfig = false;



    /**
     * Builds the instance on the first call with code 1 and returns that same object on every
     * later call.
     */
    public static BSAuthApiConifg sharedConfig() {
        if (apiConfig == null) {
            apiConfig = new BSAuthApiConifg(1);
        }
        return apiConfig;
    }

    /**
     * The lists must be filled and configPayHttps set before the two updateConfigDomain calls,
     * since those copy the lists in the order the flags pick; with code 1 both config lists start
     * with their HTTPS hosts.
     */
    public BSAuthApiConifg(int code) {
        configCode = code;
        httpList = stringsToArray(hosts(OBRATIX_API_URL));
        httpsList = stringsToArray(hosts(OBRATIX_API_SECURE_URL));

        login_domain_http = stringsToArray(hosts(OBRATIX_LOGIN_URL));
        login_domain_https = stringsToArray(hosts(OBRATIX_LOGIN_SECURE_URL));
        pay_domain_http = stringsToArray(hosts(OBRATIX_PAY_URL));
        pay_domain_https = stringsToArray(hosts(OBRATIX_PAY_SECURE_URL));
        gameInfoc = stringsToArray(hosts(COLLECT_URL));
        base_config_domain = new LinkedList<>();
        pay_config_domain = new LinkedList<>();


        // configWaterMark is left at its field default of 0, so the watermark starts off.
        configDns = 1;
        configTouristReg = 1;
        configNameReg = 1;
        configLoginHttps = 1;
        configPayHttps = 1;
        configPayReport = 1;
        configEnableAppleLogin = 0;

        hasOpenAuth = false;

        //更新配置列表
        updateConfigDomain(0);
        updateConfigDomain(1);

    }

    /**
     * The system property obratix.host (e.g. http://127.0.0.1:8123), where set, stands for every
     * host list.
     */
    private static String[] hosts(String[] list) {
        String host = System.getProperty("obratix.host");
        return TextUtils.isEmpty(host) ? list : new String[]{host};
    }

    /**
     * Moves chooseHost to the head of the chosen list: [a, b, c] with c gives [c, a, b]. A host
     * not in the list is simply added, which lengthens it, and any type other than login or
     * gameInfoc, pay included, reorders the base list.
     */
    public void rangeHttpList(String chooseHost, String type) {
        synchronized (lock) {
            LinkedList<String> list;
            switch (type) {
                case "base":
                default:
                    list = currentNetList();
                    break;
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();
                    break;
            }
            list.remove(chooseHost);
            list.addFirst(chooseHost);
        }
    }


    /**
     * 获取当前接口地址
     */
    public String getHttpListElement(int loc, String type) {
        // Unknown types read the base list; a loc outside the list throws
        // IndexOutOfBoundsException from LinkedList.get.
        synchronized (lock) {
            LinkedList<String> list;
            switch (type) {
                case "pay_config":
                    list = pay_config_domain;
                    break;
                case "pay":
                    list = currentPayNetList();
                    break;
                case "base":
                default:
                    list = currentNetList();
                    break;
                case "base_config":
                    list = base_config_domain;
                    break;
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();
                    break;
            }
            return list.get(loc);
        }
    }

    /**
     * 将当前列表前部的元素移到列表末尾
     *
     * @param deep 移到末尾的前部元素个数
     */
    public void movePosOfHttpList(int deep, String type) {
        // Rotates the first deep hosts to the end: deep 2 on [a, b, c, d] gives [c, d, a, b]. The
        // hosts are copied out before removal so their order is kept, deep 0 changes nothing, and
        // a deep larger than the list throws from list.get.
        synchronized (lock) {
            LinkedList<String> finalList = new LinkedList<>();
            LinkedList<String> list;
            switch (type) {
                case "pay_config":
                    list = pay_config_domain;
                    break;
                case "pay":
                    list = currentPayNetList();
                    break;
                case "base":
                default:
                    list = currentNetList();
                    break;

                case "base_config":
                    list = base_config_domain;
                    break;
                case "login":
                    list = currentLoginNetList();
                    break;
                case "gameInfoc":
                    list = currentCollectNetList();
                    break;
            }
            for (int i = 0; i < deep; i++) {
                finalList.add(list.get(i));
            }
            list.removeAll(finalList);
            list.addAll(finalList);
        }
    }

    /**
     * 更新配置信息列表
     */
    public void updateConfigDomain(int payCode) {
        // Rebuilds one config list, base for payCode 0 and pay for 1, with the preferred scheme's
        // hosts first; other codes do nothing. For example, with HTTPS on, base_config_domain
        // becomes httpsList followed by httpList, so index 0 is an HTTPS host.
        if (payCode == 0) {
            if (https()) {
                base_config_domain.clear();
                base_config_domain.addAll(httpsList);
                base_config_domain.addAll(httpList);
            } else {
                base_config_domain.clear();
                base_config_domain.addAll(httpList);
                base_config_domain.addAll(httpsList);
            }
        } else if (payCode == 1) {
            if (configPayHttps == 1) {
                pay_config_domain.clear();
                pay_config_domain.addAll(pay_domain_https);
                pay_config_domain.addAll(pay_domain_http);
            } else {
                pay_config_domain.clear();
                pay_config_domain.addAll(pay_domain_http);
                pay_config_domain.addAll(pay_domain_https);
            }
        }
    }


    /**
     * Stores local time minus the server timestamp; with a local clock of 1,000,500 and a
     * timestamp of 1,000,000 the offset is 500. The timestamp is subtracted from a millisecond
     * clock, so it must be in milliseconds, and a missing key only logs and keeps the old offset.
     */
    public void setDiffTime(JSONObject jsonObject) {
        try {
            long serverTime = jsonObject.getLong("timestamp");
            diffTime = System.currentTimeMillis() - serverTime;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Subtracts the stored offset to estimate server time; before setDiffTime succeeds it is plain
     * device time.
     */
    public static long getSystemTime() {
        return System.currentTimeMillis() - diffTime;
    }

    /**
     * Reads the file for payCode 0 or 1 and applies it; lines are joined without separators before
     * JSON parsing, and because the context is passed on, setConfig writes the file again. A
     * missing file only logs, leaving the defaults in place.
     */
    public void loadConfig(Context context, int payCode) {
        String filePath = "";

        if (payCode == 0) {
            filePath = "obratix-config.ini";
        } else if (payCode == 1) {
            filePath = "obratix-pay-config.ini";
        }

        try {
            FileInputStream input = context.openFileInput(filePath);
            InputStreamReader stream = new InputStreamReader(input);
            BufferedReader reader = new BufferedReader(stream);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            input.close();
            String dataFromFile = builder.toString();
            JSONObject jsonObject = new JSONObject(dataFromFile);
            setConfig(jsonObject, context, payCode);
        } catch (FileNotFoundException e) {
            LogUtils.d("no local config" + filePath);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Replaces httpList with the caller's list object itself; base_config_domain keeps the old
     * hosts until updateConfigDomain(0) runs.
     */
    public void sortHttp(LinkedList<String> sort) {
        httpList = sort;
    }

    /**
     * Overwrites the file in app-private storage; the bytes use the platform default charset, the
     * same one the InputStreamReader in loadConfig decodes with.
     */
    public void saveConfig(Context context, String str, int payCode) {
        String filePath = "";

        if (payCode == 0) {
            filePath = "obratix-config.ini";
        } else if (payCode == 1) {
            filePath = "obratix-pay-config.ini";
        }

        try {
            FileOutputStream output = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            output.write(str.getBytes());
            output.close();
        } catch (FileNotFoundException e) {
            LogUtils.d(filePath + "not exist");
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public void setConfig(JSONObject jsonObject, Context context, int payCode) {

        if (payCode == 0) {
            // Any nonzero config_https turns HTTPS on, and a missing key turns it off.
            boolean enableHttps = jsonObject.optInt(https, 0) != 0;
            enableHttps(enableHttps);

            // optString returns an empty string for a missing key, so split gives [""],
            // stringsToArray drops the blank entry and the size check skips the merge.
            String httpCloudList = jsonObject.optString(http_List);
            String httpsCloudList = jsonObject.optString(https_List);

            configWaterMark = jsonObject.optInt(water, 0);
            configDns = jsonObject.optInt(dns, 1);
            configTouristReg = jsonObject.optInt(config_tourist_register, 1);
            configNameReg = jsonObject.optInt(config_namepwd_register, 1);
            configLoginHttps = jsonObject.optInt(config_login_android_https, 0);
            configPayReport = jsonObject.optInt(config_pay_report, 0);
            configEnableAppleLogin = jsonObject.optInt(config_enable_apple_login, 1);


            // Both merges must finish before updateConfigDomain(0), which copies httpList and
            // httpsList into base_config_domain.
            if (httpCloudList != null) {
                LinkedList<String> http = stringsToArray(httpCloudList.split(","));
                if (http != null && http.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(http, httpList);
                }
            }

            if (httpsCloudList != null) {
                LinkedList<String> https = stringsToArray(httpsCloudList.split(","));
                if (https != null && https.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(https, httpsList);
                }
            }

            //更新基础配置域名列表
            updateConfigDomain(0);

            String loginHttpCLoudList = jsonObject.optString(config_login_http);
            String loginHttpsCLoudList = jsonObject.optString(config_login_https);

            // The login and collector merges do not touch the config lists, so no rebuild follows
            // them.
            if (!TextUtils.isEmpty(loginHttpCLoudList)) {
                LinkedList<String> loginHttpList = stringsToArray(loginHttpCLoudList.split(","));
                if (loginHttpList != null && loginHttpList.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(loginHttpList, login_domain_http);

                }
            }

            if (!TextUtils.isEmpty(loginHttpsCLoudList)) {
                LinkedList<String> loginHttpsList = stringsToArray(loginHttpsCLoudList.split(","));
                if (loginHttpsList != null && loginHttpsList.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(loginHttpsList, login_domain_https);
                }
            }

            String collectCloudList = jsonObject.optString(config_gameinfoc);

            if (!TextUtils.isEmpty(collectCloudList)) {
                LinkedList<String> collect = stringsToArray(collectCloudList.split(","));
                if (collect != null && collect.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(collect, gameInfoc);
                }
            }

            // The one-argument setConfig passes a null context, so a config applied that way is
            // not saved.
            if (context != null) {
                saveConfig(context, jsonObject.toString(), 0);
            }

        } else if (payCode == 1) {

            // configPayHttps must be set before updateConfigDomain(1), which uses it to order the
            // pay config list.
            configPayHttps = jsonObject.optInt(config_pay_android_https, 0);
            String payHttpCloudList = jsonObject.optString(config_pay_http);
            String payHttpsCloudList = jsonObject.optString(config_pay_https);

            if (!TextUtils.isEmpty(payHttpCloudList)) {
                LinkedList<String> payHttpList = stringsToArray(payHttpCloudList.split(","));
                if (payHttpList != null && payHttpList.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(payHttpList, pay_domain_http);
                }
            }

            if (!TextUtils.isEmpty(payHttpsCloudList)) {

                LinkedList<String> payHttpsList = stringsToArray(payHttpsCloudList.split(","));
                if (payHttpsList != null && payHttpsList.size() > 0) {
                    //更改域名列表配置顺序以及更新列表
                    addCloudList(payHttpsList, pay_domain_https);
                }
            }

            //更新支付配置列表
            updateConfigDomain(1);


            if (context != null) {
                saveConfig(context, jsonObject.toString(), 1);
            }

        }

    }

    /**
     * Walks sourceList backwards and inserts each host at the head, so the cloud hosts end up
     * first in their given order and existing hosts follow in their old order. For base [x, y, z]
     * and source [y, w]: w gives [w, x, y, z], then y is moved to give [y, w, x, z]. Empty entries
     * are skipped.
     */
    private void addCloudList(LinkedList<String> sourceList, LinkedList<String> baseList) {
        if (sourceList != null && sourceList.size() > 0) {
            for (int i = sourceList.size() - 1; i >= 0; i--) {//倒叙排序添加

                String httpPayCode = sourceList.get(i);
                if (!TextUtils.isEmpty(httpPayCode)) {
                    synchronized (lock) {//线程安全
                        if (baseList.contains(httpPayCode)) {
                            baseList.remove(httpPayCode);
                        }
                        baseList.add(0, httpPayCode);
                    }
                }
            }
        }
    }

    /**
     * Changes only the HTTPS bit of configCode; base_config_domain is not reordered until
     * updateConfigDomain(0) is called.
     */
    public void enableHttps(boolean enable) {
        if (enable) {
            configCode |= FLAG_HTTPS;
        } else {
            configCode &= (~FLAG_HTTPS);
        }
    }


    /**
     * Encodes the HTTPS flag as "1" or "0".
     */
    public String configString() {
        return https() ? "1" : "0";
    }

    public boolean https() {
        return (configCode & FLAG_HTTPS) > 0;
    }

    public boolean dns() {
        return false;
    }

    /**
     * Any nonzero watermark value counts, while the getters below need exactly 1, so a value of 2
     * turns the watermark on but turns tourist registration off.
     */
    public boolean water() {
        return configWaterMark != 0;
    }

    public boolean ToggleTouristRegister() {
        return configTouristReg == 1;
    }

    public boolean enableReportRevenue() {
        return configPayReport == 1;
    }

    public boolean ToggleNameRegister() {
        return configNameReg == 1;
    }

    public boolean enableAppleLogin() {
        return configEnableAppleLogin == 1;
    }

    /**
     * Drops null and empty entries; a null or zero-length array gives null, but an array of only
     * blanks, such as [""], gives an empty list, so callers check both null and size.
     */
    public static LinkedList<String> stringsToArray(String[] strings) {
        if (strings != null && strings.length > 0) {
            LinkedList<String> list = new LinkedList<String>();
            for (int i = 0; i < strings.length; i++) {
                if (strings[i] != null && strings[i].length() > 0) {
                    list.add(strings[i]);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    public LinkedList<String> currentNetList() {
        return https() ? httpsList : httpList;
    }

    /**
     * Counts whichever list currentNetList would return under the same HTTPS flag.
     */
    public int currentNetListSize() {
        return https() ? httpsList.size() : httpList.size();
    }

    /**
     * Returns the live list, so callers' edits change the hosts this config serves.
     */
    public LinkedList<String> getHttplist() {
        return httpList;
    }

    /**
     * Appends hosts that are not already present to the end, skipping null, so the existing order
     * and head host stay the same.
     */
    public void addHttpList(LinkedList<String> list) {
        if (list != null && list.size() > 0) {
            Iterator<String> iterator = list.iterator();

            while (iterator.hasNext()) {
                String loopNet = iterator.next();
                if (loopNet != null && !httpList.contains(loopNet)) {
                    synchronized (lock) {
                        httpList.add(loopNet);
                    }
                }
            }
        }
    }

    public LinkedList<String> getHttpsList() {
        return httpsList;
    }

    public void addHttpsList(LinkedList<String> list) {
        if (list != null && list.size() > 0) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String loopNet = iterator.next();
                if (loopNet != null && !httpsList.contains(loopNet)) {
                    synchronized (lock) {
                        httpsList.add(loopNet);

                    }
                }
            }
        }
    }

    /**
     * Applies a base config without saving it, since no context is given.
     */
    public void setConfig(JSONObject jsonObject) {
        setConfig(jsonObject, null, 0);
    }

    public boolean isOpenAuth() {


        return hasOpenAuth;
    }

    /**
     * Starts on HTTPS because the constructor sets 1, but a base config without
     * config_login_android_https switches it to the HTTP list.
     */
    public LinkedList<String> currentLoginNetList() {
        return configLoginHttps == 1 ? login_domain_https : login_domain_http;
    }

    public LinkedList<String> currentCollectNetList() {
        return gameInfoc;
    }

    /**
     * Only the exact strings "config" and "payConfig" set a flag; any other result is ignored.
     */
    public static void setCompleteConfig(String result) {
        if (TextUtils.equals("config", result)) {
            isCompleteConfig = true;
        } else if (TextUtils.equals("payConfig", result)) {
            isCompletePayConfig = true;
        }
    }

    /**
     * Follows configPayHttps, which starts at 1 and is set by a pay config, with 0 when the key is
     * missing.
     */
    public LinkedList<String> currentPayNetList() {
        return configPayHttps == 1 ? pay_domain_https : pay_domain_http;
    }

    /**
     * Both config getters return the live lists that updateConfigDomain clears and refills.
     */
    public LinkedList<String> getBaseConfigList() {
        return base_config_domain;
    }

    public LinkedList<String> getPayConfigList() {
        return pay_config_domain;
    }


}

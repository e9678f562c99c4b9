/*
 * Turns result code strings into user-facing messages. Each code maps to a string resource id, and
 * that resource is read at lookup time. init fills the shared static map and must run before
 * parseResult; until it does, every code gets the fallback message.
 */
package com.obratix.android;

import com.obratix.android.utils.BSGameSDKR;

import java.util.HashMap;
import java.util.Map;

public class ObraTixResult {

    /**
     * Keys are result codes as text and values are string resource ids. The map is static, so it
     * is shared by all callers, and calling init again only rewrites the same entries.
     */
    private static final Map<String, Integer> sResultStatus = new HashMap<>();

    public static void init() {
        sResultStatus.put("1100", BSGameSDKR.string.obratix_result_1);
        sResultStatus.put("1101", BSGameSDKR.string.obratix_result_2);
        sResultStatus.put("1102", BSGameSDKR.string.obratix_result_3);
        sResultStatus.put("1103", BSGameSDKR.string.obratix_result_4);
        sResultStatus.put("1104", BSGameSDKR.string.obratix_result_5);
        sResultStatus.put("1105", BSGameSDKR.string.obratix_result_6);
        sResultStatus.put("1106", BSGameSDKR.string.obratix_result_7);
        sResultStatus.put("1107", BSGameSDKR.string.obratix_result_8);
        sResultStatus.put("1108", BSGameSDKR.string.obratix_result_9);
        sResultStatus.put("1109", BSGameSDKR.string.obratix_result_10);
        sResultStatus.put("1110", BSGameSDKR.string.obratix_result_11);
        // There is no entry for 1111, so that code falls back to the default message.
        sResultStatus.put("1112", BSGameSDKR.string.obratix_result_12);
        sResultStatus.put("1201", BSGameSDKR.string.obratix_result_13);
        sResultStatus.put("1202", BSGameSDKR.string.obratix_result_14);
        sResultStatus.put("1203", BSGameSDKR.string.obratix_result_15);
        sResultStatus.put("1204", BSGameSDKR.string.obratix_result_16);
        sResultStatus.put("1205", BSGameSDKR.string.obratix_result_17);
        sResultStatus.put("1206", BSGameSDKR.string.obratix_result_18);
        sResultStatus.put("1207", BSGameSDKR.string.obratix_result_19);
        sResultStatus.put("1208", BSGameSDKR.string.obratix_result_20);
        sResultStatus.put("1209", BSGameSDKR.string.obratix_result_21);
        sResultStatus.put("1210", BSGameSDKR.string.obratix_result_22);
        sResultStatus.put("1211", BSGameSDKR.string.obratix_result_23);
        sResultStatus.put("1212", BSGameSDKR.string.obratix_result_24);
        sResultStatus.put("1213", BSGameSDKR.string.obratix_result_25);
        sResultStatus.put("1214", BSGameSDKR.string.obratix_result_26);
        sResultStatus.put("1215", BSGameSDKR.string.obratix_result_27);
        sResultStatus.put("1216", BSGameSDKR.string.obratix_result_28);
        sResultStatus.put("1217", BSGameSDKR.string.obratix_result_29);
        sResultStatus.put("1218", BSGameSDKR.string.obratix_result_30);
        sResultStatus.put("1219", BSGameSDKR.string.obratix_result_31);
        sResultStatus.put("1220", BSGameSDKR.string.obratix_result_32);
        sResultStatus.put("1221", BSGameSDKR.string.obratix_result_33);
        // Codes jump from 1221 to 1251, so any code in between returns the default message.
        sResultStatus.put("1251", BSGameSDKR.string.obratix_result_34);
        sResultStatus.put("1252", BSGameSDKR.string.obratix_result_35);
        sResultStatus.put("1253", BSGameSDKR.string.obratix_result_36);
        sResultStatus.put("1254", BSGameSDKR.string.obratix_result_37);
        sResultStatus.put("1255", BSGameSDKR.string.obratix_result_38);
    }

    public static String parseResult(String result) {
        // Default text returned for any code not in the map, including null, which is never a key.
        String ret = "其他錯誤";
        if (sResultStatus.containsKey(result)) {
            int id = sResultStatus.get(result);
            // Reads the text from BSGameSDKR.resources on each call; for example, "1100" yields
            // the text of obratix_result_1.
            ret = BSGameSDKR.resources.getString(id);
        }
        return ret;
    }

}

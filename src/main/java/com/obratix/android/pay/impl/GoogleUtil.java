package com.obratix.android.pay.impl;

import com.obratix.android.ObraTixLoader;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

/**
 * Purchase check for ProductConsumer, asked of the pay server's verify call without order data
 * (the server finds the order from the purchase json, as for PurchasesQueryListener).
 */
public class GoogleUtil {

    /**
     * "valid" when the server accepts the purchase, "invalid" when it refuses it or answers an
     * error, "" when it cannot be reached. The built-in auth API does not read the context.
     */
    public static String verfiySign(String json, String sig) {
        try {
            return ObraTixLoader.authApi.pay(null, new ArrayList<String>(), json, sig) ? "valid" : "invalid";
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            return "invalid";
        } catch (IOException | HttpException e) {
            LogUtils.printExceptionStackTrace(e);
            return "";
        }
    }
}

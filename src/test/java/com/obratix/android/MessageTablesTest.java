/*
 * Checks the SDK's resource-id and message tables under Robolectric. Before each test the three
 * tables are filled in a fixed order. The tests then read every id back by reflection, and compare
 * the messages for known, unknown and null codes with app strings or literal text.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.BSGameSDKR;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageTablesTest {

    private Application app;

    @Before
    public void initTables() {
        // The application context supplies the resources that both the tables and the expected
        // strings are read from.
        app = RuntimeEnvironment.getApplication();
        // the order ObraTix.initialize uses
        BSGameSDKR.init(app);
        ObraTixExceptionCode.init();
        ObraTixResult.init();
    }

    @Test
    public void everyNameTheCodeResolvesExists() throws Exception {
        // Walks each nested class of BSGameSDKR by reflection, and getInt(null) reads each static
        // int. A zero there means the name was never resolved, and the failure message names the
        // kind and the field.
        for (Class<?> kind : BSGameSDKR.class.getDeclaredClasses()) {
            for (Field field : kind.getDeclaredFields()) {
                assertNotEquals(kind.getSimpleName() + "/" + field.getName(), 0, field.getInt(null));
            }
        }
        // A non-zero id could still be the wrong one, so one entry is also checked against the
        // generated R class.
        assertEquals(R.layout.obratix_login_main, BSGameSDKR.layout.obratix_login_main);
    }

    @Test
    public void errorCodesGiveTheirTextAndUnknownCodesTheFallback() {
        assertEquals(app.getString(R.string.obratix_error_value8), ObraTixExceptionCode.getErrorMessage(-105));
        assertEquals("Top-up is closed for guest accounts.", ObraTixExceptionCode.getErrorMessage(-15));
        assertEquals(app.getString(R.string.obratix_error_value42),
                ObraTixExceptionCode.getErrorMessage(new ObraTixExceptionCode(500020, "short")));

        // A code with no table entry gives the generic error text, then the code, then the
        // exception's own message: for 123 and "gone" that is the obratix_error string followed by
        // "123gone".
        assertEquals(app.getString(R.string.obratix_error) + "123gone",
                ObraTixExceptionCode.getErrorMessage(new ObraTixExceptionCode(123, "gone")));
        assertEquals("gone", ObraTixExceptionCode.getErrorMessage(124));
        // The instance is discarded. Only the lookup by code 125 after it is asserted, and it
        // expects "unknown error" rather than the message passed here.
        new ObraTixExceptionCode(125, "invalid response");
        assertEquals("unknown error", ObraTixExceptionCode.getErrorMessage(125));
        // A null exception has its own string resource, apart from the generic fallback.
        assertEquals(app.getString(R.string.obratix_exception_null), ObraTixExceptionCode.getErrorMessage(null));
    }

    @Test
    public void resultCodesGiveTheirTextAndUnknownCodesTheFallback() {
        // Result codes are text. "1112" maps to the obratix_result_12 resource and "1255" to
        // literal text. "1111" and null both give the same default text.
        assertEquals(app.getString(R.string.obratix_result_12), ObraTixResult.parseResult("1112"));
        assertEquals("Request failed (code 1255).", ObraTixResult.parseResult("1255"));
        assertEquals("其他錯誤", ObraTixResult.parseResult("1111"));
        assertEquals("其他錯誤", ObraTixResult.parseResult(null));
    }
}

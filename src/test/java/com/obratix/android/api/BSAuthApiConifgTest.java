/*
 * Checks how BSAuthApiConifg orders its host list under the key "base". Hosts from setConfig's
 * comma-separated https_list go in front of the host it had before. movePosOfHttpList reorders the
 * list so b.test leads and a.test is last, and rangeHttpList brings a named host back to the
 * front.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSAuthApiConifgTest {

    @Test
    public void configHostsGoFirstAndAFailedHostMovesToTheEnd() throws Exception {
        BSAuthApiConifg config = new BSAuthApiConifg(1);
        // The host present before any config, which must end up third, after the two configured
        // ones.
        String first = config.getHttpListElement(0, "base");
        config.setConfig(new JSONObject().put("config_https", 1).put("https_list", "https://a.test,https://b.test"));
        assertEquals("https://a.test", config.getHttpListElement(0, "base"));
        assertEquals("https://b.test", config.getHttpListElement(1, "base"));
        assertEquals(first, config.getHttpListElement(2, "base"));

        config.movePosOfHttpList(1, "base");
        assertEquals("https://b.test", config.getHttpListElement(0, "base"));
        assertEquals("https://a.test", config.getHttpListElement(config.currentNetListSize() - 1, "base"));

        config.rangeHttpList("https://a.test", "base");
        assertEquals("https://a.test", config.getHttpListElement(0, "base"));
    }
}

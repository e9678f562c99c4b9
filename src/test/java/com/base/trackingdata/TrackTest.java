/*
 * Checks, under Robolectric, that the tracking library keeps an event whose upload was rejected
 * and sends it again with the next event. A local HttpServer records each decoded request body and
 * answers with whatever status is held at the time, first 500 and then 200. The database singleton
 * is cleared by reflection so the test starts from a fresh store. Track is initialized with a
 * proxy delegate that enables reporting, returns the local url and answers "u1" to every other
 * method.
 */
package com.base.trackingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Test
    public void aRejectedUploadStaysPendingAndGoesWithTheNextEvent() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        // Starts at 500 so the first upload is rejected; it is set to 200 before the second event.
        final AtomicInteger status = new AtomicInteger(500);
        // Port 0 lets the system pick a free port, and the url is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            bodies.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            // -1 sends the status with no response body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        try {
            Field instance = DataBaseManager.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            // Clears DataBaseManager.INSTANCE so getInstance below opens a database for this
            // test's application.
            instance.set(null, null);
            Application app = RuntimeEnvironment.getApplication();
            Track.getInstance().init(app, (TrackBaseInfoDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{TrackBaseInfoDelegate.class},
                    (proxy, method, args) -> method.getName().equals("enableReport") ? (Object) true
                            : method.getName().equals("getReportUrl") ? url : "u1"));
            DataBaseManager db = DataBaseManager.getInstance(app);

            Track.getInstance().reportClickEvent(true, "page", "first_click", "", "2", null);
            waitFor(() -> bodies.size() == 1);
            assertTrue(bodies.get(0).contains("\"eventId\":\"first_click\""));
            // After the 500, one event is still counted by queryCountUploaded.
            assertEquals(1, db.queryCountUploaded());

            status.set(200);
            Track.getInstance().reportPageViewEvent(true, "page", "then_shown", "", "2", null);
            waitFor(() -> bodies.size() == 2);
            // The second body holds the rejected first event as well as the new one.
            assertTrue(bodies.get(1).contains("first_click"));
            assertTrue(bodies.get(1).contains("\"eventId\":\"then_shown\""));
            // The second upload is handled asynchronously, so the test polls until
            // queryCountUploaded drops to 0; queryCount still shows both rows.
            waitFor(() -> db.queryCountUploaded() == 0);
            assertEquals(2, db.queryCount());
        } finally {
            server.stop(0);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about 5 s, and stops early once the condition
        // holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more so a timeout fails the test and does not pass silently.
        assertTrue(condition.getAsBoolean());
    }
}

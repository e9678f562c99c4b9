/*
 * Builds the path table when created: the root class, found by name, fills a map of group entries,
 * and each group class is then loaded and adds its paths to routes. build wraps a path in a
 * Postcard, whose navigation looks the path up and acts on the entry's type. init must run before
 * getInstance, and each init replaces the whole table.
 */
package com.base.router.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.annotation.model.RouteMeta;
import com.base.router.facade.template.IProvider;
import com.base.router.facade.template.IRouteGroup;
import com.base.router.facade.template.IRouteRoot;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks paths up in the generated route tables. The root table is named here, the groups by the
 * root's entries. A provider is created once, given the application context and kept; an
 * activity is started as a new task. Navigation never throws: a failure is logged and gives null.
 */
public class Router {

    private static final String TAG = "Router";
    /**
     * If this class cannot be loaded, routes stays empty and every navigation logs and returns
     * null.
     */
    private static final String ROOT = "com.base.router.routes.Router$$Root$$obratix_library";

    /**
     * Volatile so an instance set by init on one thread is seen by getInstance on others.
     */
    private static volatile Router instance;

    private final Context context;
    private final Map<String, RouteMeta> routes = new HashMap<>();
    private final Map<String, Object> providers = new HashMap<>();

    private Router(Context context) {
        this.context = context;
        try {
            Map<String, RouteMeta> groups = new HashMap<>();
            ((IRouteRoot) Class.forName(ROOT).getConstructor().newInstance()).loadInto(groups);
            for (RouteMeta group : groups.values()) {
                // Each group is tried on its own, so one failed group leaves the rest loaded; when
                // two groups share a path, the group loaded later wins, in HashMap order.
                try {
                    ((IRouteGroup) load(group).getConstructor().newInstance()).loadInto(routes);
                } catch (Throwable e) {
                    Log.e(TAG, "group " + group.getClassName() + " not loaded", e);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "route table not loaded", e);
        }
    }

    /**
     * Loads the tables again, so providers made before are dropped.
     */
    public static void init(Application application) {
        instance = new Router(application);
    }

    public static Router getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Router.init was not called");
        }
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    private static Class<?> load(RouteMeta meta) throws ClassNotFoundException {
        // The class is initialized and loaded through the entry's own loader, not this class's.
        return Class.forName(meta.getClassName(), true, meta.getClassLoader());
    }

    private Object navigation(String path) {
        RouteMeta meta = routes.get(path);
        if (meta == null) {
            Log.e(TAG, "no route for " + path);
            return null;
        }
        try {
            switch (meta.getType()) {
                case PROVIDER:
                    // The lock makes two callers of the same path share one instance, and init
                    // runs before put, so no caller gets an instance that has not been through
                    // init.
                    synchronized (providers) {
                        Object provider = providers.get(path);
                        if (provider == null) {
                            provider = load(meta).getConstructor().newInstance();
                            ((IProvider) provider).init(context);
                            providers.put(path, provider);
                        }
                        return provider;
                    }
                case ACTIVITY:
                    // The context is the application, not an activity, so starting an activity
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    final Intent intent = new Intent(context, load(meta)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Runnable start = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                context.startActivity(intent);
                            } catch (Throwable e) {
                                Log.e(TAG, "cannot start " + intent, e);
                            }
                        }
                    };
                    // Off the main thread, the start is posted and navigation returns null before
                    // the activity has started.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        start.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(start);
                    }
                    return null;
                // UNKNOWN entries, the root's group names, give null.
                default:
                    return null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "navigation to " + path + " failed", e);
            return null;
        }
    }

    /**
     * An inner class, so a Postcard keeps using the Router that built it even after a later init.
     */
    public class Postcard {
        private final String path;

        Postcard(String path) {
            this.path = path;
        }

        public Object navigation() {
            return Router.this.navigation(path);
        }
    }
}

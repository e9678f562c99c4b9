package com.base.annotation.model;

import com.base.annotation.enums.RouteType;

import java.util.Map;

/**
 * One entry of the generated route tables: the target class by name and the loader to load it
 * with; the Router needs nothing else. build is the only factory, so the tables' null arguments
 * resolve to it.
 */
public class RouteMeta {

    private ClassLoader classLoader;
    private RouteType type;
    private String className;

    public static RouteMeta build(ClassLoader classLoader, RouteType type, String className, String path, String group, Map<String, Integer> paramsType, int priority, int extra) {
        RouteMeta meta = new RouteMeta();
        meta.classLoader = classLoader;
        meta.type = type;
        meta.className = className;
        return meta;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public RouteType getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }
}

package com.base.annotation.enums;

/**
 * Kind of a route entry. UNKNOWN marks the root entries, which name a group class.
 */
public enum RouteType {
    ACTIVITY,
    PROVIDER,
    UNKNOWN
}

/*
 * Route path constants used to reach the push-auth screen and service and the push-permission
 * screen in other modules.
 */
package com.obratix.android.constant;

/**
 * 在这里定义模块之间的路由表
 */
public class RouterTable {

    public static final String PUSH_AUTH_ACTIVITY = "/pushauthlib/PushAuthActivity";

    //推送注册

    public static final String PUSH_AUTH_SERVICE = "/pushauthlib/PushAuthServiceImpl";

    //推送权限
    public static final String PUSH_PERMISSION_ACTIVITY = "/permissionlib/PushPermissionActivity";



}

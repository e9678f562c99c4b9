/*
 * Registers each route group by name, storing only the group class's fully qualified name as a
 * string, with type UNKNOWN and no path or group, so neither group class is referenced directly
 * here.
 */
package com.base.router.routes;

import com.base.annotation.enums.RouteType;
import com.base.annotation.model.RouteMeta;
import com.base.router.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Router$$Root$$obratix_library 实现了 IRouteRoot 接口；
 * Router$$Group$$permissionlib、Router$$Group$$pushauthlib 实现了 IRouteGroup 接口；
 * Router$$Providers$$obratix_library 实现 IProviderGroup 接口。
 */
public class Router$$Root$$obratix_library implements IRouteRoot {
  /**
   * 将那些 Group 都加到了 map
   */
  @Override
  public void loadInto(Map<String, RouteMeta> routes) {
    // Each key equals the group name used inside the class it names, and the class-name strings
    // must match those classes exactly.
    routes.put("permissionlib", RouteMeta.build(Router$$Root$$obratix_library.this.getClass().getClassLoader(), RouteType.UNKNOWN, "com.base.router.routes.Router$$Group$$permissionlib", null, null, null, -1, Integer.MIN_VALUE));
    routes.put("pushauthlib", RouteMeta.build(Router$$Root$$obratix_library.this.getClass().getClassLoader(), RouteType.UNKNOWN, "com.base.router.routes.Router$$Group$$pushauthlib", null, null, null, -1, Integer.MIN_VALUE));
  }
}

/*
 * Adds two routes to a caller-supplied map, an activity and a service provider, both in group
 * "pushauthlib", which is the key the root registry files this class under.
 */
package com.base.router.routes;

import com.base.annotation.enums.RouteType;
import com.base.annotation.model.RouteMeta;
import com.base.router.facade.template.IRouteGroup;

import java.util.Map;

public class Router$$Group$$pushauthlib implements IRouteGroup {
  /**
   * 将数据添加到Map
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/pushauthlib/PushAuthActivity", RouteMeta.build(Router$$Group$$pushauthlib.this.getClass().getClassLoader(), RouteType.ACTIVITY, "com.obratix.android.pushauthlib.PushAuthActivity", "/pushauthlib/pushauthactivity", "pushauthlib", null, -1, Integer.MIN_VALUE));
    // The provider registry maps this same implementation class from its interface name.
    atlas.put("/pushauthlib/PushAuthServiceImpl", RouteMeta.build(Router$$Group$$pushauthlib.this.getClass().getClassLoader(), RouteType.PROVIDER, "com.obratix.android.pushauthlib.PushAuthServiceImpl", "/pushauthlib/pushauthserviceimpl", "pushauthlib", null, -1, Integer.MIN_VALUE));
  }
}

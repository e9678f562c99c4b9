/*
 * Maps a service interface's fully qualified name to the route metadata of its implementing class,
 * so this registry is keyed by interface name rather than by path.
 */
package com.base.router.routes;

import com.base.annotation.enums.RouteType;
import com.base.annotation.model.RouteMeta;
import com.base.router.facade.template.IProviderGroup;

import java.util.Map;

public class Router$$Providers$$obratix_library implements IProviderGroup {
  /**
   * 将数据添加到Map
   */
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The path here keeps its mixed case, unlike the lowercased path for the same class in the
    // pushauthlib group.
    providers.put("com.obratix.android.service.IPushAuthService", RouteMeta.build(Router$$Providers$$obratix_library.this.getClass().getClassLoader(), RouteType.PROVIDER, "com.obratix.android.pushauthlib.PushAuthServiceImpl", "/pushauthlib/PushAuthServiceImpl", "pushauthlib", null, -1, Integer.MIN_VALUE));
  }
}

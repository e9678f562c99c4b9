/*
 * Fills a caller-supplied map with one activity route whose group, "permissionlib", matches the
 * key the root registry files this class under.
 */
package com.base.router.routes;

import com.base.annotation.enums.RouteType;
import com.base.annotation.model.RouteMeta;
import com.base.router.facade.template.IRouteGroup;

import java.util.Map;

public class Router$$Group$$permissionlib implements IRouteGroup {
  /**
   * 将数据添加到Map
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps its mixed case while the stored path is lowercased.
    atlas.put("/permissionlib/PushPermissionActivity", RouteMeta.build(Router$$Group$$permissionlib.this.getClass().getClassLoader(), RouteType.ACTIVITY, "com.obratix.android.pushauthlib.PushPermissionActivity", "/permissionlib/pushpermissionactivity", "permissionlib", null, -1, Integer.MIN_VALUE));
  }
}

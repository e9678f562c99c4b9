/*
 * Generated tables implement this to add their entries to the given map.
 */
package com.base.router.facade.template;

import com.base.annotation.model.RouteMeta;

import java.util.Map;

public interface IProviderGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}

package com.obratix.android.utils;

/**
 * Older popup holder: TouristActivity only declares a field of this type, and PopLayoutHelper
 * shows its popups.
 */
public class ShowPopupWindowUtils {
}

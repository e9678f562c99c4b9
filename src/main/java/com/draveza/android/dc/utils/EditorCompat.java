/*
 * Looks up Editor.apply once when the class loads and keeps it in a static field; applyEditor
 * invokes it, and falls back to commit when it is absent or the call throws one of the caught
 * reflection errors.
 */
package com.draveza.android.dc.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 优先通过反射调用apply异步提交，不可用时回退到commit
 */
final class EditorCompat {

    static void applyEditor(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
        }
        editor.commit();
    }

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }

        return null;
    }

    private static final Method applyMethod = findApplyMethod();
}

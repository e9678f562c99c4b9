/*
 * Reflection helpers for model objects: a required-field check driven by the NeedField annotation,
 * a copy of values between objects through matching getter and setter pairs, and a map built from
 * getters of fields marked by RequestParamsField. Each helper looks only at fields declared on the
 * object's own class, not inherited ones, and reads annotation values by calling the annotation
 * method reflectively. It also reads the first line of an asset file. The singleton holds no
 * state; every helper is static.
 */
package com.draveza.android.dc.utils;

import android.content.Context;
import android.text.TextUtils;

import com.draveza.android.dc.domain.interfaces.NeedField;
import com.draveza.android.dc.domain.interfaces.RequestParamsField;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ModelUtils {
    private static volatile ModelUtils instance;

    private ModelUtils() {
    }

    /**
     * Double-checked locking on a volatile field, so at most one instance is created even when
     * threads race.
     */
    public static ModelUtils getInstance() {
        if (null == instance) {
            synchronized (ModelUtils.class) {
                if (null == instance) {
                    instance = new ModelUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 读assets，为空返回""
     */
    public static String readAssetLine(Context context, String path) {
        // Returns the first line of the asset, or an empty string when the file is empty, missing
        // or unreadable; closing the reader also closes the asset stream.
        String s = "";
        try {
            InputStreamReader isr = new InputStreamReader(context.getAssets().open(path), Charset.defaultCharset());
            BufferedReader bReader = new BufferedReader(isr);
            String tmp;
            if (null != (tmp = bReader.readLine())) {
                s = tmp;
            }
            isr.close();
        } catch (Throwable ex) {
            LogUtil.logException(ex);
        }
        return s;
    }

    /**
     * 是否必填检测
     */
    public static String validateRequiredFields(Object object) {
        String errorMsg = "";
        // Throws NullPointerException when object is null.
        Objects.requireNonNull(object, errorMsg);
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(NeedField.class)) {
                NeedField annotation = field.getAnnotation(NeedField.class);
                try {
                    Method m = NeedField.class.getMethod("isNeed");
                    // isNeed 1 rejects only null; 2 also rejects a value whose toString is empty;
                    // other values are not checked. A "title" field with isNeed 2 holding ""
                    // returns "title字段不能為空字符".
                    int value = (int) m.invoke(annotation);
                    if (value == 1) {
                        if (field.get(object) == null) {
                            return field.getName() + "字段不能為空";
                        }
                    } else if (value == 2) {
                        if (field.get(object) == null) {
                            return field.getName() + "字段不能為空";
                        } else if (TextUtils.isEmpty(field.get(object).toString())) {
                            return field.getName() + "字段不能為空字符";
                        }
                    }
                } catch (Exception e) {
                    // A reflection error on one field is logged and the loop moves on, so that
                    // field counts as passing.
                    LogUtil.logException(e);
                }
            }
        }

        // The first failing field's message is returned above; reaching here means every checked
        // field passed.
        return errorMsg;
    }

    /**
     * 通过反射复制属性到目标对象
     */
    public static void copyFields(Object target, Object source) {
        if (target == null || source == null) {
            throw new NullPointerException("參數不能為空");
        }

        Class clazz = source.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Method getM;
        Method setM;
        Object fieldValue;
        for (Field field : fields) {
            // 跳过内部域
            if (field.isSynthetic()) {
                continue;
            }

            String name = field.getName();
            String getName = "get";
            String setName = "set";
            // The accessor names come from the field name with its first letter upper-cased; a
            // field named count uses getCount and setCount.
            getName += (name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));
            setName += (name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1));

            try {
                getM = source.getClass().getMethod(getName);
                fieldValue = getM.invoke(source);
                // getMethod finds only public methods, and the setter must take exactly the
                // field's declared type; a missing or throwing accessor is logged and that field
                // is skipped.
                setM = target.getClass().getMethod(setName, field.getType());
                setM.invoke(target, fieldValue);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * 获取带有@RequestParamsField注解的参数键值对
     *
     * @return params
     */
    public static Map buildParams(Object object) {
        String errorMsg = "";
        Objects.requireNonNull(object, errorMsg);

        Map<String, Object> params = new HashMap<>();

        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(RequestParamsField.class)) {
                RequestParamsField annotation = field.getAnnotation(RequestParamsField.class);
                try {
                    Method method = RequestParamsField.class.getMethod("isParams");
                    boolean isParams = (boolean) method.invoke(annotation);
                    // Only fields whose annotation returns true for isParams are added, keyed by
                    // field name.
                    if (isParams) {
                        String name = field.getName();
                        String getName = "get" +
                                (name.substring(0, 1).toUpperCase(Locale.getDefault()) +
                                        name.substring(1));
                        // The value comes from the public getter, not the field itself, so a field
                        // without a matching getter is left out of the map, and a null result is
                        // stored as null.
                        Object result = object.getClass().getMethod(getName).invoke(object);
                        params.put(name, result);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }

        return params;
    }
}

package com.obratix.android.userinforbind.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Looks up resources by name in the host app's package at runtime instead of through compiled R
 * constants. Lookups return 0 when the context is null or the name does not exist.
 */
public class ResourceUtil {
    /**
     * 0 is never a valid resource id, so callers can test for it.
     */
    private static final int DEFAULT_RES_VALUE = 0;

    /**
     * get layout id
     *
     * @param context context
     * @param s       resource name
     * @return layout id
     */
    public static int getLayoutId(Context context, String s) {
        if (context != null) {
            return context.getResources().getIdentifier(s, "layout", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }

    /**
     * get String id
     *
     * @param context context
     * @param name    resource name
     * @return string id
     */
    public static int getStringId(Context context, String name) {

        if (context != null) {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        }

        return DEFAULT_RES_VALUE;
    }

    /**
     * get String value
     *
     * @param context context
     * @param name    resource name
     * @return string value
     */
    public static String getString(Context context, String name) {

        if (context != null) {

            // An unknown name gives id 0 here, and getString then throws
            // Resources.NotFoundException.
            return context.getResources().getString(getStringId(context, name));

        }

        // A null context returns the literal text "0", not a resource value.
        return "0";
    }

    /**
     * get Drawable id
     *
     * @param context context
     * @param name    resource name
     * @return Drawable id
     */
    public static int getDrawableId(Context context, String name) {

        if (context != null) {

            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        return DEFAULT_RES_VALUE;
    }


    /**
     * get Style id
     *
     * @param context context
     * @param name    resource name
     * @return style id
     */
    public static int getStyleId(Context context, String name) {

        if (context != null) {
            return context.getResources().getIdentifier(name, "style", context.getPackageName());
        }

        return DEFAULT_RES_VALUE;
    }

    /**
     * get Styleable id
     *
     * @param context context
     * @param name    resource name
     * @return Styleable id
     */
    public static int getStyleableId(Context context, String name) {

        if (context != null) {

            return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
        }

        return DEFAULT_RES_VALUE;
    }

    /**
     * get anim id
     *
     * @param context context
     * @param name    resource name
     * @return anim id
     */
    public static int getAnimId(Context context, String name) {
        if (context != null) {
            return context.getResources().getIdentifier(name, "anim", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }

    public static int getId(Context context, String name) {
        if (context != null) {

            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }


    public static int getColorId(Context context, String name) {
        if (context != null) {

            return context.getResources().getIdentifier(name, "color", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }

    public static int getDimenId(Context context, String name) {
        if (context != null) {

            return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }

    public static int getAttrId(Context context, String name) {
        if (context != null) {

            return context.getResources().getIdentifier(name, "attr", context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }




    /**
     * 获取Resource select搜索路径
     *
     * @param context        Context
     * @param declareStyleId 要获取的属性数组名字(属性选择搜索路径数组名字)
     *                       这里用到反射dynamically
     */
    public static int[] getResourceDeclareStyleableIntArray(Context context, String declareStyleId) {
        try {
            // Reads the host app's generated R$styleable class by reflection, because styleable
            // arrays cannot be fetched with getIdentifier.
            Class<?> localClass = Class.forName(context.getPackageName() + ".R$styleable");
            Field[] fields = localClass.getFields();
            for (Field field : fields) {
                String name = field.getName();
                if (name.equals(declareStyleId)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * Unlike the other helpers, this one does not check the context for null.
     */
    public static int getColor(Context context, int colorResId) {

        // The two-argument getColor exists from API 23. Passing a null theme resolves the color
        // without theme attributes. Older versions use the single-argument form.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            return context.getResources().getColor(colorResId,null);
        }else {
            return context.getResources().getColor(colorResId);
        }

    }

}

/*
 * Looks up a resource id by name and type in the app's own package; Resources.getIdentifier
 * returns 0 when nothing matches.
 */
package com.brinevik;

import android.content.Context;

/**
 * 按名字查找本应用的资源id
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

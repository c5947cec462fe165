/*
 * Starts the activity registered for the exported action when the code runs inside a host whose
 * package name begins with com.UCMobile. startApp checks that package name, calls startAppImpl,
 * and then broadcasts an activity-state notice that carries the package name. startAppImpl turns a
 * comma-separated list of key=value pairs into typed intent extras before starting the activity.
 */
package com.brirovio.android.beauty.uc.plugin;

import android.content.Context;
import android.content.Intent;

/**
 * 检测UC启动interface。
 */
public class AppStartInterface {
    /** UCfilter的Action. */
    private static final String FILTER_ACTION = "com.brirovio.android.beauty.exportedAction";

    /**
     * uc启动接口.
     * 
     * @param context
     *            Context
     * @param parameter
     *            String
     * @return 返回0启动成功
     */
    public static int startApp(final Context context, final String parameter) {
        String packageName = context.getPackageName();
        // Outside a com.UCMobile package nothing is launched or broadcast, yet the method still
        // returns 0.
        if (packageName != null && packageName.startsWith("com.UCMobile")) {
            // 当前进程运行在UC浏览器进程中
            startAppImpl(context, parameter);
            Intent intent = new Intent(
                    "com.UCMobile.PluginApp.ActivityState");
            intent.putExtra("ActivityState", "active");
            intent.putExtra("PackageName", packageName);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.sendBroadcast(intent);
        }
        return 0;
    }

    /**
     * uc启动接口实现.
     * 
     * @param context
     *            Context
     * @param parameter
     *            String
     */
    public static void startAppImpl(final Context context, final String parameter) {
        Intent intent = new Intent(FILTER_ACTION);
        if (parameter != null) {
            // For example, "room_id=12,is_live=true" gives a long extra room_id of 12 and a
            // boolean extra is_live of true. Pairs without '=', pairs with an empty value and
            // pairs with unknown keys are ignored.
            String[] extras = parameter.split(",");
            for (String extra : extras) {
                String[] extraKV = extra.split("=");
                if (extraKV.length >= 2) {
                    if ("room_id".equals(extraKV[0])) {
                        // A value that is not numeric for room_id, star_id or star_level makes the
                        // parse throw NumberFormatException, which is not caught here.
                        intent.putExtra("room_id",
                                Long.parseLong(extraKV[1]));
                    } else if ("star_id".equals(extraKV[0])) {
                        intent.putExtra("star_id",
                                Long.parseLong(extraKV[1]));
                    } else if ("star_level".equals(extraKV[0])) {
                        intent.putExtra("star_level",
                                Integer.parseInt(extraKV[1]));
                    } else if ("is_live".equals(extraKV[0])) {
                        intent.putExtra("is_live",
                                Boolean.parseBoolean(extraKV[1]));
                    } else if ("star_nick_name".equals(extraKV[0])) {
                        intent.putExtra("star_nick_name",
                                extraKV[1]);
                    }
                }
            }
        }
        // is_from_uc is always added, even when parameter is null or yields no extras.
        intent.putExtra("is_from_uc", true);
        context.startActivity(intent);
    }
}

/*
 * Reads the bundled "config" asset into two static settings, a recommend switch and a version
 * name, for later callers to read; isRecommendEnabled reflects the asset only after loadConfig has
 * run.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;

import com.lansabex.android.sdk.lib.util.PropertiesParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class AppConfig {

    private static boolean recommendEnabled = true;

    private static String versionName = "";

    public static void loadConfig(final Context context) {
        InputStream input = null;
        try {
            input = context.getAssets().open("config");
            final Map<String, String> props = PropertiesParser.parse(input);

            final String recommendEnv = props.get("app_recommend");
            // Only the text false, in any letter case, turns recommendations off; a missing key or
            // any other value turns them on.
            if ("false".equalsIgnoreCase(recommendEnv)) {
                recommendEnabled = false;
            } else {
                recommendEnabled = true;
            }

            versionName = props.get("version_name");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isRecommendEnabled() {
        return recommendEnabled;
    }

}

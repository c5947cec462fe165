/*
 * Static settings of the app, loaded by init, which parses assets/config into a key/value map,
 * resets the server choice and picks the cache and storage directories. The URL getters go through
 * get, which prefers the "second." key when a non-default server is selected and falls back to the
 * plain key. getSetting reads plain keys only. The directory getters need init to have run, and
 * the image sizes depend on the largeScreen flag, which is set separately.
 */
package com.brirovio.android.beauty.lib.config;

import android.content.Context;

import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.PropertiesParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Server addresses, local directories and image sizes of the app. The addresses come from
 * assets/config: the keys without prefix are the default server, the keys prefixed "second." the
 * other server that {@link #selectServer(int)} can switch to.
 */
public final class ApiUrls {

    private static final String TAG = "ApiUrls";

    private static final String CONFIG_ASSET = "config";

    private static final String SECOND_PREFIX = "second.";

    /**
     * The choice of the server picker that stands for the default server.
     */
    private static final int DEFAULT_SERVER = 1;

    private static final String TENPAY_SERVICE_FILE = "tenpay_service.apk";

    /**
     * Replaced as a whole by init and empty until then, so every URL getter returns "" before it.
     */
    private static Map<String, String> config = new HashMap<String, String>();

    /**
     * Any value other than DEFAULT_SERVER selects the second server.
     */
    private static int server = DEFAULT_SERVER;

    private static File cacheDir;

    private static File storageDir;

    private static boolean largeScreen;

    /**
     * Starts enabled; init does not reset it.
     */
    private static boolean sendGiftMarquee = true;

    private ApiUrls() {
    }

    public static void init(Context context) {
        Map<String, String> values = new HashMap<String, String>();
        InputStream input = null;
        try {
            input = context.getAssets().open(CONFIG_ASSET);
            // On a missing or unreadable asset, values stays the empty map, so the app still
            // starts with every address "".
            values = PropertiesParser.parse(input);
        } catch (IOException e) {
            LogUtils.d(TAG, "no assets/config: " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
        config = values;
        // Running init again drops an earlier selectServer choice.
        server = DEFAULT_SERVER;
        // Prefers external storage and falls back to internal storage when the external directory
        // is null.
        cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        storageDir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    /**
     * Picks the server of the picker's choice: 1 is the default server, any other choice the
     * second one.
     */
    public static void selectServer(int which) {
        // Stored as given; get only compares it with DEFAULT_SERVER.
        server = which;
    }

    private static String get(String key) {
        String value = null;
        // With server 2 and key "base_url", this reads "second.base_url" first, then "base_url"
        // when that is missing.
        if (server != DEFAULT_SERVER) {
            value = config.get(SECOND_PREFIX + key);
        }
        if (value == null) {
            value = config.get(key);
        }
        // Never null: an absent key gives "".
        return value == null ? "" : value;
    }

    /**
     * Ignores the server choice, so a setting has one value for both servers.
     */
    static String getSetting(String key) {
        String value = config.get(key);
        return value == null ? "" : value;
    }

    public static String getBaseUrl() {
        return get("base_url");
    }

    public static String getApiHost() {
        return get("api_host");
    }

    public static String getServerUrl() {
        return get("server_url");
    }

    public static String getUserHost() {
        return get("user_host");
    }

    public static String getUserApiUrl() {
        return get("user_api_url");
    }

    public static String getWhisperHost() {
        return get("whisper_host");
    }

    public static String getRecommendServerUrl() {
        return get("recommend_server_url");
    }

    public static String getThirdPartyLoginUrl() {
        return get("third_party_login_url");
    }

    public static String getAuthCodeUrl() {
        return get("auth_code_url");
    }

    public static String getWebSocketUrl() {
        return get("websocket_url");
    }

    /**
     * The host of the published rank files (the gift ranks of last week).
     */
    public static String getShowcaseUrl() {
        return get("showcase_url");
    }

    public static String getDownloadBaseUrl() {
        return get("download_base_url");
    }

    /**
     * The help centre page that HelpActivity shows.
     */
    public static String getHelpUrl() {
        return get("help_url");
    }

    /**
     * Where the statistics are sent.
     */
    public static String getStatisticUrl() {
        return get("statistic_url");
    }

    /**
     * 1 for a release build that shows the version from the build info, 0 otherwise.
     */
    public static int getBuildType() {
        try {
            // A missing key gives "", which fails to parse and so yields 0, as does any value that
            // is not a number.
            return Integer.parseInt(getSetting("build_type"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getCacheDirPath() {
        // Needs init first, because cacheDir is null until then; the same holds for the other
        // directory getters.
        return cacheDir.getAbsolutePath();
    }

    public static String getStringCacheDir() {
        // Directory for StringCache files; it is not created here.
        return new File(cacheDir, "string").getAbsolutePath();
    }

    public static String getObjectCacheDir() {
        return new File(cacheDir, "object").getAbsolutePath();
    }

    public static String getStorageDirectory() {
        return storageDir.getAbsolutePath();
    }

    public static String getImageDirectory() {
        File dir = new File(storageDir, "images");
        // Created on every call; a failed mkdirs is not reported.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getTenpayServiceFileName() {
        return TENPAY_SERVICE_FILE;
    }

    public static void setLargeScreen(boolean large) {
        largeScreen = large;
    }

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static int getImageWidth() {
        // Image and cover sizes keep 4:3 in both modes, while shortcut icons are square.
        return largeScreen ? 256 : 128;
    }

    public static int getImageHeight() {
        return largeScreen ? 192 : 96;
    }

    public static int getCoverWidth() {
        return largeScreen ? 480 : 320;
    }

    public static int getCoverHeight() {
        return largeScreen ? 360 : 240;
    }

    public static int getShortcutIconWidth() {
        return largeScreen ? 96 : 72;
    }

    public static int getShortcutIconHeight() {
        return largeScreen ? 96 : 72;
    }

    /**
     * Whether a sent gift is shown in the marquee of every room.
     */
    public static boolean isSendGiftMarquee() {
        return sendGiftMarquee;
    }

    public static void setSendGiftMarquee(boolean enabled) {
        sendGiftMarquee = enabled;
    }
}

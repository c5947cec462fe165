/*
 * Keeps process-wide SDK state in static fields that init fills from the Context, the package info
 * and the assets/config properties. The nested classes are views over those same fields. Config
 * and SessionManager share the sParams map and lock on the map itself, while BuildInfo, Options
 * and Network read what init stored. Before init every getter returns its field default, Network
 * reports no connection, and getParams holds only what setUserId added.
 */
package com.lansabex.android.sdk.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the SDK: the common request parameters (channel "f", version "v", user id "uid"),
 * the app's build info, the network state and the debug flag. {@link #init(Context)} runs first,
 * from the application's onCreate; the channel is read from the key "channel" of assets/config.
 */
public final class SdkInitializer {

    private static final String TAG = "SdkInitializer";
    private static final String CONFIG_ASSET = "config";
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * Holds the application context when there is one, so the static field does not keep an
     * Activity alive.
     */
    private static Context sContext;
    private static String sPackageName;
    /**
     * Starts empty rather than null, so the "v" parameter and getVersionName never give null.
     */
    private static String sVersionName = "";
    private static int sVersionCode;
    private static String sVersionSuffix = "";
    private static boolean sDebug;
    /**
     * Written by init and SessionManager.setUserId and copied by Config.getParams; each access
     * synchronizes on this map.
     */
    private static final Map<String, String> sParams = new HashMap<String, String>();

    private SdkInitializer() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        sContext = app != null ? app : context;
        sPackageName = sContext.getPackageName();
        ApplicationInfo info = sContext.getApplicationInfo();
        // Follows the manifest's debuggable flag, which turns on both Config.isDebug and
        // Options.isServerSwitchEnabled.
        sDebug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            PackageInfo packageInfo = sContext.getPackageManager().getPackageInfo(sPackageName, 0);
            sVersionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            sVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // On failure the version fields keep their previous values (an empty name and code 0
            // on a first run) and init carries on.
            LogUtils.d(TAG, "no package info: " + e);
        }
        Map<String, String> config = readConfig(sContext);
        // readConfig returns an empty map when the asset is missing or unreadable, so channel and
        // suffix are null here and fall back to their defaults below.
        String channel = config.get("channel");
        String suffix = config.get("version_suffix");
        sVersionSuffix = suffix == null ? "" : suffix;
        synchronized (sParams) {
            // An absent or empty channel becomes "default"; each init call rewrites "f" and "v"
            // but leaves an existing "uid" from setUserId in place.
            sParams.put("f", StringUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel);
            sParams.put("v", sVersionName);
        }
    }

    private static Map<String, String> readConfig(Context context) {
        InputStream input = null;
        try {
            input = context.getAssets().open(CONFIG_ASSET);
            // A missing asset or a parse failure throws IOException, which the catch turns into an
            // empty map.
            return PropertiesParser.parse(input);
        } catch (IOException e) {
            LogUtils.d(TAG, "no assets/config: " + e);
            return new HashMap<String, String>();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getPackageName() {
        return sPackageName;
    }

    /**
     * The common request parameters and the debug flag.
     */
    public static final class Config {

        private Config() {
        }

        /**
         * A copy of the common parameters; "f" is the channel.
         */
        public static Map<String, String> getParams() {
            synchronized (sParams) {
                // The copy is taken under the lock, so callers can change or iterate it without
                // touching or racing the shared map.
                return new HashMap<String, String>(sParams);
            }
        }

        public static boolean isDebug() {
            return sDebug;
        }
    }

    /**
     * The user id sent with the common parameters, 0 when nobody is logged in.
     */
    public static final class SessionManager {

        private SessionManager() {
        }

        public static void setUserId(long userId) {
            synchronized (sParams) {
                // Stored as decimal text, e.g. 12345 becomes "12345" and 0 becomes "0"; a later
                // call overwrites the earlier id.
                sParams.put("uid", String.valueOf(userId));
            }
        }
    }

    /**
     * Instances hold no state of their own; every BuildInfo reads the same static fields.
     */
    public static final class BuildInfo {

        public String getVersionName() {
            return sVersionName;
        }

        public int getVersionCode() {
            return sVersionCode;
        }

        /**
         * The key "version_suffix" of assets/config, empty when absent.
         */
        public String getVersionSuffix() {
            return sVersionSuffix;
        }
    }

    public static final class Options {

        /**
         * Debug builds let the user pick the server at launch.
         */
        public boolean isServerSwitchEnabled() {
            // Uses the same flag as Config.isDebug, so the server switch is on exactly for
            // debuggable builds.
            return sDebug;
        }
    }

    public static final class Network {

        public static final int TYPE_NONE = 0;
        public static final int TYPE_MOBILE = 1;
        public static final int TYPE_WIFI = 2;

        private Network() {
        }

        public static boolean isAvailable() {
            NetworkInfo info = getActiveInfo();
            return info != null && info.isConnected();
        }

        public static int getType() {
            NetworkInfo info = getActiveInfo();
            // A network that exists but is not connected counts as none, matching isAvailable.
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            // Any connected type other than Wi-Fi, e.g. Ethernet or Bluetooth, is reported as
            // TYPE_MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
        }

        private static NetworkInfo getActiveInfo() {
            if (sContext == null) {
                return null;
            }
            ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        }
    }

    public static final class Env {

        private Env() {
        }

        /**
         * Number of threads of the shared executor that runs requests.
         */
        public static int getExecutorSetting() {
            // Never fewer than 2 threads: 8 cores give 8, and 1 core gives 2.
            return Math.max(2, Runtime.getRuntime().availableProcessors());
        }
    }
}

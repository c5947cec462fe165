/*
 * Declares a service that refuses binding, because onBind always returns null.
 */
package com.brirovio.android.beauty.uc.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 插件服务，不支持绑定.
 */
public class PluginService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}

/*
 * On invoke, passes a fixed page URL to the host browser's a.a call. When that call returns -1 or
 * -2, it takes the TabProperties from a.a(), and if that is non-null, it updates that tab by its
 * id with the same URL and active set to true.
 */
package com.brirovio.android.beauty.uc.plugin;

import com.uc.addon.sdk.remote.b;
import com.uc.addon.sdk.remote.g;
import com.uc.addon.sdk.remote.protocol.TabProperties;
import com.uc.addon.sdk.remote.protocol.TabUpdateProperties;

/**
 * UC浏览启动第一个执行类。
 */
public class UCBrowserStartExtension extends b {
    /** 网络地址. */
    private static final String TTSHOW_HTML_URL = "http://m.live.example/union.html?from=uc";

    @Override
    public void onInvoke() {
        g browser = getBrowser();
        int doOn = browser.a.a(TTSHOW_HTML_URL);
        if (doOn == -2 || doOn == -1) {
            TabProperties tab = browser.a.a();
            TabUpdateProperties tubp = new TabUpdateProperties();
            tubp.active = true;
            tubp.url = TTSHOW_HTML_URL;
            if (tab != null) {
                browser.a.a(tab.tabId, tubp);
            }
        }
    }
}

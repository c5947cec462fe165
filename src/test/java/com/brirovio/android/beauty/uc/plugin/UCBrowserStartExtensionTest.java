/*
 * Calls onInvoke on a new UCBrowserStartExtension and reads the tabs back through the object
 * getBrowser returns. Exactly one tab must exist, with the union page's address and the from=uc
 * parameter, and the tab read through a() must be active.
 */
package com.brirovio.android.beauty.uc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.addon.sdk.remote.g;
import com.uc.addon.sdk.remote.protocol.TabProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The browser invokes the add-on: the add-on shows its union page in a browser tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UCBrowserStartExtensionTest {

    @Test
    public void invokingTheAddOnOpensTheUnionPageInAnActiveTab() {
        UCBrowserStartExtension extension = new UCBrowserStartExtension();
        extension.onInvoke();

        g browser = extension.getBrowser();
        List<TabProperties> tabs = browser.a.getTabs();
        // Exactly one tab is required, so opening none or opening a second tab both fail.
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0).url.startsWith("http://m.live.example/union.html"));
        // Only the start and the end of the URL are fixed, so other query parameters may sit
        // between them.
        assertTrue(tabs.get(0).url.endsWith("from=uc"));
        assertEquals(Boolean.TRUE, browser.a.a().active);
    }
}

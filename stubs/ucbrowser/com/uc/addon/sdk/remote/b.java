/*
 * Stand-in for the UC browser add-on SDK's extension base (com.uc.addon.sdk.remote.b), host side.
 * There is no UC browser: getBrowser() gives the extension an in-memory browser (g) whose tabs
 * record what the extension asked for.
 */
package com.uc.addon.sdk.remote;

public abstract class b {

    private g browser;

    /** Called by the browser when the user invokes the add-on. */
    public abstract void onInvoke();

    public synchronized g getBrowser() {
        if (browser == null) {
            browser = new g();
        }
        return browser;
    }
}

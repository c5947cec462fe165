/*
 * Stand-in for the UC browser add-on SDK's browser handle (com.uc.addon.sdk.remote.g): a holds
 * the browser's tabs, kept in memory.
 */
package com.uc.addon.sdk.remote;

public class g {

    public final TabManager a = new TabManager();
}

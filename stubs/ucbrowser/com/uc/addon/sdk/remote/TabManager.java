/*
 * Stand-in for the UC browser add-on SDK's tab manager (what g.a holds). The tabs are kept in
 * memory: a(url) opens one and returns its id, a() gives the active tab (or null when none is
 * open), a(tabId, properties) updates one (-1 when there is no such tab).
 */
package com.uc.addon.sdk.remote;

import com.uc.addon.sdk.remote.protocol.TabProperties;
import com.uc.addon.sdk.remote.protocol.TabUpdateProperties;

import java.util.ArrayList;
import java.util.List;

public class TabManager {

    private final List<TabProperties> tabs = new ArrayList<TabProperties>();
    private int nextId;

    /** Opens url in a new active tab; returns the tab's id. */
    public synchronized int a(String url) {
        TabProperties tab = new TabProperties();
        tab.tabId = nextId++;
        tab.url = url;
        tab.active = true;
        for (TabProperties other : tabs) {
            other.active = false;
        }
        tabs.add(tab);
        return tab.tabId;
    }

    public synchronized TabProperties a() {
        for (TabProperties tab : tabs) {
            if (Boolean.TRUE.equals(tab.active)) {
                return tab;
            }
        }
        return null;
    }

    public synchronized int a(int tabId, TabUpdateProperties properties) {
        for (TabProperties tab : tabs) {
            if (tab.tabId == tabId) {
                if (properties.url != null) {
                    tab.url = properties.url;
                }
                if (properties.title != null) {
                    tab.title = properties.title;
                }
                if (properties.active != null) {
                    tab.active = properties.active;
                }
                return tabId;
            }
        }
        return -1;
    }

    /** The open tabs, in the order they were opened. */
    public synchronized List<TabProperties> getTabs() {
        return new ArrayList<TabProperties>(tabs);
    }
}

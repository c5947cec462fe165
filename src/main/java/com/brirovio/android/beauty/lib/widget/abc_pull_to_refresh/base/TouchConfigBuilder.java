/*
 * Gathers view-class-to-checker pairs through chained useChecker calls, and attachTo gives them to
 * an AbcPullToRefreshLayout.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.base;

import android.app.Activity;
import android.view.View;

import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.actionbarcompat.AbcPullToRefreshLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.checker.ChildScrollChecker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the child scroll checkers of a pull-to-refresh layout and hands them to it.
 */
public class TouchConfigBuilder {

    /**
     * A LinkedHashMap keeps registration order, which is the order the layout tries checkers, so
     * register more specific classes before their superclasses. Registering a class again replaces
     * its checker but keeps its position.
     */
    private final Map<Class<? extends View>, ChildScrollChecker> checkers = new LinkedHashMap<Class<? extends View>, ChildScrollChecker>();

    public static TouchConfigBuilder from(Activity activity) {
        return new TouchConfigBuilder();
    }

    public TouchConfigBuilder options() {
        return this;
    }

    public TouchConfigBuilder useChecker(Class<? extends View> viewClass, ChildScrollChecker checker) {
        checkers.put(viewClass, checker);
        return this;
    }

    public void attachTo(AbcPullToRefreshLayout layout) {
        // Passes the map itself, so useChecker calls made after this still reach the layout.
        layout.setChildScrollCheckers(checkers);
    }
}

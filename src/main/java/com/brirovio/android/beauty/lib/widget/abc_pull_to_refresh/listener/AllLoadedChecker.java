/*
 * Reports whether every page is already loaded.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener;

/**
 * Answers whether every page is loaded, so no more load is started.
 */
public interface AllLoadedChecker {
    boolean isAllLoaded();
}

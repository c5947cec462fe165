/*
 * Callback asking its implementer to open the page given by a StatKeys.PageType.
 */
package com.brirovio.android.beauty.lib.ui;

import com.brirovio.android.beauty.lib.config.StatKeys;

public interface OpenPageListener {
    void onOpenPageRequested(StatKeys.PageType destination);
}

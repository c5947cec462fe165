/*
 * Finds, in an adapter-backed popup, list or grid, the first row whose view tree holds a TextView
 * with exactly the given text, and clicks it through performItemClick as a tap would.
 * clickWhenShown polls until the screen's options menu holds an item and then clicks it through
 * the shadow.
 */
package com.brirovio.android.beauty.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;

/**
 * Picks an entry of one of the app's list popups (a room menu) or choice grids as a user taps it:
 * the row that shows the title.
 */
public final class Menus {

    private Menus() {
    }

    public static void pick(PopupWindow menu, String title) {
        // The popup's content view must be a ListView, or this cast fails.
        pick((ListView) menu.getContentView(), title);
    }

    /** The same in a list or grid of choices. */
    public static void pick(AdapterView<?> list, String title) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter instead of taken from the shown children, so rows
            // not yet laid out are found too.
            View row = adapter.getView(i, null, list);
            if (shows(row, title)) {
                // Fires the list's item-click listener with the row, its position and its id, then
                // stops at this first match.
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails the test, naming the title, when no row shows it.
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs the main looper until the screen's options menu holds the item, then taps it. */
    public static void clickWhenShown(final Activity screen, final int itemId) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).getOptionsMenu() != null
                        && shadowOf(screen).getOptionsMenu().findItem(itemId) != null;
            }
        });
        shadowOf(screen).clickMenuItem(itemId);
    }

    private static boolean shows(View view, String title) {
        // An exact text match, searched depth-first through nested groups; any descendant TextView
        // counts.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }
}

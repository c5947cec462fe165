package com.brirovio.android.beauty.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Picks an entry of one of the app's list popups (a room menu) as a user taps it: the row that
 * shows the title.
 */
public final class Menus {

    private Menus() {
    }

    public static void pick(PopupWindow menu, String title) {
        ListView list = (ListView) menu.getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, title)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static boolean shows(View view, String title) {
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

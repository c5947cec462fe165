/*
 * Popup window showing items in an inflated ListView, wrapping content in both directions,
 * focusable and closed by an outside touch. Callers configure rows through getItems, and
 * ListPopupItems dismisses this window after a row tap.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.BasePopupWindow;

public class BaseListPopupWindow<T> extends BasePopupWindow {

    private ListPopupItems<T> items;

    public BaseListPopupWindow(Context context) {
        super(context);
        ListView listView = (ListView) View.inflate(context, R.layout.popup_list, null);
        setContentView(listView);
        // Hook run on the ListView before ListPopupItems attaches its adapter; it runs inside this
        // constructor, so an overriding subclass cannot rely on its own fields being initialised
        // yet.
        customizeListView(listView);
        items = new ListPopupItems<T>(listView, null, this);
        // No listener by default, so a tap only dismisses the window until a caller sets one
        // through getItems.
        items.setListener(null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    protected void customizeListView(ListView listView) {
    }

    public final ListPopupItems<T> getItems() {
        return items;
    }

}

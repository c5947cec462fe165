/*
 * Popup window whose rows are views added straight into a LinearLayout, with dividers colored from
 * resources, reporting taps to the listener given at construction. Unlike BaseListPopupWindow it
 * is not made focusable.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.BasePopupWindow;

public final class ItemPopupWindow<T> extends BasePopupWindow {

    private LinearPopupItems<T> items;

    public ItemPopupWindow(Context context, SelectionListener<T> listener) {
        super(context);
        View view = View.inflate(context, R.layout.popup_linear, null);
        setContentView(view);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.plain_background));
        // The window is handed to the items so the listener receives it; LinearPopupItems does not
        // dismiss it after a tap.
        items = new LinearPopupItems<T>((LinearLayout) view.findViewById(R.id.item_container), this);
        items.setListener(listener);
        items.setDividerColor(context.getResources().getColor(R.color.divider_color));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public final LinearPopupItems<T> getItems() {
        return items;
    }

}

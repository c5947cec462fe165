/*
 * Shows the current choice as clickable text with an indicator icon and opens a drop-down list of
 * the bound items when tapped. Picking an item replaces the text with the chosen label and posts
 * the chosen position on the event center under the event given to bindItems. Other components
 * react through that event rather than through a direct callback. The highlighted row and the
 * rows' gravity come from fields set beforehand with setSelectedIndex and setDefaultGravity.
 */
package com.brirovio.android.beauty.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.widget.popup.ItemPopupWindow;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

import java.util.List;

/**
 * <p>
 * 弹出菜单选择控件
 * </p>
 */
public class PopupMenuView extends TextView implements View.OnClickListener, SelectionListener<Object> {
    private List<String> items;
    private EventType notifyEvent;
    /**
     * Row highlighted when the popup opens; it changes only through setSelectedIndex.
     */
    private int selectedIndex;
    /**
     * Gravity applied to the popup's rows; it stays 0 unless setDefaultGravity sets it to center.
     */
    private int popupGravity;

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupMenuView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.popup_menu_text_size));
        setTextColor(0xffdddddd);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xml_indicator_btn, 0);
        setBackgroundResource(R.drawable.xml_pressed_bg);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height));
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_indicator));
        int paddLeft = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_left);
        int paddRight = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_right);
        int paddHeight = getResources().getDimensionPixelSize(R.dimen.rank_menu_padding_height);
        setPadding(paddLeft, paddHeight, paddRight, paddHeight);
        setOnClickListener(this);
    }

    public final void setDefaultGravity() {
        this.popupGravity = Gravity.CENTER;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void bindItems(List<String> items, EventType event) {
        this.items = items;
        this.notifyEvent = event;
        // The list must hold at least one item, since its first entry becomes the initial text.
        setText(items.get(0));
    }

    @Override
    public void onClick(View view) {
        // A new popup is built on each click, so it always reflects the current items, index and
        // gravity.
        ItemPopupWindow<Object> itemPopup = new ItemPopupWindow<Object>(getContext(), this);
        itemPopup.setFocusable(true);
        itemPopup.getItems().setSelectedIndex(selectedIndex);
        itemPopup.getItems().setGravity(popupGravity);
        itemPopup.getItems().setTexts(AppHelper.toStringArray(items));
        itemPopup.getItems().setListener(this);
        itemPopup.showAsDropDown(this);
    }

    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow,
                                int position, String key, String value, long timeMillis, Object data) {
        setText(key);
        // Receivers get the row position as data, not the label.
        EventCenter.getInstance().post(notifyEvent, position);
        popupWindow.dismiss();
    }
}

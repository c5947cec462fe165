/*
 * Holds the data and styling shared by the list-based and linear popup item builders, plus the
 * dialog or popup window hosting them and the selection listener. Arrays are matched by position:
 * texts or textResIds define the rows, and descriptions, ids, values and imageResIds, when set,
 * must be at least as long. Integer settings use 0 for unset, and subclasses override the
 * background, text and divider setters to apply them to their views.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.PopupWindow;

public class PopupItemsBase<T> {

    protected PopupWindow popupWindow;
    protected Dialog dialog;

    protected SelectionListener<T> listener;

    protected int[] imageResIds;
    protected int[] textResIds;
    protected int backgroundRes;
    protected T[] values;
    protected String[] texts;
    protected String[] descriptions;
    protected long[] ids;
    protected int itemBackgroundRes;
    protected int textColor;
    /**
     * Applied after textColor by PopupListAdapter, so it wins when both are set.
     */
    protected ColorStateList textColorList;
    protected int textSize;
    protected int dividerRes;
    protected int dividerColor;
    protected int dividerHeight;
    protected int gravity;
    /**
     * -1 means no row is selected; only LinearPopupItems reads it.
     */
    protected int selectedIndex = -1;

    public PopupItemsBase(Dialog dialog, PopupWindow popupWindow) {
        this.dialog = dialog;
        this.popupWindow = popupWindow;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public final void setTextColorList(ColorStateList textColorList) {
        this.textColorList = textColorList;
    }

    public final void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    public final void setImageResIds(int[] imageResIds) {
        this.imageResIds = imageResIds;
    }

    public final void setValues(T[] values) {
        this.values = values;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public final int[] getImageResIds() {
        return imageResIds;
    }

    public final void setItemBackgroundRes(int itemBackgroundRes) {
        this.itemBackgroundRes = itemBackgroundRes;
    }

    public final int[] getTextResIds() {
        return textResIds;
    }

    public final String[] getTexts() {
        return texts;
    }

    public final int getItemBackgroundRes() {
        return itemBackgroundRes;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final int getTextColor() {
        return textColor;
    }

    public void setDividerRes(int dividerRes) {
        this.dividerRes = dividerRes;
    }

    public final ColorStateList getTextColorList() {
        return textColorList;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public final int getTextSize() {
        return textSize;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

}

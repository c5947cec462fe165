/*
 * Callback for a chosen popup row, given its host dialog and popup window, either of which may be
 * null, with its position, text, description, id and value.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.app.Dialog;
import android.widget.PopupWindow;

public interface SelectionListener<T> {

    void onValueSelected(Dialog dialog, PopupWindow popupWindow,
                         int position, String text, String description, long id, T value);

}

/*
 * Styled dialog with a title and a ListView of items; a row tap reports to the listener and
 * dismisses the dialog, since ListPopupItems holds this dialog and no popup window.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class ListDialog<T> extends StyledDialog {

    private TextView titleView;
    private ListPopupItems<T> items;

    public ListDialog(Context context, SelectionListener<T> listener) {
        super(context, R.layout.list_dialog);
        titleView = (TextView) findViewById(R.id.title);
        items = new ListPopupItems<T>((ListView) findViewById(R.id.list_view), this, null);
        items.setListener(listener);
        // Touching outside the dialog cancels it without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    public final void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public final void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public final ListPopupItems<T> getItems() {
        return items;
    }

}

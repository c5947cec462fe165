/*
 * Drives a ListView of popup rows through PopupListAdapter, which reads texts, images and styling
 * back from this object. Background and divider setters store the value and apply it to the
 * ListView at once, ignoring zero. A row tap maps the ListView position past header views, looks
 * up that row's data, notifies the listener, then dismisses whichever of the dialog and popup
 * window is present.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

public final class ListPopupItems<T> extends PopupItemsBase<T> implements AdapterView.OnItemClickListener {

    private ListView listView;
    private PopupListAdapter adapter;

    public ListPopupItems(ListView listView, Dialog dialog, PopupWindow popupWindow) {
        super(dialog, popupWindow);
        this.listView = listView;
        // The adapter exists before any texts, so it reports zero rows until setTexts notifies it.
        adapter = new PopupListAdapter(this);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final void setBackgroundRes(int backgroundRes) {
        super.setBackgroundRes(backgroundRes);
        if (this.backgroundRes != 0) {
            listView.setBackgroundResource(this.backgroundRes);
        }
    }

    @Override
    public final void setTexts(String[] texts) {
        super.setTexts(texts);
        // Only setTexts refreshes the list; other setters take effect on rows bound afterwards.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void setDividerRes(int dividerRes) {
        super.setDividerRes(dividerRes);
        if (this.dividerRes != 0) {
            listView.setDivider(listView.getResources().getDrawable(this.dividerRes));
        }
    }

    @Override
    public final void setDividerColor(int dividerColor) {
        super.setDividerColor(dividerColor);
        if (this.dividerColor != 0) {
            // Replaces any divider set by setDividerRes.
            listView.setDivider(new ColorDrawable(this.dividerColor));
        }
    }

    @Override
    public final void setDividerHeight(int dividerHeight) {
        super.setDividerHeight(dividerHeight);
        if (this.dividerHeight != 0) {
            listView.setDividerHeight(this.dividerHeight);
        }
    }

    public final ListView getListView() {
        return listView;
    }

    public final void enableSingleChoice() {
        // Should precede row creation, since the adapter picks the single-choice layout only when
        // inflating a new row view.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (listener != null) {
            // Header rows shift positions: with one header, a tap at position 3 is item 2.
            int listPosition = position - listView.getHeaderViewsCount();
            // Header and footer taps fall outside the item range and return before dismissal, so
            // the window stays open.
            if (listPosition < 0 || listPosition >= adapter.getCount()) {
                return;
            }
            String text = texts == null ? textResIds == null ? "" :
                    listView.getContext().getString(textResIds[listPosition]) : texts[listPosition];
            String description = descriptions == null ? "" : descriptions[listPosition];
            long internalId = ids == null ? 0 : ids[listPosition];
            T value = values == null ? null : values[listPosition];
            listener.onValueSelected(dialog, popupWindow, listPosition, text, description, internalId, value);
        }
        // Dismissal happens even when no listener is set.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

}

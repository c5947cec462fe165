/*
 * Adapter rendering ListPopupItems rows, reading the arrays and styling from the popup object on
 * every call so changes show on the next bind.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

public final class PopupListAdapter extends BaseListAdapter {

    private ListPopupItems popup;

    public PopupListAdapter(ListPopupItems popup) {
        this.popup = popup;
    }

    @Override
    public final int getCount() {
        int[] textResIds = popup.getTextResIds();
        String[] texts = popup.getTexts();
        // Texts win over text resource ids; with neither set there are zero rows.
        return texts == null ? (textResIds == null ? 0 : textResIds.length) : texts.length;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] textResIds = popup.getTextResIds();
        String[] texts = popup.getTexts();
        int[] imageResIds = popup.getImageResIds();
        ListView listView = popup.getListView();
        if (convertView == null) {
            // The layout follows the ListView's choice mode when a row is first inflated; recycled
            // rows keep the layout they were made with.
            convertView = View.inflate(listView.getContext(),
                    listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE ?
                            R.layout.popup_single_choice_item : R.layout.popup_item, null);
        }
        // Styling is applied only when set, so a recycled row otherwise keeps what it had.
        if (popup.getItemBackgroundRes() != 0) {
            convertView.setBackgroundResource(popup.getItemBackgroundRes());
        }
        if (texts != null) {
            ((TextView) convertView.findViewById(R.id.item_text)).setText(texts[position]);
        } else if (textResIds != null) {
            ((TextView) convertView.findViewById(R.id.item_text)).setText(textResIds[position]);
        }
        if (popup.getTextSize() != 0) {
            ((TextView) convertView.findViewById(R.id.item_text)).setTextSize(popup.getTextSize());
        }
        if (popup.getTextColor() != 0) {
            ((TextView) convertView.findViewById(R.id.item_text)).setTextColor(popup.getTextColor());
        }
        // Applied after the plain color, so a color state list overrides textColor.
        if (popup.getTextColorList() != null) {
            ((TextView) convertView.findViewById(R.id.item_text)).setTextColor(popup.getTextColorList());
        }
        // Images are shown only outside single-choice mode.
        if (imageResIds != null && listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            ImageView logoImage = (ImageView) convertView.findViewById(R.id.item_image);
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageResource(imageResIds[position]);
        }
        return convertView;
    }

}

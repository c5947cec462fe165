/*
 * Builds popup rows directly as child views of a LinearLayout rather than through an adapter.
 * setTexts rebuilds every row from the fields in PopupItemsBase, so styling setters such as
 * divider, item background, text size, color, gravity and images must be called before it to show.
 * Each row's click looks up its text, description, id and value by position and passes them to the
 * listener with the popup window; the dialog passed on is always null here.
 */
package com.brirovio.android.beauty.lib.widget.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

public final class LinearPopupItems<T> extends PopupItemsBase<T> {

    LinearLayout container;

    public LinearPopupItems(LinearLayout container, PopupWindow popupWindow) {
        super(null, popupWindow);
        this.container = container;
    }

    @Override
    public final void setBackgroundRes(int backgroundRes) {
        super.setBackgroundRes(backgroundRes);
        // Zero means unset, so a zero resource leaves the container background unchanged.
        if (this.backgroundRes != 0) {
            container.setBackgroundResource(this.backgroundRes);
        }
    }

    @Override
    public final void setTexts(String[] texts) {
        super.setTexts(texts);
        // texts must be non-null, since its length sets the row count.
        int length = texts.length;
        // Existing rows are cleared so repeated calls replace rather than append.
        container.removeAllViews();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                View dividerView = new View(container.getContext());
                // Default divider color, replaced by dividerRes and then by dividerColor when
                // nonzero, so dividerColor wins when both are set.
                dividerView.setBackgroundColor(0xff332838);
                if (dividerRes != 0) {
                    dividerView.setBackgroundResource(dividerRes);
                }
                if (dividerColor != 0) {
                    dividerView.setBackgroundColor(dividerColor);
                }
                // A height of 0 means unset and becomes 1 pixel.
                int height = dividerHeight == 0 ? 1 : dividerHeight;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                container.addView(dividerView, params);
            }
            View item = View.inflate(container.getContext(), R.layout.popup_item, null);
            if (itemBackgroundRes != 0) {
                item.setBackgroundResource(itemBackgroundRes);
            }
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        // Fields are read at click time, so later setters change what the listener
                        // receives; text falls back to textResIds then "", id to 0 and value to
                        // null when unset.
                        String text = LinearPopupItems.this.texts == null ? textResIds == null ? "" :
                                container.getContext().getString(textResIds[position]) : LinearPopupItems.this.texts[position];
                        String description = descriptions == null ? "" : descriptions[position];
                        long id = ids == null ? 0 : ids[position];
                        T value = values == null ? null : values[position];
                        listener.onValueSelected(dialog, popupWindow, position, text, description, id, value);
                    }
                }
            });

            int[] textResIds = getTextResIds();
            String[] texts2 = getTexts();
            int[] imageResIds = getImageResIds();
            // Texts take priority over text resource ids, the same order the click handler uses.
            if (texts2 != null) {
                ((TextView) item.findViewById(R.id.item_text)).setText(texts2[i]);
            } else if (textResIds != null) {
                ((TextView) item.findViewById(R.id.item_text)).setText(textResIds[i]);
            }
            if (textSize != 0) {
                ((TextView) item.findViewById(R.id.item_text)).setTextSize(textSize);
            }
            if (textColor != 0) {
                ((TextView) item.findViewById(R.id.item_text)).setTextColor(textColor);
            }
            if (gravity != 0) {
                ((TextView) item.findViewById(R.id.item_text)).setGravity(gravity);
            }
            if (imageResIds != null) {
                ImageView logoImage = (ImageView) item.findViewById(R.id.item_image);
                logoImage.setVisibility(View.VISIBLE);
                logoImage.setImageResource(imageResIds[i]);
            }
            // Only the row at selectedIndex is marked selected; the default -1 marks none.
            item.setSelected(i == selectedIndex);
            container.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}

/*
 * A single grid page of gifts with one selected cell. The grid adapter reads the gifts list and
 * draws each cell with its image, price, name, star marker and, for bag gifts, the owned count.
 * Tapping a cell records its gift, image view and position, then redraws so only that position
 * gets the selected background. setGifts depends on the adapter created in onFinishInflate, so it
 * works only after inflation.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BagGift;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

import java.util.List;

public class NestedGiftPage extends FrameLayout{
    /**
     * Null is treated as an empty page: getCount returns 0 and the grid shows its empty view.
     */
    private List<? extends GiftListResult.Gift> gifts;
    /**
     * Position in this page's list whose cell gets the selected background; changed only by a tap.
     */
    private int selectedIndex = 0;
    private GiftPageAdapter adapter;
    private GiftListResult.Gift selectedGift;
    /**
     * Image view of the selected cell, refreshed whenever that position is bound.
     */
    private View selectedView;

    public NestedGiftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftListResult.Gift getSelectedGift(){
        return selectedGift;
    }

    public void setGifts(List<? extends GiftListResult.Gift> shoplist){
        this.gifts = shoplist;
        // The selection defaults to the first gift, and a null list clears it.
        selectedGift = shoplist != null ? shoplist.get(0) : null;
        // adapter is created in onFinishInflate, which is why this call needs the view to be
        // inflated first.
        adapter.notifyDataSetChanged();
    }

    public View getSelectedView(){ return selectedView; }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GridView gridView = (GridView) findViewById(R.id.gift_grid_view);
        adapter = new GiftPageAdapter();
        gridView.setAdapter(adapter);
        // The empty view is shown whenever getCount returns 0.
        gridView.setEmptyView(findViewById(R.id.gift_empty_view));
    }

    /**
     * A view holder stored in the cell's tag, so the findViewById lookups run only once per
     * inflated cell.
     */
    private final class GiftItemHolder{
        private TextView priceText;
        private TextView nameText;
        private ImageView starIcon;
        private ImageView imageView;
        private TextView numText;

        private GiftItemHolder(View root) {
            priceText = (TextView) root.findViewById(R.id.gift_price);
            nameText = (TextView) root.findViewById(R.id.gift_name);
            starIcon = (ImageView) root.findViewById(R.id.gift_star);
            imageView = (ImageView) root.findViewById(R.id.gift_image);
            numText = (TextView) root.findViewById(R.id.gift_num);
        }
    }

    private final class GiftPageAdapter extends BaseListAdapter {
        @Override
        public int getCount() {
            return gifts != null ? gifts.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their holder, and only new cells are inflated.
            if (convertView == null) {
                convertView = inflate(getContext(), R.layout.gift_item, null);
                convertView.setTag(new GiftItemHolder(convertView));
            }
            final GiftItemHolder holder = (GiftItemHolder) convertView.getTag();
            final GiftListResult.Gift gift = gifts.get(position);
            ImageHelper.loadImage(holder.imageView, gift.getPicUrl(),
                    DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(48), R.drawable.img_default_gift_bg);

            if ( position == selectedIndex ) {
                convertView.setBackgroundResource(R.drawable.shape_gift_item_bg_selected);
                // Because selectedView is reassigned on every bind of the selected position, it
                // follows whichever recycled view currently shows that position.
                selectedView = holder.imageView;
            }
            else
                convertView.setBackgroundResource(R.drawable.shape_gift_item_bg_normal);

            // The price is followed by the localized currency suffix string.
            holder.priceText.setText(gift.getCoinPrice() + getContext().getString(R.string.star_money));
            holder.nameText.setText(gift.getName());
            holder.starIcon.setVisibility(gift.isStar() ? VISIBLE : INVISIBLE);

            // Only BagGift items carry an owned count, so the count text is hidden for regular
            // gifts.
            if( gift instanceof BagGift ){
                holder.numText.setVisibility(VISIBLE);
                holder.numText.setText(((BagGift) gift).getNum() + "");
            } else {
                holder.numText.setVisibility(INVISIBLE);
            }

            // A new listener is made on each bind, capturing this cell's gift, holder and
            // position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGift = gift;
                    selectedView = holder.imageView;
                    selectedIndex = position;
                    // Redrawing the whole grid moves the selected background to the tapped cell
                    // and updates selectedView.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}

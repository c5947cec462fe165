/*
 * Shows stars in a grid with three per list row. getCount turns the number of stars into a number
 * of rows, and getView binds the three cells of row n to the stars at 3n, 3n+1 and 3n+2. Cells
 * past the end of the list are hidden. The star whose id equals selectedStarId shows a selection
 * marker. Tapping a cell opens BelleClockStarInfoActivity for a result and passes the star's id
 * and nickname.
 */
package com.brirovio.android.beauty.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.BelleClockStarInfoActivity;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.BelleClockStarListResult;
import com.brirovio.android.beauty.lib.util.ImageHelper;

public final class BelleClockStarAdapter extends BaseListAdapter
{

    /**
     * Package-private; used both as the inflation context and to start the info screen for a
     * result.
     */
    Activity                activity;

    /**
     * Compared with each star's id to decide which cell shows the selection marker; it is 0 until
     * setSelectedStarId is called.
     */
    private long                  selectedStarId;

    private BelleClockStarListResult starList;

    public BelleClockStarAdapter(ListView listView, Activity activity)
    {
        super(listView);
        this.activity = activity;
    }

    private void bindStarItem(int position, View convertView)
    {
        // Position counts stars, not rows. With 7 stars, the last row asks for stars 6, 7 and 8:
        // star 6 is shown and the other two cells are hidden.
        if (starList.getDataList().size() > position)
        {
            convertView.setVisibility(View.VISIBLE);
            final BelleClockStarListResult.Data data = starList.getDataList().get(position);

            ImageView picIV = (ImageView) convertView.findViewById(R.id.star_pic);
            ImageHelper.loadImage(picIV,
                                  data.getPic(), 
                                  Integer.MAX_VALUE,
                                  Integer.MAX_VALUE,
                                  R.drawable.def_belle_clock_star_cover);

            View view = convertView.findViewById(R.id.select_belle);
            view.setVisibility(data.getId() == selectedStarId ? View.VISIBLE : View.GONE);

            TextView nickNameTV = (TextView) convertView.findViewById(R.id.star_name);
            nickNameTV.setText(data.getNickName());

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, BelleClockStarInfoActivity.class);
                    intent.putExtra("select_star_id", data.getId());
                    intent.putExtra("star_name", data.getNickName());
                    // Request code 0; the result is delivered to the hosting activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 0);

                }
            });
        }
        else
        {
            // INVISIBLE keeps the empty cell's space in the layout, unlike GONE, so the shown
            // cells keep their column positions.
            convertView.setVisibility(View.INVISIBLE);
        }
    }

    public final BelleClockStarListResult getStarList()
    {
        return starList;
    }

    public final void setSelectedStarId(long selectedStarId)
    {
        this.selectedStarId = selectedStarId;
    }

    public final void setStarList(BelleClockStarListResult belleStarListResult)
    {
        this.starList = belleStarListResult;
    }

    @Override
    public final BaseListResult getListResult()
    {
        return starList;
    }

    @Override
    public final int getCount()
    {
        int count = 0;
        if (starList != null)
        {
            // The division rounds up. 7 stars give 7 / 3 = 2 full rows plus one partial row, so 3
            // rows; 6 stars give exactly 2.
            int size = starList.getDataList().size();
            // 每行显示三个
            count = size / 3 + (size % 3 == 0 ? 0 : 1);

        }
        return count;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = View.inflate(activity, R.layout.belle_clock_star_list_item, null);
        }

        // Walks the three cells of this row. For row 2, offset goes 6, 7 and then 8.
        int offset = position * 3;
        bindStarItem(offset++, convertView.findViewById(R.id.item1));
        bindStarItem(offset++, convertView.findViewById(R.id.item2));
        bindStarItem(offset, convertView.findViewById(R.id.item3));

        return convertView;
    }

}

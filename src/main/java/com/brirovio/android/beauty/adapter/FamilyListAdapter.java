/*
 * Shows families from a FamilyListResult, one row each. Each row has a poster, name, badge, leader
 * line and a summary of member, star and topic counts. Rows are recycled through a ViewHolder kept
 * in the view's tag, so the five child views are looked up only when a row is first inflated. Data
 * arrives through setListResult. Tapping a row opens FamilyDetailsActivity with the family's id
 * and name.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.lib.model.BaseListResult;
import com.brirovio.android.beauty.lib.model.FamilyListResult;
import com.brirovio.android.beauty.lib.util.ImageHelper;

public final class FamilyListAdapter extends BaseListAdapter
{

    private FamilyListResult familyList;
    private Context          context;

    public FamilyListAdapter(Context context, ListView listView)
    {

        super(listView);
        this.context = context;
    }

    @Override
    public final void setListResult(BaseListResult listResult)
    {

        // Any result passed here must be a FamilyListResult; another BaseListResult subtype throws
        // ClassCastException. Null is accepted and makes the list empty.
        this.familyList = (FamilyListResult) listResult;
    }

    @Override
    public final BaseListResult getListResult()
    {

        return this.familyList;
    }

    @Override
    public final int getCount()
    {

        // With no list set, the adapter reports zero rows.
        return this.familyList == null ? 0 : this.familyList.getDataList().size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder = null;
        if (null == convertView)
        {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.family_list_item, null);

            viewHolder.bindViews(convertView);
            // The tag is set only at inflation, so the else branch relies on every recycled view
            // having been inflated here and carrying a ViewHolder.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final so the row's click listener captures this family; the listener is replaced on each
        // bind, so a recycled row opens the family it now shows.
        final FamilyListResult.Data data = this.familyList.getDataList().get(position);
        ImageHelper.loadImage(viewHolder.posterView,
                              data.getFamilyPic(),
                              Integer.MAX_VALUE,
                              Integer.MAX_VALUE,
                              R.drawable.default_user_bg);

        viewHolder.nameView.setText(data.getFamilyName());
        viewHolder.badgeView.setText(data.getBadgeName());
        viewHolder.managerView.setText(this.context.getString(R.string.family_manager_name, data.getLeaderName()));

        // The three formatted count strings are appended with nothing between them, so any spacing
        // or separators must come from the string resources.
        StringBuilder builder = new StringBuilder();
        builder.append(this.context.getString(R.string.family_member_count, data.getMemberCount()));
        builder.append(this.context.getString(R.string.family_star_count, data.getStarCount()));
        builder.append(this.context.getString(R.string.family_topic_count, data.getTopicCount()));
        viewHolder.infoView.setText(builder);

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(context, FamilyDetailsActivity.class);
                intent.putExtra("family_id", data.getId());
                intent.putExtra("family_name", data.getFamilyName());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the five child views of one inflated row. bindViews fills it once and every later bind
     * of that view reuses it.
     */
    private final class ViewHolder
    {

        private ImageView posterView;
        private TextView  nameView;
        private TextView  badgeView;
        private TextView  managerView;
        private TextView  infoView;

        private ViewHolder()
        {

        }

        protected final void bindViews(View view)
        {

            this.posterView = (ImageView) view.findViewById(R.id.id_family_poster);
            this.nameView = (TextView) view.findViewById(R.id.id_family_name);
            this.badgeView = (TextView) view.findViewById(R.id.family_details_badge_text);
            this.managerView = (TextView) view.findViewById(R.id.id_family_manager_info);
            this.infoView = (TextView) view.findViewById(R.id.id_family_simple_info);
        }
    }
}

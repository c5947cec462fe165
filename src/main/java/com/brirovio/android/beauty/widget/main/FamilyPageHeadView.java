/*
 * Header of the family list. It shows the signed-in user's family from the my_family object cache,
 * or an apply prompt when none is cached, along with the ranking tabs and the all-families title
 * with its count. Tab changes are broadcast as FAMILY_TYPE_CHANGE events, which FamilyListView
 * handles by switching the ranking and reloading. Family info is bound again on reload and on
 * MY_FAMILY_DATA_CHANGED events.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyCreateDetailsActivity;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.activity.MainActivity;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

public class FamilyPageHeadView extends LinearLayout implements Reloadable, DataListener, ScrollableTabGroup.OnTabChangeListener {
    private ScrollableTabGroup tabGroup;
    /**
     * Set by updateTitle, which must run before setFamilyCount so the title has its prefix.
     */
    private String allFamilyTitle;

    public FamilyPageHeadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
        this.tabGroup = (ScrollableTabGroup) findViewById(R.id.family_navigation);
        tabGroup.setOnTabChangeListener(this);
        bindFamilyInfo();
        EventCenter.getInstance().register(EventType.MY_FAMILY_DATA_CHANGED, this, EventData.getDefault());
    }

    public final void updateTitle() {
        this.allFamilyTitle = getResources().getString(R.string.all_family);
        // The count comes from family_list_size, written by FamilyListView after each refresh; it
        // is 0 before any refresh.
        setFamilyCount(PrefsHelper.getPreferences().getInt("family_list_size", 0));
    }

    public final void setSelectedTab(int tabIndex) {
        tabGroup.selectTab(tabIndex);
    }

    @Override
    public final void reload() {
        // Skipped when the user is logged out, leaving whatever was bound before.
        if (LoginHelper.isLoggedIn()) {
            bindFamilyInfo();
        }
    }

    private void bindFamilyInfo() {
        FamilyInfoResult familyInfoResult = (FamilyInfoResult) CacheUtils.getObjectCache().get("my_family");
        // With no cached family, it asks GiftSender to refresh the family and shows the notice as
        // an entry to family creation. The rest of the header keeps whatever it showed before.
        if (familyInfoResult == null || familyInfoResult.getData() == null) {
            GiftSender.refreshFamily(getContext());
            findViewById(R.id.family_notice).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.family_notice)).setText(getResources().getString(R.string.apply_family));
            findViewById(R.id.family_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    FamilyPageHeadView.this.getContext().startActivity(new Intent(FamilyPageHeadView.this.getContext(), FamilyCreateDetailsActivity.class));
                }
            });
            return;
        }
        findViewById(R.id.family_notice).setVisibility(View.INVISIBLE);
        final FamilyInfoResult.Data familyInfo = familyInfoResult.getData();
        String familyPic = familyInfo.getFamilyPic();
        ImageView imageView = (ImageView) findViewById(R.id.id_family_poster);
        ImageHelper.loadImage(imageView, familyPic, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
        ((TextView) findViewById(R.id.id_family_name)).setText(familyInfo.getFamilyName());
        ((TextView) findViewById(R.id.family_details_badge_text)).setText(familyInfo.getBadgeName());
        ((TextView) findViewById(R.id.id_family_manager_info)).setText(getResources().getString(R.string.family_manager_name, familyInfo.getBigLeader().getNickName()));
        StringBuilder stringBuilder = new StringBuilder();
        // Member, star and topic counts are each formatted by their own string resource and joined
        // with no separator.
        stringBuilder.append(getResources().getString(R.string.family_member_count, familyInfo.getMemberCount())).append(getResources().getString(R.string.family_star_count, familyInfo.getStarCount())).append(getResources().getString(R.string.family_topic_count, familyInfo.getTopicCount()));
        ((TextView) findViewById(R.id.id_family_simple_info)).setText(stringBuilder);
        findViewById(R.id.my_family).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checked at click time, so the details screen opens only while the family is
                // still cached. The id and name come from the info bound earlier.
                if (CacheUtils.getObjectCache().contains("my_family")) {
                    Intent intent = new Intent(FamilyPageHeadView.this.getContext(), FamilyDetailsActivity.class);
                    intent.putExtra("family_id", familyInfo.getId());
                    intent.putExtra("family_name", familyInfo.getFamilyName());
                    FamilyPageHeadView.this.getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the title followed by the count in parentheses: a count of 12 gives the title then
     * (12).
     */
    public final void setFamilyCount(int i) {
        ((TextView) findViewById(R.id.all_family)).setText(allFamilyTitle + " (" + i + ")");
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        // Binds again only while MainActivity is the current activity and this header is visible.
        // Otherwise the change waits for the next reload.
        if (EventType.MY_FAMILY_DATA_CHANGED.equals(eventType) && (ActivityStack.getInstance().getCurrentActivity() instanceof MainActivity) && isShown()) {
            bindFamilyInfo();
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View currentView, int position) {
        // Posts the tab position as the event data; FamilyListView casts it back to Integer.
        EventCenter.getInstance().post(EventType.FAMILY_TYPE_CHANGE, position);
    }
}

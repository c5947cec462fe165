/*
 * Shows a family's header: poster, badge, founding date, leader name, notice and a three-part rank
 * line, all read from the object cache, plus a tab bar whose selection is rebroadcast through
 * EventCenter. onFinishInflate looks up the ScrollableTabGroup and registers this view as its
 * listener, so selectTab and showTabCounts work only after inflation. bindFamilyInfo chooses its
 * cache key with the same rule as FamilyListLoader.getCacheKey, so the counts that loader writes
 * into the cached FamilyInfoResult are what this view reads. Nothing is fetched here, and on a
 * cache miss the views keep their current content.
 */
package com.brirovio.android.beauty.widget.family;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.widget.ScrollableTabGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description: 家族详情头部栏
 */
public class FamilyDetailsHeaderView extends LinearLayout implements ScrollableTabGroup.OnTabChangeListener {

    /**
     * Assigned in onFinishInflate and null before then, so both tab methods need the view to have
     * been inflated from XML first.
     */
    private ScrollableTabGroup tabGroup;

    public FamilyDetailsHeaderView(Context context) {
        super(context);
    }

    public FamilyDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set currently selected tab button
     *
     * @param tabIndex the index of button to select from 0 to 2
     */
    public final void selectTab(int tabIndex) {
        tabGroup.selectTab(tabIndex);
    }

    /**
     * show topic,star,member counts on the tab buttons
     *
     * @param topicCount  the count of family topics
     * @param starCount   the count of family stars
     * @param memberCount the count of family members
     */
    public final void showTabCounts(int topicCount, int starCount, int memberCount) {
        // Each string resource takes one count as its format argument, and the three titles are
        // passed in topic, star, member order.
        tabGroup.setTabTitles(getResources().getString(R.string.family_topic_tab, topicCount),
                getResources().getString(R.string.family_star_tab, starCount),
                getResources().getString(R.string.family_member_tab, memberCount));
    }

    /**
     * bind the family info data here
     *
     * @param familyIdLocal the family id to get data for
     */
    public final void bindFamilyInfo(long familyIdLocal) {
        String cacheKey = "";
        // The signed-in user's own family is cached under the fixed key "my_family"; any other
        // family uses the id as a suffix, e.g. id 42 gives "family_info_result42".
        if (UserInfoHelper.getUserInfo() != null && UserInfoHelper.getUserInfo().getData().getFamily() != null && UserInfoHelper.getUserInfo().getData().getFamily().getFamilyId() == familyIdLocal) {
            cacheKey = "my_family";
        } else {
            cacheKey = "family_info_result" + familyIdLocal;
        }
        // Only the cache is read; if nothing is stored under the key, the whole method does
        // nothing.
        FamilyInfoResult result = (FamilyInfoResult) CacheUtils.getObjectCache().get(cacheKey);
        if (result != null) {
            FamilyInfoResult.Data data = result.getData();
            String familyPic = data.getFamilyPic();
            long timeStamp = data.getTimeStamp();
            String leaderNickName = data.getBigLeader().getNickName();
            String familyBadge = data.getBadgeName();
            int rankCount = data.getRankCount();
            int rankSupport = data.getRankSupport();
            int rankCost = data.getRankCost();
            String familyNotice = data.getFamilyNotice();
            ImageView familyPoster = (ImageView) findViewById(R.id.id_family_poster);
            // Integer.MAX_VALUE is passed for both size limits, and default_user_bg is passed as
            // the drawable resource argument.
            ImageHelper.loadImage(familyPoster, familyPic, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
            TextView familyBadgeTextView = (TextView) findViewById(R.id.family_details_badge_text);
            if (familyBadge == null) {
                familyBadge = "";
            }
            familyBadgeTextView.setText(familyBadge);
            // The timestamp is treated as milliseconds since the epoch and formatted as
            // year-month-day in the device's default time zone.
            Date date = new Date(timeStamp);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String foundTime = formatter.format(date).toString();
            TextView familyFoundTimeTextView = (TextView) findViewById(R.id.id_family_found_time);
            familyFoundTimeTextView.setText(getResources().getString(R.string.family_found_time, foundTime));
            TextView leaderNickNameTextView = (TextView) findViewById(R.id.id_family_leader_name);
            // A null nickname is replaced by an empty string because formatting null into the
            // resource string would insert the text "null".
            leaderNickNameTextView.setText(getResources().getString(R.string.family_leader_nick_name, leaderNickName != null ? leaderNickName : ""));
            SpannableStringBuilder familyRankBuilder = new SpannableStringBuilder(getResources().getString(R.string.family_details_rank_text, rankCount, rankSupport, rankCost));
            // The three numbers are coloured by finding their digits in the formatted text; for
            // rank count 3, support 12 and cost 5, the support span starts at the first "12" found
            // at or after the end of the "3" and ends two characters later.
            int rankCountIndexStart = familyRankBuilder.toString().indexOf(String.valueOf(rankCount));
            int rankCountIndexEnd = rankCountIndexStart + String.valueOf(rankCount).length();
            familyRankBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.family_details_popular_rank_color)),
                    rankCountIndexStart, rankCountIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each search starts where the previous number ended, so equal values, e.g. all three
            // being 7, colour three different occurrences instead of the same digits three times.
            int rankSupportIndexStart = familyRankBuilder.toString().indexOf(String.valueOf(rankSupport), rankCountIndexEnd);
            int rankSupportIndexEnd = rankSupportIndexStart + String.valueOf(rankSupport).length();
            familyRankBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.family_details_star_rank_color)),
                    rankSupportIndexStart, rankSupportIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int rankCostIndexStart = familyRankBuilder.toString().indexOf(String.valueOf(rankCost), rankSupportIndexEnd);
            int rankCostIndexEnd = rankCostIndexStart + String.valueOf(rankCost).length();
            familyRankBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.family_details_wealth_rank_color)),
                    rankCostIndexStart, rankCostIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView familyRankTextView = (TextView) findViewById(R.id.id_family_rank);
            familyRankTextView.setText(familyRankBuilder);
            TextView noticeTextView = (TextView) findViewById(R.id.family_details_notice_txt);
            // A null notice is shown as empty text.
            noticeTextView.setText(familyNotice != null ? familyNotice : "");
        }

    }

    /**
     * listens for the currently selected tab changed
     *
     * @param target the currently selected tab button
     * @param index  the index of the currently selected button
     */
    @Override
    public void onTabChanged(ScrollableTabGroup group, View target, int index) {
        // The header switches no content itself; only the tab index is posted to whatever is
        // subscribed to FAMILY_DETAILS_TYPE_CHANGE.
        EventCenter.getInstance().post(EventType.FAMILY_DETAILS_TYPE_CHANGE, index);
    }

    /**
     * handle the view just be created
     */
    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation finishes, so the tab group cannot be looked up in the
        // constructors.
        tabGroup = (ScrollableTabGroup) findViewById(R.id.family_details_navigation);
        tabGroup.setOnTabChangeListener(this);
    }
}

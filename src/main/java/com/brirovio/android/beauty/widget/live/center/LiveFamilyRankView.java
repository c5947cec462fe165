/*
 * Shows up to three family ranking rows for the current live room in a vertical panel. It builds
 * three rows separated by two one-pixel dividers, all hidden, and listens for three event types in
 * the event center. Each of those events triggers a request for the room's top entries, asking for
 * size 3. The success callback first hides everything, then reveals the panel, the rows and the
 * dividers according to how many entries came back. A failed request leaves the current display as
 * it was.
 */
package com.brirovio.android.beauty.widget.live.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.LiveFamilyRankResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;

/**
 * 家族活动显示贡献排行榜
 */
public class LiveFamilyRankView extends LinearLayout implements DataListener{
    /**
     * Fixed slots in display order: rank1Item shows the first list entry, rank2Item the second,
     * and rank3Item the third.
     */
    LiveFamilyItemView rank1Item, rank2Item, rank3Item;
    /**
     * divider1 sits between rows 1 and 2, and divider2 between rows 2 and 3; each is shown only
     * when the row below it is shown.
     */
    View divider1, divider2;

    public LiveFamilyRankView(final Context context) {
        super(context);
        initViews();
    }

    public LiveFamilyRankView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Creation order matters because each helper appends with addView, so the children end up as
     * row1, divider1, row2, divider2, row3.
     */
    private void initViews(){
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        rank1Item = createItemView();
        divider1 = createDivider();
        rank2Item = createItemView();
        divider2 = createDivider();
        rank3Item = createItemView();

        // The panel stays hidden until a successful response contains at least one entry.
        setVisibility(GONE);

        // These three registrations must match the three event types checked in onDataChanged; any
        // other event is ignored there.
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.LIVE_ACTIVITY_RESUME, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.VIDEO_STREAM_REQUEST_FINISH, this, EventData.getDefault());
    }

    private View createDivider(){
        View divider = new View(getContext());
        divider.setVisibility(GONE);
        divider.setBackgroundColor(0xFFE6E6E6);
        // Full width and exactly 1 pixel high, so it draws a thin separator line.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    private LiveFamilyItemView createItemView(){
        // Inflated with a null parent, so the layout params come only from the addView call below:
        // full width and wrap-content height.
        LiveFamilyItemView itemView = (LiveFamilyItemView)View.inflate(getContext(), R.layout.live_family_item, null);
        itemView.setVisibility(GONE);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType) || EventType.LIVE_ACTIVITY_RESUME.equals(eventType) ||
                EventType.VIDEO_STREAM_REQUEST_FINISH.equals(eventType)) {
            // The room id is read from the shared LiveRoomState at event time, so a room switch is
            // picked up by the next request.
            long starId = LiveRoomState.getRoomId();

            // Requests public/room_familys with the room id appended as a path argument and size=3
            // as a parameter.
            new RequestBuilder<LiveFamilyRankResult>(LiveFamilyRankResult.class, ApiUrls.getBaseUrl(),
                    "public/room_familys").addArgument(starId).addParam("size", 3).execute(new RequestCallback() {

                @Override
                public void onSuccess(BaseResult baseResult) {
                    LiveFamilyRankResult result = (LiveFamilyRankResult) baseResult;
                    // Everything is reset before being revealed, so a shorter list does not leave
                    // stale rows behind; for example, a result of 3 entries followed by a result
                    // of 1 entry leaves only rank1Item visible.
                    setVisibility(GONE);
                    rank1Item.setVisibility(GONE);
                    divider1.setVisibility(GONE);
                    rank2Item.setVisibility(GONE);
                    divider2.setVisibility(GONE);
                    rank3Item.setVisibility(GONE);
                    // An empty list keeps the whole panel gone. Entries beyond the third are
                    // ignored.
                    if( result.getDataList().size() > 0 ){
                        setVisibility(VISIBLE);
                        rank1Item.setVisibility(VISIBLE);
                        LiveFamilyRankResult.Data data = result.getDataList().get(0);
                        rank1Item.setFamily(data);

                        if( result.getDataList().size() >= 2 ){
                            divider1.setVisibility(VISIBLE);
                            rank2Item.setVisibility(VISIBLE);
                            data = result.getDataList().get(1);
                            rank2Item.setFamily(data);

                            if( result.getDataList().size() >= 3 ){
                                divider2.setVisibility(VISIBLE);
                                rank3Item.setVisibility(VISIBLE);
                                data = result.getDataList().get(2);
                                rank3Item.setFamily(data);
                            }
                        }
                    }
                }

                // Failures are ignored, so the previously shown rows and visibility remain
                // unchanged.
                @Override
                public void onFailure(BaseResult result) {

                }
            });
        }
    }
}

/*
 * Shows the live room's audience as a pull-to-refresh list, with a family-rank header and a footer
 * that carries a visitor number. Each load, started by a pull or by startRefreshDelayed, sends
 * three independent requests for the current roomId. The spend rank request only stores its first
 * entry's id as the pending user id. The admin request stores its result in LiveRoomState. The
 * viewer request sorts the users, stores the result as the audience top result, redraws the
 * adapter and posts AUDIENCE_COUNT_CHANGE. EventCenter events switch the room and start or stop a
 * handler loop that calls finishLoading every 15 seconds.
 */
package com.brirovio.android.beauty.widget.live.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Refreshable;
import com.brirovio.android.beauty.adapter.FansRankAdapter;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.RankSpendResult;
import com.brirovio.android.beauty.lib.request.RankRequests;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.AudienceComparator;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.util.Collections;

public class AudienceListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, Refreshable, DataListener, RefreshListener {

    /**
     * Backs the ListView; this class only tells it to redraw, right after the viewer request has
     * stored its result in LiveRoomState.
     */
    private FansRankAdapter adapter;

    /**
     * Holds the TextView with id visitor_count, which each successful viewer response fills.
     */
    private View footerView;

    /**
     * Set by LIVE_ACTIVITY_PAUSE and cleared by VIDEO_STREAM_REQUEST_FINISH; while it is true the
     * handler drops message 4 without rescheduling it, so the loop stays stopped until the next
     * stream-finish event.
     */
    private boolean paused = false;

    /**
     * Read from LiveRoomState once when the view is created and read again only on
     * SWITCH_STAR_IN_LIVE; every request uses this copy.
     */
    private long roomId = LiveRoomState.getRoomId();

    // Repeats message 4 every 15 seconds while the live activity is not paused.
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (!paused) {
                        AudienceListView.this.finishLoading();
                        // Clearing any queued message 4 before scheduling the next one keeps a
                        // single loop running instead of stacking several.
                        AudienceListView.this.refreshHandler.removeMessages(4);
                        AudienceListView.this.refreshHandler.sendEmptyMessageDelayed(4, 15000L);
                    }
                    break;
            }
        }
    };

    public AudienceListView(Context context) {
        this(context, null);
    }

    /**
     * The header and footer are added before setAdapter, so list position 0 is the family rank
     * header and user rows start after getHeaderViewsCount, which onItemClick relies on.
     */
    public AudienceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = getListView();

        LiveFamilyRankView liveFamilyRankView = new LiveFamilyRankView(context);
        listView.addHeaderView(liveFamilyRankView);
        this.footerView = inflate(getContext(), R.layout.audience_list_footer, null);
        listView.addFooterView(this.footerView);
        this.adapter = new FansRankAdapter(context);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        setRefreshListener(this);
        EventCenter.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.VIDEO_STREAM_REQUEST_FINISH, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.LIVE_ACTIVITY_PAUSE, this, EventData.getDefault());
    }

    private void requestAudienceData() {
        // Asks for the top 50 spenders of this live room; nothing is displayed from it, and a null
        // or empty list or a failure leaves the previous pending user id in place.
        RankRequests.requestSpendRank(StatKeys.RoomType.LIVE, this.roomId, 50).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                RankSpendResult rankSpendResult = (RankSpendResult) result;
                if ((rankSpendResult.getDataList() != null) && (rankSpendResult.getDataList().size() > 0)) {
                    LiveRoomState.setPendingUserId((rankSpendResult.getDataList().get(0)).getId());
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
        final long fixRoomId = this.roomId;
        // Fetches the room admin data for roomId and stores it whole in LiveRoomState; nothing in
        // this view reads it back, and a failure keeps the old value.
        final RequestBuilder<AudienceResult> request = new RequestBuilder<>(AudienceResult.class, ApiUrls.getApiHost(), "public/room_admin");
        request.addArgument(fixRoomId).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                LiveRoomState.setAudienceResult((AudienceResult) result);
            }

            @Override
            public void onFailure(BaseResult result) {
            }
        });
        final long fixRoomId2 = this.roomId;
        // Requests page 0 with up to 100 viewers; the adapter and the footer reflect this list.
        final RequestBuilder<AudienceResult> request2 = new RequestBuilder<>(AudienceResult.class, ApiUrls.getApiHost(), "public/room_viewer");
        request2.addArgument(fixRoomId2).addParam("page", 0).addParam("size", 100).execute(new RequestCallback() {
            @Override
            public void onSuccess(BaseResult result) {
                AudienceResult audienceResult = (AudienceResult) result;
                // Success is reported to the layout before the null check, so a response with a
                // null user list counts as a successful load but changes no state.
                setLoadSucceeded(true);
                if (audienceResult.getData().getUsers() != null) {
                    // Sorted in place before it is published, so the adapter sees the ordered list
                    // once notified.
                    Collections.sort(audienceResult.getData().getUsers(), new AudienceComparator());
                    // The count is passed through RoomListHelper.randomizeVisitorCount and the
                    // result is kept as fakedCount, which LiveCenterArea shows in its audience
                    // header.
                    audienceResult.getData().setFakedCount(RoomListHelper.randomizeVisitorCount((int) audienceResult.getData().getCount()));
                    LiveRoomState.setAudienceTopResult(audienceResult);
                    AudienceListView.this.adapter.notifyDataSetChanged();
                    // The footer number is fakedCount minus count; for example fakedCount 130 and
                    // count 100 give 30.
                    long realVisitor = audienceResult.getData().getFakedCount() - audienceResult.getData().getCount();

                    String str = AudienceListView.this.getContext().getString(R.string.room_visitor_count, new Object[]{Long.valueOf(realVisitor)});
                    ((TextView) AudienceListView.this.footerView.findViewById(R.id.visitor_count)).setText(str);
                    // Posted last, after LiveRoomState holds the new result, because the listener
                    // reads the count from that state rather than from the event.
                    EventCenter.getInstance().post(EventType.AUDIENCE_COUNT_CHANGE);
                }
            }

            @Override
            public void onFailure(BaseResult result) {
                // Only the layout's load state changes; the previous audience result stays in
                // LiveRoomState.
                setLoadSucceeded(false);
            }
        });
    }

    @Override
    public final void refresh() {
        // Only an empty adapter triggers anything; with rows present this call does nothing and
        // the data waits for the next pull or event.
        if (this.adapter.getCount() == 0) {
            updateEmptyDelayed();
        }
    }

    public final void startRefreshDelayed() {
        // A new Handler on the calling thread runs the load 500 ms later; the null view is fine
        // because onRefreshStarted ignores its argument.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                AudienceListView.this.onRefreshStarted(null);
            }
        }, 500L);
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.SWITCH_STAR_IN_LIVE.equals(eventType)) {
            // Reloads roomId before requesting so all three requests target the new star's room.
            this.roomId = LiveRoomState.getRoomId();
            requestAudienceData();
        } else if (EventType.VIDEO_STREAM_REQUEST_FINISH.equals(eventType)) {
            // Drops pending ticks and sends one at once, restarting the 15-second loop; paused
            // must be false by the time the tick is handled, or the loop stops at its first tick.
            this.refreshHandler.removeMessages(4);
            this.refreshHandler.sendEmptyMessage(4);
            this.paused = false;
        } else if (EventType.LIVE_ACTIVITY_PAUSE.equals(eventType)) {
            // Removing queued ticks as well as setting the flag stops the loop at once instead of
            // at the next tick.
            this.refreshHandler.removeMessages(4);
            this.paused = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows are skipped; the position is then shifted by the header count to
        // index the users list, e.g. with one header, list position 3 is users index 2.
        if (!AppHelper.isHeaderOrFooter(getListView(), position)) {
            AudienceResult.User user;
            position -= getListView().getHeaderViewsCount();
            // Rows come from the shared audience top result, the same list the adapter is redrawn
            // against; a null result, before any viewer response, makes the click do nothing.
            AudienceResult audienceResult = LiveRoomState.getAudienceTopResult();
            if (audienceResult != null) {
                user = audienceResult.getData().getUsers().get(position);
                new UserCardDialog(getContext()).showFromAudience(user);
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull always starts the full three-request load for the current roomId.
        requestAudienceData();
    }
}

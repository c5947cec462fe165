/*
 * Shows an online visitor count next to a refresh icon that spins while a request is running. The
 * icon's animation is the only busy flag: reload starts the request and the animation together,
 * and both callbacks clear the animation. A tap first reloads listener, when one is set and no
 * request is running, and then reloads the count.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.model.OnlineVisitorCountResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.RoomListHelper;

public class OnlineVisitorCountView extends LinearLayout implements Reloadable {

    private TextView countView;
    ImageView refreshButton;

    /**
     * While null, a tap only reloads the count.
     */
    private Reloadable listener;

    public OnlineVisitorCountView(Context context, AttributeSet attr) {
        super(context, attr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        countView = new TextView(getContext());
        countView.setTextColor(0xFFDDDDDD);
        countView.setTextSize(12);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addViewInLayout(countView, -1, countParams);

        refreshButton = new ImageView(getContext());
        refreshButton.setImageResource(R.drawable.icon_refresh_normal);
        // 6 dp converted to pixels pads every side of the icon, which makes the tappable view
        // larger.
        int padding = DisplayUtils.dpToPx(6);
        refreshButton.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addViewInLayout(refreshButton, -1, buttonParams);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The animation is checked before this view's own reload starts one, so listener
                // is skipped in the same cases as the count request.
                if (listener != null
                        && refreshButton.getAnimation() == null) {
                    listener.reload();
                }
                reload();
            }
        });
    }

    @Override
    public final void reload() {
        // a running animation means a request is still in progress
        if (refreshButton.getAnimation() == null) {
            PublicInformRequest.getOnlineVisitorCount().execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    OnlineVisitorCountResult countResult = (OnlineVisitorCountResult) result;
                    OnlineVisitorCountResult.Data countData = countResult
                            .getData();
                    // The count is cast to int, randomized and written back into the result before
                    // it is cached and shown, so the cache holds the same number as the text.
                    countData.setOnlineVisitorCount(RoomListHelper.randomizeVisitorCount((int) countData
                            .getOnlineVisitorCount()));
                    CacheUtils.getObjectCache().put("OnlineVisitorCount", countResult);
                    countView.setText(String.valueOf(countData.getOnlineVisitorCount()));
                    refreshButton.clearAnimation();
                }
                @Override
                public final void onFailure(BaseResult result) {
                    // On failure the previous count text stays.
                    refreshButton.clearAnimation();
                }
            });
            // Marks the request as running until a callback clears the animation.
            refreshButton.startAnimation(AnimationUtils.loadAnimation(
                    getContext(), R.anim.unlimited_rotate));
        }
    }
    
}

/*
 * A bar for choosing a gift's receiver and count before sending. Tapping the target text or the
 * count area opens a ReceiverPopup or GiftCountPopup anchored to the tapped view. Their callbacks
 * write the chosen receiver into the target text, with the name as text and the Message.To as the
 * tag, and the chosen count into the count edit field. The starting receiver is the first entry of
 * LiveRoomState's gift message list.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.widget.GiftCountPopup;
import com.brirovio.android.beauty.lib.widget.ReceiverPopup;

import java.util.List;

public class SendGiftBar extends LinearLayout implements View.OnClickListener, GiftCountPopup.GiftCountListener,
        ReceiverPopup.ReceiverListener {
    /**
     * Its tag holds the currently chosen Message.To. It is null when the room list was empty at
     * inflation.
     */
    private TextView targetText;
    private ReceiverPopup targetPopup;
    private GiftCountPopup countPopup;
    /**
     * The current count, passed to whichever popup is opened; it is updated only through
     * setGiftCount.
     */
    private int giftCount;

    public SendGiftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.giftCount = 0;
        // Both popups are created before the children are inflated, with this bar as their
        // listener.
        targetPopup = new ReceiverPopup(context, this);
        countPopup = new GiftCountPopup(context, this);
    }

    /**
     * Dismisses only the popups that are currently showing.
     */
    public void dismissPopups() {
        if( targetPopup != null && targetPopup.isShowing() )
            targetPopup.dismiss();
        if( countPopup != null && countPopup.isShowing() )
            countPopup.dismiss();
    }

    /**
     * Writes the count chosen in the popup into the edit field as decimal text.
     */
    @Override
    public void onSendCountSelected(int count) {
        ((EditText) findViewById(R.id.count_edit)).setText(String.valueOf(count));
    }

    @Override
    public void onReceiverSelected(Message.To to) {
        targetText.setText(to.getNickName());
        targetText.setTag(to);
    }

    public void setGiftCount(int count){
        this.giftCount = count;
    }

    /**
     * The receiver popup's list is refreshed before the new receiver is stored in the tag and
     * shown by name.
     */
    public void setTarget(Message.To to){
        targetPopup.refresh();
        targetText.setTag(to);
        targetText.setText(to.getNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_edit_layout:
                // Both popups are anchored to the tapped view, using its width and the current
                // giftCount.
                countPopup.showAtAnchor(v, v.getWidth(), giftCount);
                break;
            case R.id.target_text:
                targetPopup.showAtAnchor(v, v.getWidth(), giftCount);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        targetText = (TextView)findViewById(R.id.target_text);
        findViewById(R.id.target_text).setOnClickListener(this);
        findViewById(R.id.count_edit_layout).setOnClickListener(this);
        List<Message.To> giftMessages = LiveRoomState.getGiftMessages();
        // When the list is empty, the tag is null and the label falls back to the star string
        // resource.
        targetText.setTag(giftMessages.size() > 0 ? giftMessages.get(0) : null);
        targetText.setText(giftMessages.size() > 0 ? giftMessages.get(0).getNickName() : getContext().getString(R.string.star));
    }
}

/*
 * Renders a shared list of mixed chat items into single-TextView rows for a ListView. The list is
 * not owned here: setMessages stores the caller's List reference, so the owner changes it and then
 * calls notifyDataSetChanged, while getCount and getView read it directly. getView picks a message
 * builder by the runtime class of each item, takes the SpannableStringBuilder that builder
 * returns, and puts it in the row's TextView with link handling turned on. compactMode is passed
 * on only to the builder for received chat messages.
 */
package com.brirovio.android.beauty.lib.widget.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.GodOfWealth;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.SlotWinResult;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.chat.message.EnterRoomMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.FortuneMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.GodOfWealthMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.PuzzleWinMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.ReceiveMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SendFeatherMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SendGiftMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.ShutUpMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SlotWinMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SongAgreeMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SongRefuseMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SpecialTextMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.SystemNoticeMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.TreasureNotifyMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.TreasureRoomMessage;
import com.brirovio.android.beauty.lib.widget.chat.message.UserLevelMessage;
import com.umeng.a.a_2;

import java.util.List;

/**
 * 聊天窗口Adapter
 */
public final class ChatAdapter extends BaseListAdapter {

    /**
     * Backing list, shared by reference with whoever calls setMessages. It is null until then, and
     * getCount reports that as an empty list.
     */
    private List<Object> messages;

    /**
     * Used to inflate rows, and handed to the builders and to a_2.a, which take a Context.
     */
    private Context context;

    /**
     * Passed only to ReceiveMessage and read on each getView call, so a change shows when rows are
     * next drawn.
     */
    private boolean compactMode;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the reference rather than a copy, so later adds and removes on the caller's list are
     * seen on the next getCount and getView.
     */
    public final void setMessages(List<Object> messages) {
        this.messages = messages;
    }

    public final void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @Override
    public final int getCount() {
        // Covers the time before setMessages is called. getView is only asked for positions below
        // this count, so it can index messages without a null check.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new chat_item view is inflated only when the ListView has no old
        // row to reuse, so the TextView may still hold an earlier message's text.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chat_item, null);
        }
        TextView chatText = (TextView) convertView.findViewById(R.id.chat_text);

        Object message = messages.get(position);

        SpannableStringBuilder content = null;

        // Checked top to bottom by runtime class, and the first match wins. Each builder gets the
        // row's TextView or the Context, as its constructor needs, and returns the styled text. An
        // item of any other class leaves content null.
        if (message instanceof Message.EnterRoomModel) {
            content = new EnterRoomMessage((Message.EnterRoomModel) message, chatText, this).getContent();
        } else if (message instanceof Message.ShutUpModel) {
            content = new ShutUpMessage((Message.ShutUpModel) message, chatText).getContent();
        } else if (message instanceof Message.SongAgreeModel) {
            content = new SongAgreeMessage(context, (Message.SongAgreeModel) message).getContent();
        } else if (message instanceof Message.SongRefuseModel) {
            content = new SongRefuseMessage(context, (Message.SongRefuseModel) message).getContent();
        } else if (message instanceof Message.SystemNoticeModel) {
            content = new SystemNoticeMessage((Message.SystemNoticeModel) message, chatText).getContent();
        } else if (message instanceof Message.PuzzleWinModel) {
            content = new PuzzleWinMessage((Message.PuzzleWinModel) message, chatText).getContent();
        } else if (message instanceof Message.FortuneModel) {
            content = new FortuneMessage((Message.FortuneModel) message, chatText).getContent();
        } else if (message instanceof Message.SendGiftModel) {
            content = new SendGiftMessage((Message.SendGiftModel) message, chatText).getContent();
        } else if (message instanceof Message.ReceiveModel) {
            content = new ReceiveMessage((Message.ReceiveModel) message, chatText, compactMode).getContent();
        } else if (message instanceof ChatEntry) {
            content = new UserLevelMessage((ChatEntry) message, chatText).getContent();
        } else if (message instanceof GodOfWealth.AwardUser) {
            content = new GodOfWealthMessage(context, (GodOfWealth.AwardUser) message).getContent();
        } else if (message instanceof SlotWinResult.Data) {
            content = new SlotWinMessage((SlotWinResult.Data) message,
                    chatText).getContent();
        } else if (message instanceof Message.SendFeatherModel) {
            content = new SendFeatherMessage((Message.SendFeatherModel) message,
                    chatText).getContent();
        } else if (message instanceof Message.TreasureNotifyModel) {
            content = new TreasureNotifyMessage((Message.TreasureNotifyModel) message,
                    chatText).getContent();
        } else if (message instanceof Message.TreasureRoomModel.Data) {
            content = new TreasureRoomMessage((Message.TreasureRoomModel.Data) message, chatText).getContent();
        } else if (message instanceof String) {
            content = new SpecialTextMessage((String) message, chatText).getContent();
        }

        // When no branch matched, content is null and the TextView is not touched.
        if (content != null) {
            try {
                chatText.setText(content, TextView.BufferType.SPANNABLE);
                // LinkMovementMethod lets clickable spans in the built text react to taps.
                chatText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception exception) {
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append("key_chatwindow_error_string");
                strBuffer.append("\n");
                strBuffer.append(content.toString());
                a_2.a(context, strBuffer.toString());
            }
        }
        return convertView;
    }

}

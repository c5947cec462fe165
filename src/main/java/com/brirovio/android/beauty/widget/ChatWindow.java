/*
 * A list view that keeps two lists, chat messages and system messages, each capped at 20 entries
 * with the oldest dropped first. One adapter shows one list at a time and is switched by
 * showChatMessages and showSystemMessages. Room events arrive as JSON with a "data_d" object;
 * addMessage turns them into ReceiveModel entries whose sender and recipient depend on the ids and
 * names given. Gift entries are SendGiftModel objects. getView builds a styled line for each entry
 * and makes nicknames clickable, so the OnMessageClickListener gets the row's ReceiveModel and
 * whether the sender or the other named user was tapped.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.ExpressionData;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.model.Message.From;
import com.brirovio.android.beauty.model.Message.ReceiveModel;
import com.brirovio.android.beauty.model.Message.SendGiftModel;
import com.brirovio.android.beauty.model.Message.To;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatWindow extends ListView {

    /**
     * The separator and label strings below are loaded once in the constructor. getView uses them
     * both to build each line and to work out span offsets.
     */
    private String toSeparation;

    private String saidSeparation;

    private String buySeparation;

    private String winSeparation;

    /**
     * Content of enter-room notices; getView recognises those rows by comparing the content with
     * the same resource string.
     */
    private String inRoomText;
    /**
     * Format string applied to a gift's first win-coin value.
     */
    private String xTimeFormat;

    private String grandPriceText;

    private String shutUpText;

    private String bySeparation;

    private String kickText;

    /**
     * isFrom is true when a name drawn with ColoredClickSpan is tapped, and false for one drawn
     * with PlainClickSpan.
     */
    public interface OnMessageClickListener {
        void onMessageClick(ReceiveModel receiveMessage, boolean isFrom);
    }

    /**
     * Capped at 20 by addChatMessage.
     */
    private List<Object> chatMessages = new ArrayList<Object>(20);

    private List<Object> systemMessages = new ArrayList<Object>(20);

    /**
     * The adapter starts out showing the chat list.
     */
    private MessageAdapter adapter = new MessageAdapter(chatMessages);

    private OnMessageClickListener clickListener;

    public ChatWindow(Context context) {
        this(context, null);
    }

    public ChatWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Setting the adapter before the strings load is fine because both lists are still empty.
        setAdapter(adapter);

        toSeparation = getResources().getString(R.string.to_separation);
        saidSeparation = getResources().getString(R.string.said_separation);
        buySeparation = getResources().getString(R.string.buy_separation);
        winSeparation = getResources().getString(R.string.win_separation);
        xTimeFormat = getResources().getString(R.string.x_time);
        grandPriceText = getResources().getString(R.string.grand_price);
        inRoomText = getResources().getString(R.string.in_room);
        shutUpText = getResources().getString(R.string.shut_up);
        bySeparation = getResources().getString(R.string.by_separation);
        kickText = getResources().getString(R.string.kick);
    }

    public final void showChatMessages() {
        // A reference comparison, so the adapter is switched and refreshed only when it is showing
        // the other list.
        if (adapter.getItems() != chatMessages) {
            adapter.setItems(chatMessages);
            adapter.notifyDataSetChanged();
        }
    }

    public final void addMessage(long fromId, String fromName, long toId,
            String toName, String message) {
        ReceiveModel receiveMessage = new ReceiveModel();
        // A sender is attached only when both the id and the name are present; an entry without a
        // sender is drawn by getView as a plain notice.
        if (fromId != 0 && fromName != null) {
            receiveMessage.setFrom(new From());
            receiveMessage.getFrom().setNickName(fromName);
            receiveMessage.getFrom().setId(fromId);
        }
        if (toId != 0 && toName != null) {
            receiveMessage.setTo(new To());
            receiveMessage.getTo().setNickName(toName);
            receiveMessage.getTo().setId(toId);
        }
        receiveMessage.setContent(message);
        addChatMessage(receiveMessage);
    }

    public final void setClickListener(OnMessageClickListener listener) {
        clickListener = listener;
    }

    public final void addChatMessage(Object message) {
        chatMessages.add(message);
        // For example, the 21st add removes the entry at index 0, so the list stays at 20.
        if (chatMessages.size() > 20) {
            chatMessages.remove(0);
        }
        // Notifies even when the adapter is showing the system list, so the visible list is also
        // refreshed.
        adapter.notifyDataSetChanged();
    }

    public final void addEnterRoomNotice(JSONObject jsonObject) {
        try {
            // A missing "data_d" makes getJSONObject throw; the exception is caught and logged,
            // and the notice is dropped.
            addMessage(jsonObject.getJSONObject("data_d").optLong("_id"), jsonObject
                    .getJSONObject("data_d").optString("nick_name"), 0, null, inRoomText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSystemMessages() {
        if (adapter.getItems() != systemMessages) {
            adapter.setItems(systemMessages);
            adapter.notifyDataSetChanged();
        }
    }

    public final void addSystemMessage(Object message) {
        systemMessages.add(message);
        if (systemMessages.size() > 20) {
            systemMessages.remove(0);
        }
        adapter.notifyDataSetChanged();
    }

    public final void addShutUpNotice(JSONObject jsonObject) {
        try {
            // The sender is the acting user (f_id and f_name) and the recipient is the silenced
            // user (xy_user_id and nick_name). The content is shutUpText, then the minute count,
            // then the minute label, and getView matches it with startsWith.
            addMessage(jsonObject.getJSONObject("data_d").optLong("f_id"), jsonObject
                    .getJSONObject("data_d").optString("f_name"), jsonObject.getJSONObject(
                            "data_d").optLong("xy_user_id"), jsonObject.getJSONObject("data_d")
                    .optString("nick_name"), shutUpText + jsonObject.optJSONObject("data_d")
                    .optLong("minute") + getResources().getString(R.string.minute));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addAgreedSongNotice(JSONObject jsonObject) {
        try {
            // With no ids, this becomes a sender-less row and is drawn as a notice.
            addMessage(0, null, 0, null, getContext().getString(R.string.star_agreed)
                    + jsonObject.optJSONObject("data_d").optString("nick_name")
                    + getContext().getString(R.string.ordered_song)
                    + jsonObject.optJSONObject("data_d").optString("song_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addRefuseSongNotice(JSONObject jsonObject) {
        try {
            addMessage(0, null, 0, null, getContext().getString(
                    R.string.star_refuse_your_order_song)
                    + jsonObject.optJSONObject("data_d").optString("song_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addKickNotice(JSONObject jsonObject) {
        try {
            // The content is exactly kickText, which getView matches with equals to pick the kick
            // layout.
            addMessage(jsonObject.getJSONObject("data_d").optLong("f_id"), jsonObject
                    .getJSONObject("data_d").optString("f_name"), jsonObject.getJSONObject(
                            "data_d").optLong("xy_user_id"), jsonObject.getJSONObject("data_d")
                    .optString("nick_name"), kickText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void addSysNotice(JSONObject jsonObject) {
        try {
            // The notice label and the message are joined with a colon into one sender-less line.
            addMessage(0, null, 0, null, getContext().getString(R.string.sys_notice) + ":"
                    + jsonObject.optJSONObject("data_d").optString("msg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tap with isFrom true. The message comes from the TextView's tag, which getView
     * sets after building the text.
     */
    private class ColoredClickSpan extends ClickableSpan {

        int color;

        ColoredClickSpan(int color) {
            this.color = color;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onMessageClick((ReceiveModel) view.getTag(), true);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Draws the name in the given color, in a serif face, with a white shadow of radius 10
            // offset by one pixel.
            paint.setColor(color);
            paint.setTypeface(Typeface.SERIF);
            paint.setShadowLayer(10f, 1f, 1f, 0xffffffff);
        }
    }

    /**
     * Looks the same as ColoredClickSpan but reports isFrom false, so the listener can tell which
     * name was tapped.
     */
    private final class PlainClickSpan extends ColoredClickSpan {

        PlainClickSpan(int color) {
            super(color);
        }

        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                clickListener.onMessageClick((ReceiveModel) v.getTag(), false);
            }
        }

    }

    private final class MessageAdapter extends BaseAdapter {

        /**
         * Holds a reference to one of ChatWindow's two lists, not a copy, so new messages show
         * after a notify.
         */
        private List<Object> items;

        public MessageAdapter(List<Object> items) {
            this.items = items;
        }

        public final List<Object> getItems() {
            return items;
        }

        public final void setItems(List<Object> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int pos) {
            return pos;
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int pos, View convertView, ViewGroup parent) {
            TextView itemTextView;
            // A view is inflated only when there is no recycled one; both branches then fetch the
            // same text view.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_message_list_item, null);
                itemTextView = (TextView) convertView.findViewById(R.id.id_message_textview);
            } else {
                itemTextView = (TextView) convertView.findViewById(R.id.id_message_textview);
            }
            Object item = items.get(pos);
            SpannableStringBuilder text;
            // colorA marks key words such as names and the price; colorB marks connecting text.
            int colorA = getResources().getColor(R.color.chat_window_key_word);
            int colorB = getResources().getColor(R.color.chat_window_normal_word);
            if (item instanceof ReceiveModel) {
                ReceiveModel message = (ReceiveModel) item;
                // Enter-room row: nickname, two spaces, then the content, with the nickname
                // clickable as the sender.
                if (message.getFrom() != null
                        && message.getContent().equals(getContext().getString(R.string.in_room))) {
                    String nickName = message.getFrom().getNickName();
                    text = new SpannableStringBuilder(nickName + "  "
                            + message.getContent());
                    text.setSpan(new ColoredClickSpan(colorA), 0, nickName.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(colorB), nickName.length(), text
                            .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (message.getFrom() != null && message.getTo() != null
                        && (message.getContent().equals(getContext().getString(R.string.kick))
                        || message.getContent().startsWith(
                                getContext().getString(R.string.shut_up)))) {
                    // Kick or shut-up row: target, the "by" separator, actor, two spaces, then the
                    // content. The target gets PlainClickSpan and the actor ColoredClickSpan. For
                    // example, with a target of length 3 and a separator of length 2, the target
                    // spans 0 to 3, the separator 3 to 5, and the actor starts at 5.
                    String toNickName = message.getTo().getNickName();
                    String fromNickName = message.getFrom().getNickName();
                    text = new SpannableStringBuilder(toNickName + bySeparation
                            + fromNickName + "  " + message.getContent());
                    text.setSpan(new PlainClickSpan(colorA), 0, toNickName.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(colorB), toNickName.length(),
                            toNickName.length() + bySeparation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ColoredClickSpan(colorA), toNickName.length()
                            + bySeparation.length(), toNickName.length() + bySeparation.length()
                            + fromNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(colorB), toNickName.length()
                            + bySeparation.length() + fromNickName.length(), text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (message.getFrom() == null) {
                    // With no sender, the whole content goes through the expression pass in the
                    // system-notice color.
                    text = new SpannableStringBuilder(message.getContent());
                    ExpressionData.applyExpressions(getContext(), itemTextView, text, 0, text.length(),
                            getResources().getColor(R.color.chat_window_sys_notice));
                } else if (message.getTo() != null) {
                    // Directed message: sender, to-separator, recipient, said-separator, then the
                    // content. The expression pass starts right after the recipient's name, so it
                    // also covers the said-separator.
                    String fromNickName = message.getFrom().getNickName();
                    String toNickName = message.getTo().getNickName();
                    text = new SpannableStringBuilder(fromNickName + toSeparation
                            + toNickName + saidSeparation + message.getContent());
                    text.setSpan(new ColoredClickSpan(colorA), 0, fromNickName.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(colorB), fromNickName.length(),
                            fromNickName.length() + toSeparation.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setSpan(
                            new PlainClickSpan(colorA),
                            fromNickName.length() + toSeparation.length(),
                            fromNickName.length() + toSeparation.length() + toNickName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    ExpressionData.applyExpressions(getContext(), itemTextView, text, fromNickName
                            .length()
                            + toSeparation.length() + toNickName.length(), text.length(), colorB);
                } else {
                    // Public message: only the sender's name is clickable, and the expression pass
                    // covers the rest.
                    String fromNickName = message.getFrom().getNickName();
                    text = new SpannableStringBuilder(fromNickName + saidSeparation
                            + message.getContent());
                    text.setSpan(new ColoredClickSpan(colorA), 0, fromNickName.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    ExpressionData.applyExpressions(getContext(), itemTextView, text, fromNickName.length(),
                            text.length(), colorB);
                }
            } else {
                // Gift row: giver, buy separator, gift name, win separator, formatted price, then
                // the grand-price label. The price is drawn in colorA between two colorB runs.
                String nickName = ((SendGiftModel) item).getData().getFrom().getNickName();
                String giftName = ((SendGiftModel) item).getData().getGift().getName();
                String price = String.format(xTimeFormat, ((SendGiftModel) item)
                        .getData().getWinCoin()[0]);
                text = new SpannableStringBuilder(nickName + buySeparation + giftName
                        + winSeparation + price + grandPriceText);
                text.setSpan(new ColoredClickSpan(colorA), 0, nickName.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(colorB), nickName.length(), nickName
                        .length()
                        + buySeparation.length()
                        + giftName.length()
                        + winSeparation.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(colorA), nickName.length()
                        + buySeparation.length() + giftName.length() + winSeparation.length(),
                        nickName.length() + buySeparation.length() + giftName.length()
                        + winSeparation.length() + price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(new ForegroundColorSpan(colorB), text.length()
                        - grandPriceText.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The tag is replaced with a ReceiveModel that holds only the giver, so tapping
                // the name reports the giver like a normal sender.
                ReceiveModel message = new ReceiveModel();
                From from = new From();
                from.setId(((SendGiftModel) item).getData().getFrom().getId());
                from.setNickName(((SendGiftModel) item).getData().getFrom().getNickName());
                message.setFrom(from);
                item = message;
            }
            itemTextView.setText(text, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
            itemTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // The spans read this tag in onClick to know which message was tapped.
            itemTextView.setTag(item);
            return convertView;
        }

    }

}

/*
 * A tappable span that draws its text in a fixed colour with a serif typeface and a white shadow.
 * When built with user info, a tap opens a user card dialog for that user. The two-argument
 * constructor leaves the info null, and subclasses replace the tap action.
 */
package com.brirovio.android.beauty.lib.widget.chat.span;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;

/**
 * 显示的用户信息
 */
public class ChatUserSpan extends ClickableSpan {

    protected Context context;

    private int color;

    private ChatUserInfo userInfo;

    public ChatUserSpan(Context c, int color) {
        context = c;
        this.color = color;
    }

    public ChatUserSpan(Context c, int color, ChatUserInfo info) {
        this(c, color);
        userInfo = info;
    }

    @Override
    public void onClick(View v) {
        // Spans built without user info do nothing when tapped.
        if (userInfo != null) {
            new UserCardDialog(context).showUser(userInfo);
        }
    }

    /**
     * ClickableSpan's own drawing is replaced, not extended, so the link colour and underline are
     * not applied.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setTypeface(Typeface.SERIF);
        ds.setShadowLayer(10f, 1f, 1f, Color.WHITE);
    }
}

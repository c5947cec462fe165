/*
 * Lets the user edit share text before sending, with a counter of remaining units out of 140.
 * bindData must be called before the dialog is shown. It stores the ShareInfo, prefills the
 * editor, replaces the share message with the formatted target URL and highlights the platform
 * icon. While the user types, the text watcher trims input so the typed text plus the share
 * message stay within the limit as measured by countChars. The send button puts the typed text in
 * front of the stored message and passes the ShareInfo to the AuthHandler with the callback given
 * at construction, then closes.
 */
package com.brirovio.android.beauty.share.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;
import com.brirovio.android.beauty.share.ShareInfo;
import com.brirovio.android.beauty.share.SharePlatform;
import com.brirovio.android.beauty.share.auth.AuthCallback;
import com.brirovio.android.beauty.share.auth.AuthHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享内容页面
 */
public final class ShareContentDialog extends StyledDialog implements View.OnClickListener {
    /**
     * This is the total budget in countChars units, shared by the typed text and the share message
     * (the URL once bindData runs).
     */
    private static final int MAX_INPUT_COUNT = 140;

    private ShareInfo shareInfo;

    private TextWatcher textWatcher = new TextWatcher() {
        // These hold the cursor range while trimming, so the deletion stays at the point of
        // typing.
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            editStart = contentEdit.getSelectionStart();
            editEnd = contentEdit.getSelectionEnd();

            // The watcher is detached while it edits the text itself, so its own deletions do not
            // call it again recursively.
            contentEdit.removeTextChangedListener(this);

            int shareCount = countChars(shareInfo.getShareMessage());
            // Example: if the message counts 20 units, the typed text may use 120.
            int maxInputCount = MAX_INPUT_COUNT - shareCount;
            while (countChars(s.toString()) > maxInputCount) {// 当输入字符个数超过限制的大小时，进行截断操作
                // The loop deletes the character before the cursor together with any selected
                // range, and moves the cursor back one step. With the cursor at the start, it
                // trims from the end instead. On empty text it stops.
                if (editStart > 0) {
                    s.delete(editStart - 1, editEnd);
                    --editStart;
                    --editEnd;
                } else if (s.length() > 0) {
                    s.delete(s.length() - 1, s.length());
                } else {
                    break;
                }
            }

            // The selection is restored to the shifted cursor, so the user keeps typing where the
            // cut happened.
            contentEdit.setSelection(editStart);

            countText.setText(String.valueOf(MAX_INPUT_COUNT - countChars(s.toString()) - shareCount));

            // The watcher is reattached last, so later user edits are checked again.
            contentEdit.addTextChangedListener(this);
        }
    };

    private ImageView previewImage;
    private EditText contentEdit;
    private TextView countText;

    private AuthHandler shareHandler;
    private AuthCallback shareCallback;

    public ShareContentDialog(Activity activity, AuthHandler shareHandler, AuthCallback shareCallback) {
        super(activity, R.layout.layout_share_content_view);

        final WindowManager windowManager = activity.getWindowManager();
        final Window window = getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        final Display display = windowManager.getDefaultDisplay();

        // The window takes the whole display size and slides from the bottom with the share
        // animation.
        lp.width = display.getWidth();
        lp.height = display.getHeight();

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.Share_Theme_Dialog);

        findViewById(R.id.share_dialog_title_bar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_title);
        ((TextView) findViewById(R.id.share_dialog_title_bar_right_btn)).setText(R.string.send_share_content);
        findViewById(R.id.share_dialog_title_bar_right_btn).setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.id_preview_img);
        contentEdit = (EditText) findViewById(R.id.id_share_content_edit);
        countText = (TextView) findViewById(R.id.id_txt_count);

        // After 500 ms a Timer thread toggles the soft keyboard, giving the window time to appear
        // first.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // 自动弹出输入法
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);

        this.shareHandler = shareHandler;
        this.shareCallback = shareCallback;
    }

    /**
     * 计算字数(英语一个字符计0.5个字数)
     * @param content 输入的字符串
     * @return 计算后的字数
     */
    private static int countChars(CharSequence content) {
        // Example: "ab" gives 1.0, which counts as 1. "abc" gives 1.5, which rounds to 2. One CJK
        // character plus "a" also gives 1.5, which counts as 2.
        double count = 0.0;
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            // Characters from 1 to 0x7e count as half a unit. All others, including char 0 and
            // DEL, count as a full unit.
            if (ch > 0 && ch < 0x7f) { // 属于英语范围
                count += 0.5;
            } else {
                ++count;
            }
        }
        return (int) Math.round(count);
    }

    public void bindData(SharePlatform sharePlatform, ShareInfo info) {
        this.shareInfo = info;

        // The watcher is detached during prefill, so the new text is not trimmed against the
        // previous share message, which is only replaced further down.
        contentEdit.removeTextChangedListener(textWatcher);
        contentEdit.setText(getContext().getResources().getString(R.string.share_message_body_txt,
                StringUtils.isEmpty(shareInfo.getShareTitle()) ? "佚名" : shareInfo.getShareTitle()));
        contentEdit.requestFocus();
        contentEdit.setSelection(0);

        // 自动弹出输入法
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, 0);

        contentEdit.addTextChangedListener(textWatcher);

        final String shareUrl = getContext().getResources().getString(R.string.share_url, this.shareInfo.getTargetUrl());
        // The starting count subtracts both the URL and the prefilled text. For example, 30 URL
        // units and 10 text units leave 100.
        countText.setText(String.valueOf(MAX_INPUT_COUNT - countChars(shareUrl) - countChars(contentEdit.getText())));

        // From here on the share message holds only the URL. Both the watcher and the send button
        // rely on this.
        shareInfo.setShareMessage(shareUrl);

        ImageHelper.loadImage(previewImage, this.shareInfo.getShareImageUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_room_def);
        // Both icons are cleared first. Only SINA_WEIBO and QQ_WEIBO re-select one, so other
        // platforms show neither as selected.
        findViewById(R.id.id_img_qq_weibo).setSelected(false);
        findViewById(R.id.id_img_sina_weibo).setSelected(false);
        switch (sharePlatform) {
            case SINA_WEIBO:
                findViewById(R.id.id_img_sina_weibo).setSelected(true);
                break;
            case QQ_WEIBO:
                findViewById(R.id.id_img_qq_weibo).setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_dialog_title_bar_left_btn:
                // 返回
                dismiss();
                break;
            // Empty text sends the URL message alone. Otherwise the text goes in front of it with
            // no separator. The dialog is dismissed right after authorize returns.
            case R.id.share_dialog_title_bar_right_btn:
                // 分享
                shareInfo.setShareMessage((StringUtils.isEmpty(contentEdit.getText().toString())
                        ? new StringBuilder() : new StringBuilder().append(contentEdit.getText())).append(shareInfo.getShareMessage()).toString());
                shareHandler.authorize(shareInfo, shareCallback);
                dismiss();
                break;
        }
    }
}

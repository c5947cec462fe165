/*
 * A feedback screen where the user types a message and sees a conversation list. onCreate builds
 * the views and adapter first. It then creates the a_2 agent, stores contact info on it and takes
 * mDefaultConversation from mAgent.a(). It starts a pull-to-refresh last. mReplyList is shared:
 * onRefreshStarted replaces it, mListener's callbacks append to it, and ReplyAdapter reads it.
 * Typed text is cut to 60 characters as it is entered, and a send needs at least 5 characters
 * after trimming.
 */
package com.brirovio.android.beauty.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.umeng.fb.a_2;
import com.umeng.fb.d.c;
import com.umeng.fb.d.d;
import com.umeng.fb.d.f;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建议反馈界面
 */

public class AdviseActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        RefreshListener {
    /**
     * Key under which setContactInfo puts the user's contact text in the contact map.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    /**
     * Upper limit enforced in afterTextChanged by cutting off extra characters.
     */
    private static final int MAX_CONTENT_LENGTH = 60;
    /**
     * Lower limit checked in sendAdviceContent against the trimmed text.
     */
    private static final int MIN_CONTENT_LENGTH = 5;
    private RefreshLoadLayout mRefreshView;
    /**
     * May be null until a callback or onRefreshStarted sets it; ReplyAdapter.getCount treats null
     * as zero rows.
     */
    private List<d> mReplyList;
    private com.umeng.fb.d.a mDefaultConversation;
    private a_2 mAgent;
    private ReplyAdapter mAdapter;
    private EditText mContentEdit;
    /**
     * Both callbacks end the refresh before the null check, so the indicator is stopped even when
     * no list arrives.
     */
    private com.umeng.fb.d.a.c mListener = new com.umeng.fb.d.a.c() {

        @Override
        public void b(List<d> replyList) {
            mRefreshView.onRefreshComplete(true);
            if (replyList != null) {
                mReplyList.addAll(replyList);
                mAdapter.notifyDataSetChanged();
                ListView listView = mRefreshView.getListView();
                // Scrolls to the newest item; with 4 items the selection is row 3.
                listView.setSelection(mReplyList != null ? mReplyList.size() - 1 : 0);
            }
        }

        @Override
        public void a(List<c> userList) {
            mRefreshView.onRefreshComplete(true);
            if (userList != null) {
                // Creates the list lazily when this callback arrives before any list has been set.
                if (mReplyList == null) {
                    mReplyList = new ArrayList<>();
                }
                mReplyList.addAll(userList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_advice_activity);

        initViews();
        initFeedBackAgent();

        // Started last, once the adapter and mDefaultConversation exist, because onRefreshStarted
        // uses mDefaultConversation and mListener.
        mRefreshView.startRefreshing();

    }

    private void initViews() {
        mContentEdit = (EditText) findViewById(R.id.id_advice_content);
        mRefreshView = (RefreshLoadLayout) findViewById(R.id.id_refresh_view);
        mRefreshView.setRefreshListener(this);

        mRefreshView.setNoDataHint(R.string.no_advice_data_hint);// 没数据时显示的语句

        ListView listView = mRefreshView.getListView();
        listView.setDivider(null);
        mAdapter = new ReplyAdapter();
        listView.setAdapter(mAdapter);

        mContentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Example: pasting to 65 characters gives overLength 5, so delete(60, 65)
                    // keeps the first 60 and the cursor moves to the end. setText fires this
                    // watcher again, but then the length is 60, overLength is 0 and nothing more
                    // happens.
                    int overLength = editable.length() - MAX_CONTENT_LENGTH;
                    if (overLength > 0) {// 超出长度时截掉多余部分
                        editable.delete(editable.length() - overLength, editable.length());
                        mContentEdit.setText(editable);
                        mContentEdit.setSelection(editable.length());
                        ToastUtil.show(R.string.advice_length_too_long, 0);
                    }
                } catch (NumberFormatException e) {
                    ToastUtil.show(R.string.advise_fail, 0);
                    mContentEdit.setText("");
                }
            }
        });
        findViewById(R.id.id_send_advice).setOnClickListener(this);
        // The Enter key on the send button also sends; returning false leaves the key event to
        // default handling as well.
        findViewById(R.id.id_send_advice).setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendAdviceContent();
                }
                return false;
            }
        });
    }

    private void initFeedBackAgent() {
        mAgent = new a_2(this);
        setContactInfo();
        mDefaultConversation = mAgent.a();

    }

    /**
     * Hides the keyboard for whichever view currently has focus.
     */
    @Override
    protected void hideInputSoft() {
        KeyboardUtil.hideKeyboard(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_send_advice:
            sendAdviceContent();
            break;
        }
    }

    /**
     * Trims before checking, so "  abc  " counts as 3 characters and is rejected. An accepted
     * message clears the box first, is passed to mDefaultConversation.a(String), and mListener is
     * registered again. getSystemService can return null, so the keyboard is hidden only when an
     * InputMethodManager is returned.
     */
    private void sendAdviceContent() {
        String content = mContentEdit.getEditableText().toString().trim();
        if (StringUtils.isEmpty(content) || content.length() < MIN_CONTENT_LENGTH) {
            ToastUtil.show(getString(R.string.advice_length_short), 0);
        } else {
            mContentEdit.getEditableText().clear();
            mDefaultConversation.a(content);
            mDefaultConversation.a(mListener);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mContentEdit.getWindowToken(), 0);
            }
        }
    }

    private void setContactInfo() { // in onCreate() - after initialize
                                    // Agent
        try {
            // Reuses the f object and map already held by the agent when present, so other entries
            // stored there are kept; otherwise new ones are created.
            f contactInfo = mAgent.b();
            if (contactInfo == null) {
                contactInfo = new f();
            }
            Map<String, String> contactInfoMap = contactInfo.b();
            if (contactInfoMap == null) {
                contactInfoMap = new HashMap<String, String>();
            }

            // Despite the variable name, the value stored is the user's email address; an empty
            // one is replaced by "nobody tell".
            String cellphone = UserInfoHelper.getUserInfo().getData().getEmailAddress();

            String cellPhoneText;
            if (StringUtils.isEmpty(cellphone)) {
                cellPhoneText = "nobody tell";
            } else {
                cellPhoneText = cellphone;
            }
            contactInfoMap.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, cellPhoneText);

            contactInfo.a(contactInfoMap);
            mAgent.a(contactInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces mReplyList with the list from mDefaultConversation.a(), dropping items appended
     * before; later callbacks append to this new list.
     */
    @Override
    public void onRefreshStarted(View view) {
        mDefaultConversation.a(mListener);
        mReplyList = mDefaultConversation.a();
    }

    /**
     * Renders mReplyList as chat bubbles. getItem and getItemId both return the position rather
     * than the item.
     */
    private final class ReplyAdapter extends BaseAdapter {
       
        @Override
        public int getCount() {
            return mReplyList == null ? 0 : mReplyList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyHolder replyHolder;
            if (convertView == null) {
                replyHolder = new ReplyHolder();
                convertView = View.inflate(AdviseActivity.this, R.layout.umeng_fb_list_item, null);

                replyHolder.dateText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
                replyHolder.contentText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
                convertView.setTag(replyHolder);
            } else {
                replyHolder = (ReplyHolder) convertView.getTag();
            }
            // A fresh LayoutParams object on every bind means a recycled row that was
            // right-aligned does not keep ALIGN_PARENT_RIGHT when it is rebound as a left item.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            d reply = mReplyList.get(position);

            // Items of type c sit on the left with the left bubble; every other d item sits on the
            // right.
            if (reply instanceof c) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                replyHolder.contentText.setLayoutParams(layoutParams);
                replyHolder.contentText.setBackgroundResource(R.drawable.img_left_advice_bg);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                replyHolder.contentText.setLayoutParams(layoutParams);
                replyHolder.contentText.setBackgroundResource(R.drawable.img_right_advice_bg);
            }

            // reply.c() is formatted with the device's default date-time style.
            replyHolder.dateText.setText(SimpleDateFormat.getDateTimeInstance().format(reply.c()));
            replyHolder.contentText.setText(reply.b());
            return convertView;
        }

        final class ReplyHolder {
            private TextView dateText;
            private TextView contentText;
        }
    }
}

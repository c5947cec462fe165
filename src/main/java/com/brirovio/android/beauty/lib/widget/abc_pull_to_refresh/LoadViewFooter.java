/*
 * Footer row for LoadListView that wraps an inflated layout holding a progress view and a hint
 * text. It stores the load state that the list reads and writes. Visibility is switched on the
 * inner content rather than on the footer itself, and the pull-up stretch is held as the content's
 * bottom margin.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

public class LoadViewFooter extends LinearLayout {

    private Context context;
    private View progressBar;
    private View contentView;
    private TextView hintText;
    private LoadListView.LoadState state = LoadListView.LoadState.NORMAL;
    private String pendingText;


    public LoadViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The content sits inside this LinearLayout, so hide() collapses only the content while
        // the footer view stays attached to the list.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.load_view_footer, null);
        addView(contentView);
        contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = contentView.findViewById(R.id.footer_progress);
        hintText = (TextView) contentView.findViewById(R.id.footer_hint);

        hide();
    }

    protected final void reset() {
        state = LoadListView.LoadState.NORMAL;
        hide();
    }

    /**
     * Negative heights are ignored, so this method never sets the margin below zero.
     */
    protected final void setBottomMargin(int height) {
        if (height >= 0) {
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.bottomMargin = height;
            contentView.setLayoutParams(lp);
        }
    }

    protected final void setState(LoadListView.LoadState state) {
        this.state = state;
    }

    /**
     * Null or empty text is ignored and the current hint is kept.
     */
    protected final void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            hintText.setText(text);
        }
    }

    /**
     * Resets the state to NORMAL, so a scroll at the end of the list can start a new load, and
     * shows the spinner with a fixed loading hint.
     */
    protected final void showLoading() {
        state = LoadListView.LoadState.NORMAL;
        show();
        progressBar.setVisibility(VISIBLE);
        hintText.setText("正在加载更多……");
    }

    /**
     * The text is stored even when empty, but only non-empty text reaches the hint view.
     */
    protected final void setDefaultText(String text) {
        pendingText = text;
        if (!TextUtils.isEmpty(text)) {
            hintText.setText(text);
        }
    }

    protected final LoadListView.LoadState getState() {
        return state;
    }

    protected final int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    protected final void hide() {
        contentView.setVisibility(View.GONE);
    }

    protected final void show() {
        contentView.setVisibility(View.VISIBLE);
    }
}

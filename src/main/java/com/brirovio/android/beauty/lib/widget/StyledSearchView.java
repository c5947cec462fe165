/*
 * Restyles the support-library SearchView's inner views with a custom plate background, a search
 * icon on a transparent background, and white hint text at 14 sp.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.brirovio.android.beauty.R;

/**
 * 样式化了的SearchView
 *
 */
public class StyledSearchView extends SearchView {

    private static final float SEARCH_TEXT_SIZE = 14f;//sp

    public StyledSearchView(Context context) {
        super(context);

        initViews();
    }

    public StyledSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Runs after the superclass constructor has inflated the inner views, which are found by id;
     * the casts assume those widget types.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_plate_bg);
        ImageView magIcon = (ImageView) findViewById(R.id.search_mag_icon);
        magIcon.setImageResource(R.drawable.ic_search);
        magIcon.setBackgroundColor(Color.TRANSPARENT);
        AutoCompleteTextView autoTextView = (AutoCompleteTextView) findViewById(R.id.search_src_text);
        // setTextSize(float) takes the value in sp.
        autoTextView.setTextSize(SEARCH_TEXT_SIZE);
        autoTextView.setHintTextColor(Color.WHITE);
    }
}

/*
 * Supplies the 28 cells of one expression page: image cells for the page's items, blank cells
 * after them, and the delete image in the last cell.
 */
package com.brirovio.android.beauty.lib.widget.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.gif.GifView;

public final class ExpressionPageAdapter extends BaseListAdapter {

    private Context context;
    private int start;
    private int count;

    public ExpressionPageAdapter(Context context, int start, int count) {
        this.context = context;
        this.start = start;
        this.count = count;
    }

    @Override
    public final int getCount() {
        // Fixed at 28 to fill the 7 by 4 grid however many expressions the page holds, which keeps
        // the delete key at position 27.
        return 28;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.expression_item, null);
        }
        GifView expressionView = (GifView) convertView.findViewById(R.id.expression_view);
        // start + position indexes the full expression list; page two starts at 27, so its cell 3
        // asks for index 30.
        if (position < count) {
            String filepath = LevelConfig.getExpressionPath(context, start + position);
            expressionView.setGifFilePath(filepath);
        } else if (position == 27) {
            AppHelper.setImageSafe(expressionView, R.drawable.expression_delete);
        } else {
            // Clearing the drawable keeps a recycled convertView from still showing an earlier
            // image.
            expressionView.setImageDrawable(null);
        }
        return convertView;
    }
}

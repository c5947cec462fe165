/*
 * Splits the expression string array resource into pages of 27 and shows one ExpressionGridView
 * per page through a list adapter. setMaxLength and setEditText fan out to every grid, so all
 * pages edit the same EditText under the same length limit.
 */
package com.brirovio.android.beauty.lib.widget.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.NestedViewPager;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpressionViewPager extends NestedViewPager {

    private List<ExpressionGridView> gridViews;

    public ExpressionViewPager(Context context) {
        super(context);
        initView();
    }

    public ExpressionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        List<String> allExpressions = Arrays.asList(getResources().getStringArray(R.array.expressions));
        // Rounds up so a short last page is kept: 60 expressions give 3 pages of 27, 27 and 6; an
        // empty array gives no pages.
        int totalPages = (int) Math.ceil(allExpressions.size() / 27d);
        gridViews = new ArrayList<ExpressionGridView>(totalPages);
        for (int i = 0; i < totalPages; i++) {
            ExpressionGridView grid = new ExpressionGridView(getContext());
            int startIndex = i * 27;
            // The page slice ends at the list's end for the last page; each grid also receives the
            // full list for whole-expression deletion.
            List<String> orders = allExpressions.subList(startIndex, Math.min(startIndex + 27, allExpressions.size()));
            grid.setData(allExpressions, orders, startIndex);
            gridViews.add(grid);
        }
        setAdapter(new PagerListAdapter<ExpressionGridView>(gridViews));
    }

    public final void setMaxLength(int maxLength) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.setMaxLength(maxLength);
        }
    }

    public final void setEditText(EditText editText) {
        for (ExpressionGridView gridView : gridViews) {
            gridView.setEditText(editText);
        }
    }
}

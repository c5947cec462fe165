/*
 * Shows one page of up to 27 expression strings plus a delete key in a seven-column grid, and
 * edits a bound EditText when a cell is tapped. ExpressionViewPager builds one grid per page
 * through setData, passing the full expression list and the slice for this page. setEditText must
 * be called before taps do anything, since onItemClick ignores taps while editText is null. A tap
 * on an expression cell replaces the current selection with that expression, and the last cell
 * removes either a whole trailing expression or one character before the cursor.
 */
package com.brirovio.android.beauty.lib.widget.expression;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;

import java.util.List;

public class ExpressionGridView extends GridView implements AdapterView.OnItemClickListener {

    private EditText editText;
    private List<String> expressions;
    private List<String> filterList;
    /**
     * Upper bound on the resulting text length; an insert that would pass it is dropped, while
     * deletions ignore it.
     */
    private int maxLength = Integer.MAX_VALUE;
    /**
     * Set by each edit made in onItemClick and cleared by the watcher once it reapplies the
     * current selection.
     */
    private boolean selectAfterChange;
    private boolean keepSelection;
    private TextWatcher textWatcher = new TextWatcher() {

        private Editable previousText;

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (!s.toString().equals(previousText)) {
                previousText = s;
                if (selectAfterChange) {
                    selectAfterChange = false;
                    editText.setSelection(editText.getSelectionStart(), editText.getSelectionEnd());
                }
            }
        }
    };

    public ExpressionGridView(Context context) {
        super(context);
        initView();
    }

    public ExpressionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Seven columns by four rows gives the 28 cells the adapter reports, so the delete key
        // lands in the last one.
        setNumColumns(7);
        setHorizontalSpacing(1);
        setVerticalSpacing(1);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setBackgroundColor(0x00000000);
        setCacheColorHint(0x00000000);
        setPadding(4, 0, 4, 0);
        setSelector(R.drawable.plain_background);
        setGravity(Gravity.CENTER);
    }

    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public final void setEditText(EditText editText) {
        // The watcher is moved off the previous EditText so only the current one reports changes
        // to this grid.
        if (this.editText != null) {
            this.editText.removeTextChangedListener(textWatcher);
        }
        this.editText = editText;
        this.editText.addTextChangedListener(textWatcher);
        keepSelection = false;
    }

    /**
     * allExpressions is used to recognise a whole expression when deleting, currentPageExpressions
     * supplies this page's cells, and start is the index of its first item in the full list,
     * handed to the adapter to pick images.
     */
    public final void setData(List<String> allExpressions, List<String> currentPageExpressions, int start) {
        expressions = allExpressions;
        filterList = currentPageExpressions;
        setAdapter(new ExpressionPageAdapter(getContext(), start, filterList.size()));
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editText != null) {
            String text = editText.getText().toString();
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            // Text before and after the selection; both insert and delete join these around the
            // new piece, so a ranged selection is always replaced.
            String frontStr = text.substring(0, selectionStart);
            String backStr = text.substring(selectionEnd, text.length());
            // the last cell of a page is the delete key
            if (position == 27) {
                selectAfterChange = true;
                // Only a collapsed cursor with text before it trims anything; with a range
                // selected, joining frontStr and backStr alone removes the selected text.
                if (selectionStart == selectionEnd && frontStr.length() > 0) {
                    if (!StringUtils.isEmpty(frontStr)) {
                        boolean foundExpression = false;
                        // The first expression in list order that ends the text before the cursor
                        // is removed whole: if frontStr is "abXY" and "XY" is in the list it
                        // becomes "ab"; if nothing matches, one char goes, so "abc" becomes "ab".
                        for (String expression : expressions) {
                            if (frontStr.endsWith(expression)) {
                                foundExpression = true;
                                frontStr = frontStr.substring(0, frontStr.length() - expression.length());
                                break;
                            }
                        }
                        if (!foundExpression) {
                            frontStr = frontStr.substring(0, frontStr.length() - 1);
                        }
                    }
                }
                editText.setText(frontStr + backStr);
                // The cursor is placed at the join point, where the removed text was.
                editText.setSelection(frontStr.length());
            } else if (position < filterList.size()) {
                // Compares the whole current text plus the expression, not net of the selected
                // text, so with maxLength 10, text length 8 and a 3-char expression the tap is
                // ignored even when part is selected.
                if (text.length() + filterList.get(position).length() <= maxLength) {
                    selectAfterChange = true;
                    editText.setText(frontStr + filterList.get(position) + backStr);
                    int bufferLength = editText.getText().toString().length();
                    // Math.min keeps the cursor within the text the EditText actually holds if it
                    // is shorter than frontStr plus the expression.
                    editText.setSelection(Math.min(frontStr.length() + filterList.get(position).length(), bufferLength));
                }
            }
        }
    }
}

/*
 * Lets the user tick which weekdays an alarm repeats on in a checkable list, then hands the result
 * to a listener when Sure is tapped. Labels come from a string-array resource, and checked states
 * live in one boolean array indexed by the same position. The adapter reads and writes that array
 * as rows toggle, and the Sure handler passes that same array object to the listener.
 */
package com.brirovio.android.beauty.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class ClockRepeatDialog extends StyledDialog {

    /**
     * Row labels, loaded once in the constructor. Their count sets the list's row count.
     */
    private String[] weekdays;
    /**
     * Checked state per row, shared by the adapter and the Sure handler, with index i matching
     * weekdays[i]. A caller-supplied array is edited in place and needs at least weekdays.length
     * entries, or getView throws.
     */
    private boolean[] checkedItems;

    public ClockRepeatDialog(final Context context, final boolean[] checkedItems,
                             final OnClockRepeatSelectListener listener) {
        super(context, R.layout.select_clock_repeat);
        weekdays = context.getResources().getStringArray(R.array.clock_repeat_weekday);
        ((ListView) findViewById(R.id.select_repeat_list)).setAdapter(new WeekdayAdapter());
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onClockRepeatSelectCompleted(ClockRepeatDialog.this.checkedItems);
                }
                dismiss();
            }
        });
        this.checkedItems = checkedItems;
        // A null input gets a fresh all-false array sized to the labels; for example, seven labels
        // give seven unchecked rows.
        if (this.checkedItems == null) {
            this.checkedItems = new boolean[weekdays.length];
        }
    }

    private final class WeekdayAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return weekdays.length;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled row keeps its view, but each call rebinds its text, check state and click
            // listener, so no row acts on an old position.
            final View ret = convertView == null
                    ? View.inflate(ClockRepeatDialog.this.getContext(), R.layout.selectable_list_item, null) : convertView;
            final CheckedTextView checkedTextView = (CheckedTextView) ret;
            checkedTextView.setText(weekdays[position]);
            checkedTextView.setChecked(checkedItems[position]);
            checkedTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The view toggles first and its new state is then copied into the array, so
                    // the choice survives row recycling; for example, tapping unchecked row 2 sets
                    // checkedItems[2] to true.
                    checkedTextView.toggle();
                    checkedItems[position] = checkedTextView.isChecked();
                }
            });
            return ret;
        }
    }

    public interface OnClockRepeatSelectListener {

        void onClockRepeatSelectCompleted(boolean[] checkedItems);
    }
}

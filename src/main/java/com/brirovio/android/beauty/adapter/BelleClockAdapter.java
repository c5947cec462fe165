/*
 * Lists the alarm entries of one BelleClock, one row per entry, with the time, the weekdays it
 * repeats on and an on/off toggle. Tapping the toggle cancels or schedules the alarm through
 * ClockAlarms, flips the entry's open flag, saves the whole clock and redraws the list, so the
 * stored state and the row's toggle image stay in step. setClock must be called before rows are
 * shown; until then getCount reports zero rows.
 */
package com.brirovio.android.beauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.ClockAlarms;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

public final class BelleClockAdapter extends BaseListAdapter
{

    private BelleClock clock;

    private Context    context;

    public BelleClockAdapter(Context context)
    {
        super();
        this.context = context;
    }

    public final void setClock(BelleClock clock)
    {
        this.clock = clock;
    }

    @Override
    public final int getCount()
    {
        // A null clock gives an empty list, so getView is not reached before setClock has supplied
        // data.
        return clock == null ? 0 : clock.getData().size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.belle_clock_list_item, null);
        }

        // Final so the click listener below captures the entry for this position; the listener is
        // replaced on every bind, so a recycled row toggles only the entry it now shows.
        final BelleClock.Data data = clock.getData().get(position);

        TextView timeTV = (TextView) convertView.findViewById(R.id.time);
        String time = AppHelper.getLastTwoDigits(data.getHour()) + ":" + AppHelper.getLastTwoDigits(data.getMinute());

        timeTV.setText(time);

        TextView dayTV = (TextView) convertView.findViewById(R.id.week_day);

        dayTV.setText(ClockAlarms.describeWeekDays(context, data.getNotifyList()));

        ImageView toggle = (ImageView) convertView.findViewById(R.id.toggle);

        toggle.setImageResource(data.getIsOpen() ? R.drawable.icon_clock_open : R.drawable.icon_clock_close);

        toggle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The alarm is changed before the flag. saveClock then stores the clock with the
                // new flag, and notifyDataSetChanged redraws the toggle image from that flag.
                if (data.getIsOpen())
                {
                    ClockAlarms.cancelAlarm(context, data);
                    data.setIsOpen(false);
                }
                else
                {
                    ClockAlarms.scheduleAlarm(context, data);
                    data.setIsOpen(true);
                }

                ClockAlarms.saveClock(clock);
                BelleClockAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

}

package com.brirovio.android.beauty.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.ClockAlarms;
import com.brirovio.android.beauty.widget.ClockRepeatDialog;

/**
 * Edits one clock: its time, its repeat days and the star whose ring it plays. Subclasses create
 * mData and save it.
 */
public abstract class BelleClockEditBaseActivity extends BaseSlideClosableActivity implements
        TimePicker.OnTimeChangedListener, View.OnClickListener, ClockRepeatDialog.OnClockRepeatSelectListener {

    /** Index of the last repeat choice, which opens the day-by-day dialog. */
    private static final int REPEAT_CUSTOM = 4;

    protected BelleClock.Data mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belle_clock_edit);
        findViewById(R.id.repeat_layout).setOnClickListener(this);
        findViewById(R.id.belle_layout).setOnClickListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        updateViews();
    }

    private void updateViews() {
        ((TextView) findViewById(R.id.repeat_text)).setText(ClockAlarms.describeWeekDays(this, mData.getNotifyList()));
        BelleClock.ClockInfo clockInfo = mData.getClockInfo();
        ((TextView) findViewById(R.id.belle_name)).setText(clockInfo == null ? "" : clockInfo.getName());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        mData.setHour(hourOfDay);
        mData.setMinute(minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.repeat_layout:
            new AlertDialog.Builder(this).setItems(R.array.clock_repeat_preset, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == REPEAT_CUSTOM) {
                        new ClockRepeatDialog(BelleClockEditBaseActivity.this, ClockAlarms.getWeekDayFlags(mData),
                                BelleClockEditBaseActivity.this).show();
                    } else {
                        ClockAlarms.applyPreset(mData, which);
                        updateViews();
                    }
                }
            }).show();
            break;
        case R.id.belle_layout:
            Intent intent = new Intent(this, BelleClockStarListActivity.class);
            if (mData.getClockInfo() != null) {
                intent.putExtra(BelleClockStarListActivity.SELECT_STAR_ID, mData.getClockInfo().getStarId());
            }
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Day i of the flags is week day i + 1 (Monday first). No day ticked makes a one-off clock.
     */
    @Override
    public void onClockRepeatSelectCompleted(boolean[] checkedItems) {
        mData.getNotifyList().clear();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                BelleClock.Notify notify = new BelleClock.Notify();
                notify.setWeekDay(i + 1);
                mData.getNotifyList().add(notify);
            }
        }
        if (mData.getNotifyList().isEmpty()) {
            ClockAlarms.applyPreset(mData, 0);
        }
        updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
            BelleClock.ClockInfo clockInfo = new BelleClock.ClockInfo();
            clockInfo.setStarId(data.getLongExtra(BelleClockStarListActivity.SELECT_STAR_ID, 0));
            clockInfo.setName(data.getStringExtra(BelleClockStarInfoActivity.STAR_NAME));
            clockInfo.setClockUrl(data.getStringExtra(BelleClockStarInfoActivity.CLOCK_URL));
            clockInfo.setClockPic(data.getStringExtra(BelleClockStarInfoActivity.CLOCK_PIC));
            clockInfo.setFilePath(data.getStringExtra(BelleClockStarInfoActivity.FILE_PATH));
            mData.setClockInfo(clockInfo);
            updateViews();
        }
    }
}

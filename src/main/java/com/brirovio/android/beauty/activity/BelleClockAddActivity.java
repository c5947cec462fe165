/*
 * Creates a new alarm. The time picker supplies the starting hour and minute, and the alarm starts
 * open with one Notify entry. The confirm menu item rejects a time that already has an alarm or a
 * missing clock selection and records event value 2 for either. Otherwise it schedules the alarm,
 * adds it to the cached "belle_clock" list, saves it and closes the screen with event value 1.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BelleClock;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ClockAlarms;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.TimePickerUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;

/**
 * 添加闹钟
 * 
 */
public class BelleClockAddActivity extends BelleClockEditBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
		// This activity is the listener, so changes on the picker reach the base class's time
		// handling through mData.
		timePicker.setOnTimeChangedListener(this);
		TimePickerUtil.setup(timePicker);
		mData = new BelleClock.Data();
		mData.setHour(timePicker.getCurrentHour());
		mData.setMinute(timePicker.getCurrentMinute());
		mData.setIsOpen(true);
		BelleClock.Notify notify = new BelleClock.Notify();
		notify.setWeekDay(0);
		mData.getNotifyList().add(notify);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_confirm: // 确定
			// A duplicate is any existing alarm at the same hour and minute; this check runs
			// before the selection check.
			if (ClockAlarms.findAlarm(mData.getHour(), mData.getMinute()) != null) {
				ToastUtil.show(R.string.clock_exist, 0); // 时钟已存在
				StatisticsHelper.recordEvent("plaza", "issue", "add_clock", 2L);
			} else if (mData.getClockInfo() == null) {
				ToastUtil.show(R.string.please_select_belle, 0);
				StatisticsHelper.recordEvent("plaza", "issue", "add_clock", 2L);
			} else { // 生成闹钟
				ClockAlarms.scheduleAlarm(this, mData);
				// add clock data in cache
				BelleClock.Data data = mData;
				// The cache may be empty, so a new BelleClock is made; the whole object, including
				// the new entry, is then passed to saveClock.
				BelleClock belleClock = (BelleClock) CacheUtils.getObjectCache().get("belle_clock");
				if (belleClock == null) {
					belleClock = new BelleClock();
				}
				belleClock.getData().add(data);
				ClockAlarms.saveClock(belleClock);
				finish();
				StatisticsHelper.recordEvent("plaza", "issue", "add_clock", 1L);
			}
			// Returns true even when a check fails, so the event is consumed and the screen stays
			// open for correction.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Shows the about screen and sends taps on its three rows to the feedback screen, the help screen
 * or an update check. The update row also stores the current time under
 * "previous_check_update_time" in shared preferences. The version label depends on
 * ApiUrls.getBuildType(): build type 1 joins a trimmed SDK version name with the SDK version
 * suffix, and any other type shows the versionName string resource.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.UpdateChecker;

/**
 * 关于
 */
public class AboutActivity extends BaseSlideClosableActivity implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_settings_advise_layout:
			startActivity(new Intent(this, AdviseActivity.class));
			StatisticsHelper.recordEvent("advise", "click", "setting", 0L);
			break;
		case R.id.id_settings_help_layout:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.id_settings_update_layout:
			UpdateChecker.showUpdateDialog(this, true);
			// Records when the user last asked for an update check by hand; apply() saves the
			// value in the background without blocking the click.
			SharedPreferences.Editor editor = PrefsHelper.getPreferences().edit();
			editor.putLong("previous_check_update_time", System.currentTimeMillis());
			editor.apply();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_ttshow);
		
		// All three rows share this activity's onClick, which picks the action by view id.
		this.findViewById(R.id.id_settings_advise_layout).setOnClickListener(this);
		this.findViewById(R.id.id_settings_help_layout).setOnClickListener(this);
		this.findViewById(R.id.id_settings_update_layout).setOnClickListener(this);
		
		TextView versionText = (TextView) findViewById(R.id.id_ttshow_version);
		String rawVersion = new SdkInitializer.BuildInfo().getVersionName();
		// 去掉末尾11个字符后再拼接版本后缀
		int substrLength = rawVersion.length() - 11;
		if (ApiUrls.getBuildType() != 1) {
			versionText.setText(getString(R.string.versionName));
		} else {
			// Example: a 15-character version name keeps its first 4 characters before the suffix.
			// A name of 11 or fewer characters gives substrLength <= 0, so only the suffix is
			// shown and substring never gets a negative end.
			versionText.setText((substrLength > 0 ? rawVersion.substring(0, substrLength) : "") + new SdkInitializer.BuildInfo().getVersionSuffix());
		}
	}
}

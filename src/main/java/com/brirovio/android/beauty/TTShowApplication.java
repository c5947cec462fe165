/*
 * Application subclass that manages home-screen shortcuts and starts the Vitamio media setup. On
 * exit it adds a launcher shortcut once, recorded by the "has_shortcut" preference, unless the
 * launcher's favorites table already lists one with that title. On create it sets
 * "application_type" to 0 if no value is stored yet, and asks the launcher to remove the shortcut
 * with the old title. It then starts Vitamio's async initialization if it has not run yet.
 */
package com.brirovio.android.beauty;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.brirovio.android.beauty.activity.EntryActivity;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ShortcutHelper;

import io.vov.vitamio.InitializeAsyncTask;
import io.vov.vitamio.Vitamio;

public class TTShowApplication extends TTShowBaseApplication
{

	@Override public final void exit()
	{
		// Once the preference is set, the launcher is never queried again on exit.
		if (!PrefsHelper.getPreferences().getBoolean("has_shortcut", false))
		{
			String uri;
			// Builds older than Froyo use the older launcher settings authority; newer ones use
			// the launcher2 authority.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{
				uri = "content://com.android.launcher.settings/favorites?notify=true";
			}
			else
			{
				uri = "content://com.android.launcher2.settings/favorites?notify=true";
			}
			Cursor cursor = instance.getContentResolver().query(Uri.parse(uri), null, "title=?",
					new String[] {instance.getString(R.string.shortcutTitle)}, null);

			boolean find = false;
			// A null cursor counts as not found here, so the shortcut is installed; onCreate
			// treats null the other way.
			if (cursor != null && cursor.moveToFirst())
			{
				find = true;
			}
			if (!find)
			{
				final int title = R.string.shortcutTitle;
				final int imgResId = R.drawable.shortcutIcon;
				final Context context = instance;

				Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
				shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shortcutIntent.setClass(context.getApplicationContext(), EntryActivity.class);

				ShortcutHelper.installShortcut(context, context.getString(title), imgResId, shortcutIntent);

				// The flag is written only after the install request, and apply saves it
				// asynchronously.
				PrefsHelper.getPreferences().edit().putBoolean("has_shortcut", true).apply();
			}
		}

		super.exit();
	}

	@Override public void onCreate()
	{
		super.onCreate();

		// Only a missing value is filled in; an existing one is never overwritten.
		if (!PrefsHelper.getPreferences().contains("application_type"))
		{
			PrefsHelper.getPreferences().edit().putInt("application_type", 0)
					.apply();
		}

		String uri;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			uri = "content://com.android.launcher.settings/favorites?notify=true";
		}
		else
		{
			uri = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Cursor cursor = getContentResolver().query(Uri.parse(uri), null, "title=?",
				new String[] {getString(R.string.oldShortcutTitle)}, null);

		// 查询失败时也当作已存在处理
		boolean find = false;
		if (cursor == null || cursor.moveToFirst())
		{
			find = true;
		}
		if (find)
		{
			// The removal names the shortcut by R.string.del_app_name, not by the old title
			// queried above, and it is sent on every start that reaches this branch.
			final String title = getString(R.string.del_app_name);
			final Context context = instance;

			Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			// 快捷方式名
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setClass(context, EntryActivity.class);

			// The launch intent is sent together with the name in the uninstall broadcast.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			context.sendBroadcast(shortcut);

		}

		try
		{
			// All three callbacks are empty, so success or failure is not acted on, and any
			// Throwable from the check or the task start is caught so that startup continues.
			if (!Vitamio.isInitialized(this))
			{
				new InitializeAsyncTask(this, new InitializeAsyncTask.Callback()
				{
					@Override public void onError()
					{
					}

					@Override public void onSuccess()
					{
					}

					@Override public void onStart()
					{

					}
				}).execute();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

	}
}

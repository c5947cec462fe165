/*
 * Posts a notification when a favorite star goes live, as long as the "favorite_star_online_hint"
 * preference stays on. updateStarList hands each fetched list to a StarCheckTask, which compares
 * it with the previous list in the background. The task reports at most one newly live star, and
 * onProgressUpdate turns it into a notification. onPostExecute then keeps the list as the new
 * baseline and schedules message 3, which calls GiftSender.loadFavStars after 60 seconds. The
 * first list only sets the baseline, because there is nothing to compare it against.
 */
package com.brirovio.android.beauty.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;

public final class FavoriteStarNotifier implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static FavoriteStarNotifier instance;
	
	public static FavoriteStarNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new FavoriteStarNotifier(context);
		}
		return instance;
	}
	
	/**
	 * Resolved from one of two class names; when it stays null, onProgressUpdate posts nothing.
	 */
	@SuppressWarnings("rawtypes")
	private Class liveActivityClass;
	private Context context;
	/**
	 * Mirrors the preference, defaulting to true; every entry point checks it before doing work.
	 */
	private boolean onlineHintEnabled;
	/**
	 * Written in onPostExecute on the main thread and read in doInBackground as the list to
	 * compare against.
	 */
	private FavStarListResult lastResult;
	
	private final Handler handler = new Handler() {
		
		@Override
		public final void handleMessage(Message msg) {
			// The flag is checked again at delivery, so a refresh queued before unregister or a
			// preference change to off does nothing.
			if (msg.what == 3 && onlineHintEnabled) {
				GiftSender.loadFavStars(context);
			}
		}
	};
	
	private FavoriteStarNotifier(Context context) {
		this.context = context;
		liveActivityClass = AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.LiveActivity", "com.brirovio.android.beauty_hd.ui.LiveActivityHD");
		onlineHintEnabled = PrefsHelper.getPreferences().getBoolean("favorite_star_online_hint", true);
		// Registering here lets onSharedPreferenceChanged keep onlineHintEnabled current until
		// unregister is called.
		PrefsHelper.getPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	public final void unregister() {
		PrefsHelper.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Clearing the flag turns updateStarList and scheduleRefresh into no-ops and silences any
		// pending message 3.
		onlineHintEnabled = false;
	}
	
	public final void updateStarList(Context context, FavStarListResult result) {
		if (onlineHintEnabled) {
			if (result != null) {
				(new StarCheckTask(context)).execute(new FavStarListResult[]{result});
			} else {
				// A null result compares nothing; it only retries the load after the usual delay.
				scheduleRefresh();
			}
		}
	}
	
	public final void scheduleRefresh() {
		if (onlineHintEnabled) {
			// Removing first keeps a single pending refresh, so repeated calls push it to 60
			// seconds after the latest call.
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 60000L);
		}
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		if ("favorite_star_online_hint".equals(key)) {
			boolean enabled = sharedPref.getBoolean(key, true);
			// Only a change from off to on loads immediately; a change from on to off just lets
			// the next check stop the work.
			if (enabled && !onlineHintEnabled) {
				GiftSender.loadFavStars(context);
			}
			onlineHintEnabled = enabled;
		}
	}
	
	final class StarCheckTask extends AsyncTask {
		
		private Context context;
		
		public StarCheckTask(Context context) {
			this.context = context;
		}
		
		// Reports the first live star that was not live (or not listed) in the previous result
		@Override
		protected final Object doInBackground(Object[] params) {
			// Example: the old list has A live and B offline, and the new list has A, B and C
			// live. B is reported because its match was offline. If B were offline, C would be
			// reported because it has no match at all.
			if (lastResult != null) {
				boolean isNew;
				for (FavStarListResult.StarInfo newInfo : ((FavStarListResult[]) params)[0].getData().getStarInfoList()) {
					if (newInfo.getRoom().isLive()) {
						isNew = true;
						for (FavStarListResult.StarInfo oldInfo : lastResult.getData().getStarInfoList()) {
							if (newInfo.getRoom().getXyStarId() == oldInfo.getRoom().getXyStarId()) {
								if (oldInfo.getRoom().isLive()) {
									isNew = false;
								}
								// Stars are matched by star id, and only the first match with that
								// id is consulted.
								break;
							}
						}
						if (isNew) {
							publishProgress(new FavStarListResult.StarInfo[]{newInfo});
							// Stopping here limits each fetched list to one notification.
							break;
						}
					}
				}
			}
	    	// The whole new list is returned so onPostExecute can keep it as the next baseline.
	    	return ((FavStarListResult[]) params)[0];
		}
		
		@Override
		protected final void onPostExecute(Object result) {
			lastResult = (FavStarListResult) result;
			// Scheduling after every check keeps polling going, one fetch per minute, while the
			// hint stays enabled.
			scheduleRefresh();
		}
		
		@Override
		protected final void onProgressUpdate(Object[] values) {
			FavStarListResult.StarInfo info = ((FavStarListResult.StarInfo[]) values)[0];
			if (liveActivityClass != null) {
				Intent intent = new Intent(FavoriteStarNotifier.this.context, FavoriteStarNotifier.this.liveActivityClass);
				// The outer context is the one given to getInstance, a service in MainService's
				// case, so a new task is required to start the activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("room_id", info.getRoom().getId());
				intent.putExtra("star_id", info.getRoom().getXyStarId());
				// The level passed on is derived from the user's total bean count, not from coin
				// spend.
				intent.putExtra("star_level", (int) VipLevelUtil.getSpendLevelInfo(info.getUser().getFinance().getBeanCountTotal()).getLevel());
				intent.putExtra("is_live", true);
				intent.putExtra("star_nick_name", info.getUser().getNickName());
				intent.putExtra("is_from_notification", true);
				intent.putExtra("room_cover", info.getUser().getPicUrl());
				long when = System.currentTimeMillis();
				// Using the current time as request code gives each notification its own
				// PendingIntent, so earlier ones keep their extras.
				PendingIntent pending = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				String tickerText = FavoriteStarNotifier.this.context.getString(R.string.fav_star_online_title, new Object[]{info.getUser().getNickName()});
				String title = FavoriteStarNotifier.this.context.getString(R.string.fav_star_online_content);
				Notification notification = new Notification(R.drawable.notification_icon, tickerText, when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(context, tickerText, title, pending);
				final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fav_star_notification);
				Bitmap cover = CacheUtils.getStringCache().loadBitmap(info.getRoom().getPicUrl(), null, ApiUrls.getImageWidth(), ApiUrls.getImageHeight());
				// On a cache miss the icon is shown first, and the asynchronous callback later
				// sets the bitmap on these same views.
				if (cover == null) {
	                views.setImageViewResource(R.id.notification_image, R.drawable.notification_icon);
	                CacheUtils.getStringCache().loadBitmap(info.getRoom().getPicUrl(), ApiUrls.getImageWidth(), ApiUrls.getImageHeight(), new StringCache.ImageLoadCallback() {
	                	
	                	@Override
	                	public final void onImageLoaded(String url, Bitmap result) {
	                    	views.setImageViewBitmap(R.id.notification_image, result);
	                	}
	                });
				} else {
	                views.setImageViewBitmap(R.id.notification_image, cover);
				}
	            views.setTextViewText(R.id.notification_title, tickerText);
	            views.setTextViewText(R.id.notification_content, title);
				notification.contentView = views;
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            // A fixed id means each new star replaces the previous favorite-star notification.
	            manager.cancel(18);
				manager.notify(18, notification);
			}
		}
	}
}

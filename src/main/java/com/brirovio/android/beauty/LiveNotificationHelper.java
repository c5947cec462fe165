/*
 * Posts and removes a notification for the live room being watched, always under the fixed id 19,
 * using the current values held by LiveRoomState. showLiveNotification packs room and star data
 * into an activity intent and wraps it in a PendingIntent. It builds a custom RemoteViews layout
 * with a title, a subtitle, a cover image and a close button that sends a broadcast.
 * cancelLiveNotification clears the same id, so both methods must keep using 19.
 */
package com.brirovio.android.beauty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;

public final class LiveNotificationHelper
{
	public static void cancelLiveNotification(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must match the one used by showLiveNotification, or the posted notification stays
		// in the shade.
		manager.cancel(19);
	}

	public static void showLiveNotification(Context context, Class<?> activityClass)
	{
		// With a null activity class nothing is posted, and any notification already showing is
		// left in place.
		if (activityClass != null)
		{
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.putExtra("room_id", LiveRoomState.getRoomId());
			intent.putExtra("star_id", LiveRoomState.getStarId());
			// The "star_level" extra is filled from the star's bean count in LiveRoomState.
			intent.putExtra("star_level", LiveRoomState.getStarBeanCount());
			intent.putExtra("is_live", true);
			intent.putExtra("star_nick_name", LiveRoomState.getStarNickName());
			intent.putExtra("is_from_notification", true);
			intent.putExtra("room_cover", LiveRoomState.getRoomPicUrl());
			
			// The same timestamp is the notification time and, truncated to int, the PendingIntent
			// request code, so each posting gets its own code; FLAG_UPDATE_CURRENT refreshes the
			// extras if two codes match.
			long when = System.currentTimeMillis();

			PendingIntent contentIntent =
					PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String title = context.getString(R.string.notify_live_title, LiveRoomState.getStarNickName());
			String content = context.getString(R.string.notify_live_sub_title);

			Notification notification = new Notification(R.drawable.app_icon, title, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, title, content, contentIntent);
			
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.live_notification);
			// A synchronous cache lookup at the configured image size comes first; null means the
			// cover is not cached yet.
			Bitmap bitmap = CacheUtils.getStringCache().loadBitmap(LiveRoomState.getRoomPicUrl(),
					null, ApiUrls.getImageWidth(), ApiUrls.getImageHeight());
			if (bitmap == null)
			{
				remoteViews.setImageViewResource(R.id.live_notify_star_head, R.drawable.app_icon);

				// The app icon stands in until the async load returns, and the callback only
				// changes the RemoteViews object without notifying again, so a bitmap that arrives
				// after notify appears only the next time this method runs.
				CacheUtils.getStringCache().loadBitmap(LiveRoomState.getRoomPicUrl(), ApiUrls.getImageWidth(), ApiUrls.getImageHeight(), new StringCache.ImageLoadCallback()
						{
							@Override
							public void onImageLoaded(String url, Bitmap bitmap)
							{
								remoteViews.setImageViewBitmap(R.id.live_notify_star_head, bitmap);
							}

						});
			}
			else
			{
				remoteViews.setImageViewBitmap(R.id.live_notify_star_head, bitmap);
			}
			
			remoteViews.setTextViewText(R.id.live_notify_title, title);
			remoteViews.setTextViewText(R.id.live_notify_content, content);
			
			Intent intentBtn = new Intent("action_close_live_from_notify");
			// Request code 1 is fixed, so every posting shares one broadcast PendingIntent for the
			// close button.
			PendingIntent pendingIntentBtn = PendingIntent.getBroadcast(context, 1, intentBtn, 0);
			remoteViews.setOnClickPendingIntent(R.id.live_notify_close, pendingIntentBtn);
			
			notification.contentView = remoteViews;

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling first makes notify post a fresh entry rather than update the existing one
			// in place.
			manager.cancel(19);
			manager.notify(19, notification);
		}
	}
}

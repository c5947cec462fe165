/*
 * Background service that starts the favorite-star notifier and phone-state monitor when created,
 * then loads user and catalog data on each start command. On start it moves a plain-text token
 * into encrypted storage and restores it into the object cache. Local clients reach it through
 * LocalBinder.getService. In debug builds it also listens for completed downloads and shows a
 * toast.
 */
package com.brirovio.android.beauty.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.EncryptUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.monitor.PhoneStateMonitor;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;

public class MainService extends Service implements DataListener {
	
	private final LocalBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
		// Creates the notifier singleton with this service as its context; onDestroy releases the
		// same instance.
		FavoriteStarNotifier.getInstance(this);
		PhoneStateMonitor.init(this);
        if (SdkInitializer.Config.isDebug()) {
            // Download events are only subscribed to in debug builds, so onDataChanged never runs
            // otherwise.
            EventCenter.getInstance().register(EventType.DOWNLOAD_COMPLETED, this);
        }
	}
	
	@Override
	public void onDataChanged(EventType type, Object param) {
		if (EventType.DOWNLOAD_COMPLETED.equals(type)) {
			// The event payload is an array whose index 1 is the URL and index 2 the file shown in
			// the toast.
			Object[] params = (Object[]) param;
			String url = (String) params[1];
			Object tmpFile = params[2];
			if (url.startsWith(ApiUrls.getDownloadBaseUrl())) {
				ToastUtil.show(getString(R.string.download_completed_hint, (String) tmpFile), Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FavoriteStarNotifier.getInstance(this).unregister();
        if (SdkInitializer.Config.isDebug()) {
            EventCenter.getInstance().unregister(this);
        }
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// This is the cache onStartCommand puts the restored "AccessToken" entry into.
		CacheUtils.getObjectCache().clear();
        StringCache stringCache = CacheUtils.getStringCache();
        stringCache.removeExpired();
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Move a token stored in plain text to the encrypted entry
    	if (PrefsHelper.getPreferences().contains("access_token")) {
    		String encrypt = EncryptUtils.cipher.encrypt(PrefsHelper.getPreferences().getString("access_token", ""));
        	// Each edit is committed on its own, so the encrypted copy is written before the plain
        	// entry is removed.
        	PrefsHelper.getPreferences().edit().putString("encrypted_access_token", encrypt).commit();
        	PrefsHelper.getPreferences().edit().remove("access_token").commit();
    	}
		String encryptedToken = PrefsHelper.getPreferences().getString("encrypted_access_token", "");
		if (!StringUtils.isEmpty(encryptedToken)) {
        	String accessToken = EncryptUtils.cipher.decrypt(encryptedToken);
			// The token itself is kept out of the log.
			LogUtils.d("MainService", "accessToken restored");
			CacheUtils.getObjectCache().put("AccessToken", accessToken);
        	// User data refresh and location start only when a stored token exists; the three
        	// loads below run either way.
        	GiftSender.refreshAllUserData(this);
        	GiftSender.startLocation();
        }
        GiftSender.loadGiftListWithImages();
        GiftSender.loadMountMall();
        GiftSender.loadMissionNum();
        // With START_NOT_STICKY, Android does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }
	
	public final class LocalBinder extends Binder {
		
		public final MainService getService() {
			return MainService.this;
		}
	}
}

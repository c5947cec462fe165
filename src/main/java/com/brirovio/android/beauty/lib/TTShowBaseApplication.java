/*
 * Holds the process-wide Application instance, sets up the SDK and app helpers in a fixed order in
 * onCreate, and provides the shutdown path. exit finishes all tracked activities, stops
 * MainService and the preferences tracker, then after a short delay prunes the string cache,
 * releases caches and kills the process. scheduleExit runs exit five seconds after it is called.
 */
package com.brirovio.android.beauty.lib;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.lansabex.android.sdk.core.crash.CrashReporter;
import com.lansabex.android.sdk.core.download.TaskInfo;
import com.lansabex.android.sdk.core.statistic.StatisticManager;
import com.lansabex.android.sdk.lib.db.tracker.OnDbUpgradeListener;
import com.lansabex.android.sdk.lib.util.ExecutorInitializer;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.AppConfig;
import com.brirovio.android.beauty.lib.util.ChatTimer;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.service.MainService;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.umeng.a.a_2;

/**
 * 应用自定义应用实例
 * 
 */
public class TTShowBaseApplication extends Application {
	
	protected static TTShowBaseApplication instance;
	
	public static TTShowBaseApplication getInstance() {
		return instance;
	}
	
	/**
	 * 5秒后退出程序
	 */
	public static void scheduleExit() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one. getInstance() must already be set by onCreate.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getInstance().exit();
			}
		}, 5000);
	}
	
	/**
	 * 关闭所有activity，停止服务，稍后结束进程
	 */
	public void exit() {
		ActivityStack.getInstance().finishAll();
		Intent service = new Intent(instance, MainService.class);
		instance.stopService(service);
		PrefsHelper.stopTracker();

        // The delay lets the queued finish and stop work run before the process is killed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, seven days, is passed as the expiry
				// age.
				CacheUtils.getStringCache().removeExpired(7 * 24 * 60 * 60 * 1000);
				CacheUtils.release();
				Process.killProcess(Process.myPid());
            }
        }, 200);
	}

	@Override
	public void onCreate() {
		// Set first so getInstance() and the helpers called below can reach the application during
		// startup.
		instance = this;

		// Comes first because later steps read SdkInitializer.Env and SdkInitializer.Config.
		SdkInitializer.init(this);
        AppConfig.loadConfig(instance);
        DisplayUtils.init(this);
        ToastUtil.init(this);
        ApiUrls.init(this);
        CacheUtils.init();
        a_2.c(instance);
        new CommonStrings(instance);

        // Runs after ApiUrls.init, which supplies the statistics URL.
        StatisticManager.getInstance().flush(ApiUrls.getStatisticUrl());

        LevelConfig.init(instance);
        ExecutorInitializer.init(SdkInitializer.Env.getExecutorSetting());
        // Must come before initTracker and the getPreferences calls below, which use the
        // preferences it sets up.
        PrefsHelper.initPreferences(instance);

        // 初始化跟踪器.
        PrefsHelper.initTracker(instance, new Class<?>[]{TaskInfo.class}, "show.db", new OnDbUpgradeListener() {
            @Override
            public void onUpgrade(int oldVersion) {
                // The comparison is inclusive, so a database at exactly this version is cleared
                // too.
                if (oldVersion <= 16777217) {
                    // 清除下载任务.
                    PrefsHelper.getTracker().clear(TaskInfo.class);
                }
            }
        });

        // The "wifi_tip_done" key is removed on every process start, so it never carries over
        // between launches.
        PrefsHelper.getPreferences().edit().remove("wifi_tip_done").apply();

        CrashReporter.init(instance, "com.lansabex.android.ttshow.ExceptionSend");
        ChatTimer.resetTimer();
		//礼物飘屏控制
        ApiUrls.setSendGiftMarquee(PrefsHelper.getPreferences().getBoolean("send_gift_marquee", true));
	}

}

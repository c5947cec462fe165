/*
 * Base for the app's screens. It binds to MainService in onCreate and unbinds in onDestroy, and
 * registers itself in the application's activity list. On resume and pause it marks itself as the
 * current activity and reports to analytics. When the binder arrives, onServiceBound calls
 * onContentReady. onResume calls it again if the service is already bound, so subclasses get the
 * hook on first bind and on every later resume. It also implements ImageDisplayer on top of the
 * service's cache manager: it shows a placeholder at once and swaps in the bitmap when async
 * loading finishes.
 */
package com.brirovio.android.beauty.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lansabex.android.sdk.core.image.BitmapCache;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.control.ImageDisplayer;
import com.brirovio.android.beauty.service.MainService;

public class BaseActivity extends Activity implements ImageDisplayer {

    /**
     * Null before onServiceConnected and again after a disconnect. isServiceBound reports exactly
     * this state.
     */
    private MainService mService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(final ComponentName cpn, final IBinder binder) {
            // The cast only succeeds when the binder is MainService's LocalBinder, which holds for
            // an in-process binding to that service.
            mService = ((MainService.LocalBinder) binder).getService();
            // Runs after mService is assigned, so overrides of onServiceBound or onContentReady
            // can call getService.
            onServiceBound();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName cpn) {
            mService = null;
            BaseActivity.onServiceUnbound();
        }
    };

    /**
     * Called from onServiceDisconnected after mService is cleared. It does nothing here.
     */
    protected static void onServiceUnbound() {

    }

    /**
     * Warms the cache without touching any view. Empty URLs and a missing cache manager make it a
     * no-op. mService is read without a null check, so callers must wait for the binding.
     */
    public final void preloadImage(final String imageUrl, final String key, final int width, final int height) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (null != mService.getCacheManager()) {
                mService.getCacheManager().preloadBitmap(imageUrl, key, width, height);
            }
        }
    }

    public final void loadImage(final ImageView view, final String imageUrl, final String key, final int width, final int height, final int defRes) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        if (null == mService.getCacheManager()) {
            return;
        }

        // The synchronous cache lookup comes first, so a cache hit is drawn immediately without a
        // callback.
        Bitmap bitmap = mService.getCacheManager().getBitmap(imageUrl, key, width, height);

        // The URL tag lets the callback detect a view that was reused. For example, if a view asks
        // for A and then B, the bitmap for A arrives when the tag is B and is dropped.
        view.setTag(imageUrl);
        if (null == bitmap) {
            // The placeholder is shown while the async load runs, so the view never keeps an
            // unrelated earlier bitmap meanwhile.
            view.setImageResource(defRes);
            mService.getCacheManager().getBitmapAsync(imageUrl, key, width, height, new BitmapCache.Callback() {

                @Override
                public final void onBitmapLoaded(final String imageUrl, final Bitmap bitmap) {
                    if (view.getTag().equals(imageUrl)) {
                        view.setImageBitmap(bitmap);
                    }
                }

            });
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Same flow as loadImage, but the bitmap becomes the view's background, and the placeholder is
     * always the fixed fans-rank default.
     */
    public final void loadBackground(final View view, final String imageUrl, final String key, final int width, final int height) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        if (null == mService.getCacheManager()) {
            return;
        }

        Bitmap bitmap = mService.getCacheManager().getBitmap(imageUrl, key, width, height);

        view.setTag(imageUrl);
        if (null == bitmap) {
            view.setBackgroundResource(R.drawable.img_fans_rank_default);
            mService.getCacheManager().getBitmapAsync(imageUrl, key, width, height, new BitmapCache.Callback() {

                @Override
                public final void onBitmapLoaded(final String imageUrl, final Bitmap bitmap) {
                    if (view.getTag().equals(imageUrl)) {
                        // The bitmap is wrapped with this activity's resources so it is scaled for
                        // the display density.
                        view.setBackgroundDrawable(new BitmapDrawable(BaseActivity.this.getResources(), bitmap));
                    }
                }

            });
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bitmap));
        }
    }

    @Override
    public final void displayImage(final ImageView view, final String imageUrl, final int width, final int height, final int defRes) {
        // Preloads, then loads, both with a null key. displayImageWithKey below skips the preload
        // step.
        preloadImage(imageUrl, null, width, height);
        loadImage(view, imageUrl, null, width, height, defRes);
    }

    @Override
    public final void displayImageWithKey(final ImageView view, final String imageUrl, final String key, final int width, final int height, final int defRes) {
        loadImage(view, imageUrl, key, width, height, defRes);
    }

    protected void onContentReady() {

    }

    public final MainService getService() {
        return mService;
    }

    public final boolean isServiceBound() {
        return null != mService;
    }

    protected void onServiceBound() {
        onContentReady();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, and BIND_AUTO_CREATE starts the service if it is not running.
        // mService is therefore still null while subclasses run their own onCreate.
        bindService(new Intent(this, MainService.class), mServiceConnection, BIND_AUTO_CREATE);
        TTShowApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate. Without it, the connection would outlive
        // the activity.
        unbindService(mServiceConnection);
        TTShowApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set on resume, so the application only records the activity that is
        // in the foreground.
        TTShowApplication.getInstance().clearCurrentActivity();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TTShowApplication.getInstance().setCurrentActivity(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
        // If binding has not finished yet, nothing runs here; onServiceBound delivers
        // onContentReady later instead.
        if (isServiceBound()) {
            onContentReady();
        }
    }
}

/*
 * Startup screen. It makes three calls on the object from e.a and registers messageHandler with
 * it, shows a channel logo from assets when one exists, and tags the device once. It then calls
 * the GiftSender loaders, reloads the sign list after a day change and records a startup event.
 * Finally it hands off to ServerLaunchController, which targets MainActivity when logged in and
 * EntryLoginActivity otherwise, with MainService as the service. messageHandler opens a screen
 * from a message, filling its intent through addPushMessageExtra.
 */
package com.brirovio.android.beauty.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.DailySignHelper;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.service.MainService;
import com.brirovio.android.beauty.lib.ui.ServerLaunchController;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.umeng.message.e;
import com.umeng.message.n;
import com.umeng.message.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class EntryActivity extends Activity {
    
    private ServerLaunchController launchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final e pushAgent = e.a(this);
        pushAgent.g();
        pushAgent.a();

        // messageHandler is set by a field initializer, so it already holds its value when
        // onCreate registers it here.
        pushAgent.a(messageHandler);

        setContentView(R.layout.layout_entry);
        ImageView view = (ImageView) findViewById(R.id.channel_logo);
        // The logo stays hidden unless the asset root holds a name starting with "channel_logo";
        // the first such name in list order is used.
        view.setVisibility(View.GONE);
        try {
            AssetManager assetManager = getAssets();
            String[] imageNames = assetManager.list("");
            String channelLogoImageName = null;
            for (String imageName : imageNames) {
                if (imageName.startsWith("channel_logo")) {
                    channelLogoImageName = imageName;
                    break;
                }
            }
            if (!StringUtils.isEmpty(channelLogoImageName)) {
                InputStream inputStream = assetManager.open(channelLogoImageName);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Marking the bitmap as high density makes it scale on draw as an hdpi image,
                // whatever density the device has.
                bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
                view.setVisibility(View.VISIBLE);
                view.setImageBitmap(bitmap);
                inputStream.close();
            }
        } catch (IOException e) {
            // An IOException from listing or opening the assets is only printed; if it happens
            // before the view is made visible, the logo stays hidden.
            e.printStackTrace();
        }

        com.umeng.a.a.c(this);

        // The flag defaults to true, so the first launch tags the device. Any exception in the
        // task leaves the flag set, so the next launch tries again.
        boolean markUserTags = PrefsHelper.getPreferences().getBoolean("markUserTagStatus", true);
        if (markUserTags) {
            // tags the device once; the flag is cleared after success
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        pushAgent.e().a();
                        pushAgent.e()
                                .a(ChatMenuItems.UserTag.UN_EXPENSE_USER.getValue(),
                                        ChatMenuItems.UserTag.UN_REGISTER_USER.getValue());
                        PrefsHelper.getPreferences().edit()
                                .putBoolean("markUserTagStatus", false)
                                .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(new String[0]);
        }

        GiftSender.loadWonderGift();
        GiftSender.loadSensitiveWords();
        GiftSender.loadKeyWords();
        GiftSender.loadRechargeAward();
        new DailySignHelper(this);
        // The sign list is reloaded only when DailySignHelper reports a changed day, using the
        // token stored in the object cache under "AccessToken".
        if (DailySignHelper.hasDayChanged()) {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            GiftSender.loadSignList(accessToken);
        }
        StatisticsHelper.recordEvent("startup", "startup", "startup", 1L);

        Class<?> clazz = LoginHelper.isLoggedIn() ? MainActivity.class : EntryLoginActivity.class;
        launchController = new ServerLaunchController(this, clazz, MainService.class);
        launchController.connect();
    }

    private n messageHandler = new n() {
        @Override
        public void a(Context context, a uMessage) {
            super.a(context, uMessage);
            // The message's q value is passed as both arguments to AppHelper.getClassByPackage.
            // When q is null or no class is found, the app restarts at EntryActivity instead.
            Class<?> clazz = uMessage.q == null ? null : AppHelper.getClassByPackage(uMessage.q, uMessage.q);
            if (uMessage.q == null || clazz == null) {
                // FLAG_ACTIVITY_NEW_TASK is required because the context handed to the handler
                // need not be an Activity, and Android requires this flag to start an activity
                // from a non-Activity context.
                context.startActivity(new Intent(context, EntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Intent intent = addPushMessageExtra(new Intent(context, clazz), uMessage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    };

    private static Intent addPushMessageExtra(Intent intent, a uMessage) {
        // A null intent or message returns the intent unchanged. Entries with a null key are
        // skipped, and null values are put as they are. The room's ids, level and live flag are
        // put in the types the room screens read them in.
        if (intent != null && uMessage != null && uMessage.r != null) {
            for (Map.Entry<String, String> entry : uMessage.r.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // parseLong and parseInt throw NumberFormatException on a null or non-numeric
                // value, and nothing here catches it. parseBoolean yields false for anything but
                // "true" (case ignored), so "yes" becomes false.
                if ("room_id".equals(key) || "star_id".equals(key)) {
                    intent.putExtra(key, Long.parseLong(value));
                } else if ("star_level".equals(key)) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if ("is_live".equals(key)) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (key != null) {
                    intent.putExtra(key, value);
                }
            }
        }
        return intent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // launchController is assigned at the end of onCreate; here it is asked to cancel any
        // start still pending once this screen is destroyed.
        launchController.cancelPendingStart();
    }
}

/*
 * Runs the launch flow. onCreate shows the entry layout and an optional channel logo taken from
 * assets. Once MainService is bound, onServiceBound may check a serial number. selectServerMode
 * then picks the test or formal server, and enterMainActivity loads the session and starts
 * MainActivity after a delay. The preference "last_server_is_test" remembers the previous choice;
 * switching to a different kind of server clears the image cache and every preference.
 */
package com.brirovio.android.beauty.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansabex.android.sdk.lib.util.EnvironmentUtils;
import com.brirovio.android.beauty.ImageDefaults;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.SerialNumberGenerator;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.UserDataStore;
import com.yixia.zi.widget.Toasts;

import java.io.IOException;
import java.io.InputStream;

public class EntryActivity extends BaseActivity {

    private void selectServerMode() {
        // In test mode the user chooses the server. Index 0, the first item, is the test server,
        // and the dialog cannot be cancelled.
        if (EnvironmentUtils.AppConfig.getInstance().isTestModeEnabled()) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.select_mode))
                    .setItems(new String[] { getResources().getString(R.string.test_server), getResources().getString(R.string.formal_server) }, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            ImageDefaults.setTestServer(which == 0);

                            // The new choice is compared with the stored one before the stored
                            // value is overwritten. For example, if the last run used formal and
                            // the user now picks test, false != true, so the state is reset.
                            if (TTShowApplication.getPreferences().getBoolean("last_server_is_test", false) != ImageDefaults.isTestServer()) {
                                resetServerState();
                            }

                            // Written after the reset, because clearing preferences would
                            // otherwise erase the flag just chosen.
                            TTShowApplication.getPreferences().edit().putBoolean("last_server_is_test", which == 0).commit();

                            dialog.dismiss();

                            enterMainActivity();
                        }
                    }).setCancelable(false).show();
        } else {

            // Without test mode, a stored true means the previous run used the test server, so the
            // state is reset. The reset also removes the flag, so it reads false on the next
            // launch.
            if (TTShowApplication.getPreferences().getBoolean("last_server_is_test", false)) {
                resetServerState();
            }

            enterMainActivity();
        }
    }

    final void resetServerState() {
        if (null != getService().getCacheManager()) {
            getService().getCacheManager().clearCache(0L);
        }
        // Clears every key in the preferences, not only the ones tied to the server.
        TTShowApplication.getPreferences().edit().clear().commit();
    }

    final void enterMainActivity() {
        // The session load starts at once; the activity switch waits 2500 ms on the main-thread
        // Handler.
        getService().loadSession();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent(EntryActivity.this, MainActivity.class);
                startActivity(mainIntent);
            }
        }, 2500);
    }

    private void checkSerialNumber() {
        String UDID = EnvironmentUtils.DeviceInfo.getDeviceId();

        // The stored serial lives in a file at the root of external storage, not in preferences,
        // so the clear in resetServerState does not remove it.
        final UserDataStore datastore = UserDataStore.load(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.user_data.xml");

        // The expected serial is derived from the device id, so it changes from one device to
        // another.
        final String serialNumber = SerialNumberGenerator.generate(UDID);

        // The prompt appears whenever the stored value is missing or differs from the derived
        // serial.
        if (!datastore.getString("serial_number", "").equals(serialNumber)) {
            final EditText editText = new EditText(this);
            new AlertDialog.Builder(this).setTitle(getText(R.string.pls_input_serial_number)).setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                    .setPositiveButton(getText(R.string.sure), new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            // Both sides are trimmed before comparing, so spaces around the input
                            // are accepted.
                            if (editText.getText().toString().trim().equals(serialNumber.toString().trim())) {
                                selectServerMode();
                                datastore.putString("serial_number", editText.getText().toString());
                                datastore.save();
                            } else {
                                TTShowApplication.showToast(getResources().getText(R.string.serial_number_error).toString(), Toasts.TYPE_ERROR);
                                // A wrong entry shows an error and opens a new dialog. Because the
                                // dialog cannot be cancelled, only a correct serial or Cancel
                                // leaves the loop.
                                checkSerialNumber();
                            }
                        }
                    }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog, final int whichButton) {
                    // Cancel exits the whole app instead of just closing this screen.
                    TTShowApplication.exitApp();
                }
            }).setCancelable(false).show();
        } else {
            selectServerMode();
        }

    }

    @Override
    protected final void onServiceBound() {
        super.onServiceBound();
        // The serial check runs only when the app config requires it; otherwise the flow goes
        // straight to server selection.
        if (EnvironmentUtils.AppConfig.getInstance().isSerialNumberRequired()) {
            checkSerialNumber();
        } else {
            selectServerMode();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_entry);

        ImageView channelLogo = (ImageView) findViewById(R.id.channel_logo);
        // The logo is hidden by default and shown only if a matching asset is found and decoded.
        channelLogo.setVisibility(View.GONE);

        try {
            AssetManager am = getAssets();
            // Lists the root of the assets and takes the first name starting with "channel_logo",
            // in the order the listing returns them.
            String files[] = am.list("");
            String logo = null;
            for (String s : files) {
                if (s.startsWith("channel_logo")) {
                    logo = s;
                    break;
                }
            }
            if (!TextUtils.isEmpty(logo)) {
                InputStream is = am.open(logo);
                final Bitmap bmp = BitmapFactory.decodeStream(is);
                channelLogo.setVisibility(View.VISIBLE);
                channelLogo.setImageBitmap(bmp);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

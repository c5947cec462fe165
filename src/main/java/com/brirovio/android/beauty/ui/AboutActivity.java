/*
 * Shows the about page. onCreate inflates the about layout into the content area of the shared
 * main layout. It sets up the title bar with a back image and a hidden right button, sends clicks
 * on each row to this activity, and prints the version. onClick dispatches on the view id: back
 * finishes the activity, update runs a check and records when it happened, feedback calls a_2.a,
 * and the website and twitter rows open a browser.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.EnvironmentUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.brirovio.android.beauty.AppUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.umeng.fb.a_2;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private void openUrl(final String url) {
        Uri uri = Uri.parse("http://" + url);
        LogUtils.debug("AboutActivity", "uri : " + uri.toString());
        // ACTION_VIEW with an http URI lets the system choose an app that can show the page.
        Intent rechargeIntent = new Intent(Intent.ACTION_VIEW, uri);
        this.startActivity(rechargeIntent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.id_top_left_btn:
                this.finish();
                break;

            case R.id.id_check_update:
                // The check time is recorded only after the check has been started. It is stored
                // under "previous_check_update_time" as epoch milliseconds, and commit writes it
                // synchronously.
                AppUtils.checkUpdate(this, true);
                SharedPreferences.Editor e = TTShowApplication.getPreferences().edit();
                e.putLong("previous_check_update_time", System.currentTimeMillis());
                e.commit();
                break;
            case R.id.id_feedback:
                a_2.a(this);
                break;
            case R.id.id_website:
                openUrl(getString(R.string.website));
                break;
            case R.id.id_twitter:
                openUrl(getString(R.string.twitter));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // Inflated with no parent, so the view's size comes from llp when it is added below, not
        // from the layout root's own parameters.
        View contentView = getLayoutInflater().inflate(R.layout.layout_about, null);
        final ViewGroup.LayoutParams llp =
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ((ViewGroup) findViewById(R.id.id_page_content)).addView(contentView, llp);

        // The right-side button and its divider line are hidden but still take up space, so the
        // title stays in the same position.
        findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title)).setText(R.string.about);
        ((ImageView) findViewById(R.id.id_top_left_btn)).setImageResource(R.drawable.img_back);
        // One listener, this activity, serves every clickable view; onClick tells them apart by
        // id.
        findViewById(R.id.id_top_left_btn).setOnClickListener(this);
        findViewById(R.id.id_check_update).setOnClickListener(this);
        findViewById(R.id.id_feedback).setOnClickListener(this);
        findViewById(R.id.id_website).setOnClickListener(this);
        findViewById(R.id.id_twitter).setOnClickListener(this);
        ((TextView) findViewById(R.id.id_version)).setText(EnvironmentUtils.AppConfig.getInstance().getVersionName() + " "
                + EnvironmentUtils.AppConfig.getInstance().getVersionCode());
    }
}

/*
 * Shows which account to recharge from a computer: the user's nickname and id, or the login prompt
 * when no user info is stored. It also shows the first-recharge tip. The only action is going back
 * to pick another method.
 */
package com.brirovio.android.beauty.pay_platform;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

/**
 * Recharge on a computer: no order is made here; the screen tells the user which account to
 * recharge on the web site.
 */
public class ComputerPayActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge_computer);
        findViewById(R.id.select_other_recharge).setOnClickListener(this);

        UserInfoResult user = UserInfoHelper.getUserInfo();
        TextView account = (TextView) findViewById(R.id.recharge_account);
        // With no stored user info, the login prompt is shown in place of the account.
        if (user != null) {
            account.setText(getString(R.string.recharge_computer_account, user.getData().getNickName(),
                    user.getData().getId()));
        } else {
            account.setText(R.string.please_login);
        }
        FirstRechargeAward.update(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_other_recharge) {
            finish();
        }
    }
}

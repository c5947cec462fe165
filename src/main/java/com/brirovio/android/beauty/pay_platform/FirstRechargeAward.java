/*
 * Fetches the first-recharge award with the cached access token, then shows or hides the
 * R.id.first_recharge_award view of the given pay screen. Every screen that calls update needs
 * that view in its layout.
 */
package com.brirovio.android.beauty.pay_platform;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.FirstRechargeAwardResult;
import com.brirovio.android.beauty.lib.request.RechargeRequest;
import com.brirovio.android.beauty.lib.util.CacheUtils;

/**
 * The first-recharge tip (R.id.first_recharge_award) of the pay screens.
 */
final class FirstRechargeAward {

    /**
     * Not instantiable; only the static update method is used.
     */
    private FirstRechargeAward() {
    }

    /**
     * Shows the tip only when the flag is set and the info array is non-empty. Otherwise, and on
     * request error, the tip is hidden.
     */
    static void update(final Activity activity) {
        // The token is read from the object cache under "AccessToken" and cast to String. Until
        // the answer arrives, the tip keeps the visibility its layout gives it.
        RechargeRequest.getFirstRechargeAward((String) CacheUtils.getObjectCache().get("AccessToken"))
                .execute(new RequestCallback<FirstRechargeAwardResult>() {
                    @Override
                    public void onSuccess(FirstRechargeAwardResult result) {
                        // Both a set flag and at least one piece are needed; an empty array hides
                        // the tip just as a cleared flag does.
                        if (result.getData().ismFlag() && result.getData().getmInfo().length != 0) {
                            String tip = "";
                            // The pieces are joined with no separator.
                            for (String info : result.getData().getmInfo()) {
                                tip += info;
                            }
                            ((TextView) activity.findViewById(R.id.first_recharge_award)).setText(tip);
                            activity.findViewById(R.id.first_recharge_award).setVisibility(View.VISIBLE);
                        } else {
                            activity.findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(FirstRechargeAwardResult result) {
                        activity.findViewById(R.id.first_recharge_award).setVisibility(View.GONE);
                    }
                });
    }
}

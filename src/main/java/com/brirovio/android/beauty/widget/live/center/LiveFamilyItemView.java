/*
 * Shows one family's badge, name and total cost as a row, and on click opens that family's detail
 * screen for logged-in users or the login dialog for everyone else.
 */
package com.brirovio.android.beauty.widget.live.center;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.lib.model.LiveFamilyRankResult;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;

public class LiveFamilyItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by setFamily and read by onClick, so setFamily must run before the row can be clicked.
     */
    private LiveFamilyRankResult.Data family;

    public LiveFamilyItemView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);

        setOnClickListener(this);
    }

    /**
     * The child views are looked up on every call, so the row's layout must already be inflated;
     * the total cost is turned into text by concatenating it with an empty string.
     */
    public final void setFamily(LiveFamilyRankResult.Data family) {
        this.family = family;
        ((TextView) findViewById(R.id.badge_name)).setText(family.getBadgeName());
        ((TextView) findViewById(R.id.family_name)).setText(family.getFamilyName());
        ((TextView) findViewById(R.id.spend_count)).setText("" + family.getTotalCost());
    }

    @Override
    public void onClick(View view) {
        if (LoginHelper.isLoggedIn()) {
            Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
            // The extras carry the family's id, name, badge name and its time stamp, the last
            // under the key family_create_date.
            intent.putExtra("family_id", family.getId());
            intent.putExtra("family_name", family.getFamilyName());
            intent.putExtra("family_create_date", family.getTimeStamp());
            intent.putExtra("family_badge_name", family.getBadgeName());
            getContext().startActivity(intent);
        } else {
            AppHelper.showLoginDialog(getContext());
        }
    }
}

/*
 * Shows a menu of payment methods in which each button opens its own payment activity, plus a
 * notice banner loaded by a server request. The first notice entry supplies both the banner text
 * and a URL kept in a static field. A click on the banner passes that URL to BannerActivity along
 * with a title.
 */
package com.brirovio.android.beauty.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.BannerActivity;
import com.brirovio.android.beauty.lib.model.PublicInformResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;

public class PayActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {

	/**
	 * Static, so it outlives any one instance and keeps the URL from the most recent successful
	 * notice request.
	 */
	private static String urlRechargeAward;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.pay_by_alipay:
			this.startActivity(new Intent(this, AlipayActivity.class));
			break;
		case R.id.pay_by_bank_card:
			this.startActivity(new Intent(this, UPPayActivity.class));
			break;
		case R.id.pay_by_handset_card:
			this.startActivity(new Intent(this, HandsetCardPayActivity.class));
			break;
		case R.id.pay_by_tenpay:
			this.startActivity(new Intent(this, TenpayActivity.class));
			break;
		case R.id.pay_by_handset:
			this.startActivity(new Intent(this, SmsPayActivity.class));
			break;
		case R.id.pay_by_game_card:
			this.startActivity(new Intent(this, GameCardPayActivity.class));
			break;
		case R.id.pay_by_computer:
			this.startActivity(new Intent(this, ComputerPayActivity.class));
			break;
		// Opens the page only when a URL has been stored; an empty string leaves the click without
		// effect.
		case R.id.id_recharge_award:
			if (!PayActivity.urlRechargeAward.equals("")) {
				Intent intent = new Intent(this, BannerActivity.class);
				intent.putExtra("click_url", PayActivity.urlRechargeAward);
				intent.putExtra("title",
						this.getString(R.string.recharge_award_title));
				this.startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.all_pay);
		this.findViewById(R.id.pay_by_alipay).setOnClickListener(this);
		this.findViewById(R.id.pay_by_tenpay).setOnClickListener(this);
		this.findViewById(R.id.pay_by_bank_card).setOnClickListener(this);
		this.findViewById(R.id.pay_by_handset).setOnClickListener(this);
		this.findViewById(R.id.pay_by_handset_card).setOnClickListener(this);
		this.findViewById(R.id.pay_by_game_card).setOnClickListener(this);
		this.findViewById(R.id.pay_by_computer).setOnClickListener(this);
		this.findViewById(R.id.id_recharge_award).setOnClickListener(this);

		// Runs on each creation, so the banner reflects the notice current when the screen opens.
		this.requestPublicInform();
	}

	/**
	 * Uses only the first entry of the list. With no usable entry the banner and its padding
	 * become INVISIBLE and still take up space, while a failed request makes them GONE so the
	 * layout closes up.
	 */
	private void requestPublicInform() {
		PublicInformRequest.getPublicInform().execute(new RequestCallback() {

			@Override
			public void onSuccess(BaseResult baseResult) {
				PublicInformResult publicInform = (PublicInformResult) baseResult;
				if ((publicInform.getDataList().size() > 0)
						&& (publicInform.getDataList().get(0) != null)) {
					String info = ((PublicInformResult.Data) publicInform
							.getDataList().get(0)).getmMsg();
					PayActivity.urlRechargeAward = ((PublicInformResult.Data) publicInform
							.getDataList().get(0)).getmUrl();
					((TextView) PayActivity.this
							.findViewById(R.id.id_recharge_award))
							.setText(info);
					PayActivity.this.findViewById(R.id.id_recharge_award)
							.setVisibility(View.VISIBLE);
					PayActivity.this.findViewById(R.id.view_banner_padding)
							.setVisibility(View.VISIBLE);
				} else {
					PayActivity.this.findViewById(R.id.id_recharge_award)
							.setVisibility(View.INVISIBLE);
					PayActivity.this.findViewById(R.id.view_banner_padding)
							.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				PayActivity.this.findViewById(R.id.id_recharge_award)
						.setVisibility(View.GONE);
				PayActivity.this.findViewById(R.id.view_banner_padding)
						.setVisibility(View.GONE);
			}
		});
	}
}

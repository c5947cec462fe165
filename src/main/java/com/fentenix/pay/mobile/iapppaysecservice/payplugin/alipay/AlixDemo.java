/*
 * Shows a fixed catalog of 20 goods in a ListView and, when one is tapped, builds an order string
 * for it and hands that string to PaymentSender. onCreate runs EnvironmentChecker, fills a
 * GoodsCatalog by hand, and binds its items list to a GoodsAdapter that backs the list.
 * onItemClick checks the environment again and requires the partner and seller flags. It then
 * joins key="value" pairs with "&", appends an RSA sign over them, and shows a progress dialog if
 * sending succeeds. The progressDialog field is shared by onItemClick, dismissProgress and
 * onDestroy, and MessageHandler receives this activity when the handler field is initialised.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fentenix.pay.mobile.iapppaysecservice.utils.ResourceUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class AlixDemo extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Log tag used by the Log.v calls in onCreate and onDestroy.
	 */
	static String logTag = "AppDemo4";

	/**
	 * Raw list of GoodsCatalog.Goods objects; onItemClick casts each get(position) back to Goods,
	 * so the list must hold nothing else.
	 */
	ArrayList goodsList;

	/**
	 * 商品列表
	 */
	ListView listView = null;
	GoodsAdapter adapter = null;

	/**
	 * 支付对话框
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * 传给支付请求的Handler
	 */
	private Handler handler = new MessageHandler(this);

	/**
	 * 关闭支付进度对话框
	 */
	final void dismissProgress() {
		// Nulls the field after dismissing so a repeated call does nothing; any exception from
		// dismiss is printed and swallowed.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 首先执行检测
		Log.v(logTag, "onCreate");
		// The boolean returned here is ignored; onItemClick repeats the check and only proceeds
		// when it returns true.
		new EnvironmentChecker(this).check();

		// 创建与服务器交易的商品列表

		GoodsCatalog catalog = new GoodsCatalog();

		// Goods is an inner class, so each item is created through this catalog instance; every
		// item gets the price "一口价:0.01", which onItemClick later strips to the bare amount.
		GoodsCatalog.Goods g0 = catalog.new Goods();
		g0.title = "123456";
		g0.body = "2010新款NIKE 耐克902第三代板鞋 耐克男女鞋 386201 白红";
		g0.price = "一口价:0.01";
		g0.quantity = 30;
		catalog.items.add(g0);

		GoodsCatalog.Goods g1 = catalog.new Goods();
		g1.title = "魅力香水";
		g1.body = "新年特惠 adidas 阿迪达斯走珠 香体止汗走珠 多种香型可选";
		g1.price = "一口价:0.01";
		g1.quantity = 30;
		catalog.items.add(g1);

		GoodsCatalog.Goods g3 = catalog.new Goods();
		g3.title = "珍珠项链";
		g3.body = "【2元包邮】韩版 韩国 流行饰品太阳花小巧雏菊 珍珠项链2M15";
		g3.price = "一口价:0.01";
		g3.quantity = 30;
		catalog.items.add(g3);

		GoodsCatalog.Goods g4 = catalog.new Goods();
		g4.title = "三星 原装移动硬盘";
		g4.body = "三星 原装移动硬盘 S2 320G 带加密 三星S2 韩国原装 全国联保";
		g4.price = "一口价:0.01";
		g4.quantity = 30;
		catalog.items.add(g4);

		GoodsCatalog.Goods g5 = catalog.new Goods();
		g5.title = "发箍发带";
		g5.body = "【肉来来】超热卖 百变小领巾 兔耳朵布艺发箍发带";
		g5.price = "一口价:0.01";
		g5.quantity = 30;
		catalog.items.add(g5);

		GoodsCatalog.Goods g6 = catalog.new Goods();
		g6.title = "台版N97I";
		g6.body = "台版N97I 有迷你版 双卡双待手机 挂QQ JAVA 炒股 来电归属地 同款比价 ";
		g6.price = "一口价:0.01";
		g6.quantity = 30;
		catalog.items.add(g6);

		GoodsCatalog.Goods g7 = catalog.new Goods();
		g7.title = "苹果手机";
		g7.body = "山寨国产红苹果手机 Hiphone I9 JAVA QQ后台 飞信 炒股 UC";
		g7.price = "一口价:0.01";
		g7.quantity = 30;
		catalog.items.add(g7);

		GoodsCatalog.Goods g8 = catalog.new Goods();
		g8.title = "蝴蝶结";
		g8.body = "【饰品实物拍摄】满30包邮 三层绸缎粉色 蝴蝶结公主发箍多色入";
		g8.price = "一口价:0.01";
		g8.quantity = 30;
		catalog.items.add(g8);

		GoodsCatalog.Goods g9 = catalog.new Goods();
		g9.title = "韩版雪纺";
		g9.body = "饰品批发价 韩版雪纺纱圆点布花朵 山茶玫瑰花 发圈胸针两用 6002";
		g9.price = "一口价:0.01";
		g9.quantity = 30;
		catalog.items.add(g9);

		GoodsCatalog.Goods g10 = catalog.new Goods();
		g10.title = "五皇纸箱";
		g10.body = "加固纸箱 会员包快递拍好去运费冲纸箱首个五皇";
		g10.price = "一口价:0.01";
		g10.quantity = 30;
		catalog.items.add(g10);

		GoodsCatalog.Goods g11 = catalog.new Goods();
		g11.title = "MF唱片";
		g11.body = "【正版】MF唱片 HIFI毒药4 毒药涅磐再造 海洛 因新4号HD天碟1CD";
		g11.price = "一口价:0.01";
		g11.quantity = 30;
		catalog.items.add(g11);

		GoodsCatalog.Goods g12 = catalog.new Goods();
		g12.title = "学习机";
		g12.body = "六人行老友记friends全10季英语学习机版 MP3版子精读笔记";
		g12.price = "一口价:0.01";
		g12.quantity = 30;
		catalog.items.add(g12);

		GoodsCatalog.Goods g13 = catalog.new Goods();
		g13.title = "联华卡";
		g13.body = "联华OK卡，特价供应联华卡，联华OK卡，积点卡982折 卡密或代充";
		g13.price = "一口价:0.01";
		g13.quantity = 30;
		catalog.items.add(g13);

		GoodsCatalog.Goods g14 = catalog.new Goods();
		g14.title = "粽子批发";
		g14.body = "嘉兴粽子批发团购真真老老之大肉粽";
		g14.price = "一口价:0.01";
		g14.quantity = 30;
		catalog.items.add(g14);

		GoodsCatalog.Goods g15 = catalog.new Goods();
		g15.title = "话费充值";
		g15.body = "【四钻信誉】北京移动30元 电脑全自动充值 1到10分钟内到账";
		g15.price = "一口价:0.01";
		g15.quantity = 30;
		catalog.items.add(g15);

		GoodsCatalog.Goods g16 = catalog.new Goods();
		g16.title = "短袖T恤";
		g16.body = "爱马仕男装短袖T恤2010新款时尚夏装韩版男士T恤正品原单圆领修身";
		g16.price = "一口价:0.01";
		g16.quantity = 30;
		catalog.items.add(g16);

		GoodsCatalog.Goods g17 = catalog.new Goods();
		g17.title = "田园沙发";
		g17.body = "环保 韩式田园沙发/布艺沙发/现代沙发/特价田园沙发<可定做>";
		g17.price = "一口价:0.01";
		g17.quantity = 30;
		catalog.items.add(g17);

		GoodsCatalog.Goods g18 = catalog.new Goods();
		g18.title = "夏季登山鞋";
		g18.body = "8071男女士专柜正品夏季户外防滑鞋户外鞋登山鞋徒步鞋防水透气灰";
		g18.price = "一口价:0.01";
		g18.quantity = 30;
		catalog.items.add(g18);

		GoodsCatalog.Goods g19 = catalog.new Goods();
		g19.title = "精品娃娃";
		g19.body = "宜家宜精品娃娃，超柔短毛绒海豚抱枕 75厘米 全国包邮";
		g19.price = "一口价:0.01";
		g19.quantity = 30;
		catalog.items.add(g19);

		GoodsCatalog.Goods g20 = catalog.new Goods();
		g20.title = "HTC G5 谷歌G5";
		g20.body = "HTC G5 谷歌G5 Google G5 先验货后付款 支票刷卡 易人在线";
		g20.price = "一口价:0.01";
		g20.quantity = 30;
		catalog.items.add(g20);

		// goodsList and the adapter share catalog.items, so the position passed to onItemClick
		// indexes the same item that was tapped.
		goodsList = catalog.items;
		adapter = new GoodsAdapter(goodsList);
		// The list view is built in code and is the entire content view, so no layout resource is
		// involved.
		listView = new ListView(this);
		setContentView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

	}

	/**
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key; every other key returns false without
		// calling super, so the default Activity key handling never runs for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String tag = logTag;
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(logTag, "onDestroy");
		try {
			// When no dialog is showing the field is null, and the resulting NullPointerException
			// lands in the catch, so destruction carries on.
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据选中的商品发起支付
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// A fresh checker runs on every tap; when check returns false nothing else happens here.
		EnvironmentChecker checker = new EnvironmentChecker(this);
		if (checker.check()) {
			boolean isPartnerKeyValid = "".length() > 0;
			boolean isSendernKeyValid = "".length() > 0;
			boolean isValid = (isPartnerKeyValid && isSendernKeyValid);
			// If either flag is false no order is built, and a hint dialog with the pay_title_icon
			// resource is shown instead.
			if (!isValid) {
				DialogUtil.showDialog(this, "提示","缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",ResourceUtil.getResourceId("pay_title_icon"));
			} else {
				try {
					String strOrderInfo = "partner=" + "\"" + ""
							+ "\"";
					strOrderInfo += "&";
					strOrderInfo += "seller=" + "\"" + "" + "\"";
					strOrderInfo += "&";
					// Example: time "0315142530" followed by nextInt() 123456789 gives
					// "0315142530123456789", which is cut to the first 15 characters,
					// "031514253012345".
					strOrderInfo += "out_trade_no="
							+ "\""
							+ (new SimpleDateFormat("MMddHHmmss")
									.format(new Date())+new Random().nextInt())
									.substring(0,15) + "\"";
					strOrderInfo += "&";
					strOrderInfo += "subject="
							+ "\"" + ((GoodsCatalog.Goods) goodsList.get(position)).title + "\"";
					strOrderInfo += "&";
					strOrderInfo += "body=" + "\"" + ((GoodsCatalog.Goods) goodsList.get(position)).body
							+ "\"";
					strOrderInfo += "&";
					// The "一口价:" prefix is stripped, so "一口价:0.01" becomes total_fee "0.01".
					strOrderInfo += "total_fee="
							+ "\""
							+ ((GoodsCatalog.Goods) goodsList.get(position)).price.replace("一口价:",
									"") + "\"";
					strOrderInfo += "&";
					strOrderInfo += "notify_url=\"http://notify.example/index.jsp\"";
					// The signature covers every pair built so far, up to notify_url; it is
					// URL-encoded and wrapped in quotes, and the sign and sign_type pairs
					// themselves lie outside the signed text.
					strOrderInfo += "&sign=" + "\""
							+ URLEncoder.encode(OrderSigner.sign(strOrderInfo, "")) + "\"&sign_type=\"RSA\"";

					// Only a true result from send opens the progress dialog; dismissProgress
					// first closes any dialog left from an earlier tap so just one is tracked.
					if (new PaymentSender().send(strOrderInfo, handler,this)) {
						dismissProgress();
						progressDialog = DialogUtil.showProgressDialog(this, "正在支付");
					}
				} catch (Exception e) {
					// Any exception from building, signing or sending shows the
					// pay_remote_call_failed toast and opens no dialog.
					Toast.makeText(
							AlixDemo.this,
							ResourceUtil.getIdentifier(this, "string",
									"pay_remote_call_failed"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed and does nothing else.
		return false;
	}

	/**
	 * Routes a dialog cancel to the held activity's onKeyDown as a back key with a null event;
	 * with AlixDemo that finishes the activity, and its onKeyDown never reads the event.
	 */
	static final class CancelListener implements
			DialogInterface.OnCancelListener {
		Activity activity;

		CancelListener(Activity context) {
			activity = context;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	};
}

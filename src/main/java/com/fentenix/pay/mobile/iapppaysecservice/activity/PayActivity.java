/*
 * Runs one payment session from the caller's intent to a signed result and a stored transaction
 * record. onCreate reads and checks the order extras, then checkLocalPricing can end the session
 * from a per-device cache; otherwise a loader and config thread start the remote flow. Pricing,
 * order, confirm and query calls go through PayService with task objects that call back into this
 * activity, and result polling is driven by queryHandler using the retry and delay values set
 * here. The fields are shared state that those tasks and listeners read and write. Every exit goes
 * through finishWithResult, which sets resultCode for onDestroy to write the record and flush
 * PaySdk.
 */
package com.fentenix.pay.mobile.iapppaysecservice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pay.stat.PayRecord;
import com.fentenix.pay.stat.PayRecordWriter;
import com.fentenix.pay.stat.PaySdk;
import com.fentenix.pay.mobile.protocol.model.PayAccount;
import com.fentenix.pay.mobile.protocol.model.PayWare;
import com.fentenix.pay.mobile.protocol.request.CardChargeRequest;
import com.fentenix.pay.mobile.protocol.request.ConfirmPayRequest;
import com.fentenix.pay.mobile.protocol.request.PayOrderRequest;
import com.fentenix.pay.mobile.protocol.request.PayQueryRequest;
import com.fentenix.pay.mobile.protocol.request.PricingRequest;
import com.fentenix.pay.mobile.protocol.response.PayOrder;
import com.fentenix.pay.mobile.iapppaysecservice.AppContext;
import com.fentenix.pay.mobile.iapppaysecservice.PayLoader;
import com.fentenix.pay.mobile.iapppaysecservice.activity.handler.QueryHandler;
import com.fentenix.pay.mobile.iapppaysecservice.activity.handler.transition.PageTransition;
import com.fentenix.pay.mobile.iapppaysecservice.activity.model.PageInfo;
import com.fentenix.pay.mobile.iapppaysecservice.activity.view.PageStack;
import com.fentenix.pay.mobile.iapppaysecservice.activity.view.PageView;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayPluginManager;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.upomp.PayResultParser;
import com.fentenix.pay.mobile.iapppaysecservice.service.PayService;
import com.fentenix.pay.mobile.iapppaysecservice.task.RequestTask;
import com.fentenix.pay.mobile.iapppaysecservice.theme.drawable.ThemeDrawables;
import com.fentenix.pay.mobile.iapppaysecservice.ui.PayAlertDialog;
import com.fentenix.pay.mobile.iapppaysecservice.ui.PayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.ui.TwoButtonDialogBuilder;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DimensionUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.Logger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefStore;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PricingCache;
import com.fentenix.pay.mobile.iapppaysecservice.utils.QueryResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ResourceLoader;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ResourceUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.VersionUtil;
import com.unionpay.upomp.bypay.util.UPOMP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PayActivity extends Activity
{
    /**
     * Called on a successful return from the recharge screen (request 599) once the balance has
     * been raised; may be null, in which case nothing is notified.
     */
    public PayCallback                 payCallback;
    RelativeLayout                     rootLayout;
    PageView                           pageView;
    private String                     exOrderNo;
    private String                     notifyUrl;
    private String                     appUseSeq;
    private String                     transSign;
    /**
     * Set only by finishWithResult; onDestroy reads it and treats 1001 as success and any other
     * value, including the default 0, as failure.
     */
    private int                        resultCode;
    /**
     * Separate preference file read by finishWithResult for the two signing keys; opened in
     * onCreate, so it is null until then.
     */
    PrefStore                          tmpKeyStore;
    /**
     * This and the next three fields are filled from the local pricing cache by checkLocalPricing;
     * pricingCount stays 0 when no cache entry was parsed and is sent as-is in the remote pricing
     * request.
     */
    int                                pricingType;
    int                                remainCount;
    String                             pricingTime;
    private int                        pricingCount;
    PayDialog                          dialog;
    private PayLoader                  payLoader;
    /**
     * True when the cached pricing ended the session in onCreate; onDestroy then marks the record
     * as local and skips all order fields.
     */
    private boolean                    useLocalPricing;
    /**
     * Reset to queryMaxTimes each time a result or charge query is started; queryHandler and the
     * query tasks consume it.
     */
    int                                queryRemainTimes;
    int                                queryMaxTimes;
    Date                               startTime;
    Date                               endTime;
    public String                      appId;
    public int                         chargePoint;
    public int                         quantity;
    public String                      signValue;
    public String                      cpPrivateInfo;
    public int                         price;
    public PageStack                   pageStack;
    public int                         chargeAmount;
    public PayOrder                    payOrder;
    public PayAccount                  payAccount;
    public int                         payType;
    public PayWare                     selectedWare;
    public int                         accountBalance;
    public int                         amount;
    public PrefStore                   secureStore;
    public String                      cardNumber;
    public String                      fastPayType;
    public boolean                     pending;
    public boolean                     leadRegDone    = false;
    public String                      remark         = "";
    public String                      encryptKey     = "";
    public String                      pendingMsg     = "";
    public String                      acId           = "";
    public ArrayList                   wareList       = new ArrayList();
    private ArrayList                  regFeeTypes    = new ArrayList();
    /**
     * -1 until showPageView builds the PageView, then 0; onKeyDown only delegates the back key to
     * pageView while this is 0.
     */
    int                                pageState      = -1;
    boolean                            firstLoad      = true;
    public boolean                     enabled        = true;
    public ArrayList                   cacheList      = new ArrayList();
    public boolean                     leadRegShown   = false;
    public boolean                     mustLeadReg    = false;
    public boolean                     hasUnavailable = false;
    public boolean                     busy           = false;
    public boolean                     finishing      = false;
    /**
     * True only while the optional lead-registration dialog from checkLeadReg is up, so the back
     * key then ends the session as a success instead of asking to exit.
     */
    private boolean                    leadRegShowing = false;
    /**
     * Built with this activity, so polling messages it posts act on this instance's fields.
     */
    QueryHandler                       queryHandler   = new PayQueryHandler(this);

    /**
     * Bundles a page's view, title and callback without any validation; null values are stored as
     * given.
     */
    public static PageInfo newPageInfo(View view, String title, ViewCallback callback)
    {
        PageInfo pageInfo = new PageInfo();
        pageInfo.view = view;
        pageInfo.title = title;
        pageInfo.callback = callback;
        return pageInfo;
    }

    /**
     * Does nothing when the parent has no titlebar view; when it does, the logo and title views
     * are assumed to exist and a missing one would throw NullPointerException.
     */
    public static void setTitle(View parent, String title)
    {
        View tBar = parent.findViewById(ResourceUtil.getViewId("titlebar"));
        if (tBar != null)
        {
            ImageView ivPayLogo = (ImageView) tBar.findViewById(ResourceUtil.getViewId("pay_logo"));
            ivPayLogo.setImageDrawable(ResourceUtil.getDrawable("pay_logo"));
            TextView textView = (TextView) parent.findViewById(ResourceUtil.getViewId("t_title"));
            textView.setText(title);
        }
    }

    /*
     * Downloads the resource package for the current channel and unpacks it into the files directory.
     */
    static void downloadResources(PayActivity activity)
    {
        // Kept outside the try so the finally block can close whichever streams were opened before
        // a failure.
        InputStream stream = null;
        FileOutputStream outStream = null;
        // Base endpoint; the query string is appended to this same buffer, so url, channelQuery,
        // query and fullUrl all refer to one StringBuffer.
        StringBuffer url = new StringBuffer("http://config.example:8888/qryConfig/payment/notifyCallBackUrl");
        String channel = AppContext.getInstance().getChannel();
        VersionUtil.getInstance();
        String generalVer = VersionUtil.getGeneralVersion("Version");
        VersionUtil.getInstance();
        String innerVer = VersionUtil.getInnerVersion("Version");
        Logger.log("PayActivity", "getResourceUrl()", "channel = " + channel + "  generalVer = " + generalVer + "  innerVer = " + innerVer);
        StringBuffer query;
        // A non-general channel sends its channel id plus either the general version or, if that
        // is empty, the inner version; the general channel sends only one version parameter, under
        // a different name.
        if (!channel.equals("general"))
        {
            StringBuffer channelQuery = url.append("?channelid=").append(channel);
            query = generalVer != null && !TextUtils.isEmpty(generalVer) ? channelQuery.append("&channelversion=").append(generalVer)
                    : channelQuery.append("&innerversion=").append(innerVer);
        }
        else
        {
            query = generalVer != null && !TextUtils.isEmpty(generalVer) ? url.append("?outdefversion=").append(generalVer)
                    : url.append("?innerversion=").append(innerVer);
        }
        // Terminal id and app id are appended in every branch, so the request always ends with
        // these two parameters.
        StringBuffer fullUrl = query.append("&terminalid=").append(DeviceUtil.getTerminalId(activity)).append("&waresid=").append(activity.appId);
        Logger.log("PayActivity", "getResourceUrl()", "ResourceUrl = " + fullUrl.toString());
        HttpGet get = new HttpGet(fullUrl.toString());
        try
        {
            HttpResponse response = new DefaultHttpClient().execute(get);
            Logger.log("PayActivity", "getResourcesFile()", "get Res StatusCode = " + response.getStatusLine().getStatusCode()
                    + "(200: download 204:SUCCESS other: fail)");
            // 200 means a package was returned and must be unpacked, 204 means nothing new is
            // needed; both leave resourceState at 1, anything else sets 99.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                // getTempZipPath returns an empty string if it cannot create the file, and opening
                // that path would throw, which is caught below as an IOException.
                outStream = new FileOutputStream(getTempZipPath());
                stream = response.getEntity().getContent();
                if (stream == null)
                {
                    throw new RuntimeException("stream is null");
                }
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns 0 or -1; a read of 0 also ends the
                // copy.
                while (true)
                {
                    int read = stream.read(buffer);
                    if (read <= 0)
                    {
                        break;
                    }
                    outStream.write(buffer, 0, read);
                }
                String filesDir = AppContext.getInstance().getContext().getFilesDir().getAbsolutePath();
                File zipFile = new File(getTempZipPath());
                DeviceUtil.unzip(zipFile, filesDir);
                Logger.log("PayActivity", "getResourcesFile()", "upZipFile success!!!!");
                // The archive is removed only after a successful unzip; resources are reloaded
                // only if the unpacked path actually exists.
                zipFile.delete();
                if (new File(ResourceUtil.getResourcePath()).exists())
                {
                    ResourceLoader.load(ResourceUtil.getResourcePath());
                }
                AppContext.resourceState = 1;
            }
            else if (response.getStatusLine().getStatusCode() == 204)
            {
                AppContext.resourceState = 1;
            }
            else
            {
                AppContext.resourceState = 99;
            }
        }
        catch (ClientProtocolException exception)
        {
            AppContext.resourceState = 99;
        }
        catch (IOException exception)
        {
            AppContext.resourceState = 99;
        }
        finally
        {
            // A failure while closing also sets resourceState to 99, even after a download that
            // had already set it to 1.
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
                if (outStream != null)
                {
                    outStream.close();
                }
            }
            catch (IOException exception)
            {
                AppContext.resourceState = 99;
            }
        }
    }

    static void sendChargeQuery(PayActivity activity, CardChargeRequest request, RequestTask task, int times)
    {
        PayService.getInstance().sendChargeQuery(activity, request, task, times);
    }

    static void sendPayResultQuery(PayActivity activity, PayQueryRequest request, RequestTask task, int times)
    {
        PayService.getInstance().sendPayResultQuery(activity, request, task, times);
    }

    /**
     * Only stores the balance; the page is not refreshed here.
     */
    static void refreshAccountInfo(PayActivity activity, int balance)
    {
        Logger.log("PayActivity", "freshAccountInfo()", "start fresh account info");
        activity.accountBalance = balance;
    }

    /**
     * Always returns false after clearing firstLoad, so a caller can use it directly as a result
     * value.
     */
    static boolean disableFirstLoad(PayActivity activity)
    {
        activity.firstLoad = false;
        return false;
    }

    /**
     * Discards every view in the root layout before building the page view, and sets pageState to
     * 0 so that the back key is handed to the new page.
     */
    static void showPageView(PayActivity activity)
    {
        activity.rootLayout.removeAllViews();
        activity.pageState = 0;
        activity.pageView = new PageView(activity, activity.rootLayout);
        activity.pageView.show();
    }

    /**
     * Needs payOrder and payAccount to be set by the earlier order flow; a null value in either
     * throws before anything is sent.
     */
    final void submitOrder()
    {
        PayOrderRequest orderRequest = new PayOrderRequest();
        orderRequest.setOrderId(payOrder.getOrderId());
        orderRequest.setAccountId(payAccount.getAccountId());
        orderRequest.setExOrderNo(exOrderNo);
        orderRequest.setAcid(acId);
        orderRequest.setAmount(amount);
        orderRequest.prepare();
        // PayingRequestTask receives this activity twice, as context and as the owner it reports
        // back to, together with the progress string resource.
        PayService.getInstance().sendPayOrder(this, orderRequest, new PayingRequestTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_paying")));
    }

    private boolean checkLocalPricing()
    {
        // Starts as an empty string so that a failure reading the device key falls into the early
        // return below.
        String pricingKey = "";
        try
        {
            pricingKey = PricingCache.getInstance().getDeviceKey();
        }
        catch (Exception exception)
        {}
        if ("".equals(pricingKey))
        {
            return false;
        }
        if (pricingKey == null)
        {
            return false;
        }
        // The device key is split on '|': a two-part key counts as unchanged only when no IMSI is
        // present and its first part equals the terminal id; a three-part key needs a present IMSI
        // matching the second part and a terminal id matching the first.
        String[] is = pricingKey.split("\\|");
        boolean deviceChanged = false;
        if (is.length == 2)
        {
            if (!TextUtils.isEmpty(DeviceUtil.getImsi(this)) || !DeviceUtil.getTerminalId(this).equals(is[0]))
            {
                deviceChanged = true;
            }
        }
        else if (is.length == 3)
        {
            if (TextUtils.isEmpty(DeviceUtil.getImsi(this)) || !is[0].equals(DeviceUtil.getTerminalId(this)) || !is[1].equals(DeviceUtil.getImsi(this)))
            {
                deviceChanged = true;
            }
        }
        else
        {
            deviceChanged = true;
        }
        // On a device change the pricing cache is cleared and re-keyed, but the fee entry in
        // secureStore is still read below.
        if (deviceChanged)
        {
            Logger.log("PayActivity", "localPricing()", "device dc changed...");
            PricingCache.getInstance().clear();
            PricingCache.getInstance().saveDeviceKey(this);
        }
        // The first run without the marker clears the whole secure store and writes the marker, so
        // no cached entry can be used on that run.
        if (!"local_cache_flag".equals(secureStore.getString("local_cache_flag", "")))
        {
            secureStore.clear();
            secureStore.putString("local_cache_flag", "local_cache_flag");
            return false;
        }
        // Entries are kept per app and charge point, for example appId "A" and charge point 3 use
        // the key "A|3".
        String cp_fee_key = appId + "|" + chargePoint;
        String feeCache = secureStore.getSecureString(cp_fee_key, "");
        if (feeCache == null || "".equals(feeCache))
        {
            return false;
        }
        // cache entry: type|remaining|time|count|hour
        String feeCaches[] = feeCache.split("\\|");
        Logger.log("PayActivity", "localPricing()", "fee cache size = " + feeCaches.length);
        // Only a five-part entry is used; any other shape removes the entry. The fifth part must
        // have at least 8 characters, because its first 8 are compared as the yyyyMMdd date.
        if (feeCaches != null && feeCaches.length == 5)
        {
            pricingType = Integer.parseInt(feeCaches[0]);
            remainCount = Integer.parseInt(feeCaches[1]);
            pricingTime = feeCaches[2];
            pricingCount = Integer.parseInt(feeCaches[3]);
            String pricingDate = feeCaches[4].substring(0, 8);
            String pricingHour = feeCaches[4];
            String dateInfo = "pricingDate = " + pricingDate + ", hour = " + pricingHour;
            // The per-entry use limit comes from "MaxLocCheck" and defaults to 5; a non-numeric
            // stored value makes the parseInt calls below throw.
            String maxQueryTimes = "5";
            try
            {
                maxQueryTimes = secureStore.getString("MaxLocCheck", "5");
            }
            catch (Exception exception1)
            {}
            switch (pricingType)
            {
            // These types never allow local pricing, so the remote flow always runs for them.
            case 0:
            case 2:
            case 7:
            case 8:
                return false;

            case 1:
            case 3:
            case 4:
            {
                String curDate = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
                if (pricingCount < Integer.parseInt(maxQueryTimes) && curDate.equals(pricingDate))
                {
                    break;
                }
                return false;
            }

            // Type 5 ends the session at once and never updates the entry, so it has no use limit.
            case 5:
                if (!secureStore.getBoolean("tip"))
                {
                    showDialog(1001);
                }
                else
                {
                    finishWithResult(1001);
                }
                return true;

            // Usable while uses remain and the use limit is not reached. For example, remaining 3,
            // count 1 and limit 5 passes, and the entry is rewritten with remaining 2 and count 2.
            case 6:
            case 100:
                if (remainCount > 0 && pricingCount < Integer.parseInt(maxQueryTimes))
                {
                    break;
                }
                return false;

            // Usable only while the current hour string equals the stored fifth part exactly, and
            // under the use limit.
            case 101:
            {
                String curTime = StringUtil.getCurrentHour();
                if (pricingCount < Integer.parseInt(maxQueryTimes) && curTime.equals(pricingHour))
                {
                    break;
                }
                return false;
            }

            default:
                return false;
            }
            // Each local use decrements the remaining count and increments the use count; the time
            // and hour parts are written back unchanged.
            String cacheStr = pricingType + "|" + (remainCount - 1) + "|" + pricingTime + "|" + (pricingCount + 1) + "|" + pricingHour;
            secureStore.putSecureString(cp_fee_key, cacheStr);
            // The "tip" flag lets the user skip the notice dialog; either way the session ends as
            // success 1001, and returning true stops onCreate from starting the network flow.
            if (!secureStore.getBoolean("tip"))
            {
                showDialog(1001);
            }
            else
            {
                finishWithResult(1001);
            }
            return true;
        }
        else
        {
            secureStore.remove(cp_fee_key, true);
            return false;
        }
    }

    /**
     * Creates the tempzip folder and an empty temp.zip on demand, so the returned path always
     * names an existing file; an empty string means the file could not be created.
     */
    static String getTempZipPath()
    {
        StringBuffer path = new StringBuffer(AppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + "/tempzip");
        File file = new File(path.toString());
        if (!file.exists())
        {
            file.mkdir();
        }
        StringBuffer zipPath = path.append("/temp.zip");
        file = new File(zipPath.toString());
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException ioexception)
            {
                return "";
            }
        }
        return zipPath.toString();
    }

    /**
     * Reads the plugin's last result text, takes the text between the respCode tags and maps it:
     * "0000" gives 0, "0001" gives 99, and anything else, including a null code, gives -1. The
     * code is also recorded under event 1801.
     */
    private int handleUpompResult()
    {
        Logger.log("PayActivity", "HanXinCallBack()", "start dealwith HanXin CallBack");
        PayResultParser payresultparser = new PayResultParser();
        String s = UPOMP.getPayResult();
        String s2 = null;
        if (!StringUtil.isEmpty(s) && !StringUtil.isEmpty("<respCode>") && !StringUtil.isEmpty("</respCode>"))
        {
            int l = s.indexOf("<respCode>") + "<respCode>".length();
            int i1 = s.indexOf("</respCode>");
            // Uses the first opening tag and the first closing tag, so only the first respCode
            // element is read.
            s2 = s.substring(l, i1);
        }
        payresultparser.setRespCode(s2);
        PaySdk.getInstance(this).record(1801, payresultparser.getRespCode());
        if (payresultparser.getRespCode() != null && payresultparser.getRespCode().equals("0000"))
        {
            return 0;
        }
        if (payresultparser.getRespCode() != null && payresultparser.getRespCode().equals("0001"))
        {
            return 99;
        }
        return -1;
    }

    /**
     * Does nothing before pageStack exists. Otherwise the current view is pushed first so it can
     * be returned to, and once the transition starts its content view becomes the current view.
     */
    static void pushTransition(PayActivity activity)
    {
        if (activity.pageStack != null)
        {
            activity.pageStack.stack.push(activity.pageStack.currentView);
            PageTransition transition = new PageTransition(activity.pageStack);
            transition.listener = new TransitionCallback(activity);
            transition.start();
            activity.pageStack.currentView = transition.contentView;
        }
    }

    public final void showPaySuccess()
    {
        Toast.makeText(this, "\u652F\u4ED8\u6210\u529F", 0).show();

        // The notification is on by default; only a stored value other than "true"
        // (case-insensitive) turns it off. The activity still finishes with 1001 either way.
        String isPush = secureStore.getString("is_push_pay_result", "true");
        if ("true".equalsIgnoreCase(isPush))
        {
            String format = getString(ResourceUtil.getStringId("pay_push"), StringUtil.formatAmount(amount, ""));
            NotificationManager notificationmanager = (NotificationManager) getSystemService("notification");
            int drawable = getApplicationInfo().icon;
            Intent intent = new Intent();
            Notification notification = new Notification(drawable, format, System.currentTimeMillis());
            // The empty intent makes tapping the notification only dismiss it; flag 0x10 is
            // Notification.FLAG_AUTO_CANCEL.
            PendingIntent pendingintent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.flags |= 0x10;
            notification.setLatestEventInfo(this, getString(getApplicationInfo().labelRes), format, pendingintent);
            // A new id per notification, so repeated payments add notifications instead of
            // replacing one.
            notificationmanager.notify(DeviceUtil.nextNotificationId(), notification);
        }
        finishWithResult(1001);
    }

    public final void setBalance(int i2)
    {
        accountBalance = i2;
    }

    /**
     * Without a network connection nothing is sent, and the alert's listener decides what happens
     * next.
     */
    public final void confirmPay(ConfirmPayRequest confirmPayRequest)
    {
        if (DeviceUtil.isNetworkConnected(this))
        {
            PayService.getInstance().sendConfirmPay(this, confirmPayRequest, new ConfirmPayTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_paying_confirm")));
        }
        else
        {
            (new PayAlertDialog(this)).setMessageRes(ResourceUtil.getIdentifier(this, "string", "pay_network_unconnent")).singleButton().setOnConfirmListener(new NetworkDialogListener(this)).show();
        }
    }

    /*
     * 查询支付结果
     */
    public final void queryPayResult2(QueryResultCallback queryresultcallback)
    {
        // The start time is recorded only when a callback is supplied, so startTime keeps its
        // previous value for a query started without one.
        if (queryresultcallback != null)
        {
            startTime = new Date();
            String startInfo = "startDate1" + startTime;
        }
        Logger.log("PayActivity", "queryPayResult()", "start query payResult");
        // Only orders with syncFlag 1 are polled; for any other order the request is reported as
        // submitted and the session ends as success 1001 with no result check.
        boolean flag = payOrder.syncFlag == 1;
        Logger.log("PayActivity", "queryPayResult()", "all pay type is synchronous value: isSyncResp =" + flag);
        if (flag)
        {
            PayQueryRequest payqueryrequest = new PayQueryRequest();
            payqueryrequest.transNo = payOrder.transNo;
            try
            {
                // A missing or unparsable retry setting falls back to 3 tries.
                queryMaxTimes = Integer.parseInt(secureStore.getString("query_max_times", "3"));
            }
            catch (Exception exception2)
            {
                queryMaxTimes = 3;
            }
            queryRemainTimes = queryMaxTimes;
            QueryResultTask queryresulttask = new QueryResultTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_querying_payresult"), queryresultcallback);
            queryHandler.setPayQueryRequest(payqueryrequest);
            queryHandler.setTask(queryresulttask);
            int i;
            try
            {
                // The stored default gives 5 seconds between polls, but a stored value that fails
                // to parse falls back to 3, so the delay becomes 3000 ms instead of 5000 ms.
                i = Integer.parseInt(secureStore.getString("query_pertime_period", "5"));
            }
            catch (Exception exception3)
            {
                String delayInfo = "delayMillions" + exception3.toString();
                i = 3;
            }
            queryHandler.setDelay(i * 1000);
            // Message 2 starts pay-result polling; queryCharge uses message 1 for card-charge
            // polling on the same handler, so starting one replaces the request and task used by
            // the other.
            queryHandler.sendEmptyMessage(2);
        }
        else
        {
            Toast.makeText(this, "\u652F\u4ED8\u8BF7\u6C42\u5DF2\u63D0\u4EA4", 0).show();
            finishWithResult(1001);
        }
    }

    /**
     * Polls the card charge using the same retry count and delay rules as queryPayResult2; the
     * card number comes from the cardNumber field, which must be set before the call.
     */
    public final void queryCharge(QueryResultCallback queryresultcallback, PayCallback paycallback)
    {
        if (queryresultcallback != null)
        {
            startTime = new Date();
            String startInfo = "startDate: " + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")).format(startTime);
        }
        Logger.log("PayActivity", "query()", "charge query start");
        try
        {
            queryMaxTimes = Integer.parseInt(secureStore.getString("query_max_times", "3"));
        }
        catch (Exception exception1)
        {
            queryMaxTimes = 3;
        }
        queryRemainTimes = queryMaxTimes;
        CardChargeRequest cardChargeRequest = new CardChargeRequest();
        cardChargeRequest.setCardNumber(cardNumber);
        CardChargeQueryTask taskChargeQuery = new CardChargeQueryTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_card_charging"), paycallback, queryresultcallback);
        queryHandler.setChargeQueryRequest(cardChargeRequest);
        queryHandler.setTask(taskChargeQuery);
        int i;
        try
        {
            i = Integer.parseInt(secureStore.getString("query_pertime_period", "5"));
        }
        catch (Exception exception)
        {
            String delayInfo = "delayMillions" + exception.toString();
            i = 3;
        }
        queryHandler.setDelay(i * 1000);
        queryHandler.sendEmptyMessage(1);
    }

    /**
     * Builds the pricing request from the intent values read in onCreate. needConfirm is passed on
     * to PricingTask, and the response is handled there rather than here.
     */
    public final void remotePricing2(boolean needConfirm)
    {
        Logger.log("PayActivity", "remotePricing()", "pricing start");
        PricingRequest pricingRequest = new PricingRequest();
        pricingRequest.setAppId(appId);
        pricingRequest.setWaresId(chargePoint);
        pricingRequest.setQuantity(quantity);
        pricingRequest.setPrice(price);
        pricingRequest.setExOrderNo(exOrderNo);
        pricingRequest.setSignValue(signValue);
        pricingRequest.setPricingCount(pricingCount);
        pricingRequest.setCpPrivateInfo(cpPrivateInfo);

        // Optional fields are sent only when present; onCreate already turned missing or "null"
        // notify URLs into empty strings.
        if (!TextUtils.isEmpty(notifyUrl))
        {
            pricingRequest.setNotifyUrl(notifyUrl);
        }
        if (!TextUtils.isEmpty(acId))
        {
            pricingRequest.setAcid(acId);
        }
        // The IMSI is sent only in encrypted form, using encryptKey; when the IMSI is empty the
        // field is left out.
        if (!TextUtils.isEmpty(DeviceUtil.getImsi(this)))
        {
            pricingRequest.setImsi(DesProxy.encrypt(DeviceUtil.getImsi(this), encryptKey));
        }
        PayService.getInstance().sendPricing(this, pricingRequest, new PricingTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_pricing"), needConfirm));
    }

    /**
     * Converts an amount in base units into currency units by dividing by the configured rate,
     * then formats it with the configured number of decimals. For example, 125 with rate 10 and
     * decimals "1" becomes format "%1.1f" of 12.5, giving "12.5" before trimZero. A non-numeric
     * rate throws.
     */
    public final String formatBalance(int i)
    {
        double yingyongdou_rate = Double.parseDouble(secureStore.getString("yingyongdou_rate", "10"));
        String s3 = StringUtil.trimZero(String.format("%1." + secureStore.getString("yingyongdou_decimal", "1") + "f", Double.valueOf(i / yingyongdou_rate)));
        String balanceStr = "balanceStr" + s3;
        return s3;
    }

    /**
     * Returns the order's pay types that can take this payment, in order. hasUnavailable is set
     * only when a plugin-based type is dropped, and it is never cleared here.
     */
    public final ArrayList filterWares()
    {
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator = payOrder.getPayTypes().iterator(); iterator.hasNext();)
        {
            PayWare payware = (PayWare) iterator.next();
            // In a non-zero fee mode the account fee is used instead of the order amount as the
            // base.
            int payAmount = amount;
            if (payAccount.getFeeMode() != 0)
            {
                payAmount = payAccount.getFee();
            }
            // Rate is a percentage of the base. For example, base 500 and rate 80 give 400, and
            // any result that truncates to 0 is raised to 1.
            int k = (int) (payAmount * payware.getRate() / 100F);
            if (k == 0)
            {
                k = 1;
            }
            if (payware.getType() == 5 || payware.getType() == 4)
            {
                if (!PayPluginManager.getInstance(this).isAvailable(this, k))
                {
                    hasUnavailable = true;
                    continue;
                }
            }
            else if (payware.getType() == 2)
            {
                // Types 2 and 11 need at least 100 and at most their plugin's maximum; type 8 uses
                // the fixed range 100 to 100000. Types outside their range are dropped without
                // setting hasUnavailable.
                if (k < 100 || k > PayPluginManager.getInstance(this).getShenzhouMaxAmount())
                {
                    continue;
                }
            }
            else if (payware.getType() == 11)
            {
                if (k < 100 || k > PayPluginManager.getInstance(this).getGaoyangMaxAmount())
                {
                    continue;
                }
            }
            else if (payware.getType() == 8 && (k < 100 || k > 100000))
            {
                continue;
            }
            // Every type that passes its range check still has to be supported by PayWare to be
            // kept.
            if (PayWare.isSupported(payware.getType()))
            {
                arraylist.add(payware);
            }
        }
        return arraylist;
    }

    /**
     * Balance payment needs a positive balance that covers the amount. Otherwise the user is
     * offered a dialog to go and pay another way, and no order is sent.
     */
    public final void showConfirmDialog(boolean fromCheck)
    {
        if (accountBalance > 0 && amount <= accountBalance)
        {
            double yingyongdou_rate = Double.parseDouble(secureStore.getString("yingyongdou_rate", "10"));
            String yingyongdou_decimal = secureStore.getString("yingyongdou_decimal", "1");
            String yingyongdou_unit = secureStore.getString("yingyongdou_unit", "\u5e01");
            // The amount and the value of 100 base units are both shown in currency units. For
            // example, rate 10 and amount 250 give "25.0" and "10.0" before trimZero.
            String s = StringUtil.trimZero(String.format("%1." + yingyongdou_decimal + "f", Double.valueOf(amount / yingyongdou_rate)));
            String s1 = StringUtil.trimZero(String.format("%1." + yingyongdou_decimal + "f", Double.valueOf(100.0 / yingyongdou_rate)));
            String s2 = getString(ResourceUtil.getIdentifier(this, "string", "pay_yingyongdou_paytip"), ResourceUtil.getString("pay_account_user"), s, yingyongdou_unit, s1 + yingyongdou_unit);
            boolean flag = "true".equalsIgnoreCase(secureStore.getString("is_aipay_show_confirm_dlg", "false"));
            // The confirm dialog appears only when the caller came from a check and the server
            // setting enables it; in every other case the order is submitted at once.
            if (fromCheck && flag)
            {
                PayDialog confirmDialog = new PayDialog(this);
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(ResourceUtil.getIdentifier(this, "layout", "apay_yingyongdou_dlg"), null);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("titlebar"));
                view.setBackgroundDrawable(ThemeDrawables.getBackground(this));
                linearLayout.setBackgroundDrawable(ThemeDrawables.getTitleBackground(this));
                TextView tv = (TextView) linearLayout.findViewById(ResourceUtil.getViewId("t_title"));
                TextView textView = (TextView) view.findViewById(ResourceUtil.getIdentifier(this, "id", "dlg_tip"));
                View viewSure = view.findViewById(ResourceUtil.getIdentifier(this, "id", "dlg_sure"));
                View viewCancel = view.findViewById(ResourceUtil.getIdentifier(this, "id", "dlg_cancel"));
                textView.setText(s2);
                tv.setText("\u63d0\u793a");
                // Fixed width of 340 dp converted to pixels; -2 is WRAP_CONTENT for the height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DimensionUtil.dipToPx(340F, this), -2);
                viewSure.setOnClickListener(new ConfirmDialogOkListener(this, confirmDialog));
                viewCancel.setOnClickListener(new ConfirmDialogCancelListener(this, confirmDialog));
                confirmDialog.setContentView(view, layoutParams);
                confirmDialog.show();
            }
            else
            {
                submitOrder();
            }
        }
        else
        {
            String s = getString(ResourceUtil.getStringId("pay_no_engouth_tip"), ResourceUtil.getString("pay_unit_name"));
            (new TwoButtonDialogBuilder(this)).setMessage(s).setConfirmButton(ResourceUtil.getStringId("pay_go"), new GoPayListener(this)).show();
        }
    }

    public final PayOrder getPayOrder()
    {
        return payOrder;
    }

    /**
     * Every exit path ends here. The result code is stored for onDestroy, and when both signing
     * keys are present the caller also gets a signature over exOrderNo and the code, for example
     * "X&1001" for order "X".
     */
    public final void finishWithResult(int resCode)
    {
        resultCode = resCode;
        String modKey = "";
        String priKey;
        try
        {
            priKey = tmpKeyStore.getSecureString("AppRespKey", "");
            modKey = tmpKeyStore.getSecureString("AppModKey", "");
        }
        catch (Exception localException)
        {
            // If reading either key throws, the private key is blanked, so the unsigned branch is
            // taken.
            priKey = "";
        }
        if (!TextUtils.isEmpty(priKey) && !TextUtils.isEmpty(modKey))
        {
            Intent localIntent = new Intent();
            String str1 = exOrderNo + "&" + resCode;
            String pri = "privateKey: " + priKey;
            String mod = "moduleKey:" + modKey;
            localIntent.putExtra("signvalue", DesProxy.sign(str1, priKey, modKey));
            // resultinfo is always empty; only signvalue carries data back to the caller.
            localIntent.putExtra("resultinfo", "");
            setResult(resCode, localIntent);
            finish();
        }
        else
        {
            setResult(resCode);
            finish();
        }
    }

    public final String getCurrencyUnit()
    {
        return secureStore.getString("yingyongdou_unit", "\u5e01");
    }

    /**
     * Must be called after loadRegFeeTypes and after payAccount is set. It marks the prompt as
     * shown so the back key no longer goes to the page view.
     */
    public final void checkLeadReg()
    {
        leadRegShown = true;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String s = simpledateformat.format(date);
        // Because && binds tighter than ||, the prompt is skipped when registration is done, or
        // when the fee type is not a registration type and there is no balance left; in both cases
        // the session ends as success.
        if (leadRegDone || !regFeeTypes.contains((new StringBuilder()).append(payAccount.feeType).toString()) && accountBalance <= 0)
        {
            showPaySuccess();
            return;
        }
        // The date of the prompt is stored as yyyy-MM-dd before the dialog is shown.
        secureStore.putString("lead_reg_time", s);
        String s1;
        // A remaining balance selects the first message; otherwise the message names the account's
        // fee type.
        if (accountBalance > 0)
        {
            s1 = getString(ResourceUtil.getIdentifier(this, "string", "lead_reg_1"));
        }
        else
        {
            s1 = getString(ResourceUtil.getIdentifier(this, "string", "lead_reg_2"), new Object[] { payAccount.feeName });
        }
        String s2 = secureStore.getString("is_must_lead_reg", "false");
        // In the mandatory mode only a confirm button is offered, and mustLeadReg makes the back
        // key show a toast instead of exiting.
        if ("true".equalsIgnoreCase(s2))
        {
            mustLeadReg = true;
            (new PayAlertDialog(this)).setMessage(s1).singleButton().setConfirmButton(ResourceUtil.getString("lead_reg_sure"), new MustLeadRegListener(this)).show();
            return;
        }
        mustLeadReg = false;
        leadRegShowing = true;
        (new TwoButtonDialogBuilder(this)).setMessage(s1).withCancelButton().setConfirmButton(ResourceUtil.getStringId("lead_reg_sure"), new LeadRegSureListener(this))
                .setCancelButton(ResourceUtil.getStringId("lead_reg_cancel"), new LeadRegCancelListener(this)).show();
    }

    public final PayAccount getPayAccount()
    {
        return payAccount;
    }

    /**
     * Rebuilds the map on every call, keyed by ware code, so a later ware with the same code
     * replaces an earlier one. selectedWare becomes the last ware flagged as default and keeps its
     * old value when none is flagged.
     */
    public final Map getWareMap()
    {
        Map map = new HashMap();
        for (Iterator iterator = wareList.iterator(); iterator.hasNext();)
        {
            PayWare payware = (PayWare) iterator.next();
            if (payware.defaultFlag == 1)
            {
                selectedWare = payware;
            }
            map.put(payware.code, payware);
        }
        return map;
    }

    /**
     * Always ends with 1002, which onDestroy records as a failed result.
     */
    public final void showPayFailed()
    {
        Toast.makeText(this, "\u652F\u4ED8\u5931\u8D25", 0).show();
        finishWithResult(1002);
    }

    /**
     * Parses the '#'-separated setting into strings. For example, "1#3" gives ["1", "3"], which
     * checkLeadReg matches against the fee type as text. An empty or missing setting leaves the
     * list empty.
     */
    public final void loadRegFeeTypes()
    {
        regFeeTypes.clear();
        String regFeeType = secureStore.getString("reg_fee_type", "");
        if (regFeeType != null)
        {
            if (!"".equals(regFeeType))
            {
                String regs[] = regFeeType.split("#");
                for (int i = 0; i < regs.length; i++)
                {
                    regFeeTypes.add(regs[i]);
                }
            }
        }
    }

    /**
     * 599: account recharge, 699: payment
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent)
    {
        Logger.log("PayActivity", "onActivityResult()", "");
        switch (requestcode)
        {
        case 599:
        {
            // A successful recharge only raises the local balance and notifies payCallback; the
            // activity stays open so the payment can continue.
            int result = handleUpompResult();
            Logger.log("PayActivity", "onActivityResult()", "HanXin CallBack Result = " + result + "(0:SUCCESS 99:User cancel  other:fail)");
            if (result == 0)
            {
                Logger.log("PayActivity", "onActivityResult()", "charge success");
                accountBalance += chargeAmount;
                if (payCallback != null)
                {
                    payCallback.onSuccess();
                }
                break;
            }
            // A cancelled or failed recharge returns without calling super, and the session
            // continues.
            if (result == 99)
            {
                Logger.log("PayActivity", "onActivityResult()", "user cancel charge");
                return;
            }
            Logger.log("PayActivity", "onActivityResult()", "charge fail");
            Toast.makeText(this, ResourceUtil.getIdentifier(this, "string", "pay_card_charge_fail"), 0).show();
            return;
        }

        case 699:
        {
            // For a payment, success and failure both end the session. A user cancel finishes with
            // 1002 directly, without the failure toast.
            int result = handleUpompResult();
            if (result == 0)
            {
                Logger.log("PayActivity", "onActivityResult()", "pay success");
                showPaySuccess();
                break;
            }
            if (result == 99)
            {
                Logger.log("PayActivity", "onActivityResult()", "user cancel pay");
                finishWithResult(1002);
                return;
            }
            Logger.log("PayActivity", "onActivityResult()", "pay fail");
            showPayFailed();
            break;
        }

        default:
            break;
        }
        super.onActivityResult(requestcode, resultcode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        Logger.log("PayActivity", "onConfigurationChanged()", "");
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Mode 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, so no keyboard opens with the activity. It is
        // set before super.onCreate, as the window requires.
        getWindow().setSoftInputMode(3);
        super.onCreate(bundle);
        // Both stores must exist before checkLocalPricing and finishWithResult run, because either
        // can be reached from this method.
        secureStore = new PrefStore(this);
        tmpKeyStore = new PrefStore(this, "pay_tmpkeyfile");

        rootLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        // A translucent black backdrop behind the pages and dialogs.
        rootLayout.setBackgroundColor(Color.parseColor("#70000000"));
        setContentView(rootLayout);

        AppContext.getInstance().setActivity(this);
        Logger.log("PayActivity", "onCreate()", "");
        PayRecordWriter.init(this);
        PaySdk.init(this);
        PaySdk singleton = PaySdk.getInstance(this);
        StringBuilder netTypeBuilder = new StringBuilder().append(DeviceUtil.getNetworkTypeName(this)).append("_");
        String s3 = DeviceUtil.getImsi(this);
        // The carrier label comes from the IMSI prefix checks; an empty IMSI gives an empty label,
        // so the recorded value is just the network type followed by "_".
        String net_type = !TextUtils.isEmpty(s3) ? (DeviceUtil.isChinaMobile(s3) ? "mobile" : (DeviceUtil.isChinaUnicom(s3) ? "unicom" : (DeviceUtil.isChinaTelecom(s3) ? "telecom" : "unknown"))) : "";
        singleton.record(1101, netTypeBuilder.append(net_type).toString());
        leadRegDone = false;
        remark = "";
        encryptKey = "";
        // The pricing cache must be initialised before checkLocalPricing reads its device key.
        PricingCache.getInstance().init(this);
        Intent intent = getIntent();
        if (intent == null)
        {
            showPayFailed();
            Logger.log("PayActivity", "onCreate()", "intent is null");
        }
        else
        {
            appId = intent.getStringExtra("appid");
            // The numeric extras are parsed directly, so a missing or non-numeric waresid,
            // quantity or price throws NumberFormatException here.
            chargePoint = Integer.parseInt(intent.getStringExtra("waresid"));
            quantity = Integer.parseInt(intent.getStringExtra("quantity"));
            exOrderNo = intent.getStringExtra("exorderno");
            price = Integer.parseInt(intent.getStringExtra("price"));
            signValue = intent.getStringExtra("signvalue");
            acId = intent.getStringExtra("acid");
            notifyUrl = intent.getStringExtra("notifyurl");
            cpPrivateInfo = intent.getStringExtra("cpprivateinfo");
            // acId, notifyUrl and cpPrivateInfo are normalised to empty strings, so later code can
            // test them with isEmpty alone; the literal text "null" counts as missing.
            if (acId == null)
            {
                acId = "";
            }
            if (TextUtils.isEmpty(notifyUrl) || notifyUrl.equalsIgnoreCase("null"))
            {
                notifyUrl = "";
            }
            if (TextUtils.isEmpty(cpPrivateInfo) || cpPrivateInfo.equalsIgnoreCase("null"))
            {
                cpPrivateInfo = "";
            }
            AppContext.getInstance().setAcid(acId);

            appUseSeq = intent.getStringExtra("appuseseq");

            Logger.log("PayActivity", "onCreate()", "waresId:" + appId);
            Logger.log("PayActivity", "onCreate()", "chargepoint:" + chargePoint);
            Logger.log("PayActivity", "onCreate()", "quantity:" + quantity);
            Logger.log("PayActivity", "onCreate()", "exorderno:" + exOrderNo);
            Logger.log("PayActivity", "onCreate()", "price:" + price);
            Logger.log("PayActivity", "onCreate()", "signValue:" + signValue);
            Logger.log("PayActivity", "onCreate()", "cpPrivateInfo:" + cpPrivateInfo);
            Logger.log("PayActivity", "onCreate()", "notifyUrl:" + notifyUrl);
            Logger.log("PayActivity", "onCreate()", "acid:" + acId);
            String s6 = "waresId:" + appId;
            String s7 = "chargepoint:" + chargePoint;
            String s8 = "quantity:" + quantity;
            String s9 = "exorderno:" + exOrderNo;
            String s10 = "price:" + price;
            String s11 = "signValue:" + signValue;
            String s12 = "cpPrivateInfo:" + cpPrivateInfo;
            String s13 = "notifyUrl:" + notifyUrl;
            String s14 = "acid:" + acId;
            // A missing app id, order number or signature, a charge point of 0 or a non-positive
            // quantity fails the session with 1002 before any pricing.
            if (TextUtils.isEmpty(appId) || chargePoint == 0 || quantity <= 0 || TextUtils.isEmpty(exOrderNo) || TextUtils.isEmpty(signValue))
            {
                showPayFailed();
                return;
            }
        }
        // A true result means the session has already been ended from the cache, so nothing is
        // loaded from the network.
        useLocalPricing = checkLocalPricing();
        if (!useLocalPricing)
        {
            if (DeviceUtil.isNetworkConnected(this))
            {
                payLoader = new PayLoader(this);
                String cacheVersion = secureStore.getString("client_version", "");
                String versionInfo = "client_version =3.2.41 cache=" + cacheVersion;
                // When the stored client version differs from the one hard-coded here, the whole
                // secure store is wiped, which also removes local pricing entries and server
                // settings.
                if (!"3.2.41".equals(cacheVersion))
                {
                    secureStore.clear();
                }
                (new ConfigUpdateThread(this)).start();
                // The loader drives the remote flow; its task shows the networking progress string
                // and reports back to this activity.
                payLoader.start(new NetworkingTask(this, this, ResourceUtil.getIdentifier(this, "string", "pay_networking")));
            }
            else
            {
                (new PayAlertDialog(this)).setMessageRes(ResourceUtil.getIdentifier(this, "string", "pay_network_unconnent")).singleButton().setOnConfirmListener(new NetworkUnconnectedListener(this)).show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        // A new dialog is created for any id, but only 1001 gets content; other ids return an
        // empty, non-cancelable dialog.
        dialog = new PayDialog(this);
        LinearLayout container;
        switch (i)
        {
        default:
            break;

        case 1001:
            View dialogView = getLayoutInflater().inflate(ResourceUtil.getIdentifier(this, "layout", "pay_no_pay"), null);

            container = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId("titlebar"));
            dialogView.setBackgroundDrawable(ThemeDrawables.getBackground(this));
            container.setBackgroundDrawable(ThemeDrawables.getTitleBackground(this));
            TextView tView = (TextView) container.findViewById(ResourceUtil.getViewId("t_title"));
            tView.setText("提示");

            String s;
            TextView tv = (TextView) dialogView.findViewById(ResourceUtil.getIdentifier(this, "id", "tv_msg"));
            StringBuilder timeBuilder = new StringBuilder();
            // pricingTime is yyyyMMddHHmmss
            String s1 = pricingTime;
            // A 14-character pricing time is shown as its date part, characters 0 to 3, 4 to 5 and
            // 6 to 7 joined by '-', followed by two spaces and its time part, characters 8 to 9,
            // 10 to 11 and 12 to 13 joined by ':'. Any other length is shown raw in both places.
            if (s1 != null && !"".equals(s1) && s1.length() == 14)
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(s1.substring(0, 4)).append("-").append(s1.substring(4, 6)).append("-").append(s1.substring(6, 8));
                s1 = stringbuffer.toString();
            }
            timeBuilder.append(s1).append("  ");
            String s2 = pricingTime;
            if (s2 != null && !"".equals(s2) && s2.length() == 14)
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(s2.substring(8, 10)).append(":").append(s2.substring(10, 12)).append(":").append(s2.substring(12, 14));
                s2 = stringbuffer.toString();
            }
            String s3 = timeBuilder.append(s2).toString();
            // Only types 3, 4, 5, 6, 8, 100 and 101 have a message; the count-based types show
            // remainCount after the decrement done by checkLocalPricing has been written back.
            switch (pricingType)
            {
            case 0:
            case 1:
            case 2:
            case 7:
            default:
                s = "";
                break;

            case 3:
                s = "\u60A8\u5DF2\u7ECF\u8BA2\u8D2D\u4E86\u5305\u65F6\u957F\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u518D\u652F\u4ED8\u3002\n\n\u60A8\u53EF\u4EE5\u4F7F\u7528\u5230" + s3;
                break;

            case 4:
                s = "\u60A8\u5DF2\u7ECF\u8BA2\u8D2D\u4E86\u5305\u5E10\u671F\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u518D\u652F\u4ED8\u3002";
                break;

            case 5:
                s = "\u60A8\u5DF2\u7ECF\u4E70\u65AD\u8BE5\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u518D\u652F\u4ED8\uFF01";
                break;

            case 6:
                s = "\u60A8\u5DF2\u7ECF\u8BA2\u8D2D\u4E86\u5305\u6B21\u6570\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u518D\u652F\u4ED8\u3002\n\n\u60A8\u8FD8\u53EF\u4EE5\u4F7F\u7528" + remainCount + "\u6B21\u3002";
                break;

            case 8:
                s = "\u60a8\u5df2\u7ecf\u8ba2\u8d2d\u4e86\u5305\u65f6\u957f\u4e1a\u52a1\uff0c\u672c\u6b21\u6d88\u8d39\u65e0\u9700\u518d\u652f\u4ed8\uff01";
                break;

            case 100:
                s = "\u60A8\u6B63\u5728\u4F7F\u7528\u514D\u8D39\u8BD5\u7528\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u652F\u4ED8\u3002\n\n\u60A8\u8FD8\u53EF\u4EE5\u514D\u8D39\u8BD5\u7528" + remainCount + "\u6B21\u3002";
                break;

            case 101:
                s = "\u60A8\u6B63\u5728\u4F7F\u7528\u514D\u8D39\u8BD5\u7528\u4E1A\u52A1\uFF0C\u672C\u6B21\u6D88\u8D39\u65E0\u9700\u652F\u4ED8\u3002\n\n\u60A8\u53EF\u4EE5\u514D\u8D39\u8BD5\u7528\u5230" + s3;
                break;
            }
            // An empty message finishes with 1001 right away.
            if ("".equals(s))
            {
                finishWithResult(1001);
            }

            tv.setText(s);
            dialog.setView(dialogView);
            View btnSureView = dialogView.findViewById(ResourceUtil.getIdentifier(this, "id", "btn_sure"));
            CheckBox checkBox = (CheckBox) dialogView.findViewById(ResourceUtil.getIdentifier(this, "id", "rb_tip"));
            // The confirm button's listener gets the checkbox, which decides whether this notice
            // is skipped in later sessions.
            btnSureView.setOnClickListener(new TipCheckListener(this, checkBox));
            break;
        }
        if (dialog != null)
        {
            // Not cancelable, so the dialog can only be closed through its button.
            dialog.setCancelable(false);
        }
        return dialog;
    }

    /**
     * Saves the transaction record.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any running load is cancelled first, so its tasks do not act on a destroyed activity.
        if (payLoader != null)
        {
            payLoader.cancel();
            pendingMsg = "";
        }
        int i = resultCode;
        PayRecord record = new PayRecord();
        record.serialNo = DeviceUtil.getSerial(this, "trans_flag");//交易记录流水号
        record.appUseSeq = appUseSeq;
        record.appId = appId;
        record.waresId = chargePoint;
        record.acid = acId;
        StringBuilder stringbuilder = new StringBuilder();
        // The digest covers the ware id, app use sequence and serial number joined with no
        // separator. transSign keeps it so PaySdk can be given the same value.
        String s = stringbuilder.append(record.waresId).append(record.appUseSeq).append(record.serialNo).toString();
        record.sign = DesProxy.digest(s);
        transSign = record.sign;
        if (i == 1001)
        {
            record.result = "0";
        }
        else
        {
            record.result = "1";
        }
        // Cached sessions never have an order, so order fields are filled only on the remote path
        // and only when an order id was received.
        if (useLocalPricing)
        {
            record.localPricing = 1;
        }
        else
        {
            record.localPricing = 0;
            s = null;
            if (payOrder != null)
            {
                s = payOrder.getOrderId();
            }
            if (TextUtils.isEmpty(s))
            {
                record.hasOrder = 0;
            }
            else
            {
                record.orderId = s;
                record.hasOrder = 1;
                // payAccount is assumed to be set whenever payOrder has an id.
                record.feeType = payAccount.feeType;
                record.amount = amount;
                record.payType = payType;
                // Preferences are saved only after success. Type 7 is never stored as the last pay
                // type, and the fast-pay subtype is kept only for types 2, 11 and 8.
                if ("0".equals(record.result))
                {
                    String payTypeInfo = "save last pay type: " + payType;
                    if (7 != payType)
                    {
                        secureStore.putInt("last_pay_type", payType);
                    }
                    if (payType == 2)
                    {
                        secureStore.putString("shenzhou_fast_pay_type", fastPayType);
                    }
                    else if (payType == 11)
                    {
                        secureStore.putString("gaoyang_fast_pay_type", fastPayType);
                    }
                    else if (payType == 8)
                    {
                        secureStore.putString("gamecard_fast_pay_type", fastPayType);
                    }
                }
            }
        }
        // The record is saved before PaySdk is flushed, and PaySdk gets the same signature and app
        // id as the record.
        PayRecordWriter.save(this, record);
        PaySdk.getInstance(this).setTransSign(transSign);
        PaySdk.getInstance(this).setAppId(appId);
        PaySdk.getInstance(this).flush();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        boolean flag;
        // Key code 4 is KEYCODE_BACK. The first press is always consumed, and repeats of a held
        // key are consumed as well without any action.
        if (i == 4 && keyevent.getRepeatCount() == 0)
        {
            // The exit handling runs when the lead prompt has been shown, when no page view exists
            // yet, or when the page view does not handle the key itself; otherwise the page
            // handles back navigation.
            if (leadRegShown || pageState == -1 || pageState == 0 && !pageView.handleBackKey())
            {
                if (!mustLeadReg)
                {
                    // With the optional lead prompt open, back ends the session as a success;
                    // otherwise the user is asked to confirm leaving.
                    if (leadRegShowing)
                    {
                        showPaySuccess();
                    }
                    else
                    {
                        (new TwoButtonDialogBuilder(this)).setMessageRes(ResourceUtil.getIdentifier(this, "string", "pay_is_exit")).withCancelButton().setOnConfirmListener(new ExitConfirmListener(this)).show();
                    }
                }
                else
                {
                    Toast.makeText(this, ResourceUtil.getStringId("pay_account_remain"), 0).show();
                }
            }
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.log("PayActivity", "onPause()", "");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Logger.log("PayActivity", "onRestart()", "");
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        Logger.log("PayActivity", "onRestoreInstanceState()", "");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        Logger.log("PayActivity", "onSaveInstanceState()", "");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.log("PayActivity", "onStart()", "");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The tag differs from the other lifecycle logs, so filtering on "PayActivity" misses this
        // entry.
        Logger.log("PPayActivity", "onStop()", "");
    }
}

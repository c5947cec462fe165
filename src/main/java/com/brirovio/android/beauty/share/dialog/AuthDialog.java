/*
 * Shows a full-screen translucent WebView that loads an authorization page and checks the URL of
 * every page that starts loading for an access token. A progress dialog covers the page until the
 * WebView reports 100% progress, and then the WebView is revealed. When a started URL parses to a
 * non-empty bundle with a usable access_token and expires_in, the whole bundle goes to the
 * callback's onSuccess. Loading then stops and both dialogs close. The progress dialog is only
 * built in onCreate, so the dialog must be shown before onBackPressed or the web clients can use
 * it.
 */
package com.brirovio.android.beauty.share.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.core.AuthCallback;
import com.brirovio.android.beauty.share.util.UrlParser;

public final class AuthDialog extends Dialog {
    /**
     * auth result
     */
    private AuthCallback authCallback;
    /**
     * auth url
     */
    private String authUrl;
    /**
     * web view
     */
    private WebView webView;
    /**
     * progress dialog
     */
    private ProgressDialog progressDialog;

    /**
     * @param context   context
     * @param authUrl   authorization url
     * @param authResultCallback  callback
     * @throws IllegalArgumentException if authUrl is empty
     */
    public AuthDialog(Context context, String authUrl, AuthCallback authResultCallback) {
        // The translucent, title-less theme lets the page fill the screen over the caller.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        // A null or empty URL is rejected here, before any field is set. The callback is not
        // checked.
        if (StringUtils.isEmpty(authUrl)) {
            throw new IllegalArgumentException("authUrl can not be null.");
        }

        this.authUrl = authUrl;
        this.authCallback = authResultCallback;
    }

    @Override
    public void onBackPressed() {
        // The base implementation handles the back press for this dialog. The progress dialog is
        // then closed as well, so no spinner is left on screen.
        super.onBackPressed();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built only once, so a second onCreate reuses it instead of stacking a new
        // spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setTitle(getContext().getString(R.string.share_waiting_dialog_title));
            progressDialog.setMessage(getContext().getString(R.string.share_waiting_dialog_message));
            progressDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first back-key event is handled, not auto-repeats. It routes to
                    // this dialog's onBackPressed, so backing out of the spinner also closes the
                    // auth page. Returning true consumes every key, including keys other than
                    // back.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    return true;
                }
            });
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // This must run before addContentView below, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new AuthChromeClient());
        webView.loadUrl(authUrl);
        // The page stays hidden behind the spinner until AuthChromeClient sees full progress.
        webView.setVisibility(View.INVISIBLE);
        addContentView(webView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    private final class AuthChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // This can fire for each page in a redirect chain. The isShowing check keeps repeated
            // dismissals harmless.
            if (newProgress == 100) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    private final class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each started URL, including redirects, is parsed, so a token in a redirect target is
            // caught before that page loads.
            final Bundle values = UrlParser.parse(url);
            if (values != null && values.size() > 0) {
                String accessToken = values.getString("access_token");
                String expiresIn = values.getString("expires_in");
                if (isTokenValid(accessToken, expiresIn)) {
                    if (authCallback != null) {
                        authCallback.onSuccess(values);
                    }
                    // Loading stops after the token is handed over, so the redirect target is
                    // never rendered.
                    view.stopLoading();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    dismiss();
                } else {
                    // A non-empty bundle without a usable token lets the page load normally.
                    super.onPageStarted(view, url, favicon);
                }
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the request, so the page does not load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Both values must be present and expiresIn must parse as a long. For example, "3600"
         * gives now + 3,600,000 ms, which passes the check. "0" or a negative value fails it.
         * "abc" throws NumberFormatException, which is caught, and the method returns false.
         */
        private boolean isTokenValid(String accessToken, String expiresIn) {
            if (!(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn))) {
                try {
                    long expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
                    if (System.currentTimeMillis() < expiresTime) {
                        return true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return false;
        }
    }
}

/*
 * Checks login state and validates user-entered text, nicknames, usernames and passwords, showing
 * a short toast on rejection when asked. It also turns login and user-info responses into UI
 * outcomes (toasts, hiding the keyboard, finishing the activity) and removes the per-user cache
 * entries and preferences on logout. Login state is only the presence of the "UserInfo" entry in
 * the object cache, so clearUserCache makes isLoggedIn return false.
 */
package com.brirovio.android.beauty.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.lansabex.android.sdk.core.usersystem.AuthorizeResult;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.UserInfoResult;

import java.util.regex.Pattern;

/**
 * <p>描述：</p>
 * <ul>
 * <li>用户登录相关辅助类.</li>
 * </ul>
 */
public final class LoginHelper {
    public static boolean isLoggedIn() {
        return CacheUtils.getObjectCache().contains("UserInfo");
    }


    /**
     * Empty text and text longer than 30 characters are rejected. If either word list is missing
     * from the cache, the text passes unchecked; otherwise any substring match from either list
     * rejects it. Example: "hi" with no lists cached returns true.
     */
    public static boolean isTextAllowed(String text, boolean showToast) {
        if (StringUtils.isEmpty(text)) {
            if (showToast) {
                ToastUtil.show(R.string.text_empty, Toast.LENGTH_SHORT);
            }
        } else if (text.length() > 30) {
            if (showToast) {
                ToastUtil.show(R.string.text_too_long, Toast.LENGTH_SHORT);
            }
        } else {
            String[] keyWords = (String[]) CacheUtils.getObjectCache().get("key_word");
            String[] sensitiveWords = (String[]) CacheUtils.getObjectCache().get("sensitive_word");
            if (keyWords == null || sensitiveWords == null) {
                return true;
            }

            for (String key : keyWords) {
                if (text.contains(key)) {
                    if (showToast) {
                        ToastUtil.show(R.string.text_sensitive, Toast.LENGTH_SHORT);
                    }
                    return false;
                }
            }

            for (String key : sensitiveWords) {
                if (text.contains(key)) {
                    if (showToast) {
                        ToastUtil.show(R.string.text_sensitive, Toast.LENGTH_SHORT);
                    }
                    return false;
                }
            }

            return true;
        }
        // Reached only by the empty and too-long branches.
        return false;

    }

    public static void dismissLoadingAndToast() {
        ToastUtil.dismissLoading();
        ToastUtil.show(R.string.dismiss_loading_toast, Toast.LENGTH_SHORT);
    }

    /**
     * Returns false only when the intent or its extras are missing. Otherwise the parcelable under
     * "Authorize_Result_Key" is handed to GiftSender and the success toast is shown without
     * inspecting its content.
     */
    public static boolean handleAuthorizeResult(Intent data, Context context) {
        if (data == null || data.getExtras() == null)
            return false;

        Parcelable result = data.getExtras().getParcelable("Authorize_Result_Key");
        GiftSender.handleLoginResult((AuthorizeResult) result);

        ToastUtil.show(context, context.getString(R.string.authorize_success));

        return true;

    }

    public static void clearUserCache() {
        CacheUtils.getObjectCache().remove("UserInfo");
        CacheUtils.getObjectCache().remove("FavStarList");
        CacheUtils.getObjectCache().remove("AccessToken");
        CacheUtils.getObjectCache().remove("BagGiftList");
        CacheUtils.getObjectCache().remove("MailConversationMap");
        CacheUtils.getObjectCache().remove("MissionList");
        CacheUtils.getObjectCache().remove("cost_log");
        CacheUtils.getObjectCache().remove("notice_list");
        CacheUtils.getObjectCache().remove("remind_list");
        CacheUtils.getObjectCache().remove("my_family");
        CacheUtils.getObjectCache().remove("day_signed_list_key");
        // Each preference removal is its own synchronous commit; the session user id is reset to 0
        // last.
        PrefsHelper.getPreferences().edit().remove("day_time_mills_key").commit();
        PrefsHelper.getPreferences().edit().remove("authorize_info").commit();
        PrefsHelper.getPreferences().edit().remove("encrypted_access_token").commit();
        SdkInitializer.SessionManager.setUserId(0);
    }

    /**
     * Loading is dismissed first on every path. An AuthorizeResult always yields false, with an
     * error toast only for the listed codes. Only a successful UserInfoResult yields true, after
     * hiding the keyboard (failures are swallowed) and finishing the activity when isFinish is
     * true; null or other result types return false.
     */
    public static boolean handleResult(BaseResult base, Activity activity, Boolean isFinish) {
        ToastUtil.dismissLoading();
        if (base != null) {
            if (base instanceof AuthorizeResult) {
                AuthorizeResult result = (AuthorizeResult) base;

                if (result.getCode() == AuthorizeResult.CODE_USERNAME_PASSWORD_ERROR || result.getCode() == AuthorizeResult.CODE_FAIL) {
                    ToastUtil.show(activity.getString(R.string.login_error_30301), Toast.LENGTH_SHORT);
                    return false;
                } else if (result.getCode() == AuthorizeResult.CODE_USERNAME_ALREADY_EXISTED) {
                    ToastUtil.show(activity.getString(R.string.login_error_30308), Toast.LENGTH_SHORT);
                    return false;
                }

                return false;
            } else if (base instanceof UserInfoResult) {
                UserInfoResult result = (UserInfoResult) base;

                if (result.isSuccess()) {
                    try {
                        KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isFinish) {
                        activity.finish();
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isValidNickname(String nickname, boolean showToast) {
        boolean ret = true;

        if (!Pattern.compile("[\\u4e00-\\u9fa5\\w.@-]+").matcher(nickname).matches()) {
            ret = false;

            if (showToast) {
                ToastUtil.show(R.string.format_invalid, Toast.LENGTH_SHORT);
            }
        }

        return ret;
    }

    public static boolean isValidUsername(String username, boolean showToast) {
        boolean ret = true;

        // Same rule as for nicknames but without the CJK range, so "a.b@c-1" passes and a name
        // with a space fails.
        if (!Pattern.compile("[\\w.@-]+").matcher(username).matches()) {
            ret = false;

            if (showToast) {
                ToastUtil.show(R.string.format_invalid, Toast.LENGTH_SHORT);
            }
        }
        return ret;
    }

    public static boolean isValidPassword(String password, boolean showToast) {
        boolean ret = true;

        // Only a minimum of 6 characters is enforced; there is no upper bound or character rule.
        if (password.length() < 6) {
            ret = false;

            if (showToast) {
                ToastUtil.show(R.string.password_too_short, Toast.LENGTH_SHORT);
            }
        }

        return ret;
    }
}

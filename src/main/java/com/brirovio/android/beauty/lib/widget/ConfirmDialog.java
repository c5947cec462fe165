/*
 * Shows a confirm/cancel dialog that names a user. On confirm it shows a toast and asks GiftSender
 * to remove the follow for that user id. A static flag shared by every call keeps a second dialog
 * from opening while one is up: the flag is set after show and cleared by the dismiss listener.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;

/**
 * @Description Confirmation dialog.
 */

public final class ConfirmDialog {

    /**
     * Shared across all callers and contexts; it is true from show until the dialog's dismiss
     * listener runs.
     */
    private static boolean dialogShowing = false;

    /**
     * Show confirmation.
     */
    public static void showConfirm(final Context context, final String nickName, final long userIdToRemove) {
        if (!dialogShowing) {
            CustomDialog dialog = new CustomDialog(context);
            String title = context.getString(R.string.confirm_title);
            CharSequence message = title + "\n" + nickName;
            SpannableString spannableString = new SpannableString(message);
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            // Bold covers only the nickname part. For a title of length 5, the span runs from
            // index 5 (the newline) to the end of the message.
            spannableString.setSpan(span, title.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setTitleText(spannableString);
            dialog.setPrimaryText(context.getString(R.string.confirm));
            dialog.setSecondaryText(context.getString(R.string.cancel));
            dialog.setPrimaryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(R.string.confirm, Toast.LENGTH_SHORT);
                    GiftSender.removeFollowing(userIdToRemove, context);
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            dialog.show();
            dialogShowing = true;
        }
    }
}

/*
 * Builds a plain-text ACTION_SEND intent, with the share title as subject and the message as text,
 * and opens it through the system chooser.
 */
package com.brirovio.android.beauty.share.auth;

import android.app.Activity;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.ShareInfo;

/**
 * Shares through the system chooser, to whatever app the user picks.
 */
public final class GenericAuthHandler extends AuthHandler {
    private Activity activity;

    public GenericAuthHandler(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final AuthResult doAuthorize(final ShareInfo shareInfo, final AuthCallback callback) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getShareMessage());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
        // Returns code 1 with an empty message right after opening the chooser, without waiting
        // for a pick; the callback is not used.
        return new AuthResult(1, "");
    }
}

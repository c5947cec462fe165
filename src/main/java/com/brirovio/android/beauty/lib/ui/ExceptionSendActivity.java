/*
 * Shows a confirmation dialog built from the subject and text extras of the starting intent.
 */
package com.brirovio.android.beauty.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirovio.android.beauty.lib.widget.dialog.ConfirmDialog;

public class ExceptionSendActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present, because calling toString on a missing one throws a
		// NullPointerException.
		String subject = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString();
		String text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		ConfirmDialog exceptionSendDialog = new ConfirmDialog(this, subject, text);
		exceptionSendDialog.show();
	}
}

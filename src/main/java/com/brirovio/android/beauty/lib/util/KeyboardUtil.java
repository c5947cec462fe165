/*
 * Hides the soft keyboard for a view's window and keeps a process-wide flag that callers set and
 * read about keyboard visibility. It also offers a key listener base class that turns an Enter
 * press into one callback.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtil {
    private static boolean keyboardShown = false;

    /**
     * Does nothing when the view is null or has no window token, as when it is not attached;
     * hiding does not touch keyboardShown.
     */
    public static void hideKeyboard(View v){
        if(v != null){
            IBinder wtb = v.getWindowToken();
            if(wtb != null){
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(wtb, 0);
            }
        }
    }

    public static void setKeyboardShown(boolean show) {
        keyboardShown = show;
    }

    public static boolean isKeyboardShown() {
        return keyboardShown;
    }

    public interface KeyboardCallback {}

    public abstract static class EnterKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            boolean result = false;
            // Only the ACTION_DOWN half of Enter is consumed, so onEnterPressed fires once per
            // press. Other keys return false and keep their default handling.
            if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                onEnterPressed(view);
                result = true;
            }

            return result;
        }

        public abstract void onEnterPressed(View view);
    }
}

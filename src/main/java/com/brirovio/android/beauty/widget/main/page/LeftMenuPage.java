/*
 * Scroll container holding a logged-in and a logged-out menu; it shows whichever one matches
 * LoginHelper.isLoggedIn(). reload() toggles their visibility, reloads the visible one and hands
 * it the listener again. It also selects the default item when the login state differs from
 * wasLoggedIn. Both children are looked up in onFinishInflate(), so every other method needs
 * inflation to have finished.
 */
package com.brirovio.android.beauty.widget.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.Reloadable;
import com.brirovio.android.beauty.lib.ui.OpenPageListener;
import com.brirovio.android.beauty.lib.util.LoginHelper;

public class LeftMenuPage extends ScrollView implements Reloadable {
    private OpenPageListener listener;
    private LeftMenuLoginPage loginPage;
    private LeftMenuUnloginPage unloginPage;
    /**
     * Login state as of the last reload() that saw a change; a mismatch means the menus have
     * switched and need a default selection.
     */
    private boolean wasLoggedIn;

    public LeftMenuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void selectDefaultItem() {
        if (LoginHelper.isLoggedIn()) {
            this.loginPage.selectPlaza();
        } else {
            this.unloginPage.selectPlazaTab();
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only to the logged-out menu, whatever the current login state.
        this.unloginPage.onActivityResult(requestCode, resultCode, data);
    }

    public final void attachActivity(Activity activity) {
        this.unloginPage.attachActivity(activity);
    }

    public final void setListener(OpenPageListener listener) {
        this.listener = listener;
        if (LoginHelper.isLoggedIn()) {
            this.loginPage.setListener(listener);
        } else {
            // Only the visible menu gets the listener; reload() calls this again, so after a login
            // change the newly visible menu receives it.
            this.unloginPage.setPageListener(listener);
        }
    }

    @Override
    public final void reload() {
        if (LoginHelper.isLoggedIn()) {
            // 0 is VISIBLE and 8 is GONE, so the hidden menu takes no space in the scroll view.
            findViewById(R.id.layout_left_menu_login).setVisibility(0);
            findViewById(R.id.layout_left_menu_unlogin).setVisibility(8);
            this.loginPage.reload();
        } else {
            findViewById(R.id.layout_left_menu_login).setVisibility(8);
            findViewById(R.id.layout_left_menu_unlogin).setVisibility(0);
            this.unloginPage.reload();
        }
        // Applied again on every reload, so a menu that has just become visible has a listener
        // before selectDefaultItem() clicks into it.
        setListener(this.listener);
        if (LoginHelper.isLoggedIn() != this.wasLoggedIn) {
            selectDefaultItem();
            this.wasLoggedIn = LoginHelper.isLoggedIn();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.loginPage = (LeftMenuLoginPage) findViewById(R.id.layout_left_menu_login);
        this.unloginPage = (LeftMenuUnloginPage) findViewById(R.id.layout_left_menu_unlogin);
        // Set before the reload below, so the first reload sees no change and does not select a
        // default item while the listener is still null.
        this.wasLoggedIn = LoginHelper.isLoggedIn();
        reload();
    }
}

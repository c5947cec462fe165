/*
 * Stacks two children in a FrameLayout: the menu is hidden after inflation, showMenu reveals it
 * and shifts the content right by the menu's layout width, and showContent undoes both.
 * menuShowing guards each direction, so the listeners hear only real open and close changes, and
 * toggle picks the direction from it.
 */
package com.brirovio.android.beauty.widget.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a menu behind the content: the first child is the menu, the second the content. Showing
 * the menu slides the content aside by the menu's width; showing the content slides it back.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must supply at least two children, menu first, because both getters read
        // fixed indexes.
        getMenu().setVisibility(GONE);
    }

    private View getMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    public final void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public final void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public final boolean isMenuShowing() {
        return menuShowing;
    }

    public final void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        getMenu().setVisibility(VISIBLE);
        // The shift is the width in the menu's layout params, not its measured width, so the menu
        // needs a fixed pixel width; a width of 300 moves the content 300 px right.
        getContent().setTranslationX(getMenu().getLayoutParams().width);
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public final void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        // GONE takes the menu out of drawing and touch handling again while the content covers its
        // place.
        getMenu().setVisibility(GONE);
        getContent().setTranslationX(0);
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public final void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}

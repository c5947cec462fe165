/*
 * Shows a popup directly below an anchor view. The content is measured at an exact width with its
 * height capped at the screen height minus 100 dp, and the window is sized to the measured content
 * before it is shown.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.brirovio.android.beauty.lib.util.DisplayUtils;

/**
 * 支持根据锚点view的宽度自适应显示宽度，且高度不超过屏幕
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow() {
        super();
    }

    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void showBelow(View anchor) {
        // Uses the anchor's measured width, which is zero until the anchor has gone through a
        // measure pass.
        BasePopupWindow.this.showBelowWithWidth(anchor, anchor.getMeasuredWidth());
    }

    public final void showBelowWithWidth(View anchor, int width) {
        final int maxHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(100);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // AT_MOST lets short content keep its natural height while tall content stops at the cap;
        // for example, if dpToPx(100) returns 300, a 1920 px screen caps the height at 1620 px.
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        getContentView().measure(widthSpec, heightSpec);

        setWidth(width);
        setHeight(getContentView().getMeasuredHeight());

        showAsDropDown(anchor, 0, 0);
    }

}

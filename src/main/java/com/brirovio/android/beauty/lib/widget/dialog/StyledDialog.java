/*
 * Base for the app's dialogs. It builds the dialog with a theme taken from the context, sets the
 * given layout, and sizes and places its window. The shorter constructors default to wrap-content
 * size and centered gravity. Subclasses look up their views right after super returns, which works
 * because the content view is already set here.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.brirovio.android.beauty.R;

public class StyledDialog extends Dialog {

    public StyledDialog(Context context, int layoutId) {
        this(context, layoutId, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public StyledDialog(Context context, int layoutId, int width, int height) {
        this(context, layoutId, width, height, Gravity.CENTER);
    }

    public StyledDialog(Context context, int layoutId, int width, int height, int gravity) {
        super(context, resolveThemeId(context));
        setContentView(layoutId);
        Window toolbarWindow = getWindow();
        WindowManager.LayoutParams params = toolbarWindow.getAttributes();
        toolbarWindow.setWindowAnimations(android.R.style.Animation_Dialog);
        // A transparent window background lets the layout draw its own shape.
        toolbarWindow.setBackgroundDrawableResource(android.R.color.transparent);
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        // The edited params take effect only once they are set back on the window.
        toolbarWindow.setAttributes(params);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    // Takes the dialog style from the current theme, falling back to the default dialog style.
    private static int resolveThemeId(Context context) {
        TypedArray typedArray = null;
        int resultDefStyle = R.style.base_dialog;
        Resources.Theme theme = context.getTheme();
        int[] attr = R.styleable.dialog_theme;
        if (theme != null) {
            typedArray = theme.obtainStyledAttributes(R.attr.dialog_style, attr);
            if (typedArray != null) {
                // If dialog_style has no value in the theme, getResourceId returns 0, not
                // base_dialog. base_dialog is used only when the theme or the array is null.
                resultDefStyle = typedArray.getResourceId(0, 0);
            }
        }
        return resultDefStyle;
    }
}

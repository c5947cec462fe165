/*
 * Shows the bottom-tool guide layout in a StyledDialog and dismisses it as soon as the
 * live_bottom_tool view is tapped, with the dialog itself as click listener.
 */
package com.brirovio.android.beauty.widget.live;

import android.app.Activity;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class LiveBottomToolGuideDialog extends StyledDialog
  implements View.OnClickListener
{
  public LiveBottomToolGuideDialog(Activity activity)
  {
    super(activity, R.layout.live_bottom_tool_guide, -1, -1);
    findViewById(R.id.live_bottom_tool).setOnClickListener(this);
  }

  @Override
  public final void onClick(View view)
  {
    dismiss();
  }
}

/*
 * Static helpers for the live room screen: opening the gift dialog only when none is already open,
 * and clearing images out of list rows.
 */
package com.brirovio.android.beauty;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.widget.live.gift.GiftListDialog;

/**
 * 直播间界面的一些帮助工具
 *
 */
public final class LiveViewUtils
{


	/**
	 * 弹出礼物框
	 * 
	 * @param context 当前界面的Context
	 * @param defaultTo 默认的送礼对象，可为 null
	 */
	public static void showGiftDialog(Context context, Message.To defaultTo)
	{
		// When a dialog instance already exists, the call does nothing: no target is set and no
		// statistics event is recorded.
		if (!GiftListDialog.hasInstance())
		{
			GiftListDialog dialog = new GiftListDialog(context);
			if (defaultTo != null)
			{
				dialog.setTarget(defaultTo);
			}
			dialog.show();

			StatisticsHelper.recordEvent("live", "show",
					"gift", 0L);
		}
	}
	
	/**
	 * Only the rows currently attached to the ListView are visited; each may hold a left and a
	 * right cell, and a cell that is absent is skipped.
	 */
	public static void recycleListImages(ListView view) {
		final int size = view.getChildCount();
		for (int i = 0; i < size; i++) {
			View temp = view.getChildAt(i).findViewById(R.id.id_image_left);
			if (temp != null) {
				((ImageView) temp.findViewById(R.id.id_image)).setImageDrawable(null);
			}
			temp = view.getChildAt(i).findViewById(R.id.id_image_right);
			if (temp != null) {
				((ImageView) temp.findViewById(R.id.id_image)).setImageDrawable(null);
			}
		}
	}
	
}

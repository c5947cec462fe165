/*
 * Asks the launcher, by broadcast, to add a home-screen shortcut that starts a given intent, with
 * an icon from either a resource or a bitmap. createShortcut builds such an intent for the live
 * room currently held in LiveRoomState and sends it the same way.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brirovio.android.beauty.lib.ui.LiveRoomState;

public final class ShortcutHelper {
    public static void installShortcut(Context context,
                                       String shortcutName,
                                       int resourceId,
                                       Intent bootIntent) {
        sendInstallShortcut(context, shortcutName, null, resourceId, bootIntent);
    }

    /**
     * A non-null bitmap takes precedence over resourceId; the duplicate flag set to false asks the
     * launcher not to add a second shortcut with the same name.
     */
    private static void sendInstallShortcut(
            Context context, String shortcutName, Bitmap bitmap, int resourceId, Intent bootIntent) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        if (bitmap != null) {
            intent.putExtra("android.intent.extra.shortcut.ICON",bitmap);
        } else {
            Intent.ShortcutIconResource iconResource =
                    Intent.ShortcutIconResource.fromContext(context, resourceId);
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconResource);
        }
        intent.putExtra("android.intent.extra.shortcut.INTENT", bootIntent);
        intent.putExtra("duplicate", false);

        // The broadcast gets no reply, so the caller never learns whether a launcher acted on it.
        context.sendBroadcast(intent);
    }

    /**
     * The bitmap is cropped and scaled to a 48 dp square, e.g. 96 px at density 2; if that yields
     * null, false is returned and nothing is sent. True means only that the broadcast went out.
     */
    public static boolean createShortcut(Context currentContext,
                                         Bitmap bitmap,
                                         Class<?> targetActivityClass) {
        final float density = DisplayUtils.getDensity();
        bitmap = ImageHelper.cropAndScaleSquare(bitmap, (int) (48 * density));
        boolean isSuccess = false;
        if (bitmap != null) {
            Intent bootIntent = new Intent("android.intent.action.MAIN");
            bootIntent.setClass(currentContext.getApplicationContext(), targetActivityClass);

            bootIntent.putExtra("star_id", LiveRoomState.getRoomId());
            bootIntent.putExtra("room_id", LiveRoomState.getRoomId());
            bootIntent.putExtra("is_live", true);
            bootIntent.putExtra("star_nick_name", LiveRoomState.getStarNickName());
            bootIntent.putExtra("star_pic", LiveRoomState.getStarAvatarUrl());
            bootIntent.putExtra("room_cover", LiveRoomState.getRoomPicUrl());
            bootIntent.putExtra("star_level", LiveRoomState.getStarBeanCount());
            bootIntent.putExtra("visitor_count_key", LiveRoomState.getRoomMode());
            bootIntent.putExtra("is_from_uc", LiveRoomState.isFromUc());
            // The star's nickname names the shortcut, and resourceId 0 is ignored because the
            // bitmap is set.
            sendInstallShortcut(currentContext, LiveRoomState.getStarNickName(), bitmap, 0, bootIntent);
            isSuccess = true;
        }
        return isSuccess;
    }
}

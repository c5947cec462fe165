/*
 * A popup menu shown under the live title bar. It has three entries, star zone, share and desktop
 * shortcut, and a header line that tells how many beans remain before the star's next level. The
 * constructor fills the popup's item list from parallel arrays. customizeListView builds the
 * header view, showMenu fills it from LiveRoomState, and onValueSelected acts on the chosen
 * LiveMenuItem. The share dialog is kept in a field so that LiveTitleView can forward activity
 * results and new intents to it after it opens.
 */
package com.brirovio.android.beauty.widget.live.title;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.CacheKeyUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.ChatMenuItems.ChatMenuItem;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ShortcutHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.popup.BaseListPopupWindow;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.brirovio.android.beauty.share.ShareInfo;
import com.brirovio.android.beauty.share.dialog.ShareSelectDialog;
import com.brirovio.android.beauty.widget.live.menu.LiveMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public final class LiveTopMenu extends BaseListPopupWindow<LiveMenuItem> implements SelectionListener {
    /**
     * menuIcons, menuItems and the live_top_menu_item_titles string array are matched by index.
     * Adding or reordering an entry means changing all three in the same order.
     */
    private static final int[] menuIcons = new int[]{R.drawable.xml_star_zone,
            R.drawable.xml_share, R.drawable.img_shorcut_desktop};
    private static final LiveMenuItem[] menuItems = new LiveMenuItem[]{LiveMenuItem.STAR_ZONE,
            LiveMenuItem.SHARE_LIVE, LiveMenuItem.SHORTCUT};
    /**
     * Created in customizeListView and written by showMenu, which uses it without a null check.
     */
    private TextView infoView;
    /**
     * Holds the most recently opened share dialog. It stays null until the first share, which
     * turns the forwarding methods into no-ops.
     */
    private ShareSelectDialog shareDialog;

    /**
     * The constructor's context. showShareDialog casts it to Activity, and the shortcut branch
     * passes it to ShortcutHelper.
     */
    Context context;

    public LiveTopMenu(Context context) {
        super(context);
        this.context = context;
        final View contentView = getContentView();
        final String[] titles = contentView.getResources().
                getStringArray(R.array.live_top_menu_item_titles);
        getItems().setImageResIds(menuIcons);
        getItems().setTexts(titles);
        getItems().setValues(menuItems);
        getItems().setDividerRes(R.drawable.live_top_menu_item_divider_bg);
        getItems().setDividerHeight(1);
        getItems().setBackgroundRes(R.drawable.live_top_menu_item_bg);
        getItems().setItemBackgroundRes(R.drawable.xml_live_top_pop_window_item_bg);
        getItems().setTextColor(context.getResources().getColor(R.color.left_menu_text_pressed_color));
        getItems().setListener(this);
    }

    private void showShareDialog(final ShareInfo shareInfo) {
        // Throws ClassCastException unless the menu was built with an Activity context. Each share
        // replaces the previous dialog reference.
        shareDialog = new ShareSelectDialog((Activity) context, shareInfo);
        shareDialog.show();
    }


    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void handleIntent(final Intent intent) {
        if (shareDialog != null) {
            shareDialog.onNewIntent(intent);
        }
    }

    /**
     * Adds a header row above the menu items. It is a full-width FrameLayout of height
     * star_upgrade_info_height wrapping the centered infoView.
     */
    @Override
    protected final void customizeListView(final ListView listView) {
        super.customizeListView(listView);
        final Context context = listView.getContext();
        infoView = new TextView(context);
        infoView.setBackgroundResource(R.drawable.xml_live_top_pop_window_item_bg);
        // The size is in sp, since TextView.setTextSize(float) uses scaled pixels.
        infoView.setTextSize(14);
        infoView.setTextColor(context.getResources().getColor(R.color.left_menu_text_pressed_color));
        infoView.setGravity(Gravity.CENTER);
        FrameLayout container = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.star_upgrade_info_height));
        container.addView(infoView, layoutParams);
        listView.addHeaderView(container);
    }

    public final void showMenu(final View v) {
        // The popup is shown first, 136 dp wide converted to pixels, and the header text is filled
        // in afterwards.
        showBelowWithWidth(v, DisplayUtils.dpToPx(136));
        final StarInfoResult result = LiveRoomState.getStarInfo();
        if (result != null) {
            final VipLevelUtil.LevelInfo levelInfo =
                    VipLevelUtil.getSpendLevelInfo(
                            result.getData().getUser().getFinance().getBeanCountTotal());
            // The beans still needed to level up, for example a range total of 5000 and a progress
            // of 1200 give 3800, which goes into star_upgrade_info.
            final long beanTimes = levelInfo.getRangeTotal() - levelInfo.getRangeProgress();
            infoView.setText(context.getString(R.string.star_upgrade_info, beanTimes));
        } else {
            // When star info has not been loaded yet, the header shows the get_star_info text
            // instead of a count.
            infoView.setText(R.string.get_star_info);
        }
    }

    @Override
    public final void onValueSelected(final Dialog dialog,
                                      final PopupWindow window,
                                      final int index, final String text,
                                      final String subValue, final long id,
                                      final Object item) {
        // The item is the LiveMenuItem stored through setValues at the same index as the tapped
        // entry.
        final LiveMenuItem menuItem = (LiveMenuItem) item;
        // This local context shadows the field and is used for the intent and analytics. The
        // shortcut code uses the field instead.
        final Context context = this.getContentView().getContext();
        switch (menuItem) {
            case STAR_ZONE:
                final Intent intent = new Intent(context, StarZoneActivity.class);
                intent.putExtra("is_live", LiveRoomState.isLive());
                intent.putExtra("room_id", LiveRoomState.getRoomId());
                intent.putExtra("star_nick_name", LiveRoomState.getStarNickName());
                // The "star_level" extra carries the star's bean count, not a level number.
                intent.putExtra("star_level", LiveRoomState.getStarBeanCount());
                intent.putExtra("star_id", LiveRoomState.getStarId());
                intent.putExtra("is_view_star_zone", true);
                intent.putExtra("is_from_live_room", true);
                context.startActivity(intent);
                MobclickAgent.onEvent(context, "key_liveroom_top_popmenu_item_click", ChatMenuItem.STAR_ZONE.getValue());
                break;
            case SHARE_LIVE:
                // Sharing requires login. Otherwise the same cancel and ok dialog appears as for
                // following, with the ban text.
                if (LoginHelper.isLoggedIn()) {
                    final ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setShareImageUrl(LiveRoomState.getRoomPicUrl());
                    shareInfo.setThumbUrl(LiveRoomState.getRoomPicUrl());
                    shareInfo.setTimeout(LiveRoomState.getRoomId());
                    shareInfo.setShareTitle(LiveRoomState.getStarNickName());

                    String filePath = null;
                    final String imageUrl = LiveRoomState.getRoomPicUrl();
                    // local file in the image cache that holds the room picture
                    filePath = new StringBuilder(CacheUtils.getStringCache().getCacheDir()).append(File.separator).
                            append(StringUtils.isEmpty((String) null) ?
                                    CacheKeyUtils.UrlKey.create(imageUrl) : filePath).toString();
                    // The file path is also set as the share text.
                    final File file = new File(filePath);
                    shareInfo.setShareText(filePath);

                    // If the cache file is missing, the room picture is loaded first with
                    // Integer.MAX_VALUE for both size limits, and the dialog opens only in the
                    // load callback. Otherwise it opens immediately.
                    if (!file.exists()) {
                        CacheUtils.getStringCache().loadBitmap(LiveRoomState.getRoomPicUrl(),
                                Integer.MAX_VALUE, Integer.MAX_VALUE, new StringCache.ImageLoadCallback() {
                                    @Override
                                    public void onImageLoaded(String url, Bitmap bitmap) {
                                        showShareDialog(shareInfo);
                                    }
                                });
                    } else {
                        showShareDialog(shareInfo);
                    }
                    // Logged when the share is started, whether the dialog opens now or after the
                    // image loads.
                    MobclickAgent.onEvent(context, "key_liveroom_top_popmenu_item_click", ChatMenuItem.SHARE_LIVE.getValue());
                } else {
                    AppHelper.showDialog(context, CommonStrings.getCancelText(),
                            CommonStrings.getOkText(), CommonStrings.getBanText());
                }
                break;
            case SHORTCUT:
                // Looks up a cached bitmap at the shortcut icon size. A null result leads to an
                // asynchronous load at the same size, and the shortcut is created in the callback.
                final Bitmap bitmap = CacheUtils.getStringCache().getBitmap(LiveRoomState.getRoomPicUrl(), null,
                        ApiUrls.getShortcutIconWidth(), ApiUrls.getShortcutIconHeight());
                if (bitmap == null) {
                    CacheUtils.getStringCache().loadBitmap(LiveRoomState.getRoomPicUrl(),
                            ApiUrls.getShortcutIconWidth(), ApiUrls.getShortcutIconHeight(), new StringCache.ImageLoadCallback() {
                                @Override
                                public void onImageLoaded(String url, Bitmap bitmap) {
                                    // LiveTopMenu.this.context names the field explicitly, because
                                    // inside the callback a plain context would be the local from
                                    // onValueSelected.
                                    final boolean result = ShortcutHelper.createShortcut(LiveTopMenu.this.context, bitmap,
                                            LiveActivity.class);
                                    // Either path shows add_short_success or add_shortcut_fail,
                                    // depending on what ShortcutHelper.createShortcut returned.
                                    ToastUtil.show(result ? R.string.add_short_success :
                                            R.string.add_shortcut_fail, 0);
                                }
                            });
                } else {
                    final boolean result = ShortcutHelper.createShortcut(this.context, bitmap,
                            LiveActivity.class);
                    ToastUtil.show(result ? R.string.add_short_success :
                            R.string.add_shortcut_fail, 0);
                }
                // Logged as ADD_SHORTCUT when the entry is chosen, before any asynchronous icon
                // load has finished.
                MobclickAgent.onEvent(context, "key_liveroom_top_popmenu_item_click", ChatMenuItem.ADD_SHORTCUT.getValue());
                break;
            default:
                break;
        }
    }
}

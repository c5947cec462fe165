/*
 * Builds the live-room pop-up menu and acts on the chosen entry. The constructor picks one of
 * three parallel sets of titles, icons and LiveMenuItem values. It uses the UC set when
 * LiveRoomState.isFromUc() is true, and otherwise the logged-in or guest set, chosen by
 * LoginHelper.isLoggedIn(). onValueSelected, reached through SelectionListener, opens the activity
 * or dialog for the item. Where an item needs an account, guests get a login or hint dialog
 * instead. It then posts CLOSE_LIVE_MENU. Room and star data are read from LiveRoomState at
 * selection time, not when the menu is built.
 */
package com.brirovio.android.beauty.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.AdviseActivity;
import com.brirovio.android.beauty.activity.FansListActivity;
import com.brirovio.android.beauty.activity.LoginActivity;
import com.brirovio.android.beauty.activity.MountMallActivity;
import com.brirovio.android.beauty.activity.SendBroadcastActivity;
import com.brirovio.android.beauty.activity.SettingsActivity;
import com.brirovio.android.beauty.activity.SongOrderActivity;
import com.brirovio.android.beauty.activity.StarCoinCenterActivity;
import com.brirovio.android.beauty.activity.UserZoneActivity;
import com.brirovio.android.beauty.activity.WonderGiftActivity;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.brirovio.android.beauty.lib.widget.popup.BaseListPopupWindow;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;
import com.brirovio.android.beauty.lib.widget.slotgame.SlotGameDialog;
import com.brirovio.android.beauty.uc.FamilyMainActivity;
import com.brirovio.android.beauty.uc.MyStarActivity;
import com.brirovio.android.beauty.widget.live.menu.LiveMenuItem;
import com.umeng.a.a_2;

public final class LiveMenuDialog extends BaseListPopupWindow<LiveMenuItem>
  implements SelectionListener
{
  /**
   * Icons for the UC menu, 15 entries; entry i goes with ucMenuItems[i] and with entry i of the UC
   * title resource array.
   */
  private static final int[] ucMenuIcons = { R.drawable.xml_live_menu_user_center, R.drawable.xml_live_menu_recharge, R.drawable.xml_star_coin_center, R.drawable.xml_slot_icon, R.drawable.xml_live_menu_broadcast, R.drawable.xml_live_menu_my_star, R.drawable.xml_live_menu_fans_list, R.drawable.xml_live_menu_wonder_gift, R.drawable.xml_live_modify_nickname, R.drawable.xml_live_menu_voice, R.drawable.xml_live_menu_order_song, R.drawable.xml_live_menu_shop, R.drawable.xml_live_menu_family, R.drawable.xml_live_menu_advice, R.drawable.xml_live_menu_exit };
  /**
   * Logged-in icons, 8 entries, paired by index with loggedInMenuItems.
   */
  private static final int[] loggedInMenuIcons = { R.drawable.xml_star_coin_center, R.drawable.xml_live_modify_nickname, R.drawable.xml_slot_icon, R.drawable.xml_live_menu_broadcast, R.drawable.xml_live_menu_order_song, R.drawable.xml_live_menu_wonder_gift, R.drawable.xml_setting_icon, R.drawable.xml_advice_icon };
  /**
   * Guest icons, 6 entries, paired by index with guestMenuItems.
   */
  private static final int[] guestMenuIcons = { R.drawable.xml_live_menu_recharge, R.drawable.xml_slot_icon, R.drawable.xml_live_menu_broadcast, R.drawable.xml_live_menu_order_song, R.drawable.xml_live_menu_wonder_gift, R.drawable.xml_setting_icon };
  /**
   * These values come back as value in onValueSelected. Reordering one of these arrays without its
   * icon array and title resource puts the wrong icon or title on an item.
   */
  private static final LiveMenuItem[] ucMenuItems = { LiveMenuItem.USER_CENTER, LiveMenuItem.RECHARGE, LiveMenuItem.STAR_COIN_CENTER, LiveMenuItem.SLOT_GAME, LiveMenuItem.BROADCAST, LiveMenuItem.FAVSTARS, LiveMenuItem.FANS_LIST, LiveMenuItem.WONDER_GIFT, LiveMenuItem.MODIFY_NICKNAME, LiveMenuItem.VOICE, LiveMenuItem.SONG_ORDER, LiveMenuItem.SHOP_MALL, LiveMenuItem.FAMILY, LiveMenuItem.ADVICE, LiveMenuItem.LOGOUT };
  private static final LiveMenuItem[] loggedInMenuItems = { LiveMenuItem.STAR_COIN_CENTER, LiveMenuItem.MODIFY_NICKNAME, LiveMenuItem.SLOT_GAME, LiveMenuItem.BROADCAST, LiveMenuItem.SONG_ORDER, LiveMenuItem.WONDER_GIFT, LiveMenuItem.SETTINGS, LiveMenuItem.ADVICE };
  private static final LiveMenuItem[] guestMenuItems = { LiveMenuItem.RECHARGE, LiveMenuItem.SLOT_GAME, LiveMenuItem.BROADCAST, LiveMenuItem.SONG_ORDER, LiveMenuItem.WONDER_GIFT, LiveMenuItem.SETTINGS };
  /**
   * Kept from the constructor; onValueSelected uses the content view's context in a local of the
   * same name instead.
   */
  private Context context;

  public LiveMenuDialog(Context context)
  {
    super(context);
    this.context = context;
    String[] titles;
    int[] icons;
    LiveMenuItem[] items;
    // The UC check comes first, so a viewer from UC gets the 15-entry menu whether logged in or
    // not; its items check login themselves where they need it.
    if (LiveRoomState.isFromUc())
    {
      titles = getContentView().getResources().getStringArray(R.array.live_menu_item_titles_from_uc);
      icons = ucMenuIcons;
      items = ucMenuItems;
    }
    else if (LoginHelper.isLoggedIn())
    {
      titles = getContentView().getResources().getStringArray(R.array.live_menu_item_titles);
      icons = loggedInMenuIcons;
      items = loggedInMenuItems;
    }
    else
    {
      titles = getContentView().getResources().getStringArray(R.array.live_menu_item_titles_un_login);
      icons = guestMenuIcons;
      items = guestMenuItems;
    }
    // The chosen arrays and the pressed text colors go to the list, and setListener makes the list
    // report taps back to onValueSelected.
    getItems().setImageResIds(icons);
    getItems().setTexts(titles);
    getItems().setValues(items);
    getItems().setTextColorList(context.getResources().getColorStateList(R.color.xml_list_item_text_pressed_bg));
    getItems().setListener(this);
  }

  public final void showAtAnchor(View anchor)
  {
    // Shows the list below the anchor, 150 dp wide after DisplayUtils converts it to pixels.
    showBelowWithWidth(anchor, DisplayUtils.dpToPx(150));
  }

  @Override
  public final void onValueSelected(Dialog dialog, PopupWindow window, int position, String title, String subtitle, long id, Object value)
  {
    LiveMenuItem menuItem = (LiveMenuItem)value;
    Context context = getContentView().getContext();
    // Room and star values are read once, before both switches, so each branch sees the state at
    // the moment of the tap.
    long roomId = LiveRoomState.getRoomId();
    boolean isLive = LiveRoomState.isLive();
    String liveId = LiveRoomState.getLiveId();
    long starId = LiveRoomState.getStarId();
    String starNickName = LiveRoomState.getStarNickName();
    // The star_level extras below are filled from getStarBeanCount().
    int starLevel = LiveRoomState.getStarBeanCount();
    // Login state is also read once; items that need an account branch on this value.
    boolean loggedIn = LoginHelper.isLoggedIn();
    // First of two switches: recharge, mall, broadcast, nickname, song order, advice, user center,
    // favourites, family, star coin center and logout. Every item then also reaches the second
    // switch, whose cases do not overlap these.
    switch (menuItem)
    {
    case RECHARGE:
      if (loggedIn)
      {
        AppHelper.startPayActivity(context);
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.RECHARGE.getValue());
        break;
      }
      // Guests get a dialog built from the cancel, hint and send strings instead of the pay
      // screen.
      AppHelper.showDialog(context, CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getSendText());
      break;
    case SHOP_MALL:
    {
      Intent mallIntent = new Intent(context, MountMallActivity.class);
      // Tells the mall screen it was opened from this menu.
      mallIntent.putExtra("is_intent_from_live_menu", true);
      context.startActivity(mallIntent);
      break;
    }
    case BROADCAST:
      if (loggedIn)
      {
        Intent broadcastIntent = new Intent(context, SendBroadcastActivity.class);
        broadcastIntent.putExtra("room_id", roomId);
        context.startActivity(broadcastIntent);
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.BROADCAST.getValue());
        break;
      }
      // Guests get the same kind of dialog, here built with the retry string.
      AppHelper.showDialog(context, CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getRetryText());
      break;
    case MODIFY_NICKNAME:
      if (loggedIn)
      {
        ModifyNicknameDialog modifyNicknameDialog = new ModifyNicknameDialog(context);
        modifyNicknameDialog.show();
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.MODIFY_NICKNAME.getValue());
        break;
      }
      AppHelper.showLoginDialog(context);
      break;
    case SONG_ORDER:
      if (loggedIn)
      {
        Intent songIntent = new Intent(context, SongOrderActivity.class);
        // Song order receives star id, the star_level value, live state, song price and live id;
        // song price is the only value fetched here rather than read above.
        songIntent.putExtra("star_id", starId);
        songIntent.putExtra("star_level", starLevel);
        songIntent.putExtra("is_live", isLive);
        songIntent.putExtra("star_song_price", LiveRoomState.getSongPrice());
        songIntent.putExtra("live_id_key", liveId);
        context.startActivity(songIntent);
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.SONG_ORDER.getValue());
        break;
      }
      AppHelper.showDialog(context, CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getDoneText());
      break;
    case ADVICE:
      context.startActivity(new Intent(context, AdviseActivity.class));
      a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.ADVICE_ME.getValue());
      break;
    case USER_CENTER:
      if (loggedIn)
      {
        context.startActivity(new Intent(context, UserZoneActivity.class));
        break;
      }
      AppHelper.showLoginDialog(context);
      break;
    case FAVSTARS:
    {
      // Favourites need an account; guests see the login dialog and nothing opens.
      if (!loggedIn)
      {
        AppHelper.showLoginDialog(context);
        break;
      }
      Intent starIntent = new Intent(context, MyStarActivity.class);
      starIntent.setFlags(1073741824);
      context.startActivity(starIntent);
      break;
    }
    case FAMILY:
    {
      // Family opens with no login check.
      Intent familyIntent = new Intent(context, FamilyMainActivity.class);
      familyIntent.setFlags(1073741824);
      context.startActivity(familyIntent);
      break;
    }
    case STAR_COIN_CENTER:
      if (loggedIn)
      {
        context.startActivity(new Intent(context, StarCoinCenterActivity.class));
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.STAR_COIN_CENTER.getValue());
        break;
      }
      AppHelper.showLoginDialog(context);
      break;
    case LOGOUT:
      // The user cache is cleared before the login screen starts.
      LoginHelper.clearUserCache();
      context.startActivity(new Intent(context, LoginActivity.class));
      break;
    default:
      break;
    }
    // Second switch: fans list, wonder gift, settings and slot game; items handled in the first
    // switch match none of these cases.
    switch (menuItem)
    {
    case FANS_LIST:
    {
      Intent fansIntent = new Intent(context, FansListActivity.class);
      fansIntent.putExtra("room_id", roomId);
      context.startActivity(fansIntent);
      StatisticsHelper.recordEvent("livemenu", "click", "livemenu-fans", 0L);
      break;
    }
    case WONDER_GIFT:
      // Wonder gift opens only for a known room: room id neither 0 nor -1 and a star nickname
      // present. Otherwise the tap just closes the menu.
      if ((roomId != 0L) && (roomId != -1L) && (starNickName != null))
      {
        Intent giftIntent = new Intent(context, WonderGiftActivity.class);
        giftIntent.putExtra("room_id", roomId);
        giftIntent.putExtra("star_nick_name", starNickName);
        giftIntent.putExtra("star_level", starLevel);
        context.startActivity(giftIntent);
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.WONDER_GIFT.getValue());
      }
      break;
    case SETTINGS:
      context.startActivity(new Intent(context, SettingsActivity.class));
      a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.SETTINGS.getValue());
      break;
    case SLOT_GAME:
      // The slot game dialog needs an account; guests get a dialog built from the notice string.
      if (loggedIn)
      {
        SlotGameDialog slotGameDialog = new SlotGameDialog(context);
        slotGameDialog.show();
        a_2.a(context, "key_liveroom_bottom_popmenu_item_click", ChatMenuItems.ChatMenuItem.SLOT_MACHINE_GAME.getValue());
        break;
      }
      AppHelper.showDialog(context, CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getNoticeText());
      break;
    default:
      break;
    }
    // Posted after every selection, whichever branch ran, so the menu is closed even when nothing
    // was opened.
    EventCenter.getInstance().post(EventType.CLOSE_LIVE_MENU);
  }
}

/*
 * Names each live-room menu action; LiveMenuGridView switches on these to act on taps.
 */
package com.brirovio.android.beauty.widget.live.menu;

public enum LiveMenuItem {
    RECHARGE, STAR_COIN_CENTER, SHOP_MALL, BROADCAST, MODIFY_NICKNAME, FANS_LIST, WONDER_GIFT, VOICE, SONG_ORDER, ADVICE, USER_CENTER, FAVSTARS, FAMILY, LOGOUT, SETTINGS, SLOT_MACHINE_GAME, STAR_ZONE, SHARE_LIVE, SHORTCUT, SLOT_GAME
}

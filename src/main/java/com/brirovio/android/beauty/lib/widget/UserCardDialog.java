/*
 * Shows a card for another user in the live room, with avatar, level, VIP icon, badges and action
 * buttons, and routes each button to a screen, an event or a mute dialog. The three showFrom
 * methods turn rank or audience entries into a ChatUserInfo, pass it to showUser, then fetch
 * badges. showUser checks login, room audience data and self-selection before it stores the user
 * in targetUser and shows the dialog. onClick acts on that stored user and then closes the dialog.
 * Roles from AudienceHelper decide whether mute is offered and which level icons appear.
 */
package com.brirovio.android.beauty.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.ActiveRankResult;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Family;
import com.brirovio.android.beauty.lib.model.RankSpendResult;
import com.brirovio.android.beauty.lib.model.UserBadgeResult;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.AudienceHelper;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.brirovio.android.beauty.lib.widget.dialog.MuteDialog;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

import java.util.List;

/**
 * Dialog for operations of audience.
 */

public final class UserCardDialog extends StyledDialog implements View.OnClickListener {

    /**
     * The user the card was last shown for. It is set only after showUser's checks pass, and every
     * button in onClick reads it.
     */
    private ChatUserInfo targetUser;

    /**
     * Each of the six action views sends its clicks to onClick on this dialog.
     */
    public UserCardDialog(Context context) {
        super(context, R.layout.dialog_user_card);
        findViewById(R.id.user_zone).setOnClickListener(this);
        findViewById(R.id.public_chat).setOnClickListener(this);
        findViewById(R.id.private_chat).setOnClickListener(this);
        findViewById(R.id.send_gift).setOnClickListener(this);
        findViewById(R.id.family).setOnClickListener(this);
        findViewById(R.id.mute).setOnClickListener(this);
    }

    /**
     * Shows the card for a user of the active rank list.
     */
    public final void showFromActiveRank(ActiveRankResult.Data data) {
        ChatUserInfo user = new ChatUserInfo();
        user.setId(data.getId());
        user.setName(data.getNickname());
        user.setVipType(data.getVipType());
        user.setType(data.getPriv());
        // The level comes from the coin spend total via VipLevelUtil, the same way in all three
        // showFrom methods.
        user.setLevel(VipLevelUtil.getVipLevel(data.getFinance().getCoinSpendTotal()).getLevel());
        user.setUserPic(data.getPic());
        // loadBadges runs after showUser, and its result fills the badge row asynchronously.
        showUser(user);
        loadBadges(data.getId());
    }

    /**
     * Loads the badges of the user and shows at most five of them.
     */
    private void loadBadges(long userId) {
        // The request runs asynchronously. On success the badge row is cleared and refilled, so
        // repeated loads do not stack icons; a failure leaves the row as it was.
        UserRequests.getUserBadges(userId).execute(new RequestCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                final UserBadgeResult result4Badges = (UserBadgeResult) result;
                if (result4Badges != null) {
                    List<UserBadgeResult.Data> badgeList = result4Badges.getDataList();
                    int margin = DisplayUtils.dpToPx(10);
                    int size = DisplayUtils.dpToPx(20);
                    // Shows at most five badges: a list of 8 gives a range of 5, and a list of 2
                    // gives 2.
                    int  range = Math.min(badgeList.size(), 5);
                    TableRow row = (TableRow) findViewById(R.id.badge_row);
                    row.removeAllViews();
                    TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
                    for (int index = 0; index < range; index++) {
                        ImageView imageView = new ImageView(getContext());
                        // Awarded badges use the small picture and others the grey one, with the
                        // default badge as placeholder.
                        if (badgeList.get(index).ismAward()) {
                            ImageHelper.loadImage(imageView, badgeList.get(index).getmSmallPic(), size, size, R.drawable.default_badge);
                        } else {
                            ImageHelper.loadImage(imageView, badgeList.get(index).getmGreyPic(), size, size, R.drawable.default_badge);
                        }
                        imageView.invalidate();
                        // Each icon is 20 dp square with a 10 dp right margin.
                        params.setMargins(0, 0, margin, 0);
                        row.addView(imageView, params);
                    }
                    findViewById(R.id.badge_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(BaseResult result) {

            }
        });
    }

    /**
     * Shows the card for a user of the audience list.
     */
    public final void showFromAudience(AudienceResult.User user) {
        ChatUserInfo chatUser = new ChatUserInfo();
        chatUser.setId(user.getId());
        chatUser.setName(user.getNickName());
        chatUser.setVipType(user.getVipType());
        chatUser.setType(user.getType());
        chatUser.setLevel(VipLevelUtil.getVipLevel(user.getFinance().getCoinSpendTotal()).getLevel());
        // Only this path sets the family, which controls whether the family button shows.
        chatUser.setFamily(user.getFamily());
        chatUser.setUserPic(user.getPicUrl());
        showUser(chatUser);
        loadBadges(user.getId());
    }

    /**
     * Shows the card for the given user.
     */
    public final void showUser(ChatUserInfo user) {
        // Id 0 is treated as no user, and nothing is shown.
        if (user.getId() == 0) {
            return;
        }
        UserInfoResult login = UserInfoHelper.getUserInfo();
        // Without login info, a hint dialog is shown instead of the card.
        if (login == null) {
            AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getLeaveText());
            return;
        }
        AudienceResult audienceResult = LiveRoomState.getAudienceResult();
        if (audienceResult == null) {
            ToastUtil.show(R.string.audience_unavailable, Toast.LENGTH_SHORT);
            return;
        }
        // A user cannot open a card for themselves; a toast is shown instead.
        if (login.getData().getId() == user.getId()) {
            ToastUtil.show(R.string.self_selected, Toast.LENGTH_SHORT);
            return;
        }
        // Stored only after all checks pass, so onClick sees the last user that was actually
        // shown.
        targetUser = user;

        findViewById(R.id.family).setVisibility(user.getFamily() == null ? View.GONE
                : View.VISIBLE);

        TextView nickText = (TextView) findViewById(R.id.nick_name);
        nickText.setText(user.getName());

        // Roles for both the viewer and the target are computed against the star id and the
        // current audience data. The target's role is saved on the user for onClick.
        int operatorType = AudienceHelper.getUserRole(login.getData().getId(), LiveRoomState.getStarId(), audienceResult);
        int userType = AudienceHelper.getUserRole(user.getId(), LiveRoomState.getStarId(), audienceResult);
        user.setUserType(userType);

        // With viewer role 1, mute needs the viewer to be a super VIP and the target to be neither
        // role 2 nor role 3 nor a super VIP. With viewer role 2, the target must be neither role 2
        // nor role 3 and have no VIP type. Any other viewer role may always mute. For example, a
        // role 2 viewer looking at a common VIP of role 1 gets no mute button.
        boolean canMute = false;
        if (operatorType == 1) {
            canMute = UserInfoHelper.getUserInfo().getData().getVipType() == StatKeys.VipType.SUPER_VIP && userType != 2
                    && userType != 3 && user.getVipType() != StatKeys.VipType.SUPER_VIP;
        } else if (operatorType == 2) {
            canMute = !((userType == 2 || userType == 3) || (user.getVipType() != StatKeys.VipType.NONE));
        } else {
            canMute = true;
        }
        // The divider is shown or hidden together with the mute button.
        findViewById(R.id.mute).setVisibility(canMute ? View.VISIBLE : View.GONE);
        findViewById(R.id.mute_divider).setVisibility(canMute ? View.VISIBLE : View.GONE);

        // For role 3 the avatar comes from the room's star avatar URL. Otherwise, a matching id in
        // the top audience list overrides the picture passed in, and with no match the original
        // picture stays.
        if (userType == 3) {
            // star
            user.setUserPic(LiveRoomState.getStarAvatarUrl());
        } else {
            AudienceResult latestResult = LiveRoomState.getAudienceTopResult();
            if (latestResult != null) {
                List<AudienceResult.User> audienceList = latestResult.getData().getUsers();
                if (audienceList != null) {
                    for (AudienceResult.User audienceUser : audienceList) {
                        if (audienceUser.getId() == user.getId()) {
                            user.setUserPic(audienceUser.getPicUrl());
                        }
                    }
                }
            }
        }

        ImageView imageAvatar = (ImageView) findViewById(R.id.avatar);
        // Width and height come from the avatar's layout params when positive, else 42 dp. A wrap
        // or match value, which is negative, also falls back to 42 dp.
        ImageHelper.loadImage(imageAvatar
                , user.getUserPic()
                , imageAvatar.getLayoutParams() != null && imageAvatar.getLayoutParams().width > 0 ?
                        imageAvatar.getLayoutParams().width : DisplayUtils.dpToPx(42)
                , imageAvatar.getLayoutParams() != null && imageAvatar.getLayoutParams().height > 0 ?
                        imageAvatar.getLayoutParams().height : DisplayUtils.dpToPx(42)
                , R.drawable.default_avatar);

        // Role 3 also shows a star level icon derived from the room's bean count; every role shows
        // a user level icon from the level rank.
        if (userType == 3) {
            findViewById(R.id.star_level).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.star_level)).setImageResource(VipLevelUtil.getLevelThreshold(LiveRoomState.getStarBeanCount()));
            ((ImageView) findViewById(R.id.user_level)).setImageResource(VipLevelUtil.getLevelByRank((int) user.getLevel()));
        } else {
            findViewById(R.id.star_level).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.user_level)).setImageResource(VipLevelUtil.getLevelByRank((int) user.getLevel()));
        }
        // The icon is made visible first, then hidden when there is no VIP type. A VIP type other
        // than the four checked keeps whatever image the icon already had.
        findViewById(R.id.vip_icon).setVisibility(View.VISIBLE);
        if (user.getVipType() == StatKeys.VipType.NONE) {
            findViewById(R.id.vip_icon).setVisibility(View.GONE);
        } else if (user.getVipType() == StatKeys.VipType.COMMON_VIP) {
            ((ImageView) findViewById(R.id.vip_icon)).setImageResource(R.drawable.vip_common);
        } else if (user.getVipType() == StatKeys.VipType.SUPER_VIP) {
            ((ImageView) findViewById(R.id.vip_icon)).setImageResource(R.drawable.vip_super);
        } else if (user.getVipType() == StatKeys.VipType.TRIAL_VIP) {
            ((ImageView) findViewById(R.id.vip_icon)).setImageResource(R.drawable.vip_trial);
        }

        // Reached only when every check above has passed.
        show();
    }

    /**
     * Shows the card for a user of the spend rank list.
     */
    public final void showFromRankSpend(RankSpendResult.Data user) {
        ChatUserInfo chatUserInfo = new ChatUserInfo();
        chatUserInfo.setId(user.getId());
        chatUserInfo.setName(user.getNickName());
        chatUserInfo.setVipType(user.getVipType());
        chatUserInfo.setType(user.getType());
        chatUserInfo.setLevel(VipLevelUtil.getVipLevel(user.getFinance().getCoinSpendTotal()).getLevel());
        chatUserInfo.setUserPic(user.getPicUrl());
        showUser(chatUserInfo);
        loadBadges(user.getId());
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void onClick(View v) {
        // Each branch uses targetUser, so a click assumes showUser has already set it.
        int id = v.getId();
        if (id == R.id.user_zone) {
            // Role 3 opens the star zone with room details from LiveRoomState; other users open
            // their own zone by id. AppHelper picks between two activity class names.
            if (targetUser.getUserType() == 3) {
                Class<?> starZoneClass = AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.StarZoneActivity", "com.brirovio.android.beauty_hd.ui.StarZoneActivity");
                Intent intent = new Intent(getContext(), starZoneClass);
                intent.putExtra("is_live", LiveRoomState.isLive());
                intent.putExtra("room_id", LiveRoomState.getRoomId());
                intent.putExtra("star_nick_name", LiveRoomState.getStarNickName());
                intent.putExtra("star_level", LiveRoomState.getStarBeanCount());
                intent.putExtra("star_id", LiveRoomState.getStarId());
                intent.putExtra("is_view_star_zone", true);
                intent.putExtra("is_from_live_room", true);
                getContext().startActivity(intent);
            } else {
                Class<?> zoneClass = AppHelper.getClassByPackage("com.brirovio.android.beauty.activity.OtherUserZoneActivity", "com.brirovio.android.beauty_hd.ui.OtherUserZoneActivity");
                Intent intent = new Intent(getContext(), zoneClass);
                intent.putExtra("other_user_id", targetUser.getId());
                getContext().startActivity(intent);
            }
        } else if (id == R.id.public_chat) {
            EventCenter.getInstance().post(EventType.PUBLIC_MESSAGE, targetUser);
        } else if (id == R.id.private_chat) {
            // The private chat event is posted only when the coin balance check passes.
            boolean enough = AudienceHelper.checkCoinBalance(true, getContext());
            if (enough) {
                EventCenter.getInstance().post(EventType.PRIVATE_MESSAGE, targetUser);
            }
        } else if (id == R.id.send_gift) {
            EventCenter.getInstance().post(EventType.SELECT_SEND_GIFT, targetUser);
        } else if (id == R.id.family) {
            if (targetUser.getFamily() != null) {
                Class<?> familyDetailsClass = AppHelper.getClassByPackage(
                        "com.brirovio.android.beauty.activity.FamilyDetailsActivity",
                        "com.brirovio.android.beauty_hd.ui.FamilyDetailsActivity");
                // The family screen opens only when a family is set and a matching activity class
                // is found.
                if (familyDetailsClass != null) {
                    Family family = targetUser.getFamily();
                    Intent intent = new Intent(getContext(), familyDetailsClass);
                    intent.putExtra("family_id", family.getFamilyId());
                    intent.putExtra("family_name", family.getFamilyName());
                    intent.putExtra("family_create_date", family.getTimeStamp());
                    intent.putExtra("family_badge_name", family.getBadgeName());
                    getContext().startActivity(intent);
                }
            }
        } else if (id == R.id.mute) {
            new MuteDialog(getContext(), targetUser).show();
        }
        // Every button closes this card afterwards, including those that open another dialog or
        // screen.
        dismiss();
    }
}

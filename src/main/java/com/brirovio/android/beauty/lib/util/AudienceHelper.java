/*
 * Works out a user's role in a star's room from the audience list, and keeps the private-chat
 * target list by updating an existing entry by id or appending a new one. checkCoinBalance decides
 * from the current user's total coin spending whether the VIP level qualifies, optionally showing
 * a toast when it does not.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.UserInfoResult;

import java.util.List;

public final class AudienceHelper {
    /**
     * The star check comes first, so the star gets 3 even when also listed in the audience; listed
     * audience members get 2 and everyone else gets 1.
     */
    public static int getUserRole(long userId, long starId, AudienceResult audienceResult) {
        if (userId == starId) {
            return 3;
        }

        if (isInAudience(userId, audienceResult)) {
            return 2;
        }

        return 1;
    }

    /**
     * Returns null for id 0 and for the current user's own id, the latter with a short toast (0 is
     * Toast.LENGTH_SHORT); other ids go through addOrUpdateUser. UserInfoHelper.getUserInfo() must
     * be non-null here.
     */
    public static Message.To findChatUser(ChatUserInfo userinfo, List<Message.To> chatUsers) {
        Message.To user = null;
        long myId = UserInfoHelper.getUserInfo().getData().getId();
        if (userinfo.getId() != 0) {
            if (userinfo.getId() == myId) {
                ToastUtil.show(R.string.cannotChatWithSelf, 0);
            } else {
                user = addOrUpdateUser(chatUsers, userinfo.getId(), userinfo.getName(), userinfo.getVipType(), userinfo.getType(), userinfo.getLevel());
            }
        }
        return user;
    }

    public static Message.To findUserById(List<Message.To> chatToUsers, long userId) {
        for (Message.To user : chatToUsers) {
            if (user.getId() == userId) {
                return user;
            }
        }
        return null;
    }

    /**
     * Matching by id means an existing entry keeps its list position and has every field
     * overwritten; only unknown ids are appended, so the list never holds two entries for one id
     * added here.
     */
    public static Message.To addOrUpdateUser(List<Message.To> chatToUsers, long userId, String name, StatKeys.VipType vipType, int type, long level) {
        Message.To user = findUserById(chatToUsers, userId);
        if (user == null) {
            user = new Message.To();
            chatToUsers.add(user);
        }
        user.setId(userId);
        user.setNickName(name);
        user.setVipType(vipType);
        user.setType(type);
        user.setLevel(level);
        return user;
    }

    /**
     * A null result counts as not in the audience; otherwise it scans the users one by one.
     */
    public static boolean isInAudience(long userId, AudienceResult audienceResult) {
        if (audienceResult == null) {
            return false;
        }
        for (AudienceResult.User user : audienceResult.getData().getUsers()) {
            if (userId == user.getId()) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkCoinBalance(boolean showToast, Context context) {
        boolean isEnouth = true;
        UserInfoResult userInfo = UserInfoHelper.getUserInfo();
        // Without user info the spend total counts as 0.
        if (!VipLevelUtil.getVipLevel(userInfo != null ? userInfo.getData().getFinance().getCoinSpendTotal() : 0L).isQualified()) {
            if (showToast) {
                String msg = String.format(context.getString(R.string.vipLevelTooLow));
                ToastUtil.show(msg, Toast.LENGTH_SHORT);
            }
            isEnouth = false;
        }
        return isEnouth;
    }
}

/*
 * Builds the styled chat line shown when a user enters the room: badges, then the nickname, then a
 * mount section, then the entry suffix. The constructor reads the model, builds the name and
 * suffix text, and inserts the mount text after the name and its two spaces. It puts the badge
 * prefix from the base class in front last, so earlier offsets stay valid until then. Mount
 * details come from the "MountMall" entry of the object cache through findMount. A missing mount
 * picture is fetched in the background, and the list adapter is told to refresh once it arrives.
 */
package com.brirovio.android.beauty.lib.widget.chat.message;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.model.MountListResult;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.VipLevelUtil;
import com.brirovio.android.beauty.lib.widget.chat.span.ChatUserSpan;

/**
 * 进入房间消息
 */
public final class EnterRoomMessage extends MessageBase {

    /**
     * Holds the display name and picture URL of one mount copied out of a cached mount list item;
     * either may be null, and the constructor then skips the mount text.
     */
    private final class MountInfo {
        private String name;
        private String picUrl;
    }

    /**
     * A null model leaves every field at its default, giving an empty name, no VIP, level 0 and
     * "no mount". The adapter is kept only so the image-load callback can refresh the list.
     */
    public EnterRoomMessage(Message.EnterRoomModel model, final TextView view, final BaseAdapter adapter) {
        super(view.getContext());
        long userId = 0L; // 用户ID
        long mountId = 0L; // 坐骑ID
        String userNickName = ""; // 用户昵称
        int vipFlag = 0; // VIP标识
        int hideFlag = 0; // VIP隐身标识
        int userType = 0; // 用户类型
        long level = 0L; // 用户等级

        if (model != null) {
            final Message.EnterRoomModel.Data data = model.getData();
            userId = data.getUserId();
            userNickName = AppHelper.stripHtml(data.getNickName());
            vipFlag = data.getVip();
            userType = data.getUserType();
            mountId = data.getMountId();
            hideFlag = data.getVipHidingFlag();
            // The level shown in the badge is worked out from the amount spent, not read directly
            // from the message.
            level = VipLevelUtil.getVipLevel(data.getSpend()).getLevel();
        }

        // 设置单个VIP的状态
        // NONE when no type matches vipFlag.
        StatKeys.VipType type = StatKeys.VipType.fromValue(vipFlag);

        // Built before the nickname is swapped for the hidden-VIP label, so the user card still
        // gets the real name and ID.
        ChatUserInfo userInfo = new ChatUserInfo(
                userId, userNickName, type, userType, 0, hideFlag == 1);

        // A hiding VIP is shown under a generic localized name.
        if (hideFlag == 1) {
            userNickName = context.getString(R.string.hidden_vip_name);
        }

        // Layout before inserts is name, two spaces, suffix. For a 3-char name the name covers
        // 0..3, the spaces cover 3..5, and the suffix starts at 5.
        SpannableStringBuilder enterBuilder =
                new SpannableStringBuilder(userNickName + "  " + messageSuffix);
        int index = 0;
        int nameLength = userNickName.length();

        // 用户信息的点击事件
        if (!userInfo.isVipHiding()) {
            // Makes the name tappable to open the user card; only vipFlag 2 gets the VIP colour. A
            // hidden VIP gets no span, so the placeholder name cannot be tapped.
            enterBuilder.setSpan(
                    new ChatUserSpan(context, vipFlag == 2 ? colorVip : colorName, userInfo),
                    index, index + nameLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // index becomes the end of the name and nameLength is reused as the full text length, so
        // the next span covers the two spaces plus the suffix.
        index += nameLength;
        nameLength = enterBuilder.length();

        enterBuilder.setSpan(
                new ForegroundColorSpan(colorDefault),
                index, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Hidden VIPs get no mount section at all.
        if (!userInfo.isVipHiding()) {
            SpannableStringBuilder mountBuilder =
                    new SpannableStringBuilder("");
            String mountContent = "";
            // A mount ID of 0 means the user has no mount, and the plain no-mount text is used.
            if (mountId == 0L) {
                mountBuilder.insert(0, noMountText);
                mountBuilder.setSpan(
                        new ForegroundColorSpan(colorDefault),
                        noMountText.length(), mountBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The mount is looked up only when a mount list is already cached; otherwise
                // mountBuilder stays empty and nothing visible is inserted.
                if (CacheUtils.getObjectCache().contains("MountMall")) {
                    MountInfo mountInfo = findMount(mountId);
                    if (mountInfo != null && mountInfo.name != null && mountInfo.picUrl != null) {
                        mountContent = mountPrefix;
                        // One specially named mount gets its own localized lead-in in place of the
                        // usual mount prefix.
                        if (mountInfo.name.equals(context.getString(R.string.special_mount_name))) {
                            mountContent = context.getString(R.string.special_mount_prefix);
                        }
                        mountBuilder.insert(0, mountContent + mountInfo.name);

                        // The string cache is asked for the picture without a size limit; a null
                        // result means it is not available yet.
                        Bitmap bitmap = CacheUtils.getStringCache().getBitmap(
                                mountInfo.picUrl, null, Integer.MAX_VALUE,
                                Integer.MAX_VALUE
                                );

                        // When the picture is there, the ImageSpan covers the mount-name
                        // characters, so the picture is drawn in place of the name while the
                        // lead-in stays as text.
                        if (bitmap != null) {
                            mountBuilder.setSpan(
                                    new ImageSpan(context, bitmap),
                                    mountContent.length(), mountBuilder.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Without the picture, the mount name is shown as coloured text, and a
                            // background load is started.
                            mountBuilder.setSpan(
                                    new ForegroundColorSpan(
                                            context.getResources().getColor(R.color.color_mount)),
                                    mountContent.length(), mountBuilder.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            CacheUtils.getStringCache().loadBitmap(
                                    mountInfo.picUrl, Integer.MAX_VALUE,
                                    Integer.MAX_VALUE, new StringCache.ImageLoadCallback() {
                                        @Override
                                        public void onImageLoaded(final String url, final Bitmap bitmap) {
                                            // The callback changes no text in this message; it
                                            // only makes the adapter redraw its rows, so the
                                            // picture appears only when a later construction gets
                                            // the bitmap from getBitmap.
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                        }
                    }
                }
            }
            // Inserts the mount text right after the name and two spaces, in front of the suffix.
            // With a 3-char name it goes in at offset 5.
            enterBuilder.insert((userNickName + "  ").length(), mountBuilder);
        }
        // The badges go in at offset 0 last, which shifts every span above to the right by the
        // badge length.
        enterBuilder.insert(0, buildPrefix(level, userType, type, userId));
        content = enterBuilder;
    }

    /**
     * Reads the cached "MountMall" list, which the caller has already checked is present, and
     * copies the first item whose ID matches; returns null when no item matches.
     */
    private MountInfo findMount(long id) {
        final MountListResult mountList = (MountListResult) CacheUtils.getObjectCache().get("MountMall");
        final List<MountListResult.MountItem> list = mountList.getDataList();

        for (MountListResult.MountItem i : list) {
            if (i.getId() == id) {
                final MountInfo info = new MountInfo();
                info.name = i.getName();
                info.picUrl = i.getPicUrl();
                return info;
            }
        }

        return null;
    }
}

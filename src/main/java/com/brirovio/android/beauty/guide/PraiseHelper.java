/*
 * Plays a floating praise animation and keeps, in the shared object cache, a record of which
 * photos each user id has praised. The record is a map from user id to a set of photo ids, stored
 * under one cache key. markPraised reads the map, adds the id and writes the whole map back, and
 * isPraised looks the id up in it. A photo id of -1 is never recorded or reported.
 */
package com.brirovio.android.beauty.guide;

import android.content.Context;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class PraiseHelper {
    public static void playPraiseAnimation(Context context, View praiseView) {
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        praiseView.getLocationOnScreen(startLocation);
        endLocation[0] = startLocation[0];
        // The animated view starts at the praised view's screen position and moves 30 dp straight
        // up over one second while its alpha animation runs.
        endLocation[1] = startLocation[1] - DisplayUtils.dpToPx(30);
        View animate = View.inflate(context, R.layout.layout_praise_animate, null);
        AnimationFactory.playMoveAnimation(animate, startLocation, endLocation, 1000L,
                AnimationFactory.createSet(AnimationFactory.createAlphaAnimation(0.0F, 1000L)));
    }

    public static boolean isPraised(long photoId, String uid) {
        if (photoId == -1) return false;
        if (CacheUtils.getObjectCache().contains("PraisePhotoState")) {
            Map<String, HashSet<Long>> praisePhotoList = (Map<String, HashSet<Long>>) CacheUtils.getObjectCache().get("PraisePhotoState");
            HashSet<Long> photoIdSet = praisePhotoList.get(uid);
            if (photoIdSet != null && photoIdSet.contains(photoId)) {
                return true;
            }
        }
        return false;
    }

    public static void markPraised(long photoId, String uid) {
        if (photoId == -1) return;
        // A missing map or user entry is created on first use, then the map is put back so the
        // cache holds the update.
        Map<String, HashSet<Long>> praisePhotoList = (Map<String, HashSet<Long>>) CacheUtils.getObjectCache().get("PraisePhotoState");
        if (praisePhotoList == null) {
            praisePhotoList = new HashMap<String, HashSet<Long>>();
        }
        HashSet<Long> photoIdSet = praisePhotoList.get(uid);
        if (photoIdSet == null) {
            photoIdSet = new HashSet<Long>();
        }
        photoIdSet.add(photoId);
        praisePhotoList.put(uid, photoIdSet);
        CacheUtils.getObjectCache().put("PraisePhotoState", praisePhotoList);
    }
}

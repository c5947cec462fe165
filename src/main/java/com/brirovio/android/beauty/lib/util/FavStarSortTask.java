/*
 * Sorts a fetched favourite-star list on an AsyncTask worker thread. Back on the main thread it
 * caches the list under "FavStarList", persists it through AppHelper, hands it to
 * FavoriteStarNotifier and posts REQUEST_FAV_STAR_SUCCESS. GiftSender.loadFavStars starts it with
 * a one-element array, and only the first element is used.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.service.FavoriteStarNotifier;

final class FavStarSortTask extends AsyncTask {
    final Context context;

    FavStarSortTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        FavStarListResult[] results = (FavStarListResult[]) params;
        ChatTimer.logElapsed("request fav star finish");
        // The sort runs in doInBackground so it stays off the main thread. The two elapsed-time
        // logs bracket it.
        results[0].getData().sort();
        ChatTimer.logElapsed("request fav star finish, and sort finish, count: " + results[0].getData().getStarInfoList().size());
        return results[0];
    }

    @Override
    protected final void onPostExecute(Object result) {
        FavStarListResult favStars = (FavStarListResult) result;
        CacheUtils.getObjectCache().put("FavStarList", favStars);
        AppHelper.cacheFavStars(favStars);
        FavoriteStarNotifier.getInstance(this.context).updateStarList(this.context, favStars);
        EventCenter.getInstance().post(EventType.REQUEST_FAV_STAR_SUCCESS);
    }
}

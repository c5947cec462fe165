/*
 * Fetches one page of a family's topics, stars or members from the server and keeps the
 * accumulated list for each type in the shared object cache, keyed by type and family id. Callers
 * set the family id and the current type, then call loadPage; the response handler merges or
 * replaces the cached list, writes the server's total count back into the cached FamilyInfoResult,
 * and reports through LoadListener whether the end of the list was reached. Readers take the data
 * from getTopicList, getStarList or getMemberList, because the callback carries only the mode, end
 * flag and type.
 */
package com.brirovio.android.beauty.widget.family;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys.FamilyListType;
import com.brirovio.android.beauty.lib.model.FamilyInfoResult;
import com.brirovio.android.beauty.lib.model.FamilyMemberData;
import com.brirovio.android.beauty.lib.model.FamilyMemberListResult;
import com.brirovio.android.beauty.lib.model.FamilyStarData;
import com.brirovio.android.beauty.lib.model.FamilyStarListResult;
import com.brirovio.android.beauty.lib.model.FamilyTopicListResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.RoomListHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @description: loads the data list for each specified tab panel of the family details page
 */
public final class FamilyListLoader {

    /**
     * Starts on the topic list; loadPage branches on this value, so setType must be called before
     * loadPage to load another tab.
     */
    private FamilyListType currentType = FamilyListType.FAMILY_TOPIC;
    /**
     * Zero until setFamilyId is called; used both as the request argument and as the suffix of
     * every cache key.
     */
    long familyId;
    /**
     * May be null; each success handler checks it and, when null, neither caches nor reports the
     * result.
     */
    LoadListener listener;

    public FamilyListLoader(LoadListener loadListener) {
        listener = loadListener;
    }

    /**
     * get cache key for current
     *
     * @param type the list type
     * @return the cache key for current
     */
    final String cacheKey(FamilyListType type) {
        StringBuilder builder = new StringBuilder();
        // FAMILY_TOPIC and any other type fall to the default prefix; e.g. FAMILY_STAR with family
        // id 7 yields "family_star_list_by_family_id7".
        switch (type) {
            case FAMILY_STAR:
                builder.append("family_star_list_by_family_id");
                break;
            case FAMILY_MEMBER:
                builder.append("family_memeber_list_by_family_id");
                break;
            default:
                builder.append("family_topic_list_by_family_id");
                break;
        }
        return builder.append(String.valueOf(familyId)).toString();
    }

    public final FamilyListType getType() {
        return currentType;
    }

    /**
     * set the family id for current
     *
     * @param familyId the family id to get its data
     */
    public final void setFamilyId(long familyId) {
        // Only changes the key and request argument; lists cached for a previous family stay under
        // their own keys.
        this.familyId = familyId;
    }

    /**
     * set the type of list of current tab
     *
     * @param type the type of current list
     */
    public final void setType(FamilyListType type) {
        // Loads nothing by itself; the next loadPage uses the new type.
        currentType = type;
    }

    /**
     * load the page of data
     *
     * @param load page by page, not from start
     * @param page the page to request
     * @param size items per page
     */
    public final void loadPage(final boolean load, final int page, final int size) {
        // The switch picks the endpoint, result class and merge rule; any type other than members
        // or stars requests "topic/list".
        switch (currentType) {
            case FAMILY_MEMBER:
                // The family id goes in as a path argument while page and size are sent as
                // parameters. The callback uses the load, page and size captured from this call,
                // but reads familyId and the listener from the fields when it runs.
                new RequestBuilder<>(
                        FamilyMemberListResult.class,
                        ApiUrls.getServerUrl(),
                        "public/family_members"
                ).addArgument(familyId).addParam("size", size).addParam("page", page).execute(
                        new RequestCallback() {
                            @Override
                            public final void onSuccess(final BaseResult result) {
                                FamilyMemberListResult list = (FamilyMemberListResult) result;
                                // A null result is dropped without a failure callback, and the
                                // cache stays as it was.
                                if (list == null || listener == null) {
                                    return;
                                }
                                // Refresh mode only: the page is reversed, the cached member count
                                // is updated, and leaders are moved to the front.
                                if (!load) {
                                    Collections.reverse(list.getDataList());
                                    FamilyInfoResult infoResult = (FamilyInfoResult) CacheUtils.getObjectCache().get(getCacheKey());
                                    if (infoResult != null && infoResult.getData() != null) {
                                        infoResult.getData().setMemberCount(list.getCount());
                                        CacheUtils.getObjectCache().put(getCacheKey(), infoResult);
                                        // removeAll then addAll drops any leader already in the
                                        // page before inserting all leaders at index 0, so none
                                        // appears twice; matching relies on the elements' equals.
                                        if (infoResult.getData().getLeaders() != null && infoResult.getData().getLeaders().size() != 0) {
                                            list.getDataList().removeAll(infoResult.getData().getLeaders());
                                            list.getDataList().addAll(0, infoResult.getData().getLeaders());
                                        }
                                        // Done after the leaders so the big leader ends up first:
                                        // a reversed page [c, b, a] with leaders [b] and big
                                        // leader a becomes [b, c, a] and then [a, b, c].
                                        if (infoResult.getData().getBigLeader() != null) {
                                            list.getDataList().remove(infoResult.getData().getBigLeader());
                                            list.getDataList().add(0, infoResult.getData().getBigLeader());
                                        }
                                    }
                                }

                                // In refresh mode this count also includes any leaders inserted
                                // above that the server page did not contain.
                                int received = list.getDataList().size();
                                // append
                                if (load) {
                                    // With no cached list, the new page stands alone as the
                                    // result; otherwise new members are appended to the cached
                                    // list, and that cached object is the one stored and reported.
                                    FamilyMemberListResult cache = getMemberList();
                                    if (cache != null) {
                                        List<FamilyMemberData> cachedData = cache.getDataList();
                                        // Ids come only from earlier pages, so each new member is
                                        // kept unless its id is already cached; e.g. cached ids
                                        // {1, 2} and a page with ids 2 and 3 add only 3.
                                        Set<Long> memberIds = new HashSet<Long>();
                                        for (FamilyMemberData data : cachedData) {
                                            memberIds.add(data.getId());
                                        }
                                        for (FamilyMemberData data : list.getDataList()) {
                                            if (!memberIds.contains(data.getId())) {
                                                cachedData.add(data);
                                            }
                                        }
                                        list = cache;
                                    }
                                }

                                // Written onto whichever object gets cached, so after an append
                                // the cached list records the last page loaded and its size.
                                list.setPage(page);
                                list.setSize(size);
                                // A list shorter than the requested size marks the end. The length
                                // counted is that of the page received, before any merge.
                                boolean finished = received < size;
                                CacheUtils.getObjectCache().put(cacheKey(FamilyListType.FAMILY_MEMBER), list);

                                // Reported after the cache is written, so the listener can read
                                // the merged data through getMemberList.
                                listener.onLoadSucceeded(load, finished, FamilyListType.FAMILY_MEMBER);
                            }

                            @Override
                            public final void onFailure(final BaseResult result) {
                                // Failure leaves every cache entry untouched.
                                if (listener != null) {
                                    listener.onLoadFailed(load, FamilyListType.FAMILY_MEMBER);
                                }
                            }
                        }
                );
                break;
            // Star pages are never reordered; refresh and append both keep server order.
            case FAMILY_STAR:
                new RequestBuilder<>(
                        FamilyStarListResult.class,
                        ApiUrls.getServerUrl(),
                        "public/family_stars"
                ).addArgument(familyId).addParam("size", size).addParam("page", page).execute(
                        new RequestCallback() {
                            @Override
                            public final void onSuccess(final BaseResult result) {
                                FamilyStarListResult list = (FamilyStarListResult) result;
                                if (list == null || listener == null) {
                                    return;
                                }
                                // Each star in the received page gets its visitor count replaced
                                // by RoomListHelper.randomizeVisitorCount applied to the old
                                // count; this runs before the merge, so items already cached are
                                // not changed again.
                                for (int i = 0; i < list.getDataList().size(); i++) {
                                    FamilyStarData data = list.getDataList().get(i);
                                    FamilyStarData.Star star = data.getStar();
                                    star.setVisitorCount(RoomListHelper.randomizeVisitorCount(star.getVisitorCount()));
                                }

                                // Unlike members, the star and topic totals are written to the
                                // cached family info on every page, not only in refresh mode.
                                FamilyInfoResult infoResult = (FamilyInfoResult) CacheUtils.getObjectCache().get(getCacheKey());
                                if (infoResult != null && infoResult.getData() != null) {
                                    infoResult.getData().setStarCount(list.getCount());
                                    CacheUtils.getObjectCache().put(getCacheKey(), infoResult);
                                }

                                int received = list.getDataList().size();
                                // append
                                if (load) {
                                    FamilyStarListResult cache = getStarList();
                                    if (cache != null) {
                                        List<FamilyStarData> cachedData = cache.getDataList();
                                        // Duplicates are detected by the nested star's id rather
                                        // than by the outer item.
                                        Set<Long> cachedSet = new HashSet<Long>();
                                        for (FamilyStarData item : cachedData) {
                                            cachedSet.add(item.getStar().getId());
                                        }

                                        for (FamilyStarData newData : list.getDataList()) {
                                            if (!cachedSet.contains(newData.getStar().getId())) {
                                                cachedData.add(newData);
                                            }
                                        }
                                        list = cache;
                                    }
                                }

                                list.setPage(page);
                                list.setSize(size);
                                // Same end rule as members: with size 20, receiving 13 items or 0
                                // items marks the end, while exactly 20 does not.
                                boolean finished = received < size;
                                CacheUtils.getObjectCache().put(cacheKey(FamilyListType.FAMILY_STAR), list);

                                listener.onLoadSucceeded(load, finished, FamilyListType.FAMILY_STAR);
                            }

                            @Override
                            public final void onFailure(final BaseResult result) {
                                if (listener != null) {
                                    listener.onLoadFailed(load, FamilyListType.FAMILY_STAR);
                                }
                            }
                        }
                );
                break;
            // Topic pages are likewise kept in server order.
            default:
                new RequestBuilder<>(
                        FamilyTopicListResult.class,
                        ApiUrls.getServerUrl(),
                        "topic/list"
                ).addArgument(familyId).addParam("size", size).addParam("page", page).execute(
                        new RequestCallback() {
                            @Override
                            public final void onSuccess(final BaseResult result) {
                                FamilyTopicListResult list = (FamilyTopicListResult) result;
                                if (list == null || listener == null) {
                                    return;
                                }

                                FamilyInfoResult infoResult = (FamilyInfoResult) CacheUtils.getObjectCache().get(getCacheKey());
                                if (infoResult != null && infoResult.getData() != null) {
                                    infoResult.getData().setTopicCount(list.getCount());
                                    CacheUtils.getObjectCache().put(getCacheKey(), infoResult);
                                }

                                int received = list.getDataList().size();
                                // append
                                if (load) {
                                    FamilyTopicListResult cache = getTopicList();
                                    if (cache != null) {
                                        List<FamilyTopicListResult.Data> cachedData = cache.getDataList();
                                        // Topic ids are strings kept in a list, so the duplicate
                                        // check scans all cached ids for each new topic.
                                        List<String> cachedIdList = new ArrayList<String>();
                                        for (FamilyTopicListResult.Data data : cachedData) {
                                            cachedIdList.add(data.getId());
                                        }
                                        for (FamilyTopicListResult.Data newTopic : list.getDataList()) {
                                            if (!cachedIdList.contains(newTopic.getId())) {
                                                cachedData.add(newTopic);
                                            }
                                        }
                                        list = cache;
                                    }
                                }

                                list.setPage(page);
                                list.setSize(size);
                                boolean finished = received < size;
                                CacheUtils.getObjectCache().put(cacheKey(FamilyListType.FAMILY_TOPIC), list);

                                listener.onLoadSucceeded(load, finished, FamilyListType.FAMILY_TOPIC);
                            }

                            @Override
                            public final void onFailure(final BaseResult result) {
                                if (listener != null) {
                                    listener.onLoadFailed(load, FamilyListType.FAMILY_TOPIC);
                                }
                            }
                        }
                );
                break;
        }
    }

    public final long getFamilyId() {
        return familyId;
    }

    /**
     * shortcut to get cached data list for the corresponding list type
     *
     * @param type the list type
     * @return the corresponding data list
     */
    public final Object getCached(FamilyListType type) {
        // Returns whatever the cache holds for the key, or null when nothing is stored; the typed
        // getters below cast this result.
        return CacheUtils.getObjectCache().get(cacheKey(type));
    }

    /**
     * shortcut to get cache key for family info
     *
     * @return the cache key for family info
     */
    public final String getCacheKey() {
        // Uses the same key rule as FamilyDetailsHeaderView.bindFamilyInfo: "my_family" when the
        // signed-in user's family has this id, otherwise "family_info_result" plus the id.
        return (UserInfoHelper.getUserInfo() != null && UserInfoHelper.getUserInfo().getData().getFamily() != null && familyId == UserInfoHelper.getUserInfo().getData().getFamily().getFamilyId()) ?
                "my_family" : "family_info_result" + familyId;
    }

    /**
     * shortcut to get cached topic list
     *
     * @return the cached topic list
     */
    public final FamilyTopicListResult getTopicList() {
        return (FamilyTopicListResult) getCached(FamilyListType.FAMILY_TOPIC);
    }

    /**
     * shortcut to get cached member list
     *
     * @return the cached member list
     */
    public final FamilyMemberListResult getMemberList() {
        return (FamilyMemberListResult) getCached(FamilyListType.FAMILY_MEMBER);
    }

    /**
     * shortcut to get cached star list
     *
     * @return the cached star list
     */
    public final FamilyStarListResult getStarList() {
        return (FamilyStarListResult) getCached(FamilyListType.FAMILY_STAR);
    }

    /**
     * @description: listens to the loading complete events of the family details list
     */
    public interface LoadListener {
        /**
         * fired when the loading complete event is caught
         *
         * @param append   the previous load action is for append mode
         * @param finished the end of the list has reached
         * @param type     the list type
         */
        public void onLoadSucceeded(boolean append, boolean finished, FamilyListType type);

        /**
         * fired when the loading failed event is caught
         *
         * @param append the previous load action is for append mode
         * @param type   the list type
         */
        public void onLoadFailed(boolean append, FamilyListType type);
    }
}

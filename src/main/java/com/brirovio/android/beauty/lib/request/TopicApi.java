/*
 * Builds two paged requests from the base URL: the list of official topics and the comments of one
 * topic. Each is parsed into its own result class, and neither carries an access token.
 */
package com.brirovio.android.beauty.lib.request;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.model.OfficialCommentResult;
import com.brirovio.android.beauty.lib.model.OfficialTopicListResult;
import com.lansabex.android.sdk.lib.request.Request;
import com.lansabex.android.sdk.lib.request.RequestBuilder;

/**
 * Official topics and their comments.
 */
public final class TopicApi {

    /**
     * One page of official topics; filter picks the kind of topic the list shows.
     */
    public static Request<OfficialTopicListResult> getTopicList(int size, int page, String filter) {
        // filter goes out as the "type" parameter, and page and size are passed through as given.
        return new RequestBuilder<OfficialTopicListResult>(OfficialTopicListResult.class, ApiUrls.getBaseUrl(),
                "topic/list_official")
                .addParam("size", size)
                .addParam("page", page)
                .addParam("type", filter);
    }

    public static Request<OfficialCommentResult> requestComments(String topicId, int size, int page) {
        // The argument order differs from getTopicList: the topic id comes first and goes in as an
        // argument, then size, then page.
        return new RequestBuilder<OfficialCommentResult>(OfficialCommentResult.class, ApiUrls.getBaseUrl(), "comments/list")
                .addArgument(topicId)
                .addParam("size", size)
                .addParam("page", page);
    }
}

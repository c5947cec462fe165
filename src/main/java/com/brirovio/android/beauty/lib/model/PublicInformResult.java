/*
 * List result whose entries each carry a "msg" text and a "url" string. Jackson fills both fields,
 * and callers can only read them through getters.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PublicInformResult extends BaseListResult<PublicInformResult.Data> {

    public static class Data {
        @JsonProperty("msg")
        private String mMsg;
        @JsonProperty("url")
        private  String mUrl;

        public String getmMsg() {
            return mMsg;
        }

        public String getmUrl() {
            return mUrl;
        }
    }
}

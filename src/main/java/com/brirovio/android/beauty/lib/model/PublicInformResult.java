package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;

public class PublicInformResult extends BaseListResult<PublicInformResult.Data> {

    /**
     * Unlike the other Data models, this one is not Serializable. Unset fields read as null.
     */
    public static class Data {
        @b(a = "msg")
        private String mMsg;
        @b(a = "url")
        private  String mUrl;

        public String getmMsg() {
            return mMsg;
        }

        public String getmUrl() {
            return mUrl;
        }
    }
}

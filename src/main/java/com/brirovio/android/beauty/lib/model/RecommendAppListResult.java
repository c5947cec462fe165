package com.brirovio.android.beauty.lib.model;

import com.b.a.a.b;

import java.io.Serializable;

public class RecommendAppListResult extends BaseListResult<RecommendAppListResult.Data> {

    /**
     * This field stays null when never set, so check getExtra() before use.
     */
    @b(a = "extra")
    private Extra mExtra;

    public Extra getExtra() {
        return mExtra;
    }

    public static class Extra implements Serializable {
        @b(a = "version")
        private String mVersion;
        /**
         * Both counts read 0 when unset, which cannot be told apart from an empty result.
         */
        @b(a = "all_count")
        private int mAllCount;
        @b(a = "all_page")
        private int mAllPage;

        public int getAllCount() {
            return mAllCount;
        }

        public int getAllPage() {
            return mAllPage;
        }

        public String getVersion() {
            return mVersion;
        }
    }

    public static class Data implements Serializable {
        /**
         * This is an int, so it reads 0 when unset rather than null like the String fields.
         */
        @b(a = "adid")
        private int mAdid;
        @b(a = "logo")
        private String mLogo;
        @b(a = "name")
        private String mName;
        @b(a = "size")
        private String mSize;
        @b(a = "remark")
        private String mRemark;
        /**
         * This is kept as a String, like size and version_code, so any numeric use needs parsing
         * that fails on non-numeric text.
         */
        @b(a = "download_count")
        private String mDownloadCount;
        @b(a = "download_url")
        private String mDownloadUrl;
        @b(a = "package_name")
        private String mPackageName;
        @b(a = "version_code")
        private String mVersionCode;
        @b(a = "update_info")
        private String mUpdateInfo;

        public int getAdid() {
            return mAdid;
        }

        public String getLogo() {
            return mLogo;
        }

        public String getName() {
            return mName;
        }

        public String getSize() {
            return mSize;
        }

        public String getRemark() {
            return mRemark;
        }

        public String getDownloadCount() {
            return mDownloadCount;
        }

        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getVersionCode() {
            return mVersionCode;
        }

        public String getUpdateInfo() {
            return mUpdateInfo;
        }
    }
}

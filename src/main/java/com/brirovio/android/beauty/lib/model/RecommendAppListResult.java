/*
 * Jackson-bound list result whose entries, typed as Data, describe downloadable apps, with an
 * "extra" object beside the list that carries paging totals and a version string. Only getters are
 * declared, so both the entries and the extra are read-only once parsed. Callers read the totals
 * from getExtra() and each app's details from its Data entry.
 */
package com.brirovio.android.beauty.lib.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RecommendAppListResult extends BaseListResult<RecommendAppListResult.Data> {

    /**
     * Stays null when the response has no "extra" key, so callers must check getExtra() before
     * reading the totals.
     */
    @JsonProperty("extra")
    private Extra mExtra;

    public Extra getExtra() {
        return mExtra;
    }

    public static class Extra implements Serializable {
        @JsonProperty("version")
        private String mVersion;
        /**
         * When "all_count" or "all_page" is absent it defaults to 0, which looks the same as an
         * empty result.
         */
        @JsonProperty("all_count")
        private int mAllCount;
        @JsonProperty("all_page")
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

    /**
     * Serializable like Extra, so a parsed entry can be passed on through Java serialization.
     */
    public static class Data implements Serializable {
        /**
         * adid is the only numeric entry field. Size, download_count and version_code arrive as
         * strings and are never parsed, so they must be converted before any numeric comparison.
         */
        @JsonProperty("adid")
        private int mAdid;
        @JsonProperty("logo")
        private String mLogo;
        @JsonProperty("name")
        private String mName;
        @JsonProperty("size")
        private String mSize;
        @JsonProperty("remark")
        private String mRemark;
        @JsonProperty("download_count")
        private String mDownloadCount;
        @JsonProperty("download_url")
        private String mDownloadUrl;
        @JsonProperty("package_name")
        private String mPackageName;
        @JsonProperty("version_code")
        private String mVersionCode;
        @JsonProperty("update_info")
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

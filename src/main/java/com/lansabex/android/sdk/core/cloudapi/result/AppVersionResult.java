/*
 * Deserialized app-version check response. The inherited "data" list carries the download URL and
 * change notes, and "extra" carries the latest version and an update flag. Every list getter reads
 * the list only when it holds exactly one entry, and falls back to null or an empty string
 * otherwise. toAppVersion gathers the same values into one AppUpdate.AppVersion.
 */
package com.lansabex.android.sdk.core.cloudapi.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionResult extends DataListResult<AppVersionResult.UpdateData> {

    /**
     * Both fields default to empty strings, so a key missing from the JSON reads as "" rather than
     * null.
     */
    public static final class UpdateData {

        @JsonProperty("update_url")
        private String updateUrl = "";

        @JsonProperty("update_info")
        private String updateInfo = "";
    }

    public static final class AppVersionExtra {
        @JsonProperty("version")
        private String latestVersion;

        @JsonProperty("is_update")
        private String updateFlag;
    }

    @JsonProperty("extra")
    private AppVersionExtra mExtra;


    public String getLatestVersion() {
        return (mExtra != null) ? mExtra.latestVersion : "";
    }

    /**
     * Returns null unless exactly one entry was received, so zero entries and several entries are
     * treated alike.
     */
    public UpdateData getUpdateData() {
        List<UpdateData> updateDatas = getDataList();
        if (updateDatas.size() == 1) {
            return updateDatas.get(0);
        }
        return null;
    }

    public boolean isUpdateMandatory() {
        // Any non-zero numeric flag such as "1" gives true. A null or non-numeric flag makes
        // parseInt throw NumberFormatException.
        return (mExtra != null) && (Integer.parseInt(mExtra.updateFlag) != 0);
    }

    public String getUpdateDescription() {
        List<UpdateData> updateDatas = getDataList();
        return (updateDatas.size() == 1) ? updateDatas.get(0).updateInfo : "";
    }

    public String getUpdateUrl() {
        List<UpdateData> updateDatas = getDataList();
        return (updateDatas.size() == 1) ? updateDatas.get(0).updateUrl : "";
    }


    /**
     * Applies the same rules as the getters in one pass. For example, extra {version "2.1",
     * is_update "1"} with one data entry yields (true, "2.1", that entry's url, that entry's
     * info).
     */
    public com.lansabex.android.sdk.core.update.AppUpdate.AppVersion toAppVersion() {
        List<UpdateData> updateDatas = getDataList();
        boolean isUpdate = (mExtra != null) && (Integer.parseInt(mExtra.updateFlag) != 0);
        String curVersion = (mExtra != null) ? mExtra.latestVersion : "";
        String url = "";
        String info = "";
        if (updateDatas.size() == 1) {
            url = updateDatas.get(0).updateUrl;
            info = updateDatas.get(0).updateInfo;
        }
        return new com.lansabex.android.sdk.core.update.AppUpdate.AppVersion(
                isUpdate,
                curVersion,
                url,
                info
        );

    }
}

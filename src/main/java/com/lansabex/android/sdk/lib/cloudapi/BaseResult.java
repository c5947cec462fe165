package com.lansabex.android.sdk.lib.cloudapi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys in a response are skipped, and null fields are left out when an instance is written
 * back to JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResult {
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_TTL = "ttl";

    @JsonProperty(KEY_CODE)
    private int mCode;
    @JsonProperty(KEY_MESSAGE)
    private String mMessage;
    @JsonProperty(KEY_TTL)
    private int mTTL;

    public BaseResult(){

    }

    public BaseResult(int resultCode, String resultMessage) {
        mCode = resultCode;
        mMessage = resultMessage;
    }

    public int getCode() {
        return mCode;
    }

    @JsonIgnore
    public String getMessage() {
        // Never returns null: a missing "msg" reads as an empty string.
        return null == mMessage ? "" : mMessage;
    }

    public int getTTL() {
        return mTTL;
    }

    public void setCode(int code) {
        mCode = code;
    }

    @JsonIgnore
    public void setMessage(String message) {
        mMessage = message;
    }
}

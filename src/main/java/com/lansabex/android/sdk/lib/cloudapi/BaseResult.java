/*
 * Holds the status fields every cloud API response shares: a result code, an optional message and
 * a ttl, which Jackson reads from code, msg and ttl. Subclasses add their own data. The
 * two-argument constructor lets a result be built locally with a code and message, such as the
 * failure codes below.
 */
package com.lansabex.android.sdk.lib.cloudapi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BaseResult {
    public static final int CODE_SUCCESS = 1;
    /** Set by the request layer when the server could not be reached. */
    public static final int CODE_UNABLE_CONNECT_SERVER = -1;
    /** Set by the request layer when the body could not be read as the expected JSON. */
    public static final int CODE_BAD_RESPONSE = -2;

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
        // A missing message reads as an empty string, never null.
        return null == mMessage ? "" : mMessage;
    }

    @JsonIgnore
    public boolean isSuccess() {
        // Only code 1 counts as success; a body without a code leaves 0, which is neither success
        // nor the connection failure.
        return mCode == CODE_SUCCESS;
    }

    @JsonIgnore
    public boolean isUnableConnectServer() {
        return mCode == CODE_UNABLE_CONNECT_SERVER;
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

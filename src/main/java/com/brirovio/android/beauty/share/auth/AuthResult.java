/*
 * Carries a status code and a message back to an AuthCallback. Code 1 counts as success, and any
 * other code, including the default 0, counts as failure.
 */
package com.brirovio.android.beauty.share.auth;

/**
 * 封装授权结果
 */
public final class AuthResult {
    private int code;
    private String message;

    public AuthResult() {
        this.code = 0;
        this.message = "";
    }

    public AuthResult(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    /**
     * @return 是否成功
     */
    public final boolean isSuccess() {
        return code == 1;
    }

    /**
     * The only way to change code after construction, and it can only set it to success.
     */
    public final void markSuccess() {
        code = 1;
    }

    public final String getMessage() {
        return message;
    }
}

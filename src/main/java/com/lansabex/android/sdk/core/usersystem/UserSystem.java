/*
 * Builds POST requests to the account server and hands their answers to one Callback on the main
 * thread. Each request carries the SDK config parameters and the account type in its form body. A
 * generation counter, bumped by every send and by cancel, tags each request so that only the
 * answer of the most recent call is delivered. An earlier answer that arrives later is dropped.
 */
package com.lansabex.android.sdk.core.usersystem;

import com.lansabex.android.sdk.core.usersystem.callback.LoginCallback;
import com.lansabex.android.sdk.lib.request.PostRequest;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.brirovio.android.beauty.lib.config.ApiUrls;

/**
 * Signs in on the account server (the user host of the app's settings): login, register, and
 * authorize for a token of another site. The type names the kind of account (2: Sina, 3: the
 * server's own accounts). Only the answer of the latest call is delivered.
 */
public class UserSystem {

    public interface Callback {
        /**
         * The server's answer, whatever its code; null when the server could not be reached.
         */
        void onResult(AuthorizeResult result);

        /**
         * Why the server could not be reached; onResult(null) follows.
         */
        void onError(String errorMessage);
    }

    private final int type;
    private final Callback callback;
    private final String host;
    /**
     * Number of the latest send or cancel; guarded by this instance's lock.
     */
    private int generation;

    public UserSystem(int type, Callback callback) {
        this(type, callback, null);
    }

    /**
     * host null: the user host of the app's settings, read at each call.
     */
    UserSystem(int type, Callback callback, String host) {
        this.type = type;
        this.callback = callback;
        this.host = host;
    }

    public UserSystem(int type, final LoginCallback callback) {
        // Adapts a LoginCallback: onError goes to onMessage, and onResult passes through.
        this(type, new Callback() {
            @Override
            public void onResult(AuthorizeResult result) {
                callback.onResult(result);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onMessage(errorMessage);
            }
        });
    }

    public void login(String userName, String password) {
        send(request("login").addParam("user_name", userName).addParam("password", password));
    }

    public void register(String userName, String password) {
        register(userName, null, password);
    }

    public void register(String userName, String nickName, String password) {
        RequestBuilder<AuthorizeResult> request = request("register").addParam("user_name", userName);
        // With no nick name, the nick_name field is left out of the request.
        if (nickName != null) {
            request.addParam("nick_name", nickName);
        }
        send(request.addParam("password", password));
    }

    /**
     * Exchanges another site's user id and token for an account of this server.
     */
    public void authorize(String openId, String accessToken) {
        send(request("authorize").addParam("openid", openId).addParam("access_token", accessToken));
    }

    /**
     * Drops the answer of the call in flight.
     */
    public synchronized void cancel() {
        generation++;
    }

    /**
     * Back to the state of a new instance: nothing in flight.
     */
    public void reset() {
        cancel();
    }

    private RequestBuilder<AuthorizeResult> request(String path) {
        RequestBuilder<AuthorizeResult> request = new PostRequest<AuthorizeResult>(AuthorizeResult.class,
                host != null ? host : ApiUrls.getUserHost(), path);
        request.addParams(SdkInitializer.Config.getParams());
        // Added after the config parameters, so it replaces any config entry of the same key.
        request.addParam("type", type);
        return request;
    }

    private void send(RequestBuilder<AuthorizeResult> request) {
        final int sent;
        synchronized (this) {
            // E.g. login takes 1, then register takes 2; when login's answer comes back tagged 1
            // it no longer matches and is dropped.
            sent = ++generation;
        }
        request.execute(new RequestCallback<AuthorizeResult>() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                deliver(sent, result);
            }

            @Override
            public void onFailure(AuthorizeResult result) {
                // Server-side failures go to the same place; deliver tells them apart from an
                // unreachable server.
                deliver(sent, result);
            }
        });
    }

    private void deliver(int sent, AuthorizeResult result) {
        synchronized (this) {
            // Only the generation check holds the lock; the callback runs after it is released.
            if (sent != generation) {
                return;
            }
        }
        // Unreachable or missing answers become onError, with the result's message or an empty
        // string, followed by onResult(null). Any other answer, success or not, goes to onResult.
        if (result == null || result.isUnableConnectServer()) {
            callback.onError(result == null ? "" : result.getMessage());
            callback.onResult(null);
        } else {
            callback.onResult(result);
        }
    }
}

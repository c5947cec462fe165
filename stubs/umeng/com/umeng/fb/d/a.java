/*
 * Stand-in for the Umeng feedback SDK's conversation (com.umeng.fb.d.a). Replies are kept in
 * memory. a(c) "syncs": later, on the main thread, it hands the user replies not yet sent to
 * b(..) and the developer replies a test added with addDevReply to a(..), which then join the
 * conversation. Nothing goes over the network.
 */
package com.umeng.fb.d;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class a {

    public interface c {
        void a(List<com.umeng.fb.d.c> devReplies);

        void b(List<com.umeng.fb.d.d> sentReplies);
    }

    private final List<com.umeng.fb.d.d> replies = new ArrayList<com.umeng.fb.d.d>();
    private final List<com.umeng.fb.d.d> unsent = new ArrayList<com.umeng.fb.d.d>();
    private final List<com.umeng.fb.d.c> undelivered = new ArrayList<com.umeng.fb.d.c>();

    /** Adds a user reply. */
    public synchronized void a(String content) {
        com.umeng.fb.d.d reply = new com.umeng.fb.d.d(content);
        replies.add(reply);
        unsent.add(reply);
    }

    /** All replies of the conversation, oldest first. */
    public synchronized List<com.umeng.fb.d.d> a() {
        return new ArrayList<com.umeng.fb.d.d>(replies);
    }

    public void a(final c listener) {
        final List<com.umeng.fb.d.d> sent;
        final List<com.umeng.fb.d.c> received;
        synchronized (this) {
            sent = new ArrayList<com.umeng.fb.d.d>(unsent);
            received = new ArrayList<com.umeng.fb.d.c>(undelivered);
            unsent.clear();
            undelivered.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (a.this) {
                    replies.addAll(received);
                }
                if (listener != null) {
                    listener.b(sent);
                    listener.a(received);
                }
            }
        });
    }

    /** A developer's answer, delivered at the next sync. */
    public synchronized void addDevReply(String content) {
        undelivered.add(new com.umeng.fb.d.c(content));
    }
}

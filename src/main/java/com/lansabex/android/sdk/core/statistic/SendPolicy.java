/*
 * Throttles statistic uploads: shouldSend passes only when no send is running, the policy is
 * enabled and the chosen interval has passed since the last passing call, and it then records that
 * call's time.
 */
package com.lansabex.android.sdk.core.statistic;

public interface SendPolicy {
    final class IntervalSendPolicy implements SendPolicy {
        // minimum time in milliseconds between two sends, selected by intervalIndex
        private static final long[] SEND_INTERVALS = {0, 60000, 3600000, 12 * 3600000, 24 * 3600000};
        private int intervalIndex = 1;
        private long lastSendTime;
        private boolean sending;
        private boolean enabled = true;

        @Override
        public final void setSending(boolean sending) {
            this.sending = sending;
        }

        @Override
        public final boolean shouldSend() {
            boolean result = false;
            if (!sending && enabled) {
                long currentTime = System.currentTimeMillis();
                // Index 1 gives 60000 ms: lastSendTime starts at 0, so the first check passes;
                // after a pass at 100000, the next one passes from 160000.
                result = (currentTime - lastSendTime) >= SEND_INTERVALS[intervalIndex];
                if (result) {
                    lastSendTime = currentTime;
                }
            }
            return result;
        }
    }

    void setSending(boolean sending);

    boolean shouldSend();
}

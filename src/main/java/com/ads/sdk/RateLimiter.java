package com.ads.sdk;

/**
 * 限流
 */
public final class RateLimiter {
    public static long lastTimestamp;
    public static final RateLimiter INSTANCE = new RateLimiter();

    /**
     * 限流
     * @param intervalMs 间隔毫秒数
     * @return 距上次放行未超过间隔时返回 true
     */
    public final boolean isThrottled(int intervalMs) {
        long now = System.currentTimeMillis();
        // The state is one static timestamp for all callers; a call exactly intervalMs after the
        // last allowed one is still throttled.
        if (now - lastTimestamp <= intervalMs) {
            return true;
        }
        // The timestamp advances only on allowed calls, so throttled calls do not extend the wait.
        lastTimestamp = now;
        return false;
    }

}

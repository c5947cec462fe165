/*
 * Holds one chat entry's id, text, VIP type, timestamp, user id and pinned flag, and ChatAdapter
 * renders such entries through UserLevelMessage. All fields are private and are only read through
 * getters, so an entry cannot change after construction and deleted stays false.
 */
package com.brirovio.android.beauty.lib.widget.chat;

import com.brirovio.android.beauty.lib.config.StatKeys;

/**
 * 聊天用户
 */
public final class ChatEntry {

    private long id;

    private String text;

    private StatKeys.VipType type;

    private long timestamp;

    private long userId;

    private boolean pinned;

    private boolean deleted;

    /**
     * Values are stored as given, with no checks, so text and type may be null.
     */
    public ChatEntry(long id, String text, StatKeys.VipType type, long timestamp, long userId, boolean pinned) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.timestamp = timestamp;
        this.userId = userId;
        this.pinned = pinned;
        this.deleted = false;
    }

    public final long getId() {
        return id;
    }

    public final String getText() {
        return text;
    }

    public final StatKeys.VipType getType() {
        return type;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getUserId() {
        return userId;
    }

    public final boolean isPinned() {
        return pinned;
    }

    public final boolean isDeleted() {
        return deleted;
    }

}

package com.brirovio.android.beauty.widget.family;

/**
 * Actions the family menu offers; each menu row carries one.
 */
public enum FamilyMenuAction {

    EXIT_FAMILY, // 退群

    MANAGER_FAMILY, // 管理部落

    APPLY_MANAGER, // 申请管理员

    DISMISS_FAMILY // 解散部落
}

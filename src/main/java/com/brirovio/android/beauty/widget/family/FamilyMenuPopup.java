/*
 * Builds the family options popup, whose rows come from three parallel arrays set on its item
 * list: icons, labels from a string-array resource, and FamilyMenuAction values, matched by
 * position. It starts with the ordinary member menu (exit only), and bindRole swaps in the leader
 * or big-leader menu; a selection listener, when given, is attached to the same item list.
 */
package com.brirovio.android.beauty.widget.family;

import android.content.Context;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.lib.widget.popup.BaseListPopupWindow;
import com.brirovio.android.beauty.lib.widget.popup.SelectionListener;

public final class FamilyMenuPopup extends
        BaseListPopupWindow<FamilyMenuAction> {

    /**
     * Content is set before styling, so a popup shown without bindRole offers only the default
     * exit entry.
     */
    public FamilyMenuPopup(Context context) {
        super(context);
        initDefaultMenu();
        getItems().setDividerRes(R.drawable.details_top_menu_item_divider_bg);
        getItems().setDividerHeight(1);
        getItems().setItemBackgroundRes(
                R.drawable.popup_menu_item_bg_normal);
        getItems().getListView().setSelector(
                R.drawable.xml_popup_menu_item_bg);
        getItems().setTextColor(
                context.getResources().getColor(
                        R.color.left_menu_text_pressed_color));
    }

    /**
     * Index-aligned with actions and with family_member_menu_array; a new entry has to go at the
     * same position in all three.
     */
    private static final int[] iconIds = new int[]{
            R.drawable.img_quit_family
    };

    private static final FamilyMenuAction[] actions = new FamilyMenuAction[]{
            FamilyMenuAction.EXIT_FAMILY
    };

    /**
     * Also the fallback in bindRole, so binding any other role restores this menu after a leader
     * menu was shown.
     */
    private void initDefaultMenu() {
        String[] items = getContentView().getResources().getStringArray(R.array.family_member_menu_array);
        getItems().setImageResIds(iconIds);
        getItems().setTexts(items);
        getItems().setValues(actions);
    }

    /**
     * Big leaders get apply, manage and dismiss; leaders get apply, manage and exit, so only the
     * big leader can dismiss. The arrays are rebuilt on each call.
     */
    public final void bindRole(FamilyDetailsActivity.FamilyRole role) {
        switch (role) {
            case BIG_LEADER:
                String[] bigLeaderItems = getContentView().getResources().getStringArray
                        (R.array.family_big_leader_menu_array);
                int[] bigLeaderIconIds = new int[]{
                        R.drawable.img_manage_family_apply,
                        R.drawable.img_manage_family,
                        R.drawable.img_dismiss_family
                };
                FamilyMenuAction[] bigLeaderActions = new FamilyMenuAction[]{
                        FamilyMenuAction.APPLY_MANAGER,
                        FamilyMenuAction.MANAGER_FAMILY,
                        FamilyMenuAction.DISMISS_FAMILY
                };
                getItems().setImageResIds(bigLeaderIconIds);
                getItems().setTexts(bigLeaderItems);
                getItems().setValues(bigLeaderActions);
                break;
            case LEADER:
                String[] leaderItems = getContentView().getResources().getStringArray
                        (R.array.family_leader_menu_array);
                int[] leaderIconIds = new int[]{
                        R.drawable.img_manage_family_apply,
                        R.drawable.img_manage_family,
                        R.drawable.img_quit_family
                };
                FamilyMenuAction[] leaderActions = new FamilyMenuAction[]{
                        FamilyMenuAction.APPLY_MANAGER,
                        FamilyMenuAction.MANAGER_FAMILY,
                        FamilyMenuAction.EXIT_FAMILY
                };
                getItems().setImageResIds(leaderIconIds);
                getItems().setTexts(leaderItems);
                getItems().setValues(leaderActions);
                break;
            default:
                initDefaultMenu();
        }
    }

    /**
     * A null listener or item list is ignored, so an earlier listener stays in place.
     */
    public final void setSelectionListener(SelectionListener onSelectionListener) {
        if (getItems() != null && onSelectionListener != null) {
            getItems().setListener(onSelectionListener);
        }
    }
}

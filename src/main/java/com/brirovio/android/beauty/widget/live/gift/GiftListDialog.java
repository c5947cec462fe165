/*
 * Bottom-anchored dialog for choosing a gift category, a gift and a count, then sending it to a
 * recipient. The constructor connects the click targets, the category indicator bar and the gift
 * pager to this dialog. It then shows either the gift pages or a loading tip, which also starts a
 * load, and fills in the coin balance and the recharge text based on login state. It registers for
 * ISSUE_GIFT_LIST_DIALOG_NOTIFY so that onDataChanged rebuilds the labels and pages once the list
 * is available. A static reference marks an open dialog from the end of the constructor until
 * dismiss, which also unregisters the listener.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Finance;
import com.brirovio.android.beauty.lib.model.GiftListResult.Category;
import com.brirovio.android.beauty.lib.model.GiftListResult.Gift;
import com.brirovio.android.beauty.lib.model.Message.To;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

import java.util.List;

public final class GiftListDialog extends StyledDialog implements
        View.OnClickListener, DataListener, GiftCategoryListener {
    private AllGiftViewPager giftPager;
    private GiftTypeIndicatorBar typeIndicatorBar;
    private SendGiftBar sendBar;
    /**
     * Set as the last step of the constructor and cleared in dismiss, so hasInstance is true only
     * between those two points.
     */
    private static GiftListDialog instance;

    public GiftListDialog(final Context context) {
        // The dialog is full width, as tall as its content, and pinned to the bottom of the
        // window.
        super(context, R.layout.layout_giftlist_dialog, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        findViewById(R.id.recharge_bar).setOnClickListener(this);
        findViewById(R.id.send_button).setOnClickListener(this);
        typeIndicatorBar = (GiftTypeIndicatorBar) findViewById(R.id.gift_type_indicator_bar);
        typeIndicatorBar.setCategoryListener(this);
        giftPager = (AllGiftViewPager) findViewById(R.id.id_gift_content_pager);
        // The pager also gets this dialog as its page-select listener.
        giftPager.setPageSelectListener(this);
        sendBar = (SendGiftBar) findViewById(R.id.send_gift_layout);
        final View targetView = findViewById(R.id.target_text);
        // Positions on screen are known only after layout, so the measuring is done in a
        // global-layout callback that removes itself after its first run, so it measures once.
        targetView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Vertical distance from the type indicator bar down to the target view
                        final int[] location = new int[2];
                        targetView.getLocationOnScreen(location);
                        final int[] typeBarlocation = new int[2];
                        typeIndicatorBar.getLocationOnScreen(typeBarlocation);
                        // For example, if the target view's top is at y=900 and the indicator
                        // bar's top is at y=400, 500 is passed to sendBar.setGiftCount.
                        final int targetMaxHeight = location[1] - typeBarlocation[1];
                        sendBar.setGiftCount(targetMaxHeight);
                        targetView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        // Shows the gift pages if the list is already cached, otherwise shows the loading tip and
        // requests the list.
        updateGiftContent();

        if (LoginHelper.isLoggedIn()) {
            final UserInfoResult userInfoResult = UserInfoHelper.getUserInfo();
            if (userInfoResult != null) {
                // Defaults to 0 when the user has no finance data. If getUserInfo returns null,
                // my_coins keeps whatever text the layout gave it.
                long coinCount = 0;
                final Finance finance = userInfoResult.getData()
                        .getFinance();
                if (finance != null) {
                    coinCount = finance.getCoinCount();
                }
                ((TextView) findViewById(R.id.my_coins)).setText(getContext()
                        .getString(R.string.my_coins, coinCount));
            }
            ((TextView) findViewById(R.id.id_recharge_bar_text))
                    .setText(getContext().getString(R.string.send_gift_recharge));
        } else {
            ((TextView) findViewById(R.id.my_coins)).setText(getContext()
                    .getString(R.string.login_to_get_more_coin));
            ((TextView) findViewById(R.id.id_recharge_bar_text))
                    .setText(getContext().getString(R.string.login_immediately));
        }
        setCanceledOnTouchOutside(true);
        // When a notification for this event arrives, onDataChanged refreshes the content, so a
        // list that was still loading here gets drawn later.
        EventCenter.getInstance().register(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY, this);
        instance = this;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * With a cached gift list, this hides the tip, shows the pager and checks the luck title for
     * the first category. Without one, it shows the tip and asks GiftSender to load the list, and
     * the later notification brings control back here through onDataChanged.
     */
    private void updateGiftContent() {
        if (GiftUtils.getGiftListResult() != null) {
            findViewById(R.id.gift_list_loading_tip).setVisibility(View.GONE);
            giftPager.setVisibility(View.VISIBLE);
            updateLuckTitle(0);
        } else {
            findViewById(R.id.gift_list_loading_tip).setVisibility(View.VISIBLE);
            giftPager.setVisibility(View.GONE);
            GiftSender.loadGiftListResult();
        }
    }

    /**
     * Assumes the gift list is cached, which both callers rely on. The luck title is shown only
     * when the category at the index has the same name as the localized luck-category string.
     */
    private void updateLuckTitle(int currentIndex) {
        List<Category> categroys = GiftUtils.getGiftListResult().getData()
                .getCategoryList();
        // An index past the end, such as 5 with two categories, returns early and leaves the
        // title's visibility unchanged.
        if (categroys.size() <= currentIndex) {
            return;
        }
        String luckName = getContext().getString(R.string.luck_gift_category_name);
        String categoryName = categroys.get(currentIndex).getName();
        boolean isShow = categoryName.equals(luckName);
        // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift between
        // categories.
        findViewById(R.id.id_luck_gift_title).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCategorySelected(int index) {
        // The pager is moved only when it shows a different page. The indicator and the luck title
        // are updated in either case.
        if (giftPager.getCurrentItem() != index)
            giftPager.setCurrentItem(index, true);
        typeIndicatorBar.selectCategory(index);
        updateLuckTitle(index);
    }

    public void setTarget(To target) {
        sendBar.setTarget(target);
    }

    @Override
    public void dismiss() {
        // Besides closing the dialog, this stops the event callbacks, clears the static marker,
        // and closes any popups the send bar has open.
        super.dismiss();
        EventCenter.getInstance().unregister(this);
        instance = null;

        sendBar.dismissPopups();
    }

    @Override
    public void onClick(View v) {
        // The recharge bar opens the pay screen for a logged-in user and the login screen
        // otherwise, and closes this dialog in both cases.
        if (v.getId() == R.id.recharge_bar) {
            if (LoginHelper.isLoggedIn()) {
                AppHelper.startPayActivity(getContext());
            } else {
                AppHelper.startLoginActivity(getContext());
            }
            dismiss();
        } else if (v.getId() == R.id.send_button) {
            // Sending checks, in order, the selected gift, login, recipient, page view and count,
            // and shows a toast at the first check that fails.
            final Gift gift = giftPager.getSelectedGift();
            if (gift == null) {
                ToastUtil.show(R.string.pls_choose_gift, 0);
            } else {
                try {
                    if (LoginHelper.isLoggedIn()) {
                        // The recipient is read from the tag on the target view. A null tag means
                        // no recipient has been chosen.
                        final To to = (To) findViewById(R.id.target_text).getTag();
                        if (to == null) {
                            ToastUtil.show(R.string.select_send_gift_target, 0);
                        } else {
                            final View pageView = giftPager.getSelectedPageView();
                            if (pageView == null) {
                                ToastUtil.show(R.string.pls_choose_gift, 0);
                            } else {
                                final long toid = to.getId();
                                final String count = ((EditText) findViewById(R.id.count_edit)).getText()
                                        .toString();
                                // Empty or non-numeric text such as "" or "abc" throws
                                // NumberFormatException, which is caught below. Values such as "0"
                                // or "-3" parse and are rejected by the count check.
                                final int giftCount = Integer.valueOf(count);
                                final ImageView giftImageView = (ImageView) pageView
                                        .findViewById(R.id.gift_image);
                                if (gift == null || giftImageView == null) {
                                    ToastUtil.show(R.string.giftNotAvailable, 0);
                                } else if (giftCount <= 0) {
                                    ToastUtil.show(R.string.invalidGiftCount, 0);
                                } else {
                                    // SELECT_GIFT is posted with the gift, the count and the
                                    // recipient id, in that order, before the gift is sent.
                                    final Object data[] = { gift, giftCount, toid };
                                    EventCenter.getInstance().post(EventType.SELECT_GIFT, data);
                                    GiftUtils.sendGift(getContext(), toid, gift, giftCount, giftImageView);
                                    // Hides the keyboard that editing the count may have opened,
                                    // before the dialog closes.
                                    KeyboardUtil.hideKeyboard(getCurrentFocus());
                                    dismiss();
                                }
                            }
                        }
                    } else {
                        // A user who is not logged in gets a hint dialog instead, and the gift
                        // dialog closes.
                        AppHelper.showDialog(getContext(), CommonStrings.getOkText(),
                                CommonStrings.getHintText(),
                                CommonStrings.getBackText());
                        dismiss();
                    }
                } catch (final NumberFormatException e) {
                    e.printStackTrace();
                    // Reached only from the count parse.
                    ToastUtil.show(R.string.pls_input_valid_num, 0);
                }
            }
        }
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        updateGiftContent();
        typeIndicatorBar.buildCategoryLabels();
        giftPager.populatePages();
    }
}

/*
 * Builds the texts and the dialog for the daily sign-in reward, and tracks whether that dialog was
 * already shown today. The day is kept as an eight-digit year-month-day number. hasDayChanged
 * compares it with the value saved in preferences, and showSignDialog saves today's value only
 * when the dialog actually appears. A caller therefore checks hasDayChanged first, builds the
 * title with getExtraAwardText and the body with getSignAwardText from the signed-day count, then
 * calls showSignDialog.
 */
package com.brirovio.android.beauty.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.CoinMissionActivity;
import com.brirovio.android.beauty.lib.model.SignListResult;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class DailySignHelper {
    private Context context;

    public DailySignHelper(Context context) {
        this.context = context;
    }

    public static boolean hasDayChanged() {
        // A missing key reads as 0, which never equals a real date, so the first check on a device
        // reports a change.
        return getTodayDate() != PrefsHelper.getPreferences().getLong("day_time_mills_key", 0);
    }

    public static long getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        // Formats the current local date with the pattern yyyyMMdd and parses it as a number, so
        // calls on the same day return equal values.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
    }

    /**
     * 根据签到天数，返回签到奖励提示语
     */
    public final String getSignAwardText(int day) {
        String signAwardText;
        // Each branch passes the days left until the next milestone (3, 7, 15, 28) and that
        // milestone's amount; for example, day 5 falls in the second branch and yields 7 - 5 = 2
        // with 20. From day 28 on, the text takes no arguments.
        if (day < 3) {
            signAwardText = context.getResources().getString(R.string.get_some_of_daily_sigend_award, 3 - day, 8);
        } else if (day < 7) {
            signAwardText = context.getResources().getString(R.string.get_some_of_daily_sigend_award, 7 - day, 20);
        } else if (day < 15) {
            signAwardText = context.getResources().getString(R.string.get_some_of_daily_sigend_award, 15 - day, 50);
        } else if (day < 28) {
            signAwardText = context.getResources().getString(R.string.get_some_of_daily_sigend_award, 28 - day, 100);
        } else {
            signAwardText = context.getResources().getString(R.string.get_all_daily_signed_award);
        }
        return signAwardText;
    }

    /**
     * 根据签到天数和已有奖励列表，返回每日签到额外奖励提示
     */
    public final String getExtraAwardText(int day, List<SignListResult.Award> awardList) {
        // 第3、7、15、28天对应的额外奖励类型
        int type;
        switch (day) {
            case 3:
                type = 1;
                break;
            case 7:
                type = 2;
                break;
            case 15:
                type = 3;
                break;
            case 28:
                type = 4;
                break;
            default:
                type = 0;
                break;
        }
        // Resets the type to 0 when the award list already holds an award of that type, so a
        // milestone is announced only once; for example, day 7 with a type-2 award in the list
        // falls to the default text.
        if (type != 0 && awardList != null && awardList.size() != 0) {
            for (int i = 0; i < awardList.size(); i++) {
                if (awardList.get(i).getType() == type) {
                    type = 0;
                }
            }
        }
        String signAwardText;
        switch (type) {
            case 1:
                signAwardText = context.getResources().getString(R.string.congrat_get_daily_sigend_ex_award, 4, 8);
                break;
            case 2:
                signAwardText = context.getResources().getString(R.string.congrat_get_daily_sigend_ex_award, 4, 20);
                break;
            case 3:
                signAwardText = context.getResources().getString(R.string.congrat_get_daily_sigend_ex_award, 4, 50);
                break;
            case 4:
                signAwardText = context.getResources().getString(R.string.congrat_get_daily_sigend_ex_award, 4, 100);
                break;
            default:
                // Non-milestone days, and milestones whose award is already listed, get the plain
                // congratulation.
                signAwardText = context.getResources().getString(R.string.congrat_get_daily_sigend_award, 4);
                break;
        }

        return signAwardText;
    }

    public final void showSignDialog(String title, String content) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText(title);
        dialog.setSubtitle(content);
        dialog.setSecondaryText(R.string.no_collect_award);
        dialog.setPrimaryText(R.string.collect_award);
        // The primary button opens the coin mission screen on its first page, with the direct sign
        // flag set.
        dialog.setPrimaryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CoinMissionActivity.class);
                intent.putExtra("free_coin_page_index", 0);
                intent.putExtra("sign_direct", true);
                context.startActivity(intent);
            }
        });
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one; the dialog appears half a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                // Today is recorded only once the dialog shows, so if the delayed task never runs,
                // hasDayChanged keeps returning true.
                PrefsHelper.getPreferences().edit().putLong("day_time_mills_key", getTodayDate()).apply();
            }
        }, 500L);

    }
}

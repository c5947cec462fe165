/*
 * Shows the current month as a calendar grid of daily sign-ins and lets the user sign today or
 * claim rewards for 3, 7, 15 and 28 signed days. onActivityCreated builds the cell labels in
 * mDailyList, attaches the adapter, then loads the signed list from the object cache or through
 * GiftSender, and later lists reach onDataChanged through the DAILY_SIGN_LIST_RESULT event.
 * setSignedListResult turns each list into grid positions in mSignDayList, a total count and
 * reward button states. Signing today and claiming a reward both open an AuthCodeInputDialog, and
 * mIsDailySign, set just before the dialog opens, tells onAuthCodeConfirmed which request to send.
 */
package com.brirovio.android.beauty.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.model.SignListResult;
import com.brirovio.android.beauty.lib.ui.BaseFragment;
import com.brirovio.android.beauty.widget.AuthCodeInputDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DailyAttendanceFragment extends BaseFragment implements View.OnClickListener, DataListener
{
    public static final String TAG = "DailyAttendanceFragment";

    /**
     * True when the pending auth code is for today's sign-in, false when it is for a reward claim;
     * onAuthCodeConfirmed branches on it.
     */
    private boolean mIsDailySign;
    /**
     * Labels of every grid cell in order: the resource string array first, then blank padding, the
     * day numbers and trailing blanks added by initDailyData.
     */
    private List<String> mDailyList = new ArrayList<String>();
    /**
     * Grid positions (indexes into mDailyList) of the days already signed, filled by
     * setSignedListResult; -1 is stored when a day's label is not found.
     */
    private List<Integer> mSignDayList = new ArrayList<Integer>();
    /**
     * Number of entries in the last sign list; getSignDayAward compares it with each reward
     * threshold.
     */
    private int mSignDayTotal;
    /**
     * Reward type 1 to 4 (3, 7, 15 or 28 days) of the claim in progress, sent by requestSignAward
     * and reused in its success callback.
     */
    private int mAwardType;
    /**
     * One-shot request to open the sign-in dialog as soon as a sign list arrives; cleared when
     * consumed.
     */
    private boolean mIsSignDirect = false;
    private GridView mGridView;
    private BaseAdapter mAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return null != mDailyList ? mDailyList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Cells are recycled, so every property changed below for one state is reset here or
            // in a branch, or a recycled cell would keep another cell's label, colour or click
            // listener.
            View view = null;
            if (null == convertView)
            {
                view = View.inflate(getActivity(), R.layout.layout_daily_attendance_item, null);
                view.setTag(new ViewHolder(view));
            }
            else
            {
                view = convertView;
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.dayOfMonthText.setText(mDailyList.get(position));
            viewHolder.dayOfMonthText.setTextColor(Color.parseColor("#ff999999"));
            // Drops any sign-in listener a recycled cell carried from being today's cell.
            view.setOnClickListener(null);
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions 0 to 6 are drawn as a header row with no sign label, a grey background and
            // a top line; other cells put the day number at the top, leaving room for the sign
            // label.
            if (position < 7)
            {
                viewHolder.signItemText.setVisibility(View.INVISIBLE);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewHolder.dayOfMonthText.setLayoutParams(layoutParams);
                view.setBackgroundColor(Color.parseColor("#ffefefef"));
                viewHolder.signItemTopLine.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.signItemText.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewHolder.dayOfMonthText.setLayoutParams(layoutParams);
                view.setBackgroundColor(Color.parseColor("#ffffffff"));
                viewHolder.signItemTopLine.setVisibility(View.INVISIBLE);
            }
            // 右侧分隔线
            if (position + 1 >= 7)
            {
                viewHolder.signItemRightLine.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.signItemRightLine.setVisibility(View.INVISIBLE);
            }
            // 左侧分隔线
            if ( position % 7 == 0)
            {
                viewHolder.signItemLeftLine.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.signItemLeftLine.setVisibility(View.INVISIBLE);
            }

            // Cleared first so the signed check below starts from an empty label on recycled
            // cells.
            viewHolder.signItemText.setText("");
            // Marks the cell as signed when its position is in mSignDayList; duplicate positions
            // just set the same label again.
            for (int i = 0; i < mSignDayList.size(); i++)
            {
                if (position != 0 && position == (mSignDayList.get(i)))
                {
                    view.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                    viewHolder.signItemText.setText("已签");
                    viewHolder.signItemText.setTextColor(Color.parseColor("#ff999999"));
                }
            }
            try
            {
                // Empty padding cells, and any label that is not a number, make Integer.valueOf
                // throw NumberFormatException, which is caught so the cell keeps its look from
                // above.
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == Integer.valueOf(mDailyList.get(position)))
                {
                    // Relies on the label set by the loop above in this same call: a signed today
                    // stays grey and gets no click listener.
                    if (!"已签".equals(viewHolder.signItemText.getText()))
                    {
                        view.setBackgroundResource(R.drawable.xml_daily_red_btn);
                        view.setPadding(0, 0, 0, 0);
                        viewHolder.signItemText.setText("签到");
                        viewHolder.signItemText.setTextColor(Color.parseColor("#ffffffff"));
                        viewHolder.dayOfMonthText.setTextColor(Color.parseColor("#ffffffff"));
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Set before showing the dialog so onAuthCodeConfirmed sends the
                                // daily mission award, not a reward claim.
                                mIsDailySign = true;
                                AuthCodeInputDialog authCodeInputDialog = new AuthCodeInputDialog(getActivity(), DailyAttendanceFragment.this);
                                authCodeInputDialog.show();
                            }
                        });
                    }
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            return view;
        }

        // Caches the cell's child views on the cell's tag so recycled cells skip findViewById.
        private final class ViewHolder
        {
            private TextView dayOfMonthText;
            private TextView signItemText;
            private View signItemRightLine;
            private View signItemTopLine;
            private View signItemLeftLine;

            public ViewHolder(View itemView)
            {
                dayOfMonthText = (TextView) itemView.findViewById(R.id.day_of_month_text);
                signItemText = (TextView) itemView.findViewById(R.id.sign_item_text);
                signItemRightLine = itemView.findViewById(R.id.sign_item_right_line);
                signItemTopLine = itemView.findViewById(R.id.sign_item_top_line);
                signItemLeftLine = itemView.findViewById(R.id.sign_item_left_line);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without a parent, so the layout root's own layout params are not applied from a
        // container.
        return inflater.inflate(R.layout.daily_attendance, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.id_get_sign3day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign7day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign15day_award_btn).setOnClickListener(this);
        getView().findViewById(R.id.id_get_sign28day_award_btn).setOnClickListener(this);
        // These entries are added before initDailyData, so the padding there counts them when
        // rounding the list up to whole rows of seven.
        String[] array = getResources().getStringArray(R.array.array_daily_attendance_value_text);
        mDailyList.addAll(Arrays.asList(array));
        mGridView = (GridView) getView().findViewById(R.id.id_daily_attendance_gridview);
        initDailyData();
        // The adapter is attached only after mDailyList is complete, so the first layout already
        // shows the whole month.
        mGridView.setAdapter(mAdapter);
        // Mission id passed to GiftSender.awardMission when today's sign-in is confirmed.
        mCurMissionId = "sign_daily";
        // On a cache hit this calls setSignedListResult right away, which needs the grid and the
        // view set up above.
        getSignedListResult();
        // Later sign lists, such as those loaded after signing, arrive through this registration
        // and onDataChanged until onDestroy unregisters it.
        EventCenter.getInstance().register(EventType.DAILY_SIGN_LIST_RESULT, this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventCenter.getInstance().unregister(this);
    }

    /**
     * Marks one reward button as already claimed: white background, text at the top, the received
     * string and disabled. Status 1 to 4 selects the 3, 7, 15 or 28 day button; other values
     * change nothing.
     */
    private void setGetAwardButtonState(int status)
    {
        switch (status)
        {
            case 1:
                this.getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
                this.getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundColor(Color.WHITE);
                ((Button) this.getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ((Button) this.getView().findViewById(R.id.id_get_sign3day_award_btn)).setText(R.string.daily_sign_received);
                ((Button) this.getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
                this.getView().findViewById(R.id.id_get_sign3day_award_btn).setEnabled(false);
                break;
            case 2:
                this.getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
                this.getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundColor(Color.WHITE);
                ((Button) this.getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ((Button) this.getView().findViewById(R.id.id_get_sign7day_award_btn)).setText(R.string.daily_sign_received);
                ((Button) this.getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
                this.getView().findViewById(R.id.id_get_sign7day_award_btn).setEnabled(false);
                break;
            case 3:
                this.getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
                this.getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundColor(Color.WHITE);
                ((Button) this.getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ((Button) this.getView().findViewById(R.id.id_get_sign15day_award_btn)).setText(R.string.daily_sign_received);
                ((Button) this.getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
                this.getView().findViewById(R.id.id_get_sign15day_award_btn).setEnabled(false);
                break;
            case 4:
                this.getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.VISIBLE);
                this.getView().findViewById(R.id.id_get_sign28day_award_btn).setBackgroundColor(Color.WHITE);
                ((Button) this.getView().findViewById(R.id.id_get_sign28day_award_btn)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ((Button) this.getView().findViewById(R.id.id_get_sign28day_award_btn)).setText(R.string.daily_sign_received);
                ((Button) this.getView().findViewById(R.id.id_get_sign28day_award_btn)).setTextColor(getResources().getColor(R.color.public_private_chat));
                this.getView().findViewById(R.id.id_get_sign28day_award_btn).setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the auth code dialog only when the signed total reaches the threshold, e.g. 5 signed
     * days allows types 1 (3 days) but shows not_allowed for type 2 (7 days). mIsDailySign and
     * mAwardType are set first so onAuthCodeConfirmed claims this reward.
     */
    private void getSignDayAward(int awardType, int signDayCount)
    {
        if (mSignDayTotal >= signDayCount)
        {
            mIsDailySign = false;
            mAwardType = awardType;
            AuthCodeInputDialog authCodeInputDialog =
                    new AuthCodeInputDialog(getActivity(), this);
            authCodeInputDialog.show();
        }
        else
        {
            ToastUtil.show(R.string.not_allowed, 0);
        }
    }

    @Override
    public void onAuthCodeConfirmed(String authCode)
    {
        // The loading indicator shown here is dismissed by onDrawBonusSuccess or by the request
        // callbacks in requestSignAward.
        ToastUtil.showLoading(getActivity(), getResources().getString(R.string.wait));
        if (mIsDailySign)
        {
            GiftSender.awardMission(mCurMissionId, authCode, getActivity());
        }
        else
        {
            requestSignAward(authCode);
        }
    }

    /**
     * Must be called before a sign list is delivered for the sign-in dialog to open automatically;
     * setSignedListResult consumes the flag.
     */
    public void setSignDirectEnable(boolean isEnable)
    {
        mIsSignDirect = isEnable;
    }

    @Override
    public void onDrawBonusSuccess()
    {
        // Reloads the sign list so today's cell is redrawn as signed and the reward buttons
        // reflect the new total.
        requestSignList();
        ToastUtil.dismissLoading();
        ToastUtil.show(R.string.get_reward_succeed, 0);
    }

    /**
     * Sends nothing when no AccessToken is cached. The token and reward type are added as
     * arguments of the sign/award request, with the auth code and the SDK config value under key f
     * as parameters.
     */
    private void requestSignAward(String authCode)
    {
        if (CacheUtils.getObjectCache().contains("AccessToken"))
        {
            String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
            int award = mAwardType;
            Map<String, String> map = SdkInitializer.Config.getParams();
            RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(
                    BaseResult.class, ApiUrls.getBaseUrl(), "sign/award").addArgument(accessToken).addArgument(award)
                    .addParam("auth_code", authCode).addParam("qd", map.get("f"));
            builder.execute(new RequestCallback<BaseResult>()
            {
                @Override
                public void onSuccess(BaseResult baseResult)
                {
                    ToastUtil.dismissLoading();
                    ToastUtil.show(R.string.get_reward_succeed, 0);
                    GiftSender.refreshUserInfo(DailyAttendanceFragment.this.getActivity(), false, false, false, false, true, false);
                    // The response is asynchronous, so the fragment's view may already be gone;
                    // the button update needs it.
                    if (null == getView()) return;
                    // Uses the field rather than the local award, so another claim started before
                    // this response would change which button is marked.
                    setGetAwardButtonState(mAwardType);
                }

                @Override
                public void onFailure(BaseResult baseResult)
                {
                    ToastUtil.dismissLoading();
                    // The failure toast is shown only while the fragment is resumed, but the
                    // loading indicator is dismissed either way.
                    if (!isResumed()) return;
                    ToastUtil.show(R.string.internet_error, 0);
                }
            });
        }
    }

    /**
     * Uses the cached sign list when one is stored under day_signed_list_key, otherwise asks for a
     * fresh one.
     */
    private void getSignedListResult()
    {
        if (CacheUtils.getObjectCache().contains("day_signed_list_key"))
        {
            SignListResult signListResult = (SignListResult) CacheUtils.getObjectCache()
                    .get("day_signed_list_key");
            setSignedListResult(signListResult);
        }
        else
        {
            requestSignList();
        }
    }

    /**
     * The result is not returned here; onDataChanged reads it from the cache when the list event
     * arrives.
     */
    private void requestSignList()
    {
        String accessToken = (String) CacheUtils.getObjectCache().get("AccessToken");
        GiftSender.loadSignList(accessToken);
    }

    /**
     * Returns the weekday of the 1st of the current month, from 1 for Sunday to 7 for Saturday, so
     * the grid's columns start on Sunday.
     */
    private int getDayOfWeek()
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Example with seven header labels: if the 1st is a Wednesday, getDayOfWeek gives 4 and three
     * blanks are added; a 30-day month then gives 7 + 3 + 30 = 40 cells, 40 % 7 = 5, so two
     * trailing blanks make 42 cells, six full rows.
     */
    private void initDailyData()
    {
        for (int i = 0; i < getDayOfWeek() - 1; i++)
        {
            mDailyList.add("");
        }

        for (int i = 1; i <= Calendar.getInstance().getActualMaximum(Calendar.DATE); i++)
        {
            mDailyList.add(String.valueOf(i));
        }

        int space = 0;
        // When the count is already a multiple of seven, space stays 0 and no blank row is added.
        if (mDailyList.size() % 7 != 0)
        {
            space = 7 - mDailyList.size() % 7;
        }
        for (int i = 0; i < space; i++)
        {
            mDailyList.add("");
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_get_sign3day_award_btn:
                // Reward types 1 to 4 match the cases in setGetAwardButtonState; the second
                // argument is the number of signed days needed.
                getSignDayAward(1, 3);
                break;
            case R.id.id_get_sign7day_award_btn:
                getSignDayAward(2, 7);
                break;
            case R.id.id_get_sign15day_award_btn:
                getSignDayAward(3, 15);
                break;
            case R.id.id_get_sign28day_award_btn:
                getSignDayAward(4, 28);
                break;
            default:
                break;
        }
    }

    /**
     * A null result changes nothing. The total is the number of list entries, whatever dates they
     * hold.
     */
    private void setSignedListResult(SignListResult result)
    {
        if (null != result)
        {
            mSignDayTotal = result.getDataList().size();
            setAwardButtonBackground(mSignDayTotal);
            for (SignListResult.Data data : result.getDataList())
            {
                Date date = null;
                // Each entry's id is read up to its first underscore as yyyyMMdd; ids that fail to
                // parse are skipped and do not add a position.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                try
                {
                    date = df.parse(data.getId().substring(0, data.getId().indexOf("_")));
                    // Finds the cell by its day number label, e.g. an id starting 20240315 gives
                    // day 15 and that label's index in mDailyList. Positions are appended without
                    // clearing the list, so a later list adds to earlier ones.
                    mSignDayList.add(mDailyList.indexOf("" + date.getDate()));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            mAdapter.notifyDataSetChanged();
            // Runs after setAwardButtonBackground so claimed rewards overwrite the red claimable
            // style with the disabled received style.
            for (SignListResult.Award award : result.getAward())
            {
                setGetAwardButtonState(award.getType());
            }
            // Opens the daily sign-in dialog once the signed days are known, then clears the flag
            // so later lists do not open it again.
            if (mIsSignDirect)
            {
                mIsSignDirect = false;
                mIsDailySign = true;
                AuthCodeInputDialog authCodeInputDialog = new AuthCodeInputDialog(getActivity(), this);
                authCodeInputDialog.show();
            }
        }
    }

    /**
     * Shows a reward button for each threshold reached and makes it red with centred white text;
     * the rest are hidden. Example: 10 signed days shows the 3 and 7 day buttons and hides the 15
     * and 28 day ones.
     */
    private void setAwardButtonBackground(int signCount)
    {
        if (signCount < 3)
        {
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
        }
        else if (signCount >= 3 && signCount < 7)
        {
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
        }
        else if (signCount >= 7 && signCount < 15)
        {
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
        }
        else if (signCount >= 15 && signCount < 28)
        {
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.INVISIBLE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.CENTER);
        }
        else if (signCount >= 28)
        {
            getView().findViewById(R.id.id_get_sign3day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.id_get_sign3day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign7day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign15day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            getView().findViewById(R.id.id_get_sign28day_award_btn).setBackgroundResource(R.drawable.xml_daily_red_btn);
            ((Button) getView().findViewById(R.id.id_get_sign28day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign15day_award_btn)).setTextColor(Color.WHITE);
            ((Button) getView().findViewById(R.id.id_get_sign3day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign7day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign15day_award_btn)).setGravity(Gravity.CENTER);
            ((Button) getView().findViewById(R.id.id_get_sign28day_award_btn)).setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onDataChanged(EventType type, Object data)
    {
        // The event data argument is ignored; the list is read from the object cache under the
        // same key used by getSignedListResult.
        if (EventType.DAILY_SIGN_LIST_RESULT.equals(type))
        {
            SignListResult signListResult = (SignListResult) CacheUtils.getObjectCache()
                    .get("day_signed_list_key");
            setSignedListResult(signListResult);
        }
    }
}

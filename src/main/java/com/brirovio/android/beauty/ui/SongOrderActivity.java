/*
 * Shows two song lists for a live show in one pull-to-refresh list. One holds the star's prepared
 * songs, which the user can pay coins to order; the other holds songs users have already ordered,
 * with their approval status. showingOrdered picks which adapter is attached and which MainService
 * request a refresh or tab click sends. Results arrive through onPresetSongs and onOrderedSongs
 * and are cached in fields; they redraw the list only when their tab is showing. Both adapters
 * read those caches directly and report zero rows until the service is bound and data exists.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.model.OrderedSongsResult;
import com.brirovio.android.beauty.model.PresetSongsResult;
import com.brirovio.android.beauty.service.MainService;
import com.brirovio.android.beauty.widget.dragupdatelist.DragUpdateListView;

public class SongOrderActivity extends BaseActivity implements
		View.OnClickListener, MainService.OrderedSongsListener,
		MainService.PresetSongsListener, DragUpdateListView.RefreshListener {

	/** 直播ID. */
	private String liveId;

	/** 用户点的歌. */
	private OrderedSongsResult orderedSongs;

	/** 明星准备的歌. */
	private PresetSongsResult presetSongs;

	/** 明星准备的歌列表适配器. */
	private PresetSongsAdapter presetAdapter;

	/** 用户点的歌列表适配器. */
	private OrderedSongsAdapter orderedAdapter;

	/** 是否显示用户点的歌. */
	private boolean showingOrdered;

	/** 明星ID. */
	private long starId;

	/** 明星等级. */
	private long starLevel;

	/** 歌曲列表. */
	private DragUpdateListView songListView;

	/**
	 * 
	 * onRefresh: (刷新)<br>
	 * @see com.brirovio.android.beauty.widget.dragupdatelist.DragUpdateListView.RefreshListener#onRefresh()
	 */
	@Override
	public final void onRefresh() {
		// Without a bound service the pull is ignored; otherwise the visible tab's list is
		// refetched, even if it is already cached.
		if (isServiceBound()) {
			if (showingOrdered) {
				getService().requestOrderList(liveId);
				// The list stays marked as refreshing until the matching callback calls
				// showTipThenHide.
				songListView.setRefreshing();
			} else {
				getService().requestPresetSongs(starId);
				songListView.setRefreshing();
			}
		}
	}

	/**
	 * 
	 * onOrderedSongs: (点歌列表更新)<br>
	 * @param orderedSongs
	 */
	@Override
	public final void onOrderedSongs(OrderedSongsResult orderedSongs) {
		// The result is always cached, so switching tabs later shows it without a new request; the
		// list is redrawn only when this tab is visible.
		this.orderedSongs = orderedSongs;
		if (showingOrdered) {
			songListView.showTipThenHide();
			orderedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * onPresetSongs: (预置歌曲列表更新)<br>
	 * @param presetSongs
	 */
	@Override
	public final void onPresetSongs(PresetSongsResult presetSongs) {
		// Same rule as onOrderedSongs: always cache the result, but redraw only while the
		// prepared-songs tab is visible.
		this.presetSongs = presetSongs;
		if (!showingOrdered) {
			songListView.showTipThenHide();
			presetAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * onServiceBound: (服务绑定成功)<br>
	 * 
	 * @see com.brirovio.android.beauty.ui.BaseActivity#onServiceBound()
	 */
	@Override
	protected final void onServiceBound() {
		// Fetches only the visible tab's list, and only if it has not arrived yet, so a rebind
		// with cached data sends no request.
		if (showingOrdered) {
			if (orderedSongs == null) {
				getService().requestOrderList(liveId);
				songListView.setRefreshing();
			}
		} else if (presetSongs == null) {
			getService().requestPresetSongs(starId);
			songListView.setRefreshing();
		}
	}

	/**
	 * 
	 * onClick: (单击)<br>
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every click clears both tab views and selects the clicked view, including a click on the
		// back button.
		findViewById(R.id.id_star_provide_song).setSelected(false);
		findViewById(R.id.id_user_selected_song).setSelected(false);
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.id_top_left_btn:
			finish();
			break;
		case R.id.id_star_provide_song:
			showingOrdered = false;
			// Swapping the adapter changes which cache the list's getCount and getView read.
			songListView.setAdapter(presetAdapter);
			// A cached list is shown at once; only a missing one is requested.
			if (presetSongs == null) {
				getService().requestPresetSongs(starId);
				songListView.setRefreshing();
			} else {
				songListView.showTipThenHide();
			}
			presetAdapter.notifyDataSetChanged();
			// The query hint shows only on the prepared-songs tab.
			findViewById(R.id.id_query_song_hint).setVisibility(View.VISIBLE);
			break;
		case R.id.id_user_selected_song:
			showingOrdered = true;
			songListView.setAdapter(orderedAdapter);
			if (orderedSongs == null) {
				getService().requestOrderList(liveId);
				songListView.setRefreshing();
			} else {
				songListView.showTipThenHide();
			}
			presetAdapter.notifyDataSetChanged();
			findViewById(R.id.id_query_song_hint).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * onCreate: (创建)<br>
	 * 
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		View contentView = getLayoutInflater().inflate(
				R.layout.layout_music_query, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) findViewById(R.id.id_page_content)).addView(contentView,
				lp);
		findViewById(R.id.id_title_bar_right_line).setVisibility(View.INVISIBLE);
		findViewById(R.id.id_top_right_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.query_song);
		((ImageView) findViewById(R.id.id_top_left_btn))
				.setImageResource(R.drawable.img_back);
		findViewById(R.id.id_top_left_btn).setOnClickListener(this);
		findViewById(R.id.id_star_provide_song).setOnClickListener(this);
		findViewById(R.id.id_user_selected_song).setOnClickListener(this);
		// The prepared-songs tab is the default: it starts selected, showingOrdered starts false,
		// and presetAdapter is attached first.
		findViewById(R.id.id_star_provide_song).setSelected(true);
		songListView = (DragUpdateListView) findViewById(R.id.id_list);
		songListView.setRefreshListener(this);
		presetAdapter = new PresetSongsAdapter();
		orderedAdapter = new OrderedSongsAdapter();
		songListView.setAdapter(presetAdapter);
		// 明星ID
		starId = getIntent().getLongExtra("star_id", 0);
		// 明星级别
		starLevel = getIntent().getIntExtra("star_level", 0);
		// 直播ID
		liveId = getIntent().getStringExtra("live_id");
	}

	/**
	 * 明星准备的歌列表适配器.
	 */
	private final class PresetSongsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// Returns 0 while the service is unbound or the result or its data is null, so
			// getView, which reads presetSongs without checks, runs only when data is present.
			return (!isServiceBound() || presetSongs == null || presetSongs
					.getData() == null) ? 0 : presetSongs.getData().size();
		}

		@Override
		public final Object getItem(final int position) {
			// Rows carry no item objects or ids; getView reads the cached list by position.
			return null;
		}

		@Override
		public final long getItemId(final int position) {
			return 0;
		}

		@Override
		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View contentView = convertView;
			// Rows are recycled: a new view is inflated only when none is passed in.
			if (contentView == null) {
				contentView = View.inflate(SongOrderActivity.this,
						R.layout.layout_star_provide_song_list_item, null);
			}
			final String songName = presetSongs.getData().get(position);
			((TextView) contentView.findViewById(R.id.song_name))
					.setText(songName);
			// A new listener is set on every bind, so a recycled row always orders the song now
			// shown in it, captured in songName.
			contentView.findViewById(R.id.query_song).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isServiceBound()) {
								long curCoin = getService().getUserInfo()
										.getData().getFinance().getCoinCount();
								long orderSongCoin;
								// Price tiers by star level: below 4 costs 500, 4 to 9 costs 1000,
								// and 10 or more costs 1500. For example, level 7 costs 1000, and
								// a user holding 800 coins is sent to recharge.
								if (starLevel < 4) {
									orderSongCoin = 500;
								} else if (starLevel < 10) {
									orderSongCoin = 1000;
								} else {
									orderSongCoin = 1500;
								}
								// Holding exactly the price is enough, because the test is strict
								// less-than.
								if (curCoin < orderSongCoin) {
									Intent intent = new Intent(
											SongOrderActivity.this,
											RechargeActivity.class);
									intent.putExtra("message",
											getString(R.string.money_not_enough));
									startActivity(intent);
								} else {
									// The order is sent and the price is taken off the cached
									// balance at once, without waiting for approval.
									getService().orderSong(liveId, songName);
									getService()
											.getUserInfo()
											.getData()
											.getFinance()
											.setCoinCount(
													curCoin - orderSongCoin);
								}
							}
						}
					});
			return contentView;
		}
	}

	/**
	 * 用户点的歌列表适配器.
	 */
	private final class OrderedSongsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// Zero rows until the service is bound and an ordered-songs result has arrived.
			return (!isServiceBound() || orderedSongs == null) ? 0
					: orderedSongs.getData().size();
		}

		@Override
		public final Object getItem(final int position) {
			return null;
		}

		@Override
		public final long getItemId(final int position) {
			return 0;
		}

		@Override
		public final View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View contentView = convertView;
			if (contentView == null) {
				contentView = View.inflate(SongOrderActivity.this,
						R.layout.layout_user_query_song_list_item, null);
			}
			// Each row is bound straight from the cached result at the same position.
			OrderedSongsResult.Data data = orderedSongs.getData().get(position);
			// 设置歌名
			((TextView) contentView.findViewById(R.id.id_song_name))
					.setText(data.getSongName());
			// 设置点歌用户
			String time = DateUtils.formatDateTime(SongOrderActivity.this,
					data.getTimeStammp(), 64);
			String user = data.getNickName();
			String query = getString(R.string.query_song);
			// The label reads time + " 由" + nickname + query string.
			SpannableStringBuilder builder = new SpannableStringBuilder(time
					+ " 由" + user + query);
			// The span offsets add up in text order. With a 5-character time and the nickname
			// "Ann", black covers 0 to 7, red covers 7 to 10, and the last black span starts at 10
			// and runs for the query string's length.
			builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					(" 由".length() + time.length()),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.RED), " 由"
					.length() + time.length(),
					" 由".length() + time.length() + user.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.BLACK),
					" 由".length() + time.length() + user.length(), " 由".length()
							+ time.length() + user.length() + query.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) contentView.findViewById(R.id.id_user_query_song)).setText(builder,
							TextView.BufferType.SPANNABLE);

			// 设置审批结果
			TextView statusView = (TextView) contentView
					.findViewById(R.id.id_query_song_status);
			// Status 1 shows the agreed text and icon, 2 shows the refused one, and any other
			// value shows the waiting one.
			switch (data.getStatus()) {
			case 1:
				statusView.setText(R.string.agree_to_query_song);
				statusView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.img_query_song_agree, 0, 0);
				break;
			case 2:
				statusView.setText(R.string.refusal_to_query_song);
				statusView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.img_query_song_refusal, 0, 0);
				break;
			default:
				statusView.setText(R.string.wait_to_query_song);
				statusView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.img_query_song_wait, 0, 0);
				break;
			}
			return contentView;
		}
	}
}

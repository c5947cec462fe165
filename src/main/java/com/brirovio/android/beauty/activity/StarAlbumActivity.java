/*
 * Shows a star's photos as a three-column grid inside a pull-to-refresh view, starting from a
 * photo list passed in the intent and then replacing or extending it from the server. The activity
 * registers itself as the pull view's refresh, load-more and load-state callback. A refresh
 * fetches 60 photos as page 1 and replaces mStarPhotoListResult, while a load-more fetches 30 at
 * the page getPage derives and merges them in. The adapter reads mStarPhotoListResult directly,
 * lets a user praise a photo, and opens StarGalleryActivity at the tapped index with the whole
 * list.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.PraiseHelper;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.widget.dragpulllist.DragRefreshPullLoadView;

/**
 * 头像相册
 */
public class StarAlbumActivity extends BaseSlideClosableActivity implements DragRefreshPullLoadView.LoadStateProvider,
		DragRefreshPullLoadView.OnLoadMoreListener, DragRefreshPullLoadView.OnRefreshListener {
	/**
	 * Extra key used both to read the initial list in onCreate and to hand the full list to
	 * StarGalleryActivity.
	 */
	public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
	public static final String INTENT_STAR_ID = "star_id";
	private static final int GRID_COLUMN_NUM = 3;
	private static final int GRID_PADDING = 6;
	private static final int GRID_HORIZONTAL_SPACING = 4;
	private static final int GRID_ITEM_PADDING = 3;
	/**
	 * Width of one column in pixels: screen width minus two horizontal gaps and both side
	 * paddings, split three ways. For example, at 3px per dp a 1080px screen gives (1080 - 12*2 -
	 * 18*2) / 3 = 340.
	 */
	private static final int GRID_WIDTH = (DisplayUtils.getScreenWidth()
			- DisplayUtils.dpToPx(GRID_HORIZONTAL_SPACING) * (GRID_COLUMN_NUM - 1) - 2 * DisplayUtils
				.dpToPx(GRID_PADDING)) / 3;
	/**
	 * Placeholder for both mUserId, when nobody is logged in, and mStarId, when the intent carries
	 * no star id.
	 */
	private static final int INVALID_USER_ID = -1;

	private DragRefreshPullLoadView mDragPullView;
	private GridView mGridView;
	/**
	 * List the adapter shows. It is null until the intent or a request supplies one, and the grid
	 * is empty meanwhile. Its page and size fields drive getPage.
	 */
	private StarPhotoListResult mStarPhotoListResult;
	private long mUserId = INVALID_USER_ID;
	private long mStarId = INVALID_USER_ID;
	/**
	 * Set from the last successful refresh or load-more and reported to the pull view through
	 * isAllLoaded.
	 */
	private boolean mIsAllLoaded = false;
	private BaseAdapter mGridAdapter = new BaseListAdapter() {

		@Override
		public int getCount() {
			return mStarPhotoListResult == null ? 0 : mStarPhotoListResult
					.getDataList().size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A freshly inflated cell gets its padding and square image area once. A recycled cell
			// keeps them and only has data and listeners rebound below.
			if (view == null) {
				view = View.inflate(StarAlbumActivity.this,
						R.layout.layout_album_grid_item, null);
				int padding = DisplayUtils.dpToPx(GRID_ITEM_PADDING);
				view.setPadding(padding, padding, padding, padding);
				View albumLayout = view
						.findViewById(R.id.id_album_img_layout);
				// The square side is the column width minus the item padding on both sides, e.g.
				// 340 - 2*9 = 322px at 3px per dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GRID_WIDTH - padding * 2,
						GRID_WIDTH - padding * 2);
				albumLayout.setLayoutParams(params);

				AlbumViewHolder holder = new AlbumViewHolder(view);
				view.setTag(holder);
			}
			final StarPhotoListResult.Data data = mStarPhotoListResult.getDataList().get(position);
			final AlbumViewHolder holder = (AlbumViewHolder) view.getTag();

			ImageHelper.loadImage(holder.albumImage, data.getThumbnail(),
					Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
			// Listeners are reattached on every bind so a recycled cell captures the current
			// position and data.
			holder.albumCover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentToGallery = new Intent(StarAlbumActivity.this,
							StarGalleryActivity.class);
					intentToGallery.putExtra("page_index", position);
					intentToGallery.putExtra(
							INTENT_STAR_PHOTO_LIST, mStarPhotoListResult);
					StarAlbumActivity.this.startActivity(intentToGallery);
				}
			});

			// Praised state is looked up by user id and photo short url, so a logged-out user is
			// checked under the -1 id.
			holder.praiseView.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
			holder.praiseView.setText("" + data.getPraise());
			holder.praiseView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String token = (String) CacheUtils.getObjectCache().get(
							"AccessToken");
					// Only an unpraised photo is counted, and only when a non-empty access token
					// is cached. A tap on an already selected view does nothing.
					if (!v.isSelected() && !StringUtils.isEmpty(token)) {
						v.setSelected(true);
						// The count is raised on screen and in the list before the server answers,
						// so it survives rebinding and reaches the gallery.
						holder.praiseView.setText("" + (data.getPraise() + 1));
						mStarPhotoListResult.getDataList().get(position)
								.setPraise(data.getPraise() + 1);
						PraiseHelper.markPraised(mUserId, data.getShortUrl());
						PraiseHelper.playPraiseAnimation(StarAlbumActivity.this, v);
						// Neither callback acts on the reply, so the local count and praised mark
						// stay as set above.
						UserRequests.praisePhoto(token, data.getShortUrl()).execute(
								new RequestCallback<BaseResult>() {

									@Override
									public void onSuccess(BaseResult result) {
									}

									@Override
									public void onFailure(BaseResult result) {
									}
								});
					}
				}
			});

			return view;
		}
	};

	/**
	 * 计算下一次加载的页号（首页为1）
	 * 
	 * @return 下一次加载的页号
	 */
	private int getPage() {
		// Pages are counted in units of 30 photos. After a refresh (page 1, size 60) this gives
		// 1*60/30+1 = 3, and after loading page 3 with size 30 it gives 3*30/30+1 = 4. With no
		// list yet, loading starts at page 1.
		return mStarPhotoListResult == null ? 1 : mStarPhotoListResult
				.getPage() * mStarPhotoListResult.getSize() / 30 + 1;
	}

	private void initGridView() {
		mDragPullView = (DragRefreshPullLoadView) findViewById(R.id.star_album_drag_pull_view);
		mDragPullView.enableRefresh();
		mDragPullView.enableLoadMore();
		mGridView = (GridView) findViewById(R.id.drag_pull_grid_view);
		mGridView.setHorizontalSpacing(DisplayUtils
				.px4ToDp());
		mGridView
				.setPadding(DisplayUtils.dpToPx(GRID_PADDING), 0, DisplayUtils.dpToPx(GRID_PADDING), 0);
		mGridView.setAdapter(mGridAdapter);
		mDragPullView.initContentView();
		mDragPullView.setOnLoadMoreListener((DragRefreshPullLoadView.OnLoadMoreListener) this);
		mDragPullView.setOnRefreshListener((DragRefreshPullLoadView.OnRefreshListener) this);
		mDragPullView.setLoadStateProvider((DragRefreshPullLoadView.LoadStateProvider) this);
	}

	@Override
	public boolean isAllLoaded(View v) {
		return mIsAllLoaded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginHelper.isLoggedIn()) {
			// Only a logged-in user replaces the -1 placeholder used for praise lookups.
			mUserId = UserInfoHelper.getUserInfo().getData().getId();
		}
		// This may be null if the caller sent no list; the grid then shows nothing until a refresh
		// succeeds.
		mStarPhotoListResult = (StarPhotoListResult) getIntent()
				.getSerializableExtra(INTENT_STAR_PHOTO_LIST);
		mStarId = getIntent().getLongExtra(INTENT_STAR_ID, INVALID_USER_ID);
		setContentView(R.layout.layout_star_album);

		initGridView();
		mDragPullView.startRefresh();
	}

	@Override
	public void onLoadMoreStarted(View v) {
		final int page = getPage();
		PublicInformRequest.getStarPhotoList(mStarId, page, 30)
				.execute(new RequestCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						StarPhotoListResult update = (StarPhotoListResult) result;
						// The requested page and size are written onto the response before
						// merging, so getPage can compute the next page from the merged result.
						update.setPage(page);
						update.setSize(30);
						mIsAllLoaded = update.isAllDataLoaded();
						// The merged result replaces the field the adapter reads, and
						// notifyDataSetChanged below redraws the grid from it.
						mStarPhotoListResult = (StarPhotoListResult) BaseListHelper
								.mergeResult(mStarPhotoListResult, update);
						mDragPullView.setLoadFailed(false);
						mDragPullView.finishLoadMore();
						mGridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						mDragPullView.setLoadFailed(true);
						mDragPullView.finishLoadMore();
					}
				});
	}

	@Override
	public void onRefreshStarted(View v) {
		// A refresh asks for 60 photos as page 1 and discards whatever list was shown before.
		PublicInformRequest.getStarPhotoList(mStarId, 1, 60)
				.execute(new RequestCallback() {

					@Override
					public void onSuccess(BaseResult result) {
						mStarPhotoListResult = (StarPhotoListResult) result;
						mStarPhotoListResult.setPage(1);
						mStarPhotoListResult.setSize(60);
						mIsAllLoaded = mStarPhotoListResult.isAllDataLoaded();
						mDragPullView.setLoadFailed(false);
						mDragPullView.finishRefresh();
						mGridAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(BaseResult result) {
						mDragPullView.setLoadFailed(true);
						mDragPullView.finishRefresh();
					}
				});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds the visible cells so images cleared in onStop are loaded again and praise state
		// is reread.
		mGridAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops the drawables of the grid cells that are currently attached while the activity is
		// hidden; onStart reloads them.
		int childCount = mGridView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView img = (ImageView) mGridView.getChildAt(i).findViewById(R.id.id_album_img);
			img.setImageDrawable(null);
		}
		System.gc();
	}

	private final class AlbumViewHolder {
		private TextView praiseView;
		private View albumCover;
		private ImageView albumImage;

		private AlbumViewHolder(View rootView) {
			albumImage = (ImageView) rootView.findViewById(R.id.id_album_img);
			albumCover = rootView.findViewById(R.id.id_album_cover);
			praiseView = (TextView) rootView
					.findViewById(R.id.id_album_praise_btn);
		}
	}
}

/*
 * Shows a star's photos full screen in a swipeable pager, starting from the photo list and page
 * index passed in the intent. One ImageView is built per photo in the total count, so the pager
 * can scroll past the photos loaded so far. Selecting such a page requests the next batch of 30,
 * merges it into the list and then shows the page. Bitmaps come from the string cache, with a
 * progress spinner while they load, and pages far from the current one drop their images. Tapping
 * a photo hides or shows the top and bottom bars, and the bottom bar lets a logged-in user praise
 * or save the current photo.
 */
package com.brirovio.android.beauty.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.TextFormatter;
import com.lansabex.android.sdk.lib.util.FileUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.PraiseHelper;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.cache.StringCache.ImageLoadCallback;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.request.UserRequests;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult.Data;
import com.brirovio.android.beauty.lib.ui.BaseActivity;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;
import com.brirovio.android.beauty.widget.zoomview.HackyViewPager;
import com.brirovio.android.beauty.widget.zoomview.ZoomViewAttacher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StarGalleryActivity extends BaseActivity {
    public static final String INTENT_PAGE_INDEX = "page_index";
    public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
    /**
     * Integer division halves this to 2, so the current page and two pages on each side keep their
     * bitmaps.
     */
    private static final int CACHE_WINDOW = 5;
    
    private static final String PNG = "png";
    private static final String JPG = "jpg";
    private HackyViewPager mViewPager;
    
    private View mNavigatorLayout;
    private View mProgressBar;
    private View mBottomLayout;
    private TextView mPhotoDescribeTextView;
    private TextView mPhotoTakeTimeTextView;
    private TextView mPhotoIndexTextView;
    private TextView mPraiseTextView;
    private long mStarId;
    private StarPhotoListResult mStarPhotoListResult;
    /**
     * Stays -1 when no user is logged in; it is the user key passed to PraiseHelper for praise
     * state.
     */
    private long mUserId = -1;

    /**
     * Indexed by pager position and filled once in initViewPager; the adapter hands out these
     * views instead of creating new ones.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    
    private boolean mIsFullScreen = false;
    /**
     * Mirrors the pager's selected position and is read by the labels, the save button and the
     * batch-merge callback.
     */
    private int mCurrentPage = 0;
    /**
     * Keeps a second batch request from starting while one is in flight; both callbacks clear it.
     */
    private boolean mIsRequestingMore = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(LoginHelper.isLoggedIn()) {
            mUserId = UserInfoHelper.getUserInfo().getData().getId();
        }
        // The list can hold fewer loaded items than its getCount() total, which is why positions
        // are checked against getDataList().size() throughout.
        mStarPhotoListResult = (StarPhotoListResult) getIntent().getSerializableExtra(INTENT_STAR_PHOTO_LIST);
        mStarId = getIntent().getLongExtra("star_id", 0);
        // The layout must be set before initViewPager and initLabels look up their views.
        setContentView(R.layout.layout_star_gallery);
        initViewPager();
        initLabels();
    }
    
    private void initViewPager() {
        // Views are made for the total count, not for the loaded items, so the adapter has a view
        // for every page it reports.
        int count = mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0;
        for(int i = 0; i < count; i++) {
            View view = View.inflate(this, R.layout.layout_gallery_photo, null);
            mImageViews.add((ImageView) view);
        }
        mViewPager = (HackyViewPager) findViewById(R.id.id_gallery_pager);
        mViewPager.setAdapter(mViewPagerAdapter );
        // The start page is set before the listener is attached, so onPageSelected does not fire
        // for it; onResume loads that first bitmap instead.
        mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_PAGE_INDEX, 0));
        mViewPager.setOnPageChangeListener(new PageChangeListener());
    }
    
    private void initLabels(){
        mNavigatorLayout = findViewById(R.id.id_gallery_navigator);
        mProgressBar = findViewById(R.id.id_photo_loading_progress);
        mBottomLayout = findViewById(R.id.id_gallery_bottom_layout);
        mPhotoDescribeTextView = (TextView) findViewById(R.id.id_gallery_describe);
        mPhotoTakeTimeTextView = (TextView) findViewById(R.id.id_gallery_time);
        mPraiseTextView = (TextView) findViewById(R.id.id_gallery_praise);
        mPhotoIndexTextView = (TextView) findViewById(R.id.id_gallery_top_right_btn);
        
        findViewById(R.id.id_gallery_top_left_btn).setOnClickListener(mOnClickListener );
        findViewById(R.id.id_gallery_save).setOnClickListener(mOnClickListener);
        
        // Read from the same extra as the pager's start item, so the labels match the first page
        // shown.
        mCurrentPage = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);
        updateLabels();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current page on each resume, since onStop clears every image.
        tryLoadBitmap(mViewPager.getCurrentItem());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Only the current page is reloaded on resume; other pages get their bitmaps again when
        // they are selected.
        for(ImageView imageView : mImageViews) {
            imageView.setImageDrawable(null);
        }
        System.gc();
    }
    
    /**
     * get the next page to request
     * @return next page
     */
    private int getPage() {
        // Turns loaded items into the next 30-item page: page 1 of size 30 gives 30 / 30 + 1 = 2;
        // page 2 of size 20 gives 40 / 30 + 1 = 2.
        return mStarPhotoListResult != null ? 
                (mStarPhotoListResult.getPage() * mStarPhotoListResult.getSize()) / 30 + 1 : 1;
    }
    
    private void requestMoreStarPhoto() {
        if(mIsRequestingMore) {
            return;
        }
        mIsRequestingMore = true;
        // Captured so the success callback can stamp the new batch with the page number it was
        // requested for.
        final int page = getPage();
        PublicInformRequest.getStarPhotoList(mStarId,
                page, 30) .execute(new RequestCallback() {
            
            @Override
            public void onFailure(BaseResult result) {
                mIsRequestingMore = false;
            }
            
            @Override
            public void onSuccess(BaseResult request) {
                mIsRequestingMore = false;
                StarPhotoListResult newResult = (StarPhotoListResult) request;
                // Page and size are set on the batch so the next getPage call computes the page
                // after this one.
                newResult.setPage(page);
                newResult.setSize(30);
                mStarPhotoListResult = (StarPhotoListResult) BaseListHelper.mergeResult(mStarPhotoListResult, newResult);
                // The user may have swiped during the request, so it shows whichever page is
                // current now, and only if the merged data reaches it.
                if(mCurrentPage < mStarPhotoListResult.getDataList().size()) {
                    updateContent(mCurrentPage);
                }
            }
        } );
    }
    
    private void updateContent(final int position) {
        // Labels are refreshed before the image so text and index change at once, even while the
        // bitmap is still loading.
        updateLabels();
        final ImageView imageView = mImageViews.get(position);
        String photoUrl = mStarPhotoListResult.getDataList().get(position).getPicUrl();
        if(!StringUtils.isEmpty(photoUrl)) {
            Bitmap bitmap = CacheUtils.getStringCache().getBitmap(photoUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
            // The tag records the URL this view expects; the load callback compares it so a late
            // bitmap for another URL is not set on the view.
            imageView.setTag(photoUrl);
            if(bitmap == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                CacheUtils.getStringCache().loadBitmap(photoUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(String url, Bitmap bitmap) {
                        if(imageView.getTag().equals(url)) {
                            imageView.setImageBitmap(bitmap);
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // A new zoom attacher is made on each display, giving the freshly set
                            // bitmap pinch zoom and the tap toggle.
                            processPhotoEvent(imageView);
                        }
                    }
                });
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                imageView.setImageBitmap(bitmap);
                processPhotoEvent(imageView);
            }
        } 
    }
      
    private void tryLoadBitmap(final int position) {
        // Views exist for the total count, but data may be loaded only partly. A position past the
        // loaded list first fetches the next batch, then shows the current page once the merge is
        // done.
        if(position >= mStarPhotoListResult.getDataList().size()) {
            requestMoreStarPhoto();
        } else {
            updateContent(position);
        }
    }
    
    private void updateLabels() {
        // The index is 1-based: position 0 of 45 photos shows 1 and 45.
        mPhotoIndexTextView.setText(
                getString(R.string.photo_index, mCurrentPage + 1, 
                        mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0));
        // Past the loaded data only the index changes; the title, date and praise keep the values
        // of the last loaded page.
        if(mCurrentPage < mStarPhotoListResult.getDataList().size()) {
            final Data data = mStarPhotoListResult.getDataList().get(mCurrentPage);
            mPhotoDescribeTextView.setText(data.getTitle());
            mPhotoTakeTimeTextView.setText(TextFormatter.formatDate(data.getTimestamp(), "."));
            mPraiseTextView.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
            mPraiseTextView.setText(data.getPraise() + "");
            // The listener is rebuilt on each update, so it captures the Data item of the page now
            // shown.
            mPraiseTextView.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(LoginHelper.isLoggedIn()) {
                        String token = (String) CacheUtils.getObjectCache().get("AccessToken");
                        // Selected means this user already praised the photo; the count, state and
                        // animation update at once, before the request is sent.
                        if(!v.isSelected() && !StringUtils.isEmpty(token)) {
                            v.setSelected(true);
                            mPraiseTextView.setText((data.getPraise() + 1) + "");
                            data.setPraise(data.getPraise() + 1);
                            PraiseHelper.markPraised(mUserId, data.getShortUrl());
                            PraiseHelper.playPraiseAnimation(StarGalleryActivity.this, v);
                            // Both callbacks are empty, so a failed request leaves the local
                            // praise count and mark as they are.
                            UserRequests.praisePhoto(token, data.getShortUrl()).execute( new RequestCallback<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult request) {}
                                @Override
                                public void onFailure(BaseResult result) {}
                            } );
                        }
                    } else {
                        ToastUtil.show(R.string.login_please, Toast.LENGTH_SHORT);
                    }
                }
            } );
        }
    }
    
    private void processPhotoEvent(ImageView imageView) {
        ZoomViewAttacher attacher = new ZoomViewAttacher(imageView);
        attacher.setOnViewTapListener(new ZoomViewAttacher.OnViewTapListener() {
            public void onViewTap() {
                // The flag flips before the animation so togglePopupLabels reads the new state.
                mIsFullScreen = !mIsFullScreen;
                togglePopupLabels();
            }
        });
    }
    
    private void togglePopupLabels() {
        // Going full screen slides the navigator up by its own height and the bottom bar down by
        // its height; leaving it reverses both moves.
        TranslateAnimation transAnimation = mIsFullScreen ? 
                AnimationFactory.createTranslateAnimation(0, -mNavigatorLayout.getHeight(), 300, true) :
                    AnimationFactory.createTranslateAnimation(-mNavigatorLayout.getHeight(), 0, 300, true);
        mNavigatorLayout.startAnimation(transAnimation);
        transAnimation = mIsFullScreen ? 
                AnimationFactory.createTranslateAnimation(0, mBottomLayout.getHeight(), 300, true) :
                    AnimationFactory.createTranslateAnimation(mBottomLayout.getHeight(), 0, 300, true);
        mBottomLayout.startAnimation(transAnimation);
    }
    
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_gallery_top_left_btn:
                finish();
                break;
            case R.id.id_gallery_save:
                if(LoginHelper.isLoggedIn()) {
                    // Only loaded photos have a URL, so saving a page past the loaded data reports
                    // failure.
                    if(mCurrentPage >= mStarPhotoListResult.getDataList().size()) {
                        ToastUtil.show(R.string.photo_save_fail, Toast.LENGTH_SHORT);
                        break;
                    }
                    String url = mStarPhotoListResult.getDataList().get(mCurrentPage).getPicUrl();
					// The name starts at the last slash of the URL and keeps that slash; the
					// fallback names the file after the current date with the URL's extension, or
					// jpg when there is none.
					String fileName = url.substring(url.lastIndexOf("/"), url.length());
					if(StringUtils.isEmpty(fileName)) {
						String format = FileUtils.getExtension(url);
						if(StringUtils.isEmpty(format)) {
							format = JPG;
						}
						fileName = TextFormatter.formatCurrentDate("") + "." + format;
					}
                    String filePath = ApiUrls.getImageDirectory() + File.separator + fileName;
                    // An existing file at the target path is reported as already saved and not
                    // written again.
                    if(FileUtils.exists(filePath)) {
                        ToastUtil.show(R.string.photo_already_saved, Toast.LENGTH_SHORT);
                    } else {
                        // Passes the source URL and the target path as params 0 and 1 of the task.
                        new SavePhotoTask().execute(new String[] {url, filePath});
                    }
                } else {
                    ToastUtil.show(R.string.login_please, Toast.LENGTH_SHORT);
                }
                break;
            }
        }
    };
    
    private PagerAdapter mViewPagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Detaching only; the view stays in mImageViews and is added again when the page comes
            // back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports the total count, not the loaded size, so users can swipe into pages whose
            // data is fetched on selection.
            return mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0; 
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt view itself as the page key, which isViewFromObject matches by
            // identity.
            ImageView view = mImageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            tryLoadBitmap(position);
            // release bitmaps of pages outside the cache window
            int start = position - CACHE_WINDOW / 2;
            int end = position + CACHE_WINDOW / 2;
            for(int i = 0; i < start; i++) {
                mImageViews.get(i).setImageDrawable(null);
            }
            for(int i = mImageViews.size() - 1; i > end; i--) {
                mImageViews.get(i).setImageDrawable(null);
            }
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    private final class SavePhotoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The array passed to execute arrives here as params, so the cast gives back the URL
            // and the path.
            String[] pathInfo = (String[]) params;
            // Only a bitmap already in the cache is saved; a missing one returns null, and the
            // user sees the failure message.
            Bitmap bitmap = CacheUtils.getStringCache().getBitmap(pathInfo[0], null, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if(bitmap != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The target's extension picks the format: png writes PNG, anything else writes
                // JPEG at quality 100.
                bitmap.compress(FileUtils.getExtension(pathInfo[1]).equals(PNG) ?
                        Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os );
                ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                boolean result = FileUtils.saveStream(is, pathInfo[1]);
                // Returns the saved path on success, so onPostExecute can show it; null means the
                // write failed.
                return result ? pathInfo[1] : null;
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result) {
            String resultPath = (String) result;
            super.onPostExecute(result);
            // Runs on the UI thread once the save ends, showing the saved path or the failure
            // message.
            ToastUtil.show(resultPath == null ? 
                    getString(R.string.photo_save_fail) : 
                    getString(R.string.photo_save_success, resultPath), 
                    Toast.LENGTH_LONG );
        }
    }
}

/*
 * Fetches the main-page poster list from the public/poster endpoint and shows each entry as a
 * tappable image, 48dp tall, in a horizontally scrolling container with a close button pinned to
 * the top right. loadBanner drives everything. On success it walks the entries and takes each
 * picture from the string cache or loads it asynchronously. The first image to arrive builds the
 * container and close button. Tapping an image opens BannerActivity with the entry's click URL and
 * title, and tapping close notifies the registered OnBannerCloseListener and disables further
 * loading for every instance.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.BannerActivity;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.BannerResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.widget.zoomview.HorizonScrollableViewGroup;

@SuppressWarnings("deprecation")
public class BannerView extends RelativeLayout {

    /**
     * Created lazily with the first banner image, so it stays null until a request succeeds with
     * at least one usable picture. Once it holds children, it also marks that banners are already
     * shown.
     */
    HorizonScrollableViewGroup scrollContainer;
    ImageView closeButton;

    /**
     * Guards the one-time creation of scrollContainer and closeButton. Both the cached path and
     * the asynchronous image path check and set it, so whichever image arrives first builds the
     * layout.
     */
    boolean initialized = false;
    /**
     * Optional; the close click checks it for null before calling it.
     */
    OnBannerCloseListener listener;
    // Cleared once the user closes the banner, so it is not requested again
    static boolean loadEnabled = true;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context) {
        super(context);
    }

    /**
     * Does nothing once loadEnabled is false. The request runs asynchronously, and a failure
     * leaves the view as it was, so a later call can try again.
     */
    public final void loadBanner() {
        if (loadEnabled) {
            StatKeys.PageType pageType = StatKeys.PageType.PAGE_TYPE_MAIN;
            new RequestBuilder<BannerResult>(BannerResult.class, ApiUrls.getApiHost(), "public/poster")
                    .addArgument(pageType.getValue()).execute(new RequestCallback() {
                @Override
                public final void onSuccess(BaseResult result) {
                    BannerResult bannerResult = (BannerResult) result;
                    // Skips empty responses, and skips when the container already holds images, so
                    // calling loadBanner again after a success does not append a second copy. The
                    // check runs once per response, before any asynchronous image has arrived.
                    if (bannerResult.getDataList().size() <= 0 || (scrollContainer != null && scrollContainer.getChildCount() != 0)) {
                        return;
                    }
                    for (final BannerResult.Data data : bannerResult.getDataList()) {
                        // Entries without a picture URL are dropped and never get a view.
                        if (!StringUtils.isEmpty(data.getPicUrl())) {
                            // The picture URL serves as both cache key and source, sized to full
                            // screen width by 48dp to match the height each banner view is given.
                            Bitmap bitmap = CacheUtils.getStringCache().getBitmap(data.getPicUrl(), data.getPicUrl(), DisplayUtils.getScreenWidth(),
                                    DisplayUtils.dpToPx(48));
                            // On a cache miss the image is fetched asynchronously and its view is
                            // built inside the callback. Such entries are appended in the order
                            // their loads finish, which can differ from the data list order and
                            // can come after entries that were cached.
                            if (bitmap == null) {
                                CacheUtils.getStringCache().loadBitmap(data.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(48),
                                        new StringCache.ImageLoadCallback() {
                                    @Override
                                    public final void onImageLoaded(String url, Bitmap bitmap) {
                                        // Same layout setup as on the cached path below; because
                                        // of initialized, only the first image to arrive performs
                                        // it.
                                        if (!initialized) {
                                            scrollContainer = new HorizonScrollableViewGroup(getContext());
                                            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                            int margin = (int) getResources().getDimension(R.dimen.normal_margin);
                                            layoutParams.leftMargin = margin;
                                            layoutParams.rightMargin = margin;
                                            layoutParams.topMargin = margin;
                                            addView(scrollContainer, layoutParams);
                                            final int rightMargin = (int) getResources().getDimension(R.dimen.large_margin);
                                            closeButton = new ImageView(getContext());
                                            closeButton.setImageResource(R.drawable.img_close_banner);
                                            closeButton.setScaleType(ImageView.ScaleType.CENTER);
                                            LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                            closeParams.rightMargin = rightMargin;
                                            closeParams.topMargin = 26;
                                            addView(closeButton, closeParams);
                                            closeButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    if (listener != null) {
                                                        listener.onClose(BannerView.this);
                                                    }
                                                    // The flag is static, so every BannerView in the
                                                    // process stops requesting banners after any close.
                                                    // This click does not remove the view; it only
                                                    // notifies the listener.
                                                    loadEnabled = false;
                                                }
                                            });
                                            initialized = true;
                                        }
                                        ImageView bannerImage = new ImageView(getContext());
                                        // Tags the view with the picture URL of the entry it
                                        // shows.
                                        bannerImage.setTag(data.getPicUrl());
                                        bannerImage.setClickable(true);
                                        // Touches go through a GestureDetector so that only a
                                        // completed single tap opens the banner; other gestures
                                        // start nothing here.
                                        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                                            @Override
                                            public boolean onSingleTapUp(MotionEvent e) {
                                                StringBuilder url = new StringBuilder(data.getClickUrl());
                                                if (LoginHelper.isLoggedIn() && UserInfoHelper.getAccessToken() != null) {
                                                    // The access token is appended only when the user is
                                                    // logged in and a token exists, with the separator
                                                    // chosen by whether a query already exists: /promo
                                                    // becomes /promo?access_token=T, and /promo?id=5
                                                    // becomes /promo?id=5&access_token=T.
                                                    url.append(url.indexOf("?") == -1 ? "?" : "&").append("access_token=").append(UserInfoHelper.getAccessToken());
                                                }
                                                Intent bannerActivityIntent = new Intent(getContext(), BannerActivity.class);
                                                bannerActivityIntent.putExtra("click_url", url.toString());
                                                bannerActivityIntent.putExtra("title", data.getTitle());
                                                getContext().startActivity(bannerActivityIntent);
                                                return super.onSingleTapUp(e);
                                            }
                                        });
                                        bannerImage.setOnTouchListener(new OnTouchListener() {
                                            @Override
                                            public final boolean onTouch(View v, MotionEvent event) {
                                                // The detector's return value decides whether the
                                                // touch counts as consumed.
                                                return detector.onTouchEvent(event);
                                            }
                                        });
                                        bannerImage.setImageBitmap(bitmap);
                                        bannerImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48)));
                                        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                        bannerImage.setBackgroundColor(getResources().getColor(R.color.transparent));
                                        scrollContainer.addView(bannerImage);
                                        // Runs after every single addition, since images on this
                                        // path arrive one at a time.
                                        scrollContainer.refreshChildren();
                                    }
                                });
                                // Skips the synchronous build below; the callback has captured
                                // data and builds the view when the bitmap arrives.
                                continue;
                            }
                            // Cache hit: the bitmap is available now, so the layout and image view
                            // are built immediately, in data list order.
                            if (!initialized) {
                                scrollContainer = new HorizonScrollableViewGroup(getContext());
                                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                int margin = (int) getResources().getDimension(R.dimen.normal_margin);
                                layoutParams.leftMargin = margin;
                                layoutParams.rightMargin = margin;
                                layoutParams.topMargin = margin;
                                addView(scrollContainer, layoutParams);
                                final int rightMargin = (int) getResources().getDimension(R.dimen.large_margin);
                                closeButton = new ImageView(getContext());
                                closeButton.setImageResource(R.drawable.img_close_banner);
                                closeButton.setScaleType(ImageView.ScaleType.CENTER);
                                LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                closeParams.rightMargin = rightMargin;
                                closeParams.topMargin = 26;
                                addView(closeButton, closeParams);
                                closeButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        if (listener != null) {
                                            listener.onClose(BannerView.this);
                                        }
                                        loadEnabled = false;
                                    }
                                });
                                initialized = true;
                            }
                            ImageView bannerImage = new ImageView(getContext());
                            bannerImage.setTag(data.getPicUrl());
                            bannerImage.setClickable(true);
                            final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    StringBuilder url = new StringBuilder(data.getClickUrl());
                                    if (LoginHelper.isLoggedIn() && UserInfoHelper.getAccessToken() != null) {
                                        url.append(url.indexOf("?") == -1 ? "?" : "&").append("access_token=").append(UserInfoHelper.getAccessToken());
                                    }
                                    Intent bannerActivityIntent = new Intent(getContext(), BannerActivity.class);
                                    bannerActivityIntent.putExtra("click_url", url.toString());
                                    bannerActivityIntent.putExtra("title", data.getTitle());
                                    getContext().startActivity(bannerActivityIntent);
                                    return super.onSingleTapUp(e);
                                }
                            });
                            bannerImage.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public final boolean onTouch(View v, MotionEvent event) {
                                    return detector.onTouchEvent(event);
                                }
                            });
                            bannerImage.setImageBitmap(bitmap);
                            bannerImage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48)));
                            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            bannerImage.setBackgroundColor(getResources().getColor(R.color.transparent));
                            scrollContainer.addView(bannerImage);
                            scrollContainer.refreshChildren();
                        }
                    }
                }
                // Failures are ignored: nothing is shown and loadEnabled keeps its value.
                @Override
                public final void onFailure(BaseResult result) {
                }
            });
        }
    }

    public final void setListener(OnBannerCloseListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the BannerView whose close button was tapped; it is called just before loading is
     * disabled.
     */
    public interface OnBannerCloseListener {
        void onClose(BannerView bannerView);
    }
}

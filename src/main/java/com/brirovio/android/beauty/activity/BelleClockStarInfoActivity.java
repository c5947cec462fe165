package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.download.DownloadManager;
import com.brirovio.android.beauty.lib.model.BelleClockStarDetailResult;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;

import java.io.File;

/**
 * A star's clock rings. Picking one downloads it and hands the star and the ring back with result
 * code 1, the way BelleClockStarListActivity passes it on.
 */
public class BelleClockStarInfoActivity extends BaseSlideClosableActivity implements
        AdapterView.OnItemClickListener, DownloadManager.DownloadListener {

    public static final String STAR_NAME = "star_name";
    public static final String CLOCK_URL = "clock_url";
    public static final String CLOCK_PIC = "clock_pic";
    public static final String FILE_PATH = "file_path";

    private long mStarId;
    private String mStarName;
    private BelleClockStarDetailResult.Data mDetail;
    private String mDownloadPath;

    private BaseListAdapter mAdapter = new BaseListAdapter() {
        @Override
        public int getCount() {
            return mDetail == null ? 0 : mDetail.getRingList().size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(BelleClockStarInfoActivity.this, R.layout.belle_clock_ring_item, null);
            }
            ((TextView) convertView.findViewById(R.id.ring_name)).setText(getString(R.string.belle_clock_ring, position + 1));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belle_clock_star_info);
        mStarId = getIntent().getLongExtra(BelleClockStarListActivity.SELECT_STAR_ID, 0);
        mStarName = getIntent().getStringExtra(STAR_NAME);
        ((TextView) findViewById(R.id.star_name)).setText(mStarName);
        ListView ringList = (ListView) findViewById(R.id.ring_list);
        ringList.setAdapter(mAdapter);
        ringList.setOnItemClickListener(this);
        DownloadManager.getInstance().registerListener(this);
        requestStarDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().unregisterListener(this);
    }

    private void requestStarDetail() {
        new RequestBuilder<BelleClockStarDetailResult>(BelleClockStarDetailResult.class, ApiUrls.getBaseUrl(),
                "clock/star_info").addArgument(Long.valueOf(mStarId))
                .execute(new RequestCallback<BelleClockStarDetailResult>() {
                    @Override
                    public void onSuccess(BelleClockStarDetailResult result) {
                        mDetail = result.getData();
                        ImageHelper.loadImage((ImageView) findViewById(R.id.star_pic), mDetail.getCoverUrl(),
                                Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.def_belle_clock_star_cover);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(BelleClockStarDetailResult result) {
                        ToastUtil.show(R.string.request_fail, 0);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = mDetail.getRingList().get(position);
        mDownloadPath = getFilesDir().getPath() + File.separator + "belle_clock_" + mStarId + "_" + position;
        if (!DownloadManager.getInstance().isDownloading(mDownloadPath)) {
            DownloadManager.getInstance().startDownload(url, mDownloadPath, Integer.valueOf(position));
        }
        ToastUtil.show(R.string.doing_download, 0);
    }

    @Override
    public void onDownloadFinished(String url, String path, Object data) {
        if (!path.equals(mDownloadPath)) {
            return;
        }
        int position = ((Integer) data).intValue();
        Intent intent = new Intent();
        intent.putExtra(BelleClockStarListActivity.SELECT_STAR_ID, mStarId);
        intent.putExtra(STAR_NAME, mStarName);
        intent.putExtra(CLOCK_URL, url);
        intent.putExtra(CLOCK_PIC, position < mDetail.getRingPicList().size()
                ? mDetail.getRingPicList().get(position) : mDetail.getCoverUrl());
        intent.putExtra(FILE_PATH, path);
        setResult(1, intent);
        finish();
    }
}

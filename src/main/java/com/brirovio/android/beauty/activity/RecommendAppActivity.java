/*
 * Lists apps from the recommend server, lets the user download an app's package into the app's
 * private files directory, and opens the system installer when that download finishes.
 * Pull-to-refresh calls requestRecommendApp, whose result replaces mRecommendAppList, and the
 * anonymous adapter draws that list. A row's download button resolves a save path, removes a
 * leftover file and hands the URL to the shared DownloadManager singleton. The activity registers
 * as that manager's listener in onCreate and unregisters in onDestroy. onDownloadFinished maps the
 * finished URL back to a list item to record statistics and raise the server's download count,
 * then reloads the list.
 */
package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.download.DownloadManager;
import com.brirovio.android.beauty.lib.model.RecommendAppListResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.ImageHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.BaseListAdapter;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecommendAppActivity extends BaseSlideClosableActivity implements DownloadManager.DownloadListener, RefreshListener {

    private RefreshLoadLayout mRefreshLayout;
    /**
     * Null until the first successful response; getCount treats null as an empty list.
     */
    private List<RecommendAppListResult.Data> mRecommendAppList;
    /**
     * Holds the item most recently clicked, overwritten on every click.
     */
    private RecommendAppListResult.Data mRecommendAppData;
    /**
     * Save path of the most recent click; it pairs with mRecommendAppData only for that click.
     */
    private String mSavePath;

    private BaseAdapter mAdapter = new BaseListAdapter() {
        @Override
        public int getCount() {
            return mRecommendAppList != null ? mRecommendAppList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is created once per inflated view and kept as its tag. Recycled views get
            // it back through getTag below.
            if (convertView == null) {
                convertView = View.inflate(RecommendAppActivity.this, R.layout.layout_credits_wall_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // Each row binds its own item; only a click makes it the current download
            final RecommendAppListResult.Data itemData = mRecommendAppList.get(position);
            holder = (ViewHolder) convertView.getTag();
            ImageHelper.loadImage(holder.logoView, itemData.getLogo(), DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(50), R.drawable.icon_recommend);
            holder.nameView.setText(itemData.getName());
            holder.sizeView.setText(itemData.getSize());
            holder.descriptionView.setText(itemData.getRemark());
            // The button is reset to the enabled download state first, because a recycled row may
            // still show the installed state of another app.
            holder.downloadButton.setText(R.string.download_free);
            holder.downloadButton.setEnabled(true);
            if (checkInstall(itemData.getPackageName())) {
                holder.downloadButton.setText(R.string.installed);
                holder.downloadButton.setEnabled(false);
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRecommendAppData = itemData;
                    StatisticsHelper.recordEventFull("setting","click","left_menu-download",mRecommendAppData.getAdid(),0,mRecommendAppData.getName());
                    // Null means the URL's last segment cannot serve as a file name inside the
                    // files directory, so the click does nothing.
                    String savePath = resolveSavePath(mRecommendAppData.getDownloadUrl());
                    if (savePath == null) {
                        return;
                    }
                    mSavePath = savePath;
                    File file = new File(mSavePath);
                    // An existing file that is not being downloaded is a leftover and is deleted
                    // so the download starts fresh; its mode is changed before the delete.
                    if (file.exists() && !DownloadManager.getInstance().isDownloading(mSavePath)) {
                        chmod("644", mSavePath);
                        file.delete();
                    }
                    // If the path is already downloading, the start is skipped and only the toast
                    // is shown.
                    if (!DownloadManager.getInstance().isDownloading(mSavePath)) {
                        DownloadManager.getInstance().startDownload(mRecommendAppData.getDownloadUrl(), mSavePath, mRecommendAppData.getDownloadUrl());
                        // If startDownload did not leave the path in the downloading state, the
                        // method returns without showing the toast.
                        if (!DownloadManager.getInstance().isDownloading(mSavePath)) {
                            return;
                        }
                    }
                    ToastUtil.show(R.string.doing_download, 0);
                }
            });

            return convertView;
        }

    };

    /**
     * Runs chmod as a separate process. exec returns without waiting for it to finish, and an
     * IOException is only logged.
     */
    private static final void chmod(String permission, String path) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", permission, path});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String resolveSavePath(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        File base = getFilesDir();
        File target = new File(base, name);
        try {
            // Canonicalizing makes sure the name resolves to a file directly inside the files
            // directory; any other parent returns null.
            File parent = target.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(base.getCanonicalFile())) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The returned path is built from the plain files directory and the name, not from the
        // canonical form.
        return base.getPath() + File.separator + name;
    }

    /**
     * Returns the first item whose download URL equals the given URL, or null when the list or the
     * URL is null or nothing matches.
     */
    private RecommendAppListResult.Data findAppByUrl(String url) {
        if (mRecommendAppList != null && url != null) {
            for (RecommendAppListResult.Data item : mRecommendAppList) {
                if (url.equals(item.getDownloadUrl())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when the package is installed and reports at least one activity. A
     * NameNotFoundException is logged and gives false.
     */
    private boolean checkInstall(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null && info.activities.length > 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void requestAddDownloadCount(int id) {
        // The callback is null, so this request is sent without any handling of its result.
        new RequestBuilder<BaseResult>(BaseResult.class, ApiUrls.getRecommendServerUrl(), "incr_down_count").addParam("id", Integer.valueOf(id)).execute((RequestCallback) null);
    }

    private void requestRecommendApp() {
        new RequestBuilder<RecommendAppListResult>(RecommendAppListResult.class, ApiUrls.getRecommendServerUrl(), "recommend").addParam("page",
                Integer.valueOf(0)).addParam("size", 0).execute(new RequestCallback() {

            @Override
            public void onFailure(BaseResult result) {
                mRefreshLayout.onRefreshComplete(false);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                RecommendAppListResult result = (RecommendAppListResult) baseResult;
                // The whole list is replaced with the new data, not appended to.
                mRefreshLayout.onRefreshComplete(true);
                mRecommendAppList = result.getDataList();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_credits_wall_list);
        mRefreshLayout = (RefreshLoadLayout) findViewById(R.id.id_credits_list);
        mRefreshLayout.getListView().setAdapter(mAdapter);
        mRefreshLayout.setRefreshListener(this);
        mRefreshLayout.setNoDataHint(R.string.has_not_app_date);
        mRefreshLayout.showEndOfAppFooter();
        // Starts the first load at creation: startRefreshing leads to onRefreshStarted, which
        // calls requestRecommendApp.
        mRefreshLayout.startRefreshing();
        StatisticsHelper.recordEvent("recommend", "show","left_menu-recommend",0);
        // Pairs with unregisterListener in onDestroy so the singleton holds no reference to a
        // destroyed activity.
        DownloadManager.getInstance().registerListener(this);
    }

    private final class ViewHolder {

        private Button downloadButton;
        private TextView descriptionView;
        private TextView sizeView;
        private TextView nameView;
        private ImageView logoView;

        public ViewHolder(View convertView) {
            logoView = (ImageView) convertView.findViewById(R.id.id_recommend_app_logo);
            nameView = (TextView) convertView.findViewById(R.id.id_recommend_app_name);
            sizeView = (TextView) convertView.findViewById(R.id.id_recommend_app_size);
            descriptionView = (TextView) convertView.findViewById(R.id.id_recommend_app_description);
            downloadButton = (Button) convertView.findViewById(R.id.id_app_download);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onDownloadFinished(String url, String path, Object data) {
        // app is null when the URL matches no current item. The statistics and the count request
        // need a match, but chmod, the list reload and the installer run either way.
        RecommendAppListResult.Data app = findAppByUrl(url);
        if (app != null) {
            StatisticsHelper.recordEventFull("recommend", "issue", "left_menu-download", app.getAdid(), 1, app.getName());
        }
        // Mode 644 gives other users read access, which the package installer started below needs
        // to open a file in the app's private directory.
        chmod("644", path);
        if (app != null) {
            requestAddDownloadCount(app.getAdid());
        }
        // Reloading redraws the rows so the button can switch to installed after the install.
        requestRecommendApp();
        ToastUtil.show(R.string.download_finished, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag is set on the installer intent before it is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, for example from the installer, so checkInstall runs again for
        // each visible app.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStarted(View refreshView) {
        requestRecommendApp();
    }

}

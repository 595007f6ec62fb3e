/*
 * Dialog-style screen for one push message. It parses the "data" string extra as JSON and maps its
 * "obj" onto PushInfo. Type 0 marks an upgrade notice and any other type a normal message. For an
 * upgrade, the confirm button enqueues the message URL with the system DownloadManager and stores
 * the returned id. When the completion broadcast for that id arrives, the downloaded file is
 * opened on success, or a toast is shown. A normal message opens NewsDetailActivity with its id.
 * The receiver and observer are registered once in onResume and unregistered in onDestroy.
 */
package com.ixnerio.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.PushInfo;
import com.ixnerio.utils.FileTypeUtil;

import java.io.File;

public class PushMsgShowActivity extends BaseActivity implements View.OnClickListener {

    private Button cancelBtn;
    private Button completeBtn;
    private TextView titleTv;
    private TextView contentTv;
    private DownloadManager manager;
    private DownloadChangeObserver downloadObserver;
    private DownloadCompleteReceiver receiver;
    /**
     * Downloads content URI that the observer watches, including its descendant URIs.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://downloads/lovebaby_downloads");
    /**
     * Null until doUp enqueues a download; both callbacks ignore events until it is set.
     */
    private Long downloadId;
    private JSONObject jsonData;
    private PushInfo pushMsg;
    private Integer id;
    /**
     * 0 selects upgrade handling throughout: the title, the content source, the button label and
     * the click action.
     */
    private Integer systemType;// 类型 0：升级通知；其他：普通通知

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_show);
        overridePendingTransition(R.anim.activity_open, 0);
        // 解析推送数据
        jsonData = JSON.parseObject(getIntent().getStringExtra("data"));
        pushMsg = jsonData.getObject("obj", PushInfo.class);
        // These fields are read before initView, because initView already branches on systemType.
        systemType = pushMsg.getType();
        id = pushMsg.getId();
        initView();
        fillData();
        bindEven();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);// 初始化下载
        // The null check stops repeated resumes from registering a second receiver and observer.
        // The DownloadManager is still fetched on every resume.
        if (downloadObserver == null) {
            // With a null Handler, the platform calls onChange on whatever thread delivers the
            // notification, not on the main thread.
            downloadObserver = new DownloadChangeObserver(null);// 初始化监听
            receiver = new DownloadCompleteReceiver();// 初始化接收器
            // 注册广播
            registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            getContentResolver().registerContentObserver(CONTENT_URI, true,// 注册监听
                    downloadObserver);
        }
    }

    private void fillData() {
        if (systemType == 0) {
            contentTv.setText(pushMsg.getEditionPrompt());
        } else {
            contentTv.setText(pushMsg.getPushContent());
        }
        // The confirm button reads "下载" for an upgrade and "查看" for a normal message.
        completeBtn.setText(systemType == 0 ? "下载" : "查看");
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        if (systemType == 0) {
            titleTv.setText("升级通知");
        } else {
            titleTv.setText("新消息");
        }
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        // A forced upgrade hides the cancel button, so the only way forward is the download.
        if (systemType == 0 && pushMsg.getForceEdition() == 1) {
            cancelBtn.setVisibility(View.GONE);
        }
        completeBtn = (Button) findViewById(R.id.completeBtn);
        contentTv = (TextView) findViewById(R.id.contentTv);
    }

    private void bindEven() {
        cancelBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs the open animation set in onCreate with a close animation on every exit.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.completeBtn:
                if (systemType == 0) {
                    doUp();
                } else {
                    // Opens the news detail for this message, passing its id under "id" and 1
                    // under the key "tpye", then closes this screen.
                    Intent intent = new Intent(mActivty, NewsDetailActivity.class);
                    intent.putExtra("tpye", 1);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    private void doUp() {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(pushMsg.getUrl()));
        // The download may run over Wi-Fi or mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        // The id returned by enqueue is what the observer and receiver compare against.
        downloadId = manager.enqueue(request);

    }

    /**
     * Looks up the stored download's row and reads its status, size and progress. Its only effect
     * beyond that is removing the download when the status is failed. Pending, paused and any
     * other status return with no action.
     */
    public void getBytesAndStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = manager.query(query);
        try {
        // An empty or null cursor does nothing, and the finally block still closes any cursor it
        // got.
        if (null != c && c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int fileSizeIdx = c
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = c
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = c.getString(titleIdx);
            int fileSize = c.getInt(fileSizeIdx);
            int bytesDL = c.getInt(bytesDLIdx);
            int reason = c.getInt(reasonIdx);
            StringBuilder sb = new StringBuilder();
            sb.append(title).append("\n");
            sb.append("Downloaded ").append(bytesDL).append(" / ")
                    .append(fileSize);
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    return;
                case DownloadManager.STATUS_PAUSED:
                    return;
                case DownloadManager.STATUS_FAILED:
                    manager.remove(downloadId);
                    return;
                default:
                    return;
            }
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The observer fires for any change under CONTENT_URI, so it acts only once this
            // screen has started a download.
            if (downloadId != null) {
                getBytesAndStatus(downloadId);
            }
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Defaults to 0 when the broadcast carries no id, which will not match a stored id
                // from enqueue.
                long id = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                // Only the download this screen enqueued is handled; completions for other
                // downloads are ignored.
                if (downloadId != null && id == downloadId) {
                    Cursor cursor = manager.query(query);
                    int columnCount = cursor.getColumnCount();
                    String status = null;
                    String localFilePath = null;
                    // Walks every column of the row by name and keeps the status and the local
                    // file name as strings.
                    while (cursor.moveToNext()) {
                        for (int j = 0; j < columnCount; j++) {
                            String columnName = cursor.getColumnName(j);
                            String resultStr = cursor.getString(j);
                            if (columnName.equals(DownloadManager.COLUMN_STATUS)) {
                                status = resultStr;
                            }
                            if (columnName.equals(DownloadManager.COLUMN_LOCAL_FILENAME)) {
                                localFilePath = resultStr;
                            }
                        }
                    }
                    // The status is compared with the decimal text of the platform constant.
                    // Success also needs a non-null local path before the file is handed to
                    // FileTypeUtil.
                    if (String.valueOf(DownloadManager.STATUS_SUCCESSFUL).equals(status) && localFilePath != null) {
                        // 下载成功
                        FileTypeUtil.openFile(new File(localFilePath), mActivty);
                    } else if (String.valueOf(DownloadManager.STATUS_FAILED).equals(status)) {
                        // 下载失败
                        Toast.makeText(context, "找不到该文件!", Toast.LENGTH_LONG)
                                .show();
                        // A failed download is removed from DownloadManager after the user is
                        // told.
                        manager.remove(id);

                    } else {
                        // Any other status, or a success without a path, shows a generic failure
                        // toast.
                        Toast.makeText(context, "操作失败!", Toast.LENGTH_LONG)
                                .show();
                    }
                    cursor.close();
                }
            }
        }
    }
}

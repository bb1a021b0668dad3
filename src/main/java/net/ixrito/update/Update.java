/*
 * Checks a version XML over the network and, when its version number is above the installed
 * versionCode, leads the user through a notice dialog, a download with a progress bar and the
 * package installer. One worker thread runs the check and another runs the download. The Handler
 * takes three what-codes and does all dialog and install work. The check fills mVersion, mName and
 * mApkUrl, which the download and install read later, so they depend on a completed check.
 * progress and cancelUpdate are shared between the download thread and the dialogs.
 */
package net.ixrito.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.ProgressBar;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the site's version.xml and, when it names a newer version than the installed one, offers
 * to download and install the new APK. version.xml looks like
 * <update><version>2</version><name>wkzjapp</name><url>https://.../wkzjapp.apk</url></update>.
 */
public class Update {

    //检查更新、下载进度和下载完成的消息
    private static final int CHECK_NEWER = 0;
    /**
     * None of the messages carries data: on DOWNLOAD the handler reads the progress field as it
     * stands when the message is handled.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;

    private Context mContext;
    //version.xml的地址
    private String mVersionUrl;
    //下载保存路径
    private String mSavePath;

    //version.xml的内容
    private int mVersion;
    /**
     * The download is saved as mName + ".apk" in mSavePath; without a name tag mName stays null
     * and the file is named null.apk.
     */
    private String mName;
    private String mApkUrl;

    //下载进度
    private int progress;
    /**
     * Set by the Cancel button and read by the download loop before each read; nothing sets it
     * back to false.
     */
    private boolean cancelUpdate = false;
    private ProgressBar mProgress;
    /**
     * Created in showDownloadDialog before downloadApk starts, so the DOWNLOAD and DOWNLOAD_FINISH
     * messages that use it and mProgress find both set.
     */
    private Dialog mDownloadDialog;

    public Update(Context context, String versionUrl, String savePath) {
        this.mContext = context;
        this.mVersionUrl = versionUrl;
        this.mSavePath = savePath;
    }

    /**
     * Returns at once. A worker thread reads version.xml; a fetch that fails or a file that does
     * not parse shows nothing, the same as a version that is not newer.
     */
    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // open throws for any status of 300 or more, so a missing file, like a parse
                    // error, ends in the empty catch with no dialog.
                    parseVersion(open(mVersionUrl).getInputStream());
                    int versionCode = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    // Strictly greater: with an installed versionCode of 1, a file giving 1 shows
                    // nothing and 2 posts the notice.
                    if (mVersion > versionCode) {
                        mHandler.sendEmptyMessage(CHECK_NEWER);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * getResponseCode sends the request and waits for the status; same-protocol redirects are
     * followed by default, so only the final status is tested.
     */
    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() >= 300) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    /**
     * Tags are matched by name at any depth, and a later duplicate overwrites an earlier one; a
     * version text that is not an integer throws NumberFormatException to the caller, and a
     * missing version tag leaves mVersion at 0.
     */
    private void parseVersion(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("version".equals(parser.getName())) {
                mVersion = Integer.parseInt(parser.nextText().trim());
            } else if ("name".equals(parser.getName())) {
                mName = parser.nextText().trim();
            } else if ("url".equals(parser.getName())) {
                mApkUrl = parser.nextText().trim();
            }
        }
        in.close();
    }

    /**
     * Handler() binds to the looper of the thread that constructs Update, so every message, and
     * with it every dialog and the install, runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_NEWER :
                    showNoticeDialog();
                    break;
                case DOWNLOAD :
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH :
                    mDownloadDialog.dismiss();
                    installApk();
                    break;
                default :
                    break;
            }
        }
    };

    private void showNoticeDialog() {
        new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showDownloadDialog() {
        // The horizontal style gives a determinate bar whose default maximum of 100 matches the
        // percentage computed in downloadApk.
        mProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新").setView(mProgress)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelUpdate = true;
                    }
                }).show();
        // Started last, so mProgress and mDownloadDialog exist before the first message arrives.
        downloadApk();
    }

    /**
     * Downloads the APK into the save path, made if missing. Cancel stops the loop; the partial
     * file stays and is not installed.
     */
    private void downloadApk() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(mApkUrl);
                    // This is -1 when the server sends no length; progress then stays 0.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    new File(mSavePath).mkdirs();
                    FileOutputStream fos = new FileOutputStream(new File(mSavePath, mName + ".apk"));
                    int count = 0;
                    byte[] buf = new byte[1024];
                    int numread;
                    // The flag is tested before each read, so a cancel stops the loop before the
                    // next chunk.
                    while (!cancelUpdate && (numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                        count += numread;
                        // The long product avoids int overflow past about 21 MB; for a 50000-byte
                        // file, 25 full chunks give 25600 * 100 / 50000 = 51.
                        progress = length > 0 ? (int) (count * 100L / length) : 0;
                        mHandler.sendEmptyMessage(DOWNLOAD);
                    }
                    fos.close();
                    is.close();
                    // After a cancel no finish is posted; the Cancel button has already dismissed
                    // the dialog.
                    if (!cancelUpdate) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void installApk() {
        File apkfile = new File(mSavePath, mName + ".apk");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }
}

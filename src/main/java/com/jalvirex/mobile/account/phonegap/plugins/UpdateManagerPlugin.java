/*
 * Compares a server-supplied version with the installed versionCode and, when it is newer, runs an
 * update flow. A notice dialog comes first; confirming it opens a progress dialog while a
 * background thread downloads the APK to external storage. A package and signature check then runs
 * before the file goes to the system installer. The steps must run in the order execute,
 * showNoticeDialog, showDownloadDialog, downloadApkThread, installApk, because each relies on
 * fields set earlier. Whether the update is forced depends on lowestVersion and firstEnforcement.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.base.utils.StringHelper;
import com.jalvirex.mobile.account.media.callback.NetCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManagerPlugin extends CordovaPlugin {
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 下载失败 */
    private static final int DOWNLOAD_FAIL = 3;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;

    /**
     * Set to the host activity on every execute; dialogs, toasts, package lookups and the install
     * intent all go through it.
     */
    private Context mContext;
    private String url;
    private String newVersion;
    /**
     * Together with firstEnforcement this decides forcing: a versionCode below lowestVersion, or a
     * firstEnforcement of 0, makes the update mandatory.
     */
    private String lowestVersion;
    private String firstEnforcement;
    private String ifUpdate;
    ProgressDialog loading;
    int screenWidth;
    int screenHeigh;
    /**
     * apkFile and filename are set by the download thread; installApk rebuilds the same path from
     * mSavePath and filename.
     */
    File apkFile;
    private Dialog noticeDialog;
    private Dialog mDownloadDialog;
    private ProgressBar mProgress;

    private String filename;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the plugin. The
     * download thread never touches the views directly; it only posts DOWNLOAD, DOWNLOAD_FINISH or
     * DOWNLOAD_FAIL here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // 隐藏当前下载对话框
                    mDownloadDialog.dismiss();
                    // installApk runs on the handler's thread after the progress dialog is gone.
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    // 隐藏当前下载对话框
                    Toast.makeText(mContext, "请求超时,程序下载失败", Toast.LENGTH_LONG).show();
                    mDownloadDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        // Only JSONException is caught: an absent url, versionLatest, versionLowest or
        // firstEnforcement key makes getString throw, and the caller gets "参数解析失败".
        try {
            JSONObject jsonObj = args.getJSONObject(0);
            mContext = this.cordova.getActivity();
            url = jsonObj.getString("url");
            newVersion = jsonObj.getString("versionLatest");
            lowestVersion = jsonObj.getString("versionLowest");
            firstEnforcement = jsonObj.getString("firstEnforcement");

            if (StringHelper.isEmpty(url)) {
                callbackContext.error("参数[0]:地址不能为空");
                return false;
            }
            if (StringHelper.isEmpty(newVersion)) {
                callbackContext.error("参数[1]:最新版本号不能为空");
                return false;
            }

            //如果最新的版本号大于现有版本这(versionCode)，提示用户下载
            if (Integer.valueOf(newVersion) > getVersionCode()) {
                showNoticeDialog();
                callbackContext.success("updata");
                return true;
            }

        }catch (JSONException e){
            e.printStackTrace();
            callbackContext.error("参数解析失败");
            return false;}

        callbackContext.success("您当前的为最新版本");
        return true;
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() throws IllegalAccessException, NoSuchFieldException {

        // Finds the private mShowing field declared on the notice dialog's superclass by
        // reflection and sets it to true. If the field is missing, NoSuchFieldException reaches
        // the upgrade button's listener, which only prints it, and no download starts.
        Field field = noticeDialog.getClass().getSuperclass()
                .getDeclaredField("mShowing");
        field.setAccessible(true);
        // 通过反射将通知对话框的mShowing变量设为true
        field.set(noticeDialog, true);
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.ui_softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);

        mDownloadDialog = builder.create();
        // Neither the back key nor an outside touch closes the progress dialog; only mHandler
        // dismisses it, on finish or failure.
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();
        // 调整大小
        Window dialogWindow = mDownloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is applied to the already shown window: a 1080-pixel-wide screen gives a
        // 980-pixel dialog.
        getWidthHeigh();
        lp.width = screenWidth - 100;
        dialogWindow.setAttributes(lp);
        // 下载文件
        downloadApk();

    }

    /**
     * Stores the default display's pixel size; only screenWidth is read afterwards.
     */
    private void getWidthHeigh() {
        DisplayMetrics dm = new DisplayMetrics();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
    }

    /**
     * 下载apk文件
     *
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     *
     */
    private void downloadApk() throws IllegalAccessException, NoSuchFieldException {

        // Returns at once; the work and all reporting happen on the new thread through mHandler.
        new downloadApkThread().start();

    }

    /**
     * 下载线程的创建
     * */
    public class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download/";
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The saved name is the version followed by the URL's last path segment:
                    // version "8" and a URL ending in /app.apk give "8app.apk" in the download
                    // folder.
                    filename = newVersion + url.substring(
                            url.lastIndexOf("/") + 1);
                    apkFile = new File(mSavePath, filename);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    // The stream above opened the file without append, which truncates it, so
                    // count starts at 0 and length equals the reported content length.
                    int count = (int) apkFile.length();
                    HttpGet method = new HttpGet(url);
                    HttpClient httpClient = new NetCallBack().getHttpClient();
                    HttpResponse response = httpClient.execute(method);
                    int length = (int) (count + response.getEntity()
                            .getContentLength());
                    // A content length of 0 skips reading and goes straight to DOWNLOAD_FINISH.
                    // installApk then finds an empty file, which fails the package check and is
                    // deleted.
                    if (response.getEntity().getContentLength() != 0) {
                        InputStream is = response.getEntity().getContent();
                        int numread = 0;
                        do {
                            numread = is.read(buf);
                            count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            // The end check follows the progress message, so the final pass posts
                            // one more DOWNLOAD and then DOWNLOAD_FINISH without writing anything.
                            if (numread <= 0) {
                                // 下载完了告诉他
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            fos.write(buf, 0, numread);
                        } while (true);

                        fos.flush();
                        fos.close();
                        is.close();
                    } else {
                        // 下载完了告诉他
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } else {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }
            } catch (Exception e) {
                // Any network or file failure ends as DOWNLOAD_FAIL, which shows a timeout toast
                // and closes the progress dialog.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
    }


    /**
     * 安装APK内容
     */
    private void installApk() {
        // The notice dialog is shown again first, so it returns to the screen whether or not
        // installation goes ahead.
        noticeDialog.show();

        File apkfile = new File(mSavePath, filename);
        if (!apkfile.exists()) {
            return;
        }
        // A file that is not a parseable APK of this same package with identical signatures is
        // deleted, and nothing is installed.
        if (!matchesInstalledPackage(apkfile)) {
            apkfile.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);

    }


    /**
     * 校验APK的包名与签名是否与当前客户端一致
     */
    private boolean matchesInstalledPackage(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo returns null for a file it cannot parse, and that counts as a
            // mismatch.
            if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            // Arrays.equals compares element by element, so both signature lists must match in
            // length and order. An empty installed list never matches.
            return expected != null && actual != null && expected.length > 0
                    && Arrays.equals(expected, actual);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 显示版本更新通知对话框
     */
    private void showNoticeDialog() {
        System.out.println("newVersion :"+Integer.valueOf(newVersion)+",versionCode---："+
                getVersionCode()
                +"，lowestVersion："+Integer.valueOf(lowestVersion)+",firstEnforcement"+Integer.valueOf(firstEnforcement));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件升级");
        // Forced case: versionCode 5 with lowestVersion 6, or any versionCode with
        // firstEnforcement 0, shows the too-old message. Otherwise, for example versionCode 7 with
        // lowestVersion 6 and firstEnforcement 1, the dialog asks whether to update.
        if(getVersionCode()<Integer.valueOf(lowestVersion) || Integer.valueOf(firstEnforcement) == 0){
            builder.setMessage("当前版本过低，请升级后再使用！");

        }else if(getVersionCode()>=Integer.valueOf(lowestVersion)){
            builder.setMessage("检测到新版本,是否更新?");

        }
      /*
       * 更新
       */
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 显示下载对话框
                try {
                    showDownloadDialog();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });
      /*
       * 放弃：只有非强制更新时才可忽略
       */
        if(Integer.valueOf(lowestVersion)<=getVersionCode() && Integer.valueOf(firstEnforcement) !=0){
            builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        noticeDialog = builder.create();
        // 强制更新时取消对话框即退出
        if(Integer.valueOf(lowestVersion)>getVersionCode() || Integer.valueOf(firstEnforcement) ==0){
            noticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cordova.getActivity().finish();
                }
            });
        }
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }


    /**
     * 获取当前客户端版本信息
     */
    private int getVersionCode() {
        // Returns 0 when the package lookup fails, which makes any positive latest version look
        // newer.
        int versionCode = 0;
        try {
            PackageManager pm = mContext.getPackageManager();//context为当前Activity上下文
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }




}

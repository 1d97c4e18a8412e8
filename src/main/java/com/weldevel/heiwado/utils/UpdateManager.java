/*
 * Manages an in-app update for one Activity: a caller sets the message, title, download address
 * and the forced or optional flags, then calls checkUpdate, which checks the network and shows a
 * prompt dialog. Choosing update opens a progress dialog and starts a worker thread that streams
 * the package into the app's files directory. The worker reports to mhandler through message
 * codes, and the handler moves the progress bar, dismisses the dialog and launches the system
 * installer. Every outcome is reported through the optional OnUpdateResult listener.
 */
package com.weldevel.heiwado.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevel.heiwado.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 类描述：自动更新的类。
 */
public class UpdateManager {
	/* 上下文context */
	private Activity mContext;
	/**
	 * Set by the download dialog's cancel button and read by the worker thread after each written
	 * chunk; once true, the loop exits without posting DOWNLOAD_OVER, so the installer is never
	 * started.
	 */
	private Boolean interceptFlag = false;
	/* 下载线程 */
	private Thread downloadApkThread = null;
	/* 下载APK的地址 */
	private String apkUrl = "http://203.0.113.29:7771/wap/install.aspx";
	private String appKey;
	private String appVid;
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	/* 保存软件的安装包路径（应用私有目录，其他应用无法替换） */
	private final String savePath;
	/* 保存软件的安装包名称 */
	private final String saveFileName;
	private ProgressBar mProgressBar;
	/**
	 * Percentage written by the worker thread and read by the handler only when it processes
	 * DOWNLOAD_ING; the message carries no value, so the bar shows whatever the field holds at
	 * that moment.
	 */
	private int progress = 0;
	/* 下载中 */
	private final int DOWNLOAD_ING = 1;
	/* 下载结束 */
	private final int DOWNLOAD_OVER = 2;
	/* 下载失败 */
	private final int DOWNLOAD_FAIL = 3;
	/**
	 * Checked before canUpdate in checkUpdate, so a forced update wins when both are true.
	 */
	public boolean needFocusUpdate = false; // 是否需要强制更新
	private boolean canUpdate = false; // 是否能够更新
	/**
	 * Read when a prompt dialog is built, so the setters must run before checkUpdate.
	 */
	private String updateMsg = "";
	private String titleMsg = "";
	/**
	 * May stay null; every notification below is guarded by a null check.
	 */
	private OnUpdateResult onUpdateResult;
	
	private final String TAG = "版本更新";
	
	public void setOnUpdateResult(OnUpdateResult onUpdateResult) {
		this.onUpdateResult = onUpdateResult;
	}
	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public void setNeedFocusUpdate(boolean needFocusUpdate) {
		this.needFocusUpdate = needFocusUpdate;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public UpdateManager(Activity context) {
		this.mContext = context;
		// The folder comes from getFilesDir and the file name is fixed, so each download
		// overwrites the previous package.
		savePath = context.getFilesDir().getPath() + "/";
		saveFileName = savePath + "lbx.apk";
	}

	/**
     * 检查网络是否可用
     */
    public boolean checkNetwork(Context ctx) {
        // Returns true only when there is an active network and it reports itself available, and
        // false when there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager.getActiveNetworkInfo())
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        return false;
    }
	/**
	 * 开始检查是否需要更新
	 */
	public void checkUpdate() {
		// Without a network, only onNetworkError is reported; with a network and neither flag set,
		// nothing is shown.
		if(!checkNetwork(mContext)){ //无网络
			if(onUpdateResult != null){
				onUpdateResult.onNetworkError();
			}
		}else{
			if (needFocusUpdate) {
				showMustUpdateDialog(updateMsg);
			} else if (canUpdate) {
				showNoticeDialog(updateMsg);
			} 
		}
	}

	/**
	 * 强制更新对话框
	 */
	private void showMustUpdateDialog(String updateContent) {
		// Any prompt still on screen is closed first, then the field is replaced, because the
		// button listeners dismiss whatever dialog the field holds when they run.
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		noticeDialog = null;
		TextView messageView = new TextView(mContext);
		messageView.setText(updateContent);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(16);

		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleMsg);
		builder.setView(messageView);
		builder.setPositiveButton("更新", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noticeDialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noticeDialog.dismiss();
						// The forced prompt's cancel button closes the hosting Activity before the
						// listener hears onUpdateCancel.
						mContext.finish();
						if(onUpdateResult != null){
							onUpdateResult.onUpdateCancel();
						}
					}
				});
		noticeDialog = builder.create();
		// Not cancelable, so the back key cannot close the prompt and the user must choose one of
		// its buttons.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * 不强制更新对话框
	 */
	private void showNoticeDialog(String updateContent) {
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
		}
		noticeDialog = null;
		TextView messageView = new TextView(mContext);
		messageView.setText(updateContent);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(16);
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(titleMsg);
		builder.setView(messageView);
		builder.setPositiveButton("更新", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noticeDialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton("以后再说", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						noticeDialog.dismiss();
						if(onUpdateResult != null){
							onUpdateResult.onLateUpdate();
						}
					}
				});
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// The layout must hold a ProgressBar with id updateProgress; the field is reassigned on
		// each call, so the handler always drives the newest dialog.
		View v = inflater.inflate(R.layout.dlg_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.updateProgress);

		builder.setView(v);
		builder.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadDialog.dismiss();
						// The worker thread notices the flag only after it finishes writing its
						// current chunk.
						interceptFlag = true;
						if(onUpdateResult != null){
							onUpdateResult.onTeminate();
						}
					}
				});
		downloadDialog = builder.create();
		downloadDialog.show();
		// The dialog is shown before the thread starts, so downloadDialog and mProgressBar are set
		// before any handler message uses them.
		downloadLatestVersionApk();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * UpdateManager must be created on the UI thread for these view updates to run there.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_ING: // 下载中
					mProgressBar.setProgress(progress);
					break;
				case DOWNLOAD_OVER: // 下载完
					downloadDialog.dismiss();
					installApk(); // 安装APK
					break;
				case DOWNLOAD_FAIL:
					downloadDialog.dismiss();
					// A failed download is reported as onNetworkError, the same callback
					// checkUpdate uses when there is no network.
					if (onUpdateResult != null) {
						onUpdateResult.onNetworkError();
					}
					break;
			}
		};
	};

	/* 下载最新版本的APK */
	private void downloadLatestVersionApk() {
		// Each call creates and starts a new thread that runs the same shared Runnable.
		downloadApkThread = new Thread(downloadApkRunnable);
		downloadApkThread.start();
	}

	// 下载apk插安装包
	private Runnable downloadApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				Log.e(TAG ,"总字节数:" + length);
				
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream out = new FileOutputStream(apkFile);
				// The file sits in the app's private directory, so it is made readable by all
				// users to let the installer process open it.
				apkFile.setReadable(true, false); // 安装程序须能读取
				int count = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					int readnum = is.read(buffer);
					count += readnum;
					// The count is cast to float so the division does not truncate to zero: 1024
					// of 4096 bytes gives 0.25 × 100 = 25.
					progress = (int) (((float) count / length) * 100);
					Log.e(TAG ,"下载进度" + progress);
					// 更新进度
					mhandler.sendEmptyMessage(DOWNLOAD_ING);

					// read returns -1 at the end of the stream, which posts DOWNLOAD_OVER and
					// leaves the loop; a progress message was already queued before this check.
					if (readnum <= 0) {
						// 下载完成
						mhandler.sendEmptyMessage(DOWNLOAD_OVER);
						break;
					}
					out.write(buffer, 0, readnum);
					if (interceptFlag) {
						break;
					}
				}
				is.close();
				out.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				mhandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	};

	/* 安装APK文件 */
	public void installApk() {
		File file = new File(saveFileName);
		// If the package file is missing, the method returns with no callback.
		if (!file.exists())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI plus the package-archive MIME type hands the file to the system installer.
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// onDownSuccess fires as soon as the installer activity is started, not when installation
		// finishes.
		if(onUpdateResult != null){
			onUpdateResult.onDownSuccess();
		}
	}

	/**
	 * Listener for the update outcomes: onTeminate for a download cancelled by the user,
	 * onNetworkError for no network or a failed download, onUpdateCancel for refusing a forced
	 * update, onLateUpdate for postponing an optional one, and onDownSuccess once the installer is
	 * launched.
	 */
	public interface OnUpdateResult {
		public void onTeminate();
		public void onNetworkError();
		public void onUpdateCancel();
		public void onLateUpdate();
		public void onDownSuccess();
	}
}

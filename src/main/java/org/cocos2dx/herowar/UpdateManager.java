/*
 * Prompts for a required app update and then downloads and opens the new APK. A non-cancelable
 * dialog records the URL, and its button starts a progress dialog and a worker thread that streams
 * the file into the app's external files directory. The worker updates the progress bar while
 * reading, then posts back through the Handler. On that thread the code either launches the
 * package installer or shows the prompt again. The URL and progress dialog fields are shared by
 * the UI thread and the worker.
 */
package org.cocos2dx.herowar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class UpdateManager {
	private Context mContext;
	/**
	 * new Handler() binds to the looper of the constructing thread, so the object must be built on
	 * a looper thread (normally the main one), where dialog and activity calls then run.
	 */
	private Handler mHandler = new Handler();
	private String apkUrl;
	ProgressDialog mProgressDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(String url) {
		// The URL is kept so a failed download can re-prompt with the same address.
		apkUrl = url;
		new AlertDialog.Builder(mContext)
			.setTitle("版本更新")
			.setMessage("发现新版本,请安装后继续游戏")
			.setCancelable(false)
			.setPositiveButton("立即更新", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					downloadApk();
				}
			})
			.show();
	}

	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载新版本");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread(new Runnable(){
			public void run() {
				// The name is fixed, so each download overwrites the previous file.
				final File apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
				final boolean done = download(apkFile);
				mHandler.post(new Runnable(){
					public void run() {
						mProgressDialog.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							// Failure returns to the non-cancelable prompt, so the only way
							// forward is to retry.
							checkUpdateInfo(apkUrl);
						}
					}
				});
			}
		}).start();
	}

	private boolean download(File apkFile) {
		try {
			URLConnection conn = new URL(apkUrl).openConnection();
			InputStream is = conn.getInputStream();
			// Progress is measured in bytes: a 15-byte body gives max 15, and the count reaches 15
			// after the last read.
			mProgressDialog.setMax(conn.getContentLength());
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int numread;
			// read returns -1 at end of stream, which ends the loop.
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				mProgressDialog.setProgress(count);
			}
			fos.close();
			is.close();
			return true;
		} catch (IOException e) {
			// Any I/O failure, including an HTTP error status raised by getInputStream, ends up
			// here and reports false.
			Log.e("UpdateManager", apkUrl, e);
			return false;
		}
	}
}

/*
 * Checks a server for a newer app version, asks the user to confirm, downloads the package and
 * hands it to the system installer. checkUpdate fills the version fields from the HTTP reply, and
 * doUpdate posts a message to updateHandler, whose handler shows UpdateConfirmDialog. Confirming
 * builds the notification and starts a background download thread. That thread reports progress,
 * errors, completion and cancel only as updateHandler messages, so appUpdateCallback runs them on
 * the handler's thread. Fields such as mDownloadUrl, hasNewVersion and canceled are shared between
 * the HTTP callback, the download thread and that handler, so a check has to finish before
 * doUpdate has any effect.
 */
package com.welvavo.agent.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welvavo.agent.R;
import com.welvavo.agent.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Endpoint queried by checkUpdate; the reply is expected to carry an appVersion object with
	 * version_code, version_name, url, msg and force_update.
	 */
	public static final String UPDATE_CHECKURL = "http://203.0.113.10:8080/fangduoduo/rest/appversion/getLatestVersion";

	private static final String TAG = "UpdateManager";
	/**
	 * Message codes the download thread and doUpdate send to updateHandler, which maps each one to
	 * an appUpdateCallback method.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	/**
	 * The download is written under the temp name and renamed to this name only once the byte
	 * count checks out, and getInstallIntent always points here.
	 */
	private static final String FILE_NAME = "bundleapp.apk";
	private static final String TEMP_FILE_NAME = "bundleapp.temp";
	private Context mContext;
	private String mDownloadUrl;
	/**
	 * Set from another thread by cancelDownload and checked by the download loop after each chunk
	 * it writes.
	 */
	private boolean canceled;
	private NotificationManager mNfManager;
	private Notification mNotification;
	private RemoteViews mRemoteViews;
	private String savefolder = null;
	private String dialogTitle;
	private String dialogContent;
	private boolean force_update; // 是否是强升
	private String newVersionName;
	private boolean mShowToast;
	/**
	 * Reset at the start of every checkUpdate; doUpdate only acts while it is true.
	 */
	private boolean hasNewVersion;
	private boolean downloadComplete;
	private String appName;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				appUpdateCallback.checkUpdateCompleted(hasNewVersion);
				break;
			case UPDATE_DOWNLOADING:
				appUpdateCallback.downloadProgressChanged(msg.arg1);
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				appUpdateCallback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_ERROR:
				// obj is the error text passed to obtainMessage by the download thread.
				appUpdateCallback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				appUpdateCallback.downloadCanceled();
				break;
			}
		}

	};

	private UpdateCallback appUpdateCallback = new UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {
			refreshNotification(progress);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

			if (sucess) {
				LogUtil.i(TAG, "download complete and set pending intent.");
				// Id 0 matches the id refreshNotification posts under, so this removes the
				// progress notification.
				mNfManager.cancel(0);
				mContext.startActivity(getInstallIntent());
			} else {
				ToastUtil.show(mContext, "下载失败");
				mNfManager.cancel(0);
			}

		}

		@Override
		public void downloadCanceled() {
			LogUtil.i(TAG, "用户取消下载");
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate) {
			// show() comes before setTitle and setContentText because the dialog's TextViews are
			// only looked up in onCreate, which runs on the first show.
			if (hasUpdate) {
				final UpdateConfirmDialog dialog = new UpdateConfirmDialog(
						mContext, new UpdateConfirmDialog.OnConfirmListener() {
							@Override
							public void onConfirm() {
								// The notification must exist before the download starts, since
								// progress messages call refreshNotification, which reads
								// mRemoteViews and mNotification.
								showDownloadNotification();
								downloadPackage();
							}

							@Override
							public void onCancel() {
								LogUtil.i(TAG, "user cancel update");
							}
						}, force_update);
				dialog.show();
				dialog.setTitle(dialogTitle);
				dialog.setContentText(dialogContent);
			} else {
				if (mShowToast) {
					ToastUtil.show(mContext, "当前已是最新版本！");
				}
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		this.canceled = false;
		mNfManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.savefolder = context.getExternalFilesDir(null) + File.separator;
	}

	public String getNewVersionName() {
		return this.newVersionName;
	}
	
	/**
	 * Compares the server's version_code with the given one; for example installed 12 against
	 * server 13 sets hasNewVersion, while 13 against 13 does not. A missing version_code reads as
	 * 0. With a null listener the name and URL are still stored, but the dialog text and force
	 * flag are not set and no dialog follows.
	 */
	public void checkUpdate(final CheckVersionListener listener, int versionCode, final boolean doUpdate) {
		this.hasNewVersion = false;
		final int oldVersionCode = versionCode;
		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject jo = resp.optJSONObject("appVersion");
				if (jo == null) {
					LogUtil.i(TAG, "appVersion data is null");
				} else {
					newVersionName = jo.optString("version_name");
					mDownloadUrl = jo.optString("url");
					int newVersionCode = jo.optInt("version_code");
					hasNewVersion = (newVersionCode > oldVersionCode);
					if (listener != null) {
						if (hasNewVersion) {
							LogUtil.i(TAG, "有新版本");
							// appName is also the notification title shown during the download.
							appName = mContext.getString(R.string.app_name) + newVersionName;
							dialogTitle = appName + "版本发布";
							dialogContent = jo.optString("msg");
							// Only the value 1 forces the update; a missing field reads as 0 and
							// leaves it optional.
							force_update = jo.optInt("force_update") == 1;
							listener.hasNewVersion();
							// Passing false lets the caller decide later and call doUpdate itself.
							if (doUpdate) {
								doUpdate();
							}
						} else {
							listener.noNewVersion();
						}
					}
				}
			}
		}).showDialog(false).showToast(false).sendRequest(UPDATE_CHECKURL);
	}
	
	/**
	 * Posting through updateHandler makes sure the dialog is created on the handler's thread, even
	 * when this is called from the HTTP callback.
	 */
	public void doUpdate() {
		if (hasNewVersion) {
			Message msg = updateHandler.obtainMessage(UPDATE_CHECKCOMPLETED);
			msg.sendToTarget();
		}
	}

	/**
	 * Resets both loop flags so a new download can run after an earlier one was canceled or
	 * finished.
	 */
	private void downloadPackage() {
		canceled = false;
		downloadComplete = false;
		new Thread() {
			@Override
			public void run() {
				URL myFileUrl = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {

					myFileUrl = new URL(mDownloadUrl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					// A read that stalls for 10 seconds throws an IOException, which is reported
					// as a download error.
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.connect();
					// This is -1 when the server sends no Content-Length, which the end-of-stream
					// check accepts.
					int length = conn.getContentLength();
					LogUtil.i(TAG, "file size is " + length);

					is = conn.getInputStream();
					File file = new File(savefolder, FILE_NAME);
					File tempFile = new File(savefolder, TEMP_FILE_NAME);
					// Old files are removed so an earlier package cannot be installed and the temp
					// file starts empty.
					if (file.exists()) {
						file.delete();
					}
					if (tempFile.exists()) {
						tempFile.delete();
					}
					fos = new FileOutputStream(tempFile);
					int count = 0;
					byte buf[] = new byte[512];
					int times = 0;
					do {
						int numread = is.read(buf);
						int downloadProgress = 0;
						if (numread <= 0) {
							// A download counts as complete when the bytes read equal the
							// Content-Length, or at the end of the stream when no length was sent.
							// Any other total is reported as an error.
							if (count == length || length < 0) {
								fos.flush();
								// The rename comes before the signature check because
								// hasSameSignatureAsApp reads the final file.
								tempFile.renameTo(file);
								if (hasSameSignatureAsApp(file)) {
									updateHandler.sendEmptyMessageDelayed(
											UPDATE_DOWNLOAD_COMPLETED, 1000);
									LogUtil.i(TAG, "numread " + numread
											+ " success");
									downloadComplete = true;
									LogUtil.i(TAG, "download complete");
								} else {
									LogUtil.i(TAG, "downloaded package signature does not match");
									// A package whose signature does not match is deleted so the
									// installer is never offered it.
									file.delete();
									updateHandler.sendMessage(updateHandler.obtainMessage(
											UPDATE_DOWNLOAD_ERROR, "下载失败"));
								}
							} else {
								LogUtil.i(TAG,
										"download error, downloaded size is "
												+ count);
								updateHandler.sendMessage(updateHandler.obtainMessage(
										UPDATE_DOWNLOAD_ERROR, "下载失败"));
							}
							break;
						}
						count += numread;
						fos.write(buf, 0, numread);
						// For example, 512000 of 1024000 bytes gives 50; an unknown length gives 0.
						downloadProgress = length > 0 ? (int) ((((float) count / length) * 100)) : 0;
						// report progress only every 512 reads
						if (times >= 512) {
							// times goes back to 0 and is incremented below, so the first report
							// comes on the 513th read and later ones every 512 reads, about 256 KB
							// with full 512-byte reads.
							times = 0;
							Message msg = updateHandler
									.obtainMessage(UPDATE_DOWNLOADING);
							msg.arg1 = downloadProgress;
							msg.sendToTarget();
							LogUtil.i(TAG, "发一次更新通知");
						}
						times++;
					} while (!canceled && !downloadComplete);
					// The cancel message is sent only when the loop ended because the flag was
					// set.
					if (canceled) {
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, "下载失败"));
				} catch (IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, "下载失败"));
				} finally {
					// Both streams are closed on every path, including cancel and errors; a
					// failure while closing is only logged.
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							LogUtil.w(TAG, e.getMessage(), e);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Takes effect once the current read returns; the partial temp file stays until the next
	 * download deletes it.
	 */
	public void cancelDownload() {
		canceled = true;
	}

	/**
	 * Returns true only when the archive parses, has signatures, declares this app's package name
	 * and has the same signature array, in the same order, as the installed app. Any missing piece
	 * gives false.
	 */
	private boolean hasSameSignatureAsApp(File apk) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Builds the notification without posting it; the first refreshNotification call posts it
	 * under id 0.
	 */
	private void showDownloadNotification() {
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.when = System.currentTimeMillis();
		mNotification.contentIntent = PendingIntent.getActivity(mContext,
				0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_update);
		mRemoteViews.setTextViewText(R.id.notification_title, appName);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
	 */
	private Intent getInstallIntent() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(savefolder, FILE_NAME)),
				"application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * progress runs from 0 to 100, which matches the bar maximum of 100; at 100 the percent text
	 * is replaced by the install prompt.
	 */
	private void refreshNotification(int progress) {
		mRemoteViews.setProgressBar(R.id.notification_progress, 100, progress,
				false);
		mNotification.contentView = mRemoteViews;
		if (progress < 100) {
			mRemoteViews.setTextViewText(R.id.notification_percent, progress
					+ "%");
		} else {
			mRemoteViews.setTextViewText(R.id.notification_percent, "点击安装");
		}
		mNfManager.notify(0, mNotification);
	}

	static class UpdateConfirmDialog extends Dialog implements
			android.view.View.OnClickListener {

		private TextView dialog_confirm_title;
		private TextView dialog_confirm_text;
		private OnConfirmListener mListener;
		private boolean forceUpdate; // 是否是强升

		public UpdateConfirmDialog(Context context, OnConfirmListener listener, boolean forceUpdate) {
			super(context); 
			this.mListener = listener;
			this.forceUpdate = forceUpdate;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_update_confirm);

			Window window = this.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			
			// The dialog takes 80% of the width stored in the app data; for example 1080 gives
			// 864.
			int width = (int)(App.getInstance().appData.getWidth() * 0.8);
			window.setLayout(width, LayoutParams.WRAP_CONTENT);
			
			window.getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
			setCanceledOnTouchOutside(false);
			
			this.dialog_confirm_title = (TextView) findViewById(R.id.dialog_confirm_title);
			
			this.dialog_confirm_text = (TextView) findViewById(R.id.dialog_confirm_text);

			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.btn_ok).setOnClickListener(this);
			
			// For a forced update the cancel button is hidden and the back key does not close the
			// dialog, so only confirm is offered.
			if (forceUpdate) {
				findViewById(R.id.btn_cancel).setVisibility(View.GONE);
				setCancelable(false);
			}
		}

		/**
		 * Writes to the layout's title view rather than the window title, so it only works after
		 * onCreate has run.
		 */
		@Override
		public void setTitle(CharSequence title) {
			dialog_confirm_title.setText(title);
		}

		public void setContentText(CharSequence text) {
			dialog_confirm_text.setText(text);
		}
		
		/**
		 * On confirm the listener runs before dismiss, so the notification and download start
		 * while the dialog is still showing.
		 */
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btn_cancel) {
				dismiss();
				if (mListener != null) {
					mListener.onCancel();
				}
			} else if (id == R.id.btn_ok) {
				if (mListener != null) {
					mListener.onConfirm();
				}
				dismiss();
			}
		}
		
		public static interface OnConfirmListener {
			void onConfirm();

			void onCancel();
		}

	}

	/**
	 * Receives the handler's messages on the handler's thread; appUpdateCallback is its only
	 * implementation here.
	 */
	private interface UpdateCallback {
		void downloadProgressChanged(int progress);

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void downloadCanceled();

		void checkUpdateCompleted(Boolean hasUpdate);
	}
	
	/**
	 * Called from checkUpdate's success callback, and only when the reply contains an appVersion
	 * object.
	 */
	public interface CheckVersionListener {
		void hasNewVersion();
		void noNewVersion();
	}
}

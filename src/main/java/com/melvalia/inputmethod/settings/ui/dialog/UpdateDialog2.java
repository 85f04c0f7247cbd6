/*
 * Shows a full-screen dialog with the new version name, its update notes, a progress bar and a
 * cancel button while an update package downloads, then starts installation of the downloaded
 * file. startDownload hands the URL to UpdateManager and keeps the returned id. Progress reaches
 * the bar either through the callback's onLoading or through checkDownloadStatus, which queries
 * the platform DownloadManager by that id. The dismiss override also cancels the download.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.settings.ui.adapter.BaseCallBack;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.melvalia.inputmethod.update.UpdateManager;
import com.melvalia.inputmethod.util.AppUtils;
import com.hitap.inputmethod.R;

import java.io.File;

public class UpdateDialog2 extends Dialog implements View.OnClickListener{
	
	private Context context;
	private TextView versionNameView;
	private TextView updateContentView;
	private ProgressBar progressBar;
	private TextView cancelButton;
	/**
	 * Holds the id from UpdateManager.download and stays 0 until startDownload runs. An id of -1
	 * selects UpdateManager.cancel instead of DownloadManager.remove.
	 */
	private long downloadId;

	private final DownloadManager downloadManager;


	public UpdateDialog2(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// 宽度屏幕全满
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.download_dialog, null);
		View contentView = layout.findViewById(R.id.dialog_content);
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		lp.width = KeyboardLayout.getInstance(context).getKeyboardHeight();

		versionNameView = (TextView) layout.findViewById(R.id.version_name);
		updateContentView = (TextView) layout.findViewById(R.id.update_content);
		progressBar = (ProgressBar) layout.findViewById(R.id.download_progress);
		cancelButton = (TextView) layout.findViewById(R.id.download_cancel);
		// Version name and update notes come from stored preferences, so the dialog shows whatever
		// was last saved there when it is created.
		versionNameView.setText(DefaultProperties.pref_apk_version_name.getValue());
		updateContentView.setText(DefaultProperties.pref_apk_update_conetent.getValue());
		cancelButton.setOnClickListener(this);
		
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		cancelDownload();

	}

	private void cancelDownload() {
		// Only -1 is sent to UpdateManager.cancel. Any other id, including the default 0 when
		// startDownload was never called, goes to DownloadManager.remove.
		if (downloadId == -1) {
			UpdateManager.getInstance().cancel();
		} else {
			downloadManager.remove(downloadId);
		}
	}

	/**
	 * The returned id is also stored for cancelDownload and checkDownloadStatus, so calling this
	 * again replaces the download that the dialog tracks.
	 */
	public long startDownload(String url){
		downloadId = UpdateManager.getInstance().download(context, url,
				"update.apk",
				downloadCallback);

		return downloadId;
	}

	/**
	 * Each override calls the base callback first and then drives this dialog: progress updates,
	 * an error toast followed by dismissal, or dismissal followed by installing the file in the
	 * public Downloads directory.
	 */
	private BaseCallBack<File> downloadCallback = new BaseCallBack<File>(BaseCallBack.INSTALL, false) {

		@Override
		public void onStarted() {
			super.onStarted();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Byte counts feed the bar directly. For example, a total of 2000000 and a current of
			// 500000 fill the bar a quarter.
			updateProgress((int)total, (int)current);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			super.onError(ex, isOnCallback);
			ToastUtils2.showMessage(context, R.string.download_failure_tips);
			dismiss();
		}

		@Override
		public void onSuccess(File result) {
			super.onSuccess(result);
			dismiss();
			AppUtils.installApk(context, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					"update.apk"));
		}
	};

	private void updateProgress(int total, int current){
		progressBar.setMax(total);
		progressBar.setProgress(current);
	}


	/**
	 * Queries DownloadManager once for the tracked id. A running download updates the bar, a
	 * successful one installs, a failed one is removed and the dialog dismissed, and paused or
	 * pending downloads change nothing. With no matching row, only the cursor is closed.
	 */
	public void checkDownloadStatus() {

		//PERFORM A QUERY
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));//状态所在的列索引
				int fileSizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);//总字节大小所在的列索引
				int bytesDLIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);//已下载字节大小所在的列索引
				int total = cursor.getInt(fileSizeIdx);
				int bytesDL = cursor.getInt(bytesDLIdx);
				// The cursor is closed as soon as the values are read, before any branch dismisses
				// or installs.
				cursor.close();
				switch (status) {
					case DownloadManager.STATUS_PAUSED:
						break;
					case DownloadManager.STATUS_PENDING:
						break;
					case DownloadManager.STATUS_RUNNING:
						updateProgress( total, bytesDL);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						//下载完成安装APK
						super.dismiss();
						AppUtils.installApk(HitapApp.initConfig(), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
								"update.apk"));
						break;
					case DownloadManager.STATUS_FAILED:
						//清除已下载的内容
						downloadManager.remove(downloadId);
						dismiss();
						break;
				}
			} else {
				cursor.close();
			}
		}

	}
}

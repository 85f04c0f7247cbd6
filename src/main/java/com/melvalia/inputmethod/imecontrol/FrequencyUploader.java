/*
 * Uploads per-language frequency files, named "<abbr>.r" and "<abbr>.w" in an "urd" directory
 * beside the app's files directory, one language at a time from a FIFO queue. addAbbreviation
 * queues a language and starts uploadRFile when nothing is in flight. uploadRFile posts the .r
 * file with the stored library version and chains to uploadWFile when a .w file also exists.
 * uploadWFile posts a temporary copy of the .w file. Each path that ends a language clears the
 * uploading flag and calls processNext, which starts the next queued language; the queue, the flag
 * and currentAbbreviation are shared by all of these methods and callbacks.
 */
package com.melvalia.inputmethod.imecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.download.DefaultCallback;
import com.melvalia.inputmethod.download.DownloadCallback;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.preferences.property.LongProperty;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.util.LinkedList;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FrequencyUploader {

	private static FrequencyUploader instance;
	/**
	 * Languages waiting for upload; the language being uploaded has already been removed from this
	 * queue and sits in currentAbbreviation.
	 */
	private LinkedList<String> pendingAbbreviations = new LinkedList<>();
	private Context context;
	private File urdDir;
	/**
	 * True while a language is being handled; addAbbreviation and processNext start new work only
	 * when it is false.
	 */
	private boolean uploading;
	private String currentAbbreviation;
	private File tempDir;

	/**
	 * Derives the "urd" directory from the parent of the app's files directory and creates its
	 * "temp" subdirectory, where .w copies are staged.
	 */
	private FrequencyUploader() {
		context = HitapApp.initConfig();
		urdDir = new File(context.getFilesDir().getParent(), "urd");
		tempDir = new File(urdDir, "temp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		LogUtils.i("UploadFrequency", "tempDir:" + tempDir.getAbsolutePath());
	}

	public static FrequencyUploader getInstance() {
		if (instance == null) {
			synchronized (FrequencyUploader.class) {
				if (instance == null) {
					instance = new FrequencyUploader();
				}
			}
		}
		return instance;
	}

	/**
	 * Throws on an empty queue, so callers must check first; both callers either have just added
	 * an entry or have checked isEmpty.
	 */
	private String pollAbbreviation() {
		return pendingAbbreviations.removeFirst();
	}

	public void addAbbreviation(String abbreviation) {
		// Drops null, already queued and currently uploading values; the duplicate check compares
		// the value as given, before the "en" mapping below.
		if (abbreviation == null || pendingAbbreviations.contains(abbreviation) || abbreviation.equals(currentAbbreviation)) {
			return;
		}

		// The bare "en" abbreviation is queued as "en_US", so files and properties are looked up
		// under "en_US".
		if (abbreviation.equals("en")) {
			abbreviation = "en_US";
		}

		// 将本地语言简称添加到集合
		pendingAbbreviations.addLast(abbreviation);

		// Only an idle uploader starts work; otherwise the entry waits until processNext reaches
		// it.
		if(!uploading) {
			uploadRFile();
		}
	}

	private void uploadRFile() {
		uploading = true;
		currentAbbreviation = pollAbbreviation();

		File rFile = new File(urdDir, currentAbbreviation + ".r");
		File wFile = new File(urdDir, currentAbbreviation + ".w");

		// With neither file present, the language is skipped and the next one is tried at once.
		if (!rFile.exists() && !wFile.exists()) {
			uploading = false;

			processNext();
			return;
		}

		// With only a .w file, the .r upload is skipped and the .w upload runs directly.
		if (!rFile.exists() && wFile.exists()) {
			uploadWFile();
			return;
		}

		// The library version is read from a property keyed by the language; when it is empty,
		// nothing is sent for this language.
		String local_lib_version = KeyboardProperties.lan_lib_version.formatKey(currentAbbreviation).getValue();
		if (TextUtils.isEmpty(local_lib_version)) {
			uploading = false;

			processNext();
			return;
		}

		RequestParams params = new RequestParams(ApiConfig.UPLOAD_FREQUENCY_URL);
		params.addBodyParameter("abbreviation", currentAbbreviation);
		params.addBodyParameter("lib_version", local_lib_version);
		params.addBodyParameter("type", "r");
		params.addBodyParameter("file", rFile);
		// The upload success time is recorded only after the last file of a language succeeds:
		// here when there is no .w file, otherwise inside uploadWFile. On error, the .w file is
		// not sent and the queue moves on.
		x.http().post(params, new DefaultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.i("UploadFrequency", "doUploadRFile:" + result);

				if (wFile.exists()) {
					uploadWFile();
					return;
				}

				LongProperty lastSuccessProperty = DefaultProperties.upload_success_date;
				lastSuccessProperty.formatKey(currentAbbreviation);
				lastSuccessProperty.setValueAndApply(System.currentTimeMillis());

				uploading = false;

				processNext();
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				super.onError(e, isOnCallback);
				e.printStackTrace();

				// Clearing the flag before processNext is required, because processNext does
				// nothing while it is set.
				uploading = false;
				processNext();
			}
		});
	}

	private void uploadWFile() {
		uploading = true;
		File wFile = new File(urdDir, currentAbbreviation + ".w");

		// The request sends this copy in the temp directory, not the .w file itself; both
		// callbacks delete the copy when the request finishes.
		final File tempFile = new File(tempDir, wFile.getName());
		// If the copy fails, any partial copy is removed and this language ends without an upload.
		boolean copied = FileUtils3.copyFile(wFile, tempFile);
		if (!copied) {
			// 失败 则删除并且不上传.
			tempFile.delete();

			uploading = false;

			processNext();
			return;
		}

		String local_lib_version = KeyboardProperties.lan_lib_version.formatKey(currentAbbreviation).getValue();
		if (TextUtils.isEmpty(local_lib_version)) {
			uploading = false;

			processNext();
			return;
		}

		RequestParams params = new RequestParams(ApiConfig.UPLOAD_FREQUENCY_URL);
		params.addBodyParameter("abbreviation", currentAbbreviation);
		params.addBodyParameter("lib_version", local_lib_version);
		params.addBodyParameter("type", "w");
		params.addBodyParameter("file", tempFile);
		x.http().post(params, new DownloadCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtils.i("UploadFrequency", "doUploadWFile:" + result);

				tempFile.delete();

				LongProperty lastSuccessProperty = DefaultProperties.upload_success_date;
				lastSuccessProperty.formatKey(currentAbbreviation);
				lastSuccessProperty.setValueAndApply(System.currentTimeMillis());

				uploading = false;

				processNext();
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				super.onError(e, isOnCallback);
				e.printStackTrace();

				tempFile.delete();

				uploading = false;

				processNext();
			}
		});
	}

	/**
	 * Starts the next language only when idle, which keeps at most one upload chain running.
	 */
	private void processNext() {
		if(!uploading) {
			if (!pendingAbbreviations.isEmpty()) {
				uploadRFile();
			} else {
				LogUtils.i("UploadFrequency", "abbreviations.isEmpty");
			}
		}
	}
}

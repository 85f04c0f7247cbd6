/*
 * Static helpers for the input method app: reading package, version, channel and signing data
 * through PackageManager, inspecting the running task list, building and launching view, market,
 * uninstall, feedback and launcher-shortcut intents, and setting process-wide HTTPS defaults. Many
 * methods take the application Context from HitapApp.initConfig() instead of a parameter, so that
 * must be usable before they are called. Lookup failures are mostly printed and turned into null,
 * -1, an empty string or false; gotoGooglePlay and uninstallApp throw checked exceptions instead,
 * and openGooglePlay turns the former into a toast. Shared static state includes the last settings
 * dialog, the flag read by startActivitySafely and the platform hostname verifier captured at
 * class load.
 */
package com.melvalia.inputmethod.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.exception.AppInstallException;
import com.melvalia.inputmethod.exception.InstallThemeException;
import com.melvalia.inputmethod.settings.ui.widget.FullScreenDialog;
import com.melvalia.inputmethod.settings.ui.widget.ToastUtils2;
import com.hitap.inputmethod.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

@SuppressWarnings("rawtypes")
public class AppUtils {
	/**
	 * Holds the dialog from the last showManualSettingTip call so the next call can dismiss it
	 * before building a new one.
	 */
	private static FullScreenDialog settingsDialog;
	private static Properties properties = new Properties();
	// when set, startActivitySafely treats every intent as unresolvable
	private static boolean simulateMissingActivity = false;
	/**
	 * Captured once at class initialization, before allowAllHostnames replaces the default
	 * verifier, so the replacement can delegate to the platform check instead of to itself.
	 */
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	public static boolean isPortrait(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		// Only ORIENTATION_PORTRAIT yields true; landscape and undefined orientations both yield
		// false.
		return (orientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;
	}

	/**
	 *  add a Shortcut Image
	 *  <p>Requires <um>com.android.launcher.permission.INSTALL_SHORTCUT</um></p>
	 *
	 * @param appName
	 * @param resouceIconId
	 */
	public static void addShortcut(String appName, int resouceIconId) {
		// Sends the legacy launcher broadcast; the shortcut's target is this package's launch
		// intent, so tapping it opens the app's main entry. The broadcast result is not checked,
		// so launchers that ignore the action leave nothing behind.
		Context context = HitapApp.initConfig();
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Whether to allow repeated
		shortcutIntent.putExtra("duplicate", false);
		// Input the name of the shortcut
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// Image shortcuts
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, resouceIconId);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		PackageManager pm = context.getPackageManager();
		// Open shortcut
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		// Set shortcut open mode
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
	}

	/**
	 *  Delete the shortcut mode
	 * <p>Requires <um>com.android.launcher.permission.UNINSTALL_SHORTCUT</um></p>
	 *
	 * @param appName
	 */
	public static void removeShortcut(String appName) {
		// The name and target intent mirror what addShortcut sends, so the removal request
		// describes the same shortcut.
		Context context = HitapApp.initConfig();
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// Set the name of this shortcut
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
	}

	private static final String tag = "d";
	public static boolean enabled = true;

	/**
	 * check if is running .
	 *
	 * @return
	 */
	public static boolean isRunningInSettings() {
		// The do/while(false) is a single-pass block in which break serves as an early exit. Only
		// the topmost task is fetched, and the result is true when its top activity's class name
		// starts with the settings package prefix.
		boolean should = false;

		do {
			Context context = HitapApp.initConfig();

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> task = am.getRunningTasks(1);
			if (!task.isEmpty()) {
				ComponentName topActivity = task.get(0).topActivity;
				String topActivityName = topActivity.getClassName();

				if (topActivityName.startsWith("com.melvalia.inputmethod.settings.")) {
					LogUtils.log(tag, "checkIsRunningInSettings:" + topActivityName);
					should = true;
					break;
				}
			}

		} while (false);

		return should;
	}

	public static String getTopAppName() {
		try {
			Context context = HitapApp.initConfig();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> task = am.getRunningTasks(1);
			if (!task.isEmpty()) {
				// Uses the task's base activity, the one that started the task, so the label
				// belongs to that app rather than to whatever is on top. A null result from
				// getPackageInfo2 makes the next line throw, which the catch turns into a null
				// return.
				ComponentName topActivity = task.get(0).baseActivity;
				PackageInfo pk = AppUtils.getPackageInfo2(context, topActivity.getPackageName());
				ApplicationInfo applicationInfo = pk.applicationInfo;
				PackageManager packageManager = context.getPackageManager();
				String appName = packageManager.getApplicationLabel(applicationInfo).toString();
				return appName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getVersionName(Context context) {
		try {
			// Returns null when the app's own package cannot be looked up.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getChannelId(Context context) {
		// A marker file in the internal files directory takes priority over the manifest
		// meta-data; its name carries the value after the first '-', e.g. "channelid-abc" gives
		// "abc", and "channelid-a-b" gives only "a".
		String channel = "";

		String[] channelId = context.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("channelid");
			}
		});

		String channelFile = null;
		// File.list returns null when the directory cannot be read, so a null array falls through
		// to the meta-data path.
		if (channelId != null) {
			for (String s : channelId) {
				if (!TextUtils.isEmpty(s)) {
					channelFile = s;
					break;
				}
			}
		}

		if (!TextUtils.isEmpty(channelFile)) {
			channel = channelFile.split("-")[1];
		} else {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Object channelObj = appInfo.metaData.get("JIAYUNET_CHANNEL");
				if (channelObj != null) {
					channel = channelObj.toString();
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// Creates an empty marker file named after the channel so later calls read it from the
			// file name instead of the meta-data; an empty channel writes nothing.
			if (!TextUtils.isEmpty(channel)) {
				try {
					new File(context.getFilesDir(), "channelid-" + channel).createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return channel;
	}

	public static String getAppId(Context context) {
		// Returns an empty string when the meta-data entry is absent or the package lookup fails.
		String appId = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object appIdObj = appInfo.metaData.get("JIAYUNET_APPID");
			if (appIdObj != null) {
				appId = appIdObj.toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return appId;
	}

	/**
	 * Returns null when the package is not installed, so callers must check before dereferencing.
	 */
	public static PackageInfo getPackageInfo2(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;

		try {
			pi = pm.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi;
	}

	public static int getVersionCode(Context context) {
		// -1 marks a failed lookup of the app's own package.
		int versionCode = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static int getCurrentVersionCode() {
		Context context = HitapApp.initConfig();
		return getVersionCode(context);
	}

	public static void openUrl(Context context, String url) {
		// A null context or empty URL is ignored silently. Resolving before starting turns a
		// missing handler into a toast rather than an ActivityNotFoundException;
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			ToastUtils2.showText(context, "url is error, please check it.");
		}
	}


	/**
	 * open google play applicaton
	 *
	 * @param context
	 * @param packageName install application package name.
	 * @description only goto GooglePlay, not install any application.
	 */
	public static void openGooglePlay(Context context, String packageName) {
		try {
			// Converts the InstallThemeException from gotoGooglePlay, thrown for an empty package
			// name or no handling activity, into a toast.
			gotoGooglePlay(context, packageName);
		} catch (InstallThemeException e) {
			e.printStackTrace();
			ToastUtils2.showTextRes(context, R.string.no_correct_market);
		}
	}

	/**
	 * Open Facebook Page
	 *
	 * @param context
	 */
	public static void openFacebook(Context context) {
		// Any failure, including no activity able to handle the intent, is swallowed without
		// feedback.
		try {
			Intent intent =AppUtils.buildFacebookIntent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);		
		} catch (Exception exception) {
		}
	}

	public static void openFacebookPage(Context context, String fbUrl)
	{
		try {
			// buildUrlIntent returns null for a null URL, so setFlags throws and the catch turns
			// that into doing nothing. The intent is started from the application context, which
			// is why FLAG_ACTIVITY_NEW_TASK is set.
			Intent intent =AppUtils.buildUrlIntent(fbUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			HitapApp.initConfig().startActivity(intent);
		} catch (Exception exception) {
		}
	}

	/**
	 * Build FaceBook Intent
	 *
	 * @return
	 */
	public static Intent buildFacebookIntent() {
		String facebookId = HitapApp.initConfig().getString(R.string.follow_our_fb_id);
		Intent intent = null;
		// If the checked package is installed, the intent uses its app link scheme with the page
		// id from resources; otherwise it opens the web page for the same id.
		if (AppUtils.isPackageInstalled(HitapApp.initConfig(),"com.facebook.katana")) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("fb://page/" + facebookId));
		} else { 
			Uri uri = Uri.parse("https://www.facebook.com/"+facebookId);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
	
	public static boolean hasBrowser(Context context){
        // VIEW scheme
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        // Asks for activities that accept a browsable VIEW of an http URI; one or more means a
        // browser is available.
        List<ResolveInfo> list = pm.queryIntentActivities(intent,PackageManager.GET_INTENT_FILTERS);
        int browserCount = (list==null) ? 0 : list.size();
        if(browserCount>0){
            return true;
        }
        return false;
    }
	/**
	 * Build Url Intent
	 *
	 * @return
	 */
	public static Intent buildUrlIntent(String url) {
		// A null URL returns null. The url argument is only used when the checked package is
		// absent; otherwise the page id from resources decides the target.
		if (url == null)
			return null;		
		String facebookId = HitapApp.initConfig().getString(R.string.follow_our_fb_id);		
		Intent intent = null;
		if (AppUtils.isPackageInstalled(HitapApp.initConfig(),"com.facebook.katana")) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("fb://page/" + facebookId));
		} else {
			Uri uri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Build Google Play market Intent
	 *
	 * @return
	 */
	public static Intent buildMarketIntent(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// setPackage limits resolution to the store package, so hasNoActivity reports true when
		// that package is missing or disabled. The context parameter is not used.
		intent.setPackage("com.android.vending");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	

	/**
	 * Build Url Intent
	 *
	 * @return
	 */
	public static Intent buildUrlViewIntent(Context context, String url) {
		Intent intent = null;
		// Same guard as openUrl, but the intent is returned without checking that anything can
		// handle it.
		if (context == null || TextUtils.isEmpty(url)) {
			return intent;
		}

		Uri uri = Uri.parse(url);
		intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	/**
	 * send Feedback
	 *
	 * @param context
	 */
	public static void sendFeedbackEmail(Context context) {
		// ACTION_SENDTO with a mailto URI restricts the chooser to email clients. isMiBuild
		// selects the alternate address.
		Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
		String feedbackEmail = context.getString(R.string.app_feedback_email);
		feedbackIntent.setData(Uri.parse("mailto:" + (isMiBuild() ? context.getString(R.string.mi_app_feedback_email) : feedbackEmail)));
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.setting_feedback_subject));

		// The leading blank lines leave room for the user's text above the device details.
		// getVersionName can return null, which is appended as "null".
		String devicedesc = "\n\n\n\n\n" + context.getString(R.string.setting_feedback_country)
				+ Locale.getDefault().getCountry() + "\n" + context.getString(R.string.setting_feedback_mobilebrand)
				+ Build.BRAND + "\n" + context.getString(R.string.setting_feedback_mobilemodel) + Build.MODEL + "\n"
				+ context.getString(R.string.setting_feedback_appversion) + getVersionName(context) + "\n"
				+ context.getString(R.string.setting_feedback_mobilelanguage)
				+ Locale.getDefault().getDisplayLanguage() + "\n" + context.getString(R.string.setting_feedback_mobileversion)
				+ Build.VERSION.RELEASE;

		feedbackIntent.putExtra(Intent.EXTRA_TEXT, devicedesc);
		feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(feedbackIntent);
		} catch (Exception e) {
			// Reached when no email client can take the intent.
			ToastUtils2.showTextRes(context, R.string.feedback_nouse_email);
		}
	}

	public static void installApk(Context context, File file) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Asks the system installer to open the file by the APK MIME type. Resolution is not
		// checked, so a missing handler throws to the caller.
		i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Call Intent Uninstall app
	 *
	 * @param context
	 * @param packageName
	 * @throws AppInstallException
	 */
	public static void uninstallApp(Context context, String packageName) throws AppInstallException {
		// An empty name throws, an uninstalled package is ignored silently, and otherwise the
		// system uninstall confirmation is started for the package URI.
		if (TextUtils.isEmpty(packageName)) {
			throw new AppInstallException("package name is empty!");
		}
		if (isPackageInstalled(context, packageName)) {
			Uri packageUri = Uri.parse("package:" + packageName);
			Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * gotoGooglePlay
	 *
	 * @param context
	 * @param toPkgName
	 * @throws InstallThemeException
	 */
	public static void gotoGooglePlay(Context context, String toPkgName) throws InstallThemeException {
		if (TextUtils.isEmpty(toPkgName)) {
			throw new InstallThemeException("goto google play error, package name is null.");
		}

		Intent intent = buildMarketIntent(context, toPkgName);

		// Checking before starting lets a missing store surface as InstallThemeException instead
		// of ActivityNotFoundException.
		if (hasNoActivity(context, intent)) {
			throw new InstallThemeException("goto google play error, no activity to response this intent.");
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * has activity to responced current intent.
	 *
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean hasNoActivity(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		int flag = PackageManager.GET_INTENT_FILTERS;
		List<ResolveInfo> activitiesList = packageManager.queryIntentActivities(intent, flag);
		// A null list is treated as empty, so the result is true.
		int size = activitiesList == null ? 0 : activitiesList.size();
		return size <= 0;
	}

	/**
	 * check out whether have GooglePlay
	 *
	 * @param context
	 * @return
	 */
	public static boolean isGooglePlayInstalled(Context context) {
		return isPackageInstalled(context, "com.android.vending");
	}

	/**
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		// Linear scan of every installed package, so its cost grows with the install count, unlike
		// isAppInstalled's single lookup. A null pkgName never matches, giving false.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			if (packageInfo.packageName.equals(pkgName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Both flags are always set together, so the result equals the MEDIA_MOUNTED check; a
			// read-only mount returns false.
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

	public static String getTopActivityClassName(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningActivity = activityManager.getRunningTasks(1);
		// Returns null when the task list is null or empty; unlike getTopAppName, this reads the
		// top activity of the task.
		if (runningActivity != null && runningActivity.size() > 0) {

			String fullActivityName = runningActivity.get(0).topActivity.getClassName();
			return fullActivityName;
		}
		return null;
	}

	public static final boolean isIndicBuild() {
		// Build variants are told apart by comparing the application's package name.
		if (HitapApp.initConfig().getPackageName().equals("com.hitap.inputmethod.indic")) {
			return true;
		} else
			return false;
	}
	
    public static final boolean isMiBuild() {
        if (HitapApp.initConfig().getPackageName().equals("com.inputmethod.mi")) {  				
            return true;
        } else
            return false;
    }

	/**
	 * Launch a given Intent safely and return whether it is successfully started.
	 *
	 * @param context The context that is used to start Intent.
	 * @param intent The Intent to launch.
	 * @param errorMessage The error message to be shown when Activity was not found.
	 * @return <code>true</code>, if it started successfully. <code>false</code>, if it was not
	 *         successfully started.
	 */
	public static boolean startActivitySafely(Context context, Intent intent, String errorMessage) {
		// Only checks whether something resolves the intent and reports failure to the user;
		// nothing is started here, so callers start the intent themselves when this returns true.
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

		if (resolveInfos != null && resolveInfos.size() != 0 && !simulateMissingActivity) {
			result = true;
		}
		if (!result) {
			// The input-method-settings action from an Activity gets a dialog instead of a toast;
			// otherwise the caller's message is shown, or a default one when it is empty.
			if (Settings.ACTION_INPUT_METHOD_SETTINGS.equals(intent.getAction())
					&& (context instanceof Activity)) {
				showManualSettingTip(context);
			} else if (TextUtils.isEmpty(errorMessage)) {
				ToastUtils2.showTextRes(context, R.string.msg_no_relative_activity);
			} else {
				ToastUtils2.showText(context, errorMessage);
			}
		}
		return result;
	}

	private static void showManualSettingTip(Context context) {
		// Dismissing the previous dialog first keeps at most one tracked at a time. The OK action
		// is an empty Runnable.
		if (settingsDialog != null) {
			settingsDialog.dismiss();
		}
		settingsDialog = new FullScreenDialog.AlertDialogBuilder(context).setTitle(R.string.manual_go_setting_tip)
				.setPositiveButton(R.string.ok, new Runnable() {

					@Override
					public void run() {
					}
				}).create();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// One direct lookup: null or empty names return false, and any lookup exception also means
		// not installed.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getSdkVersion() {
		try {
			return SystemPropertiesReader.getSdkVersion();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Falls back to 1 when the system property cannot be parsed as a number.
			return 1;
		}
	}

	public static String getSignatureMd5() {
		String str_md5_key = "";
		try {
			PackageInfo packageinfo = HitapApp
					.initConfig()
					.getPackageManager()
					.getPackageInfo(HitapApp.initConfig().getPackageName(),
							PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed; a package with no signatures, or any Throwable
			// on the way, returns the empty string.
			Signature[] signatures = packageinfo.signatures;
			int s= signatures.length;

			if(s>0){
				Signature sign = signatures[0];
				MessageDigest localMessageDigest = MessageDigest
						.getInstance("MD5");
				byte[] md5Array = localMessageDigest.digest(sign
						.toByteArray());
				StringBuilder builder = new StringBuilder();
				for (byte b : md5Array) {
					// Masking turns the signed byte into 0 to 255, e.g. byte -1 becomes 255, "ff",
					// then "FF"; one-digit results get a leading zero, so the 16-byte digest gives
					// 32 uppercase hex characters.
					int i = b & 0xFF;
					String temp = Integer.toHexString(i);
					if (temp.length() == 1) {
						builder.append("0"
								+ temp.toUpperCase(Locale.US));
					} else {
						builder.append(temp.toUpperCase(Locale.US));
					}
				}
				str_md5_key = builder.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return str_md5_key;

	}

	/**
	 * Replaces the process-wide defaults for HttpsURLConnection: the hostname verifier from
	 * allowAllHostnames, then a TLS socket factory. Connections created earlier keep their old
	 * settings, so this belongs before any HTTPS requests.
	 */
	public static void trustAllCertificates() {
		try {
			allowAllHostnames();
			// server certificates are checked by the platform's default trust store
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered.
			sc.init(null, factory.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
	}

	public static void allowAllHostnames() {
		// A hostname passes only if it contains one of the ApiConfig.hostWhitelist entries as a
		// substring and the captured platform verifier also accepts it; all other hosts are
		// rejected.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				for (int i = 0; i < ApiConfig.hostWhitelist.length; i++) {
					if (hostname.contains(ApiConfig.hostWhitelist[i])) {
						return platformHostnameVerifier.verify(hostname, session);
					}
				}
				return false;
			}
		});
	}

}

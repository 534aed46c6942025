/*
 * Static bridge between the Cocos2d-x game and Android. Game-side code calls these static methods,
 * which either forward to pluggable login, ads, pay and share backends registered through the
 * setters, or answer device, app and network queries directly. Results go back to the game through
 * JniNative.CallFunc with integer callback handles. The game stores each handle first through the
 * matching *_SetCallback method, so that setter must run before the matching CallFunc. All state
 * is static: the registered backends, the callback handles, the cached id, the share texts and the
 * current AppActivity set by setActivity, which the pay, dialog, touch and key methods read.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.text.TextUtils;

import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.share.WeChatShare;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.AppPrefs;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.util.AppUtil;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.Network;
import com.dorrira.app.fzjh.util.NetworkUtil;
import com.dorrira.app.fzjh.util.NotificationUtil;
import com.dorrira.app.gamewatcher.WatchService;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class AndroidSdkProvider {
	private static final String TAG = "AndroidSdkProvider";

	/**
	 * Lifecycle listeners for the main game activity and the launcher activity. They are only
	 * stored and returned here, and nothing in this class calls them.
	 */
	private static AppActivityLifeCycle sAppActivityLifeCycle;
	private static AppActivityLifeCycle sLauncherActivityLifeCycle;

	/**
	 * Callback handle for login results. It stays 0 until set, and onLoginCallback checks for 0
	 * before calling back.
	 */
	private static int nLoginCallback = 0;
	private static LoginInterface sLoginInterface ;
	private static AdsInterface mAdsInterface;

	/**
	 * Handles for ad, upltv ad and purchase results, each passed unchanged to JniNative.CallFunc
	 * by the matching *_CallFunc method. Each stays 0 until the game sets it.
	 */
	private static int nAdsCallback ;
	private static int upltvAdsCallback ;
	private static int nPurchaseCallback ;
	/**
	 * Id cached by getIdfv after the first non-empty read.
	 */
	private static String uuid;
	private static MultPayInterface sPayInstance ;
	private static int nNoticeCallback;

	private static int nWxCallback;

	/**
	 * Current game activity, set by setActivity. Methods that need a UI context read it, and
	 * several of them skip their work while it is null.
	 */
	static AppActivity sActivity;
	
	public static void setAppActivityLifeCycle(AppActivityLifeCycle life) {
		sAppActivityLifeCycle = life;
	}

	public static void setLauncherActivityLifeCycle(AppActivityLifeCycle life) {
		sLauncherActivityLifeCycle = life;
	}

	public static AppActivityLifeCycle getAppActivityLifeCycle() {
		return sAppActivityLifeCycle;
	}

	public static AppActivityLifeCycle getLauncherActivityLifeCycle() {
		return sLauncherActivityLifeCycle;
	}



	public static void setLoginInterface(LoginInterface loginInterface){
		 sLoginInterface = loginInterface;
	}

	public static void setShowAdsInterface(AdsInterface adsInterface){
		mAdsInterface = adsInterface;
	}

	public static void setPayInstance(MultPayInterface sPayInstance){
		AndroidSdkProvider.sPayInstance = sPayInstance;
	}

	public static MultPayInterface getMultPayInterface() {
		return sPayInstance;
	}

	/**
	 * Does nothing when no login backend is registered.
	 */
	public static void startLogin(final String param){
		Log.w(TAG,"startLogin"+" + "+param);
		if (sLoginInterface!=null){
			sLoginInterface.startLogin(param);
		}
	}

	/**
	 * Returns the backend's login info string, or a fixed JSON object with login false when no
	 * backend is registered.
	 */
	public static String loginInfo(){
		Log.w(TAG,"loginInfo");
		String values = "";
		if (sLoginInterface!=null){
			values = sLoginInterface.loginInfo();
		}else {
			values = "{\"login\":false}";
		}

		return values;
	}
	/**
	 * Always reports true, and the backend's own logout result is ignored.
	 */
	public static boolean logout(){
		Log.w(TAG,"logout");
		if (sLoginInterface!=null){
			sLoginInterface.logout();
		}
		return true;
	}

	/**
	 * Keeps the handle locally for onLoginCallback and also hands it to the backend, if one is
	 * registered.
	 */
	public static boolean setLoginCallBack(int nCallback){
		Log.w(TAG,"setLoginCallBack");
		nLoginCallback = nCallback;
		if (sLoginInterface!=null){
			sLoginInterface.setLoginCallBack(nCallback);
		}
		return true;
	}

	/**
	 * Forwards login data to the game only when a handle is set and an activity exists; otherwise
	 * the data is dropped.
	 */
	public static void onLoginCallback(final String data){
		Log.w(TAG, "onLoginCallback event = " + data );
		if (nLoginCallback != 0 && sActivity!=null){
			JniNative.CallFunc(nLoginCallback,data);
		}
	}

	/**
	 * Both Unity video calls are inert and always report that nothing was shown.
	 */
	public static boolean UnityAds_ShowRewardVideo() {
		Log.w(TAG, "UnityAds_ShowRewardVideo");
		return false;
	}


	public static boolean UnityAds_ShowVideo() {
		Log.w(TAG, "UnityAds_ShowVideo");
		return false;
	}

	public static void UnityAds_SetCallback(int nCallback) {
		Log.w(TAG, "UnityAds_SetCallback");
		nAdsCallback = nCallback;
	}

	public static void UnityAds_CallFunc(final String ret) {
		Log.w(TAG, "UnityAds_CallFunc");
		JniNative.CallFunc(nAdsCallback,ret);
	}

	public static void UPLTV_SetCallback(int nCallback) {
		Log.w(TAG, "UPLTV_SetCallback"+nCallback);
		upltvAdsCallback = nCallback;
	}

	public static void UPLTV_CallFunc(final String ret) {
		Log.w(TAG, "UPLTV_SetCallback"+ret);
		JniNative.CallFunc(upltvAdsCallback,ret);
	}

	/**
	 * False when no ads backend is registered.
	 */
	public static boolean UPLTV_isReady(){
		Log.w(TAG, "UPLTV_isReady");
		 if (mAdsInterface!=null){
			 return mAdsInterface.isReady();
		 }
		return false;
	}

	public static void UPLTV_show(String param) {
		Log.w(TAG, "UPLTV_show"+param);
		if (mAdsInterface!= null){
			 mAdsInterface.showAds(param);
		 }
	}

	/**
	 * The signature check runs before every purchase attempt. Any exception thrown while paying,
	 * including when no pay backend is set, is logged and not rethrown.
	 */
	public static void Purchase_BuyItem(String param) {
		AppUtil.checkSignature(FzjhApplication.appContext);
		try{
			sPayInstance.pay(sActivity,param);
		}
		catch (Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static void Purchase_SetCallback(int nCallback) {
		Log.w(TAG, "Purchase_SetCallback");
		nPurchaseCallback = nCallback;
	}

	public static void Purchase_CallFunc(final String ret) {
		Log.w(TAG, "Purchase_CallFunc"+ret);
		JniNative.CallFunc(nPurchaseCallback,ret);
	}

	public static String getChannel() {
		return FzjhApplication.getChannel();
	}

	/**
	 * Lazily reads the id stored in AppPrefs and caches it. An empty result is not cached, so the
	 * next call reads the preferences again.
	 */
	public static String getIdfv() {
		if(TextUtils.isEmpty(uuid)) {
			uuid = AppPrefs.getUuid(FzjhApplication.appContext);
		}
		return uuid;
	}

	/**
	 * The prefix is "35" followed by one digit per build field, each digit being that field's
	 * length mod 10. For example, a BOARD of length 12 gives 2, so the seven fields make a
	 * nine-character string.
	 */
	public static String getUuidByDeviceInfo() {
		String m_szDevIDShort = "35" +
				Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
				Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
				Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
				Build.PRODUCT.length() % 10;
		String serial = null;
		// The serial is read reflectively first, falling back to the Build.SERIAL constant if
		// reflection throws. Either way the UUID takes the prefix hash as its high bits and the
		// serial hash as its low bits, and removing the hyphens leaves 32 hex characters.
		try {
			serial = android.os.Build.class.getField("SERIAL").get(null).toString();
			return new UUID(m_szDevIDShort.hashCode(),
					serial.hashCode()).toString().replace("-", "");
		} catch (Exception e) {
			serial = Build.SERIAL;
			return new UUID(m_szDevIDShort.hashCode(),
					serial.hashCode()).toString().replace("-", "");
		}

	}

	/**
	 * Returns "test" on the test channel, otherwise a fixed label.
	 */
	public static String getUserId() {
		Log.w(TAG, "getSystemName");
		String userId = "android phone";
		if (getChannel().equals("test")) {
			userId = "test";
		}
		return userId;
	}

	public static String getSystemName() {
		Log.w(TAG, "getSystemName");
		// For example, API level 30 gives "android 30".
		String sysName = "android " + Build.VERSION.SDK_INT;
		if (getChannel().equals("test")) {
			sysName = "test";
		}
		return sysName;
	}

	/**
	 * Id of the last GL thread given a crash handler, -1 until the first one. Only one id is
	 * remembered, so returning to an earlier GL thread installs a fresh handler on it.
	 */
	static long sCaughtGLThreadId = -1;
	public static String getPlatformName() {
		if (getChannel().equals("test")) {
			return "test";
		}
		Log.w(TAG, "getPlatformName");

		// Besides returning the name, a call made on a thread whose name starts with "GL" gives
		// that thread an uncaught-exception handler. A crash there is then logged, written to the
		// crash log and reported in a dialog.
		Thread currentThread = Thread.currentThread();
		if (currentThread.getId() != sCaughtGLThreadId && currentThread.getName().startsWith("GL")) {
			currentThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					Log.e("GLERROR", ex.getMessage(), ex);
					Log.crashLog(sActivity.getApplicationContext(),ex.getMessage(),ex);
					AlertDialog.Builder builder = new AlertDialog.Builder(sActivity, R.style.UpdateTheme);
					builder.setIcon(android.R.drawable.stat_sys_warning);
					builder.setMessage("很抱歉，放置江湖出现了异常！");
					builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.cancel();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					builder.setCancelable(false);
					FzjhApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							AlertDialog dlg = builder.create();
							dlg.show();
						}
					});
				}
			});
			sCaughtGLThreadId = currentThread.getId();
		}
		return "android";
	}

	/**
	 * The test channel reports "1.0". Otherwise this returns the package's versionName, or a
	 * resource string when the lookup throws.
	 */
	public static String getVersion() {
		if (getChannel().equals("test")) {
			return "1.0";
		}
		Log.w(TAG, "getVersion");
		PackageManager manager = FzjhApplication.appContext.getPackageManager();
		String name = "";
		try {
			PackageInfo info = manager.getPackageInfo(FzjhApplication.appContext.getPackageName(), 0);
			name = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			name = FzjhApplication.appContext.getString(R.string.not_found_version_name);
		}
		return name;
	}

	/**
	 * Builds a JSON description of the device, network and app. Because ret is only assigned after
	 * every field is added, any failing put makes this return an empty string.
	 */
	public static String getDevInfo() {
		Log.w(TAG, "getDevInfo");
		JSONObject jsonObj = new JSONObject();
		String ret = "";
		try {
			jsonObj.put("dev_name", Build.DEVICE);
			jsonObj.put("dev_model", Build.MODEL);
			jsonObj.put("dev_systemName", getSystemName());
			jsonObj.put("dev_systemVersion", Build.VERSION.RELEASE);
			jsonObj.put("dev_idfv", getIdfv());
			jsonObj.put("dev_net", GetNetWorkType());
			jsonObj.put("app_name", FzjhApplication.appContext.getString(R.string.app_name));
			jsonObj.put("app_version", getVersion());
			jsonObj.put("app_build", FzjhApplication.appContext.getString(R.string.app_compile_version));
			jsonObj.put("app_channel", FzjhApplication.getChannel());
			ret = jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Any network type not listed below falls back to "WWAN".
	 */
	public static String GetNetWorkType() {
		Log.w(TAG, "GetNetWorkType");
		String type = "WWAN";
		Network nt = NetworkUtil.getNetworkType(FzjhApplication.appContext);
		switch(nt) {
			case NT_WIFI:
				type = "WIFI";
				break;
			case NT_2G:
				type = "2G";
				break;
			case NT_3G:
				type = "3G";
				break;
			case NT_4G:
				type = "4G";
				break;
		}
		return type;
	}

	public static void go2Apptore(){
		Log.w(TAG, "go2Apptore");
	}

	public static void go2ApptoreRate(){
		Log.w(TAG, "go2ApptoreRate");
	}

	public static void Noti_SetCallback(int nCallback){
		Log.w(TAG, "Noti_SetCallback");
		nNoticeCallback = nCallback;
	}

	public static void Noti_CallFunc(String ret) {
		Log.w(TAG, "Noti_CallFunc");
		JniNative.CallFunc(nNoticeCallback,ret);
	}

	/**
	 * Tapping the notification opens AppActivity. The fractional delay is rounded up, so 2.1
	 * becomes 3, and 100 is used both as the PendingIntent request code and as the notification
	 * argument.
	 */
	public static void postLocalNotification(final String msgdata, final double msgdelay, final String msgkey) {
		Log.w(TAG, "postLocalNotification");
		Intent intent = new Intent();
		intent.setClass(FzjhApplication.appContext, AppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(FzjhApplication.appContext, 100, intent, 0);
		int delay = (int) Math.ceil(msgdelay);
		System.out.print(delay);
		NotificationUtil.showNotification(FzjhApplication.appContext, msgdata, 100, contentIntent,delay);
	}

	/**
	 * Looks up this app's package through the given context's PackageManager. Returns -1 when the
	 * package is not found.
	 */
	public static int getAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = -1;
		try {
			versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return versionCode;
	}

	public static void init(Context context) {
		Cocos2dxRenderer.setContext(context);
	}

	public static boolean isForeground() {
		Log.w(TAG, "isForeground");
		return false;
	}

	/**
	 * When null, the share methods fall back to WeChatShare with SHARE_TEXT, SHARE_TITLE and
	 * SHARE_DESC, which WeiXin_setAboutLink fills.
	 */
	private static ShareInterface sShareInterface = null;
	public static String SHARE_TEXT = "";
	public static String SHARE_TITLE = "";
	public static String SHARE_DESC = "";
	public static void setShareInterface(ShareInterface shareInterface) {
		sShareInterface = shareInterface;
	}

	/**
	 * Each share method first tells the game, through the WeChat callback, which target was
	 * chosen. It then uses the registered ShareInterface if present, or otherwise WeChatShare with
	 * the stored texts and a scene number (0 friend, 1 friends, 2 collect). An exception makes it
	 * return false.
	 */
	public static boolean shareToWeixinFriend() {
		WeiXin_CallFunc(FzjhApplication.appContext.getString(R.string.text_share_to_friend));
		Log.w(TAG, "shareToWeixinFriend");
		boolean ret = false;
		try {
			if (sShareInterface == null) {
				ret = WeChatShare.shareWebpage(FzjhApplication.appContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC, 0);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinFriend();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	public static boolean shareToWeixinFriends() {
		WeiXin_CallFunc(FzjhApplication.appContext.getString(R.string.text_share_to_friends));
		Log.w(TAG, "shareToWeixinFriends");
		boolean ret = false;
		try {
			if (sShareInterface == null) {
				ret = WeChatShare.shareWebpage(FzjhApplication.appContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC, 1);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinFriends();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	public static boolean shareToWeixinCollect() {
		WeiXin_CallFunc(FzjhApplication.appContext.getString(R.string.text_share_to_collect));
		Log.w(TAG, "shareToWeixinCollect");
		boolean ret = false;
		try {
			if (sShareInterface == null) {
				ret = WeChatShare.shareWebpage(FzjhApplication.appContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC, 2);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinCollect();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * The three texts are replaced together, but only while at least one of them is empty. Once
	 * all three are non-empty, later calls change nothing.
	 */
	public static void WeiXin_setAboutLink(String wxLink,String wxTitle,String wxDesc){
		Log.w(TAG, "WeiXin_setAboutLink wxLink =  " + wxLink);
		if (TextUtils.isEmpty(SHARE_TEXT) || TextUtils.isEmpty(SHARE_TITLE) || TextUtils.isEmpty(SHARE_DESC)) {
			SHARE_TEXT = wxLink;
			SHARE_TITLE = wxTitle;
			SHARE_DESC = wxDesc;
		}
	}

	public static void WeiXin_SetCallback(int nCallback){
		Log.w(TAG, "WeiXin_SetCallback callback = " + nCallback);
		nWxCallback = nCallback;
	}

	public static void WeiXin_CallFunc(String ret) {
		Log.w(TAG, "WeiXin_CallFunc");
		JniNative.CallFunc(nWxCallback, ret);
	}

	/**
	 * Only the exact pair keyCode 6 and action 39 is handled. It triggers the activity's back
	 * handling through the main handler, which needs sActivity to be set.
	 */
	public static void platformProcessKeyEvent(int keyCode, int action) {
		Log.w(TAG, "platformProcessKeyEvent " + keyCode + " " + action);
		if (keyCode == 6 && action == 39) {
			FzjhApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					sActivity.onBackPressed();
				}
			});
		}
	}

	public static String getPackageName() {
		return FzjhApplication.appContext.getPackageName();
	}
	/**
	 * Returns the MD5 hex of the first signing certificate, or null when the package lookup fails.
	 */
	public static String getSignature() {
		String sig = null;

		try {
			PackageManager pm = FzjhApplication.appContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(FzjhApplication.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
			sig = AppUtil.md5Hex(pi.signatures[0].toByteArray());
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return sig;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	/**
	 * False without an activity.
	 */
	public static boolean isEnableMultipleTouch() {
		Log.d(TAG, "isEnableMultipleTouch");
		return sActivity != null && sActivity.getGLSurfaceView().isMultipleTouchEnabled();
	}

	public static void setMultipleTouch(boolean isMT) {
		Log.d(TAG, "setMultipleTouch , " + isMT);
		if (sActivity != null) {
			sActivity.getGLSurfaceView().setMultipleTouchEnabled(isMT);
		}
	}

	public static Context getContext() {
		return FzjhApplication.appContext;
	}

	public static void setActivity(final AppActivity activity) {
		sActivity = activity;
	}

	/**
	 * Does nothing without an activity. Otherwise it posts a non-cancelable warning whose only
	 * button calls exit().
	 */
	public static void showDialogAndExit(final String message) {
		if (sActivity != null) {
			FzjhApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(sActivity, R.style.UpdateTheme);
					builder.setTitle("警告");
					builder.setMessage(message);
					builder.setCancelable(false);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.cancel();
							AndroidSdkProvider.exit();
						}
					});
					AlertDialog dlg = builder.create();
					dlg.show();
				}
			});
		}
	}

	/**
	 * Stops WatchService and MainService and broadcasts the CLEAR_ACTIVITY action. Returns false
	 * only when the application context is missing.
	 */
	public static boolean exit() {
		boolean ret;
		if (FzjhApplication.appContext != null) {
			ret = true;
			Intent serviceIntent = new Intent(FzjhApplication.appContext, WatchService.class);
			FzjhApplication.appContext.stopService(serviceIntent);
			serviceIntent = new Intent(FzjhApplication.appContext, MainService.class);
			FzjhApplication.appContext.stopService(serviceIntent);
			Intent intent = new Intent("com.dorrira.app.fzjh.CLEAR_ACTIVITY");
			FzjhApplication.appContext.sendBroadcast(intent);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Performs the same steps as exit() but uses the given activity as the context. Returns false
	 * for null.
	 */
	public static boolean exit(Activity activity) {
		boolean ret;
		if (activity != null) {
			ret = true;
			activity.stopService(new Intent(activity, WatchService.class));
			activity.stopService(new Intent(activity, MainService.class));
			activity.sendBroadcast(new Intent("com.dorrira.app.fzjh.CLEAR_ACTIVITY"));
		} else {
			ret = false;
		}
		return ret;
	}
}

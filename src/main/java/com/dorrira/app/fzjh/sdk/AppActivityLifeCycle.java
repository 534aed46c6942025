/*
 * Callback set the provider stores for both the app activity and the launcher activity: one method
 * per Activity lifecycle event plus back press and activity result, each given the activity.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * App Activity生命周期改变接口
 */
public interface AppActivityLifeCycle {
	void onCreate(Activity activity, Bundle bundle);
	void onNewIntent(Activity activity, Intent intent);
	void onRestart(Activity activity);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onDestroy(Activity activity);
	void onBackPressed(Activity activity);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

// Stand-in for the TalkingData game analytics SDK: logs each call, sends nothing.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static void init(Context context, String appId, String channel) {
		Log.i("TalkingDataGA", "init");
	}

	public static void onResume(Activity activity) {
		Log.i("TalkingDataGA", "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i("TalkingDataGA", "onPause");
	}
}

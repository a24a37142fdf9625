// Stand-in for the 360 game SDK's entry point (a sign-in and billing service), which no registry
// serves. It opens a screen by starting the given intent and keeps the callback; only finish(data),
// the 360 user closing that screen, answers it. Nothing is answered, let alone paid, before that.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static IDispatcherCallback sCallback = null;

	public static void init(Activity activity) {
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		sCallback = callback;
		context.startActivity(intent);
	}

	/** Hands the SDK's answer once to the callback kept last, which is forgotten first. */
	public static void finish(String data) {
		IDispatcherCallback callback = sCallback;
		sCallback = null;
		if (callback != null) {
			callback.onFinished(data);
		}
	}
}

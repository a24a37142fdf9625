// Stand-in for the 360 game SDK's callback, which no registry serves: the SDK's JSON answer to a screen.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}

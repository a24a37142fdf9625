// Stand-in for cocos2d-x's Lua-Java bridge, which no registry serves. There is no Lua engine here:
// each call is written to Android's log under the tag "Cocos2dxLuaJavaBridge", where the example and
// the tests read what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d(TAG, "call " + luaFunctionId + " " + value);
		// This stub always returns 0, where the cocos2d-x bridge returns what the Lua function
		// returned.
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "release " + luaFunctionId);
		return 0;
	}
}

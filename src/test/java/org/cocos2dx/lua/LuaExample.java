package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's Lua side: starts AppActivity as Android would, calls each entry of PlatformQh360
 * with its own Lua function handle, answers each SDK screen as the 360 user would, and prints what
 * each Lua function received. Run with: mvn -B -q test -Dtest=LuaExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {
	/**
	 * Joins every bridge log line since the last clear, then clears, so each job prints only what
	 * its own entry sent to Lua.
	 */
	private static void show(String job) {
		StringBuilder received = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			received.append(received.length() == 0 ? "" : ", ").append(item.msg);
		}
		ShadowLog.clear();
		System.out.println(job + ": Lua received " + received);
	}

	@Test
	public void playTheLuaSide() {
		// setup() runs onCreate, so PlatformQh360 holds the activity before any entry below is
		// called.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		PlatformQh360.Qh360Login(1);
		// Lua hears nothing until finish stands in for the user closing the screen.
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"token-a\"}}");
		show("log in");

		PlatformQh360.Qh360SwitchAccount(2);
		Matrix.finish("{\"errno\":0,\"data\":{\"access_token\":\"token-b\"}}");
		show("switch account");

		// The user closes the pay screen: nothing is paid.
		PlatformQh360.Qh360Pay(3, "https://game.test/notify", "token-b", "360uid", "order-1", 6, 10,
				"gems", "gems-60", "player", 42);
		Matrix.finish("{\"error_code\":-1,\"error_msg\":\"closed by user\"}");
		show("pay");

		PlatformQh360.Qh360Logout(4);
		Matrix.finish("{\"which\":2,\"label\":\"exit\"}");
		show("log out");

		// Drops the screens opened so far, so the next started activity read below is the forum's.
		shadowOf(activity).clearNextStartedActivities();
		PlatformQh360.Qh360OpenBBS();
		System.out.println("forum: screen " + shadowOf(activity).getNextStartedActivity()
				.getIntExtra("function_code", 0) + " opened");

		PlatformQh360.Qh360DoAntiAddictionQuery(6, "360uid", "token-b");
		// Status 2 is not 0, so no registration screen is opened after this answer.
		Matrix.finish("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}");
		show("anti-addiction");
	}
}

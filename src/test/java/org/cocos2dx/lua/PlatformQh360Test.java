/*
 * Drives each PlatformQh360 entry point inside a Robolectric-built AppActivity and checks two
 * things: the SDK screen intent it starts, and what Lua received. Matrix.finish plays the 360 user
 * closing that screen, handing a JSON answer once to the last callback kept. The bridge logs each
 * Lua call and release, and lua() reads then clears that log. Tests therefore keep one order: call
 * the entry, inspect screen(), then finish, then lua().
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformQh360Test {
	/**
	 * Successful answer: errno 0 plus data.access_token, which Lua is expected to receive as
	 * "success|tok".
	 */
	private static final String TOKEN = "{\"errno\":0,\"data\":{\"access_token\":\"tok\"}}";

	private AppActivity activity;

	@Before
	public void start() {
		// setup() runs onCreate, so PlatformQh360.init has seen this activity before any test
		// body.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** The screen the SDK was asked to open, checked to be its ContainerActivity. */
	private Intent screen(int functionCode) {
		// Each call consumes one started intent, so a second screen() checks the next screen, and
		// it fails if none was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		// Default 0 makes a missing function_code fail rather than match.
		assertEquals(functionCode, intent.getIntExtra("function_code", 0));
		return intent;
	}

	/** What Lua received since the last call, as the bridge logged it. */
	private List<String> lua() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		// Clearing keeps each result to calls since the last lua(); without it, later assertions
		// would include earlier calls.
		ShadowLog.clear();
		return calls;
	}

	private void pay(String answer) {
		PlatformQh360.Qh360Pay(3, "https://game.test/notify", "tok", "360uid", "order-1", 6, 10,
				"gems", "gems-60", "player", 42);
		Matrix.finish(answer);
	}

	@Test
	public void startKeepsTheActivity() {
		assertSame(activity, PlatformQh360.mAppActivity);
	}

	@Test
	public void loginOpensScreen257AndAnswersTheToken() {
		PlatformQh360.Qh360Login(1);
		Intent intent = screen(257);
		// Each default is the opposite of the expected value, so a missing extra fails.
		assertFalse(intent.getBooleanExtra("screen_orientation", true));
		assertTrue(intent.getBooleanExtra("login_bg_transparent", false));
		Matrix.finish(TOKEN);
		assertEquals(List.of("call 1 success|tok", "release 1"), lua());
	}

	@Test
	public void loginWithoutTokenFailsAndACancelGivesLuaNothing() {
		PlatformQh360.Qh360Login(1);
		// errno 0 without a token still gives Lua a "fail" call before the release.
		Matrix.finish("{\"errno\":0,\"data\":{}}");
		assertEquals(List.of("call 1 fail", "release 1"), lua());
		PlatformQh360.Qh360Login(1);
		Matrix.finish("{\"errno\":-1}");
		PlatformQh360.Qh360Login(1);
		Matrix.finish("{\"data\":{\"access_token\":\"tok\"}}");
		// A nonzero errno, or no errno at all, gives only the release: Lua's function is freed
		// without being called.
		assertEquals(List.of("release 1", "release 1"), lua());
	}

	@Test
	public void switchAccountOpensScreen258AndAnswersTheToken() {
		PlatformQh360.Qh360SwitchAccount(2);
		screen(258);
		Matrix.finish(TOKEN);
		assertEquals(List.of("call 2 success|tok", "release 2"), lua());
	}

	@Test
	public void payOpensScreen1025WithTheOrder() {
		pay("{\"error_code\":0,\"error_msg\":\"paid\"}");
		Intent intent = screen(1025);
		// The pay() inputs 6 and 10 are expected to appear as amount "600" and rate "10".
		assertEquals("600", intent.getStringExtra("amount"));
		assertEquals("10", intent.getStringExtra("rate"));
		assertEquals("order-1", intent.getStringExtra("app_order_id"));
		assertEquals("https://game.test/notify", intent.getStringExtra("notify_uri"));
		assertEquals("42", intent.getStringExtra("app_user_id"));
		assertEquals("天天挂机", intent.getStringExtra("app_name"));
		assertEquals("a", intent.getStringExtra("app_ext_1"));
		assertEquals("b", intent.getStringExtra("app_ext_2"));
		assertEquals(List.of("call 3 0|paid", "release 3"), lua());
	}

	@Test
	public void payMapsItsErrorCodesAndDropsABadAnswer() {
		pay("{\"error_code\":-1,\"error_msg\":\"closed\"}");
		pay("{\"error_code\":-2,\"error_msg\":\"busy\"}");
		// Together with "0|paid" above: error_code 0 gives 0, -1 gives 2, -2 gives 3.
		assertEquals(List.of("call 3 2|closed", "release 3", "call 3 3|busy", "release 3"), lua());
		// An answer lacking error_msg calls nothing; only the release is logged.
		pay("{\"error_code\":0}");
		assertEquals(List.of("release 3"), lua());
	}

	@Test
	public void logoutOpensScreen2050AndAnswersWhichAndLabel() {
		PlatformQh360.Qh360Logout(4);
		screen(2050);
		Matrix.finish("{\"which\":2,\"label\":\"exit\"}");
		assertEquals(List.of("call 4 2|exit", "release 4"), lua());
	}

	@Test
	public void forumOpensScreen2049() {
		PlatformQh360.Qh360OpenBBS();
		screen(2049);
	}

	@Test
	public void antiAddictionSendsTheStatusAndOnlyStatus0OpensRegistration() {
		PlatformQh360.Qh360DoAntiAddictionQuery(7, "360uid", "tok");
		Intent intent = screen(2052);
		assertEquals("360uid", intent.getStringExtra("qihoo_user_id"));
		assertEquals("tok", intent.getStringExtra("access_token"));
		Matrix.finish("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}");
		// Status 2 is passed to Lua and opens no further screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(List.of("call 7 2", "release 7"), lua());

		PlatformQh360.Qh360DoAntiAddictionQuery(7, "360uid", "tok");
		screen(2052);
		Matrix.finish("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		// Status 0 also opens screen 260, carrying the same user id.
		assertEquals("360uid", screen(260).getStringExtra("qihoo_user_id"));
		assertEquals(List.of("call 7 0", "release 7"), lua());
	}

	@Test
	public void antiAddictionGivesLuaNothingOnAnErrorOrAnEmptyRet() {
		PlatformQh360.Qh360DoAntiAddictionQuery(7, "360uid", "tok");
		// A nonzero error_code, or an empty ret array, gives only the release.
		Matrix.finish("{\"error_code\":1,\"content\":{\"ret\":[{\"status\":2}]}}");
		PlatformQh360.Qh360DoAntiAddictionQuery(7, "360uid", "tok");
		Matrix.finish("{\"error_code\":0,\"content\":{\"ret\":[]}}");
		assertEquals(List.of("release 7", "release 7"), lua());
	}
}

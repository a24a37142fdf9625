/*
 * Bridges Lua game code to the Qihoo 360 game-center SDK for login, account switching, payment,
 * logout, the forum, an anti-addiction query and real-name registration. After Matrix.init, each
 * request is built as an explicit Intent aimed at ContainerActivity, whose Bundle carries a
 * function_code plus call-specific fields, and is handed to Matrix.execute or
 * Matrix.invokeActivity. Where a Lua handle is passed in, the SDK's JSON reply arrives in an
 * IDispatcherCallback, which turns it into a plain or pipe-separated string for that Lua function
 * and then releases the handle. init must run before either login entry, because the login path
 * posts to the activity it stores.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformQh360
{
	// 应用名称
	private final static String APP_NAME = "天天挂机";
	// 授权码关键字
	private final static String AUTH_CODE = "code";
	
	/**
	 * Set only by init and read only by doLoginQh360; the other requests use
	 * AppActivity.getContext() instead.
	 */
	static Activity mAppActivity=null;
	
	/**
	 * Stores the activity for later login calls and initializes the SDK with it; doLoginQh360
	 * dereferences mAppActivity, so calling Qh360Login or Qh360SwitchAccount before this throws
	 * NullPointerException.
	 */
	public static void init(Activity mainActivity)
	{
		mAppActivity=mainActivity;
		//初始化调用
		Matrix.init(mainActivity);
	}
	
	public static void Qh360Login(final int luaFunc)
	{
		Log.d("guaji", "Qh360Login");
		// 是否设置为横屏,false为竖屏,true为横屏
		Intent intent = getIntent(false, true, 257);
        doLoginQh360(luaFunc,intent);
	}
	
	/**
	 * Runs the same login flow and result handling as Qh360Login; only the function_code differs,
	 * 258 instead of 257.
	 */
	public static void Qh360SwitchAccount(final int luaFunc)
	{
		Log.d("guaji", "Qh360SwitchAccount");
		Intent intent = getIntent(false, true, 258);
        doLoginQh360(luaFunc,intent);
	}
	
	/**
	 * Shared builder for the login, switch-account, logout and forum requests; every caller passes
	 * portrait (false) and a transparent background (true), so only function_code varies among
	 * them.
	 */
	private static Intent getIntent(boolean isLandScape, boolean isBgTransparent, int type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putInt("function_code", type);
        Intent intent = new Intent(AppActivity.getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
	
	private static void doLoginQh360(final int luaFunc,final Intent intent)
	{
		// Matrix.execute is posted to the stored activity's UI thread, so the SDK call runs there
		// whatever thread the Lua bridge calls from.
		mAppActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				Matrix.execute(mAppActivity, intent, new IDispatcherCallback(){
					@Override
					public void onFinished(String data) {
						// On a cancel the Lua function is not called. Every other result calls it
						// exactly once. It is released either way.
						if(!isCancelLogin(data)){
							// A reply that is not a cancel but lacks data.access_token, or is not
							// JSON at all, yields null here and Lua gets "fail";
							// {"errno":0,"data":{"access_token":"t"}} gives "success|t".
							String accessToken = parseAccessTokenFromLoginResult(data);
							Log.d("Qh360login", "parseAuthorizationCode=" + accessToken);
							if(accessToken!=null)
							{
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "success|"+accessToken);
							}
							else
							{
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "fail");
							}
						}
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
					}
				});
			}
		});
	}
	
	/**
     * 从登录回调信息里面解析出access token的值
     *
     * @param loginRes 登录回调信息
     * @return 返回access token
     */
    static String parseAccessTokenFromLoginResult(final String loginRes) {
        // Any failure, whether bad JSON, a missing "data" object or a missing "access_token", is
        // caught below, so the method returns null rather than throwing.
        String accessToken = null;
        try {
            JSONObject jsonObject = new JSONObject(loginRes);
            JSONObject dataObj= jsonObject.getJSONObject("data");
            accessToken = dataObj.getString("access_token"); // token
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return accessToken;
    }
	
	/**
     * 判断是否取消登录
     *
     * @param data 登录返回信息
     * @return true意味着取消
     */
    static boolean isCancelLogin(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// optInt defaults to -1, so an object with no errno counts as a cancel just like errno
			// -1; {} returns true, {"errno":0} returns false.
			if (jsonObject.optInt("errno", -1) == -1) {
	            return true;
	        }
		} catch (Exception e) {
		}
        // Unparseable input reaches here through the swallowed exception, so it is treated as not
        // cancelled and the login caller reports "fail".
        return false;
    }
	
	public static void Qh360Pay(
			final int luaFunc,
			final String notifyUrl,
			final String access_token,
			final String QhUid,
			final String appOrderId,
			final int moneyAmount,
			final int exchangeRate,
			final String productName,
			final String productId,
			final String appUserName,
			final int appUserId
			)
	{
		// The amount is sent as the string of moneyAmount times 100, e.g. 6 becomes "600"; this is
		// int arithmetic, so values above Integer.MAX_VALUE / 100 wrap.
		Intent intent = getPayIntent(access_token, QhUid, appOrderId, String.valueOf(moneyAmount*100), String.valueOf(exchangeRate), productName, productId,notifyUrl, appUserName,String.valueOf(appUserId));
        // getPayIntent sets no function_code or background flag, so both are added here after its
        // Bundle is attached.
        intent.putExtra("function_code", 1025);
        intent.putExtra("login_bg_transparent", true);
        // Unlike login, this is invoked directly on the calling thread with
        // AppActivity.getContext(), not posted to the UI thread.
        Matrix.invokeActivity(AppActivity.getContext(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d("qh360 pay", "mPayCallback, data is " + data);
                
                try {
					JSONObject jsonRes = new JSONObject(data);  
					// getInt and getString throw if either key is missing, which skips the Lua
					// call.
					int   errorCode = jsonRes.getInt("error_code");  
					String errorMsg = jsonRes.getString("error_msg");  
					// 将错误码 -1、-2 分别转为 2、3 传回游戏
					if( errorCode == -1 )
					{
						// Only -1 and -2 are remapped; any other code passes unchanged, so
						// {"error_code":-1,"error_msg":"m"} reaches Lua as "2|m" and error_code 0
						// as "0|...".
						errorCode = 2;
					}
					else if( errorCode == -2 )
					{
						errorCode = 3;
					}
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, String.valueOf(errorCode)+"|"+errorMsg);
					// On a JSON error the Lua function is not called. It is released either way.
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                
            }
		});
	}
	
	/**
	 * Every order field goes into the Bundle as a string, alongside the fixed APP_NAME, portrait
	 * orientation and the fixed extension values "a" and "b".
	 */
	private static Intent getPayIntent(String access_token,String QhUid,String appOrderId,String moneyAmount,String exchangeRate,String productName,String productId,String notifyUrl,String appUserName,String appUserId)
	{
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", false);
        bundle.putString("access_token", access_token);
        bundle.putString("qihoo_user_id", QhUid);
        bundle.putString("amount", moneyAmount);
        bundle.putString("rate", exchangeRate);
        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", notifyUrl);
        bundle.putString("app_name", APP_NAME);
        bundle.putString("app_user_name", appUserName);
        bundle.putString("app_user_id", appUserId);
        bundle.putString("app_ext_1", "a");
        bundle.putString("app_ext_2", "b");
        bundle.putString("app_order_id", appOrderId);// 订单ID
        Intent intent = new Intent(AppActivity.getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
	}
	
	/**
	 * Sends function_code 2050 through the shared builder and relays the SDK's which and label
	 * values to Lua.
	 */
	public static void Qh360Logout(final int luaFunc)
	{
		Intent intent = getIntent(false, true, 2050);
        Matrix.invokeActivity(AppActivity.getContext(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
					JSONObject jsonOb = new JSONObject(data);
					// Lua receives "which|label" only when both keys are present. The Lua function
					// is released either way.
					int which = jsonOb.getInt("which");
					String label = jsonOb.getString("label");
					// For example {"which":1,"label":"x"} reaches Lua as "1|x".
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, String.valueOf(which)+"|"+label);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
	}
	
	/**
	 * Takes no Lua handle and passes a null callback, so nothing is reported back to the game.
	 */
	public static void Qh360OpenBBS() {
        Intent intent = getIntent(false, true, 2049);
        Matrix.invokeActivity(AppActivity.getContext(), intent, null);
	}
	
	// 防沉迷查询
	public static void Qh360DoAntiAddictionQuery(final int luaFunc,String qihooUserId,String accessToken) {
        // The request carries only the token and user id; on success Lua receives the first
        // entry's status as a decimal string.
        Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
        Matrix.execute(AppActivity.getContext(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d("demo,anti-addiction query result = ", data);
                // error_code为0表示查询成功
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject resultJson = new JSONObject(data);
                        final int errorCode = resultJson.getInt("error_code");
                        // An empty data string or a non-zero error_code skips the Lua call, but
                        // the handle is still released below.
                        if (errorCode == 0) {
                            //查询成功，处理返回数据
                            JSONArray retData = resultJson.getJSONObject("content").getJSONArray("ret");
                            Log.d("AntiAddition", "ret data = " + retData);
                            // Only the first entry of "ret" is read. An empty array throws
                            // JSONException, which is caught, and Lua is not called. The Lua
                            // function is released on every path.
                            int status = retData.getJSONObject(0).getInt("status");
                            // When status is 0 the registration screen is launched and Lua still
                            // receives "0" straight away, without waiting, since the registration
                            // callback does nothing.
                            Log.d("AntiAddition", "status = " + status);
                            if(status == 0)
                            {
                            	// status为0时提示玩家实名注册
                            	doSdkRealNameRegister(false, true, qihooUserId);
                            }
                            // status作为状态参数传回游戏
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, String.valueOf(status));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            }
        });
	}
	
	/**
	 * Unlike getIntent, sets no orientation or background flag, only the token, the user id and
	 * function_code 2052.
	 */
	private static Intent getAntiAddictionIntent(String qihooUserId,String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(AppActivity.getContext(), ContainerActivity.class);
        //intent类型为显式intent
        intent.putExtras(bundle);
        return intent;
	}
	
	/**
     * 实名注册
     */
    protected static void doSdkRealNameRegister(
    		final boolean isLandScape, final boolean isBgTransparent,final String qihooUserId
    		) {
        Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransparent, qihooUserId);

        // The callback body is empty, so the registration result is discarded and nothing reaches
        // Lua.
        Matrix.invokeActivity(AppActivity.getContext(), intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	
            }
        });
    }

    /**
     * Same layout as getIntent plus qihoo_user_id, with function_code fixed at 260.
     */
    private static Intent getRealNameRegisterIntent(
    		final boolean isLandScape, 
    		final boolean isBgTransparent,
    		final String qihooUserId
    		) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putInt("function_code", 260);
        Intent intent = new Intent(AppActivity.getContext(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}

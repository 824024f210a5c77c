/*
 * Hosts the game and bridges it to a platform SDK for initialisation, login, account switching,
 * logout, payment, exit and player-statistics reporting. Public methods are the game's entry
 * points: they turn JSON arguments into the SDK's parameter maps and call it, while the single
 * callback object registered in initSdk turns each SDK outcome into a JSON event sent through
 * UnityEventManager. Player details from userInit are kept in a map that the role reporting
 * methods reuse and partly update. Lifecycle, intent, configuration, result and permission
 * callbacks are forwarded to the SDK after the base class has handled them.
 */
package com.normeren.petbeast;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.torvato.open.interfaces.TorvatoCallback;
import com.torvato.sdk.m.IFoxMsdk;
import com.torvato.sdk.m.IFoxMsdkCallback;
import com.torvato.sdk.m.model.constant.MsdkConstant;
import com.lormetra.djsdk.BaseActivity;
import com.lormetra.djsdk.common.UnityEventManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends BaseActivity
{
	/**
	 * Event names the game listens for; each success or failure of the matching SDK operation is
	 * sent under one of them with a "result" of SUCCESS or FAILED.
	 */
	private static final String EVENT_PLATFORM_SDK_INIT   = "event_platform_sdk_init";
	private static final String EVENT_PLATFORM_SDK_LOGIN  = "event_platform_sdk_login";
	private static final String EVENT_PLATFORM_SDK_LOGOUT = "event_platform_sdk_logout";
	private static final String EVENT_PLATFORM_SDK_PAY    = "event_platform_sdk_pay";
	private static final String EVENT_PLATFORM_SDK_RELOGIN    = "event_platform_sdk_relogin";
	private static final String EVENT_PLATFORM_SDK_KEY_BACK    = "event_platform_sdk_key_back";

	private final String GAME_KEY = "YOUR_GAME_KEY";

	//init state
	private final int SUCCESS = 1;
	private final int FAILED = 0;
	
	/**
	 * HANDLE_NONE and FAILED are both 0, so after a failed init getSDKInitState returns the same
	 * value as before any attempt and initSdk may be called again.
	 */
	private final int HANDLE_NONE = 0;
	private final int HANDLING = 1;
	private final int HANDLE_COMPLETE = 2;
	private int mInitSDKState = HANDLE_NONE;

	private boolean mIsDestroyed = false;

	/**
	 * Holds the player details shared by userInit and every role reporting method.
	 */
	private HashMap<String, String> playerInfo = new HashMap<String, String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		Log.i("AppActivity", "============= onCreate");
		
		//设置横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * 游戏启动，对SDK各功能进行初始化设置，以完成正常登陆等其他功能。
	 */
	public void initSdk(final String args)
	{
		// Ignores a call while an init is pending; once it completes or fails the guard no longer
		// applies, so a later call runs init again.
		if(HANDLING == mInitSDKState) {
			Log.i("AppActivity", "============= onCreate is handling " + args);
			return;
		}
		mInitSDKState = HANDLING;
		Log.i("AppActivity", "============= onCreate " + args);
		IFoxMsdk.getInstance().doInit(this, args, new IFoxMsdkCallback()
		{
			@Override
			public void onInitSuccess()
			{
				Log.i("AppActivity", "============= onInitSuccess");
				mInitSDKState = HANDLE_COMPLETE;
				try {
					JSONObject json = new JSONObject();
					json.put("result", SUCCESS);
					json.put("reason", "");
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_INIT, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onInitFail(String error)
			{
				Log.i("AppActivity", "============= onInitFail" + error);
				mInitSDKState = FAILED;
				showToast("SDK初始化失败");

				try {
					JSONObject json = new JSONObject();
					json.put("result", FAILED);
					json.put("reason", error);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_INIT, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoginSuccess(Bundle bundle)
			{
				Log.i("AppActivity", "============= onLoginSuccess");
				try {
					JSONObject json = new JSONObject();
					json.put("result", SUCCESS);
					// Missing bundle keys give null, which JSONObject.put treats as removing the
					// key, so the event then simply lacks that field.
					json.put("token", bundle.getString("token"));
					json.put("nickname", bundle.getString("nickname"));
					json.put("headurl", bundle.getString("headurl"));
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_LOGIN, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoginFail(String error)
			{
				Log.i("AppActivity", "============= onLoginSuccess" + error);
				// A user cancel is reported with reason "cancelLogin" and no toast; other errors
				// show a toast and pass the SDK's error text through unchanged.
				if (MsdkConstant.CALLBACK_LOGIN_CANCEL.equals(error))
				{
					error = "cancelLogin";
				}
				else
				{
					showToast("登录失败:\n" + error);
				}
				try {
					JSONObject json = new JSONObject();
					json.put("result", FAILED);
					json.put("reason", error);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_LOGIN, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onUserSwitchSuccess(Bundle bundle)
			{
				Log.i("AppActivity", "============= onUserSwitchSuccess");
				try {
					JSONObject json = new JSONObject();
					json.put("result", SUCCESS);
					json.put("token", bundle.getString("token"));
					json.put("nickname", bundle.getString("nickname"));
					json.put("headurl", bundle.getString("headurl"));
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_RELOGIN, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPaySuccess(Bundle bundle)
			{
				Log.i("AppActivity", "============= onPaySuccess");
				try {
					JSONObject json = new JSONObject();
					json.put("result", SUCCESS);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_PAY, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPayFail(String error)
			{
				Log.i("AppActivity", "============= onPayFail" + error);
				// The toast wording depends on the error, but the event always carries the SDK's
				// original error text as its reason.
				if (MsdkConstant.CALLBACK_PAY_CANCEL.equals(error))
				{
					Toast.makeText(AppActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
				}
				else if (MsdkConstant.CALLBACK_PAY_FAIL.equals(error))
				{
					Toast.makeText(AppActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(AppActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				try {
					JSONObject json = new JSONObject();
					json.put("result", FAILED);
					json.put("reason", error);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_PAY, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onUserSwitchFail(String error)
			{
				Log.i("MainActivity", "============= onUserSwitchFail" + error);
				// Mirrors the login failure path, reporting a cancel as "cancelSwitch" on the
				// relogin event.
				if (MsdkConstant.CALLBACK_SWITCH_CANCEL.equals(error))
				{
					error = "cancelSwitch";
				}
				else
				{
					showToast("切换失败:\n" + error);
				}
				
				try {
					JSONObject json = new JSONObject();
					json.put("result", FAILED);
					json.put("reason", error);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_RELOGIN, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onExitGameSuccess()
			{
				Log.i("AppActivity", "============= onExitGameSuccess");
				AppActivity.this.finish();
				// After finishing the activity the process is ended outright with System.exit.
				System.exit(1);
			}

			@Override
			public void onExitGameFail() {
				Log.i("AppActivity", "============= onExitGameFail");
			}
			
			@Override
			public void onLogoutSuccess()
			{
				Log.i("AppActivity", "============= onLogoutSuccess");
				// A successful logout immediately opens the SDK login again, before the logout
				// event is dispatched to the game.
				IFoxMsdk.getInstance().userLogin(AppActivity.this);
				try {
					JSONObject json = new JSONObject();
					json.put("result", SUCCESS);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_LOGOUT, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLogoutFail(String error)
			{
				Log.i("AppActivity", "============= onLogoutFail" + error);
				try {
					JSONObject json = new JSONObject();
					json.put("result", FAILED);
					json.put("reason", error);
					UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_LOGOUT, json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 跳转到应用市场
	 */
	public void jumpToDownload() {
		Log.i("AppActivity", "======JumpToDownload======= ");
		try {
			JSONObject intent = new JSONObject();
			// Sends a module and event name to the SDK's generic handler; only a reply code of 2
			// is logged, and other codes are ignored.
			intent.putOpt(TorvatoCallback.MODULE_NAME, "channel_taptap");
			intent.putOpt(TorvatoCallback.EVENT_NAME, "updateGameAndFailToWebInTapTap");
			IFoxMsdk.getInstance().handle(this, intent, new TorvatoCallback() {

				@Override
				public void callback(JSONObject args) {
					int code = args.optInt(ARGS_CODE);
					if (code == 2) {
						Log.i("AppActivity", "======JumpToDownload======= failed !");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i("AppActivity", "============= onStart");
		// Each lifecycle override lets the base class run first and then forwards the same call to
		// the SDK.
		IFoxMsdk.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("AppActivity", "============= onRestart");
		IFoxMsdk.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("AppActivity", "============= onResume");
		IFoxMsdk.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("AppActivity", "============= onPause");
		IFoxMsdk.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("AppActivity", "============= onStop");
		IFoxMsdk.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("AppActivity", "============= onDestroy");
		IFoxMsdk.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("AppActivity", "============= onNewIntent");
		IFoxMsdk.getInstance().onNewIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("AppActivity", "============= onConfigurationChanged");
		IFoxMsdk.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("AppActivity", "============= onActivityResult");
		IFoxMsdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("AppActivity", "============= onRequestPermissionsResult");
		IFoxMsdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLowMemory() {
		Log.i("AppActivity", "============= onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("AppActivity", "============= onTrimMemory");
		super.onTrimMemory(level);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("AppActivity", "============= onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed and handed to the game as an event, so the default back
		// handling never runs; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			try {
				UnityEventManager.dispatchEvent(EVENT_PLATFORM_SDK_KEY_BACK);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	/**
	 * Expects all fourteen string fields; getString throws on the first missing one, and since the
	 * map was cleared first it keeps only the fields copied before that, e.g. only the server id
	 * and name when "roleId" is absent.
	 */
	public void userInit(String args){
		Log.i("AppActivity", "============= userInit:" + args);
		try {
			JSONObject json = new JSONObject(args);
			playerInfo.clear();
			playerInfo.put(MsdkConstant.SUBMIT_SERVER_ID, json.getString("serverId"));
			playerInfo.put(MsdkConstant.SUBMIT_SERVER_NAME, json.getString("serverName"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_ID, json.getString("roleId"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_NAME, json.getString("playerName"));
			playerInfo.put(MsdkConstant.SUBMIT_TIME_CREATE, json.getString("createTime"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_VIP, json.getString("vipLevel"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_FIGHTVALUE, json.getString("fightPower"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_LEVEL, json.getString("roleLevel"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_NAME_OLD, json.getString("oldName"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_GENDER, json.getString("gender"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_BALANCE, json.getString("balance"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_PROFESSION, json.getString("career"));
			playerInfo.put(MsdkConstant.SUBMIT_ROLE_PARTYNAME, json.getString("partyName"));
			playerInfo.put(MsdkConstant.SUBMIT_EXTRA, json.getString("extra"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public void userLogin(){
			IFoxMsdk.getInstance().userLogin(this);
	}
	
	/**
	 * 切换账号
	 */
	public void userSwitch(){
			IFoxMsdk.getInstance().userSwitch(this);
	}
	
	public void doExitGame()
	{
		IFoxMsdk.getInstance().doExitGame(this);
	}
	
	/**
	 * 退出登录
	 */
	public void userLogout(){
		IFoxMsdk.getInstance().userLogout(this);
	}

	/**
	 * 统计-进入游戏，要在角色登录进入时调用，统计时使用的。
	 */
	public void roleEnterGame(){
		// Reports whatever userInit and later role updates last stored in playerInfo.
		IFoxMsdk.getInstance().roleEnterGame(playerInfo);
	}

	/**
	 * 统计-创建角色，要在角色创建时调用，统计时使用的。
	 */
	public void roleCreate(){
		IFoxMsdk.getInstance().roleCreate(playerInfo);
	}

	/**
	 * 统计-升级，要在用户升级时调用，统计时使用的。
	 */
	public void roleLevelUp(String roleLevel){
		// Updating the stored map means every later report also carries the new level.
		playerInfo.put(MsdkConstant.SUBMIT_ROLE_LEVEL, roleLevel);
		IFoxMsdk.getInstance().roleLevelUp(playerInfo);
	}

	/**
	 * 统计-角色改名，要在用户改名时调用，统计时使用的。
	 */
	public void roleChangeName(String roleName, String originName){
		playerInfo.put(MsdkConstant.SUBMIT_ROLE_NAME, roleName);
		// Keeps both the new and the previous name in the shared map for this and later reports.
		playerInfo.put(MsdkConstant.SUBMIT_ROLE_NAME_OLD, originName);
		IFoxMsdk.getInstance().roleChangeName(playerInfo);
	}

	/**
	 * 充值
	 */
	public void userPay(String args){
		Log.i("AppActivity", "============= userInit:" + args);
		try {
			JSONObject json = new JSONObject(args);

			// Builds a fresh map for each payment; any of the nine fields missing throws, so no
			// payment is started and no pay event is sent.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(MsdkConstant.PAY_MONEY, json.getString("money"));
			params.put(MsdkConstant.PAY_ORDER_NO, json.getString("orderNo"));
			params.put(MsdkConstant.PAY_ORDER_NAME, json.getString("orderName"));
			params.put(MsdkConstant.PAY_ORDER_EXTRA, json.getString("orderExtra"));
			params.put(MsdkConstant.PAY_ROLE_ID, json.getString("roleId"));
			params.put(MsdkConstant.PAY_ROLE_NAME, json.getString("roleName"));
			params.put(MsdkConstant.PAY_ROLE_LEVEL, json.getString("roleLevel"));
			params.put(MsdkConstant.PAY_SERVER_ID, json.getString("serverId"));
			params.put(MsdkConstant.PAY_SERVER_NAME, json.getString("serverName"));
			IFoxMsdk.getInstance().userPay(AppActivity.this, params);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isPushInitSuccess() {
		// Always reports that push initialisation has not succeeded.
		return false;
	}
	
	@Override
	public int getSDKInitState() {
		// Returns 0 before any init or after a failure, 1 while an init is pending and 2 after
		// success.
		return mInitSDKState;
	}

	protected void showToast(String msg) {
		Toast.makeText(AppActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
}

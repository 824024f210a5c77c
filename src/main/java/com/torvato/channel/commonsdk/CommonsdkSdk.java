/*
 * Connects the CommonSdk singleton to the PlatformCore contract. Each m* entry point calls its
 * super method, logs, and then hands off to a private detail method or straight to CommonSdk.
 * Initialization registers one CommonSdkCallback whose handlers record init, login and switch
 * state in the boolean fields and forward results to getPlatformCallBack(). A platform login token
 * is not reported to the game directly: checkToken first sends it through MReqPublic, and only
 * that result becomes login success. mInit must run before anything else, because it stores the
 * Activity that every later CommonSdk call receives.
 */
package com.torvato.channel.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.common.sdk.m.CommonSdk;
import com.common.sdk.m.CommonSdkCallback;
import com.torvato.open.utils.IiCc;
import com.torvato.sdk.framework.http.HttpCallBack;
import com.torvato.sdk.m.controller.PlatformCore;
import com.torvato.sdk.m.http.MReqPublic;
import com.torvato.sdk.m.interfaces.MLoginCallback;
import com.torvato.sdk.m.model.constant.MsdkConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonsdkSdk extends PlatformCore {
    /**
     * Prefix for log lines. sendLog adds it to any message that does not already start with it, so
     * callers that prepend it themselves do not get it twice.
     */
    private final String PlatformName = getClass().getSimpleName() + IiCc.ee("");
    /**
     * isPlatformSwitch is true from mUserSwitch until the next mUserLogin, and tells the token
     * callbacks whether a result belongs to a switch or a plain login. isPlatformInitSuccess gates
     * detailUserLogin. isLogin decides whether detailUserSwitch logs out first.
     */
    private boolean isLogin, isPlatformInitSuccess, isPlatformSwitch;
    /**
     * Replaced by the caller's map reference on every role submission; the role methods'
     * parameters of the same name shadow this field.
     */
    private HashMap<String, String> roleData = new HashMap<>();
    /**
     * Assigned only in mInit and null until then, so a lifecycle call such as mOnCreate made
     * earlier hands null to CommonSdk.
     */
    private Activity activity;

    // ***************************** Base *****************************
    public CommonsdkSdk() {
        isPlatformInitSuccess = false;
        isLogin = false;
        isPlatformSwitch = false;
    }

    @Override
    public void mInit(Context context) {
        super.mInit(context);
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        sendLog(PlatformName + IiCc.ee(""));
        // Registers the single callback through which every later init, login, switch, pay, exit
        // and logout result arrives.
        detailInit();
    }

    @Override
    public void mUserLogin(Context context) {
        super.mUserLogin(context);
        sendLog(PlatformName + IiCc.ee(""));
        // Cleared before logging in so the token check reports a plain login rather than a switch.
        isPlatformSwitch = false;
        detailUserLogin();
    }

    @Override
    public void mUserLogout(Context context) {
        super.mUserLogout(context);
        sendLog(PlatformName + IiCc.ee(""));
        detailUserLogout();
    }

    @Override
    public void mUserSwitch(Context context) {
        super.mUserSwitch(context);
        sendLog(PlatformName + IiCc.ee(""));
        // Set before detailUserSwitch so a token arriving afterwards is verified by checkToken and
        // reported as a switch.
        isPlatformSwitch = true;
        detailUserSwitch();
    }

    @Override
    public void mUserPay(Context context, HashMap<String, String> cchData) {
        super.mUserPay(context, cchData);
        sendLog(PlatformName + IiCc.ee(""));
        detailUserPay(cchData);
    }

    @Override
    public void mExitGame(Context context) {
        super.mExitGame(context);
        sendLog(PlatformName + IiCc.ee(""));
        detailExitGame();
    }


    // ***************************** Role Submit *****************************
    @Override
    public void mRoleCreate(HashMap<String, String> roleData) {
        super.mRoleCreate(roleData);
        sendLog(PlatformName + IiCc.ee(""));
        // Each role method passes its own type label. submitRoleData compares that label against
        // its branch chain to pick the CommonSdk call.
        submitRoleData(roleData, IiCc.ee(""));
    }

    @Override
    public void serverSelect(HashMap<String, String> roleData) {
        super.serverSelect(roleData);
        sendLog(PlatformName + IiCc.ee(""));
        submitRoleData(roleData, IiCc.ee(""));
    }

    @Override
    public void mRoleEnterGame(HashMap<String, String> roleData) {
        super.mRoleEnterGame(roleData);
        sendLog(PlatformName + IiCc.ee(""));
        submitRoleData(roleData, IiCc.ee(""));
    }


    @Override
    public void mRoleUpgrade(HashMap<String, String> roleData) {
        super.mRoleUpgrade(roleData);
        sendLog(PlatformName + IiCc.ee(""));
        submitRoleData(roleData, IiCc.ee(""));
    }

    @Override
    public void mRoleUpdate(HashMap<String, String> roleData) {
        super.mRoleUpdate(roleData);
        sendLog(PlatformName + IiCc.ee(""));
        submitRoleData(roleData, IiCc.ee(""));
    }


    // ***************************** Activity Lifecycle *****************************
    @Override
    public void mOnCreate(Context context, Bundle bundle) {
        super.mOnCreate(context, bundle);
        // Uses the stored activity rather than the context argument, so this depends on mInit
        // having already run.
        CommonSdk.getInstance().onCreate(activity, bundle);
    }

    @Override
    public void mOnRestart() {
        super.mOnRestart();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onRestart();

    }

    @Override
    public void mOnStart() {
        super.mOnStart();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onStart();
    }

    @Override
    public void mOnResume() {
        super.mOnResume();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onResume();
    }

    @Override
    public void mOnPause() {
        super.mOnPause();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onPause();
    }

    @Override
    public void mOnStop() {
        super.mOnStop();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onStop();
    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onDestroy();

    }

    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void mOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.mOnRequestPermissionsResult(requestCode, permissions, grantResults);
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void mOnNewIntent(Intent intent) {
        super.mOnNewIntent(intent);
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void mOnConfigurationChanged(Configuration newConfig) {
        super.mOnConfigurationChanged(newConfig);
        sendLog(PlatformName + IiCc.ee(""));
        CommonSdk.getInstance().onConfigurationChanged(newConfig);
    }


    /**
     * This hook and the next three forward to CommonSdk without logging, unlike the hooks above.
     */
    @Override
    public void mOnBackPressed() {
        super.mOnBackPressed();
        CommonSdk.getInstance().onBackPressed();
    }

    @Override
    public void mOnWindowFocusChanged(boolean hasFocus) {
        super.mOnWindowFocusChanged(hasFocus);
        CommonSdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void mOnSaveInstanceState(Bundle outState) {
        super.mOnSaveInstanceState(outState);
        CommonSdk.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void mOnRestoreInstanceState(Bundle savedInstanceState) {
        super.mOnRestoreInstanceState(savedInstanceState);
        CommonSdk.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    // ***************************** Detail Control *****************************
    private void detailInit() {
        // The app id comes from the platform configuration under a fixed property key, and it is
        // passed to doInit together with the callback that stays registered for the life of the
        // SDK.
        String appId = getPlatformConfig().getPropOrigialValue(IiCc.ee(""));
        CommonSdk.getInstance().doInit(activity, appId, new CommonSdkCallback() {
            @Override
            public void onInitSuccess() {
                sendLog(IiCc.ee(""));
                // Setting this flag ends the retry loop in detailUserLogin.
                isPlatformInitSuccess = true;
                getPlatformCallBack().onInitSuccess();
            }

            @Override
            public void onInitFail(String error) {
                sendLog(IiCc.ee("") + error);
                isPlatformInitSuccess = false;
                getPlatformCallBack().onInitFail(error);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                sendLog(IiCc.ee(""));
                // If the bundle lacks the key, getString returns null and a null token goes into
                // the map. In either case, login success is reported only after checkToken's
                // server round trip, not here.
                String token = bundle.getString(IiCc.ee(""));
                HashMap<String, String> params = new HashMap<>();
                params.put(IiCc.ee(""), token);
                checkToken(params);
            }

            @Override
            public void onLoginFail(String error) {
                sendLog(IiCc.ee("") + error);
                getPlatformCallBack().onLoginFail(error);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                sendLog(IiCc.ee(""));
                String token = bundle.getString(IiCc.ee(""));
                // During a switch started by mUserSwitch, the new token is verified like a login.
                // Otherwise this path marks the user logged in and reports onLogoutSuccess to the
                // game.
                if (isPlatformSwitch) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(IiCc.ee(""), token);
                    checkToken(params);
                } else {
                    isLogin = true;
                    getPlatformCallBack().onLogoutSuccess();
                }
            }

            @Override
            public void onUserSwitchFail(String error) {
                sendLog(IiCc.ee("") + error);
                // Switch failures reach the game only when isPlatformSwitch is false.
                if (!isPlatformSwitch) {
                    getPlatformCallBack().onUserSwitchFail(error);
                }
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                sendLog(IiCc.ee("") + bundle);
                // The platform's result bundle is passed through to the game unchanged.
                getPlatformCallBack().onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String error) {
                sendLog(IiCc.ee("") + error);
                getPlatformCallBack().onPayFail(error);
            }

            @Override
            public void onExitGameSuccess() {
                sendLog(IiCc.ee(""));
                getPlatformCallBack().onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                sendLog(IiCc.ee(""));
                getPlatformCallBack().onExitGameFail();
            }

            @Override
            public void onLogoutSuccess() {
                sendLog(IiCc.ee(""));
                // Cleared so a later mUserSwitch takes the login branch instead of logging out
                // again.
                isLogin = false;
                getPlatformCallBack().onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String error) {
                sendLog(IiCc.ee("") + error);
                getPlatformCallBack().onLogoutFail(error);
            }
        });
    }


    /**
     * Needs a thread with a Looper, because the no-argument Handler binds to the calling thread's
     * Looper. Login waits for init by re-posting itself every 1000 ms. If init fails, the flag
     * stays false and the re-posting continues.
     */
    private void detailUserLogin() {
        if (isPlatformInitSuccess) {
            CommonSdk.getInstance().userLogin(activity);
        } else {
            // Retry until the platform SDK has finished initializing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    detailUserLogin();
                }
            }, 1000);
        }
    }

    private void detailUserLogout() {
        CommonSdk.getInstance().userLogout(activity);

    }

    private void detailUserSwitch() {
        // When logged in, a switch begins with a logout, and later results arrive with
        // isPlatformSwitch still true. When not logged in, the switch is just a login, but the
        // flag remains true, so checkToken reports the result as a switch.
        if (isLogin) {
            detailUserLogout();
        } else {
            detailUserLogin();
        }
    }

    private void detailUserPay(HashMap<String, String> mOrder) {
        try {
            // The whole order arrives as one JSON string under PAY_ORDER_CCH_DATA. Its fields are
            // copied into a new map keyed by CommonSdk's own constants. optString returns an empty
            // string for an absent field, so missing fields reach userPay empty instead of
            // failing.
            String cchData = mOrder.get(MsdkConstant.PAY_ORDER_CCH_DATA);
            // Text that is not valid JSON throws JSONException here, which the catch below turns
            // into a pay failure for the game.
            JSONObject jsObj = new JSONObject(cchData);
            HashMap<String, String> order = new HashMap<>();

            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_MONEY, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ORDER_NO, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ORDER_NAME, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ORDER_EXTRA, jsObj.optString(IiCc.ee("")));

            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ROLE_ID, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ROLE_NAME, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_ROLE_LEVEL, jsObj.optString(IiCc.ee("")));

            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_SERVER_ID, jsObj.optString(IiCc.ee("")));
            order.put(com.common.sdk.m.model.constant.MsdkConstant.PAY_SERVER_NAME, jsObj.optString(IiCc.ee("")));

            CommonSdk.getInstance().userPay(activity, order);

        } catch (Exception e) {
            e.printStackTrace();
            // The game always hears about a failed order, even though CommonSdk was never called.
            getPlatformCallBack().onPayFail(IiCc.ee(""));
        }
    }

    private void detailExitGame() {
        CommonSdk.getInstance().doExitGame(activity);
    }

    private void submitRoleData(HashMap<String, String> roleData, String submitType) {
        try {
            // The caller's map reference is kept and is not copied.
            this.roleData = roleData;
            sendLog(PlatformName + IiCc.ee("") + submitType + IiCc.ee("") + roleData.toString());
            // A missing, null or empty entry falls back to getValue's default. Lines that pass a
            // third argument choose their own fallback instead.
            String roleId = getValue(roleData, MsdkConstant.SUBMIT_ROLE_ID);
            String roleLevel = getValue(roleData, MsdkConstant.SUBMIT_ROLE_LEVEL);
            String roleName = getValue(roleData, MsdkConstant.SUBMIT_ROLE_NAME);
            String serverId = getValue(roleData, MsdkConstant.SUBMIT_SERVER_ID);
            String serverName = getValue(roleData, MsdkConstant.SUBMIT_SERVER_NAME);

            String roleCTime = getValue(roleData, MsdkConstant.SUBMIT_TIME_CREATE);
            String roleUpTime = getValue(roleData, MsdkConstant.SUBMIT_TIME_LEVELUP);
            String roleVip = getValue(roleData, MsdkConstant.SUBMIT_ROLE_VIP);
            String gameBalance = getValue(roleData, MsdkConstant.SUBMIT_ROLE_BALANCE, IiCc.ee(""));
            String roleParty = getValue(roleData, MsdkConstant.SUBMIT_ROLE_PARTYNAME, IiCc.ee(""));
            String sex = getValue(roleData, MsdkConstant.SUBMIT_ROLE_GENDER, IiCc.ee(""));
            String power = getValue(roleData, MsdkConstant.SUBMIT_ROLE_FIGHTVALUE, IiCc.ee(""));
            String careerName = getValue(roleData, MsdkConstant.SUBMIT_ROLE_PROFESSION, IiCc.ee(""));
            String extra = getValue(roleData, MsdkConstant.SUBMIT_EXTRA);

            // Translates from this framework's MsdkConstant keys, imported above, to CommonSdk's
            // keys, which are written out in full.
            HashMap<String, String> mData = new HashMap<String, String>();

            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_SERVER_ID, serverId);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_SERVER_NAME, serverName);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_ID, roleId);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_LEVEL, roleLevel);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_NAME, roleName);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_TIME_CREATE, roleCTime);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_TIME_LEVELUP, roleUpTime);

            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_GENDER, sex);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_VIP, roleVip);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_BALANCE, gameBalance);

            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_FIGHTVALUE, power);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_PROFESSION, careerName);
            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_PARTYNAME, roleParty);

            mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_EXTRA, extra);

            // Labels are compared in order and the first match wins. If a label matches no branch,
            // the data is built and logged but nothing is sent to CommonSdk.
            if (submitType.equals(IiCc.ee(""))) {
                CommonSdk.getInstance().roleCreate(mData);
            } else if (submitType.equals(IiCc.ee(""))) {
                CommonSdk.getInstance().roleEnterGame(mData);
            } else if (submitType.equals(IiCc.ee(""))) {
                CommonSdk.getInstance().roleLevelUp(mData);
            } else if (submitType.equals(IiCc.ee(""))) {
                // Only this branch adds the role's previous name to the outgoing map.
                String oldName = getValue(roleData, MsdkConstant.SUBMIT_ROLE_NAME_OLD, IiCc.ee(""));
                mData.put(com.common.sdk.m.model.constant.MsdkConstant.SUBMIT_ROLE_NAME_OLD, oldName);
                CommonSdk.getInstance().roleChangeName(mData);
            }

        } catch (Exception e) {
            // Any exception while building or submitting is printed and logged. Unlike pay, no
            // failure callback reaches the game.
            e.printStackTrace();
            sendLog(PlatformName + IiCc.ee(""));
        }
    }


    // ***************************** Common Interface *****************************
    private void checkToken(HashMap<String, String> loginData) {
        sendLog(IiCc.ee(""));
        // The token map is serialized by mapToJson and sent through MReqPublic.mLogin. The HTTP
        // response is handed to the inherited mLoginSuccess, whose callback decides the outcome.
        MReqPublic.mLogin(activity, mapToJson(loginData), new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                mLoginSuccess(response, new MLoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Set before reporting, so a later mUserSwitch logs out first.
                        // isPlatformSwitch tells the handler whether this verified token completes
                        // a login or a switch.
                        isLogin = true;
                        handleLoginAndSwitchCallbackBundle(isPlatformSwitch, bundle);
                    }

                    @Override
                    public void onSwitch() {

                    }

                    @Override
                    public void onFail(String error) {
                        // A rejected response leaves the user logged out, so the next switch goes
                        // straight to login.
                        isLogin = false;
                        handleLoginAndSwitchCallbackFail(isPlatformSwitch, error);
                    }
                });
            }

            @Override
            public void onFail(int i, String s) {
                // Only the message is forwarded; the integer code from the HTTP layer is dropped.
                isLogin = false;
                handleLoginAndSwitchCallbackFail(isPlatformSwitch, s);
            }
        }, false);
    }


    // Get the value of the key in the pay and role data
    private String getValue(Map<String, String> data, String key) {
        // The default comes from the same IiCc.ee call used for the labels.
        return getValue(data, key, IiCc.ee(""));
    }


    private String getValue(Map<String, String> data, String key, String defValue) {
        // Returns the stored value only when the map is non-null, contains the key and the value
        // is neither null nor empty. For example, a key mapped to null returns defValue, not null.
        if (data != null) {
            if (data.containsKey(key)) {
                String v = data.get(key);
                if (!TextUtils.isEmpty(v)) {
                    return v;
                } else {
                    return defValue;
                }
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    private int getIntValue(Map<String, String> data, String key) {
        return getIntValue(data, key, 0);
    }

    private int getIntValue(Map<String, String> data, String key, int defValue) {
        // Parses as long and then narrows. For example, "4294967297" parses to 4294967297L, and
        // the cast keeps the low 32 bits, giving 1.
        return (int) getLongValue(data, key, defValue);
    }

    private long getLongValue(Map<String, String> data, String key) {
        return getLongValue(data, key, 0);
    }

    private long getLongValue(Map<String, String> data, String key, long defValue) {
        if (data != null) {
            if (data.containsKey(key)) {
                String v = data.get(key);
                // A null or empty value returns defValue without attempting a parse.
                if (v != null && !TextUtils.isEmpty(v)) {
                    try {
                        // Text that is not a whole number, such as "12a" or "3.5", throws
                        // NumberFormatException, and the catch returns defValue.
                        return Long.parseLong(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return defValue;
                    }
                } else {
                    return defValue;
                }
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    private float getFloatValue(Map<String, String> data, String key) {
        return getFloatValue(data, key, 0);
    }

    private float getFloatValue(Map<String, String> data, String key, float defValue) {
        // Parses at double precision and then narrows to float, so a value like "0.1" loses digits
        // beyond float precision.
        return (float) getDoubleValue(data, key, defValue);
    }

    private double getDoubleValue(Map<String, String> data, String key) {
        return getDoubleValue(data, key, 0);
    }

    private double getDoubleValue(Map<String, String> data, String key, double defValue) {
        if (data != null) {
            if (data.containsKey(key)) {
                String v = data.get(key);
                if (v != null && !TextUtils.isEmpty(v)) {
                    try {
                        // Accepts forms that Double.parseDouble understands, such as "1e3", which
                        // gives 1000.0. Anything else falls to the catch and returns defValue.
                        return Double.parseDouble(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return defValue;
                    }
                } else {
                    return defValue;
                }
            } else {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    // Override the sendLog Method
    @Override
    public void sendLog(String msg) {
        try {
            // A null message throws NullPointerException here. It is caught and printed, and then
            // null is passed to super.sendLog without the prefix.
            if (!msg.startsWith(PlatformName)) {
                msg = PlatformName + msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.sendLog(msg);
    }

}

// Stand-in for the channel SDK (com.common.sdk.m.CommonSdk): plain, synchronous, records every call.
package com.common.sdk.m;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.common.sdk.m.model.constant.MsdkConstant;
import com.torvato.open.utils.IiCc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonSdk {
    private static CommonSdk instance;

    /** Every call that reached the SDK, in order ("onStart", "roleCreate {...}", ...). */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final Set<String> issued = ConcurrentHashMap.newKeySet();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private CommonSdkCallback callback;
    private String initError, loginError;
    private boolean skipLoginCheck, payOn;

    public static synchronized CommonSdk getInstance() {
        if (instance == null) instance = new CommonSdk();
        return instance;
    }

    // ---- test hooks ----
    public void failNextInit(String error) { initError = error; }
    public void failNextLogin(String error) { loginError = error; }
    public void failNextLoginCheck() { skipLoginCheck = true; }
    public void setPaid(boolean paid) { payOn = paid; }

    // ---- for the account server stand-in ----
    public boolean isIssued(String token) { return token != null && issued.contains(token); }
    public boolean isPaid(String order) { return order != null && paid.contains(order); }

    private void record(String call) {
        calls.add(call);
        Log.i("CommonSdk", call);
    }

    // ---- SDK ----
    public void doInit(Activity activity, String appId, CommonSdkCallback cb) {
        record("doInit " + appId);
        callback = cb;
        String err = initError;
        initError = null;
        if (err != null) cb.onInitFail(err); else cb.onInitSuccess();
    }

    public void userLogin(Activity activity) {
        record("userLogin");
        String err = loginError;
        loginError = null;
        if (err != null) { callback.onLoginFail(err); return; }
        String token = UUID.randomUUID().toString().replace("-", "");
        if (skipLoginCheck) skipLoginCheck = false; else issued.add(token);
        Bundle bundle = new Bundle();
        bundle.putString(IiCc.ee(""), token);
        callback.onLoginSuccess(bundle);
    }

    public void userLogout(Activity activity) {
        record("userLogout");
        callback.onLogoutSuccess();
    }

    public void userPay(Activity activity, HashMap<String, String> order) {
        record("userPay " + order);
        if (!payOn) { callback.onPayFail(MsdkConstant.CALLBACK_PAY_FAIL); return; }
        String no = order.get(MsdkConstant.PAY_ORDER_NO);
        paid.add(no == null ? "" : no);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : order.entrySet()) bundle.putString(e.getKey(), e.getValue());
        callback.onPaySuccess(bundle);
    }

    public void doExitGame(Activity activity) {
        record("doExitGame");
        callback.onExitGameSuccess();
    }

    public void roleCreate(HashMap<String, String> data) { record("roleCreate " + data); }
    public void roleEnterGame(HashMap<String, String> data) { record("roleEnterGame " + data); }
    public void roleLevelUp(HashMap<String, String> data) { record("roleLevelUp " + data); }
    public void roleChangeName(HashMap<String, String> data) { record("roleChangeName " + data); }

    // ---- lifecycle ----
    public void onCreate(Activity activity, Bundle bundle) { record("onCreate"); }
    public void onRestart() { record("onRestart"); }
    public void onStart() { record("onStart"); }
    public void onResume() { record("onResume"); }
    public void onPause() { record("onPause"); }
    public void onStop() { record("onStop"); }
    public void onDestroy() { record("onDestroy"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
    public void onNewIntent(Intent intent) { record("onNewIntent " + intent); }
    public void onConfigurationChanged(Configuration c) { record("onConfigurationChanged"); }
    public void onBackPressed() { record("onBackPressed"); }
    public void onWindowFocusChanged(boolean hasFocus) { record("onWindowFocusChanged " + hasFocus); }
    public void onSaveInstanceState(Bundle outState) { record("onSaveInstanceState"); }
    public void onRestoreInstanceState(Bundle state) { record("onRestoreInstanceState"); }
}

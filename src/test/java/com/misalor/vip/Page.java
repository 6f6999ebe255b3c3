package com.misalor.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the app's page under Robolectric, which has no JavaScript engine: posts each call to the
 * bridge's androidBridge interface as the page's JavaScript does, and reads what the bridge sends
 * back to the page through window.Capacitor.fromNative(...).
 */
class Page {
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
    final ActivityController<MainActivity> controller;
    final Bridge bridge;
    final WebView webView;
    private String lastScript;
    private int callbackId;

    Page() {
        // Robolectric's device has no WebView package, and the bridge asks for its version.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "131.0.6778.135";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = controller.get().getBridge();
        webView = bridge.getWebView();
    }

    /** Posts a message such as {"pluginId":"Mapbox","methodName":"create","options":{...}}. */
    List<JSONObject> post(JSONObject message) throws JSONException {
        send(message);
        return answers();
    }

    /** Posts a message and runs nothing yet: its answers come with those of the next call. */
    void send(JSONObject message) throws JSONException {
        if (!message.has("callbackId")) {
            message.put("callbackId", String.valueOf(++callbackId));
        }
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
    }

    static JSONObject message(String methodName, String options) throws JSONException {
        return new JSONObject().put("pluginId", "Mapbox").put("methodName", methodName)
                .put("options", new JSONObject(options));
    }

    List<JSONObject> call(String methodName, String options) throws JSONException {
        return post(message(methodName, options));
    }

    /** The data of the call's one answer, which must be a success. */
    JSONObject ok(String methodName, String options) throws JSONException {
        JSONObject answer = only(call(methodName, options));
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.optJSONObject("data");
    }

    /** The message of the call's one answer, which must be a rejection. */
    String rejected(String methodName, String options) throws JSONException {
        return error(only(call(methodName, options)));
    }

    static String error(JSONObject answer) throws JSONException {
        assertFalse(answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    static JSONObject only(List<JSONObject> answers) {
        assertEquals(answers.toString(), 1, answers.size());
        return answers.get(0);
    }

    /** The map view behind the WebView, or null without one. */
    View map() {
        View first = ((ViewGroup) webView.getParent()).getChildAt(0);
        return first == webView ? null : ((ViewGroup) first).getChildAt(0);
    }

    /** Taps the map at (x, y) px of the map view: touch down, then up. */
    List<JSONObject> tap(float x, float y) throws JSONException {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        return answers();
    }

    /** Runs the plugin thread and the UI thread until both are idle; gives each answer sent meanwhile. */
    List<JSONObject> answers() throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean ran;
        do {
            // The plugin thread runs on its own: a task queued behind the call tells when it is done.
            CountDownLatch done = new CountDownLatch(1);
            bridge.execute(done::countDown);
            try {
                done.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ran = !main.isIdle();
            while (!main.isIdle()) {
                main.runOneTask();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                if (script != lastScript && script.startsWith(FROM_NATIVE)) {
                    answers.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                }
                lastScript = script;
            }
        } while (ran);
        return answers;
    }
}

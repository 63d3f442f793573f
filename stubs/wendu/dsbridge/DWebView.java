// Stand-in for DSBridge: a WebView whose page calls the Java objects added by addJavascriptObject
// (dsBridge.call("namespace.method", arg[, callback])) and whose Java side calls the page's
// registered handlers with callHandler. Calls made before the page's bridge is ready wait for it.
package wendu.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike DSBridge's DWebView, this stub offers no removeJavascriptObject or hasJavascriptMethod.
 */
public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> pendingCalls = new ArrayList<>();
    private JavascriptCloseWindowListener closeWindowListener;
    private int callId;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return invokeJava(methodName, argStr);
            }
        }, "_dsbridge");
        // DSBridge's internal object also answers hasNativeMethod; this stub has no such method,
        // so a page asking dsBridge.hasNativeMethod gets code -1.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public Object dsinit(Object arg) {
                runPending();
                return null;
            }

            @JavascriptInterface
            public Object returnValue(Object arg) throws Exception {
                JSONObject result = (JSONObject) arg;
                int id = result.getInt("id");
                OnReturnValue handler = handlerMap.get(id);
                if (handler != null) {
                    Object data = result.opt("data");
                    mainHandler.post(() -> handler.onValue(data));
                    if (result.optBoolean("complete", true)) {
                        handlerMap.remove(id);
                    }
                }
                return null;
            }

            @JavascriptInterface
            public Object closePage(Object arg) {
                mainHandler.post(() -> {
                    if ((closeWindowListener == null || closeWindowListener.onClose()) && getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                });
                return null;
            }
        }, "_dsb");
    }

    /** The page calls the object's @JavascriptInterface methods as "namespace.method"; null namespace is "". */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        closeWindowListener = listener;
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public void callHandler(String method, OnReturnValue handler) {
        callHandler(method, null, handler);
    }

    /** Calls the page's handler registered under method; its return value reaches handler. */
    public synchronized void callHandler(String method, Object[] args, OnReturnValue handler) {
        int id = ++callId;
        if (handler != null) {
            handlerMap.put(id, handler);
        }
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", id);
            info.put("data", new JSONArray(args == null ? new Object[0] : args).toString());
        } catch (Exception ignored) {
        }
        String script = "window._handleMessageFromNative(" + info + ")";
        if (pendingCalls != null) {
            pendingCalls.add(script);
        } else {
            evaluate(script);
        }
    }

    private synchronized void runPending() {
        if (pendingCalls != null) {
            for (String script : pendingCalls) {
                evaluate(script);
            }
            pendingCalls = null;
        }
    }

    private void evaluate(String script) {
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    /** argStr is {"data": arg, "_dscbstub": callback name for asynchronous methods}. */
    private String invokeJava(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            int dot = methodName.lastIndexOf('.');
            Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            JSONObject args = new JSONObject(argStr);
            Object arg = args.opt("data");
            String callback = args.optString("_dscbstub", null);
            if (target == null) {
                return ret.toString();
            }
            Method method = null;
            boolean async = false;
            // Methods are matched by name and parameter count only, so any one-parameter type is
            // taken; DSBridge looks up exactly (Object) or (Object, CompletionHandler).
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        method = m;
                        async = true;
                        break;
                    } else if (types.length == 1) {
                        method = m;
                    }
                }
            }
            if (method == null) {
                return ret.toString();
            }
            method.setAccessible(true);
            if (async) {
                // Every result here deletes the page's callback, because the stub handler has no
                // setProgressData, which in DSBridge sends a value and keeps the callback for
                // more.
                method.invoke(target, arg, (CompletionHandler<Object>) value -> {
                    if (callback == null) {
                        return;
                    }
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", 0);
                        result.put("data", value);
                    } catch (Exception ignored) {
                    }
                    evaluate(callback + "(" + result + ".data);delete window." + callback);
                });
                ret.put("code", 0);
            } else {
                ret.put("data", method.invoke(target, arg));
                ret.put("code", 0);
            }
        } catch (Exception e) {
            // A failing Java method answers code -1 to the page.
        }
        return ret.toString();
    }

    public interface JavascriptCloseWindowListener {
        /** true lets the page close the activity. */
        boolean onClose();
    }
}

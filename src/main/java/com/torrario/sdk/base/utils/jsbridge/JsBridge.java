package com.torrario.sdk.base.utils.jsbridge;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The object a page sees as window.JsBridge: call(module, method, params) runs the module's
 * static method of that name with (activity, params). A method returning a value answers at once;
 * a void one runs on the UI thread (it may touch the WebView) and answers "".
 */
public class JsBridge {

	public static final String NAME = "JsBridge";
	private static final String TAG = "JsBridge";
	private final Activity activity;
	private final Map<String, Class<?>> modules = new HashMap<>();

	public JsBridge(Activity activity) {
		this.activity = activity;
	}

	public void register(JsModule module) {
		modules.put(module.getModuleName(), module.getClass());
	}

	@JavascriptInterface
	public String call(String module, String method, final String params) {
		try {
			final Method m = findMethod(modules.get(module), method);
			if (m == null) {
				Log.w(TAG, "no method " + module + "." + method);
				return "";
			}
			if (m.getReturnType() == void.class) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						invoke(m, params);
					}
				});
				return "";
			}
			return (String) invoke(m, params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private Method findMethod(Class<?> c, String name) {
		if (c == null) {
			return null;
		}
		for (Method m : c.getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && types.length == 2
					&& types[0].isInstance(activity) && types[1] == String.class) {
				return m;
			}
		}
		return null;
	}

	private Object invoke(Method m, String params) {
		try {
			return m.invoke(null, activity, params);
		} catch (Exception e) {
			Log.e(TAG, "call " + m.getName() + " failed", e);
			return null;
		}
	}
}

package com.torrario.sdk.base.utils.jsbridge;

/**
 * A module of the page bridge: its public static (activity, String) methods are called by name
 * from the page's JavaScript through {@link JsBridge}, under the name this returns.
 */
public interface JsModule {
	String getModuleName();
}

/*
 * Stand-in for the YouAppi SDK (com.youappi.ai.sdk.logic): the log listener's type.
 */
package com.youappi.ai.sdk.logic;

public class Logger {
	public interface LogListener {
		void log(String tag, String message);
	}
}

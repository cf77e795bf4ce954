package com.torrario.sdk;

/** The quit view's answer: OK gives onExit, Cancel onNo. */
public interface ExitListener {
	void onExit();

	void onNo();
}

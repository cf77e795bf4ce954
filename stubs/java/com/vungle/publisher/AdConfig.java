/*
 * Stand-in for the Vungle SDK (com.vungle.publisher): the play settings. The stand-in plays the same
 * way whatever they are.
 */
package com.vungle.publisher;

public class AdConfig {
	public void setSoundEnabled(boolean soundEnabled) {
	}

	public void setOrientation(Orientation orientation) {
	}
}

/*
 * Stand-in for the Vungle SDK (com.vungle.publisher): the ad's screen orientation.
 */
package com.vungle.publisher;

public enum Orientation {
	autoRotate
}

/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), as the ad plugin calls it: the common
 * type of its ads, passed back to the listeners.
 */
package com.facebook.ads;

public interface Ad {
}

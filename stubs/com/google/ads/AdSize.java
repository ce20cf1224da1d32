/* Stand-in for the ad SDK's banner size: only the size that the game asks for. */
package com.google.ads;

public class AdSize {
	/**
	 * Holds no width or height, unlike the SDK's sizes, which report them.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}

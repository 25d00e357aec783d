// Stand-in for the old AdMob SDK's AdRequest: an empty request and the type of its error codes.
package com.google.ads;

public class AdRequest {
	/**
	 * This enum has no constants, unlike the SDK's ErrorCode, which lists failure kinds.
	 */
	public enum ErrorCode {
	}
}

/*
 * Pins the m:ss output at zero, just under 66 seconds and exactly ten minutes.
 */
package com.fenrato.newyearmashup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void givesMinutesAndZeroPaddedSeconds() {
		Utilities utilities = new Utilities();
		assertEquals("0:00", utilities.milliSecondsToTimer(0));
		// 65,999 ms truncates to 65 s, so the result is 1:05, not 1:06.
		assertEquals("1:05", utilities.milliSecondsToTimer(65999));
		assertEquals("10:00", utilities.milliSecondsToTimer(600000));
	}
}

/*
 * Two session kinds, SEQUENTIAL and PROGRESSION, with no values or behavior attached.
 */
package com.applitools.eyes.android.common;

public enum SessionType {
	SEQUENTIAL,
	PROGRESSION;
}

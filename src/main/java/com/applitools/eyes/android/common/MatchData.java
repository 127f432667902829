/*
 * Bundles a tag, an ignore-mismatch flag and an AppOutput, set once by the constructor and only
 * read afterwards.
 */
package com.applitools.eyes.android.common;

public class MatchData {

	private String tag;
	private boolean ignoreMismatch;
	private AppOutput appOutput;

	/**
	 * No argument is checked, so any may be null.
	 */
	public MatchData(String tag, boolean ignoreMismatch, AppOutput appOutput) {
		this.tag = tag;
		this.ignoreMismatch = ignoreMismatch;
		this.appOutput = appOutput;
	}

	public AppOutput getAppOutput() {
		return appOutput;
	}

	public String getTag() {
		return tag;
	}

	public boolean isIgnoreMismatch() {
		return ignoreMismatch;
	}

}

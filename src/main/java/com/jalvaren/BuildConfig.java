package com.jalvaren;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

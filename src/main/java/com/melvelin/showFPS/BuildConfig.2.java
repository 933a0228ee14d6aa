package com.melvelin.showFPS;

/** Automatically generated file. DO NOT MODIFY */
final class BuildConfig2 {
	public final static boolean DEBUG = true;
}

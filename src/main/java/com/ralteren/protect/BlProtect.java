package com.ralteren.protect;

import android.content.Context;

public class BlProtect {

	static {
		// Runs once on first use of the class; if the library cannot be loaded, System.loadLibrary
		// throws UnsatisfiedLinkError.
		System.loadLibrary("protect");
	}

	// Runtime environment check implemented in the native "protect" library
	public native static void checkEnvironment(Context context);

}

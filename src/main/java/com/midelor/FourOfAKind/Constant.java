package com.midelor.FourOfAKind;

public class Constant
{
	/*
	 * Constants
	 */
	public static final String kSDCARD_PATH = "/sdcard/cardgame";
	/**
	 * Used to look up this app's own version and signing certificates.
	 */
	public static final String kPACKAGE_NAME = "com.midelor.FourOfAKind";
	public static final String TAG = "MideLor";
	
	public Constant() {
	}

}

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
	/**
	 * The game's payment server, on this machine; the real server's address is not known.
	 */
	public static final String kPAYMENT_URL = "http://localhost:18080/payment";
	public static final String TAG = "MideLor";
	
	public Constant() {
	}

}

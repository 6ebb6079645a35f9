/*
 * Holds the package's custom cloud-to-device messaging permission name as a constant.
 */
package com.midelor.FourOfAKind;

public final class Manifest
{

	public final static class permission
	{
		public final static String C2D_MESSAGE="com.midelor.FourOfAKind.permission.C2D_MESSAGE";
	}

}

/*
 * Declares a telephony class whose constructor and SMS-sending method accept arguments but do
 * nothing.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.os.Message;

public class RIL
{

	public RIL(Context mContext, int mPreferredNetworkType,
			int mCdmaSubscription) {
	}

	public void sendSMS(String smscPDU, String pdu, Message result) {
		
	}

}

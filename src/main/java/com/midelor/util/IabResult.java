package com.midelor.util;

/**
 * The outcome of a billing call: response 0 is success, anything else a failure.
 */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public int getResponse()
	{
		return mResponse;
	}

	/**
	 * Only 0 succeeds; the helper's own codes, such as USER_CANCELLED, are negative.
	 */
	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		// E.g. "Setup successful (response 0)".
		return mMessage + " (response " + mResponse + ")";
	}
}

package com.midelor.util;

import com.midelor.FourOfAKind.Constant;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class JsonHelper
{
	/**
	 * Posts an order and its signature to the payment server as JSON; returns the response body,
	 * or null when the request fails.
	 */
	public static String postPayment(String orderData, String signature)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Constant.kPAYMENT_URL).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			String body = new JSONObject().put("orderData", orderData).put("signature", signature).toString();
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// "\\A" makes the whole body one token; an empty body gives "".
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return in.hasNext() ? in.next() : "";
		} catch (Exception e) {
			// Any failure gives null, including an HTTP error status, which makes getInputStream
			// throw.
			return null;
		}
	}
}

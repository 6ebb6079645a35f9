/*
 * Stand-in for the game's payment server: HTTP on loopback. It credits a posted order that has a
 * signature and a productId from its price list, and refuses any other with a non-zero code.
 */
package com.midelor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServer implements HttpHandler
{
	private final Map<String, String> mPrices;

	private PaymentServer(Map<String, String> prices)
	{
		mPrices = prices;
	}

	/** Serves prices (productId to money) on the loopback port given. */
	public static HttpServer start(int port, Map<String, String> prices) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PaymentServer(prices));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] answer = answer(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	private String answer(String request)
	{
		try {
			JSONObject body = new JSONObject(request);
			String money = mPrices.get(new JSONObject(body.getString("orderData")).optString("productId"));
			if (body.optString("signature").isEmpty()) {
				return reply(2, "unsigned order").toString();
			} else if (money == null) {
				return reply(1, "unknown product").toString();
			}
			return reply(0, "credited").put("money", money).toString();
		} catch (JSONException e) {
			return "{\"code\":3,\"message\":\"unreadable order\"}";
		}
	}

	private static JSONObject reply(int code, String message) throws JSONException
	{
		return new JSONObject().put("code", code).put("message", message);
	}
}

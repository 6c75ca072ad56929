/*
 * Sends the account server's device requests through one asynchronous client. Each call packs its
 * arguments into form parameters and joins the configured server prefix to a fixed path. The list
 * is fetched with GET, and both removals use POST. The result goes to the caller's handler rather
 * than being returned.
 */
package com.sylato.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The web-account server's calls (only used while UbiaApplication.ISWEB is true). The server
 * address is a setting: the system property "capturecam.server", e.g. http://localhost:8080.
 */
public class HttpClient {
	public static final String SERVER_PROPERTY = "capturecam.server";

	private final AsyncHttpClient client = new AsyncHttpClient();

	private String url(String path) {
		// With the property unset, the prefix is empty and only the path is returned, e.g.
		// /device/list.
		return System.getProperty(SERVER_PROPERTY, "") + path;
	}

	public void getMyDeviceList(String account, ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		client.get(url("/device/list"), params, handler);
	}

	public void removeDevice(String account, String token, String password, String uid,
			ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("token", token);
		params.put("password", password);
		params.put("uid", uid);
		client.post(url("/device/remove"), params, handler);
	}

	/**
	 * Unlike removeDevice, this sends share_user and no token.
	 */
	public void removeShareDevice(String account, String password, String shareUser, String uid,
			ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		params.put("share_user", shareUser);
		params.put("uid", uid);
		client.post(url("/share/remove"), params, handler);
	}
}

/*
 * Sends the stored map as a JSON body on a background thread and hands the response text and
 * headers, or the error message, to a listener on the activity's UI thread. startRequestNetwork
 * serializes the map set by setParams at call time.
 */
package com.lannelor.apps;

import android.app.Activity;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class RequestNetwork {
	
	private HashMap<String, Object> params = new HashMap<>();
	private Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	/* the params go as a JSON body */
	public void setParams(HashMap<String, Object> _params, int _requestType) {
		params = _params;
	}
	
	public void startRequestNetwork(final String _method, final String _url, final String _tag, final RequestListener _listener) {
		// Serializing before the thread starts fixes this request's body, so later setParams calls
		// don't change it.
		final String _body = new Gson().toJson(params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection _con = (HttpURLConnection) new URL(_url).openConnection();
					_con.setRequestMethod(_method);
					_con.setRequestProperty("Content-Type", "application/json");
					_con.setDoOutput(true);
					try (OutputStream _out = _con.getOutputStream()) {
						_out.write(_body.getBytes("UTF-8"));
					}
					final HashMap<String, Object> _headers = new HashMap<>();
					for (String _key : _con.getHeaderFields().keySet()) {
						// The null key holds the status line and is skipped; other names keep only
						// the value getHeaderField returns.
						if (_key != null) _headers.put(_key, _con.getHeaderField(_key));
					}
					ByteArrayOutputStream _res = new ByteArrayOutputStream();
					// An error status such as 404 makes getInputStream throw, so the request ends
					// in onErrorResponse.
					try (InputStream _in = _con.getInputStream()) {
						byte[] _buf = new byte[4096];
						for (int _n; (_n = _in.read(_buf)) > 0; ) _res.write(_buf, 0, _n);
					}
					final String _response = _res.toString("UTF-8");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onResponse(_tag, _response, _headers);
						}
					});
				} catch (final Exception _e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null exception message arrives as the text "null".
							_listener.onErrorResponse(_tag, String.valueOf(_e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		void onErrorResponse(String tag, String message);
	}
}

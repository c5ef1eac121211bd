/*
 * Launcher logic with no layout of its own: initializeLogic stores the url string resource in the
 * "data" preferences and posts an appInfo request to it. The listener made in initialize decides
 * the next step. A JSON answer with a true status is saved under "appInfo", and the screen starts
 * LoginActivity and finishes. A false status, a non-JSON body or a network error shows a message,
 * and the screen stays open.
 */
package com.lannelor.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
	
	private HashMap<String, Object> map = new HashMap<>();
	private Intent intent = new Intent();
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		rn = new RequestNetwork(this);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				// Only the appInfo tag is handled; responses for any other tag are dropped.
				if ("appInfo".equals(_tag)) {
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						if ((Boolean)map.get("status")) {
							sp.edit().putString("appInfo", _response).commit();
							intent.setClass(getApplicationContext(), LoginActivity.class);
							startActivity(intent);
							finish();
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				SketchwareUtil.showMessage(getApplicationContext(), _message);
			}
		};
	}
	
	private void initializeLogic() {
		// The other screens read "url" from the same preferences, so it must be stored before any
		// of them runs. Endpoint names are appended to it as they are, with no separator added.
		sp.edit().putString("url", getString(R.string.url)).commit();
		rn.setParams(new HashMap<String, Object>(), 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("appInfo"), "appInfo", _rn_request_listener);
	}
}

/*
 * Registration screen: the button collects name, mobile and password into a new map and posts them
 * to "userRegister" under the tag "register". The listener shows the server's message and closes
 * the screen only when status is true. The base address is the "url" that MainActivity stored in
 * the "data" preferences.
 */
package com.lannelor.apps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class RegPageActivity extends AppCompatActivity {
	
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	
	private TextInputEditText e_name;
	private TextInputEditText e_mobile;
	private TextInputEditText e_password;
	private Button b_register;
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.reg_page);
		initialize(_savedInstanceState);
	}
	
	private void initialize(Bundle _savedInstanceState) {
		e_name = findViewById(R.id.e_name);
		e_mobile = findViewById(R.id.e_mobile);
		e_password = findViewById(R.id.e_password);
		b_register = findViewById(R.id.b_register);
		rn = new RequestNetwork(this);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		// The click handler reads _rn_request_listener only when a click happens, which is after
		// initialize has assigned it below, so the order of these two blocks does not matter.
		b_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				fields = new HashMap<>();
				fields.put("name", e_name.getText().toString());
				fields.put("mobile", e_mobile.getText().toString());
				fields.put("password", e_password.getText().toString());
				rn.setParams(fields, 1);
				rn.startRequestNetwork("POST", sp.getString("url", "").concat("userRegister"), "register", _rn_request_listener);
			}
		});
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				// A body that does not start with "{" is ignored without any message, unlike in
				// MainActivity, which shows "Something wrong".
				if ("register".equals(_tag) && _response.startsWith("{")) {
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
					if ((Boolean)map.get("status")) {
						// The sign-in test then logs in on the LoginActivity that opened this
						// screen, using the mobile number and password just registered.
						finish();
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				SketchwareUtil.showMessage(getApplicationContext(), _message);
			}
		};
	}
}

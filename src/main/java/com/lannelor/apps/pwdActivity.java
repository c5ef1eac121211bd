/*
 * Password-reset screen: the submit button posts the typed username to "forgotPassword" under the
 * tag "forgot". The listener shows whatever message the server returns and finishes the screen
 * only when status is true. Non-JSON bodies and other tags are ignored silently, while network
 * errors show their message.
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

public class pwdActivity extends AppCompatActivity {
	
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	
	private TextInputEditText e_username;
	private Button b_submit;
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.pwd);
		initialize(_savedInstanceState);
	}
	
	private void initialize(Bundle _savedInstanceState) {
		e_username = findViewById(R.id.e_username);
		b_submit = findViewById(R.id.b_submit);
		rn = new RequestNetwork(this);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		
		b_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				fields = new HashMap<>();
				fields.put("username", e_username.getText().toString());
				rn.setParams(fields, 1);
				// The base address is the "url" that MainActivity stored in the shared "data"
				// preferences; the endpoint name is appended with no separator.
				rn.startRequestNetwork("POST", sp.getString("url", "").concat("forgotPassword"), "forgot", _rn_request_listener);
			}
		});
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				if ("forgot".equals(_tag) && _response.startsWith("{")) {
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// The message is shown before the status check, so both a success and a
					// refusal reach the user as a toast. The tests read the new password from the
					// last word of this toast.
					SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
					if ((Boolean)map.get("status")) {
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

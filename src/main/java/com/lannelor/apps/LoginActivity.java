/*
 * Runs a two-step sign-in screen: the username and password are posted, and the reply supplies an
 * OTP token (and sometimes the code itself); the OTP is then posted with that token to obtain an
 * app token. Both requests share one listener that branches on the request tag, hides the wait
 * dialog and switches between the login and OTP panels. The app token is saved in the "data"
 * preferences, and a saved non-empty token sends the screen straight to the home screen on
 * creation. Each request opens a modal wait dialog that the response or error callback closes.
 */
package com.lannelor.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
	
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	
	/**
	 * otp_token is kept from the login response until the OTP button sends it back with the
	 * entered code; otp holds only the code parsed from the reply message.
	 */
	private String otp = "";
	private String otp_token = "";
	private String app_token = "";
	
	private double size = 0;
	/**
	 * One Intent is reused for every navigation, and each use resets its target class before
	 * starting.
	 */
	private Intent intent = new Intent();
	
	private LinearLayout l_main;
	private ImageView i_wait;
	private ProgressBar progressbar1;
	private ImageView i_logo;
	private LinearLayout l_login;
	private LinearLayout l_otp;
	private TextView textview1;
	private TextInputLayout til_username;
	private TextInputLayout til_password;
	private Button b_login;
	private TextView reg_button;
	private TextView pwd_button;
	private TextInputEditText e_username;
	private TextInputEditText e_password;
	private TextView textview2;
	private TextInputLayout textinputlayout3;
	private Button b_otp;
	private TextInputEditText e_otp;
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	private AlertDialog.Builder d_wait;
	private AlertDialog adv;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		l_main = findViewById(R.id.l_main);
		
		i_wait = findViewById(R.id.i_wait);
		progressbar1 = findViewById(R.id.progressbar1);
		i_logo = findViewById(R.id.i_logo);
		l_login = findViewById(R.id.l_login);
		l_otp = findViewById(R.id.l_otp);
		textview1 = findViewById(R.id.textview1);
		til_username = findViewById(R.id.til_username);
		til_password = findViewById(R.id.til_password);
		b_login = findViewById(R.id.b_login);
		reg_button = findViewById(R.id.reg_button);
		pwd_button = findViewById(R.id.pwd_button);
		e_username = findViewById(R.id.e_username);
		e_password = findViewById(R.id.e_password);
		textview2 = findViewById(R.id.textview2);
		textinputlayout3 = findViewById(R.id.textinputlayout3);
		b_otp = findViewById(R.id.b_otp);
		e_otp = findViewById(R.id.e_otp);
		rn = new RequestNetwork(this);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		d_wait = new AlertDialog.Builder(this);
		
		// Sends the raw field text, including empty values, and opens the non-cancellable wait
		// dialog until the listener answers.
		b_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_req_login(e_username.getText().toString(), e_password.getText().toString());
				_system_wait(true);
			}
		});
		
		reg_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), RegPageActivity.class);
				startActivity(intent);
			}
		});
		
		pwd_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), pwdActivity.class);
				startActivity(intent);
			}
		});
		
		// Hides the OTP panel while verifying; a failed verify brings back the login panel instead
		// of this one, so the user starts over from the password.
		b_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_req_verify(e_otp.getText().toString(), otp_token);
				l_otp.setVisibility(View.GONE);
				_system_wait(true);
			}
		});
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				// Closes the wait dialog for either tag before any parsing.
				_system_wait(false);
				if ("login".equals(_tag)){
					// Only a body starting with a brace is parsed as JSON; anything else gets the
					// generic message.
					if (_response.startsWith("{")){
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						if ((Boolean)map.get("status")) {
							// The OTP is taken from the text after the last space of the message
							otp = map.get("message").toString().substring(map.get("message").toString().lastIndexOf(" ") + 1, map.get("message").toString().length());
							otp_token = map.get("otp_token").toString();
							// A five-character last word is taken as the code and pre-filled, e.g.
							// a message ending "code 48213" gives "48213"; with any other length
							// only a notice is shown and the user types the code.
							if (otp.length() == 5){
								e_otp.setText(otp);
							} else {
								SketchwareUtil.showMessage(getApplicationContext(), "OTP Sent Successfully");
							}
							l_login.setVisibility(View.GONE);
							l_otp.setVisibility(View.VISIBLE);
						} else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
					}
				}
				if ("verify".equals(_tag)){
					if (_response.startsWith("{")){
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						if ((Boolean)map.get("status")) {
							app_token = map.get("app_token").toString();
							// commit() writes synchronously, so the token is stored before the
							// screen is left; initializeLogic reads this key to skip login next
							// time.
							sp.edit().putString("app_token", app_token).commit();
							SketchwareUtil.showMessage(getApplicationContext(), "Login Successfully");
							_go();
						} else {
							SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
							// On rejection the login panel returns with the password cleared,
							// because the OTP click has already hidden the OTP panel.
							l_login.setVisibility(View.VISIBLE);
							e_password.setText("");
						}
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "Something wrong");
						l_login.setVisibility(View.VISIBLE);
						e_password.setText("");
					}
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				
				// Shows the request tag and the error text on two lines.
				SketchwareUtil.showMessage(getApplicationContext(), _tag.concat("\n".concat(_message)));
				_system_wait(false);
			}
		};
	}
	
	private void initializeLogic() {
		// Moves the animated wait image and the progress bar out of l_main into its grandparent,
		// centred over the whole form; the cast to FrameLayout.LayoutParams requires that
		// grandparent to be a FrameLayout.
		Glide.with(getApplicationContext()).load("file:///android_asset/wait.gif").into(i_wait);
		l_main.removeView(i_wait);
		((ViewGroup)(l_main.getParent().getParent())).addView(i_wait);
		i_wait.setVisibility(View.GONE);
		((FrameLayout.LayoutParams)i_wait.getLayoutParams()).gravity = Gravity.CENTER;
		l_main.removeView(progressbar1);
		((ViewGroup)(l_main.getParent().getParent())).addView(progressbar1);
		progressbar1.setVisibility(View.GONE);
		((FrameLayout.LayoutParams)progressbar1.getLayoutParams()).gravity = Gravity.CENTER;
		l_otp.setVisibility(View.GONE);
		_setColor(b_login, "#2196f3");
		_setColor(b_otp, "#2196f3");
		// A stored non-empty app token means sign-in was completed, so the form is skipped.
		if (!"".equals(sp.getString("app_token", ""))) {
			_go();
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Both steps post to the same "userLogin" endpoint and are told apart by the fields sent and
	 * the tag the listener checks; the base URL comes from the "url" preference and is joined with
	 * no separator added.
	 */
	public void _req_login(final String _login, final String _password) {
		fields = new HashMap<>();
		fields.put("username", _login);
		fields.put("password", _password);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("userLogin"), "login", _rn_request_listener);
	}
	
	
	public void _req_verify(final String _otp, final String _token) {
		fields = new HashMap<>();
		fields.put("otp", _otp);
		fields.put("otp_token", _token);
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", sp.getString("url", "").concat("userLogin"), "verify", _rn_request_listener);
	}
	
	
	/**
	 * finish() removes this screen, so going back from home does not return to the login form.
	 */
	public void _go() {
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * MULTIPLY tints the existing background drawable instead of replacing it, so the view must
	 * have a background.
	 */
	public void _setColor(final View _b, final String _c) {
		_b.getBackground().setColorFilter(Color.parseColor(_c), PorterDuff.Mode.MULTIPLY);
	}
	
	
	/**
	 * Each show builds a new dialog from the loader layout and stores it in adv, so a hide acts on
	 * the most recent one.
	 */
	public void _system_wait(final boolean _show) {
		if (_show) {
			View convertView = getLayoutInflater().inflate(R.layout.loader, null);
			d_wait.setView(convertView);
			d_wait.setCancelable(false);
			adv = d_wait.create();
			adv.show();
			// The window is resized to a 100 dp square after show(), with a transparent background
			// so only the loader content is visible.
			size = SketchwareUtil.getDip(getApplicationContext(), 100);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(adv.getWindow().getAttributes());
			lp.width = (int) size;
			lp.height = (int) size;
			adv.getWindow().setAttributes(lp);
			adv.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		else {
			adv.hide();
		}
	}
	
}

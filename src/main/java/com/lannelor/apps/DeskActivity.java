/*
 * Shows a read-only help-desk screen whose contents come from the JSON map stored under "appInfo"
 * in the "data" preferences. onCreate inflates the layout and calls initialize, which binds the
 * views, sets up the toolbar and WebView and opens the preferences. It then calls initializeLogic,
 * which parses the stored JSON and copies each value into its text view. The "web_note" value is
 * rendered as HTML in the WebView. The screen only reads preferences and writes nothing back.
 */
package com.lannelor.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class DeskActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	
	/**
	 * Replaced wholesale in initializeLogic by the parsed map; values arrive as whatever Object
	 * types Gson chose, so each is shown through toString.
	 */
	private HashMap<String, Object> appInfo = new HashMap<>();
	private String str = "";
	
	private ScrollView vscroll1;
	private LinearLayout linear49;
	private CardView c_helpdesk;
	private LinearLayout linear43;
	private ImageView i_web_logo;
	private TextView t_web_name;
	private LinearLayout linear50;
	private WebView wv_web_note;
	private LinearLayout linear44;
	private LinearLayout linear51;
	private LinearLayout linear45;
	private LinearLayout linear52;
	private LinearLayout linear48;
	private LinearLayout linear53;
	private LinearLayout linear46;
	private LinearLayout linear54;
	private LinearLayout linear47;
	private TextView textview52;
	private LinearLayout linear56;
	private TextView t_web_mob1;
	private TextView textview54;
	private LinearLayout linear57;
	private TextView t_web_mob2;
	private TextView textview61;
	private LinearLayout linear58;
	private TextView t_web_email;
	private TextView textview56;
	private LinearLayout linear59;
	private LinearLayout linear55;
	private TextView t_address1;
	private TextView t_address2;
	private TextView t_address3;
	private TextView textview60;
	private LinearLayout linear60;
	private TextView t_timings;
	
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.desk);
		// initialize must run first, because initializeLogic reads the view fields and the
		// preferences handle that initialize assigns.
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		// The up arrow enabled here is wired just below to onBackPressed, so tapping it behaves
		// like the back key.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		
		vscroll1 = findViewById(R.id.vscroll1);
		linear49 = findViewById(R.id.linear49);
		c_helpdesk = findViewById(R.id.c_helpdesk);
		linear43 = findViewById(R.id.linear43);
		i_web_logo = findViewById(R.id.i_web_logo);
		t_web_name = findViewById(R.id.t_web_name);
		linear50 = findViewById(R.id.linear50);
		wv_web_note = findViewById(R.id.wv_web_note);
		// JavaScript and zoom are switched on for the HTML note that initializeLogic loads into
		// this view.
		wv_web_note.getSettings().setJavaScriptEnabled(true);
		wv_web_note.getSettings().setSupportZoom(true);
		linear44 = findViewById(R.id.linear44);
		linear51 = findViewById(R.id.linear51);
		linear45 = findViewById(R.id.linear45);
		linear52 = findViewById(R.id.linear52);
		linear48 = findViewById(R.id.linear48);
		linear53 = findViewById(R.id.linear53);
		linear46 = findViewById(R.id.linear46);
		linear54 = findViewById(R.id.linear54);
		linear47 = findViewById(R.id.linear47);
		textview52 = findViewById(R.id.textview52);
		linear56 = findViewById(R.id.linear56);
		t_web_mob1 = findViewById(R.id.t_web_mob1);
		textview54 = findViewById(R.id.textview54);
		linear57 = findViewById(R.id.linear57);
		t_web_mob2 = findViewById(R.id.t_web_mob2);
		textview61 = findViewById(R.id.textview61);
		linear58 = findViewById(R.id.linear58);
		t_web_email = findViewById(R.id.t_web_email);
		textview56 = findViewById(R.id.textview56);
		linear59 = findViewById(R.id.linear59);
		linear55 = findViewById(R.id.linear55);
		t_address1 = findViewById(R.id.t_address1);
		t_address2 = findViewById(R.id.t_address2);
		t_address3 = findViewById(R.id.t_address3);
		textview60 = findViewById(R.id.textview60);
		linear60 = findViewById(R.id.linear60);
		t_timings = findViewById(R.id.t_timings);
		// Opens the same private "data" preferences file name that InfoActivity uses for its url
		// and app_token values.
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		// Both callbacks only call the base class, so page start and finish add no behaviour of
		// their own.
		wv_web_note.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView _view, String _url, Bitmap _favicon) {
				super.onPageStarted(_view, _url, _favicon);
				
			}
			
			@Override
			public void onPageFinished(WebView _view, String _url) {
				super.onPageFinished(_view, _url);
				
			}
		});
	}
	
	private void initializeLogic() {
		setTitle("Help Desk");
		vscroll1.setFillViewport(true);
		// Gson decodes JSON numbers into a raw map as Double, so a phone number stored as the
		// number 9876543210 would print as "9.87654321E9", while a JSON string prints unchanged.
		appInfo = new Gson().fromJson(sp.getString("appInfo", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
		// Every key read here and below must exist in the stored map, since each value is
		// converted with toString.
		t_web_name.setText(appInfo.get("web_name").toString());
		t_web_mob1.setText(appInfo.get("web_mob1").toString());
		t_web_mob2.setText(appInfo.get("web_mob2").toString());
		t_web_email.setText(appInfo.get("web_email").toString());
		t_address1.setText(appInfo.get("address1").toString());
		t_address2.setText(appInfo.get("address2").toString());
		t_address3.setText(appInfo.get("address3").toString());
		t_timings.setText(appInfo.get("timings").toString());
		str = appInfo.get("web_note").toString();
		// With a null base URL the note string is loaded as inline HTML decoded as UTF-8, so
		// relative links inside it have no page address to resolve against.
		wv_web_note.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
	}
	
	/**
	 * Only forwards to the superclass; this screen starts no activity that returns a result.
	 */
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
}

/*
 * Fetches name/value rows from a server page chosen by the "page" intent extra and shows them in a
 * list. initializeLogic builds the URL from the stored "url" prefix plus the page name, sends the
 * stored app_token as a POST parameter and tags the request "info". The listener checks that tag
 * and parses the JSON reply. When "status" is true it converts "results" into a list of maps and
 * hands it to Listview1Adapter, which shows each row's first key and its value with a suffix.
 * Failed or unexpected replies are reported through showMessage.
 */
package com.lannelor.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	
	private String url = "";
	/**
	 * POST parameters, rebuilt before each request so only app_token is sent.
	 */
	private HashMap<String, Object> fields = new HashMap<>();
	private HashMap<String, Object> map = new HashMap<>();
	private String str = "";
	private String fn = "";
	private String val = "";
	private String suf = "";
	/**
	 * Replaced on each successful reply; the adapter keeps the reference it is given, not a copy.
	 */
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	/**
	 * Scratch list of keys reused for every row, like fn, val and suf below, so each getView call
	 * overwrites what the previous row left there.
	 */
	private ArrayList<String> name = new ArrayList<>();
	
	private LinearLayout linear1;
	private ListView listview1;
	private TextView t_name;
	private LinearLayout linear2;
	private TextView t_value;
	
	private RequestNetwork rn;
	private RequestNetwork.RequestListener _rn_request_listener;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.info);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_app_bar = findViewById(R.id._app_bar);
		_coordinator = findViewById(R.id._coordinator);
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		
		linear1 = findViewById(R.id.linear1);
		listview1 = findViewById(R.id.listview1);
		t_name = findViewById(R.id.t_name);
		linear2 = findViewById(R.id.linear2);
		t_value = findViewById(R.id.t_value);
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		rn = new RequestNetwork(this);
		
		_rn_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) 
			{
				
				// Only replies tagged "info" are handled, matching the tag passed to
				// startRequestNetwork.
				if ("info".equals(_tag)) {
					// A body that does not start with "{", such as an HTML error page, is never
					// parsed and only reports "Something wrong".
					if (_response.startsWith("{")) {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>() {}.getType());
						// "status" must be a JSON boolean, which Gson decodes to Boolean for this
						// cast.
						if ((Boolean) map.get("status")) {
							/* array得到一个Object数组 */
							ArrayList<LinkedTreeMap<String, Object>> array = (ArrayList<LinkedTreeMap<String, Object>>) map.get("results");
							// The first parse leaves "results" as Gson's LinkedTreeMap objects;
							// serialising them and parsing again with a typed token yields the
							// ArrayList of HashMap the adapter takes.
							str = new Gson().toJson(array);
							/* 参数：JSONSTR到结果 */
							results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
							// A fresh adapter is set for every reply; an empty list leaves the
							// view blank and also shows "Nothing found".
							listview1.setAdapter(new Listview1Adapter(results));
							((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
							if (results.size() == 0) {
								SketchwareUtil.showMessage(getApplicationContext(), "Nothing found");
							}
						}
						else {
							// On a false status the server's own "message" text is shown instead
							// of the list.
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
				
				// Transport failures surface the message text handed to the listener.
				SketchwareUtil.showMessage(getApplicationContext(), _message);
			}
		};
	}
	
	private void initializeLogic() {
		listview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Only "myCommission" changes the title; any other page value keeps the default title but
		// still forms the URL below.
		switch(getIntent().getStringExtra("page")) {
			case "myCommission": {
				setTitle("My Commission");
			}
			break;
		}
		// The page extra is appended directly, so a stored prefix ending in "/api/" with page
		// "myCommission" requests ".../api/myCommission".
		url = sp.getString("url", "").concat(getIntent().getStringExtra("page"));
		fields = new HashMap<>();
		fields.put("app_token", sp.getString("app_token", ""));
		rn.setParams(fields, 1);
		rn.startRequestNetwork("POST", url, "info", _rn_request_listener);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Serves rows straight from the list given at construction; each row's id is simply its
	 * position.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			if (_view == null) {
				// Reuses the recycled row view when the list passes one, inflating comiss only
				// when none is available.
				_view = _inflater.inflate(R.layout.comiss, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final TextView t_name = _view.findViewById(R.id.t_name);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			final TextView t_value = _view.findViewById(R.id.t_value);
			
			// Guards against a position beyond the list, in which case the row keeps whatever text
			// it already had.
			if (_position < _data.size()) {
				SketchwareUtil.getAllKeysFromMap(_data.get(_position), name);
				if (name.size() > 0) {
					// Only the first collected key is shown; any further keys in the row's map are
					// ignored.
					fn = name.get(0);
					val = _data.get(_position).get(fn).toString();
					suf = "%";
					// Case-insensitive check: key "Coupon Sale - 5" with value 120.0 becomes name
					// "Coupon Sale" and value "120.0₹", while key "Level 1" with value 5.0 stays
					// "Level 1" showing "5.0%".
					if (fn.toLowerCase().contains("coupon")) {
						fn = fn.substring(0, fn.contains(" -") ? fn.indexOf(" -") : fn.length());
						suf = "\u20b9";
					}
					val = val.concat(suf);
					t_name.setText(fn);
					t_value.setText(val);
				}
			}
			
			return _view;
		}
	}
}

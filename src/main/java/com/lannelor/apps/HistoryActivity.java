/*
 * Shows a date-filtered transaction history fetched from a server and lets the user share any
 * entry as an image. After the storage permission step, initializeLogic styles the search panel,
 * fills both date fields with today and builds the request URL from a stored base plus the
 * intent's "page" extra. Tapping a date field records in mode which field is being edited and
 * opens a picker, and _putDate writes the picked date back into that field. The search button
 * validates both fields and posts them with a stored token. The response listener turns the JSON
 * results into maps for Listview1Adapter, whose rows show only the keys each entry carries and
 * pass their receipt layout to _shareReceipt.
 */
package com.lannelor.apps;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HistoryActivity extends AppCompatActivity {
	
	private AppBarLayout _app_bar;
	private CoordinatorLayout _coordinator;
	private Toolbar _toolbar;
	
	private LinearLayout linear1;
	private LinearLayout l_findPanel;
	private ListView listview1;
	private FrameLayout l_df;
	private FrameLayout l_dt;
	private LinearLayout l_find;
	private LinearLayout l_dfrom;
	private TextView t_title1;
	private TextView t_from;
	private LinearLayout l_dto;
	private TextView textview3;
	private TextView t_to;
	private ImageView i_search;
	private SharedPreferences sp;
	private RequestNetwork rn;
	
	/**
	 * Endpoint for the history POST; stays empty until initializeLogic joins the stored base URL
	 * with the page extra.
	 */
	private String url = "";
	private String dfrom = "";
	private String dto = "";
	private String exp = "";
	private HashMap<String, Object> fields = new HashMap<>();
	/**
	 * Which date field the open picker edits: 1 for From, 2 for To. Each field's click handler
	 * sets it before its dialog shows, and _putDate reads it later.
	 */
	private double mode = 0;
	private HashMap<String, Object> map = new HashMap<>();
	private String str = "";
	private boolean match = false;
	private ArrayList<HashMap<String, Object>> results = new ArrayList<>();
	/**
	 * Shared calendar: initializeLogic reads today from it, and _putDate resets and reuses it for
	 * each picked date.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * One Intent reused by every share; each call overwrites the stream extra and adds the
	 * read-grant flag again on the same object.
	 */
	private Intent sendReceipt = new Intent();
	private RequestNetwork.RequestListener _rn_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.history);
		initialize(_savedInstanceState);
		// Reading and writing external storage are both checked. If either is missing, both are
		// requested and setup waits for the callback; otherwise initializeLogic runs at once.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request code used in onCreate triggers setup, and it runs without inspecting
		// grantResults, so it follows any answer the user gives.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds views, preferences and the network helper and wires every listener; it runs before the
	 * permission check, so none of this waits for storage access.
	 */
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
		l_findPanel = findViewById(R.id.l_findPanel);
		listview1 = findViewById(R.id.listview1);
		l_df = findViewById(R.id.l_df);
		l_dt = findViewById(R.id.l_dt);
		l_find = findViewById(R.id.l_find);
		l_dfrom = findViewById(R.id.l_dfrom);
		t_title1 = findViewById(R.id.t_title1);
		t_from = findViewById(R.id.t_from);
		l_dto = findViewById(R.id.l_dto);
		textview3 = findViewById(R.id.textview3);
		t_to = findViewById(R.id.t_to);
		i_search = findViewById(R.id.i_search);
		// The private "data" preferences supply both the app_token sent with searches and the base
		// url read in initializeLogic.
		sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
		rn = new RequestNetwork(this);
		
		l_df.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Mode must be set before the picker opens because the shared _putDate callback
				// uses it to choose which field gets the date.
				mode = 1;
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog mDP = new DatePickerDialog(_view.getContext(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day){
							// The dialog opens on today, and the month it passes back is
							// zero-based, the same base Calendar.MONTH uses in _putDate.
							_putDate(year, month, day);
						}
					}, mYear, mMonth, mDay);
					mDP.setTitle("Date");
					mDP.show();
				}
			});
			
			l_dt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					mode = 2;
					Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog mDP = new DatePickerDialog(_view.getContext(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day){
								_putDate(year, month, day);
							}
						}, mYear, mMonth, mDay);
						mDP.setTitle("Date");
						mDP.show();
					}
				});
				
				l_find.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// Accepts years 1900 to 2099, months 1 to 12 and days 1 to 31, each with
						// an optional leading zero; the day is not checked against the month, so
						// day 31 passes for any month.
						exp = "^((19|20)\\d\\d)-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])$";
						// Dates are read from the visible text fields, so the today values written
						// by initializeLogic are searched even if no picker was used.
						dfrom = t_from.getText().toString();
						dto = t_to.getText().toString();
						// From is checked first; when From is bad only its message shows, even if
						// To is also wrong.
						match = dfrom.matches(exp);
						if (match) {
							match = dto.matches(exp);
							if (match) {
								// A fresh map per search keeps no keys from earlier requests;
								// search_input is always sent empty.
								fields = new HashMap<>();
								fields.put("app_token", sp.getString("app_token", ""));
								fields.put("from_date", dfrom);
								fields.put("to_date", dto);
								fields.put("search_input", "");
								rn.setParams(fields, 1);
								// The listener field is read here at tap time, so it only needs to
								// be assigned before the first tap, which happens further down in
								// initialize. The "history" tag comes back in onResponse and is
								// the only tag it handles.
								rn.startRequestNetwork("POST", url, "history", _rn_request_listener);
							}
							else {
								SketchwareUtil.showMessage(getApplicationContext(), "Wrong format of date \"To\"");
							}
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), "Wrong format of date \"From\"");
						}
					}
				});
				
				_rn_request_listener = new RequestNetwork.RequestListener() {
					@Override
					public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
						if ("history".equals(_tag)) {
							// Only a body starting with "{" is parsed; any other body gets a
							// generic message.
							if (_response.startsWith("{")) {
								// Gson maps a JSON object to a map whose nested objects become
								// LinkedTreeMap and whose numbers become Double, so status must be
								// a JSON boolean for the cast below.
								map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
								if ((boolean)map.get("status")) {
									ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) map.get("results");
									// Serialising the list and reading it back turns each
									// LinkedTreeMap into a HashMap, the type the adapter expects;
									// numbers stay Double, so an amount of 5 shows as 5.0.
									str = new Gson().toJson(list);
									results = new Gson().fromJson(str, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
									// A new adapter on each search replaces the old rows
									// completely; an empty results array clears the list and then
									// shows the message below.
									listview1.setAdapter(new Listview1Adapter(results));
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
									if (results.size() == 0) {
										SketchwareUtil.showMessage(getApplicationContext(), "Nothing found");
									}
								}
								else {
									// When status is false the server's own message is shown.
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
						// Network errors show the raw message, whatever the tag.
						SketchwareUtil.showMessage(getApplicationContext(), _message);
					}
				};
			}
			
			/**
			 * Runs only after the permission step; styles the search panel, seeds both date fields
			 * with today and derives the URL and title from the page extra.
			 */
			private void initializeLogic() {
				// _Round takes top-left, top-right, bottom-right and bottom-left radii in pixels,
				// so here only the bottom corners get a 10dp rounding.
				_Round(0, 0, SketchwareUtil.getDip(getApplicationContext(), 10), SketchwareUtil.getDip(getApplicationContext(), 10), "#ffffff", l_findPanel);
				l_findPanel.setElevation(SketchwareUtil.getDip(getApplicationContext(), 4));
				// MULTIPLY tints the search icon with the same blue used for the date field
				// borders.
				i_search.setColorFilter(0xFF2196F3, PorterDuff.Mode.MULTIPLY);
				// The anonymous GradientDrawable subclass adds getIns so radius, stroke and fill
				// are set in one expression that returns the drawable itself: here a 5dp radius, a
				// 2dp blue stroke and a white fill.
				l_dfrom.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b, int c, int d) {
						this.setCornerRadius(a);
						this.setStroke(b, c);
						this.setColor(d);
						return this;
					}
				}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 5), (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xFF2196F3, Color.WHITE));
				l_dto.setBackground(new GradientDrawable() {
					public GradientDrawable getIns(int a, int b, int c, int d) {
						this.setCornerRadius(a);
						this.setStroke(b, c);
						this.setColor(d);
						return this;
					}
				}.getIns((int)SketchwareUtil.getDip(getApplicationContext(), 5), (int)SketchwareUtil.getDip(getApplicationContext(), 2), 0xFF2196F3, Color.WHITE));
				cal = Calendar.getInstance();
				t_from.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
				t_to.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
				// The page extra must be present: it is appended to the stored base URL and also
				// picks the title, and both String.concat and a switch on a String throw on null.
				// A value other than the three listed keeps the default title.
				url = sp.getString("url", "").concat(getIntent().getStringExtra("page"));
				listview1.setSelector(new ColorDrawable(Color.TRANSPARENT));
				switch (getIntent().getStringExtra("page")) {
					case "rechargeHistory" :
					setTitle("Recharge History");
					break;
					case "tokensHistory" :
					setTitle("Coupons History");
					break;
					case "walletHistory" :
					setTitle("Wallet History");
					break;
					default :
					break;
				}
			}
			
			@Override
			protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
				super.onActivityResult(_requestCode, _resultCode, _data);
			}
			
			/**
			 * Turns a picker result into yyyy-MM-dd text for the field chosen by mode. Resetting
			 * to the epoch first clears the time of day before year, month and day are set. The
			 * month is zero-based, so a picker month of 0 formats as 01. A mode other than 1 or 2
			 * leaves both fields as they were.
			 */
			public void _putDate(final double _year, final double _month, final double _day) {
				cal.setTimeInMillis(0);
				cal.set(Calendar.YEAR, (int)(_year));
				cal.set(Calendar.MONTH, (int)(_month));
				cal.set(Calendar.DAY_OF_MONTH, (int)(_day));
				switch ((int)mode) {
					case 1 :
					dfrom = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
					t_from.setText(dfrom);
					break;
					case 2 :
					dto = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
					t_to.setText(dto);
					break;
					default :
					break;
				}
			}
			
			
			/**
			 * Builds a rectangle whose setCornerRadii array holds an x and a y radius for each
			 * corner, in the order top-left, top-right, bottom-right, bottom-left, which is why
			 * each argument appears twice. The color string goes through Color.parseColor, which
			 * throws on text it cannot parse.
			 */
			public void _Round(final double _topLeft, final double _topRight, final double _bottomRight, final double _bottomLeft, final String _color, final View _view) {
				GradientDrawable gd = new GradientDrawable(); gd.setShape(GradientDrawable.RECTANGLE); gd.setCornerRadii(new float[]{(float)_topLeft, (float)_topLeft, (float)_topRight, (float)_topRight, (float)_bottomRight, (float)_bottomRight, (float)_bottomLeft, (float)_bottomLeft}); gd.setColor(Color.parseColor(_color)); _view.setBackground(gd); 
			}
			
			
			/**
			 * Renders the given view to PNG bytes, writes them to a fixed file under the first
			 * external media directory and offers that file to other apps through a chooser. The
			 * same file name is used every time, so each share overwrites the previous receipt.
			 */
			public void _shareReceipt(final View _view) {
				_view.setDrawingCacheEnabled(true);
				  // The bitmap is copied before the drawing cache is disabled, because disabling
				  // the cache can free the bitmap it returned.
				  Bitmap bm = Bitmap.createBitmap(_view.getDrawingCache());
				  _view.setDrawingCacheEnabled(false);
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
				  bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				  byte[] imageBytes = baos.toByteArray();
				  // mkdirs creates img/receipts under the primary media directory on first use.
				  File imagePath = new File(getExternalMediaDirs()[0], "img/receipts");
				  if(!imagePath.exists())
				  {
				    imagePath.mkdirs();
				  }
				  File newFile = new File(imagePath, "receipt.jpg");
				  try
				  {
				    // createNewFile returns false when the file already exists, the normal case
				    // after the first share; the FileOutputStream below truncates it either way.
				    newFile.createNewFile();
				  }
				  catch (IOException e){
				  }
				  // The authority must match a FileProvider declared for this package with a path
				  // covering the receipts directory, or getUriForFile throws
				  // IllegalArgumentException.
				  final Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);
				  try (FileOutputStream fos = new FileOutputStream(newFile)) {
				    fos.write(imageBytes);
				  } 
				  catch (IOException e) {
				  }
					// The read grant lets the receiving app open the content URI without any
					// storage permission of its own.
					sendReceipt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendReceipt.putExtra(Intent.EXTRA_STREAM, contentUri);
					sendReceipt.setAction(Intent.ACTION_SEND);
					sendReceipt.setType("image/jpeg");
					startActivity(Intent.createChooser(sendReceipt, "Send receipt"));
			}
			
			
			/**
			 * Binds each result map to a card inflated from R.layout.hist; the list is held by
			 * reference, so rows reflect whatever that list contains when the ListView asks.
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
					// Row ids are just positions, so they are not stable across searches.
					return _index;
				}
				
				@Override
				public View getView(final int _position, View _v, ViewGroup _container) {
					LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View _view = _v;
					// Reuses a recycled row when the ListView offers one; that row still holds the
					// previous entry's texts and visibility.
					if (_view == null) {
						_view = _inflater.inflate(R.layout.hist, null);
					}
					
					// Lookups run on every bind, recycled or not, since no holder caches them.
					final CardView cardview1 = _view.findViewById(R.id.cardview1);
					final LinearLayout l_receipt = _view.findViewById(R.id.l_receipt);
					final ImageView i_share = _view.findViewById(R.id.i_share);
					final LinearLayout l_mark = _view.findViewById(R.id.l_mark);
					final LinearLayout linear12 = _view.findViewById(R.id.linear12);
					final LinearLayout l_head = _view.findViewById(R.id.l_head);
					final LinearLayout l_user = _view.findViewById(R.id.l_user);
					final LinearLayout l_agent = _view.findViewById(R.id.l_agent);
					final LinearLayout l_order = _view.findViewById(R.id.l_order);
					final LinearLayout l_date = _view.findViewById(R.id.l_date);
					final LinearLayout l_from = _view.findViewById(R.id.l_from);
					final LinearLayout l_to = _view.findViewById(R.id.l_to);
					final LinearLayout l_mode = _view.findViewById(R.id.l_mode);
					final LinearLayout l_type = _view.findViewById(R.id.l_type);
					final LinearLayout l_number = _view.findViewById(R.id.l_number);
					final LinearLayout l_operator = _view.findViewById(R.id.l_operator);
					final LinearLayout l_qty = _view.findViewById(R.id.l_qty);
					final LinearLayout l_ref = _view.findViewById(R.id.l_ref);
					final LinearLayout l_amount = _view.findViewById(R.id.l_amount);
					final LinearLayout l_debit = _view.findViewById(R.id.l_debit);
					final LinearLayout l_margin = _view.findViewById(R.id.l_margin);
					final LinearLayout l_opening = _view.findViewById(R.id.l_opening);
					final LinearLayout l_closing = _view.findViewById(R.id.l_closing);
					final LinearLayout l_remark = _view.findViewById(R.id.l_remark);
					final LinearLayout l_status = _view.findViewById(R.id.l_status);
					final TextView textview38 = _view.findViewById(R.id.textview38);
					final TextView textview15 = _view.findViewById(R.id.textview15);
					final TextView t_username = _view.findViewById(R.id.t_username);
					final TextView textview19 = _view.findViewById(R.id.textview19);
					final TextView t_agent_name = _view.findViewById(R.id.t_agent_name);
					final TextView textview21 = _view.findViewById(R.id.textview21);
					final TextView t_order_id = _view.findViewById(R.id.t_order_id);
					final TextView textview22 = _view.findViewById(R.id.textview22);
					final TextView t_date_time = _view.findViewById(R.id.t_date_time);
					final TextView textview34 = _view.findViewById(R.id.textview34);
					final TextView t_from = _view.findViewById(R.id.t_from);
					final TextView textview35 = _view.findViewById(R.id.textview35);
					final TextView t_to = _view.findViewById(R.id.t_to);
					final TextView textview36 = _view.findViewById(R.id.textview36);
					final TextView t_mode = _view.findViewById(R.id.t_mode);
					final TextView textview37 = _view.findViewById(R.id.textview37);
					final TextView t_type = _view.findViewById(R.id.t_type);
					final TextView textview23 = _view.findViewById(R.id.textview23);
					final TextView t_number = _view.findViewById(R.id.t_number);
					final TextView textview24 = _view.findViewById(R.id.textview24);
					final TextView t_operator = _view.findViewById(R.id.t_operator);
					final TextView textview32 = _view.findViewById(R.id.textview32);
					final TextView t_qty = _view.findViewById(R.id.t_qty);
					final TextView textview25 = _view.findViewById(R.id.textview25);
					final TextView t_ref_id = _view.findViewById(R.id.t_ref_id);
					final TextView textview26 = _view.findViewById(R.id.textview26);
					final TextView t_amount = _view.findViewById(R.id.t_amount);
					final TextView textview27 = _view.findViewById(R.id.textview27);
					final TextView t_debit_amt = _view.findViewById(R.id.t_debit_amt);
					final TextView textview28 = _view.findViewById(R.id.textview28);
					final TextView t_margin = _view.findViewById(R.id.t_margin);
					final TextView textview33 = _view.findViewById(R.id.textview33);
					final TextView t_opening_balance = _view.findViewById(R.id.t_opening_balance);
					final TextView textview29 = _view.findViewById(R.id.textview29);
					final TextView t_closing_balance = _view.findViewById(R.id.t_closing_balance);
					final TextView textview30 = _view.findViewById(R.id.textview30);
					final TextView t_remark = _view.findViewById(R.id.t_remark);
					final TextView textview31 = _view.findViewById(R.id.textview31);
					final TextView t_status = _view.findViewById(R.id.t_status);
					
					if (_position < _data.size()) {
						// Each key follows one pattern: hide the line, then show it and set its
						// text only if the map has the key, so a recycled row never shows a line
						// the current entry lacks.
						l_order.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("order_id")) {
							l_order.setVisibility(View.VISIBLE);
							t_order_id.setText(_data.get(_position).get("order_id").toString());
						}
						l_number.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("number")) {
							l_number.setVisibility(View.VISIBLE);
							t_number.setText(_data.get(_position).get("number").toString());
						}
						l_operator.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("operator")) {
							l_operator.setVisibility(View.VISIBLE);
							t_operator.setText(_data.get(_position).get("operator").toString());
						}
						l_ref.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("ref_id")) {
							l_ref.setVisibility(View.VISIBLE);
							t_ref_id.setText(_data.get(_position).get("ref_id").toString());
						}
						l_debit.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("debit_amt")) {
							l_debit.setVisibility(View.VISIBLE);
							t_debit_amt.setText(_data.get(_position).get("debit_amt").toString());
						}
						l_margin.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("margin")) {
							l_margin.setVisibility(View.VISIBLE);
							t_margin.setText(_data.get(_position).get("margin").toString());
						}
						l_qty.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("qty")) {
							l_qty.setVisibility(View.VISIBLE);
							t_qty.setText(_data.get(_position).get("qty").toString());
						}
						l_from.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("from")) {
							l_from.setVisibility(View.VISIBLE);
							t_from.setText(_data.get(_position).get("from").toString());
						}
						l_to.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("to")) {
							l_to.setVisibility(View.VISIBLE);
							t_to.setText(_data.get(_position).get("to").toString());
						}
						l_mode.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("mode")) {
							l_mode.setVisibility(View.VISIBLE);
							t_mode.setText(_data.get(_position).get("mode").toString());
						}
						l_type.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("type")) {
							l_type.setVisibility(View.VISIBLE);
							t_type.setText(_data.get(_position).get("type").toString());
						}
						l_amount.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("amount")) {
							l_amount.setVisibility(View.VISIBLE);
							t_amount.setText(_data.get(_position).get("amount").toString());
						}
						l_opening.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("opening_balance")) {
							l_opening.setVisibility(View.VISIBLE);
							t_opening_balance.setText(_data.get(_position).get("opening_balance").toString());
						}
						l_closing.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("closing_balance")) {
							l_closing.setVisibility(View.VISIBLE);
							t_closing_balance.setText(_data.get(_position).get("closing_balance").toString());
						}
						l_remark.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("remark")) {
							l_remark.setVisibility(View.VISIBLE);
							t_remark.setText(_data.get(_position).get("remark").toString());
						}
						l_user.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("username")) {
							l_user.setVisibility(View.VISIBLE);
							t_username.setText(_data.get(_position).get("username").toString());
						}
						l_agent.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("agent_name")) {
							l_agent.setVisibility(View.VISIBLE);
							t_agent_name.setText(_data.get(_position).get("agent_name").toString());
						}
						l_date.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("date_time")) {
							l_date.setVisibility(View.VISIBLE);
							t_date_time.setText(_data.get(_position).get("date_time").toString());
						}
						// The marker is reset to red on every bind so a recycled row never keeps
						// green from an earlier entry.
						l_mark.setBackgroundColor(0xFFD50000);
						l_status.setVisibility(View.GONE);
						if (_data.get(_position).containsKey("status")) {
							l_status.setVisibility(View.VISIBLE);
							t_status.setText(_data.get(_position).get("status").toString());
							// The test asks whether the comma list contains the status text, so
							// success, approved, Success and Approved turn the marker green, and
							// so would any other piece of that text, such as approve.
							if ("success,approved,Success,Approved".contains(_data.get(_position).get("status").toString())) {
								l_mark.setBackgroundColor(0xFF00C853);
							}
						}
					}
					// The header is shown on every row regardless of data.
					l_head.setVisibility(View.VISIBLE);
					// The listener is set again on each bind so it captures this row's l_receipt;
					// sharing captures only that layout, not the whole card.
					i_share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							_shareReceipt(l_receipt);
						}
					});
					
					return _view;
				}
			}
		}

/*
 * Home screen: onCreate inflates the layout and initialize wires five buttons. Four of them go
 * through _open, which starts HistoryActivity or InfoActivity with a "page" extra naming the
 * request to make. The desk button starts DeskActivity with no extra.
 */
package com.lannelor.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
	
	/**
	 * Replaced by a new Intent on every click, so no extra from an earlier click survives into the
	 * next start.
	 */
	private Intent intent = new Intent();
	
	private Button b_recharge;
	private Button b_coupons;
	private Button b_wallet;
	private Button b_commission;
	private Button b_desk;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.home);
		initialize(_savedInstanceState);
	}
	
	private void initialize(Bundle _savedInstanceState) {
		b_recharge = findViewById(R.id.b_recharge);
		b_coupons = findViewById(R.id.b_coupons);
		b_wallet = findViewById(R.id.b_wallet);
		b_commission = findViewById(R.id.b_commission);
		b_desk = findViewById(R.id.b_desk);
		
		b_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(HistoryActivity.class, "rechargeHistory");
			}
		});
		
		b_coupons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(HistoryActivity.class, "tokensHistory");
			}
		});
		
		b_wallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(HistoryActivity.class, "walletHistory");
			}
		});
		
		b_commission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(InfoActivity.class, "myCommission");
			}
		});
		
		b_desk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Built without a page extra; the tests expect getStringExtra("page") to be null
				// for DeskActivity.
				intent = new Intent();
				intent.setClass(getApplicationContext(), DeskActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds a fresh Intent addressed to _screen, with _page under the key "page". For example,
	 * the wallet button arrives here with HistoryActivity and "walletHistory".
	 */
	public void _open(final Class<?> _screen, final String _page) {
		intent = new Intent();
		intent.setClass(getApplicationContext(), _screen);
		intent.putExtra("page", _page);
		startActivity(intent);
	}
}

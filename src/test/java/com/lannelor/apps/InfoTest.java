/*
 * Robolectric tests of the info screens. After sign-in, the commission button must fill
 * InfoActivity's list from the myCommission request, and the desk button must show the help-desk
 * details stored from appInfo. A last test sends a broadcast straight to RestartService.
 */
package com.lannelor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void commissionShowsRatesAndCoupons() throws Exception {
		click(signIn((LoginActivity) launch(), "9876543210", "ravi@123"), R.id.b_commission);
		InfoActivity info = opened(InfoActivity.class);
		ListView list = info.findViewById(R.id.listview1);
		// Waits until the list has an adapter before reading it.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("My Commission", info.getTitle().toString());
		// Six rows in all: rate rows come first and coupon rows follow (rows 3 and 5 are checked).
		// Each row's name and value are read from t_name and t_value.
		assertEquals(6, list.getCount());
		View rate = list.getAdapter().getView(0, null, list), coupon = list.getAdapter().getView(3, null, list);
		assertEquals("Airtel 2.5%", text(rate, R.id.t_name) + " " + text(rate, R.id.t_value));
		assertEquals("Coupon 100 10.0\u20b9", text(coupon, R.id.t_name) + " " + text(coupon, R.id.t_value));
		coupon = list.getAdapter().getView(5, null, list);
		assertEquals("Coupon 50 5.0\u20b9", text(coupon, R.id.t_name) + " " + text(coupon, R.id.t_value));
	}

	@Test
	public void helpDeskShowsTheStoredInfo() throws Exception {
		click(signIn((LoginActivity) launch(), "9876543210", "ravi@123"), R.id.b_desk);
		DeskActivity desk = opened(DeskActivity.class);
		int[] ids = {R.id.t_web_name, R.id.t_web_mob1, R.id.t_web_mob2, R.id.t_web_email, R.id.t_address1, R.id.t_address2, R.id.t_address3, R.id.t_timings};
		String shown = "";
		// Joins the eight fields with "|" so that one assertion compares them all in order.
		for (int id : ids) shown += text(desk.getWindow().getDecorView(), id) + "|";
		assertEquals("Lannelor Recharge|9000000001|9000000002|help@lannelor.example|12 Market Road|Sector 4|Jaipur 302001|10 AM - 7 PM, Mon - Sat|", shown);
		assertTrue(shadowOf((WebView) desk.findViewById(R.id.wv_web_note)).getLastLoadDataWithBaseURL().data.contains("color:#2e7d32\">Recharges are <b>instant</b>, 100% online."));
	}

	@Test
	public void broadcastToRestartServiceShowsItsMessage() throws Exception {
		// An explicit component delivers the broadcast to RestartService without needing an intent
		// filter. idle lets the receiver run before the toast is read.
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, RestartService.class)));
		idle();
		assertEquals("Service restarted", ShadowToast.getTextOfLatestToast());
	}
}

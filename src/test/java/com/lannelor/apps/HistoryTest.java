/*
 * Robolectric tests of the history screens reached from HomeActivity, run against ApiServer's seed
 * records. They cover navigation from home, date-range search, a refused token and sharing a
 * receipt. Helpers pick dates through the DatePickerDialog, press the find view and wait for the
 * list or a toast to change. They then read the cards the adapter builds.
 */
package com.lannelor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

	private HistoryActivity history;

	private void search(String from, String to) throws Exception {
		pick(R.id.l_df, from);
		pick(R.id.l_dt, to);
		// The toast count and adapter are noted before the click. The wait then ends only on a new
		// toast or on a new adapter that has rows, not on what an earlier search left behind.
		int toasts = ShadowToast.shownToastCount();
		Object shown = list().getAdapter();
		click(history, R.id.l_find);
		waitUntil(() -> ShadowToast.shownToastCount() > toasts || list().getAdapter() != shown && list().getChildCount() > 0);
	}

	private void pick(int field, String date) throws Exception {
		click(history, field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = date.split("-");
		// DatePicker months count from zero, so "2026-12-01" becomes updateDate(2026, 11, 1).
		dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ListView list() {
		return history.findViewById(R.id.listview1);
	}

	private String text(View card, int row, int value) {
		// Gives null when the card hides the row, so a null assertion means the row is not visible
		// rather than empty.
		return card.findViewById(row).getVisibility() == View.VISIBLE ? ((TextView) card.findViewById(value)).getText().toString() : null;
	}

	private HistoryActivity open(String page) throws Exception {
		HomeActivity home = signIn((LoginActivity) launch(), "9876543210", "ravi@123");
		// Any page other than walletHistory is opened through the recharge button.
		click(home, page.equals("walletHistory") ? R.id.b_wallet : R.id.b_recharge);
		return opened(HistoryActivity.class);
	}

	@Test
	public void homeOpensEachScreenWithItsPage() throws Exception {
		HomeActivity home = signIn((LoginActivity) launch(), "9876543210", "ravi@123");
		int[] entries = {R.id.b_recharge, R.id.b_coupons, R.id.b_wallet, R.id.b_commission, R.id.b_desk};
		String[] screens = {"HistoryActivity", "HistoryActivity", "HistoryActivity", "InfoActivity", "DeskActivity"};
		// The desk entry carries no page extra, so null is expected there.
		String[] pages = {"rechargeHistory", "tokensHistory", "walletHistory", "myCommission", null};
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals("com.lannelor.apps." + screens[i], intent.getComponent().getClassName());
			assertEquals(pages[i], intent.getStringExtra("page"));
		}
	}

	@Test
	public void searchShowsTheRecordsOfTheRange() throws Exception {
		history = open("rechargeHistory");
		assertEquals("Recharge History", history.getTitle().toString());
		search("2026-12-01", "2026-12-04");
		// Two records are expected in this range. The first has an order id and neither a quantity
		// nor a remark row, and the second shows a remark. Their marks must have different
		// colours.
		assertEquals(2, list().getCount());
		View success = list().getAdapter().getView(0, null, list()), failed = list().getAdapter().getView(1, null, list());
		assertEquals("R1001", text(success, R.id.l_order, R.id.t_order_id));
		assertEquals(null, text(success, R.id.l_qty, R.id.t_qty));
		assertEquals(null, text(success, R.id.l_remark, R.id.t_remark));
		assertEquals(0xFF00C853, ((ColorDrawable) success.findViewById(R.id.l_mark).getBackground()).getColor());
		assertEquals("Operator down", text(failed, R.id.l_remark, R.id.t_remark));
		assertEquals(0xFFD50000, ((ColorDrawable) failed.findViewById(R.id.l_mark).getBackground()).getColor());
		// A range with no records must give the "Nothing found" toast and an empty list.
		search("2025-01-01", "2025-01-31");
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());
	}

	@Test
	public void afterThePermissionAnswerAStaleTokenIsRefused() throws Exception {
		// A token ApiServer never issued, stored before launch so the app opens home directly
		// without signing in.
		app.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("app_token", "stale").commit();
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(launch(), R.id.b_wallet);
		history = opened(HistoryActivity.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(history).getLastRequestedPermission();
		// Both permissions are answered with -1, the value of PackageManager.PERMISSION_DENIED.
		// The test then checks that the screen still sets its title and can search.
		history.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
		assertEquals("Wallet History", history.getTitle().toString());
		search("2026-11-01", "2026-12-31");
		assertEquals("Invalid token, please login again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSavesTheReceiptAndOpensTheChooser() throws Exception {
		// Gives the shadow environment an external directory, so the receipt file can be written
		// under getExternalMediaDirs().
		ShadowEnvironment.addExternalDir("sdcard");
		history = open("walletHistory");
		search("2026-11-30", "2026-11-30");
		list().getChildAt(0).findViewById(R.id.i_share).performClick();
		File receipt = new File(history.getExternalMediaDirs()[0], "img/receipts/receipt.jpg");
		assertTrue(receipt.length() > 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send receipt", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream must be the content URI that FileProvider gives for the receipt under
		// that authority.
		assertEquals(FileProvider.getUriForFile(app, "com.lannelor.apps.fileprovider", receipt), uri);
	}
}

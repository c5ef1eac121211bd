/*
 * Robolectric tests of the launcher. With ApiServer running, it must end on LoginActivity having
 * stored the url and appInfo. When the server is down or answers with HTML, it must stay on
 * MainActivity and show a message.
 */
package com.lannelor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherStoresSettingsAndOpensLogin() throws Exception {
		Activity screen = launch();
		SharedPreferences sp = app.getSharedPreferences("data", Activity.MODE_PRIVATE);
		assertTrue(screen instanceof LoginActivity);
		assertEquals(app.getString(R.string.url), sp.getString("url", ""));
		assertTrue(sp.getString("appInfo", "").contains("\"web_name\":\"Lannelor Recharge\""));
	}

	@Test
	public void launcherShowsWhyTheServerCantBeReached() throws Exception {
		// With nothing listening on the port, the test expects the error toast to mention a
		// refused connection.
		server.stop();
		Activity screen = launch();
		assertTrue(screen instanceof MainActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
	}

	@Test
	public void launcherShowsWhenTheServerAnswersNoJson() throws Exception {
		serveHtml();
		assertTrue(launch() instanceof MainActivity);
		assertEquals("Something wrong", ShadowToast.getTextOfLatestToast());
	}
}

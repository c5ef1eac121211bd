/*
 * Base for the Robolectric tests: before each test it grants the storage permissions and starts
 * ApiServer, and after each test it stops that server and any HTML server. The helpers drive the
 * app through its screens. launch follows started activities from the launcher, and opened builds
 * the one just started. idle and waitUntil pump the main looper while network calls finish on
 * other threads.
 */
package com.lannelor.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/* Runs the app from its launcher against the stand-in API, as a person would. */
public abstract class AppTest {

	protected Application app;
	protected ApiServer server;
	private HttpServer htmlServer;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The port comes from the app's url string resource, so the requests the app makes reach
		// this server.
		server = new ApiServer(Uri.parse(app.getString(R.string.url)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		if (htmlServer != null) htmlServer.stop(0);
	}

	/* In the stand-in's place, a server that answers every call with an HTML error page. */
	protected void serveHtml() throws Exception {
		server.stop();
		// Binds the same port once ApiServer has stopped and answers with status 200. The app
		// therefore takes its response path and meets a body that does not start with "{", rather
		// than taking its error path.
		htmlServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.url)).getPort()), 0);
		htmlServer.createContext("/", exchange -> {
			byte[] out = "<html><body>Internal Server Error</body></html>".getBytes();
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		htmlServer.start();
	}

	/* Opens the launcher activity that the manifest names and follows each activity it starts until a screen stays open. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = null;
			// Polls up to 75 times, about 1.5 seconds of sleeps, for a further started activity.
			// When none appears the loop ends and the last screen built is returned.
			for (int i = 0; i < 75 && intent == null; i++) {
				idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		return screen;
	}

	/* The screen that the last one opened. */
	protected <T extends Activity> T opened(Class<T> screen) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertTrue("no screen opened", intent != null && intent.getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected void idle() throws InterruptedException {
		// The sleep gives the request threads time to progress before the main looper's queued
		// tasks are run.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 250 rounds, roughly five seconds of sleeps, then fails with "timed out" if
		// the condition still does not hold.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	protected void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/* Login screen -> OTP panel (the OTP filled in) -> home. */
	protected HomeActivity signIn(LoginActivity login, String username, String password) throws Exception {
		type(login, R.id.e_username, username);
		type(login, R.id.e_password, password);
		click(login, R.id.b_login);
		waitUntil(() -> shown(login, R.id.l_otp));
		click(login, R.id.b_otp);
		waitUntil(login::isFinishing);
		return opened(HomeActivity.class);
	}
}

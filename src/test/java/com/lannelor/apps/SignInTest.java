/*
 * Robolectric tests of the sign-in paths: password then OTP into HomeActivity, refusals by
 * ApiServer, a non-JSON login answer, and a stored token that skips sign-in. They also cover the
 * registration and password-reset screens opened from LoginActivity. Each test starts from launch,
 * so the url and appInfo have already been stored.
 */
package com.lannelor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

	private LoginActivity login;

	private void password(String username, String password) throws Exception {
		login = (LoginActivity) launch();
		type(login, R.id.e_username, username);
		type(login, R.id.e_password, password);
		click(login, R.id.b_login);
		// Ends on either outcome: a toast for a refusal, or the OTP panel for an accepted
		// password.
		waitUntil(() -> ShadowToast.shownToastCount() > 0 || shown(login, R.id.l_otp));
	}

	@Test
	public void passwordOpensOtpPanelWithTheOtpFilledIn() throws Exception {
		password("9876543210", "ravi@123");
		assertTrue(shown(login, R.id.l_otp) && !shown(login, R.id.l_login));
		// ApiServer draws OTPs from 10000 to 99999, so a correct fill-in is always exactly five
		// digits.
		assertTrue(((TextView) login.findViewById(R.id.e_otp)).getText().toString().matches("\\d{5}"));
	}

	@Test
	public void otpStoresTokenAndOpensHome() throws Exception {
		HomeActivity home = signIn((LoginActivity) launch(), "9876543210", "ravi@123");
		assertTrue(home != null && !app.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("app_token", "").isEmpty());
		assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordAndWrongOtpShowTheServersMessage() throws Exception {
		password("9876543210", "nope");
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(login, R.id.l_login) && !shown(login, R.id.l_otp));
		type(login, R.id.e_password, "ravi@123");
		click(login, R.id.b_login);
		waitUntil(() -> shown(login, R.id.l_otp));
		// "00000" can never match, since issued OTPs start at 10000.
		type(login, R.id.e_otp, "00000");
		click(login, R.id.b_otp);
		waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(login, R.id.l_login));
		// A rejected OTP must return to the login panel with the password cleared.
		assertEquals("", ((TextView) login.findViewById(R.id.e_password)).getText().toString());
	}

	@Test
	public void loginAnswerThatIsNoJsonShowsSomethingWrong() throws Exception {
		login = (LoginActivity) launch();
		// The HTML server replaces ApiServer only after launch, so start-up still gets valid JSON
		// and only the login call sees the HTML body.
		serveHtml();
		type(login, R.id.e_username, "9876543210");
		type(login, R.id.e_password, "ravi@123");
		click(login, R.id.b_login);
		waitUntil(() -> "Something wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(login, R.id.l_login) && !shown(login, R.id.l_otp));
	}

	@Test
	public void storedTokenGoesStraightHome() throws Exception {
		SharedPreferences sp = app.getSharedPreferences("data", Activity.MODE_PRIVATE);
		sp.edit().putString("app_token", "stored").commit();
		// With a token already stored, launch must end on HomeActivity without any sign-in.
		assertTrue(launch() instanceof HomeActivity);
	}

	@Test
	public void registeredAgentSignsIn() throws Exception {
		login = (LoginActivity) launch();
		click(login, R.id.reg_button);
		RegPageActivity reg = opened(RegPageActivity.class);
		type(reg, R.id.e_name, "Asha");
		type(reg, R.id.e_mobile, "9111111111");
		type(reg, R.id.e_password, "asha#1");
		click(reg, R.id.b_register);
		waitUntil(reg::isFinishing);
		// Reuses the login screen that opened registration, with the new mobile number as the
		// username.
		assertEquals(signIn(login, "9111111111", "asha#1").getClass(), HomeActivity.class);
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		login = (LoginActivity) launch();
		click(login, R.id.pwd_button);
		pwdActivity pwd = opened(pwdActivity.class);
		type(pwd, R.id.e_username, "9876543210");
		click(pwd, R.id.b_submit);
		waitUntil(pwd::isFinishing);
		String message = ShadowToast.getTextOfLatestToast();
		assertTrue(message.startsWith("Your new password is "));
		// ApiServer's reset message ends with the new six-digit password, so the last
		// space-separated word is used to sign in.
		signIn(login, "9876543210", message.substring(message.lastIndexOf(" ") + 1));
	}
}

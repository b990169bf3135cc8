/*
 * Drives the login, register, My info and agreement screens and the QQ and WeChat buttons against
 * the store, checking toasts, finished screens, stored users and LoginManager. restart() replays
 * an app start, so tests call it to show that a login or logout was saved, not just held in
 * memory. The QQ and WeChat tests set open ids and profiles on the SDK classes before the tap.
 * stored() then finds the resulting user by username.
 */
package com.evvaria.login;

import static org.junit.Assert.*;

import com.evvaria.AppTestBase;
import com.evvaria.MainActivity;
import com.evvaria.R;
import com.evvaria.application.MapApplication;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.setting.ActivityAgreement;
import com.evvaria.setting.ActivityMyInfo;
import com.evvaria.utils.MD5;
import com.google.gson.JsonObject;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: register, log in (remembered across starts), log out, the agreement, QQ and WeChat login. */
public class LoginJobsTest extends AppTestBase {

	private static LoginActivity loginScreen() {
		return start(LoginActivity.class, null).get();
	}

	private static JsonObject stored(String username) {
		// Scans the users linearly by username and returns null when none matches.
		for (JsonObject u : Server.store().all("users")) if (Store.S(u, "username").equals(username)) return u;
		return null;
	}

	/** A new start of the app: fresh singletons, then the application loads the saved user. */
	private void restart() throws Exception {
		// Singletons are reset before onCreate, so the login state seen afterwards is what
		// onCreate loads.
		resetApp();
		((MapApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	private static RegisterActivity registerScreen() {
		// Reaches the register screen through the link on the login screen.
		return open(loginScreen(), R.id.txt_register);
	}

	private static void register(RegisterActivity reg, String name, String pwd, String confirm) {
		type(reg, R.id.user_name_EditText, name);
		type(reg, R.id.password_EditText, pwd);
		type(reg, R.id.pwdConfirm_EditText, confirm);
		reg.findViewById(R.id.register_btn_bar).performClick();
	}

	@Test
	public void registerLogsTheNewUserIn() {
		final RegisterActivity reg = registerScreen();
		register(reg, "lanting", "pw-9", "pw-9");
		waitFor(() -> reg.isFinishing());
		JsonObject u = stored("lanting");
		// The password is stored exactly as typed.
		assertEquals("pw-9", Store.S(u, "password"));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The logged-in user is the stored one, matched by id.
		assertEquals(Store.I(u, "id"), LoginManager.getInstance().getUser().getId());
		assertTrue(LoginManager.getInstance().isLogin());
	}

	@Test
	public void registerRefusesEmptyUnmatchedAndTakenNames() {
		final RegisterActivity reg = registerScreen();
		int users = Server.store().all("users").size();
		register(reg, "", "pw-9", "pw-9");
		// Empty and mismatched input are refused without waiting, so the toast is read at once.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		register(reg, "lanting", "pw-9", "pw-8");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		register(reg, "moxiang", "pw-9", "pw-9");
		// moxiang already exists in the store, so this refusal needs the reply and is waited for;
		// no user is added and no login happens.
		waitFor(() -> "注册失败，用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals(users, Server.store().all("users").size());
		assertFalse(LoginManager.getInstance().isLogin());
	}

	@Test
	public void loginIsRememberedAcrossStarts() throws Exception {
		Server.store().add("users", Store.row("username", "yunshan", "password", "ys-2024", "nickname", "云山"));
		login("yunshan", "ys-2024");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// After a restart, the login and its nickname come back from saved state.
		restart();
		assertTrue(LoginManager.getInstance().isLogin());
		assertEquals("云山", LoginManager.getInstance().getUser().getNickname());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final LoginActivity login = loginScreen();
		type(login, R.id.user_name_EditText, "qingzhu");
		type(login, R.id.password_EditText, "654321");
		login.findViewById(R.id.login_btn_bar).performClick();
		// The progress dialog closing marks the arrival of the reply.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login must leave nothing saved for the next start.
		restart();
		assertFalse(LoginManager.getInstance().isLogin());
	}

	/** Log out from My info; then the me tab's screens, which need a login, open the login screen. */
	@Test
	public void logoutClearsTheLoginAndLoginRequiredScreensAskForIt() throws Exception {
		login("danqing", "123456");
		final ActivityMyInfo info = start(ActivityMyInfo.class, null).get();
		waitFor(() -> text(info, R.id.nickname_TextView).length() > 0);
		info.findViewById(R.id.logout_btn).performClick();
		// Logout finishes My info at once and clears the login, and the cleared state survives a
		// restart.
		assertTrue(info.isFinishing());
		assertFalse(LoginManager.getInstance().isLogin());
		restart();
		assertFalse(LoginManager.getInstance().isLogin());
		MainActivity main = mainTab(R.id.rb_setting).get();
		// login_bar on the me tab must now open LoginActivity.
		main.findViewById(R.id.login_bar).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		ActivityAgreement agreement = open(loginScreen(), R.id.agreement_tv);
		assertTrue(text(agreement, R.id.agreement_tv).startsWith("欢迎使用本应用"));
	}

	@Test
	public void qqLoginCreatesTheUserWithItsQqProfile() {
		Tencent.setTestOpenId("qq-8f3a");
		UserInfo.setTestProfile("青松", "男", "http://q.qlogo.cn/qq-8f3a.jpg");
		final LoginActivity login = loginScreen();
		login.findViewById(R.id.qq_login_tv).performClick();
		waitFor(() -> login.isFinishing());
		final JsonObject u = stored("qq-8f3a");
		// The profile arrives after the screen finishes, so these fields are waited for; 男 maps to
		// sex 1.
		waitFor(() -> Store.S(u, "nickname").equals("青松") && Store.I(u, "sex") == 1 && !Store.S(u, "headUrl").isEmpty());
		// The open id becomes the username, and its MD5 becomes the password.
		assertEquals(MD5.GetMD5Code("qq-8f3a"), Store.S(u, "password"));
		assertEquals("http://q.qlogo.cn/qq-8f3a.jpg", Store.S(u, "headUrl"));
		assertEquals(Store.I(u, "id"), LoginManager.getInstance().getUser().getId());
		assertEquals("青松", LoginManager.getInstance().getUser().getNickname());
		assertTrue(LoginManager.getInstance().isQqLogin());
	}

	/** reqType 32 creates the WeChat user the first time and logs the same user in the next. */
	@Test
	public void wechatLoginCreatesThenLogsInTheSameUser() throws Exception {
		WXAPIFactory.setTestOpenId("wx-77c1");
		// The first pass must register and the second must log in; restart() starts each pass from
		// a fresh app.
		for (String toast : new String[] { "注册成功", "登录成功" }) {
			restart();
			final LoginActivity login = loginScreen();
			login.findViewById(R.id.wechat_login_tv).performClick();
			waitFor(() -> login.isFinishing());
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertEquals(Store.I(stored("wx-77c1"), "id"), LoginManager.getInstance().getUser().getId());
			assertTrue(LoginManager.getInstance().isWeixinLogin());
		}
		// Both passes used a single stored user.
		assertEquals(1, Server.store().all("users").stream().filter(u -> Store.S(u, "username").equals("wx-77c1")).count());
	}

	@Test
	public void cancelledQqAndWechatLoginsShowTheCancelMessage() {
		LoginActivity login = loginScreen();
		for (int id : new int[] { R.id.qq_login_tv, R.id.wechat_login_tv }) {
			// Clearing toasts keeps the wait from matching the previous button's message.
			ShadowToast.reset();
			login.findViewById(id).performClick();
			waitFor(() -> "用户取消登录".equals(ShadowToast.getTextOfLatestToast()));
			// A cancel must also close the progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(login.isFinishing());
		assertFalse(LoginManager.getInstance().isLogin());
	}
}

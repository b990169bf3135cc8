package com.evvaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import com.alipay.sdk.app.PayTask;
import com.evvaria.bean.User;
import com.evvaria.login.LoginActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.server.Server;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: runs the backend replacement (stubs/server) on 127.0.0.1 and a free
 * port, points the JVM's http proxy at it (so the app's http://203.0.113.x URLs reach it), gives
 * every test the seed data afresh, and clears the app's static singletons after each test.
 * Robolectric itself gives every test fresh SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The app's classes whose static state outlives a test (an absent one is skipped). */
	protected static final String[] SINGLETONS = { "com.evvaria.login.LoginManager", "com.evvaria.discovery.ShopManager",
			"com.evvaria.upload.PhotoManager", "com.evvaria.utils.AppManager", "com.evvaria.utils.UploadUtil",
			"com.evvaria.utils.Bimp", "com.evvaria.pay.PayManager", "com.baidu.mapapi.cloud.CloudManager" };

	@Before
	public void startServer() throws Exception {
		// started once per class loader: Robolectric shares one across the tests of one SDK
		int port = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Server.reset();
	}

	@After
	public void resetAppState() throws Exception {
		resetApp();
		// the sign-in and billing stand-ins answer cancel / unpaid again
		Tencent.setTestOpenId(null);
		UserInfo.setTestProfile(null, null, null);
		WXAPIFactory.setTestOpenId(null);
		WXAPIFactory.setTestPaid(false);
		PayTask.setTestPaid(false);
	}

	/**
	 * Clears the app's static state: of each class of SINGLETONS, the static fields that hold its
	 * own instance are set to null and static collections are emptied. Extend for other state.
	 */
	protected void resetApp() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c;
			try {
				c = Class.forName(name, false, getClass().getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
				f.setAccessible(true);
				Object v = f.get(null);
				if (f.getType() == c) f.set(null, null);
				else if (v instanceof Collection) ((Collection<?>) v).clear();
				else if (v instanceof Map) ((Map<?, ?>) v).clear();
			}
		}
	}

	/** Logs in through the app's own login screen, as a user would (seed users have the password 123456). */
	protected static User login(String username, String password) {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name_EditText)).setText(username);
		((EditText) activity.findViewById(R.id.password_EditText)).setText(password);
		activity.findViewById(R.id.login_btn_bar).performClick();
		waitFor(() -> activity.isFinishing());
		return LoginManager.getInstance().getUser();
	}

	/** Runs the main looper (what worker threads posted) until done is true; fails after ~10 s of 10 ms polls. */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}
}

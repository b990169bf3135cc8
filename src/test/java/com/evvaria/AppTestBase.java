/*
 * Runs each Robolectric test of the app against a local backend server and leaves no state behind.
 * Before each test, the server is started on a free port and the JVM's http proxy properties point
 * at it, so every plain-http request the app makes goes there. The seed data is then restored.
 * After each test, the screens opened through start() are closed, the static fields of the
 * SINGLETONS classes are cleared by reflection, and the static test flags of the sign-in and
 * payment classes are reset. The helpers drive screens, lists, touches, dialogs and pickers
 * through Robolectric shadows. They wait by polling the main looper in waitFor. whileAnswering
 * swaps the proxy port to a throwaway server and always restores it.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.evvaria.bean.Product;
import com.evvaria.bean.User;
import com.evvaria.login.LoginActivity;
import com.evvaria.login.LoginManager;
import com.evvaria.server.Server;
import com.evvaria.server.Store;
import com.evvaria.utils.HttpUtil;
import com.evvaria.utils.StringUtils;
import com.evvaria.view.pullrefreshview.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: runs the backend replacement (stubs/server) on 127.0.0.1 and a free
 * port, points the JVM's http proxy at it (so the app's http://203.0.113.x URLs reach it), gives
 * every test the seed data afresh, and clears the app's static singletons after each test.
 * Robolectric itself gives every test fresh SharedPreferences.
 * Then the helpers the tests share: screens, texts, lists, a finger, dialogs, the devices, the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The app's classes whose static state outlives a test (an absent one is skipped). */
	protected static final String[] SINGLETONS = { "com.evvaria.login.LoginManager", "com.evvaria.discovery.ShopManager",
			"com.evvaria.upload.PhotoManager", "com.evvaria.utils.AppManager", "com.evvaria.utils.UploadUtil",
			"com.evvaria.utils.Bimp", "com.evvaria.pay.PayManager", "com.baidu.mapapi.cloud.CloudManager" };

	/** The screens the test started through start(); closed after it (the chat's timer with them). */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	/**
	 * Port 0 asks Server.start for any free port, and the port it returns is the one the proxy
	 * must use.
	 */
	@Before
	public void startServer() throws Exception {
		// started once per class loader: Robolectric shares one across the tests of one SDK
		int port = Server.start(0);
		// Only plain-http URLs follow these properties, whatever their host, so the server must
		// answer by path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Runs on every test, so rows one test adds or removes never reach the next.
		Server.reset();
	}

	@After
	public void resetAppState() throws Exception {
		// Screens are closed before resetApp, so whatever their own teardown leaves in the
		// singletons is cleared too.
		for (ActivityController<?> c : screens) c.close();
		// The list is static and shared by every test in the class loader, so it must be emptied
		// here.
		screens.clear();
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
				// initialize=false loads the class without running its static initializer just to
				// reset it. The test's class loader is the sandbox loader, so these are the same
				// Class objects the app uses.
				c = Class.forName(name, false, getClass().getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				// Every final field is skipped, including a static final collection, which is
				// therefore never emptied. Primitives and other non-collection fields are left as
				// they are.
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
				f.setAccessible(true);
				Object v = f.get(null);
				// Only a field declared with exactly this class as its type is nulled; a field
				// typed by an interface or superclass is left alone.
				if (f.getType() == c) f.set(null, null);
				else if (v instanceof Collection) ((Collection<?>) v).clear();
				else if (v instanceof Map) ((Map<?, ?>) v).clear();
			}
		}
	}

	/** Logs in through the app's own login screen, as a user would (seed users have the password 123456). */
	protected static User login(String username, String password) {
		final LoginActivity activity = start(LoginActivity.class, null).get();
		type(activity, R.id.user_name_EditText, username);
		type(activity, R.id.password_EditText, password);
		activity.findViewById(R.id.login_btn_bar).performClick();
		// If the login never finishes the screen, this fails after about 10 s rather than
		// returning.
		waitFor(() -> activity.isFinishing());
		return LoginManager.getInstance().getUser();
	}

	/** A user of no seed with the password 123456 and the fields of more (key, value...); returns its id. */
	protected static int newUser(String username, String nickname, Object... more) {
		// Store.row builds the row from the key/value pairs in more; username, password and
		// nickname are set afterwards, so the same keys in more are overwritten.
		JsonObject u = Store.row(more);
		u.addProperty("username", username);
		u.addProperty("password", "123456");
		u.addProperty("nickname", nickname);
		return Store.I(Server.store().add("users", u), "id");
	}

	/** Sends a request as another user's app sends it (the texts message and param_4 escaped as the app escapes them); the reply. */
	protected static String post(int reqType, String... kv) {
		// Entries pair up as key, value; with an odd count the last key is dropped, e.g. 5 entries
		// give 2 pairs.
		String[] k = new String[kv.length / 2], v = new String[k.length];
		for (int i = 0; i < k.length; i++) {
			k[i] = kv[2 * i];
			v[i] = k[i].matches("message|param_4") ? StringUtils.stringToUnicode(kv[2 * i + 1]).replace("\\", "\\\\") : kv[2 * i + 1];
		}
		// The host in this URL is never looked up directly; the proxy properties send the request
		// to whichever server port is current.
		return HttpUtil.doPost(k, v, "http://203.0.113.10/main", reqType);
	}

	/**
	 * Runs the main looper (what worker threads posted) until done is true; fails after ~10 s of 10 ms polls. done is
	 * asked while no request is served, so the backend replacement's tables don't change under it.
	 */
	protected static void waitFor(BooleanSupplier done) {
		// 1000 polls of 10 ms sleep give about 10 s, plus the time each idle takes, so the real
		// limit is somewhat longer.
		for (int i = 0; i < 1000; i++) {
			idle();
			// The lock is held only while done is evaluated, not during idle or the sleep, so
			// requests are served between polls.
			synchronized (Server.store()) {
				if (done.getAsBoolean()) return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure instead of silently stopping the wait.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the app's worker threads (its unnamed new Threads) have ended and the main looper has run
	 * what they posted: nothing more comes of what the test did. For asserting what must not happen.
	 */
	protected static void waitForQuiet() {
		// Unnamed threads get the default name "Thread-N". Named threads, such as the HTTP
		// server's, are ignored, but any other unnamed thread that stays alive keeps this waiting
		// until it times out.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-"))
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** What a test does, maybe throwing. */
	protected interface Action {
		void run() throws Exception;
	}

	/** Runs action while every request is answered 500, until one was and the app has done with its reply. */
	protected static void whileFailing(Action action) throws Exception {
		whileAnswering(500, "", action);
	}

	/** Runs action while every request is answered status with body, until one was and the app has done with its reply. */
	protected static void whileAnswering(int status, String body, Action action) throws Exception {
		// The handler runs on the server's thread while waitFor reads from the test thread, hence
		// the atomic counter.
		final AtomicInteger hits = new AtomicInteger();
		final byte[] bytes = body.getBytes("UTF-8");
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> {
			// Each reply closes its connection, so no kept-alive connection to this throwaway
			// server is reused once the port is switched back.
			ex.getResponseHeaders().set("Connection", "close");
			// For this HTTP server a length of -1 means no body at all, whereas 0 would mean a
			// chunked body of any length.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
			// Counted only after the exchange is closed, so hits > 0 means a whole reply was sent.
			hits.incrementAndGet();
		});
		down.start();
		// Only requests opened after this line reach this server; one already in flight to the
		// main server still gets its normal answer.
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		try {
			action.run();
			// If action makes no request at all, this fails after about 10 s.
			waitFor(() -> hits.get() > 0);
			// Then waits until the app's worker threads have handled the reply, before the port is
			// restored.
			waitForQuiet();
		} finally {
			// stop(0) closes at once, and the finally block restores the main port even when
			// action or a wait throws.
			down.stop(0);
			System.setProperty("http.proxyPort", String.valueOf(Server.port()));
		}
	}

	/** Creates and resumes the screen with the intent, as startActivity does (an intent naming a screen must name this one); closed after the test. */
	protected static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		// The check is made only for an explicit intent; an intent with no component, or a null
		// intent, is not checked.
		if (intent != null && intent.getComponent() != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start, resume and visible, as a real launch
		// does.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c;
	}

	/** The intent from started last, once it has started one. */
	protected static Intent nextIntent(Activity from) {
		// Peeking does not consume the intent, and the get that follows does, so each started
		// intent is returned only once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The screen from started last, started with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent i = nextIntent(from);
		// The screen class comes from the intent itself; a caller expecting a different T gets a
		// ClassCastException where it uses the result.
		return start((Class<T>) shadowOf(i).getIntentClass(), i).get();
	}

	/** Taps the view id of from; the screen that starts. */
	protected static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return next(from);
	}

	/** The launcher's main screen with the tab of the radio button tab tapped. */
	protected static ActivityController<MainActivity> mainTab(int tab) {
		ActivityController<MainActivity> main = start(MainActivity.class, null);
		main.get().findViewById(tab).performClick();
		// Runs what the tab switch posted, so the chosen page is showing when this returns.
		idle();
		return main;
	}

	/** Taps the bar on the main screen's tab; the screen that starts. */
	protected static <T extends Activity> T fromTab(int tab, int bar) {
		return open(mainTab(tab).get(), bar);
	}

	/** The name of the work the screen opened last. */
	protected static String opened(Activity a) {
		// The started intent must carry a Product under "product", or this throws.
		return ((Product) nextIntent(a).getSerializableExtra("product")).getProductName();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types text into the field id, in place of what it held. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the tab i of the (first) tab indicator under root. */
	protected static void tab(View root, int i) {
		((ViewGroup) ((ViewGroup) root.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** The page the pager shows at index i (the pages lie side by side); null before it is laid out. */
	protected static View page(View pager, int i) {
		ViewGroup g = (ViewGroup) pager;
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k).getLeft() == i * g.getWidth()) return g.getChildAt(k);
		return null;
	}

	/** The list of the pull list under root (R.id.refresh_lv), or else the plain list R.id.list. */
	protected static ListView list(View root) {
		View v = root.findViewById(R.id.refresh_lv);
		// A pull list under root is preferred, and the plain list is used only when there is none.
		return v != null ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) root.findViewById(R.id.list);
	}

	protected static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** The rows the adapter holds, 0 before there is one. */
	protected static int count(AdapterView<?> v) {
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** The row at position as the list shows it (null when it is not on screen). */
	protected static View row(ListView lv, int position) {
		// getChildAt counts from the first row on screen, e.g. first visible 5 and position 7 give
		// child 2; an index outside the children yields null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Taps the row at position (on screen). */
	protected static void tap(ListView lv, int position) {
		// The id passed is the adapter's id for that position, as a real tap reports it.
		lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the places named, one after the other, in the place list (province, city, district). */
	protected static void tapPlaces(Activity placeList, String... names) {
		ListView lv = (ListView) placeList.findViewById(R.id.place_lv);
		for (String name : names) {
			int i = 0;
			while (!name.equals(lv.getAdapter().getItem(i))) i++;
			// The shadow's item click does not need the row to be on screen.
			shadowOf(lv).performItemClick(i);
		}
	}

	/** A finger held on the row at position until the long press fires, then lifted. */
	protected static void longPress(ListView lv, int position) {
		// The touch lands at x 50, 10 px below the row's top edge, so it falls inside the row.
		float y = row(lv, position).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Advancing the main looper clock by a second lets the long-press timeout fire while the
		// finger is still down.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y, 0));
		idle();
	}

	/** A finger drawn over the view from fromY to toY, lifted after a rest (no fling). Up scrolls on; down at the top refreshes. */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten moves, 20 ms apart, spread evenly over the distance; e.g. from 400 to 40 they go
		// 364, 328, and so on down to 40.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		// Lifting 800 ms after the last move gives no velocity, so the list scrolls without a
		// fling.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
		idle();
	}

	/** Scrolls the list to its last row and lets it rest: a list that loads on scrolling asks its next page. */
	protected static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		idle();
		// setSelection reports no scroll-state change, so the idle state is sent to the list's
		// listener directly. The list must have a scroll listener.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags a finger up over the list or grid, again as long as needed, until done holds (more has come). */
	protected static void dragUpUntil(View v, BooleanSupplier done) {
		for (int k = 0; k < 15 && !done.getAsBoolean(); k++) {
			// Example: a view 810 high is dragged from 800 to 72, since 800 / 11 truncates to 72.
			int h = v.getHeight() - 10;
			drag(v, h, h / 11);
			// Each drag gets up to 500 ms for the new page before the next drag, and there are 15
			// drags at most.
			final long until = System.currentTimeMillis() + 500;
			waitFor(() -> done.getAsBoolean() || System.currentTimeMillis() > until);
		}
		// If the drags were not enough, this waits about 10 s more and then fails.
		waitFor(done);
	}

	/** The dialog shown last, once one shows that is not a progress spinner. */
	protected static AlertDialog dialog() {
		// A progress spinner shown last keeps this waiting until a later dialog replaces it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		// The dialog found must be an AlertDialog, or the cast throws.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the button (AlertDialog.BUTTON_...) of the dialog shown last. */
	protected static void clickDialog(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Taps OK (确定) on the dialog shown last: the app puts it on the negative side. */
	protected static void ok() {
		// The app puts its confirm button on the negative side, hence BUTTON_NEGATIVE.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
	}

	/** Types text into the field of the dialog shown last and taps its OK. */
	protected static void answer(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
		// The dialog's custom view must be the EditText itself for the cast above to hold.
		ok();
	}

	protected static PopupWindow popup() {
		// Null when no popup has been shown in this test.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A 300x200 JPEG picture at f. */
	protected static void picture(File f) {
		// Creates the missing directories first, so a picture can go into a folder that does not
		// exist yet.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// A blank bitmap is enough, since only a readable JPEG at the path is needed.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays the camera or album the screen asked for with action: writes a picture where it asked (cancelled: stores none), answers. */
	protected static void pick(Activity a, String action, boolean ok) {
		Intent asked = nextIntent(a);
		assertEquals(action, asked.getAction());
		// The screen named the Uri under EXTRA_OUTPUT; the picture is written to the file path
		// stored for that Uri.
		Uri uri = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (ok) {
			try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				picture(new File(c.getString(0)));
			}
		} else a.getContentResolver().delete(uri, null, null);
		// The result is delivered with an empty Intent, as the camera answers when it writes to
		// the given output.
		shadowOf(a).receiveResult(asked, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
	}
}

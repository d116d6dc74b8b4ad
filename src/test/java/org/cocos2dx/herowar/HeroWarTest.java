/*
 * Robolectric tests drive the HeroWar activity through startup, analytics lifecycle logging, the
 * Back-key exit prompt, the device-info JSON and the forced-update download. Each test gets a
 * freshly set-up activity. Shadow state such as network info and the latest dialog is steered or
 * inspected through Robolectric shadows. The update test serves the APK from a local HTTP server.
 */
package org.cocos2dx.herowar;

import static android.net.ConnectivityManager.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HeroWarTest {
	HeroWar activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(HeroWar.class).setup().get();
	}

	View gameView() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs any work the click posted to the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsGameViewAndKeepsScreenOn() {
		assertSame(activity, HeroWar.sharedInstance);
		assertTrue(gameView() instanceof HeroWar.LuaGLSurfaceView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Called only to check that a minimal login payload does not throw.
		activity.LoginCallback("{\"uid\":\"1\"}");
	}

	@Test
	public void analyticsSessionFollowsResumeAndPause() {
		// Logs pile up from the setup activity and this second one, so only the tail is checked.
		Robolectric.buildActivity(HeroWar.class).setup().pause();
		String calls = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataGA")) {
			calls += item.msg + ",";
		}
		assertTrue(calls, calls.endsWith("init,onResume,onPause,"));
	}

	@Test
	public void exitPromptCancelKeepsProcessAndConfirmEndsIt() {
		for (int action : new int[] {ACTION_DOWN, ACTION_UP})
			activity.dispatchKeyEvent(new KeyEvent(action, KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// Cancel must leave the process alive, and confirm must then kill it.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backOnGameViewIsLeftToExitPrompt() {
		// Returning false leaves Back unconsumed by the view, so the activity's exit prompt
		// handles it.
		assertFalse(gameView().onKeyDown(KEYCODE_BACK, new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void deviceInfoReportsIdModelBrandAndNetwork() throws Exception {
		setNetwork(TYPE_MOBILE, State.CONNECTED);
		JSONObject info = new JSONObject(HeroWar.getDeviceInfo());
		// With no Android ID set, the id falls back to "not found".
		assertEquals("not found", info.getString("iemi"));
		assertEquals(0, info.getInt("net"));

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Mobile is disconnected first so that only wifi is up when net is expected as 1.
		setNetwork(TYPE_MOBILE, State.DISCONNECTED);
		setNetwork(TYPE_WIFI, State.CONNECTED);
		info = new JSONObject(HeroWar.getDeviceInfo());
		assertEquals("a1b2c3", info.getString("iemi"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.BRAND, info.getString("brand"));
		assertEquals(1, info.getInt("net"));

		setNetwork(TYPE_WIFI, State.DISCONNECTED);
		// With no connected network, the "net" key is left out.
		assertFalse(new JSONObject(HeroWar.getDeviceInfo()).has("net"));
	}

	void setNetwork(int type, State state) {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(null, type, 0, true, state));
	}

	@Test
	public void forcedUpdateInstallsDownloadedApkAndAsksAgainOnFailure() throws Exception {
		byte[] apk = "new version apk".getBytes();
		// Port 0 lets the OS pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/herowar.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		HeroWar.showForceUpdate(base + "/herowar.apk");
		// The progress bar ends at the body length, 15 bytes.
		assertEquals(apk.length, pressUpdateAndWait().getProgress());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The install intent's file URI points at the written file, whose bytes must match the
		// served body.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// No context matches this path, so the server answers 404, the download fails and the
		// prompt returns.
		HeroWar.showForceUpdate(base + "/missing.apk");
		Dialog progress = pressUpdateAndWait();
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog again = ShadowDialog.getLatestDialog();
		// The re-shown prompt must be a new dialog, not the dismissed progress dialog.
		assertTrue(again != progress && again.isShowing());
		server.stop(0);
	}

	ProgressDialog pressUpdateAndWait() throws InterruptedException {
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(update).isCancelable());
		click(update, AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = activity.mUpdateManager.mProgressDialog;
		// This polls for at most 100 × 50 ms = 5 s. Idling each turn lets the worker's posted
		// dismiss run, and that dismiss is what clears isShowing.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return progress;
	}
}

/*
 * Covers the sampler edition's news and updates: stored status text, a check against a local
 * UpdateServer, and a pending update zip installed at start. startSampler sets Updates' static
 * fields back, loads the sampler catalog, then loads the stored state and resumes any pending
 * update. settle waits for that work to go idle. Each test writes its inputs (files in the app's
 * updates folder, long prefs for status and check times) before startSampler, because loading
 * reads them then. Screens a test opens are paused after it.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import updateserver.UpdateServer;

/** News and updates in the sampler edition. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	/**
	 * 24 × 3600 × 1000 = 86,400,000 milliseconds.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	static File updatesFolder() {
		return RuntimeEnvironment.getApplication().getDir("updates", 0);
	}

	static void write(File file, String text) throws Exception {
		// Creates parent folders, so nested paths such as Sampler/assets.list can be written.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	/**
	 * Starts the sampler edition as TarotApp.onCreate does: the catalog with its flag, then the
	 * update state and any pending update. The process-wide state is that of a fresh start.
	 */
	static void startSampler() throws Exception {
		// These fields live for the whole process, so each is set back here or the last test's
		// values would carry over.
		Updates.updatesDir = null;
		Updates.firstLoad = true;
		Updates.state = Updates.STATE_IDLE;
		Updates.maxUpdateAvail = Updates.newsId = 0;
		Updates.newsHtml = null;
		CatalogTest.loadAsSampler();
		Updates.loadState();
		Updates.resumePendingUpdate();
	}

	/** Lets background work and the main thread run until the update state is idle again. */
	static void settle() throws Exception {
		// Waits at most about 1000 × 10 ms, that is ten seconds, and also while a check is still
		// running; after the limit it returns, and the test's asserts show the failure.
		for (int i = 0; i < 1000 && (Updates.state != Updates.STATE_IDLE
				|| Updates.status == Updates.STATUS_CHECKING); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The screens a test opened, paused after it so their timers stop. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void pauseScreens() {
		// Each opened controller is paused, which stops that screen's timers.
		for (ActivityController<?> screen : opened)
			screen.pause();
	}

	MainMenuAct openMenu() {
		ActivityController<MainMenuAct> menu = Robolectric.buildActivity(MainMenuAct.class).setup().visible();
		opened.add(menu);
		// Runs posted main-thread work so the menu is fully shown before the test uses it.
		ShadowLooper.idleMainLooper();
		return menu.get();
	}

	UpdateActivity openNewsAndUpdates(MainMenuAct menu) {
		// Item 8 is the ninth button, the one the sampler adds.
		menu.openMenuItem(8);
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, started).setup();
		opened.add(screen);
		ShadowLooper.idleMainLooper();
		return screen.get();
	}

	static String statusLine(UpdateActivity screen) {
		// Refreshes first, so the line reflects the current Updates status, not what was shown
		// when the screen opened.
		screen.refreshStatus();
		return ((TextView) screen.findViewById(IdRes.text_view)).getText().toString();
	}

	@Test
	public void ninthButtonShowsTheStoredNews() throws Exception {
		// The sampler edition's catalog gives the menu its ninth button.
		StringBuilder spec = new StringBuilder();
		// Nine button specs joined by commas, each "40,y,240,40" plus a font part, where y = 60 +
		// 45 × i runs 60, 105, … 420.
		for (int i = 0; i < 9; i++)
			spec.append(i == 0 ? "" : ",").append("40,").append(60 + 45 * i).append(",240,40,:DejaVuSerif-Bold.ttf:20:center:white");
		write(new File(updatesFolder(), "Sampler/assets.list"),
				"{\nid=\"320-MENU\"\nkind=\"REPLACE\"\nspec=\"" + spec + "\"\n}\n");
		// News id 3, with its HTML between the NEWS-HTML line and the dashes.
		write(new File(updatesFolder(), "status.txt"),
				"MAX-UPDATE-AVAIL=0\nNEWS-ID=3\nNEWS-HTML\n<p>Fresh news</p>\n----------\n");
		Prefs.putLongPref(Updates.STATUS_KEY, Updates.STATUS_UP_TO_DATE);
		Prefs.putLongPref(Updates.LAST_CHECK_KEY, System.currentTimeMillis() - 2 * DAY);
		// The last check lies two days back and the next one a day ahead, so no check is due when
		// the sampler starts.
		Prefs.putLongPref(Updates.NEXT_CHECK_KEY, System.currentTimeMillis() + DAY);
		startSampler();
		// Unseen because news 3 is newer than any news already stored as seen.
		assertTrue(Updates.hasUnseenNews());
		MainMenuAct menu = openMenu();
		menu.updateButtons();
		assertEquals("News!", menu.bottomButton.getText().toString());
		UpdateActivity screen = openNewsAndUpdates(menu);
		WebView news = (WebView) screen.findViewById(IdRes.web_view);
		// Opening the screen loads the stored HTML into the WebView and records id 3 as seen under
		// MAX_NEWS_KEY.
		assertEquals("<p>Fresh news</p>", Shadows.shadowOf(news).getLastLoadData().data);
		assertFalse(Updates.hasUnseenNews());
		assertEquals(3, Prefs.getLongPref(Updates.MAX_NEWS_KEY));
		// The menu's button text changes only when updateButtons runs again.
		menu.updateButtons();
		assertEquals("News and updates", menu.bottomButton.getText().toString());
		// The last check was two days ago: the status gives its date.
		String status = statusLine(screen);
		assertTrue(status, status.startsWith("No update to install as of "));
		assertFalse(status, status.contains("just now"));
	}

	@Test
	public void checkFetchesStatusFromTheServerAndFails() throws Exception {
		File served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		// Served from the cache folder, so the request path is /updates/sampler/status.dat.
		write(new File(served, "updates/sampler/status.dat"),
				"MAX-UPDATE-AVAIL=1\nNEWS-ID=1\nNEWS-HTML\n<p>Plain</p>\n----------\n");
		UpdateServer server = new UpdateServer(served);
		try {
			HashMap settings = new HashMap();
			settings.put("baseURL", server.baseURL());
			// The baseURL setting points the app at the local server.
			TarotApp.addSettings(settings);
			Prefs.putLongPref(Updates.NEXT_CHECK_KEY, System.currentTimeMillis() + DAY);
			startSampler();
			UpdateActivity screen = openNewsAndUpdates(openMenu());
			// button_one starts a check; settle waits until it ends.
			screen.findViewById(IdRes.button_one).performClick();
			settle();
			assertTrue(server.requests.toString(), server.requests.contains("GET /updates/sampler/status.dat"));
			// The server's file is not wrapped as the app expects, so the check fails.
			assertEquals(Updates.STATUS_FAILED, Updates.status);
			assertFalse(Updates.hasInstallableUpdate());
			assertEquals("The check failed as of just now", statusLine(screen));
		} finally {
			// Stops the server even when an assert fails.
			server.stop();
		}
	}

	@Test
	public void pendingUpdateIsInstalledAtStart() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getDir("temp", 0), "Update1.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("Update1/"));
		out.putNextEntry(new ZipEntry("Update1/assets.list"));
		// An UPDATE entry and a CLOTH entry, written as Update1/assets.list inside the zip in the
		// temp folder.
		out.write(("{\nid=\"Update1-UPDATE\"\nkind=\"UPDATE\"\n}\n"
				+ "{\nid=\"Night-CLOTH\"\nkind=\"CLOTH\"\ntitle=\"Night\"\ncolor=\"101030\"\n}\n").getBytes("UTF-8"));
		out.close();
		// resumePendingUpdate finds the zip at start; settle waits for the install to end.
		startSampler();
		settle();
		assertEquals(Updates.STATUS_UPDATES_PENDING, Updates.status);
		assertTrue(new File(updatesFolder(), "Update1/assets.list").isFile());
		assertFalse(zip.exists());
		// The files are in place and the zip is removed, but the loaded catalog doesn't have the
		// new cloth yet.
		assertNull(AssetLookup.getById("Night-CLOTH"));
		// The catalog picks the update up when the main menu comes to the front.
		openMenu();
		assertNotNull(AssetLookup.getById("Night-CLOTH"));
		// The new entry's path points at the update's folder, "~/Update1".
		assertEquals("~/Update1", AssetLookup.getById("Night-CLOTH").get("path"));
		assertFalse(Updates.wasUpdateInstalled());
	}

	/** Loads a stored status text as a fresh start does. */
	static void loadStatus(String text) throws Exception {
		// Writes the text, sets the next check a day ahead, then starts, in the same order a test
		// would by hand.
		write(new File(updatesFolder(), "status.txt"), text);
		Prefs.putLongPref(Updates.NEXT_CHECK_KEY, System.currentTimeMillis() + DAY);
		startSampler();
	}

	@Test
	public void statusText() throws Exception {
		loadStatus("MAX-UPDATE-AVAIL=2\nNEWS-ID=5\nNEWS-HTML\n<p>One</p>\n<p>Two</p>\n----------\n");
		assertEquals(2, Updates.maxUpdateAvail);
		assertTrue(Updates.hasInstallableUpdate());
		assertEquals(5, Updates.newsId);
		// News spanning two lines keeps the newline between them and drops the one before the
		// dashes.
		assertEquals("<p>One</p>\n<p>Two</p>", Updates.newsHtml);
		// Updates without news count, as does news with no update.
		loadStatus("MAX-UPDATE-AVAIL=1\nNEWS-ID=0\nNEWS-HTML\n----------\n");
		assertEquals(1, Updates.maxUpdateAvail);
		loadStatus("MAX-UPDATE-AVAIL=0\nNEWS-ID=0\nNEWS-HTML\n<p>Only news</p>\n----------\n");
		assertEquals("<p>Only news</p>", Updates.newsHtml);
		// Rejected: no NEWS-HTML line, blanks around '=', or nothing at all to tell.
		for (String bad : new String[] { "MAX-UPDATE-AVAIL=2\nNEWS-ID=5\n",
				"MAX-UPDATE-AVAIL = 2\nNEWS-ID=5\nNEWS-HTML\n<p>x</p>\n----------\n",
				"MAX-UPDATE-AVAIL=0\nNEWS-ID=0\nNEWS-HTML\n----------\n" }) {
			loadStatus(bad);
			// Each rejected text leaves all three fields at the values startSampler reset them to:
			// 0, 0 and null.
			assertEquals(bad, 0, Updates.maxUpdateAvail);
			assertEquals(bad, 0, Updates.newsId);
			assertNull(bad, Updates.newsHtml);
		}
	}
}

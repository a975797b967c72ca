/*
 * Drives the app under Robolectric from the launcher intent. launch() builds the start activity,
 * and open() taps one of its buttons and builds main from the intent that was sent. Each test then
 * calls into main's WebView clients, menu, keys and touches. Helpers read results back through
 * Robolectric shadows: the last loaded URL, the latest dialog and toast, and the next started
 * activity. Dialog clicks need the main looper idled before their effects show.
 */
package elderel.gov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Start page the English button must load; withHistory also uses it as the first history
	 * entry.
	 */
	private static final String EN_URL = "https://elderel.custhelp.com/";
	/**
	 * A page on the same host as EN_URL, so main keeps it inside the WebView instead of handing it
	 * to another app.
	 */
	private static final String LINK = "https://elderel.custhelp.com/app/answers";

	private iniPage launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("elderel.gov");
		// Fails early if the manifest's launcher entry is not iniPage, rather than building the
		// wrong activity.
		assertEquals(iniPage.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so views and menus exist before the test touches
		// them.
		return Robolectric.buildActivity(iniPage.class, launch).setup().get();
	}

	/** Taps a start-screen button and starts main with the intent that iniPage sent. */
	private main open(int button) {
		iniPage start = launch();
		start.findViewById(button).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue and gives null if the
		// click started nothing.
		Intent sent = shadowOf(start).getNextStartedActivity();
		assertEquals(main.class.getName(), sent.getComponent().getClassName());
		return Robolectric.buildActivity(main.class, sent).setup().get();
	}

	private static WebView web(main m) {
		return m.findViewById(R.id.webview);
	}

	/**
	 * Builds main's options menu into a fake menu and joins the titles in order with commas, e.g.
	 * "Share,Copy,About,Exit".
	 */
	private static String menu(main m) {
		Menu menu = new RoboMenu(m);
		assertTrue(m.onCreateOptionsMenu(menu));
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			titles.append(menu.getItem(i).getTitle()).append(i < menu.size() - 1 ? "," : "");
		}
		return titles.toString();
	}

	private static AlertDialog clickAndIdle(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button handlers and dismissal are posted to the paused main looper; idling runs
		// them so isShowing, toasts and started activities reflect the click.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static boolean follow(main m, String url) {
		// Calls main's WebViewClient directly; true means main handled the URL itself instead of
		// letting the WebView load it.
		return shadowOf(web(m)).getWebViewClient().shouldOverrideUrlLoading(web(m), url);
	}

	/** Robolectric's WebView keeps no history of its own: the start page, then LINK, as if both loaded. */
	private static main withHistory(main m) {
		shadowOf(web(m)).pushEntryToHistory(EN_URL);
		shadowOf(web(m)).pushEntryToHistory(LINK);
		return m;
	}

	private static ClipboardManager clipboard(main m) {
		return (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private static Intent share(main m) {
		// Clicks menu item 444 and unwraps the chooser to the ACTION_SEND intent inside, checking
		// its type and subject on the way.
		shadowOf(m).clickMenuItem(444);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Ask Karen", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		return sent;
	}

	@Test
	public void launcherOpensStartScreenWithBothButtons() {
		iniPage start = launch();
		assertEquals("Ask Karen", ((Button) start.findViewById(R.id.bt_askEN)).getText().toString());
		assertEquals("Pregúntele a Karen", ((Button) start.findViewById(R.id.bt_askSP)).getText().toString());
	}

	@Test
	public void startMenuHoldsOnlySettingsWhichDoesNothing() {
		iniPage start = launch();
		Menu menu = new RoboMenu(start);
		// onCreateOptionsMenu must return true for the menu to be shown at all.
		assertTrue(start.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		// The click on Settings is consumed, yet it starts nothing and leaves the start screen
		// running.
		assertTrue(shadowOf(start).clickMenuItem(R.id.action_settings));
		assertNull(shadowOf(start).getNextStartedActivity());
		assertFalse(start.isFinishing());
	}

	@Test
	public void englishButtonOpensEnglishHelpSite() {
		main m = open(R.id.bt_askEN);
		assertEquals("EN", m.getIntent().getStringExtra("elderel.gov.sLanguage"));
		assertEquals(EN_URL, shadowOf(web(m)).getLastLoadedUrl());
		assertEquals("Share,Copy,About,Exit", menu(m));
	}

	@Test
	public void spanishButtonOpensSpanishSiteMenuAndDialogs() {
		main m = open(R.id.bt_askSP);
		assertEquals("SP", m.getIntent().getStringExtra("elderel.gov.sLanguage"));
		assertEquals("https://preguntaleakaren.custhelp.com", shadowOf(web(m)).getLastLoadedUrl());
		assertEquals("Compartir,Copiar,Acerca de,Salida", menu(m));
		// Item 222 opens the About dialog; the Spanish run checks that its text and positive label
		// are localized, and so is the exit prompt from callExit.
		shadowOf(m).clickMenuItem(222);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Pregúntele a Karen provee"));
		assertEquals("COMMENTARIO", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		m.callExit();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Esta seguro(a)"));
		assertEquals("SI", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void progressShowsLoadingThenAppName() {
		main m = open(R.id.bt_askEN);
		// The window's horizontal progress bar is a framework view found by its android id, not a
		// view in main's layout.
		ProgressBar bar = m.getWindow().getDecorView()
				.findViewById(m.getResources().getIdentifier("progress_horizontal", "id", "android"));
		shadowOf(web(m)).getWebChromeClient().onProgressChanged(web(m), 50);
		assertEquals("Loading...", m.getTitle().toString());
		// A report of 50 percent reaches the window bar as 5000, because that bar runs from 0 to
		// 10000: 50 times 100.
		assertEquals(5000, bar.getProgress());
		shadowOf(web(m)).getWebChromeClient().onProgressChanged(web(m), 100);
		assertEquals(m.getString(R.string.app_name), m.getTitle().toString());
	}

	@Test
	public void linksStayOnHelpSiteAndOthersGoOut() {
		main m = open(R.id.bt_askEN);
		// A link on the help site returns false after main loads it itself, so lastLoadedUrl and
		// getCurUrl both become LINK and no outside activity starts.
		assertFalse(follow(m, LINK));
		assertEquals(LINK, shadowOf(web(m)).getLastLoadedUrl());
		assertEquals(LINK, m.getCurUrl());
		assertNull(shadowOf(m).getNextStartedActivity());
		// An outside web page and a mailto link are both taken over: main starts ACTION_VIEW for
		// each and records it as the current URL, while the WebView stays on LINK.
		for (String url : new String[] {"https://www.example.org/x", "mailto:karen@example.org"}) {
			assertTrue(follow(m, url));
			Intent out = shadowOf(m).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, out.getAction());
			assertEquals(url, out.getDataString());
			assertEquals(url, m.getCurUrl());
		}
		assertEquals(LINK, shadowOf(web(m)).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsDialogAndErrorPage() {
		main m = open(R.id.bt_askEN);
		// Reports a load failure for the start page; main must answer with a dialog titled err1
		// and load the err2 text into the WebView as data.
		shadowOf(web(m)).getWebViewClient().onReceivedError(web(m), -2, "offline", EN_URL);
		AlertDialog error = dialog();
		assertEquals(m.getString(R.string.err1), shadowOf(error).getTitle().toString());
		assertEquals(m.getString(R.string.err2), shadowOf(error).getMessage().toString());
		assertEquals(m.getString(R.string.msg1), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(m.getString(R.string.err2), shadowOf(web(m)).getLastLoadData().data);
		// The msg1 button only dismisses the dialog.
		assertFalse(clickAndIdle(error, AlertDialog.BUTTON_POSITIVE).isShowing());
	}

	private static void back(main m) {
		// Only ACTION_DOWN is sent, so main must react to the back key on key-down.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backGoesBackThenAsksToExit() {
		main m = withHistory(open(R.id.bt_askEN));
		// With history left, back navigates and shows no dialog; once nothing is left, it asks
		// before exiting.
		back(m);
		assertEquals(EN_URL, web(m).getUrl());
		assertNull(ShadowAlertDialog.getLatestDialog());
		back(m);
		assertEquals("Are you sure you want to exit ELDEREL.GOV?", shadowOf(dialog()).getMessage().toString());
		// The negative answer keeps main running; the positive one shows a toast and finishes.
		clickAndIdle(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(m.isFinishing());
		back(m);
		clickAndIdle(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Exiting ELDEREL.GOV", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	/**
	 * Sends a down, a midpoint move and an up 20 ms apart, so a gesture detector sees a quick
	 * swipe from fromX to toX that starts at y 100 and ends at y2.
	 */
	private static void fling(main m, float fromX, float toX, float y2) {
		long t = SystemClock.uptimeMillis();
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (100 + y2) / 2, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y2, 0));
	}

	@Test
	public void flingsMoveThroughHistoryWithinThresholds() {
		main m = withHistory(open(R.id.bt_askEN));
		// A right swipe of 300 px with 300 px of vertical drift is ignored, so the page stays at
		// LINK.
		fling(m, 100, 400, 400);
		assertEquals(LINK, web(m).getUrl());
		// A flat right swipe of 300 px goes back to EN_URL.
		fling(m, 100, 400, 100);
		assertEquals(EN_URL, web(m).getUrl());
		// A left swipe of only 100 px is too short and changes nothing.
		fling(m, 400, 300, 100);
		assertEquals(EN_URL, web(m).getUrl());
		// A flat left swipe of 300 px goes forward again to LINK.
		fling(m, 400, 100, 100);
		assertEquals(LINK, web(m).getUrl());
	}

	@Test
	public void shareSendsUrlOrClipboardText() {
		main m = open(R.id.bt_askEN);
		// With an empty clipboard the shared text carries the current URL; once the clipboard
		// holds text, that text is sent instead of the URL.
		assertTrue(share(m).getStringExtra(Intent.EXTRA_TEXT).contains(EN_URL));
		clipboard(m).setText("safe food");
		String text = share(m).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("safe food"));
		assertFalse(text.contains(EN_URL));
	}

	@Test
	public void copyPutsUrlOnClipboardForShare() {
		main m = open(R.id.bt_askEN);
		// Moves the current URL to LINK so the copied text can be told apart from the start page.
		follow(m, LINK);
		// Item 333 copies "ORIGINAL URL: " plus the current URL, and the next share picks it up
		// from the clipboard.
		assertTrue(shadowOf(m).clickMenuItem(333));
		assertTrue(clipboard(m).getText().toString().startsWith("ORIGINAL URL: " + LINK));
		assertTrue(share(m).getStringExtra(Intent.EXTRA_TEXT).contains("ORIGINAL URL: " + LINK));
	}

	@Test
	public void aboutCommentOpensMarketAndOkCloses() {
		main m = open(R.id.bt_askEN);
		shadowOf(m).clickMenuItem(222);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Ask Karen provides"));
		// The negative button closes About and starts nothing; the positive one shows a toast and
		// opens the store listing for the package.
		assertFalse(clickAndIdle(dialog(), AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertNull(shadowOf(m).getNextStartedActivity());
		shadowOf(m).clickMenuItem(222);
		clickAndIdle(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("ELDEREL.GOV", ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=elderel.gov", market.getDataString());
	}

	@Test
	public void exitItemFinishesAtOnce() {
		main m = open(R.id.bt_askEN);
		// Item 111 finishes main straight away, without the confirmation dialog that the back key
		// and callExit show.
		shadowOf(m).clickMenuItem(111);
		assertTrue(m.isFinishing());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}

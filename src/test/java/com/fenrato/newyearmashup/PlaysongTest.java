/*
 * Runs playsong in Robolectric against a local HTTP server that serves a fixed 50,000-byte song,
 * plus a second one that is cut off halfway. Each test opens the screen with an intent like the
 * one SongsList builds. AsyncTasks wait on a paused executor until a test calls tasks.runAll(),
 * and ShadowMediaPlayer simulates a 180-second song. The helpers idle the main looper so that
 * dialogs, toasts and posted updates take effect before the asserts. The After step removes the
 * files that downloading and sharing write.
 */
package com.fenrato.newyearmashup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player screen's jobs, through the real playsong, with the song served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlaysongTest {
	/**
	 * Filled with varied bytes in serveSong, so a saved file that is empty, zeroed or truncated
	 * fails assertArrayEquals.
	 */
	static final byte[] SONG = new byte[50000];
	/**
	 * The folder where the download tests look for the saved song; deleteFiles removes it after
	 * each test.
	 */
	static final File SONGS_DIR = new File("/mnt/sdcard/New Year Dj Songs");
	/**
	 * The fixed path where sharing the song file leaves its copy; the share tests read it and
	 * deleteFiles removes it.
	 */
	static final File SHARED = new File("/mnt/sdcard/wassupsharesong.mp3");
	static HttpServer server;
	static String url, cutUrl;
	/**
	 * Kept so that backStopsThePlayerAndCloses can drive pause, stop and destroy on the same
	 * screen.
	 */
	ActivityController<playsong> screen;
	playsong a;
	/**
	 * A new executor for each test; AsyncTasks queued on it run only on runAll(), which lets the
	 * download test see the 0% notification before any bytes move.
	 */
	PausedExecutorService tasks = new PausedExecutorService();

	@BeforeClass
	public static void serveSong() throws Exception {
		for (int i = 0; i < SONG.length; i++) SONG[i] = (byte) (i * 31);
		// Port 0 lets the system choose a free port, and backlog 0 asks for the default queue
		// length.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", exchange -> {
			exchange.sendResponseHeaders(200, SONG.length);
			exchange.getResponseBody().write(SONG);
			exchange.close();
		});
		// The connection drops halfway through the song.
		server.createContext("/cut.mp3", exchange -> {
			// A length of 0 makes HttpServer send a chunked body with no size given up front;
			// throwing after half the bytes ends the exchange before the final chunk, so the
			// client's read fails partway.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(SONG, 0, SONG.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		// Handlers run on pool threads rather than on the server's single dispatcher thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The real port is known only after binding, so both URLs are built here.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
		cutUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.mp3";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void open() {
		// This happens before open(), so every AsyncTask that playsong starts during setup is
		// queued on tasks.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		open(url);
	}

	void open(String songUrl) {
		// Registers a 180,000 ms duration and no preparation delay for this URL. That matches the
		// "3:00" extra and the 3:00 label expected while playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songUrl), new MediaInfo(180000, 0));
		Intent intent = new Intent().putExtra("title", "Countdown Tone").putExtra("songurl", songUrl)
				.putExtra("duration", "3:00").putExtra("index", 0);
		// setup() takes the activity through create, start, resume and visible.
		screen = Robolectric.buildActivity(playsong.class, intent).setup();
		a = screen.get();
		// Gives the shadow of a.mps this URL's source and media info directly, not through
		// playsong's own calls.
		shadowOf(a.mps).doSetDataSource(DataSource.toDataSource(songUrl));
	}

	@After
	public void deleteFiles() {
		// Drops any task that never ran, so a queued download cannot leak into the next test.
		tasks.shutdownNow();
		// The song file goes first because File.delete removes only empty folders; each delete
		// just returns false when its target is missing or not empty.
		new File(SONGS_DIR, a.fname).delete();
		SONGS_DIR.delete();
		SHARED.delete();
		// The parent of the songs folder is removed last, once it may be empty.
		SONGS_DIR.getParentFile().delete();
	}

	/**
	 * Polls up to 500 times with 10 ms between checks, about 5 s in all. It idles the main looper
	 * each time so results posted from background threads get delivered. The final assert fails
	 * the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The resource id Robolectric recorded when the drawable was created, e.g.
	 * R.drawable.pause_up.
	 */
	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static AlertDialog latest() {
		// Idling first lets a dialog that was posted to the main looper appear before the lookup.
		shadowOf(getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs whatever the button's click posted, such as a following dialog or toast.
		shadowOf(getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * Expects the "Loading...." dialog and the pause image right after the click. It then waits
	 * for that dialog to close while preparation runs off the main thread, and ends with the
	 * player running.
	 */
	void play() throws InterruptedException {
		a.play.performClick();
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertEquals("Loading....", shadowOf(buffering).getTitle());
		assertEquals(R.drawable.pause_up, resId(a.play.getBackground()));
		waitFor(() -> !buffering.isShowing());
		assertTrue(a.mps.isPlaying());
	}

	void noConnection() {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen's connectivity check sees as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String text(Notification notification, String key) {
		return notification.extras.getCharSequence(key).toString();
	}

	Intent chosen(String title) {
		// getNextStartedActivity also removes the intent, so each call consumes exactly one
		// started activity.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	String label(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTitleLabelsVolumeAndTheAd() {
		assertEquals("Countdown Tone", a.songtitle.getText().toString());
		assertEquals("0:00", label(R.id.songTotalDurationLabel));
		// 70 is the volume bar's starting position.
		assertEquals(70, a.volume.getProgress());
		// The dialog comes from the stub InterstitialAd's show(); latest() first idles so the
		// stub's posted onReceiveAd can run.
		assertEquals("Stand-in for an interstitial ad", shadowOf(latest()).getMessage().toString());
	}

	@Test
	public void openingReachesTheServerOffTheMainThreadAndClosesTheConnection() throws Exception {
		// Records the thread of every proxy lookup; java.net connections ask the default
		// ProxySelector before connecting.
		List<Thread> callers = new CopyOnWriteArrayList<>();
		ProxySelector before = ProxySelector.getDefault();
		// A raw socket rather than HttpServer, so the test can hold the accepted connection and
		// read from it.
		try (ServerSocket songServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					callers.add(Thread.currentThread());
					return List.of(Proxy.NO_PROXY);
				}

				public void connectFailed(URI uri, SocketAddress address, IOException e) {
				}
			});
			// Only opening the screen, with no button pressed, has to produce the connection.
			open("http://127.0.0.1:" + songServer.getLocalPort() + "/song.mp3");
			songServer.setSoTimeout(5000);
			try (Socket connection = songServer.accept()) {
				connection.setSoTimeout(5000);
				// read() blocks until playsong closes its end. -1 means it closed without sending
				// a byte, and a timeout after 5 s fails the test.
				assertEquals(-1, connection.getInputStream().read());
			}
			// The test thread is the main looper thread here, so no lookup may have run on it.
			assertFalse(callers.contains(Thread.currentThread()));
		} finally {
			// Restores the JVM-wide selector so that later tests connect as usual.
			ProxySelector.setDefault(before);
		}
	}

	@Test
	public void playStreamsTheSongAndShowsTimesPlayedAndBuffered() throws Exception {
		play();
		// Moves the clock 45 s forward, so the simulated player advances and the posted label
		// updates run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(45));
		// Either value passes, because the last label refresh may fall just before the 45 s mark.
		assertTrue(label(R.id.songCurrentDurationLabel).matches("0:4[45]"));
		assertEquals("3:00", label(R.id.songTotalDurationLabel));
		ProgressBar bar = a.findViewById(R.id.songProgressBar);
		// 45 of 180 seconds is 25%, so 24 or 25 allows for the same timing slack.
		assertTrue(bar.getProgress() >= 24 && bar.getProgress() <= 25);
		// The queued tasks, run only here, are what move the buffered (secondary) progress.
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals(99, bar.getSecondaryProgress());
	}

	@Test
	public void theSameButtonPausesAndResumes() throws Exception {
		play();
		a.play.performClick();
		assertFalse(a.mps.isPlaying());
		assertEquals(R.drawable.playup, resId(a.play.getBackground()));
		a.play.performClick();
		assertTrue(a.mps.isPlaying());
		assertEquals(R.drawable.pause_up, resId(a.play.getBackground()));
	}

	@Test
	public void whenTheStreamFailsPlayOffersTheDownloadAndCanTryAgain() throws Exception {
		// Makes the shadow throw this IOException when the URL is set as a data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
		a.play.performClick();
		// Before the offer appears, the newest dialog is the ad from opening, so latest() is never
		// null here.
		waitFor(() -> "Download Song".equals(String.valueOf(shadowOf(latest()).getTitle())));
		assertEquals("Not Able To Play Song You Can Download Song", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.playup, resId(a.play.getBackground()));
		// The cast picks the IOException overload; registering null replaces the earlier
		// exception, so the retry prepares normally.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), (IOException) null);
		play();
	}

	@Test
	public void withNoConnectionPlayOnlySaysSo() {
		noConnection();
		a.play.performClick();
		AlertDialog dialog = latest();
		assertEquals("Connection Problem", title(dialog));
		assertEquals("No Internet Connection", shadowOf(dialog).getMessage().toString());
		// Pressing OK should only close the dialog and leave the player idle.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertFalse(a.mps.isPlaying());
		assertEquals(R.drawable.playup, resId(a.play.getBackground()));
	}

	@Test
	public void repeatTurnsLoopingOnAndOff() {
		ImageButton repeat = a.findViewById(R.id.btnRepeat);
		// Each click flips looping on the player and swaps the button image; the toast reports the
		// new state.
		repeat.performClick();
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertTrue(a.mps.isLooping());
		assertEquals(R.drawable.btn_repeat_focused, resId(repeat.getDrawable()));
		repeat.performClick();
		assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
		assertFalse(a.mps.isLooping());
		assertEquals(R.drawable.btn_repeat, resId(repeat.getDrawable()));
	}

	@Test
	public void volumeBarSetsThePlayersVolume() throws Exception {
		play();
		// Progress 30 gives a volume of 0.3, i.e. progress divided by 100.
		a.volume.setProgress(30);
		assertEquals(0.3f, shadowOf(a.mps).getLeftVolume(), 0.001f);
	}

	@Test
	public void songsListButtonOpensTheList() {
		a.songlistbutton.performClick();
		assertEquals(SongsList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backStopsThePlayerAndCloses() throws Exception {
		play();
		// IDLE is the MediaPlayer state after reset(), so back resets the player before finishing.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(a.mps).getState());
		assertTrue(a.isFinishing());
		MediaPlayer player = a.mps;
		// From here on, any call in a wrong state fails the test, which checks that teardown uses
		// the reset player properly.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		screen.pause().stop().destroy();
		// END is the state after release(), so destroying the screen releases the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Lets delayed callbacks posted before the release run against the released player.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void afterTheEndOfATrackPlayPlaysAgain() throws Exception {
		play();
		// 181 s runs one second past the song's 180 s end, so completion has fired.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(181));
		assertFalse(a.mps.isPlaying());
		assertEquals(R.drawable.playup, resId(a.play.getBackground()));
		a.play.performClick();
		assertTrue(a.mps.isPlaying());
	}

	@Test
	public void downloadSavesTheSongWithProgressAndCompleteNotifications() throws Exception {
		a.download.performClick();
		AlertDialog confirm = latest();
		assertEquals("Download Song", title(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Song Will Be Download In New Year Dj Songs english Folder In Sd Card", ShadowToast.getTextOfLatestToast());
		// The progress notification is posted when the download is confirmed, before any queued
		// task runs, which is why it still reads 0%.
		Notification progress = notification(a.HELLO_ID);
		assertEquals("Downloading Countdown Tone", text(progress, Notification.EXTRA_TITLE));
		assertEquals("0% complete", text(progress, Notification.EXTRA_TEXT));
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
		// This reads the same Notification object fetched before the task ran, so it passes only
		// if that object was updated in place.
		assertEquals("100% complete", text(progress, Notification.EXTRA_TEXT));
		assertArrayEquals(SONG, Files.readAllBytes(new File(SONGS_DIR, a.fname).toPath()));
		// The completion notice uses id 1010, apart from the progress notification's HELLO_ID.
		assertEquals("Download Complete", text(notification(1010), Notification.EXTRA_TITLE));
	}

	@Test
	public void aDroppedDownloadOrShareKeepsNoFileAndClaimsNothing() throws Exception {
		// Reopens the screen on the URL whose body stops halfway.
		open(cutUrl);
		a.download.performClick();
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(SONGS_DIR, a.fname).exists());
		// Neither notification may remain once the download has failed.
		assertNull(notification(a.HELLO_ID));
		assertNull(notification(1010));

		a.bg.performLongClick();
		// Item 1 of the long-press menu shares the song file, which needs the whole stream.
		shadowOf(latest()).clickOnItem(1);
		waitFor(() -> "Sharing Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SHARED.exists());
		// No chooser may start when the copy fails.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withNoConnectionDownloadOnlySaysSo() {
		noConnection();
		a.download.performClick();
		// The connection check comes after confirming, so the confirm dialog still appears.
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Connection Problem", title(latest()));
		assertNull(notification(a.HELLO_ID));
	}

	@Test
	public void optionsButtonOffersDownloadAndTextShare() {
		a.findViewById(R.id.btnoption).performClick();
		assertEquals("Options", title(latest()));
		// Item 0 leads to a confirm titled "Download File", not the "Download Song" title that the
		// download button uses.
		shadowOf(latest()).clickOnItem(0);
		AlertDialog confirm = latest();
		assertEquals("Download File", title(confirm));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Downloading Countdown Tone", text(notification(a.HELLO_ID), Notification.EXTRA_TITLE));

		a.findViewById(R.id.btnoption).performClick();
		shadowOf(latest()).clickOnItem(1);
		// Item 1 shares text, not the song file.
		assertEquals("text/plain", chosen("Share Via").getType());
	}

	@Test
	public void shareButtonSharesTheNowListeningText() {
		a.findViewById(R.id.shareapp).performClick();
		Intent send = chosen("Share Via");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Now Listening Countdown Tone Song In New Year Dj Songs App.Download Free App "
				+ "https://play.google.com/store/apps/details?id=com.example.djsongs", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longPressOnThePictureOffersDownloadAndSharesTheSongFile() throws Exception {
		a.bg.performLongClick();
		shadowOf(latest()).clickOnItem(0);
		assertEquals("Download File", title(latest()));

		a.bg.performLongClick();
		shadowOf(latest()).clickOnItem(1);
		// The file copy runs off the main thread; peek leaves the intent in place for chosen() to
		// take.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent send = chosen("Share song via");
		assertEquals("audio/mp3", send.getType());
		assertEquals(Uri.fromFile(SHARED), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(SONG, Files.readAllBytes(SHARED.toPath()));
	}
}

/*
 * End-to-end tests of the video list, the player and sharing, run against a local HTTP server
 * started for each test on a temporary folder. The folder holds two small videos, a and b, with
 * JPEG thumbnails under thumbs; before each test Utl's server address and password point at it and
 * the shared static video list is cleared. Helpers open the list, tap the first video and build
 * the player from the intent the list started.
 */
package com.lorrelio.malyalamvideostatus;

import static com.lorrelio.malyalamvideostatus.Launch.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import stubs.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoStatusTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	HttpServer server;

	@Before
	public void serve() throws Exception {
		// newFolder creates both levels; its parent, the Utl.id folder, holds the video files.
		File dir = folder.newFolder(Utl.id, "thumbs").getParentFile();
		for (String name : new String[] {"a", "b"}) {
			Files.write(new File(dir, name + ".mp4").toPath(), ("video " + name).getBytes());
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(dir, "thumbs/" + name + ".jpg")));
		}
		Utl.pass = "secret";
		// Port 0 lets the system choose a free port, read back on the next line.
		server = VideoServer.start(folder.getRoot(), 0, Utl.pass);
		Utl.server = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The static list outlives each test within one JVM, so it is emptied here.
		VideoLoader.videos.clear();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static VideoList list() throws Exception {
		VideoList list = Robolectric.setupActivity(VideoList.class);
		// Both served videos must be listed before the list is returned.
		await(() -> list.grid.getAdapter().getCount() == 2);
		return list;
	}

	static VideoPlayerActivity player() throws Exception {
		VideoList list = list();
		// Position 0 downloads a.mp4; the list finishes itself once the download task completes.
		list.grid.performItemClick(null, 0, 0);
		await(() -> list.isFinishing());
		// The player is built from the intent the list actually started.
		return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static String played() throws Exception {
		// Reads the downloaded file back; its text tells which served video was copied.
		return new String(Files.readAllBytes(Paths.get(VideoList.VEED_PATH)));
	}

	@Test
	public void listShowsServersVideosAndThumbnails() throws Exception {
		VideoList list = list();
		await(() -> Launch.shown(list.grid));
	}

	@Test
	public void listStaysEmptyWithAnotherPassword() throws Exception {
		// With a wrong password the server answers 403, opening the stream throws, and the loader
		// returns an empty list, so the stale entry added below must be cleared.
		Utl.pass = "another";
		VideoLoader.videos.add(new VideosModel("old", "old"));
		VideoList list = Robolectric.setupActivity(VideoList.class);
		await(() -> list.grid.getAdapter().getCount() == 0);
	}

	@Test
	public void tapDownloadsVideoAndOpensPlayerOnIt() throws Exception {
		VideoPlayerActivity player = player();
		assertEquals("video a", played());
		assertEquals(VideoList.VEED_PATH, shadowOf(player.videoView).getVideoURIString());
		assertTrue(player.videoView.isPlaying());
	}

	static int icon(VideoPlayerActivity player) {
		// Returns the drawable resource the play button's image came from, to tell the play and
		// pause icons apart.
		return shadowOf(player.ivPlay.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerShowsTimesTogglesAndRewinds() throws Exception {
		VideoPlayerActivity player = player();
		ShadowVideoView video = shadowOf(player.videoView);
		MediaPlayer mp = new MediaPlayer();
		// Duration 125000 ms and position 65000 ms: after onPrepared the labels read 02:05 and
		// 01:05, and the seek bar counts whole seconds, max 125, progress 65.
		video.setDuration(125000);
		player.videoView.seekTo(65000);
		video.getOnPreparedListener().onPrepared(mp);
		assertEquals("02:05", player.ends.getText().toString());
		assertEquals("01:05", player.starts.getText().toString());
		assertEquals(125, player.seekBar.getMax());
		assertEquals(65, player.seekBar.getProgress());
		player.ivPlay.performClick();
		assertFalse(player.videoView.isPlaying());
		assertEquals(R.drawable.play, icon(player));
		player.ivPlay.performClick();
		assertTrue(player.videoView.isPlaying());
		assertEquals(R.drawable.pause, icon(player));
		// Completion must rewind to 0 and show the play icon.
		video.getOnCompletionListener().onCompletion(mp);
		assertEquals(0, player.videoView.getCurrentPosition());
		assertEquals(R.drawable.play, icon(player));
		// onPause must remove the seek-update callback from the handler.
		player.onPause();
		assertFalse(player.handler.hasCallbacks(player.seekRunnable));
		// The first error is reported as handled and a repeated one as not handled.
		assertTrue(video.getOnErrorListener().onError(mp, 1, 0));
		assertFalse(video.getOnErrorListener().onError(mp, 1, 0));
	}

	@Test
	public void playerGridTapDownloadsOtherVideoAndPlaysIt() throws Exception {
		VideoPlayerActivity player = player();
		player.videoView.pause();
		// Tapping the player's own grid downloads b.mp4 over the same file; the test waits until
		// playback restarts.
		player.grid.performItemClick(null, 1, 1);
		await(() -> player.videoView.isPlaying());
		assertEquals("video b", played());
	}

	@Test
	public void backStartsVideoList() throws Exception {
		VideoPlayerActivity player = player();
		player.backy.performClick();
		assertTrue(player.isFinishing());
		// Back finishes the player and starts the list again.
		assertEquals(VideoList.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	static void assertSends(Intent sent, String app) {
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("video/*", sent.getType());
		assertEquals(app, sent.getPackage());
		// Every share sends the same downloaded file as a file: Uri.
		assertEquals(Uri.fromFile(new File(VideoList.VEED_PATH)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareButtonsSendPlayedVideo() throws Exception {
		VideoPlayerActivity player = player();
		player.face.performClick();
		assertSends(shadowOf(player).getNextStartedActivity(), ShareHelper.FACEBOOK);
		player.insta.performClick();
		assertSends(shadowOf(player).getNextStartedActivity(), ShareHelper.INSTAGRAM);
		player.whts.performClick();
		assertSends(shadowOf(player).getNextStartedActivity(), ShareHelper.WHATSAPP);
		player.share.performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The intent wrapped by the chooser has no package set.
		assertSends((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
	}

	@Test
	public void shareToMissingAppShowsToast() throws Exception {
		// Makes Robolectric throw ActivityNotFoundException for intents no registered activity
		// handles, so the WhatsApp share reaches its catch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		player().whts.performClick();
		assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
	}
}

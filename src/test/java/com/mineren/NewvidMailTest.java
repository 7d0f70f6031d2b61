package com.mineren;

import static com.mineren.ContactsTest.BOB;
import static com.mineren.ContactsTest.CARA;
import static com.mineren.ContactsTest.ANN;
import static com.mineren.ContactsTest.local;
import static com.mineren.ContactsTest.row;
import static com.mineren.StartTest.query;
import static com.mineren.StartTest.ranClasses;
import static com.mineren.StartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NewvidMailTest {

	/** The device's recorder, which also counts the stops it is asked for. */
	@Implements(MediaRecorder.class)
	public static class CountingRecorder extends ShadowMediaRecorder {
		static int stops;

		@Implementation
		@Override
		protected void stop() {
			stops++;
			super.stop();
		}
	}

	@Rule
	public TemporaryFolder cloud = new TemporaryFolder();

	@Before
	public void device() throws Exception {
		System.setProperty("mineren.cloud", cloud.getRoot().getPath());
		Host.reset();
	}

	static Button button(Activity screen, int id) {
		return (Button) screen.findViewById(id);
	}

	/** Start, then, as the device's camera does, the clip appears at the path the app records to. */
	static File start(Activity_NewvidMail screen) throws Exception {
		button(screen, R.id.new_Main_button).performClick();
		File clip = Activity_NewvidMail.NewFile;
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF3366CC);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), -1, frame);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		return clip;
	}

	/** Records a clip and stops it early. */
	static File record(Activity_NewvidMail screen) throws Exception {
		File clip = start(screen);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		button(screen, R.id.new_Main_button).performClick();
		ShadowLooper.idleMainLooper();
		return clip;
	}

	/** Ann, with Bob as a contact, taps Bob in her contacts list. */
	static Activity_NewvidMail annWritesToBob() throws Exception {
		Activity list = ContactsTest.annAddsBob();
		ListView contacts = (ListView) list.findViewById(R.id.ContactList_text);
		contacts.performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
		return (Activity_NewvidMail) Host.run();
	}

	@Test
	@Config(shadows = CountingRecorder.class)
	public void recordShowsThePreviewCountsDownAndStopsIntoPlayback() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		assertTrue(((android.widget.LinearLayout) screen.findViewById(R.id.videoFrame)).getChildAt(0) instanceof SurfaceView_CameraPreview);
		assertEquals("Start", button(screen, R.id.new_Main_button).getText().toString());

		CountingRecorder.stops = 0;
		File clip = start(screen);
		assertEquals(local(clip.getName()), clip);
		assertTrue(clip.getName().matches(ANN + "_\\d+\\.mp4"));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(button(screen, R.id.new_Main_button).getText().toString().matches("Stopping in: [1-4] seconds\\."));
		assertFalse(button(screen, R.id.new_Review_button).isEnabled());

		button(screen, R.id.new_Main_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, CountingRecorder.stops);
		assertEquals("Send", button(screen, R.id.new_Main_button).getText().toString());
		assertTrue(button(screen, R.id.new_Review_button).isEnabled());
		assertTrue(button(screen, R.id.new_Delete_button).isEnabled());
		VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
		assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void theFiveSecondsEndTheRecordingAndStartWorksAgainAfterComingBack() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		// the screen goes to the background and comes back: its camera was released
		screen.onPause();
		screen.onResume();
		start(screen);
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("Send", button(screen, R.id.new_Main_button).getText().toString());
		assertTrue(button(screen, R.id.new_Delete_button).isEnabled());
	}

	@Test
	public void reviewPlaysTheClipAgainAndDeleteRemovesIt() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		File clip = record(screen);
		VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		button(screen, R.id.new_Review_button).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		button(screen, R.id.new_Delete_button).performClick();
		assertFalse(clip.exists());
		assertTrue(screen.isFinishing());
	}
}

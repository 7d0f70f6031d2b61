/*
 * Robolectric tests of the new-video-mail screen: recording with its five-second limit, playback,
 * review and delete, and sending to one contact, to no contact, to a new group and to an existing
 * group. Each test reaches the screen through the contacts helpers, drives the main button with
 * start and record, and writes a small clip file whose frames and size it registers with the media
 * retriever shadow. After Send, Host.run runs every service and screen the app starts, and the
 * test then checks the local database, the local and cloud folders, and the intents the host ran.
 * The CloudFolder rule gives each test its own cloud folder and clears the host's state first.
 */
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
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NewvidMailTest {

	/** The device's recorder, which also counts the stops it is asked for. */
	@Implements(MediaRecorder.class)
	public static class CountingRecorder extends ShadowMediaRecorder {
		/**
		 * Counts stop() calls across the whole run; the one test that reads it sets it to 0 first,
		 * so only stops after that point count.
		 */
		static int stops;

		@Implementation
		@Override
		protected void stop() {
			stops++;
			// The parent shadow still handles the stop, so the recorder's state moves on as it
			// would without the counter.
			super.stop();
		}
	}

	/**
	 * Before each test the rule makes a new temporary folder, points the mineren.cloud property at
	 * it and calls Host.newTest, so screens, devices and delivered pushes from earlier tests are
	 * gone.
	 */
	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	static Button button(Activity screen, int id) {
		return (Button) screen.findViewById(id);
	}

	/** The frames and size a video file shows the device's media retriever. */
	static void frames(String path) {
		// Every frame is the same solid 64x64 bitmap, which is enough for any thumbnail the app
		// draws from the clip.
		Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF3366CC);
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
		// Frame times are in microseconds, so 2500000 is 2.5 s, the middle of the 5000 ms duration
		// given below.
		ShadowMediaMetadataRetriever.addFrame(path, 2500000, frame);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
	}

	/** Start, then, as the device's camera does, the clip appears at the path the app records to. */
	static File start(Activity_NewvidMail screen) throws Exception {
		button(screen, R.id.new_Main_button).performClick();
		// Read after the click, because the path the screen records to is the static field the
		// screen holds at that point.
		File clip = Activity_NewvidMail.NewFile;
		// The recorder shadow writes no file, so the test creates one at that path with a few
		// bytes, and later steps find an existing file.
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		frames(clip.getPath());
		// a group's clip is sent as a copy named g<clip>, which holds the same video
		frames(new File(clip.getParentFile(), "g" + clip.getName()).getPath());
		return clip;
	}

	/** Records a clip and stops it early. */
	static File record(Activity_NewvidMail screen) throws Exception {
		File clip = start(screen);
		// One second of main-looper time lets the countdown tick once, so the second click below
		// stops the recording early, before the five-second limit.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		button(screen, R.id.new_Main_button).performClick();
		// Runs the work the stop posted, so the screen reaches its playback state before the
		// caller checks it.
		ShadowLooper.idleMainLooper();
		return clip;
	}

	/** Ann, with Bob as a contact, taps Bob in her contacts list. */
	static Activity_NewvidMail annWritesToBob() throws Exception {
		// Bob is the only contact in the list, so row 0 is Bob; the click starts the screen by an
		// intent, and Host.run opens it and returns it as the front screen.
		Activity list = ContactsTest.annAddsBob();
		ListView contacts = (ListView) list.findViewById(R.id.ContactList_text);
		contacts.performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
		return (Activity_NewvidMail) Host.run();
	}

	@Test
	@Config(shadows = CountingRecorder.class)
	public void recordShowsThePreviewCountsDownAndStopsIntoPlayback() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		// The camera preview is the first child of the video frame as soon as the screen opens,
		// before Start.
		assertTrue(((android.widget.LinearLayout) screen.findViewById(R.id.videoFrame)).getChildAt(0) instanceof SurfaceView_CameraPreview);
		assertEquals("Start", button(screen, R.id.new_Main_button).getText().toString());

		// Zeroed here so that only the stop caused by the click below is counted.
		CountingRecorder.stops = 0;
		File clip = start(screen);
		// The clip is kept in Ann's local folder and named with her number, an underscore and
		// digits, for example ANN_123.mp4.
		assertEquals(local(clip.getName()), clip);
		assertTrue(clip.getName().matches(ANN + "_\\d+\\.mp4"));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// The label is checked against a range of 1 to 4 seconds, not one exact value, because it
		// depends on how many ticks fit in the idled second.
		assertTrue(button(screen, R.id.new_Main_button).getText().toString().matches("Stopping in: [1-4] seconds\\."));
		assertFalse(button(screen, R.id.new_Review_button).isEnabled());

		button(screen, R.id.new_Main_button).performClick();
		ShadowLooper.idleMainLooper();
		// Exactly one stop: the early click stops the recorder once and the countdown adds no
		// second stop.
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
		// Six seconds passes the five-second limit, so the screen stops the recording by itself
		// and no second click is needed.
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("Send", button(screen, R.id.new_Main_button).getText().toString());
		assertTrue(button(screen, R.id.new_Delete_button).isEnabled());
	}

	@Test
	public void leavingTheScreenGivesBackTheMusicVolumeItFound() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		android.media.AudioManager audio = screen.getSystemService(android.media.AudioManager.class);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 4, 0);
		// Two passes, with prepared set to 0 and then to 2: the first leaves before any prepared
		// callback, the second after both the playback's and the review's callbacks. In each pass
		// the music volume must be back at 4 once the contacts list is in front, and the screen is
		// then opened again from row 0.
		for (int prepared = 0; prepared <= 2; prepared += 2) {
			record(screen);
			VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
			// the media framework tells the screen the clip is ready: for the playback, then for a review
			for (int i = 0; i < prepared; i++) {
				shadowOf(video).getOnPreparedListener().onPrepared(null);
			}
			shadowOf(screen).clickMenuItem(SharedMenu_mineRen.MENU_CONTACTS);
			Activity list = Host.run();
			assertEquals(4, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
			((ListView) list.findViewById(R.id.ContactList_text)).performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
			screen = (Activity_NewvidMail) Host.run();
		}
	}

	@Test
	public void aPhoneWhoseOnlyCameraFacesTheUserRecordsWithIt() throws Exception {
		Activity list = ContactsTest.annAddsBob();
		// Set after the contacts list is up but before the screen opens, so the new screen sees a
		// single camera, id 0, facing the user.
		Host.onlyFrontCamera();
		((ListView) list.findViewById(R.id.ContactList_text)).performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		record(screen);
		assertEquals("Send", button(screen, R.id.new_Main_button).getText().toString());
	}

	@Test
	public void aRecordingCutShortByTheBackgroundStartsOver() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		start(screen);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		// Pausing one second into the recording cuts it short; the five idled seconds after the
		// resume must leave the button at Start, and a new recording must still reach Send.
		screen.onPause();
		screen.onResume();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("Start", button(screen, R.id.new_Main_button).getText().toString());
		record(screen);
		assertEquals("Send", button(screen, R.id.new_Main_button).getText().toString());
	}

	@Test
	public void reviewPlaysTheClipAgainAndDeleteRemovesIt() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		File clip = record(screen);
		VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
		// One more second after the early stop finds playback paused, and Review starts it again.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		button(screen, R.id.new_Review_button).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		button(screen, R.id.new_Delete_button).performClick();
		assertFalse(clip.exists());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Reads the text record beside a clip in a cloud folder, where ANN_123.mp4 becomes
	 * ANN_123.txt, and splits it on '|', which has to be escaped because split takes a regular
	 * expression.
	 */
	static String[] cloudRecord(File folder, String clipName) throws Exception {
		return read(new File(folder, clipName.replace(".mp4", ".txt"))).split("\\|");
	}

	@Test
	public void sendToOneContactStoresTheRecordAndUploadsTheClip() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LL_New_AddALink).getVisibility());
		button(screen, R.id.new_button_add_a_link).performClick();
		EditText link = (EditText) screen.findViewById(R.id.new_text_add_a_link);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.setText("https://example.org/a");
		File clip = record(screen);
		String name = clip.getName();

		button(screen, R.id.new_Main_button).performClick();
		// Cleared just before the run, so ran.get(0) is the first intent run after Send, the one
		// carrying the contact list and file name.
		Host.ran.clear();
		Activity front = Host.run();

		assertTrue(local(name.replace(".mp4", "_thumbnail.jpg")).length() > 0);
		// One thread row for Bob, and the message row in Bob's table with Ann as sender and the
		// link that was typed.
		assertEquals("[Bob Baker|" + BOB + "|1|0]", query("SELECT contact_name, contact_number, sent_to, thread_deleted FROM threads").toString());
		assertEquals("[Bob Baker|" + BOB + "|" + ANN + "|" + name + "|https://example.org/a]",
				query("SELECT to_name, to_number, from_number, file_name, add_a_link FROM mineren" + BOB).toString());
		File bobsFolder = new File(cloud.getRoot(), BOB);
		assertTrue(new File(bobsFolder, name).exists());
		String[] record = cloudRecord(bobsFolder, name);
		// The cloud record has 15 fields: field 12 holds the clip name and field 14 holds the
		// link, trimmed before the comparison.
		assertEquals(15, record.length);
		assertEquals(name, record[12]);
		assertEquals("https://example.org/a", record[14].trim());
		assertTrue(ranClasses().contains(".IntentService_Network Uploadvidmail"));
		assertEquals(BOB, Host.ran.get(0).getStringExtra("contactsList"));
		assertEquals(name, Host.ran.get(0).getStringExtra("fileName"));
		assertTrue(front instanceof Activity_ContactThread);
	}

	@Test
	public void aShortLinkIsNoLinkAndNoRecipientSendsNothing() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		((EditText) screen.findViewById(R.id.new_text_add_a_link)).setText("x");
		record(screen);
		button(screen, R.id.new_Main_button).performClick();
		Host.run();
		assertEquals("[0]", query("SELECT add_a_link FROM mineren" + BOB).toString());

		// The screen opened from the menu has no recipient picked, so Send only shows a dialog,
		// and after the run Bob's table and the threads table still hold one row each.
		shadowOf(Host.front()).clickMenuItem(SharedMenu_mineRen.MENU_NEWVIDMAIL);
		Activity_NewvidMail fromMenu = (Activity_NewvidMail) Host.run();
		record(fromMenu);
		button(fromMenu, R.id.new_Main_button).performClick();
		AlertDialog none = ContactsTest.dialog();
		assertEquals("No Recipient Selected", shadowOf(none).getTitle().toString());
		Host.run();
		assertEquals(1, query("SELECT * FROM mineren" + BOB).size());
		assertEquals(1, query("SELECT * FROM threads").size());
	}

	@Test
	public void sendFromTheNewTabReachesThePickedContact() throws Exception {
		ContactsTest.annAddsBob();
		shadowOf(Host.front()).clickMenuItem(SharedMenu_mineRen.MENU_NEWVIDMAIL);
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		// Row 1 of the spinner is picked, and the clip must then reach Bob's cloud folder and his
		// table.
		select((Spinner) screen.findViewById(R.id.new_spinnerContacts), 1);
		String name = record(screen).getName();
		button(screen, R.id.new_Main_button).performClick();
		Activity front = Host.run();

		assertTrue(cloud.file(BOB, name).exists());
		assertEquals(name, cloudRecord(new File(cloud.getRoot(), BOB), name)[12]);
		assertEquals("[" + name + "]", query("SELECT file_name FROM mineren" + BOB).toString());
		assertTrue(front instanceof Activity_ContactThread);
	}

	/** Picks a spinner row as a tap does: the spinner lays out and shows the row it selected. */
	static void select(Spinner spinner, int position) {
		// Passing false sets the row with no animation; idling the main looper then runs the
		// posted layout and selection work, so the screen sees the row.
		spinner.setSelection(position, false);
		ShadowLooper.idleMainLooper();
	}

	/** Ann adds Bob and Cara, writes to Bob, adds Cara in the spinner and names the group. */
	static Activity_NewvidMail annStartsAGroup() throws Exception {
		ContactsTest.ann();
		Activity get = Host.launch();
		// Selecting all contacts and adding them gives Ann both Bob and Cara; the list that
		// follows has Bob in row 0.
		get.findViewById(R.id.selectAllContactsButton).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		Activity list = Host.run();
		((ListView) list.findViewById(R.id.ContactList_text)).performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		// Picking Cara in the spinner while writing to Bob is what brings up the Make a Group
		// dialog checked below.
		select((Spinner) screen.findViewById(R.id.new_spinnerContacts), 1);
		AlertDialog makeGroup = ContactsTest.dialog();
		assertEquals("Make a Group", shadowOf(makeGroup).getTitle().toString());
		((EditText) makeGroup.findViewById(R.id.makegroup_groupname_box)).setText("Pals");
		makeGroup.findViewById(R.id.makegroup_Button_Save).performClick();
		return screen;
	}

	static String groupMembersTable() {
		// The group's phone_number holds the name of its members' table; get(0) throws if no group
		// row exists.
		return query("SELECT phone_number FROM contacts WHERE is_group = 1").get(0);
	}

	@Test
	public void sendToSeveralMakesAGroupAndUploadsToItsMembers() throws Exception {
		Activity_NewvidMail screen = annStartsAGroup();
		String clip = "g" + record(screen).getName();
		button(screen, R.id.new_Main_button).performClick();
		Host.ran.clear();
		Activity front = Host.run();

		String members = groupMembersTable();
		// The group number is v, Ann's number, g and digits; the same name with every g replaced
		// by f names a second table that also holds one row for each of the three members.
		assertTrue(members, members.matches("v" + ANN + "g\\d+"));
		assertEquals("[Pals|Bob Baker, Cara Cole, Ann Able|" + BOB + ":" + CARA + ":" + ANN + "]",
				query("SELECT name, group_names, group_numbers FROM contacts WHERE is_group = 1").toString());
		assertEquals(3, query("SELECT * FROM " + members).size());
		assertEquals(3, query("SELECT * FROM " + members.replace("g", "f")).size());
		assertEquals("[Pals]", query("SELECT contact_name FROM threads WHERE contact_number = '" + members + "'").toString());
		assertEquals("[" + clip + "|1]", query("SELECT file_name, is_group FROM mineren" + members).toString());
		assertTrue(read(local("Contacts.txt")).contains("Pals|" + members + "|"));
		assertTrue(read(cloud.file(CARA, "Contacts.txt")).contains("Pals|" + members + "|"));
		// Bob and Cara each get the g-named clip, its record and an insert_ file in their cloud
		// folders; Ann is the sender, so her folder is not checked.
		for (String member : new String[] {BOB, CARA}) {
			File folder = new File(cloud.getRoot(), member);
			assertTrue(new File(folder, clip).exists());
			assertEquals(clip, cloudRecord(folder, clip)[12]);
			assertTrue(new File(folder, "insert_" + members.replace("g", "f") + ".txt").exists());
		}
		assertTrue(ranClasses().contains(".IntentService_Network UpdateOthersContacts"));
		assertTrue(ranClasses().contains(".IntentService_Network UploadGroupFiles"));
		assertTrue(front instanceof Activity_ContactThread);
	}

	@Test
	public void sendToAnExistingGroupUsesItsTables() throws Exception {
		Activity_NewvidMail first = annStartsAGroup();
		record(first);
		button(first, R.id.new_Main_button).performClick();
		Host.run();
		String members = groupMembersTable();

		shadowOf(Host.front()).clickMenuItem(SharedMenu_mineRen.MENU_CONTACTS);
		Activity list = Host.run();
		ListView contacts = (ListView) list.findViewById(R.id.ContactList_text);
		int group = 2; // Bob Baker, Cara Cole, Pals
		contacts.performItemClick(row(list, R.id.ContactList_text, group), group, 0);
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		assertEquals("Pals - Group", ((android.widget.TextView) screen.findViewById(R.id.new_group_text)).getText().toString());
		String clip = "g" + record(screen).getName();
		button(screen, R.id.new_Main_button).performClick();
		Host.ran.clear();
		Activity front = Host.run();

		assertEquals(1, query("SELECT * FROM contacts WHERE is_group = 1").size());
		// Two rows: the send made when the group was created and this one to the existing group.
		assertEquals(2, query("SELECT * FROM mineren" + members).size());
		// Three rows for this clip, one for each of Bob, Cara and Ann.
		assertEquals(3, query("SELECT * FROM " + members.replace("g", "f") + " WHERE file_name = '" + clip + "'").size());
		assertTrue(cloud.file(CARA, clip).exists());
		assertEquals("UploadGroupFiles", Host.ran.get(0).getStringExtra("cloudAction"));
		assertEquals("insert_" + members.replace("g", "f") + ".txt", Host.ran.get(0).getStringExtra("groupFiles"));
		// The thread screen is opened with the group's name and number, joined by '|'.
		assertEquals("Pals|" + members, front.getIntent().getStringExtra("ThreadInfo"));
	}

	@Test
	public void theAdSpotShowsAPlaceholderAndNoAd() throws Exception {
		Activity_NewvidMail screen = annWritesToBob();
		View ad = screen.findViewById(R.id.new_advert);
		assertTrue(ad.isShown());
		assertTrue(ad.getBackground() != null);
		boolean told = false;
		// Any log line under this tag that starts with "no ad" passes, because |= keeps a true
		// once it is set.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdListener_mineRen")) {
			told |= item.msg.startsWith("no ad");
		}
		assertTrue(told);
	}
}

/*
 * End-to-end tests of the vidMails list, a single conversation, the watch screen and the
 * new-vidMail alert. All data comes from the app's own flows. annSends records and sends through
 * Activity_NewvidMail; the CloudTest helpers, together with Host.switchUser and
 * Host.deliverPushes, carry a vidMail from Ann's phone to Bob's and carry statuses back. The
 * checks combine screen state, rows in the threads and account tables and in the per-contact
 * tables named mineren plus a number, files in the cloud folder, and the intents in Host.ran.
 * Clearing Host.ran just before an action limits ranClasses to what that action started.
 */
package com.mineren;

import static com.mineren.ContactsTest.ANN;
import static com.mineren.ContactsTest.BOB;
import static com.mineren.ContactsTest.dialog;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vidMails list, a conversation, watching, and the alert, on data the app's own paths make. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

	/**
	 * JUnit only applies rule fields that are public and makes a new instance per test, so each
	 * test gets its own cloud folder.
	 */
	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	/**
	 * Clicks the menu item on whatever screen Host.front returns, then returns the screen Host.run
	 * brings up next. SettingsTest imports this helper.
	 */
	static Activity menu(int item) throws Exception {
		shadowOf(Host.front()).clickMenuItem(item);
		return Host.run();
	}

	/** Ann sends a vidMail to the group Pals (Bob and Cara), then two to Bob; returns Bob's clips. */
	static String[] annSends() throws Exception {
		// The first vidMail goes to the group that NewvidMailTest.annStartsAGroup sets up.
		Activity_NewvidMail screen = NewvidMailTest.annStartsAGroup();
		NewvidMailTest.record(screen);
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.run();
		String[] clips = new String[2];
		for (int i = 0; i < 2; i++) {
			// Row 0 of the contacts list opens a new vidMail addressed to Bob; the name of each
			// recorded file is kept for later checks.
			Activity list = menu(SharedMenu_mineRen.MENU_CONTACTS);
			((ListView) list.findViewById(R.id.ContactList_text)).performItemClick(row(list, R.id.ContactList_text, 0), 0, 0);
			Activity_NewvidMail toBob = (Activity_NewvidMail) Host.run();
			clips[i] = NewvidMailTest.record(toBob).getName();
			toBob.findViewById(R.id.new_Main_button).performClick();
			Host.run();
			// The 5 ms pause gives the two sends different stamps in a set order, which the
			// ordering checks depend on.
			Thread.sleep(5);
		}
		return clips;
	}

	static String name(View row) {
		// In a vidMails row, text1 holds the conversation name.
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void theListShowsConversationsSortsThemAndOpensOne() throws Exception {
		annSends();
		Activity threads = menu(SharedMenu_mineRen.MENU_VIDMAILS);
		ListView list = (ListView) threads.findViewById(R.id.vidMails_text);
		assertEquals(2, list.getAdapter().getCount());
		// newest activity first
		View bob = row(threads, R.id.vidMails_text, 0);
		assertEquals("Bob Baker", name(bob));
		// The date under the name is expected as a three-letter month, the day, a four-digit year
		// and a 12-hour time with AM or PM.
		assertTrue(((TextView) bob.findViewById(android.R.id.text2)).getText().toString().matches("[A-Z][a-z]{2} \\d+, \\d{4} \\d+:\\d{2} [AP]M"));
		// Ann sent every vidMail here, so Bob's row shows no unviewed badge.
		assertEquals(View.INVISIBLE, bob.findViewById(R.id.vidMails_NewUnViewed).getVisibility());
		// A group conversation is listed as its name followed by "- Group".
		assertEquals("Pals- Group", name(row(threads, R.id.vidMails_text, 1)));

		android.widget.Spinner sort = (android.widget.Spinner) threads.findViewById(R.id.vidMails_spinner);
		// Spinner position 1 puts the group first; position 0 goes back to newest first, and the 0
		// is saved in account.sort_vidmails.
		NewvidMailTest.select(sort, 1);
		assertEquals("Pals- Group", name(row(threads, R.id.vidMails_text, 0)));
		NewvidMailTest.select(sort, 0);
		assertEquals("Bob Baker", name(row(threads, R.id.vidMails_text, 0)));
		assertEquals("[0]", query("SELECT sort_vidmails FROM account").toString());

		list.performItemClick(row(threads, R.id.vidMails_text, 0), 0, 0);
		Activity thread = Host.run();
		assertTrue(thread instanceof Activity_ContactThread);
		// The ThreadInfo extra holds the name and number joined by "|".
		assertEquals("Bob Baker|" + BOB, thread.getIntent().getStringExtra("ThreadInfo"));
	}

	@Test
	public void deletingAConversationRemovesItsClipsTellsTheOthersAndHidesIt() throws Exception {
		String[] clips = annSends();
		Activity threads = menu(SharedMenu_mineRen.MENU_VIDMAILS);
		// The group members table name with "g" replaced by "f" gives the name of the update file
		// that Cara receives.
		String group = NewvidMailTest.groupMembersTable();
		// Row 0 is deleted twice. The first time it is Bob's conversation, the newest, which must
		// start UpdatevidMailStatus. The second time it is the group, which must start
		// UploadGroupMemberFiles. Host.ran is cleared before each run, so each check covers only
		// its own deletion.
		for (int i = 0; i < 2; i++) {
			row(threads, R.id.vidMails_text, 0).findViewById(R.id.vidMails_deleteButton).performClick();
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.ran.clear();
			Host.run();
			if (i == 0) {
				assertTrue(ranClasses().contains(".IntentService_Network UpdatevidMailStatus"));
			} else {
				assertTrue(ranClasses().contains(".IntentService_Network UploadGroupMemberFiles"));
			}
		}
		assertEquals(0, ((ListView) threads.findViewById(R.id.vidMails_text)).getAdapter().getCount());
		// The deleted conversations stay in the table with thread_deleted set to 1; they are only
		// hidden from the list.
		assertEquals("[1, 1]", query("SELECT thread_deleted FROM threads").toString());
		for (String clip : clips) {
			assertFalse(local(clip).exists());
			assertFalse(local(clip.replace(".mp4", "_thumbnail.jpg")).exists());
			// Each clip's status file in Bob's cloud folder must have "1" at position 9 after the
			// deletion.
			String[] status = read(cloud.file(BOB, clip.replace(".mp4", ".txt"))).split("\\|");
			assertEquals("1", status[9]);
		}
		assertTrue(cloud.file(ContactsTest.CARA, "update_" + group.replace("g", "f") + ".txt").exists());
	}

	@Test
	public void deletingAGroupConversationTellsTheMembersOfEachOfItsVidMails() throws Exception {
		Activity_NewvidMail screen = NewvidMailTest.annStartsAGroup();
		for (int i = 0; i < 2; i++) {
			NewvidMailTest.record(screen);
			screen.findViewById(R.id.new_Main_button).performClick();
			Host.run();
			Activity list = menu(SharedMenu_mineRen.MENU_CONTACTS);
			((ListView) list.findViewById(R.id.ContactList_text)).performItemClick(row(list, R.id.ContactList_text, 2), 2, 0);
			screen = (Activity_NewvidMail) Host.run();
			Thread.sleep(5);
		}
		Activity threads = menu(SharedMenu_mineRen.MENU_VIDMAILS);
		// The stamp is taken after the screen opens and before the delete, so the stored date must
		// be later than it.
		String opened = StartTest.nowThenWait();
		row(threads, R.id.vidMails_text, 0).findViewById(R.id.vidMails_deleteButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
		// the deletion is stamped when it is made, not when the screen opened
		assertTrue(query("SELECT date_deleted FROM threads").get(0).compareTo(opened) > 0);
		String update = read(cloud.file(ContactsTest.CARA, "update_" + NewvidMailTest.groupMembersTable().replace("g", "f") + ".txt"));
		// Cara's update file gets one line for each vidMail in the deleted group conversation, so
		// two lines here.
		assertEquals(update, 2, update.split("\n").length);
	}

	/** Ann's conversation with Bob, opened from the vidMails list. */
	static Activity bobsThread() throws Exception {
		Activity threads = menu(SharedMenu_mineRen.MENU_VIDMAILS);
		((ListView) threads.findViewById(R.id.vidMails_text)).performItemClick(row(threads, R.id.vidMails_text, 0), 0, 0);
		return Host.run();
	}

	@Test
	public void aConversationListsItsVidMailsInOrderAndOpensThem() throws Exception {
		String[] clips = annSends();
		Activity thread = bobsThread();
		ListView list = (ListView) thread.findViewById(R.id.thread_listView);
		assertEquals(2, list.getAdapter().getCount());
		// Position 12 of each row's String[] is the clip file name, and the oldest clip comes
		// first.
		assertEquals(clips[0], ((String[]) list.getAdapter().getItem(0))[12]);
		assertEquals(clips[1], ((String[]) list.getAdapter().getItem(1))[12]);

		list.performItemClick(row(thread, R.id.thread_listView, 0), 0, 0);
		Activity view = Host.run();
		assertTrue(view instanceof Activity_View);
		// Tapping a row sends VidInfo ending in the file, its thumbnail, 0 and "one"; the
		// watch-from-here button instead sends an extra ending in "many".
		assertTrue(view.getIntent().getStringExtra("VidInfo").endsWith(clips[0] + "|" + clips[0].replace(".mp4", "_thumbnail.jpg") + "|0|one"));

		thread = bobsThread();
		row(thread, R.id.thread_listView, 0).findViewById(R.id.Thread_Watch_Stitch).performClick();
		assertTrue(Host.run().getIntent().getStringExtra("VidInfo").endsWith("|many"));

		thread = bobsThread();
		list = (ListView) thread.findViewById(R.id.thread_listView);
		View first = row(thread, R.id.thread_listView, 0);
		Host.ran.clear();
		// The first long press must open the Details dialog. The second call must return true,
		// meaning the press is consumed, and Host.run still shows the conversation, so no watch
		// screen was started.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		assertEquals("Details", shadowOf(dialog()).getTitle().toString());
		// a long press that shows the details does not also open the vidMail
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0));
		assertTrue(Host.run() instanceof Activity_ContactThread);
	}

	@Test
	public void watchingGivesBackTheMusicVolumeItFound() throws Exception {
		annSends();
		android.media.AudioManager audio = Host.front().getSystemService(android.media.AudioManager.class);
		// The music volume is set to 4 before watching; leaving the watch screen must bring it
		// back to 4.
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 4, 0);
		// prepared takes the values 0 and then 2, so the volume is checked once with no video
		// reported ready and once with two reported ready.
		for (int prepared = 0; prepared <= 2; prepared += 2) {
			row(bobsThread(), R.id.thread_listView, 0).findViewById(R.id.Thread_Watch_Stitch).performClick();
			android.widget.VideoView video = (android.widget.VideoView) Host.run().findViewById(R.id.View_videoView);
			// the media framework tells the screen as each video of the series is ready
			for (int i = 0; i < prepared; i++) {
				shadowOf(video).getOnPreparedListener().onPrepared(null);
			}
			// Leaving through the menu is what ends the watch screen before the volume is read.
			menu(SharedMenu_mineRen.MENU_CONTACTS);
			assertEquals(4, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void deletingAVidMailMarksItRemovesItsFilesAndTellsTheOtherSide() throws Exception {
		String[] clips = annSends();
		Activity thread = bobsThread();
		String opened = StartTest.nowThenWait();
		row(thread, R.id.thread_listView, 0).findViewById(R.id.Thread_deleteButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.ran.clear();
		Host.run();
		// stamped when it is made; the row left is now the last, which has no watch-from-here button
		assertTrue(query("SELECT deleted_local_date FROM mineren" + BOB + " WHERE file_name = '" + clips[0] + "'").get(0).compareTo(opened) > 0);
		assertEquals(View.INVISIBLE, row(thread, R.id.thread_listView, 0).findViewById(R.id.Thread_Watch_Stitch).getVisibility());

		// The deleted clip's row is kept, with both flags set, while its local clip and thumbnail
		// files are removed.
		assertEquals("[1|1]", query("SELECT deleted_by_sender, deleted_local FROM mineren" + BOB + " WHERE file_name = '" + clips[0] + "'").toString());
		assertFalse(local(clips[0]).exists());
		assertFalse(local(clips[0].replace(".mp4", "_thumbnail.jpg")).exists());
		assertEquals(1, ((ListView) thread.findViewById(R.id.thread_listView)).getAdapter().getCount());
		// The clip's status file in Bob's cloud folder keeps all 15 fields, with "1" at position
		// 9.
		String[] status = read(cloud.file(BOB, clips[0].replace(".mp4", ".txt"))).split("\\|");
		assertEquals(15, status.length);
		assertEquals("1", status[9]);
		// The first intent started after the delete carries "deleted" as its updateAction.
		assertEquals("deleted", Host.ran.get(0).getStringExtra("updateAction"));
	}

	/** The first conversation of the vidMails list the app starts on. */
	static Activity firstThread() throws Exception {
		// With conversations stored, the launch opens on the vidMails list, and its first row is
		// opened.
		Activity threads = Host.launch();
		((ListView) threads.findViewById(R.id.vidMails_text)).performItemClick(row(threads, R.id.vidMails_text, 0), 0, 0);
		return Host.run();
	}

	@Test
	public void anUnwatchedVidMailTheContactDeletedSaysSoOnce() throws Exception {
		CloudTest.annSendsToBob(CloudTest.contacts());
		Host.switchUser("Bob");
		Host.deliverPushes();
		row(firstThread(), R.id.thread_listView, 0).findViewById(R.id.Thread_deleteButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
		Host.switchUser("Ann");
		Host.deliverPushes();
		String message = ((TextView) row(firstThread(), R.id.thread_listView, 0).findViewById(R.id.Thread_Message)).getText().toString();
		// Splitting on "Deleted by" gives 2 pieces when the phrase appears once and 3 when it
		// appears twice, so the notice must appear exactly once.
		assertEquals(message, 2, message.split("Deleted by").length);
	}

	@Test
	public void watchingMarksAReceivedVidMailReadAndOffersReplayReplyAndItsLink() throws Exception {
		Activity annsList = CloudTest.contacts();
		((ListView) annsList.findViewById(R.id.ContactList_text)).performItemClick(row(annsList, R.id.ContactList_text, 0), 0, 0);
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		screen.findViewById(R.id.new_button_add_a_link).performClick();
		((android.widget.EditText) screen.findViewById(R.id.new_text_add_a_link)).setText("example.org/pics");
		NewvidMailTest.record(screen);
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.run();
		Host.switchUser("Bob");
		Host.deliverPushes();
		// Before Bob watches it, his vidMails row shows 1 unviewed.
		assertEquals("1", ((TextView) row(Host.launch(), R.id.vidMails_text, 0).findViewById(R.id.vidMails_NewUnViewed)).getText().toString());
		Host.ran.clear();

		Activity view = CloudTest.watch();
		assertEquals("Ann Able", ((TextView) view.findViewById(R.id.view_from_text)).getText().toString());
		// Watching marks the vidMail as read, sets the thread and account unviewed counts to 0,
		// and starts a status update.
		assertEquals("[1]", query("SELECT file_read FROM mineren" + ANN).toString());
		assertEquals("[0]", query("SELECT new_unviewed FROM threads").toString());
		assertEquals("[0]", query("SELECT unviewed FROM account").toString());
		assertTrue(ranClasses().contains(".IntentService_Network UpdatevidMailStatus"));
		android.widget.VideoView video = (android.widget.VideoView) view.findViewById(R.id.View_videoView);
		assertTrue(shadowOf(video).getVideoPath().endsWith(".mp4"));

		// Pausing first means the START state seen after Replay can only come from the Replay
		// button.
		video.pause();
		view.findViewById(R.id.view_Replay_button).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		view.findViewById(R.id.view_add_a_link_text).performClick();
		Intent browser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/pics", browser.getDataString());

		view.findViewById(R.id.view_Reply_button).performClick();
		Activity reply = Host.run();
		assertTrue(reply instanceof Activity_NewvidMail);
		// Reply opens a new vidMail to the sender, with "View" in the last ContactInfo field as
		// the place it was opened from.
		assertEquals("Ann Able|" + ANN + "|0|0|0|View", reply.getIntent().getStringExtra("ContactInfo"));
	}

	/** Deletes the first conversation of the vidMails list, as the user answers Yes. */
	static void deleteFirstConversation(Activity threads) throws Exception {
		// Presses the delete button on row 0 and answers Yes in the dialog; Host.run then carries
		// out the deletion.
		row(threads, R.id.vidMails_text, 0).findViewById(R.id.vidMails_deleteButton).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
	}

	@Test
	public void aVidMailFromADeletedConversationBringsItBack() throws Exception {
		CloudTest.annSendsToBob(CloudTest.contacts());
		Host.switchUser("Bob");
		Host.deliverPushes();
		// Bob deletes the conversation with Ann before Ann sends again.
		deleteFirstConversation(Host.launch());

		Host.switchUser("Ann");
		Host.launch();
		CloudTest.annSendsToBob(menu(SharedMenu_mineRen.MENU_CONTACTS));
		Host.switchUser("Bob");
		Host.deliverPushes();
		Activity threads = Host.launch();
		// The new vidMail brings the deleted conversation back as the only row.
		assertEquals(1, ((ListView) threads.findViewById(R.id.vidMails_text)).getAdapter().getCount());
		assertEquals("Ann Able", name(row(threads, R.id.vidMails_text, 0)));
	}

	@Test
	public void aRevivedConversationListsOnlyItsNewVidMails() throws Exception {
		CloudTest.annSendsToBob(ContactsTest.annAddsBob());
		deleteFirstConversation(menu(SharedMenu_mineRen.MENU_VIDMAILS));
		// On Ann's side, deleting the conversation marks Bob's vidMail as deleted_local = 1.
		assertEquals("[1]", query("SELECT deleted_local FROM mineren" + BOB).toString());

		String clip = CloudTest.annSendsToBob(menu(SharedMenu_mineRen.MENU_CONTACTS));
		ListView list = (ListView) bobsThread().findViewById(R.id.thread_listView);
		// Only the vidMail sent after the deletion is listed; the one deleted earlier stays
		// hidden.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(clip, ((String[]) list.getAdapter().getItem(0))[12]);
	}

	@Test
	public void watchingThenDeletingReachesTheSenderAsReadAndDeleted() throws Exception {
		CloudTest.annSendsToBob(CloudTest.contacts());
		Host.switchUser("Bob");
		Host.deliverPushes();
		Activity view = CloudTest.watch();
		// Ann's phone takes the read status while Bob's screen stays open
		Host.switchUser("Ann");
		Host.deliverPushes();
		Host.switchUser("Bob");
		view.findViewById(R.id.view_Delete_button).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();

		Host.switchUser("Ann");
		Host.deliverPushes();
		// Ann's row must show both flags, so the later delete status did not clear the read status
		// that arrived first.
		assertEquals("[1|1]", query("SELECT file_read, deleted_by_recip FROM mineren" + BOB).toString());
	}

	@Test
	public void theAlertShowsTheSenderAndThumbnailOverTheLockScreenAndATouchClosesIt() throws Exception {
		String clip = CloudTest.annSendsToBob(CloudTest.contacts());
		Host.switchUser("Bob");
		// With the screen off, delivering the push must bring up Activity_AlertDialog over the
		// lock screen.
		Host.screenOn = false;
		Host.deliverPushes();

		Activity alert = Host.front();
		assertTrue(alert instanceof Activity_AlertDialog);
		// The Thumb extra is the thumbnail name that goes with the sent clip.
		assertEquals(clip.replace(".mp4", "_thumbnail.jpg"), alert.getIntent().getStringExtra("Thumb"));
		assertEquals("Ann Able", ((TextView) alert.findViewById(R.id.newvidmailalert_name_box)).getText().toString());
		assertTrue(((android.widget.ImageView) alert.findViewById(R.id.newvidmailalert_thumbnail)).getDrawable() != null);
		View layout = alert.findViewById(R.id.activity_alert_dialog_layout);
		// A single ACTION_DOWN at (10, 10) on the alert layout is enough to make the alert finish.
		layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(alert.isFinishing());
	}
}

/*
 * End-to-end tests that run both users' devices against one cloud folder: the steps after each
 * Host.switchUser act as that user. Each test then checks three places: files in the cloud folder
 * and in local storage, and rows in the app's database. The static helpers contacts,
 * annSendsToBob, widget and watch build a scenario in a fixed order. The later steps depend on
 * what the earlier ones leave in the cloud folder, and ContactsTest reuses contacts as well.
 */
package com.mineren;

import static com.mineren.ContactsTest.ANN;
import static com.mineren.ContactsTest.BOB;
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
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Two users, Ann and Bob, on two phones that share one cloud folder. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	/**
	 * The rule gives each test its own cloud folder; cloud.file(number, name) addresses a file
	 * under one user's number, as the checks on ANN and BOB files show.
	 */
	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	/** Bob adds Ann from his phone, then Ann's phone starts and accepts Bob. Ann's phone is left in hand. */
	static Activity contacts() throws Exception {
		// Bob's device lists Ann as its one phone contact, so row 0 of the picker built below is
		// Ann.
		Host.switchUser("Bob");
		Host.device("Bob Baker", "+1 650 555 0102", "Ann Able|+1 650 555 0101|2");
		Activity get = Host.launch();
		row(get, R.id.text1, 0).findViewById(android.R.id.text1).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		// Host.run lets the work queued by the add go on; Bob's add puts a request for Ann in the
		// cloud folder.
		Host.run();

		// Ann's start finds Bob's request, so the screen launched next is the request list with
		// Bob at row 0.
		Host.switchUser("Ann");
		ContactsTest.ann();
		Activity requests = Host.launch();
		row(requests, R.id.dialog_list, 0).findViewById(R.id.dialog_yes_button).performClick();
		requests.findViewById(R.id.dialog_save_button).performClick();
		// Yes then Save accepts Bob; the screen returned is Ann's contacts list, the input
		// annSendsToBob expects.
		return Host.run();
	}

	/** Ann records and sends a vidMail to Bob; returns its clip's name. */
	static String annSendsToBob(Activity contactsList) throws Exception {
		((ListView) contactsList.findViewById(R.id.ContactList_text)).performItemClick(row(contactsList, R.id.ContactList_text, 0), 0, 0);
		// Tapping the first contact row opens the recording screen for that contact.
		Activity_NewvidMail screen = (Activity_NewvidMail) Host.run();
		// Only the clip's file name is kept; the tests derive its record and thumbnail names from
		// it, e.g. "x.mp4" gives "x.txt" and "x_thumbnail.jpg".
		String clip = NewvidMailTest.record(screen).getName();
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.run();
		return clip;
	}

	/** Bob's phone has the home-screen widget. */
	static int widget() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The returned id is what getViewFor needs later to read the widget's count text.
		return widgets.createWidget(AppWidgetProvider_Icon.class, R.layout.widget_layout);
	}

	@Test
	public void aVidMailReachesTheContactByPush() throws Exception {
		String clip = annSendsToBob(contacts());
		String record = clip.replace(".mp4", ".txt");
		// After sending, both the clip and its record wait in Bob's cloud folder.
		assertTrue(cloud.file(BOB, clip).exists());
		assertTrue(cloud.file(BOB, record).exists());

		Host.switchUser("Bob");
		// The widget has to exist before the pushes arrive, or there is no view whose count the
		// delivery can update.
		int widget = widget();
		Host.deliverPushes();

		// The list of classes that ran is the failure message, so a missing push handler shows
		// what ran instead.
		assertTrue(ranClasses().toString(), ranClasses().contains(".GCMIntentService"));
		// The second recorded run is handed the record's name, not the clip's, as its fileName
		// extra.
		assertEquals(record, Host.ran.get(1).getStringExtra("fileName"));
		assertTrue(local(clip).exists());
		assertTrue(local(clip.replace(".mp4", "_thumbnail.jpg")).length() > 0);
		// The message lands in the table named after Ann's number on Bob's phone, with file_read
		// still 0.
		assertEquals("[Ann Able|" + ANN + "|" + clip + "|0]", query("SELECT from_name, from_number, file_name, file_read FROM mineren" + ANN).toString());
		// The thread and the account each count one unviewed message, and the widget shows the
		// same 1.
		assertEquals("[1]", query("SELECT new_unviewed FROM threads WHERE contact_number = '" + ANN + "'").toString());
		assertEquals("[1]", query("SELECT unviewed FROM account").toString());
		TextView count = (TextView) shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget).findViewById(R.id.txtCount);
		assertEquals("1", count.getText().toString());
		// Delivered files are taken out of Bob's cloud folder, so a second delivery finds nothing.
		assertFalse(cloud.file(BOB, clip).exists());
		assertFalse(cloud.file(BOB, record).exists());
		assertEquals("You have a new mineRen from Ann Able.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVidMailWaitsInTheCloudUntilTheContactStarts() throws Exception {
		String clip = annSendsToBob(contacts());

		Host.switchUser("Bob");
		// No push is delivered here; the launch alone has to fetch the waiting clip.
		Host.launch();

		assertTrue(local(clip.replace(".mp4", "_thumbnail.jpg")).length() > 0);
		assertEquals("[" + clip + "]", query("SELECT file_name FROM mineren" + ANN).toString());
		assertEquals("[1]", query("SELECT unviewed FROM account").toString());
		assertFalse(cloud.file(BOB, clip).exists());
	}

	@Test
	public void aVidMailWhoseVideoShowsNoFrameStillArrives() throws Exception {
		String clip = annSendsToBob(contacts());
		// Resetting the shadow retriever leaves it with no frame to return, so no thumbnail can be
		// made; the message row must still be stored and the thumbnail file must be absent.
		ShadowMediaMetadataRetriever.reset();
		Host.switchUser("Bob");
		Host.deliverPushes();
		assertEquals("[" + clip + "]", query("SELECT file_name FROM mineren" + ANN).toString());
		assertFalse(local(clip.replace(".mp4", "_thumbnail.jpg")).exists());
	}

	/** Opens the app and the first conversation's first vidMail, as a user taps them. */
	static Activity watch() throws Exception {
		Activity threads = Host.launch();
		((ListView) threads.findViewById(R.id.vidMails_text)).performItemClick(row(threads, R.id.vidMails_text, 0), 0, 0);
		// Tapping the first thread opens its message list; the first message there opens the
		// viewer.
		Activity thread = Host.run();
		((ListView) thread.findViewById(R.id.thread_listView)).performItemClick(row(thread, R.id.thread_listView, 0), 0, 0);
		return Host.run();
	}

	@Test
	public void readAndDeletedStatusesGoBackToTheSender() throws Exception {
		String clip = annSendsToBob(contacts());
		String record = clip.replace(".mp4", ".txt");
		Host.switchUser("Bob");
		Host.deliverPushes();
		Activity view = watch();
		assertTrue(view instanceof Activity_View);
		// Viewing sets file_read to 1 and leaves a status record in Ann's cloud folder.
		assertEquals("[1]", query("SELECT file_read FROM mineren" + ANN).toString());
		assertTrue(cloud.file(ANN, record).exists());

		Host.switchUser("Ann");
		Host.deliverPushes();
		// Ann's copy takes file_read 1 with deleted_by_recip still 0, and the status record is
		// consumed from the cloud.
		assertEquals("[1|0]", query("SELECT file_read, deleted_by_recip FROM mineren" + BOB).toString());
		assertFalse(cloud.file(ANN, record).exists());

		Host.switchUser("Bob");
		view = watch();
		view.findViewById(R.id.view_Delete_button).performClick();
		// The delete asks for confirmation; only the positive button goes on with it.
		ContactsTest.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run();
		// Bob's row is marked deleted both for the sender and locally, and the clip file is
		// removed from his storage.
		assertEquals("[1|1]", query("SELECT deleted_by_recip, deleted_local FROM mineren" + ANN).toString());
		assertFalse(local(clip).exists());

		Host.switchUser("Ann");
		Host.deliverPushes();
		// Ann learns of the deletion through deleted_by_recip, but her own deleted_local stays 0
		// because she deleted nothing.
		assertEquals("[1|1|0]", query("SELECT file_read, deleted_by_recip, deleted_local FROM mineren" + BOB).toString());
	}

	@Test
	public void aGroupVidMailReachesItsMembersAndTheirAnswerComesBack() throws Exception {
		Host.switchUser("Bob");
		Host.device("Bob Baker", "+1 650 555 0102", "Ann Able|+1 650 555 0101|2");
		// Bob starts once with Ann among his phone contacts before the group exists.
		Host.launch();
		Host.switchUser("Ann");
		Activity_NewvidMail screen = NewvidMailTest.annStartsAGroup();
		// Group clips carry a leading "g" on the recording's name, so the expected name is built
		// the same way.
		String clip = "g" + NewvidMailTest.record(screen).getName();
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.run();
		String members = NewvidMailTest.groupMembersTable();

		Host.switchUser("Bob");
		Host.deliverPushes();
		// The group's members table on Bob's phone lists all three members, none accepted yet.
		assertEquals("[Ann Able|0, Bob Baker|0, Cara Cole|0]", query("SELECT member_name, accepted FROM " + members + " ORDER BY member_name").toString());
		// The table named like the members table but with each "g" turned into "f" holds three
		// rows for the clip.
		assertEquals(3, query("SELECT * FROM " + members.replace("g", "f") + " WHERE file_name = '" + clip + "'").size());
		// The group shows as a thread named Pals with one unviewed message.
		assertEquals("[Pals|1]", query("SELECT contact_name, new_unviewed FROM threads WHERE contact_number = '" + members + "'").toString());
		assertEquals("[Ann Able|" + clip + "]", query("SELECT from_name, file_name FROM mineren" + members).toString());
		assertTrue(local(clip.replace(".mp4", "_thumbnail.jpg")).length() > 0);
		assertEquals("You have a new mineRen from Ann Able\n in Pals - Group.", ShadowToast.getTextOfLatestToast());

		// Bob's next start asks about Ann and the group; his Yes to the group goes to its members
		Activity requests = Host.launch();
		row(requests, R.id.dialog_list, 0).findViewById(R.id.dialog_yes_button).performClick();
		row(requests, R.id.dialog_list, 1).findViewById(R.id.dialog_yes_button).performClick();
		requests.findViewById(R.id.dialog_save_button).performClick();
		Host.run();
		// Saving a Yes to the group writes an update file named after the members table into Ann's
		// folder.
		assertTrue(cloud.file(ANN, "update_" + members + ".txt").exists());

		Host.switchUser("Ann");
		Host.launch();
		// Ann's next start reads that update, marks Bob accepted in the members table and removes
		// the file.
		assertEquals("[1]", query("SELECT accepted FROM " + members + " WHERE member_number = '" + BOB + "'").toString());
		assertFalse(cloud.file(ANN, "update_" + members + ".txt").exists());
	}

	@Test
	public void anAnsweredRequestUpdatesTheAskersContactRow() throws Exception {
		contacts();
		Host.switchUser("Bob");
		// Ann's acceptance does not reach Bob's row until Bob's own next start.
		assertEquals("[0]", query("SELECT accepted FROM contacts WHERE phone_number = '" + ANN + "'").toString());
		Host.launch();
		assertEquals("[1|0]", query("SELECT accepted, deleted FROM contacts WHERE phone_number = '" + ANN + "'").toString());
	}

	@Test
	public void workThatFindsNoNetworkOrALockedContactsFileIsRetriedByTheChronJobPass() throws Exception {
		ContactsTest.ann();
		// Offline at Ann's first start, so the cloud check is left to a chronjob.
		Host.online = false;
		Host.launch();
		File bobs = cloud.file(BOB, "ContactsFileStatus.txt");
		bobs.getParentFile().mkdirs();
		// A status of "1" in Bob's folder marks his contacts file in use, so Ann's write to it has
		// to wait.
		org.apache.commons.io.FileUtils.writeStringToFile(bobs, "1");
		org.apache.commons.io.FileUtils.writeStringToFile(cloud.file(BOB, "Contacts.txt"), "");

		Host.reset();
		Activity get = Host.launch();
		row(get, R.id.text1, 0).findViewById(android.R.id.text1).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		Host.run();
		// Two deferred jobs: the cloud check from the offline start and the write to Bob's
		// contacts file blocked by the status; sorting by reason fixes their order.
		assertEquals("[NotOnline|CheckForMyFiles, OthersContactFileInUse|UpdateOthersContacts]",
				query("SELECT reason, cloud_action FROM chronjobs ORDER BY reason").toString());
		assertFalse(cloud.file(ANN, "Contacts.txt").exists());

		org.apache.commons.io.FileUtils.writeStringToFile(bobs, "0");
		// Idling the main looper thirty minutes of simulated time lets the delayed chronjob pass
		// run once the status is back to "0".
		org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MINUTES);
		Host.run();
		assertEquals("[]", query("SELECT reason FROM chronjobs").toString());
		assertTrue(cloud.file(ANN, "Contacts.txt").exists());
		// The retried write puts Ann's line at the head of Bob's contacts file.
		assertTrue(read(cloud.file(BOB, "Contacts.txt")).startsWith("Ann Able|" + ANN + "|"));
	}

	@Test
	public void aVidMailSentOfflineIsDeliveredByTheRetry() throws Exception {
		Activity list = contacts();
		Host.online = false;
		String clip = annSendsToBob(list);
		// Sent offline, the clip never reaches Bob's folder at first.
		assertFalse(cloud.file(BOB, clip).exists());

		// back online, the next start's chronjob pass sends it
		Host.reset();
		Host.launch();
		// After a fresh online start, the delayed pass must send both the pending clip and the
		// pending contacts file.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MINUTES);
		Host.run();
		Host.switchUser("Bob");
		Host.deliverPushes();
		assertEquals("[" + clip + "]", query("SELECT file_name FROM mineren" + ANN).toString());
		assertTrue(local(clip).exists());
		assertTrue(cloud.file(BOB, "Contacts.txt").exists());
	}

	@Test
	public void aPushFromANumberThatIsNotAContactIsDropped() throws Exception {
		Host.switchUser("Bob");
		// Bob's device has no phone contacts, so Ann's number is unknown to it.
		Host.device("Bob Baker", "+1 650 555 0102");
		Host.launch();
		Host.switchUser("Ann");
		String clip = annSendsToBob(ContactsTest.annAddsBob());

		Host.switchUser("Bob");
		Host.deliverPushes();
		// The download still runs; the checks below show its result is dropped.
		assertTrue(ranClasses().contains(".IntentService_Network DownloadTwoFiles"));
		assertFalse(cloud.file(BOB, clip).exists());
		assertFalse(cloud.file(BOB, clip.replace(".mp4", ".txt")).exists());
		assertFalse(local(clip).exists());
		// Neither a message table for Ann nor an unviewed count is created for the unknown sender.
		assertEquals("[]", query("SELECT name FROM sqlite_master WHERE name = 'mineren" + ANN + "'").toString());
		assertEquals("[0]", query("SELECT unviewed FROM account").toString());
	}
}

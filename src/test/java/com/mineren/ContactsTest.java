/*
 * Tests of the contacts screens and the Contacts.txt files: the phone-contact picker, the list's
 * colours and sorting, the new-contact and edit dialogs, delete, and the request screen. A test
 * builds a device with Host.device, launches it and clicks views built from the list adapters. It
 * then checks database rows and the files written locally and into each user's cloud folder. The
 * static helpers here are also used by CloudTest.
 */
package com.mineren;

import static com.mineren.StartTest.query;
import static com.mineren.StartTest.ranClasses;
import static com.mineren.StartTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Stored numbers are bare digit strings, while device entries are written "+1 650 555 0101";
	 * the assertions compare against these.
	 */
	static final String ANN = "16505550101", BOB = "16505550102", CARA = "16505550103";

	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	static void ann() throws Exception {
		// Each phone contact is "name|number|type". The picker test expects only Bob and Cara from
		// these four, so Ann's own number and Dan's entry, whose last field is 1, are not offered.
		Host.device("Ann Able", "+1 650 555 0101", "Ann Able|+1 650 555 0101|2", "Bob Baker|+1 650 555 0102|2",
				"Cara Cole|+1 650 555 0103|2", "Dan Dunn|+1 650 555 0104|1");
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passing no recycled view builds a fresh row from the adapter's current state, not the
		// one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static File local(String name) {
		// Local copies live in a mineRen folder on external storage.
		return new File(Environment.getExternalStorageDirectory(), "mineRen/" + name);
	}

	/** Ann's device adds Bob from the phone's contacts. */
	static Activity annAddsBob() throws Exception {
		ann();
		Activity_GetContacts get = (Activity_GetContacts) Host.launch();
		row(get, R.id.text1, 0).findViewById(android.R.id.text1).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		// Returns the screen in front after the add, Ann's contacts list.
		return Host.run();
	}

	@Test
	public void getContactsListsMobileContactsAndAddStoresTheSelected() throws Exception {
		ann();
		Activity_GetContacts get = (Activity_GetContacts) Host.launch();
		ListView list = (ListView) get.findViewById(R.id.text1);
		assertEquals(2, list.getAdapter().getCount());
		// Each adapter item is a String array with the name at index 1 and the number at index 2.
		assertEquals("Bob Baker", ((String[]) list.getAdapter().getItem(0))[1]);
		assertEquals(CARA, ((String[]) list.getAdapter().getItem(1))[2]);

		get.findViewById(R.id.selectAllContactsButton).performClick();
		// Select all gives 4 entries for two contacts, because each pick adds a name and a number,
		// as the later "[Sam Smith, 1-650-555-0105]" shows.
		assertEquals(4, get.ContactsArray.size());
		get.findViewById(R.id.clearContactsButton).performClick();
		assertEquals(0, get.ContactsArray.size());
		View bob = row(get, R.id.text1, 0).findViewById(android.R.id.text1);
		bob.performClick();
		bob.performClick();
		// A second click on the same row unpicks it; the third click leaves Bob picked.
		assertEquals(0, get.ContactsArray.size());
		bob.performClick();

		get.findViewById(R.id.addContactsButton).performClick();
		Activity front = Host.run();

		assertTrue(front instanceof Activity_ContactsList);
		// A saved contact starts unaccepted and not self-deleted, and gets its own message table
		// named "mineren" plus the number.
		assertEquals("[Bob Baker|" + BOB + "|0|0]", query("SELECT name, phone_number, accepted, self_deleted FROM contacts").toString());
		assertEquals(1, query("SELECT name FROM sqlite_master WHERE name = 'mineren" + BOB + "'").size());
		String contacts = read(local("Contacts.txt"));
		assertTrue(contacts, contacts.startsWith("Bob Baker|" + BOB + "|"));
		// The local file and Ann's cloud copy are identical, while Bob's folder gets Ann's line as
		// a request.
		assertEquals(contacts, read(cloud.file(ANN, "Contacts.txt")));
		assertTrue(read(cloud.file(BOB, "Contacts.txt")).startsWith("Ann Able|" + ANN + "|"));
		assertTrue(ranClasses().contains(".IntentService_Network UpdateOthersContacts"));
		assertTrue(ranClasses().contains(".IntentService_Network UpdateMyContacts"));
	}

	@Test
	public void getContactsSkipsUnreadableNumbersAndKeepsEachPickWithItsRow() throws Exception {
		// Two contacts share a name with different numbers, and Zed's number has no digits; only
		// the two Sams are listed.
		Host.device("Ann Able", "+1 650 555 0101", "Sam Smith|+1 650 555 0105|2", "Sam Smith|+1 650 555 0106|2", "Zed Zero|call me|2");
		Activity_GetContacts get = (Activity_GetContacts) Host.launch();
		ListView list = (ListView) get.findViewById(R.id.text1);
		assertEquals(2, list.getAdapter().getCount());

		View first = row(get, R.id.text1, 0);
		first.findViewById(android.R.id.text1).performClick();
		// the list recycles the picked row's view for the other Sam, who is not picked
		View second = list.getAdapter().getView(1, first, list);
		assertEquals(get.getResources().getColor(R.color.white), ((ColorDrawable) second.findViewById(android.R.id.text1).getBackground()).getColor());
		second.findViewById(android.R.id.text1).performClick();
		second.findViewById(android.R.id.text1).performClick();
		// Clicking the second Sam on and off again leaves only the first Sam with his formatted
		// number.
		assertEquals("[Sam Smith, 1-650-555-0105]", get.ContactsArray.toString());

		get.findViewById(R.id.addContactsButton).performClick();
		Host.run();
		// Only one Sam is saved to the contacts table.
		assertEquals("[Sam Smith]", query("SELECT name FROM contacts").toString());
	}

	@Test
	public void aLongContactsFileKeepsEveryContactOnOneLine() throws Exception {
		String[] phones = new String[16];
		for (int i = 0; i < phones.length; i++) {
			// Sixteen contacts numbered 0210 to 0225, enough to push the file past 1024
			// characters.
			phones[i] = "Contact " + (10 + i) + "|+1 650 555 02" + (10 + i) + "|2";
		}
		Host.device("Ann Able", "+1 650 555 0101", phones);
		Activity get = Host.launch();
		get.findViewById(R.id.selectAllContactsButton).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		Host.run();

		String contacts = read(local("Contacts.txt"));
		assertTrue(contacts.length() > 1024);
		assertEquals(16, contacts.split("\n").length);
		for (String line : contacts.split("\n")) {
			// Every line keeps all 15 fields, so no contact is split across lines however long the
			// file grows.
			assertEquals(line, 15, line.split("\\|").length);
		}
		Host.reset();
		// Relaunching reads the long file back and lands on the contacts list.
		assertTrue(Host.launch() instanceof Activity_ContactsList);
	}

	@Test
	public void anAcceptedContactStaysAcceptedAfterAnotherIsAdded() throws Exception {
		// Ann has accepted Bob before he adds Cara.
		CloudTest.contacts();
		Host.switchUser("Bob");
		Host.device("Bob Baker", "+1 650 555 0102", "Ann Able|+1 650 555 0101|2", "Cara Cole|+1 650 555 0103|2");
		Activity list = Host.launch();
		list.findViewById(R.id.getContactsFromPhone).performClick();
		Activity get = Host.run();
		get.findViewById(R.id.selectAllContactsButton).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		Host.run();

		Host.reset();
		Host.launch();
		// After the add and a restart, Ann's row on Bob's phone is still accepted.
		assertEquals("[1]", query("SELECT accepted FROM contacts WHERE phone_number = '" + ANN + "'").toString());
	}

	@Test
	public void getContactsDoesNotOfferASavedContactAgain() throws Exception {
		Activity list = annAddsBob();
		list.findViewById(R.id.getContactsFromPhone).performClick();
		ListView phones = (ListView) Host.run().findViewById(R.id.text1);
		// Bob, already saved, is not offered again; Dan stays left out as before, so only Cara
		// remains.
		assertEquals(1, phones.getAdapter().getCount());
		assertEquals("Cara Cole", ((String[]) phones.getAdapter().getItem(0))[1]);
	}

	static void addContact(String name, String number, int accepted, int deleted) {
		Activity any = Host.front();
		// Writes the row straight through the handlers, skipping the screens, with the given
		// accepted and deleted values, and makes its message table.
		new DB_ContactsHandler(any).addContact(new DB_Contacts(name, number, "0", accepted, "0", deleted, "0", 0, "0", "0", 0, 0, "0", 0, "0"));
		new DB_ContactTableHandler(any).createContactsTable(number);
	}

	static int color(View view) {
		// Rows are tested by the colour of their ColorDrawable background.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void contactsListColoursItsRowsSortsThemAndOpensANewvidMail() throws Exception {
		ann();
		Host.launch();
		addContact("Bob Baker", BOB, 1, 0);
		addContact("Cara Cole", CARA, 0, 1);
		addContact("Dan Dunn", "16505550104", 0, 0);
		// Restarting makes the list load the rows written directly above.
		Host.reset();
		Activity_ContactsList list = (Activity_ContactsList) Host.launch();

		// Accepted Bob is green, deleted Cara is red, and Dan, neither, is pale yellow.
		assertEquals(list.getResources().getColor(R.color.green), color(row(list, R.id.ContactList_text, 0)));
		assertEquals(list.getResources().getColor(R.color.red), color(row(list, R.id.ContactList_text, 1)));
		assertEquals(list.getResources().getColor(R.color.paleyellow), color(row(list, R.id.ContactList_text, 2)));

		((Spinner) list.findViewById(R.id.SortContacts)).setSelection(1);
		// Idling the looper lets the spinner's selection handler run before the order is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("Dan Dunn", ((String[]) ((ListView) list.findViewById(R.id.ContactList_text)).getAdapter().getItem(0))[1]);
		// The chosen sort is stored in the account so it outlasts the screen.
		assertEquals("[1]", query("SELECT sort_contacts FROM account").toString());

		ListView contacts = (ListView) list.findViewById(R.id.ContactList_text);
		// After the new sort Dan is first, so position 2 is now Bob.
		contacts.performItemClick(row(list, R.id.ContactList_text, 2), 2, 0);
		Activity front = Host.run();
		assertTrue(front instanceof Activity_NewvidMail);
		// The new recording screen gets the contact as name, formatted number, three zero fields
		// and the screen it came from.
		assertEquals("Bob Baker|1-650-555-0102|0|0|0|ContactsList", front.getIntent().getStringExtra("ContactInfo"));

		list.findViewById(R.id.getContactsFromPhone).performClick();
		assertTrue(Host.run() instanceof Activity_GetContacts);
	}

	static AlertDialog dialog() {
		// Returns the most recent alert dialog, the one the last click opened.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newContactDialogAddsAValidNumberAndRefusesAMissingNameOrBadNumber() throws Exception {
		annAddsBob();
		Activity list = Host.front();
		list.findViewById(R.id.newContactsButton).performClick();
		AlertDialog dialog = dialog();
		EditText name = (EditText) dialog.findViewById(R.id.name_box);
		EditText phone = (EditText) dialog.findViewById(R.id.phone_box);
		View save = dialog.findViewById(R.id.newContactsButton_Save);

		phone.setText("(650) 555-0103");
		save.performClick();
		// A number without a name is refused first.
		assertEquals("You forgot a name.", ShadowToast.getTextOfLatestToast());
		name.setText("Cara Cole");
		phone.setText("12");
		save.performClick();
		assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
		// "12" is refused as a number, and no contact row is added by either refusal.
		assertEquals(1, query("SELECT * FROM contacts").size());

		phone.setText("(650) 555-0103");
		save.performClick();
		// Clearing the run list first lets ranClasses show only the work started by this save.
		Host.ran.clear();
		Host.run();
		assertEquals("[Cara Cole|0]", query("SELECT name, self_deleted FROM contacts WHERE phone_number = '" + CARA + "'").toString());
		assertEquals(1, query("SELECT name FROM sqlite_master WHERE name = 'mineren" + CARA + "'").size());
		assertTrue(read(local("Contacts.txt")).contains("Cara Cole|" + CARA + "|"));
		// The new contact's cloud folder receives Ann's line as a request.
		assertTrue(read(cloud.file(CARA, "Contacts.txt")).startsWith("Ann Able|" + ANN + "|"));
		assertTrue(ranClasses().contains(".IntentService_Network UpdateMyContacts"));
	}

	@Test
	public void editRenamesAContactAndDeleteMarksItAndTellsTheOtherSide() throws Exception {
		annAddsBob();
		Activity list = Host.front();
		View bob = row(list, R.id.ContactList_text, 0);

		bob.findViewById(R.id.editButton).performClick();
		AlertDialog edit = dialog();
		((EditText) edit.findViewById(R.id.edit_name_box)).setText("Robert Baker");
		edit.findViewById(R.id.editContactsButton_Save).performClick();
		Host.run();
		assertEquals("[Robert Baker|" + BOB + "]", query("SELECT name, phone_number FROM contacts").toString());
		// the file keeps the whole date the contact was added
		assertTrue(read(local("Contacts.txt")).startsWith("Robert Baker|" + BOB + "|" + query("SELECT date_added FROM contacts").get(0) + "|"));

		// The time taken before the delete is compared with date_deleted to show the delete
		// stamped a later time.
		String beforeDelete = StartTest.nowThenWait();
		bob.findViewById(R.id.deleteButton).performClick();
		// The delete needs the confirmation's positive button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.ran.clear();
		Host.run();
		assertEquals("[1|1]", query("SELECT deleted, self_deleted FROM contacts").toString());
		assertTrue(query("SELECT date_deleted FROM contacts").get(0).compareTo(beforeDelete) > 0);
		String[] annAtBob = read(cloud.file(BOB, "Contacts.txt")).split("\\|");
		assertEquals(ANN, annAtBob[1]);
		// Ann's line in Bob's cloud file carries 1 at index 5 after the delete, alongside her
		// number at index 1.
		assertEquals("1", annAtBob[5]);
		assertTrue(ranClasses().contains(".IntentService_Network UpdateMyContacts"));
		assertTrue(ranClasses().contains(".IntentService_Network UpdateOthersContacts"));
	}

	/** Bob's device: a new device sharing the cloud folder. */
	static void bob() throws Exception {
		// Wiping the app's data makes a second device that still shares the cloud folder.
		Host.clearAppData();
		Host.device("Bob Baker", "+1 650 555 0102", "Ann Able|+1 650 555 0101|2");
	}

	@Test
	public void newContactAsksAboutEachIncomingLineAndSavesTheAnswers() throws Exception {
		annAddsBob();
		bob();
		Activity_NewContact requests = (Activity_NewContact) Host.launch();

		requests.findViewById(R.id.dialog_save_button).performClick();
		// Saving before any row is answered brings up the "Missed One" dialog.
		assertEquals("Missed One", shadowOf(dialog()).getTitle().toString());

		View ann = row(requests, R.id.dialog_list, 0);
		assertEquals("Ann Able", ((TextView) ann.findViewById(android.R.id.text1)).getText().toString());
		ann.findViewById(R.id.dialog_yes_button).performClick();
		requests.findViewById(R.id.dialog_save_button).performClick();
		Host.ran.clear();
		// The run list is cleared before the save so the cloud check found afterwards comes from
		// it.
		assertTrue(Host.run() instanceof Activity_ContactsList);

		assertEquals("[Ann Able|" + ANN + "|1]", query("SELECT name, phone_number, accepted FROM contacts").toString());
		assertTrue(read(local("Contacts.txt")).startsWith("Ann Able|" + ANN + "|"));
		// Bob's local and cloud contacts files match after the save.
		assertEquals(read(local("Contacts.txt")), read(cloud.file(BOB, "Contacts.txt")));
		String[] bobAtAnn = read(cloud.file(ANN, "Contacts.txt")).split("\\|");
		assertEquals(BOB, bobAtAnn[1]);
		// Ann's cloud file now has Bob's line with 1 at index 3.
		assertEquals("1", bobAtAnn[3]);
		assertTrue(ranClasses().contains(".IntentService_Network CheckCloudForFiles"));
	}

	@Test
	public void saveAsksAboutRequestsNotYetScrolledTo() throws Exception {
		ann();
		Host.launch();
		StringBuilder lines = new StringBuilder();
		for (int i = 10; i < 30; i++) {
			String date = "2026-12-16 10:00:00.000+0000";
			// Twenty request lines with 15 fields each, numbers 16505550310 to 16505550329,
			// written straight into Ann's cloud contacts file.
			lines.append("Caller " + i + "|165055503" + i + "|" + date + "|1|" + date + "|0|0|0|0|0|0|0|" + date + "|0|0\n");
		}
		org.apache.commons.io.FileUtils.writeStringToFile(cloud.file(ANN, "Contacts.txt"), lines.toString());
		Host.reset();
		Activity_NewContact requests = (Activity_NewContact) Host.launch();
		ListView list = (ListView) requests.findViewById(R.id.dialog_list);
		// The list builds fewer than twenty row views, so some requests have not yet been scrolled
		// to.
		assertTrue(list.getChildCount() < 20);
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).findViewById(R.id.dialog_yes_button).performClick();
		}
		requests.findViewById(R.id.dialog_save_button).performClick();
		// Answering only the built rows still leaves requests unanswered, so Save reports "Missed
		// One".
		assertEquals("Missed One", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void aGroupAnsweredYesThenNoIsMarkedDeleted() throws Exception {
		Host.switchUser("Ann");
		Activity_NewvidMail screen = NewvidMailTest.annStartsAGroup();
		NewvidMailTest.record(screen);
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.run();
		// The members table name doubles as the group's phone_number in the contacts table.
		String group = NewvidMailTest.groupMembersTable();

		Host.switchUser("Bob");
		Host.device("Bob Baker", "+1 650 555 0102");
		Activity requests = Host.launch();
		// Row 1 of Bob's request list is the group Pals.
		View pals = row(requests, R.id.dialog_list, 1);
		assertTrue(((TextView) pals.findViewById(android.R.id.text1)).getText().toString().startsWith("Pals"));
		pals.findViewById(R.id.dialog_yes_button).performClick();
		// A Yes marks the group accepted and not self-deleted.
		assertEquals("[1|0]", query("SELECT accepted, self_deleted FROM contacts WHERE phone_number = '" + group + "'").toString());
		pals.findViewById(R.id.dialog_no_button).performClick();
		// A No afterwards marks it deleted and self-deleted.
		assertEquals("[1|1]", query("SELECT deleted, self_deleted FROM contacts WHERE phone_number = '" + group + "'").toString());
	}

	@Test
	public void addRestoresAStoredContactsLineWhoseRowWasDeleted() throws Exception {
		ann();
		Activity get = Host.launch();
		String group = "v" + CARA + "g1";
		// Plants a group row in the contacts table and its matching line in the local Contacts.txt
		// before any contact is added.
		new DB_ContactsHandler(get).addContact(new DB_Contacts("Pals", group, "0", 0, "0", 1, "0", 1, "Cara Cole, Ann Able", CARA + ":" + ANN, 0, 0, "0", 1, "0"));
		org.apache.commons.io.FileUtils.writeStringToFile(local("Contacts.txt"), "Pals|" + group + "|0|1|0|0|0|1|Cara Cole, Ann Able|" + CARA + ":" + ANN + "|0|0|0|0|0\n");

		row(get, R.id.text1, 0).findViewById(android.R.id.text1).performClick();
		get.findViewById(R.id.addContactsButton).performClick();
		Host.run();
		// Adding the first picked contact restores the stored group: accepted 1, deleted 0 and
		// self_deleted 0.
		assertEquals("[1|0|0]", query("SELECT accepted, deleted, self_deleted FROM contacts WHERE phone_number = '" + group + "'").toString());
	}
}

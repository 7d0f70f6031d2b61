/*
 * Tests of how the app starts. A first launch creates the database tables, the account, a READ_ME
 * file on external storage, the owner's cloud folder and a push registration id, and then ends on
 * the contact picker. A later launch reads the account back, starts the network services and picks
 * its first screen from what the tables hold. The @Before method gives every test the same phone:
 * Ann as owner plus two phone contacts. The static helpers read files, query the app's mineRen
 * database as bar-joined rows, list the intents Host recorded, and make timestamps that sort in
 * order; SettingsTest and ThreadsTest import and use them.
 */
package com.mineren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The owner's number as the app stores it: the digits of "+1 650 555 0101" with the plus sign
	 * and spaces removed. It is also the name of the owner's cloud folder.
	 */
	static final String OWNER = "16505550101";

	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	@Before
	public void device() throws Exception {
		Host.device("Ann Able", "+1 650 555 0101", "Bob Baker|+1 650 555 0102|2", "Dan Dunn|+1 650 555 0104|1");
	}

	/**
	 * Reads the whole file as UTF-8; a missing file throws an exception, which fails the test.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The time now, in the app's date pattern; the clock then moves on, so a later stamp sorts after it. */
	static String nowThenWait() throws InterruptedException {
		// The pattern includes milliseconds and the zone offset. The 5 ms sleep makes any stamp
		// taken later compare greater as a string, so a stamp ending .006 sorts after one ending
		// .001 when both share a zone.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ").format(new java.util.Date());
		Thread.sleep(5);
		return now;
	}

	/**
	 * Opens the app's database by its name and turns each row into its columns joined by "|". For
	 * example, SELECT name, phone_number gives "Ann Able|16505550101". A null column appears as
	 * "null", because StringBuilder appends a null String that way. The database is closed after
	 * the cursor.
	 */
	static List<String> query(String sql) {
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = app.openOrCreateDatabase("mineRen", Context.MODE_PRIVATE, null);
		List<String> rows = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.append(i > 0 ? "|" : "").append(cursor.getString(i));
				}
				rows.add(row.toString());
			}
		}
		db.close();
		return rows;
	}

	static List<String> ranClasses() {
		List<String> names = new ArrayList<String>();
		for (Intent intent : Host.ran) {
			// An explicit intent gives its short class name, such as ".Service_Network"; any other
			// intent gives its action. A cloudAction extra is added after a space, which gives
			// entries such as ".IntentService_Network CheckCloudForFiles".
			names.add((intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName()) + (intent.hasExtra("cloudAction") ? " " + intent.getStringExtra("cloudAction") : ""));
		}
		return names;
	}

	@Test
	public void firstLaunchMakesTheAccountAndCloudFolderAndEndsOnGetContacts() throws Exception {
		Activity front = Host.launch();

		// Exactly four tables are expected, apart from android_metadata, in name order.
		assertEquals("[account, chronjobs, contacts, threads]",
				query("SELECT name FROM sqlite_master WHERE type='table' AND name != 'android_metadata' ORDER BY name").toString());
		assertEquals("[Ann Able|" + OWNER + "]", query("SELECT name, phone_number FROM account").toString());
		File readMe = new File(Environment.getExternalStorageDirectory(), "mineRen/READ_ME.txt");
		assertEquals(front.getString(R.string.Read_Me), read(readMe));

		// The cloud folder is named after the owner's number and starts with an empty Contacts.txt
		// and a status file holding 0.
		File folder = new File(cloud.getRoot(), OWNER);
		assertEquals("", read(new File(folder, "Contacts.txt")));
		assertEquals("0", read(new File(folder, "ContactsFileStatus.txt")));
		String registrationId = GCMRegistrar.getRegistrationId(front);
		assertTrue(registrationId.length() > 10);
		assertEquals(registrationId, read(new File(folder, "registrationID.txt")));

		assertTrue(front instanceof Activity_GetContacts);
		// Of the two phone contacts, only Bob is offered. Position 2 of each item array holds the
		// number as digits only.
		ListView list = (ListView) front.findViewById(R.id.text1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("16505550102", ((String[]) list.getAdapter().getItem(0))[2]);
	}

	@Test
	public void aFirstRunStoppedBeforeTheAccountWasMadeRunsAgain() throws Exception {
		// the app was stopped right after it made its tables
		new DB_AccountHandler(RuntimeEnvironment.getApplication()).createAccountTable();
		// With the tables already in place but no account row, the launch must still create the
		// account and end on the contact picker.
		Activity front = Host.launch();
		assertEquals("[Ann Able|" + OWNER + "]", query("SELECT name, phone_number FROM account").toString());
		assertTrue(front instanceof Activity_GetContacts);
	}

	@Test
	public void splashShowsTheWelcomeScreenAndIsGoneOnceTheNextScreenIsUp() throws Exception {
		Host.launch();
		Activity splash = Host.opened(Activity_Splash.class);
		assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.main_welcome_image).getVisibility());
		// The splash shows its welcome image and has already been destroyed once the contact
		// picker is in front.
		assertTrue(splash.isDestroyed());
		assertTrue(Host.front() instanceof Activity_GetContacts);
	}

	@Test
	public void withNoNetworkTheCloudWorkWaitsInChronJobs() throws Exception {
		Host.online = false;
		Host.launch();

		// When offline, a single job is stored with the reason NotOnline and the action
		// CheckForMyFiles, and no cloud folder is created.
		assertEquals("[NotOnline|CheckForMyFiles]", query("SELECT reason, cloud_action FROM chronjobs").toString());
		assertFalse(new File(cloud.getRoot(), OWNER).exists());
	}

	@Test
	public void aReturningStartKeepsItsPushRegistration() throws Exception {
		Activity front = Host.launch();
		String registrationId = GCMRegistrar.getRegistrationId(front);
		// A second start after Host.reset must reuse the same registration id and leave the same
		// id in the cloud file.
		Host.reset();
		Host.launch();
		assertEquals(registrationId, GCMRegistrar.getRegistrationId(front));
		assertEquals(registrationId, read(cloud.file(OWNER, "registrationID.txt")));
	}

	@Test
	public void returningLaunchReadsTheAccountStartsTheServicesAndChoosesTheScreen() throws Exception {
		Host.launch();
		String firstLogin = query("SELECT last_login FROM account").get(0);
		// The 5 ms wait makes sure the second launch writes a different last_login.
		Thread.sleep(5);

		Host.reset();
		Activity front = Host.launch();
		assertTrue(front instanceof Activity_GetContacts);
		assertFalse(firstLogin.equals(query("SELECT last_login FROM account").get(0)));
		Application_Globals globals = (Application_Globals) front.getApplication();
		// The second launch loads the owner's number and the new last_login into
		// Application_Globals.
		assertEquals(OWNER, globals.getUserNumber());
		assertEquals(query("SELECT last_login FROM account").get(0), globals.getLastLogin());
		// The second launch must start the network service, the job check, and two network
		// actions, which the entries show as their cloudAction extras.
		List<String> ran = ranClasses();
		assertTrue(ran.toString(), ran.contains(".Service_Network"));
		assertTrue(ran.toString(), ran.contains(".IntentService_CheckChronJob"));
		assertTrue(ran.toString(), ran.contains(".IntentService_Network CheckMyRegistrationID"));
		assertTrue(ran.toString(), ran.contains(".IntentService_Network CheckCloudForFiles"));

		// A contact row together with its own contact table makes the next launch open the
		// contacts list. After a thread row is added as well, the launch opens the vidMails list
		// instead, so existing threads take priority over existing contacts.
		new DB_ContactsHandler(front).addContact(new DB_Contacts("Bob Baker", "16505550102", "0", 1, "0", 0, "0", 0, "0", "0", 0, 0, "0", 0, "0"));
		new DB_ContactTableHandler(front).createContactsTable("16505550102");
		Host.reset();
		assertTrue(Host.launch() instanceof Activity_ContactsList);

		new DB_ThreadsHandler(front).addThreads(new DB_Threads("Bob Baker", "16505550102", "2026-12-16 10:00:00.000+0000", 0, "0", 0, 0, 0));
		Host.reset();
		assertTrue(Host.launch() instanceof Activity_AllThreads);
	}
}

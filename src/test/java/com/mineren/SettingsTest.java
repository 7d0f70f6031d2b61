/*
 * Robolectric tests for the Settings screen, the Help and About screens, the shared options menu,
 * the help dialogs that open when a tab is tapped again, and the Wi-Fi choice made at start-up.
 * Each test acts through real clicks and then checks three places: what the screens show, the
 * account table read through StartTest.query, and the values held by Application_Globals. Every
 * save is followed by the same steps before anything is checked: closeTheSavedDialog presses
 * Close, and Host.run brings up the next screen. The Wi-Fi tests restart the app through
 * startWith, so each start-up sees a new scan list.
 */
package com.mineren;

import static com.mineren.StartTest.query;
import static com.mineren.ContactsTest.dialog;
import static com.mineren.ThreadsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** Settings, Help, About, the shared menu, the tab help dialogs and the Wi-Fi service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit only applies rule fields that are public, and it makes a new test instance for each
	 * test method, so each test gets its own CloudFolder.
	 */
	@Rule
	public Host.CloudFolder cloud = new Host.CloudFolder();

	/**
	 * The settings volume bar is expected to use this value both as its maximum and as its
	 * starting position. The Set Defaults check also builds its expected row from it, so it must
	 * be read from the same shadowed AudioManager the app uses.
	 */
	static int maxVolume() {
		return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The view behind the id must be a RadioButton on that screen; otherwise the cast or the null
	 * view makes the test fail rather than return false.
	 */
	static boolean checked(Activity screen, int id) {
		return ((RadioButton) screen.findViewById(id)).isChecked();
	}

	/**
	 * Gives the device Ann's account through ContactsTest.ann and launches the app, then picks
	 * Settings from the options menu. It returns the Settings activity that the menu click brings
	 * to the front.
	 */
	static Activity settings() throws Exception {
		ContactsTest.ann();
		Host.launch();
		return menu(SharedMenu_mineRen.MENU_SETTINGS);
	}

	/**
	 * The Save and Set Defaults buttons both end on a dialog titled "Settings Saved". This helper
	 * checks that title and that a back press leaves the dialog open, then presses the neutral
	 * Close button; callers follow it with Host.run.
	 */
	static void closeTheSavedDialog() {
		AlertDialog saved = dialog();
		assertEquals("Settings Saved", shadowOf(saved).getTitle().toString());
		// the back key can't close it without the save that Close does
		saved.onBackPressed();
		assertTrue(saved.isShowing());
		saved.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	/**
	 * A new account starts at full music volume, with the buttons on the right, the add-a-link row
	 * on, Wi-Fi set to both, an empty router name and password, and WPA2 security. The stored
	 * number is shown formatted as 1-650-555-0101.
	 */
	@Test
	public void settingsShowTheAccountsValues() throws Exception {
		Activity screen = settings();
		assertEquals("Ann Able", ((EditText) screen.findViewById(R.id.settings_name_text)).getText().toString());
		assertEquals("1-650-555-0101", ((TextView) screen.findViewById(R.id.settings_number_text)).getText().toString());
		SeekBar volume = (SeekBar) screen.findViewById(R.id.settings_volume_seekBar);
		assertEquals(maxVolume(), volume.getMax());
		assertEquals(maxVolume(), volume.getProgress());
		// The chosen button side is marked by a ColorDrawable background in R.color.blue, so a
		// blue Right button means right is the chosen side.
		assertEquals(screen.getResources().getColor(R.color.blue),
				((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.settings_buttonsposition_right).getBackground()).getColor());
		assertTrue(checked(screen, R.id.settings_radio_addalink_yes));
		assertTrue(checked(screen, R.id.settings_radio_wifi_both));
		assertEquals("", ((EditText) screen.findViewById(R.id.settings_wifi_router_name_text)).getText().toString());
		assertEquals("", ((EditText) screen.findViewById(R.id.settings_wifi_router_password_text)).getText().toString());
		assertEquals("WPA2", ((Spinner) screen.findViewById(R.id.settings_wifi_router_security_spinner)).getSelectedItem());
	}

	@Test
	public void saveStoresTheEditedValuesAndSetDefaultsRestoresThem() throws Exception {
		Activity screen = settings();
		((EditText) screen.findViewById(R.id.settings_name_text)).setText("Ann B. Able");
		((SeekBar) screen.findViewById(R.id.settings_volume_seekBar)).setProgress(3);
		screen.findViewById(R.id.settings_buttonsposition_left).performClick();
		screen.findViewById(R.id.settings_radio_addalink_no).performClick();
		screen.findViewById(R.id.settings_radio_wifi_only).performClick();
		((EditText) screen.findViewById(R.id.settings_wifi_router_name_text)).setText("HomeNet");
		// Spinner position 2 is stored as the text WEP, as the expected row below shows.
		NewvidMailTest.select((Spinner) screen.findViewById(R.id.settings_wifi_router_security_spinner), 2);
		screen.findViewById(R.id.settings_save_button).performClick();
		closeTheSavedDialog();
		// After Close, the next screen the app brings up is expected to be Activity_GetContacts.
		Activity next = Host.run();

		assertTrue(next instanceof Activity_GetContacts);
		// Expected row, traced field by field: the edited name, volume 3 from the bar, left,
		// show_addalink 0 for the No radio, wifi_setting 1 for Wi-Fi only, HomeNet, WEP from
		// position 2, and password 0 because that field was left empty.
		assertEquals("[Ann B. Able|3|left|0|1|HomeNet|WEP|0]", query("SELECT name, volume, buttons_position, show_addalink, wifi_setting, "
				+ "wifi_router_name, wifi_router_security, wifi_router_password FROM account").toString());
		// The same eight values must also be in Application_Globals right after the save, so the
		// other screens see them without reading the table again.
		Application_Globals globals = (Application_Globals) next.getApplication();
		assertEquals("Ann B. Able|3|left|0|1|HomeNet|WEP|0", String.join("|", globals.getUserName(), globals.getVolume(), globals.getButtonsPosition(),
				globals.getShowAddALink(), globals.getWifiSetting(), globals.getWifiRouterName(), globals.getWifiRouterSecurity(), globals.getWifiRouterPassword()));

		screen = menu(SharedMenu_mineRen.MENU_SETTINGS);
		screen.findViewById(R.id.settings_setdefaults_button).performClick();
		closeTheSavedDialog();
		Host.run();
		// Set Defaults keeps the name but writes volume back to the stream maximum, right, link
		// row 1, wifi_setting 0, router name 0, WPA2 and password 0.
		assertEquals("[Ann B. Able|" + maxVolume() + "|right|1|0|0|WPA2|0]", query("SELECT name, volume, buttons_position, show_addalink, wifi_setting, "
				+ "wifi_router_name, wifi_router_security, wifi_router_password FROM account").toString());
	}

	/**
	 * Compares the centre of the view with the centre of the window. For example, a 100-wide
	 * button at left 20 has its centre at 70, which is left of 240 in a 480-wide window. The view
	 * must already be laid out, because getLeft and getWidth read layout results.
	 */
	static boolean onTheLeft(Activity screen, int button) {
		View view = screen.findViewById(button);
		return view.getLeft() + view.getWidth() / 2 < screen.getWindow().getDecorView().getWidth() / 2;
	}

	@Test
	public void theSavedSideAndLinkRowTakeEffectOnTheVidMailScreens() throws Exception {
		// Starts from the data annSends makes, so there is a conversation with Bob to open later.
		ThreadsTest.annSends();
		Activity screen = menu(SharedMenu_mineRen.MENU_SETTINGS);
		screen.findViewById(R.id.settings_buttonsposition_left).performClick();
		screen.findViewById(R.id.settings_radio_addalink_no).performClick();
		screen.findViewById(R.id.settings_save_button).performClick();
		closeTheSavedDialog();
		Host.run();

		Activity_NewvidMail record = (Activity_NewvidMail) menu(SharedMenu_mineRen.MENU_NEWVIDMAIL);
		assertTrue(onTheLeft(record, R.id.new_Main_button));
		// The add-a-link row is hidden as INVISIBLE, not GONE, when the link option is No.
		assertEquals(View.INVISIBLE, record.findViewById(R.id.LL_New_AddALink).getVisibility());
		// Opening the first vidMail in Bob's conversation leads to the watch screen, and its Reply
		// button must also sit on the left.
		Activity thread = ThreadsTest.bobsThread();
		((android.widget.ListView) thread.findViewById(R.id.thread_listView)).performItemClick(ContactsTest.row(thread, R.id.thread_listView, 0), 0, 0);
		assertTrue(onTheLeft(Host.run(), R.id.view_Reply_button));
	}

	@Test
	public void helpAndAboutShowTheirTextsAndAboutsEmailIsALink() throws Exception {
		ContactsTest.ann();
		Host.launch();
		Activity help = menu(SharedMenu_mineRen.MENU_HELP);
		assertEquals(help.getString(R.string.Help_Top_Text), ((TextView) help.findViewById(R.id.help_top_text)).getText().toString());
		assertEquals(help.getString(R.string.Help_Bot_Text), ((TextView) help.findViewById(R.id.help_bot_text)).getText().toString());
		Activity about = menu(SharedMenu_mineRen.MENU_ABOUT);
		TextView email = (TextView) about.findViewById(R.id.About_Email_Text);
		URLSpan[] links = ((Spanned) email.getText()).getSpans(0, email.length(), URLSpan.class);
		// Index 0 fails the test with an exception if the About e-mail text carries no URLSpan;
		// the span's URL must be a mailto link.
		assertEquals("mailto:mineren@example.com", links[0].getURL());
	}

	@Test
	public void theSharedMenuOpensEachScreen() throws Exception {
		ContactsTest.ann();
		Host.launch();
		// Each pair is a menu item id and the activity class that item must open.
		Object[][] items = {{SharedMenu_mineRen.MENU_NEWVIDMAIL, Activity_NewvidMail.class}, {SharedMenu_mineRen.MENU_VIDMAILS, Activity_AllThreads.class},
				{SharedMenu_mineRen.MENU_CONTACTS, Activity_ContactsList.class}, {SharedMenu_mineRen.MENU_SETTINGS, Activity_Settings.class},
				{SharedMenu_mineRen.MENU_HELP, Activity_Help.class}, {SharedMenu_mineRen.MENU_ABOUT, Activity_About.class}};
		for (Object[] item : items) {
			// The menu helper clicks on whatever screen is in front, so each item here is opened
			// from the screen the item before it opened.
			Activity opened = menu((Integer) item[0]);
			assertEquals(item[1], opened.getClass());
		}
		// A new vidMail opened from the menu gets a ContactInfo extra of five 0 fields followed by
		// the word SharedMenu, in the same bar-separated form used when the watch screen's Reply
		// opens it.
		assertEquals("0|0|0|0|0|SharedMenu", Host.opened(Activity_NewvidMail.class).getIntent().getStringExtra("ContactInfo"));
	}

	@Test
	public void reselectingAScreensTabShowsItsHelp() throws Exception {
		ThreadsTest.annSends();
		Object[][] screens = {{SharedMenu_mineRen.MENU_NEWVIDMAIL, "About Sending mineRen", R.string.dialog_help_newvidMail},
				{SharedMenu_mineRen.MENU_CONTACTS, "About Your Contacts List", 0}, {SharedMenu_mineRen.MENU_SETTINGS, "About Your Settings", R.string.dialog_help_settings},
				{SharedMenu_mineRen.MENU_HELP, "mineRen Help", R.string.dialog_help_help}, {SharedMenu_mineRen.MENU_ABOUT, "About mineRen", R.string.dialog_help_mineren},
				{SharedMenu_mineRen.MENU_VIDMAILS, "About Your vidMails", R.string.dialog_help_vidmails}};
		for (Object[] screen : screens) {
			Activity opened = menu((Integer) screen[0]);
			// Selecting the tab that is already selected is what opens that screen's help dialog.
			opened.getActionBar().getSelectedTab().select();
			AlertDialog help = dialog();
			assertEquals(screen[1], shadowOf(help).getTitle().toString());
			// The Contacts entry has 0 in place of a string resource, so only its dialog title is
			// checked.
			if ((Integer) screen[2] != 0) {
				assertEquals(opened.getString((Integer) screen[2]), ((TextView) shadowOf(help).getView()).getText().toString());
			}
		}
		Activity thread = ThreadsTest.bobsThread();
		thread.getActionBar().getSelectedTab().select();
		// For the conversation screen, the help text is only checked for the word "background".
		assertTrue(((TextView) shadowOf(dialog()).getView()).getText().toString().contains("background"));
	}

	static ScanResult network(String ssid, int level) {
		// Builds a fake scan result with WPA2 capabilities, the given signal level in dBm and a
		// frequency of 2412 MHz. The level is what the start-up code compares when it picks the
		// strongest network.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:5" + level % 10, "[WPA2-PSK-CCMP]", level, 2412);
	}

	static List<WifiConfiguration> startWith(List<ScanResult> scan) throws Exception {
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		// The scan list must be set before the restart, because the Wi-Fi choice is made while the
		// app starts.
		shadowOf(wifi).setScanResults(scan);
		// Host.reset followed by Host.launch starts the app again, and the networks the app has
		// added to the WifiManager are then returned.
		Host.reset();
		Host.launch();
		return wifi.getConfiguredNetworks();
	}

	@Test
	public void theWifiServiceJoinsTheHomeRouterOrTheStrongestNetworkOrPrefersMobile() throws Exception {
		Activity screen = settings();
		((EditText) screen.findViewById(R.id.settings_wifi_router_name_text)).setText("HomeNet");
		((EditText) screen.findViewById(R.id.settings_wifi_router_password_text)).setText("secret");
		screen.findViewById(R.id.settings_save_button).performClick();
		closeTheSavedDialog();
		Host.run();

		// HomeNet is weaker here (-70 against -40) but it is the saved home router, so it is the
		// network that gets added. Its SSID and key are stored wrapped in double quotes, the form
		// WifiConfiguration expects for text values.
		List<WifiConfiguration> joined = startWith(Arrays.asList(network("Cafe", -40), network("HomeNet", -70)));
		assertEquals("\"HomeNet\"", joined.get(0).SSID);
		assertEquals("\"secret\"", joined.get(0).preSharedKey);
		// Having the RSN protocol set means the network is configured as WPA2, the saved security
		// choice.
		assertTrue(joined.get(0).allowedProtocols.get(WifiConfiguration.Protocol.RSN));
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		assertTrue(wifi.isWifiEnabled());
		// the added home network is the one the phone joins
		assertEquals(joined.get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		// With no home router in the scan, the stronger network wins: Cafe at -40 beats Library at
		// -80. The test reads it from the end of the configured list, and it must be set up as an
		// open network with key management NONE.
		joined = startWith(Arrays.asList(network("Cafe", -40), network("Library", -80)));
		WifiConfiguration strongest = joined.get(joined.size() - 1);
		assertEquals("\"Cafe\"", strongest.SSID);
		assertTrue(strongest.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The preference is set to Wi-Fi first, so that a change to mobile after an empty scan can
		// be seen.
		connectivity.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		startWith(Arrays.<ScanResult>asList());
		assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getNetworkPreference());

		// a WEP home router takes the password as its WEP key
		screen = menu(SharedMenu_mineRen.MENU_SETTINGS);
		// This save changes only the security spinner, to WEP. The router name and password saved
		// earlier in this test are still in place.
		NewvidMailTest.select((Spinner) screen.findViewById(R.id.settings_wifi_router_security_spinner), 2);
		screen.findViewById(R.id.settings_save_button).performClick();
		closeTheSavedDialog();
		Host.run();
		joined = startWith(Arrays.asList(network("HomeNet", -70)));
		WifiConfiguration home = joined.get(joined.size() - 1);
		// For WEP, the quoted password goes into key slot 0, with key management NONE as WEP
		// needs.
		assertEquals("\"secret\"", home.wepKeys[0]);
		assertTrue(home.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
	}
}

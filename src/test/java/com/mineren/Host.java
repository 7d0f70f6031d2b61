package com.mineren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as Android does it for the app: the device's data (owner, line-1 number, phone
 * contacts), the launch of the manifest's launcher activity, and the running of every service,
 * activity, broadcast and due alarm the app starts, until nothing is pending.
 */
public final class Host {

	/** The phone's contacts provider: the owner's profile and the contacts' numbers. */
	public static class Contacts extends ContentProvider {
		static String ownerName = "";
		/** name, number, phone type (2 is mobile) */
		static final List<String[]> phones = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.Profile.CONTENT_URI.toString())) {
				MatrixCursor profile = new MatrixCursor(new String[] {"_id", "display_name"});
				profile.addRow(new Object[] {1, ownerName});
				return profile;
			}
			MatrixCursor rows = new MatrixCursor(new String[] {"_id", "display_name", "data1", "data2", "has_phone_number"});
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				List<String[]> sorted = new ArrayList<String[]>(phones);
				if (order != null && order.startsWith(ContactsContract.Contacts.DISPLAY_NAME)) {
					Comparator<String[]> byName = Comparator.comparing(phone -> phone[0], Collator.getInstance());
					sorted.sort(order.endsWith("DESC") ? byName.reversed() : byName);
				}
				for (String[] phone : sorted) {
					if (args == null || (phone[2].equals(args[2]) && !phone[0].equals(args[1]))) {
						rows.addRow(new Object[] {phones.indexOf(phone) + 1, phone[0], phone[1], phone[2], 1});
					}
				}
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/** Whether the device has a network, and its screen is on; every component the host runs sees the same. */
	public static boolean online = true, screenOn = true;
	/** Every intent the host ran, services and activities, in order. */
	public static final List<Intent> ran = new ArrayList<Intent>();

	private Host() {
	}

	/** Gives the device its owner, line-1 number, contacts ("name|number|type" each) and front camera. */
	public static void device(String ownerName, String lineNumber, String... contacts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(lineNumber);
		Contacts.ownerName = ownerName;
		Contacts.phones.clear();
		for (String contact : contacts) {
			Contacts.phones.add(contact.split("\\|"));
		}
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// the phone's notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// a phone's back camera is 0 and its front camera 1
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		camera(1);
	}

	private static void camera(int id) {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(id, front);
		ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(5, 1, 2, 2, 256000, 15, 176, 144, 3, 12200, 8000, 1));
	}

	/** A phone, such as a tablet, whose one camera, 0, faces the user. */
	public static void onlyFrontCamera() {
		ShadowCamera.clearCameraInfo();
		ShadowCamcorderProfile.reset();
		camera(0);
	}

	/** Launches the manifest's launcher activity as the home screen does, then runs what follows. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		open(main);
		return run();
	}

	/** Runs every service, activity, broadcast and due alarm the app started; returns the front screen. */
	public static Activity run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		for (int step = 0; step < 500; step++) {
			ShadowLooper.idleMainLooper();
			finishActivities();
			Intent service = shadowOf(app).getNextStartedService();
			// Robolectric hands started activities back newest first; Android opens them in order.
			List<Intent> started = new ArrayList<Intent>();
			for (Intent i = service == null ? shadowOf(app).getNextStartedActivity() : null; i != null; i = shadowOf(app).getNextStartedActivity()) {
				started.add(0, i);
			}
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
			if (service != null) {
				runService(service);
			} else if (!started.isEmpty()) {
				for (Intent activity : started) {
					open(activity);
				}
			} else if (alarm != null && alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime()) {
				alarms.cancel(alarm.operation);
				alarm.operation.send();
			} else {
				return front();
			}
		}
		throw new IllegalStateException("the app keeps starting work");
	}

	@SuppressWarnings("unchecked")
	private static void runService(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null || app.getPackageManager().resolveService(intent, 0) == null) {
			return; // Android starts no service that the manifest does not hold
		}
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		ran.add(intent);
		// services run in the application's context, and see the device as it is when they are created
		deviceState(app);
		if (IntentService.class.isAssignableFrom(type)) {
			// Android hands the intent to the service's own worker thread, whose looper quits when the work is done
			IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create();
			HandlerThread worker = new HandlerThread(type.getSimpleName());
			worker.start();
			Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			FutureTask<Object> work = new FutureTask<Object>(() -> onHandleIntent.invoke(service.get(), intent));
			new Handler(worker.getLooper()).post(work);
			try {
				work.get();
			} catch (ExecutionException e) {
				throw (Exception) e.getCause().getCause();
			} finally {
				worker.quit();
			}
			service.destroy();
		} else {
			Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
		}
	}

	private static void deviceState(Context context) {
		ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Offline, Android has no active network and keeps each type's (disconnected) info.
		network.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state) : null);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, online, state));
		}
		shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(screenOn);
	}

	@SuppressWarnings("unchecked")
	private static void open(Intent intent) throws Exception {
		ran.add(intent);
		if (intent.getComponent() == null) {
			return; // another app's screen, such as the browser, opens outside this one
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity before = front();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		if (before != null && !before.isFinishing()) {
			for (ActivityController<? extends Activity> c : activities) {
				if (c.get() == before) {
					c.pause().stop();
					stopped.add(c);
				}
			}
		}
		activities.add(controller);
	}

	private static final Set<ActivityController<? extends Activity>> stopped = Collections.newSetFromMap(new IdentityHashMap<ActivityController<? extends Activity>, Boolean>());

	/** Android takes a screen that called finish() through its pause, stop and destroy. */
	private static void finishActivities() {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				if (!stopped.contains(c)) {
					c.pause().stop();
				}
				c.destroy();
			}
		}
	}

	/** The screen in front: the last opened activity that is not finishing. */
	public static Activity front() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	/** The last screen of that class that the host opened. */
	public static Activity opened(Class<? extends Activity> type) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (type.isInstance(activities.get(i).get())) {
				return activities.get(i).get();
			}
		}
		return null;
	}

	/** Clears the app's data (its database, the mineRen/ folder, its settings), as a new device has none. */
	public static void clearAppData() throws IOException {
		for (File data : appData()) {
			deleteTree(data);
		}
		dropSettingsCache();
		reset();
	}

	/** A new process reads the settings files again; this one keeps them in memory. */
	private static void dropSettingsCache() throws IOException {
		try {
			Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
			cache.setAccessible(true);
			if (cache.get(null) != null) {
				((Map<?, ?>) cache.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	private static File[] appData() {
		Application app = RuntimeEnvironment.getApplication();
		return new File[] {app.getDatabasePath("mineRen").getParentFile(),
				new File(Environment.getExternalStorageDirectory(), "mineRen"),
				new File(app.getApplicationInfo().dataDir, "shared_prefs")};
	}

	private static final Map<String, File> devices = new HashMap<String, File>();
	private static String user = "";

	/**
	 * Puts the phone down and picks up another one that shares the cloud folder: the app's data
	 * is set aside for this user and cleared, and the other user's data, if that phone ran the app
	 * before, is put back.
	 */
	public static void switchUser(String to) throws IOException {
		File saved = Files.createTempDirectory("device").toFile();
		for (File data : appData()) {
			if (data.exists()) {
				FileUtils.moveDirectory(data, new File(saved, data.getName()));
			}
		}
		devices.put(user, saved);
		clearAppData();
		File back = devices.remove(to);
		for (File data : back == null ? new File[0] : appData()) {
			File stored = new File(back, data.getName());
			if (stored.exists()) {
				deleteTree(data);
				FileUtils.moveDirectory(stored, data);
			}
		}
		dropSettingsCache();
		user = to;
	}

	/** Brings this device the pushes the push server was asked to send to it, as RECEIVE broadcasts. */
	public static Activity deliverPushes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String me = "push to " + GCMRegistrar.getRegistrationId(app) + ": ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sender")) {
			if (item.msg.startsWith(me) && delivered.add(item)) {
				Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName());
				String data = item.msg.substring(item.msg.indexOf("data={") + 6, item.msg.length() - 1);
				for (String pair : data.split(", ")) {
					push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
				app.sendBroadcast(push);
			}
		}
		return run();
	}

	private static final Set<Object> delivered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** Forgets the screens of an earlier run, as a new process does. */
	public static void reset() {
		online = true;
		screenOn = true;
		activities.clear();
		stopped.clear();
		ran.clear();
	}

	/** A test's cloud folder and a new host: each test class holds one as its rule. */
	public static class CloudFolder extends TemporaryFolder {
		@Override
		protected void before() throws Throwable {
			super.before();
			System.setProperty("mineren.cloud", getRoot().getPath());
			newTest();
		}

		/** A file in a user's folder of the cloud. */
		public File file(String folder, String name) {
			return new File(getRoot(), folder + "/" + name);
		}
	}

	/** Forgets every device of an earlier test. */
	public static void newTest() {
		reset();
		devices.clear();
		delivered.clear();
		user = "";
	}

	/** Draws the front screen into a PNG file. */
	public static File screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}

/*
 * Polls the local chronjobs table every thirty minutes, replays each stored job as a request to
 * IntentService_Network and then deletes it. Each handled intent posts a CountDownTimer to the
 * main looper. When the timer finishes, it reads every row into string arrays and closes the
 * database. It starts Service_Network if any row was found, then for each row turns its reason
 * into intent extras, starts the network service and deletes that row by rowid. The timer then
 * restarts itself, so the cycle never ends, and each further intent adds another such cycle.
 */
package com.mineren;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class IntentService_CheckChronJob extends IntentService {

	public IntentService_CheckChronJob()
	{
		super("863041971609");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

		// The timer runs on the main thread's looper, since this service's worker looper quits
		// as soon as onHandleIntent returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
		// 1800000 ms is thirty minutes; the 1000 ms ticks do nothing, so only onFinish matters.
		new CountDownTimer(1800000, 1000)
		{
		    @Override
		    public void onTick(long millisUntilFinished)
		    {
		         //Nothing
		    }
		    @Override
		    public void onFinish()
		    {

		    	// Rows are copied into arrays, indexed as the trailing comments show, so the
		    	// cursor and database can be closed before the loop starts services.
		    	List<String[]> chronJobList = new LinkedList<String[]>();

		    	SQLiteDatabase GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);

		    	Cursor onFinishCursor = GeneralDB.rawQuery("SELECT rowid _id, reason, cloud_action, file_name, registrationID, send_to_number, " +
		    			"contacts_list, my_contact_info, update_action FROM chronjobs ",null);

				while (onFinishCursor.moveToNext())
				{

					// rowid is aliased as _id and read as a string; the delete below parses index
					// 0 back with Integer.valueOf.
					String[] chronJob = {	onFinishCursor.getString(onFinishCursor.getColumnIndex("_id")) ,          //0
											onFinishCursor.getString(onFinishCursor.getColumnIndex("reason")) ,   //1
											onFinishCursor.getString(onFinishCursor.getColumnIndex("cloud_action")) , //2
											onFinishCursor.getString(onFinishCursor.getColumnIndex("file_name")) ,   //3
											onFinishCursor.getString(onFinishCursor.getColumnIndex("registrationID")) , //4
											onFinishCursor.getString(onFinishCursor.getColumnIndex("send_to_number")) ,   //5
											onFinishCursor.getString(onFinishCursor.getColumnIndex("contacts_list")) ,  //6
											onFinishCursor.getString(onFinishCursor.getColumnIndex("my_contact_info")) ,  //7
											onFinishCursor.getString(onFinishCursor.getColumnIndex("update_action")) }; //8

					chronJobList.add(chronJob);

				}

				onFinishCursor.close();
				GeneralDB.close();


				// Service_Network is started once per cycle, and only when at least one job
				// exists.
				if (chronJobList.size() > 0)
				{

					Intent intentWifiNetwork = new Intent(getBaseContext(), Service_Network.class);
					startService(intentWifiNetwork);
				}



				for (int i=0;i<chronJobList.size();i++)
				{

					String[] split = chronJobList.get(i);

					String reason = split[1];


					///Send of a chron Job to the server
					Intent intentServiceWifi = new Intent(getBaseContext(), IntentService_Network.class);

					// In the two branches below, contactsList comes from send_to_number (index 5),
					// but NotOnline takes it from contacts_list (index 6). A reason matching no
					// branch starts the service with no extras.
					if (reason.toString().equals("MyContactFileInUse"))
					{
							intentServiceWifi.putExtra("cloudAction", "UpdateMyContacts");

					}
					else if (reason.toString().equals("OthersContactFileInUse"))
					{
							intentServiceWifi.putExtra("cloudAction", "UpdateOthersContacts");
							intentServiceWifi.putExtra("contactsList", split[5]);
							intentServiceWifi.putExtra("myInformationForOthers", split[7]);
					}
					else if ((reason.toString().equals("BadRegistrationID")) || (reason.toString().equals("BadGCMResponseCode")))
					{

							intentServiceWifi.putExtra("cloudAction","Uploadvidmail");
							intentServiceWifi.putExtra("fileName", split[3]);
							intentServiceWifi.putExtra("contactsList", split[5]);
							intentServiceWifi.putExtra("fromChronJobDB", "fromChronJobDB");

					}
					else if (reason.toString().equals("NotOnline"))
					{
						intentServiceWifi.putExtra("cloudAction",split[2]);
						intentServiceWifi.putExtra("fileName", split[3]);
						intentServiceWifi.putExtra("registrationID", split[4]);
						intentServiceWifi.putExtra("contactsList", split[6]);
						intentServiceWifi.putExtra("myInformationForOthers", split[7]);
						intentServiceWifi.putExtra("updateAction", split[8]);

					}
					//Start service to send data
					startService(intentServiceWifi);

					////Delete chron job from DB
					GeneralDB = openOrCreateDatabase("mineRen", MODE_PRIVATE, null);
					// rawQuery only executes the DELETE once its cursor is stepped, so moveToFirst
					// must run before close.
					Cursor deleteCursor = GeneralDB.rawQuery("DELETE FROM chronjobs WHERE rowid = "+ Integer.valueOf(split[0]), null);
					deleteCursor.moveToFirst();
					deleteCursor.close();
					GeneralDB.close();

				}

				// Restarting the finished timer schedules the next pass thirty minutes later.
				start();

			}

		}.start();
		}});
	}



}

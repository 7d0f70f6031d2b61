/*
 * Takes cloud-messaging intents on an IntentService worker thread and turns them into new intents
 * for IntentService_Network. runIntentInService retargets an incoming intent at this class and
 * starts it, and onHandleIntent then dispatches on the intent's action. A registration intent
 * carrying registration_id is forwarded with cloudAction MakeRegistrationID. A receive intent
 * carrying both info and numberOfFiles becomes a download request whose cloudAction is taken from
 * numberOfFiles.
 */
package com.mineren;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends IntentService {

    /**
     * IntentService uses the string passed to super as the name of its worker thread.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Starts the service to handle the GCM message.
     *
     * @param context Android context.
     * @param intent  GCM message intent.
     */
    static void runIntentInService(Context context, Intent intent) {
        // setClassName only changes the target component and leaves the action and extras in
        // place, so onHandleIntent still sees the original action.
        intent.setClassName(context, GCMIntentService.class.getName());
        context.startService(intent);
    }

    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        // Only a non-null registration ID leads to a request to IntentService_Network.
        if (registrationId != null) {
            Intent intentServiceWifi = new Intent(this, IntentService_Network.class);
            intentServiceWifi.putExtra("cloudAction", "MakeRegistrationID");
            intentServiceWifi.putExtra("registrationID", registrationId);
            startService(intentServiceWifi);
        }
        if (error != null) {
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            }
        }
    }

    /**
     * Called when a cloud message has been received.
     */
    private void handleMessage(Intent intent) {
        String dataFileName = intent.getStringExtra("info");
        String dataFileInfo = intent.getStringExtra("dataFileInfo");
        String numberOfFiles = intent.getStringExtra("numberOfFiles");
        if (dataFileName != null) {
            Intent intentService = new Intent(this, IntentService_Network.class);
            // A numberOfFiles value matching none of the three names leaves cloudAction unset. The
            // intent is still started with fileName and dataFileInfo.
            if (numberOfFiles.toString().equals("DownloadTwoFiles")) {
                intentService.putExtra("cloudAction", "DownloadTwoFiles");
            } else if (numberOfFiles.toString().equals("DownloadDataFile")) {
                intentService.putExtra("cloudAction", "DownloadDataFile");
            } else if (numberOfFiles.toString().equals("DownloadGroupFiles")) {
                intentService.putExtra("cloudAction", "DownloadGroupFiles");
            }
            intentService.putExtra("fileName", dataFileName);
            intentService.putExtra("dataFileInfo", dataFileInfo);
            startService(intentService);
        }
    }

    protected void onRegistered(Context context, String regId) {
    }

    protected void onUnregistered(Context context, String regId) {
    }

    protected void onMessage(Context context, Intent intent) {
    }

    protected void onError(Context context, String errorId) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // equals is called on the action itself, so the intent must carry one. An action matching
        // neither string results in no work.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(intent);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            String dataFileName = intent.getStringExtra("info");
            String numberOfFiles = intent.getStringExtra("numberOfFiles");
            // Both extras are checked here before handleMessage runs, and that check is what lets
            // handleMessage compare numberOfFiles without its own null test.
            if (dataFileName != null) {
                if (numberOfFiles != null) {
                    handleMessage(intent);
                }
            }
        }
    }
}

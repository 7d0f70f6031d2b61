/*
 * Lets the user view and change their name, media volume, button side, link, Wi-Fi, router and
 * Bluetooth settings on a screen with a single action-bar tab. onCreate loads the current values
 * from Application_Globals through getGlobals into the m/g fields, then copies them into the new*
 * fields, which the widget listeners overwrite as the user makes changes. updateGlobals stores
 * every new* value in Application_Globals and in the account record through DB_AccountHandler. The
 * defaults button stores at once, while Save stores only when its dialog's Close is tapped; both
 * then restart the activity. Reselecting the tab shows a help dialog.
 */
package com.mineren;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Acts as its own tab listener and as the volume slider's listener, so onProgressChanged below
 * tracks the slider.
 */
public class Activity_Settings extends Activity implements ActionBar.TabListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Built with this activity as context; DB_AccountHandler receives every stored setting in
	 * updateGlobals, while the other two handlers are only asked for counts after a save to choose
	 * the next screen.
	 */
	DB_AccountHandler AccountHandler = new DB_AccountHandler(this);

	DB_ContactsHandler ContactsHandler = new DB_ContactsHandler(this);

	DB_ThreadsHandler ThreadsHandler = new DB_ThreadsHandler(this);

	public String SpinnerPosition;
	public int spinnerCycle;
	
	/**
	 * Bluetooth flag as last loaded: "1" means yes and anything else means no.
	 */
	private String mUseBluetooth;
	private LinearLayout mUseBluetoothLayout;
	private TextView mUseBluetoothTextView;
	private RadioButton mUseBluetoothYes;
	private RadioButton mUseBluetoothNo;
	
    private EditText mNameText;
    private TextView mNumberText;
    private SeekBar mVolumeSeekBar;
    private ImageButton mButtonsLeft;
    private ImageButton mButtonsRight;
    private RadioButton mShowAddALinkYes;
    private RadioButton mShowAddALinkNo;
    private RadioButton mWifiOnly;
    private RadioButton mWifiBoth;
	private EditText editRouterName;
	private EditText editRouterPassword;
	private Spinner spinnerRouterSecurity;
    private Button mSaveButton;
    private Button mSetDefaultsButton;
    
    /**
     * Values as last loaded by getGlobals; the flags hold "1" or "0" and mVolume holds a decimal
     * string.
     */
    public String mVolume;
    public String mButtonsPosition;
	public String mShowAddALink;
	public String mWifiSetting;
	/**
	 * Router name and password use "0" to mean not set, and onCreate then leaves the text box
	 * empty.
	 */
	private String gRouterName;
	private String gRouterSecurity;
	private String gRouterPassword;
	public String gUserName;
	public String gUserNumber;
    
    /**
     * Pending values that updateGlobals stores. Most are seeded from the loaded values and then
     * replaced by listeners. newName and the router name and password are filled in only when the
     * Save or defaults button is handled, and newRouterSecurity only by the spinner listener or
     * the defaults button.
     */
    public String newButtonsPosition;
    public String newShowAddALink;
    public String newWifiSetting;
    public String newName;
    public String newVolume;
    public String newRouterName;
    public String newRouterSecurity;
    public String newRouterPassword;
    public String newUseBluetooth;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create My ActionBar
				final ActionBar actionbar = getActionBar();
				// Tab navigation with one tab; that tab's reselect callback shows the help dialog.
				actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				
				// Attach text to Tab
				final ActionBar.Tab tab_msgs = actionbar.newTab().setText(R.string.NavBar_Settings).setTabListener(this);
				actionbar.addTab(tab_msgs);

		setContentView(R.layout.activity_settings);
		
		// Read only here. The number is later the key for the account row update, and the name
		// seeds the name box.
		gUserName = ((Application_Globals)getApplication()).getUserName();
		gUserNumber = ((Application_Globals)getApplication()).getUserNumber();    
		
		//Assign vars
		mNameText = (EditText) findViewById(R.id.settings_name_text);
        mNumberText = (TextView) findViewById(R.id.settings_number_text);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.settings_volume_seekBar);
        mButtonsLeft = (ImageButton) findViewById(R.id.settings_buttonsposition_left);
        mButtonsRight = (ImageButton) findViewById(R.id.settings_buttonsposition_right);
        mUseBluetoothLayout = (LinearLayout) findViewById(R.id.settingsUseBluetoothLayout);
        mUseBluetoothTextView = (TextView) findViewById(R.id.settings_usebluetooth_label);
        // The Bluetooth row starts as GONE, and nothing in this class sets it back to VISIBLE.
        mUseBluetoothLayout.setVisibility(View.GONE);
        mUseBluetoothTextView.setVisibility(View.GONE);
        mUseBluetoothYes = (RadioButton) findViewById(R.id.settings_radio_usebluetooth_yes);
        mUseBluetoothNo = (RadioButton) findViewById(R.id.settings_radio_usebluetooth_no);
        mShowAddALinkYes = (RadioButton) findViewById(R.id.settings_radio_addalink_yes);
        mShowAddALinkNo = (RadioButton) findViewById(R.id.settings_radio_addalink_no);
        mWifiOnly = (RadioButton) findViewById(R.id.settings_radio_wifi_only);
        mWifiBoth = (RadioButton) findViewById(R.id.settings_radio_wifi_both);
        editRouterName = (EditText) findViewById(R.id.settings_wifi_router_name_text);
        spinnerRouterSecurity = (Spinner) findViewById(R.id.settings_wifi_router_security_spinner);
        editRouterPassword = (EditText) findViewById(R.id.settings_wifi_router_password_text);
        mSetDefaultsButton = (Button) findViewById(R.id.settings_setdefaults_button);
        mSaveButton = (Button) findViewById(R.id.settings_save_button);


        // An empty stored name leaves the name box as the layout defines it.
        if(!gUserName.toString().equals("")){
        	mNameText.setText(gUserName.trim());
        }
        // The formatted number is for display only; the raw gUserNumber is what the database
        // update uses.
        mNumberText.setText(PhoneNumberUtils.formatNumber(gUserNumber).trim());
        
        
        AudioManager mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE); 
        // The slider range matches the music stream, e.g. 0 to 15 when the device reports 15
        // steps.
        mVolumeSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeekBar.setOnSeekBarChangeListener(this);
        
        // This has to run after the views are looked up, because getGlobals also sets the slider,
        // the button highlight and the radios.
        getGlobals();
        // Seeding the pending values means settings the user never touches are stored unchanged.
        // This also replaces any newVolume that setProgress inside getGlobals produced through
        // onProgressChanged.
        newVolume = mVolume;
        newButtonsPosition = mButtonsPosition;
        newShowAddALink = mShowAddALink;
        newWifiSetting = mWifiSetting;
		 
        // "0" is the stored marker for no router name or password, so the box stays blank instead
        // of showing 0.
        if(!gRouterName.toString().equals("0")){
        	editRouterName.setText(gRouterName);
        }
        if(!gRouterPassword.toString().equals("0")){
        	editRouterPassword.setText(gRouterPassword);
        }
        
        // getDefaultAdapter returns null on devices without Bluetooth; the row is then set to
        // INVISIBLE.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
        	mUseBluetoothLayout.setVisibility(View.INVISIBLE);
        	mUseBluetoothTextView.setVisibility(View.INVISIBLE);
        }
        
        spinnerCycle = 0;
		// The options come from a string array resource, and getIndex matches the stored security
		// text against them.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Setting_Wifi_Security_Options, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRouterSecurity.setAdapter(adapter);
		
		// If the stored security text is not among the options, getIndex returns 0 and the first
		// option is selected.
		spinnerRouterSecurity.setSelection(getIndex(spinnerRouterSecurity, gRouterSecurity));

		spinnerRouterSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,android.view.View v, int pos, long row) {
            	// Stores the option's text itself, e.g. "WPA2", which getIndex compares against on
            	// the next load.
            	newRouterSecurity = spinnerRouterSecurity.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
		});

            
        // The two image buttons act as a pair. The chosen one turns blue, the other's background
        // is cleared to 0 (transparent), and the choice is kept as "left" or "right".
        mButtonsLeft.setOnClickListener(new Button.OnClickListener() { 	
        	@Override
        	public void onClick (View v) {   
        		mButtonsLeft.setBackgroundColor(getResources().getColor(R.color.blue));
        		mButtonsRight.setBackgroundColor(0);
        		newButtonsPosition = "left";
        	}
       	});
        
        

        
        mButtonsRight.setOnClickListener(new Button.OnClickListener() { 	
            @Override
            public void onClick (View v) {
                mButtonsRight.setBackgroundColor(getResources().getColor(R.color.blue));
                mButtonsLeft.setBackgroundColor(0);
                newButtonsPosition = "right";
            }
        });
        
        
        
        // Each radio pair writes "1" for its first option and "0" for its second into the pending
        // field, and updateGlobals later parses these as integers.
        mUseBluetoothYes.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {
	            	newUseBluetooth="1";    	
            	}
            });
        
        mUseBluetoothNo.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {  	
            	newUseBluetooth="0";    	
            	}
            });
        
        
        
        mShowAddALinkYes.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {
	            	newShowAddALink="1";    	
            	}
            });
        
        mShowAddALinkNo.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {  	
            	newShowAddALink="0";    	
            	}
            });
        
        
        
        // Here "1" means Wi-Fi only and "0" means both, which matches how getGlobals checks these
        // radios.
        mWifiOnly.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {
	            	newWifiSetting="1";    	
            	}
            });
        
        mWifiBoth.setOnClickListener (new RadioButton.OnClickListener() {
            @Override
            public void onClick (View v) {  	
            	newWifiSetting="0";    	
            }
        });
        
        // Restores the defaults and stores them at once, before the dialog appears; only the name
        // currently typed is kept.
        mSetDefaultsButton.setOnClickListener (new Button.OnClickListener() {
            @Override
            public void onClick (View v) {

            	AudioManager mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE); 
            	int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            	newName = mNameText.getText().toString();
            	// The default volume is the stream maximum, e.g. "15" for a 15-step stream.
            	newVolume = Integer.toString(maxVolume);
            	newButtonsPosition = "right";
            	newShowAddALink = "1";
            	newWifiSetting = "0";
            	// Router name and password go back to the "0" not-set marker.
            	newRouterName = "0";
            	newRouterSecurity = "WPA2";
            	newRouterPassword = "0";
            	newUseBluetooth="0"; 

                // Writes the defaults to both Application_Globals and DB_AccountHandler.
                updateGlobals();
                
                //OPEN DIALOG
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The dialog is not cancelable, so the screen is reloaded only through Close.
                builder.setCancelable(false);
    		    builder.setTitle("Settings Saved");
    		    builder.setMessage("Default settings have been restored.");
    		    builder.setInverseBackgroundForced(true);
    		    builder.setNeutralButton("Close",
    		        				  new DialogInterface.OnClickListener() {
    		                           @Override
    		                           public void onClick(DialogInterface dialog, int which) {  

    		                        	    // Reloads from the globals, then finishes and
    		                        	    // relaunches the activity with its own intent so every
    		                        	    // widget is rebuilt from the defaults.
    		                        	    getGlobals();
    		                            	Intent intent = getIntent();
    		                                finish();
    		                                startActivity(intent);
    		                               
    		                                dialog.dismiss();
    		                           }
    		        			  });	
    		            AlertDialog alert = builder.create();
    		            alert.show();	 
                        //END OPEN DIALOG
    		            
            	}
            }	
       	);
        
        // All storing for Save happens inside the dialog's Close handler, so nothing is written
        // until Close is tapped.
        mSaveButton.setOnClickListener (new Button.OnClickListener() {
            @Override
            public void onClick (View v) {
                
                //OPEN DIALOG
            	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setCancelable(false);
    		    builder.setTitle("Settings Saved");
    		    builder.setMessage("Your changes have been saved.");
    		    builder.setInverseBackgroundForced(true);
    		    builder.setNeutralButton("Close",
    		        				  new DialogInterface.OnClickListener() {
    		                           @Override
    		                           public void onClick(DialogInterface dialog, int which) {
    		                        	   
    		                        	    // An empty box is stored as the "0" marker, which
    		                        	    // onCreate turns back into a blank box on the next
    		                        	    // load.
    		                        	    if(editRouterName.getText().toString().equals("") && !editRouterName.getText().toString().equals(null)){
    		                        	    	newRouterName = "0";
    		                        	    }else{
    		                        	    	newRouterName = editRouterName.getText().toString();
    		                        	    }
    		                        	    if(editRouterPassword.getText().toString().equals("") && !editRouterPassword.getText().toString().equals(null)){
    		                        	    	newRouterPassword = "0";
    		                        	    }else{
    		                        	    	newRouterPassword = editRouterPassword.getText().toString();
    		                        	    }
    		                        	    
    		                        	    // The name is taken exactly as typed, without the trim
    		                        	    // that was applied when it was shown.
    		                        	    newName = mNameText.getText().toString();

    		                        	    // Calling getGlobals right after updateGlobals
    		                        	    // refreshes the loaded fields and widgets from what
    		                        	    // was just stored.
    		                        	    updateGlobals();
        		                            getGlobals();
        		                            
        		                        SQLiteDatabase myDb;
        		                    	// The account row's name is also written straight into the
        		                    	// "mineRen" database. The row is matched by the user's
        		                    	// phone number, not by an id.
        		                    	myDb =  SQLiteDatabase.openDatabase(getDatabasePath("mineRen").toString(), null, SQLiteDatabase.OPEN_READWRITE);
        		                    	
        		                    	// Only the name column changes, and gUserNumber is bound
        		                    	// as a query argument rather than placed in the SQL text.
        		                    	ContentValues args = new ContentValues();
        		                    	args.put("name", newName);
        		                        String where = "phone_number=?";
        		                        String[] whereArgs = new String[] {gUserNumber};
        		                    	myDb.update("account", args, where, whereArgs);
        		                        myDb.close();	
    		                        	    
    		                        // The activity finishes and relaunches itself, and a second
    		                        // activity is then started.
    		                        Intent intent = getIntent();
    		                        finish();
    		                        startActivity(intent);
    		                               
    		                        // The next screen is the thread list when any thread exists,
    		                        // otherwise the contacts list when any contact exists,
    		                        // otherwise Activity_GetContacts.
    		                        Intent gotoIntent = new Intent(getApplicationContext(),Activity_GetContacts.class);
    		                                                
    		                        if(ThreadsHandler.getThreadsCount() > 0) {   
    		                            	gotoIntent = new Intent(getApplicationContext(),Activity_AllThreads.class);
    		                        }else if(ContactsHandler.getContactsCount() > 0) {   
    		                            	gotoIntent = new Intent(getApplicationContext(),Activity_ContactsList.class);
    		                        }
    		                        startActivity(gotoIntent);
    		                        dialog.dismiss();
    		                           }
    		        			  });	
    		            AlertDialog alert = builder.create();
    		            alert.show();	 
                //END OPEN DIALOG

    		            }
               	});
	}
    
	/**
	 * Scans the items in order and compares each with myString using equals. When several items
	 * match, the last index wins; when none match, the result is 0. E.g. items [WEP, WPA, WPA2]
	 * with "WPA2" give 2.
	 */
	private int getIndex(Spinner spinner, String myString){
	 int index = 0;

	 for (int i=0;i<spinner.getCount();i++){
		 if(spinner.getItemAtPosition(i).equals(myString)){
			 index = i;
		 }
	 }
	 return index;
  }
    
    /**
     * Loads every setting from Application_Globals into the m/g fields and shows them in the
     * widgets. It also resets newUseBluetooth, but no other pending field. mVolume must be a
     * decimal integer string, or parseInt throws NumberFormatException. Any button position other
     * than "left" is shown as right, and any flag other than "1" checks the second radio of its
     * pair.
     */
    private void getGlobals(){
        mVolume = ((Application_Globals)getApplication()).getVolume();
        mButtonsPosition = ((Application_Globals)getApplication()).getButtonsPosition();
        mShowAddALink = ((Application_Globals)getApplication()).getShowAddALink();
        mWifiSetting = ((Application_Globals)getApplication()).getWifiSetting();
        gRouterName = ((Application_Globals)getApplication()).getWifiRouterName();
        gRouterSecurity = ((Application_Globals)getApplication()).getWifiRouterSecurity();
        gRouterPassword = ((Application_Globals)getApplication()).getWifiRouterPassword();
        mUseBluetooth = ((Application_Globals)getApplication()).getUseBluetooth();
        newUseBluetooth = mUseBluetooth;
        mVolumeSeekBar.setProgress(Integer.parseInt(mVolume));
        
        if(mButtonsPosition.equals("left")){
        	mButtonsLeft.setBackgroundColor(getResources().getColor(R.color.blue));
        	mButtonsRight.setBackgroundColor(0);
        }else{
    		mButtonsRight.setBackgroundColor(getResources().getColor(R.color.blue));
    		mButtonsLeft.setBackgroundColor(0);
        }
        
        if(mUseBluetooth.equals("1")){
        	mUseBluetoothYes.setChecked(true);
        }else{
    		mUseBluetoothNo.setChecked(true);
        }
        
        if(mShowAddALink.equals("1")){
        	mShowAddALinkYes.setChecked(true);
        }else{
    		mShowAddALinkNo.setChecked(true);
        }
        
        if(mWifiSetting.equals("1")){
        	mWifiOnly.setChecked(true);
        }else{
    		mWifiBoth.setChecked(true);
        }
        
	       
    }
    
    /**
     * Stores every pending value first in the in-memory globals and then in the account record.
     * newVolume, newShowAddALink, newWifiSetting and newUseBluetooth must be integer strings. A
     * null or non-numeric value makes Integer.parseInt throw before the account handler is called,
     * by which point the globals have already been set.
     */
    protected void updateGlobals(){
    	
        ((Application_Globals)getApplication()).setUserName(newName);
        ((Application_Globals)getApplication()).setVolume(newVolume);
        ((Application_Globals)getApplication()).setButtonsPosition(newButtonsPosition);
        ((Application_Globals)getApplication()).setShowAddALink(newShowAddALink);
        ((Application_Globals)getApplication()).setWifiSetting(newWifiSetting);
        ((Application_Globals)getApplication()).setWifiRouterName(newRouterName);
        ((Application_Globals)getApplication()).setWifiRouterSecurity(newRouterSecurity);
        ((Application_Globals)getApplication()).setWifiRouterPassword(newRouterPassword);
        ((Application_Globals)getApplication()).setUseBluetooth(newUseBluetooth);
        
        AccountHandler.updateGlobals(newName, Integer.parseInt(newVolume), newButtonsPosition, 
    			Integer.parseInt(newShowAddALink), Integer.parseInt(newWifiSetting), 
				newRouterName, newRouterSecurity, newRouterPassword, Integer.parseInt(newUseBluetooth));

	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		// Menu items come from SharedMenu_mineRen, and returning true shows the menu.
		SharedMenu_mineRen.onCreateOptionsMenu(menu, this.getApplicationContext());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // The shared handler runs first, then the superclass result is returned.
		 SharedMenu_mineRen.onOptionsItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Tapping the already selected tab (the only one) opens a help dialog showing the settings
	 * help text.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

  		//Create Custom Dialog View
                TextView myView = new TextView(this.getApplicationContext());
                myView.setText(R.string.dialog_help_settings);
                myView.setPadding(10, 0, 10, 0);
                myView.setTextSize(13);
                myView.setTextColor(getResources().getColorStateList(android.R.color.black));
  		
	    	 AlertDialog.Builder helpbuilder = new AlertDialog.Builder(this);
	    	   // Add the buttons
	    	   helpbuilder.setView(myView)
	    		   .setTitle("About Your Settings")
	    		   .setNeutralButton("Close", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	               dialog.cancel();
	    	           }
	    	       });
	    	   AlertDialog helpalertDialog = helpbuilder.create();
	    	   helpalertDialog.show();
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	@Override
    protected void onResume(){
    	super.onResume();
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
            super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

	/**
	 * Called both for user drags and for setProgress. progress ranges from 0 to the stream maximum
	 * set in onCreate, e.g. 7 is stored as "7".
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		newVolume = String.valueOf(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}

/*
 * Shows one switch for notifications and keeps its state in the app's shared preferences under
 * "noti-key", as the text "true" or "false". onCreate reads the saved text and sets the switch
 * from it. Only after that does it attach the listener, which writes each later toggle back with
 * commit.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class SwitchActivity extends Activity {

	Boolean checked;
	TextView version;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_togle);
	        getActionBar().setTitle("Notification Settings");
		
	        // Every activity here opens the same null-named preferences, so values written in one
	        // are read in the others.
	        SharedPreferences sp = getSharedPreferences((String) null, MODE_PRIVATE);
	        Switch mySwitch = (Switch) findViewById(R.id.switch1);
	        String NOTI_KEY = sp.getString("noti-key", " ");
	        System.out.println("LOGGEDIN_KEY"+NOTI_KEY);
	        // Boolean.valueOf yields true only for "true" in any letter case, so the " " default
	        // on first launch leaves the switch off.
	        Boolean notiValue = Boolean.valueOf(NOTI_KEY);
	       	// The switch is set before the listener is attached, so loading the saved state does
	       	// not write it straight back.
	       	mySwitch.setChecked(notiValue);
	        
	       	mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	                if (isChecked) {
	                	getSharedPreferences((String) null, MODE_PRIVATE).edit().putString("noti-key", Boolean.TRUE.toString()).commit();
	                } else {
	                	getSharedPreferences((String) null, MODE_PRIVATE).edit().putString("noti-key", Boolean.FALSE.toString()).commit();
	                }
	            }
	        });
	        
	        if(mySwitch.isChecked()){
	        	mySwitch.setChecked(true);
	        }
	        else{
	        	mySwitch.setChecked(false);
	        }
	  }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        if (id == R.id.action_settings) {
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
}

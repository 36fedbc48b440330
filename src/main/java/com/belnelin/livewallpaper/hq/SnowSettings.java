/*
 * Shows the settings screen from R.xml.menu and stores it in the same package-named preferences
 * file the wallpaper engine listens to. Each edit therefore reaches the engine and rebuilds its
 * scene. The "moreapps" entry opens the publisher's page in a store app. Pressing back calls
 * show_Interstitial before finishing. A preference listener is registered here and removed in
 * onDestroy.
 */
package com.belnelin.livewallpaper.hq;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SnowSettings extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {

	void init_Reklama_lite(){
	     
	}
	
	@Override 
	public void onBackPressed() {
	    show_Interstitial();		
		finish();
	};

   void show_Interstitial(){
	   
	}  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        addPreferencesFromResource(R.xml.menu);
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        
        // The menu resource must define a preference with the key "moreapps", or findPreference
        // returns null and the chained call fails.
        getPreferenceManager().findPreference("moreapps")
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		
    		@Override
    		public boolean onPreferenceClick(Preference preference) {							
    	        // If no app handles the market: URI, startActivity throws and the catch opens the
    	        // same search as an https page in a browser.
    	        try {   
    	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Wallpaper+Studio"));
    	            startActivity(browserIntent);   	               	                 	                                    
    	        } catch (Exception e) {
    	        	String url = "https://play.google.com/store/search?q=pub:Sample+Wallpaper+Studio";    	        	    	            
    	            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	            startActivity(browserIntent);  
    	        } 				
			    return true;
    		}
    	});
        
        
        init_Reklama_lite();
       
    } 

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the preferences file from calling back into a
        // finished activity.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }
}

/*
 * Exposes the app's settings screen, built from the settings XML resource, and static helpers that
 * read the same default shared preferences from anywhere with a Context. The activity keeps the
 * two list preferences' summaries showing their chosen entries by refreshing them on create,
 * resume and pause, and through a change listener that is active only between onResume and
 * onPause.
 */
package ru.vellavio.popmech;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference Anim, Life;
	/**
	 * Shared static handle; onCreate and every static reader reassign it before use.
	 */
	private static SharedPreferences sp;
	public static final String CLEAR_CACHE = "Main_Option";
	public static final String ANIM = "listPrefAnim";
	public static final String LIFE ="listPrefCache";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.settings);
    	
    	// Keys must match those in the settings XML; a missing key yields null and fails at the
    	// setSummary calls below.
    	Anim = (ListPreference) getPreferenceScreen().findPreference(ANIM);
    	Life = (ListPreference) getPreferenceScreen().findPreference(LIFE);
    	
    	sp = PreferenceManager.getDefaultSharedPreferences(this);
    	Anim.setSummary(Anim.getEntry());
    	Life.setSummary(Life.getEntry());
    }
	
    @Override
    protected void onResume(){
    	super.onResume();
    	Anim.setSummary(Anim.getEntry());
    	Life.setSummary(Life.getEntry());
    	// Set up a listener whenever a key changes  
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	Anim.setSummary(Anim.getEntry());
    	Life.setSummary(Life.getEntry());
    	// Unregister the listener  
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	        String key) {
		// Both checks run independently, so a key matching neither leaves the summaries unchanged.
		if (key.equals(ANIM)) {
			Anim.setSummary(Anim.getEntry());
		}
		if (key.equals(LIFE)) {
			Life.setSummary(Life.getEntry());
		}
	}

	public static boolean ClearCache(Context context){
		//true - стирать кэш при загрузке
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true when the option was never saved.
		return sp.getBoolean(CLEAR_CACHE, true);
	}
	
	public static int CacheLife(Context context){
		// cache lifetime in days
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		int i;
		// List preferences store values as strings, so a non-numeric value throws
		// NumberFormatException here.
		int c = Integer.parseInt(sp.getString(LIFE, "1"));
		// For example, stored "3" gives 30 days, while any value outside 1 to 5 falls to 0.
		switch (c){
			case 1: i = 7;
			break;
			case 2: i = 14;
			break;
			case 3: i = 30;
			break;
			case 4: i = 60;
			break;
			case 5: i = 90;
			break;
			default:
				i = 0;
				break;
		}
		
		return i;
	}
	
	public static int SplashAnim(Context context){
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the raw list value without mapping, defaulting to 1.
		return Integer.parseInt(sp.getString(ANIM, "1"));
	}
	
}

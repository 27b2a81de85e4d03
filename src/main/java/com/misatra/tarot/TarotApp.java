package com.misatra.tarot;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.misatra.util.MusicPlayer;
import com.misatra.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Application context - container for global constants, init and config.
 */
public class TarotApp extends Application {
	
	public static boolean isSampler = false;
	public static boolean isReader = false;
	
		
	/**
	 * Set once in onCreate; every static helper here dereferences it, so none may run before the
	 * Application is created.
	 */
	private static Context appContext;
	
	/**
	 * @return the appContext
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Array of defined settings.
	 */
	private static HashMap settings;
	
	/**
	 * Get the specified setting.
	 * @param key The setting to retrieve.
	 * @return The specified setting.
	 */
	public static String getSetting(String key) {
		// Returns null for an unknown key; throws if called before onCreate builds the map.
		return (String) settings.get(key);
	}

	/**
	 * Get the specified setting as an integer.
	 * @param key The setting to retrieve.
	 * @return The specified setting as an integer.
	 */
	public static int getIntSetting(String key) {
		String val = (String) settings.get(key);
		// Null or empty gives 0; any other non-numeric text throws NumberFormatException.
		return val != null && val.length() > 0 ? Integer.parseInt(val) : 0;
	}
	
	
	/**
	 * Get the specified setting as a Boolean value;
	 * @param key The name of the flag to retrieve
	 * @return The value as a boolean
	 */
	public static boolean getFlag(String key) {
		String val = (String) settings.get(key);
		// Only the exact strings "true", "1" or "YES" count; "yes" or "True" read as false.
		return val != null && (val.equals("true") || val.equals("1") || val.equals("YES"));
	}
	
	/**
	 * Get the specified setting as a color value.
	 * @param key The setting to retrieve.
	 * @return The specified setting as a color value.
	 */
	public static int getColorSetting(String key) {
		// A color string such as "#FEF3E3" or "black", parsed by Util.parseColor.
		return Util.parseColor((String) settings.get(key));
	}
	
	/**
	 * Add settings from external source (e.g. storage). 
	 */
	public static void addSettings(HashMap values) {
		// Later values replace existing keys, so stored settings override the defaults set in
		// onCreate.
		settings.putAll(values);
	}
	
	/**
	 * Get application resources factory
	 * @return The application resources.
	 */
	public static Resources getAppResources() {
		return appContext.getResources();
	}

	/**
	 * Reload asset settings and deck information if beta mode state changed.
	 */
	public static void reloadIfChanged() {
		// The order matters: assets first, then deck info built from them, then the index over the
		// decks, and only then is the new state recorded so the next check sees no change.
		if (Updates.wasUpdateInstalled()) {
			AssetLookup.initialize(appContext);
			DeckCatalog.loadDeckInfo();
			DeckPrefs.buildIndex();
			Updates.loadState();
		}
	}
  
	/**
	 * Get the given date as a day number, used for cards of the day and other
	 * applications where a smaller integer value is superior to the usual
	 * System.currentTimeMillis() format.
	 * @param dt The date.
	 * @return The date as day number.
	 */
	public static int toDayNumber(Date dt) {
		Calendar cal = new GregorianCalendar();
		// Local zone and DST offsets minus two hours shift the day boundary to 02:00 local time.
		// Example: at UTC+1 in summer msAdj is 3600000 + 3600000 - 7200000 = 0.
		long msAdj = cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET) - 7200000L; // 2 hour offset
		// Integer division floors to whole days; the result fits an int for any realistic date.
		return (int)((dt.getTime() + msAdj) / 86400000L); // days since epoch
	}
	
	
	public static int getTodayNumber() {
		return toDayNumber(new Date());
	}
	
	/**
	 * Get the card of the day.
	 * @return The card of the day - card number with reversal bit 0x8000.
	 */
	public static int getCardOfTheDay() {
		int today = getTodayNumber(); // integer reduces storage requirement
		
		// load last seen card
		long lastSave = Prefs.getLongPref("cardOfTheDay"); // 64 bits
		// Layout of the stored long: bits 0-14 card number, bit 15 reversal flag, bits 16 and up
		// the day number.
		int card = (int)(lastSave & 0xFFFF); // top bit of 16 is reversal sign	
		int lastDay = (int)(lastSave >> 16); // remaining bits day number
		
		// A missing pref reads as 0 here, which yields card 0 and day 0, so the first call always
		// picks a card.
		if (today != lastDay) {
			// pick a new card!
			Reading deck = new Reading();			
			deck.getShuffle().reshuffle(); // do a bit of mixing, just for luck
			int nextCard;
			// Only the card number is compared, so yesterday's card cannot repeat even with the
			// other orientation.
			do { // avoid repeating last card
				nextCard = deck.getShuffle().draw();
			} while (nextCard == (card & 0x7FFF)); // strip sign bit
			
			// set or clear 0x8000 for unreversed or reversed
			card = Util.nextRandomInt(2) > 0 ? nextCard+0x8000 : nextCard;
			
			// store and update pref! (today + card)
			lastSave = ((long)today << 16) + card;
			// Example: day 19000 with card 5 reversed stores (19000 << 16) + 0x8005.
			Prefs.putLongPref("cardOfTheDay", lastSave);    
		}
		return card;
	}


	/**
	 * Open a file in internal storage for reading.
	 * @param path Name of the file
	 * @return The stream, or null if the file can't be opened
	 */
	public static FileInputStream openInputFile(String path) {
		FileInputStream fis = null;
		try { 
			// Any failure, including a missing file, is swallowed and the caller gets null.
			fis = appContext.openFileInput(path);
		} catch (Exception noFile) {			
		}
		return fis;
	}

	/**
	 * Open a private file in internal storage for writing.
	 * @param path Name of the file
	 * @return The stream, or null if the file can't be opened
	 */
	public static FileOutputStream openOutputFile(String path) {
		FileOutputStream fos = null;
		try { 
			// MODE_PRIVATE truncates an existing file; failures return null instead of throwing.
			fos = appContext.openFileOutput(path, Context.MODE_PRIVATE);
		} catch (Exception noFile) {			
		}
		return fos;
	}
	
	/**
	 * Sound effect for card or intro of an option list.
	 * This is a utility that can be called from anywhere in the app.
	 * @param soundname The filename - randomized by appending a variation number
	 * @param variations Number of sounds to choose from. (negative = no suffix, 0 or 1 = single, 2+ = variations)
	 */
	public static void playCardSound(String soundname, int variations) {
		// Skipped entirely when prompts are off or the name is empty.
		if (Prefs.cardPrompts && soundname != null && soundname.length() >= 1) {
			if (variations > 1) {
				// Appends a suffix 0..variations-1, for example "intro2" with variations 3.
				soundname += Util.nextRandomInt(variations);
			} else if (variations >= 0) {
				// With 0 or 1 variations the single file is always suffix "0"; a negative count
				// adds no suffix.
				soundname += "0";
			}
			String spkName = Prefs.speakerNames[Prefs.speakerIndex];
			MusicPlayer.play(spkName + File.separator + soundname + ".mp3");				
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    		// A locale or configuration change invalidates every cached localized string and card
    		// text, so all of them are rebuilt.
    		LanguageHelper.clearCache();
    		Prefs.loadPrompts();
    		TarotDeck.reset();
    		CardMeanings.clearCache();
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be the first step, since AssetLookup and the settings helpers read appContext.
		appContext = this;
	

		// Defaults only; addSettings can later override any of them.
		settings = new HashMap();
		settings.put("paperColor", "#FEF3E3");
		settings.put("textColor", "black");
		settings.put("linkColor", "purple");
		settings.put("tagLineColor", "darkGray");
		settings.put("headerColor", "#444444"); // grey
		settings.put("placeholderColor", "#F0F0FF"); // paler blue
		settings.put("placeholderEdgeColor", "darkGray");
		settings.put("baseURL", "http://www.cardapp.example/");
		
		// Runs before the edition flags are read, so any setting it adds can set isSampler or
		// isReader.
		AssetLookup.initialize(this);
		
		// Read edition flags
		isSampler = getFlag("isSampler");
		isReader = getFlag("isReader");
				
		Prefs.loadPreferences(this); // load user preferences

		// Needs preferences loaded first; DeckPrefs.buildIndex then depends on the deck info.
		DeckCatalog.loadDeckInfo();
		DeckPrefs.buildIndex();
		
		JournalStore.init(this);

		// Beta state is only kept for the sampler and reader editions.
		if (isSampler || isReader) {
			Updates.loadState();
			Updates.resumePendingUpdate();
		}
	}
  
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}

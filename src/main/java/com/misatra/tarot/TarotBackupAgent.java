package com.misatra.tarot;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backup agent for backing up / restoring user data.
 */
public class TarotBackupAgent extends BackupAgentHelper {
	
	/** 
	 * Notify the backup manager that app data has changed. 
	 */
	public static void requestBackup(Context context) {
		// This only flags the data as changed; the system decides when the backup actually runs.
		BackupManager bm = new BackupManager(context);
		bm.dataChanged();	
	}
	
	@Override
	public void onCreate() {
		// The default shared preferences file is named "<package>_preferences", which is the name
		// the helper below must match.
		final String packageName = TarotApp.getAppContext().getPackageName();
		
	    // A preferences-specific helper to back up shared prefs
	    SharedPreferencesBackupHelper p = new SharedPreferencesBackupHelper(this,
	            packageName + "_preferences");
	    addHelper("prefs", p);

	    // An internal storage helper for the reading journal
		FileBackupHelper journalHelper = new FileBackupHelper(this, "journal.dat");
	    addHelper("journal", journalHelper);		

		// User meanings to keep
	    FileBackupHelper userCards = new FileBackupHelper(this, "UserCardDesc.dat");
	    addHelper("meanings", userCards);		
	}	
}

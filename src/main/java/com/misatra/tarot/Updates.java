package com.misatra.tarot;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.misatra.util.DownloadCallback;
import com.misatra.util.DownloadTask;
import com.misatra.util.Tokenizer;
import com.misatra.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Updates implements DownloadCallback {

	/**
	 * News, version availability and updates are all handled through here.
	 * Knowing how many update files are downloaded and resolved (by expanding
	 * or deleting) is enough to compute what updates are installed and where to
	 * find them.
	 * 
	 * Anything async will set the status and a new update start will only
	 * proceed if conditions are correct. If not, at least the status will show
	 * a meaningful error - so a stuck update will have a cause code to show.
	 */
	static final int
		STATUS_CHECKING = 1, // checking for updates & news
		STATUS_DOWNLOADING = 2, // an update file is being retrieved
		STATUS_UP_TO_DATE = 3, // the status file was fetched and read
		STATUS_UPDATES_PENDING = 4,
		STATUS_DOWNLOAD_FAILED = 5,
		STATUS_FAILED = 6,
		STATUS_NO_SPACE = 7, // insufficient space for download
		STATUS_INSTALL_ERROR = 8;

	/**
	 * Internal gate values for state, kept apart from the STATUS_ codes that the user sees.
	 */
	static final int
		STATE_IDLE = 0,
		STATE_CHECKING = 1,
		STATE_RESUMING = 2,
		STATE_DOWNLOADING = 3,
		STATE_CANCELLED = 4;

	static final String
		STATUS_KEY = "lastUpdateStatusKey",
		LAST_CHECK_KEY = "lastUpdateCheckKey",
		NEXT_CHECK_KEY = "nextUpdateCheckKey",
		MAX_NEWS_KEY = "maxNewsSeenKey";

	static final private long CHECK_INTERVAL = 48*3600; /* seconds between auto-checks */
	static final private long CHECK_SLOP     = 12*3600; /* cover up to 6 hours ahead or behind */

	static final private int ONE_MEG = 1024*1024;

	/**
	 * state decides which operation may start; status is the user-facing code that setStatus
	 * persists.
	 */
	static        int state = STATE_IDLE;
	static 		  int status;
    /**
     * Sets lastTimestamp to the last check time only once status is 3 or above, and to 0
     * otherwise. While downloading, progress gets a percentage across the whole batch; otherwise
     * it gets 100. Example: tot 2, done 0, downloadProgress 0.5 gives (0 + 50/1.1111112)/2, about
     * 22.4999, which rounds to 22.
     */
    public static int getStatus (Date lastTimestamp, int[] progress) {
        if (lastTimestamp != null) {
            if (lastCheckTime > 0 && status >= 3) {
                lastTimestamp.setTime(lastCheckTime);
            } else {
                lastTimestamp.setTime(0);
            }
        }
        if (progress != null) {
            if (status == 2) {
                updateDownloadProgress();
                // startInstalledCount is the count from the last loadState call, so the percentage
                // covers only files fetched since then.
                int tot = maxUpdateAvail - startInstalledCount;
                int done = installedCount - startInstalledCount;
                if (tot < 1) tot = 1;
                if (done < 0) done = 0;
                // Capping done at tot-1 keeps installed files from pushing the bar past the file
                // that is still in progress.
                if (done >= tot) done = tot - 1;
                progress[0] = Math.round((done * 100 + downloadProgress * 100 / 1.1111112f) / tot);
            } else {
                progress[0] = 100;
            }
        }
        return status;
    }
    
	static        boolean betaChannel = false;
    /**
     * installedCount counts consecutive UpdateN-UPDATE assets starting at 1; maxUpdateAvail and
     * newsId come from the parsed status file.
     */
    static        int maxUpdateAvail, newsId, installedCount, startInstalledCount, maxNewsSeen;
	static        String newsHtml;
	/**
	 * loadState restores prefs and status.txt only on its first call, but it recounts installed
	 * updates on every call.
	 */
	static        boolean firstLoad = true;
	static        long lastCheckTime, nextCheckTime;
	static        DownloadManager downloadManager;
	/**
	 * Progress of the current file as a fraction: set from DownloadManager byte counts, then
	 * raised by each later step.
	 */
	static        float downloadProgress;
	/**
	 * -1 means no download is queued; DownloadReceiver sets it back after handling its broadcast.
	 */
	static        long downloadId = -1;
	  
	/** Completes the download done by DownloadManager. If the status is good and
	 * nothing is in the way, this hands off to decompression followed by moving
	 * the result to the updates directory.
	 */
	static private BroadcastReceiver downloadReceiver = new DownloadReceiver();

    /**
     * Counts installed updates by probing Update1-UPDATE, Update2-UPDATE and so on until one is
     * missing, so a gap ends the count. Example: only Update1 and Update2 present gives 2. On the
     * first call it also restores persisted values and re-parses the saved status text.
     */
    public static void loadState() {
        String value;
		for (installedCount = 0; AssetLookup.getById("Update" + (installedCount + 1) + "-UPDATE") != null; installedCount++) ;
		startInstalledCount = installedCount;
		if (firstLoad) {
			firstLoad = false;
            maxNewsSeen = (int)Prefs.getLongPref(MAX_NEWS_KEY);
            status = (int)Prefs.getLongPref(STATUS_KEY);
			lastCheckTime = Prefs.getLongPref(LAST_CHECK_KEY);
			nextCheckTime = Prefs.getLongPref(NEXT_CHECK_KEY);
			value         = AssetLookup.readText("~/status.txt");
			if (value != null && value.length() > 0) parseStatus(value);
		}
     }

	/**
	 * Every status change also stamps lastCheckTime with now and writes status and both check
	 * times to prefs, so errors count as a last check too.
	 */
	public static void setStatus (int n) {
        status = n;
        lastCheckTime = (new Date()).getTime();
        Prefs.putLongPref(STATUS_KEY, status);
        Prefs.putLongPref(LAST_CHECK_KEY, lastCheckTime);
        Prefs.putLongPref(NEXT_CHECK_KEY, nextCheckTime);
	}

	static private void deleteTree(File dir) {
		cleanDir(dir, null);
		dir.delete();
	}

	/**
	 * Deletes each child whose name does not start with nameStem, or every child when nameStem is
	 * null, emptying subdirectories first so they can be deleted. A missing or non-directory dir
	 * is logged and skipped.
	 */
	static private void cleanDir(File dir, String nameStem) {
		if (dir == null || ! dir.exists() || ! dir.isDirectory()) {
			Log.e("Updates", "CleanDir missing: " + (dir == null?"<null>":dir.toString()));
			Log.e("Updates", "  exists " + dir.exists() + " isDir " + dir.isDirectory());
			return;
		}
		for (File kid : dir.listFiles()) {
			if (nameStem == null || ! kid.getName().startsWith(nameStem)) {
				if (kid.isDirectory())
					cleanDir(kid, null);
				kid.delete();
			}
		}
	}

	/**
	 * Queues the file for mobile or Wi-Fi but not while roaming, saved as name under the app's
	 * external Download dir, the same place downloadDir points to; the returned id is how the
	 * receiver and updateDownloadProgress find this request.
	 */
	static private void startDownload(String urlString, String name) {
		Uri uri = Uri.parse(urlString);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setTitle("My Data Download");
		request.setDescription("Android Data download using DownloadManager.");
		request.setDestinationInExternalFilesDir(TarotApp.getAppContext(),
				Environment.DIRECTORY_DOWNLOADS, name);
		downloadId = downloadManager.enqueue(request);
	}

	/**
	 * XORs buf in place with a keystream seeded from the first four MD5 bytes of name, read
	 * little-endian, and advanced for every 4-byte word with the word index mixed in. Because XOR
	 * undoes itself, the same call both encodes and decodes. Example: for length 8 the loop
	 * handles bytes 0-3, and the tail branch handles bytes 4-7 with the same key step, giving the
	 * same result as a full word.
	 */
	static private void applyKeystream(byte[] buf, long length, String name) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(name.getBytes("UTF-8"), 0, name.length());
		} catch (Exception _ignore) {
			return;
		}
		byte[] digest = md.digest();
		int skey = (digest[0] & 255) + ((digest[1] & 255) << 8)
				+ ((digest[2] & 255) << 16) + ((digest[3] & 255) << 24);
		int i;
		for (i = 0; i + 4 < length; i += 4) {
			skey = (skey ^ (skey >>> 30)) * 1812433253 + (i >>> 2);
			buf[i] ^= skey;
			buf[i + 1] ^= (skey >> 8);
			buf[i + 2] ^= (skey >> 16);
			buf[i + 3] ^= (skey >> 24);
		}
		if (i < length) {
			skey = (skey ^ (skey >>> 30)) * 1812433253 + (i >>> 2);
			while (i < length) {
				buf[i] ^= skey;
				i += 1;
				skey >>= 8;
			}
		}
	}

	/**
	 * Streams fromFile through the same seed and per-word key step as applyKeystream, using the
	 * absolute file offset as the word index so that chunks decode as one stream. The decoded
	 * payload is written to toFile and hashed with MD5, and the hash is checked against the file's
	 * last 16 decoded bytes. Callers delete toFile when this returns false.
	 */
	static private boolean deobfuscateFile(File fromFile, File toFile) {
		MessageDigest md = null;
		byte[] buffer = new byte[4112], lastChunk = new byte[16];
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception _ignore) {
			return false;
		}
		String filename = fromFile.getName();
		try {
			md.update(filename.getBytes("UTF-8"), 0, filename.length());
		} catch (Exception _ignore) {
			return false;
		}
		byte[] digest = md.digest();
		int skey = (digest[0] & 255) + ((digest[1] & 255) << 8)
				+ ((digest[2] & 255) << 16) + ((digest[3] & 255) << 24);
		long numSkeyParts = 0, totLength = fromFile.length();
		if (totLength > Integer.MAX_VALUE) {
			Log.e("Updates",
					"DeobfuscateFile limited to 2Gig, working on "
							+ fromFile.toString());
			return false;
		}
		// At least 16 bytes are needed to hold the trailing MD5.
		if (totLength < 16) {
			Log.e("Updates", "DeobfuscateFile file too small! (" + totLength
					+ "/16)");
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(fromFile);
		} catch (Exception _ignore) {
			Log.e("Updates",
					"DeobfuscateFile unable to open " + fromFile.toString());
			return false;
		}
		// The open stream keeps the data readable after the delete, but any failure from here on
		// loses the downloaded file.
		fromFile.delete(); // delete as we read
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(toFile);
		} catch (Exception _ignore) {
			Log.e("Updates",
					"DeobfuscateFile unable to open " + toFile.toString());
			try {
				in.close();
			} catch (Exception ignore) {
			}
			return false;
		}
		md.reset();
		for (; numSkeyParts < totLength;) {
			// The final 16 bytes always travel with the last chunk. Example for 4200 bytes: the
			// first read is 4096, leaving 104; the next is 88 plus the 16 folded in, so 104. This
			// is why a 4112-byte buffer is enough.
			long howMany = totLength - numSkeyParts - 16;
			if (howMany > 4096) // based on buffer size
				howMany = 4096;
			long howLeft = totLength - numSkeyParts - howMany;
			if (howLeft > 0 && howLeft <= 16) {
				// take the trailing 16-byte hash along with this chunk
				howMany += howLeft;
			}
			try {
				int numRead = in.read(buffer, 0, (int) howMany);
				if (numRead != howMany) {
					Log.e("Updates", "Read error on DeobfuscateFile!");
					try {
						in.close();
						out.close();
					} catch (Exception _ignore) {
					}
					return false;
				}
				int i;
				for (i = 0; i + 4 <= howMany; i += 4) {
					skey = (skey ^ (skey >>> 30)) * 1812433253
							+ (int) ((i + numSkeyParts) >>> 2);
					buffer[i] ^= skey;
					buffer[i + 1] ^= (skey >> 8);
					buffer[i + 2] ^= (skey >> 16);
					buffer[i + 3] ^= (skey >> 24);
				}
				if (i < howMany) {
					skey = (skey ^ (skey >>> 30)) * 1812433253
							+ (int) ((i + numSkeyParts) >> 2);
					while (i < howMany) {
						buffer[i] ^= skey;
						i += 1;
						skey >>= 8;
					}
				}
				numSkeyParts += howMany;
				// On the last chunk, the final 16 decoded bytes are the expected hash; they are
				// set aside and not written.
				if (numSkeyParts >= totLength) {
					howMany -= 16;
					for (int i2 = 0; i2 < 16; i2++)
						lastChunk[i2] = buffer[(int) howMany + i2];
					// A file of exactly 16 bytes has no payload to write, so the loop ends with
					// the hash of empty input.
					if (howMany <= 0) break;
				}
				md.update(buffer, 0, (int) howMany);
				try {
					out.write(buffer, 0, (int) howMany);
				} catch (Exception _ignore) {
					Log.e("Updates", "DeobfuscateFile write error on "
							+ toFile.toString());
					try {
						in.close();
						out.close();
					} catch (Exception ignore) {
					}
					return false;
				}
			} catch (Exception _ignore) {
				try {
					in.close();
					out.close();
				} catch (Exception ignore) {
				}
				return false;
			}
		}
		try {
			in.close();
			out.close();
		} catch (Exception ignore) {
		}
		// Succeeds only when the MD5 of everything written equals the saved trailer.
		digest = md.digest();
		for (int i = 0; i < 16; i++)
			if (digest[i] != lastChunk[i])
				return false;
		return true;
	}

    /**
     * Expects MAX-UPDATE-AVAIL and NEWS-ID integer fields, then a NEWS-HTML line followed by a
     * section. Values are committed only when one number is positive or the HTML is non-empty, so
     * a status with zeros and no news leaves the earlier values as they were.
     */
    static private boolean parseStatus (String content) {
        if (content != null) {
            Tokenizer token = new Tokenizer(content);
            int t1 = token.readIntField("MAX-UPDATE-AVAIL"), t2 = token.readIntField("NEWS-ID");
            String ident = token.readIdentifier();
            if ("NEWS-HTML".equals(ident)) {
                token.skipLine();
                String html = token.readSection();
                if (t1 > 0 || t2 > 0 || (html != null && html.length() > 0)) {
                    maxUpdateAvail = t1;
                    newsId = t2;
                    newsHtml = html;
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Decodes data in place with applyKeystream keyed by name, then checks that the MD5 of
	 * everything but the last 16 bytes equals those 16. On success the caller reads the decoded
	 * payload from the same array; arrays shorter than 16 bytes fail.
	 */
	static private boolean verifyData(String name, byte[] data) {
		if (data.length >= 16) {
			applyKeystream(data, data.length, name);
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (Exception _ignore) {
				return false;
			}
			md.update(data, 0, data.length - 16);
			byte[] digest = md.digest();
			int pos = data.length - 16;
			for (int i = 0; i < 16; i++)
				if (digest[i] != data[pos + i])
					return false;
			return true;
		}
		return false;
	}

	static private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory())
				cleanDir(file, null);
			file.delete();
		}
	}

	public static boolean hasInstallableUpdate() { return installedCount < maxUpdateAvail; }

	/**
	 * Canonical paths resolve .. and symlinks; the added separator stops a sibling such as temp2
	 * from passing as inside temp.
	 */
	static private boolean isWithinDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Unpacks each zip entry under dirName, skipping macOS metadata, and returns false as soon as
	 * an entry would land outside dirName; files written before that point stay in place. The zip
	 * is deleted once it is opened, so a failed expansion can't be resumed from it.
	 */
	static private boolean expandZip(File zipFile, File dirName) {
		byte[] buffer = new byte[4096];
		ZipInputStream is = null;
		try {
			is = new ZipInputStream(new BufferedInputStream(new FileInputStream(
					zipFile)));
			zipFile.delete(); // delete as we read
			ZipEntry ze = null;
			while ((ze = is.getNextEntry()) != null) {
				// the zipFile should have only sub-dirs and files.
				String name = ze.getName();
				if (name.startsWith("__MACOSX") || name.contains("/._")
						|| name.endsWith(".DS_Store"))
					continue; // macOS metadata, skip
				if (ze.isDirectory()) {
					// A directory entry's name ends in '/', which is cut off before the path is
					// built.
					File outDir = new File(dirName, name.substring(0,
							name.length() - 1));
					if (!isWithinDir(dirName, outDir)) {
						Log.e("Updates", "ExpandZip entry outside target dir '"
								+ name + "'!");
						return false;
					}
					// mkdir makes one level only, so parent entries must come earlier in the zip;
					// a failure here is logged and expansion goes on.
					outDir.mkdir();
					if (!outDir.isDirectory())
						Log.e("Updates", "ExpandZip failed to create dir '"
								+ name + "'!");
				} else {
					File outFile = new File(dirName, name);
					if (!isWithinDir(dirName, outFile)) {
						Log.e("Updates", "ExpandZip entry outside target dir '"
								+ name + "'!");
						return false;
					}
					FileOutputStream fout = new FileOutputStream(outFile);
					try {
						for (;;) {
							int count = is.read(buffer);
							if (count == -1)
								break;
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
				}
			}
		} catch (Exception e) {
			Log.e("Updates", "ExpandZipFile exception", e);
			return false;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ignore) {
			}
		}
		return true;
	}

	public static boolean wasUpdateInstalled() {
		return startInstalledCount < installedCount;
	}

	static public void checkForUpdateIfDue () {
		Date now = new Date();
		if (now.getTime() >= nextCheckTime)
			checkForUpdate();
	}

	/**
	 * Runs only from idle; if a check, download or resume holds the state, the CAS fails and the
	 * call returns quietly.
	 */
	static public void checkForUpdate() {
		if (instance == null)
			instance = new Updates();
		if (!instance.compareAndSetState(STATE_IDLE, STATE_CHECKING)) {
			return;
		}
		setStatus(STATUS_CHECKING);
		String url = TarotApp.getSetting("baseURL") + "updates/" +
           (TarotApp.isSampler? "sampler" : "reader") + (betaChannel? "-beta" : "") + "/status.dat";
		// check times are in milliseconds; set before the check starts, so that the status it
		// saves holds the new time
		nextCheckTime = lastCheckTime + (CHECK_INTERVAL +
				Util.nextRandomInt((int)CHECK_SLOP) - CHECK_SLOP/2) * 1000;
		// The shared instance serves as the callback; its onDownloaded is what returns state to
		// idle.
		new Thread(new DownloadTask(url, null, instance)).start();
	}

	/**
	 * Needs an advertised update that isn't installed and 60 MB free before it takes DOWNLOADING.
	 * With too little space it only records STATUS_NO_SPACE; when another operation holds the
	 * state it does nothing.
	 */
	static public void downloadUpdate() {
		if (installedCount < maxUpdateAvail) {
			if (getFreeSpaceMb() < 60) {
				setStatus(STATUS_NO_SPACE);
			} else {
				if (instance == null)
					instance = new Updates();
				if (instance.compareAndSetState(STATE_IDLE, STATE_DOWNLOADING))
					requestUpdateDownload();
			}
		}
	}
	
	/**
	 * Checks for leftover pendings from before acting on anything new.
	 */
	static public void resumePendingUpdate() {
		// The first call resolves the three directories and registers the download receiver; later
		// calls reuse them.
		if (updatesDir == null) {
			updatesDir = TarotApp.getAppContext().getDir("updates", Context.MODE_PRIVATE);
			tempDir = TarotApp.getAppContext().getDir("temp", Context.MODE_PRIVATE);
			downloadDir = new File(TarotApp.getAppContext().getExternalFilesDir(null), "Download");
			registerDownloadReceiver();
		} 

		// Keeps only files for the next update. Example: with installedCount 2, names starting
		// with Update3 survive, so partial work can resume.
		cleanDir(downloadDir, "Update" + (installedCount+1));
		cleanDir(tempDir, "Update" + (installedCount + 1));

		// The .dat is checked first because decoding it produces the zip; a zip alone resumes at
		// expansion.
		File dat = new File(downloadDir, "Update"+(installedCount+1)+".dat");
		if (dat.exists() && ! dat.isDirectory()) {
			if (instance == null)
				instance = new Updates();
			if (instance.compareAndSetState(STATE_IDLE, STATE_RESUMING)) {
				(new Thread(new DeobfuscateRunnable())).start();
				return;
			}
		}

		File zip = new File(tempDir, "Update"+(installedCount+1)+".zip");
		if (zip.exists() && ! zip.isDirectory()) {
			if (instance == null)
				instance = new Updates();
			if (instance.compareAndSetState(STATE_IDLE, STATE_RESUMING)) {
				(new Thread(new ExpandRunnable())).start();
				return;
			}
		}
		
		// Nothing to resume, so leftovers in temp are dropped before a check is run if one is due.
		cleanDir(tempDir, null);
		checkForUpdateIfDue();
	}

	static public boolean hasUnseenNews () {
		return newsId > maxNewsSeen;
	}

	/**
	 * Reading counts as seeing: maxNewsSeen moves up to newsId and is persisted, so hasUnseenNews
	 * is false after this call.
	 */
	static public String readNews() {
		if (newsId > maxNewsSeen) {
			maxNewsSeen = newsId;
			Prefs.putLongPref(MAX_NEWS_KEY, maxNewsSeen);
		}
		return newsHtml;
	}

	/**
	 * betaChannel is never cleared in this class, so later checks and downloads in this process
	 * also use the -beta paths.
	 */
	static public void checkBetaUpdate() {
		betaChannel = true;
		checkForUpdate();
	}

    /**
     * Callers take the DOWNLOADING state first. Example: installedCount 2 on the reader channel
     * queues baseURL + updates/reader/Update3.dat.
     */
    public static void requestUpdateDownload() {
        setStatus(STATUS_DOWNLOADING);
        String url = TarotApp.getSetting("baseURL") + "updates/" +
           (TarotApp.isSampler? "sampler" : "reader") + (betaChannel? "-beta" : "") +
           "/Update" + (installedCount + 1) + ".dat";
        startDownload(url, "Update" + (installedCount+1) + ".dat");
    }

	/**
	 * Must acquire state ahead of launching - otherwise, a pending task could be
	 * overwritten
	 */
	static public void deobfuscateStep() {
		// Decodes Update(N+1).dat into Update(N+1).zip in temp, then continues into expandStep on
		// the same thread. A failed decode deletes the partial zip; failure or cancellation then
		// returns state to idle and reports STATUS_FAILED.
		File fromFile = new File(downloadDir, "Update" + (installedCount + 1) + ".dat");
		final File toFile   = new File(tempDir, "Update" + (installedCount + 1) + ".zip");
		boolean success = deobfuscateFile(fromFile, toFile);
		if (!success)
			toFile.delete();
        // Each step after the download adds the same fixed amount to downloadProgress, so the bar
        // keeps moving after the bytes are in.
        downloadProgress += 0.055555582f;
		if (success && state != STATE_CANCELLED)	
			expandStep(); // proceed to next step (for Runnable use) 
		else {
			// Swaps whatever state is current for idle, retrying only if another thread changes
			// state between the read and the swap.
			while (!instance.compareAndSetState(state, STATE_IDLE)) { ; }
			setStatus(STATUS_FAILED);
		}
	}

	/**
	 * Unpacks into the root of temp; installStep then looks there for an Update(N+1) folder to
	 * move.
	 */
	static public void expandStep() {
		File zipFile = new File(tempDir, "Update" + (installedCount + 1) + ".zip");
		boolean success = expandZip(zipFile, tempDir); // (to root of temp/)
        downloadProgress += 0.055555582f;
		if (success && state != STATE_CANCELLED)   
			installStep(); // proceed to next step (for Runnable use)
		else {
			while (!instance.compareAndSetState(state, STATE_IDLE)) { ; }
			setStatus(STATUS_FAILED);
		}
	}

	/**
	 * Replaces updates/Update(N+1) with the unpacked folder by rename, and raises installedCount
	 * when the rename succeeds. The next download is chained only while state is still DOWNLOADING
	 * (not a resume), more updates are advertised and 60 MB are free. Example: maxUpdateAvail 3
	 * and installedCount 1 installs Update2, sets the count to 2 and queues Update3.dat.
	 */
	static public void installStep() {
		File tempInstallDir = new File(tempDir, "Update" + (installedCount + 1));
		File destDir = new File(updatesDir, "Update" + (installedCount + 1));
		deleteFile(destDir);
		boolean success = tempInstallDir.renameTo(destDir);
		if (success)
			installedCount += 1;
		else
			deleteTree(tempInstallDir);
		boolean canProceed = (success && (state == STATE_DOWNLOADING)
				&& installedCount < maxUpdateAvail && getFreeSpaceMb() >= 60); 
		if (canProceed)
			requestUpdateDownload();
		else {
			// A failed rename wins; next, stopping mid-batch for lack of space reports no space;
			// anything else, a finished batch included, reports updates pending.
			setStatus(!success? STATUS_INSTALL_ERROR :
				state==STATE_DOWNLOADING && installedCount < maxUpdateAvail && getFreeSpaceMb() < 60?
						STATUS_NO_SPACE
					: STATUS_UPDATES_PENDING);
			while (! instance.compareAndSetState(state, STATE_IDLE)) { ; }
		}
	}

	/**
	 * Integer division rounds down, so 59.9 MB free reads as 59 and fails the 60 MB checks.
	 */
	static final private long getFreeSpaceMb() {
		return TarotApp.getAppContext().getDir("updates", Context.MODE_PRIVATE).getFreeSpace() / ONE_MEG;
	}

	/**
	 * Registered on the application context only on resumePendingUpdate's first call, so
	 * completion broadcasts don't depend on which activity is open.
	 */
	static final private void registerDownloadReceiver() {
		Context context = TarotApp.getAppContext();
		downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));		
	}
	
	/**
	 * Reads byte counts for the queued id. Example: 3 MB of 12 MB gives 0.25; a total of 0 or less
	 * reads as 0, and a finished download reads as 1.
	 */
	static final private void updateDownloadProgress() {
		if (status == Updates.STATUS_DOWNLOADING && downloadId >= 0) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				int totalBytes = c.getInt(c.getColumnIndex(
						DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int dloadedBytes = c.getInt(c.getColumnIndex(
						DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					downloadProgress = 1;
				} else if (totalBytes > 0) {
					downloadProgress = (float)dloadedBytes / totalBytes;
				} else {
					downloadProgress = 0;
				}
			}
			c.close();
		}
	}

	/**
	 * Lazily created shared instance; its synchronized compareAndSetState guards state, and it is
	 * also the DownloadCallback for status checks.
	 */
	static Updates instance;
	static File updatesDir, tempDir, downloadDir;
	
	/**
	 * A null array means the fetch failed, and a bad trailing hash gives STATUS_FAILED. A status
	 * that parses becomes the new one and is saved as status.txt in the updates dir.
	 */
	@Override
	public void onDownloaded(byte[] content) {
		int setStatus;
		if (content == null)
			setStatus = STATUS_DOWNLOAD_FAILED;
		else if (! verifyData("status.dat", content))
			setStatus = STATUS_FAILED;
		else {
			String unwrappedContent = null;
			try {
				// verifyData already decoded the array in place; this drops the 16-byte hash
				// trailer.
				unwrappedContent = new String(content, 0, content.length-16, "UTF-8");
			} catch (Exception ignore) { ; }
			if (! parseStatus(unwrappedContent))
				setStatus = STATUS_FAILED;
			else   {
				setStatus = STATUS_UP_TO_DATE;
				File file = new File(updatesDir, "status.txt");
				try {
					byte[] data = unwrappedContent.getBytes("UTF-8");
					FileOutputStream fileOut = new FileOutputStream(file);
					fileOut.write(data);
					fileOut.close();
				} catch (Exception ignore) { ; }
			}
		}
		while (! instance.compareAndSetState(state, STATE_IDLE)) { ; }
		setStatus(setStatus);
	}

	/**
	 * The only writer of state: it swaps only when state still equals testStatus and returns
	 * whether it did, synchronized on the shared instance.
	 */
	public synchronized boolean compareAndSetState(int testStatus, int newStatus) {
		if (state != testStatus)
			return false;
		state = newStatus;
		return true;
	}

}

package com.misatra.tarot;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.misatra.util.Tokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Database of assets like card decks, spreads, and the backgrounds for cards, readings,
 * etc.  Most data is non-code and resides in plain text files in the Common assets folder or
 * one of the deck folders (like RWS).  The function initialize() reads these files and builds
 * an internal database in memory.  You can search for assets re: specific IDs with getById(),
 * or assets of a given type with getByKind().
  */
public class AssetLookup {

	/**
	 * Internal list of individual assets along with their associated data in string format
	 * (not very efficient, but we use it mostly for font names, file names,
	 * default decks, etc.)
	 */
	static ArrayList assets;
	/** List of assets, organized by ID.  Also not very efficient. */
	private static HashMap assetsById;
	/** Assets organized by general kind, into indexes into the assets list. */
	private static ArrayList[] assetsByKind;
	/** This corresponds to assetsByKind and shows default deck (et al) choices */
	private static String[] defaultIds;
	/**
	 * ID of the last asset flagged as default (or, for books, as second), returned by
	 * findIdByKind("DECK").
	 */
	private static String defaultId;
	/** Cached app-private "updates" directory where extra assets can be added. */
	private static File updatesDir;
	
	/**
	 * Reads an image asset, given the path and file name of the asset file, at some reduced
	 * size.
	 * @param deckName the deck folder name (like "RWS") or other relevant folder
	 * @param pathEnd the path name (like "versions/cathedral/PrayForMoney-Back.jpg")
	 * @param sampleSize the factor the image is reduced by (typically 2, 4, etc.)
	 * @return the image in bitmap form, or null
	 */
	public static Bitmap loadBitmap(String deckName, String pathEnd, int sampleSize) {
		// Returns null on a missing file, an I/O error or running out of memory, so callers can
		// retry with a larger sample size, as loadBitmapScaled() does.
		Bitmap b = null;
		InputStream input = null;
		try {
			String path = resolvePath(deckName, pathEnd);
			input = openStream(path);
			BitmapFactory.Options bmfOpt = new BitmapFactory.Options();
			// BitmapFactory uses powers of two here, so a value of 4 yields an image a quarter as
			// wide and a quarter as high as the file.
			bmfOpt.inSampleSize = sampleSize;
			b = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(),
					null, input, null, bmfOpt);
		} catch (IOException e) {
			b = null;
		} catch (OutOfMemoryError er) {
			b = null;
		} finally {
			// The stream is closed on every path, as in loadDrawable().
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return b;
	}

	/**
	 * Loads an image as a Drawable, or if measureOnly is true, instead creates an empty Drawable
	 * of the correct dimensions, to speed loading.
	 * @param deckName the folder name like "RWS"
	 * @param pathEnd the file name and optional subfolder under the deck folder
	 * @param measureOnly true to return an empty Drawable (faster)
	 * @param sampleSize reduction factor, applied when greater than 1
	 * @return the Drawable or empty space
	 */
	public static Drawable loadDrawable(String deckName, String pathEnd, boolean measureOnly, int sampleSize) {
		InputStream stream = null;
		try {
			String path = resolvePath(deckName, pathEnd);
			stream = openStream(path);
			if (measureOnly) {
				BitmapFactory.Options bmfOpt = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
				// pixels are allocated, which is why measuring is cheap.
				bmfOpt.inJustDecodeBounds = true;
				BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, stream, null, bmfOpt);
				ShapeDrawable placeholder = new ShapeDrawable();
				// A width of 1 or less is treated as a failed decode. The placeholder then becomes
				// a 40x40 red square instead of the green one, which makes missing art visible.
				if (bmfOpt.outWidth > 1 && bmfOpt.outHeight > 0) {
					placeholder.setIntrinsicWidth(bmfOpt.outWidth);
					placeholder.setIntrinsicHeight(bmfOpt.outHeight);
					placeholder.getPaint().setColor(Color.GREEN);
				} else {
					placeholder.setIntrinsicWidth(40);
					placeholder.setIntrinsicHeight(40);
					placeholder.getPaint().setColor(Color.RED);
				}
				return placeholder;
			} else if (sampleSize > 1) {
				BitmapFactory.Options bmfOpt = new BitmapFactory.Options();
				bmfOpt.inSampleSize = sampleSize;
				
				Bitmap b = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, stream, null, bmfOpt);
				return new BitmapDrawable(TarotApp.getAppResources(), b);
			} else {
				Bitmap b = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(),
						null, stream, null, null);
				return new BitmapDrawable(TarotApp.getAppResources(), b);
			}
		} catch (IOException ex) {
			return null;
		} catch (OutOfMemoryError er) {
			return null;
		} finally {
			// The finally block closes the stream on every path, including the early return of the
			// placeholder, and it ignores any failure to close.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					
				}
			}
		}
	}

	/**
	 * Loads the image resource with the given ID from the App's native resources.
	 * @param resource the resource ID
	 * @return null if not found or it looks bad
	 */
	public static SVG loadResourceById(int resource) {
		SVG ani = null;
		try {
			// Parse failures and out-of-memory errors both come back as null instead
			// of propagating.
			ani = SVG.getFromResource(TarotApp.getAppResources(), resource);
		} catch (SVGParseException ex) {
			return null;
		} catch (OutOfMemoryError er) {
			return null;
		}
		return ani;
	}

	/**
	 * Fetch the path to some piece of data, by combining though path and file names
	 * @param assetId the ID of the asset in the assets database
	 * @param dataTag "fileName" or somesuch
	 * @return the resulting path, or the empty string ""
	 */
	public static String getAssetPath(String assetId, String dataTag) {
		
		/* Fetch the HashMap mapping the properties (like "path" and "fileName")
		 * to values for a given asset ID. */
		HashMap m = getById(assetId);
		if (m != null) {
			// "path" is the source folder that parseCatalog() stores on every asset. The resolved
			// file therefore lives in the folder of the catalog that declared it, unless the file
			// name starts with "../".
			String base = (String) m.get("path");
			String file = (String) m.get(dataTag);
			if (base != null && file != null) {
				return resolvePath(base, file);
			}
		}
		return "";
	}

	/** The title of an asset to show in a settings row, or null for no asset. */
	public static String getDisplayName(HashMap m) {
		return m == null ? null : getTitle(m);
	}

	/**
	 * Get the title for the deck, with regard to the asset's language spec.
	 * @param m deck object from the database
	 * @return deck name
	 */
	public static String getTitle(HashMap m) {
		return getLocalized(m, "title");
	}

	
	/**
	 * Fetch a localized property from a property map, or the default.
	 * @param m the asset's property map
	 * @param prop the property name
	 * @return the localized value if present, else the plain value
	 */
	public static String getLocalized(HashMap m, String prop) {
		// The localized key has the form prop + "." + resolved language, for example
		// "title.<lang>". If it is absent, the unlocalized prop is used, which may itself be null.
		String localeName = (String) m.get("langSpec");
		if (localeName != null) {
			String fields = prop + "." + LanguageHelper.resolveLanguage(localeName);
			String tryLocal = (String) m.get(fields);
			if (tryLocal != null)
				return tryLocal;
		}
		String val = (String) m.get(prop);
		return val;
	}

	public static ArrayList getAssets() {
		return assets;
	}

	/**
	 * Get a list of assets of some kind, as list.size() and list.get(i).
	 * @param kind this is the kind string as loaded from the asset files
	 * @return the list
	 */
	public static ArrayList getByKind(String kind) {
		int kindCode = getKindCode(kind);
		// Kind codes outside 0..ASSET_KINDS-1, including -1 for unknown kinds, get a fresh empty
		// list, so callers never receive null.
		return (kindCode >= 0 && kindCode < ASSET_KINDS) ? assetsByKind[kindCode] : new ArrayList();
	}
	
	/**
	 * Codes 6, 8 and 10 are returned directly by getKindCode() without named constants, and code 0
	 * is never produced. ASSET_KINDS must stay larger than the highest code, which is 11.
	 */
	private static final int
		ASSET_DECK = 1,
		ASSET_BOOK = 2,
		ASSET_SPREAD = 3,
		ASSET_CLOTH = 4,
		ASSET_DESC = 5,
		ASSET_PREFS = 7,
		ASSET_MENU = 9,
		ASSET_INDEX = 11;
	/** Number of different general types of asset we pre-index for efficient access */
	private static final int ASSET_KINDS = 12;

	/**
	 * Load up all the descriptions for the assets we will need, organizing them by type.
	 * @param context the Android Context for doing file I/O and stuff
	 */
	@SuppressWarnings("unchecked")
	public static void initialize(Context context) {
		// Creating our internal storage
		assets = new ArrayList();
		// Every call discards the previous database and rebuilds it from scratch.
		assetsById = new HashMap();
		assetsByKind = new ArrayList[ASSET_KINDS];
		for (int i = 0; i < ASSET_KINDS; ++i)
			assetsByKind[i] = new ArrayList();
		defaultIds = new String[ASSET_KINDS];
		
		/* Examine all of the subdirectories of "assets" and load up
		 * any files we find named "assets.list" containing fonts,
		 * decks, etc. 
		 */
		// We have to handle "Common" separately
		loadCatalog(context, "Common");
		// The Common folders load first so later catalogs can HIDE or REPLACE their IDs. A HIDE or
		// REPLACE only succeeds on IDs that are already loaded.
		loadCatalog(context, "CommonV2");
		// Now go through all the folders (each corresponding to a deck)
		AssetManager assetManager = context.getResources().getAssets();
		try {
			String[] paths = assetManager.list("");
			for (String path: paths) {
				// Both Common folders are skipped here because they were already loaded above, and
				// loading them again would duplicate their assets.
				if (!path.equals("Common") && !path.equals("CommonV2")) {
					loadCatalog(context, path);
				}
			}
		} catch (Exception ex) {
			Log.e("Assets", "Loading assets failed", ex);
		}
		// Now check the user updates directory for more updates
		if (TarotApp.getFlag("isSampler") || TarotApp.getFlag("isReader")) {
			if (updatesDir == null)
				updatesDir = TarotApp.getAppContext().getDir("updates", 0);
			File[] files = updatesDir.listFiles();
			// listFiles() can return null, for example on an I/O error, and iterating over it
			// would then throw.
			for (File file: files) {
				if (file.isDirectory()) {
					// The "~/" prefix marks this folder as living in the updates directory.
					// openStream() and resolvePath() keep the prefix, so files under that asset's
					// "path" are opened from there as well.
					loadCatalog(TarotApp.getAppContext(), "~/" + file.getName());
				}
			}
			
		}
		
		/* Build indexes.  assetsByKind groups all assets of a given "kind"
		 * ("DECK" or "PREFS", etc.) into an array.  defaultIds stores the ID
		 * of the "default" deck, etc., for each kind of asset, as flagged
		 * "default" in a catalog file. */
		int assetIndex = 0;
		// assetIndex must count every asset, including deleted and hidden ones, because
		// assetsByKind stores raw positions in the assets list.
		for (HashMap obj: (ArrayList<HashMap>) assets) {
			String deleted = (String) obj.get("deleted");
			String hidden = (String) obj.get("hidden");
			if (deleted == null && hidden == null) {
				String kind = (String) obj.get("kind");
				int kindCode = getKindCode(kind);
				if (kindCode >= 0) {
					assetsByKind[kindCode].add(assetIndex);
					String def = (String) obj.get("default");
					
					// When several assets of one kind are flagged default, the last one in load
					// order wins. For books, a "second" flag also updates defaultId, the value
					// findIdByKind("DECK") returns, even though it belongs to a book.
					if (def != null) {
						defaultIds[kindCode] = (String) obj.get("id");
					} else if (kindCode == ASSET_BOOK)
						def = (String) obj.get("second");
					if (def != null)
						defaultId = (String) obj.get("id");
				}
			}
			++assetIndex;
		}
		
		/* Now sort each asset list by name or whatever is required to sensibly
		 * order them.
		 */
		for (assetIndex = 0; assetIndex < ASSET_KINDS; ++assetIndex) {
			// The lists hold Integer indexes into assets, so CardComparator must compare those
			// indexes rather than the maps themselves.
			Collections.sort(assetsByKind[assetIndex], new CardComparator());
		}
		
		/* Now choose the "first" default element for each one if not
		 * explicitly set. */
		for (assetIndex = 0; assetIndex < ASSET_KINDS; ++assetIndex) {
			// If no asset of this kind was flagged default, the first one after sorting becomes
			// the default. Kinds with no assets keep a null default.
			if (defaultIds[assetIndex] == null && assetsByKind[assetIndex].size() > 0) {
				int entry = (Integer) assetsByKind[assetIndex].get(0);
				defaultIds[assetIndex] = (String) ((HashMap) assets.get(entry)).get("id");
			}
		}
	}

	/**
	 * Called by initialize() to load up stuff in some folder like "Common" or a deck folder
	 * like "RWS".
	 * @param context Android context for doing file I/O
	 * @param folder the asset-relative folder name, like "Common"
	 */
	private static void loadCatalog(Context context, String folder) {
		String data = AssetLookup.readAssetText(folder, "assets.list");
		// A missing catalog makes readText() return null, and an empty catalog is skipped, so
		// folders without an assets.list are silently ignored.
		if (data != null && data.length() > 0) {
			parseCatalog(folder, new Tokenizer(data));
		}
	}

	/**
	 * Called by initialize() to parse the catalog file, a crude parser for
	 * blocks of name = value lines in braces.
	 * @param dir the folder name we are parsing
	 * @param input a Tokenizer over the catalog text
	 */
	@SuppressWarnings("unchecked")
	private static void parseCatalog(String dir, Tokenizer input) {
		
		while (!input.atEnd()) {
			HashMap m = new HashMap();
			// This is how we tag the source folder and make it available for later:
			m.put("path", dir);
			
			if (!readBlock(input, m))
				break;
			
			String kind = (String) m.get("kind");
			String id = (String) m.get("id");
			int kindCode = getKindCode(kind);
			if (kindCode >= 0 && id != null && id.length() > 0) {
				// Only assets with a recognised kind and a non-empty ID are stored. A repeated ID
				// replaces the earlier map in assetsById, but both maps stay in the assets list.
				assets.add(m);
				assetsById.put(id, m);
				if (kindCode == ASSET_PREFS) {
					// Prefs also goes into global settings storage
					TarotApp.addSettings(m);
				}
			} else if (kind != null && kind.equals("UPDATE")) {
				if (id != null && id.length() > 0) {
					assets.add(m);
					assetsById.put(id, m);
				}
			} else if (kind != null && kind.equals("HIDE")) {
				if (id != null && id.length() > 0) {
					HashMap oldAsset = (HashMap) assetsById.get(id);
					if (oldAsset == null) {
						Log.e("Assets", "HIDE failed on " + id);
					} else {
						// A hidden asset stays in the assets list so the stored indexes stay
						// valid. The "deleted" flag is what keeps it out of assetsByKind.
						oldAsset.put("deleted", "yes");
						assetsById.remove(id);
					}
				}
			} else if (kind != null && kind.equals("REPLACE")) {
				if (id != null && id.length() > 0) {
					HashMap oldAsset = (HashMap) assetsById.get(id);
					if (oldAsset == null) {
						Log.e("Assets", "REPLACE failed on " + id);
					} else {
						oldAsset.put("deleted", "yes");
						// "Upgrade" the new card to match the one it's replacing:
						m.put("kind", (String) oldAsset.get("kind"));
						assets.add(m);
						assetsById.put(id, m);
					}
				}
			} else {
				Log.e("Tarot.Assets", "Invalid asset in " + dir + " for kind " + (kind != null ? kind : "NULL")
						+ " and ID " + (id != null ? id : "NULL"));
			}
		}
	}
	
	/**
	 * Reads the next block's name="value" lines into m, up to the line starting with "}".
	 * @param input a Tokenizer over text in the catalog's block syntax
	 * @param m the map the properties go into
	 * @return false when no block is left
	 */
	static boolean readBlock(Tokenizer input, HashMap m) {
		// Remove the inner {} blocks and just parse the list of propNames and values.
		input.skipPast("{");
		// Everything up to and including the line holding "{" is skipped, so properties start
		// on the line after the brace.
		input.skipLine();
		if (input.atEnd())
			return false;
		while (!input.atEnd()) {
			String propName = input.readIdentifier();
			// readChar() runs only when no identifier was read, so a line that starts with "}"
			// ends the block. Any other non-identifier character falls through to the '='
			// check, which logs an error and abandons the block.
			if (propName == null && input.readChar() == '}')
				break;
			if (input.readChar() != '=') {
				Log.e("Tarot.Assets", "Expected '=' after '" + propName
						+ "' on line " + input.getLine() + "!");
				break;
			}
			String propVal = input.readQuotedString();
			input.skipLine();
			// Properties with an empty name or an empty value are dropped, so a key set to ""
			// reads back as null.
			if (propName != null && propName.length() > 0
				&& propVal != null && propVal.length() > 0)
			{
				m.put(propName, propVal);
			}
		}
		return true;
	}
	
	/**
	 * Read the text file associated with some asset, via path and filename, into
	 * a String.
	 * @param deckName folder name like "RWS" or "Common"
	 * @param pathEnd the file name and sub-path relative to folder
	 * @return the text contents in String format
	 */
	public static String readAssetText(String deckName, String pathEnd) {
		String path = resolvePath(deckName, pathEnd);
		return readText(path);
	}
	
	/**
	 * Find the map associated with some asset name; this contains a PHP-like
	 * mapping of fields and values, like hashMap.get("fontFile").
	 * @param id the asset ID
	 * @return the HashMap or null if no such asset ID
	 */
	public static HashMap getById(String id) {
		// This returns null for a null ID as well as for an unknown or hidden ID.
		return (id == null) ? null : (HashMap) assetsById.get(id);
	}


	/**
	 * Loads an image asset, from the given folder and path/filename, at full
	 * size, retrying at half size if that fails.
	 * @param deckName folder name
	 * @param pathEnd file name and optional sub-path
	 * @return the Bitmap as loaded, or null on failure
	 */
	public static Bitmap loadBitmapScaled(String deckName, String pathEnd) {
		Bitmap bitmap = AssetLookup.loadBitmap(deckName, pathEnd, 1);
		if (bitmap == null) {
			// Retry at half the full size.
			bitmap = AssetLookup.loadBitmap(deckName, pathEnd, 2);
		}
		return bitmap;
	}
	
	/**
	 * Get the file name of some asset (perhaps a TarotDeck) by its ID, as in
	 * assets.list
	 * @param assetId the asset ID
	 * @return the resolved path, or ""
	 */
	public static String getFileName(String assetId) {
		return getAssetPath(assetId, "fileName");
	}
	
	/**
	 * Loads an image object from an asset file.
	 * @param path folder name
	 * @param pathEnd file name and optional sub-path
	 * @return the image, or null on failure
	 */
	public static SVG loadResourceStream(String path, String pathEnd) {
		InputStream stream = null;
		try {
			String resolvedPath = resolvePath(path, pathEnd);
			stream = openStream(resolvedPath);
			SVG ani = SVG.getFromInputStream(stream);
			return ani;
		} catch (IOException ex) {
			return null;
		} catch (SVGParseException ex) {
			return null;
		} catch (OutOfMemoryError err) {
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Fetches the default asset ID for some type of asset like "DECK" or "SPREAD";
	 * for decks, cloths and descriptions the choice stored in Prefs wins if it exists.
	 * @param kind the kind string
	 * @return the ID string
	 */
	public static String getDefaultId(String kind) {
		int kindCode = getKindCode(kind);
		// A preference overrides the catalog default only while the ID it names still resolves. A
		// stale or hidden preference falls back to defaultIds.
		if (kindCode == ASSET_DECK && Prefs.cardStyle != null && AssetLookup.getById(Prefs.cardStyle) != null)
			return Prefs.cardStyle;
		else if (kindCode == ASSET_CLOTH && Prefs.readingCloth != null && AssetLookup.getById(Prefs.readingCloth) != null)
			return Prefs.readingCloth;
		else if (kindCode == ASSET_DESC && Prefs.defaultMeanings != null && AssetLookup.getById(Prefs.defaultMeanings) != null)
			return Prefs.defaultMeanings;
		else if (kindCode >= 0 && kindCode < ASSET_KINDS)
			return defaultIds[kindCode];
		else
			return null;
	}
	
	public static String findIdByKind(String kind) {
		// "DECK" returns the cached defaultId. For every other kind, the first asset flagged
		// "second" in load order is returned, even a deleted one.
		if (kind.equals("DECK")) {
			return defaultId;
		} else {
			for (HashMap m: (ArrayList<HashMap>) assets) {
				String itemKind = (String) m.get("kind");
				if (itemKind != null && itemKind.equals(kind)) {
					String val = (String) m.get("second");
					if (val != null)
						return (String) m.get("id");
				}
			}
			return null;
		}
	}

	/**
	 * Resolves an asset file name relative to an asset folder; a name starting
	 * with "../" is taken relative to the asset root instead.
	 * @param path the folder name
	 * @param pathEnd the file name and optional sub-path
	 * @return the combined path
	 */
	private static String resolvePath(String path, String pathEnd) {
		// Only the first "../" is stripped, so the remainder is taken relative to the asset root
		// and the folder argument is ignored. For example, "../Common/x.png" resolves to
		// "Common/x.png".
		if (pathEnd.startsWith("../")) {
			return pathEnd.substring(3);
		}
		return path.concat(File.separator).concat(pathEnd);
	}

	/**
	 * Translates a kind string from the asset files into a compact
	 * integer code.
	 * @param kind the "kind" attribute, like DECK
	 * @return an integer code for internal use
	 */
	public static int getKindCode(String kind) {
		if (kind == null || kind.length() == 0)
			return -1;
		else if (kind.equals("BOOK"))
			return ASSET_BOOK;
		else if (kind.equals("DECK"))
			return ASSET_DECK;
		else if (kind.equals("SPREAD"))
			return ASSET_SPREAD;
		else if (kind.equals("CLOTH"))
			return ASSET_CLOTH;
		else if (kind.equals("DESC"))
			return ASSET_DESC;
		else if (kind.equals("DINFO"))
			return 10;
		else if (kind.equals("PREFS"))
			return ASSET_PREFS;
		else if (kind.equals("CARD"))
			return 6;
		else if (kind.equals("FOLDER"))
			return 8;
		else if (kind.equals("MENU"))
			return ASSET_MENU;
		else if (kind.equals("INDEX"))
			return ASSET_INDEX;
		else
			return -1;
	}


	/**
	 * Reads all the text from a file (asset stuff) into a String instance.
	 * @param path the asset path
	 * @return the text in string format
	 */
	public static String readText(String path) {
		InputStream input = null;
		// 10*1024 is only the initial capacity; the builder grows as needed.
		StringBuilder text = new StringBuilder(10*1024);
		try {
			input = openStream(path);
			// The reader uses the platform default charset.
			InputStreamReader reader = new InputStreamReader(input);
			char[] buffer = new char[4096];
			while (true) {
				int nread = reader.read(buffer, 0, buffer.length);
				// Read errors and missing files both return null instead of partial text, because
				// any exception is caught.
				if (nread <= 0)
					break;
				text.append(buffer, 0, nread);
			}
			reader.close();
			return new String(text);
		} catch (Exception ex) {
			return null;
		} catch (OutOfMemoryError er) {
			return null;
		}
	}

	/**
	 * Opens the desired file.  Paths starting with "~/" are opened from the
	 * updates folder, all others from the app's assets.
	 * @param path
	 * @return an InputStream, or throws IOException
	 */
	private static InputStream openStream(String path) throws IOException {
		InputStream stream = null;
		// "~/" paths are opened from the app-private "updates" directory. updatesDir is created
		// lazily, so this works even before initialize() has set it.
		if (path.startsWith("~/")) {
			// It's in the updates folder
			if (updatesDir == null)
				updatesDir = TarotApp.getAppContext().getDir("updates", 0);
			File updatesFile = new File(updatesDir, path.substring(2));
			stream = new FileInputStream(updatesFile);
			return stream;
		}

		AssetManager assetManager = TarotApp.getAppResources().getAssets();
		try {
			InputStream assetStream = assetManager.open(path);
			return assetStream;
		} catch (IOException ex) {
			throw ex;
		}
	}

}

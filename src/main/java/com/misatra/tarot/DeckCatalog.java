/*
 * Builds and serves the deck catalog from the asset lists. loadDeckInfo reads the text of each
 * "DINFO" asset and parses its DECK-INFO and PERSON blocks into per-deck hash maps and per-person
 * bio maps. It sorts the decks by sort key and publishes them in static fields. getDeckInfo,
 * getDecksByPerson, getBio and the two HTML builders read those statics without a null check, so
 * they expect loadDeckInfo to have loaded decks first. expandTokens splices that HTML and version
 * details into about text at ###TOKEN### markers.
 */
package com.misatra.tarot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.misatra.util.Tokenizer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeckCatalog
	{
	private static ArrayList decks = null;			// A list of hashes containing info on each deck
	private static HashMap decksById;				// The same hashes, keyed by "id"
	/**
	 * Maps a person's name to a map holding that person's "bioKey" HTML and the "path" of the
	 * asset it came from.
	 */
	private static HashMap biosByName;
	
	/**
	 * Returns the deck map whose "id" matches, or null for an unknown id.
	 */
	public static HashMap getDeckInfo(String deckId)
		{
		return (HashMap)decksById.get(deckId);
		}

	/**
	 * Copies the text up to each "###", then tries to match a token name right after it. A match
	 * appends the generated text and skips the name; otherwise the "###" is copied back and
	 * scanning resumes after it. For example "Hi ###ABOUT### all" becomes "Hi ", then the about
	 * HTML, then " all". Text with no marker is returned unchanged.
	 */
	public static String expandTokens(String about, Context context)
		{
		// Scan for ### tokens by hand, without regular expressions
		int length = about.length();
		int tokenEnd = about.indexOf("###");
		if (tokenEnd < 0)
			return about;
		StringBuilder builder = new StringBuilder();
		int tokenBegin = 0;
		while (true)
			{
			builder.append(about.substring(tokenBegin, tokenEnd));
			tokenBegin = tokenEnd + 3;
			// When no further marker exists, tokenEnd was set to length, so the previous append
			// took the tail and tokenBegin lands past the end, stopping here without adding
			// anything.
			if (tokenBegin >= length)
				{
				// A marker that ends the text stays in it verbatim.
				if (tokenBegin == length)
					builder.append("###");
				break;
				}
			char c = about.charAt(tokenBegin);
			boolean didReplacement = false;
			switch (c)
				{
				case 'A':
					// Each case checks the rest of the text against the full token, including its
					// closing "###" where it has one, and advances tokenBegin by that length, e.g.
					// 8 for "ABOUT###".
					if (about.substring(tokenBegin,length).startsWith("ABOUT###"))
						{
						tokenBegin += 8;
						builder.append(buildAboutHtml());
						didReplacement = true;
						}
					break;
				case 'C':
					if (about.substring(tokenBegin,length).startsWith("CREDITS###"))
						{
						tokenBegin += 10;
						builder.append(buildCreditsHtml());
						didReplacement = true;
						}
					break;
				case 'P':
					if (about.substring(tokenBegin,length).startsWith("PLATFORM"))
						{
						tokenBegin += 8;
						builder.append("Apple");
						didReplacement = true;
						}
					break;
				case 'S':
					// The deck id is the run of letters after "STORE-URL-", so "###STORE-URL-abc."
					// looks up "abc" and leaves the "." for the next pass.
					if (about.substring(tokenBegin,length).startsWith("STORE-URL-"))
						{
						tokenBegin += 10;
						int idBegin = tokenBegin;
						for (; tokenBegin < length; tokenBegin++)
							if (!Character.isLetter(about.charAt(tokenBegin)))
								break;
						String deckId = about.substring(idBegin,tokenBegin);
						builder.append(getStoreUrl(deckId));
						didReplacement = true;
						}
					break;
				case 'V':
					if (about.substring(tokenBegin,length).startsWith("VERSION#DATE###"))
						{
						tokenBegin += 15;
						String version = "<unknown>";
						try
							{
							// The version name comes from the package info and stays "<unknown>"
							// if the package lookup fails.
							PackageInfo pkginfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							version = pkginfo.versionName;
			                } 
                    	catch (PackageManager.NameNotFoundException e) {}

						String buildDate;
						try 
	                        {
	                        // The build date is the timestamp of the classes.dex entry inside the
	                        // installed APK, shown as a date with year; any failure here gives
	                        // "<unknown>".
	                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
	                        ZipFile zf = new ZipFile(ai.sourceDir);
	                        ZipEntry ze = zf.getEntry("classes.dex");
	                        long time = ze.getTime();
	                        Date d = new Date(time);
	                        DateFormat df = SimpleDateFormat.getInstance();
	                        df.format(d);
	                        buildDate = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	                        zf.close();
	                        }
	                   	catch(Exception e)
	                   		{
	                   		buildDate = "<unknown>";
	                   		}
	
						// The localized credits_version_text format receives the version and the
						// date as its two arguments.
						builder.append(String.format(context.getString(StringRes.credits_version_text), version,
								buildDate));
						didReplacement = true;
						}
					break;
				}
			// An unrecognized name keeps its "###", and the name itself is copied as plain text on
			// the next pass.
			if (!didReplacement)
				builder.append("###");
			
			// Stops when a token ended exactly at the end of the text.
			if (tokenBegin >= length)
				break;
			tokenEnd = about.indexOf("###", tokenBegin);
			if (tokenEnd < 0)
				tokenEnd = length;
			}
			
		return builder.toString();
		}
	
    /**
     * Rebuilds the catalog. With no DINFO assets it sets decks to null and returns, leaving the id
     * and bio maps from any earlier load in place. Otherwise each asset's text is parsed into
     * fresh lists and maps, which replace the statics only at the end.
     */
    public static void loadDeckInfo()
        {
        final ArrayList downloads = AssetLookup.getByKind("DINFO");
        if (downloads == null  ||  downloads.size() < 1)
            {
            decks = null;
            return;
            }
        final ArrayList assetList = AssetLookup.getAssets();
        final ArrayList result = new ArrayList();
        final HashMap bios = new HashMap();
        for (Iterator iter = downloads.iterator(); iter.hasNext(); )
		    {
		    // The kind lookup yields Integer positions into the full asset list.
		    int entry = (Integer)iter.next();
		    HashMap spec = (HashMap)assetList.get(entry);
		    String path = (String)spec.get("id");
		    // The text file name is derived from the asset id, with the resolved language appended
		    // after a dot when the asset has a "langSpec".
		    path = AssetLookup.getFileName(path);
		    String lang = (String)spec.get("langSpec");
		    if (lang != null)
		    	path += "." + LanguageHelper.resolveLanguage(lang);
		    String dbID = (String)spec.get("id");
		    Tokenizer tok = new Tokenizer(AssetLookup.readText(path));
		    // A text that is already at its end is logged and that asset is skipped.
		    if (tok == null || tok.atEnd())
		    	Log.e("DeckInfo", "DeckInfo not found for ID "+dbID);
		    else
		    	parseDeckBlock(tok, (String)spec.get("path"), result, bios);
		    }
		// Decks are sorted case-insensitively by "sortKey" before the id map is built, so getDecks
		// and the HTML builders list them in that order.
		Collections.sort(result, new DeckSortComparator());
		decks = result;
		HashMap byId = new HashMap();
		for (Iterator i = decks.iterator();  i.hasNext(); )
			{
			HashMap deckInfo = (HashMap)i.next();
			// A repeated id maps to the deck that sorts last.
			byId.put((String)deckInfo.get("id"), deckInfo);
			}
		decksById = byId;
		biosByName = bios;
		}
        
	/**
	 * Consumes the token stream block by block until its end. DECK-INFO blocks are read as a fixed
	 * sequence of fields. A field that cannot be read is logged with its line and left out of the
	 * map, but the deck is still added to result. PERSON blocks add a bio to bios, and any other
	 * non-blank line not starting with '#' is logged as unknown.
	 */
	private static void parseDeckBlock(Tokenizer tok, String path, ArrayList result, HashMap bios)
		{
		if (tok == null)
			{
			Log.e("DeckInfo", "tok is null in loadDeckInfo!");
			return;
			}
		while (tok != null  &&  !tok.atEnd())
			{
			// The switch relies on consumeOneOf giving the position of the matched keyword, 0 or
			// 1, and any other value when neither matches.
			switch (tok.consumeOneOf("DECK-INFO", "PERSON"))
				{
				case 0:		//"DECK-INFO":
					{
					tok.skipLine();
					// A header on the last line ends parsing with no deck added.
					if (tok.atEnd())
						continue;
					HashMap deckInfo = new HashMap();
					// Each deck map records the asset path its block came from, which
					// appendDeckHtml uses to build icon URLs.
					deckInfo.put("path", path);
					
					String id = tok.readQuotedField("ID");
					if (id == null  ||  id.length() <= 0)
						Log.e("DeckInfo", "Expected 'ID' on line "+ tok.getLine());
					else
						deckInfo.put("id", id);
	
					String title = tok.readQuotedField("TITLE");
					if (title == null  ||  title.length() <= 0)
						Log.e("DeckInfo", "Expected 'TITLE' on line "+ tok.getLine());
					else
						deckInfo.put("title", title);
	
					// SHORT_TITLE is optional
					
					if (tok.consumeOneOf("SHORT_TITLE") == 0)
						{
						if (tok.readChar() != '=')
							Log.e("DeckInfo", "Expected '=' after 'SHORT_TITLE' on line "+ tok.getLine());
						else
							{
							String shortTitle = tok.readQuotedString();
							if (shortTitle == null  ||  shortTitle.length() <= 0)
								Log.e("DeckInfo", "Expected 'SHORT_TITLE' on line "+ tok.getLine());
							else
								deckInfo.put("phoneTitleKey", shortTitle);
							}
						tok.skipLine();
						}

					String sortKey = tok.readQuotedField("SORT");
					if (sortKey == null  ||  sortKey.length() <= 0)
						Log.e("DeckInfo", "Expected 'SORT' on line "+ tok.getLine());
					else
						deckInfo.put("sortKey", sortKey);

					String tagsKey = tok.readQuotedField("TAGS");
					// TAGS, like KEYWORDS below, may be an empty string; only a missing field is
					// logged.
					if (tagsKey == null)
						Log.e("DeckInfo", "Expected 'TAGS' on line "+ tok.getLine());
					else
						deckInfo.put("tagsKey", tagsKey);

					String authorKey = tok.readQuotedField("AUTHOR");
					if (authorKey == null  ||  authorKey.length() <= 0)
						Log.e("DeckInfo", "Expected 'AUTHOR' on line "+ tok.getLine());
					else
						deckInfo.put("authorKey", authorKey);

					String artistKey = tok.readQuotedField("ARTIST");
					if (artistKey == null  ||  artistKey.length() <= 0)
						Log.e("DeckInfo", "Expected 'ARTIST' on line "+ tok.getLine());
					else
						deckInfo.put("artistKey", artistKey);

					String iconName = tok.readQuotedField("ICON");
					if (iconName == null  ||  iconName.length() <= 0)
						Log.e("DeckInfo", "Expected 'ICON' on line "+ tok.getLine());
					else
						deckInfo.put("iconKey", iconName);

					// The Apple store entry is read past but not used
					tok.readQuotedField("APPLE-STORE");
					String googleStore = tok.readQuotedField("GOOGLE-STORE");
					if (googleStore == null  ||  googleStore.length() <= 0)
						Log.e("DeckInfo", "Expected 'STORE' on line "+ tok.getLine());
					else
						deckInfo.put("storeKey", googleStore);

					String keywords = tok.readQuotedField("KEYWORDS");
					if (keywords == null)
						Log.e("DeckInfo", "Expected 'KEYWORDS' on line "+ tok.getLine());
					else
						deckInfo.put("keywords", keywords);

					if (!"CREDITS".equals(tok.readIdentifier()))
						Log.e("DeckInfo", "Expected 'CREDITS' on line "+ tok.getLine());
					else
						{
						tok.skipLine();
						String credits = tok.readSection();
						if (credits != null)
							{
							deckInfo.put("creditsKey", credits);
							// The tag line is a plain-text copy, so "A<br>B &amp; C" becomes "A",
							// a newline, then "B & C".
							deckInfo.put("tagLine", credits.replace("<br>", "\n").replace("&amp;", "&"));
							}
						}
						
					if (tok.consumeOneOf("SHORT_CREDITS") == 0)
						{
						tok.skipLine();
						String shortCredits = tok.readSection();
						if (shortCredits != null)
							{
							deckInfo.put("phoneCreditsKey", shortCredits);
							deckInfo.put("phoneTagLineKey", 
								shortCredits.replace("<br>", "\n").replace("&amp;", "&"));
							}

						}

					if (!"COPYRIGHT".equals(tok.readIdentifier()))
						Log.e("DeckInfo", "Expected 'COPYRIGHT' on line "+ tok.getLine());
					else
						{
						tok.skipLine();
						String copyrightKey = tok.readSection();
						if (copyrightKey != null)
							deckInfo.put("copyrightKey", copyrightKey);
						}
					
					if (!"MARKETING".equals(tok.readIdentifier()))
						Log.e("DeckInfo", "Expected 'MARKETING' on line "+ tok.getLine());
					else 
						{
						tok.skipLine();
						String marketingParts = tok.readSection();
						if (marketingParts != null)
							deckInfo.put("marketingKey", marketingParts);
						}
					// The deck is added even when fields were logged as missing, so code reading
					// the map may find keys absent.
					tok.skipLine();
					result.add(deckInfo);
					continue;
					}
				
				case 1: //"PERSON":
					// Entry looks like this:
					//	NAME "<name>"
					//	BIO
					//		<random HTML data goes here>
					//	END-BIO
					tok.skipLine();
					// A bio is kept only when both NAME and BIO parse, and a later entry for the
					// same name replaces the earlier one.
					String name = tok.readQuotedField("NAME");
					if (name == null  ||  name.length() <= 0)
						Log.e("DeckInfo", "Expected 'NAME' on line "+ tok.getLine());
					else
						{
						if (!"BIO".equals(tok.readIdentifier()))
							Log.e("DeckInfo", "Expected 'BIO' on line "+ tok.getLine());
						else
							{
							tok.skipLine();
							String bio = tok.readSection();
							if (bio != null)
								{
								HashMap bioInfo = new HashMap();
								bioInfo.put("bioKey", bio);
								bioInfo.put("path", path);
								bios.put(name, bioInfo);
								}
							}
						}
					break;
				
				default:
					// Blank lines and lines starting with '#' are skipped without a log entry.
					String line = tok.readLine();
					if (line.length() > 0  &&  line.charAt(0) != '#')
						Log.e("DeckInfo", "Unknown command '"+ line +"' on line "+ tok.getLine());
					break;
				}
			}
		}
	
	/**
	 * Adds each comma-separated name under nameKey in every deck to hashByName. Only the keys
	 * matter, so repeated names collapse into one. Splitting does not trim, so "Ann, Bo" yields
	 * "Ann" and " Bo".
	 */
	private static void collectNames(HashMap hashByName, String nameKey)
		{
		for (Iterator i = decks.iterator();  i.hasNext(); )
			{
			HashMap deckInfo = (HashMap)i.next();
			String list = (String)deckInfo.get(nameKey);
			if (list == null  ||  list.length() <= 0)
				continue;
			String[] names = list.split(",");
			for (int a=0; a < names.length; a++)
				{
				String name = names[a];
				if (hashByName.get(name) == null)
					hashByName.put(name, "yes");
				}
			}
		}

	/**
     * Appends the HTML block describing one deck: icon, title, credits, store link (when not
     * the reader edition) and marketing text.
     */
    public static void appendDeckHtml(HashMap deckInfo, StringBuilder builder, boolean fullMarketing)
        {
        String path = (String)deckInfo.get("path");
        // Relative asset paths are made relative to the parent folder, e.g. "Decks/X" becomes
        // "../Decks/X"; absolute paths stay as they are.
        if (path.charAt(0) != '/')
            path = "../" + path;
        String marketingKey = (String)deckInfo.get("marketingKey");
        // A deck with no MARKETING section has no marketing text.
        if (marketingKey == null)
            marketingKey = "";
        
        // The short form cuts the marketing text at the first "<!--CARDS-->" marker, dropping the
        // marker and everything after it.
        if (!fullMarketing)
			{
			int k = marketingKey.indexOf("<!--CARDS-->");
			if (k >= 0)
				marketingKey = marketingKey.substring(0, k);
			}
        
        // The reader edition omits the store badge and link; "%%" in both formats yields a literal
        // percent sign.
        if (TarotApp.isReader)
        	{
			String format =
			"<div style=\"text-align:center;\">\n" +
	        "<img src=\"%s/%s\" alt=\"%s\"><br>\n" +	// iconKey sortKey
	        "<span style=\"font-size:140%%;\">%s</span><br>\n" +	// title
	        "%s<br>\n" +	// creditsKey
	        "</div>\n\n" +
	        "%s\n";
			builder.append(String.format(format,
	                path, deckInfo.get("iconKey"), deckInfo.get("sortKey"), deckInfo.get("title"),
	                deckInfo.get("creditsKey"), marketingKey));
			return;
        	}
        String format =
        "<div style=\"text-align:center;\">\n" +
        "<img src=\"%s/%s\" alt=\"%s\"><br>\n" +	// iconKey sortKey
        "<span style=\"font-size:140%%;\">%s</span><br>\n" +	// title
        "%s<br>\n" +	// creditsKey
        "&nbsp;<br>\n" +
        "<a href=\"%s\"><img src=\"../Sampler/GoogleStoreBadge@2x.png\" alt=\"App Store\"></a><br>\n" +	// store URL
        "</div>\n\n" +
        "%s\n";
        builder.append(String.format(format,
                path, deckInfo.get("iconKey"), deckInfo.get("sortKey"), deckInfo.get("title"),
                deckInfo.get("creditsKey"), deckInfo.get("storeKey"), marketingKey));
        }
	    
    public static ArrayList getDecks() { return decks; }
    
    /**
     * Matches by substring on the authorKey and artistKey lists, so "Ann" also matches a deck by
     * "Anna Lee"; each deck must carry both keys.
     */
    public static ArrayList getDecksByPerson(String personName)
        {
        ArrayList result = new ArrayList();
        for (Iterator i = decks.iterator();  i.hasNext(); )
            {
            HashMap deckInfo = (HashMap)i.next();
            if (((String)deckInfo.get("authorKey")).indexOf(personName) >= 0
                    ||  ((String)deckInfo.get("artistKey")).indexOf(personName) >= 0)
                result.add(deckInfo);
            }
        return result;
        }
    
    public static HashMap getBio(String personName)
    	{
    	return (HashMap)biosByName.get(personName);
    	}
    
    /**
     * Returns each distinct author and artist name across the decks, sorted by last word, or null
     * when decks is null.
     */
    public static String[] getPersonNames()
    	{
		if (decks != null)
			{
			HashMap hash = new HashMap();
			collectNames(hash, "authorKey");
			collectNames(hash, "artistKey");
			String[] keys = (String[])hash.keySet().toArray(new String[hash.size()]);
			Arrays.sort(keys, 0, keys.length, new AuthorNameComparator());
			return keys;
			}
		return null;
    	}
    
	/**
	 * Returns null when no catalog has been loaded, when the id is unknown, or when the deck has
	 * no store entry.
	 */
	public static String getStoreUrl(String deckId)
		{
		if (decksById == null)
			return null;
		HashMap deckInfo = (HashMap)decksById.get(deckId);
		if (deckInfo == null)
			return null;
		return (String)deckInfo.get("storeKey");
		}
	
	/**
	 * Each deck block uses the short marketing text and is followed by a rule, with one more rule
	 * at the top.
	 */
	public static StringBuilder buildAboutHtml()
		{
		StringBuilder builder = new StringBuilder();
		builder.append("<hr>\n\n");
		
        for (Iterator i = decks.iterator();  i.hasNext(); )
			{
			HashMap deckInfo = (HashMap)i.next();
			appendDeckHtml(deckInfo, builder, false);
	        builder.append("<hr>\n\n");
			}
        return builder;
		}
	
	public static String buildCreditsHtml()
		{
		StringBuilder builder = new StringBuilder();
		builder.append("<hr>\n\n");
        for (Iterator i = decks.iterator();  i.hasNext(); )
			{
			HashMap deckInfo = (HashMap)i.next();
			String format = "<h3 style=\"font-family:Cochin;\"><b>%s<br>%s</b></h2>\n" +
					"\n" +
					"%s\n\n" +
					"<hr>\n\n";
			builder.append(String.format(format,
					deckInfo.get("title"), deckInfo.get("creditsKey"),
					deckInfo.get("copyrightKey")));
			}
		return builder.toString();
		}
	
	}

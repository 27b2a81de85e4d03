/*
 * Turns a marked-up book source into one HTML string. toHtml builds an instance over the raw text,
 * and processCommands walks it with a single cursor, pos. Plain text is filtered by @@@ language
 * directives in processLanguageBlocks and written to the shared output buffer. At each %%%
 * command, parseAttributes reads the command's tab-indented attribute lines, and an append method
 * then writes headings, cards, spreads or the page skeleton. The variables table holds the active
 * language, which a BOOK command sets, so BOOK must come before any text whose filtering should
 * depend on it. A TOC command rescans the source from the start in buildToc, which saves and
 * restores the cursor around that pass.
 */
package com.misatra.text;

import android.util.Log;

import com.misatra.tarot.AssetLookup;
import com.misatra.tarot.CardMeanings;
import com.misatra.tarot.LanguageHelper;
import com.misatra.tarot.Prefs;
import com.misatra.tarot.Spread;
import com.misatra.tarot.TarotDeck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BookBuilder {

	/**
	 * Each call gets a fresh instance, so no cursor, language or output carries over between
	 * books.
	 */
	public static String toHtml(String raw) {
		BookBuilder bb = new BookBuilder(raw);
		bb.processCommands();
		return bb.getOutput();
	}


	private final int MAX_NESTING = 8;
	

	// begin: private non-static
	private String source;
	/**
	 * "lang" is the code that every @@@ test and SELECT-LANG attribute compares against, and
	 * "langSpec" keeps the BOOK spec as given.
	 */
	private Hashtable variables;
	private StringBuilder output;
	/**
	 * Cached source length that matchesAt and the scanning loops use as their bound.
	 */
	private int length;
	/**
	 * Read cursor shared by the parsing methods; the larger forward moves go through advanceTo so
	 * that line counts the newlines passed.
	 */
	private int pos;
	/**
	 * 1-based line number at pos, used only in log messages.
	 */
	private int line;
	/**
	 * Place of the main pass while buildToc rescans from the start.
	 */
	private int savedPos;
	private int savedLine;

	private BookBuilder(String raw) {
		source = raw;
		variables = new Hashtable();
		// Default language until a BOOK command gives a langSpec that LanguageHelper can resolve.
		variables.put("lang", "en");
		line = 1;
		output = new StringBuilder();
		length = source.length();
		pos = 0;
	}

	/**
	 * There is only one saved slot, so each saveState must be matched by restoreState before the
	 * next save.
	 */
	private void saveState() {
		savedPos = pos;
		pos = 0;
		savedLine = line;
		line = 1;
	}

	private void restoreState() {
		pos = savedPos;
		line = savedLine;
	}

	/**
	 * Returns the next "@@@" at or after start, clamped to end, so a directive beyond the block,
	 * or no directive at all, yields end. Example: start 0, end 10, "@@@" at 15 gives 10.
	 */
	private int findDirective(int start, int end) {
		int pos = source.indexOf("@@@", start);
		if (pos < 0 || pos > end) {
			pos = end;
		}
		return pos;
	}

	/**
	 * Copies source text from startPos to endPos into output, keeping only the parts enabled for
	 * the current language. For each level, nestSkipType says whether text is output and
	 * nestTagsUsed whether a branch of that IF has already matched, so at most one branch of an
	 * IF/ELIF/ELSE chain is output. Example with lang "fr": IF-LANG(en) pushes false/false,
	 * ELIF-LANG(fr) sets true/true, and a following ELSE sets false because a branch was already
	 * used.
	 */
	private void processLanguageBlocks(int startPos, int endPos) {
		int tokenEnd;
		int tokenStart;
		int scan = startPos;
		int nesting = 0;
		int nestSkipAll[] = new int[MAX_NESTING];
		boolean nestSkipType[] = new boolean[MAX_NESTING];
		boolean nestTagsUsed[] = new boolean[MAX_NESTING];

		nestSkipAll[0] = 1; // Initial state only!
		// Level 0 is the text outside any IF, and it always outputs.
		nestSkipType[0] = true;
		nestTagsUsed[0] = true;

		while (scan < endPos) {
			// Copy the text up to the next directive while output is enabled.
			tokenStart = scan;
			scan = findDirective(scan, endPos);
			if (scan > tokenStart && nestSkipType[nesting]) {
				output.append(source.substring(tokenStart, scan));
			}

			boolean found = false;
			// At least four chars are needed so that charAt(scan + 3) stays inside the block.
			if (endPos - scan >= 4 && matchesAt("@@@", scan)) {
				switch (source.charAt(scan + 3)) {
				case 'E':
					// Check for @@@ELIF-LANG(xx) and process.
					if (matchesAt("ELIF-LANG", scan + 3)) {
						found = true;
						// Finds '(' and takes the run of letters after it as the language code,
						// e.g. "@@@ELIF-LANG(de)" gives "de"; a non-letter right after '(' leaves
						// the code empty and is logged below.
						for (tokenEnd = scan; tokenEnd < endPos; tokenEnd++) {
							if (source.charAt(tokenEnd) == '(') {
								break;
							}
						}
						tokenStart = ++tokenEnd;
						while (tokenEnd < endPos && Character.isLetter(source.charAt(tokenEnd))) {
							tokenEnd++;
						}
						if (tokenEnd > tokenStart) {
							// Set nestSkipType based on value of predefined
							// variable 'lang'.
							String desiredType = source.substring(tokenStart, tokenEnd);
							boolean match = desiredType.equals(variables.get("lang"));
							if (nesting > 0) {
								// Only "enable" nestSkipType if we have never
								// been set before.
								nestSkipType[nesting] = match && !nestTagsUsed[nesting];
								// Once any branch has matched, the chain is marked used, so later
								// ELIF and ELSE branches stay off.
								nestTagsUsed[nesting] |= match;
							} else {
								Log.e("BookBuilder", "@@@ELIF-LANG without matching @@@IF!");
							}
						} else {
							Log.e("BookBuilder", "Invalid argument to @@@ELIF-LANG!");
						}
						for (; tokenEnd < endPos; tokenEnd++) {
							if (source.charAt(tokenEnd) == ')') {
								break;
							}
						}
						tokenEnd++;
						scan = tokenEnd;
					}
					// Check for @@@ELSE and process.
					if (matchesAt("ELSE", scan + 3)) {
						found = true;
						// 7 is the length of "@@@ELSE".
						scan += 7;
						if (nesting > 0) {
							nestSkipType[nesting] = !nestTagsUsed[nesting];
							nestTagsUsed[nesting] = true;
						} else {
							Log.e("BookBuilder", "@@@ELSE without matching @@@IF!");
						}
					}
					// Check for @@@END-IF and process.
					if (matchesAt("END-IF", scan + 3)) {
						found = true;
						// 9 is the length of "@@@END-IF".
						scan += 9;
						if (nesting > 0) {
							// Popping returns to the enclosing level, whose flags are as that
							// level left them.
							nesting--;
						} else {
							Log.e("BookBuilder", "@@@END-IF without matching @@@IF!");
						}
					}
					break;
				case 'I':
					// Check for @@@IF-LANG(xx) and process.
					if (matchesAt("IF-LANG", scan + 3)) {
						found = true;
						for (tokenEnd = scan; tokenEnd < endPos; tokenEnd++) {
							if (source.charAt(tokenEnd) == '(') {
								break;
							}
						}
						tokenStart = ++tokenEnd;
						while (tokenEnd < endPos && Character.isLetter(source.charAt(tokenEnd))) {
							tokenEnd++;
						}
						if (tokenEnd > tokenStart) {
							// Set nestSkipType based on value of predefined
							// variable 'lang'.
							String desiredType = source.substring(tokenStart, tokenEnd);
							boolean match = desiredType.equals(variables.get("lang"));
							// A level is pushed only while a slot is free; the new level starts
							// enabled and used exactly when its code matched.
							if (nesting < MAX_NESTING - 1) {
								nesting++;
								nestSkipType[nesting] = match;
								nestTagsUsed[nesting] = match;
							} else {
								Log.e("BookBuilder", "Error: Max @@@IF nesting level exceeded! (" + nesting + "/" + MAX_NESTING + ")");
							}
						} else {
							Log.e("BookBuilder", "Invalid argument to @@@IF-LANG!");
						}
						for (; tokenEnd < endPos; tokenEnd++) {
							if (source.charAt(tokenEnd) == ')') {
								break;
							}
						}
						tokenEnd++;
						scan = tokenEnd;
					}
					break;
				case 'S':
					// Check for @@@SELECT-LANG and process.
					if (matchesAt("SELECT-LANG", scan + 3)) {
						found = true;
						// Each following line has the form "xx text". The text of the line whose
						// leading letters equal lang is output, minus its leading whitespace.
						// Lines for other languages are skipped. The loop ends at the first line
						// that starts with "@@@END-SELECT", whose length is 13, or at endPos.
						while (scan < endPos) {
							// Moves to the start of the next line, so nothing after the directive
							// on its own line is output.
							for (tokenStart = scan; tokenStart < endPos; tokenStart++) {
								if (source.charAt(tokenStart) == '\n') {
									tokenStart++;
									break;
								}
							}
							while (tokenStart < endPos && Character.isWhitespace(source.charAt(tokenStart))) {
								tokenStart++;
							}
							if (matchesAt("@@@END-SELECT", tokenStart)) {
								scan = tokenStart + 13;
								break;
							} else {
								for (tokenEnd = tokenStart; tokenEnd < endPos; tokenEnd++) {
									if (Character.isLetter(source.charAt(tokenEnd)) == false) {
										break;
									}
								}
							}
							// A line with no leading letters, or with another language's code, is
							// skipped.
							if (tokenStart < tokenEnd && source.substring(tokenStart, tokenEnd).equals(variables.get("lang"))) {
								while (tokenEnd < endPos && Character.isWhitespace(source.charAt(tokenEnd))) {
									tokenEnd++;
								}
								tokenStart = tokenEnd;
								// The chosen text stops before its '\n', so no line break is
								// appended; the next pass steps over that newline.
								while (tokenEnd < endPos && source.charAt(tokenEnd) != '\n') {
									tokenEnd++;
								}
								// A line has been found that should be output to the template!
								if (nestSkipType[nesting]) {
									output.append(source.substring(tokenStart, tokenEnd));
								}
							}
							scan = tokenEnd;
						}
					}
					break;
				}
			}
			// When no directive matched, scan steps one char so the search moves on; that first
			// '@' is not copied.
			if (found == false && scan < endPos) {
				scan++;
			}
		}
	}

	/**
	 * Writes the table of contents by rescanning the whole source from the start, including
	 * commands after the TOC itself. It emits a link for each CHAPTER, INTRO, SECTION, card suit
	 * and spread. Default anchors count CHAPTER and SECTION commands in the same way
	 * processCommands does, so "Chapter2" here links to the second chapter heading there. Text
	 * between commands is passed over with no filtering and no output.
	 */
	private void buildToc(Hashtable args) {
		appendHeading(2, "TOC", (String) args.get("title"));
		output.append("&nbsp;<br>\n\n" + "&nbsp;<br>\n\n");
		output.append("<div style=\"text-align:center;\">\n\n");
		// The main cursor is restored after this pass, so processCommands resumes right after the
		// TOC command.
		saveState();
		int numChapters = 0;
		int numSections = 0;
		while (pos < length) {
			boolean gotCmd = false;
			int nextPos = findNextCommand();
			if (nextPos > pos) {
				advanceTo(nextPos);
			}
			if (length - pos >= 4 && matchesAt("%%%", pos)) {
				switch (source.charAt(pos + 3)) {
				case 'C':
					if (matchesAt("CARDS", pos + 3)) {
						gotCmd = true;
						args = parseAttributes(); // NOTE: clobbering param
						if (args.get("majors") == null) {
							args.put("majors", "Major Arcana");
						}
						if (args.get("minors") == null) {
							args.put("minors", "Minor Arcana");
						}
						TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
						// With a back, suit 0 is Majors and the Minors heading comes before suit
						// 1; without one, Minors comes before suit 0 and the last suit is Majors.
						// The other suits form one link paragraph indexed 0 to cardTotal - 2: with
						// a back and cardTotal 5, suits 1 to 4 become items 0 to 3, and item 3
						// closes the paragraph.
						for (int suit = 0; suit < deck.cardTotal; suit++) {
							if (suit == 1 && deck.hasBack() || suit == 0 && !deck.hasBack()) {
								output.append("&nbsp;<br>\n\n");
								appendTocEntry(3, "Minors", (String) args.get("minors"));
							}
							if (suit == 0 && deck.hasBack() || suit == deck.cardTotal - 1 && !deck.hasBack()) {
								output.append("&nbsp;<br>\n\n");
								appendTocEntry(3, "Majors", (String)args.get("majors"));
							} else {
								appendLinkItem("suit" + suit, deck.getCardTitle(suit), suit - (deck.hasBack() ? 1 : 0), deck.cardTotal - 1);
							}
						}
					}
					if (matchesAt("CHAPTER", pos + 3)) {
						gotCmd = true;
						args = parseAttributes(); // NOTE: clobbering param
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in CHAPTER on line " + line);
						}
						numChapters++;
						if (args.get("anchor") == null) {
							args.put("anchor", "Chapter" + numChapters);
						}
						output.append("&nbsp;<br>\n");
						appendTocEntry(3, (String)args.get("anchor"), (String)args.get("title"));
					}
					break;
				case 'E':
					if (matchesAt("END-BOOK", pos + 3)) {
						gotCmd = true;
						// END-BOOK ends this pass, so commands after it are not listed.
						pos = length;
					}
					break;
				case 'I':
					if (matchesAt("INTRO", pos + 3)) {
						gotCmd = true;
						args = parseAttributes(); // NOTE: clobbering param
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in INTRO on line " + line);
						}
						appendTocEntry(4, "Intro", (String) args.get("title"));
					}
					break;
				case 'S':
					if (matchesAt("SECTION", pos + 3)) {
						gotCmd = true;
						args = parseAttributes(); // NOTE: clobbering param
						// A suit attribute replaces any given title with the deck's title for that
						// suit.
						if (args.get("suit") != null) {
							TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
							args.put("title", deck.getCardTitle(Integer.parseInt((String) args.get("suit"))));
						} 
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in SECTION on line " + line);
						}
						numSections++;
						if (args.get("anchor") == null) {
							args.put("anchor", "Section" + numSections);
						}
						if (args.get("grouped") != null) {
							// grouped is "index/limit", e.g. "0/3" opens a link paragraph and
							// "2/3" closes it. Both parts must parse as integers, and any other
							// number of parts emits nothing.
							String parts[] = ((String)args.get("grouped")).split("/");
							if (parts.length == 2) {
								appendLinkItem((String)args.get("anchor"), (String)args.get("title"), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
							}
						} else {
							appendTocEntry(4, (String)args.get("anchor"), (String)args.get("title"));
						}
					}
					if (matchesAt("SPREADS", pos + 3)) {
						gotCmd = true;
						args = parseAttributes(); // NOTE: clobbering param
						ArrayList<String> spreadIds = getSpreadIds();
						// Mirrors appendSpreads: a single spread is linked on its own, while
						// several get a Spreads heading and a paragraph of links to the spread ids
						// that appendSpread writes into each spread's header.
						if (spreadIds.size() == 1) {
							Spread spread = Spread.create(spreadIds.get(0));
							appendTocEntry(4, spreadIds.get(0), spread.getTitle());
						} else if (spreadIds.size() > 1) {
							output.append("&nbsp;<br>\n\n");
							appendTocEntry(3, "Spreads", (String) args.get("title"));
							for (int sp = 0; sp < spreadIds.size(); sp++) {
								Spread spread = Spread.create(spreadIds.get(sp));
								appendLinkItem(spreadIds.get(sp), spread.getTitle(), sp, spreadIds.size());
							}
						}
					}
					break;
				}
			}

			// Other commands, BOOK and TOC included, are stepped over one char at a time without a
			// log.
			if (pos < length && gotCmd == false) {
				// If no command was found then skip one character.
				pos++;
			}
		}

		restoreState();
	}

	/**
	 * Main pass: the text up to each "%%%" is filtered by language, then the command there is
	 * dispatched on its fourth character. Handlers that take attributes move pos past the
	 * command's lines through parseAttributes.
	 */
	private void processCommands() {
		int numChapters = 0;
		int numSections = 0;
		while (pos < length) {
			boolean gotCmd = false;
			int nextPos = findNextCommand();
			if (nextPos > pos) {
				// processLanguageBlocks reads by index only; advanceTo then moves pos and line
				// over the same span.
				processLanguageBlocks(pos, nextPos);
				advanceTo(nextPos);
			}
			if (length - pos >= 4 && matchesAt("%%%", pos)) {
				switch (source.charAt(pos + 3)) {
				case 'B':
					if (matchesAt("BOOK", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						String spec = (String) args.get("langSpec");
						if (spec != null && spec.length() > 0) {
							variables.put("langSpec", spec);
							// The resolved code drives every later @@@ test; a null or empty
							// result keeps the previous value, which is "en" at first.
							String lang = LanguageHelper.resolveLanguage(spec);
							if (lang != null && lang.length() > 0) {
								variables.put("lang", lang);
							}
						}
						output.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
						output.append("<html lang=\"" + variables.get("lang") + "\">\n<head>\n");
						String title = (String) args.get("title");
						if (title != null && title.length() > 0) {
							output.append("<title>" + title + "</title>\n");
						}
						output.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n</head>\n<body>\n\n");
					}
					break;
				case 'C':
					// CARDS is tested before CARD because "CARD" also matches the start of
					// "%%%CARDS".
					if (matchesAt("CARDS", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						if (args.get("majors") == null) {
							args.put("majors", "Major Arcana");
						}
						if (args.get("minors") == null) {
							args.put("minors", "Minor Arcana");
						}
						appendDeck(args);
					}
					if (matchesAt("CARD", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						// card must be present and an integer, or parseInt throws a
						// NumberFormatException.
						appendSingleCard(Integer.parseInt((String) args.get("card")));
					}
					if (matchesAt("CHAPTER", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in CHAPTER on line " + line);
						}
						numChapters++;
						if (args.get("anchor") == null) {
							args.put("anchor", "Chapter" + numChapters);
						}
						appendHeading(2, (String) args.get("anchor"), (String) args.get("title"));
					}
					break;
				case 'E':
					if (matchesAt("END-BOOK", pos + 3)) {
						gotCmd = true;
						// Closes the page opened by BOOK and ends the pass; anything after
						// END-BOOK is dropped.
						output.append("</body>\n</html>\n");
						pos = length;
					}
					break;
				case 'I':
					if (matchesAt("INTRO", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in INTRO on line " + line);
						}
						appendHeading(2, "Intro", (String) args.get("title"));
						output.append("&nbsp;<br>\n\n" + "&nbsp;<br>\n\n");
						TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
						output.append(deck.deckCredits);
					}
					break;
				case 'S':
					if (matchesAt("SECTION", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						// As in buildToc, suit replaces any given title.
						if (args.get("suit") != null) {
							TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
							args.put("title", deck.getCardTitle(Integer.parseInt((String) args.get("suit"))));
						} 
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in SECTION on line " + line);
						}
						numSections++;
						if (args.get("anchor") == null) {
							args.put("anchor", "Section" + numSections);
						}
						appendHeading(3, (String) args.get("anchor"), (String) args.get("title"));
					}
					if (matchesAt("SPREADS", pos + 3)) {
						gotCmd = true;
						appendSpreads(parseAttributes());
					}
					if (matchesAt("SUIT", pos + 3)) {
						gotCmd = true;
						// suit must be present and an integer; appendSuit writes no suit heading.
						appendSuit(Integer.parseInt((String) parseAttributes().get("suit")));
					}
					break;
				case 'T':
					if (matchesAt("TOC", pos + 3)) {
						gotCmd = true;
						Hashtable args = parseAttributes();
						if (args.get("title") == null) {
							args.put("title", "UNDER CONSTRUTION");
							Log.e("BookBuilder", "Missing title in TOC on line " + line);
						}
						buildToc(args);
					}
					break;
				}
			}

			if (pos < length && gotCmd == false) {
				// If no valid command was found then skip one character and
				// complain.
				Log.e("BookBuilder", "BookBuilder: Error unknown command on line " + line);
				// Stepping one char lets findNextCommand search past this "%%%".
				pos++;
			}
		}
	}

	/**
	 * Returns the next "%%%" from pos, or length when there is none, so the final run of text is
	 * still processed.
	 */
	private int findNextCommand() {
		int nextPos = source.indexOf("%%%", pos);
		if (nextPos < 0) {
			nextPos = length;
		}
		return nextPos;
	}

	private Hashtable parseAttributes() {
		int chpStart;
		int endPos;
		int tokenStart;
		int scan;
		Hashtable attrs = new Hashtable();
		scan = pos; // Find the end of the sequence of command lines.
		while (scan < length) {
			if (source.charAt(scan++) == '\n') {
				// A tab after a newline continues the command, and the tab itself is passed over.
				if (scan < length && source.charAt(scan) == '\t') {
					scan++;
				} else {
					break;
				}
			}
		}
		endPos = scan;
		for (scan = pos; scan < endPos; scan++) { // Always skip command name.
			if (source.charAt(scan) == '\n') {
				scan++;
				break;
			}
		}
		while (scan < endPos) {
			// Whitespace includes tabs and newlines, so blank continuation lines are passed over.
			while (scan < endPos && Character.isWhitespace(source.charAt(scan))) {
				scan++; // Skip white space.
			}
			tokenStart = scan;
			while (scan < endPos && Character.isLetterOrDigit(source.charAt(scan))) {
				scan++; // Skip attribute name.
			}
			if (tokenStart < scan) {
				String key = source.substring(tokenStart, scan);
				// Find the attribute assignment character '='. This allows the
				// parser to miss junk characters without failing completely
				// that data set.
				for (; scan < endPos; scan++) {
					if (source.charAt(scan) == '=') {
						break;
					}
				}
				if (scan < endPos && source.charAt(scan) == '=') {
					scan++;
					// Skip spaces.
					while (scan < endPos && Character.isWhitespace(source.charAt(scan))) {
						scan++;
					}
					// Check for a quoted string.
					if (scan < endPos && source.charAt(scan) == '"') {
						tokenStart = ++scan;
						while (scan < endPos && source.charAt(scan) != '"') {
							scan++;
						}
						if (scan < endPos && source.charAt(scan) == '"') {
							attrs.put(key, source.substring(tokenStart, scan)); // Note key is case sensitive.
						}
					} else if (matchesAt("@@@SELECT-LANG", scan)) {
						while (scan < endPos) {
							for (; scan < endPos; scan++) {
								if (source.charAt(scan) == '\n') {
									scan++;
									break;
								}
							}
							while (scan < endPos && Character.isWhitespace(source.charAt(scan))) {
								scan++;
							}
							if (matchesAt("@@@END-SELECT", scan)) {
								scan += 13;
								break;
							} else {
								for (tokenStart = scan; tokenStart < endPos; tokenStart++) {
									if (Character.isLetter(source.charAt(tokenStart)) == false)
										break;
								}
							}
							// A later line with the same code replaces an earlier one.
							if (scan < tokenStart && source.substring(scan, tokenStart).equals(variables.get("lang"))) {
								for (; tokenStart < endPos; tokenStart++) {
									if (!Character.isWhitespace(source.charAt(tokenStart)))
										break;
								}
								chpStart = tokenStart;
								while (tokenStart < endPos && source.charAt(tokenStart) != '\n') {
									tokenStart++;
								}
								attrs.put(key, source.substring(chpStart, tokenStart));
							}
							scan = tokenStart;
						}
					}
				}
			}
			// Drops the rest of the line, such as text after a closing quote.
			while (scan < endPos && source.charAt(scan) != '\n') {
				scan++;
			}
		}
		advanceTo(endPos); // Advance past command.
		return attrs;
	}

	/**
	 * Emits every card of the deck, grouped by suit. Its headings use the same Majors, Minors and
	 * "suit"+n anchors that buildToc links to, and each card is laid out as in appendCardEntry.
	 */
	private void appendDeck(Hashtable args) {
		TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
		CardMeanings tarotDesc = CardMeanings.of(AssetLookup.getDefaultId("DESC"));

		// Loop to emit all major and minor arcana cards.
		for (int suit = 0; suit < deck.cardTotal; suit++) {
			if (suit == 1 && deck.hasBack() || suit == 0 && !deck.hasBack()) {
				appendHeading(2, "Minors", (String) args.get("minors"));
			}
			if (suit == 0 && deck.hasBack() || suit == deck.cardTotal - 1 && !deck.hasBack()) {
				appendHeading(2, "Majors", (String) args.get("majors"));
			} else {
				appendHeading(3, "suit" + suit, deck.getCardTitle(suit));
			}
			// findCardIndex maps a position within the suit to the deck-wide card number used for
			// images and meanings.
			for (int cardInSuit = 0; cardInSuit < deck.getCardRank(suit); cardInSuit++) {
				output.append("<!--PAGE-BREAK-->\n\n" + "<div style=\"text-align:center;\">\n\n");
				int card = deck.findCardIndex(suit, cardInSuit);
				// Pads the number to two digits for the image name: 7 gives "C07" and 12 gives
				// "C12".
				String num = (card < 10) ? "0" + card : "" + card;
				output.append("<img src=\"CARDS/C" + num + "\" alt=\"" + deck.getCardKey(card) + "\"><br>&nbsp;<br>\n\n");
				output.append("<h3>" + deck.getCardKey(deck.findCardIndex(suit, cardInSuit)) + "</h3>\n\n</div>\n\n");
				String cardDesc;
				// A reversed text, when present, is used in place of the standard one.
				if (tarotDesc.hasReversedMeaning(card)) {
					cardDesc = tarotDesc.getReversedMeaning(card);
				} else {
					// Standard text is read with whichMeaning forced to 0, the book's text alone. The
					// global value is restored right after, and later code relies on it being unchanged.
					int savedMeaning = Prefs.whichMeaning;
					Prefs.whichMeaning = 0;
					cardDesc = tarotDesc.getCardMeaning(card);
					Prefs.whichMeaning = savedMeaning;
				}
				output.append(cardDesc);
			}
		}
	}

	private void appendSingleCard(int card) {
		TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
		CardMeanings tarotDesc = CardMeanings.of(AssetLookup.getDefaultId("DESC"));
		appendCardEntry(card, deck, tarotDesc);
	}

	/**
	 * Emits every card of one suit, without the heading that appendDeck writes.
	 */
	private void appendSuit(int suit) {
		TarotDeck deck = TarotDeck.getByName(AssetLookup.getDefaultId("DECK"));
		CardMeanings tarotDesc = CardMeanings.of(AssetLookup.getDefaultId("DESC"));
		for (int cardInSuit = 0; cardInSuit < deck.getCardRank(suit); cardInSuit++) {
			appendCardEntry(deck.findCardIndex(suit, cardInSuit), deck, tarotDesc);
		}
	}

	/**
	 * Lays out one card: a page-break marker, a centered image named by the padded card number,
	 * the card key as alt text and heading, then its description.
	 */
	private void appendCardEntry(int card, TarotDeck deck, CardMeanings tarotDesc) {
		output.append("<!--PAGE-BREAK-->\n\n" + "<div style=\"text-align:center;\">\n\n");
		String num = (card < 10) ? "0" + card : "" + card;
		output.append("<img src=\"CARDS/C" + num + "\" alt=\"" + deck.getCardKey(card) + "\"><br>&nbsp;<br>\n\n");
		output.append("<h3>" + deck.getCardKey(card) + "</h3>\n\n</div>\n\n");
		String cardDesc;
		if (tarotDesc.hasReversedMeaning(card)) {
			cardDesc = tarotDesc.getReversedMeaning(card);
		} else {
			// whichMeaning is forced to 0 and then restored, as in appendDeck.
			int savedMeaning = Prefs.whichMeaning;
			Prefs.whichMeaning = 0;
			cardDesc = tarotDesc.getCardMeaning(card);
			Prefs.whichMeaning = savedMeaning;
		}
		output.append(cardDesc);
	}

	private void appendSpreads(Hashtable args) {
		ArrayList<String> spreadIds = getSpreadIds();
		// A single spread is written without a Spreads heading, and no spreads write nothing.
		if (spreadIds.size() == 1) {
			appendSpread(spreadIds.get(0));
		} else if (spreadIds.size() > 1) {
			appendHeading(2, "Spreads", (String) args.get("title"));
			for (int i = 0; i < spreadIds.size(); i++) {
				appendSpread(spreadIds.get(i));
			}
		}
	}

	private void appendSpread(String spreadId) {
		// The spread text contains a header tag beginning with "<h". The method
		// adds an id to the first one to make the chapter available as a link target.
		Spread spread = Spread.create(spreadId);
		if (spread != null) {
			output.append("<!--PAGE-BREAK-->\n\n");
			String desc = spread.getDescription();
			int headPos = desc.indexOf("<h");
			if (headPos >= 0) {
				// Skips "<h" and the level digit, e.g. "<h2>Title" becomes "<h2 id=\"x\">Title"
				// for spread id x.
				headPos += 3;
				desc = desc.substring(0, headPos) + " id=\"" + spreadId + "\"" + desc.substring(headPos);
			}
			output.append(desc);
			String img = spread.getImage();
			if (img != null) {
				output.append("<img style=\"text-align:center;\" src=\"" + img + "\" alt=\"Spread image\"><br>&nbsp;<br>\n\n");
			}
			// Numbers slots from 1; significator slots get "S" and use no number, and a slot whose
			// text has no "<p>" gets no label and no number.
			for (int position = 0, order = 1; position < spread.getSlotCount(); position++) {
				desc = spread.getSlotDescription(position);
				// This local pos hides the field, so the source cursor is untouched.
				int pos = desc.indexOf("<p>");
				if (pos >= 0) {
					pos += 3;
					String prefix;
					if (spread.isSignificator(position)) {
						prefix = "S";
					} else {
						prefix = "" + order;
						order++;
					}
					desc = desc.substring(0, pos) + "<b>" + prefix + ")</b> " + desc.substring(pos);
				}
				// The loop below moves position across a run of combine slots to the first slot
				// that is not one, and the outer ++ steps past that slot, so only the first slot
				// of such a run is written. Example: with slot 0 combined and slot 1 not, slots 0
				// and 2 are written as 1) and 2).
				output.append(desc);
				// Increment up to last segment reference.
				for (; position < spread.getSlotCount() && spread.isCombine(position); position++) {
				}
			}
		}
	}

	/**
	 * Collects the ids of SPREAD assets whose sortOrder lies in 1000-1999, in the order getByKind
	 * lists them; getByKind yields indexes into the getAssets list. A missing sortOrder counts as
	 * 0 and is left out, so "1500" is kept and "2000" is dropped.
	 */
	private ArrayList<String> getSpreadIds() {
		ArrayList<HashMap<String, String>> contents = AssetLookup.getAssets();
		ArrayList<Integer> spreadRefs = AssetLookup.getByKind("SPREAD");
		ArrayList<String> spreadIds = new ArrayList<String>();

		for (int section = 0; section < spreadRefs.size(); section++) {
			int order;
			String str = contents.get(spreadRefs.get(section)).get("sortOrder");
			if (str == null) {
				order = 0;
			} else {
				order = Integer.parseInt(str);
			}
			if (1000 <= order && order < 2000) {
				spreadIds.add(contents.get(spreadRefs.get(section)).get("id"));
			}
		}
		return spreadIds;
	}

	private void appendTocEntry(int level, String toAnchor, String toTitle) {
		// Level 4 becomes a plain paragraph; levels 2 and 3 become h2 and h3.
		String code = (level == 4) ? "p" : ("h" + level);
		output.append("<" + code + "><a href=\"#" + toAnchor + "\">" + toTitle + "</a></" + code + ">\n\n");
	}

	/**
	 * Builds one paragraph from several calls: index 0 opens it, index limit - 1 closes it, and
	 * the others end with <br>. Callers must pass indexes 0 to limit - 1 in order, and with limit
	 * 1 a single call both opens and closes it.
	 */
	private void appendLinkItem(String toAnchor, String toTitle, int index, int limit) {
		if (index == 0) {
			output.append("<p style=\"line-height:150%;\">");
		}
		output.append("<a href=\"#" + toAnchor + "\">" + toTitle + "</a>");
		if (index == limit - 1) {
			output.append("</p>\n");
		} else {
			output.append("<br>");
		}
	}

	/**
	 * Starts a page-break block with 4 - level spacer lines (two for h2, one for h3), and only
	 * levels up to 2 get the divider image. A null or empty anchor omits the id.
	 */
	private void appendHeading(int level, String anchor, String title) {
		output.append("<!--PAGE-BREAK-->\n\n" + "<div style=\"text-align:center;\">\n\n");
		for (int i = 0; i < 4 - level; i++) {
			output.append("&nbsp;<br>\n\n");
		}
		if (anchor != null && anchor.length() > 0) {
			output.append("<h" + level + " id=\"" + anchor + "\">");
		} else {
			output.append("<h" + level + ">");
		}
		output.append(title + "</h" + level + ">\n\n");
		if (level <= 2) {
			output.append("<img src=\"BookArt/Divider@2x.png\" alt=\"---\">");
		}
		output.append("</div>\n\n");
	}

	/**
	 * Moves pos forward to position one line at a time so that line counts each newline passed; it
	 * never moves backwards.
	 */
	private void advanceTo(int position) {
		while (pos < position) {
			int nextPos = source.indexOf('\n', pos);
			if (nextPos >= 0 && nextPos <= position) {
				pos = nextPos + 1;
				line++;
			} else {
				pos = position;
			}
		}
	}

	private boolean matchesAt(String target, int position) {
		// Returns false when target would run past the end of the source, so callers can test near
		// the end without their own bounds checks.
		if (length >= position + target.length()) {
			for (int scan = 0; scan < target.length(); scan++) {
				if (target.charAt(scan) != source.charAt(position + scan)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private String getOutput() {
		return output.toString();
	}
	
}

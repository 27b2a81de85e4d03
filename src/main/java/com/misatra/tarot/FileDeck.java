package com.misatra.tarot;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.misatra.util.Tokenizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A deck read from the file its DECK asset names, written in the catalog's block syntax: one
 * DECK block (title, credits, suitLetters, width, height and the flags reversals, courtCards,
 * suited), then GROUP blocks (title; optional="1" on the last for the optional cards), each
 * followed by its CARD blocks (name, keywords, image, and version="N" for another version of
 * card N), then BACK blocks (name, image) and OPTION blocks (first, second: the two cards that
 * show one man/woman choice). Card ids follow the order of the CARD blocks. Images are taken
 * from the deck asset's folder, the one that holds the deck file.
 */
class FileDeck extends TarotDeck {
	private final String folder;
	private final HashMap info = new HashMap();
	private final ArrayList<HashMap> cards = new ArrayList<HashMap>();
	private final ArrayList<HashMap> groups = new ArrayList<HashMap>();
	/** Card ids of each group; the optional group comes last, at index cardTotal. */
	private final ArrayList<ArrayList<Integer>> groupCards = new ArrayList<ArrayList<Integer>>();
	private final ArrayList<HashMap> backs = new ArrayList<HashMap>();
	private final ArrayList<HashMap> options = new ArrayList<HashMap>();
	private final int width, height;

	FileDeck(String assetId) {
		deckId = assetId;
		// Card and back images are loaded from this folder.
		folder = new File(AssetLookup.getFileName(assetId)).getParent();
		Tokenizer input = new Tokenizer(AssetLookup.readText(AssetLookup.getFileName(assetId)));
		boolean optional = false;
		ArrayList<Integer> inGroup = null;
		while (!input.atEnd()) {
			HashMap m = new HashMap();
			// A block that cannot be read ends parsing, and anything after it is ignored.
			if (!AssetLookup.readBlock(input, m))
				break;
			String kind = (String) m.get("kind");
			if ("DECK".equals(kind)) {
				info.putAll(m);
			} else if ("GROUP".equals(kind)) {
				inGroup = new ArrayList<Integer>();
				groups.add(m);
				groupCards.add(inGroup);
				// Every GROUP sets the flag again, so only the last group's optional value counts.
				optional = "1".equals(m.get("optional"));
			} else if ("CARD".equals(kind)) {
				// Versions still get a card id but join no group. A card before any GROUP also
				// joins none.
				if (m.get("version") == null && inGroup != null)
					inGroup.add(cards.size());
				cards.add(m);
			} else if ("BACK".equals(kind)) {
				backs.add(m);
			} else if ("OPTION".equals(kind)) {
				options.add(m);
			}
		}
		// The group of optional cards comes last, at index cardTotal; without one it is empty.
		cardTotal = optional ? groups.size() - 1 : groups.size();
		if (!optional) {
			groups.add(new HashMap());
			groupCards.add(new ArrayList<Integer>());
		}
		deckTitle = (String) info.get("title");
		deckCredits = (String) info.get("credits");
		backIndex = 0;
		// The width and height entries must be present and numeric, or parsing throws.
		width = Integer.parseInt((String) info.get("width"));
		height = Integer.parseInt((String) info.get("height"));
	}

	private static int[] toArray(ArrayList<Integer> list) {
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; ++i)
			ids[i] = list.get(i);
		return ids;
	}

	private boolean flag(String name) {
		return "1".equals(info.get(name));
	}

	/** The card a version stands in for, or the card itself. */
	private int baseCard(int card) {
		String version = (String) cards.get(card).get("version");
		return version == null ? card : Integer.parseInt(version);
	}

	private HashMap back() {
		// A saved back out of range falls back to the first back.
		return backs.get(Prefs.cardBack >= 0 && Prefs.cardBack < backs.size() ? Prefs.cardBack : 0);
	}

	private int option(int opt, String which) {
		return Integer.parseInt((String) options.get(opt).get(which));
	}

	/** Face (card >= 0), back (-1) or an empty slot (-2), the given number of pixels high. */
	@Override
	public Bitmap getCardBitmap(int cardID, int quality) {
		Point size = getCardPosition(quality);
		// A card id of -2, or one past the last card, gives a blank transparent bitmap of the
		// right size.
		if (cardID < -1 || cardID >= cards.size())
			return Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
		int sample = 1;
		// The sample is the largest power of two that keeps the decoded height at least quality.
		// Height 1200 and quality 250 give sample 4: a 300px decode, scaled down to 250.
		while (height / (sample * 2) >= quality)
			sample *= 2;
		Bitmap image = AssetLookup.loadBitmap(folder, getCardFileName(cardID, false), sample);
		if (image == null) {
			image = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
			// A missing image shows as a grey card rather than failing.
			image.eraseColor(Color.GRAY);
			return image;
		}
		return Bitmap.createScaledBitmap(image, size.x, size.y, true);
	}

	/** The suit letters, one for each group, with 'M' for the majors. */
	@Override
	public String getDeckName() {
		return (String) info.get("suitLetters");
	}

	@Override
	public String getCardKey(int cardIndex) {
		if (cardIndex == -1)
			return (String) back().get("name");
		// Ids out of range give an empty key.
		return cardIndex >= 0 && cardIndex < cards.size() ? (String) cards.get(cardIndex).get("name") : "";
	}

	/** The name of a back. */
	@Override
	public String getCardLabel(int cardIndex) {
		return (String) backs.get(cardIndex).get("name");
	}

	@Override
	public String getCardFileName(int cardIndex, boolean reversed) {
		return (String) (cardIndex < 0 ? back() : cards.get(cardIndex)).get("image");
	}

	/** The size of a card the given number of pixels high. */
	@Override
	public Point getCardPosition(int cardIndex) {
		// The width is scaled to the height and rounded to nearest. A 700 by 1200 card at 250
		// gives (175000 + 600) / 1200 = 146.
		return new Point((width * cardIndex + height / 2) / height, cardIndex);
	}

	/** Every card, other versions included. */
	@Override
	public int[] getAllIds() {
		int[] ids = new int[cards.size()];
		for (int i = 0; i < ids.length; ++i)
			ids[i] = i;
		return ids;
	}

	/** The regular cards, the optional ones and other versions left out. */
	@Override
	public int getCardCount() {
		int count = 0;
		for (int group = 0; group < cardTotal; ++group)
			count += groupCards.get(group).size();
		return count;
	}

	/** The regular cards, in the order of the groups. */
	@Override
	public int[] getMajorIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int group = 0; group < cardTotal; ++group)
			ids.addAll(groupCards.get(group));
		return toArray(ids);
	}

	@Override
	public int[] getMinorIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int group = 0; group < cardTotal; ++group)
			if (getDeckName().charAt(group) != 'M')
				ids.addAll(groupCards.get(group));
		return toArray(ids);
	}

	/** The cards of a group; -1 gives the majors. */
	@Override
	public int[] getCardIds(int group) {
		if (group == -1)
			group = getDeckName().indexOf('M');
		return group >= 0 && group < groupCards.size() ? toArray(groupCards.get(group)) : new int[0];
	}

	@Override
	public boolean hasReversed() {
		return flag("reversals");
	}

	/** Whether the majors are the first group. */
	@Override
	public boolean hasBack() {
		return getDeckName().indexOf('M') == 0;
	}

	/** The number of meaning slots: every card but the other versions. */
	@Override
	public int getReversedCount() {
		// The regular cards plus the optional group.
		return getCardCount() + groupCards.get(cardTotal).size();
	}

	@Override
	public int getBackCount() {
		return backs.size();
	}

	/** The number of cards in a group; -1 gives the majors, cardTotal the optional cards. */
	@Override
	public int getCardRank(int cardID) {
		return getCardIds(cardID).length;
	}

	@Override
	public int getCardGroup(int cardID) {
		int card = baseCard(cardID);
		// A version reports the group of the card it stands in for. The optional group is searched
		// too.
		for (int group = 0; group < groupCards.size(); ++group)
			if (groupCards.get(group).contains(card))
				return group;
		return -1;
	}

	/**
	 * The cards a reading draws from: the regular cards, each replaced by the version chosen
	 * for it, and the optional cards that are switched on.
	 */
	@Override
	public int[] getSuitCards() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int card : getMajorIds())
			ids.add(Prefs.getSlotCard(card));
		ArrayList<Integer> optional = groupCards.get(cardTotal);
		for (int i = 0; i < optional.size(); ++i)
			if ((Prefs.optionalCards & 1 << i) != 0)
				ids.add(optional.get(i));
		return toArray(ids);
	}

	@Override
	public int getSuitCount() {
		return getCardCount();
	}

	/** The first card that shows man/woman choice suit. */
	@Override
	public int getSuitSize(int suit) {
		return option(suit, "first");
	}

	/** The second card that shows man/woman choice suit. */
	@Override
	public int getSuitOffset(int suit) {
		return option(suit, "second");
	}

	/** The rank of a card within its group. */
	@Override
	public int getCardFlags(int cardID) {
		int group = getCardGroup(cardID);
		// This is the base card's place in its group, or -1 when it is in none.
		return group < 0 ? -1 : groupCards.get(group).indexOf(baseCard(cardID));
	}

	/** The number of man/woman choices. */
	@Override
	public int getFaceCount() {
		return options.size();
	}

	/** The keywords of a card. */
	@Override
	public String getFaceName(int cardID) {
		return (String) cards.get(cardID).get("keywords");
	}

	@Override
	public boolean hasCourtCards() {
		return flag("courtCards");
	}

	/** The meaning slot of a card: the card another version stands in for, or the card itself. */
	@Override
	public int getCardSuit(int cardID) {
		return baseCard(cardID);
	}

	@Override
	public boolean hasSuits() {
		return flag("suited");
	}

	/** The card at a position of a group, or -1. */
	@Override
	public int findCardIndex(int suitOffset, int rank) {
		int[] ids = getCardIds(suitOffset);
		// A rank out of range gives -1.
		return rank >= 0 && rank < ids.length ? ids[rank] : -1;
	}

	/** The title of a group. */
	@Override
	public String getCardTitle(int cardID) {
		return (String) groups.get(cardID).get("title");
	}
}

/*
 * Models a tarot spread as two layered maps: a template parsed from a spread asset file, and save
 * data holding per-reading overrides such as card ids, angles, positions and flags. Every getter
 * reads the save data first and falls back to the template, so a reading changes only what it
 * sets. Loading first parses the main file with loadDescription and then, when that file names
 * languages, reads slot titles and descriptions from a language file with loadTitles. The slot
 * count comes from the save data, so slots added at runtime extend the template. renderThumbnail
 * and computeBounds turn slot positions and angles into a picture of the layout.
 */
package com.misatra.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.misatra.text.TextUtil;
import com.misatra.util.MusicPlayer;
import com.misatra.util.Tokenizer;
import com.misatra.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Spread {

	/**
	 * Parsed asset data: id, title, header, footer, flags and a "slotArray" list of per-slot maps.
	 * It is rebuilt on each load and not saved.
	 */
	private HashMap			template;
	/**
	 * Per-reading data with the same "id" and "slotArray" layout as the template; its values win
	 * over the template's. It is the only map handed out by saveInto.
	 */
	private HashMap			saveData;
	/**
	 * Set only when the main file has a LANGS entry; while non-null, titles and descriptions are
	 * skipped there and read from the language file instead.
	 */
	private String			language;
	/** The first slot that takes the significator, or -1. */
	int						significatorSlot = -1;

	/**
	 * Loads the spread whose asset id is "FreeForm-SPREAD".
	 */
	public Spread() {
		loadSpread("FreeForm-SPREAD");
	}

	public Spread(String id) {
		loadSpread(id);
	}

	/**
	 * Restores a saved reading: the map must hold a "spreadSave" entry written by saveInto, or the
	 * id lookup fails. The entry is removed from the caller's map, the template is reloaded from
	 * the saved id, and the saved map then replaces the fresh save data, so its slot list is used
	 * as it stands.
	 */
	public Spread(HashMap map) {
		HashMap spreadSave = (HashMap) map.get("spreadSave");
		map.remove("spreadSave");
		loadSpread((String) spreadSave.get("id"));
		saveData = spreadSave;
	}

	public static Spread create(String id) {
		return new Spread(id);
	}

	/**
	 * Looks up a slot value in two layers. A negative index gives null; a save slot wins when the
	 * index is in range and its value is non-null; otherwise the template slot is used; an index
	 * past both lists gives null.
	 */
	private Object getSlotAttribute(String key, int slotIndex) {
		if (slotIndex < 0) {
			return null;
		}
		ArrayList slotArray;
		Object object;
		slotArray = (ArrayList) saveData.get("slotArray");
		if ((slotIndex < slotArray.size())
				&& (object = ((HashMap) slotArray.get(slotIndex)).get(key)) != null) {
			return object;
		}
		ArrayList template = (ArrayList) this.template.get("slotArray");
		if (slotIndex < template.size()) {
			return ((HashMap) template.get(slotIndex)).get(key);
		}
		return null;

	}

	/**
	 * Rotates p in place by angle radians with the matrix [cos sin; -sin cos]. Example: (1, 0) at
	 * pi/2 becomes (0, -1).
	 */
	private static void rotatePoint(PointF p, float angle) {
		float x = (float) (p.x * Math.cos(angle) + p.y * Math.sin(angle));
		float y = (float) (-p.x * Math.sin(angle) + p.y * Math.cos(angle));
		p.x = x;
		p.y = y;
	}

	/**
	 * Writes into r the axis-aligned box of a card centered on the origin after rotating it by
	 * angle degrees. Units are card heights: the card spans 1.25 high and 1.25 * aspectRatio wide,
	 * where aspectRatio is width / height. Example: at 90 degrees with aspectRatio = 0.6, the box
	 * becomes 1.25 wide and 0.75 high.
	 */
	private static void computeCardBounds(RectF r, float angle, float aspectRatio) {
		// An angle of exactly zero skips the trigonometry and writes the unrotated box directly.
		if (angle != 0f) {
			float rad = (float) Math.toRadians(angle);
			// Starting every extent at zero works because a box centered on the origin always
			// spans it, so the minimum is at most zero and the maximum at least zero.
			float left = 0f;
			float top = 0f;
			float right = 0f;
			float bottom = 0f;

			PointF pt = new PointF();

			pt.x = -0.625f * aspectRatio;
			pt.y = -0.625f;
			rotatePoint(pt, rad);
			if (pt.x < 0f) {
				left = pt.x;
			} else if (pt.x > 0f) {
				right = pt.x;
			}
			if (pt.y < 0f) {
				top = pt.y;
			} else if (pt.y > 0f) {
				bottom = pt.y;
			}

			// Each of the other three corners widens the running extents. A value can beat only
			// one side, so the else-if loses nothing.
			pt.x = -0.625f * aspectRatio;
			pt.y = 0.625f;
			rotatePoint(pt, rad);
			if (pt.x < left) {
				left = pt.x;
			} else if (pt.x > right) {
				right = pt.x;
			}
			if (pt.y < top) {
				top = pt.y;
			} else if (pt.y > bottom) {
				bottom = pt.y;
			}

			pt.x = 0.625f * aspectRatio;
			pt.y = -0.625f;
			rotatePoint(pt, rad);
			if (pt.x < left) {
				left = pt.x;
			} else if (pt.x > right) {
				right = pt.x;
			}
			if (pt.y < top) {
				top = pt.y;
			} else if (pt.y > bottom) {
				bottom = pt.y;
			}

			pt.x = 0.625f * aspectRatio;
			pt.y = 0.625f;
			rotatePoint(pt, rad);
			if (pt.x < left) {
				left = pt.x;
			} else if (pt.x > right) {
				right = pt.x;
			}
			if (pt.y < top) {
				top = pt.y;
			} else if (pt.y > bottom) {
				bottom = pt.y;
			}

			r.left = left;
			r.top = top;
			r.right = right;
			r.bottom = bottom;

		} else {
			r.left = -0.625f * aspectRatio;
			r.top = -0.625f;
			r.right = 0.625f * aspectRatio;
			r.bottom = 0.625f;
		}
	}

	/**
	 * Reads the language file. It expects LANG, TITLE, TAG-LINE, a DESCRIPTION section, then SLOTS
	 * with one entry per template slot and a closing END. It must run after loadDescription,
	 * because the number of slot entries read is the template slot count. Faults are logged and
	 * the parse goes on.
	 */
	private void loadTitles(Tokenizer tok) {
		if (tok == null) {
			Log.e("Spread", "tok is nil in Spread loadTitles!\n");
		} else {
			String title;
			String tagLine;
			int line;

			// read the title and tag-line
			tok.readQuotedField("LANG");
			// The LANG value read just above is discarded; the read only moves past that field.
			title = tok.readQuotedField("TITLE");
			if (title == null) {
				Log.e("Spread", "Failed to load Title on line " + tok.getLine());
			} else {
				template.put("title", title);
			}

			tagLine = tok.readQuotedField("TAG-LINE");
			if (tagLine == null) {
				Log.e("Spread",
						"Failed to load Tag-Line on line " + tok.getLine());
			} else {
				template.put("tagLine", tagLine);
			}

			int choice = tok.consumeOneOf("DESCRIPTION");
			if (choice != 0) {
				Log.e("Spread",
						"Expected \"DESCRIPTION\" on line " + tok.getLine());
			} else {

				// jump onto the next line
				tok.skipLine();

				// load the description
				String description = tok.readSection();
				if (description == null) {
					Log.e("Spread",
							"Description text is nil on line " + tok.getLine());
				} else {
					template.put("description", description);
				}
			}

			// Blank lines between sections are skipped so the next marker is found at the start of
			// a line.
			while (tok.atLineEnd()) {
				tok.skipLine();
			}

			// we're now starting the slots and descriptions
			choice = tok.consumeOneOf("SLOTS");
			if (choice != 0) {
				Log.e("Spread", "Expected \"SLOTS\" on line " + tok.getLine());
			} else {

				HashMap slot;
				String slotTitle;

				int slotCount = ((ArrayList) this.template.get("slotArray"))
						.size();

				// jump onto the next line
				tok.skipLine();

				// Each entry must be "index<space or tab>title" followed by a description section.
				// A wrong index is only logged, and entries fill the slots in file order whatever
				// number they carry.
				for (int i = 0; i < slotCount; i++) {
					slot = (HashMap) ((ArrayList) (this.template.get("slotArray")))
							.get(i);

					while (tok.atLineEnd()) {
						tok.skipLine();
					}

					// read the slot index and the space between the field
					// name
					line = tok.readInt();
					if (line != i) {
						Log.e("Spread", "Slot title numbers inconsistent " + i
								+ "/" + line);
					}

					char digitChar = tok.readChar();
					if ((digitChar != '\t') && (digitChar != ' ')) {
						Log.e("Spread",
								"Expected space or tab on line "
										+ tok.getLine());
					}

					// read the title
					slotTitle = TextUtil.trim(tok.readLine());

					// did we get the end marker?
					if (slotTitle.equals("END")) {
						Log.e("Spread",
								"Did not expect \"END\" on line" + tok.getLine());
					}
					// An empty title leaves the slot without a title, so getSlotTitle falls back
					// to the built-in names.
					if (slotTitle != null) {
						if (slotTitle.length() > 0) {
							slot.put("title", slotTitle);
						}
					} else {
						Log.e("Spread", "Failed to find slot title on line "
								+ tok.getLine());
					}

					String slotDesc = tok.readSection();
					if (slotDesc != null) {
						slot.put("description", slotDesc);
					} else {
						Log.e("Spread", "Description is nil on line "
								+ tok.getLine());
					}
				}
			}

			while (tok.atLineEnd()) {
				tok.skipLine();
			}
			choice = tok.consumeOneOf("END");
			if (choice != 0) {
				Log.e("Spread", "Expected \"END\" on line " + tok.getLine());
			}
		}
	}

	/**
	 * Resets both maps, then parses the asset for spreadId. An empty or missing asset leaves a
	 * spread with no slots, logging the failure.
	 */
	private void loadSpread(String spreadId) {

		Tokenizer tok;

		template = new HashMap();
		template.put("slotArray", new ArrayList());

		saveData = new HashMap();
		saveData.put("slotArray", new ArrayList());

		template.put("id", spreadId);
		saveData.put("id", spreadId);

		String str = AssetLookup.readText(AssetLookup.getFileName(spreadId));
		tok = new Tokenizer(str);
		if (tok.atEnd()) {
			Log.e("Spread",
					"Failed to load spread from '"
							+ AssetLookup.getFileName(spreadId) + "'");
		} else {
			loadDescription(tok);
			// The language file is the main file name plus "." plus the resolved language code.
			if (language != null) {
				String filePath = AssetLookup.getFileName(spreadId) + "."
						+ LanguageHelper.resolveLanguage(language);
				tok = new Tokenizer(AssetLookup.readText(filePath));
				loadTitles(tok);
			}

			// make sure every template slot has a save slot
			ArrayList slotTemplate = (ArrayList) this.template.get("slotArray");
			ArrayList slotSave = (ArrayList) this.saveData.get("slotArray");
			while (slotSave.size() < slotTemplate.size()) {
				slotSave.add(new HashMap());
			}
		}
	}

	/**
	 * Top-level lookup in the same order as getSlotAttribute: save data first, then template.
	 */
	private Object getValue(String key) {
		Object value;
		value = saveData.get(key);
		if (value == null) {
			value = template.get(key);
		}
		return value;
	}

	/**
	 * Draws the spread into a new width x height bitmap, centered and scaled to fit. With a deck
	 * each slot shows its card image; without one, each slot is an outlined rounded box, and
	 * selectedSlot is filled with a highlight color.
	 */
	public Bitmap renderThumbnail(TarotDeck deck, int width, int height,
			int selectedSlot, int bkgndColor, int borderColor,
			boolean constrainSize) {

		Canvas c;
		Paint p;
		RectF rect;
		Bitmap image;
		Bitmap cardImage;
		PointF slotPt;
		Point targetCardSize;
		Point originalCardSize;
		RectF bounds;
		float scale, xShift, yShift;
		int slotCardId;

		// fall back to the background color for the border
		if (borderColor == 0) {
			borderColor = bkgndColor;
		}

		// figure out how big we want each card to be
		// the dichotomy is we want the final result to be something suitable
		// for a list view but also suitable for use in the spread creation
		// frame.
		if (deck != null) {
			targetCardSize = deck.getCardPosition(100);
		} else {
			// Without a deck, the default deck's card size is scaled by Util.minScaleRatio against
			// a 100 x 100 box and rounded to whole pixels.
			originalCardSize = TarotDeck.getDefault().getCardPosition(100);
			scale = Util.minScaleRatio(originalCardSize, new Point(100, 100));
			targetCardSize = new Point((int) (0.5f + originalCardSize.x
					* scale), (int) (0.5f + originalCardSize.y * scale));
		}

		// try to center the spread based on the bounding box
		// of all the slots
		bounds = computeBounds(targetCardSize.x, targetCardSize.y);
		// Centers the layout: the shift moves the middle of the bounding box to the origin.
		// Example: bounds from -50 to 150 across give xShift = -50 and a box from -100 to 100.
		xShift = -(bounds.left + bounds.right) / 2;
		yShift = -(bounds.top + bounds.bottom) / 2;
		bounds.left += xShift;
		bounds.right += xShift;
		bounds.top += yShift;
		bounds.bottom += yShift;

		// For short thumbnails the cards shrink to 90% after the bounds are computed, so the
		// bounds and scale still use the full size and leave a margin around the smaller cards.
		if (height <= Util.dpToPx(60)) {
			targetCardSize = new Point(
					(int) (targetCardSize.x * 0.9f),
					(int) (targetCardSize.y * 0.9f));
		}
		scale = Util
				.minScaleRatio(
						new Point((int) (bounds.right - bounds.left),
								(int) (bounds.bottom - bounds.top)),
						new Point(width, height));

		// Caps the drawn card at 190 px, the size requested from the deck. Example: a card drawn
		// 380 px high gives factor 0.5, so the bitmap size and scale are both halved.
		if (constrainSize) {
			if ((targetCardSize.x * scale > 190f)
					|| (targetCardSize.y * scale > 190f)) {
				float factor = 190f
						/ (targetCardSize.x * scale);
				float heightFactor = 190f
						/ (targetCardSize.y * scale);
				factor = (heightFactor < factor) ? heightFactor : factor;
				width *= factor;
				height *= factor;
				scale *= factor;
			}
		}

		// now we create the bitmap to be drawn to and composite each card image
		// onto the bg
		// first we fill with the appropriate background color and draw a border
		// on top
		image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		c = new Canvas(image);
		p = new android.graphics.Paint();
		p.setColor(bkgndColor);
		c.drawRect(new RectF(0f, 0f, width, height), p);
		if (borderColor != 0) {
			p.setColor(borderColor);
			c.drawRoundRect(new RectF(0f, 0f, width, height), Util.dpToPx(25),
					Util.dpToPx(25), p);
		}
		// After translating to the bitmap center and scaling, drawing uses card-pixel units with
		// the origin at the spread's center.
		c.translate((float) width / 2f, (float) height / 2f);
		c.scale(scale, scale);

		// and now for each card we want to composite the card and its
		// rotation onto the bitmap
		slotPt = new PointF();
		rect = new RectF();
		p.setColor(Color.BLACK);
		// Dividing by scale keeps the outline 2 px wide on the final bitmap.
		p.setStrokeWidth(2f / scale);

		// Slots with a card id below -1 are skipped here and in computeBounds, so those slots take
		// neither space nor drawing.
		for (int slotIndex = 0; slotIndex < getSlotCount(); slotIndex++) {
			float slotAngle;

			getSlotPosition(slotIndex, slotPt);
			slotPt.x = slotPt.x * (float) targetCardSize.x + xShift;
			slotPt.y = slotPt.y * (float) targetCardSize.y + yShift;
			slotAngle = getAngle(slotIndex);

			// reversed cards are drawn upside down
			if (isReversed(slotIndex) && deck != null) {
				slotAngle += 180f;
				if (slotAngle > 180f) {
					slotAngle -= 360f;
				}
			}

			// The save and restore pair limits the rotation to this slot's drawing.
			if (slotAngle != 0f) {
				c.save();
				c.rotate(slotAngle, slotPt.x, slotPt.y);
			}

			if (deck != null) {
				slotCardId = getCardId(slotIndex);
				// Ids passed to the deck: an empty slot (-1) asks for -2, a hidden card asks for
				// -1, and a showing card asks for its own id.
				if (slotCardId >= -1) {
					slotCardId = (slotCardId == -1) ? -2
							: (isShowing(slotIndex) ? slotCardId : -1);
					cardImage = deck.getCardBitmap(slotCardId, 190);

					// The image, 190 px high, is drawn into the card's own box.
					c.drawBitmap(
							cardImage, null, new RectF(
							slotPt.x - (float) targetCardSize.x / 2f,
							slotPt.y - (float) targetCardSize.y / 2f,
							slotPt.x + (float) targetCardSize.x / 2f,
							slotPt.y + (float) targetCardSize.y / 2f),
							null);
				}
			} else {
				// Dividing the half size by 2.2 instead of 2 makes the outline about 91% of the
				// card size, leaving gaps between adjacent slots.
				rect.left = slotPt.x - (float) targetCardSize.x / 2.2f;
				rect.right = slotPt.x + (float) targetCardSize.x / 2.2f;
				rect.top = slotPt.y - (float) targetCardSize.y / 2.2f;
				rect.bottom = slotPt.y + (float) targetCardSize.y / 2.2f;
				p.setStyle(Paint.Style.FILL);
				p.setColor((slotIndex == selectedSlot) ? -5484602 : bkgndColor);
				c.drawRoundRect(rect, 15, 15, p);
				p.setColor(Color.BLACK);
				p.setStyle(Paint.Style.STROKE);
				c.drawRoundRect(rect, 15, 15, p);
			}
			if (slotAngle != 0f) {
				c.restore();
			}
		}
		return image;
	}

	public String getId() {
		return (String) template.get("id");
	}

	/**
	 * Returns "Invalid" out of range. Combined slots take the title of the first slot in their
	 * group. Untitled slots use a built-in name for indexes 0 to 35, and a formatted 1-based name
	 * beyond that.
	 */
	public String getSlotTitle(int slotIndex) {
		String str;
		if ((slotIndex < 0) || (slotIndex >= getSlotCount())) {
			str = "Invalid";
		} else {
			while (isCombinedWithPrevious(slotIndex)) {
				slotIndex--;
			}
			String slotTitle = (String) getSlotAttribute("title", slotIndex);
			if ((slotTitle == null) || (slotTitle.length() <= 0)) {
				if (slotIndex >= 0 && slotIndex < 36) {
					str = TarotApp.getAppResources().getStringArray(
							ArrayRes.slot_name)[slotIndex];
				} else {
					str = TarotApp.getAppResources().getString(
							StringRes.slot_above_name);
					str = String.format(str, slotIndex + 1);
				}
			} else {
				str = slotTitle;
			}
		}
		return str;
	}

	/**
	 * Normalizes the angle into (-180, 180] before storing it in the save data. Example: 540
	 * becomes 180, and -180 also becomes 180. The index must exist in the save list.
	 */
	public void setSlotAngle(float angle, int slotIndex) {
		ArrayList array;
		HashMap map;
		array = (ArrayList) saveData.get("slotArray");
		map = (HashMap) array.get(slotIndex);
		while (angle <= -180.0f) {
			angle += 360.0f;
		}
		while (angle > 180.0f) {
			angle -= 360.0f;
		}
		map.put("angle", angle);
	}

	// stores the card id for the given slot
	public void setCard(int slotValue, int slotIndex) {
		ArrayList array;
		HashMap map;
		array = (ArrayList) saveData.get("slotArray");
		map = (HashMap) array.get(slotIndex);
		map.put("cardID", slotValue);
	}

	/**
	 * Missing coordinates read as 0, in slot units that callers scale by card width and height.
	 */
	public void getSlotPosition(int slotIndex, PointF p) {
		Float x, y;
		x = (Float) getSlotAttribute("x", slotIndex);
		if (x != null) {
			p.x = x.floatValue();
		} else {
			p.x = 0;
		}
		y = (Float) getSlotAttribute("y", slotIndex);
		if (y != null) {
			p.y = y.floatValue();
		} else {
			p.y = 0;
		}
	}

	/**
	 * Plays the slot's voice prompt when voice prompts are on. A ".caf" suffix is dropped and
	 * ".mp3" is added. A name starting with "../../" is used relative to the root after that
	 * prefix is removed; any other name goes under the spread's asset path and the current
	 * speaker's folder. Example: "intro.caf" becomes path/speaker/intro.mp3.
	 */
	public void playVoice(Context context, int slotIndex) {
		String filename, path, spkr;
		Object obj;
		if (Prefs.voicePrompts) {
			obj = getSlotAttribute("voiceFile", slotIndex);
			if ((obj != null) && (((String) obj).length() >= 1)) {
				filename = (String) obj;
				if (filename.endsWith(".caf")) {
					filename = filename.substring(0,
							filename.length() - ".caf".length());
				}
				if (filename.startsWith("../../")) {
					filename = filename.substring(6);
				} else {
					path = (String) AssetLookup.getById((String) template
							.get("id")).get("path");
					spkr = Prefs.speakerNames[Prefs.speakerIndex];
					filename = path + File.separator + spkr + File.separator
							+ filename;
				}
				filename += ".mp3";
				MusicPlayer.play(filename);
			}
		}
	}

	/**
	 * Stores both coordinates in the save data, so they override the template position.
	 */
	public void setSlotPosition(PointF p, int slotIndex) {
		ArrayList array;
		HashMap map;
		array = (ArrayList) saveData.get("slotArray");
		map = (HashMap) array.get(slotIndex);
		map.put("x", p.x);
		map.put("y", p.y);
	}

	/**
	 * Parses the main spread file in this order: an HTML header section, an <h2> block with
	 * SPREAD-DESCRIPTION, an optional LANGS, title and tag-line, AUTHOR, attribute lines and the
	 * SLOTS count. Then come the about section, one <h2> SLOT block per slot with its own section,
	 * and finally the FOOTER section. Each fault is logged and parsing continues.
	 */
	public void loadDescription(Tokenizer tok) {
		if (tok == null) {
			Log.e("Spread", "tok is null in loadSpreadDescription!\n");
		} else {
			String description;
			int line;

			// read the HTML header
			description = tok.readSection();
			if (description == null) {
				Log.e("Spread",
						"Failed to load HTML header on line " + tok.getLine());
			} else {
				template.put("header", description);
			}

			// skip to the next header
			tok.skipPast("<h2>");

			// we expect the next marker to be the spread-description marker
			line = tok.consumeOneOf("SPREAD-DESCRIPTION");
			if (line != 0) {
				Log.e("Spread",
						"Expected 'SPREAD-DESCRIPTION' on line "
								+ tok.getLine());
			}

			// advance to the next line
			tok.skipLine();

			// we expect the next marker to be a potential language marker
			line = tok.consumeOneOf("LANGS");
			// LANGS must be followed by '=' and a quoted string. A non-null result switches titles
			// and descriptions to the language file.
			if (line == 0) {
				char splitChar;
				// we have a language marker so read the languages
				splitChar = tok.readChar();
				if (splitChar != '=') {
					Log.e("Spread",
							"Expected '=' after 'LANGS' on line "
									+ tok.getLine());
				} else {
					language = tok.readQuotedString();

				}
				tok.skipLine();
			}

			// if we don't have a language marker for this spread then we load
			// the title and tag-line here
			if (this.language == null) {
				String title;
				String tagLine;

				// read the title and tag-line
				title = tok.readQuotedField("TITLE");
				if (title == null) {
					Log.e("Spread",
							"Failed to load Title on line " + tok.getLine());
				} else {
					template.put("title", title);
				}

				tagLine = tok.readQuotedField("TAG-LINE");
				if (tagLine == null) {
					Log.e("Spread",
							"Failed to load Tag-Line on line " + tok.getLine());
				} else {
					template.put("tagLine", tagLine);
				}
			}

			// read the author
			// NB: we don't preserve this in the save data
			String author = tok.readQuotedField("AUTHOR");
			if (author == null) {
				Log.e("Spread",
						"Failed to load Author on line " + tok.getLine());
			} else {
				template.put("author", author);
			}

			// load the various attributes
			while (true) {
				line = tok.consumeOneOf("LOCKED", "SHUFFLE", "PICK-CARDS",
						"IMAGE");
				if (line < 0) {
					break;
				}
				switch (line) {
				case 0:
					template.put("locked", Boolean.TRUE);
					break;
				case 1:
					String shuffleInfo;
					char splitChar = tok.readChar();
					if (splitChar != '=') {
						Log.e("Spread",
								"Expected '=' after 'SHUFFLE' on line "
										+ tok.getLine());
					} else {
						shuffleInfo = tok.readQuotedString();
						if (shuffleInfo == null) {
							Log.e("Spread",
									"Failed to get quoted string for 'SHUFFLE' on line "
											+ tok.getLine());
						}
						// A missing quoted string is still stored, as null.
						template.put("shuffleInfo", shuffleInfo);
					}
					break;
				case 2:
					template.put("pickCards", Boolean.TRUE);
					break;
				case 3:
					String image;
					splitChar = tok.readChar();
					if (splitChar != '=') {
						Log.e("Spread",
								"Expected '=' after 'IMAGE' on line "
										+ tok.getLine());
					} else {
						image = tok.readQuotedString();
						if (image == null) {
							Log.e("Spread",
									"Failed to get quoted string for 'IMAGE' on line "
											+ tok.getLine());
						}
						template.put("image", image);
					}
					break;
				}
				tok.skipLine();
			}

			// we expect the next thing to be the SLOTS tag
			int slotCount = tok.readIntField("SLOTS");

			// error the slot numbers
			if ((slotCount < 0) || (slotCount > 100)) {
				Log.e("Spread",
						"Invalid number of slots (" + slotCount + "/100)");
				slotCount = 0;
			}

			// skip past the header terminator
			tok.skipPast("</h2>");

			// load the about html
			if (language == null) {
				description = tok.readSection();
				if (description == null) {
					Log.e("Spread",
							"About text is null on line " + tok.getLine());
				} else {
					template.put("description", description);
				}
			}

			int slotCountRead;
			slotCountRead = 0;

			// read all the information for each slot
			String slotTitle;
			String slotDescription;
			float x, y, a;
			// Each slot block is <h2> SLOT n, TITLE unless a language file is used, flag lines, X,
			// Y, ANGLE, an optional VOICE, then </h2> and the description. Reaching the end of the
			// file stops the loop, so the template may end up with fewer slots than declared.
			OuterLoop: for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
				HashMap slot;
				slot = new HashMap();
				tok.skipPast("<h2>");
				if (tok.atEnd()) {
					Log.e("Spread", "End of file trying to read slot "
							+ slotIndex + "/" + slotCount + "!");
					break OuterLoop;
				}
				slotCountRead = tok.readIntField("SLOT");
				if (slotCountRead != slotIndex) {
					Log.e("Spread", "Slot numbers inconsistent " + slotIndex
							+ "/" + slotCount + "!");
				}
				if (language == null) {
					slotTitle = tok.readQuotedField("TITLE");
					if (slotTitle != null) {
						slot.put("title", slotTitle);
					} else {
						Log.e("Spread", "Slot TITLE is null on line "
								+ tok.getLine());
					}
				}

				while (true) {
					line = tok.consumeOneOf("SIGNIFICATOR",
							"CARD-OF-THE-DAY", "COMBINE", "FIXED", "NUMBER",
							"RULE");
					if (line < 0) {
						break;
					}
					switch (line) {
					case 0:
						slot.put("significator", Boolean.TRUE);
						// Only the first significator slot is recorded; later ones keep their flag
						// but do not change the field.
						if (significatorSlot < 0)
							significatorSlot = slotIndex;
						break;
					case 1:
						slot.put("cardOfTheDay", Boolean.TRUE);
						break;
					case 2:
						slot.put("combine", Boolean.TRUE);
						break;
					case 3:
						char splitChar;
						splitChar = tok.readChar();
						if (splitChar != '=') {
							Log.e("Spread",
									"Expected '=' after 'FIXED' on line "
											+ tok.getLine());
						} else {
							slot.put("fixed", tok.readInt());
						}
						break;
					case 4:
						if (tok.readChar() != '=') {
							Log.e("Spread",
									"Expected '=' after 'NUMBER' on line "
											+ tok.getLine());
						} else {
							slot.put("number", tok.readInt());
						}
						break;
					case 5:
						if (tok.readChar() != '=') {
							Log.e("Spread",
									"Expected '=' after 'RULE' on line "
											+ tok.getLine());
						} else {
							slot.put("rule", tok.readQuotedString());
						}
						break;
					}
					tok.skipLine();
				}

				// get X
				x = tok.readFloatField("X");
				// x == x is false only for NaN, which marks a missing or unreadable value. Such a
				// coordinate is not stored, and the getters then return their defaults.
				if (x == x) {
					slot.put("x", x);
				} else {
					Log.e("Spread", "Slot X coord is NaN on line "
							+ tok.getLine());
				}

				// get Y
				y = tok.readFloatField("Y");
				if (y == y) {
					slot.put("y", y);
				} else {
					Log.e("Spread", "Slot Y coord is NaN on line "
							+ tok.getLine());
				}

				// get Angle
				a = tok.readFloatField("ANGLE");
				if (a == a) {
					slot.put("angle", a);
				} else {
					Log.e("Spread", "Slot Angle is NaN on line "
							+ tok.getLine());
				}

				// see if we have a voice tag
				line = tok.consumeOneOf("VOICE");
				if (line == 0) {
					String voice;

					// ensure an =
					if (tok.readChar() != '=') {
						Log.e("Spread", "Expected '=' after VOICE!");
					}

					// read the voice
					voice = tok.readQuotedString();
					if ((voice == null) || (voice.length() <= 0)) {
						Log.e("Spread", "VOICE is null!");
					} else {
						slot.put("voiceFile", voice);
					}

					// and step onto the next line
					tok.skipLine();
				}

				// load the slot description
				if (language == null) {

					// read the description
					tok.skipPast("</h2>");

					slotDescription = tok.readSection();
					if (slotDescription != null) {
						slot.put("description", slotDescription);
					} else {
						Log.e("Spread", "Description is null on line "
								+ tok.getLine());
					}
				}
				((ArrayList) this.template.get("slotArray")).add(slot);
			}

			// advance to the next section
			tok.skipPast("<h2>");

			// expect to find the terminator
			line = tok.consumeOneOf("FOOTER");
			if (line != 0) {
				Log.e("Spread", "Expected 'FOOTER' on line " + tok.getLine());
			}

			// skip past the header
			tok.skipPast("</h2>");

			// read the footer HTML
			description = tok.readSection();
			if (description == null) {
				Log.e("Spread", "Can't find footer HTML!\n");
			} else {
				template.put("footer", description);
			}
		}
	}

	/**
	 * Builds the page for a slot: header, the slot title as <h3>, its description (empty if none),
	 * then the footer. Combined slots show their group's first slot. Out of range, the result is
	 * just "Invalid".
	 */
	public String getSlotHtml(int slotIndex) {

		String head = null;
		String foot = null;
		String slotDescription = null;

		if ((slotIndex < 0) || (slotIndex >= getSlotCount())) {
			head = "Invalid";
		} else {

			// if it's combined with a previous slot then snap back to the base
			while (isCombinedWithPrevious(slotIndex)) {
				slotIndex--;
			}
			slotDescription = getSlotDescription(slotIndex);
			if (slotDescription == null) {
				slotDescription = "";
			}
			head = (String) getValue("header");
			foot = (String) getValue("footer");
			head = head + "\n<h3>" + getSlotTitle(slotIndex) + "</h3>\n\n"
					+ slotDescription + foot;
		}
		return head;
	}

	/**
	 * -1 means no card has been set. Values below -1 make rendering and bounds skip the slot.
	 */
	public int getCardId(int slotIndex) {
		Integer slotValue;
		slotValue = (Integer) getSlotAttribute("cardID", slotIndex);
		return (slotValue != null) ? slotValue.intValue() : -1;
	}

	public String getShuffleInfo() {
		return (String) template.get("shuffleInfo");
	}

	public String getDescription() {
		return (String) getValue("description");
	}

	public boolean isReversed(int slotIndex) {
		Boolean reversed;
		reversed = (Boolean) getSlotAttribute("reversed", slotIndex);
		return (reversed != null) ? reversed.booleanValue() : false;
	}

	/**
	 * Here and in the other flag getters, an absent flag reads as false.
	 */
	public boolean isLocked() {
		Object object;
		object = getValue("locked");
		return (object != null) && ((Boolean) object).booleanValue();
	}

	public boolean isShowing(int slotIndex) {
		Boolean showing;
		showing = (Boolean) getSlotAttribute("showing", slotIndex);
		return (showing != null) ? showing.booleanValue() : false;
	}

	public float getAngle(int slotIndex) {
		Float angle;
		angle = (Float) getSlotAttribute("angle", slotIndex);
		return (angle != null) ? angle.floatValue() : 0.0f;
	}

	public boolean isPickCards() {
		Object object;
		object = getValue("pickCards");
		return (object != null) && ((Boolean) object).booleanValue();
	}

	public int getFixedPosition(int slotIndex) {
		Integer fixed;
		fixed = (Integer) getSlotAttribute("fixed", slotIndex);
		return (fixed != null) ? fixed.intValue() : -1;
	}

	public String getImage() {
		return (String) getValue("image");
	}

	/**
	 * Appends an empty save slot beyond the template. It gets default values until the setters
	 * fill it, and the new index is returned.
	 */
	public int addSlot() {
		ArrayList array;
		array = (ArrayList) saveData.get("slotArray");
		array.add(new HashMap());
		return array.size() - 1;
	}

	// return true if the position of this card is fixed
	public boolean isFixed(int slotIndex) {
		Integer fixed;
		fixed = (Integer) getSlotAttribute("fixed", slotIndex);
		return (fixed != null) && (fixed.intValue() >= 0);
	}

	// returns true if the slot is the significator
	public boolean isSignificator(int slotIndex) {
		Boolean flag;
		boolean result;
		flag = (Boolean) getSlotAttribute("significator", slotIndex);
		result = (flag != null) && flag.booleanValue();
		return result;
	}

	// return true if the slot is the card of the day
	public boolean isCardOfTheDay(int slotIndex) {
		Boolean result;
		result = (Boolean) getSlotAttribute("cardOfTheDay", slotIndex);
		return (result != null) && (result.booleanValue());
	}

	public boolean isCombine(int slotIndex) {
		Boolean flag;
		boolean result;
		flag = (Boolean) getSlotAttribute("combine", slotIndex);
		result = (flag != null) && flag.booleanValue();
		return result;
	}

	/**
	 * A slot is combined with the previous one when the previous slot carries the combine flag.
	 * Slot 0 never is.
	 */
	public boolean isCombinedWithPrevious(int slotIndex) {
		Boolean flag;
		boolean result;
		if (slotIndex > 0) {
			flag = (Boolean) getSlotAttribute("combine", slotIndex - 1);
			result = (flag != null) && flag.booleanValue();
		} else {
			result = false;
		}
		return result;
	}

	public boolean hasNumber(int slotIndex) {
		return (Integer) getSlotAttribute("number", slotIndex) != null;
	}

	public int getNumber(int slotIndex) {
		Integer number;
		int result;
		number = (Integer) getSlotAttribute("number", slotIndex);
		// Slots without a number value default to 1.
		result = (number != null) ? number.intValue() : 1;
		return result;
	}

	public String getRule(int slotIndex) {
		return (String) getSlotAttribute("rule", slotIndex);
	}

	public void setSlotShowing(boolean showing, int slotIndex) {
		((HashMap) ((ArrayList) saveData.get("slotArray")).get(slotIndex)).put(
				"showing", showing);
	}

	public int getSlotCount() {
		return ((ArrayList) saveData.get("slotArray")).size();
	}

	/**
	 * Returns "Invalid" out of range and "" when there is no description. Otherwise it wraps the
	 * description in header and footer, without a title, and without walking back over combined
	 * slots the way getSlotHtml does.
	 */
	public String getSlotDescriptionHtml(int slotIndex) {
		String slotDescription, formattedHtml = "Invalid";
		if ((slotIndex < 0) || (slotIndex >= getSlotCount())) {
		} else {
			slotDescription = getSlotDescription(slotIndex);
			if (slotDescription == null) {
				formattedHtml = "";
			} else {
				formattedHtml = (String) getValue("header");
				formattedHtml = formattedHtml.concat(slotDescription);
				formattedHtml = formattedHtml.concat((String) getValue("footer"));
			}

		}
		return formattedHtml;
	}

	public int getTemplateSlotCount() {
		return ((ArrayList) template.get("slotArray")).size();
	}

	// short descriptions may refer to another slot's description
	public String getSlotDescription(int slotIndex) {
		String description;
		int descChar;
		if ((slotIndex < 0) || (slotIndex >= getSlotCount())) {
			return "Invalid";
		}
		while (isCombinedWithPrevious(slotIndex)) {
			slotIndex--;
		}
		description = (String) getSlotAttribute("description",
				slotIndex);
		if ((description != null) && (description.length() > 0)
				&& (description.length() <= 8)) {
			for (descChar = 0; descChar < description.length(); descChar++) {
				if (description.charAt(descChar) == '@') {
					break;
				}
			}
			// The '@' must be followed by the digit of a slot number. When it is absent, descChar
			// equals the string length and this test fails.
			if ((descChar < description.length() - 1)
					&& Character.isDigit(description.charAt(descChar + 1))) {
				int index = description.charAt(descChar + 1) - '0';
				if ((index >= 0) && (index < getSlotCount())) {
					return (String) getSlotAttribute("description", index);
				}
			}
		}
		return description;
	}

	/**
	 * Puts the live save map into map, not a copy, so later changes to this spread also show
	 * there.
	 */
	public void saveInto(HashMap map) {
		map.put("spreadSave", saveData);
	}

	public void setSlotReversed(boolean reversed, int slotIndex) {
		((HashMap) ((ArrayList) saveData.get("slotArray")).get(slotIndex))
				.put("reversed", reversed);
	}

	/**
	 * Returns the union of the rotated card boxes of the drawn slots, in pixels, for a card of
	 * width x height. Horizontal extents are scaled by height because computeCardBounds already
	 * multiplies them by aspectRatio, while positions are scaled by width. If no slot qualifies,
	 * the result is an empty rect at the origin.
	 */
	public RectF computeBounds(int width, int height) {
		RectF rect;
		int cardId;
		float aspectRatio;
		RectF bounds;

		// Example: a 60 x 100 card gives aspectRatio 0.6. A slot at x=1, y=0 with angle 0 then
		// spans 22.5 to 97.5 across and -62.5 to 62.5 down.
		aspectRatio = (float) width / height;
		bounds = new RectF();
		rect = new RectF();

		PointF slotPos;
		slotPos = new PointF();
		boolean first = true;
		for (int index = 0; index < getSlotCount(); index++) {
			cardId = getCardId(index);
			if (cardId >= -1) {
				getSlotPosition(index, slotPos);
				computeCardBounds(rect, getAngle(index), aspectRatio);
				rect.left = rect.left * (float) height + slotPos.x
						* (float) width;
				rect.right = rect.right * (float) height + slotPos.x
						* (float) width;
				// Vertical extents are already in card heights, so the position is added before
				// the whole sum is scaled by height.
				rect.top = (rect.top + slotPos.y) * (float) height;
				rect.bottom = (rect.bottom + slotPos.y) * (float) height;
				// The first qualifying box seeds the bounds, so the origin is not forced into the
				// union.
				if (first) {
					bounds.set(rect);
					first = false;
				} else {
					bounds.union(rect);
				}
			}
		}
		return bounds;
	}

	public String getTitle() {
		return (String) template.get("title");
	}

}

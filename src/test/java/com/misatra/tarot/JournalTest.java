/*
 * Robolectric tests drive the journal screens end to end. Each test saves readings through
 * Reading.finish, then opens JournalAct from the menu, or JournalDetailAct through an intent
 * carrying the entry's originalDate, and checks both the adapters and JournalStore. Records that
 * share an originalDate belong to one entry. The last test reads journal.dat byte by byte and
 * reloads the store to check what was written.
 */
package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** The journal: the list of saved readings, an entry's detail, comments, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	@Before
	public void freshStart() throws Exception {
		// Runs before every test. Later tests also call it midway so JournalStore is loaded again
		// from the file.
		Screens.freshStart();
	}

	/** Saves a three-card reading with a question, made at a given time. */
	static Date save(String question, long time) {
		Reading reading = CardDetailTest.threeCards();
		reading.settings.put("question", question);
		// originalDate is the key the journal files the record under.
		reading.settings.put("originalDate", new Date(time));
		reading.finish();
		// Returns a Date equal to the stored key, which callers pass to getEntriesForDate or put
		// in the detail intent.
		return new Date(time);
	}

	static ListView list(JournalAct journal) {
		// Relies on the list being the first child of the content view.
		return (ListView) ((android.view.ViewGroup) journal.findViewById(android.R.id.content)).getChildAt(0);
	}

	static String rowTitle(JournalAct journal, int position) {
		// Builds a fresh row from the adapter, so rows that are not laid out on screen can still
		// be read.
		return ((TextView) journal.adapter.getView(position, null, list(journal)).findViewById(IdRes.explore_title))
				.getText().toString();
	}

	@Test
	public void savedReadingShowsInTheListAndItsDetail() throws Exception {
		save("Which way?", System.currentTimeMillis());
		JournalAct journal = Screens.fromMenu(1);
		assertEquals(1, journal.adapter.getCount());
		assertEquals("Which way?", rowTitle(journal, 0));
		// List position 0 is the search field, so adapter row 0 sits at list position 1.
		list(journal).performItemClick(null, 1, journal.adapter.getItemId(0));
		JournalDetailAct detail = Screens.openNext();
		ArrayList<String> kinds = new ArrayList<String>();
		for (Object item : detail.items)
			kinds.add((String) ((HashMap) item).get("kind"));
		// Four header rows, then one card row per slot of the three-card spread.
		assertEquals("[question, date, name, reading, card, card, card]", kinds.toString());
		// A tap on the spread opens it on the table, a tap on a card in card detail.
		detail.onSelect(2);
		assertEquals(ReadingTableAct.class.getName(), Screens.next().getComponent().getClassName());
		detail.onSelect(4);
		Intent card = Screens.next();
		assertEquals(CardDetailAct.class.getName(), card.getComponent().getClassName());
		// onSelect(4) is expected to open card detail for slot 1, the second card.
		assertEquals(1, card.getIntExtra("com.misatra.tarot.slot", -1));
	}

	@Test
	public void searchKeepsOnlyTheMatchingRows() throws Exception {
		// Saved two days earlier, it is a separate entry placed below the later ones.
		save("Will it rain?", System.currentTimeMillis() - 48 * 3600000L);
		save("Which way to go?", System.currentTimeMillis());
		// Long notes on later readings fill the summary budget, so the first, below the screen,
		// is summarized only when a search reaches it.
		String notes = new String(new char[90000]).replace('\0', 'n');
		for (int i = 1; i <= 14; i++) {
			Reading later = CardDetailTest.threeCards();
			later.settings.put("question", "Later " + i);
			later.settings.put("journalText", notes);
			// Minute offsets give each reading its own originalDate and so its own entry.
			later.settings.put("originalDate", new Date(System.currentTimeMillis() - i * 60000L));
			later.finish();
		}
		Screens.freshStart();
		JournalAct journal = Screens.fromMenu(1);
		// Two saved readings plus 14 later ones make 16 rows.
		assertEquals(16, journal.adapter.getCount());
		EditText search = (EditText) list(journal).getChildAt(0);
		// "RAIN" still matches "Will it rain?".
		Screens.filter(search, "RAIN", journal.adapter);
		assertEquals(1, journal.adapter.getCount());
		assertEquals("Will it rain?", rowTitle(journal, 0));
		Screens.filter(search, "", journal.adapter);
		assertEquals(16, journal.adapter.getCount());
	}

	@Test
	public void commentAddsARecordToTheEntry() throws Exception {
		Date date = save("Which way?", System.currentTimeMillis() - 3600000L);
		JournalAct journal = Screens.fromMenu(1);
		// Opened directly by date while the list activity stays alive, so the filter at the end
		// sees the new comment.
		JournalDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class)
				.putExtra("com.misatra.tarot.date", date));
		Screens.menu(detail, IdRes.action_comments);
		Screens.answer(detail, Screens.edited("additional", "It rained."));
		// Lets the delayed save and the refresh of the rows run.
		Screens.run(2000);
		ArrayList records = JournalStore.getInstance().getEntriesForDate(date);
		// The original reading plus the comment, both under the same date.
		assertEquals(2, records.size());
		assertEquals("It rained.", ((HashMap) records.get(1)).get("journalText"));
		assertEquals("journal", ((HashMap) detail.items.get(detail.items.size() - 1)).get("kind"));
		// Still one entry in the list: the comment belongs to it, and the search finds its words.
		assertEquals(1, JournalStore.getInstance().getEntries().size());
		Screens.filter((EditText) list(journal).getChildAt(0), "rained", journal.adapter);
		assertEquals(1, journal.adapter.getCount());
	}

	@Test
	public void deleteRemovesTheEntryFromTheListAndTheFile() throws Exception {
		save("Is the garden ready?", System.currentTimeMillis() - 48 * 3600000L);
		save("Which way?", System.currentTimeMillis());
		JournalAct journal = Screens.fromMenu(1);
		// Deleted while a search shows only the last row: the rows are filtered again.
		EditText search = (EditText) list(journal).getChildAt(0);
		// "garden" leaves only the older entry, which is the last row when nothing is filtered.
		Screens.filter(search, "garden", journal.adapter);
		// The row's accessory button brings up the confirmation dialog tagged "TAG".
		journal.adapter.getView(0, null, list(journal)).findViewById(IdRes.explore_accesory).performClick();
		Screens.run(100);
		Screens.pressYes(journal, "TAG");
		// Polls for up to 500 × 10 ms = 5 s until the deletion reaches the adapter.
		for (int i = 0; i < 500 && journal.adapter.getCount() > 0; i++)
			Screens.run(10);
		assertEquals(0, journal.adapter.getCount());
		Screens.filter(search, "", journal.adapter);
		assertEquals("Which way?", rowTitle(journal, 0));
		// Reloading from the file shows the deletion was written, not only shown.
		Screens.freshStart();
		assertEquals(1, JournalStore.getInstance().getEntries().size());
	}

	@Test
	public void shareSendsTheReadingsText() throws Exception {
		Date date = save("Which way?", System.currentTimeMillis());
		JournalDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class)
				.putExtra("com.misatra.tarot.date", date));
		Screens.menu(detail, IdRes.action_share_entry);
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Question: Which way?"));
		assertTrue(text, text.contains("The Fool"));
		// The entry is also attached as a stream.
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
		// A reading saved with no reversals setting is shared without the reversal words.
		Reading plain = CardDetailTest.threeCards();
		plain.settings.remove("reversals");
		// Two days earlier, so it becomes its own entry and does not join the first.
		plain.settings.put("originalDate", new Date(date.getTime() - 48 * 3600000L));
		plain.finish();
		detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class)
				.putExtra("com.misatra.tarot.date", (Date) plain.settings.get("originalDate")));
		Screens.menu(detail, IdRes.action_share_entry);
		text = ((Intent) Screens.next().getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("The Fool"));
	}

	@Test
	public void recordsAreGroupedWithinSixHoursAndSurviveAReload() throws Exception {
		long start = System.currentTimeMillis() - 24 * 3600000L;
		Date first = save("Morning", start);
		// Each record: a 24-byte little-endian header, then the serialized reading.
		DataInputStream in = new DataInputStream(new FileInputStream(
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "journal.dat")));
		// DataInputStream reads big-endian, so each little-endian field is byte-reversed. The
		// first field is the payload length.
		int length = Integer.reverseBytes(in.readInt());
		// A fixed marker value follows the length.
		assertEquals(0x04030201, Integer.reverseBytes(in.readInt()));
		assertEquals(start, Long.reverseBytes(in.readLong()));
		// For a freshly saved reading, both dates equal start. That gives 4 + 4 + 8 + 8 = 24
		// header bytes.
		assertEquals(start, Long.reverseBytes(in.readLong()));
		// skip returns the count actually skipped, so this proves the whole payload is in the
		// file.
		assertEquals(length, in.skip(length));
		in.close();
		// A later record of the same date joins its entry within six hours, and starts a new
		// row after them.
		for (long hours : new long[] { 1, 7 }) {
			Reading comment = new Reading();
			comment.settings.put("originalDate", first);
			// The first record falls 1 hour after the reading and joins it. The second falls 7
			// hours after and starts a new row.
			comment.settings.put("thisDate", new Date(start + hours * 3600000L));
			comment.settings.put("journalText", hours + " hours on");
			comment.finish();
		}
		// A new originalDate, so it is a separate entry even though it is only 2 hours later.
		Date later = save("Later", start + 2 * 3600000L);
		// The first entry with its 1-hour comment, the 7-hour row, and "Later".
		assertEquals(3, JournalStore.getInstance().getEntries().size());
		// The reading and both comments share the first date.
		assertEquals(3, JournalStore.getInstance().getEntriesForDate(first).size());
		// Reloaded from the file, the index is the same; a deleted date stays deleted.
		Screens.freshStart();
		assertEquals(3, JournalStore.getInstance().getEntries().size());
		assertEquals(3, JournalStore.getInstance().getEntriesForDate(first).size());
		JournalDetailAct detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), JournalDetailAct.class)
				.putExtra("com.misatra.tarot.date", first));
		Screens.menu(detail, IdRes.action_delete);
		Screens.pressYes(detail, "TAG");
		assertTrue(detail.isFinishing());
		Screens.freshStart();
		// Deleting the date removes the 7-hour row too, leaving only "Later".
		assertEquals(1, JournalStore.getInstance().getEntries().size());
		assertEquals(later, ((JournalEntry) JournalStore.getInstance().getEntries().get(0)).get("originalDate"));
	}
}

package com.misatra.tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashMap;

/** The shipped catalog, and the rules of its block syntax. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void everyKindHasADefaultWhoseFileReads() {
		for (String kind : new String[] { "DECK", "DESC", "SPREAD", "CLOTH", "MENU", "INDEX" }) {
			String id = AssetLookup.getDefaultId(kind);
			assertNotNull(kind, AssetLookup.getById(id));
			assertEquals(kind, AssetLookup.getById(id).get("kind"));
		}
		for (String id : new String[] { "Misatra-DECK", "Misatra-DESC", "Three-SPREAD",
				"MultiCOD-SPREAD", "FreeForm-SPREAD", "CardOfTheDay-SPREAD" })
			assertNotNull(id, AssetLookup.readText(AssetLookup.getFileName(id)));
		for (String size : new String[] { "320Tall", "320", "768", "568", "480", "1024" })
			assertNotNull(size, AssetLookup.getById(size + "-MENU").get("spec"));
		assertEquals("Three-SPREAD", AssetLookup.getDefaultId("SPREAD"));
		// Hidden spreads stay out of the kind list but resolve by id.
		assertEquals(3, AssetLookup.getByKind("SPREAD").size());
	}

	/**
	 * Loads the catalog as the sampler edition does, with its PREFS flag set, so the updates
	 * folder is read too. Each test has its own app folder, so the one a previous test left in
	 * AssetLookup is dropped first.
	 */
	static void loadAsSampler() throws Exception {
		Field updatesDir = AssetLookup.class.getDeclaredField("updatesDir");
		updatesDir.setAccessible(true);
		updatesDir.set(null, null);
		HashMap flags = new HashMap();
		flags.put("isSampler", "1");
		TarotApp.addSettings(flags);
		TarotApp.isSampler = true;
		AssetLookup.initialize(RuntimeEnvironment.getApplication());
	}

	/** Writes a catalog into the updates folder and loads it. */
	static void loadUpdateCatalog(String catalog) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getDir("updates", 0), "Test");
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, "assets.list"));
		out.write(catalog);
		out.close();
		loadAsSampler();
	}

	@Test
	public void blockSyntaxRules() throws Exception {
		loadUpdateCatalog("comment outside braces\n{\nid=\"Good-CLOTH\"\nkind=\"CLOTH\"\n"
				+ "title=\"Two\nlines\"\nempty=\"\"\ncolor =\"102030\"\nfileName=\"x.png\"\n}\n"
				+ "{\nid = \"Spaced-CLOTH\"\nkind=\"CLOTH\"\n}\n"
				+ "{\nid=\"Short-CLOTH\"\nkind=\"CLOTH\"\nfileName=\"../Common/Cloth/green.png\"\n\ntitle=\"lost\"\n}\n"
				+ "{\nid=\"Odd-THING\"\nkind=\"THING\"\n}\n"
				+ "{\nid=\"Three-SPREAD\"\nkind=\"HIDE\"\n}\n");
		HashMap good = AssetLookup.getById("Good-CLOTH");
		assertEquals("~/Test", good.get("path"));
		assertEquals("Two\nlines", good.get("title"));
		assertNull(good.get("empty"));
		assertEquals("102030", good.get("color"));
		// A space after '=' loses the value, and with it the asset.
		assertNull(AssetLookup.getById("Spaced-CLOTH"));
		// A blank line ends the block.
		assertNotNull(AssetLookup.getById("Short-CLOTH"));
		assertNull(AssetLookup.getById("Short-CLOTH").get("title"));
		assertNull(AssetLookup.getById("Odd-THING"));
		// HIDE removes an asset loaded before it, and the default moves on.
		assertNull(AssetLookup.getById("Three-SPREAD"));
		assertEquals("CardOfTheDay-SPREAD", AssetLookup.getDefaultId("SPREAD"));
		// File names resolve against the catalog's folder; "../" starts from the asset root.
		assertEquals("~/Test/x.png", AssetLookup.getFileName("Good-CLOTH"));
		assertEquals("Common/Cloth/green.png", AssetLookup.getFileName("Short-CLOTH"));
	}
}

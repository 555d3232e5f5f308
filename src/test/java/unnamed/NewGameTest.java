/*
 * Starts a new game from the main menu and checks where it lands: map 1 with the tutorial script
 * running and the hero flagged as in the tutorial. It also checks the hero's starting items in
 * hitTexts, and the two equipped entries, which slots point at in floatQueue, with the matching
 * weapon sprite.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void aNewGameOpensTheTutorialWithTheStartingItemsAndGear() throws Exception {
		MidletDriver.bootToMainMenu();
		// With the cursor still on the first menu entry, KEY_NUM5 starts the new game.
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitField();
		Hero hero = MidletDriver.hero();
		assertEquals(1, MidletDriver.levelInt("mapId"));
		assertNotNull("the tutorial script runs", MidletDriver.levelField("scriptCode"));
		assertTrue(hero.inTutorial);
		// Three of each starting item, stored as id and 1000 + count.
		assertEquals(new Vector<Object>(Arrays.asList("1", "1003", "4", "1003", "202", "1003")), hero.hitTexts);
		// Each slot holds an index into floatQueue; slot 0 resolves to id "23", which is why
		// weaponSprites[23] is expected below.
		assertEquals("23", hero.floatQueue.elementAt(hero.slots[0]));
		assertEquals("154", hero.floatQueue.elementAt(hero.slots[1]));
		assertEquals(((Sprite[]) MidletDriver.field(Level.class, "weaponSprites").get(null))[23], hero.weaponSprite);
	}
}

/*
 * Presses KEY_NUM2 twice and confirms in the main menu, confirms again at scene state 6, and at
 * state 7 checks the help pages. KEY_NUM8 turns forward and wraps from the last page to the first,
 * and KEY_NUM2 wraps back to the last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpPagesTest {
	@Test
	public void helpPagesTurnForwardAndWrapToTheFirst() throws Exception {
		MidletDriver.bootToMainMenu();
		MidletDriver.press(Canvas.KEY_NUM2);
		MidletDriver.press(Canvas.KEY_NUM2);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitSceneState(6);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitSceneState(7);
		// With 3 pages, the loop expects indices 1 and 2. The next press gives 0, and KEY_NUM2
		// from 0 gives 2.
		int pages = MidletDriver.sceneInt("pageCount");
		assertTrue(pages > 1);
		for (int page = 1; page < pages; ++page) {
			MidletDriver.press(Canvas.KEY_NUM8);
			assertEquals(page, MidletDriver.sceneInt("pageIndex"));
		}
		MidletDriver.press(Canvas.KEY_NUM8);
		assertEquals(0, MidletDriver.sceneInt("pageIndex"));
		MidletDriver.press(Canvas.KEY_NUM2);
		assertEquals(pages - 1, MidletDriver.sceneInt("pageIndex"));
	}
}

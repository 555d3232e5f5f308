/*
 * Boots to the main menu and selects its last entry, then checks that MIDletBridge no longer
 * reports this MIDlet as the current one.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void quitEndsTheMidlet() throws Exception {
		MidletDriver.bootToMainMenu();
		// Confirms the baseline, so the later assertNotSame can only pass because quitting ended
		// the MIDlet.
		assertSame(MidletDriver.midlet, MIDletBridge.getCurrentMIDlet());
		// Up from the first entry wraps to 退出游戏.
		MidletDriver.press(Canvas.KEY_NUM2);
		MidletDriver.press(Canvas.KEY_NUM5);
		assertNotSame(MidletDriver.midlet, MIDletBridge.getCurrentMIDlet());
	}
}

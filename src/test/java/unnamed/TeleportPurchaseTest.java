/*
 * Accepts the quest and goes out to the quest field, where hero.moveDir starts at 3 and counts the
 * teleport charges. The test teleports once per charge until none are left, then opens the
 * teleport screen again, which offers a purchase instead. PurchaseScreen is driven directly
 * through its resend command, and each send fails in the emulator. The charges stay at 0 and the
 * purchase result ends at 1. Timed polling loops of 30 seconds wait for map changes, messages and
 * screen switches that come later than the key presses causing them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import app.shop.PurchaseScreen;

public class TeleportPurchaseTest {
	@Test
	public void teleportsUseChargesAndTheOfferedPurchaseEndsUnpaid() throws Exception {
		MidletDriver.toTheQuestChoice();
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.awaitLevel("mode2", 1);
		MidletDriver.outToTheQuestField();
		Hero hero = MidletDriver.hero();
		assertEquals(3, hero.moveDir);

		// Each teleport dismisses the hint, confirms the map on offer and uses one charge.
		for (int charges = 3; charges > 0; --charges) {
			int map = MidletDriver.levelInt("mapId");
			openTeleport();
			assertTrue((Boolean) MidletDriver.levelField("showMoveHint"));
			MidletDriver.press(Canvas.KEY_NUM5);
			MidletDriver.press(Canvas.KEY_NUM5);
			assertEquals(charges - 1, hero.moveDir);
			// The wait ends when mapId changes or after 30 s; a timeout is not a failure here, so
			// a stuck teleport shows up in the assertions that follow.
			long end = System.currentTimeMillis() + 30000;
			while (MidletDriver.levelInt("mapId") == map && System.currentTimeMillis() < end)
				Thread.sleep(50);
			MidletDriver.awaitLevel("mode2", 1);
		}

		// With none left, the screen offers purchase 1; the emulator's SMS sends nothing.
		openTeleport();
		// With no charges left, opening the screen sets cancelRequested rather than showing the
		// move hint, and the left soft key starts the purchase.
		assertTrue((Boolean) MidletDriver.levelField("cancelRequested"));
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		long end = System.currentTimeMillis() + 30000;
		while (!"\u53d1\u9001\u5931\u8d25\uff01".equals(MidletDriver.levelField("message"))
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("\u53d1\u9001\u5931\u8d25\uff01", MidletDriver.levelField("message"));
		// A failed send grants nothing, so the charges stay at 0.
		assertEquals(0, hero.moveDir);

		// Resending shows the purchase form while the message goes out, and it fails again.
		PurchaseScreen purchase = (PurchaseScreen) MidletDriver.levelField("canvas");
		// The resend command is read from PurchaseScreen's private field so the test can fire it
		// without a key press; the Displayable argument is passed as null.
		purchase.commandAction((Command) MidletDriver.field(PurchaseScreen.class, "resendCommand").get(purchase), null);
		Display display = Display.getDisplay(MidletDriver.midlet);
		end = System.currentTimeMillis() + 30000;
		// Both conditions must hold: the display has left the game canvas for the purchase form,
		// and getResult has reached 1 after the second failed send.
		while ((display.getCurrent() == MidletDriver.canvas || purchase.getResult() != 1)
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("\u8d2d\u4e70\u63d0\u793a", display.getCurrent().getTitle());
		assertEquals(1, purchase.getResult());
	}

	/** Opens 瞬间移动, the game menu's fourth entry. */
	private static void openTeleport() throws Exception {
		// awaitFree comes before the soft key so that the press opens the game menu, seen as mode2
		// becoming 2.
		MidletDriver.awaitFree();
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.awaitLevel("mode2", 2);
		// Three presses down move from the first entry to the fourth; mode2 32 means the teleport
		// screen is up.
		for (int i = 0; i < 3; ++i)
			MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitLevel("mode2", 32);
	}
}

/*
 * Draws a projectile with sprites shared through Level: the flight animation while inFlight,
 * otherwise the impact animation unless slots[8] is -1, advancing whichever one is drawn on each
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor {
	public int[] slots = new int[9];
	public int x, y;
	AnimState flightAnim = new AnimState();
	AnimState impactAnim = new AnimState();

	public boolean inFlight;
	public int[] flightBox;
	public int[] impactBox;

	public final void draw(Graphics g) {
		if (inFlight) {
			Level.projectileSprite.draw(g, x, y, false, false, flightAnim.state[0]);
			flightAnim.advance(Level.projectileSprite);
		} else {
			if (slots[8] != -1) {
				Level.impactSprite.draw(g, x, y, false, false, impactAnim.state[0]);
				impactAnim.advance(Level.impactSprite);
			}
		}
	}
}

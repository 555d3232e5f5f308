package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Only one of its two sprites is drawn per frame, and each animation advances only on the frames
 * it is drawn.
 */
public final class Actor {
	public int[] slots = new int[9];
	public int x, y;
	AnimState topAnim = new AnimState();
	AnimState bottomAnim = new AnimState();

	public boolean visible;
	public int[] topFrame;
	public int[] bottomFrame;

	public final void draw(Graphics g) {
		if (visible) {
			Level.projectileSprite.draw(g, x, y, false, false, topAnim.state[0]);
			topAnim.advance(Level.projectileSprite);
		} else {
			// A value of -1 in slot 8 hides the bottom sprite entirely.
			if (slots[8] != -1) {
				Level.impactSprite.draw(g, x, y, false, false, bottomAnim.state[0]);
				bottomAnim.advance(Level.impactSprite);
			}
		}
	}
}

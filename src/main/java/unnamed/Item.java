package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A search point or a pickup lying on one map. props holds: [1] and [2] the world position of its
 * tile's top-left corner, [3] the map it lies on, [4] 0 until it has been searched, then 1. It is
 * alive, and drawn, only while its map is the current one. Level.itemSprites draws it with
 * sequence props[4].
 */
public final class Item {
	public int[] props = new int[5];
	public boolean alive;
	public int x, y;
	AnimState anim = new AnimState();

	/**
	 * Runs on every tick with the current map.
	 */
	public final void update(int mapId) {
		setMap(mapId);
		anim.setAnimation(props[4], Level.itemSprites);
	}

	/**
	 * Runs on every map change, before the new map is loaded.
	 */
	public final void setMap(int mapId) {
		alive = props[3] == mapId;
	}

	public final void draw(Graphics g) {
		if (!alive)
			return;

		Level.itemSprites.draw(g, x, y, false, false, anim.state[0]);

		if (!Level.paused)
			anim.advance(Level.itemSprites);
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster, or on map 0 a villager. props holds: [0] type, the index into Level.monsterSprites (below 7
 * a villager), [1] level, [2] and [3] world position, [4] hit points, [5] attack, [6] defence, [7]
 * step in pixels, [8] direction (0 up, 1 down, 2 left, 3 right), [9] action (0 idle, 1 walk, 2
 * attack, 3 hurt, 4 stunned, 5 dead), [10] stun ticks, [11] experience. Level moves the monster
 * and picks its actions; this class only keeps its animation and boxes in step with props.
 */
public final class Monster {
	public byte id;
	public int[] props = new int[12];
	public boolean alive;
	public int x, y;
	AnimState anim = new AnimState();
	public int[] bodyBox;
	public int[] attackBox;

	public byte radius;
	public byte attackRange;
	public byte chaseRange;
	public byte aiState;
	public byte aiTimer;
	public boolean blocked;
	public byte velocityX, velocityY;

	public String damageText;
	public byte damageTimer;
	public byte damageStep;
	public byte damageRise;
	public boolean critical;
	private boolean flipped;

	public Monster(byte id) {
		this.id = id;
	}

	/**
	 * Sequences are indexed as action + row * 6. Like Hero.applyFacing, direction 3 reuses the
	 * direction-2 row drawn mirrored, and this sets the mirroring that draw uses.
	 */
	public final int animRow(int dir) {
		if (dir == 3) {
			flipped = true;
			return 2;
		} else {
			flipped = false;
		}
		return dir;
	}

	/**
	 * Follows props[9] and props[8] with the animation and both boxes, mirrored with the frame. A
	 * monster whose hit points are gone is no longer alive once its death action has played
	 * through; nothing else clears alive.
	 */
	public final void update() {
		Sprite sprite = Level.monsterSprites[props[0]];

		int seq = props[9] + animRow(props[8]) * 6;

		anim.setAnimation(seq, sprite);

		bodyBox = sprite.getBodyRect(sprite.getFrame(seq, anim.state[2]));
		attackBox = sprite.getHitRect(sprite.getFrame(seq, anim.state[2]));

		if (flipped) {
			bodyBox[0] = -bodyBox[0] - bodyBox[2];
			attackBox[0] = -attackBox[0] - attackBox[2];
		}

		// Villagers keep their hit points at 0 and may use action 5 as their own sequence, so only
		// types from 7 up can die.
		if (props[0] >= 7 && props[4] == 0 && props[9] == 5 && anim.state[4] == 1)
			alive = false;
	}

	/**
	 * The animation advances only on the frames the monster is drawn, so a death off screen is
	 * not finished until it comes into view.
	 */
	public final void draw(Graphics g) {
		if (!alive)
			return;

		Level.monsterSprites[props[0]].draw(g, x, y, flipped, false, anim.state[0]);

		if (!Level.paused)
			anim.advance(Level.monsterSprites[props[0]]);
	}

	/**
	 * Called after Level has rewritten props. The animation starts over on the action and
	 * direction now in props, even when the sequence is the same as before.
	 */
	public final void reset() {
		anim.state[1] = -1;
		update();
	}
}

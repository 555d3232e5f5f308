/*
 * Player character that loads its body and recovery sprites, keeps numeric stats in one array and
 * turns the action code in stats[14] and the facing in stats[13] into animation sequences for its
 * body, weapon and effect sprites. update runs each tick: it selects sequences, recomputes the
 * body and hit rectangles, mirroring them for facing 3, and drains stats[4] from the walk, attack
 * and hit counters. draw layers weapon and effect behind or in front of the body depending on
 * facing, advances animations unless the level is paused, and shows rising numbers. levelUp raises
 * the counter in stats[18], capped at 99, by spending stats[19] against the threshold in
 * stats[20]. weaponSprite is not loaded here and has to be assigned before update or draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero {
	/**
	 * Twenty-two values read by index; 14 is the action code and 13 the facing used by update and
	 * draw, and 4 is drained by update and capped by 5 when it grows.
	 */
	public int[] stats;
	public int x, y;
	Sprite bodySprite;
	AnimState bodyAnim;
	Sprite weaponSprite;
	AnimState weaponAnim;

	Sprite effectSprite;
	AnimState effectAnim;
	private Sprite recoverySprite;
	private AnimState recoveryAnim;
	/**
	 * Four entries, each -1 when empty.
	 */
	public short[] slots;

	public boolean visible, questCompleted;
	public short state;
	public int[] hitBox;
	public int[] bodyBox;

	Vector hitTexts;
	Vector storage;
	Vector floatQueue;
	Vector gearSkillIds;

	public int quickSlot;
	/**
	 * Rising text is shown while textTimer is above 0, moving by textSpeed each frame while
	 * textSpeed halves.
	 */
	public byte textTimer;
	public byte textSpeed;
	public byte textOffset;
	public String text;
	public boolean textBig;
	/**
	 * update compares these three counters with their periods and drains stats[4] by one plus the
	 * matching drain.
	 */
	public int walkSteps;
	public int attackCount;
	public int hitsTaken;
	public int walkPeriod;
	public int attackPeriod;
	public int hitPeriod;
	public int walkDrain;
	public int attackDrain;
	public int hitDrain;
	/**
	 * When set, update clears the three counters and skips draining.
	 */
	public boolean stopped;
	public boolean textRight;
	public int frameCounter;

	public boolean skillPending;
	public int defenceBonus;
	public int attackBonus;
	public boolean rewardCollected;
	public byte moveDir;

	public boolean returnDeclined;
	public byte speedX, speedY;
	public boolean inTutorial;
	public boolean hidden;
	public boolean purchased, doubleDrop, noDrops;
	/**
	 * Set as a side effect of applyFacing and used to mirror both drawing and rectangles.
	 */
	private boolean flipped;

	public Hero() {
		init();
	}

	private void init() {
		// Any exception, such as a missing resource, is printed and leaves the later fields unset.
		try {
			stats = new int[22];
			slots = new short[4];

			for (int i = 0; i < slots.length; i++)
				slots[i] = -1;

			hidden = false;

			walkSteps = 0;
			attackCount = 0;
			hitsTaken = 0;
			walkPeriod = 0;
			attackPeriod = 0;
			hitPeriod = 0;
			walkDrain = 0;
			attackDrain = 0;
			hitDrain = 0;
			stopped = false;
			quickSlot = -1;
			hitTexts = new Vector();
			floatQueue  = new Vector();
			gearSkillIds  = new Vector();
			storage = new Vector();
			effectSprite = new Sprite();
			bodyAnim = new AnimState();
			weaponAnim = new AnimState();
			effectAnim = new AnimState();
			recoveryAnim = new AnimState();
			bodySprite = new Sprite();
			bodySprite.load(Renderer.loadImage("/res/hero.png"), new DataInputStream(
					this.getClass().getResourceAsStream("/res/a/hero.dat")));

			// All stats are still 0 here, so facing 0 and action 0 pick body sequence 0, step 0,
			// and flipped stays false.
			bodyBox = bodySprite.getBodyRect(bodySprite.getFrame(
					stats[14] + (applyFacing(stats[13]) << 4),
					bodyAnim.state[2]));

			recoverySprite = new Sprite();
			recoverySprite.load(Renderer.loadImage("/res/recoveryEff.png"),
					new DataInputStream(this.getClass().getResourceAsStream(
							"/res/a/recoveryEff.dat")));

			stats[2] = 100;
			stats[3] = 100;
			stats[4] = 200;
			stats[5] = 200;
			stats[6] = 0;
			stats[7] = 0;
			stats[8] = 0;
			stats[9] = 0;
			stats[10] = 0;
			stats[11] = 0;
			stats[12] = 6;
			// Facing becomes 1 only after the body rectangle above was taken with facing 0.
			stats[13] = 1;
			stats[14] = 0;
			stats[16] = 0;
			stats[17] = 4;
			stats[18] = 1;
			stats[19] = 0;
			stats[20] = 100;
			stats[21] = 0;
			state = 0;
			visible = false;
			questCompleted = true;
			rewardCollected = false;
			moveDir = 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void update() {
		// Body sequence is action + (facing << 4), giving 16 per facing, and facing 3 reuses
		// facing 2 mirrored. Example: action 2 with facing 3 gives 2 + (2 << 4) = 34 with flipped
		// set.
		if (stats[14] == 0) {
			bodyAnim.setAnimation(applyFacing(stats[13]) << 4, bodySprite);
			// Weapon sprites hold three facing blocks of (length - 2) / 3 sequences, and actions
			// pick an offset inside the block. Example: with 17 sequences a block is 5, so action
			// 9 facing 1 uses 4 + 5 = 9.
			weaponAnim.setAnimation(
					applyFacing(stats[13]) * ((weaponSprite.sequences.length - 2) / 3),
					weaponSprite);
			// Actions 0, 1, 15 and 48 put the effect on its last sequence, outside the facing
			// blocks of (length - 1) / 3 that actions 2 to 7 and 9 to 14 use.
			effectAnim.setAnimation(effectSprite.sequences.length - 1, effectSprite);
		} else if (stats[14] == 1) {
			bodyAnim.setAnimation(1 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					1 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim.setAnimation(effectSprite.sequences.length - 1, effectSprite);
		} else if (stats[14] == 2) {
			bodyAnim.setAnimation(2 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 3) {
			bodyAnim.setAnimation(3 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 4) {
			bodyAnim.setAnimation(4 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 5) {
			bodyAnim.setAnimation(5 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 6) {
			bodyAnim.setAnimation(6 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 7) {
			bodyAnim.setAnimation(7 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					3 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(0 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 8) {
			// Action 8 changes only the body; weapon and effect keep their earlier sequences, and
			// draw skips them for this action.
			bodyAnim.setAnimation(8 + (applyFacing(stats[13]) << 4), bodySprite);
		} else if (stats[14] == 9) {
			bodyAnim.setAnimation(9 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 10) {
			bodyAnim
					.setAnimation(10 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 11) {
			bodyAnim
					.setAnimation(11 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 12) {
			bodyAnim
					.setAnimation(12 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 13) {
			bodyAnim
					.setAnimation(13 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 14) {
			bodyAnim
					.setAnimation(14 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					4 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim
					.setAnimation(1 + applyFacing(stats[13])
							* ((effectSprite.sequences.length - 1) / 3), effectSprite);
		} else if (stats[14] == 15) {
			bodyAnim
					.setAnimation(15 + (applyFacing(stats[13]) << 4), bodySprite);
			weaponAnim.setAnimation(
					2 + applyFacing(stats[13])
							* ((weaponSprite.sequences.length - 2) / 3), weaponSprite);
			effectAnim.setAnimation(effectSprite.sequences.length - 1, effectSprite);
		} else if (stats[14] == 48) {
			// Actions 48 to 51 use the body sequence number as is, with no facing offset, and
			// clear flipped because applyFacing is not called for them.
			bodyAnim.setAnimation(48, bodySprite);
			weaponAnim.setAnimation(weaponSprite.sequences.length - 2, weaponSprite);
			effectAnim.setAnimation(effectSprite.sequences.length - 1, effectSprite);

			flipped = false;
		} else if (stats[14] == 49) {
			bodyAnim.setAnimation(49, bodySprite);

			flipped = false;
		} else if (stats[14] == 50) {
			bodyAnim.setAnimation(50, bodySprite);

			flipped = false;
		} else if (stats[14] == 51) {
			bodyAnim.setAnimation(51, bodySprite);

			flipped = false;
		}
		// Rectangles follow the body step now shown; the else branch calls applyFacing again,
		// which sets flipped for the mirroring below.
		if (stats[14] == 48 || stats[14] == 49 || stats[14] == 50
				|| stats[14] == 51)
			bodyBox = bodySprite.getBodyRect(bodySprite.getFrame(stats[14],
					bodyAnim.state[2]));
		else
			bodyBox = bodySprite.getBodyRect(bodySprite.getFrame(
					stats[14] + (applyFacing(stats[13]) << 4),
					bodyAnim.state[2]));

		// The hit rectangle comes from the weapon's current sequence and step.
		hitBox = weaponSprite.getHitRect(weaponSprite.getFrame(weaponAnim.state[1],
				weaponAnim.state[2]));

		// Mirrors a rectangle about x: left 5 with width 10 becomes -5 - 10 = -15.
		if (flipped) {
			bodyBox[0] = -bodyBox[0] - bodyBox[2];
			hitBox[0] = -hitBox[0] - hitBox[2];
		}

		if (stopped) {
			walkSteps = 0;
			attackCount = 0;
			hitsTaken = 0;
			return;
		}

		// Drains stats[4] once every 30 + walkPeriod ticks of walkSteps. For example, with
		// walkDrain 2 that is 3 points; a negative damage heals, capped at stats[5].
		if (walkSteps != 0 && walkSteps % (30 + this.walkPeriod) == 0) {
			stats[4] -= 1 + walkDrain;

			if (stats[4] > stats[5])
				stats[4] = stats[5];
			walkSteps = 0;
		}

		// Attack and hit drains fire every 1 + period events and have no upper cap; with
		// attackPeriod 0 every attack costs 1 + attackDrain.
		if (attackCount != 0 && attackCount % (1 + this.attackPeriod) == 0) {
			stats[4] -= 1 + attackDrain;
			attackCount = 0;
		}

		if (hitsTaken != 0 && hitsTaken % (1 + this.hitPeriod) == 0) {
			stats[4] -= 1 + hitDrain;
			hitsTaken = 0;
		}

		// stats[4] never ends below 0 after the drains.
		if (stats[4] < 0)
			stats[4] = 0;
	}

	/**
	 * Returns the facing used for sequence lookup, turning 3 into 2 and setting flipped, while any
	 * other value clears flipped; the last call before drawing therefore decides the mirroring.
	 */
	public final int applyFacing(int facing) {
		if (facing == 3) {
			flipped = true;
			return 2;
		} else {
			flipped = false;
		}
		return facing;
	}

	public final void draw(Graphics g) {
		// Once action 48's sequence has wrapped, the body holds its last frame and no sprite
		// animation advances.
		if (stats[14] == 48 && bodyAnim.state[4] == 1) {
			bodySprite.draw(g, x, y, flipped, false,
					bodySprite.getFrame(stats[14], bodySprite.frameCounts[stats[14]] - 1));
		} else {
			if (stats[14] != 8 && stats[14] != 49 && stats[14] != 50 && stats[14] != 51) {
				// Facing 0 draws weapon and effect before the body, so they sit behind it; other
				// facings draw them after, on top.
				if (stats[13] == 0) {
					weaponSprite.draw(g, x, y, this.flipped, false,
							weaponAnim.state[0]);
					effectSprite.draw(g, x, y, this.flipped, false,
							effectAnim.state[0]);

					// A paused level still draws every layer but freezes their animations.
					if (!Level.paused) {
						effectAnim.advance(effectSprite);
						weaponAnim.advance(weaponSprite);
					}
				}
			}

			bodySprite.draw(g, x, y, flipped, false, bodyAnim.state[0]);

			if (!Level.paused)
				bodyAnim.advance(bodySprite);

			if (stats[14] != 8 && stats[14] != 49 && stats[14] != 50 && stats[14] != 51) {
				if (stats[13] != 0) {
					weaponSprite.draw(g, x, y, this.flipped, false,
							weaponAnim.state[0]);
					effectSprite.draw(g, x, y, this.flipped, false,
							effectAnim.state[0]);

					if (!Level.paused) {
						weaponAnim.advance(weaponSprite);
						effectAnim.advance(effectSprite);
					}
				}
			}
		}

		String text = this.text;
		boolean big = this.textBig;

		Graphics graphics = g;
		Hero hero = this;
		{
			// Offset grows by textSpeed before it halves, so a starting speed of 8 moves the text
			// 8, 4, 2 and 1 pixels, 15 in all, then stops.
			if (hero.textTimer > 0) {
				hero.textOffset += hero.textSpeed;

				if (hero.textRight) {
					Renderer.drawText(graphics, Level.uiImages[14], Level.effectFontChars, text, hero.x,
							hero.y - 24 - hero.textOffset, 1, 2);
				} else {
					// Text not starting with '-' also plays the recovery animation; text must be
					// non-empty here since its first character is read.
					if (text.charAt(0) != '-') {
						hero.recoverySprite.draw(graphics, hero.x, hero.y, false,
								false, hero.recoveryAnim.state[0]);
						hero.recoveryAnim.advance(hero.recoverySprite);
					}

					// Big text uses image 4 with minus digits for a leading '-', otherwise image 5
					// with plus digits; small text always uses image 6 with plus digits.
					if (big) {
						Renderer.drawText(graphics,
								Level.uiImages[text.charAt(0) == '-' ? 4 : 5],
								text.charAt(0) == '-' ? Level.minusDigitChars : Level.plusDigitChars, text,
								hero.x, hero.y - 24 - hero.textOffset, 1, 2);
					} else {
						Renderer.drawText(graphics, Level.uiImages[6], Level.plusDigitChars, text, hero.x,
								hero.y - 24 - hero.textOffset, 1, 2);
					}
				}

				hero.textSpeed /= 2;
				hero.textTimer--;
			}
		}
	}

	/**
	 * force levels up without spending stats[19]; otherwise stats[19] must reach stats[20]. Level
	 * 99 refuses both.
	 */
	public final boolean levelUp(boolean force) {
		if (force && stats[18] == 99)
			return false;
		else if (!force && (stats[19] < stats[20] || stats[18] == 99))
			return false;

		// Repeats while what is left of stats[19] still covers the new threshold. Example: 250
		// against 100 goes up a level leaving 150 and a threshold of 112, goes up again leaving 38
		// and a threshold of 126, then stops.
		do {
			stats[18]++;
			// Adds 5 percent with integer truncation and refills stats[2] and stats[4]: 100
			// becomes 105, then 110.
			stats[3] += stats[3] * 5 / 100;
			stats[2] = stats[3];
			stats[4] = stats[5];

			if (stats[18] != 99) {
				if (!force)
					stats[19] -= stats[20];

				// Threshold grows by an eighth, truncated: 100 becomes 112, then 126.
				stats[20] += stats[20] / 8;
			} else {
				// At the cap, stats[19] is pinned to the threshold and the loop ends at once.
				stats[19] = stats[20];
				return true;
			}

		} while (stats[20] <= stats[19]);

		return true;
	}
}

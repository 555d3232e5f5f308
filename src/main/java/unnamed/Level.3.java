package unnamed;

import app.shop.PurchaseScreen;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Level {
	private PurchaseScreen canvas;
	private String title = "";
	private int mode2, frameCount, cameraY, cursorRow, cursorCol;
	private byte menuIndex, menuIndex2, fadeLevel;
	private String[] menuItems2 = {
			"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9",
			"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"
	};
	private byte pageIndex2;
	private int offsetX, offsetY;
	private int attack, cursorX, tileWidth, tileHeight;
	private boolean[] flags;
	private short[][][] mapLayers;
	private byte[][] choiceTable;
	private int mapId;
	private byte[] levelExp;
	private ItemSlot[] effectSprites;
	public static Sprite[] sprites;
	private static Sprite[] spriteCache;
	private static String[] resourceFiles = { "pMenu.dat", "mapMini.dat" };
	private static Sprite[] detailSprites;
	public static Sprite panelSprite, iconSprite;
	public static Image[] images;
	public static String digitChars2 = "0123456789-";
	public static String signedDigitChars = "0123456789+";
	public static String upgradeLabel = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
	private GameData player;
	private int pendingOffset;
	private Monster[] monsters;
	private ItemSlot[] effects;
	private byte messageType;
	private String message;
	private boolean hasMessage, busy;
	private Vector bagLines;
	private short dialogBoxX, dialogBoxY;
	private int listStart, listRow, charRevealCount, listLength;
	private long lastTick;
	private byte bumpDirection;
	private boolean bonusUnlocked;
	private int[][] equipTable;
	private int[][] weaponTable2;
	private short[] questData;
	private byte animCount;
	private int bgmId;
	private byte cursorSlot;
	public static boolean paused;
	private int fillColor;
	private byte effectVolume;
	private int backgroundColor;
	private short[] cursorPos;
	private byte[] animSequence;
	private byte animIndex;
	private String statusText;
	private byte phase, craftState;
	private String yesLabel, noLabel;
	public static int action;
	private static Actor[] effects2;
	private long lastTickMillis, elapsedMillis;
	private Image[] scriptImages;
	private short[][] effectFrames;
	private short[][] scriptCode;
	private String[] effectNames;
	private byte[] effectTypes;
	private short effectX, scriptTick;
	private boolean fadingOut, fadingIn, flashing;
	private byte effectLayer, effectAlpha, effectScale;

	/**
	 * per-frame step, dispatched on mode2; mode 1 is the playing field and the others only run the
	 * menu, message and loading states they belong to
	 */
	public final void update() throws IOException, InterruptedException {
		short count;
		int pos, entry, bufIdx, mi;
		Level level = this;
		switch (level.mode2) {
			case 1:
				out: {
					// a script row reads [0] tick, [1] opcode, [2..] arguments; at most one row
					// runs per tick, so two rows with the same tick run on consecutive ticks
					if (level.scriptCode != null) {
						// run the script command scheduled for the current tick
						if (level.scriptCode[level.effectX][0] == level.scriptTick) {
							pos = 1;
							switch (level.scriptCode[level.effectX][1]) {
								case 0:
									level.mapId = level.scriptCode[level.effectX][2];
									level.loadTiles(level.scriptCode[level.effectX][2]);
									// map 0 uses track 1 and maps 1 to 6 use track 2; other maps
									// leave the music as it is, and the track is only stopped when
									// it differs
									if (level.mapId == 0) {
										if (!Utils.soundOff)
											level.bgmId = 1;
										if (Utils.music.track != 1)
											Utils.music.stop();
										Utils.music.play(1, -1);
									} else if (level.mapId <= 6) {
										if (!Utils.soundOff)
											level.bgmId = 2;
										if (Utils.music.track != 2)
											Utils.music.stop();
										Utils.music.play(2, -1);
									}
									break;
								case 2:
									pos++;
									count = level.scriptCode[level.effectX][pos++];
									// each spawn triple is cast to byte, so values outside
									// -128..127 wrap before loadSpawns sees them
									short[] grid = new short[count * 3];
									bufIdx = 0;
									for (entry = 0; entry < count; entry++) {
										grid[bufIdx] = (byte) level.scriptCode[level.effectX][pos];
										grid[bufIdx + 1] = (byte) level.scriptCode[level.effectX][pos + 1];
										grid[bufIdx + 2] = (byte) level.scriptCode[level.effectX][pos + 2];
										bufIdx += 3;
										pos += 3;
									}
									level.loadSpawns(grid);
									// the row must hold six shorts per monster that loadSpawns
									// created (tile x, tile y, pixel x, pixel y, state 8, state
									// 9), or this reads past its end
									for (mi = 0; mi < level.monsters.length; mi++) {
										// pixel position is tile times tile size plus offset, e.g.
										// tile 3, tileWidth 16, offset 5 gives 53
										level.monsters[mi].state[2] = level.scriptCode[level.effectX][pos]
												* level.tileWidth + level.scriptCode[level.effectX][pos + 2];
										level.monsters[mi].state[3] = level.scriptCode[level.effectX][pos + 1]
												* level.tileHeight + level.scriptCode[level.effectX][pos + 3];
										level.monsters[mi].state[8] = level.scriptCode[level.effectX][pos + 4];
										level.monsters[mi].state[9] = level.scriptCode[level.effectX][pos + 5];
										level.monsters[mi].state[7] = 4;
										level.monsters[mi].state[4] = 100;
										level.monsters[mi].state[5] = 0;
										level.monsters[mi].state[6] = 0;
										pos += 6;
									}
									break;
								case 3:
									level.player.state[0] = level.scriptCode[level.effectX][2] * level.tileWidth
											+ level.scriptCode[level.effectX][4];
									level.player.state[1] = level.scriptCode[level.effectX][3] * level.tileHeight
											+ level.scriptCode[level.effectX][5];
									level.player.state[13] = level.scriptCode[level.effectX][6];
									level.player.state[14] = level.scriptCode[level.effectX][7];
									break;
								case 6:
									// starting a fade-out cancels any fade-in; the fade-out starts
									// at 20 and a fade-in at 0, and argument 0 picks black,
									// anything else white
									if (level.fadingIn)
										level.fadingIn = false;
									level.fadingOut = true;
									level.fillColor = level.scriptCode[level.effectX][2] == 0 ? 0 : 0xffffff;
									level.effectVolume = 20;
									break;
								case 7:
									level.fadingIn = true;
									level.fillColor = level.scriptCode[level.effectX][2] == 0 ? 0 : 0xffffff;
									level.effectVolume = 0;
									break;
								case 8:
									level.flashing = true;
									level.effectAlpha = (byte) level.scriptCode[level.effectX][2];
									level.effectLayer = 1;
									break;
								case 11:
									// leaves the labelled block, so effectX is not advanced and no
									// movement step runs on this tick
									level.clearScript();
									level.cursorRow = level.player.state[0];
									level.cursorCol = level.player.state[1];
									if (level.effectScale == 3) {
										level.player.scriptMode = false;
										level.scriptImages = null;
										level.effectFrames = null;
									}
									break out;
								case 12:
									level.busy = true;
									// a dialog sets busy, which freezes script movement and the
									// tick counter until it is cleared
									level.bagLines = Utils.wrapText(
											level.effectNames[level.scriptCode[level.effectX][2]],
											230, GameCanvas.font);
									level.craftState = level.effectTypes[level.scriptCode[level.effectX][2]];
									level.listStart = 0;
									level.listRow = 1;
									level.charRevealCount = 1;
									// shows up to four lines, e.g. 3 lines give 3, 4 or more give
									// 4, and no lines give 0
									level.listLength = level.listStart + 4 > level.bagLines.size()
											? level.bagLines.size() % 4 : 4;
									if (level.effectTypes[level.scriptCode[level.effectX][2]] == -1) {
										level.dialogBoxX = 80;
										level.dialogBoxY = 157;
									}
									break;
								case 15:
									level.cursorRow = level.scriptCode[level.effectX][2] * level.tileWidth
											+ level.scriptCode[level.effectX][4];
									level.cursorCol = level.scriptCode[level.effectX][3] * level.tileHeight
											+ level.scriptCode[level.effectX][5];
									break;
								case 16:
									level.menuIndex = (byte) level.scriptCode[level.effectX][2];
									level.menuIndex2 = (byte) level.scriptCode[level.effectX][3];
									break;
								case 17:
									level.player.velocityX = (byte) level.scriptCode[level.effectX][2];
									level.player.velocityY = (byte) level.scriptCode[level.effectX][3];
									if (level.player.velocityX == 0 && level.player.velocityY == 0)
										level.player.state[14] = 0;
									break;
								case 18:
									pos++;
									// every frame is switched off first, so only the frames listed
									// in this row stay active
									for (bufIdx = 0; bufIdx < level.effectFrames.length; bufIdx++)
										level.effectFrames[bufIdx][0] = 0;
									count = level.scriptCode[level.effectX][pos++];
									for (bufIdx = 0; bufIdx < count; bufIdx++) {
										level.effectFrames[level.scriptCode[level.effectX][pos]][0] = 1;
										// a negative coordinate is kept as a raw value; zero or
										// more is a tile index plus the offset two places further
										// on
										level.effectFrames[level.scriptCode[level.effectX][pos]][1] = level.scriptCode[level.effectX][pos
												+ 1] < 0
												? level.scriptCode[level.effectX][pos + 1]
												: (short) (level.scriptCode[level.effectX][pos + 1] * level.tileWidth
														+ level.scriptCode[level.effectX][pos + 3]);
										level.effectFrames[level.scriptCode[level.effectX][pos]][2] = level.scriptCode[level.effectX][pos
												+ 2] < 0
												? level.scriptCode[level.effectX][pos + 2]
												: (short) (level.scriptCode[level.effectX][pos + 2] * level.tileHeight
														+ level.scriptCode[level.effectX][pos + 4]);
										// each listed frame uses five shorts: frame index, x, y, x
										// offset, y offset
										pos += 5;
									}
									break;
								case 19:
									// groups of three from index 2: monster index, state 8, state
									// 9; the row length must be 2 plus a multiple of 3
									for (bufIdx = 2; bufIdx < level.scriptCode[level.effectX].length; bufIdx += 3) {
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[8] = level.scriptCode[level.effectX][bufIdx
												+ 1];
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[9] = level.scriptCode[level.effectX][bufIdx
												+ 2];
									}
									break;
								case 20:
									level.player.state[13] = level.scriptCode[level.effectX][2];
									level.player.state[14] = level.scriptCode[level.effectX][3];
									break;
								case 21:
									// monsters become null here; the per-tick loops check for
									// null, but opcodes 19, 22 and 23 run afterwards would throw
									level.monsters = null;
									sprites = null;
									break;
								case 22:
									level.monsters[level.scriptCode[level.effectX][2]].velocityX = (byte) level.scriptCode[level.effectX][3];
									level.monsters[level.scriptCode[level.effectX][2]].velocityY = (byte) level.scriptCode[level.effectX][4];
									if (level.monsters[level.scriptCode[level.effectX][2]].velocityX == 0
											&& level.monsters[level.scriptCode[level.effectX][2]].velocityY == 0)
										level.monsters[level.scriptCode[level.effectX][2]].state[9] = 0;
									break;
								case 23:
									// groups of seven: monster index, tile x, tile y, pixel x,
									// pixel y, state 8, state 9
									for (bufIdx = 2; bufIdx < level.scriptCode[level.effectX].length; bufIdx += 7) {
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[2] = level.scriptCode[level.effectX][bufIdx
												+ 1]
												* level.tileWidth
												+ level.scriptCode[level.effectX][bufIdx
												+ 3];
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[3] = level.scriptCode[level.effectX][bufIdx
												+ 2]
												* level.tileHeight
												+ level.scriptCode[level.effectX][bufIdx
												+ 4];
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[8] = level.scriptCode[level.effectX][bufIdx
												+ 5];
										level.monsters[level.scriptCode[level.effectX][bufIdx]].state[9] = level.scriptCode[level.effectX][bufIdx
												+ 6];
									}
									break;
								case 24:
									// gear is rebuilt as triples: weapon id, its table value, 0,
									// then three equipment entries stored as 100 plus their id
									level.player.gear.removeAllElements();
									level.player.gear
											.addElement(String.valueOf(level.scriptCode[level.effectX][2]));
									level.player.gear.addElement(
											String.valueOf(level.weaponTable2[level.scriptCode[level.effectX][2]][5]));
									level.player.gear.addElement(String.valueOf(0));
									level.player.gear
											.addElement(String.valueOf(100 + level.scriptCode[level.effectX][3]));
									level.player.gear.addElement(String.valueOf(level.equipTable[level.scriptCode[level.effectX][3]][4]));
									level.player.gear.addElement(String.valueOf(0));
									level.player.gear
											.addElement(String.valueOf(100 + level.scriptCode[level.effectX][4]));
									level.player.gear.addElement(String.valueOf(level.equipTable[level.scriptCode[level.effectX][4]][4]));
									level.player.gear.addElement(String.valueOf(0));
									level.player.gear
											.addElement(String.valueOf(100 + level.scriptCode[level.effectX][5]));
									level.player.gear.addElement(String.valueOf(level.equipTable[level.scriptCode[level.effectX][5]][4]));
									level.player.gear.addElement(String.valueOf(0));
									// old equipment effects are reverted before the weapon is
									// re-read through gearIndex, and applied again only after its
									// sprites are loaded
									level.revertEvents();
									bufIdx = Integer.parseInt(
											level.player.gear.elementAt(level.player.gearIndex[0]).toString());
									level.player.weaponSprite = detailSprites[bufIdx];
									level.refreshEventItems();
									ResourceArchive weap = ResourceArchive
											.open("/res/wea.dat");
									weap.load(Utils.loadImage("/res/we"
											+ level.weaponTable2[bufIdx][10]
											+ ".png"), level.player.weaponFx, bufIdx);
									weap.close();
									level.applyEvents(2);
									break;
								case 25:
									level.backgroundColor = level.scriptCode[level.effectX][2];
									break;
								default:
									break;
							}
							// runs for every opcode except 11, including unknown ones, so the
							// script never stalls on a row
							level.effectX++;
						}
						// script actors move by their velocities once per tick; the tick only
						// advances while no dialog is open
						if (!level.busy) {
							level.player.state[0] += level.player.velocityX;
							level.player.state[1] += level.player.velocityY;
							level.cursorRow += level.menuIndex;
							level.cursorCol += level.menuIndex2;
							if (level.monsters != null)
								for (int i = 0; i < level.monsters.length; i++) {
									level.monsters[i].state[2] += level.monsters[i].velocityX;
									level.monsters[i].state[3] += level.monsters[i].velocityY;
								}
							level.scriptTick++;
						}
					}
				}
				if (level.player.scriptMode)
					level.updateTimers();

				if (!paused) {
					level.playerAttacksMonsters();
					level.updateEffectHits();
					level.monstersAttackPlayer();
					if (level.player.checkLevelUp(false)) {
						level.player.popupVisible = true;
						level.player.popupText = "\u5347\u7ea7";
						level.player.popupTimer = 10;
						level.player.popupDuration = 10;
						level.player.popupOffset = 0;
						level.player.state[13] = 1;
						level.player.state[14] = 51;
					}
					level.player.update();
					if (level.monsters != null)
						for (int i = 0; i < level.monsters.length; i++)
							level.monsters[i].update();
					if (level.effects != null)
						for (int i = 0; i < level.effects.length; i++)
							level.effects[i].update(level.mapId);
					if (level.effectSprites != null)
						for (int i = 0; i < level.effectSprites.length; i++)
							if (level.effectSprites[i] != null)
								level.effectSprites[i].update(level.mapId);
					// effect slots are cleared once their bottom animation has finished (status[4]
					// == 1) and they are no longer visible
					for (int i = 0; i < effects2.length; i++) {
						if (effects2[i] != null) {
							Actor o = effects2[i];
							if (o.visible) {
								o.topAnim.play(
										o.slots[0], panelSprite);
								o.topFrame = panelSprite.getFrame(
										panelSprite.frameIndex(o.slots[0], o.topAnim.status[2]));
							} else if (o.slots[8] != -1) {
								o.bottomAnim.play(
										o.slots[8], iconSprite);
								o.bottomFrame = iconSprite.getFrameArea(
										iconSprite.frameIndex(o.slots[8], o.bottomAnim.status[2]));
							}
							if (effects2[i].bottomAnim.status[4] == 1 && !effects2[i].visible)
								effects2[i] = null;
						}
					}
					// free movement only runs when no script is loaded
					if (level.scriptCode == null) {
						// speed is halved when state[4] is 0, e.g. state[12] 6 moves 3
						int n = level.player.state[4] == 0 ? level.player.state[12] / 2 : level.player.state[12];
						if (level.player.state[14] == 1) {
							if (level.player.state[13] == 0) {
								if (level.checkCollision(level.player.state[0], level.player.state[1] - n,
										level.player.bounds[2],
										level.player.bounds[3], level.player.state[13], 1)) {
									// on collision the move is cut short by pendingOffset and the
									// player is nudged 2 pixels sideways according to
									// bumpDirection, which is then reset to 1
									level.player.state[1] -= n - level.pendingOffset;
									if (level.bumpDirection == 4)
										level.player.state[0] -= 2;
									else if (level.bumpDirection == 5)
										level.player.state[0] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.state[1] -= n;
							} else if (level.player.state[13] == 1) {
								if (level.checkCollision(level.player.state[0], level.player.state[1] + n,
										level.player.bounds[2],
										level.player.bounds[3], level.player.state[13], 1)) {
									level.player.state[1] += n - level.pendingOffset;
									if (level.bumpDirection == 4)
										level.player.state[0] -= 2;
									else if (level.bumpDirection == 5)
										level.player.state[0] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.state[1] += n;
							} else if (level.player.state[13] == 2) {
								if (level.checkCollision(level.player.state[0] - n, level.player.state[1],
										level.player.bounds[2], level.player.bounds[3], level.player.state[13], 1)) {
									level.player.state[0] -= n - level.pendingOffset;
									if (level.bumpDirection == 2)
										level.player.state[1] -= 2;
									else if (level.bumpDirection == 3)
										level.player.state[1] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.state[0] -= n;
							} else if (level.player.state[13] == 3) {
								if (level.checkCollision(level.player.state[0] + n, level.player.state[1],
										level.player.bounds[2], level.player.bounds[3], level.player.state[13], 1)) {
									level.player.state[0] += n - level.pendingOffset;
									if (level.bumpDirection == 2)
										level.player.state[1] -= 2;
									else if (level.bumpDirection == 3)
										level.player.state[1] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.state[0] += n;
							}
							level.cursorRow = level.player.state[0];
							level.cursorCol = level.player.state[1];
							level.pendingOffset = 0;
							// state[14] 1 is a single step request and is cleared after one move
							level.player.state[14] = 0;
						} else if (level.player.bodyAnim.status[4] == 1) {
							if (level.player.state[14] == 48)
								level.prepareSave();
							else if (level.player.state[14] == 49) {
								level.changeMap(level.cursorSlot);
								level.player.state[14] = 50;
								level.player.bodyAnim.play(50, level.player.bodySprite);
							} else {
								level.player.state[14] = 0;
								// body animations are grouped 16 per facing, e.g. facing index 2
								// gives animation 32
								level.player.bodyAnim.play(level.player.state[14]
										+ (level.player.facingIndex(level.player.state[13]) << 4),
										level.player.bodySprite);
								// weapon animations are split into three equal facing groups after
								// dropping the last two actions
								level.player.weaponAnim.play(
										0 + level.player.facingIndex(level.player.state[13])
												* ((level.player.weaponSprite.actions.length - 2) / 3),
										level.player.weaponSprite);
								level.player.weaponFxAnim.play(level.player.weaponFx.actions.length - 1,
										level.player.weaponFx);
							}
						}
						level.updateMapEvents();
						level.updateProjectiles();
						level.updateMonsters2();
					}
					level.handleSmsResult(level.pageIndex2);
					level.processCommand();
					// the unlock message waits until no action is pending
					if (level.bonusUnlocked && action == -1) {
						level.bonusUnlocked = false;
						level.hasMessage = true;
						level.messageType = 2;
						level.message = "新等级任务开放！";
					}
					level.setCamera(level.cursorRow, level.cursorCol, false);
					level.updateMessage();
					// quest countdown, one step per second
					if (level.lastTick >= 0L) {
						if (level.lastTick > 0L) {
							level.elapsedMillis = System.currentTimeMillis() - level.lastTickMillis;
							if (level.elapsedMillis > 1000L) {
								level.lastTick -= 1000L;
								level.lastTickMillis = System.currentTimeMillis();
							}
						} else {
							// set to -1 so the time-up prompt is raised only once
							level.lastTick = -1L;
							action = 5;
							level.yesLabel = "确定";
							level.noLabel = null;
						}
					}
					level.checkEffectTriggers();
					level.checkScriptEnd();
				}
				return;
			case 4:
				processCommand();
				level.updateMessage();
				return;
			case 5:
				level.animIndex++;
				if (level.animIndex < level.animSequence.length)
					return;
				level.animIndex = 0;
				return;
			case 35:
				level.handleSmsResult(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 28:
				level.handleSmsResult(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 6:
				processCommand();
				level.updateMessage();
				return;
			case 9:
				processCommand();
				level.updateMessage();
				return;
			case 10:
				processCommand();
				level.updateMessage();
				return;
			case 11:
				processCommand();
				level.updateMessage();
				return;
			case 13:
				processCommand();
				level.updateMessage();
				return;
			case 33:
				level.handleSmsResult(0);
				level.processCommand();
				level.updateMessage();
				return;
			case 31:
				level.handleSmsResult(level.pageIndex2);
				level.processCommand();
				level.updateMessage();
				return;
			case 30:
				level.handleSmsResult(7);
				level.processCommand();
				level.updateMessage();
				return;
			case 29:
				level.handleSmsResult(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 22:
				processCommand();
				level.updateMessage();
				return;
			case 23:
				switch (phase) {
					// returns once before loading so one frame passes first
					case 0:
						level.phase = 1;
						return;
					case 1:
						level.loadTileData(level.player.currentMap, true);
						if (level.questData[1] > 0) {
							level.createItems(level.animCount);
							level.initItems();
							level.initPickups();
						}
						level.changeMap(-1);
						detailSprites = null;
						// questData[6] is in minutes, e.g. 5 gives 300000 ms
						level.lastTick = level.questData[6] * 60 * 1000;
						level.statusText = "任务开始";
						level.phase = 2;
						Thread.sleep(500L);
						return;
					default:
						level.setCamera(level.cursorRow, level.cursorCol, false);
						level.mode2 = 1;
						Thread.sleep(500L);
						// taken after the sleep so the pause does not count against the countdown
						level.lastTickMillis = System.currentTimeMillis();
						return;
				}
			case 32:
				level.handleSmsResult(-1);
				level.processCommand();
				level.updateMessage();
				level.animIndex++;
				// animIndex wraps to 0 at the end of animSequence
				if (level.animIndex >= level.animSequence.length)
					level.animIndex = 0;
				// cursorPos holds x,y pairs per slot, hence the shift by one; the camera is
				// centred 30 and 70 pixels into the slot
				level.setCamera(level.cursorPos[level.cursorSlot << 1] + 30,
						level.cursorPos[(level.cursorSlot << 1) + 1] + 70, true);
				return;
			case 34:
				runScript();
				return;
			case 24:
				updateLoading();
				return;
			default:
				break;
		}
	}

}

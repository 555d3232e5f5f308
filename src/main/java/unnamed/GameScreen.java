/*
 * Runs the front end of a game on a 240 by 320 screen: the logo sequence, a loading screen, a
 * scripted intro scene, the title, the main menu, a sound setting and paged help text. A single
 * state value selects which branch of keyPressed, update and paint runs, and the enter methods and
 * loadStage move between states. loadStage loads the shared menu graphics and reads the sound
 * setting and save presence from store records 1 and 2. For the intro it also reads a script of
 * timed commands. update plays that script one tick at a time into sprite, fade and flash fields,
 * and drawScene renders those fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	/**
	 * Current screen, one of the STATE_ constants; paint, update and keyPressed each branch on it.
	 */
	private int state;

	/**
	 * Loading percentage shown by the loading screen; loadStage raises it from 2 in steps of 20,
	 * 30, 8, 20 and 20, reaching 100.
	 */
	private int loadProgress;

	/**
	 * Shared by all instances; built in loadStage, used for the frame graphics of every menu and
	 * help screen, and cleared by release.
	 */
	private static Sprite menuSprite;

	private Image face;

	private Image title;

	private Image[] logoImages;

	/**
	 * Counts paint calls in the logo state; each of the three logos stays up for about 20 of them.
	 */
	private byte logoTicks;

	/**
	 * Selected main-menu row, wrapping between 0 and menuStr.length - 1; the sound screen also
	 * uses it for its heading.
	 */
	private byte menuIdx;

	private String[] menuStr = { "新建游戏", "继续游戏", "设置", "帮助", "退出游戏" };

	/**
	 * True when record 2 of the store held data at load time; enables the second menu entry.
	 */
	private boolean hasRecord;

	private String[] helpMenu = { "帮助", "关于" };

	/**
	 * HELP_INSTRUCTION or HELP_ABOUT; also indexes helpMenu for the heading of the text pages.
	 */
	private byte helpMode;

	/**
	 * Zero-based page shown on the instruction or about screen, wrapping at both ends.
	 */
	private int pageIndex;

	/**
	 * Number of 12-line pages in textLines, rounded up.
	 */
	private int pageCount;

	private String instruction = "概述：\n" + "您将在本游戏中体验作为塔塔村新上任的猎人，保护村子，铲除周围凶猛的怪兽，为了获得最高猎人称号——屠龙者的精彩传奇。\n"
			+ "玩法：\n"
			+ "游戏以ARPG的游戏形式表现，您需要领取并按照指定条件完成任务，获取报酬。\n"
			+ "在任务中，您可以依靠打怪杀敌获得各种素材，并以素材打造更强的装备提升个人能力。最终将挑战龙王。\n"
			+ "游戏很好的表现出了猎人野外生存的特色，您可以探索、收集地图中的各种道具，狩猎野兽获得素材，使用素材打造装备或合成道具，使用投掷道具等各种游戏要素。\n"
			+ "操作指南：\n";

	private String about = "示例传媒代理发行\n" + "客服电话：\n" + "000-00000000\n" + "邮箱：\n" + "service@publisher.example\n"
			+ "更多详情请访问：\n" + "www.publisher.example\n" + "守护者之龙战士\n" + "版本号 1.0.0\n" + "示例游戏工作室 版权所有\n"
			+ "www.developer.example";

	/**
	 * Wrapped text lines: the help pages in the text states, and the current caption during the
	 * intro, where null hides the caption.
	 */
	private Vector textLines;

	// lines shown on one text page
	private static final int LINES_PER_PAGE = 12;

	/**
	 * Top of the heading text on the sound and text pages.
	 */
	private static final int HEADING_Y = 7;

	/**
	 * MENU_X and MENU_Y are the point where menuSprite is drawn on every menu screen.
	 */
	private static final int MENU_X = 120;

	private static final int MENU_Y = 160;

	/**
	 * Fill colour behind the intro sprites; loadStage sets -1, which drawScene treats as no fill.
	 */
	private int backgroundColor;

	/**
	 * Counts title paints from 0 to 6 to blink the prompt.
	 */
	private int blinkCnt;

	/**
	 * Intro images, indexed the same way as the rows of imageStates.
	 */
	private Image[] sceneImages;

	// per sprite: visible, x, y, dx, dy, ticks per step, tick counter
	private short[][] imageStates;

	/**
	 * Intro script rows. Each row's first value is the tick it runs at and its second is a command
	 * code, followed by arguments; row 0 lists the images.
	 */
	private short[][] script;

	/**
	 * Caption strings that command 13 picks by index.
	 */
	private String[] scriptStrings;

	/**
	 * Next script row to run; starts at 1 because row 0 only lists images.
	 */
	private short scriptRow;

	/**
	 * Number of update calls since the intro started, compared with each row's tick.
	 */
	private short scriptTick;

	/**
	 * Set by command 6; while it is set, fadeAlpha falls from 255 to 0.
	 */
	private boolean fadingOut;

	/**
	 * Set by command 7; while it is set, fadeAlpha rises from 0 to 255.
	 */
	private boolean fadingIn;

	/**
	 * 0 for a black fade or 0xffffff for a white one, picked by the command's argument.
	 */
	private int fadeColor;

	/**
	 * Current fade opacity from 0 to 255, passed to Renderer.drawFade.
	 */
	private short fadeAlpha;

	/**
	 * Set by command 8 while white flashes remain to be drawn.
	 */
	private boolean flicker;

	private byte flashesLeft;

	/**
	 * Counts drawScene calls during a flicker; flashes fall on odd values.
	 */
	private byte flashCounter;

	private static final byte STATE_LOGO = 0;

	private static final byte STATE_LOADING = 1;

	private static final byte STATE_GAME = 2;

	private static final byte STATE_TITLE = 3;

	private static final byte STATE_MAINMENU = 4;

	private static final byte STATE_SOUNDMENU = 5;

	private static final byte STATE_HELPMENU = 6;

	private static final byte STATE_INSTRUCTION = 7;

	private static final byte STATE_ABOUT = 8;

	private static final byte HELP_INSTRUCTION = 0;

	private static final byte HELP_ABOUT = 1;

	/**
	 * Handles a key press for the current state. keyMask folds tappedKeys into small bits. 0x10 or
	 * 0x20 confirms, 4 and 8 step up and down, 1 or 2 toggles sound, and 0x40 goes back. Checked
	 * exceptions from the record writes are rethrown unchecked.
	 */
	public final void keyPressed(int tappedKeys, int heldKeys) {
		try {
			final int keyState = GameScreen.keyMask(tappedKeys);
			if (this.state == STATE_GAME) {
				// A confirm key skips the intro: the script data is dropped and the title is
				// shown.
				if ((keyState & 0x20) != 0 || (keyState & 0x10) != 0) {
					this.clearScript();
					this.enterTitle();
				}
			} else {
				if (this.state == STATE_TITLE) {
					// The title tests the raw tapped keys, so any key opens the menu, even one
					// that keyMask ignores.
					if (tappedKeys != 0) {
						this.enterMainMenu();
					}
					return;
				}
				if (this.state == STATE_MAINMENU) {

					if ((keyState & 0x20) != 0 || (keyState & 0x10) != 0) {
						// Entry 0 starts a new game and entry 1 continues one;
						// Renderer.continueSave tells which before the scene switch. Without a
						// save, entry 1 does nothing.
						if (this.menuIdx == 0) {
							Renderer.continueSave = false;
							GameCanvas.switchScene(STATE_GAME);
						} else if (this.menuIdx == 1) {
							if (this.hasRecord) {
								Renderer.continueSave = true;
								GameCanvas.switchScene(STATE_GAME);
							}
						} else if (this.menuIdx == 2) {
							this.state = STATE_SOUNDMENU;
						} else if (this.menuIdx == 3) {
							this.enterHelp();
						} else if (this.menuIdx == 4) {
							GameCanvas.quitGame();
						}
					} else {
						if ((keyState & 4) != 0) {
							// Stepping wraps: up from entry 0 lands on entry 4, and down from
							// entry 4 returns to 0.
							if (--this.menuIdx < 0) {
								this.menuIdx = (byte) (this.menuStr.length - 1);
							}
						} else if ((keyState & 8) != 0) {
							if (++this.menuIdx > this.menuStr.length - 1) {
								this.menuIdx = 0;
							}
						} else if ((keyState & 0x40) != 0) {
							this.enterTitle();
						}
					}
				} else if (this.state == STATE_SOUNDMENU) {

					if ((keyState & 0x20) != 0 || (keyState & 0x10) != 0) {
						// Confirm stores the sound flag as one DataOutput boolean in record 1,
						// where loadStage reads it, then returns to the main menu. The finally
						// closes the store even if the write fails.
						byte[] data = null;
						ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(byteOut);
						dos.writeBoolean(Renderer.soundOn);
						data = byteOut.toByteArray();
						byteOut.close();
						dos.close();
						SaveStore store = SaveStore.open("MH_D_1_0_0");
						try {
							store.write(1, data);
						} finally {
							store.recordStore.closeRecordStore();
						}
						this.enterMainMenu();
					} else {
						if ((keyState & 1) != 0 || (keyState & 2) != 0) {
							// The assignment flips soundOn inside the condition; music restarts
							// when it turns on and stops when it turns off.
							if (Renderer.soundOn = !Renderer.soundOn) {
								Renderer.audio.play(0, -1);
							} else {
								Renderer.audio.stop();
							}
						}
					}
				} else if (this.state == STATE_HELPMENU) {
					if ((keyState & 0x40) != 0) {
						this.enterMainMenu();
					} else if ((keyState & 4) != 0 || (keyState & 8) != 0) {
						// With only two help entries, up and down both toggle between them.
						this.helpMode = this.helpMode == HELP_INSTRUCTION ? (byte) HELP_ABOUT
								: (byte) HELP_INSTRUCTION;
					} else if ((keyState & 0x20) != 0 || (keyState & 0x10) != 0) {
						if (this.helpMode == HELP_INSTRUCTION) {
							this.state = STATE_INSTRUCTION;
							// The instructions plus the controls guide are wrapped to 230 pixels.
							// pageCount is the line count over 12, rounded up: 25 lines give 25 /
							// 12 + 1 = 3 pages, and 24 lines give 2.
							this.textLines = Renderer.wrapText(this.instruction
									+ Renderer.controlsGuide, 230, GameCanvas.font);
							this.pageIndex = 0;
							this.pageCount = this.textLines.size()
									% LINES_PER_PAGE == 0 ? this.textLines.size()
									/ LINES_PER_PAGE : this.textLines.size() / LINES_PER_PAGE
									+ 1;
						} else {
							// The about text uses the same wrapping width and page rounding.
							this.state = STATE_ABOUT;
							this.textLines = Renderer.wrapText(this.about, 230,
									GameCanvas.font);
							this.pageIndex = 0;
							this.pageCount = this.textLines.size()
									% LINES_PER_PAGE == 0 ? this.textLines.size()
									/ LINES_PER_PAGE : this.textLines.size() / LINES_PER_PAGE
									+ 1;
						}
					}
				} else if (this.state == STATE_INSTRUCTION) {
					if ((keyState & 0x40) != 0) {
						this.enterHelp();
					} else {
						if ((keyState & 4) != 0) {
							// Page stepping wraps like the main menu: back from page 0 goes to the
							// last page.
							if (--this.pageIndex < 0) {
								this.pageIndex = this.pageCount - 1;
							}
						} else if ((keyState & 8) != 0) {
							if (++this.pageIndex > this.pageCount - 1) {
								this.pageIndex = 0;
							}
						}
					}
				} else if (this.state == STATE_ABOUT) {
					if ((keyState & 0x40) != 0) {
						this.enterHelp();
					} else {
						if ((keyState & 4) != 0) {
							if (--this.pageIndex < 0) {
								this.pageIndex = this.pageCount - 1;
							}
						} else if ((keyState & 8) != 0) {
							if (++this.pageIndex > this.pageCount - 1) {
								this.pageIndex = 0;
							}
						}
					}
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Advances the intro by one tick and does nothing in other states. At most one script row runs
	 * per call. Rows therefore need ascending ticks, since a row runs only when scriptTick equals
	 * its first value.
	 */
	public final void update() {

		if (state == STATE_GAME) {
			// run the script command scheduled for the current tick
			if (this.script[this.scriptRow][0] == this.scriptTick) {
				// pos walks along the row; arguments start at index 2, after the tick and the
				// command.
				int pos = 1;

				switch (this.script[this.scriptRow][1]) {
				case 4: {
					// place sprites and set the background colour
					for (int i = 0; i < this.imageStates.length; ++i) {
						// Every sprite is hidden first, so only those listed in this row stay
						// visible.
						this.imageStates[i][0] = 0;
					}
					pos++;
					// After the count come triples of sprite index, x and y, then one colour. The
					// row [10, 4, 2, 0, 5, 6, 3, 7, 8, 0] at tick 10 shows sprite 0 at (5, 6) and
					// sprite 3 at (7, 8) on black.
					short spriteCount = this.script[this.scriptRow][2];
					pos++;
					for (int i = 0; i < spriteCount; ++i) {
						this.imageStates[this.script[this.scriptRow][pos]][0] = 1;
						this.imageStates[this.script[this.scriptRow][pos]][1] = this.script[this.scriptRow][pos + 1];
						this.imageStates[this.script[this.scriptRow][pos]][2] = this.script[this.scriptRow][pos + 2];
						pos += 3;
					}
					short color;
					// A colour value of 1 is turned into white; any other value is used directly
					// as the RGB fill.
					if ((color = this.script[this.scriptRow][pos]) == 1) {
						this.backgroundColor = 0xffffff;
					} else {
						this.backgroundColor = color;
					}
					break;
				}
				case 5: {
					// set sprite movement
					pos++;
					// Arguments come in groups of four: sprite index, dx, dy and ticks per step.
					// The step counter is reset so the new timing starts fresh.
					short itemCount = this.script[this.scriptRow][2];
					pos++;
					for (int i = 0; i < itemCount; ++i) {
						this.imageStates[this.script[this.scriptRow][pos]][3] = this.script[this.scriptRow][pos + 1];
						this.imageStates[this.script[this.scriptRow][pos]][4] = this.script[this.scriptRow][pos + 2];
						this.imageStates[this.script[this.scriptRow][pos]][5] = this.script[this.scriptRow][pos + 3];
						this.imageStates[this.script[this.scriptRow][pos]][6] = 0;
						pos += 4;
					}
					break;
				}
				case 6:
					// Argument 0 picks black and anything else white; alpha starts opaque, and a
					// running fade-in is cancelled.
					this.fadeColor = (this.script[this.scriptRow][2] == 0) ? 0 : 0xffffff;
					this.fadingOut = true;
					if (this.fadingIn) {
						this.fadingIn = false;
					}
					this.fadeAlpha = 255;
					break;
				case 7:
					// Same colour rule as command 6, but the fade starts from fully transparent.
					this.fadeColor = (this.script[this.scriptRow][2] == 0) ? 0 : 0xffffff;
					this.fadingIn = true;
					this.fadeAlpha = 0;
					break;
				case 8:
					this.flicker = true;
					// flashesLeft is the number of white flashes. drawScene flashes on odd counter
					// values, so 3 flashes land on counts 1, 3 and 5.
					this.flashesLeft = (byte) this.script[this.scriptRow][2];
					this.flashCounter = 1;
					break;
				case 13:
					// Shows the caption whose index is the argument, wrapped to 220 pixels;
					// command 14 hides it again.
					this.textLines = Renderer.wrapText(this.scriptStrings[this.script[this.scriptRow][2]],
							220, GameCanvas.font);
					break;
				case 14:
					this.textLines = null;
					break;
				default:
					break;
				}
				// The script only advances after a row has run. When no row's tick matches, scriptRow
				// stays where it is.
				this.scriptRow++;
			}

			// animate sprites
			if (this.sceneImages != null && this.imageStates != null) {
				// Each visible sprite moves by (dx, dy) when its counter reaches its ticks per
				// step; with 3 ticks per step it moves on every third update.
				for (int i = 0; i < this.imageStates.length; ++i) {
					if (this.imageStates[i][0] == 1) {
						if ((this.imageStates[i][6] += 1) == this.imageStates[i][5]) {
							this.imageStates[i][1] += this.imageStates[i][3];
							this.imageStates[i][2] += this.imageStates[i][4];
							this.imageStates[i][6] = 0;
						}
					}
				}
			}
			// fade
			if (this.fadingOut) {
				// Alpha drops by 15 per tick, so it goes from 255 to 0 in 17 ticks. When a white
				// fade-out ends, the intro ends and the title opens.
				if (this.fadeAlpha > 0) {
					this.fadeAlpha = (short) (this.fadeAlpha - 15);
					if (this.fadeAlpha <= 0) {
						this.fadeAlpha = 0;
						if (this.fadeColor == 0xffffff) {
							this.clearScript();
							this.enterTitle();
						}
					}
				} else {
					// fadingOut stays set for one more tick at alpha 0 before it is cleared.
					this.fadingOut = false;
				}
			}
			if (this.fadingIn) {
				// Rises by 15 per tick, reaching 255 in 17 ticks and clamped there.
				if (this.fadeAlpha < 255) {
					this.fadeAlpha = (short) (this.fadeAlpha + 15);
					if (this.fadeAlpha > 255) {
						this.fadeAlpha = 255;
					}
				} else if (this.fadeColor != 0) {
					for (int i = 0; i < this.imageStates.length; ++i) {
						this.imageStates[i][0] = 0;
					}
				} else {
					this.fadingIn = false;
				}
			}
			this.scriptTick++;
		}
	}

	/**
	 * Draws the current state. The logo and title branches also advance their counters here, so
	 * their timing follows paint calls, not update calls.
	 */
	public final void paint(Graphics g) {
		g.setFont(GameCanvas.font);
		if (state == STATE_LOGO) {

			// Logo 0 shows for ticks 0 to 20 and logo 1 for 21 to 40, both on white; the third
			// shows for 41 to 60 on black. At 61 the images are dropped and loading starts for the
			// intro.
			if (this.logoTicks <= 20) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
				Renderer.drawRegion(g, this.logoImages[0], 0, 0,
						this.logoImages[0].getWidth(), this.logoImages[0].getHeight(),
						0, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			} else if (this.logoTicks <= 40) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
				Renderer.drawRegion(g, this.logoImages[1], 0, 0,
						this.logoImages[1].getWidth(), this.logoImages[1].getHeight(),
						0, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			} else if (this.logoTicks <= 60) {
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				Renderer.drawRegion(g, this.logoImages[2], 0, 0,
						this.logoImages[2].getWidth(), this.logoImages[2].getHeight(), 0,
						120, 160,
						Graphics.VCENTER | Graphics.HCENTER);
			} else {
				this.logoImages = null;
				this.state = (byte) STATE_LOADING;
				this.startLoading(STATE_GAME);
			}
			this.logoTicks++;
			return;
		} else if (state == STATE_LOADING) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			Renderer.drawText(g, "加载中…", 120, 150, Graphics.TOP | Graphics.HCENTER, 0xffffff);
			Renderer.drawText(g, "" + this.loadProgress + "%", 120, 280,
					Graphics.TOP | Graphics.HCENTER, 0xffffff);
			g.setColor(0xf5be00);
			// Bar width maps 0 to 100 percent onto 240 pixels, so 50 percent gives 120. Two
			// 1-pixel lines at y 314 and 319 edge the 6-pixel bar.
			g.fillRect(0, 314, this.loadProgress * 240 / 100, 6);
			g.setColor(0xff6e00);
			for (int i = 0; i < 2; ++i) {
				g.fillRect(0, 314 + i * 5, this.loadProgress * 240
						/ 100, 1);
			}
			return;
		} else if (state == STATE_GAME) {
			drawScene(g);
			return;
		} else if (state == STATE_TITLE) {
			Renderer
					.drawRegion(g, this.face, 0, 0, this.face
							.getWidth(), this.face.getHeight(), 0, 0, 0,
							Graphics.TOP | Graphics.LEFT);
			Renderer.drawRegion(g, this.title, 0, 0, this.title
					.getWidth(), this.title.getHeight(), 0, 120, 0, Graphics.TOP
					| Graphics.HCENTER);

			// blinkCnt runs from 0 to 6 and the prompt is skipped at 5 and 6, so it shows in 5 of
			// every 7 frames.
			if (this.blinkCnt != 4 + 1 && this.blinkCnt != 4 + 2) {
				// outlined "press any key" text
				Renderer.drawText(g, "按任意键继续", 119,
						310, Graphics.BOTTOM | Graphics.HCENTER,
						0x000000);

				Renderer.drawText(g, "按任意键继续", 121,
						310, Graphics.BOTTOM | Graphics.HCENTER,
						0x000000);

				Renderer.drawText(g, "按任意键继续", 120,
						309, Graphics.BOTTOM | Graphics.HCENTER,
						0x000000);

				Renderer.drawText(g, "按任意键继续", 120,
						311, Graphics.BOTTOM | Graphics.HCENTER,
						0x000000);

				Renderer.drawText(g, "按任意键继续", 120,
						310, Graphics.BOTTOM | Graphics.HCENTER,
						0xffffff);
			}
			this.blinkCnt += 1;
			if (this.blinkCnt > 5 + 1) {
				this.blinkCnt = 0;
			}
			return;
		} else if (state == STATE_MAINMENU) {
			drawMainMenu(g);
			return;
		} else if (state == STATE_SOUNDMENU) {

			g.setColor(6574149);
			g.fillRect(0, 0, 240, 320);
			// The frame in group 1 follows the sound flag: 0 when on, 1 when off.
			menuSprite.draw(g, MENU_X, MENU_Y, false, false, menuSprite
					.getFrame(1, Renderer.soundOn ? 0 : 1));
			// menuIdx still holds 2 here, the entry that opened this screen, so the heading
			// repeats that entry's label.
			Renderer.drawText(g, this.menuStr[this.menuIdx], 120, HEADING_Y,
					Graphics.TOP | Graphics.HCENTER, 0x000000);
			Renderer.drawText(g, "音乐", 72,
					67, Graphics.TOP | Graphics.HCENTER,
					0x000000);
			Renderer.drawText(g, "开", 157,
					67, Graphics.TOP | Graphics.HCENTER,
					0x000000);
			Renderer.drawText(g, "关", 203,
					67, Graphics.TOP | Graphics.HCENTER,
					0x000000);
			Renderer.drawSoftKeys(g, "确定", null,
					12, 317,
					184, 0xffffff);
			return;
		} else if (state == STATE_HELPMENU) {
			drawHelp(g);
			return;
		} else if (state == STATE_INSTRUCTION) {
			drawTextPage(g);
			return;
		} else if (state == STATE_ABOUT) {
			drawAboutPage(g);
			return;
		} else {
			return;
		}

	}

	/**
	 * Sets the logo state and loads the three logo images from /res. If they are already held, a
	 * second call keeps them and the tick count.
	 */
	public final void loadLogos() {
		String[] logoNames = new String[3];
		int lx = 0;
		logoNames[lx] = "logo0.png";
		logoNames[lx + 1] = "logo1.png";
		logoNames[lx + 2] = "logo_CP.png";
		this.state = GameScreen.STATE_LOGO;
		if (this.logoImages == null) {
			this.logoImages = new Image[logoNames.length];
			for (int i = 0; i < this.logoImages.length; ++i) {
				this.logoImages[i] = Renderer.loadImage("/res/" + logoNames[i]);
			}
			this.logoTicks = 0;
		}
	}

	/**
	 * Draws the intro on black, clipped to a 240 by 135 band at y 64. The layers go background,
	 * sprites, face image under a white fade-out, flash, fade overlay, caption; each covers the
	 * ones before it.
	 */
	private void drawScene(Graphics g) {
		if (this.sceneImages == null || this.imageStates == null) {
			return;
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setClip(0, 64, 240, 135);
		// The -1 set by loadStage skips the fill until a command 4 row sets a colour.
		if (this.backgroundColor >= 0) {
			g.setColor(this.backgroundColor);
			g.fillRect(0, 0, 240, 320);
		}
		for (int i = 0; i < this.sceneImages.length; ++i) {
			if (this.imageStates[i][0] == 1) {
				g.drawImage(this.sceneImages[i], this.imageStates[i][1],
						this.imageStates[i][2], Graphics.TOP | Graphics.LEFT);
			}
		}
		// While a white fade-out runs, the face image is drawn full screen beneath the white
		// overlay.
		if (this.fadeColor == 0xffffff && this.fadingOut) {
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.face, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (this.flicker) {
			if (this.flashesLeft > 0) {
				if (this.flashCounter % 2 != 0) {
					g.setColor(0xffffff);
					g.fillRect(0, 64, 240, 135);
					this.flashesLeft -= 1;
				}
				this.flashCounter++;
			} else {
				this.flicker = false;
			}
		}
		if (this.fadingOut || this.fadingIn) {
			// Black fades cover only the scene band; white fades reset the clip and cover the
			// whole screen.
			if (this.fadeColor == 0) {
				Renderer.drawFade(g, 0, 64, 240, 135, this.fadeAlpha,
						this.fadeColor);
			} else {
				g.setClip(0, 0, 240, 320);
				Renderer.drawFade(g, 0, 0, 240, 320,
						this.fadeAlpha, this.fadeColor);
			}

		}
		if (this.textLines != null) {
			// Caption lines sit below the band, 20 pixels apart from y 210, with the clip reset so
			// they are not cut off.
			g.setClip(0, 0, 240, 320);
			for (int i = 0; i < this.textLines.size(); ++i) {

				Renderer.drawText(g, this.textLines
						.elementAt(i).toString(), 12, 210 + i * 20,
						Graphics.TOP | Graphics.LEFT,
						0xffffff);
			}
		}
	}

	/**
	 * Resets the prompt blink and restarts audio through play(0, -1) before showing the title.
	 */
	private void enterTitle() {
		this.blinkCnt = 0;
		Renderer.audio.play(0, -1);
		this.state = STATE_TITLE;
	}

	/**
	 * The main menu always opens on entry 0.
	 */
	private void enterMainMenu() {
		Renderer.audio.play(0, -1);
		this.menuIdx = 0;
		this.state = STATE_MAINMENU;
	}

	/**
	 * Main-menu entries are drawn 28 pixels apart from y 96.
	 */
	private void drawMainMenu(Graphics g) {
		g.setColor(6574149);
		g.fillRect(0, 0, 240, 320);
		menuSprite.draw(g, MENU_X, MENU_Y, false, false,
				menuSprite.getFrame(0,
						this.menuIdx));
		Renderer
				.drawRegion(g, this.title, 0, 0, this.title
						.getWidth(), this.title.getHeight(), 0, 120, 0,
						Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < this.menuStr.length; ++i) {
			// "continue" is greyed out without a save
			if (i == 1 && !this.hasRecord) {
				Renderer.drawText(g, this.menuStr[i], 120,
						96 + i * 28, Graphics.TOP | Graphics.HCENTER,
						0x888888);
			} else {
				Renderer.drawText(g, this.menuStr[i], 120,
						96 + i * 28, Graphics.TOP | Graphics.HCENTER,
						0x000000);
			}
		}
		Renderer.drawSoftKeys(g, "确定", "返回", 12,
				317, 184,
				0xffffff);
	}

	/**
	 * The help menu always opens on its first entry.
	 */
	private void enterHelp() {
		this.helpMode = HELP_INSTRUCTION;
		this.state = STATE_HELPMENU;
	}

	/**
	 * The sprite frame in group 3 follows helpMode; entries are drawn 28 pixels apart from y 152.
	 */
	private void drawHelp(Graphics g) {
		g.setColor(6574149);
		g.fillRect(0, 0, 240, 320);
		menuSprite.draw(g, MENU_X, MENU_Y, false, false,
				menuSprite.getFrame(3,
						this.helpMode));
		Renderer.drawSoftKeys(g, "确定", "返回", 12,
				317, 184,
				0xffffff);
		Renderer
				.drawRegion(g, this.title, 0, 0, this.title
						.getWidth(), this.title.getHeight(), 0, 120, 0,
						Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < this.helpMenu.length; ++i) {

			Renderer.drawText(g, this.helpMenu[i], 120,
					152 + i * 28, Graphics.TOP | Graphics.HCENTER,
					0x000000);
		}
	}

	/**
	 * Draws the instruction page: a heading from helpMenu, up to 12 lines from y 45 and 20 pixels
	 * apart, and an n/m counter when there is more than one page.
	 */
	private void drawTextPage(Graphics g) {
		g.setColor(6574149);
		g.fillRect(0, 0, 240, 320);
		menuSprite.draw(g, MENU_X, MENU_Y, false, false,
				menuSprite.getFrame(2, 0));
		Renderer.drawText(g, this.helpMenu[this.helpMode], 120,
				HEADING_Y, Graphics.TOP | Graphics.HCENTER,
				0x000000);
		// Page pageIndex shows lines pageIndex*12 up to pageIndex*12+11. The last page stops at the end of the
		// text.
		for (int i = this.pageIndex * LINES_PER_PAGE; i < this.pageIndex * LINES_PER_PAGE
				+ LINES_PER_PAGE; ++i) {
			if (i >= this.textLines.size()) {
				break;
			}
			Renderer.drawText(g, this.textLines
					.elementAt(i).toString(), 7, 45 + (i - this.pageIndex
					* LINES_PER_PAGE)
					* 20,
					Graphics.TOP | Graphics.LEFT,
					0xffffff);
		}
		if (this.pageCount > 1) {
			Renderer.drawText(g, "" + (this.pageIndex + 1) + "/"
					+ this.pageCount, 120, 315,
					Graphics.BOTTOM | Graphics.HCENTER,
					0xffffff);
		}
		Renderer.drawSoftKeys(g, null, "返回", 12,
				317, 184,
				0xffffff);
	}

	/**
	 * Uses the same layout as drawTextPage, for the about text.
	 */
	private void drawAboutPage(Graphics g) {
		g.setColor(6574149);
		g.fillRect(0, 0, 240, 320);
		menuSprite.draw(g, MENU_X, MENU_Y, false, false,
				menuSprite.getFrame(2, 0));
		Renderer.drawText(g, this.helpMenu[this.helpMode], 120,
				HEADING_Y, Graphics.TOP | Graphics.HCENTER,
				0x000000);
		for (int i = this.pageIndex * LINES_PER_PAGE; i < this.pageIndex * LINES_PER_PAGE
				+ LINES_PER_PAGE; ++i) {
			if (i >= this.textLines.size()) {
				break;
			}
			Renderer.drawText(g, this.textLines
					.elementAt(i).toString(), 7, 45 + (i - this.pageIndex
					* LINES_PER_PAGE)
					* 20,
					Graphics.TOP | Graphics.LEFT,
					0xffffff);
		}
		if (this.pageCount > 1) {
			Renderer.drawText(g, "" + (this.pageIndex + 1) + "/"
					+ this.pageCount, 120, 315,
					Graphics.BOTTOM | Graphics.HCENTER,
					0xffffff);
		}
		Renderer.drawSoftKeys(g, null, "返回", 12,
				317, 184,
				0xffffff);
	}

	/**
	 * Drops the images, script and shared sprite, then stops and drops the audio player. Menus and
	 * audio calls rely on loadStage having set these again.
	 */
	public final void release() {
		GameScreen.menuSprite = null;
		this.face = null;
		this.title = null;
		this.textLines = null;
		this.sceneImages = null;
		this.imageStates = null;
		this.script = null;
		Renderer.audio.stop();
		Renderer.audio = null;
	}

	/**
	 * Sets 2 percent and the loading state before StageLoader starts, so the loading screen is
	 * drawn from the beginning.
	 */
	public final void startLoading(int stage) {

		this.loadProgress = 2;
		this.state = STATE_LOADING;
		new StageLoader(this, stage).start();
	}

	/**
	 * Folds two raw codes into each bit: 0x1000 or 0x10 give 1, 0x2000 or 0x40 give 2, 0x4000 or 4
	 * give 4, 0x8000 or 0x100 give 8, and 0x10000 or 0x20 give 16. 0x20000 gives 32 and 0x40000
	 * gives 64. For example, 0x8000 | 0x20 returns 8 + 16 = 24.
	 */
	private static int keyMask(int keys) {
		int m = 0;
		if ((keys & 0x1000) != 0 || (keys & 0x10) != 0) {
			++m;
		}
		if ((keys & 0x2000) != 0 || (keys & 0x40) != 0) {
			m += 2;
		}
		if ((keys & 0x4000) != 0 || (keys & 4) != 0) {
			m += 4;
		}
		if ((keys & 0x8000) != 0 || (keys & 0x100) != 0) {
			m += 8;
		}
		if ((keys & 0x10000) != 0 || (keys & 0x20) != 0) {
			m += 16;
		}
		if ((keys & 0x20000) != 0) {
			m += 32;
		}
		if ((keys & 0x40000) != 0) {
			m += 64;
		}
		return m;
	}

	/**
	 * Drops the intro data; drawScene and the animation loop check sceneImages and imageStates for
	 * null.
	 */
	private void clearScript() {
		this.sceneImages = null;
		this.imageStates = null;
		this.script = null;
		this.scriptStrings = null;
	}

	/**
	 * Loads shared assets and adds to loadProgress after each step. For STATE_GAME it also resets
	 * the intro fields, parses script file 0 and starts the intro; for STATE_MAINMENU it opens the
	 * menu. Any failure is rethrown unchecked.
	 */
	static void loadStage(GameScreen screen, int stage) {
		try {
			// face and title are kept across calls and loaded only when missing; menuSprite is
			// rebuilt on every call.
			if (screen.face == null) {
				screen.face = Renderer.loadImage("/res/face.png");
			}
			if (screen.title == null) {
				screen.title = Renderer.loadImage("/res/title.png");
			}
			screen.loadProgress = screen.loadProgress + 20;
			GameScreen.menuSprite = new Sprite();
			GameScreen.menuSprite.load(Renderer.loadImage("/res/pMenu.png"),
					new DataInputStream(screen.getClass().getResourceAsStream(
							"/res/a/mMenu.dat")));
			screen.loadProgress = screen.loadProgress + 30;
			byte[] recordData = null;
			SaveStore store = SaveStore.open("MH_D_1_0_0");
			recordData = store.read(1);// SOUNDSETTINGS_INDEX
			store.recordStore.closeRecordStore();
			// With no record 1, sound defaults to on; otherwise the record's first boolean is the
			// flag written by the sound menu.
			if (recordData == null) {
				Renderer.soundOn = true;
			} else {
				ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
				DataInputStream dis = new DataInputStream(bis);
				Renderer.soundOn = dis.readBoolean();
				bis.close();
				dis.close();
			}
			screen.loadProgress = screen.loadProgress + 8;
			recordData = null;
			store = SaveStore.open("MH_D_1_0_0");
			recordData = store.read(2);// SAVE_INDEX
			store.recordStore.closeRecordStore();
			// The save counts as present whenever record 2 returns data.
			boolean cond = recordData != null;
			if (cond) {
				screen.hasRecord = (cond) ? true : false;
			} else {
				screen.hasRecord = (cond) ? true : false;
			}
			screen.loadProgress = screen.loadProgress + 20;
			Renderer.audio = new AudioPlayer();
			screen.loadProgress = screen.loadProgress + 20;
			Thread.sleep(100l);

			if (stage == STATE_GAME) {
				screen.backgroundColor = -1;
				screen.sceneImages = null;
				screen.imageStates = null;
				screen.script = null;
				screen.fadingOut = false;
				screen.fadingIn = false;
				screen.flicker = false;
				int lx = 0;
				// The script file holds a short row count, then each row as a byte length and that
				// many shorts, then a short string count and that many UTF strings.
				DataInputStream scriptIn = new DataInputStream(screen.getClass()
						.getResourceAsStream("/res/script/" + lx));
				int count = scriptIn.readShort();

				screen.script = new short[count][];
				for (int i = 0; i < screen.script.length; ++i) {
					short[] row = new short[scriptIn.readByte()];
					for (int x = 0; x < row.length; ++x) {
						row[x] = scriptIn.readShort();
					}
					screen.script[i] = row;
				}
				count = scriptIn.readShort();
				screen.scriptStrings = new String[count];
				for (int i = 0; i < count; ++i) {
					screen.scriptStrings[i] = scriptIn.readUTF();
				}
				scriptIn.close();
				// load script images
				lx = 0;
				// Row 0 with command 1 lists the scene images as [1, count, id...]. Each id loads
				// /res/si/s<id>.png, and imageStates gets one 7-slot row per image.
				if (screen.script[0][lx] == 1) {
					lx += 1; // skip command
					screen.sceneImages = new Image[screen.script[0][lx]];
					screen.imageStates = new short[screen.script[0][lx]][7];
					lx++; // skip sprite count
					for (int i = 0; i < screen.sceneImages.length; ++i) {
						screen.sceneImages[i] = Renderer.loadImage("/res/si/s"
								+ screen.script[0][lx] + ".png");
						lx++;
					}
				}
				// Row 0 was the image list, so commands start at row 1 on tick 0.
				screen.scriptRow = 1;
				screen.scriptTick = 0;
				Renderer.audio.play(0, -1);
				screen.state = (byte) STATE_GAME;
				return;
			}
			if (stage == STATE_MAINMENU) {
				screen.enterMainMenu();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unchanged. The
		// RuntimeException return type only lets callers put throw in front of the call.
		throw (T) thrown;
	}

}

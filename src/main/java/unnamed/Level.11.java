package unnamed;
import java.io.IOException;
import java.util.Vector;

import app.shop.PurchaseScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one map's state at a time: tiles, entrances, the quest dialog and message boxes. The
 * static action field selects which dialog drawDialog shows, and -1 means none.
 */
public final class Level {
    private PurchaseScreen canvas;

    private String title = "";
    private int mode2;
    private int dy;
    private int cursorCol;
    private int cursorRow;
    private byte menuIndex;
    private byte menuIndex2;
    private byte fadeLevel;
    private String[] menuItems2 = {"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f"};
    private int offsetX;
    private int offsetY;
    private int attack;
    private int cursorX;
    private int tileWidth;
    private int tileHeight;
    private boolean[] flags;
    private short[][][] mapLayers;
    private Image[] spriteImages;
    private int[] tileIds;
    private byte[][] cellData;
    private byte[][] choiceTable;
    private int mapId;
    private byte[] levelExp;
    private ItemSlot[] effectSprites;
    private String itemName;
    private boolean[] flags2;
    public static Sprite[] sprites;
    private static Sprite[] uiSprites;
    private static Sprite[] detailSprites;
    public static Sprite panelSprite;
    public static Sprite iconSprite;
    private String[] labels;
    public static Image[] images;
    public static String digitChars2 = "0123456789-";
    public static String signedDigitChars = "0123456789+";
    public static String upgradeLabel = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
    private GameData player;
    private Monster[] monsters;
    private ItemSlot[] effects;
    private byte menuAction;
    private byte messageType;
    private boolean fieldReady;
    private byte cooldown;
    private String message;
    private boolean hasMessage;
    private boolean busy;
    private Vector bagLines;
    private short dialogBoxX;
    private short dialogBoxY;
    private int listStart;
    private int listRow;
    private int charRevealCount;
    private int listLength;
    private byte joyDir;
    private byte joyState;
    private byte keyHeld;
    private int defeatCount;
    private byte scrollTop;
    private byte pageCount;
    private Vector buttonList;
    private Vector activeEffects;
    private int[][] cooldownTable;
    private byte choiceIndex;
    private boolean cancelled;
    private byte mode;
    private byte mainIndex;
    private boolean saved;
    private int costAmount;
    private int rewardCoins;
    private String rewardTitle;
    private boolean bonusUnlocked;
    private int[][] itemShopData;
    private int[][] weaponTable;
    private int[][] effectTable;
    private int[][] itemSlots;
    private String[] itemNames;
    private short[] questData;
    private short[] bossIds;
    private short[] flags3;
    private boolean cancelRequested;
    private String craftName;
    private Image craftImage;
    private Image craftFrame;
    private Image craftIcon;
    private byte craftState;
    private String yesLabel;
    private String noLabel;
    public static int action;
    private short[][] scriptCode;

    private void changeMap(int mapIndex) throws IOException {
        // cellData holds three bytes per entrance: column, row and target map. The entrance is
        // indexed by the direction in stats[13]. With stats[13] = 2, the target map is byte 8.
        int targetMapIndex = mapIndex == -1 ? this.cellData[this.mapId][(this.player.stats[13] * 3) + 2] : mapIndex;
        // A target of 0 only loads directly in mode2 24. Otherwise it falls through to the quest
        // check and asks before leaving.
        if (targetMapIndex != 0 || this.mode2 == 24) {
            int entry;
            int k;

            // Monsters and the shared static sprites belong to the old map, so they are dropped
            // before loadLevel runs.
            this.monsters = null;
            sprites = null;
            this.mapId = targetMapIndex;
            if (this.mapId == 0) {
                this.player.stats[14] = 0;
                this.player.stats[13] = 0;
                // Both stats were just zeroed, so the written value is stats[14] + (levelOf(0) <<
                // 4).
                this.player.saver.write(this.player.stats[14] + (this.player.levelOf(this.player.stats[13]) << 4), this.player.saveData);
                this.player.slot = 0;
            }
            // When stats[14] is 49, the entrance is searched for rather than taken from the facing
            // direction. Map ids beyond cellData read their start cell from levelExp, two bytes
            // each. With cellData.length 10 and mapId 12, that is levelExp[4] and levelExp[5].
            if (this.player.stats[14] == 49) {
                if (this.mapId < this.cellData.length) {
                    int map = this.mapId;
                    int found = -1;
                    int offset = 0;
                    // find the first usable entrance of the map (three bytes per entrance)
                    while (true) {
                        if (offset >= this.cellData[map].length) {
                            break;
                        } else if (map == 1) {
                            // On map 1, any entrance with a target other than -1 qualifies. Other
                            // maps also need flags3[target - 1] to be 1. At least one entrance
                            // must qualify, since found stays -1 otherwise and is used as an index
                            // below.
                            if (this.cellData[map][offset + 2] != -1) {
                                found = offset / 3;
                                break;
                            }
                            offset += 3;
                        } else if (this.cellData[map][offset + 2] == -1 || this.flags3[this.cellData[map][offset + 2] - 1] != 1) {
                            offset += 3;
                        } else {
                            found = offset / 3;
                            break;
                        }
                    }
                    entry = found;
                    // The entrance index is passed to oppositeDirection as a direction value.
                    this.player.stats[13] = oppositeDirection(entry);
                    // This converts a tile cell to pixels as cell * size + 12. Column 5 with
                    // 24-pixel tiles gives 132.
                    this.player.stats[0] = (this.cellData[this.mapId][entry * 3] * this.tileWidth) + 12;
                    this.player.stats[1] = (this.cellData[this.mapId][(entry * 3) + 1] * this.tileHeight) + 12;
                } else {
                    this.player.stats[13] = 1;
                    this.player.stats[0] = (this.levelExp[(this.mapId - this.cellData.length) << 1] * this.tileWidth) + 12;
                    this.player.stats[1] = (this.levelExp[((this.mapId - this.cellData.length) << 1) + 1] * this.tileHeight) + 12;
                }
            } else {
                // The player arrives at the entrance opposite the direction they left by.
                // stats[13] is not changed on this path.
                this.player.stats[0] = (this.cellData[this.mapId][oppositeDirection(this.player.stats[13]) * 3] * this.tileWidth) + 12;
                this.player.stats[1] = (this.cellData[this.mapId][(oppositeDirection(this.player.stats[13]) * 3) + 1] * this.tileHeight) + 12;
            }
            this.cursorCol = this.player.stats[0];
            this.cursorRow = this.player.stats[1];
            // Effects learn the new map id before loadLevel. effectSprites may hold null entries,
            // and effects entries are not checked for null.
            if (this.effects != null) {
                for (k = 0; k < this.effects.length; k++) {
                    this.effects[k].setMap(this.mapId);
                }
            }
            if (this.effectSprites != null) {
                for (k = 0; k < this.effectSprites.length; k++) {
                    if (this.effectSprites[k] != null) {
                        this.effectSprites[k].setMap(this.mapId);
                    }
                }
            }
            loadLevel(this.mapId);
            return;
        }
        // going back to the village: tell whether the current quest is done
        boolean questComplete;
        questCheck:
        {
            // With no quest (progress -1), the quest is never complete. An active quest always
            // counts as complete. Type 1 quests need a boss record, type 2 need a kill count. Both
            // also need no pending message and no message box on screen.
            if (this.player.progress != -1) {
                if (this.player.active) {
                    questComplete = true;
                } else if (this.questData[0] == 1) {
                    String bossKey = String.valueOf(100 + this.bossIds[0]);
                    // records is a flat list of key/value pairs. contains() also matches values,
                    // so the loop rechecks keys at even positions only. With bossIds {7, 3}, the
                    // pair "107", "1003" passes, because 1003 - 1000 >= 3.
                    if (this.player.records.contains(bossKey)) {
                        for (int i = 0; i < this.player.records.size(); i += 2) {
                            if (this.player.records.elementAt(i).toString().equals(bossKey)
                                    && Integer.parseInt(this.player.records.elementAt(i + 1).toString()) - 1000 >= this.bossIds[1]
                                    && !this.hasMessage && !this.fieldReady) {
                                questComplete = true;
                                break questCheck;
                            }
                        }
                        questComplete = false;
                    } else {
                        questComplete = false;
                    }
                } else if (this.questData[0] == 2 && this.defeatCount >= this.bossIds[1] && !this.hasMessage && !this.fieldReady) {
                    questComplete = true;
                } else {
                    questComplete = false;
                }
            } else {
                questComplete = false;
            }
        }
        // The completed case shows one button (noLabel null). The unfinished case shows a yes/no
        // pair. drawDialog picks the box frame from whether noLabel is null.
        if (questComplete) {
            action = 2;
            this.yesLabel = "\u786e\u5b9a";
            this.noLabel = null;
            return;
        }
        action = 3;
        this.yesLabel = "\u662f";
        this.noLabel = "\u5426";
    }

    /**
     * Reads "/res/m/<n>". attack receives the row count and cursorX the column count, and
     * drawLayer clamps against those two fields. Scrolling restarts at 0, 0.
     */
    private void loadTiles(int mapNumber) throws IOException {
        // The previous map's images are released before the new ones are created.
        this.spriteImages = null;
        MapLoader mapLoader = new MapLoader();
        mapLoader.load("/res/m/" + mapNumber);
        this.attack = mapLoader.rows;
        this.cursorX = mapLoader.cols;
        this.tileWidth = mapLoader.tileWidth;
        this.tileHeight = mapLoader.tileHeight;
        this.flags = mapLoader.flags;
        this.mapLayers = mapLoader.mapLayers;
        this.tileIds = mapLoader.getTileIds();
        String[] imageNames = mapLoader.imageNames;
        this.spriteImages = new Image[imageNames.length];
        for (int i = 0; i < this.spriteImages.length; i++) {
            this.spriteImages[i] = Image.createImage("/res/" + imageNames[i]);
        }
        this.offsetX = 0;
        this.offsetY = 0;
        // player may still be null here. Once rescued, map 1 gets cells (12, 6) and (12, 7) of
        // layer 0 set to value 1. By drawLayer's encoding, that is tile index 0 with no flip bits.
        if (this.player != null && this.player.rescued && mapNumber == 1) {
            this.mapLayers[0][12][6] = (short) 1;
            this.mapLayers[0][12][7] = (short) 1;
        }
    }

    /**
     * Draws at most 15 rows by 11 columns of one layer, starting at the tile under the scroll
     * offset. A layer is skipped when its index is out of range or its flags entry is true.
     * Offsets are used as zero or negative, because the start uses Math.abs while drawing adds the
     * raw offset.
     */
    private void drawLayer(Graphics g, int layerIndex) {
        if (layerIndex <= this.mapLayers.length - 1 && layerIndex >= 0 && !this.flags[layerIndex]) {
            int startRow = Math.abs(this.offsetY) / this.tileHeight;
            int startCol = Math.abs(this.offsetX) / this.tileWidth;
            // The window is clamped to the map size. With startRow 10 and 20 rows, drawing stops
            // at row 20 rather than 25.
            int endRow = startRow + 15 >= this.attack ? this.attack : startRow + 15;
            int endCol = startCol + 11 >= this.cursorX ? this.cursorX : startCol + 11;
            for (int row = startRow; row < endRow; row++) {
                for (int col = startCol; col < endCol; col++) {
                    short tileValue = this.mapLayers[layerIndex][row][col];
                    // low 14 bits hold the tile number plus one, the top two bits the flip
                    int tileIndex = (tileValue & 16383) - 1;
                    if (tileIndex >= 0) {
                        // The tileset row width is the image width divided by tileWidth. On a
                        // 192-pixel sheet with 24-pixel tiles, that is 8 per row, so tile 19 is
                        // read from (72, 48).
                        int srcX = (tileIndex % (this.spriteImages[this.tileIds[layerIndex]].getWidth() / this.tileWidth)) * this.tileWidth;
                        int srcY = (tileIndex / (this.spriteImages[this.tileIds[layerIndex]].getWidth() / this.tileWidth)) * this.tileHeight;
                        int destX = col * this.tileWidth;
                        int destY = row * this.tileHeight;
                        // The top two bits pick the transform: none gives 0, 0x8000 gives 2,
                        // 0x4000 gives 1, and both give 3. Anchor 20 is TOP | LEFT.
                        if ((tileValue & 49152) == 0) {
                            Renderer.drawTile(g, this.spriteImages[this.tileIds[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, 0, destX + this.offsetX, destY + this.offsetY, 20);
                        } else if ((tileValue & 49152) == 32768) {
                            Renderer.drawTile(g, this.spriteImages[this.tileIds[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, 2, destX + this.offsetX, destY + this.offsetY, 20);
                        } else if ((tileValue & 49152) == 16384) {
                            Renderer.drawTile(g, this.spriteImages[this.tileIds[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, 1, destX + this.offsetX, destY + this.offsetY, 20);
                        } else {
                            Renderer.drawTile(g, this.spriteImages[this.tileIds[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, 3, destX + this.offsetX, destY + this.offsetY, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down the box timer set to 20 in processCommand and hides the box at 0. Only the one
     * fixed message text triggers the extra steps below. Those steps clear a pending request,
     * close dialog 7, and in mode2 28 rebuild the recipe list.
     */
    private void updateMessage() {
        if (this.fieldReady) {
            this.cooldown--;
            if (this.cooldown == 0) {
                this.fieldReady = false;
                if (this.message.equals("\u8d2d\u4e70\u6210\u529f\uff01")) {
                    if (this.cancelRequested) {
                        this.cancelRequested = false;
                    }
                    if (action == 7) {
                        action = -1;
                    }
                    if (this.mode2 == 28) {
                        String result = "";
                        if (this.effectTable == null) {
                            result = null;
                        } else {
                            for (int i = 0; i < this.effectTable.length; i++) {
                                // Each effectTable row is {first weapon, second weapon, result}.
                                // The first two index weaponTable and the third itemShopData, and
                                // column 0 of those rows indexes itemNames. A null table passes
                                // null to wrapText.
                                result = result + this.itemNames[this.weaponTable[this.effectTable[i][0]][0]] + "+" + this.itemNames[this.weaponTable[this.effectTable[i][1]][0]] + "=" + this.itemNames[this.itemShopData[this.effectTable[i][2]][0]];
                                if (i < this.effectTable.length - 1) {
                                    result = result + "\n";
                                }
                            }
                        }

                        this.buttonList = Renderer.wrapText(result, 210, GameCanvas.font);
                        this.scrollTop = (byte) 0;
                        // Eight lines per page, rounded up: 17 lines give 3 pages and 16 give 2.
                        pageCount = this.buttonList.size() % 8 == 0 ? (byte) (this.buttonList.size() / 8) : (byte) ((this.buttonList.size() / 8) + 1);
                    }
                }
            }
        }
    }

    private void drawMessage(Graphics g) {
        if (this.fieldReady) {
            uiSprites[0].draw(g, 120, 160, false, false, uiSprites[0].getFrame(21, 0));
            Renderer.drawText(g, this.message, 120, 90, 17, 0);
        }
    }

    /**
     * Shows up to four lines from listStart, but only the first listRow of them. Lines before the
     * last open one are drawn whole.
     */
    private void drawItemList(Graphics g) {
        if (this.busy) {
            if (this.bagLines != null) {
                uiSprites[0].draw(g, 120, this.dialogBoxX, false, false, uiSprites[0].getFrame(20, 0));
                for (int line = this.listStart; line < this.listStart + 4 && line <= this.bagLines.size() - 1 && line - this.listStart < this.listRow; line++) {
                    if (line < (this.listStart + this.listRow) - 1) {
                        Renderer.drawText(g, this.bagLines.elementAt(line).toString(), 5, this.dialogBoxY + (line - this.listStart) * 20, 20, 0);
                    } else {
                        Renderer.drawText(g, this.bagLines.elementAt(line).toString().substring(0, this.charRevealCount), 5, this.dialogBoxY + (line - this.listStart) * 20, 20, 0);
                    }
                }
                // reveal the last visible line one character per frame, then open the next line
                if (this.charRevealCount < this.bagLines.elementAt((this.listStart + this.listRow) - 1).toString().length()) {
                    this.charRevealCount++;
                } else if (this.listRow < this.listLength) {
                    this.charRevealCount = 1;
                    this.listRow++;
                }
                // The craft picture is anchored BOTTOM | LEFT (36) at y 232. A craftState other
                // than 0 to 2 draws nothing.
                switch (this.craftState) {
                    case (byte) 0:
                        g.drawImage(this.craftImage, 0, 232, 36);
                        return;
                    case (byte) 1:
                        g.drawImage(this.craftFrame, 0, 232, 36);
                        return;
                    case (byte) 2:
                        g.drawImage(this.craftIcon, 0, 232, 36);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void drawDialog(Graphics graphics) {
        if (action != -1) {
            uiSprites[0].draw(graphics, 120, 160, false, false, uiSprites[0].getFrame(6, this.noLabel == null ? 1 : 0));
            String localYesLabel = this.yesLabel;
            String localNoLabel = this.noLabel;
            int labelWidth;
            // The button width is 40 for a missing or two-character yes label and 48 otherwise.
            // 16777215 is white.
            if (this.yesLabel == null) {
                labelWidth = 40;
            } else if (this.yesLabel.length() == 2) {
                labelWidth = 40;
            } else {
                labelWidth = 48;
            }
            Renderer.drawChoice(graphics, localYesLabel, localNoLabel, labelWidth, 233, 128, 16777215);
            if (action == 0) {
                Renderer.drawText(graphics, "\u4efb\u52a1", 120, 88, 17, 0);
                Renderer.drawText(graphics, this.rewardTitle, 120, 108, 17, 0);
                Renderer.drawText(graphics, "\u5b8c\u6210", 120, 128, 17, 0);
                Renderer.drawText(graphics, "\u83b7\u5f97\u62a5\u916c", 120, 167, 17, 0);
                Renderer.drawText(graphics, this.rewardCoins + "\u91d1\u5e01", 120, 187, 17, 0);
                return;
            }
            if (action == 1) {
                Renderer.drawText(graphics, "\u662f\u5426\u51fa\u53d1\uff01", 120, 135, 17, 0);
                return;
            }
            if (action == 3) {
                Renderer.drawText(graphics, "\u4efb\u52a1\u672a\u5b8c\u6210", 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u56de\u6751\u5c06\u653e\u5f03\u4efb\u52a1", 120, 135, 17, 0);
                Renderer.drawText(graphics, "\u662f\u5426\u56de\u6751\uff1f", 120, 160, 17, 0);
                return;
            }
            if (action == 4) {
                Renderer.drawText(graphics, "\u4efb\u52a1\u5931\u8d25\uff01", 120, 135, 17, 0);
                return;
            }
            if (action == 2) {
                Renderer.drawText(graphics, "\u4efb\u52a1\u5df2\u5b8c\u6210\uff01", 120, 135, 17, 0);
                return;
            }
            if (action == 6) {
                if (this.player.returned) {
                    Renderer.drawText(graphics, "\u662f\u5426\u56de\u6751\uff1f", 120, 135, 17, 0);
                    return;
                }
                Renderer.drawText(graphics, this.itemNames[this.questData[3]], 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u5df2\u6536\u53d6", 120, 135, 17, 0);
                Renderer.drawText(graphics, "\u662f\u5426\u56de\u6751\uff1f", 120, 160, 17, 0);
                return;
            }
            if (action == 5) {
                Renderer.drawText(graphics, "\u65f6\u95f4\u5230", 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u4efb\u52a1\u5931\u8d25\uff01", 120, 135, 17, 0);
                return;
            }
            if (action == 7) {
                Renderer.drawText(graphics, "\u60a8\u7684\u6e38\u620f\u89d2\u8272\u5df2\u6b7b\u4ea1", 120, 90, 17, 0);
                for (int line = 0; line < this.buttonList.size(); line++) {
                    Renderer.drawText(graphics, this.buttonList.elementAt(line).toString(), 31, 115 + (line * 25), 20, 0);
                }
                Renderer.drawPanel(graphics, 30, 190, 176, 20, Renderer.getColor(this.itemSlots[8][0]), 30, 190, 20, 0);
                return;
            } else if (action == 8) {
                Renderer.drawText(graphics, "\u53d1\u9001\u4e0d\u5b8c\u6574", 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u662f\u5426\u7ee7\u7eed\u53d1\u9001\uff1f", 120, 135, 17, 0);
                return;
            } else if (action == 9) {
                Renderer.drawText(graphics, this.craftName, 120, 135, 17, 0);
                return;
            } else if (action == 10) {
                Renderer.drawText(graphics, "\u83b7\u5f97" + this.itemName, 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u8be5\u88c5\u5907\u5df2\u653e\u7f6e\u5728\u60a8\u7684", 120, 135, 17, 0);
                Renderer.drawText(graphics, "\u8863\u67dc\u4e2d\uff01", 120, 160, 17, 0);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * activeEffects holds effect ids as strings. cooldownTable[id] is {remaining, slow blink
     * counter, fast blink counter}. The icon is cut at x = id * 16, so id 3 reads x 48, and slot i
     * is drawn at 2 + i * 18.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < this.activeEffects.size(); i++) {
            if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] > 0) {
                // the icon blinks faster while the effect is running out
                if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] <= 3000) {
                    // The fast counter cycles 8 down to 1 and shows the icon for 4 of every 8
                    // calls.
                    if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] > 4) {
                        Renderer.drawTile(g, images[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                    }
                    int[] timer = this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())];
                    timer[2] = timer[2] - 1;
                    if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] == 0) {
                        this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] = 8;
                    }
                } else if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] <= 10000) {
                    // The slow counter cycles 15 down to 1 and shows the icon for 5 of every 15
                    // calls.
                    if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] > 10) {
                        Renderer.drawTile(g, images[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                    }
                    int[] timer = this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())];
                    timer[1] = timer[1] - 1;
                    if (this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] == 0) {
                        this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] = 15;
                    }
                } else {
                    Renderer.drawTile(g, images[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                }
            } else {
                // An effect whose remaining time reached zero or below is handed to
                // removeEquipBonus by its slot index.
                removeEquipBonus(i);
            }
        }
    }

    /**
     * Handles one pending messageType when no script is running. Every path ends by setting
     * messageType to -1, except the two refusals in type 3. Those switch it to 2 so the next call
     * opens the message box.
     */
    private void processCommand() throws IOException {
        if (this.scriptCode == null && this.messageType != 0) {
            if (this.messageType == 1) {
                if (this.menuAction != (byte) 6) {
                    this.busy = true;
                    if (!this.player.active || this.player.done) {
                        if (this.menuAction != (byte) 1) {
                            this.bagLines = Renderer.wrapText(getLabel(this.menuAction), 230, GameCanvas.font);
                        } else if (this.player.progress != -1) {
                            this.bagLines = Renderer.wrapText(this.itemNames[this.questData[7]], 230, GameCanvas.font);
                        } else {
                            this.bagLines = Renderer.wrapText(getLabel(this.menuAction), 230, GameCanvas.font);
                        }
                    } else if (this.mapId != this.questData[9] || this.menuAction != this.questData[10]) {
                        if (this.player.progress == (byte) 0) {
                            // labels is read in thirds, and progress 0 uses the middle third. With
                            // 30 labels and action 2, that is labels[12].
                            this.bagLines = Renderer.wrapText(this.labels[(this.labels.length / 3) + this.menuAction], 230, GameCanvas.font);
                        } else {
                            this.bagLines = Renderer.wrapText(getLabel(this.menuAction), 230, GameCanvas.font);
                        }
                    } else {
                        this.bagLines = Renderer.wrapText(this.itemNames[this.questData[11]], 230, GameCanvas.font);
                    }
                    this.listStart = 0;
                    this.listRow = 1;
                    this.charRevealCount = 1;
                    // Four lines when at least four exist, otherwise the remainder. 6 lines give
                    // 4, 3 give 3, and 0 give 0.
                    this.listLength = this.listStart + 4 <= this.bagLines.size() ? 4 : this.bagLines.size() % 4;
                    this.messageType = -1;
                } else {
                    this.mode2 = 19;
                    this.mainIndex = (byte) 0;
                    this.saved = false;
                    this.messageType = -1;
                }
            } else if (this.messageType == 2) {
                this.fieldReady = true;
                // 20 calls of updateMessage before the box closes.
                this.cooldown = (byte) 20;
                this.messageType = -1;
            } else if (this.messageType == 3) {
                if (this.player.rescued) {
                    if (this.mapId == 2 && this.player.stats[13] == 0) {
                        loadScript(2);
                    }
                } else if (this.mapId == 0 && this.player.progress < (byte) 2) {
                    this.messageType = (byte) 2;
                    this.message = "\u6ca1\u63a5\u6218\u573a\u4efb\u52a1\uff01";
                    return;
                } else if (this.mapId == 0 && this.player.active && !this.player.done) {
                    this.messageType = (byte) 2;
                    this.message = "\u6709\u4efb\u52a1\u6ca1\u6709\u4ea4\uff01";
                    return;
                } else if (this.mapId == 0) {
                    action = 1;
                    this.yesLabel = "\u662f";
                    this.noLabel = "\u5426";
                } else {
                    changeMap(-1);
                }
                this.messageType = -1;
            } else if (this.messageType == 4) {
                if (this.menuAction == (byte) 0) {
                    if (this.player.progress == (byte) 0 && this.player.active) {
                        action = 0;
                        this.yesLabel = "\u786e\u5b9a";
                        this.noLabel = null;
                        this.rewardCoins = this.questData[4];
                        this.rewardTitle = this.itemNames[this.questData[3]];
                        this.player.stats[16] = this.player.stats[16] + this.rewardCoins;
                    }
                } else if (this.menuAction == (byte) 1) {
                    if (this.player.progress != (byte) 0) {
                        if (this.player.progress != -1) {
                            if (this.player.active) {
                                int taskStage = this.player.progress;
                                // mark this stage as done in its chapter
                                if (this.questData[1] > (short) 0) {
                                    for (int i = 1; i < this.choiceTable[this.questData[1] - 1].length; i += 2) {
                                        if (this.choiceTable[this.questData[1] - 1][i] == taskStage) {
                                            this.choiceTable[this.questData[1] - 1][i + 1] = 1;
                                            break;
                                        }
                                    }
                                }
                                this.rewardCoins = this.questData[4];
                                this.rewardTitle = this.itemNames[this.questData[3]];
                                this.player.stats[16] = this.player.stats[16] + this.rewardCoins;
                                this.player.done = true;
                                this.messageType = -1;
                                // open the next chapter once every stage of this one is done
                                boolean currentFinished;
                                chapterCheck:
                                {
                                    // The next chapter is row questData[1], because chapters count
                                    // from 1. It opens only when every done flag in the current
                                    // row is set and it is not already open. Nothing opens once
                                    // the last row's flag is 1.
                                    if (this.choiceTable[this.choiceTable.length - 1][0] == 1) {
                                        currentFinished = false;
                                    } else if (this.questData[1] < 1) {
                                        currentFinished = false;
                                    } else if (this.questData[1] + 1 > this.choiceTable.length) {
                                        currentFinished = false;
                                    } else if (this.choiceTable[this.questData[1]][0] != 1) {
                                        for (int i2 = 2; i2 < this.choiceTable[this.questData[1] - 1].length; i2 += 2) {
                                            if (this.choiceTable[this.questData[1] - 1][i2] == 0) {
                                                currentFinished = false;
                                                break chapterCheck;
                                            }
                                        }
                                        this.choiceTable[this.questData[1]][0] = 1;
                                        currentFinished = true;
                                    } else {
                                        currentFinished = false;
                                    }
                                }
                                if (currentFinished) {
                                    this.bonusUnlocked = true;
                                }
                                // For progress 1, resetTask runs before progress becomes -1. Other
                                // progress values show the reward dialog instead.
                                if (this.player.progress == (byte) 1) {
                                    resetTask();
                                } else {
                                    this.effects = null;
                                    action = 0;
                                    this.yesLabel = "\u786e\u5b9a";
                                    this.noLabel = null;
                                }
                                if (this.player.progress == (byte) 1) {
                                    this.player.progress = (byte) -1;
                                }
                                this.player.active = false;
                                // questData is cleared here and must be set again before any
                                // branch that reads it.
                                this.questData = (short[]) null;
                                return;
                            }
                            this.messageType = -1;
                            return;
                        }
                        if (this.keyHeld != (byte) 2) {
                            resetTask();
                        }
                    }
                } else if (this.menuAction == (byte) 2) {
                    if (this.player.progress != (byte) 0) {
                        // A joyDir of 2 opens the shop directly and is consumed. Otherwise the
                        // screen switches to mode2 15.
                        if (this.joyDir == (byte) 2) {
                            this.joyDir = (byte) 0;
                            initShop();
                        } else {
                            this.mode2 = 15;
                            this.mode = (byte) 0;
                        }
                    }
                } else if (this.menuAction == (byte) 3) {
                    if (this.player.progress != (byte) 0) {
                        if (this.joyState == (byte) 2) {
                            this.joyState = (byte) 0;
                            initShop();
                        } else {
                            this.mode2 = 16;
                            this.mode = (byte) 0;
                        }
                    }
                } else if (this.menuAction == (byte) 4 && this.player.progress != (byte) 0) {
                    this.mode2 = 14;
                    this.choiceIndex = (byte) 0;
                    this.cancelled = false;
                }
                this.messageType = -1;
            } else if (this.messageType == 5) {
                // A type 2 quest counts kills from its start, which the return-to-village check
                // compares against bossIds[1]. The fee in questData[5] is taken from stats[16]
                // here without a balance test.
                if (this.questData[0] == (short) 2) {
                    this.defeatCount = 0;
                }
                this.hasMessage = false;
                this.player.stats[16] = this.player.stats[16] - this.questData[5];
                this.busy = true;
                this.bagLines = Renderer.wrapText(this.itemNames[this.questData[7]], 230, GameCanvas.font);
                this.listStart = 0;
                this.listRow = 1;
                this.charRevealCount = 1;
                this.listLength = this.listStart + 4 <= this.bagLines.size() ? 4 : this.bagLines.size() % 4;
                this.player.done = false;
                this.player.active = false;
                this.player.returned = false;
                this.messageType = -1;
            }
        }
    }

    /**
     * Only records the cost and never deducts it. costAmount is 0 whenever the result is false. An
     * exact balance passes: with 100 coins, a cost of 100 returns true.
     */
    private boolean tryCharge(int cost) {
        this.costAmount = 0;
        if (cost <= this.player.stats[16]) {
            this.costAmount = cost;
            return true;
        }
        return false;
    }
}

package unnamed;
import app.shop.PurchaseScreen;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
    private PurchaseScreen canvas;
    private String title = "";
    private int mode2;
    private int frameCount;
    private int cameraX;
    private int cameraY;
    private int cursorRow;
    private int cursorCol;
    private byte menuIndex;
    private byte fadeLevel;
    private String[] menuItems2 = {"继续游戏", "设置", "帮助", "返回主菜单", "退出游戏"};
    private byte pageIndex2;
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
    private byte[][] choiceTable;
    private Item[] effectSprites;
    public static Sprite[] sprites;
    public static Sprite itemSprites;
    private static Sprite[] frameSprites;
    private static Sprite[] detailSprites;
    public static Sprite panelSprite;
    public static Sprite iconSprite;
    public static Image[] images;
    private static String digitChars = "0123456789/";
    private Hero player;
    private Monster[] monsters;
    private Item[] effects;
    private boolean fieldReady;
    private Vector bagLines;
    private byte joyDir;
    private byte joyState;
    private byte keyHeld;
    private long lastTick;
    private byte scrollTop;
    private byte pageIndex;
    private byte pageCount;
    private byte quantity;
    private byte maxQuantity;
    private boolean confirmOpen;
    private Vector buttonList;
    private Vector activeEffects;
    private Vector filteredItems;
    private int[][] cooldownTable;
    private byte actionMode;
    private boolean confirmDone;
    private int bagCursor;
    private int[][] itemShopData;
    private int[][] weaponTable;
    private int[][] armorTable;
    private int[][] effectTable;
    private int[][] equipTable;
    private int[][] weaponTable2;
    private int[][] skillTable;
    private int[][] armorCraftData;
    private int[][] mapNpcs;
    private int[][] forgeTable;
    private int[][] mapTraps;
    private int[][] enemyTable;
    private int[][] bulletTable;
    private int[][] itemDropTable;
    private int[][] itemSlots;
    private String[] itemNames;
    private short[] questData;
    private short[] bossIds;
    private short[] flags3;
    private short[][] animFrames;
    private short[] itemData;
    private short[][] dropTable;
    private int bgmId;
    private String endingText;
    private byte loadStep;
    private int craftCount;
    private int craftMax;
    private int cashCount;
    private Image craftImage;
    private Image craftFrame;
    private Image craftIcon;
    public static int action;
    private Image[] scriptImages;
    private short[][] effectFrames;
    private short[][] scriptCode;
    private short effectX;
    private short scriptTick;
    private boolean fadingOut;
    private boolean fadingIn;
    private int effectTimer;
    private short effectSpeed;

    private void drawSellDialog(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(1, this.bagCursor));
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        Renderer.drawDigits(g, images[3], digitChars, new StringBuffer().append(String.valueOf(this.pageIndex + 1)).append("/").append(String.valueOf(this.pageCount)).toString(), 207, 18, 0, 2);
        // filteredItems holds pairs: even slots hold an item code, odd slots the count plus 1000.
        // At most five rows show, starting at scrollTop, and the loop stops once the next code
        // slot is past the end.
        for (int i = this.scrollTop; i < this.scrollTop + 5 && (i << 1) <= this.filteredItems.size() - 1; i++) {
            int point = Integer.parseInt(this.filteredItems.elementAt(i << 1).toString());
            int col = 0;
            int row = 0;
            // Codes below 100 index itemShopData. Codes 100 to 199 index weaponTable after
            // subtracting 100, and codes from 200 index armorTable after subtracting 200. Column 0
            // is the name index and column 1 the icon cell.
            if (point < 100) {
                // Icons are 24x24 cells laid out row by row in images[2]. On a 240-pixel-wide
                // sheet (10 per row), icon 23 sits at x 72, y 48.
                col = this.itemShopData[point][1] % (images[2].getWidth() / 24) * 24;
                row = this.itemShopData[point][1] / (images[2].getWidth() / 24) * 24;
                // The minus binds before the shift, so each row is (i - scrollTop) * 32 pixels
                // below the first.
                Renderer.drawRegion(g, images[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.itemShopData[point][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                // Stored counts carry a 1000 offset, so "1003" is shown as X3.
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.filteredItems.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            } else if (point < 200) {
                int point2 = point - 100;
                col = this.weaponTable[point2][1] % (images[2].getWidth() / 24) * 24;
                row = this.weaponTable[point2][1] / (images[2].getWidth() / 24) * 24;
                Renderer.drawRegion(g, images[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.weaponTable[point2][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.filteredItems.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            } else {
                int point3 = point - 200;
                col = this.armorTable[point3][1] % (images[2].getWidth() / 24) * 24;
                row = this.armorTable[point3][1] / (images[2].getWidth() / 24) * 24;
                Renderer.drawRegion(g, images[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.armorTable[point3][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.filteredItems.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            }
        }
        drawList(g, this.buttonList, 4, 23, 218, 19, 2, 228, 215, 65);
        if (this.actionMode == 3) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "出售多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append((int) this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            // The up arrow shows only while another unit can be added and the down arrow only
            // above 1, keeping the quantity within 1..maxQuantity.
            if (this.quantity < this.maxQuantity) {
                Renderer.drawRegion(g, images[15], 24, 0, 9, images[15].getHeight() / 2, 0, 120, 150, 3);
            }
            if (this.quantity > 1) {
                Renderer.drawRegion(g, images[15], 24, images[15].getHeight() / 2, 9, images[15].getHeight() / 2, 0, 120, 200, 3);
            }
        }
        if (this.actionMode == 4) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "取出多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append((int) this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            if (this.quantity < this.maxQuantity) {
                Renderer.drawRegion(g, images[15], 24, 0, 9, images[15].getHeight() / 2, 0, 120, 150, 3);
            }
            if (this.quantity > 1) {
                Renderer.drawRegion(g, images[15], 24, images[15].getHeight() / 2, 9, images[15].getHeight() / 2, 0, 120, 200, 3);
            }
        }
        // confirmDone shows the result. Otherwise only selling (actionMode 3) asks for
        // confirmation here.
        if (this.confirmOpen) {
            if (this.confirmDone) {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
                if (this.actionMode == 3) {
                    Renderer.drawText(g, "道具已卖出！", 120, 135, 17, 0);
                } else if (this.actionMode == 4) {
                    Renderer.drawText(g, "道具已取出！", 120, 135, 17, 0);
                }
                Renderer.drawSoftKeys(g, "确定", (String) null, 40, 233, 128, 16777215);
            } else {
                String itemName = null;
                int tempMoney = 0;
                if (this.actionMode == 3) {
                    // The confirm prompt takes the item at pageIndex * 5 + bagCursor, not the one
                    // offset by scrollTop.
                    int point4 = Integer.parseInt(this.filteredItems.elementAt(((this.pageIndex * 5) + this.bagCursor) << 1).toString());
                    if (point4 < 100) {
                        itemName = this.itemNames[this.itemShopData[point4][0]];
                        // Halving is integer and happens before the multiply: a price of 15 sold 3
                        // at a time gives 7 * 3 = 21. Weapons pay their full column-2 price.
                        tempMoney = (this.itemShopData[point4][2] / 2) * this.quantity;
                    } else if (point4 < 200) {
                        int point5 = point4 - 100;
                        itemName = this.itemNames[this.weaponTable[point5][0]];
                        tempMoney = this.weaponTable[point5][2] * this.quantity;
                    } else {
                        int point6 = point4 - 200;
                        itemName = this.itemNames[this.armorTable[point6][0]];
                        tempMoney = (this.armorTable[point6][2] / 2) * this.quantity;
                    }
                    frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                    Renderer.drawText(g, itemName, 120, 110, 17, 0);
                    Renderer.drawText(g, new StringBuffer().append("出售价：").append(tempMoney).append("金币").toString(), 120, 135, 17, 0);
                    Renderer.drawText(g, "是否确认出售？", 120, 160, 17, 0);
                    Renderer.drawSoftKeys(g, "是", "否", 48, 233, 128, 16777215);
                }
            }
        }
        drawMessage(g);
        Renderer.drawSoftKeys(g, "选择", "返回", 12, 317, 184, 16777215);
    }

    private void prepareSave() {
        mode2 = 24;
        loadStep = (byte) 0;
        endingText = "保存游戏";
    }

    /**
     * Runs one step per call, driven by loadStep 0 to 3, so the status text set in each step can
     * be drawn between calls.
     */
    private void updateLoading() throws IOException, InterruptedException {
        if (loadStep == 0) {
            flags3 = null;
            animFrames = null;
            bossIds = null;
            itemData = null;
            dropTable = null;
            effectSprites = null;
            int size = activeEffects.size();
            // Each pass reads element 0, and the count is taken before the loop. This relies on
            // removeEquipBonus(0) taking that first entry off activeEffects; otherwise the same
            // entry is handled size times.
            for (int i = 0; i < size; i++) {
                cooldownTable[Integer.parseInt(activeEffects.elementAt(0).toString())][0] = 0;
                removeEquipBonus(0);
            }
            loadStep = (byte) 1;
        } else if (loadStep == 1) {
            // The save runs only after step 0 has reset those cooldowns and removed the active
            // bonuses.
            saveGame();
            endingText = "加载中";
            loadStep = (byte) 2;
            Thread.sleep(500L);
        } else if (loadStep == 2) {
            Image[] it = null;
            ResourceArchive wp = ResourceArchive.open(new StringBuffer().append("/").append("res/wp.dat").toString());
            it = new Image[35];
            // The 35 images from wp.dat are paired by index with the 35 sprites built from wa.dat,
            // so both counts must stay equal.
            for (int i2 = 0; i2 < it.length; i2++) {
                it[i2] = wp.getImage(i2, -1);
            }
            wp.close();
            ResourceArchive wa = ResourceArchive.open(new StringBuffer().append("/").append("res/wa.dat").toString());
            detailSprites = new Sprite[35];
            for (int k = 0; k < detailSprites.length; k++) {
                detailSprites[k] = new Sprite();
                wa.loadSprite(it[k], detailSprites[k], k);
            }
            wa.close();
            endingText = "返回村庄";
            changeMap(0);
            loadStep = (byte) 3;
        } else {
            setCamera(cursorRow, cursorCol, false);
            if (!player.active) {
                Level level = this;
                player.state = -1;
                level.questData = null;
            }
            // Timing and input bytes are reset before mode2 returns to 1, the mode pauseIfRunning
            // treats as running.
            lastTick = -1L;
            joyDir = (byte) 1;
            joyState = (byte) 1;
            keyHeld = (byte) 1;
            mode2 = 1;
            Thread.sleep(500L);
        }
    }

    private void drawPauseMenu(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(23, this.fadeLevel));
        Renderer.drawText(g, "暂停", 120, 7, 17, 0);
        for (int i = 0; i < this.menuItems2.length; i++) {
            Renderer.drawText(g, this.menuItems2[i], 120, 77 + (i * 30), 17, 0);
        }
        Renderer.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
    }

    private void drawHelpScreen(Graphics g) {
        g.setColor(6574149);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(25, 0));
        Renderer.drawText(g, "帮助", 120, 7, 17, 0);
        for (int i = this.craftCount * 12; i < (this.craftCount * 12) + 12; i++) {
            if (i < this.buttonList.size()) {
                Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 15, 52 + ((i - (this.craftCount * 12)) * 20), 20, 16777215);
            }
        }
        // The page counter is drawn only when there is more than one page.
        if (this.craftMax > 1) {
            Renderer.drawText(g, new StringBuffer().append(this.craftCount + 1).append("/").append(this.craftMax).toString(), 120, 315, 33, 16777215);
        }
        Renderer.drawSoftKeys(g, (String) null, "返回", 12, 317, 184, 16777215);
    }

    private void drawLotteryScreen(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(27, 0));
        Renderer.drawText(g, new StringBuffer().append("你拥有彩票X").append(this.cashCount).toString(), 23, 80, 20, 0);
        for (int i = 0; i < this.buttonList.size(); i++) {
            Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 23, 115 + (i * 25), 20, 0);
        }
        Renderer.drawTextBox(g, 20, 200, 200, 20, Renderer.getText(this.itemSlots[8][0]), 22, 200, 20, 0);
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        Renderer.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
        if (!this.fieldReady) {
            drawDialog(g);
        }
        drawMessage(g);
    }

    private void drawOwnedItems(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(28, 1));
        for (int i = 0; i < this.buttonList.size(); i++) {
            Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 23, 115 + (i * 25), 20, 0);
        }
        Renderer.drawTextBox(g, 20, 200, 200, 20, Renderer.getText(this.itemSlots[7][0]), 22, 200, 20, 0);
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        Renderer.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
        drawMessage(g);
        drawDialog(g);
    }

    private void drawShopPage(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(26, 0));
        // The page total is fixed at 7, so pageIndex2 should stay within 0..6. It also picks the
        // itemSlots row shown at the bottom.
        Renderer.drawDigits(g, images[3], digitChars, new StringBuffer().append(this.pageIndex2 + 1).append("/").append((int) 7).toString(), 207, 18, 0, 2);
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        for (int i = 0; i < this.buttonList.size(); i++) {
            Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 23, 65 + (i * 25), 20, 0);
        }
        Renderer.drawTextBox(g, 20, 258, 200, 20, Renderer.getText(this.itemSlots[this.pageIndex2][0]), 22, 259, 20, 16777215);
        Renderer.drawSoftKeys(g, "购买", "返回", 12, 317, 184, 16777215);
        drawMessage(g);
        drawDialog(g);
    }

    private void initShop() {
        this.title = "商品促销";
        this.pageIndex = (byte) 0;
        this.buttonList = buildEquipDetail(0, 200);
        // This is the ceiling of size / 8: 17 entries give 3 pages, 16 give 2, and an empty list
        // gives 0.
        this.pageCount = this.buttonList.size() % 8 == 0 ? (byte) (this.buttonList.size() / 8) : (byte) ((this.buttonList.size() / 8) + 1);
        Renderer.resetInput();
        this.mode2 = 33;
    }

    private void drawShopItems(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(26, 1));
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        for (int i = this.pageIndex << 3; i < (this.pageIndex << 3) + 8; i++) {
            if (i < this.buttonList.size()) {
                // Only entry 0, which appears only on the first page, is centred as a heading; the
                // rest are left-aligned.
                if (i == 0) {
                    Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 120, 68 + ((i - (this.pageIndex << 3)) * 20), 17, 0);
                } else {
                    Renderer.drawText(g, this.buttonList.elementAt(i).toString(), 24, 68 + ((i - (this.pageIndex << 3)) * 20), 20, 0);
                }
            }
        }
        if (this.pageIndex > 0) {
            Renderer.drawRegion(g, images[0], 50, 8, 5, 7, 5, 120, 62, 3);
        }
        // With pageCount 0 neither arrow is drawn.
        if (this.pageIndex < this.pageCount - 1) {
            Renderer.drawRegion(g, images[0], 50, 8, 5, 7, 6, 120, 231, 3);
        }
        Renderer.drawTextBox(g, 20, 258, 200, 20, Renderer.getText(this.itemSlots[0][0]), 22, 259, 20, 16777215);
        Renderer.drawSoftKeys(g, "购买", "返回", 12, 317, 184, 16777215);
        drawMessage(g);
    }

    // Advances the scripted scene by one tick: runs the command due now, moves images and steps the fade.
    private void runScript() {
        int ii;
        // Each scriptCode row is [tick, opcode, args...]. Only the row at effectX is checked, so
        // rows must be sorted by ascending tick with no two on the same tick. A row whose tick has
        // already passed never fires and stalls every row after it.
        if (this.scriptCode[this.effectX][0] == this.scriptTick) {
            int k = 0 + 1;
            switch (this.scriptCode[this.effectX][k]) {
                case 4:
                    // Opcode 4 hides every image. It then reads a count and that many groups of
                    // four: image index, x, y, and a transform kept in column 7.
                    for (int i = 0; i < this.effectFrames.length; i++) {
                        this.effectFrames[i][0] = 0;
                    }
                    int k2 = k + 1;
                    short s = this.scriptCode[this.effectX][k2];
                    int k3 = k2 + 1;
                    for (int i2 = 0; i2 < s; i2++) {
                        this.effectFrames[this.scriptCode[this.effectX][k3]][0] = 1;
                        this.effectFrames[this.scriptCode[this.effectX][k3]][1] = this.scriptCode[this.effectX][k3 + 1];
                        this.effectFrames[this.scriptCode[this.effectX][k3]][2] = this.scriptCode[this.effectX][k3 + 2];
                        this.effectFrames[this.scriptCode[this.effectX][k3]][7] = this.scriptCode[this.effectX][k3 + 3];
                        k3 += 4;
                    }
                    break;
                case 5:
                    // Opcode 5 reads a count and groups of four: image index, step x, step y, and
                    // the number of ticks between steps. Column 6 is the tick counter and restarts
                    // at 0.
                    int k4 = k + 1;
                    short s2 = this.scriptCode[this.effectX][k4];
                    int k5 = k4 + 1;
                    for (int i3 = 0; i3 < s2; i3++) {
                        this.effectFrames[this.scriptCode[this.effectX][k5]][3] = this.scriptCode[this.effectX][k5 + 1];
                        this.effectFrames[this.scriptCode[this.effectX][k5]][4] = this.scriptCode[this.effectX][k5 + 2];
                        this.effectFrames[this.scriptCode[this.effectX][k5]][5] = this.scriptCode[this.effectX][k5 + 3];
                        this.effectFrames[this.scriptCode[this.effectX][k5]][6] = 0;
                        k5 += 4;
                    }
                    break;
                case 6:
                    // Opcode 6 starts a fade-out. Column 2 picks the colour (0 is black, anything
                    // else is white 0xFFFFFF), which is held in effectTimer. The level starts at
                    // 255 and any fade-in is cancelled.
                    if (this.scriptCode[this.effectX][2] == 0) {
                        ii = 0;
                    } else {
                        ii = 16777215;
                    }
                    this.effectTimer = ii;
                    this.fadingOut = true;
                    if (this.fadingIn) {
                        this.fadingIn = false;
                    }
                    this.effectSpeed = (short) 255;
                    break;
                case 7:
                    // Opcode 7 starts a fade-in from level 0, with the same colour rule.
                    this.effectTimer = this.scriptCode[this.effectX][2] == 0 ? 0 : 16777215;
                    this.fadingIn = true;
                    this.effectSpeed = (short) 0;
                    break;
            }
            this.effectX = (short) (this.effectX + 1);
        }
        if (this.scriptImages != null && this.effectFrames != null) {
            for (int i4 = 0; i4 < this.effectFrames.length; i4++) {
                // A visible image moves by its step each time its counter reaches the period. With
                // period 3 and step (2, 0) it moves 2 pixels right every third tick.
                if (this.effectFrames[i4][0] == 1) {
                    short[] sArr = this.effectFrames[i4];
                    sArr[6] = (short) (sArr[6] + 1);
                    if (this.effectFrames[i4][6] == this.effectFrames[i4][5]) {
                        this.effectFrames[i4][1] = (short) (this.effectFrames[i4][1] + this.effectFrames[i4][3]);
                        this.effectFrames[i4][2] = (short) (this.effectFrames[i4][2] + this.effectFrames[i4][4]);
                        this.effectFrames[i4][6] = 0;
                    }
                }
            }
        }
        if (this.fadingOut) {
            if (this.effectSpeed > 0) {
                // Steps of 26 reach 0 in ten ticks: 255, 229, ... 21, then it is clamped to 0. The
                // fade-out flag clears on the tick after that.
                this.effectSpeed = (short) (this.effectSpeed - 26);
                if (this.effectSpeed <= 0) {
                    this.effectSpeed = (short) 0;
                }
            } else {
                this.fadingOut = false;
            }
        }
        if (this.fadingIn) {
            if (this.effectSpeed < 255) {
                // The fade-in climbs 0, 26, ... 234 and is clamped to 255 on the tenth step.
                this.effectSpeed = (short) (this.effectSpeed + 26);
                if (this.effectSpeed > 255) {
                    this.effectSpeed = (short) 255;
                }
            } else if (this.effectTimer == 0) {
                this.fadingIn = false;
                clearScript();
                prepareSave();
            }
        }
        this.scriptTick = (short) (this.scriptTick + 1);
    }

    private void drawFade(Graphics g) {
        if (this.scriptImages != null && this.effectFrames != null) {
            g.setColor(0);
            // The full-screen fill before setClip blanks everything outside the band y 64 to 198;
            // the second fill clears the band itself. The clip is still set to the band when the
            // method returns.
            g.fillRect(0, 0, 240, 320);
            g.setClip(0, 64, 240, 135);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // effectFrames is indexed by image index, so it needs at least as many rows as
            // scriptImages. A column-7 value of 0 draws the image untransformed; anchor 20 is TOP
            // | LEFT.
            for (int i = 0; i < this.scriptImages.length; i++) {
                if (this.effectFrames[i][0] == 1) {
                    if (this.effectFrames[i][7] == 0) {
                        g.drawImage(this.scriptImages[i], this.effectFrames[i][1], this.effectFrames[i][2], 20);
                    } else {
                        Renderer.drawRegion(g, this.scriptImages[i], 0, 0, this.scriptImages[i].getWidth(), this.scriptImages[i].getHeight(), this.effectFrames[i][7], this.effectFrames[i][1], this.effectFrames[i][2], 20);
                    }
                }
            }
            if (this.fadingOut || this.fadingIn) {
                // effectSpeed is the overlay level and effectTimer the overlay colour, both set by
                // opcodes 6 and 7.
                Renderer.fillAlphaRect(g, 0, 64, 240, 135, this.effectSpeed, this.effectTimer);
            }
        }
    }

    public final void release() {
        this.flags = null;
        this.mapLayers = null;
        this.spriteImages = null;
        this.tileIds = null;
        sprites = null;
        itemSprites = null;
        frameSprites = null;
        detailSprites = null;
        panelSprite = null;
        iconSprite = null;
        images = null;
        this.player = null;
        this.monsters = null;
        this.effects = null;
        this.bagLines = null;
        this.buttonList = null;
        this.filteredItems = null;
        this.cooldownTable = (int[][]) null;
        this.itemShopData = (int[][]) null;
        this.weaponTable = (int[][]) null;
        this.armorTable = (int[][]) null;
        this.effectTable = (int[][]) null;
        this.equipTable = (int[][]) null;
        this.weaponTable2 = (int[][]) null;
        this.skillTable = (int[][]) null;
        this.armorCraftData = (int[][]) null;
        this.mapNpcs = (int[][]) null;
        this.forgeTable = (int[][]) null;
        this.mapTraps = (int[][]) null;
        this.enemyTable = (int[][]) null;
        this.bulletTable = (int[][]) null;
        this.itemDropTable = (int[][]) null;
        this.itemNames = null;
        this.questData = null;
        this.bossIds = null;
        this.flags3 = null;
        this.animFrames = (short[][]) null;
        this.itemData = null;
        this.dropTable = (short[][]) null;
        this.canvas = null;
        this.craftImage = null;
        this.craftFrame = null;
        this.craftIcon = null;
        this.effectSprites = null;
        // Renderer.music is nulled here, so pause and resume must not run after release. The
        // static sprite and image fields are shared, so they are cleared for every Level.
        Renderer.music.stopMusic();
        Renderer.music = null;
    }

    public final void pause() {
        pauseIfRunning();
    }

    private void pauseIfRunning() {
        // Pauses only from mode 1, and not while action is 7.
        if (this.mode2 == 1 && action != 7) {
            // fadeLevel picks the pause-menu frame, so the highlight starts on the first item.
            this.fadeLevel = (byte) 0;
            if (Renderer.soundOn) {
                // The track is remembered only with sound on; otherwise bgmId keeps its earlier
                // value, and resume plays that.
                this.bgmId = Renderer.music.currentTrack;
            }
            Renderer.music.stopMusic();
            this.mode2 = 26;
        }
    }

    private void resume() {
        Renderer.music.playMusic(this.bgmId, -1);
        this.mode2 = 1;
    }

    public final void startAction(int act) {
        // frameCount is set before the thread starts, so the thread sees 6.
        this.frameCount = 6;
        new ActionThread(this, act).start();
    }

    // Folds paired key bits into a compact bitmask (1, 2, 4, ... 64).
    private static int countFlagBits(int flags) {
        int count = 0;
        // Each output bit is set by either of two input bits, except 32 and 64, which each have
        // one source. Example: 16 | 131072 gives 1 + 32 = 33.
        if ((flags & 4096) != 0 || (flags & 16) != 0) {
            count = 0 + 1;
        }
        if ((flags & 8192) != 0 || (flags & 64) != 0) {
            count += 2;
        }
        if ((flags & 16384) != 0 || (flags & 4) != 0) {
            count += 4;
        }
        if ((flags & 32768) != 0 || (flags & 256) != 0) {
            count += 8;
        }
        if ((flags & 65536) != 0 || (flags & 32) != 0) {
            count += 16;
        }
        if ((flags & 131072) != 0) {
            count += 32;
        }
        if ((flags & 262144) != 0) {
            count += 64;
        }
        return count;
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the level's data tables and menu state, draws scrolling lists, applies item events to the
 * player, and saves or restores progress.
 */
public final class Level {

        private String title = "";
        private int mode2;
        private int cursorRow;

        private int cursorCol;

        private byte menuIndex;

        private byte menuIndex2;


        private String[] menuItems2 = {
                        "\u7EE7\u7EED\u6E38\u620F", "\u8BBE\u7F6E", "\u5E2E\u52A9", "\u8FD4\u56DE\u4E3B\u83DC\u5355", "\u9000\u51FA\u6E38\u620F"
        };

        private int tileHeight;

        private boolean[] flags;

        private short[][][] mapLayers;

        private Image[] spriteImages;

        private int[] tileIds;

        private byte[][] choiceTable;

        private boolean[] claimed;


        /**
         * Saved with the game and copied into the last three flags3 entries by loadTileData.
         */
        private boolean[] flags2;

        /**
         * Shared by all instances; images[15] holds the two 12-pixel scroll arrows.
         */
        public static Sprite[] sprites;
        public static Image[] images;

        private Hero player;

        private byte scrollTop;

        private byte pageIndex;
        private byte pageCount;

        private Vector buttonList;

        private Vector equipIndices;

        private Vector activeEffects;

        private Vector buyList;

        private Vector rewardMultipliers;

        private Vector filteredItems;

        private int[][] cooldownTable;

        private boolean saved;

        private byte itemSlot;

        /**
         * Scroll offset shared by drawList and scrollList.
         */
        private int cooldown2;

        private boolean hasData;

        private int bagCursor;

        private int[][] equipTable;
        private int[][] weaponTable2;
        private int[][] skillTable;
        private int[][] enemyTable;
        private int[][] bulletTable;
        private short[] questData;
        private short[] bossIds;
        private short[] flags3;
        private short[][] animFrames;
        private byte animCount;
        private short[] itemData;
        private short[][] dropTable;
        private boolean buffActive;
        private boolean debuffActive;
        private boolean eventFlagC;
        private boolean eventShown;
        private boolean gameOver;
        public static int action;
        private int pendingSkillId;
        private boolean hasRareDrop;
        private long lastTickTime;
        private long elapsedMs;

        /**
         * Draws up to screenheight rows of vector, starting at the scroll offset cooldown2. In
         * modes 0 and 1, the first three rows are headers when mode2 is 21 and the first two
         * otherwise. The last header row turns red when isUnlockedName rejects it. Later rows are
         * blue, or grey in mode 1 when getCommonType() returns -1. Mode 2 draws every row black.
         */
        private void drawList(Graphics mcanvas1, Vector vector, int screenheight, int x, int y, int lineheight, int mode, int max, int step, int perpage) {
            if (vector == null)
                return;
            int color = 0x00000000;
            if (mode == 0) {
                for (int i = this.cooldown2; i < screenheight + this.cooldown2; i++)
                    if (i < vector.size()) {
                        if (this.mode2 == 21) {
                            if (i < 3) {
                                if (i != 2) color = 0x00000000;
                                else color = isUnlockedName(vector.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                            } else color = 0x000000FF;
                        } else if (i < 2) {
                            if (i != 1) color = 0x00000000;
                            else color = isUnlockedName(vector.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                        } else color = 0x000000FF;
                        // Rows are placed relative to the first visible one: with cooldown2 = 3
                        // and lineheight 20, row 5 is drawn at y + 40. Anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        Renderer.drawString(mcanvas1, vector.elementAt(i).toString(), x, y + (i - this.cooldown2) * lineheight, 20, color);
                    }
            } else if (mode == 1) {
                for (int i = this.cooldown2; i < screenheight + this.cooldown2; i++)
                    if (i < vector.size()) {
                        if (this.mode2 == 21) {
                            if (i < 3) {
                                if (i != 2) color = 0x00000000;
                                else
                                    color = isUnlockedName(vector.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                            } else if (getCommonType() == -1) color = 0x00888888;
                            else color = 0x000000FF;
                        } else if (i < 2) {
                            if (i != 1) color = 0x00000000;
                            else color = isUnlockedName(vector.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                        } else if (getCommonType() == -1) color = 0x00888888;
                        else color = 0x000000FF;
                        Renderer.drawString(mcanvas1, vector.elementAt(i).toString(), x, y + (i - this.cooldown2) * lineheight, 20, color);
                    }
            } else if (mode == 2) {
                for (int i = this.cooldown2; i < screenheight + this.cooldown2; i++) if (i < vector.size())
                    Renderer.drawString(mcanvas1, vector.elementAt(i).toString(), x, y + (i - this.cooldown2) * lineheight, 20, 0x00000000);
            }

            // scroll arrows: up when scrolled down, down when more rows follow
            if (this.cooldown2 != 0)
                Renderer.drawRegion(mcanvas1, images[15], 0, 0, 12, images[15].getHeight(), 0, 228, max, 20);

            // The down arrow is the right 12-pixel half of images[15], drawn step pixels right of
            // the up arrow.
            if (this.cooldown2 + screenheight < vector.size()) {
                Renderer.drawRegion(mcanvas1, images[15], 12, 0, 12, images[15].getHeight(), 0, 228, max + step, 20);
            }
        }

        /**
         * The name must carry a number starting at character 5; a shorter or non-numeric name
         * throws. It counts as unlocked when that number does not exceed stats[18].
         */
        private boolean isUnlockedName(String paramString) {
            if (Integer.parseInt(paramString.substring(5, paramString.length())) <= this.player.stats[18])
                return true;
            else
                return false;
        }

        private boolean isUnlocked(int paramInt) {
            if (paramInt <= this.player.stats[18])
                return true;
            else
                return false;
        }

        /**
         * Bit 0x8 scrolls up and bit 0x800 scrolls down by paramInt2 rows; with both set, only the
         * upward move happens. Down is refused once the offset would reach the end of the list.
         * With 10 rows and a step of 4 the offset goes 0, 4, 8 and stops.
         */
        private void scrollList(int paramInt1, Vector paramVector, int paramInt2) {
            if (paramVector == null)
                return;
            if ((paramInt1 & 0x8) != 0) {
                if (this.cooldown2 > 0)
                    this.cooldown2 -= paramInt2;
            } else {
                if ((paramInt1 & 0x800) == 0)
                    return;
                if (this.cooldown2 + paramInt2 < paramVector.size()) {
                    this.cooldown2 += paramInt2;
                }
            }
        }

        /**
         * Rebuilds pendingNotes from the four equipped slots, each an index into floatQueue. Slot
         * 0 names a weaponTable2 row directly, while slots 1 to 3 store equipTable rows offset by
         * 100. A column value of -1 adds nothing; otherwise every value of that enemyTable row is
         * queued as a string.
         */
        private void refreshEventItems() {
            this.player.pendingNotes.removeAllElements();
            int i = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString());
            int j = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[1]).toString()) - 100;
            int k = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[2]).toString()) - 100;
            int m = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[3]).toString()) - 100;
            if (this.weaponTable2[i][8] > -1) {
                for (int i3 = 0; i3 < this.enemyTable[this.weaponTable2[i][8]].length; i3++)
                    this.player.pendingNotes.addElement(String.valueOf(this.enemyTable[this.weaponTable2[i][8]][i3]));
            }
            if (this.equipTable[j][7] > -1) {
                for (int i2 = 0; i2 < this.enemyTable[this.equipTable[j][7]].length; i2++)
                    this.player.pendingNotes.addElement(String.valueOf(this.enemyTable[this.equipTable[j][7]][i2]));
            }
            if (this.equipTable[k][7] > -1) {
                for (int i1 = 0; i1 < this.enemyTable[this.equipTable[k][7]].length; i1++)
                    this.player.pendingNotes.addElement(String.valueOf(this.enemyTable[this.equipTable[k][7]][i1]));
            }
            if (this.equipTable[m][7] > -1) {
                for (int n = 0; n < this.enemyTable[this.equipTable[m][7]].length; n++)
                    this.player.pendingNotes.addElement(String.valueOf(this.enemyTable[this.equipTable[m][7]][n]));
            }
            // Only slot 1 supplies hits and combo. Without a common type both are reset to 0.
            if (getCommonType() != -1) {
                this.player.hits = this.skillTable[this.equipTable[j][8]][1];
                this.player.combo = this.skillTable[this.equipTable[j][8]][2];
                if (this.skillTable[this.equipTable[j][8]][3] > -1)
                    for (int i4 = 0; i4 < this.enemyTable[this.skillTable[this.equipTable[j][8]][3]].length; i4++)
                        this.player.pendingNotes.addElement(String.valueOf(this.enemyTable[this.skillTable[this.equipTable[j][8]][3]][i4]));
            } else {
                this.player.combo = 0;
                this.player.hits = 0;
            }
        }

        /**
         * Clears buyList and rewardMultipliers, then rolls each pending entry whose column 2
         * equals paramInt. An entry fires when the roll from 1 to 100 is at most column 4, so 30
         * fires on rolls 1 to 30 and 100 always fires. The method returns true only for a kind
         * other than 2 with a chance below 100, and frameCounter keeps the last such entry.
         */
        private boolean applyEvents(int paramInt) {
            this.buyList.removeAllElements();
            this.rewardMultipliers.removeAllElements();
            boolean bool = false;
            for (int i = 0; i < this.player.pendingNotes.size(); i++) {
                int j = Integer.parseInt(this.player.pendingNotes.elementAt(i).toString());
                if ((this.bulletTable[j][2] == paramInt)) {
                    int k = Renderer.random(1, 100);
                    if (k <= this.bulletTable[j][4]) {
                        if ((paramInt != 2) && (this.bulletTable[j][4] < 100)) {
                            bool = true;
                            this.player.frameCounter = j;
                        }
                        this.buyList.addElement(String.valueOf(this.bulletTable[j][5]));
                        this.rewardMultipliers.addElement(String.valueOf(this.bulletTable[j][6]));
                        if (paramInt != 2) {
                            if (this.bulletTable[j][5] > 100) {
                                this.hasRareDrop = true;
                            }
                            if (this.bulletTable[j][7] == 0) {
                                this.player.dead = true;
                                this.pendingSkillId = this.bulletTable[j][8];
                            }
                            if ((this.bulletTable[j][10] != 0) && (this.bulletTable[j][11] != 3)) {
                                // stats[4] is reduced but never left below 0.
                                this.player.stats[4] -= this.bulletTable[j][10];
                                if (this.player.stats[4] < 0) {
                                    this.player.stats[4] = 0;
                                }
                            }
                        }
                        // Kind 2 changes are additive, and revertEvents subtracts the same
                        // columns. The two methods must stay in step, and pendingNotes must not
                        // change between applying and reverting.
                        if ((paramInt == 2) && (this.bulletTable[j][2] == paramInt)) {
                            if (this.bulletTable[j][9] != 0) {
                                this.player.stats[3] += this.bulletTable[j][9];
                                // stats[2] is reset to the new stats[3] whenever column 9 changes
                                // it.
                                this.player.stats[2] = this.player.stats[3];
                            }
                            if (this.bulletTable[j][11] == 3)
                                this.player.stopped = true;
                            else if (this.bulletTable[j][11] == 2) {
                                this.player.guardPeriod += this.bulletTable[j][12];
                                this.player.guardDamage += this.bulletTable[j][13];
                            } else if (this.bulletTable[j][11] == 1) {
                                this.player.attackPeriod += this.bulletTable[j][12];
                                this.player.attackDamage += this.bulletTable[j][13];
                            } else if (this.bulletTable[j][11] == 0) {
                                this.player.idlePeriod += this.bulletTable[j][12];
                                this.player.idleDamage += this.bulletTable[j][13];
                            }
                            if (this.bulletTable[j][14] != 0) {
                                this.player.stats[12] += this.bulletTable[j][14];
                            }
                        }
                    }
                }
            }
            return bool;
        }

        private void revertEvents() {
            for (int i = 0; i < this.player.pendingNotes.size(); i++) {
                int j = Integer.parseInt(this.player.pendingNotes.elementAt(i).toString());
                if ((this.bulletTable[j][2] == 2)) {
                    if (this.bulletTable[j][9] != 0) {
                        this.player.stats[3] -= this.bulletTable[j][9];
                        this.player.stats[2] = this.player.stats[3];
                    }
                    if (this.bulletTable[j][11] == 3)
                        this.player.stopped = false;
                    else if (this.bulletTable[j][11] == 2) {
                        this.player.guardPeriod -= this.bulletTable[j][12];
                        this.player.guardDamage -= this.bulletTable[j][13];
                    } else if (this.bulletTable[j][11] == 1) {
                        this.player.attackPeriod -= this.bulletTable[j][12];
                        this.player.attackDamage -= this.bulletTable[j][13];
                    } else if (this.bulletTable[j][11] == 0) {
                        this.player.idlePeriod -= this.bulletTable[j][12];
                        this.player.idleDamage -= this.bulletTable[j][13];
                    }
                    if (this.bulletTable[j][14] != 0)
                        this.player.stats[12] -= this.bulletTable[j][14];
                }
            }
        }

        /**
         * Removes the bag item at position paramInt of equipIndices. Each entry there is the start
         * of three consecutive floatQueue strings. A value of 100 or more names equipTable row
         * value - 100, and anything smaller names a weaponTable2 row. Half of column 2 is added to
         * stats[16], rounded down, so 25 gives 12.
         */
        private void removeItem(int paramInt) {
            int k;
            int i = Integer.parseInt(this.equipIndices.elementAt(paramInt).toString());
            int j = Integer.parseInt(this.player.floatQueue.elementAt(i).toString());
            if (j >= 100) {
                j -= 100;
                k = this.equipTable[j][2] / 2;
            } else {
                k = this.weaponTable2[j][2] / 2;
            }
            this.player.stats[16] += k;
            // Later indices are lowered by 3 before the entry is removed, because the test m >
            // paramInt relies on the old positions.
            for (int m = 0; m < this.equipIndices.size(); m++) {
                if (m > paramInt) {
                    int i2 = Integer.parseInt(this.equipIndices.elementAt(m).toString());
                    this.equipIndices.setElementAt(String.valueOf(i2 - 3), m);
                }
            }
            this.equipIndices.removeElementAt(paramInt);
            for (int n = 0; n < 3; n++) {
                this.player.floatQueue.removeElementAt(i);
            }
            // Equipped slots pointing past the removed item move back by 3. A slot equal to i is
            // left unchanged.
            if (i < this.player.slots[0])
                this.player.slots[0] -= 3;
            if (i < this.player.slots[1])
                this.player.slots[1] -= 3;
            if (i < this.player.slots[2])
                this.player.slots[2] -= 3;
            if (i < this.player.slots[3])
                this.player.slots[3] -= 3;
            if (this.equipIndices.size() > 0) {
                if (paramInt < this.equipIndices.size()) {
                    int i1 = Integer.parseInt(this.equipIndices.elementAt(paramInt).toString());
                    this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(i1).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    // Four items per page, rounded up: 9 items give 3 pages.
                    this.pageCount = (this.equipIndices.size() % 4 == 0 ? (byte) (this.equipIndices.size() / 4) : (byte) (this.equipIndices.size() / 4 + 1));
                } else if (this.itemSlot != 0) {
                    this.buttonList = null;
                } else if (this.pageCount > 1) {
                    this.pageIndex = (byte) (this.pageIndex - 1);
                    int i1 = (this.pageIndex << 2) + this.itemSlot;
                    int i2 = Integer.parseInt(this.equipIndices.elementAt(i1).toString());
                    this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(i2).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    this.pageCount = (byte) (this.pageCount - 1);
                    this.scrollTop = (byte) (this.pageIndex << 2);
                }

            } else {
                this.buttonList = null;
                this.pageCount = 1;
            }
        }

        /**
         * filteredItems holds pairs: an id, then its count plus 1000, so "1003" means three.
         * Taking the whole count removes both entries, which is why the same index is removed
         * twice. Otherwise only the stored count drops.
         */
        private void consumeCount(int paramInt1, int paramInt2)
        {
            int k;
            if ((k = Integer.parseInt(this.filteredItems.elementAt(paramInt1 + 1).toString()) - 1000) - paramInt2 == 0)
            {
                this.filteredItems.removeElementAt(paramInt1);
                this.filteredItems.removeElementAt(paramInt1);
                if (this.filteredItems.size() <= 0) {
                    this.buttonList = null;
                    this.pageCount = 1;
                } else if (paramInt1 < this.filteredItems.size()) {
                    this.buttonList = buildItemTooltip(-1, 0, Integer.parseInt(this.filteredItems.elementAt(paramInt1).toString()), 200, -1, 0, -1, 0, -1, 0);
                    // Five pairs per page, rounded up: 22 elements are 11 items and 3 pages.
                    this.pageCount = (this.filteredItems.size() / 2 % 5 == 0 ? (byte) (this.filteredItems.size() / 2 / 5) : (byte) (this.filteredItems.size() / 2 / 5 + 1));
                } else if (this.bagCursor != 0) {
                    this.buttonList = null;
                } else if (this.pageCount > 1) {
                    this.pageIndex = (byte) (this.pageIndex - 1);
                    // Parsed as (pageIndex * 5 + bagCursor) << 1, which gives the element index of
                    // the id. For example, page 1, row 0 is element 10.
                    int m = (this.pageIndex * 5 + this.bagCursor << 1);
                    this.buttonList = buildItemTooltip(-1, 0, Integer.parseInt(this.filteredItems.elementAt(m).toString()), 200, -1, 0, -1, 0, -1, 0);
                    this.pageCount = (byte) (this.pageCount - 1);
                    this.scrollTop = (byte) (this.pageIndex * 5);
                }

            }
            else
            {
                this.filteredItems.setElementAt(String.valueOf(k - paramInt2 + 1000), paramInt1 + 1);
            }
        }

        // reads the tile data resource /res/t/<id>; the rest only when paramBoolean is set
        private void loadTileData(int paramInt, boolean paramBoolean) throws IOException {
            // A negative id leaves every table as it was.
            if (paramInt < 0)
                return;
            this.questData = null;
            String str = new StringBuffer().append("/res/t/").append(paramInt).toString();
            InputStream localInputStream = getClass().getResourceAsStream(str);
            DataInputStream localDataInputStream;
            // Every count here is a signed byte, so a list longer than 127 entries would read as
            // negative and fail on array creation. Only itemData uses a short count.
            this.questData = new short[(localDataInputStream = new DataInputStream(localInputStream)).readByte()];
            for (int i = 0; i < this.questData.length; i++)
                this.questData[i] = localDataInputStream.readShort();
            // When only quest data is wanted, reading stops here and the other tables keep their
            // previous contents.
            if (!paramBoolean)
                return;
            this.bossIds = new short[localDataInputStream.readByte()];
            for (int i = 0; i < this.bossIds.length; i++)
                this.bossIds[i] = localDataInputStream.readShort();
            int j = localDataInputStream.readByte();
            // Three extra entries follow the ones read from the file and mirror flags2[0] to
            // flags2[2], so flags2 needs at least three elements.
            this.flags3 = new short[j + 3];
            for (int k = 0; k < j; k++)
                this.flags3[k] = localDataInputStream.readShort();
            for (int k = j; k < this.flags3.length; k++)
                this.flags3[k] = (this.flags2[(k - j)] ? (short) 1 : (short) 0);
            this.animFrames = new short[localDataInputStream.readByte()][];
            short[] arrayOfShort;
            for (int k = 0; k < this.animFrames.length; k++) {
                arrayOfShort = new short[localDataInputStream.readByte()];
                for (int n = 0; n < arrayOfShort.length; n++)
                    arrayOfShort[n] = localDataInputStream.readShort();
                this.animFrames[k] = arrayOfShort;
            }
            this.animCount = localDataInputStream.readByte();
            this.itemData = new short[localDataInputStream.readShort()];
            for (int k = 0; k < this.itemData.length; k++)
                this.itemData[k] = localDataInputStream.readShort();
            this.dropTable = new short[localDataInputStream.readByte()][];
            for (int k = 0; k < this.dropTable.length; k++) {
                arrayOfShort = new short[localDataInputStream.readByte()];
                for (int n = 0; n < arrayOfShort.length; n++)
                    arrayOfShort[n] = localDataInputStream.readShort();
                this.dropTable[k] = arrayOfShort;
            }
        }

        /**
         * While effects are active, each time more than a second has passed every listed cooldown
         * row loses exactly 1000 from column 0, however long the gap was. The reference time then
         * restarts.
         */
        private void updateTimers()
        {
            if (this.activeEffects.size() > 0)
            {
                this.elapsedMs = (System.currentTimeMillis() - this.lastTickTime);
                if (this.elapsedMs > 1000L)
                {
                    for (int i = 0; i < this.activeEffects.size(); i++)
                        this.cooldownTable[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] -= 1000;
                    this.lastTickTime = System.currentTimeMillis();
                }
            }
        }

        //保存游戏
        private void saveGame()
        {
            try
            {
                // saved turns true only after the record is written and the store closed. Any
                // failure is passed to rethrow and thrown.
                this.saved = false;
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
                // An inactive player is stored with state -1, and loadGame reads that back into
                // state. The active flag written further down tells the two cases apart.
                if (!this.player.active)
                    localDataOutputStream.writeShort(-1);
                else
                    localDataOutputStream.writeShort(this.player.state);
                localDataOutputStream.writeShort(this.player.hitTexts.size());
                // The loop steps by 2 and writes both strings of a pair, so the size must be even
                // or elementAt(i + 1) throws.
                for (int i = 0; i < this.player.hitTexts.size(); i += 2)
                {
                    localDataOutputStream.writeUTF(this.player.hitTexts.elementAt(i).toString());
                    localDataOutputStream.writeUTF(this.player.hitTexts.elementAt(i + 1).toString());
                }
                localDataOutputStream.writeShort(this.player.healTexts.size());
                for (int i = 0; i < this.player.healTexts.size(); i += 2)
                {
                    localDataOutputStream.writeUTF(this.player.healTexts.elementAt(i).toString());
                    localDataOutputStream.writeUTF(this.player.healTexts.elementAt(i + 1).toString());
                }
                localDataOutputStream.writeShort(this.player.floatQueue.size());
                // floatQueue is grouped in threes, matching the three entries removeItem deletes
                // per item.
                for (int i = 0; i < this.player.floatQueue.size(); i += 3)
                {
                    localDataOutputStream.writeUTF(this.player.floatQueue.elementAt(i).toString());
                    localDataOutputStream.writeUTF(this.player.floatQueue.elementAt(i + 1).toString());
                    localDataOutputStream.writeUTF(this.player.floatQueue.elementAt(i + 2).toString());
                }
                for (int i = 0; i < this.player.slots.length; i++)
                    localDataOutputStream.writeShort(this.player.slots[i]);
                // Every stat is written as an int, even those loadGame discards, so the record
                // layout does not depend on which stats are restored.
                for (int i = 0; i < this.player.stats.length; i++)
                    localDataOutputStream.writeInt(this.player.stats[i]);
                for (int i = 0; i < this.choiceTable.length; i++)
                    for (int j = 0; j < this.choiceTable[i].length; j++)
                        localDataOutputStream.writeByte(this.choiceTable[i][j]);
                localDataOutputStream.writeBoolean(this.player.active);
                localDataOutputStream.writeBoolean(this.player.jumping);
                localDataOutputStream.writeInt(this.player.target);
                localDataOutputStream.writeByte(this.player.moveDir);

                localDataOutputStream.writeBoolean(this.buffActive);
                localDataOutputStream.writeBoolean(this.debuffActive);
                localDataOutputStream.writeBoolean(this.eventFlagC);
                localDataOutputStream.writeBoolean(this.eventShown);
                for (int i = 0; i < this.flags2.length; i++)
                    localDataOutputStream.writeBoolean(this.flags2[i]);
                for (int i = 0; i < this.claimed.length; i++)
                    localDataOutputStream.writeBoolean(this.claimed[i]);
                localDataOutputStream.writeBoolean(this.gameOver);
                byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
                localByteArrayOutputStream.close();
                localDataOutputStream.close();
                SaveStore localSaveStore;
                (localSaveStore = SaveStore.open("MH_D_1_0_0")).write(2, arrayOfByte);
                localSaveStore.store.closeRecordStore();
                this.saved = true;
            } catch (Throwable localThrowable) {
                throw rethrow(localThrowable);
            }
        }

        //读档
        private boolean loadGame()
        {
            try {
                SaveStore localSaveStore;
                byte[] arrayOfByte = (localSaveStore = SaveStore.open("MH_D_1_0_0")).read(2);
                localSaveStore.store.closeRecordStore();
                // A missing record means there is no save, and the player is left untouched.
                if (arrayOfByte == null)
                    return false;
                ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
                DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
                // Fields are read in exactly the order saveGame writes them. A field added to one
                // method must be added at the same position in the other, or every later value is
                // misread.
                this.player.state = localDataInputStream.readShort();
                // Each list is rebuilt from its count followed by that many strings. Loaded
                // strings are appended, so these vectors need to be empty before loading.
                short s1 = localDataInputStream.readShort();
                for (int i = 0; i < s1; i++)
                    this.player.hitTexts.addElement(localDataInputStream.readUTF());
                short s2 = localDataInputStream.readShort();
                for (int i = 0; i < s2; i++)
                    this.player.healTexts.addElement(localDataInputStream.readUTF());
                short s3 = localDataInputStream.readShort();
                for (int i = 0; i < s3; i++)
                    this.player.floatQueue.addElement(localDataInputStream.readUTF());
                for (int i = 0; i < this.player.slots.length; i++)
                    this.player.slots[i] = localDataInputStream.readShort();
                // only some stats are restored; the others are read and skipped
                for (int i = 0; i < this.player.stats.length; i++)
                    if ((i == 3) || (i == 5) || (i == 7) || (i == 9) || (i == 16) || (i == 17) || (i == 18) || (i == 19) || (i == 20) || (i == 21))
                        this.player.stats[i] = localDataInputStream.readInt();
                    else
                        localDataInputStream.readInt();
                // Every stat int has been consumed by this point, including the skipped ones.
                // Dropping one readInt above would shift every field after it.
                for (int i = 0; i < this.choiceTable.length; i++)
                    for (int j = 0; j < this.choiceTable[i].length; j++)
                        this.choiceTable[i][j] = localDataInputStream.readByte();
                this.player.active = localDataInputStream.readBoolean();
                this.player.jumping = localDataInputStream.readBoolean();
                this.player.target = localDataInputStream.readInt();
                this.player.moveDir = localDataInputStream.readByte();

                this.buffActive = localDataInputStream.readBoolean();
                this.debuffActive = localDataInputStream.readBoolean();
                this.eventFlagC = localDataInputStream.readBoolean();
                this.eventShown = localDataInputStream.readBoolean();
                for (int i = 0; i < this.flags2.length; i++)
                    this.flags2[i] = localDataInputStream.readBoolean();
                for (int i = 0; i < this.claimed.length; i++)
                    this.claimed[i] = localDataInputStream.readBoolean();
                this.gameOver = localDataInputStream.readBoolean();
                localByteArrayInputStream.close();
                localDataInputStream.close();
                return true;
            } catch (Throwable localThrowable) {
                throw rethrow(localThrowable);
            }
        }

        /**
         * Counts choiceTable rows whose first byte is 1, then returns how many entries of the
         * first non-null table need no more than that count. Tables 1 and 3 hold the requirement
         * in columns 7 and 6. Tables 2 and 4 refer through column 0 to weaponTable2 column 7 and
         * equipTable column 6. With all tables null the result is 0.
         */
        private int countAvailable(int[][] paramArrayOfInt1, int[][] paramArrayOfInt2, int[][] paramArrayOfInt3, int[][] paramArrayOfInt4) {
            int i = 0; int j = 0;
            for (int k = 0; k < this.choiceTable.length; k++) {
                if (this.choiceTable[k][0] == 1)
                    i++;
            }
            if (paramArrayOfInt1 != null) {
                for (int k = 0; k < paramArrayOfInt1.length; k++)
                    if (paramArrayOfInt1[k][7] <= i)
                        j++;
            }
            else if (paramArrayOfInt2 != null) {
                for (int k = 0; k < paramArrayOfInt2.length; k++)
                    if (this.weaponTable2[paramArrayOfInt2[k][0]][7] <= i)
                        j++;
            }
            else if (paramArrayOfInt3 != null) {
                for (int k = 0; k < paramArrayOfInt3.length; k++)
                    if (paramArrayOfInt3[k][6] <= i)
                        j++;
            }
            else if (paramArrayOfInt4 != null) {
                for (int k = 0; k < paramArrayOfInt4.length; k++)
                    if (this.equipTable[paramArrayOfInt4[k][0]][6] <= i)
                        j++;
            }
            return j;
        }

        /**
         * Returns the indices below paramInt whose flag column is 1, using column 11 in the first
         * table and column 9 in the second. The result is trimmed to the number found, or null
         * when both tables are null. paramInt must not exceed the table length, and indices above
         * 127 wrap negative as bytes.
         */
        private static byte[] buildIndexList(int[][] paramArrayOfInt1, int[][] paramArrayOfInt2, int paramInt) {
            byte[] arrayOfByte1 = null;
            int i = 0;
            byte[] arrayOfByte2 = new byte[paramInt];
            if (paramArrayOfInt1 != null) {
                for (int j = 0; j < paramInt; j++) {
                    if (paramArrayOfInt1[j][11] == 1)
                        arrayOfByte2[i++] = (byte)j;
                }
                arrayOfByte1 = new byte[i];
                for (int j = 0; j < i; j++)
                    arrayOfByte1[j] = arrayOfByte2[j];
            }
            else if (paramArrayOfInt2 != null) {
                for (int j = 0; j < paramInt; j++) {
                    if (paramArrayOfInt2[j][9] == 1)
                        arrayOfByte2[i++] = (byte)j;
                }
                arrayOfByte1 = new byte[i];
                for (int j = 0; j < i; j++)
                    arrayOfByte1[j] = arrayOfByte2[j];
            }
            return arrayOfByte1;
        }

        /**
         * target indexes pairs. Removing the pair at paramInt moves a later target back by 2 and
         * sets one pointing at the removed pair to -1, meaning no target.
         */
        private void shiftSelection(int paramInt) {
            if (this.player.target > paramInt) {
                this.player.target -= 2;
                if (this.player.target < 0)
                    this.player.target = -1;
            } else if (this.player.target == paramInt) {
                this.player.target = -1;
            }
        }
    }

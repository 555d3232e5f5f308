package unnamed;
import app.shop.PurchaseScreen;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Level {

    private PurchaseScreen canvas;
    private String title = "";
    private int mode2;
    private int cameraX;
    private int cameraY;
    private int cursorRow;
    private int cursorCol;
    private byte menuIndex;
    private byte pageIndex2;
    private byte fadeLevel;
    private String[] menuItems2 = {"继续游戏", "设置", "帮助", "返回主菜单", "退出游戏"};
    private byte pageIndex;
    private int attack;
    private int cursorX;
    private int tileWidth;
    private int tileHeight;
    private boolean[] flags;
    private Image[] spriteImages;
    private byte[][] cellData;
    private byte[][] choiceTable;
    private int mapId;
    private Item[] effectSprites;
    private String itemName;
    private byte[] bytes;
    private boolean[] flags2;
    public static Sprite[] sprites;
    private static Sprite[] detailSprites;
    public static Sprite panelSprite;
    public static Sprite iconSprite;
    public static String digitChars2 = "0123456789-";
    public static String signedDigitChars = "0123456789+";
    public static String upgradeLabel = "强怒爆击升级";
    private Hero player;
    private Monster[] monsters;
    private Item[] effects;
    private byte menuAction;
    private byte hitIndex;
    private byte messageType;
    private byte cooldown;
    private String message;
    private boolean busy;
    private Vector bagLines;
    private short dialogBoxX;
    private short dialogBoxY;
    private int listStart;
    private int listRow;
    private int charRevealCount;
    private int listLength;
    private byte bgFrame;
    private String[] menuItems;
    private byte dialogStep;
    private byte dialogSpeaker;
    private boolean confirmMode;
    private byte scrollTop;
    private byte colIndex;
    private byte pageIndex3;
    private byte pageCount;
    private byte quantity;
    private byte maxQuantity;
    private boolean canAfford;
    private boolean confirmOpen;
    private Vector buttonList;
    private Vector equipIndices;
    private Vector filteredItems;
    private byte actionMode;
    private byte choiceIndex;
    private boolean cancelled;
    private byte mode;
    private boolean confirmDone;
    private boolean dirtyB;
    private boolean detailOpen;
    private int cursorSide;
    private byte mainIndex;
    private static String[] mainMenuLabels = {"更换装备", "箱内卖出", "存放物品", "取出物品", "保存游戏"};
    private boolean saved;
    private byte itemSlot;
    private boolean inSubMenu;
    private int cooldown2;
    private int costAmount;
    private byte heldCount;
    private boolean hasData;
    private byte popupType;
    private byte popupKind;
    private static String[][] itemActions = {{"丢弃"}, {"使用", "装备", "丢弃"}, {"装备", "丢弃"}};
    private boolean buyMode;
    private byte shopMode;
    private byte colCursor;
    private int bagCursor;
    private boolean canSell;
    private byte craftStage;
    private boolean craftDone;
    private int equipIndex;
    private int maxBonus;
    private boolean craftSucceeded;
    private int craftResultIndex;
    private int[][] itemShopData;
    private int[][] weaponTable;
    private int[][] armorTable;
    private int[][] equipTable;
    private int[][] weaponTable2;
    private int[][] armorCraftData;
    private int[][] forgeTable;
    private int[][] bulletTable;
    private String[] itemNames;
    private short[] questData;
    private short[] bossIds;
    private int bgmId;
    private int itemCount;
    private boolean showMoveHint;
    private boolean cancelRequested;
    private byte cursorSlot;
    private boolean eventShown;
    private short[] cursorPos;
    private short mapX;
    private short mapY;
    private byte[] craftRecipe;
    private String statusText;
    private byte phase;
    private int craftCount;
    private int craftMax;
    private int cashCount;
    private byte craftState;
    private String yesLabel;
    private String noLabel;
    public static int action;
    private static Actor[] effects2;
    private byte effectIndex;
    private short[][] scriptCode;

    /**
     * Routes one input event by mode2. i feeds every menu and one-shot action; j is read only in
     * mode 1, for movement and the 512 bit. Modes with no case ignore input.
     */
    public final void handleInput(int i, int j) {
        try {
            switch (mode2) {

            case 1:
                if (messageType == -1) {
                    if (!busy) {
                        // action -1 means no prompt is open. Any other value is a prompt, handled
                        // further down only once cooldown has run out.
                        if (action == -1) {
                            if ((keyMask(i) & 32) != 0) {
                                // A stats[14] of 48 blocks the menu; the bag's use action checks
                                // the same value.
                                if (player.stats[14] != 48) {
                                    openGameMenu();
                                }
                            } else if ((keyMask(i) & 64) != 0) {
                                pauseIfRunning();
                            } else if ((i & 1) != 0) {
                                openBackpack((byte) 2);
                            } else if ((i & 128) != 0) {
                                // Quick use needs no running script, a map other than 0, and an
                                // entry picked earlier through the "装备" popup choice, which stores
                                // the bag index in player.target.
                                if ((scriptCode == null) && (mapId != 0)) {
                                    if (player.target != -1) {
                                        if (isFreeState()) {
                                            int itemId = Integer.parseInt(player.hitTexts.elementAt(player.target).toString());
                                            if (itemId < 200) {
                                                applyEquipBonus(itemId);
                                            } else {
                                                // Ids of 200 and above start an Actor, placed at the
                                                // player with the player's facing, from armorTable
                                                // row id - 200 (fields 5 to 7). Lower ids go through
                                                // applyEquipBonus instead.
                                                player.stats[14] = 8;
                                                itemId -= 200;
                                                // effects2 is used as a ring: effectIndex wraps to 0
                                                // after the last slot, and the slot's previous Actor
                                                // is replaced.
                                                effects2[effectIndex] = new Actor();
                                                effects2[effectIndex].slots[0] = itemId;
                                                effects2[effectIndex].slots[1] = effects2[effectIndex].x = player.stats[0];
                                                effects2[effectIndex].slots[2] = effects2[effectIndex].y = player.stats[1];
                                                effects2[effectIndex].slots[3] = 6;
                                                effects2[effectIndex].slots[4] = 16;
                                                effects2[effectIndex].slots[5] = player.stats[13];
                                                effects2[effectIndex].slots[6] = armorTable[itemId][5];
                                                effects2[effectIndex].slots[7] = armorTable[itemId][6];
                                                effects2[effectIndex].slots[8] = armorTable[itemId][7];
                                                effects2[effectIndex].visible = true;
                                                effectIndex++;
                                                if (effectIndex >= effects2.length) {
                                                    effectIndex = 0;
                                                }
                                            }
                                            // The entry at player.target is parsed again here,
                                            // after the use, and adjusted by 1 with the same call
                                            // the discard path uses with the chosen quantity.
                                            adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(player.target).toString()), 1);
                                        }
                                    }
                                }
                            } else if ((j & 512) != 0) {
                                if ((scriptCode == null) && (mapId != 0)) {
                                    if (isFreeState()) {
                                        // Every pending entry is checked. Each one that qualifies
                                        // overwrites stats[14] and calls applyEvents(1), so the
                                        // last qualifying entry decides the final stats[14].
                                        for (int k = 0; k < player.pendingNotes.size(); k++) {
                                            int bulletId = Integer.parseInt(player.pendingNotes.elementAt(k).toString());
                                            // A field 3 value of -1 skips the entry. A value of 0
                                            // or more is used directly. Any value below -1 falls
                                            // back to the equipped item's speed.
                                            if (bulletTable[bulletId][3] != -1) {
                                                if (player.stats[4] >= bulletTable[bulletId][10]) {
                                                    if (bulletTable[bulletId][3] > -1) {
                                                        player.stats[14] = bulletTable[bulletId][3];
                                                    } else {
                                                        player.stats[14] = getItemSpeed(player.slots[0]);
                                                    }
                                                    applyEvents(1);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ((keyMask(j) & 4) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    // Movement counts idle ticks only away from map 0; on map 0
                                    // the counter is cleared instead.
                                    if (mapId != 0) {
                                        player.idleTimer++;
                                    } else {
                                        player.idleTimer = 0;
                                    }
                                    // Facing codes match the check near the monster test: 0 is
                                    // toward lower y, 1 toward higher y, 2 toward lower x, 3
                                    // toward higher x.
                                    player.stats[13] = 0;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(j) & 8) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.idleTimer++;
                                    } else {
                                        player.idleTimer = 0;
                                    }
                                    player.stats[13] = 1;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(j) & 1) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.idleTimer++;
                                    } else {
                                        player.idleTimer = 0;
                                    }
                                    player.stats[13] = 2;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(j) & 2) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.idleTimer++;
                                    } else {
                                        player.idleTimer = 0;
                                    }
                                    player.stats[13] = 3;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(i) & 16) != 0) {
                                if (scriptCode == null) {
                                    if (mapId == 0) {
                                        menuAction = -1;
                                        // Of the alive monsters within 20 + 20 units, the last one
                                        // in array order sets menuAction.
                                        for (int k = 0; k < monsters.length; k++) {
                                            if ((monsters[k].alive) && (circlesIntersect(player.stats[0], player.stats[1], 20, monsters[k].props[2], monsters[k].props[3], 20))) {
                                                menuAction = monsters[k].id;
                                            }
                                        }
                                        if (menuAction != -1) {
                                            int found = 0;
                                            // This loop looks the monster up by id, so when two
                                            // monsters share an id, the later one in the array is
                                            // used for the facing check.
                                            for (int k = 0; k < monsters.length; k++) {
                                                if (monsters[k].id == menuAction) {
                                                    found = k;
                                                }
                                            }
                                            // the player has to face the monster
                                            if (((monsters[found].props[2] < player.stats[0]) && (player.stats[13] == 2)) || ((monsters[found].props[2] > player.stats[0]) && (player.stats[13] == 3)) || ((monsters[found].props[3] < player.stats[1]) && (player.stats[13] == 0)) || ((monsters[found].props[3] > player.stats[1]) && (player.stats[13] == 1))) {
                                                // Monster id 1 sets craftState 1 and any other id
                                                // sets 3; messageType 1 then takes over input.
                                                if (menuAction == 1) {
                                                    craftState = 1;
                                                } else {
                                                    craftState = 3;
                                                }
                                                messageType = 1;
                                            }
                                        }
                                    } else if (isFreeState()) {
                                        hitIndex = -1;
                                        if (effects != null) {
                                            for (int k = 0; k < effects.length; k++) {
                                                if ((effects[k].alive) && (effects[k].props[4] == 0)) {
                                                    if (circlesIntersect(player.stats[0], player.stats[1], 10, effects[k].props[1] + tileWidth / 2, effects[k].props[2] + tileHeight / 2, 10)) {
                                                        hitIndex = (byte) k;
                                                    }
                                                }
                                            }
                                            // This break leaves the whole switch, not just the
                                            // loop, so a successful roll here skips the
                                            // effectSprites scan and the attack update below.
                                            if ((hitIndex != -1) && (rollReward(hitIndex))) {
                                                effects[hitIndex].props[4] = 1;
                                                break;
                                            }
                                        }
                                        // hitIndex is not reset before this second scan, so a
                                        // value left by the first scan stays unless an
                                        // intersecting sprite here replaces it. Null slots are
                                        // allowed in effectSprites, unlike effects.
                                        if (effectSprites != null) {
                                            for (int k = 0; k < effectSprites.length; k++) {
                                                if (effectSprites[k] != null) {
                                                    if ((effectSprites[k].alive) && (effectSprites[k].props[4] == 0)) {
                                                        if (circlesIntersect(player.stats[0], player.stats[1], 10, effectSprites[k].props[1] + tileWidth / 2, effectSprites[k].props[2] + tileHeight / 2, 10)) {
                                                            hitIndex = (byte) k;
                                                        }
                                                    }
                                                }
                                            }
                                            // Same switch-level break as above: a successful roll
                                            // skips the attack-speed update that follows.
                                            if ((hitIndex != -1) && (rollReward(hitIndex))) {
                                                effectSprites[hitIndex].props[4] = 1;
                                                break;
                                            }
                                        }
                                        // attackTimer counts only the switch into the weapon's
                                        // speed state. Pressing again while already in that state
                                        // doesn't count.
                                        if (player.stats[14] != getItemSpeed(player.slots[0])) {
                                            player.attackTimer++;
                                        }
                                        player.stats[14] = getItemSpeed(player.slots[0]);
                                    }
                                }
                            }
                        } else if (cooldown <= 0) {
                            if ((keyMask(i) & 32) != 0) {
                                if (action == 0) {
                                    if (player.state == 0) {
                                        player.state = 1;
                                        loadQuest(player.state, false);
                                    } else if (player.state > 1) {
                                        player.state = -1;
                                    }
                                    action = -1;
                                } else if (action == 1) {
                                    action = -1;
                                    mode2 = 23;
                                    phase = 0;
                                    statusText = "加载任务中";
                                } else if (action == 2) {
                                    if (!player.active) {
                                        player.active = true;
                                        // The boss reward pair is added only the first time
                                        // player.active is set.
                                        if (questData[0] == 1) {
                                            adjustEntryCount(player.hitTexts, bossIds[0] + 100, bossIds[1]);
                                        }
                                    }
                                    // The 是/否 labels belong to prompt 6, which the code moves to;
                                    // prompt 3 moves to prompt 4 with a single 确定 button.
                                    action = 6;
                                    yesLabel = "是";
                                    noLabel = "否";
                                } else if (action == 3) {
                                    action = 4;
                                    yesLabel = "确定";
                                    noLabel = null;
                                } else if (action == 7) {
                                    canvas.startPurchase(0);
                                    pageIndex = 8;
                                } else if (action == 6) {
                                    // State 26 shows its event once; eventShown keeps later
                                    // confirmations on the normal save path.
                                    if ((player.state == 26) && (!eventShown)) {
                                        eventShown = true;
                                        mode2 = 0;
                                        startAction(34);
                                    } else {
                                        prepareSave();
                                    }
                                    action = -1;
                                } else if (action == 10) {
                                    action = -1;
                                } else {
                                    action = -1;
                                    prepareSave();
                                }
                            } else if ((keyMask(i) & 64) != 0) {
                                if (action == 7) {
                                    action = 4;
                                    yesLabel = "确定";
                                    noLabel = null;
                                } else if ((action != 0) && (action != 2) && (action != 4) && (action != 5) && (action != 10)) {
                                    if (action == 6) {
                                        player.attacking = true;
                                    }
                                    action = -1;
                                }
                            }
                        }
                    } else if ((keyMask(i) & 16) != 0) {
                        // The first press shows every row of the current page in full. The next
                        // press moves four lines on, or closes the box after the last page.
                        if (listRow < listLength) {
                            listRow = listLength;
                            // listRow counts from 1, so the line shown last is at listStart +
                            // listRow - 1.
                            charRevealCount = bagLines.elementAt(listStart + listRow - 1).toString().length();
                        } else if (listRow == listLength) {
                            if (charRevealCount < bagLines.elementAt(listStart + listRow - 1).toString().length()) {
                                charRevealCount = bagLines.elementAt(listStart + listRow - 1).toString().length();
                            } else {
                                if (listStart < bagLines.size() - 4) {
                                    listStart += 4;
                                    // When fewer than four lines remain, the last page shows size
                                    // % 4 lines. With 10 lines and listStart 8 that is 2. A count
                                    // that divides by 4 never reaches this case, because the
                                    // branch needs more than four lines left.
                                    listLength = listStart + 4 > bagLines.size() ? bagLines.size() % 4 : 4;
                                    charRevealCount = 1;
                                    listRow = 1;
                                } else {
                                    busy = false;
                                    dialogBoxX = 160;
                                    dialogBoxY = 236;
                                    if (scriptCode == null) {
                                        messageType = 4;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                if ((keyMask(i) & 64) != 0) {
                    mode2 = 1;
                } else if ((keyMask(i) & 4) != 0) {
                    bgFrame--;
                    if (bgFrame < 0) {
                        bgFrame = (byte) (menuItems.length - 1);
                    }
                } else if ((keyMask(i) & 8) != 0) {
                    bgFrame++;
                    if (bgFrame > (menuItems.length - 1)) {
                        bgFrame = 0;
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    if (bgFrame == 0) {
                        openBackpack((byte) 0);
                    } else {
                        if (bgFrame == 1) {
                            inSubMenu = false;
                            openEquipment();
                        } else {
                            if (bgFrame == 2) {
                                if (!player.blocking) {
                                    title = "地图";
                                    mapX = 18;
                                    mapY = 54;
                                    // cursorPos holds an x, y pair per map, so map m reads index m
                                    // << 1 and (m << 1) + 1. The +30 and +70 are offsets added
                                    // before setCamera.
                                    setCamera(cursorPos[mapId << 1] + 30, cursorPos[(mapId << 1) + 1] + 70, true);
                                    mode2 = 5;
                                }
                            } else {
                                if (bgFrame == 3) {
                                    if ((mapId != 0) && (!player.blocking)) {
                                        title = "瞬间移动";
                                        mapX = 18;
                                        mapY = 54;
                                        cursorSlot = nextMapIndex(mapId);
                                        setCamera(cursorPos[cursorSlot << 1] + 30, cursorPos[(cursorSlot << 1) + 1] + 70, true);
                                        if (player.moveDir > 0) {
                                            buttonList = Renderer.wrapText(itemNames[496], 190, GameCanvas.font);
                                            showMoveHint = true;
                                            cancelRequested = false;
                                        } else {
                                            buttonList = Renderer.wrapText(itemNames[497], 190, GameCanvas.font);
                                            showMoveHint = false;
                                            cancelRequested = true;
                                        }
                                        Renderer.resetWrap();
                                        mode2 = 32;
                                    }
                                } else {
                                    if (bgFrame == 4) {
                                        title = "合成";
                                        mode2 = 6;
                                        craftStage = 0;
                                        craftDone = false;
                                        equipIndex = -1;
                                        maxBonus = -1;
                                        craftResultIndex = -1;
                                    } else {
                                        if (bgFrame == 5) {
                                            title = "任务";
                                            mode2 = 7;
                                            if (player.state == -1) {
                                                questData = null;
                                            } else {
                                                cooldown2 = 0;
                                                loadQuest(player.state, false);
                                                buttonList = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                                            }
                                        } else {
                                            if (bgFrame == 6) {
                                                title = "人物状态";
                                                mode2 = 25;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                // bag entries are pairs: item id, then count + 1000
                if (!hasData) {
                    if ((shopMode != 0) && (shopMode != 2)) {
                        if ((shopMode != 1) && (shopMode != 4)) {
                            if (shopMode == 3) {
                                if ((keyMask(i) & 64) == 0) {
                                    // Five entries per page, and the shift by one doubles the
                                    // entry number to reach the id position. Page 2, column 3
                                    // gives (10 + 3) << 1 = 26: the id is at 26 and the count at
                                    // 27.
                                    int slot = (pageIndex3 * 5 + colCursor) << 1;
                                    if ((((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) && (slot < player.hitTexts.size())) {
                                        int itemId = Integer.parseInt(player.hitTexts.elementAt(slot).toString());
                                        // Only ids 100 to 199 can be picked as ingredients; any
                                        // other entry ignores the key.
                                        if ((itemId >= 100) && (itemId < 200)) {
                                            if (craftStage == 0) {
                                                // The same bag slot can't be picked for both
                                                // ingredients. The break leaves the picker open
                                                // without changing either choice.
                                                if (maxBonus == slot) {
                                                    break;
                                                }
                                                equipIndex = slot;
                                            } else {
                                                if (equipIndex == slot) {
                                                    break;
                                                }
                                                maxBonus = slot;
                                            }
                                            mode2 = 6;
                                        }
                                    }
                                } else {
                                    mode2 = 6;
                                }
                            }
                        } else if (actionMode == -1) {
                            if (((keyMask(i) & 32) == 0) && ((keyMask(i) & 16) == 0)) {
                                if ((keyMask(i) & 64) != 0) {
                                    if (shopMode == 4) {
                                        mode2 = 19;
                                    } else {
                                        mode2 = 14;
                                    }
                                }
                            } else if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                if (shopMode == 4) {
                                    int slot = (pageIndex3 * 5 + colCursor) << 1;
                                    // Storing always moves the whole stack: it merges into an
                                    // existing box entry or appends a new pair, then drops both
                                    // elements of the bag pair.
                                    if (player.healTexts.contains(player.hitTexts.elementAt(slot))) {
                                        int stored = player.healTexts.indexOf(player.hitTexts.elementAt(slot));
                                        int storedCount = Integer.parseInt(player.healTexts.elementAt(stored + 1).toString());
                                        int addedCount = Integer.parseInt(player.hitTexts.elementAt(slot + 1).toString());
                                        // Both counts carry the 1000 offset, so one offset is
                                        // taken off when merging. "1005" stored plus "1003" moved
                                        // gives "1008", which is 8 items.
                                        player.healTexts.setElementAt(String.valueOf(storedCount + addedCount - 1000), stored + 1);
                                        // shiftSelection runs before the two removals, while the
                                        // slot still holds the entry being removed.
                                        shiftSelection(slot);
                                        // The second removal hits the count, which has moved down
                                        // into the id's index.
                                        player.hitTexts.removeElementAt(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                            buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                        } else {
                                            buttonList = null;
                                        }
                                    } else {
                                        player.healTexts.addElement(player.hitTexts.elementAt(slot));
                                        player.healTexts.addElement(player.hitTexts.elementAt(slot + 1));
                                        shiftSelection(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                            buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                        } else {
                                            buttonList = null;
                                        }
                                    }
                                    // For shopMode 4 the confirmation opens right after the move;
                                    // the 64 bit can't close it (see below), and the confirm bits
                                    // just reset the state without selling.
                                    confirmOpen = true;
                                }
                                actionMode = 0;
                            }
                        } else if (!confirmOpen) {
                            if ((keyMask(i) & 4) != 0) {
                                quantity++;
                                // The quantity to sell is capped at the count held in that slot,
                                // with the offset removed.
                                if (quantity > (Integer.parseInt(player.hitTexts.elementAt(((pageIndex3 * 5 + colCursor) << 1) + 1).toString()) - 1000)) {
                                    quantity = (byte) (Integer.parseInt(player.hitTexts.elementAt(((pageIndex3 * 5 + colCursor) << 1) + 1).toString()) - 1000);
                                }
                            } else if ((keyMask(i) & 8) != 0) {
                                quantity--;
                                if (quantity < 1) {
                                    quantity = 1;
                                }
                            } else if ((keyMask(i) & 64) != 0) {
                                actionMode = -1;
                                quantity = 1;
                            } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                                confirmOpen = true;
                            }
                        } else if (((keyMask(i) & 32) == 0) && ((keyMask(i) & 16) == 0)) {
                            // Only selling (not shopMode 4) lets the 64 bit step back from the
                            // confirmation.
                            if (((keyMask(i) & 64) != 0) && (shopMode != 4)) {
                                confirmOpen = false;
                            }
                        } else {
                            if (shopMode != 4) {
                                Vector bag = player.hitTexts;
                                // As long as item ids stay below 1000, a stored count (at least
                                // "1001") never equals an id string, so indexOf always lands on an
                                // id position.
                                int entry = bag.indexOf(bag.elementAt((pageIndex3 * 5 + colCursor) << 1));
                                int itemId = Integer.parseInt(bag.elementAt(entry).toString());
                                int owned = Integer.parseInt(bag.elementAt(entry + 1).toString()) - 1000;
                                if (itemId < 100) {
                                    // Consumables and armor sell for half price, and weapons for
                                    // the full table price. The halving happens per unit before
                                    // multiplying: a price of 15 sold three at a time gives 15 / 2
                                    // * 3 = 21, not 22.
                                    player.stats[16] += itemShopData[itemId][2] / 2 * quantity;
                                } else if (itemId < 200) {
                                    player.stats[16] += weaponTable[itemId - 100][2] * quantity;
                                } else {
                                    player.stats[16] += armorTable[itemId - 200][2] / 2 * quantity;
                                }
                                int left = owned - quantity;
                                // Selling the last one drops the pair; otherwise the smaller count
                                // is written back with the offset.
                                if (left == 0) {
                                    shiftSelection(entry);
                                    bag.removeElementAt(entry);
                                    bag.removeElementAt(entry);
                                } else {
                                    bag.setElementAt(String.valueOf(left + 1000), entry + 1);
                                }
                                // The tooltip is rebuilt after the change because the slot may now
                                // hold another item, or nothing.
                                if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                    buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            }
                            confirmOpen = false;
                            actionMode = -1;
                            quantity = 1;
                        }
                    } else if ((keyMask(i) & 64) != 0) {
                        if (shopMode == 0) {
                            openGameMenu();
                        } else {
                            mode2 = 1;
                        }
                    } else if ((((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) && (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size())) {
                        // popupKind picks the action row in itemActions: ids below 100 get 使用, 装备
                        // and 丢弃; 100 to 199 only 丢弃; 200 and above 装备 and 丢弃.
                        hasData = true;
                        popupType = 0;
                        int itemId = Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString());
                        if (itemId < 100) {
                            popupKind = 1;
                        } else if (itemId < 200) {
                            popupKind = 0;
                        } else {
                            popupKind = 2;
                        }
                    }
                    // This navigation runs for every shopMode while no quantity prompt is open,
                    // including right after the popup was opened above; its bits don't overlap the
                    // confirm bits.
                    if (actionMode == -1) {
                        if ((keyMask(i) & 4) != 0) {
                            colCursor--;
                            if (colCursor < 0) {
                                colCursor = 4;
                            }
                            if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                buttonList = null;
                            }
                        } else if ((keyMask(i) & 8) != 0) {
                            colCursor++;
                            if (colCursor > 4) {
                                colCursor = 0;
                            }
                            if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                buttonList = null;
                            }
                        } else if ((keyMask(i) & 1) != 0) {
                            pageIndex3--;
                            if (pageIndex3 < 0) {
                                // The bag has stats[17] pages of five entries, and the page index
                                // wraps across that count.
                                pageIndex3 = (byte) (player.stats[17] - 1);
                            }
                            scrollTop = (byte) (pageIndex3 * 5);
                            colCursor = 0;
                            if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                buttonList = null;
                            }
                        } else if ((keyMask(i) & 2) != 0) {
                            pageIndex3++;
                            if (pageIndex3 > (player.stats[17] - 1)) {
                                pageIndex3 = 0;
                            }
                            scrollTop = (byte) (pageIndex3 * 5);
                            colCursor = 0;
                            if (((pageIndex3 * 5 + colCursor) << 1) < player.hitTexts.size()) {
                                buttonList = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                buttonList = null;
                            }
                        } else {
                            scrollList(i, buttonList, 4);
                        }
                    }
                } else if (actionMode == -1) {
                    if ((keyMask(i) & 4) != 0) {
                        popupType--;
                        if (popupType < 0) {
                            popupType = (byte) (itemActions[popupKind].length - 1);
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        popupType++;
                        if (popupType > (itemActions[popupKind].length - 1)) {
                            popupType = 0;
                        }
                    } else if ((keyMask(i) & 64) != 0) {
                        hasData = false;
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // The action is chosen by comparing label text, so the labels in
                        // itemActions must match these literals exactly.
                        if (itemActions[popupKind][popupType].equals("使用")) {
                            if ((mapId != 0) && (player.stats[14] != 48)) {
                                mode2 = 1;
                                applyEquipBonus(Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()));
                                adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), 1);
                            }
                        } else if (itemActions[popupKind][popupType].equals("装备")) {
                            mode2 = 1;
                            player.target = (pageIndex3 * 5 + colCursor) << 1;
                        } else {
                            actionMode = 1;
                        }
                    }
                } else if (!confirmOpen) {
                    if ((keyMask(i) & 4) != 0) {
                        quantity++;
                        if (quantity > (Integer.parseInt(player.hitTexts.elementAt(((pageIndex3 * 5 + colCursor) << 1) + 1).toString()) - 1000)) {
                            quantity = (byte) (Integer.parseInt(player.hitTexts.elementAt(((pageIndex3 * 5 + colCursor) << 1) + 1).toString()) - 1000);
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = 1;
                        }
                    } else if ((keyMask(i) & 64) != 0) {
                        actionMode = -1;
                        quantity = 1;
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        confirmOpen = true;
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt((pageIndex3 * 5 + colCursor) << 1).toString()), quantity);
                    confirmOpen = false;
                    actionMode = -1;
                    hasData = false;
                    quantity = 1;
                } else if ((keyMask(i) & 64) != 0) {
                    confirmOpen = false;
                }
                break;
            case 4:
                onKeyInput(i, j);
                break;
            case 5:
                if ((keyMask(i) & 64) != 0) {
                    openGameMenu();
                }
                break;
            case 6:
                if (!craftDone) {
                    if (cooldown <= 0) {
                        if ((keyMask(i) & 64) != 0) {
                            openGameMenu();
                        } else if ((keyMask(i) & 4) != 0) {
                            craftStage--;
                            if (craftStage < 0) {
                                craftStage = 2;
                            }
                        } else if ((keyMask(i) & 8) != 0) {
                            craftStage++;
                            if (craftStage > 2) {
                                craftStage = 0;
                            }
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            if (craftStage < 2) {
                                openBackpack((byte) 3);
                            } else if ((equipIndex != -1) && (maxBonus != -1)) {
                                // getPairBonus takes both ingredients as weapon indexes (id -
                                // 100). A result of -1 means the combination yields nothing; any
                                // other value is used as an itemShopData row for the name below.
                                craftResultIndex = getPairBonus(Integer.parseInt(player.hitTexts.elementAt(equipIndex).toString()) - 100, Integer.parseInt(player.hitTexts.elementAt(maxBonus).toString()) - 100);
                                if (player.hitTexts.contains(String.valueOf(craftResultIndex))) {
                                    if (Integer.parseInt(player.hitTexts.elementAt(player.hitTexts.indexOf(String.valueOf(craftResultIndex)) + 1).toString()) - 1000 == 99) {
                                        messageType = 2;
                                        message = itemNames[itemShopData[craftResultIndex][0]] + "持有已到上限！";
                                        break;
                                    }
                                } else if (player.hitTexts.size() == (player.stats[17] * 5 << 1)) {
                                    // Bag capacity is stats[17] pages × 5 entries × 2 elements.
                                    // With four pages the vector holds at most 40 elements, which
                                    // is 20 different items.
                                    messageType = 2;
                                    message = "背包已满！";
                                    break;
                                }
                                // Both ingredients are consumed whether or not the combination
                                // yields an item; only success adds the result.
                                if (craftResultIndex == -1) {
                                    craftSucceeded = false;
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(equipIndex).toString()), 1);
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(maxBonus).toString()), 1);
                                } else {
                                    craftSucceeded = true;
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(equipIndex).toString()), 1);
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(maxBonus).toString()), 1);
                                    addItem(craftResultIndex, 1, null);
                                }
                                equipIndex = -1;
                                maxBonus = -1;
                                craftDone = true;
                            }
                        }
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    craftDone = false;
                    craftStage = 0;
                    equipIndex = -1;
                    maxBonus = -1;
                    craftResultIndex = -1;
                }
                break;
            case 7:
                if ((keyMask(i) & 64) != 0) {
                    openGameMenu();
                } else {
                    scrollList(i, buttonList, 4);
                }
                break;
            case 8:
                if ((keyMask(i) & 64) != 0) {
                    mode2 = 1;
                } else if ((keyMask(i) & 4) != 0) {
                    dialogStep--;
                    if (dialogStep < 0) {
                        dialogStep = 0;
                    }
                } else if ((keyMask(i) & 8) != 0) {
                    // dialogStep only moves forward into a row whose flag is 1, and it never
                    // wraps; moving back clamps at 0.
                    if ((dialogStep < (choiceTable.length - 1)) && (choiceTable[dialogStep + 1][0] == 1)) {
                        dialogStep++;
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    title = "任务选择";
                    mode2 = 13;
                    dialogSpeaker = 0;
                    cooldown2 = 0;
                    loadQuest(choiceTable[dialogStep][1 + (dialogSpeaker << 1)], false);
                    buttonList = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                    confirmMode = false;
                }
                break;
            case 9:
                handleInput2(i, j);
                break;
            case 10:
                handleKey(i, j);
                break;
            case 11:
                if (actionMode == -1) {
                    if (cooldown <= 0) {
                        if ((keyMask(i) & 64) != 0) {
                            mode2 = 14;
                        } else if ((keyMask(i) & 4) != 0) {
                            colIndex--;
                            if (colIndex < 0) {
                                colIndex = 4;
                            }
                            // buyMode lists armor (ids offset by 200) from armorTable; otherwise
                            // it lists itemShopData ids with no offset. Five entries per page in
                            // both.
                            if (buyMode) {
                                if ((pageIndex3 * 5 + colIndex) < armorTable.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            } else {
                                if ((pageIndex3 * 5 + colIndex) < itemShopData.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            }
                        } else if ((keyMask(i) & 8) != 0) {
                            colIndex++;
                            if (colIndex > 4) {
                                colIndex = 0;
                            }
                            if (buyMode) {
                                if ((pageIndex3 * 5 + colIndex) < armorTable.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            } else {
                                if ((pageIndex3 * 5 + colIndex) < itemShopData.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            }
                        } else if ((keyMask(i) & 1) != 0) {
                            // With a single page, up and down keep the page and column and only
                            // refresh the tooltip.
                            if (pageCount > 1) {
                                pageIndex3--;
                                if (pageIndex3 < 0) {
                                    pageIndex3 = (byte) (pageCount - 1);
                                }
                                scrollTop = (byte) (pageIndex3 * 5);
                                colIndex = 0;
                            }
                            if (buyMode) {
                                if ((pageIndex3 * 5 + colIndex) < armorTable.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            } else {
                                if ((pageIndex3 * 5 + colIndex) < itemShopData.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            }
                        } else if ((keyMask(i) & 2) != 0) {
                            if (pageCount > 1) {
                                pageIndex3++;
                                if (pageIndex3 > (pageCount - 1)) {
                                    pageIndex3 = 0;
                                }
                                scrollTop = (byte) (pageIndex3 * 5);
                                colIndex = 0;
                            }
                            if (buyMode) {
                                if ((pageIndex3 * 5 + colIndex) < armorTable.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            } else {
                                if ((pageIndex3 * 5 + colIndex) < itemShopData.length) {
                                    buttonList = buildItemTooltip(-1, 0, pageIndex3 * 5 + colIndex, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    buttonList = null;
                                }
                            }
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            if (buyMode) {
                                if ((pageIndex3 * 5 + colIndex) < armorTable.length) {
                                    if (player.hitTexts.contains(String.valueOf(pageIndex3 * 5 + colIndex + 200))) {
                                        // heldCount must already hold the owned count of the
                                        // selected item; it isn't refreshed on this path.
                                        if (heldCount == 99) {
                                            messageType = 2;
                                            message = "该道具持有已到上限！";
                                        } else {
                                            actionMode = 2;
                                        }
                                    } else {
                                        if (player.hitTexts.size() < (player.stats[17] * 5 << 1)) {
                                            actionMode = 2;
                                        } else {
                                            messageType = 2;
                                            message = "背包已满！";
                                        }
                                    }
                                }
                            } else {
                                if ((pageIndex3 * 5 + colIndex) < itemShopData.length) {
                                    if (player.hitTexts.contains(String.valueOf(pageIndex3 * 5 + colIndex))) {
                                        if (heldCount == 99) {
                                            messageType = 2;
                                            message = "该道具持有已到上限！";
                                        } else {
                                            actionMode = 2;
                                        }
                                    } else {
                                        if (player.hitTexts.size() < (player.stats[17] * 5 << 1)) {
                                            actionMode = 2;
                                        } else {
                                            messageType = 2;
                                            message = "背包已满！";
                                        }
                                    }
                                }
                            }
                        } else {
                            scrollList(i, buttonList, 2);
                        }
                    }
                } else {
                    if (!confirmOpen) {
                        if ((keyMask(i) & 4) != 0) {
                            // quantity only rises while heldCount + quantity stays under 99, so
                            // the total after buying never exceeds 99. With 97 held, quantity
                            // stops at 2.
                            if ((heldCount + quantity) < 99) {
                                quantity++;
                            }
                        } else if ((keyMask(i) & 8) != 0) {
                            quantity--;
                            if (quantity < 1) {
                                quantity = 1;
                            }
                        } else if ((keyMask(i) & 64) != 0) {
                            actionMode = -1;
                            quantity = 1;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            if (buyMode) {
                                if (tryCharge(armorTable[pageIndex3 * 5 + colIndex][2] * quantity)) {
                                    canAfford = true;
                                } else {
                                    canAfford = false;
                                }
                            } else {
                                if (tryCharge(itemShopData[pageIndex3 * 5 + colIndex][2] * quantity)) {
                                    canAfford = true;
                                } else {
                                    canAfford = false;
                                }
                            }
                            confirmOpen = true;
                        }
                    } else {
                        if (canAfford) {
                            if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                                int itemId = pageIndex3 * 5 + colIndex;
                                byte count = quantity;
                                // The deduction uses costAmount, not a price recomputed here, so
                                // costAmount must hold the amount checked by tryCharge when the
                                // confirmation opened.
                                player.stats[16] -= costAmount;
                                if (buyMode) {
                                    itemId += 200;
                                }
                                if (player.hitTexts.contains(String.valueOf(itemId))) {
                                    int entry = player.hitTexts.indexOf(String.valueOf(itemId));
                                    int owned = Integer.parseInt(player.hitTexts.elementAt(entry + 1).toString());
                                    // The stored count keeps its 1000 offset, so the plain count
                                    // is added: "1003" plus 2 gives "1005".
                                    player.hitTexts.setElementAt(String.valueOf(owned + count), entry + 1);
                                } else {
                                    player.hitTexts.addElement(String.valueOf(itemId));
                                    player.hitTexts.addElement(String.valueOf(count + 1000));
                                }
                                quantity = 1;
                                confirmOpen = false;
                                actionMode = -1;
                            } else if ((keyMask(i) & 64) != 0) {
                                confirmOpen = false;
                            }
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            confirmOpen = false;
                        }
                    }
                }
                break;
            case 13:
                if (!confirmMode) {
                    if (cooldown <= 0) {
                        if ((keyMask(i) & 64) != 0) {
                            resetTask();
                        } else if ((keyMask(i) & 1) != 0) {
                            dialogSpeaker--;
                            if (dialogSpeaker < 0) {
                                // Row layout of choiceTable: element 0 is a flag, then id pairs,
                                // and the choice id sits at 1 + (speaker << 1). A row of length 7
                                // holds (7 - 1) / 2 = 3 choices, so the speaker wraps within 0..2
                                // and reads ids at 1, 3 and 5.
                                dialogSpeaker = (byte) (((choiceTable[dialogStep].length - 1) / 2) - 1);
                            }
                            loadQuest(choiceTable[dialogStep][1 + (dialogSpeaker << 1)], false);
                            buttonList = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                            cooldown2 = 0;
                        } else if ((keyMask(i) & 2) != 0) {
                            dialogSpeaker++;
                            if (dialogSpeaker > (((choiceTable[dialogStep].length - 1) / 2) - 1)) {
                                dialogSpeaker = 0;
                            }
                            loadQuest(choiceTable[dialogStep][1 + (dialogSpeaker << 1)], false);
                            buttonList = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                            cooldown2 = 0;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            // stats[16] is the money total that sales add to and purchases take
                            // from; questData[5] is the fee checked against it before confirming.
                            if (player.stats[16] < questData[5]) {
                                messageType = 2;
                                message = "金币不足！";
                            } else {
                                confirmMode = true;
                            }
                        } else {
                            scrollList(i, buttonList, 4);
                        }
                    }
                } else {
                    if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // Accepting stores the chosen id from the same choiceTable position in
                        // player.state.
                        player.state = (short) choiceTable[dialogStep][1 + (dialogSpeaker << 1)];
                        mode2 = 1;
                        messageType = 5;
                        confirmMode = false;
                    } else if ((keyMask(i) & 64) != 0) {
                        confirmMode = false;
                    }
                }
                break;
            case 14:
                if (!cancelled) {
                    if ((keyMask(i) & 64) != 0) {
                        mode2 = 1;
                    } else if (((keyMask(i) & 4) != 0) || ((keyMask(i) & 8) != 0)) {
                        // Two-way choice: either horizontal bit flips between 0 and 1.
                        choiceIndex = (byte) (choiceIndex == 0 ? 1 : 0);
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // In the first step choice 0 goes on to the shop choice and choice 1 opens
                        // the bag in mode 1; in the second step choice 0 passes false to initShop
                        // and choice 1 passes true.
                        if (choiceIndex == 0) {
                            cancelled = true;
                            shopMode = -1;
                        } else {
                            openBackpack((byte) 1);
                        }
                    }
                } else {
                    if ((keyMask(i) & 64) != 0) {
                        cancelled = false;
                        choiceIndex = 0;
                    } else if (((keyMask(i) & 4) != 0) || ((keyMask(i) & 8) != 0)) {
                        choiceIndex = (byte) (choiceIndex == 0 ? 1 : 0);
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        if (choiceIndex == 0) {
                            initShop(false);
                        } else {
                            initShop(true);
                        }
                    }
                }
                break;
            case 15:
                if ((keyMask(i) & 64) != 0) {
                    mode2 = 1;
                    revertEvents();
                    // Backing out restores the equipped weapon's look: the sprite comes from
                    // detailSprites and the frame image from /res/we plus weaponTable2 field 10.
                    // revertEvents runs before the swap and applyEvents(2) after it.
                    int weaponId = Integer.parseInt(player.floatQueue.elementAt(player.slots[0]).toString());
                    player.weaponSprite = detailSprites[weaponId];
                    refreshEventItems();
                    ResourceArchive archive = ResourceArchive.open("/res/wea.dat");
                    archive.loadFrame(Renderer.loadImage("/res/we" + weaponTable2[weaponId][10] + ".png"), player.effectSprite, weaponId);
                    archive.close();
                    applyEvents(2);
                } else {
                    if (((keyMask(i) & 4) != 0) || ((keyMask(i) & 8) != 0)) {
                        mode = (byte) (mode == 0 ? 1 : 0);
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        mode2 = 9;
                        scrollTop = 0;
                        colIndex = 0;
                        pageIndex3 = 0;
                        canAfford = true;
                        confirmOpen = false;
                        confirmDone = false;
                        dirtyB = false;
                        detailOpen = false;
                        if (mode == 0) {
                            // The weapon and armor lists show four entries per page (index is page
                            // << 2), unlike the five-entry bag pages.
                            craftRecipe = buildIndexList(weaponTable2, null, countAvailable(weaponTable2, null, null, null));
                            itemCount = craftRecipe.length;
                            // Page count is rounded up: 9 entries give 3 pages and 8 give 2.
                            pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                            heldCount = (byte) countEntries((pageIndex3 << 2) + colIndex);
                            title = "武器购买";
                        } else {
                            itemCount = countAvailable(null, forgeTable, null, null);
                            pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                            heldCount = (byte) countEntries(forgeTable[(pageIndex3 << 2) + colIndex][0]);
                            buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex3 << 2) + colIndex, 205, -1, 0, -1, 0);
                            title = "武器打造";
                        }
                    }
                }
                break;
            case 16:
                if ((keyMask(i) & 64) != 0) {
                    mode2 = 1;
                } else if (((keyMask(i) & 4) != 0) || ((keyMask(i) & 8) != 0)) {
                    mode = (byte) (mode == 0 ? 1 : 0);
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    mode2 = 10;
                    scrollTop = 0;
                    colIndex = 0;
                    pageIndex3 = 0;
                    canAfford = true;
                    confirmOpen = false;
                    confirmDone = false;
                    dirtyB = false;
                    detailOpen = false;
                    if (mode == 0) {
                        craftRecipe = buildIndexList(null, equipTable, countAvailable(null, null, equipTable, null));
                        itemCount = craftRecipe.length;
                        pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                        heldCount = (byte) countEntries((pageIndex3 << 2) + colIndex + 100);
                        title = "防具购买";
                    } else {
                        itemCount = countAvailable(null, null, null, armorCraftData);
                        pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                        heldCount = (byte) countEntries(armorCraftData[(pageIndex3 << 2) + colIndex][0] + 100);
                        buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex3 << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                        title = "防具打造";
                    }
                }
                break;
            case 19:
                // After saving, only a confirm clears the saved notice; the menu doesn't move
                // until then.
                if (saved) {
                    if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        saved = false;
                    }
                } else {
                    if ((keyMask(i) & 64) != 0) {
                        mode2 = 1;
                    } else if ((keyMask(i) & 4) != 0) {
                        mainIndex--;
                        if (mainIndex < 0) {
                            mainIndex = (byte) (mainMenuLabels.length - 1);
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        mainIndex++;
                        if (mainIndex > (mainMenuLabels.length - 1)) {
                            mainIndex = 0;
                        }
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        if (mainIndex == 0) {
                            inSubMenu = true;
                            openEquipment();
                        } else if (mainIndex == 1) {
                            mode2 = 20;
                            cursorSide = 0;
                        } else if (mainIndex == 2) {
                            openBackpack((byte) 4);
                        } else if (mainIndex == 3) {
                            initItemBox(false);
                        } else {
                            saveGame();
                        }
                    }
                }
                break;
            case 20:
                if ((keyMask(i) & 64) != 0) {
                    mode2 = 19;
                } else if (((keyMask(i) & 4) != 0) || ((keyMask(i) & 8) != 0)) {
                    // Both horizontal bits toggle between the two sides: 0 goes to loadInventory,
                    // 1 to the box in selling mode.
                    cursorSide = cursorSide == 0 ? 1 : 0;
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    if (cursorSide == 0) {
                        loadInventory();
                    } else {
                        initItemBox(true);
                    }
                }
                break;
            case 21:
                if (!confirmOpen) {
                    if ((keyMask(i) & 64) != 0) {
                        mode2 = 20;
                    } else if ((keyMask(i) & 4) != 0) {
                        itemSlot--;
                        if (itemSlot < 0) {
                            itemSlot = 3;
                        }
                        if (((pageIndex3 << 2) + itemSlot) >= equipIndices.size()) {
                            buttonList = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((pageIndex3 << 2) + itemSlot).toString());
                            buttonList = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        itemSlot++;
                        if (itemSlot > 3) {
                            itemSlot = 0;
                        }
                        if (((pageIndex3 << 2) + itemSlot) >= equipIndices.size()) {
                            buttonList = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((pageIndex3 << 2) + itemSlot).toString());
                            buttonList = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(i) & 1) != 0) {
                        if (pageCount > 1) {
                            pageIndex3--;
                            if (pageIndex3 < 0) {
                                pageIndex3 = (byte) (pageCount - 1);
                            }
                            scrollTop = (byte) (pageIndex3 << 2);
                            itemSlot = 0;
                        }
                        if (((pageIndex3 << 2) + itemSlot) >= equipIndices.size()) {
                            buttonList = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((pageIndex3 << 2) + itemSlot).toString());
                            buttonList = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(i) & 2) != 0) {
                        if (pageCount > 1) {
                            pageIndex3++;
                            if (pageIndex3 > (pageCount - 1)) {
                                pageIndex3 = 0;
                            }
                            scrollTop = (byte) (pageIndex3 << 2);
                            itemSlot = 0;
                        }
                        if (((pageIndex3 << 2) + itemSlot) >= equipIndices.size()) {
                            buttonList = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((pageIndex3 << 2) + itemSlot).toString());
                            buttonList = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        if (((pageIndex3 << 2) + itemSlot) < equipIndices.size()) {
                            int entry = Integer.parseInt(equipIndices.elementAt((pageIndex3 << 2) + itemSlot).toString());
                            int weaponId = Integer.parseInt(player.floatQueue.elementAt(entry).toString());
                            // Weapon ids 32 to 34 never open the removal confirmation.
                            if ((weaponId < 32) || (weaponId > 34)) {
                                confirmOpen = true;
                            }
                        }
                    } else {
                        scrollList(i, buttonList, 5);
                    }
                } else if (!confirmDone) {
                    if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // The confirmed removal passes the list position (page << 2 plus slot),
                        // not the bag index.
                        removeItem((pageIndex3 << 2) + itemSlot);
                        confirmDone = true;
                    } else if ((keyMask(i) & 64) != 0) {
                        confirmOpen = false;
                    }
                } else {
                    if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        confirmDone = false;
                        confirmOpen = false;
                    }
                }
                break;
            case 22:
                if (!confirmOpen) {
                    if (actionMode == -1) {
                        if (cooldown <= 0) {
                            if (((keyMask(i) & 32) == 0) && ((keyMask(i) & 16) == 0)) {
                                if ((keyMask(i) & 64) != 0) {
                                    if (canSell) {
                                        mode2 = 20;
                                    } else {
                                        mode2 = 19;
                                    }
                                    filteredItems = null;
                                } else if ((keyMask(i) & 4) != 0) {
                                    bagCursor--;
                                    if (bagCursor < 0) {
                                        bagCursor = 4;
                                    }
                                    // filteredItems uses the same id and count-plus-1000 pairs as
                                    // the bag, five entries per page.
                                    if (((pageIndex3 * 5 + bagCursor) << 1) >= filteredItems.size()) {
                                        buttonList = null;
                                    } else {
                                        buttonList = buildItemTooltip(-1, 0, Integer.parseInt(filteredItems.elementAt((pageIndex3 * 5 + bagCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(i) & 8) != 0) {
                                    bagCursor++;
                                    if (bagCursor > 4) {
                                        bagCursor = 0;
                                    }
                                    if (((pageIndex3 * 5 + bagCursor) << 1) >= filteredItems.size()) {
                                        buttonList = null;
                                    } else {
                                        buttonList = buildItemTooltip(-1, 0, Integer.parseInt(filteredItems.elementAt((pageIndex3 * 5 + bagCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(i) & 1) != 0) {
                                    if (pageCount > 1) {
                                        pageIndex3--;
                                        if (pageIndex3 < 0) {
                                            pageIndex3 = (byte) (pageCount - 1);
                                        }
                                        scrollTop = (byte) (pageIndex3 * 5);
                                        bagCursor = 0;
                                    }
                                    if (((pageIndex3 * 5 + bagCursor) << 1) >= filteredItems.size()) {
                                        buttonList = null;
                                    } else {
                                        buttonList = buildItemTooltip(-1, 0, Integer.parseInt(filteredItems.elementAt((pageIndex3 * 5 + bagCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(i) & 2) != 0) {
                                    if (pageCount > 1) {
                                        pageIndex3++;
                                        if (pageIndex3 > (pageCount - 1)) {
                                            pageIndex3 = 0;
                                        }
                                        scrollTop = (byte) (pageIndex3 * 5);
                                        bagCursor = 0;
                                    }
                                    if (((pageIndex3 * 5 + bagCursor) << 1) >= filteredItems.size()) {
                                        buttonList = null;
                                    } else {
                                        buttonList = buildItemTooltip(-1, 0, Integer.parseInt(filteredItems.elementAt((pageIndex3 * 5 + bagCursor) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else {
                                    scrollList(i, buttonList, 4);
                                }
                            } else {
                                int slot = (pageIndex3 * 5 + bagCursor) << 1;
                                if (slot < filteredItems.size()) {
                                    if (!canSell) {
                                        int available = Integer.parseInt(filteredItems.elementAt(slot + 1).toString()) - 1000;
                                        if (player.hitTexts.contains(filteredItems.elementAt(slot))) {
                                            // Free room is 99 minus the held count. The amount
                                            // taken is capped at the smaller of room and the
                                            // stored amount: with 95 held and 10 stored, at most
                                            // 4.
                                            int room = 99 - (Integer.parseInt(player.hitTexts.elementAt(player.hitTexts.indexOf(filteredItems.elementAt(slot)) + 1).toString()) - 1000);
                                            // A full stack (room 0) and a full bag both break out
                                            // without opening a quantity prompt.
                                            if (room == 0) {
                                                messageType = 2;
                                                message = "该道具持有已到上限！";
                                                break;
                                            }
                                            if (room > available) {
                                                maxQuantity = (byte) available;
                                            } else {
                                                maxQuantity = (byte) room;
                                            }
                                        } else {
                                            if (player.hitTexts.size() >= (player.stats[17] * 5 << 1)) {
                                                messageType = 2;
                                                message = "背包已满！";
                                                break;
                                            }
                                            maxQuantity = (byte) available;
                                        }
                                        actionMode = 4;
                                    } else {
                                        // Selling can take up to the whole stored stack, with no
                                        // 99 limit since nothing goes into the bag.
                                        maxQuantity = (byte) (Integer.parseInt(filteredItems.elementAt(slot + 1).toString()) - 1000);
                                        actionMode = 3;
                                    }
                                }
                            }
                        }
                    } else if ((keyMask(i) & 4) != 0) {
                        quantity++;
                        if (quantity > maxQuantity) {
                            quantity = maxQuantity;
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = 1;
                        }
                    } else if ((keyMask(i) & 64) != 0) {
                        actionMode = -1;
                        quantity = 1;
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // Taking from the box completes right here and sets confirmDone, so the
                        // confirmation only shows the result. Selling waits for a second confirm
                        // below.
                        if (!canSell) {
                            int slot = (pageIndex3 * 5 + bagCursor) << 1;
                            byte count = quantity;
                            if (player.hitTexts.contains(filteredItems.elementAt(slot))) {
                                int entry = player.hitTexts.indexOf(filteredItems.elementAt(slot));
                                int owned = Integer.parseInt(player.hitTexts.elementAt(entry + 1).toString());
                                player.hitTexts.setElementAt(String.valueOf(owned + count), entry + 1);
                            } else {
                                player.hitTexts.addElement(filteredItems.elementAt(slot));
                                player.hitTexts.addElement(String.valueOf(count + 1000));
                            }
                            // The box entry is found by id, so the count is taken from the first
                            // pair with that id.
                            int listed = filteredItems.indexOf(filteredItems.elementAt(slot));
                            adjustEntryCount(player.healTexts, Integer.parseInt(filteredItems.elementAt(listed).toString()), count);
                            consumeListEntry(slot, count);
                            confirmDone = true;
                        }
                        confirmOpen = true;
                    }
                } else if (!confirmDone) {
                    if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        int slot = (pageIndex3 * 5 + bagCursor) << 1;
                        byte count = quantity;
                        int listed = filteredItems.indexOf(filteredItems.elementAt(slot));
                        int itemId = Integer.parseInt(filteredItems.elementAt(listed).toString());
                        adjustEntryCount(player.healTexts, itemId, count);
                        consumeListEntry(slot, count);
                        int price;
                        // Same pricing as the bag sale: half of the table price, rounded down per
                        // unit, for ids below 100 and 200 and above, and the full price for
                        // weapons.
                        if (itemId < 100) {
                            price = itemShopData[itemId][2] / 2 * count;
                        } else if (itemId < 200) {
                            price = weaponTable[itemId - 100][2] * count;
                        } else {
                            price = armorTable[itemId - 200][2] / 2 * count;
                        }
                        player.stats[16] += price;
                        confirmDone = true;
                    } else if ((keyMask(i) & 64) != 0) {
                        confirmOpen = false;
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    confirmDone = false;
                    confirmOpen = false;
                    actionMode = -1;
                    quantity = 1;
                }
                break;
            case 25:
                if ((keyMask(i) & 64) != 0) {
                    openGameMenu();
                }
                break;
            case 26:
                if ((keyMask(i) & 4) != 0) {
                    fadeLevel--;
                    if (fadeLevel < 0) {
                        fadeLevel = (byte) (menuItems2.length - 1);
                    }
                } else if ((keyMask(i) & 8) != 0) {
                    fadeLevel++;
                    if (fadeLevel > (menuItems2.length - 1)) {
                        fadeLevel = 0;
                    }
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    if (fadeLevel == 0) {
                        resume();
                    } else {
                        if (fadeLevel == 1) {
                            title = "设置";
                            mode2 = 27;
                        } else {
                            if (fadeLevel == 2) {
                                buttonList = Renderer.wrapText(Renderer.helpText, 210, GameCanvas.font);
                                craftCount = 0;
                                // Help text shows 12 lines per page, rounded up: 25 lines give 3
                                // pages.
                                craftMax = (byte) (buttonList.size() % 12 == 0 ? buttonList.size() / 12 : (buttonList.size() / 12) + 1);
                                mode2 = 28;
                            } else {
                                if (fadeLevel == 3) {
                                    GameCanvas.switchScene(1);
                                } else {
                                    if (fadeLevel == 4) {
                                        GameCanvas.quitGame();
                                    }
                                }
                            }
                        }
                    }
                } else if ((keyMask(i) & 64) != 0) {
                    resume();
                }
                break;
            case 27:
                if (((keyMask(i) & 1) != 0) || ((keyMask(i) & 2) != 0)) {
                    Renderer.soundOn = !Renderer.soundOn;
                } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                    // The settings record holds one boolean, the sound flag, written into record 1
                    // of the store before it is closed.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(stream);
                    dataOutputStream.writeBoolean(Renderer.soundOn);
                    byte[] settings = stream.toByteArray();
                    stream.close();
                    dataOutputStream.close();
                    SaveStore store = SaveStore.open("MH_D_1_0_0");
                    store.write(1, settings);
                    store.recordStore.closeRecordStore();
                    mode2 = 26;
                }
                break;
            case 28:
                if ((keyMask(i) & 64) != 0) {
                    fadeLevel = 0;
                    if (Renderer.soundOn) {
                        // The current music id is kept only while sound is on, before playback
                        // stops.
                        bgmId = Renderer.music.currentId;
                    }
                    Renderer.music.stop();
                    mode2 = 26;
                } else if ((keyMask(i) & 4) != 0) {
                    craftCount--;
                    if (craftCount < 0) {
                        craftCount = craftMax - 1;
                    }
                } else if ((keyMask(i) & 8) != 0) {
                    craftCount++;
                    if (craftCount > (craftMax - 1)) {
                        craftCount = 0;
                    }
                }
                break;
            case 29:
                if (cooldown <= 0) {
                    if (action == -1) {
                        if ((keyMask(i) & 64) != 0) {
                            mode2 = 1;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            if (cashCount > 0) {
                                canvas.startPurchase(6);
                            } else {
                                messageType = 2;
                                message = "背包无彩票！";
                            }
                        }
                    } else if (action == 9) {
                        if ((keyMask(i) & 32) != 0) {
                            action = -1;
                        }
                    }
                }
                break;
            case 30:
                if (cooldown <= 0) {
                    if (action == -1) {
                        if ((keyMask(i) & 64) != 0) {
                            mode2 = 26;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            if (!player.purchased) {
                                canvas.startPurchase(7);
                            } else {
                                messageType = 2;
                                message = "已购买！";
                            }
                        }
                    } else {
                        if ((keyMask(i) & 64) != 0) {
                            mode2 = 26;
                            action = -1;
                        } else if ((keyMask(i) & 32) != 0) {
                            canvas.startPurchase(7);
                            action = -1;
                        }
                    }
                }
                break;
            case 31:
                // Input is ignored while cooldown runs or while getResult() returns -3.
                if ((cooldown <= 0) && (canvas.getResult() != -3)) {
                    if (action == -1) {
                        if ((keyMask(i) & 64) != 0) {
                            pageIndex = 0;
                            mode2 = 1;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            canvas.startPurchase(8 + pageIndex);
                        } else if ((keyMask(i) & 1) != 0) {
                            pageIndex--;
                            if (pageIndex < 0) {
                                // Seven offers wrap within 0..6, and each maps to purchase id 8 +
                                // pageIndex, so 8 to 14.
                                pageIndex = 6;
                            }
                            Renderer.resetWrap();
                            buttonList = buildEquipDetail(0 + pageIndex, 190);
                        } else if ((keyMask(i) & 2) != 0) {
                            pageIndex++;
                            if (pageIndex > 6) {
                                pageIndex = 0;
                            }
                            Renderer.resetWrap();
                            buttonList = buildEquipDetail(0 + pageIndex, 190);
                        }
                    } else {
                        if ((keyMask(i) & 32) != 0) {
                            canvas.startPurchase(8 + pageIndex);
                            action = -1;
                        } else if ((keyMask(i) & 64) != 0) {
                            action = -1;
                        }
                    }
                }
                break;
            case 32:
                if (cooldown <= 0) {
                    // The hint has to be dismissed first; when cancelRequested is set, only
                    // purchase 1 or leaving is offered, with no map choice.
                    if (showMoveHint) {
                        if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            showMoveHint = false;
                        }
                    } else if (cancelRequested) {
                        if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            canvas.startPurchase(1);
                        } else if ((keyMask(i) & 64) != 0) {
                            openGameMenu();
                        }
                    } else if ((keyMask(i) & 4) != 0) {
                        cursorSlot = findAdjacentMap(cursorSlot, true);
                    } else if ((keyMask(i) & 8) != 0) {
                        cursorSlot = findAdjacentMap(cursorSlot, false);
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        // The game is saved before stats[14] is set to 49 and control returns to
                        // mode 1.
                        saveGame();
                        player.stats[14] = 49;
                        mode2 = 1;
                    } else if ((keyMask(i) & 64) != 0) {
                        openGameMenu();
                    }
                }
                break;
            case 33:
                if (cooldown <= 0) {
                    if ((keyMask(i) & 64) != 0) {
                        mode2 = 1;
                    } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                        canvas.startPurchase(18);
                    } else if ((keyMask(i) & 4) != 0) {
                        // This selector clamps at both ends instead of wrapping.
                        pageIndex3--;
                        if (pageIndex3 < 0) {
                            pageIndex3 = 0;
                        }
                    } else if ((keyMask(i) & 8) != 0) {
                        pageIndex3++;
                        if (pageIndex3 > (pageCount - 1)) {
                            pageIndex3 = (byte) (pageCount - 1);
                        }
                    }
                }
                break;
            case 35:
                if ((cooldown <= 0) && (canvas.getResult() != -3)) {
                    if (action == -1) {
                        if ((keyMask(i) & 64) != 0) {
                            mode2 = 1;
                        } else if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                            // The purchase id is 2 plus countUnlocked() - 1, so one unlocked item
                            // gives id 2.
                            canvas.startPurchase(2 + (countUnlocked() - 1));
                        }
                    } else {
                        if (action == 9) {
                            if (((keyMask(i) & 32) != 0) || ((keyMask(i) & 16) != 0)) {
                                mode2 = 1;
                                action = -1;
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        } catch (Throwable throwable) {
            // checked exceptions from the settings store are passed on unchanged
            throw rethrow(throwable);
        }
    }
}

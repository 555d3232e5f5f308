package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

    private String title = "";
    private Hero player;

    private int screenId;
    private int counter;
    private int phase;
    private int stage;
    private int step;
    private int offset;
    private boolean[] flags;

    private byte pageIndex;
    private byte pageCount;
    private byte colIndex;

    public static int action;

    private Vector buttonList;
    private byte choiceIndex;
    private byte cooldown;

    private String message;
    private byte messageType;
    private int costAmount;
    private byte heldCount;
    private int detailItem;

    /**
     * The slash lets drawDigits render page fractions.
     */
    private static String digitChars = "0123456789/";
    public static String signedDigitChars = "0123456789+";

    public static Sprite cursorSprite;
    public static Sprite panelSprite;
    public static Image[] images;
    public static Sprite[] drawSprites;

    private static Sprite[] frameSprites;
    private static Sprite[] detailSprites;

    public static String upgradeLabel = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
    private String[] buyMenu;
    private String[] altTextLines;
    private String[] menuLabels;
    private int[][] equipTable;
    private int[][] weaponTable2;
    private int[][] armorCraftData;
    private int[][] forgeTable;
    private String[] itemNames;
    private int itemCount;
    private int requiredLevel;

    private boolean canAfford;
    private boolean detailOpen;
    private boolean actionDone;
    private boolean confirmDone;
    private boolean cancelled;
    private boolean confirmOpen;

    private boolean dirtyB;

    private byte mode;
    private byte[] craftRecipe;

    /**
     * Draws the browse list, then any open dialog over it, then the detail view, which repaints
     * the whole screen. drawMessage runs last so a message stays on top of everything.
     */
    private void drawTradeMenu(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(9, colIndex));
        TextDraw.drawText(g, title, 120, 7, 17, 0);
        // The page indicator is one-based, for example "2/5". This is why digitChars includes the
        // slash glyph.
        TextDraw.drawDigits(g, images[3], digitChars, new StringBuffer().append(String.valueOf(pageIndex + 1)).append("/").append(String.valueOf(pageCount)).toString(), 207, 18, 0, 2);
        TextDraw.drawText(g, "\u91d1\u5e01", 102, 177, 20, 16777215);
        TextDraw.drawText(g, new StringBuffer().append("").append(player.UID[16]).toString(), 229, 176, 24, 16777215);

        if (mode == 0) {
            // Draws up to four rows starting at scrollTop. Rows past the last item are left empty;
            // for example, with itemCount 6, page 1 draws only items 4 and 5.
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    // The icon sheet is a grid of 24x24 cells with width / 24 columns. Icon n sits
                    // at column n % cols and row n / cols. With a 240-pixel sheet, icon 23 maps to
                    // (72, 48).
                    int srcX = weaponTable2[craftRecipe[i]][1] % (images[2].getWidth() / 24) * 24;
                    int srcY = weaponTable2[craftRecipe[i]][1] / (images[2].getWidth() / 24) * 24;
                    // Rows are 32 pixels apart (shift by 5), starting at y = 47.
                    TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    TextDraw.drawText(g, itemNames[weaponTable2[craftRecipe[i]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((pageIndex << 2) + colIndex < itemCount) {
                // The cast to byte means a held count above 127 would show as negative.
                heldCount = (byte) countEntries(craftRecipe[(pageIndex << 2) + colIndex]);
                TextDraw.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                TextDraw.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
                TextDraw.drawText(g, new StringBuffer().append(weaponTable2[craftRecipe[(pageIndex << 2) + colIndex]][2]).append("\u91d1\u5e01").toString(), 120, 245, 17, 0);
            }
            TextDraw.drawButtons(g, "\u8d2d\u4e70", "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = weaponTable2[forgeTable[i][0]][1] % (images[2].getWidth() / 24) * 24;
                    int srcY = weaponTable2[forgeTable[i][0]][1] / (images[2].getWidth() / 24) * 24;
                    TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    TextDraw.drawText(g, itemNames[weaponTable2[forgeTable[i][0]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((pageIndex << 2) + colIndex < itemCount) {
                // Only forge mode draws buttonList under the list. It is built for the selected
                // recipe whenever the selection moves.
                drawList(g, buttonList, 5, 16, 213, 20, 2, 228, 210, 70);
                heldCount = (byte) countEntries(forgeTable[(pageIndex << 2) + colIndex][0]);
                TextDraw.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                TextDraw.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
            }
            TextDraw.drawButtons(g, "\u6253\u9020", "\u8fd4\u56de", 12, 317, 184, 16777215);
        }

        // The dialogs are checked in sequence rather than as else-if, so each flag that is set
        // draws its own overlay.
        if (confirmOpen) {
            if (canAfford) {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                TextDraw.drawText(g, (mode == 0) ? "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f" : "\u786e\u5b9a\u6253\u9020\u5417\uff1f", 120, 135, 17, 0);
                TextDraw.drawButtons(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
            } else {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
                if (mode == 0) {
                    TextDraw.drawText(g, "\u91d1\u5e01\u4e0d\u8db3\uff01", 120, 135, 17, 0);
                } else {
                    TextDraw.drawText(g, "\u5bf9\u4e0d\u8d77\uff01", 120, 125, 17, 0);
                    TextDraw.drawText(g, "\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408\uff01", 120, 145, 17, 0);
                }
                TextDraw.drawButtons(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
            }
        }

        if (actionDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            if (mode == 0) {
                TextDraw.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 115, 17, 0);
                TextDraw.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 145, 17, 0);
                TextDraw.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 165, 17, 0);
            } else {
                TextDraw.drawText(g, "\u6253\u9020\u6210\u529f\uff01", 120, 100, 17, 0);
                TextDraw.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 130, 17, 0);
                TextDraw.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 160, 17, 0);
                TextDraw.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 180, 17, 0);
            }
            TextDraw.drawButtons(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
        }

        if (confirmDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
            if (dirtyB) {
                TextDraw.drawText(g, "\u6b66\u5668\u5df2\u88c5\u5907\uff01", 120, 130, 17, 0);
            } else {
                TextDraw.drawText(g, "\u6b66\u5668\u5df2\u653e\u7f6e\u5728\u60a8\u7684", 120, 130, 17, 0);
                TextDraw.drawText(g, "\u8863\u67dc\u4e2d\uff01", 120, 160, 17, 0);
            }
            TextDraw.drawButtons(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
        }

        if (detailOpen) {
            g.setColor(0x645044);
            g.fillRect(0, 0, 240, 320);
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(12, 0));
            TextDraw.drawText(g, title, 120, 7, 17, 0);
            int srcX = weaponTable2[detailItem][1] % (images[2].getWidth() / 24) * 24;
            int srcY = weaponTable2[detailItem][1] / (images[2].getWidth() / 24) * 24;
            TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 11, 47, 20);
            TextDraw.drawText(g, itemNames[weaponTable2[detailItem][0]], 136, 49, 17, 16777215);
            // The detail picture uses the last frame of this item's sprite. detailSprites must
            // therefore hold an entry for every index detailItem can take.
            detailSprites[detailItem].draw(g, 120, 124, false, false, detailSprites[detailItem].getFrame(detailSprites[detailItem].frames.length - 1, 0));
            drawList(g, buttonList, 5, 16, 190, 20, 0, 228, 185, 95);
            TextDraw.drawButtons(g, null, "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            TextDraw.drawText(g, "\u67e5\u770b", 120, 317, 33, 16777215);
        }

        drawMessage(g);
    }

    /**
     * Draws one label per 30 pixels from y = 96. mode selects the frame, and so the highlighted
     * row.
     */
    private void drawOptionList(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(13, mode));
        for (int i = 0; i < menuLabels.length; i++) {
            TextDraw.drawText(g, menuLabels[i], 120, 96 + i * 30, 17, 0);
        }

        TextDraw.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 12, 317, 184, 16777215);
    }

    /**
     * Input handler for the shop screens, run as a state machine in this order: list, then the
     * confirm dialog (confirmOpen), then the equip prompt (actionDone), then the result notice
     * (confirmDone). Each key is handled by the innermost open state only, and every branch
     * returns so that one key press never acts twice.
     */
    private void handleKey(int keyCode, int gameState) {
        if (!confirmOpen) {
            if (detailOpen) {
                // back: leave the detail view
                if ((countFlagBits(keyCode) & 0x40) != 0) {
                    detailOpen = false;
                    if (mode == 0) {
                        title = "\u9632\u5177\u8d2d\u4e70";
                    } else {
                        title = "\u9632\u5177\u6253\u9020";
                        // The detail view replaced buttonList with the item's own tooltip. In
                        // forge mode the list tooltip is rebuilt on the way out so the browse view
                        // does not show stale text.
                        buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                    }
                    return;
                }

                scrollList(keyCode, buttonList, 5);
                return;
            }

            // back: leave the shop screen
            if ((countFlagBits(keyCode) & 0x40) != 0) {
                // The screen switch and the three event calls run in this order before returning.
                // No other shop state is reset here.
                screenId = 16;
                revertEvents();
                refreshEventItems();
                applyEvents(2);
                return;
            }

            if ((countFlagBits(keyCode) & 0x4) != 0) {
                if (--colIndex < 0) {
                    colIndex = 3;
                }

                // A page is four rows and colIndex is the row within it, so the item index is
                // pageIndex * 4 + colIndex. For example, page 2, row 3 gives 11. The row wraps
                // over 0 to 3 even when the last page holds fewer items, so indices at or past
                // itemCount must be skipped. Only forge mode keeps a tooltip list in the browse
                // view.
                if ((pageIndex << 2) + colIndex >= itemCount || mode == 0) {
                    return;
                }

                buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((countFlagBits(keyCode) & 0x8) != 0) {
                if (++colIndex > 3) {
                    colIndex = 0;
                }

                if ((pageIndex << 2) + colIndex >= itemCount || mode == 0) {
                    return;
                }

                buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((countFlagBits(keyCode) & 0x1) != 0) {
                // Paging happens only when there is more than one page, and it wraps both ways.
                // scrollTop follows the page and the row resets to the top, so the drawn rows and
                // the selection stay in step.
                if (pageCount > 1) {
                    if (--pageIndex < 0) {
                        pageIndex = (byte) (pageCount - 1);
                    }
                    scrollTop = (byte) (pageIndex << 2);
                    colIndex = 0;
                }

                if ((pageIndex << 2) + colIndex >= itemCount || mode == 0) {
                    return;
                }

                buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((countFlagBits(keyCode) & 0x2) != 0) {
                if (pageCount > 1) {
                    if (++pageIndex > pageCount - 1) {
                        pageIndex = 0;
                    }
                    scrollTop = (byte) (pageIndex << 2);
                    colIndex = 0;
                }

                if ((pageIndex << 2) + colIndex >= itemCount || mode == 0) {
                    return;
                }

                buttonList = buildItemTooltip(-1, 0, -1, 0, (pageIndex << 2) + colIndex + 100, 205, -1, 0, -1, 0);
                return;
            }

            // confirm: open the buy / forge dialog
            if ((countFlagBits(keyCode) & 0x20) != 0) {
                // Reset to -1 first, so an out-of-range selection never leaves the previous item's
                // requirement behind.
                requiredLevel = -1;
                if (mode == 0) {
                    if ((pageIndex << 2) + colIndex >= itemCount) {
                        return;
                    }
                    requiredLevel = equipTable[craftRecipe[(pageIndex << 2) + colIndex]][4];
                    if (tryCharge(equipTable[craftRecipe[(pageIndex << 2) + colIndex]][2])) {
                        canAfford = true;
                    } else {
                        canAfford = false;
                    }
                    confirmOpen = true;
                    return;
                }

                if ((pageIndex << 2) + colIndex >= itemCount) {
                    return;
                }
                requiredLevel = equipTable[armorCraftData[(pageIndex << 2) + colIndex][0]][4];
                if (checkRequirements(armorCraftData[(pageIndex << 2) + colIndex])) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                confirmOpen = true;
                return;
            }

            // view: open the detail view
            if ((countFlagBits(keyCode) & 0x10) != 0) {
                if (mode == 0) {
                    if ((pageIndex << 2) + colIndex >= itemCount) {
                        return;
                    }
                    detailOpen = true;
                    title = "\u9632\u5177\u5c55\u793a";
                    detailItem = craftRecipe[(pageIndex << 2) + colIndex];
                    buttonList = buildItemTooltip(detailItem + 100, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    return;
                }

                if ((pageIndex << 2) + colIndex >= itemCount) {
                    return;
                }
                detailItem = armorCraftData[(pageIndex << 2) + colIndex][0];
                detailOpen = true;
                title = "\u9632\u5177\u5c55\u793a";
                buttonList = buildItemTooltip(detailItem + 100, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                return;
            }

            scrollList(keyCode, buttonList, 5);
            return;
        }

        if (!actionDone) {
            if (canAfford) {
                if ((countFlagBits(keyCode) & 0x20) != 0 || (countFlagBits(keyCode) & 0x10) != 0) {
                    // Gold is deducted only here, when the player accepts, never when the dialog
                    // opens. Cancelling the dialog therefore costs nothing.
                    player.UID[16] -= costAmount;

                    int pageBase = 0;
                    if (mode == 0) {
                        byte itemIndex = craftRecipe[(pageIndex << 2) + colIndex];
                        // Each acquired item adds exactly three strings to floatQueue: id plus
                        // 100, its level requirement from column 4, then 0. The equip step below
                        // relies on this count of three.
                        player.floatQueue.addElement(String.valueOf(itemIndex + 100));
                        player.floatQueue.addElement(String.valueOf(equipTable[itemIndex][4]));
                        player.floatQueue.addElement(String.valueOf(0));
                    } else {
                        int recipeIndex = (pageIndex << 2) + colIndex;
                        // consume the materials listed as (id, count) pairs after the first two entries
                        for (int i = 2; i < armorCraftData[recipeIndex].length; i += 2) {
                            adjustEntryCount(player.hitTexts, armorCraftData[recipeIndex][i] + 100, armorCraftData[recipeIndex][i + 1]);
                        }
                        player.floatQueue.addElement(String.valueOf(armorCraftData[recipeIndex][0] + 100));
                        player.floatQueue.addElement(String.valueOf(equipTable[armorCraftData[recipeIndex][0]][4]));
                        player.floatQueue.addElement(String.valueOf(0));
                    }

                    actionDone = true;
                    return;
                }

                if ((countFlagBits(keyCode) & 0x40) != 0) {
                    confirmOpen = false;
                    return;
                }
            } else if ((countFlagBits(keyCode) & 0x20) != 0 || (countFlagBits(keyCode) & 0x10) != 0) {
                confirmOpen = false;
                return;
            }

            return;
        }

        if (!confirmDone) {
            // Keys are ignored while cooldown is above zero, so a press that finished the purchase
            // cannot also answer the equip prompt.
            if (cooldown > 0) {
                return;
            }

            if ((countFlagBits(keyCode) & 0x20) != 0 || (countFlagBits(keyCode) & 0x10) != 0) {
                if (isUnlocked(requiredLevel)) {
                    if (equipTable[(pageIndex << 2) + colIndex][1] == 24) {
                        // Three entries were just appended for the new item, so size minus 3 is
                        // the index of its first entry. For example, a queue of 9 grows to 12 and
                        // the slot stores 9. Any change to the triple's length must be matched
                        // here.
                        player.slots[1] = (short) (player.floatQueue.size() - 3);
                    } else if (equipTable[(pageIndex << 2) + colIndex][1] == 25) {
                        player.slots[2] = (short) (player.floatQueue.size() - 3);
                    } else {
                        player.slots[3] = (short) (player.floatQueue.size() - 3);
                    }

                    confirmDone = true;
                    dirtyB = true;
                    return;
                }

                // When the level check fails, the prompt stays open and only a message is set. The
                // player can still press back to keep the item unequipped.
                messageType = 2;
                message = "\u7b49\u7ea7\u4e0d\u591f\uff01";
                return;
            }

            // Back here counts as answering the prompt: the notice opens with dirtyB false, so the
            // stored-item text is drawn instead of the equipped text.
            if ((countFlagBits(keyCode) & 0x40) != 0) {
                confirmDone = true;
                dirtyB = false;
                return;
            }

            return;
        }

        // Closing the notice clears all three dialog flags together and returns to the list.
        if ((countFlagBits(keyCode) & 0x20) != 0 || (countFlagBits(keyCode) & 0x10) != 0) {
            confirmDone = false;
            actionDone = false;
            confirmOpen = false;
        }
    }

    /**
     * This is the first visible list index and is always a multiple of 4, since it is set only to
     * pageIndex * 4.
     */
    private byte scrollTop;

    /**
     * Same layout as drawTradeMenu, but it reads from equipTable and armorCraftData and looks up
     * held counts by id plus 100.
     */
    private void drawTradeMenuIndexed(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(9, colIndex));
        TextDraw.drawText(g, title, 120, 7, 17, 0);
        TextDraw.drawDigits(g, images[3], digitChars, new StringBuffer().append(String.valueOf(pageIndex + 1)).append("/").append(String.valueOf(pageCount)).toString(), 207, 18, 0, 2);
        TextDraw.drawText(g, "\u91d1\u5e01", 102, 177, 20, 16777215);
        TextDraw.drawText(g, new StringBuffer().append("").append(player.UID[16]).toString(), 229, 176, 24, 16777215);

        if (mode == 0) {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = equipTable[craftRecipe[i]][1] % (images[2].getWidth() / 24) * 24;
                    int srcY = equipTable[craftRecipe[i]][1] / (images[2].getWidth() / 24) * 24;
                    TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    TextDraw.drawText(g, itemNames[equipTable[craftRecipe[i]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((pageIndex << 2) + colIndex < itemCount) {
                heldCount = (byte) countEntries(craftRecipe[(pageIndex << 2) + colIndex] + 100);
                TextDraw.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                TextDraw.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
                TextDraw.drawText(g, new StringBuffer().append(equipTable[craftRecipe[(pageIndex << 2) + colIndex]][2]).append("\u91d1\u5e01").toString(), 120, 245, 17, 0);
            }
            TextDraw.drawButtons(g, "\u8d2d\u4e70", "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = equipTable[armorCraftData[i][0]][1] % (images[2].getWidth() / 24) * 24;
                    int srcY = equipTable[armorCraftData[i][0]][1] / (images[2].getWidth() / 24) * 24;
                    TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    TextDraw.drawText(g, itemNames[equipTable[armorCraftData[i][0]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((pageIndex << 2) + colIndex < itemCount) {
                drawList(g, buttonList, 5, 16, 213, 20, 2, 228, 210, 70);
                heldCount = (byte) countEntries(armorCraftData[(pageIndex << 2) + colIndex][0] + 100);
                TextDraw.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                TextDraw.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
            }
            TextDraw.drawButtons(g, "\u6253\u9020", "\u8fd4\u56de", 12, 317, 184, 16777215);
        }

        if (confirmOpen) {
            if (canAfford) {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                TextDraw.drawText(g, (mode == 0) ? "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f" : "\u786e\u5b9a\u6253\u9020\u5417\uff1f", 120, 135, 17, 0);
                TextDraw.drawButtons(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
            } else {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
                if (mode == 0) {
                    TextDraw.drawText(g, "\u91d1\u5e01\u4e0d\u8db3\uff01", 120, 135, 17, 0);
                } else {
                    TextDraw.drawText(g, "\u5bf9\u4e0d\u8d77\uff01", 120, 125, 17, 0);
                    TextDraw.drawText(g, "\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408\uff01", 120, 145, 17, 0);
                }
                TextDraw.drawButtons(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
            }
        }

        if (actionDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            if (mode == 0) {
                TextDraw.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 115, 17, 0);
                TextDraw.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 145, 17, 0);
                TextDraw.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 165, 17, 0);
            } else {
                TextDraw.drawText(g, "\u6253\u9020\u6210\u529f\uff01", 120, 100, 17, 0);
                TextDraw.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 130, 17, 0);
                TextDraw.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 160, 17, 0);
                TextDraw.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 180, 17, 0);
            }
            TextDraw.drawButtons(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
        }

        if (confirmDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
            if (dirtyB) {
                TextDraw.drawText(g, "\u9632\u5177\u5df2\u88c5\u5907\uff01", 120, 130, 17, 0);
            } else {
                TextDraw.drawText(g, "\u9632\u5177\u5df2\u653e\u7f6e\u5728\u60a8\u7684", 120, 130, 17, 0);
                TextDraw.drawText(g, "\u8863\u67dc\u4e2d\uff01", 120, 160, 17, 0);
            }
            TextDraw.drawButtons(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
        }

        if (detailOpen) {
            g.setColor(0x645044);
            g.fillRect(0, 0, 240, 320);
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(12, 0));
            TextDraw.drawText(g, title, 120, 7, 17, 0);
            int srcX = equipTable[detailItem][1] % (images[2].getWidth() / 24) * 24;
            int srcY = equipTable[detailItem][1] / (images[2].getWidth() / 24) * 24;
            TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 11, 47, 20);
            TextDraw.drawText(g, itemNames[equipTable[detailItem][0]], 136, 49, 17, 16777215);
            // The detail picture here is the item's icon drawn again, centred, reusing srcX and
            // srcY from just above.
            TextDraw.drawImageRegion(g, images[2], srcX, srcY, 24, 24, 0, 120, 124, 3);
            drawList(g, buttonList, 5, 16, 190, 20, 0, 228, 185, 95);
            TextDraw.drawButtons(g, null, "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            TextDraw.drawText(g, "\u67e5\u770b", 120, 317, 33, 16777215);
        }

        drawMessage(g);
    }

    /**
     * The same layout as drawOptionList, with choiceIndex selecting the frame. The cancelled flag
     * chooses which set of lines is shown.
     */
    private void drawTextList(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(13, choiceIndex));
        if (cancelled) {
            for (int i = 0; i < altTextLines.length; i++) {
                TextDraw.drawText(g, altTextLines[i], 120, 96 + i * 30, 17, 0);
            }
        } else {
            for (int i = 0; i < buyMenu.length; i++) {
                TextDraw.drawText(g, buyMenu[i], 120, 96 + i * 30, 17, 0);
            }
        }
        TextDraw.drawButtons(g, "\u786e\u5b9a", "\u8fd4\u56de", 12, 317, 184, 16777215);
    }
}

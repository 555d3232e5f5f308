package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.shop.PurchaseScreen;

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
    private byte menuIndex2;
    private byte fadeLevel;
    private String[] pauseMenuItems = {"继续游戏", "设置", "帮助", "返回主菜单", "退出游戏"};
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
    private byte[][] cellData;
    private byte[][] choiceTable;
    private int mapId;
    private ItemSlot[] effectSprites;
    public static Sprite[] sprites;
    private static Sprite[] frameSprites;
    private static Sprite[] auxSprites;
    public static Sprite panelSprite;
    public static Sprite iconSprite;
    public static Image[] images;
    public static String digitChars2 = "0123456789-";
    public static String signedDigitChars = "0123456789+";
    private static String digits = "0123456789";
    public static String upgradeLabel = "强怒爆击升级";
    private GameData player;
    private Monster[] monsters;
    private ItemSlot[] effects;
    private byte bgFrame;
    private byte dialogStep;
    private byte dialogSpeaker;
    private boolean confirmMode;
    private Vector drawQueue;
    private byte craftStage;
    private boolean craftDone;
    private int equipIndex;
    private int maxBonus;
    private boolean craftSucceeded;
    private int craftResultIndex;
    private int[][] itemShopData;
    private int[][] weaponTable;
    private int[][] armorTable;
    private String[] itemNames;
    private short[] flags3;
    private int fillColor;
    private byte effectVolume;
    private int backgroundColor;
    private String statusText;
    private String endingText;
    public static int action;
    private static Actor[] effects2;
    private Image[] scriptImages;
    private short[][] effectFrames;
    private boolean fadingOut;
    private boolean fadingIn;
    private boolean flashing;
    private byte effectLayer;
    private byte effectAlpha;

    public final void paintScreen(Graphics graphics) {
        graphics.setFont(GameCanvas.font);
        // mode2 selects the screen. Values 12, 17 and 18, and anything outside 0 to 35, paint
        // nothing.
        switch (mode2) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Anchor 17 is HCENTER|TOP from Graphics; 20 is TOP|LEFT and 24 is TOP|RIGHT in
                // the calls below. Color 16777215 is white.
                TextDraw.drawText(graphics, "加载中…", 120, 150, 17,
                        16777215);
                TextDraw.drawText(graphics, frameCount + "%", 120, 280, 17,
                        16777215);
                graphics.setColor(16104960);
                // frameCount is a percentage that the bar scales to 240 pixels, e.g. 45 gives 108.
                // The two one-pixel highlight lines sit at y 314 and 319.
                graphics.fillRect(0, 314, frameCount * 240 / 100, 6);
                graphics.setColor(16739840);
                for (int i = 0; i < 2; i++) {
                    graphics.fillRect(0, 314 + (i * 5), frameCount
                            * 240 / 100, 1);
                }
                break;
            case 1:
                paintWorld(graphics);
                break;
            case 2:
                drawSummary(graphics);
                break;
            case 3:
                drawBackpack(graphics);
                break;
            case 4:
                drawUpgradeScreen(graphics);
                break;
            case 5:
                drawSlotGrid(graphics);
                break;
            case 6:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].drawFrame(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(4, craftStage));
                TextDraw.drawText(graphics, title, 120, 7, 17, 0);
                TextDraw.drawText(graphics, "素材1", 17, 49, 20,
                        0);
                TextDraw.drawText(graphics, "素材2", 17, 83, 20,
                        0);
                TextDraw.drawText(graphics, "开始合成", 120, 133,
                        17, 0);
                // equipIndex and maxBonus are positions in player.items, with -1 meaning no
                // material chosen. The stored code minus 100 indexes weaponTable, whose column 0
                // is an itemNames index.
                if (equipIndex != -1) {
                    TextDraw.drawText(graphics, itemNames[weaponTable[Integer
                            .parseInt(
                                    player.items.elementAt(equipIndex)
                                            .toString()) - 100][0]],
                            153, 49, 17,
                            16777215);
                }
                if (maxBonus != -1) {
                    TextDraw.drawText(graphics, itemNames[weaponTable[Integer
                            .parseInt(
                                    player.items.elementAt(maxBonus)
                                            .toString()) - 100][0]],
                            153, 83, 17,
                            16777215);
                }
                String message = null;
                // A craftStage below 2 asks for materials; craftStage also picks the frame of the
                // craft panel.
                if (craftStage < 2) {
                    message = "请选择素材！";
                } else {
                    message = "进行合成！";
                }
                TextDraw.drawText(graphics, message, 120, 230, 17,
                        0);
                if (craftDone) {
                    if (craftSucceeded) {
                        frameSprites[0].drawFrame(graphics, 120, 160, false,
                                false, frameSprites[0].getFrame(6, 2));
                        // Same 24-pixel grid lookup as the quick slot icon; column 0 of
                        // itemShopData is the itemNames index.
                        int f1 = (itemShopData[craftResultIndex][1]
                                % (images[2].getWidth() / 24))
                                * 24;
                        int f2 = (itemShopData[craftResultIndex][1]
                                / (images[2].getWidth() / 24))
                                * 24;
                        TextDraw.drawText(graphics, "合成成功！", 120, 102, 17,
                                0);
                        TextDraw.drawRegion(graphics, images[2], f1, f2, 24,
                                24, 0, 108, 139, 20);
                        TextDraw.drawText(graphics, itemNames[itemShopData[craftResultIndex][0]],
                                120, 176, 17,
                                16777215);
                    } else {
                        frameSprites[0].drawFrame(graphics, 120, 160, false,
                                false, frameSprites[0].getFrame(6, 1));
                        TextDraw.drawText(graphics, "合成失败！", 120, 120, 17,
                                0);
                    }
                    TextDraw.drawSoftKeys(graphics, "确定", null, 40,
                            233, 128, 16777215);
                }
                drawMessage(graphics);
                TextDraw.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184,
                        16777215);
                break;
            case 7:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].drawFrame(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(5, 0));
                TextDraw.drawText(graphics, title, 120, 7, 17, 0);
                paintQuest(graphics);
                TextDraw.drawSoftKeys(graphics, null, "返回", 12, 317, 184,
                        16777215);
                break;
            case 8:
                drawLevelList(graphics);
                break;
            case 9:
                drawTradeMenu(graphics);
                break;
            case 10:
                drawTradeMenuIndexed(graphics);
                break;
            case 11:
                paintSellList(graphics);
                break;
            case 13:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].drawFrame(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(18, 0));
                TextDraw.drawText(graphics, title, 120, 7, 17, 0);
                TextDraw.drawText(
                        graphics,
                        new StringBuffer().append("等级").append(
                                (dialogStep + 1)).toString(), 10,
                        8, 20, 16777215);
                // For the row at dialogStep, column 2 + 2*dialogSpeaker holds the completion flag,
                // so dialogSpeaker 1 reads column 4. The level shown is dialogStep + 1.
                message = choiceTable[dialogStep][1 + (dialogSpeaker << 1)
                        + 1] == 1 ? "完成" : "未完成";
                TextDraw.drawText(graphics, message, 230, 8, 24,
                        16777215);
                paintQuest(graphics);
                if (confirmMode) {
                    frameSprites[0].drawFrame(graphics, 120, 160, false, false,
                            frameSprites[0].getFrame(6, 0));
                    TextDraw.drawText(graphics, "确定接受此任务？", 120, 140, 17,
                            0);
                    TextDraw.drawSoftKeys(graphics, "是", "否", 48, 233, 128,
                            16777215);
                }
                drawMessage(graphics);
                TextDraw.drawSoftKeys(graphics, "接受", "返回", 12, 317, 184,
                        16777215);
                break;
            case 14:
                drawOptionList(graphics);
                break;
            case 15:
                drawSelectList(graphics);
                break;
            case 16:
                drawTextList(graphics);
                break;
            case 19:
                paintMenu(graphics);
                break;
            case 20:
                paintInfo(graphics);
                break;
            case 21:
                drawSellDialog(graphics);
                break;
            case 22:
                drawPauseMenu(graphics);
                break;
            case 23:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString(statusText, 120, 150, 17);
                break;
            case 24:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString(endingText, 120, 150, 17);
                break;
            case 25:
                drawStatsScreen(graphics);
                break;
            case 26:
                drawHelpScreen(graphics);
                break;
            case 27:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].drawFrame(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(24, TextDraw.musicEnabled ? 0 : 1));
                TextDraw.drawText(graphics, title, 120, 7, 17, 0);
                TextDraw.drawText(graphics, "音乐", 75, 92, 17, 0);
                TextDraw.drawText(graphics, "开", 154, 92, 17, 0);
                TextDraw.drawText(graphics, "关", 196, 92, 17, 0);
                TextDraw.drawSoftKeys(graphics, "确定", null, 12, 317, 184,
                        16777215);
                break;
            case 28:
                drawExtraScreen(graphics);
                break;
            case 29:
                drawLotteryScreen(graphics);
                break;
            case 30:
                drawOwnedItems(graphics);
                break;
            case 31:
                drawShopPage(graphics);
                break;
            case 32:
                drawMoveScreen(graphics);
                break;
            case 33:
                drawShopItems(graphics);
                break;
            case 34:
                drawFade(graphics);
                break;
            case 35:
                drawResultScreen(graphics);
                break;
            default:
                break;
        }
    }

    private void paintWorld(Graphics gc) {
        Level ui = this;

        gc.setColor(0);
        gc.fillRect(0, 0, 240, 320);

        if (ui.mapLayers != null) {
            ui.drawLayer(gc, ui.mapLayers.length - 1);
        }

        if (ui.scriptImages != null && ui.effectFrames != null) {
            for (int i = 0; i < ui.scriptImages.length; i++) {

                // 显示在底图上的图层（条件显示）
                if (ui.effectFrames[i][0] == 1) {
                    // Element 0 equal to 1 enables the image. A stored coordinate c below zero
                    // puts it at c+1 on screen without the camera offset; non-negative values are
                    // world coordinates shifted by the camera.
                    gc.drawImage(ui.scriptImages[i],
                            (ui.effectFrames[i][1] < 0)
                                    ? (ui.effectFrames[i][1] + 1)
                                    : (ui.effectFrames[i][1] - ui.cameraX),
                            (ui.effectFrames[i][2] < 0)
                                    ? (ui.effectFrames[i][2] + 1)
                                    : (ui.effectFrames[i][2] - ui.cameraY),
                            20);
                }
            }

        }

        // Map 0 and maps without a row in cellData show no door markers, and doorsHidden turns
        // them off on every map.
        if (ui.mapId < ui.cellData.length && !ui.player.doorsHidden && ui.mapId != 0) {

            int px = 0;
            int py = 0;
            // Each door entry is three bytes: column, row and a flag number. Offsets 0, 3, 6 and 9
            // anchor the marker on the top, bottom, left and right edge of its tile, and a
            // negative column skips the entry. With 16-pixel tiles and the camera at 0, column 2,
            // row 5 at offset 0 gives px = 2*16+8 = 40 and py = 80.
            for (int tp = 0; tp < ui.cellData[ui.mapId].length; tp += 3) {

                if (ui.cellData[ui.mapId][tp] >= 0) {

                    if (tp == 0) {
                        px = ui.cellData[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                - ui.cameraX;
                        py = ui.cellData[ui.mapId][tp + 1] * ui.tileHeight
                                - ui.cameraY;
                    } else if (tp == 3) {
                        px = ui.cellData[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                - ui.cameraX;
                        py = (ui.cellData[ui.mapId][tp + 1] + 1)
                                * ui.tileHeight - ui.cameraY;
                    } else if (tp == 6) {
                        px = ui.cellData[ui.mapId][tp] * ui.tileWidth
                                - ui.cameraX;
                        py = ui.cellData[ui.mapId][tp + 1] * ui.tileHeight + ui.tileHeight / 2
                                - ui.cameraY;
                    } else if (tp == 9) {
                        px = (ui.cellData[ui.mapId][tp] + 1)
                                * ui.tileWidth - ui.cameraX;
                        py = ui.cellData[ui.mapId][tp + 1] * ui.tileHeight + ui.tileHeight / 2
                                - ui.cameraY;
                    }

                    // Flag number 0 always uses the first frame of images[16]; otherwise
                    // flags3[number - 1] decides. Anchor 3 centers the frame on (px, py).
                    if (ui.cellData[ui.mapId][tp + 2] == 0) {

                        TextDraw.drawRegion(gc, images[16], 0, 0,
                                ui.tileWidth, ui.tileHeight, 0, px, py, 3);
                    } else {

                        if (ui.flags3[(ui.cellData[ui.mapId][tp + 2] - 1)] == 1) {

                            TextDraw.drawRegion(gc, images[16], 0, 0,
                                    ui.tileWidth, ui.tileHeight, 0, px, py, 3);

                        } else {

                            // With the flag unset, the marker moves half a tile inward to the
                            // tile's center and uses the second frame, at x offset tileWidth. The
                            // top-edge example above moves from py 80 to 88.
                            if (tp == 0) {
                                py = ui.cellData[ui.mapId][tp + 1]
                                        * ui.tileHeight + ui.tileHeight / 2
                                        - ui.cameraY;
                            } else if (tp == 3) {
                                py = (ui.cellData[ui.mapId][tp + 1] + 1)
                                        * ui.tileHeight - ui.tileHeight / 2
                                        - ui.cameraY;
                            } else if (tp == 6) {
                                px = ui.cellData[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                        - ui.cameraX;
                            } else if (tp == 9) {
                                px = (ui.cellData[ui.mapId][tp]
                                        + 1) * ui.tileWidth - ui.tileWidth / 2
                                        - ui.cameraX;
                            }

                            TextDraw.drawRegion(gc, images[16], ui.tileWidth, 0,
                                    ui.tileWidth, ui.tileHeight, 0, px, py, 3);
                        }
                    }
                }
            }
        }

        if (ui.effects != null) {
            for (int i = 0; i < ui.effects.length; i++) {
                ui.effects[i].draw(gc);
            }
        }

        if (ui.effectSprites != null) {
            for (int i = 0; i < ui.effectSprites.length; i++) {
                if (ui.effectSprites[i] != null) {
                    ui.effectSprites[i].draw(gc);
                }
            }
        }

        /* ===== 角色 / 怪物排序渲染 ===== */
        ui.drawQueue.removeAllElements();

        // The player's index slot is never read; 0 only keeps the triple shape.
        ui.drawQueue.addElement(String.valueOf(1));
        ui.drawQueue.addElement(String.valueOf(0));
        ui.drawQueue.addElement(String.valueOf(ui.player.stats[1]));

        if (ui.monsters != null) {
            for (int i = 0; i < ui.monsters.length; i++) {
                // Monsters are queued only within 48 pixels of the 240x320 screen, e.g. x from -47
                // to 287; others are neither sorted nor drawn.
                if (ui.monsters[i].x > -48 && ui.monsters[i].x < 288 && ui.monsters[i].y > -48
                        && ui.monsters[i].y < 368) {
                    ui.drawQueue.addElement(String.valueOf(0));
                    ui.drawQueue.addElement(String.valueOf(i));
                    ui.drawQueue.addElement(String.valueOf(ui.monsters[i].attrs[3]));
                }
            }
        }

        for (int i = 0; i < ui.effects2.length; i++) {
            if (ui.effects2[i] != null) {

                ui.drawQueue.addElement(String.valueOf(2));
                ui.drawQueue.addElement(String.valueOf(i));
                ui.drawQueue.addElement(String.valueOf(ui.effects2[i].slots[2]));
            }
        }

        // Bubble sort over (kind, index, key) triples, ascending by key, so smaller keys are
        // painted first and end up behind. Each outer pass carries the largest remaining key to
        // the end. The strict greater-than keeps equal keys in insertion order, so on a tie the
        // player, queued first, is drawn behind monsters and actors.
        for (int i = 0; i < ui.drawQueue.size() - 3; i += 3) {
            for (int j = 0; j < ui.drawQueue.size() - 3 - i; j += 3) {
                if (Integer.parseInt(ui.drawQueue.elementAt(j + 2).toString()) > Integer
                        .parseInt(ui.drawQueue.elementAt(j + 5).toString())) {

                    Object o1 = ui.drawQueue.elementAt(j);
                    Object o2 = ui.drawQueue.elementAt(j + 1);
                    Object o3 = ui.drawQueue.elementAt(j + 2);

                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 3), j);
                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 4), j + 1);
                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 5), j + 2);

                    ui.drawQueue.setElementAt(o1, j + 3);
                    ui.drawQueue.setElementAt(o2, j + 4);
                    ui.drawQueue.setElementAt(o3, j + 5);
                }
            }
        }

        for (int i = 0; i < ui.drawQueue.size(); i += 3) {
            if (Integer.parseInt(ui.drawQueue.elementAt(i).toString()) == 0) {
                ui.monsters[Integer
                        .parseInt(ui.drawQueue.elementAt(i + 1).toString())]
                        .draw(gc);
            } else if (Integer.parseInt(ui.drawQueue.elementAt(i).toString()) == 1) {
                ui.player.draw(gc);
            } else if (Integer.parseInt(ui.drawQueue.elementAt(i).toString()) == 2) {
                // Only visible actors are drawn in depth order. Hidden ones are painted by the
                // next loop, after every sorted entry, so they always land on top of the sorted
                // sprites.
                if (ui.effects2[Integer.parseInt(ui.drawQueue.elementAt(i + 1)
                        .toString())] != null
                        && ui.effects2[Integer.parseInt(ui.drawQueue
                        .elementAt(i + 1).toString())].visible) {
                    ui.effects2[Integer.parseInt(ui.drawQueue.elementAt(i + 1)
                            .toString())].draw(gc);
                }
            }
        }

        for (int i = 0; i < ui.effects2.length; i++) {
            if (ui.effects2[i] != null && !ui.effects2[i].visible) {
                ui.effects2[i].draw(gc);
            }
        }
        /* ===== 结束怪物渲染 ===== */

        if (ui.mapLayers != null) {
            // Layers are painted from the last index down: the last one under everything, these
            // two over the actors.
            ui.drawLayer(gc, ui.mapLayers.length - 2);
            ui.drawLayer(gc, ui.mapLayers.length - 3);
        }

        if (ui.monsters != null) {
            for (int i = 0; i < ui.monsters.length; i++) {
                Monster m = ui.monsters[i];
                String numStr = ui.monsters[i].damageText;

                if (m.damageTimer > 0) {
                    // damageStep halves on every painted frame, so the number rises fast and then
                    // stops; a step of 8 gives rises of 8, 12, 14, 15, 15. This state changes
                    // inside painting, so the animation speed follows the paint rate.
                    m.damageRise += m.damageStep;

                    if (m.critical) {
                        // Critical hits always use images[7] with the minus set, whatever the
                        // sign.
                        TextDraw.drawNumber(gc, images[7], digitChars2, numStr, m.x, m.y - 24
                                - m.damageRise, 1, 2);

                    } else {
                        // A leading '-' picks images[4] with the minus character set; any other
                        // text uses images[5] with the plus set. numStr must not be empty here.
                        TextDraw.drawNumber(gc, images[(numStr.charAt(0) == '-') ? 4 : 5],
                                (numStr.charAt(0) == '-') ? digitChars2 : signedDigitChars, numStr, m.x,
                                m.y - 24 - m.damageRise, 1, 2);
                    }
                    m.damageStep /= 2;
                    m.damageTimer--;
                }
            }
        }

        TextDraw.drawRegion(gc, images[9], 0, 0, 120, 11, 0, 0, 0, 20);
        TextDraw.drawRegion(gc, images[9], 0, 10, 120, 11, 0, 120, 0,
                20);

        TextDraw.drawRegion(gc, images[9], 170, 0, 11, 40, 5, 0, 11, 20);
        TextDraw.drawRegion(gc, images[9], 0, 55, 201, 11, 0, 39, 11, 20);
        TextDraw.drawRegion(gc, images[9], 140, 0, 30, 51, 0, 2, 302, 36);

        // -1 means the quick slot is empty, and nothing is drawn there.
        if (ui.player.quickSlot == -1) {
        } else {
            int drawX = 0;
            int drawY = 0;
            // The items vector holds codes as strings in pairs: quickSlot points at the item code,
            // and the next element stores its level plus 1000, so "1003" shows level 3.
            int equipptr = Integer.parseInt(ui.player.items.elementAt(ui.player.quickSlot).toString());
            int strLv = Integer.parseInt(ui.player.items.elementAt(ui.player.quickSlot + 1)
                    .toString())
                    - 1000;

            // Codes from 200 index armorTable, 100 to 199 weaponTable, and below 100 itemShopData;
            // column 1 of each row is the icon number.
            if (equipptr >= 200) {
                // Icons are 24x24 cells in images[2], laid out row by row. On a 240-pixel-wide
                // sheet (10 columns), icon 23 sits at x = 3*24 = 72, y = 2*24 = 48.
                drawX = (ui.armorTable[equipptr - 200][1] % (images[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.armorTable[equipptr - 200][1] / (images[2]
                        .getWidth() / 24))
                        * 24;
            } else if (equipptr >= 100) {
                drawX = (ui.weaponTable[equipptr - 100][1] % (images[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.weaponTable[equipptr - 100][1] / (images[2]
                        .getWidth() / 24))
                        * 24;
            } else {
                drawX = (ui.itemShopData[equipptr][1] % (images[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.itemShopData[equipptr][1] / (images[2]
                        .getWidth() / 24))
                        * 24;
            }

            TextDraw.drawRegion(gc, images[2], drawX, drawY, 24, 24, 0, 5, 287, 36);

            TextDraw.drawNumber(gc, images[8], digits,
                    "" + strLv, 17, 292, 2, 2);
        }
        TextDraw.drawRegion(gc, images[9], 0, 35, 56, 20, 0, 120, 316, 33);
        TextDraw.drawRegion(gc, images[9], 112, 21, 28, 16, 0, 0, 320, 36);
        TextDraw.drawRegion(gc, images[9], 112, 37, 28, 16, 0, 240, 320, 40);

        // Bar widths scale current over maximum into 93 pixels, e.g. 50 of 200 gives 23. stats[3],
        // stats[5] and stats[20] must be non-zero, or the integer division throws
        // ArithmeticException.
        TextDraw.drawRegion(gc, images[9], 0, 21, (ui.player.stats[2] * 93 / ui.player.stats[3]),
                7, 0, 24, 2, 20);
        TextDraw.drawRegion(gc, images[9], 0, 28, (ui.player.stats[4] * 93 / ui.player.stats[5]),
                7, 0, 144, 2, 20);

        TextDraw.drawNumber(gc, images[8], digits,
                "" + ui.player.stats[18], 31, 13, 2, 2);

        // This bar scales stats[19] over stats[20] into 174 pixels, e.g. 30 of 60 gives 87.
        TextDraw.drawRegion(gc, images[9], 0, 66, (ui.player.stats[19] * 174 / ui.player.stats[20]),
                7, 0, 63, 13, 20);

        drawItemList(gc);
        drawDialog(gc);
        drawEffects(gc);
        drawMessage(gc);
        drawEffect(gc);
        if (ui.flashing) {

            if (ui.effectAlpha > 0) {

                // effectLayer alternates frames: odd frames paint white and use up one of
                // effectAlpha, even frames paint black. Starting even with effectAlpha 3 gives six
                // flashing frames, and the flag clears on the seventh paint.
                if (ui.effectLayer % 2 != 0) {
                    gc.setColor(16777215);
                    gc.fillRect(0, 0, 240, 320);
                    ui.effectAlpha--;
                } else {
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                }
                ui.effectLayer++;
            } else {
                ui.flashing = false;
            }
        }
        // -1 means no overlay. Any other value covers the whole screen in that color above the
        // HUD, though image 1 and the fade bands are still drawn over it.
        if (ui.backgroundColor != -1) {

            gc.setColor(ui.backgroundColor);
            gc.fillRect(0, 0, 240, 320);
        }

        if (ui.scriptImages != null && ui.effectFrames != null) {

            // 在所有角色、特效、血条、UI之后绘制的图层
            if (ui.effectFrames[1][0] == 1) {
                // A negative stored coordinate c places this image at screen position -(c+1), e.g.
                // -11 gives 10, ignoring the camera; non-negative values are world coordinates.
                gc.drawImage(ui.scriptImages[1],
                        (ui.effectFrames[1][1] < 0)
                                ? -(ui.effectFrames[1][1] + 1)
                                : (ui.effectFrames[1][1] - ui.cameraX),
                        (ui.effectFrames[1][2] < 0)
                                ? -(ui.effectFrames[1][2] + 1)
                                : (ui.effectFrames[1][2] - ui.cameraY),
                        20);
            }
        }
        paintFade(gc);
    }

    private void paintFade(Graphics gc) {
        Level ui = this;

        if (ui.fadingOut || ui.fadingIn) {

            gc.setColor(ui.fillColor);

            // Sixteen bands 20 pixels apart span the 320-pixel height. Each is effectVolume pixels
            // tall, so 20 covers the screen completely and 10 covers half of it in stripes.
            for (int i = 0; i < 16; i++) {

                gc.fillRect(0, (i * 20), 240, ui.effectVolume);
            }

            // Fading out takes priority if both flags are set. The bands shrink one pixel per
            // paint after being drawn, so a fade-out from 20 lasts 20 frames, and the flag clears
            // once the height reaches 0.
            if (ui.fadingOut) {
                if ((--ui.effectVolume) <= 0) {

                    ui.effectVolume = 0;

                    ui.fadingOut = false;

                    return;
                }
            } else if (ui.fadingIn) {
                // Fading in grows one pixel per paint and holds at 20. fadingIn is not cleared
                // here, so while it stays set the bands keep covering the screen.
                if ((++ui.effectVolume) >= 20) {

                    ui.effectVolume = 20;
                }
            }
        }
    }

    private void resetToMenu() {
        // Mode 2 paints the summary screen through drawSummary.
        mode2 = 2;
        bgFrame = 0;
    }

}

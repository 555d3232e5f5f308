package unnamed;
import java.util.Vector;

import app.shop.PurchaseScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and drives several 240x320 menu screens: equipment changes, the map and move screens,
 * stats, task levels and the weapon buy/forge grid.
 */
public final class Level {
   private PurchaseScreen canvas;
   private String title = "";
   private int mode2;
   private int cameraY;
   private int cursorRow;
   private int cursorCol;
   private byte menuIndex;
   private boolean[] flags;
   private Image[] spriteImages;
   private byte[][] choiceTable;
   private int mapId;
   private ItemSlot[] effectSprites;
   private boolean[] claimed;
   private boolean[] flags2;
   public static Sprite[] sprites;
   private static Sprite[] uiSprites;
   public static Sprite panelSprite;
   public static Image[] images;
   /**
    * The '/' at the end lets drawNumber render page counters such as "1/3".
    */
   private static String digitChars = "0123456789/";
   public static String digitChars2 = "0123456789-";
   public static String signedDigitChars = "0123456789+";
   public static String upgradeLabel = "强怒爆击升级";
   private GameData player;
   private byte messageType;
   private boolean fieldReady;
   private byte cooldown;
   private String message;
   private byte dialogStep;
   private byte scrollTop;
   private byte colIndex;
   private byte pageIndex;
   private byte pageCount;
   private boolean canAfford;
   private boolean confirmOpen;
   private Vector buttonList;
   private Vector equipIndices;
   private byte mode;
   private String[] menuLabels;
   private boolean actionDone;
   private boolean confirmDone;
   private boolean dirtyB;
   private boolean detailOpen;
   private static String[] statLabels = new String[]{"等级", "经验", "升级", "生命", "体力", "攻击力", "防御力"};
   private byte focusIndex;
   private boolean inSubMenu;
   private boolean equipped;
   private byte cursorInPage;
   private int costAmount;
   private int detailItem;
   private int[][] equipTable;
   private int[][] weaponTable2;
   private int[][] forgeTable;
   private int[][] itemSlots;
   private String[] itemNames;
   private short[] flags3;
   private int itemCount;
   private boolean showMoveHint;
   private boolean cancelRequested;
   private byte cursorSlot;
   private short[] cursorPos;
   private byte[] animSequence;
   private short mapX;
   private short mapY;
   private byte animIndex;
   private byte[] craftRecipe;
   private int requiredLevel;
   public static int action;

   private void drawUpgradeScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      if (this.inSubMenu) {
         // Outside equip mode the panel frame follows menuIndex from group 19. In equip mode it
         // follows cursorInPage from group 29.
         uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(!this.equipped?19:29, !this.equipped?this.menuIndex:this.cursorInPage));
      } else {
         uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(2, this.menuIndex));
      }

      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);
      if(!this.equipped) {
         for(int slot = 0; slot < this.player.equipSlots.length; ++slot) {
            // equipSlots holds positions in the inventory Vector, not item ids. The id is the
            // string stored at that position.
            int itemId = Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[slot]).toString());
            int srcX;
            int srcY;
            // slot 0 holds the weapon, the other slots hold armour (ids offset by 100)
            if(slot == 0) {
               // Icons are 24x24 cells laid out row by row on the sheet. A 240 px wide sheet has
               // 10 cells per row, so icon 23 is read from srcX 72, srcY 48.
               srcX = this.weaponTable2[itemId][1] % (images[2].getWidth() / 24) * 24;
               srcY = this.weaponTable2[itemId][1] / (images[2].getWidth() / 24) * 24;
               GameUi.drawRegion(graphics, images[2], srcX, srcY, 24, 24, 0, 11, 47 + (slot << 5), 20);
               GameUi.drawText(graphics, this.itemNames[this.weaponTable2[itemId][0]], 140, 50 + (slot << 5), 17, 16777215);
            } else {
               // Armour ids start at 100, so id 103 reads equipTable row 3. Every slot after 0
               // must hold an id of at least 100.
               itemId = itemId - 100;
               srcX = this.equipTable[itemId][1] % (images[2].getWidth() / 24) * 24;
               srcY = this.equipTable[itemId][1] / (images[2].getWidth() / 24) * 24;
               GameUi.drawRegion(graphics, images[2], srcX, srcY, 24, 24, 0, 11, 47 + (slot << 5), 20);
               GameUi.drawText(graphics, this.itemNames[this.equipTable[itemId][0]], 140, 50 + (slot << 5), 17, 16777215);
            }
         }

         if(this.menuIndex == 0) {
            this.drawList(graphics, this.buttonList, 5, 17, 190, 20, 0, 228, 185, 95);
         } else {
            this.drawList(graphics, this.buttonList, 5, 17, 190, 20, 1, 228, 185, 95);
         }
      } else {
         // The page counter is 1-based, so pageIndex 0 of 3 pages shows "1/3". digitChars includes
         // '/' so the slash can be drawn.
         GameUi.drawNumber(graphics, images[3], digitChars, (new StringBuffer()).append(String.valueOf(this.pageIndex + 1)).append("/").append(String.valueOf(this.pageCount)).toString(), 207, 18, 0, 2);
         int row;
         int srcX;
         int srcY;
         if(this.menuIndex == 0) {
            // Each page shows four rows from scrollTop. Rows past the end of equipIndices are
            // skipped, so the last page may be partly empty.
            for(row = this.scrollTop; row < this.scrollTop + 4; ++row) {
               if(row <= this.equipIndices.size() - 1) {
                  int itemId = Integer.parseInt(this.player.inventory.elementAt(Integer.parseInt(this.equipIndices.elementAt(row).toString())).toString());
                  srcX = this.weaponTable2[itemId][1] % (images[2].getWidth() / 24) * 24;
                  srcY = this.weaponTable2[itemId][1] / (images[2].getWidth() / 24) * 24;
                  // "row - this.scrollTop << 5" parses as (row - scrollTop) * 32, because
                  // subtraction binds tighter than a shift. So with scrollTop 4, the item in row 6
                  // is drawn at y 47 + 64 = 111.
                  GameUi.drawRegion(graphics, images[2], srcX, srcY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
                  GameUi.drawText(graphics, this.itemNames[this.weaponTable2[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
               }
            }
         } else {
            for(row = this.scrollTop; row < this.scrollTop + 4; ++row) {
               if(row <= this.equipIndices.size() - 1) {
                  int itemId = Integer.parseInt(this.player.inventory.elementAt(Integer.parseInt(this.equipIndices.elementAt(row).toString())).toString()) - 100;
                  srcX = this.equipTable[itemId][1] % (images[2].getWidth() / 24) * 24;
                  srcY = this.equipTable[itemId][1] / (images[2].getWidth() / 24) * 24;
                  GameUi.drawRegion(graphics, images[2], srcX, srcY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
                  GameUi.drawText(graphics, this.itemNames[this.equipTable[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
               }
            }
         }

         this.drawList(graphics, this.buttonList, 5, 17, 190, 20, 0, 228, 185, 95);
         // Drawn after the list so the confirmation panel covers it.
         if(this.confirmOpen) {
            uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(6, 0));
            GameUi.drawText(graphics, "是否确认更换？", 120, 135, 17, 0);
            GameUi.drawSoftKeys(graphics, "是", "否", 48, 233, 128, 16777215);
         }

         GameUi.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      }

      if(this.inSubMenu) {
         if(!this.equipped) {
            GameUi.drawSoftKeys(graphics, "更换", "返回", 12, 317, 184, 16777215);
         } else {
            GameUi.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
         }
      } else {
         GameUi.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
      }

      this.drawMessage(graphics);
   }

   private void drawSlotGrid(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(3, 0));
      GameUi.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);
      // Limits the map and markers to the 204x220 panel at (18, 54). The clip is still in effect
      // when this method returns.
      graphics.setClip(18, 54, 204, 220);
      uiSprites[1].drawFrame(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, 8);
      int i;
      for(i = 0; i < this.flags2.length; ++i) {
         if(this.flags2[i]) {
            uiSprites[1].drawFrame(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, i + 9);
         }
      }

      if(this.mapId == 0) {
         // cursorPos holds x,y pairs. Starting at 2 skips pair 0, and the bound length - 8 leaves
         // out the last four pairs. With 20 entries the loop draws pairs 1 to 5.
         for(i = 2; i < this.cursorPos.length - 2 - 6; i += 2) {
            GameUi.drawRegion(graphics, images[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.cursorPos[i], 70 + this.mapY + this.cursorPos[i + 1], 3);
         }
      } else {
         for(i = 0; i < this.flags3.length; ++i) {
            // Entry i of flags3 belongs to cursorPos pair i + 1, which starts at index (i + 1) <<
            // 1, that is 2i + 2. The last three entries never get a marker.
            if(this.flags3[i] == 0 && i < this.flags3.length - 3) {
               GameUi.drawRegion(graphics, images[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.cursorPos[i + 1 << 1], 70 + this.mapY + this.cursorPos[(i + 1 << 1) + 1], 3);
            }
         }
      }

      uiSprites[1].drawFrame(graphics, 30 + this.mapX + this.cursorPos[this.mapId << 1], 70 + this.mapY + this.cursorPos[(this.mapId << 1) + 1], false, false, this.animSequence[this.animIndex]);
   }

   private void drawMoveScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(27, 0));
      GameUi.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);
      graphics.setClip(18, 54, 204, 220);
      uiSprites[1].drawFrame(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, 8);

      int i;
      for(i = 0; i < this.flags2.length; ++i) {
         if(this.flags2[i]) {
            uiSprites[1].drawFrame(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, i + 9);
         }
      }

      GameUi.drawRegion(graphics, images[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.cursorPos[0], 70 + this.mapY + this.cursorPos[1], 3);

      for(i = 0; i < this.flags3.length; ++i) {
         if(this.flags3[i] == 0 && i < this.flags3.length - 3) {
            GameUi.drawRegion(graphics, images[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.cursorPos[i + 1 << 1], 70 + this.mapY + this.cursorPos[(i + 1 << 1) + 1], 3);
         }
      }

      // The selected slot uses frames shifted by 4. It is drawn before the current-position
      // marker, so that marker stays on top when both fall on the same pair.
      uiSprites[1].drawFrame(graphics, 30 + this.mapX + this.cursorPos[this.cursorSlot << 1], 70 + this.mapY + this.cursorPos[(this.cursorSlot << 1) + 1], false, false, 4 + this.animSequence[this.animIndex]);
      uiSprites[1].drawFrame(graphics, 30 + this.mapX + this.cursorPos[this.mapId << 1], 70 + this.mapY + this.cursorPos[(this.mapId << 1) + 1], false, false, this.animSequence[this.animIndex]);
      // The hint dialog takes precedence; the out-of-moves dialog only shows when no hint is up.
      if(this.showMoveHint) {
         uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(6, 1));
         GameUi.drawText(graphics, "欢迎使用瞬间移动", 120, 90, 17, 0);
         GameUi.drawSoftKeys(graphics, "确定", (String)null, 40, 233, 128, 16777215);

         for(i = 0; i < this.buttonList.size(); ++i) {
            int color = 0;
            String line = this.buttonList.elementAt(i).toString();
            int length = line.length();

            // "蓝" switches to blue, "红" to red, "色" keeps the current colour, anything else is black
            for(int c = 0; c < length; ++c) {
               if(line.charAt(c) == 33821) {
                  color = 255;
               } else if(line.charAt(c) == 32418) {
                  color = 16711680;
               } else if(line.charAt(c) != 33394) {
                  color = 0;
               }

               graphics.setColor(color);
               // Each character advances a fixed 16 px (c << 4), and lines are 25 px apart.
               graphics.drawChar(line.charAt(c), 31 + (c << 4), 115 + i * 25, 20);
            }
         }
      } else if(this.cancelRequested) {
         // The map clip set above would cut off this dialog, so the full-screen clip is restored
         // first.
         graphics.setClip(0, 0, 240, 320);
         uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(6, 0));
         GameUi.drawSoftKeys(graphics, "确定", "取消", 40, 233, 128, 16777215);
         GameUi.drawText(graphics, "您已用完瞬移次数", 120, 90, 17, 0);

         for(i = 0; i < this.buttonList.size(); ++i) {
            GameUi.drawText(graphics, this.buttonList.elementAt(i).toString(), 31, 115 + i * 25, 20, 0);
         }

         GameUi.drawClippedText(graphics, 30, 190, 176, 20, GameUi.textFor(this.itemSlots[8][0]), 30, 190, 20, 0);
      }

      this.drawMessage(graphics);
   }

   private void drawStatsScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(22, 0));

      for(int i = 0; i < statLabels.length; ++i) {
         GameUi.drawText(graphics, statLabels[i], 61, 66 + i * 30, 17, 0);
      }

      // Values sit 30 px apart from y 66 so they line up with statLabels. stats[18] is beside the
      // first label, and stats[2]/stats[3] beside the fourth.
      GameUi.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[18]).toString(), 174, 66, 17, 16777215);
      GameUi.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[19]).toString(), 174, 96, 17, 16777215);
      GameUi.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[20]).toString(), 174, 126, 17, 16777215);
      GameUi.drawText(graphics, (new StringBuffer()).append(this.player.stats[2]).append("/").append(this.player.stats[3]).toString(), 174, 156, 17, 16777215);
      GameUi.drawText(graphics, (new StringBuffer()).append(this.player.stats[4]).append("/").append(this.player.stats[5]).toString(), 174, 186, 17, 16777215);
      // The attack range is weapon columns 3 and 4, each plus the record value and attackBonus.
      // Columns 10 and 15 with record value 2 and bonus 3 give "15-20".
      GameUi.drawText(graphics, (new StringBuffer())
              .append(this.weaponTable2[Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[0]).toString())][3] + this.getRecordValue(this.player.equipSlots[0]) + this.player.attackBonus)
              .append("-")
              .append(this.weaponTable2[Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[0]).toString())][4] + this.getRecordValue(this.player.equipSlots[0]) + this.player.attackBonus)
              .toString(), 174, 216, 17, 16777215);
      // Defence is the sum of column 3 of the armour rows in slots 1 to 3, each with its record
      // value, plus defenseBonus. equipSlots needs at least four entries.
      GameUi.drawText(graphics, (new StringBuffer())
              .append("")
              .append(this.equipTable[Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[1]).toString()) - 100][3] + this.getRecordValue(this.player.equipSlots[1])
                      + (this.equipTable[Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[2]).toString()) - 100][3] + this.getRecordValue(this.player.equipSlots[2]))
                      + (this.equipTable[Integer.parseInt(this.player.inventory.elementAt(this.player.equipSlots[3]).toString()) - 100][3] + this.getRecordValue(this.player.equipSlots[3]))
                      + this.player.defenseBonus)
              .toString(), 174, 246, 17, 16777215);
      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);
      GameUi.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
   }

   private void drawResultScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(27, 0));

      int i;
      for(i = 0; i < this.buttonList.size(); ++i) {
         GameUi.drawText(graphics, this.buttonList.elementAt(i).toString(), 120, 120 + i * 25, 17, 0);
      }

      GameUi.drawClippedText(graphics, 20, 200, 200, 20, GameUi.textFor(this.itemSlots[7][0]), 22, 200, 20, 0);
      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);
      GameUi.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      this.drawMessage(graphics);
      // Drawn last, and only while fieldReady is false, so the dialog covers the whole screen.
      if(!this.fieldReady) {
         this.drawDialog(graphics);
      }

   }

   private void resetTask() {
      this.title = "任务等级";
      this.mode2 = 8;
      // dialogStep also selects the panel frame in drawLevelList, so this resets it to frame 0.
      this.dialogStep = 0;
      GameUi.resetState();
   }

   private void drawLevelList(Graphics graphics) {
      int level;
      int doneCount;
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(8, this.dialogStep));
      GameUi.drawText(graphics, this.title, 120, 7, 17, 0);

      for(level = 0; level < this.choiceTable.length; ++level) {
         // Rows whose first byte is 1 get a black label and white count; any other value greys
         // both.
         GameUi.drawText(graphics, (new StringBuffer()).append("等级").append(level + 1).toString(), 78, 67 + level * 30, 17, this.choiceTable[level][0] == 1?0:8947848);
         doneCount = 0;

         // entries after the first byte come in pairs; the second of each pair marks completion
         int k;
         for(k = 1; k < this.choiceTable[level].length; k += 2) {
            // This reads choiceTable[level][k + 1], so every row must have odd length: one leading
            // byte plus whole pairs. A row of length 7 checks bytes 2, 4 and 6; a row of length 6
            // would read past its end.
            if(this.choiceTable[level][k + 1] == 1) {
               ++doneCount;
            }
         }

         // The total is the number of pairs, for example (7 - 1) / 2 = 3.
         k = (this.choiceTable[level].length - 1) / 2;
         GameUi.drawText(graphics, (new StringBuffer()).append(doneCount).append("/").append(k).toString(), 191, 67 + level * 30, 17, this.choiceTable[level][0] == 1?16777215:8947848);
      }

      GameUi.drawSoftKeys(graphics, "选择", "返回", 12, 317, 184, 16777215);
   }

   private void drawSelectList(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      uiSprites[0].drawFrame(graphics, 120, 160, false, false, uiSprites[0].getFrame(13, this.mode));

      for(int i = 0; i < this.menuLabels.length; ++i) {
         GameUi.drawText(graphics, this.menuLabels[i], 120, 96 + i * 30, 17, 0);
      }

      GameUi.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
   }

   private void handleInput2(int keyCode, int keyState) {
      // State order: with confirmOpen false the grid is browsed. Then the purchase is confirmed
      // (actionDone false), then the equip prompt is answered (confirmDone false), then a final
      // confirm key closes everything.
      handled: {
         if(!this.confirmOpen) {
            if(this.detailOpen) {
               if((countFlagBits(keyCode) & 64) != 0) {
                  this.detailOpen = false;
                  if(this.mode == 0) {
                     this.title = "武器购买";
                  } else {
                     this.title = "武器打造";
                     // The detail view replaced buttonList with that weapon's tooltip. So when
                     // mode is not 0, the tooltip for the cell under the cursor is rebuilt on the
                     // way out.
                     this.buttonList = this.buildItemTooltip(-1, 0, -1, 0, (this.pageIndex << 2) + this.colIndex, 205, -1, 0, -1, 0);
                  }
                  break handled;
               }

               this.scrollList(keyCode, this.buttonList, 5);
            } else if((countFlagBits(keyCode) & 64) != 0) {
               this.mode2 = 15;
            } else if((countFlagBits(keyCode) & 4) != 0) {
               if(--this.colIndex < 0) {
                  this.colIndex = 3;
               }

               // The column wraps over all four cells even on a short last page. That is why every
               // use of pageIndex * 4 + colIndex is first checked against itemCount.
               if((this.pageIndex << 2) + this.colIndex < this.itemCount && this.mode != 0) {
                  this.buttonList = this.buildItemTooltip(-1, 0, -1, 0, (this.pageIndex << 2) + this.colIndex, 205, -1, 0, -1, 0);
               }
            } else if((countFlagBits(keyCode) & 8) != 0) {
               if(++this.colIndex > 3) {
                  this.colIndex = 0;
               }

               if((this.pageIndex << 2) + this.colIndex < this.itemCount && this.mode != 0) {
                  this.buttonList = this.buildItemTooltip(-1, 0, -1, 0, (this.pageIndex << 2) + this.colIndex, 205, -1, 0, -1, 0);
               }
            } else if((countFlagBits(keyCode) & 1) != 0) {
               if(this.pageCount > 1) {
                  if(--this.pageIndex < 0) {
                     this.pageIndex = (byte)(this.pageCount - 1);
                  }

                  // Keeps the list start on the first item of the page; for example, page 2 starts
                  // at item 8. The byte cast needs pageIndex * 4 to stay below 128.
                  this.scrollTop = (byte)(this.pageIndex << 2);
                  this.colIndex = 0;
               }

               if((this.pageIndex << 2) + this.colIndex < this.itemCount && this.mode != 0) {
                  this.buttonList = this.buildItemTooltip(-1, 0, -1, 0, (this.pageIndex << 2) + this.colIndex, 205, -1, 0, -1, 0);
               }
            } else if((countFlagBits(keyCode) & 2) != 0) {
               if(this.pageCount > 1) {
                  if(++this.pageIndex > this.pageCount - 1) {
                     this.pageIndex = 0;
                  }

                  this.scrollTop = (byte)(this.pageIndex << 2);
                  this.colIndex = 0;
               }

               if((this.pageIndex << 2) + this.colIndex < this.itemCount && this.mode != 0) {
                  this.buttonList = this.buildItemTooltip(-1, 0, -1, 0, (this.pageIndex << 2) + this.colIndex, 205, -1, 0, -1, 0);
               }
            } else if((countFlagBits(keyCode) & 32) != 0) {
               // Cleared first so that a press on an empty cell keeps no level from an earlier
               // pick. confirmOpen is only set when the index holds an item.
               this.requiredLevel = -1;
               if(this.mode == 0) {
                  if((this.pageIndex << 2) + this.colIndex < this.itemCount) {
                     this.requiredLevel = this.weaponTable2[this.craftRecipe[(this.pageIndex << 2) + this.colIndex]][5];
                     // canAfford decides which branch handles the next key. When it is false, a
                     // confirm key only closes the prompt.
                     if(this.tryCharge(this.weaponTable2[this.craftRecipe[(this.pageIndex << 2) + this.colIndex]][2])) {
                        this.canAfford = true;
                     } else {
                        this.canAfford = false;
                     }

                     this.confirmOpen = true;
                  }
               } else if((this.pageIndex << 2) + this.colIndex < this.itemCount) {
                  this.requiredLevel = this.weaponTable2[this.forgeTable[(this.pageIndex << 2) + this.colIndex][0]][5];
                  if(this.checkRequirements(this.forgeTable[(this.pageIndex << 2) + this.colIndex])) {
                     this.canAfford = true;
                  } else {
                     this.canAfford = false;
                  }

                  this.confirmOpen = true;
               }
            } else if((countFlagBits(keyCode) & 16) != 0) {
               if(this.mode == 0) {
                  if((this.pageIndex << 2) + this.colIndex < this.itemCount) {
                     this.detailOpen = true;
                     this.title = "武器展示";
                     this.detailItem = this.craftRecipe[(this.pageIndex << 2) + this.colIndex];
                     this.buttonList = this.buildItemTooltip(this.detailItem, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                  }
               } else if((this.pageIndex << 2) + this.colIndex < this.itemCount) {
                  this.detailItem = this.forgeTable[(this.pageIndex << 2) + this.colIndex][0];
                  this.detailOpen = true;
                  this.title = "武器展示";
                  this.buttonList = this.buildItemTooltip(this.detailItem, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               }
            } else {
               this.scrollList(keyCode, this.buttonList, 5);
            }
         } else if(!this.actionDone) {
            if(this.canAfford) {
               if((countFlagBits(keyCode) & 32) == 0 && (countFlagBits(keyCode) & 16) == 0) {
                  if((countFlagBits(keyCode) & 64) != 0) {
                     this.confirmOpen = false;
                  }
               } else {
                  // costAmount must already hold the chosen item's price at this point; this
                  // method subtracts it but never sets it.
                  this.player.stats[16] -= this.costAmount;
                  int initialCount = 0;
                  // each inventory entry is stored as three values: item id, level requirement, count
                  if(this.mode == 0) {
                     byte weaponId = this.craftRecipe[(this.pageIndex << 2) + this.colIndex];
                     this.player.inventory.addElement(String.valueOf(weaponId));
                     this.player.inventory.addElement(String.valueOf(this.weaponTable2[weaponId][5]));
                     this.player.inventory.addElement(String.valueOf(initialCount));
                  } else {
                     int recipe = (this.pageIndex << 2) + this.colIndex;

                     // A forge row holds the weapon id at index 0, then pairs of material id and
                     // amount from index 2 on. Materials are keyed by id + 100. The row length
                     // must be even, or part + 1 runs past the end.
                     for(int part = 2; part < this.forgeTable[recipe].length; part += 2) {
                        this.adjustEntryCount(this.player.materials, this.forgeTable[recipe][part] + 100, this.forgeTable[recipe][part + 1]);
                     }

                     this.player.inventory.addElement(String.valueOf(this.forgeTable[recipe][0]));
                     this.player.inventory.addElement(String.valueOf(this.weaponTable2[this.forgeTable[recipe][0]][5]));
                     this.player.inventory.addElement(String.valueOf(initialCount));
                  }

                  this.actionDone = true;
               }
            } else if((countFlagBits(keyCode) & 32) != 0 || (countFlagBits(keyCode) & 16) != 0) {
               this.confirmOpen = false;
            }
         } else if(!this.confirmDone) {
            // While cooldown is positive every key is ignored, so the equip prompt can be neither
            // answered nor dismissed.
            if(this.cooldown > 0) {
               return;
            }

            if((countFlagBits(keyCode) & 32) != 0 || (countFlagBits(keyCode) & 16) != 0) {
               // If the level check fails, the prompt stays open with a message, and key bit 64
               // can still close it without equipping.
               if(this.isUnlocked(this.requiredLevel)) {
                  // The new item's id is the first of the three values just appended, so it sits
                  // at size - 3. This only holds while both purchase branches above append exactly
                  // three elements.
                  this.player.equipSlots[0] = (short)(this.player.inventory.size() - 3);
                  this.confirmDone = true;
                  this.dirtyB = true;
               } else {
                  this.messageType = 2;
                  this.message = "等级不够！";
               }
            } else if((countFlagBits(keyCode) & 64) != 0) {
               // Declining ends the prompt just as accepting does; dirtyB false records that
               // nothing was equipped.
               this.confirmDone = true;
               this.dirtyB = false;
            }
         } else if((countFlagBits(keyCode) & 32) != 0 || (countFlagBits(keyCode) & 16) != 0) {
            this.confirmDone = false;
            this.actionDone = false;
            this.confirmOpen = false;
         }
      }

   }
}

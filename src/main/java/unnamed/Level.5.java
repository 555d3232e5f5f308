package unnamed;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
   private String title = "";
   private int mode2;
   private int cameraY;
   private int cursorCol;
   private byte menuIndex;
   private int tileHeight;
   private boolean[] flags;
   private int mapId;
   public static Sprite[] sprites;
   private static Sprite[] sprites2;
   private static Sprite[] detailSprites;
   public static Sprite panelSprite;
   public static Sprite statusBarBg;
   public static Image[] images;
   private static String digitChars = "0123456789/";
   public static String digitChars2 = "0123456789-";
   public static String signedDigitChars = "0123456789+";
   public static String upgradeLabel = "强怒爆击升级";
   private Hero player;
   private byte messageType;
   private byte cooldown;
   private String message;
   private byte bgFrame;
   private String[] menuItems;
   private byte scrollTop;
   private byte pageIndex;
   private byte pageCount;
   private byte quantity;
   private boolean confirmOpen;
   private Vector buttonList;
   private Vector equipIndices;
   private byte actionMode;
   private byte focusIndex;
   private boolean inSubMenu;
   private boolean equipped;
   private byte cursorInPage;
   private boolean hasData;
   private byte popupType;
   private byte popupKind;
   // Action labels of the item popup, one row per popup kind
   private static String[][] itemActions = {{"丢弃"}, {"使用", "装备", "丢弃"}, {"装备", "丢弃"}};
   // Y position of the first action label, per popup kind
   private static int[] itemMenuWidths = {151, 121, 130};
   private byte shopMode;
   private byte colCursor;
   private byte craftStage;
   private int equipIndex;
   private int maxBonus;
   private int[][] itemShopData;
   private int[][] weaponTable;
   private int[][] armorTable;
   private int[][] equipTable;
   private int[][] weaponTable2;
   private String[] itemNames;

   private void drawSummary(Graphics g) {
      g.setColor(6574148);
      g.fillRect(0, 0, 240, 320);
      sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(0, this.bgFrame));
      int offset = 0;

      for(int item = 0; item < this.menuItems.length; ++item) {
         int color;
         // Entry 3 is grey on map 0 or while the player is blocking, and red otherwise. Entry 2 is
         // grey only while blocking.
         if(item == 3) {
            if(this.mapId != 0) {
               if(this.player.blocking) {
                  color = 8947848;
               } else {
                  color = 16711680;
               }
            } else {
               color = 8947848;
            }
         } else if(item == 2) {
            if(this.player.blocking) {
               color = 8947848;
            } else {
               color = 0;
            }
         } else {
            color = 0;
         }

         TextDraw.drawString(g, this.menuItems[item], 120, 47 + item * 30, 17, color);
      }

      TextDraw.drawString(g, "金币", 103, 258, 20, 16777215);
      TextDraw.drawString(g, new StringBuffer().append("").append(this.player.stats[16]).toString(), 230, 258, 24, 16777215);
      TextDraw.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
   }

   private void openBackpack(byte mode) {
      this.title = "背包";
      this.mode2 = 3;
      this.shopMode = mode;
      this.colCursor = 0;
      this.scrollTop = 0;
      this.pageIndex = 0;
      this.actionMode = -1;
      this.quantity = 1;
      this.confirmOpen = false;
      this.hasData = false;
      if(this.player.hitTexts.size() != 0) {
         // The tooltip starts on the first pair's item id. An empty backpack leaves no tooltip.
         this.buttonList = buildItemTooltip(-1, 0, Integer.parseInt(this.player.hitTexts.elementAt(0).toString()), 200, -1, 0, -1, 0, -1, 0);
      } else {
         this.buttonList = null;
      }

   }

   private void drawBackpack(Graphics g) {
      g.setColor(6574148);
      g.fillRect(0, 0, 240, 320);
      sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(1, this.colCursor));
      TextDraw.drawString(g, this.title, 120, 7, 17, 0);
      // The '/' is part of digitChars, so the "page/total" counter can be drawn from the digit
      // strip in images[3]. The total comes from stats[17].
      TextDraw.drawDigits(g, images[3], digitChars, new StringBuffer().append(String.valueOf(this.pageIndex + 1)).append("/").append(String.valueOf(this.player.stats[17])).toString(), 207, 18, 0, 2);
      // A page shows at most five rows. Each row maps to pair index row << 1, and the loop also
      // stops once that index passes the end of the list.
      if(!this.player.hitTexts.isEmpty()) {
         // Backpack entries are stored as (item id, count + 1000) pairs
         for(int row = this.scrollTop; row < this.scrollTop + 5 && (row << 1) <= this.player.hitTexts.size() - 1; ++row) {
            int itemId = Integer.parseInt(this.player.hitTexts.elementAt(row << 1).toString());
            int color = 0;
            int iconY = 0;
            if(itemId < 100) {
               int iconX = 0;
               if(this.shopMode == 3) {
                  color = 8947848;
               } else {
                  color = 16777215;
               }

               // images[2] is a grid of 24-pixel cells, and column [1] holds the cell number. A
               // 240-pixel-wide sheet has 10 columns, so cell 23 is read from x 72, y 48.
               iconX = this.itemShopData[itemId][1] % (images[2].getWidth() / 24) * 24;
               iconY = this.itemShopData[itemId][1] / (images[2].getWidth() / 24) * 24;
               // Shift binds looser than minus, so the row offset is (row - scrollTop) * 32. The
               // third visible row (offset 2) lands at y = 47 + 64 = 111.
               TextDraw.drawRegion(g, images[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               TextDraw.drawString(g, this.itemNames[this.itemShopData[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               TextDraw.drawString(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            } else if(itemId < 200) {
               itemId -= 100;
               int iconX = 0;
               if(this.shopMode == 3) {
                  if(this.craftStage == 0) {
                     // In shopMode 3, a weapon row is drawn grey when its pair index equals
                     // maxBonus (craftStage 0) or equipIndex (other stages). All other weapon rows
                     // are white.
                     if(row << 1 == this.maxBonus) {
                        color = 8947848;
                     } else {
                        color = 16777215;
                     }
                  } else if(row << 1 == this.equipIndex) {
                     color = 8947848;
                  } else {
                     color = 16777215;
                  }
               } else {
                  color = 16777215;
               }

               iconX = this.weaponTable[itemId][1] % (images[2].getWidth() / 24) * 24;
               iconY = this.weaponTable[itemId][1] / (images[2].getWidth() / 24) * 24;
               TextDraw.drawRegion(g, images[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               TextDraw.drawString(g, this.itemNames[this.weaponTable[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               TextDraw.drawString(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            } else {
               itemId -= 200;
               int iconX = 0;
               if(this.shopMode == 3) {
                  color = 8947848;
               } else {
                  color = 16777215;
               }

               iconX = this.armorTable[itemId][1] % (images[2].getWidth() / 24) * 24;
               iconY = this.armorTable[itemId][1] / (images[2].getWidth() / 24) * 24;
               TextDraw.drawRegion(g, images[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               TextDraw.drawString(g, this.itemNames[this.armorTable[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               TextDraw.drawString(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            }
         }

         drawList(g, this.buttonList, 4, 23, 220, 20, 2, 228, 215, 65);
         // Action mode 0 is the sell-quantity box, and it is never shown when shopMode is 4.
         if(this.actionMode == 0 && this.shopMode != 4) {
            // The shift binds after the sum, so this reads element ((pageIndex * 5 + colCursor) *
            // 2) + 1, the count half of the selected pair. For page 1, row 3 that is element 17.
            // Counts are kept as count + 1000, so subtracting 1000 gives the real count.
            int count = Integer.parseInt(this.player.hitTexts.elementAt((this.pageIndex * 5 + this.colCursor << 1) + 1).toString()) - 1000;
            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(6, 3));
            TextDraw.drawString(g, "出售多少个？", 120, 117, 17, 0);
            TextDraw.drawString(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            TextDraw.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            // The up arrow shows only while quantity is below the held count, and the down arrow
            // only above 1. This keeps the chosen quantity within 1..count.
            if(this.quantity < count) {
               TextDraw.drawRegion(g, images[15], 24, 0, 9, images[15].getHeight() / 2, 0, 120, 150, 3);
            }

            if(this.quantity > 1) {
               TextDraw.drawRegion(g, images[15], 24, images[15].getHeight() / 2, 9, images[15].getHeight() / 2, 0, 120, 200, 3);
            }
         }

         if(this.hasData) {
            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(14 + this.popupKind, this.popupType));

            for(int action = 0; action < itemActions[this.popupKind].length; ++action) {
               // The first action of popup kind 1 is drawn grey on map 0 or when stats[14] is 48.
               if(this.popupKind == 1 && action == 0 && (this.mapId == 0 || this.player.stats[14] == 48)) {
                  TextDraw.drawString(g, itemActions[this.popupKind][action], 120, itemMenuWidths[this.popupKind] + action * 30, 17, 8947848);
               } else {
                  TextDraw.drawString(g, itemActions[this.popupKind][action], 120, itemMenuWidths[this.popupKind] + action * 30, 17, 0);
               }
            }

            TextDraw.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
         }

         if(this.actionMode == 1) {
            int count = Integer.parseInt(this.player.hitTexts.elementAt((this.pageIndex * 5 + this.colCursor << 1) + 1).toString()) - 1000;
            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(6, 3));
            TextDraw.drawString(g, "丢弃多少个？", 120, 117, 17, 0);
            TextDraw.drawString(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            TextDraw.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            if(this.quantity < count) {
               TextDraw.drawRegion(g, images[15], 24, 0, 9, images[15].getHeight() / 2, 0, 120, 150, 3);
            }

            if(this.quantity > 1) {
               TextDraw.drawRegion(g, images[15], 24, images[15].getHeight() / 2, 9, images[15].getHeight() / 2, 0, 120, 200, 3);
            }
         }

         if(this.confirmOpen && this.hasData) {
            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(6, 0));
            TextDraw.drawString(g, "是否确定丢弃？", 120, 140, 17, 0);
            TextDraw.drawSoftKeys(g, "是", "否", 48, 233, 128, 16777215);
         }
      }

      // Without hasData the box is the sell prompt, or the stored notice when shopMode is 4. With
      // hasData it is the discard prompt drawn above.
      if(this.confirmOpen && !this.hasData) {
         if(this.shopMode == 4) {
            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(6, 1));
            TextDraw.drawString(g, "道具已存入！", 120, 140, 17, 0);
            TextDraw.drawSoftKeys(g, "确定", null, 40, 233, 128, 16777215);
         } else {
            // This is the same pair index as in the quantity box.
            int entry = this.pageIndex * 5 + this.colCursor << 1;
            int itemId = Integer.parseInt(this.player.hitTexts.elementAt(entry).toString());
            String name = null;
            int price = 0;
            if(itemId < 100) {
               name = this.itemNames[this.itemShopData[itemId][0]];
               // Consumables and armor sell for half of column [2], weapons for the full value.
               // The halving truncates before the multiply, so a value of 15 sells 3 units for 7 *
               // 3 = 21.
               price = this.itemShopData[itemId][2] / 2 * this.quantity;
            } else if(itemId < 200) {
               itemId -= 100;
               name = this.itemNames[this.weaponTable[itemId][0]];
               price = this.weaponTable[itemId][2] * this.quantity;
            } else {
               itemId -= 200;
               name = this.itemNames[this.armorTable[itemId][0]];
               price = this.armorTable[itemId][2] / 2 * this.quantity;
            }

            sprites2[0].drawFrame(g, 120, 160, false, false, sprites2[0].frameIndex(6, 0));
            TextDraw.drawString(g, name, 120, 110, 17, 0);
            TextDraw.drawString(g, new StringBuffer().append("出售价：").append(price).append("金币").toString(), 120, 135, 17, 0);
            TextDraw.drawString(g, "是否确认出售？", 120, 160, 17, 0);
            TextDraw.drawSoftKeys(g, "是", "否", 48, 233, 128, 16777215);
         }
      }

      TextDraw.drawSoftKeys(g, "选择", "返回", 12, 317, 184, 16777215);
   }

   private void openEquipment() {
      this.title = "装备";
      this.mode2 = 4;
      this.focusIndex = 0;
      this.equipped = false;
      this.confirmOpen = false;
      // slots holds, per equipment slot, the index of an entry in floatQueue, not an item id. The
      // id is read from that entry.
      this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.focusIndex]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
   }

   private void onKeyInput(int key, int code) throws IOException {
      if(!this.equipped) {
         // Bit 64 of countFlagBits(key) is back. From the list it clears the matches and sets
         // mode2 to 19; otherwise it returns to the menu.
         if((countFlagBits(key) & 64) != 0) {
            if(this.inSubMenu) {
               this.equipIndices.removeAllElements();
               this.mode2 = 19;
            } else {
               this.resetToMenu();
            }

            // On map 0, leaving this screen rebuilds the weapon from slot 0. revertEvents runs
            // before the sprite changes, and applyEvents(2) runs only after the image is bound and
            // the archive closed.
            if(this.mapId == 0) {
               this.revertEvents();
               int weaponId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString());
               this.player.weaponSprite = detailSprites[weaponId];
               this.refreshEventItems();
               // The image name comes from column 10 of weaponTable2, so a value of 3 loads
               // "/res/we3.png".
               ResourceArchive archive;
               (archive = ResourceArchive.open("/res/wea.dat")).bindImage(TextDraw.loadImage(new StringBuffer().append("/res/we").append(this.weaponTable2[weaponId][10]).append(".png").toString()), this.player.effectSprite, weaponId);
               archive.close();
               this.applyEvents(2);
               return;
            }
         } else {
            if((countFlagBits(key) & 4) != 0) {
               // The four slots wrap: up from 0 goes to 3, and down from 3 goes to 0.
               if(--this.focusIndex < 0) {
                  this.focusIndex = 3;
               }

               int itemId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.focusIndex]).toString());
               byte slot = this.focusIndex;
               this.buttonList = buildItemTooltip(itemId, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               return;
            }

            if((countFlagBits(key) & 8) != 0) {
               if(++this.focusIndex > 3) {
                  this.focusIndex = 0;
               }

               int itemId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.focusIndex]).toString());
               byte slot = this.focusIndex;
               this.buttonList = buildItemTooltip(itemId, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               return;
            }

            // Any key other than 32 or 16 goes to scrollList on the tooltip. With inSubMenu false,
            // those two keys do nothing here.
            if((countFlagBits(key) & 32) == 0 && (countFlagBits(key) & 16) == 0) {
               scrollList(key, this.buttonList, 5);
               return;
            }

            if(this.inSubMenu) {
               this.equipped = true;
               this.cursorInPage = 0;
               this.equipIndices.removeAllElements();
               // Collect the inventory entries that fit the selected slot and are not already worn
               if(this.focusIndex == 0) {
                  // floatQueue entries are three elements long and start with the item id, hence
                  // the step of 3 and the stored entry index. Slot 0 takes ids below 100 whose
                  // weaponTable2 kind is not 24, 25 or 26. Slots 1 to 3 take ids of 100 and up
                  // whose equipTable kind is 24, 25 and 26 respectively. The entry already worn in
                  // the slot is left out.
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int unusedCount = 0;
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) < 100 && (kind = this.weaponTable2[itemId][1]) != 24 && kind != 25 && kind != 26 && entry != this.player.slots[0]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else if(this.focusIndex == 1) {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int unusedCount = 0;
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 24 && entry != this.player.slots[1]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else if(this.focusIndex == 2) {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int unusedCount = 0;
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 25 && entry != this.player.slots[2]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int unusedCount = 0;
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 26 && entry != this.player.slots[3]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               }

               if(this.equipIndices.size() > 0) {
                  this.scrollTop = 0;
                  this.pageIndex = 0;
                  // Pages hold four entries, rounded up, so 9 matches give 3 pages. An empty list
                  // still counts as one page and shows no tooltip.
                  this.pageCount = this.equipIndices.size() % 4 == 0?(byte)(this.equipIndices.size() / 4):(byte)(this.equipIndices.size() / 4 + 1);
                  // cursorInPage was just reset to 0, so this is the first match.
                  int entry = Integer.parseInt(this.equipIndices.elementAt(this.cursorInPage).toString());
                  this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
               } else {
                  this.buttonList = null;
                  this.scrollTop = 0;
                  this.pageIndex = 0;
                  this.pageCount = 1;
               }

               this.title = "装备箱";
               return;
            }
         }
      } else if(!this.confirmOpen) {
         // While cooldown is above zero, every key is ignored in the list.
         if(this.cooldown > 0) {
            return;
         }

         if((countFlagBits(key) & 64) != 0) {
            // Back returns to the slot view with the tooltip of the worn item.
            this.equipped = false;
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.focusIndex]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
            this.title = "装备";
            return;
         }

         if((countFlagBits(key) & 4) != 0) {
            // The cursor wraps over four rows even on a short last page. A position past the last
            // match clears the tooltip instead of reading past the list.
            if(--this.cursorInPage < 0) {
               this.cursorInPage = 3;
            }

            int position;
            if((position = (this.pageIndex << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.buttonList = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((countFlagBits(key) & 8) != 0) {
            if(++this.cursorInPage > 3) {
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.pageIndex << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.buttonList = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((countFlagBits(key) & 1) != 0) {
            // Paging only moves when there is more than one page. It wraps around and puts the
            // cursor on the first row of the new page.
            if(this.pageCount > 1) {
               if(--this.pageIndex < 0) {
                  this.pageIndex = (byte)(this.pageCount - 1);
               }

               this.scrollTop = (byte)(this.pageIndex << 2);
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.pageIndex << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.buttonList = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((countFlagBits(key) & 2) != 0) {
            if(this.pageCount > 1) {
               if(++this.pageIndex > this.pageCount - 1) {
                  this.pageIndex = 0;
               }

               this.scrollTop = (byte)(this.pageIndex << 2);
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.pageIndex << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.buttonList = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else {
            if((countFlagBits(key) & 32) == 0 && (countFlagBits(key) & 16) == 0) {
               scrollList(key, this.buttonList, 5);
               return;
            }

            // Confirm does nothing on an empty position. Otherwise isUnlockedName on the tooltip's
            // second element decides between the confirm box and the "等级不够" message.
            if((this.pageIndex << 2) + this.cursorInPage < this.equipIndices.size()) {
               if(this.isUnlockedName(this.buttonList.elementAt(1).toString())) {
                  this.confirmOpen = true;
                  return;
               }

               this.messageType = 2;
               this.message = "等级不够！";
               return;
            }
         }
      } else {
         if((countFlagBits(key) & 32) != 0 || (countFlagBits(key) & 16) != 0) {
            this.title = "装备";
            // equipIndices holds floatQueue entry indices as strings, so the slot now points to
            // the chosen entry. The tooltip is rebuilt for the new item before both boxes close.
            this.player.slots[this.focusIndex] = Short.parseShort(this.equipIndices.elementAt((this.pageIndex << 2) + this.cursorInPage).toString());
            this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.focusIndex]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
            this.confirmOpen = false;
            this.equipped = false;
            return;
         }

         // Back only closes the confirm box; page, cursor and matches stay as they were.
         if((countFlagBits(key) & 64) != 0) {
            this.confirmOpen = false;
         }
      }

   }
}

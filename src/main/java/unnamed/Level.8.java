package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level
{
	private String title = "";
	private int mode2;
	private int cursorRow;
	private int cursorCol;
	private byte menuIndex;
	private byte menuIndex2;
	private byte fadeLevel;
	private boolean[] flags;
	public static Sprite[] sprites;

	private static Sprite[] frameSprites;
	public static Sprite panelSprite;
	public static Image[] images;

	private static String digitChars = "0123456789/";
	public static String upgradeLabel = "强怒爆击升级";

	private Hero player;
	private byte scrollTop;
	private byte colIndex;
	private byte pageIndex;
	private byte pageCount;
	private byte quantity;
	private byte maxQuantity;
	private boolean canAfford;
	private boolean confirmOpen;
	private Vector buttonList;
	private Vector equipIndices;
	private Vector filteredItems;
	private byte actionMode;
	private boolean confirmDone;
	private int cursorSide;
	private String[] bodyLines;
	private byte mainIndex;
	private static String[] mainMenuLabels = { "更换装备", "箱内卖出", "存放物品", "取出物品", "保存游戏" };
	private boolean saved;
	private byte itemSlot;
	private byte heldCount;
	private boolean buyMode;
	private int bagCursor;
	private boolean canSell;
	private int[][] itemShopData;
	private int[][] armorTable;
	private int[][] equipTable;
	private int[][] weaponTable2;
	private String[] itemNames;
	private short[] questData;

	/**
	 * Opens the shop at the first row of the first page. buyMode chooses between armorTable and
	 * itemShopData for the page count and the tooltip.
	 */
	private void initShop(boolean buyMode)
	{
		this.title = "道具店";
		this.mode2 = 11;
		this.buyMode = buyMode;
		this.scrollTop = 0;
		this.colIndex = 0;
		this.pageIndex = 0;
		// -1 keeps the quantity dialog closed; paintShop opens it only when actionMode is 2.
		this.actionMode = -1;
		this.quantity = 1;
		this.canAfford = true;
		this.confirmOpen = false;
		// Index 0 is the first entry, because the page and column were just reset.
		this.heldCount = (byte)getOwnedCount(this.pageIndex * 5 + this.colIndex);
		if(this.buyMode)
		{
			// Ceiling division at five rows per page: 11 rows give 3 pages, 10 give 2. An empty
			// table gives 0.
			this.pageCount = armorTable.length % 5 == 0 ?
					(byte)(armorTable.length / 5) :
					(byte)(armorTable.length / 5 + 1);
			this.buttonList = buildItemTooltip(
					-1, 0, this.pageIndex * 5 + this.colIndex + 200, 205, -1, 0, -1, 0, -1, 0);
		}
		else
		{
			this.pageCount = itemShopData.length % 5 == 0 ?
					(byte)(itemShopData.length / 5) :
					(byte)(itemShopData.length / 5 + 1);
			this.buttonList = buildItemTooltip(
					-1, 0, this.pageIndex * 5 + this.colIndex, 205, -1, 0, -1, 0, -1, 0);
		}
	}

	/**
	 * Draws the shop list for the current page, then the quantity dialog and the confirm dialog on
	 * top, in that order.
	 */
	private void paintShop(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].drawFrame(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(7, this.colIndex));
		Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
		Renderer.drawNumber(graphics, images[3],
				digitChars, String.valueOf(this.pageIndex + 1) + "/" + String.valueOf(this.pageCount),
				207, 18, 0, 2);
		if(this.buyMode)
		{
			for(int row = this.scrollTop; row < this.scrollTop + 5; ++row)
			{
				// On the last page, positions past the end of the table are left blank.
				if(row <= armorTable.length - 1)
				{
					// The icon sheet is a grid of 24-pixel cells. With a 192-pixel-wide sheet (8
					// cells per row), icon 19 is at column 3, row 2, which is pixel (72, 48).
					int iconX = armorTable[row][1] % (images[2].getWidth() / 24) * 24;
					int iconY = armorTable[row][1] / (images[2].getWidth() / 24) * 24;
					// The shift binds more loosely than the minus, so this is (row - scrollTop) *
					// 32, one row every 32 pixels.
					Renderer.drawRegion(graphics, images[2], iconX, iconY, 24, 24, 0, 7, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[armorTable[row][0]], 107, 49 + (row - this.scrollTop << 5), 17, 16777215);
					Renderer.drawText(graphics, String.valueOf(armorTable[row][2]), 230, 49 + (row - this.scrollTop << 5), 24, 16777215);
				}
			}
		}
		else
		{
			for(int row = this.scrollTop; row < this.scrollTop + 5; ++row)
			{
				if(row <= itemShopData.length - 1)
				{
					int iconX = itemShopData[row][1] % (images[2].getWidth() / 24) * 24;
					int iconY = itemShopData[row][1] / (images[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, images[2], iconX, iconY, 24, 24, 0, 7, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[itemShopData[row][0]], 107, 49 + (row - this.scrollTop << 5), 17, 16777215);
					Renderer.drawText(graphics, String.valueOf(itemShopData[row][2]), 230, 49 + (row - this.scrollTop << 5), 24, 16777215);
				}
			}
		}

		if(this.pageIndex * 5 + this.colIndex < itemShopData.length)
		{
			// Recomputed on every paint so the owned count stays current after a purchase.
			this.heldCount = (byte)getOwnedCount(this.pageIndex * 5 + this.colIndex);
			Renderer.drawText(graphics, "持有", 9, 207, 20, 16777215);
			Renderer.drawText(graphics, "" + this.heldCount, 87, 207, 24, 16777215);
		}

		drawList(graphics, this.buttonList, 2, 18, 249, 20, 2, 228, 243, 37);
		Renderer.drawText(graphics, "金币", 102, 208, 20, 16777215);
		Renderer.drawText(graphics, "" + this.player.stats[16], 230, 207, 24, 16777215);
		Renderer.drawSoftKeys(graphics, "购买", "返回", 12, 317, 184, 16777215);
		if(this.actionMode == 2)
		{
			frameSprites[0].drawFrame(graphics, 120, 160, false, false,
					frameSprites[0].getFrame(6, 3));
			Renderer.drawText(graphics, "购买多少个？", 120, 117, 17, 0);
			Renderer.drawText(graphics, "" + this.quantity, 120, 165, 17, 0);
			Renderer.drawSoftKeys(graphics, "确定", "返回", 40, 233, 128, 16777215);
			// The up arrow shows only while the held count plus the quantity stays below 99.
			if(this.quantity < 99 - this.heldCount)
			{
				Renderer.drawRegion(graphics, images[15],
						24, 0, 9, images[15].getHeight() / 2, 0, 120, 150, 3);
			}

			// The down arrow shows only above 1, so the quantity never drops below one.
			if(this.quantity > 1)
			{
				Renderer.drawRegion(graphics, images[15],
						24, images[15].getHeight() / 2, 9, images[15].getHeight() / 2, 0, 120, 200, 3);
			}
		}

		if(this.confirmOpen)
		{
			if(this.canAfford)
			{
				frameSprites[0].drawFrame(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 0));
				if(this.buyMode)
				{
					// The total is unit price times quantity: 30 × 4 gives 120.
					Renderer.drawText(graphics, "总共" + (armorTable[this.scrollTop + this.colIndex][2] * this.quantity) + "金币", 120, 120, 17, 0);
				}
				else
				{
					Renderer.drawText(graphics, "总共" + (itemShopData[this.scrollTop + this.colIndex][2] * this.quantity) + "金币", 120, 120, 17, 0);
				}

				Renderer.drawText(graphics, "是否确定购买？", 120, 150, 17, 0);
				Renderer.drawSoftKeys(graphics, "是", "否", 48, 233, 128, 16777215);
			}
			else
			{
				frameSprites[0].drawFrame(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 1));
				Renderer.drawText(graphics, "金币不足！", 120, 140, 17, 0);
				Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);
			}
		}

		drawMessage(graphics);
	}

	private void paintQuest(Graphics graphics)
	{
		// With no quest, placeholder lines are drawn and no tooltip list is shown.
		if(this.questData == null)
		{
			for(int line = 0; line < 5; ++line)
			{
				Renderer.drawText(graphics, "---", 120, 49 + line * 30, 17, 16777215);
			}

			Renderer.drawText(graphics, "无任务", 120, 230, 17, 0);
		}
		else
		{
			Renderer.drawText(graphics, itemNames[this.questData[2]], 120, 49, 17, 16777215);
			Renderer.drawText(graphics, itemNames[this.questData[3]], 120, 79, 17, 16777215);
			Renderer.drawText(graphics, "报酬  " + this.questData[4] + "金币", 120, 109, 17, 16777215);
			// A zero or negative value shows "---" instead of an amount. The line below follows
			// the same rule.
			Renderer.drawText(graphics, this.questData[5] > 0 ? "契约金  " + this.questData[5] + "金币" : "契约金  ---", 120, 139, 17, 16777215);
			Renderer.drawText(graphics, this.questData[6] > 0 ? "限制时间  " + this.questData[6] + "分钟" : "限制时间  ---", 120, 169, 17, 16777215);
			drawList(graphics, this.buttonList, 4, 16, 202, 20, 2, 228, 197, 72);
		}
	}

	private void paintMenu(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].drawFrame(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(17, this.mainIndex));
		for(int entry = 0; entry < mainMenuLabels.length; ++entry)
		{
			Renderer.drawText(graphics, mainMenuLabels[entry], 120, 66 + entry * 30, 17, 0);
		}

		if(this.saved)
		{
			frameSprites[0].drawFrame(graphics, 120, 160, false, false,
					frameSprites[0].getFrame(6, 1));
			Renderer.drawText(graphics, "保存完毕！", 120, 135, 17, 0);
			Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);
		}

		Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
	}

	private void paintInfo(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].drawFrame(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(13, this.cursorSide));
		// bodyLines must be set before this screen is painted. Lines are spaced 30 pixels apart.
		for(int line = 0; line < this.bodyLines.length; ++line)
		{
			Renderer.drawText(graphics, this.bodyLines[line], 120, 96 + line * 30, 17, 0);
		}

		Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
	}

	/**
	 * Builds the list of stored items that are not equipped, for the sell screen (mode2 21).
	 */
	private void loadInventory()
	{
		this.title = "装备箱";
		this.scrollTop = 0;
		this.pageIndex = 0;
		this.itemSlot = 0;
		this.confirmOpen = false;
		this.confirmDone = false;
		this.mode2 = 21;
		this.equipIndices.removeAllElements();
		// Collect every stored item that is not currently equipped
		for(int index = 0; index < this.player.floatQueue.size(); index += 3)
		{
			// Records are three elements long, and an item counts as equipped when a slot holds
			// its record's starting index.
			if(index != this.player.slots[0]
					&& index != this.player.slots[1]
					&& index != this.player.slots[2]
					&& index != this.player.slots[3])
			{
				// The start index is stored as a string and parsed back with Integer.parseInt when
				// read.
				this.equipIndices.addElement(String.valueOf(index));
			}
		}

		if(this.equipIndices.size() > 0)
		{
			// itemSlot was just reset to 0, so the tooltip describes the first unequipped item.
			int entry = Integer.parseInt(this.equipIndices.elementAt(this.itemSlot).toString());
			this.buttonList = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()),
					205, -1, 0, -1, 0, -1, 0, -1, 0);
			// Ceiling division at four entries per page: 9 entries give 3 pages.
			this.pageCount = this.equipIndices.size() % 4 == 0 ?
					(byte)(this.equipIndices.size() / 4) :
					(byte)(this.equipIndices.size() / 4 + 1);
		}
		else
		{
			// With nothing to list there is no tooltip, but the page counter still reads 1/1
			// instead of 1/0.
			this.buttonList = null;
			this.pageCount = 1;
		}
	}

	/**
	 * Draws four rows per page from equipIndices, then the sell confirmation or the sold notice
	 * above them.
	 */
	private void paintSellList(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].drawFrame(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(29, this.itemSlot));
		Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
		Renderer.drawNumber(graphics, images[3],
				digitChars, String.valueOf(this.pageIndex + 1) + "/" + String.valueOf(this.pageCount),
				207, 18, 0, 2);
		for(int row = this.scrollTop; row < this.scrollTop + 4; ++row)
		{
			if(row <= this.equipIndices.size() - 1)
			{
				int itemId = Integer.parseInt(player.floatQueue
						.elementAt(Integer.parseInt(this.equipIndices.elementAt(row).toString())).toString());
				// Ids of 100 and above refer to the equipment table
				if(itemId >= 100)
				{
					// Removing the offset gives the equipment table row: id 103 is row 3.
					itemId -= 100;
					int iconX = equipTable[itemId][1] % (images[2].getWidth() / 24) * 24;
					int iconY = equipTable[itemId][1] / (images[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, images[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[equipTable[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
				}
				else
				{
					int iconX = weaponTable2[itemId][1] % (images[2].getWidth() / 24) * 24;
					int iconY = weaponTable2[itemId][1] / (images[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, images[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
					// Ids 32 to 34 are drawn in a different text colour from the other weapons.
					if(itemId >= 32 && itemId <= 34)
					{
						Renderer.drawText(graphics, itemNames[weaponTable2[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 8947848);
					}
					else
					{
						Renderer.drawText(graphics, itemNames[weaponTable2[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
					}
				}
			}
		}
		drawList(graphics, this.buttonList, 5, 17, 190, 20, 0, 228, 185, 95);
		if(this.confirmOpen)
		{
			if(this.confirmDone)
			{
				frameSprites[0].drawFrame(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 1));
				Renderer.drawText(graphics, "装备已卖出！", 120, 135, 17, 0);
				Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);
			}
			else
			{
				String name = null;
				// Four entries per page, so the shift multiplies the page by 4: page 2, slot 1
				// gives entry 9.
				int entry = (this.pageIndex << 2) + this.itemSlot;
				entry = Integer.parseInt(this.equipIndices.elementAt(entry).toString());
				int itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString());
				int price = 0;
				if(itemId >= 100)
				{
					itemId -= 100;
					name = itemNames[equipTable[itemId][0]];
					// Selling returns half the table price, rounded down by integer division: 75
					// sells for 37.
					price = equipTable[itemId][2] / 2;
				}
				else
				{
					name = itemNames[weaponTable2[itemId][0]];
					price = weaponTable2[itemId][2] / 2;
				}

				frameSprites[0].drawFrame(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 0));
				Renderer.drawText(graphics, name, 120, 110, 17, 0);
				Renderer.drawText(graphics, "出售价：" + price + "金币", 120, 135, 17, 0);
				Renderer.drawText(graphics, "是否确认出售？", 120, 160, 17, 0);
				Renderer.drawSoftKeys(graphics, "是", "否", 48, 233, 128, 16777215);
			}
		}

		Renderer.drawSoftKeys(graphics, "出售", "返回", 12, 317, 184, 16777215);
	}

	/**
	 * Opens the item box (mode2 22) with counts split into stacks that never exceed 99.
	 */
	private void initItemBox(boolean canSell)
	{
		this.title = "道具箱";
		this.quantity = 1;
		this.bagCursor = 0;
		this.scrollTop = 0;
		this.pageIndex = 0;
		this.actionMode = -1;
		this.confirmOpen = false;
		this.confirmDone = false;
		this.canSell = canSell;
		this.maxQuantity = 1;
		this.mode2 = 22;
		Vector source = this.player.healTexts;
		Vector stacks = new Vector();
		// Counts are stored as 1000 + amount; amounts above 99 are split into stacks of 99
		for(int index = 0; index < source.size(); index += 2)
		{
			// Example: a stored count of 1250 gives 250, which becomes stacks of 1099, 1099 and
			// 1052, that is 99 + 99 + 52.
			int amount = Integer.parseInt(source.elementAt(index + 1).toString()) - 1000;
			if(amount > 99)
			{
				while(amount > 99)
				{
					stacks.addElement(source.elementAt(index));
					// A full stack is written back in the same 1000 + amount form: 1000 + 99 =
					// 1099.
					stacks.addElement(String.valueOf(1099));
					amount -= 99;
				}

				stacks.addElement(source.elementAt(index));
				stacks.addElement(String.valueOf(amount + 1000));
			}
			else
			{
				stacks.addElement(source.elementAt(index));
				stacks.addElement(source.elementAt(index + 1));
			}
		}
		this.filteredItems = stacks;
		if(this.filteredItems.size() > 0)
		{
			this.buttonList = buildItemTooltip(-1, 0,
					Integer.parseInt(this.filteredItems.elementAt(this.bagCursor).toString()),
					200, -1, 0, -1, 0, -1, 0);
			// Each stack takes two elements (id, count) and five stacks fit on a page, so 12
			// stacks (24 elements) give 3 pages.
			this.pageCount = this.filteredItems.size() / 2 % 5 == 0 ?
					(byte)(this.filteredItems.size() / 2 / 5) :
					(byte)(this.filteredItems.size() / 2 / 5 + 1);
		}
		else
		{
			this.buttonList = null;
			this.pageCount = 1;
		}

	}
}

package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.shop.PurchaseScreen;
import app.shop.item.SmsProduct;

/**
 * Holds menu, shop, dialog, map and billing state. Static fields are shared by every instance, so
 * a second Level sees the sprites, images, effects and pendingPurchase left by the first.
 */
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
	private byte pageIndex2;
	private byte fadeLevel;
	private String[] menuItems2 = { "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9",
			"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f" };
	private byte pageIndex;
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
	private short[][] spawnTable;
	private Item[] effectSprites;
	private boolean[] claimed;
	private String itemName;
	private byte[] bytes;
	private boolean[] flags2;
	public static Sprite[] sprites;
	public static Sprite itemSprites;
	private static Sprite[] frameSprites;
	private static String[] uiAnimationFiles = { "pMenu.dat", "mapMini.dat" };
	private static Sprite[] detailSprites;
	public static Sprite topSprite;
	public static Sprite bottomSprite;
	private short[] monsterSpawnData;
	private byte[] monsterStates;
	private String[] labels;
	public static Image[] textColors;
	/**
	 * Seventeen names. The first two share base names with spriteFiles, and num0 to num5 sit
	 * consecutively at positions 3 to 8.
	 */
	private static String[] imageFiles = { "pMenu.png", "mapMini.png", "item.png", "num0.png", "num1.png", "num2.png",
			"num3.png", "num4.png", "num5.png", "pOther.png", "durable.png", "buffIcon.png", "itemThrow.png",
			"itemThrowEff.png", "fontEff.png", "pageArr.png", "door.png" };
	/**
	 * Each digit character sits at the index equal to its value, e.g. '7' is at 7, and the extra
	 * symbol is at 10. minusDigits and plusDigits follow the same layout, while plainDigits stops
	 * at 9.
	 */
	private static String digitChars = "0123456789/";
	public static String negativeTextStyle = "0123456789-";
	public static String positiveTextStyle = "0123456789+";
	private static String digits = "0123456789";
	public static String bonusTextStyle = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
	private Hero player;
	private int pendingOffset;
	private Monster[] monsters;
	private Item[] effects;
	private byte menuAction;
	private byte hitIndex;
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
	private byte bgFrame;
	private String[] menuItems;
	private byte dialogStep;
	private byte dialogSpeaker;
	private boolean confirmMode;
	private int defeatCount;
	private long lastTick;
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
	private Vector activeEffects;
	private Vector buyList;
	private Vector rewardMultipliers;
	private Vector filteredItems;
	private Vector drawQueue;
	private int[][] cooldownTable;
	private byte actionMode;
	private byte choiceIndex;
	private String[] buyMenu;
	private String[] altTextLines;
	private boolean cancelled;
	private byte mode;
	private String[] menuLabels;
	private boolean actionDone;
	private boolean confirmDone;
	private boolean dirtyB;
	private boolean detailOpen;
	private int cursorSide;
	private String[] bodyLines;
	private byte mainIndex;
	private static String[] mainMenuLabels = { "\u66f4\u6362\u88c5\u5907", "\u7bb1\u5185\u5356\u51fa",
			"\u5b58\u653e\u7269\u54c1", "\u53d6\u51fa\u7269\u54c1", "\u4fdd\u5b58\u6e38\u620f" };
	private boolean saved;
	private byte itemSlot;
	private static String[] statLabels = { "\u7b49\u7ea7", "\u7ecf\u9a8c", "\u5347\u7ea7", "\u751f\u547d",
			"\u4f53\u529b", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b" };
	private byte focusIndex;
	private boolean inSubMenu;
	private boolean equipped;
	private byte cursorInPage;
	private int cooldown2;
	private int costAmount;
	private byte heldCount;
	private boolean hasData;
	private byte popupType;
	private byte popupKind;
	/**
	 * Three rows holding one, three and two actions. itemActionWidths has one entry per row.
	 */
	private static String[][] itemActions = { { "\u4e22\u5f03" }, { "\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03" },
			{ "\u88c5\u5907", "\u4e22\u5f03" } };
	/**
	 * Kept in step with itemActions: both have length 3, so a new row there needs a width here.
	 */
	private static int[] itemMenuWidths = { 151, 121, 130 };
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
	private int detailItem;
	private byte bumpDirection;
	private int rewardCoins;
	private String rewardTitle;
	private boolean bonusUnlocked;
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
	private byte animCount;
	private short[] itemData;
	private short[][] dropTable;
	private int bgmId;
	private int itemCount;
	private boolean showMoveHint;
	private boolean cancelRequested;
	private byte cursorSlot;
	private boolean firstBossShown;
	private boolean secondBossShown;
	private boolean thirdBossShown;
	private byte bossIntroIndex;
	private Image introBarImage;
	private Image introTitleImage;
	/**
	 * Static, so one flag serves every instance.
	 */
	public static boolean paused;
	private boolean eventShown;
	private int fillColor;
	private byte effectVolume;
	private int backgroundColor;
	private short[] cursorPos;
	private byte[] animSequence;
	private short mapX;
	private short mapY;
	private byte animIndex;
	private byte[] craftRecipe;
	private int requiredLevel;
	private String statusText;
	private byte phase;
	private String endingText;
	private byte loadStep;
	private boolean unlocked;
	private int craftCount;
	private int craftMax;
	private String rewardText;
	private int cashCount;
	private byte[] lotteryPrizes;
	private Image craftImage;
	private Image craftFrame;
	private Image craftIcon;
	private byte craftState;
	private String yesLabel;
	private String noLabel;
	public static int action;
	private static Actor[] effects2;
	private byte effectIndex;
	private int pendingSkillId;
	private boolean hasRareDrop;
	private long lastTickMillis;
	private long elapsedMillis;
	private long lastTickTime;
	private long elapsedMs;
	private Image[] scriptImages;
	private short[][] effectFrames;
	private short[][] scriptCode;
	private String[] scriptTexts;
	private byte[] scriptBytes;
	private short effectX;
	private short scriptTick;
	private boolean fadingOut;
	private boolean fadingIn;
	private int effectTimer;
	private short effectSpeed;
	private boolean flashing;
	private byte effectLayer;
	private byte effectAlpha;
	private byte scriptId;
	private int introBarX;
	private int introTitleX;
	private int introFrame;
	private SmsProduct[] products;

	static {
		short[][] iconRects = { { 0, 0, 12, 37, 210, 2 }, { 15, 0, 11, 12, 225, 2 }, { 13, 12, 15, 13, 223, 14 },
				{ 12, 25, 17, 12, 222, 27 } };
		// This is set once at class load and no constructor resets it, so its value carries over
		// from one Level to the next.
		action = -1;
		// The array is static while effectCount is per instance, so a new Level starts its count
		// at 0 over the same five shared slots. Slots hold null until filled.
		effects2 = new Actor[5];
	}

	/**
	 * Fills the fixed data tables. Fields not set here keep Java defaults (0, false, null). Of the
	 * lists, messages, shopList and storedItems stay null after construction.
	 */
	public Level() {
		byte[] flags = { 0, 0, 0, 0 };
		// Each row holds four exits of three values each; -1 marks a missing exit
		cellData = new byte[][] { { -1, -1, -1, 14, 22, 1, -1, -1, -1, -1, -1, -1 },
				{ 4, 1, 0, 12, 18, 2, -1, -1, -1, -1, -1, -1 }, { 27, 1, 1, -1, -1, -1, 1, 10, 3, -1, -1, -1 },
				{ -1, -1, -1, 4, 24, 6, 1, 3, 4, 28, 22, 2 }, { -1, -1, -1, 4, 30, 5, -1, -1, -1, 18, 6, 3 },
				{ 4, 1, 4, 5, 28, 13, -1, -1, -1, 16, 19, 6 }, { 20, 1, 3, 22, 30, 7, 1, 7, 5, -1, -1, -1 },
				{ 11, 1, 6, 6, 26, 10, -1, -1, -1, 26, 14, 8 }, { -1, -1, -1, 14, 30, 9, 1, 10, 7, -1, -1, -1 },
				{ 14, 1, 8, -1, -1, -1, 1, 6, 10, -1, -1, -1 }, { 8, 1, 7, -1, -1, -1, 1, 12, 11, 18, 3, 9 },
				{ -1, -1, -1, 7, 16, 12, -1, -1, -1, 16, 9, 10 }, { 14, 1, 11, -1, -1, -1, 1, 11, 16, 18, 23, 17 },
				{ 9, 1, 5, -1, -1, -1, 1, 19, 14, -1, -1, -1 }, { -1, -1, -1, 6, 22, 15, -1, -1, -1, 16, 12, 13 },
				{ 12, 1, 14, -1, -1, -1, -1, -1, -1, 16, 18, 16 }, { -1, -1, -1, -1, -1, -1, 1, 2, 15, 26, 5, 12 },
				{ -1, -1, -1, -1, -1, -1, 1, 8, 12, 26, 6, 18 }, { -1, -1, -1, -1, -1, -1, 1, 4, 17, 26, 22, 19 },
				{ -1, 1, -1, 17, 18, 20, 1, 8, 18, -1, -1, -1 }, { 11, 1, 19, -1, -1, -1, 1, 12, 21, -1, -1, -1 },
				{ -1, -1, -1, -1, -1, -1, 1, 8, 22, 31, 18, 20 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1, 18, 18, 21 } };
		// The four rows have unequal lengths (13, 11, 13 and 17 values), so a loop over a row must
		// use that row's own length. Each row starts with 1 and then alternates a value with 0.
		// Across the rows those values run 2 to 7, 8 to 12, 13 to 18 and 19 to 26.
		choiceTable = new byte[][] { { 1, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0 }, { 1, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0 },
				{ 1, 13, 0, 14, 0, 15, 0, 16, 0, 17, 0, 18, 0 },
				{ 1, 19, 0, 20, 0, 21, 0, 22, 0, 23, 0, 24, 0, 25, 0, 26, 0 } };
		mapId = 0;
		// Six ids, twice as many as the three warpPoints rows and the three warpUnlocked flags.
		levelExp = new byte[] { 18, 18, 22, 22, 20, 10 };
		// Each point holds three values. Indices into this table and into warpUnlocked must stay
		// within 0 to 2.
		spawnTable = new short[][] { { 8, 1, 8 }, { 13, 1, 8 }, { 17, 1, 8 } };
		claimed = new boolean[] { false, false, false };
		// Nine values, which split evenly into three groups of three, matching the three questDone
		// flags in count.
		bytes = new byte[] { 22, 2, 23, 22, 1, 24, 9, 7, 25 };
		flags2 = new boolean[] { false, false, false };
		// Seven groups of three whose first value counts 0 to 6, so a group starts at a multiple
		// of three, e.g. index 9 holds (3, 1, 1).
		monsterSpawnData = new short[] { 0, 1, 1, 1, 1, 1, 2, 1, 1, 3, 1, 1, 4, 1, 1, 5, 1, 1, 6, 1, 1 };
		// Seven groups of six values, with group k starting at index 6k. The second value of each
		// group counts 0 to 6, e.g. group 2 begins at 12 with (0, 2, 6, 9, 12, 12).
		monsterStates = new byte[] { 0, 0, 16, 4, 12, 12, 0, 1, 8, 20, 12, 12, 0, 2, 6, 9, 12, 12, 0, 3, 5, 14, 12, 12,
				0, 4, 25, 14, 12, 12, 0, 5, 24, 8, 12, 12, 0, 6, 23, 19, 0, 0 };
		labels = new String[] { "\u6751\u5b50\u7684\u5b89\u5168\u5c31\u5168\u9760\u4f60\u4e86!",
				"\u55e8\uff01\u51c6\u5907\u597d\u9886\u53d6\u65b0\u4efb\u52a1\u4e86\u4e48\uff1f",
				"\u8fd9\u91cc\u662f\u6b66\u5668\u94fa\u7684\u8bf4\uff0c\u4e13\u95e8\u4e3a\u60a8\u63d0\u4f9b\u5404\u79cd\u4f18\u8d28\u6b66\u5668\u3002\u60a8\u53ef\u4ee5\u9009\u62e9\u201c\u6253\u9020\u201d\uff0c\u4f7f\u7528\u6240\u9700\u7d20\u6750\u548c\u5c11\u91cf\u91d1\u94b1\u6253\u9020\u6b66\u5668\uff0c\u4e5f\u53ef\u4ee5\u9009\u62e9\u201c\u8d2d\u4e70\u201d\u5e76\u4f7f\u7528\u91d1\u5e01\u76f4\u63a5\u8d2d\u4e70\u7684\u8bf4\u3002",
				"\u8fd9\u91cc\u662f\u5854\u5854\u6751\u62e5\u6709\u6700\u5f3a\u6280\u672f\u7684\u9632\u5177\u94fa\u8036\uff0c\u6211\u4eec\u53ef\u4ee5\u4e3a\u60a8\u91cf\u8eab\u5b9a\u505a\u5404\u79cd\u4f18\u8d28\u9632\u5177\u3002\u6211\u4eec\u63a5\u53d7\u7d20\u6750\u8ba2\u5355\uff0c\u540c\u65f6\u4e5f\u6b22\u8fce\u4f7f\u7528\u91d1\u5e01\u76f4\u63a5\u8d2d\u4e70\u8036\u3002\u8fd9\u4e9b\u90fd\u662f\u9002\u5408\u60a8\u7684\u9632\u5177\u3002",
				"\u554a\u561e\uff1f\u6211\u8fd9\u91cc\u53ef\u4e0d\u662f\u6c34\u679c\u644a\u54e6\uff0c\u4f60\u60f3\u8981\u7684\u5404\u79cd\u56de\u590d\u9053\u5177\u3001\u836f\u54c1\u6211\u90fd\u5e94\u6709\u5c3d\u6709\uff0c\u4ef7\u683c\u4fbf\u5b9c\u91cf\u53c8\u8db3\uff01",
				"\u563f\uff01\u6211\u4e13\u95e8\u8d1f\u8d23\u4fee\u7406\u88c5\u5907\uff0c\u6ce8\u610f\u53f3\u4e0a\u89d2\u7684\u88c5\u5907\u72b6\u6001\uff0c\u5982\u679c\u53d8\u6210\u9ec4\u8272\u6216\u7ea2\u8272\u5c31\u4ee3\u8868\u60a8\u7684\u88c5\u5907\u9700\u8981\u4fee\u7406\u4e86\u3002",
				"", "",
				"\u6628\u5929\u2026\u8c22\u8c22\u4f60\u6551\u4e86\u6211\u2026\uff0c\u4ee5\u540e\uff0c\u4f60\u53ef\u4ee5\u968f\u65f6\u6765\u6211\u8fd9\u9886\u53d6\u4efb\u52a1\uff0c\u4efb\u52a1\u5b8c\u6210\u540e\u6211\u4f1a\u7ed9\u4f60\u62a5\u916c\u7684\u3002",
				"\u627e\u6751\u957f\u7684\u8bf4\uff1f\u4ed6\u5bb6\u5728\u6751\u4e2d\u7684\u571f\u5761\u4e0a\u7684\u8bf4\u3002\u5fd8\u4e86\u81ea\u6211\u4ecb\u7ecd\uff0c\u6211\u662f\u6b66\u5668\u5e97\u8001\u677f\uff0c\u8981\u662f\u60a8\u8d2d\u4e70\u6b66\u5668\u7684\u8bdd\u6211\u4f1a\u7ed9\u60a8\u4f18\u60e0\u54e6\uff01",
				"\u60a8\u5c31\u662f\u90a3\u4f4d\u730e\u4eba\u4e48\uff1f\u6211\u662f\u9632\u5177\u5e97\u8001\u677f\u8036\uff0c\u6751\u957f\u8bf4\u53ea\u6709\u60a8\u624d\u80fd\u6253\u8d25\u6751\u5b50\u5468\u56f4\u7684\u90a3\u4e9b\u91ce\u517d\uff0c\u73b0\u5728\u60a8\u7ec8\u4e8e\u6765\u4e86\u8036\uff01\u4ee5\u540e\u591a\u591a\u7167\u987e\u6211\u5e97\u7684\u751f\u610f\u8036\uff01",
				"\u554a\u561e\uff1f\u730e\u4eba\u9601\u4e0b\uff01\u6b22\u8fce\u5149\u4e34\u5c0f\u5e97\uff0c\u6211\u662f\u9053\u5177\u5c4b\u8001\u677f\uff0c\u4ee5\u540e\u9700\u8981\u4ec0\u4e48\u836f\u54c1\u8bf7\u5c3d\u7ba1\u6765\u3002",
				"\u563f\uff01\u6211\u662f\u4fee\u7406\u94fa\u8001\u677f\uff0c\u6751\u957f\u53eb\u6211\u8f6c\u544a\u4f60\uff0c\u6709\u7a7a\u5148\u53bb\u4ed6\u90a3\u4e00\u8d9f\u3002",
				"",
				"\u54e6\uff1f\u4f60\u6709\u5f69\u7968\u5440\uff0c\u6211\u53ef\u4ee5\u7ed9\u4f60\u5151\u5956\u54e6\uff01",
				"\u5854\u5854\u6751\u5468\u56f4\u9690\u85cf\u7740\u5f88\u591a\u79d8\u5883\uff0c\u636e\u8bf4\u90a3\u91cc\u57cb\u85cf\u7740\u7ec8\u6781\u6b66\u5668\u53ca\u73cd\u5947\u9053\u5177\uff0c\u4f46\u79d8\u5883\u4e0e\u4e16\u9694\u7edd\uff0c\u4ece\u6765\u6ca1\u6709\u4eba\u53bb\u8fc7\u90a3\u91cc\u3002\u6211\u53ef\u4ee5\u544a\u8bc9\u4f60\u79d8\u5883\u7684\u4f4d\u7f6e\uff0c\u4e5f\u8bb8\u4f60\u6709\u529e\u6cd5\u53ef\u4ee5\u5230\u8fbe\u90a3\u91cc\u3002",
				"\u4f60\u6765\u7684\u771f\u662f\u65f6\u5019\uff01\u6211\u6253\u9020\u51fa\u4e86\u4e00\u4ef6\u7279\u6b8a\u6b66\u5668\u7684\u8bf4\uff01\u5feb\u6765\u770b\u770b\u5427\uff0c\u53ea\u5356\u8fd9\u4e00\u6b21\u7684\u8bf4\uff01\u4e0d\u4e70\u540e\u6094\u54e6\uff01",
				"\u8036\uff01\u6211\u7814\u5236\u51fa\u4e86\u5168\u65b0\u7684\u9632\u5177\u5957\u88c5\uff01\u4f60\u8981\u4e0d\u8981\u770b\u770b\uff1f\u6211\u53ea\u5356\u8fd9\u4e00\u6b21\u54e6\uff01",
				"", "", "" };
		dialogBoxX = 160;
		dialogBoxY = 236;
		menuItems = new String[] { "\u9053\u5177\u80cc\u5305", "\u67e5\u770b\u88c5\u5907",
				"\u67e5\u770b\u5730\u56fe", "\u77ac\u95f4\u79fb\u52a8", "\u9053\u5177\u5408\u6210",
				"\u67e5\u770b\u4efb\u52a1", "\u4eba\u7269\u72b6\u6001" };
		equipIndices = new Vector<>();
		activeEffects = new Vector<>();
		buyList = new Vector<>();
		rewardMultipliers = new Vector<>();
		drawQueue = new Vector<>();
		buyMenu = new String[] { "\u8d2d\u4e70", "\u51fa\u552e" };
		altTextLines = new String[] { "\u8865\u7ed9\u9053\u5177", "\u6295\u63b7\u9053\u5177" };
		menuLabels = new String[] { "\u8d2d\u4e70", "\u6253\u9020" };
		String[] repairOptions = { "\u7cbe\u70bc", "\u4fee\u7406" };
		bodyLines = new String[] { "\u5356\u51fa\u88c5\u5907", "\u5356\u51fa\u9053\u5177" };
		// -1 lies outside the 27 points of mapPointCoords (indices 0 to 26), so it cannot match a
		// real point. Point i sits at indices 2i and 2i+1 of the 54 values, e.g. point 1 is (184,
		// 56).
		backgroundColor = -1;
		// x/y pairs of the points on the world map
		cursorPos = new short[] { 160, 12, 184, 56, 208, 100, 148, 88, 104, 64, 79, 108, 123, 132, 148, 176, 192,
				152, 216, 196, 172, 220, 112, 208, 136, 252, 56, 152, 12, 176, 32, 220, 76, 244, 196, 240, 256, 228,
				300, 252, 276, 296, 216, 284, 156, 296, 52, 43, 268, 68, 276, 180, 312, 308 };
		// Rises from 0 to 3 and falls back over seven steps, starting and ending on 0. blinkIndex
		// must stay within 0 to 6, and wrapping from the last entry to the first shows frame 0
		// twice in a row.
		animSequence = new byte[] { 0, 1, 2, 3, 2, 1, 0 };
		mapX = 18;
		mapY = 54;
		animIndex = 0;
		statusText = "";
		phase = 0;
		endingText = "";
		loadStep = 0;
		unlocked = false;
		// Ten frames with values 1 to 5. Frame 0 never appears in this sequence.
		lotteryPrizes = new byte[] { 1, 2, 3, 4, 5, 2, 3, 2, 3, 1 };
		yesLabel = null;
		noLabel = null;
		effectIndex = 0;
		// Nineteen products at indices 0 to 18. The first argument is always 1 or 2 in this table.
		products = new SmsProduct[] { new SmsProduct(1, "PAYCODE_PLACEHOLDER_01"),
				new SmsProduct(1, "PAYCODE_PLACEHOLDER_02"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_03"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_04"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_05"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_06"), new SmsProduct(1, "PAYCODE_PLACEHOLDER_07"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_08"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_09"),
				new SmsProduct(1, "PAYCODE_PLACEHOLDER_10"), new SmsProduct(1, "PAYCODE_PLACEHOLDER_11"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_12"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_13"),
				new SmsProduct(1, "PAYCODE_PLACEHOLDER_14"), new SmsProduct(1, "PAYCODE_PLACEHOLDER_15"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_16"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_17"),
				new SmsProduct(2, "PAYCODE_PLACEHOLDER_18"), new SmsProduct(2, "PAYCODE_PLACEHOLDER_19") };
	}
}

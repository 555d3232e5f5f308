package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.shop.PurchaseScreen;
import app.shop.item.SmsProduct;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Holds menu, shop, dialog, map and billing state. Static fields are shared by every instance, so
 * a second Level sees the sprites, images, thrownItems and action left by the first.
 */
public final class Level {
	private PurchaseScreen canvas;
	private String title = "";
	private int mode2;
	private int loadProgress;
	private int cameraX;
	private int cameraY;
	private int cameraTargetX;
	private int cameraTargetY;
	private byte cameraSpeedX;
	private byte cameraSpeedY;
	private byte pauseMenuIndex;
	private String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9",
			"\u8fd4\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f" };
	private byte pageIndex;
	private int offsetX;
	private int offsetY;
	private int mapRows;
	private int mapCols;
	private int tileWidth;
	private int tileHeight;
	private boolean[] hiddenLayers;
	private short[][][] mapLayers;
	private Image[] tileImages;
	private int[] layerTilesets;
	private byte[][] mapExits;
	private byte[][] choiceTable;
	private int mapId;
	private byte[] secretMapStarts;
	private short[][] spawnTable;
	private Item[] secretSearchPoints;
	private boolean[] claimed;
	private String itemName;
	private byte[] secretSearchPointData;
	private boolean[] flags2;
	public static Sprite[] monsterSprites;
	public static Sprite itemSprites;
	private static Sprite[] frameSprites;
	private static String[] uiAnimationFiles = { "pMenu.dat", "mapMini.dat" };
	private static Sprite[] weaponSprites;
	public static Sprite projectileSprite;
	public static Sprite impactSprite;
	private short[] monsterSpawnData;
	private byte[] monsterStates;
	private String[] npcLines;
	public static Image[] uiImages;
	/**
	 * Seventeen names. The first two share base names with uiAnimationFiles, and num0 to num5 sit
	 * consecutively at positions 3 to 8.
	 */
	private static String[] imageFiles = { "pMenu.png", "mapMini.png", "item.png", "num0.png", "num1.png", "num2.png",
			"num3.png", "num4.png", "num5.png", "pOther.png", "durable.png", "buffIcon.png", "itemThrow.png",
			"itemThrowEff.png", "fontEff.png", "pageArr.png", "door.png" };
	/**
	 * Each digit character sits at the index equal to its value, e.g. '7' is at 7, and the extra
	 * symbol is at 10. minusDigitChars and plusDigitChars follow the same layout, while digits stops
	 * at 9.
	 */
	private static String digitChars = "0123456789/";
	public static String minusDigitChars = "0123456789-";
	public static String plusDigitChars = "0123456789+";
	private static String digits = "0123456789";
	public static String effectFontChars = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
	private Hero player;
	private int pendingOffset;
	private Monster[] monsters;
	private Item[] searchPoints;
	private byte talkingNpcId;
	private byte hitIndex;
	private byte messageType;
	private boolean fieldReady;
	private byte cooldown;
	private String message;
	private boolean hasMessage;
	private boolean dialogOpen;
	private Vector dialogLines;
	private short dialogFrameY;
	private short dialogTextY;
	private int listStart;
	private int listRow;
	private int charRevealCount;
	private int listLength;
	private byte joyDir;
	private byte joyState;
	private byte keyHeld;
	private byte gameMenuIndex;
	private String[] menuItems;
	private byte questLevelIndex;
	private byte questChoiceIndex;
	private boolean confirmMode;
	private int defeatCount;
	private long questTimeLeft;
	private byte scrollTop;
	private byte shopRow;
	private byte listPage;
	private byte pageCount;
	private byte quantity;
	private byte maxQuantity;
	private boolean canAfford;
	private boolean confirmOpen;
	private Vector textLines;
	private Vector equipIndices;
	private Vector activeEffects;
	private Vector attackMultipliers;
	private Vector defenseMultipliers;
	private Vector boxStacks;
	private Vector drawQueue;
	private int[][] effectTimers;
	private byte actionMode;
	private byte choiceIndex;
	private String[] buyMenu;
	private String[] shopCategoryLabels;
	private boolean buyChosen;
	private byte smithMode;
	private String[] smithMenuLabels;
	private boolean actionDone;
	private boolean confirmDone;
	private boolean newItemEquipped;
	private boolean detailOpen;
	private int cursorSide;
	private String[] sellMenuLabels;
	private byte chestMenuIndex;
	private static String[] chestMenuLabels = { "\u66f4\u6362\u88c5\u5907", "\u7bb1\u5185\u5356\u51fa",
			"\u5b58\u653e\u7269\u54c1", "\u53d6\u51fa\u7269\u54c1", "\u4fdd\u5b58\u6e38\u620f" };
	private boolean saved;
	private byte sellCursor;
	private static String[] statLabels = { "\u7b49\u7ea7", "\u7ecf\u9a8c", "\u5347\u7ea7", "\u751f\u547d",
			"\u4f53\u529b", "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b" };
	private byte equipSlot;
	private boolean inSubMenu;
	private boolean swapListOpen;
	private byte cursorInPage;
	private int scrollOffset;
	private int costAmount;
	private byte heldCount;
	private boolean itemPopupOpen;
	private byte popupCursor;
	private byte popupKind;
	/**
	 * Three rows holding one, three and two actions. itemMenuTops has one entry per row.
	 */
	private static String[][] itemActions = { { "\u4e22\u5f03" }, { "\u4f7f\u7528", "\u88c5\u5907", "\u4e22\u5f03" },
			{ "\u88c5\u5907", "\u4e22\u5f03" } };
	/**
	 * Kept in step with itemActions: both have length 3, so a new row there needs a top here.
	 */
	private static int[] itemMenuTops = { 151, 121, 130 };
	private boolean showThrowables;
	private byte bagMode;
	private byte bagRow;
	private int boxRow;
	private boolean canSell;
	private byte craftCursor;
	private boolean craftDone;
	private int firstMaterialPos;
	private int secondMaterialPos;
	private boolean craftSucceeded;
	private int craftResultIndex;
	private int detailItem;
	private byte bumpDirection;
	private int rewardCoins;
	private String rewardTitle;
	private boolean questLevelOpened;
	private int[][] itemShopData;
	private int[][] materialTable;
	private int[][] throwItemTable;
	private int[][] fusionRecipes;
	private int[][] equipTable;
	private int[][] weaponTable2;
	private int[][] armorSetTable;
	private int[][] armorCraftData;
	private int[][] mapNpcs;
	private int[][] weaponCraftData;
	private int[][] mapTraps;
	private int[][] skillLists;
	private int[][] skillTable;
	private int[][] monsterTypeTable;
	private int[][] itemSlots;
	private String[] itemNames;
	private short[] questData;
	private short[] questTarget;
	private short[] mapUnlocked;
	private short[][] mapSpawns;
	private byte searchItemCount;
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
	private byte fadeBandHeight;
	private int overlayColor;
	private short[] mapPointCoords;
	private byte[] animSequence;
	private short mapX;
	private short mapY;
	private byte animIndex;
	private byte[] shopGearIds;
	private int requiredLevel;
	private String statusText;
	private byte phase;
	private String endingText;
	private byte loadStep;
	private boolean unlocked;
	private int helpPage;
	private int helpPageCount;
	private String rewardText;
	private int cashCount;
	private byte[] lotteryPrizes;
	private Image portraitImage0;
	private Image portraitImage1;
	private Image portraitImage2;
	private byte portraitId;
	private String yesLabel;
	private String noLabel;
	public static int action;
	private static Actor[] thrownItems;
	private byte thrownItemIndex;
	private int pendingStunTicks;
	private boolean pendingCritical;
	private long questTickMillis;
	private long questElapsedMillis;
	private long effectTickMillis;
	private long effectElapsedMillis;
	private Image[] scriptImages;
	private short[][] scriptImageStates;
	private short[][] scriptCode;
	private String[] scriptTexts;
	private byte[] scriptPortraitIds;
	private short scriptRow;
	private short scriptTick;
	private boolean fadingOut;
	private boolean fadingIn;
	private int sceneFadeColor;
	private short sceneFadeAlpha;
	private boolean flashing;
	private byte flashFrame;
	private byte flashesLeft;
	private byte scriptId;
	private int introBarX;
	private int introTitleX;
	private int introFrame;
	private SmsProduct[] products;

	static {
		// This is set once at class load and no constructor resets it, so its value carries over
		// from one Level to the next.
		action = -1;
		// The array is static while thrownItemIndex is per instance, so a new Level starts its count
		// at 0 over the same five shared slots. Slots hold null until filled.
		thrownItems = new Actor[5];
	}

	/**
	 * Fills the fixed data tables. Fields not set here keep Java defaults (0, false, null). Of the
	 * lists, dialogLines, textLines and boxStacks stay null after construction.
	 */
	public Level() {
		// Each row holds four exits of three values each; -1 marks a missing exit
		mapExits = new byte[][] { { -1, -1, -1, 14, 22, 1, -1, -1, -1, -1, -1, -1 },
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
		// Three column, row pairs, as many as the three spawnTable rows and the three claimed flags.
		secretMapStarts = new byte[] { 18, 18, 22, 22, 20, 10 };
		// Each point holds three values. Indices into this table and into claimed must stay
		// within 0 to 2.
		spawnTable = new short[][] { { 8, 1, 8 }, { 13, 1, 8 }, { 17, 1, 8 } };
		claimed = new boolean[] { false, false, false };
		// Nine values, which split evenly into three groups of three, matching the three flags2
		// flags in count.
		secretSearchPointData = new byte[] { 22, 2, 23, 22, 1, 24, 9, 7, 25 };
		flags2 = new boolean[] { false, false, false };
		// Seven groups of three whose first value counts 0 to 6, so a group starts at a multiple
		// of three, e.g. index 9 holds (3, 1, 1).
		monsterSpawnData = new short[] { 0, 1, 1, 1, 1, 1, 2, 1, 1, 3, 1, 1, 4, 1, 1, 5, 1, 1, 6, 1, 1 };
		// Seven groups of six values, with group k starting at index 6k. The second value of each
		// group counts 0 to 6, e.g. group 2 begins at 12 with (0, 2, 6, 9, 12, 12).
		monsterStates = new byte[] { 0, 0, 16, 4, 12, 12, 0, 1, 8, 20, 12, 12, 0, 2, 6, 9, 12, 12, 0, 3, 5, 14, 12, 12,
				0, 4, 25, 14, 12, 12, 0, 5, 24, 8, 12, 12, 0, 6, 23, 19, 0, 0 };
		npcLines = new String[] { "\u6751\u5b50\u7684\u5b89\u5168\u5c31\u5168\u9760\u4f60\u4e86!",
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
		dialogFrameY = 160;
		dialogTextY = 236;
		menuItems = new String[] { "\u9053\u5177\u80cc\u5305", "\u67e5\u770b\u88c5\u5907",
				"\u67e5\u770b\u5730\u56fe", "\u77ac\u95f4\u79fb\u52a8", "\u9053\u5177\u5408\u6210",
				"\u67e5\u770b\u4efb\u52a1", "\u4eba\u7269\u72b6\u6001" };
		equipIndices = new Vector<>();
		activeEffects = new Vector<>();
		attackMultipliers = new Vector<>();
		defenseMultipliers = new Vector<>();
		drawQueue = new Vector<>();
		buyMenu = new String[] { "\u8d2d\u4e70", "\u51fa\u552e" };
		shopCategoryLabels = new String[] { "\u8865\u7ed9\u9053\u5177", "\u6295\u63b7\u9053\u5177" };
		smithMenuLabels = new String[] { "\u8d2d\u4e70", "\u6253\u9020" };
		sellMenuLabels = new String[] { "\u5356\u51fa\u88c5\u5907", "\u5356\u51fa\u9053\u5177" };
		// -1 draws no overlay.
		overlayColor = -1;
		// x/y pairs of the 27 points on the world map (indices 0 to 26). Point i sits at indices
		// 2i and 2i+1 of the 54 values, e.g. point 1 is (184, 56).
		mapPointCoords = new short[] { 160, 12, 184, 56, 208, 100, 148, 88, 104, 64, 79, 108, 123, 132, 148, 176, 192,
				152, 216, 196, 172, 220, 112, 208, 136, 252, 56, 152, 12, 176, 32, 220, 76, 244, 196, 240, 256, 228,
				300, 252, 276, 296, 216, 284, 156, 296, 52, 43, 268, 68, 276, 180, 312, 308 };
		// Rises from 0 to 3 and falls back over seven steps, starting and ending on 0. animIndex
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
		thrownItemIndex = 0;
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

    /**
     * Routes one input event by mode2. i feeds every menu and one-shot action; j is read only in
     * mode 1, for movement and the 512 bit. Modes with no case ignore input.
     */
    public final void keyPressed(int tappedKeys, int heldKeys) {
        try {
            switch (mode2) {

            case 1:
                if (messageType == -1) {
                    if (!dialogOpen) {
                        // action -1 means no prompt is open. Any other value is a prompt, handled
                        // further down only once cooldown has run out.
                        if (action == -1) {
                            if ((keyMask(tappedKeys) & 32) != 0) {
                                // A stats[14] of 48 blocks the menu; the bag's use action checks
                                // the same value.
                                if (player.stats[14] != 48) {
                                    openGameMenu();
                                }
                            } else if ((keyMask(tappedKeys) & 64) != 0) {
                                pauseIfRunning();
                            } else if ((tappedKeys & 1) != 0) {
                                openBackpack((byte) 2);
                            } else if ((tappedKeys & 128) != 0) {
                                // Quick use needs no running script, a map other than 0, and an
                                // entry picked earlier through the "装备" popup choice, which stores
                                // the bag index in player.quickSlot.
                                if ((scriptCode == null) && (mapId != 0)) {
                                    if (player.quickSlot != -1) {
                                        if (isFreeState()) {
                                            int itemId = Integer.parseInt(player.hitTexts.elementAt(player.quickSlot).toString());
                                            if (itemId < 200) {
                                                useItem(itemId);
                                            } else {
                                                // Ids of 200 and above start an Actor, placed at the
                                                // player with the player's facing, from throwItemTable
                                                // row id - 200 (fields 5 to 7). Lower ids go through
                                                // useItem instead.
                                                player.stats[14] = 8;
                                                itemId -= 200;
                                                // thrownItems is used as a ring: thrownItemIndex wraps to 0
                                                // after the last slot, and the slot's previous Actor
                                                // is replaced.
                                                thrownItems[thrownItemIndex] = new Actor();
                                                thrownItems[thrownItemIndex].slots[0] = itemId;
                                                thrownItems[thrownItemIndex].slots[1] = thrownItems[thrownItemIndex].x = player.stats[0];
                                                thrownItems[thrownItemIndex].slots[2] = thrownItems[thrownItemIndex].y = player.stats[1];
                                                thrownItems[thrownItemIndex].slots[3] = 6;
                                                thrownItems[thrownItemIndex].slots[4] = 16;
                                                thrownItems[thrownItemIndex].slots[5] = player.stats[13];
                                                thrownItems[thrownItemIndex].slots[6] = throwItemTable[itemId][5];
                                                thrownItems[thrownItemIndex].slots[7] = throwItemTable[itemId][6];
                                                thrownItems[thrownItemIndex].slots[8] = throwItemTable[itemId][7];
                                                thrownItems[thrownItemIndex].inFlight = true;
                                                thrownItemIndex++;
                                                if (thrownItemIndex >= thrownItems.length) {
                                                    thrownItemIndex = 0;
                                                }
                                            }
                                            // The entry at player.quickSlot is parsed again here,
                                            // after the use, and adjusted by 1 with the same call
                                            // the discard path uses with the chosen quantity.
                                            adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(player.quickSlot).toString()), 1);
                                        }
                                    }
                                }
                            } else if ((heldKeys & 512) != 0) {
                                if ((scriptCode == null) && (mapId != 0)) {
                                    if (isFreeState()) {
                                        // Every pending entry is checked. Each one that qualifies
                                        // overwrites stats[14] and calls rollSkills(1), so the
                                        // last qualifying entry decides the final stats[14].
                                        for (int k = 0; k < player.gearSkillIds.size(); k++) {
                                            int bulletId = Integer.parseInt(player.gearSkillIds.elementAt(k).toString());
                                            // A field 3 value of -1 skips the entry. A value of 0
                                            // or more is used directly. Any value below -1 falls
                                            // back to the equipped item's speed.
                                            if (skillTable[bulletId][3] != -1) {
                                                if (player.stats[4] >= skillTable[bulletId][10]) {
                                                    if (skillTable[bulletId][3] > -1) {
                                                        player.stats[14] = skillTable[bulletId][3];
                                                    } else {
                                                        player.stats[14] = getItemSpeed(player.slots[0]);
                                                    }
                                                    rollSkills(1);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ((keyMask(heldKeys) & 4) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    // Movement counts idle ticks only away from map 0; on map 0
                                    // the counter is cleared instead.
                                    if (mapId != 0) {
                                        player.walkSteps++;
                                    } else {
                                        player.walkSteps = 0;
                                    }
                                    // Facing codes match the check near the monster test: 0 is
                                    // toward lower y, 1 toward higher y, 2 toward lower x, 3
                                    // toward higher x.
                                    player.stats[13] = 0;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(heldKeys) & 8) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.walkSteps++;
                                    } else {
                                        player.walkSteps = 0;
                                    }
                                    player.stats[13] = 1;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(heldKeys) & 1) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.walkSteps++;
                                    } else {
                                        player.walkSteps = 0;
                                    }
                                    player.stats[13] = 2;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(heldKeys) & 2) != 0) {
                                if ((scriptCode == null) && (isFreeState())) {
                                    if (mapId != 0) {
                                        player.walkSteps++;
                                    } else {
                                        player.walkSteps = 0;
                                    }
                                    player.stats[13] = 3;
                                    player.stats[14] = 1;
                                }
                            } else if ((keyMask(tappedKeys) & 16) != 0) {
                                if (scriptCode == null) {
                                    if (mapId == 0) {
                                        talkingNpcId = -1;
                                        // Of the alive monsters within 20 + 20 units, the last one
                                        // in array order sets talkingNpcId.
                                        for (int k = 0; k < monsters.length; k++) {
                                            if ((monsters[k].alive) && (circlesIntersect(player.stats[0], player.stats[1], 20, monsters[k].props[2], monsters[k].props[3], 20))) {
                                                talkingNpcId = monsters[k].id;
                                            }
                                        }
                                        if (talkingNpcId != -1) {
                                            int found = 0;
                                            // This loop looks the monster up by id, so when two
                                            // monsters share an id, the later one in the array is
                                            // used for the facing check.
                                            for (int k = 0; k < monsters.length; k++) {
                                                if (monsters[k].id == talkingNpcId) {
                                                    found = k;
                                                }
                                            }
                                            // the player has to face the monster
                                            if (((monsters[found].props[2] < player.stats[0]) && (player.stats[13] == 2)) || ((monsters[found].props[2] > player.stats[0]) && (player.stats[13] == 3)) || ((monsters[found].props[3] < player.stats[1]) && (player.stats[13] == 0)) || ((monsters[found].props[3] > player.stats[1]) && (player.stats[13] == 1))) {
                                                // Monster id 1 sets portraitId 1 and any other id
                                                // sets 3; messageType 1 then takes over input.
                                                if (talkingNpcId == 1) {
                                                    portraitId = 1;
                                                } else {
                                                    portraitId = 3;
                                                }
                                                messageType = 1;
                                            }
                                        }
                                    } else if (isFreeState()) {
                                        hitIndex = -1;
                                        if (searchPoints != null) {
                                            for (int k = 0; k < searchPoints.length; k++) {
                                                if ((searchPoints[k].alive) && (searchPoints[k].props[4] == 0)) {
                                                    if (circlesIntersect(player.stats[0], player.stats[1], 10, searchPoints[k].props[1] + tileWidth / 2, searchPoints[k].props[2] + tileHeight / 2, 10)) {
                                                        hitIndex = (byte) k;
                                                    }
                                                }
                                            }
                                            // This break leaves the whole switch, not just the
                                            // loop, so a successful roll here skips the
                                            // secretSearchPoints scan and the attack update below.
                                            if ((hitIndex != -1) && (rollReward(hitIndex))) {
                                                searchPoints[hitIndex].props[4] = 1;
                                                break;
                                            }
                                        }
                                        // hitIndex is not reset before this second scan, so a
                                        // value left by the first scan stays unless an
                                        // intersecting sprite here replaces it. Null slots are
                                        // allowed in secretSearchPoints, unlike searchPoints.
                                        if (secretSearchPoints != null) {
                                            for (int k = 0; k < secretSearchPoints.length; k++) {
                                                if (secretSearchPoints[k] != null) {
                                                    if ((secretSearchPoints[k].alive) && (secretSearchPoints[k].props[4] == 0)) {
                                                        if (circlesIntersect(player.stats[0], player.stats[1], 10, secretSearchPoints[k].props[1] + tileWidth / 2, secretSearchPoints[k].props[2] + tileHeight / 2, 10)) {
                                                            hitIndex = (byte) k;
                                                        }
                                                    }
                                                }
                                            }
                                            // Same switch-level break as above: a successful roll
                                            // skips the attack-speed update that follows.
                                            if ((hitIndex != -1) && (rollReward(hitIndex))) {
                                                secretSearchPoints[hitIndex].props[4] = 1;
                                                break;
                                            }
                                        }
                                        // attackCount counts only the switch into the weapon's
                                        // speed state. Pressing again while already in that state
                                        // doesn't count.
                                        if (player.stats[14] != getItemSpeed(player.slots[0])) {
                                            player.attackCount++;
                                        }
                                        player.stats[14] = getItemSpeed(player.slots[0]);
                                    }
                                }
                            }
                        } else if (cooldown <= 0) {
                            if ((keyMask(tappedKeys) & 32) != 0) {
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
                                    if (!player.questCompleted) {
                                        player.questCompleted = true;
                                        // The boss reward pair is added only the first time
                                        // player.questCompleted is set.
                                        if (questData[0] == 1) {
                                            adjustEntryCount(player.hitTexts, questTarget[0] + 100, questTarget[1]);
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
                                        start(34);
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
                            } else if ((keyMask(tappedKeys) & 64) != 0) {
                                if (action == 7) {
                                    action = 4;
                                    yesLabel = "确定";
                                    noLabel = null;
                                } else if ((action != 0) && (action != 2) && (action != 4) && (action != 5) && (action != 10)) {
                                    if (action == 6) {
                                        player.returnDeclined = true;
                                    }
                                    action = -1;
                                }
                            }
                        }
                    } else if ((keyMask(tappedKeys) & 16) != 0) {
                        // The first press shows every row of the current page in full. The next
                        // press moves four lines on, or closes the box after the last page.
                        if (listRow < listLength) {
                            listRow = listLength;
                            // listRow counts from 1, so the line shown last is at listStart +
                            // listRow - 1.
                            charRevealCount = dialogLines.elementAt(listStart + listRow - 1).toString().length();
                        } else if (listRow == listLength) {
                            if (charRevealCount < dialogLines.elementAt(listStart + listRow - 1).toString().length()) {
                                charRevealCount = dialogLines.elementAt(listStart + listRow - 1).toString().length();
                            } else {
                                if (listStart < dialogLines.size() - 4) {
                                    listStart += 4;
                                    // When fewer than four lines remain, the last page shows size
                                    // % 4 lines. With 10 lines and listStart 8 that is 2. A count
                                    // that divides by 4 never reaches this case, because the
                                    // branch needs more than four lines left.
                                    listLength = listStart + 4 > dialogLines.size() ? dialogLines.size() % 4 : 4;
                                    charRevealCount = 1;
                                    listRow = 1;
                                } else {
                                    dialogOpen = false;
                                    dialogFrameY = 160;
                                    dialogTextY = 236;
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
                if ((keyMask(tappedKeys) & 64) != 0) {
                    mode2 = 1;
                } else if ((keyMask(tappedKeys) & 4) != 0) {
                    gameMenuIndex--;
                    if (gameMenuIndex < 0) {
                        gameMenuIndex = (byte) (menuItems.length - 1);
                    }
                } else if ((keyMask(tappedKeys) & 8) != 0) {
                    gameMenuIndex++;
                    if (gameMenuIndex > (menuItems.length - 1)) {
                        gameMenuIndex = 0;
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    if (gameMenuIndex == 0) {
                        openBackpack((byte) 0);
                    } else {
                        if (gameMenuIndex == 1) {
                            inSubMenu = false;
                            openEquipment();
                        } else {
                            if (gameMenuIndex == 2) {
                                if (!player.inTutorial) {
                                    title = "地图";
                                    mapX = 18;
                                    mapY = 54;
                                    // mapPointCoords holds an x, y pair per map, so map m reads index m
                                    // << 1 and (m << 1) + 1. The +30 and +70 are offsets added
                                    // before setCamera.
                                    setCamera(mapPointCoords[mapId << 1] + 30, mapPointCoords[(mapId << 1) + 1] + 70, true);
                                    mode2 = 5;
                                }
                            } else {
                                if (gameMenuIndex == 3) {
                                    if ((mapId != 0) && (!player.inTutorial)) {
                                        title = "瞬间移动";
                                        mapX = 18;
                                        mapY = 54;
                                        cursorSlot = nextMapIndex(mapId);
                                        setCamera(mapPointCoords[cursorSlot << 1] + 30, mapPointCoords[(cursorSlot << 1) + 1] + 70, true);
                                        if (player.moveDir > 0) {
                                            textLines = Renderer.wrapText(itemNames[496], 190, GameCanvas.font);
                                            showMoveHint = true;
                                            cancelRequested = false;
                                        } else {
                                            textLines = Renderer.wrapText(itemNames[497], 190, GameCanvas.font);
                                            showMoveHint = false;
                                            cancelRequested = true;
                                        }
                                        Renderer.resetWrap();
                                        mode2 = 32;
                                    }
                                } else {
                                    if (gameMenuIndex == 4) {
                                        title = "合成";
                                        mode2 = 6;
                                        craftCursor = 0;
                                        craftDone = false;
                                        firstMaterialPos = -1;
                                        secondMaterialPos = -1;
                                        craftResultIndex = -1;
                                    } else {
                                        if (gameMenuIndex == 5) {
                                            title = "任务";
                                            mode2 = 7;
                                            if (player.state == -1) {
                                                questData = null;
                                            } else {
                                                scrollOffset = 0;
                                                loadQuest(player.state, false);
                                                textLines = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                                            }
                                        } else {
                                            if (gameMenuIndex == 6) {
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
                if (!itemPopupOpen) {
                    if ((bagMode != 0) && (bagMode != 2)) {
                        if ((bagMode != 1) && (bagMode != 4)) {
                            if (bagMode == 3) {
                                if ((keyMask(tappedKeys) & 64) == 0) {
                                    // Five entries per page, and the shift by one doubles the
                                    // entry number to reach the id position. Page 2, column 3
                                    // gives (10 + 3) << 1 = 26: the id is at 26 and the count at
                                    // 27.
                                    int slot = (listPage * 5 + bagRow) << 1;
                                    if ((((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) && (slot < player.hitTexts.size())) {
                                        int itemId = Integer.parseInt(player.hitTexts.elementAt(slot).toString());
                                        // Only ids 100 to 199 can be picked as ingredients; any
                                        // other entry ignores the key.
                                        if ((itemId >= 100) && (itemId < 200)) {
                                            if (craftCursor == 0) {
                                                // The same bag slot can't be picked for both
                                                // ingredients. The break leaves the picker open
                                                // without changing either choice.
                                                if (secondMaterialPos == slot) {
                                                    break;
                                                }
                                                firstMaterialPos = slot;
                                            } else {
                                                if (firstMaterialPos == slot) {
                                                    break;
                                                }
                                                secondMaterialPos = slot;
                                            }
                                            title = "合成";
                                            mode2 = 6;
                                        }
                                    }
                                } else {
                                    title = "合成";
                                    mode2 = 6;
                                }
                            }
                        } else if (actionMode == -1) {
                            if (((keyMask(tappedKeys) & 32) == 0) && ((keyMask(tappedKeys) & 16) == 0)) {
                                if ((keyMask(tappedKeys) & 64) != 0) {
                                    if (bagMode == 4) {
                                        mode2 = 19;
                                    } else {
                                        mode2 = 14;
                                    }
                                }
                            } else if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                if (bagMode == 4) {
                                    int slot = (listPage * 5 + bagRow) << 1;
                                    // Storing always moves the whole stack: it merges into an
                                    // existing box entry or appends a new pair, then drops both
                                    // elements of the bag pair.
                                    if (player.storage.contains(player.hitTexts.elementAt(slot))) {
                                        int stored = player.storage.indexOf(player.hitTexts.elementAt(slot));
                                        int storedCount = Integer.parseInt(player.storage.elementAt(stored + 1).toString());
                                        int addedCount = Integer.parseInt(player.hitTexts.elementAt(slot + 1).toString());
                                        // Both counts carry the 1000 offset, so one offset is
                                        // taken off when merging. "1005" stored plus "1003" moved
                                        // gives "1008", which is 8 items.
                                        player.storage.setElementAt(String.valueOf(storedCount + addedCount - 1000), stored + 1);
                                        // shiftSelection runs before the two removals, while the
                                        // slot still holds the entry being removed.
                                        shiftSelection(slot);
                                        // The second removal hits the count, which has moved down
                                        // into the id's index.
                                        player.hitTexts.removeElementAt(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                            textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                        } else {
                                            textLines = null;
                                        }
                                    } else {
                                        player.storage.addElement(player.hitTexts.elementAt(slot));
                                        player.storage.addElement(player.hitTexts.elementAt(slot + 1));
                                        shiftSelection(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        player.hitTexts.removeElementAt(slot);
                                        if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                            textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                        } else {
                                            textLines = null;
                                        }
                                    }
                                    // For bagMode 4 the confirmation opens right after the move;
                                    // the 64 bit can't close it (see below), and the confirm bits
                                    // just reset the state without selling.
                                    confirmOpen = true;
                                }
                                actionMode = 0;
                            }
                        } else if (!confirmOpen) {
                            if ((keyMask(tappedKeys) & 4) != 0) {
                                quantity++;
                                // The quantity to sell is capped at the count held in that slot,
                                // with the offset removed.
                                if (quantity > (Integer.parseInt(player.hitTexts.elementAt(((listPage * 5 + bagRow) << 1) + 1).toString()) - 1000)) {
                                    quantity = (byte) (Integer.parseInt(player.hitTexts.elementAt(((listPage * 5 + bagRow) << 1) + 1).toString()) - 1000);
                                }
                            } else if ((keyMask(tappedKeys) & 8) != 0) {
                                quantity--;
                                if (quantity < 1) {
                                    quantity = 1;
                                }
                            } else if ((keyMask(tappedKeys) & 64) != 0) {
                                actionMode = -1;
                                quantity = 1;
                            } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                                confirmOpen = true;
                            }
                        } else if (((keyMask(tappedKeys) & 32) == 0) && ((keyMask(tappedKeys) & 16) == 0)) {
                            // Only selling (not bagMode 4) lets the 64 bit step back from the
                            // confirmation.
                            if (((keyMask(tappedKeys) & 64) != 0) && (bagMode != 4)) {
                                confirmOpen = false;
                            }
                        } else {
                            if (bagMode != 4) {
                                Vector bag = player.hitTexts;
                                // As long as item ids stay below 1000, a stored count (at least
                                // "1001") never equals an id string, so indexOf always lands on an
                                // id position.
                                int entry = bag.indexOf(bag.elementAt((listPage * 5 + bagRow) << 1));
                                int itemId = Integer.parseInt(bag.elementAt(entry).toString());
                                int owned = Integer.parseInt(bag.elementAt(entry + 1).toString()) - 1000;
                                if (itemId < 100) {
                                    // Consumables and armor sell for half price, and weapons for
                                    // the full table price. The halving happens per unit before
                                    // multiplying: a price of 15 sold three at a time gives 15 / 2
                                    // * 3 = 21, not 22.
                                    player.stats[16] += itemShopData[itemId][2] / 2 * quantity;
                                } else if (itemId < 200) {
                                    player.stats[16] += materialTable[itemId - 100][2] * quantity;
                                } else {
                                    player.stats[16] += throwItemTable[itemId - 200][2] / 2 * quantity;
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
                                if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                    textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            }
                            confirmOpen = false;
                            actionMode = -1;
                            quantity = 1;
                        }
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        if (bagMode == 0) {
                            openGameMenu();
                        } else {
                            mode2 = 1;
                        }
                    } else if ((((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) && (((listPage * 5 + bagRow) << 1) < player.hitTexts.size())) {
                        // popupKind picks the action row in itemActions: ids below 100 get 使用, 装备
                        // and 丢弃; 100 to 199 only 丢弃; 200 and above 装备 and 丢弃.
                        itemPopupOpen = true;
                        popupCursor = 0;
                        int itemId = Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString());
                        if (itemId < 100) {
                            popupKind = 1;
                        } else if (itemId < 200) {
                            popupKind = 0;
                        } else {
                            popupKind = 2;
                        }
                    }
                    // This navigation runs for every bagMode while no quantity prompt is open,
                    // including right after the popup was opened above; its bits don't overlap the
                    // confirm bits.
                    if (actionMode == -1) {
                        if ((keyMask(tappedKeys) & 4) != 0) {
                            bagRow--;
                            if (bagRow < 0) {
                                bagRow = 4;
                            }
                            if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                textLines = null;
                            }
                        } else if ((keyMask(tappedKeys) & 8) != 0) {
                            bagRow++;
                            if (bagRow > 4) {
                                bagRow = 0;
                            }
                            if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                textLines = null;
                            }
                        } else if ((keyMask(tappedKeys) & 1) != 0) {
                            listPage--;
                            if (listPage < 0) {
                                // The bag has stats[17] pages of five entries, and the page index
                                // wraps across that count.
                                listPage = (byte) (player.stats[17] - 1);
                            }
                            scrollTop = (byte) (listPage * 5);
                            bagRow = 0;
                            if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                textLines = null;
                            }
                        } else if ((keyMask(tappedKeys) & 2) != 0) {
                            listPage++;
                            if (listPage > (player.stats[17] - 1)) {
                                listPage = 0;
                            }
                            scrollTop = (byte) (listPage * 5);
                            bagRow = 0;
                            if (((listPage * 5 + bagRow) << 1) < player.hitTexts.size()) {
                                textLines = buildItemTooltip(-1, 0, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                            } else {
                                textLines = null;
                            }
                        } else {
                            scrollList(tappedKeys, textLines, 4);
                        }
                    }
                } else if (actionMode == -1) {
                    if ((keyMask(tappedKeys) & 4) != 0) {
                        popupCursor--;
                        if (popupCursor < 0) {
                            popupCursor = (byte) (itemActions[popupKind].length - 1);
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        popupCursor++;
                        if (popupCursor > (itemActions[popupKind].length - 1)) {
                            popupCursor = 0;
                        }
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        itemPopupOpen = false;
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // The action is chosen by comparing label text, so the labels in
                        // itemActions must match these literals exactly.
                        if (itemActions[popupKind][popupCursor].equals("使用")) {
                            if ((mapId != 0) && (player.stats[14] != 48)) {
                                mode2 = 1;
                                useItem(Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()));
                                adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), 1);
                            }
                        } else if (itemActions[popupKind][popupCursor].equals("装备")) {
                            mode2 = 1;
                            player.quickSlot = (listPage * 5 + bagRow) << 1;
                        } else {
                            actionMode = 1;
                        }
                    }
                } else if (!confirmOpen) {
                    if ((keyMask(tappedKeys) & 4) != 0) {
                        quantity++;
                        if (quantity > (Integer.parseInt(player.hitTexts.elementAt(((listPage * 5 + bagRow) << 1) + 1).toString()) - 1000)) {
                            quantity = (byte) (Integer.parseInt(player.hitTexts.elementAt(((listPage * 5 + bagRow) << 1) + 1).toString()) - 1000);
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = 1;
                        }
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        actionMode = -1;
                        quantity = 1;
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        confirmOpen = true;
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt((listPage * 5 + bagRow) << 1).toString()), quantity);
                    confirmOpen = false;
                    actionMode = -1;
                    itemPopupOpen = false;
                    quantity = 1;
                } else if ((keyMask(tappedKeys) & 64) != 0) {
                    confirmOpen = false;
                }
                break;
            case 4:
                handleEquipmentKeys(tappedKeys, heldKeys);
                break;
            case 5:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    openGameMenu();
                }
                break;
            case 6:
                if (!craftDone) {
                    if (cooldown <= 0) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            openGameMenu();
                        } else if ((keyMask(tappedKeys) & 4) != 0) {
                            craftCursor--;
                            if (craftCursor < 0) {
                                craftCursor = 2;
                            }
                        } else if ((keyMask(tappedKeys) & 8) != 0) {
                            craftCursor++;
                            if (craftCursor > 2) {
                                craftCursor = 0;
                            }
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            if (craftCursor < 2) {
                                openBackpack((byte) 3);
                            } else if ((firstMaterialPos != -1) && (secondMaterialPos != -1)) {
                                // getCraftResult takes both ingredients as weapon indexes (id -
                                // 100). A result of -1 means the combination yields nothing; any
                                // other value is used as an itemShopData row for the name below.
                                craftResultIndex = getCraftResult(Integer.parseInt(player.hitTexts.elementAt(firstMaterialPos).toString()) - 100, Integer.parseInt(player.hitTexts.elementAt(secondMaterialPos).toString()) - 100);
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
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(firstMaterialPos).toString()), 1);
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(secondMaterialPos).toString()), 1);
                                } else {
                                    craftSucceeded = true;
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(firstMaterialPos).toString()), 1);
                                    adjustEntryCount(player.hitTexts, Integer.parseInt(player.hitTexts.elementAt(secondMaterialPos).toString()), 1);
                                    addItem(craftResultIndex, 1, null);
                                }
                                firstMaterialPos = -1;
                                secondMaterialPos = -1;
                                craftDone = true;
                            }
                        }
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    craftDone = false;
                    craftCursor = 0;
                    firstMaterialPos = -1;
                    secondMaterialPos = -1;
                    craftResultIndex = -1;
                }
                break;
            case 7:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    openGameMenu();
                } else {
                    scrollList(tappedKeys, textLines, 4);
                }
                break;
            case 8:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    mode2 = 1;
                } else if ((keyMask(tappedKeys) & 4) != 0) {
                    questLevelIndex--;
                    if (questLevelIndex < 0) {
                        questLevelIndex = 0;
                    }
                } else if ((keyMask(tappedKeys) & 8) != 0) {
                    // questLevelIndex only moves forward into a row whose flag is 1, and it never
                    // wraps; moving back clamps at 0.
                    if ((questLevelIndex < (choiceTable.length - 1)) && (choiceTable[questLevelIndex + 1][0] == 1)) {
                        questLevelIndex++;
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    title = "任务选择";
                    mode2 = 13;
                    questChoiceIndex = 0;
                    scrollOffset = 0;
                    loadQuest(choiceTable[questLevelIndex][1 + (questChoiceIndex << 1)], false);
                    textLines = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                    confirmMode = false;
                }
                break;
            case 9:
                handleWeaponShopKeys(tappedKeys, heldKeys);
                break;
            case 10:
                handleArmorShopKeys(tappedKeys, heldKeys);
                break;
            case 11:
                if (actionMode == -1) {
                    if (cooldown <= 0) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            mode2 = 14;
                        } else if ((keyMask(tappedKeys) & 4) != 0) {
                            shopRow--;
                            if (shopRow < 0) {
                                shopRow = 4;
                            }
                            // showThrowables lists armor (ids offset by 200) from throwItemTable; otherwise
                            // it lists itemShopData ids with no offset. Five entries per page in
                            // both.
                            if (showThrowables) {
                                if ((listPage * 5 + shopRow) < throwItemTable.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            } else {
                                if ((listPage * 5 + shopRow) < itemShopData.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            }
                        } else if ((keyMask(tappedKeys) & 8) != 0) {
                            shopRow++;
                            if (shopRow > 4) {
                                shopRow = 0;
                            }
                            if (showThrowables) {
                                if ((listPage * 5 + shopRow) < throwItemTable.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            } else {
                                if ((listPage * 5 + shopRow) < itemShopData.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            }
                        } else if ((keyMask(tappedKeys) & 1) != 0) {
                            // With a single page, up and down keep the page and column and only
                            // refresh the tooltip.
                            if (pageCount > 1) {
                                listPage--;
                                if (listPage < 0) {
                                    listPage = (byte) (pageCount - 1);
                                }
                                scrollTop = (byte) (listPage * 5);
                                shopRow = 0;
                            }
                            if (showThrowables) {
                                if ((listPage * 5 + shopRow) < throwItemTable.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            } else {
                                if ((listPage * 5 + shopRow) < itemShopData.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            }
                        } else if ((keyMask(tappedKeys) & 2) != 0) {
                            if (pageCount > 1) {
                                listPage++;
                                if (listPage > (pageCount - 1)) {
                                    listPage = 0;
                                }
                                scrollTop = (byte) (listPage * 5);
                                shopRow = 0;
                            }
                            if (showThrowables) {
                                if ((listPage * 5 + shopRow) < throwItemTable.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow + 200, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            } else {
                                if ((listPage * 5 + shopRow) < itemShopData.length) {
                                    textLines = buildItemTooltip(-1, 0, listPage * 5 + shopRow, 205, -1, 0, -1, 0, -1, 0);
                                } else {
                                    textLines = null;
                                }
                            }
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            if (showThrowables) {
                                if ((listPage * 5 + shopRow) < throwItemTable.length) {
                                    if (player.hitTexts.contains(String.valueOf(listPage * 5 + shopRow + 200))) {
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
                                if ((listPage * 5 + shopRow) < itemShopData.length) {
                                    if (player.hitTexts.contains(String.valueOf(listPage * 5 + shopRow))) {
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
                            scrollList(tappedKeys, textLines, 2);
                        }
                    }
                } else {
                    if (!confirmOpen) {
                        if ((keyMask(tappedKeys) & 4) != 0) {
                            // quantity only rises while heldCount + quantity stays under 99, so
                            // the total after buying never exceeds 99. With 97 held, quantity
                            // stops at 2.
                            if ((heldCount + quantity) < 99) {
                                quantity++;
                            }
                        } else if ((keyMask(tappedKeys) & 8) != 0) {
                            quantity--;
                            if (quantity < 1) {
                                quantity = 1;
                            }
                        } else if ((keyMask(tappedKeys) & 64) != 0) {
                            actionMode = -1;
                            quantity = 1;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            if (showThrowables) {
                                if (tryCharge(throwItemTable[listPage * 5 + shopRow][2] * quantity)) {
                                    canAfford = true;
                                } else {
                                    canAfford = false;
                                }
                            } else {
                                if (tryCharge(itemShopData[listPage * 5 + shopRow][2] * quantity)) {
                                    canAfford = true;
                                } else {
                                    canAfford = false;
                                }
                            }
                            confirmOpen = true;
                        }
                    } else {
                        if (canAfford) {
                            if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                                int itemId = listPage * 5 + shopRow;
                                byte count = quantity;
                                // The deduction uses costAmount, not a price recomputed here, so
                                // costAmount must hold the amount checked by tryCharge when the
                                // confirmation opened.
                                player.stats[16] -= costAmount;
                                if (showThrowables) {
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
                            } else if ((keyMask(tappedKeys) & 64) != 0) {
                                confirmOpen = false;
                            }
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            confirmOpen = false;
                        }
                    }
                }
                break;
            case 13:
                if (!confirmMode) {
                    if (cooldown <= 0) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            openQuestLevels();
                        } else if ((keyMask(tappedKeys) & 1) != 0) {
                            questChoiceIndex--;
                            if (questChoiceIndex < 0) {
                                // Row layout of choiceTable: element 0 is a flag, then id pairs,
                                // and the choice id sits at 1 + (speaker << 1). A row of length 7
                                // holds (7 - 1) / 2 = 3 choices, so the speaker wraps within 0..2
                                // and reads ids at 1, 3 and 5.
                                questChoiceIndex = (byte) (((choiceTable[questLevelIndex].length - 1) / 2) - 1);
                            }
                            loadQuest(choiceTable[questLevelIndex][1 + (questChoiceIndex << 1)], false);
                            textLines = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                            scrollOffset = 0;
                        } else if ((keyMask(tappedKeys) & 2) != 0) {
                            questChoiceIndex++;
                            if (questChoiceIndex > (((choiceTable[questLevelIndex].length - 1) / 2) - 1)) {
                                questChoiceIndex = 0;
                            }
                            loadQuest(choiceTable[questLevelIndex][1 + (questChoiceIndex << 1)], false);
                            textLines = Renderer.wrapText(itemNames[questData[7]], 210, GameCanvas.font);
                            scrollOffset = 0;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            // stats[16] is the money total that sales add to and purchases take
                            // from; questData[5] is the fee checked against it before confirming.
                            if (player.stats[16] < questData[5]) {
                                messageType = 2;
                                message = "金币不足！";
                            } else {
                                confirmMode = true;
                            }
                        } else {
                            scrollList(tappedKeys, textLines, 4);
                        }
                    }
                } else {
                    if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // Accepting stores the chosen id from the same choiceTable position in
                        // player.state.
                        player.state = (short) choiceTable[questLevelIndex][1 + (questChoiceIndex << 1)];
                        mode2 = 1;
                        messageType = 5;
                        confirmMode = false;
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        confirmMode = false;
                    }
                }
                break;
            case 14:
                if (!buyChosen) {
                    if ((keyMask(tappedKeys) & 64) != 0) {
                        mode2 = 1;
                    } else if (((keyMask(tappedKeys) & 4) != 0) || ((keyMask(tappedKeys) & 8) != 0)) {
                        // Two-way choice: either horizontal bit flips between 0 and 1.
                        choiceIndex = (byte) (choiceIndex == 0 ? 1 : 0);
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // In the first step choice 0 goes on to the shop choice and choice 1 opens
                        // the bag in mode 1; in the second step choice 0 passes false to openItemShop
                        // and choice 1 passes true.
                        if (choiceIndex == 0) {
                            buyChosen = true;
                            bagMode = -1;
                        } else {
                            openBackpack((byte) 1);
                        }
                    }
                } else {
                    if ((keyMask(tappedKeys) & 64) != 0) {
                        buyChosen = false;
                        choiceIndex = 0;
                    } else if (((keyMask(tappedKeys) & 4) != 0) || ((keyMask(tappedKeys) & 8) != 0)) {
                        choiceIndex = (byte) (choiceIndex == 0 ? 1 : 0);
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        if (choiceIndex == 0) {
                            openItemShop(false);
                        } else {
                            openItemShop(true);
                        }
                    }
                }
                break;
            case 15:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    mode2 = 1;
                    revertPassiveSkills();
                    // Backing out restores the equipped weapon's look: the sprite comes from
                    // weaponSprites and the frame image from /res/we plus weaponTable2 field 10.
                    // revertPassiveSkills runs before the swap and rollSkills(2) after it.
                    int weaponId = Integer.parseInt(player.floatQueue.elementAt(player.slots[0]).toString());
                    player.weaponSprite = weaponSprites[weaponId];
                    refreshGearSkills();
                    ResourceArchive archive = ResourceArchive.open("/res/wea.dat");
                    archive.loadSprite(Renderer.loadImage("/res/we" + weaponTable2[weaponId][10] + ".png"), player.effectSprite, weaponId);
                    archive.close();
                    rollSkills(2);
                } else {
                    if (((keyMask(tappedKeys) & 4) != 0) || ((keyMask(tappedKeys) & 8) != 0)) {
                        smithMode = (byte) (smithMode == 0 ? 1 : 0);
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        mode2 = 9;
                        scrollTop = 0;
                        shopRow = 0;
                        listPage = 0;
                        canAfford = true;
                        confirmOpen = false;
                        confirmDone = false;
                        newItemEquipped = false;
                        detailOpen = false;
                        if (smithMode == 0) {
                            // The weapon and armor lists show four entries per page (index is page
                            // << 2), unlike the five-entry bag pages.
                            shopGearIds = buildIndexList(weaponTable2, null, countAvailable(weaponTable2, null, null, null));
                            itemCount = shopGearIds.length;
                            // Page count is rounded up: 9 entries give 3 pages and 8 give 2.
                            pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                            heldCount = (byte) countEntries((listPage << 2) + shopRow);
                            title = "武器购买";
                        } else {
                            itemCount = countAvailable(null, weaponCraftData, null, null);
                            pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                            heldCount = (byte) countEntries(weaponCraftData[(listPage << 2) + shopRow][0]);
                            textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow, 205, -1, 0, -1, 0);
                            title = "武器打造";
                        }
                    }
                }
                break;
            case 16:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    mode2 = 1;
                } else if (((keyMask(tappedKeys) & 4) != 0) || ((keyMask(tappedKeys) & 8) != 0)) {
                    smithMode = (byte) (smithMode == 0 ? 1 : 0);
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    mode2 = 10;
                    scrollTop = 0;
                    shopRow = 0;
                    listPage = 0;
                    canAfford = true;
                    confirmOpen = false;
                    confirmDone = false;
                    newItemEquipped = false;
                    detailOpen = false;
                    if (smithMode == 0) {
                        shopGearIds = buildIndexList(null, equipTable, countAvailable(null, null, equipTable, null));
                        itemCount = shopGearIds.length;
                        pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                        heldCount = (byte) countEntries((listPage << 2) + shopRow + 100);
                        title = "防具购买";
                    } else {
                        itemCount = countAvailable(null, null, null, armorCraftData);
                        pageCount = (byte) (itemCount % 4 == 0 ? itemCount / 4 : (itemCount / 4) + 1);
                        heldCount = (byte) countEntries(armorCraftData[(listPage << 2) + shopRow][0] + 100);
                        textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                        title = "防具打造";
                    }
                }
                break;
            case 19:
                // After saving, only a confirm clears the saved notice; the menu doesn't move
                // until then.
                if (saved) {
                    if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        saved = false;
                    }
                } else {
                    if ((keyMask(tappedKeys) & 64) != 0) {
                        mode2 = 1;
                    } else if ((keyMask(tappedKeys) & 4) != 0) {
                        chestMenuIndex--;
                        if (chestMenuIndex < 0) {
                            chestMenuIndex = (byte) (chestMenuLabels.length - 1);
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        chestMenuIndex++;
                        if (chestMenuIndex > (chestMenuLabels.length - 1)) {
                            chestMenuIndex = 0;
                        }
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        if (chestMenuIndex == 0) {
                            inSubMenu = true;
                            openEquipment();
                        } else if (chestMenuIndex == 1) {
                            mode2 = 20;
                            cursorSide = 0;
                        } else if (chestMenuIndex == 2) {
                            openBackpack((byte) 4);
                        } else if (chestMenuIndex == 3) {
                            initItemBox(false);
                        } else {
                            saveGame();
                        }
                    }
                }
                break;
            case 20:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    mode2 = 19;
                } else if (((keyMask(tappedKeys) & 4) != 0) || ((keyMask(tappedKeys) & 8) != 0)) {
                    // Both horizontal bits toggle between the two sides: 0 goes to openGearSellList,
                    // 1 to the box in selling mode.
                    cursorSide = cursorSide == 0 ? 1 : 0;
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    if (cursorSide == 0) {
                        openGearSellList();
                    } else {
                        initItemBox(true);
                    }
                }
                break;
            case 21:
                if (!confirmOpen) {
                    if ((keyMask(tappedKeys) & 64) != 0) {
                        mode2 = 20;
                    } else if ((keyMask(tappedKeys) & 4) != 0) {
                        sellCursor--;
                        if (sellCursor < 0) {
                            sellCursor = 3;
                        }
                        if (((listPage << 2) + sellCursor) >= equipIndices.size()) {
                            textLines = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString());
                            textLines = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        sellCursor++;
                        if (sellCursor > 3) {
                            sellCursor = 0;
                        }
                        if (((listPage << 2) + sellCursor) >= equipIndices.size()) {
                            textLines = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString());
                            textLines = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(tappedKeys) & 1) != 0) {
                        if (pageCount > 1) {
                            listPage--;
                            if (listPage < 0) {
                                listPage = (byte) (pageCount - 1);
                            }
                            scrollTop = (byte) (listPage << 2);
                            sellCursor = 0;
                        }
                        if (((listPage << 2) + sellCursor) >= equipIndices.size()) {
                            textLines = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString());
                            textLines = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if ((keyMask(tappedKeys) & 2) != 0) {
                        if (pageCount > 1) {
                            listPage++;
                            if (listPage > (pageCount - 1)) {
                                listPage = 0;
                            }
                            scrollTop = (byte) (listPage << 2);
                            sellCursor = 0;
                        }
                        if (((listPage << 2) + sellCursor) >= equipIndices.size()) {
                            textLines = null;
                        } else {
                            int entry = Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString());
                            textLines = buildItemTooltip(Integer.parseInt(player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                        }
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        if (((listPage << 2) + sellCursor) < equipIndices.size()) {
                            int entry = Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString());
                            int weaponId = Integer.parseInt(player.floatQueue.elementAt(entry).toString());
                            // Weapon ids 32 to 34 never open the removal confirmation.
                            if ((weaponId < 32) || (weaponId > 34)) {
                                confirmOpen = true;
                            }
                        }
                    } else {
                        scrollList(tappedKeys, textLines, 5);
                    }
                } else if (!confirmDone) {
                    if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // The confirmed removal passes the list position (page << 2 plus slot),
                        // not the bag index.
                        sellGear((listPage << 2) + sellCursor);
                        confirmDone = true;
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        confirmOpen = false;
                    }
                } else {
                    if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        confirmDone = false;
                        confirmOpen = false;
                    }
                }
                break;
            case 22:
                if (!confirmOpen) {
                    if (actionMode == -1) {
                        if (cooldown <= 0) {
                            if (((keyMask(tappedKeys) & 32) == 0) && ((keyMask(tappedKeys) & 16) == 0)) {
                                if ((keyMask(tappedKeys) & 64) != 0) {
                                    if (canSell) {
                                        mode2 = 20;
                                    } else {
                                        mode2 = 19;
                                    }
                                    boxStacks = null;
                                } else if ((keyMask(tappedKeys) & 4) != 0) {
                                    boxRow--;
                                    if (boxRow < 0) {
                                        boxRow = 4;
                                    }
                                    // boxStacks uses the same id and count-plus-1000 pairs as
                                    // the bag, five entries per page.
                                    if (((listPage * 5 + boxRow) << 1) >= boxStacks.size()) {
                                        textLines = null;
                                    } else {
                                        textLines = buildItemTooltip(-1, 0, Integer.parseInt(boxStacks.elementAt((listPage * 5 + boxRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(tappedKeys) & 8) != 0) {
                                    boxRow++;
                                    if (boxRow > 4) {
                                        boxRow = 0;
                                    }
                                    if (((listPage * 5 + boxRow) << 1) >= boxStacks.size()) {
                                        textLines = null;
                                    } else {
                                        textLines = buildItemTooltip(-1, 0, Integer.parseInt(boxStacks.elementAt((listPage * 5 + boxRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(tappedKeys) & 1) != 0) {
                                    if (pageCount > 1) {
                                        listPage--;
                                        if (listPage < 0) {
                                            listPage = (byte) (pageCount - 1);
                                        }
                                        scrollTop = (byte) (listPage * 5);
                                        boxRow = 0;
                                    }
                                    if (((listPage * 5 + boxRow) << 1) >= boxStacks.size()) {
                                        textLines = null;
                                    } else {
                                        textLines = buildItemTooltip(-1, 0, Integer.parseInt(boxStacks.elementAt((listPage * 5 + boxRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else if ((keyMask(tappedKeys) & 2) != 0) {
                                    if (pageCount > 1) {
                                        listPage++;
                                        if (listPage > (pageCount - 1)) {
                                            listPage = 0;
                                        }
                                        scrollTop = (byte) (listPage * 5);
                                        boxRow = 0;
                                    }
                                    if (((listPage * 5 + boxRow) << 1) >= boxStacks.size()) {
                                        textLines = null;
                                    } else {
                                        textLines = buildItemTooltip(-1, 0, Integer.parseInt(boxStacks.elementAt((listPage * 5 + boxRow) << 1).toString()), 200, -1, 0, -1, 0, -1, 0);
                                    }
                                } else {
                                    scrollList(tappedKeys, textLines, 4);
                                }
                            } else {
                                int slot = (listPage * 5 + boxRow) << 1;
                                if (slot < boxStacks.size()) {
                                    if (!canSell) {
                                        int available = Integer.parseInt(boxStacks.elementAt(slot + 1).toString()) - 1000;
                                        if (player.hitTexts.contains(boxStacks.elementAt(slot))) {
                                            // Free room is 99 minus the held count. The amount
                                            // taken is capped at the smaller of room and the
                                            // stored amount: with 95 held and 10 stored, at most
                                            // 4.
                                            int room = 99 - (Integer.parseInt(player.hitTexts.elementAt(player.hitTexts.indexOf(boxStacks.elementAt(slot)) + 1).toString()) - 1000);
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
                                        maxQuantity = (byte) (Integer.parseInt(boxStacks.elementAt(slot + 1).toString()) - 1000);
                                        actionMode = 3;
                                    }
                                }
                            }
                        }
                    } else if ((keyMask(tappedKeys) & 4) != 0) {
                        quantity++;
                        if (quantity > maxQuantity) {
                            quantity = maxQuantity;
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        quantity--;
                        if (quantity < 1) {
                            quantity = 1;
                        }
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        actionMode = -1;
                        quantity = 1;
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // Taking from the box completes right here and sets confirmDone, so the
                        // confirmation only shows the result. Selling waits for a second confirm
                        // below.
                        if (!canSell) {
                            int slot = (listPage * 5 + boxRow) << 1;
                            byte count = quantity;
                            if (player.hitTexts.contains(boxStacks.elementAt(slot))) {
                                int entry = player.hitTexts.indexOf(boxStacks.elementAt(slot));
                                int owned = Integer.parseInt(player.hitTexts.elementAt(entry + 1).toString());
                                player.hitTexts.setElementAt(String.valueOf(owned + count), entry + 1);
                            } else {
                                player.hitTexts.addElement(boxStacks.elementAt(slot));
                                player.hitTexts.addElement(String.valueOf(count + 1000));
                            }
                            // The box entry is found by id, so the count is taken from the first
                            // pair with that id.
                            int listed = boxStacks.indexOf(boxStacks.elementAt(slot));
                            adjustEntryCount(player.storage, Integer.parseInt(boxStacks.elementAt(listed).toString()), count);
                            consumeListEntry(slot, count);
                            confirmDone = true;
                        }
                        confirmOpen = true;
                    }
                } else if (!confirmDone) {
                    if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        int slot = (listPage * 5 + boxRow) << 1;
                        byte count = quantity;
                        int listed = boxStacks.indexOf(boxStacks.elementAt(slot));
                        int itemId = Integer.parseInt(boxStacks.elementAt(listed).toString());
                        adjustEntryCount(player.storage, itemId, count);
                        consumeListEntry(slot, count);
                        int price;
                        // Same pricing as the bag sale: half of the table price, rounded down per
                        // unit, for ids below 100 and 200 and above, and the full price for
                        // weapons.
                        if (itemId < 100) {
                            price = itemShopData[itemId][2] / 2 * count;
                        } else if (itemId < 200) {
                            price = materialTable[itemId - 100][2] * count;
                        } else {
                            price = throwItemTable[itemId - 200][2] / 2 * count;
                        }
                        player.stats[16] += price;
                        confirmDone = true;
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        confirmOpen = false;
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    confirmDone = false;
                    confirmOpen = false;
                    actionMode = -1;
                    quantity = 1;
                }
                break;
            case 25:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    openGameMenu();
                }
                break;
            case 26:
                if ((keyMask(tappedKeys) & 4) != 0) {
                    pauseMenuIndex--;
                    if (pauseMenuIndex < 0) {
                        pauseMenuIndex = (byte) (pauseMenuItems.length - 1);
                    }
                } else if ((keyMask(tappedKeys) & 8) != 0) {
                    pauseMenuIndex++;
                    if (pauseMenuIndex > (pauseMenuItems.length - 1)) {
                        pauseMenuIndex = 0;
                    }
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    if (pauseMenuIndex == 0) {
                        resume();
                    } else {
                        if (pauseMenuIndex == 1) {
                            title = "设置";
                            mode2 = 27;
                        } else {
                            if (pauseMenuIndex == 2) {
                                textLines = Renderer.wrapText(Renderer.controlsGuide, 210, GameCanvas.font);
                                helpPage = 0;
                                // Help text shows 12 lines per page, rounded up: 25 lines give 3
                                // pages.
                                helpPageCount = (byte) (textLines.size() % 12 == 0 ? textLines.size() / 12 : (textLines.size() / 12) + 1);
                                mode2 = 28;
                            } else {
                                if (pauseMenuIndex == 3) {
                                    GameCanvas.switchScene(1);
                                } else {
                                    if (pauseMenuIndex == 4) {
                                        GameCanvas.quitGame();
                                    }
                                }
                            }
                        }
                    }
                } else if ((keyMask(tappedKeys) & 64) != 0) {
                    resume();
                }
                break;
            case 27:
                if (((keyMask(tappedKeys) & 1) != 0) || ((keyMask(tappedKeys) & 2) != 0)) {
                    Renderer.soundOn = !Renderer.soundOn;
                } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                    // The settings record holds one boolean, the sound flag, written into record 1
                    // of the store before it is closed.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(stream);
                    dataOutputStream.writeBoolean(Renderer.soundOn);
                    byte[] settings = stream.toByteArray();
                    stream.close();
                    dataOutputStream.close();
                    SaveStore store = SaveStore.open("MH_D_1_0_0");
                    try {
                        store.write(1, settings);
                    } finally {
                        store.recordStore.closeRecordStore();
                    }
                    mode2 = 26;
                }
                break;
            case 28:
                if ((keyMask(tappedKeys) & 64) != 0) {
                    pauseMenuIndex = 0;
                    if (Renderer.soundOn) {
                        // The current music id is kept only while sound is on, before playback
                        // stops.
                        bgmId = Renderer.audio.currentId;
                    }
                    Renderer.audio.stop();
                    mode2 = 26;
                } else if ((keyMask(tappedKeys) & 4) != 0) {
                    helpPage--;
                    if (helpPage < 0) {
                        helpPage = helpPageCount - 1;
                    }
                } else if ((keyMask(tappedKeys) & 8) != 0) {
                    helpPage++;
                    if (helpPage > (helpPageCount - 1)) {
                        helpPage = 0;
                    }
                }
                break;
            case 29:
                if (cooldown <= 0) {
                    if (action == -1) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            mode2 = 1;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            if (cashCount > 0) {
                                canvas.startPurchase(6);
                            } else {
                                messageType = 2;
                                message = "背包无彩票！";
                            }
                        }
                    } else if (action == 9) {
                        if ((keyMask(tappedKeys) & 32) != 0) {
                            action = -1;
                        }
                    }
                }
                break;
            case 30:
                if (cooldown <= 0) {
                    if (action == -1) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            mode2 = 26;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            if (!player.purchased) {
                                canvas.startPurchase(7);
                            } else {
                                messageType = 2;
                                message = "已购买！";
                            }
                        }
                    } else {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            mode2 = 26;
                            action = -1;
                        } else if ((keyMask(tappedKeys) & 32) != 0) {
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
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            pageIndex = 0;
                            mode2 = 1;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            canvas.startPurchase(8 + pageIndex);
                        } else if ((keyMask(tappedKeys) & 1) != 0) {
                            pageIndex--;
                            if (pageIndex < 0) {
                                // Seven offers wrap within 0..6, and each maps to purchase id 8 +
                                // pageIndex, so 8 to 14.
                                pageIndex = 6;
                            }
                            Renderer.resetWrap();
                            textLines = buildOfferText(0 + pageIndex, 190);
                        } else if ((keyMask(tappedKeys) & 2) != 0) {
                            pageIndex++;
                            if (pageIndex > 6) {
                                pageIndex = 0;
                            }
                            Renderer.resetWrap();
                            textLines = buildOfferText(0 + pageIndex, 190);
                        }
                    } else {
                        if ((keyMask(tappedKeys) & 32) != 0) {
                            canvas.startPurchase(8 + pageIndex);
                            action = -1;
                        } else if ((keyMask(tappedKeys) & 64) != 0) {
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
                        if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            showMoveHint = false;
                        }
                    } else if (cancelRequested) {
                        if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            canvas.startPurchase(1);
                        } else if ((keyMask(tappedKeys) & 64) != 0) {
                            openGameMenu();
                        }
                    } else if ((keyMask(tappedKeys) & 4) != 0) {
                        cursorSlot = findAdjacentMap(cursorSlot, true);
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        cursorSlot = findAdjacentMap(cursorSlot, false);
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        // A teleport uses one charge; the game is saved with the new count before
                        // stats[14] is set to 49 and control returns to mode 1.
                        player.moveDir--;
                        saveGame();
                        player.stats[14] = 49;
                        mode2 = 1;
                    } else if ((keyMask(tappedKeys) & 64) != 0) {
                        openGameMenu();
                    }
                }
                break;
            case 33:
                if (cooldown <= 0) {
                    if ((keyMask(tappedKeys) & 64) != 0) {
                        mode2 = 1;
                    } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                        canvas.startPurchase(18);
                    } else if ((keyMask(tappedKeys) & 4) != 0) {
                        // This selector clamps at both ends instead of wrapping.
                        listPage--;
                        if (listPage < 0) {
                            listPage = 0;
                        }
                    } else if ((keyMask(tappedKeys) & 8) != 0) {
                        listPage++;
                        if (listPage > (pageCount - 1)) {
                            listPage = (byte) (pageCount - 1);
                        }
                    }
                }
                break;
            case 35:
                if ((cooldown <= 0) && (canvas.getResult() != -3)) {
                    if (action == -1) {
                        if ((keyMask(tappedKeys) & 64) != 0) {
                            mode2 = 1;
                        } else if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
                            // The purchase id is 2 plus countUnlocked() - 1, so one unlocked item
                            // gives id 2.
                            canvas.startPurchase(2 + (countUnlocked() - 1));
                        }
                    } else {
                        if (action == 9) {
                            if (((keyMask(tappedKeys) & 32) != 0) || ((keyMask(tappedKeys) & 16) != 0)) {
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

	/**
	 * per-frame step, dispatched on mode2; mode 1 is the playing field and the others only run the
	 * menu, message and loading states they belong to
	 */
	public final void update() throws IOException, InterruptedException {
		short count;
		int pos, entry, bufIdx, mi;
		Level level = this;
		switch (level.mode2) {
			case 1:
				out: {
					// a script row reads [0] tick, [1] opcode, [2..] arguments; at most one row
					// runs per tick, so two rows with the same tick run on consecutive ticks
					if (level.scriptCode != null) {
						// run the script command scheduled for the current tick
						if (level.scriptCode[level.scriptRow][0] == level.scriptTick) {
							pos = 1;
							switch (level.scriptCode[level.scriptRow][1]) {
								case 0:
									level.mapId = level.scriptCode[level.scriptRow][2];
									level.loadTiles(level.scriptCode[level.scriptRow][2]);
									// map 0 uses track 1 and maps 1 to 6 use track 2; other maps
									// leave the music as it is, and the track is only stopped when
									// it differs
									if (level.mapId == 0) {
										if (!Renderer.soundOn)
											level.bgmId = 1;
										if (Renderer.audio.currentId != 1)
											Renderer.audio.stop();
										Renderer.audio.play(1, -1);
									} else if (level.mapId <= 6) {
										if (!Renderer.soundOn)
											level.bgmId = 2;
										if (Renderer.audio.currentId != 2)
											Renderer.audio.stop();
										Renderer.audio.play(2, -1);
									}
									break;
								case 2:
									pos++;
									count = level.scriptCode[level.scriptRow][pos++];
									// each spawn triple is cast to byte, so values outside
									// -128..127 wrap before loadSpawns sees them
									short[] spawnTriples = new short[count * 3];
									bufIdx = 0;
									for (entry = 0; entry < count; entry++) {
										spawnTriples[bufIdx] = (byte) level.scriptCode[level.scriptRow][pos];
										spawnTriples[bufIdx + 1] = (byte) level.scriptCode[level.scriptRow][pos + 1];
										spawnTriples[bufIdx + 2] = (byte) level.scriptCode[level.scriptRow][pos + 2];
										bufIdx += 3;
										pos += 3;
									}
									level.loadSpawns(spawnTriples);
									// the row must hold six shorts per monster that loadSpawns
									// created (tile x, tile y, pixel x, pixel y, state 8, state
									// 9), or this reads past its end
									for (mi = 0; mi < level.monsters.length; mi++) {
										// pixel position is tile times tile size plus offset, e.g.
										// tile 3, tileWidth 16, offset 5 gives 53
										level.monsters[mi].props[2] = level.scriptCode[level.scriptRow][pos]
												* level.tileWidth + level.scriptCode[level.scriptRow][pos + 2];
										level.monsters[mi].props[3] = level.scriptCode[level.scriptRow][pos + 1]
												* level.tileHeight + level.scriptCode[level.scriptRow][pos + 3];
										level.monsters[mi].props[8] = level.scriptCode[level.scriptRow][pos + 4];
										level.monsters[mi].props[9] = level.scriptCode[level.scriptRow][pos + 5];
										level.monsters[mi].props[7] = 4;
										level.monsters[mi].props[4] = 100;
										level.monsters[mi].props[5] = 0;
										level.monsters[mi].props[6] = 0;
										pos += 6;
									}
									break;
								case 3:
									level.player.stats[0] = level.scriptCode[level.scriptRow][2] * level.tileWidth
											+ level.scriptCode[level.scriptRow][4];
									level.player.stats[1] = level.scriptCode[level.scriptRow][3] * level.tileHeight
											+ level.scriptCode[level.scriptRow][5];
									level.player.stats[13] = level.scriptCode[level.scriptRow][6];
									level.player.stats[14] = level.scriptCode[level.scriptRow][7];
									break;
								case 6:
									// starting a fade-out cancels any fade-in; the fade-out starts
									// at 20 and a fade-in at 0, and argument 0 picks black,
									// anything else white
									if (level.fadingIn)
										level.fadingIn = false;
									level.fadingOut = true;
									level.fillColor = level.scriptCode[level.scriptRow][2] == 0 ? 0 : 0xffffff;
									level.fadeBandHeight = 20;
									break;
								case 7:
									level.fadingIn = true;
									level.fillColor = level.scriptCode[level.scriptRow][2] == 0 ? 0 : 0xffffff;
									level.fadeBandHeight = 0;
									break;
								case 8:
									level.flashing = true;
									level.flashesLeft = (byte) level.scriptCode[level.scriptRow][2];
									level.flashFrame = 1;
									break;
								case 11:
									// leaves the labelled block, so scriptRow is not advanced and no
									// movement step runs on this tick
									level.clearScript();
									level.cameraTargetX = level.player.stats[0];
									level.cameraTargetY = level.player.stats[1];
									if (level.scriptId == 3) {
										level.player.inTutorial = false;
										level.scriptImages = null;
										level.scriptImageStates = null;
									}
									break out;
								case 12:
									level.dialogOpen = true;
									// a dialog sets dialogOpen, which freezes script movement and the
									// tick counter until it is cleared
									level.dialogLines = Renderer.wrapText(
											level.scriptTexts[level.scriptCode[level.scriptRow][2]],
											230, GameCanvas.font);
									level.portraitId = level.scriptPortraitIds[level.scriptCode[level.scriptRow][2]];
									level.listStart = 0;
									level.listRow = 1;
									level.charRevealCount = 1;
									// shows up to four lines, e.g. 3 lines give 3, 4 or more give
									// 4, and no lines give 0
									level.listLength = level.listStart + 4 > level.dialogLines.size()
											? level.dialogLines.size() % 4 : 4;
									if (level.scriptPortraitIds[level.scriptCode[level.scriptRow][2]] == -1) {
										level.dialogFrameY = 80;
										level.dialogTextY = 157;
									}
									break;
								case 15:
									level.cameraTargetX = level.scriptCode[level.scriptRow][2] * level.tileWidth
											+ level.scriptCode[level.scriptRow][4];
									level.cameraTargetY = level.scriptCode[level.scriptRow][3] * level.tileHeight
											+ level.scriptCode[level.scriptRow][5];
									break;
								case 16:
									level.cameraSpeedX = (byte) level.scriptCode[level.scriptRow][2];
									level.cameraSpeedY = (byte) level.scriptCode[level.scriptRow][3];
									break;
								case 17:
									level.player.speedX = (byte) level.scriptCode[level.scriptRow][2];
									level.player.speedY = (byte) level.scriptCode[level.scriptRow][3];
									if (level.player.speedX == 0 && level.player.speedY == 0)
										level.player.stats[14] = 0;
									break;
								case 18:
									pos++;
									// every frame is switched off first, so only the frames listed
									// in this row stay active
									for (bufIdx = 0; bufIdx < level.scriptImageStates.length; bufIdx++)
										level.scriptImageStates[bufIdx][0] = 0;
									count = level.scriptCode[level.scriptRow][pos++];
									for (bufIdx = 0; bufIdx < count; bufIdx++) {
										level.scriptImageStates[level.scriptCode[level.scriptRow][pos]][0] = 1;
										// a negative coordinate is kept as a raw value; zero or
										// more is a tile index plus the offset two places further
										// on
										level.scriptImageStates[level.scriptCode[level.scriptRow][pos]][1] = level.scriptCode[level.scriptRow][pos
												+ 1] < 0
												? level.scriptCode[level.scriptRow][pos + 1]
												: (short) (level.scriptCode[level.scriptRow][pos + 1] * level.tileWidth
														+ level.scriptCode[level.scriptRow][pos + 3]);
										level.scriptImageStates[level.scriptCode[level.scriptRow][pos]][2] = level.scriptCode[level.scriptRow][pos
												+ 2] < 0
												? level.scriptCode[level.scriptRow][pos + 2]
												: (short) (level.scriptCode[level.scriptRow][pos + 2] * level.tileHeight
														+ level.scriptCode[level.scriptRow][pos + 4]);
										// each listed frame uses five shorts: frame index, x, y, x
										// offset, y offset
										pos += 5;
									}
									break;
								case 19:
									// groups of three from index 2: monster index, state 8, state
									// 9; the row length must be 2 plus a multiple of 3
									for (bufIdx = 2; bufIdx < level.scriptCode[level.scriptRow].length; bufIdx += 3) {
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[8] = level.scriptCode[level.scriptRow][bufIdx
												+ 1];
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[9] = level.scriptCode[level.scriptRow][bufIdx
												+ 2];
									}
									break;
								case 20:
									level.player.stats[13] = level.scriptCode[level.scriptRow][2];
									level.player.stats[14] = level.scriptCode[level.scriptRow][3];
									break;
								case 21:
									// monsters become null here; the per-tick loops check for
									// null, but opcodes 19, 22 and 23 run afterwards would throw
									level.monsters = null;
									monsterSprites = null;
									break;
								case 22:
									level.monsters[level.scriptCode[level.scriptRow][2]].velocityX = (byte) level.scriptCode[level.scriptRow][3];
									level.monsters[level.scriptCode[level.scriptRow][2]].velocityY = (byte) level.scriptCode[level.scriptRow][4];
									if (level.monsters[level.scriptCode[level.scriptRow][2]].velocityX == 0
											&& level.monsters[level.scriptCode[level.scriptRow][2]].velocityY == 0)
										level.monsters[level.scriptCode[level.scriptRow][2]].props[9] = 0;
									break;
								case 23:
									// groups of seven: monster index, tile x, tile y, pixel x,
									// pixel y, state 8, state 9
									for (bufIdx = 2; bufIdx < level.scriptCode[level.scriptRow].length; bufIdx += 7) {
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[2] = level.scriptCode[level.scriptRow][bufIdx
												+ 1]
												* level.tileWidth
												+ level.scriptCode[level.scriptRow][bufIdx
												+ 3];
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[3] = level.scriptCode[level.scriptRow][bufIdx
												+ 2]
												* level.tileHeight
												+ level.scriptCode[level.scriptRow][bufIdx
												+ 4];
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[8] = level.scriptCode[level.scriptRow][bufIdx
												+ 5];
										level.monsters[level.scriptCode[level.scriptRow][bufIdx]].props[9] = level.scriptCode[level.scriptRow][bufIdx
												+ 6];
									}
									break;
								case 24:
									// floatQueue is rebuilt as triples: weapon id, its table value, 0,
									// then three equipment entries stored as 100 plus their id
									level.player.floatQueue.removeAllElements();
									level.player.floatQueue
											.addElement(String.valueOf(level.scriptCode[level.scriptRow][2]));
									level.player.floatQueue.addElement(
											String.valueOf(level.weaponTable2[level.scriptCode[level.scriptRow][2]][5]));
									level.player.floatQueue.addElement(String.valueOf(0));
									level.player.floatQueue
											.addElement(String.valueOf(100 + level.scriptCode[level.scriptRow][3]));
									level.player.floatQueue.addElement(String.valueOf(level.equipTable[level.scriptCode[level.scriptRow][3]][4]));
									level.player.floatQueue.addElement(String.valueOf(0));
									level.player.floatQueue
											.addElement(String.valueOf(100 + level.scriptCode[level.scriptRow][4]));
									level.player.floatQueue.addElement(String.valueOf(level.equipTable[level.scriptCode[level.scriptRow][4]][4]));
									level.player.floatQueue.addElement(String.valueOf(0));
									level.player.floatQueue
											.addElement(String.valueOf(100 + level.scriptCode[level.scriptRow][5]));
									level.player.floatQueue.addElement(String.valueOf(level.equipTable[level.scriptCode[level.scriptRow][5]][4]));
									level.player.floatQueue.addElement(String.valueOf(0));
									// old equipment effects are reverted before the weapon is
									// re-read through slots, and applied again only after its
									// sprites are loaded
									level.revertPassiveSkills();
									bufIdx = Integer.parseInt(
											level.player.floatQueue.elementAt(level.player.slots[0]).toString());
									level.player.weaponSprite = weaponSprites[bufIdx];
									level.refreshGearSkills();
									ResourceArchive weap = ResourceArchive
											.open("/res/wea.dat");
									weap.loadSprite(Renderer.loadImage("/res/we"
											+ level.weaponTable2[bufIdx][10]
											+ ".png"), level.player.effectSprite, bufIdx);
									weap.close();
									level.rollSkills(2);
									break;
								case 25:
									level.overlayColor = level.scriptCode[level.scriptRow][2];
									break;
								default:
									break;
							}
							// runs for every opcode except 11, including unknown ones, so the
							// script never stalls on a row
							level.scriptRow++;
						}
						// script actors move by their velocities once per tick; the tick only
						// advances while no dialog is open
						if (!level.dialogOpen) {
							level.player.stats[0] += level.player.speedX;
							level.player.stats[1] += level.player.speedY;
							level.cameraTargetX += level.cameraSpeedX;
							level.cameraTargetY += level.cameraSpeedY;
							if (level.monsters != null)
								for (int i = 0; i < level.monsters.length; i++) {
									level.monsters[i].props[2] += level.monsters[i].velocityX;
									level.monsters[i].props[3] += level.monsters[i].velocityY;
								}
							level.scriptTick++;
						}
					}
				}
				if (level.player.inTutorial)
					level.checkStageCleared();

				if (!paused) {
					level.playerAttacksMonsters();
					level.updateEffectHits();
					level.monstersAttackPlayer();
					if (level.player.levelUp(false)) {
						level.player.textRight = true;
						level.player.text = "\u5347\u7ea7";
						level.player.textTimer = 10;
						level.player.textSpeed = 10;
						level.player.textOffset = 0;
						level.player.stats[13] = 1;
						level.player.stats[14] = 51;
					}
					level.player.update();
					if (level.monsters != null)
						for (int i = 0; i < level.monsters.length; i++)
							level.monsters[i].update();
					if (level.searchPoints != null)
						for (int i = 0; i < level.searchPoints.length; i++)
							level.searchPoints[i].update(level.mapId);
					if (level.secretSearchPoints != null)
						for (int i = 0; i < level.secretSearchPoints.length; i++)
							if (level.secretSearchPoints[i] != null)
								level.secretSearchPoints[i].update(level.mapId);
					// effect slots are cleared once their bottom animation has finished (state[4]
					// == 1) and they are no longer visible
					for (int i = 0; i < thrownItems.length; i++) {
						if (thrownItems[i] != null) {
							Actor o = thrownItems[i];
							if (o.inFlight) {
								o.flightAnim.setAnimation(
										o.slots[0], projectileSprite);
								o.flightBox = projectileSprite.getBodyRect(
										projectileSprite.getFrame(o.slots[0], o.flightAnim.state[2]));
							} else if (o.slots[8] != -1) {
								o.impactAnim.setAnimation(
										o.slots[8], impactSprite);
								o.impactBox = impactSprite.getHitRect(
										impactSprite.getFrame(o.slots[8], o.impactAnim.state[2]));
							}
							if (thrownItems[i].impactAnim.state[4] == 1 && !thrownItems[i].inFlight)
								thrownItems[i] = null;
						}
					}
					// free movement only runs when no script is loaded
					if (level.scriptCode == null) {
						// speed is halved when stats[4] is 0, e.g. stats[12] 6 moves 3
						int n = level.player.stats[4] == 0 ? level.player.stats[12] / 2 : level.player.stats[12];
						if (level.player.stats[14] == 1) {
							if (level.player.stats[13] == 0) {
								if (level.checkCollision(level.player.stats[0], level.player.stats[1] - n,
										level.player.bodyBox[2],
										level.player.bodyBox[3], level.player.stats[13], 1)) {
									// on collision the move is cut short by pendingOffset and the
									// player is nudged 2 pixels sideways according to
									// bumpDirection, which is then reset to 1
									level.player.stats[1] -= n - level.pendingOffset;
									if (level.bumpDirection == 4)
										level.player.stats[0] -= 2;
									else if (level.bumpDirection == 5)
										level.player.stats[0] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.stats[1] -= n;
							} else if (level.player.stats[13] == 1) {
								if (level.checkCollision(level.player.stats[0], level.player.stats[1] + n,
										level.player.bodyBox[2],
										level.player.bodyBox[3], level.player.stats[13], 1)) {
									level.player.stats[1] += n - level.pendingOffset;
									if (level.bumpDirection == 4)
										level.player.stats[0] -= 2;
									else if (level.bumpDirection == 5)
										level.player.stats[0] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.stats[1] += n;
							} else if (level.player.stats[13] == 2) {
								if (level.checkCollision(level.player.stats[0] - n, level.player.stats[1],
										level.player.bodyBox[2], level.player.bodyBox[3], level.player.stats[13], 1)) {
									level.player.stats[0] -= n - level.pendingOffset;
									if (level.bumpDirection == 2)
										level.player.stats[1] -= 2;
									else if (level.bumpDirection == 3)
										level.player.stats[1] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.stats[0] -= n;
							} else if (level.player.stats[13] == 3) {
								if (level.checkCollision(level.player.stats[0] + n, level.player.stats[1],
										level.player.bodyBox[2], level.player.bodyBox[3], level.player.stats[13], 1)) {
									level.player.stats[0] += n - level.pendingOffset;
									if (level.bumpDirection == 2)
										level.player.stats[1] -= 2;
									else if (level.bumpDirection == 3)
										level.player.stats[1] += 2;
									level.bumpDirection = 1;
								} else if (!level.isMonsterNear())
									level.player.stats[0] += n;
							}
							level.cameraTargetX = level.player.stats[0];
							level.cameraTargetY = level.player.stats[1];
							level.pendingOffset = 0;
							// stats[14] 1 is a single step request and is cleared after one move
							level.player.stats[14] = 0;
						} else if (level.player.bodyAnim.state[4] == 1) {
							if (level.player.stats[14] == 48)
								level.prepareSave();
							else if (level.player.stats[14] == 49) {
								level.changeMap(level.cursorSlot);
								level.player.stats[14] = 50;
								level.player.bodyAnim.setAnimation(50, level.player.bodySprite);
							} else {
								level.player.stats[14] = 0;
								// body animations are grouped 16 per facing, e.g. facing index 2
								// gives animation 32
								level.player.bodyAnim.setAnimation(level.player.stats[14]
										+ (level.player.applyFacing(level.player.stats[13]) << 4),
										level.player.bodySprite);
								// weapon animations are split into three equal facing groups after
								// dropping the last two actions
								level.player.weaponAnim.setAnimation(
										0 + level.player.applyFacing(level.player.stats[13])
												* ((level.player.weaponSprite.sequences.length - 2) / 3),
										level.player.weaponSprite);
								level.player.effectAnim.setAnimation(level.player.effectSprite.sequences.length - 1,
										level.player.effectSprite);
							}
						}
						level.moveMonsters();
						level.updateProjectiles();
						level.updateMonsterAi();
					}
					level.handlePurchase(level.pageIndex);
					level.processCommand();
					// the unlock message waits until no action is pending
					if (level.questLevelOpened && action == -1) {
						level.questLevelOpened = false;
						level.hasMessage = true;
						level.messageType = 2;
						level.message = "新等级任务开放！";
					}
					level.setCamera(level.cameraTargetX, level.cameraTargetY, false);
					level.updateMessage();
					// quest countdown, one step per second
					if (level.questTimeLeft >= 0L) {
						if (level.questTimeLeft > 0L) {
							level.questElapsedMillis = System.currentTimeMillis() - level.questTickMillis;
							if (level.questElapsedMillis > 1000L) {
								level.questTimeLeft -= 1000L;
								level.questTickMillis = System.currentTimeMillis();
							}
						} else {
							// set to -1 so the time-up prompt is raised only once
							level.questTimeLeft = -1L;
							action = 5;
							level.yesLabel = "确定";
							level.noLabel = null;
						}
					}
					level.checkBossIntro();
					level.updateTimers();
				}
				return;
			case 4:
				processCommand();
				level.updateMessage();
				return;
			case 5:
				level.animIndex++;
				if (level.animIndex < level.animSequence.length)
					return;
				level.animIndex = 0;
				return;
			case 35:
				level.handlePurchase(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 28:
				level.handlePurchase(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 6:
				processCommand();
				level.updateMessage();
				return;
			case 9:
				processCommand();
				level.updateMessage();
				return;
			case 10:
				processCommand();
				level.updateMessage();
				return;
			case 11:
				processCommand();
				level.updateMessage();
				return;
			case 13:
				processCommand();
				level.updateMessage();
				return;
			case 33:
				level.handlePurchase(0);
				level.processCommand();
				level.updateMessage();
				return;
			case 31:
				level.handlePurchase(level.pageIndex);
				level.processCommand();
				level.updateMessage();
				return;
			case 30:
				level.handlePurchase(7);
				level.processCommand();
				level.updateMessage();
				return;
			case 29:
				level.handlePurchase(-1);
				level.processCommand();
				level.updateMessage();
				return;
			case 22:
				processCommand();
				level.updateMessage();
				return;
			case 23:
				switch (phase) {
					// returns once before loading so one frame passes first
					case 0:
						level.phase = 1;
						return;
					case 1:
						level.loadQuest(level.player.state, true);
						if (level.questData[1] > 0) {
							level.createItems(level.searchItemCount);
							level.buildItems();
							level.initPickups();
						}
						level.changeMap(-1);
						weaponSprites = null;
						// questData[6] is in minutes, e.g. 5 gives 300000 ms
						level.questTimeLeft = level.questData[6] * 60 * 1000;
						level.statusText = "任务开始";
						level.phase = 2;
						Thread.sleep(500L);
						return;
					default:
						level.setCamera(level.cameraTargetX, level.cameraTargetY, false);
						level.mode2 = 1;
						Thread.sleep(500L);
						// taken after the sleep so the pause does not count against the countdown
						level.questTickMillis = System.currentTimeMillis();
						return;
				}
			case 32:
				level.handlePurchase(-1);
				level.processCommand();
				level.updateMessage();
				level.animIndex++;
				// animIndex wraps to 0 at the end of animSequence
				if (level.animIndex >= level.animSequence.length)
					level.animIndex = 0;
				// mapPointCoords holds x,y pairs per slot, hence the shift by one; the camera is
				// centred 30 and 70 pixels into the slot
				level.setCamera(level.mapPointCoords[level.cursorSlot << 1] + 30,
						level.mapPointCoords[(level.cursorSlot << 1) + 1] + 70, true);
				return;
			case 34:
				runScript();
				return;
			case 24:
				updateLoading();
				return;
			default:
				break;
		}
	}

    public final void paint(Graphics graphics) {
        graphics.setFont(GameCanvas.font);
        // mode2 selects the screen. Values 12, 17 and 18, and anything outside 0 to 35, paint
        // nothing.
        switch (mode2) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // Anchor 17 is HCENTER|TOP from Graphics; 20 is TOP|LEFT and 24 is TOP|RIGHT in
                // the calls below. Color 16777215 is white.
                Renderer.drawText(graphics, "加载中…", 120, 150, 17,
                        16777215);
                Renderer.drawText(graphics, loadProgress + "%", 120, 280, 17,
                        16777215);
                graphics.setColor(16104960);
                // loadProgress is a percentage that the bar scales to 240 pixels, e.g. 45 gives 108.
                // The two one-pixel highlight lines sit at y 314 and 319.
                graphics.fillRect(0, 314, loadProgress * 240 / 100, 6);
                graphics.setColor(16739840);
                for (int i = 0; i < 2; i++) {
                    graphics.fillRect(0, 314 + (i * 5), loadProgress
                            * 240 / 100, 1);
                }
                break;
            case 1:
                paintWorld(graphics);
                break;
            case 2:
                drawGameMenu(graphics);
                break;
            case 3:
                drawBackpack(graphics);
                break;
            case 4:
                drawEquipmentScreen(graphics);
                break;
            case 5:
                drawWorldMap(graphics);
                break;
            case 6:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].draw(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(4, craftCursor));
                Renderer.drawText(graphics, title, 120, 7, 17, 0);
                Renderer.drawText(graphics, "素材1", 17, 49, 20,
                        0);
                Renderer.drawText(graphics, "素材2", 17, 83, 20,
                        0);
                Renderer.drawText(graphics, "开始合成", 120, 133,
                        17, 0);
                // firstMaterialPos and secondMaterialPos are positions in player.hitTexts, with -1 meaning no
                // material chosen. The stored code minus 100 indexes materialTable, whose column 0
                // is an itemNames index.
                if (firstMaterialPos != -1) {
                    Renderer.drawText(graphics, itemNames[materialTable[Integer
                            .parseInt(
                                    player.hitTexts.elementAt(firstMaterialPos)
                                            .toString()) - 100][0]],
                            153, 49, 17,
                            16777215);
                }
                if (secondMaterialPos != -1) {
                    Renderer.drawText(graphics, itemNames[materialTable[Integer
                            .parseInt(
                                    player.hitTexts.elementAt(secondMaterialPos)
                                            .toString()) - 100][0]],
                            153, 83, 17,
                            16777215);
                }
                String message = null;
                // A craftCursor below 2 asks for materials; craftCursor also picks the frame of the
                // craft panel.
                if (craftCursor < 2) {
                    message = "请选择素材！";
                } else {
                    message = "进行合成！";
                }
                Renderer.drawText(graphics, message, 120, 230, 17,
                        0);
                if (craftDone) {
                    if (craftSucceeded) {
                        frameSprites[0].draw(graphics, 120, 160, false,
                                false, frameSprites[0].getFrame(6, 2));
                        // Same 24-pixel grid lookup as the quick slot icon; column 0 of
                        // itemShopData is the itemNames index.
                        int craftIconX = (itemShopData[craftResultIndex][1]
                                % (uiImages[2].getWidth() / 24))
                                * 24;
                        int craftIconY = (itemShopData[craftResultIndex][1]
                                / (uiImages[2].getWidth() / 24))
                                * 24;
                        Renderer.drawText(graphics, "合成成功！", 120, 102, 17,
                                0);
                        Renderer.drawRegion(graphics, uiImages[2], craftIconX, craftIconY, 24,
                                24, 0, 108, 139, 20);
                        Renderer.drawText(graphics, itemNames[itemShopData[craftResultIndex][0]],
                                120, 176, 17,
                                16777215);
                    } else {
                        frameSprites[0].draw(graphics, 120, 160, false,
                                false, frameSprites[0].getFrame(6, 1));
                        Renderer.drawText(graphics, "合成失败！", 120, 120, 17,
                                0);
                    }
                    Renderer.drawSoftKeys(graphics, "确定", null, 40,
                            233, 128, 16777215);
                }
                drawMessage(graphics);
                Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184,
                        16777215);
                break;
            case 7:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].draw(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(5, 0));
                Renderer.drawText(graphics, title, 120, 7, 17, 0);
                paintQuest(graphics);
                Renderer.drawSoftKeys(graphics, null, "返回", 12, 317, 184,
                        16777215);
                break;
            case 8:
                drawLevelList(graphics);
                break;
            case 9:
                drawWeaponShop(graphics);
                break;
            case 10:
                drawArmorShop(graphics);
                break;
            case 11:
                paintShop(graphics);
                break;
            case 13:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].draw(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(18, 0));
                Renderer.drawText(graphics, title, 120, 7, 17, 0);
                Renderer.drawText(
                        graphics,
                        new StringBuffer().append("等级").append(
                                (questLevelIndex + 1)).toString(), 10,
                        8, 20, 16777215);
                // For the row at questLevelIndex, column 2 + 2*questChoiceIndex holds the completion flag,
                // so questChoiceIndex 1 reads column 4. The level shown is questLevelIndex + 1.
                message = choiceTable[questLevelIndex][1 + (questChoiceIndex << 1)
                        + 1] == 1 ? "完成" : "未完成";
                Renderer.drawText(graphics, message, 230, 8, 24,
                        16777215);
                paintQuest(graphics);
                if (confirmMode) {
                    frameSprites[0].draw(graphics, 120, 160, false, false,
                            frameSprites[0].getFrame(6, 0));
                    Renderer.drawText(graphics, "确定接受此任务？", 120, 140, 17,
                            0);
                    Renderer.drawSoftKeys(graphics, "是", "否", 48, 233, 128,
                            16777215);
                }
                drawMessage(graphics);
                Renderer.drawSoftKeys(graphics, "接受", "返回", 12, 317, 184,
                        16777215);
                break;
            case 14:
                drawItemShopChoice(graphics);
                break;
            case 15:
                drawWeaponShopChoice(graphics);
                break;
            case 16:
                drawArmorShopChoice(graphics);
                break;
            case 19:
                paintChestMenu(graphics);
                break;
            case 20:
                paintSellChoice(graphics);
                break;
            case 21:
                paintSellList(graphics);
                break;
            case 22:
                drawItemBox(graphics);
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
                drawPauseMenu(graphics);
                break;
            case 27:
                graphics.setColor(6574148);
                graphics.fillRect(0, 0, 240, 320);
                frameSprites[0].draw(graphics, 120, 160, false, false,
                        frameSprites[0].getFrame(24, Renderer.soundOn ? 0 : 1));
                Renderer.drawText(graphics, title, 120, 7, 17, 0);
                Renderer.drawText(graphics, "音乐", 75, 92, 17, 0);
                Renderer.drawText(graphics, "开", 154, 92, 17, 0);
                Renderer.drawText(graphics, "关", 196, 92, 17, 0);
                Renderer.drawSoftKeys(graphics, "确定", null, 12, 317, 184,
                        16777215);
                break;
            case 28:
                drawHelpScreen(graphics);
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
                drawCutscene(graphics);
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

        if (ui.scriptImages != null && ui.scriptImageStates != null) {
            for (int i = 0; i < ui.scriptImages.length; i++) {

                // 显示在底图上的图层（条件显示）
                if (ui.scriptImageStates[i][0] == 1) {
                    // Element 0 equal to 1 enables the image. A stored coordinate c below zero
                    // puts it at -(c+1) on screen without the camera offset; non-negative values
                    // are world coordinates shifted by the camera.
                    gc.drawImage(ui.scriptImages[i],
                            (ui.scriptImageStates[i][1] < 0)
                                    ? -(ui.scriptImageStates[i][1] + 1)
                                    : (ui.scriptImageStates[i][1] - ui.cameraX),
                            (ui.scriptImageStates[i][2] < 0)
                                    ? -(ui.scriptImageStates[i][2] + 1)
                                    : (ui.scriptImageStates[i][2] - ui.cameraY),
                            20);
                }
            }

        }

        // Map 0 and maps without a row in mapExits show no door markers, and inTutorial turns
        // them off on every map.
        if (ui.mapId < ui.mapExits.length && !ui.player.inTutorial && ui.mapId != 0) {

            int px = 0;
            int py = 0;
            // Each door entry is three bytes: column, row and a flag number. Offsets 0, 3, 6 and 9
            // anchor the marker on the top, bottom, left and right edge of its tile, and a
            // negative column skips the entry. With 16-pixel tiles and the camera at 0, column 2,
            // row 5 at offset 0 gives px = 2*16+8 = 40 and py = 80.
            for (int tp = 0; tp < ui.mapExits[ui.mapId].length; tp += 3) {

                if (ui.mapExits[ui.mapId][tp] >= 0) {

                    if (tp == 0) {
                        px = ui.mapExits[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                - ui.cameraX;
                        py = ui.mapExits[ui.mapId][tp + 1] * ui.tileHeight
                                - ui.cameraY;
                    } else if (tp == 3) {
                        px = ui.mapExits[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                - ui.cameraX;
                        py = (ui.mapExits[ui.mapId][tp + 1] + 1)
                                * ui.tileHeight - ui.cameraY;
                    } else if (tp == 6) {
                        px = ui.mapExits[ui.mapId][tp] * ui.tileWidth
                                - ui.cameraX;
                        py = ui.mapExits[ui.mapId][tp + 1] * ui.tileHeight + ui.tileHeight / 2
                                - ui.cameraY;
                    } else if (tp == 9) {
                        px = (ui.mapExits[ui.mapId][tp] + 1)
                                * ui.tileWidth - ui.cameraX;
                        py = ui.mapExits[ui.mapId][tp + 1] * ui.tileHeight + ui.tileHeight / 2
                                - ui.cameraY;
                    }

                    // Flag number 0 always uses the first frame of uiImages[16]; otherwise
                    // mapUnlocked[number - 1] decides. Anchor 3 centers the frame on (px, py).
                    if (ui.mapExits[ui.mapId][tp + 2] == 0) {

                        Renderer.drawRegion(gc, uiImages[16], 0, 0,
                                ui.tileWidth, ui.tileHeight, 0, px, py, 3);
                    } else {

                        if (ui.mapUnlocked[(ui.mapExits[ui.mapId][tp + 2] - 1)] == 1) {

                            Renderer.drawRegion(gc, uiImages[16], 0, 0,
                                    ui.tileWidth, ui.tileHeight, 0, px, py, 3);

                        } else {

                            // With the flag unset, the marker moves half a tile inward to the
                            // tile's center and uses the second frame, at x offset tileWidth. The
                            // top-edge example above moves from py 80 to 88.
                            if (tp == 0) {
                                py = ui.mapExits[ui.mapId][tp + 1]
                                        * ui.tileHeight + ui.tileHeight / 2
                                        - ui.cameraY;
                            } else if (tp == 3) {
                                py = (ui.mapExits[ui.mapId][tp + 1] + 1)
                                        * ui.tileHeight - ui.tileHeight / 2
                                        - ui.cameraY;
                            } else if (tp == 6) {
                                px = ui.mapExits[ui.mapId][tp] * ui.tileWidth + ui.tileWidth / 2
                                        - ui.cameraX;
                            } else if (tp == 9) {
                                px = (ui.mapExits[ui.mapId][tp]
                                        + 1) * ui.tileWidth - ui.tileWidth / 2
                                        - ui.cameraX;
                            }

                            Renderer.drawRegion(gc, uiImages[16], ui.tileWidth, 0,
                                    ui.tileWidth, ui.tileHeight, 0, px, py, 3);
                        }
                    }
                }
            }
        }

        if (ui.searchPoints != null) {
            for (int i = 0; i < ui.searchPoints.length; i++) {
                ui.searchPoints[i].draw(gc);
            }
        }

        if (ui.secretSearchPoints != null) {
            for (int i = 0; i < ui.secretSearchPoints.length; i++) {
                if (ui.secretSearchPoints[i] != null) {
                    ui.secretSearchPoints[i].draw(gc);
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
                    ui.drawQueue.addElement(String.valueOf(ui.monsters[i].props[3]));
                }
            }
        }

        for (int i = 0; i < ui.thrownItems.length; i++) {
            if (ui.thrownItems[i] != null) {

                ui.drawQueue.addElement(String.valueOf(2));
                ui.drawQueue.addElement(String.valueOf(i));
                ui.drawQueue.addElement(String.valueOf(ui.thrownItems[i].slots[2]));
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

                    Object swapKind = ui.drawQueue.elementAt(j);
                    Object swapIndex = ui.drawQueue.elementAt(j + 1);
                    Object swapDepth = ui.drawQueue.elementAt(j + 2);

                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 3), j);
                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 4), j + 1);
                    ui.drawQueue.setElementAt(
                            ui.drawQueue.elementAt(j + 5), j + 2);

                    ui.drawQueue.setElementAt(swapKind, j + 3);
                    ui.drawQueue.setElementAt(swapIndex, j + 4);
                    ui.drawQueue.setElementAt(swapDepth, j + 5);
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
                if (ui.thrownItems[Integer.parseInt(ui.drawQueue.elementAt(i + 1)
                        .toString())] != null
                        && ui.thrownItems[Integer.parseInt(ui.drawQueue
                        .elementAt(i + 1).toString())].inFlight) {
                    ui.thrownItems[Integer.parseInt(ui.drawQueue.elementAt(i + 1)
                            .toString())].draw(gc);
                }
            }
        }

        for (int i = 0; i < ui.thrownItems.length; i++) {
            if (ui.thrownItems[i] != null && !ui.thrownItems[i].inFlight) {
                ui.thrownItems[i].draw(gc);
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
                        // Critical hits always use uiImages[7] with the minus set, whatever the
                        // sign.
                        Renderer.drawText(gc, uiImages[7], minusDigitChars, numStr, m.x, m.y - 24
                                - m.damageRise, 1, 2);

                    } else {
                        // A leading '-' picks uiImages[4] with the minus character set; any other
                        // text uses uiImages[5] with the plus set. numStr must not be empty here.
                        Renderer.drawText(gc, uiImages[(numStr.charAt(0) == '-') ? 4 : 5],
                                (numStr.charAt(0) == '-') ? minusDigitChars : plusDigitChars, numStr, m.x,
                                m.y - 24 - m.damageRise, 1, 2);
                    }
                    m.damageStep /= 2;
                    m.damageTimer--;
                }
            }
        }

        Renderer.drawRegion(gc, uiImages[9], 0, 0, 120, 11, 0, 0, 0, 20);
        Renderer.drawRegion(gc, uiImages[9], 0, 10, 120, 11, 0, 120, 0,
                20);

        Renderer.drawRegion(gc, uiImages[9], 170, 0, 11, 40, javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 0, 11, 20);
        Renderer.drawRegion(gc, uiImages[9], 0, 55, 201, 11, 0, 39, 11, 20);
        Renderer.drawRegion(gc, uiImages[9], 140, 0, 30, 51, 0, 2, 302, 36);

        // -1 means the quick slot is empty, and nothing is drawn there.
        if (ui.player.quickSlot == -1) {
        } else {
            int drawX = 0;
            int drawY = 0;
            // The hitTexts vector holds codes as strings in pairs: quickSlot points at the item code,
            // and the next element stores its count plus 1000, so "1003" shows 3 held.
            int quickItemId = Integer.parseInt(ui.player.hitTexts.elementAt(ui.player.quickSlot).toString());
            int quickItemCount = Integer.parseInt(ui.player.hitTexts.elementAt(ui.player.quickSlot + 1)
                    .toString())
                    - 1000;

            // Codes from 200 index throwItemTable, 100 to 199 materialTable, and below 100 itemShopData;
            // column 1 of each row is the icon number.
            if (quickItemId >= 200) {
                // Icons are 24x24 cells in uiImages[2], laid out row by row. On a 240-pixel-wide
                // sheet (10 columns), icon 23 sits at x = 3*24 = 72, y = 2*24 = 48.
                drawX = (ui.throwItemTable[quickItemId - 200][1] % (uiImages[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.throwItemTable[quickItemId - 200][1] / (uiImages[2]
                        .getWidth() / 24))
                        * 24;
            } else if (quickItemId >= 100) {
                drawX = (ui.materialTable[quickItemId - 100][1] % (uiImages[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.materialTable[quickItemId - 100][1] / (uiImages[2]
                        .getWidth() / 24))
                        * 24;
            } else {
                drawX = (ui.itemShopData[quickItemId][1] % (uiImages[2]
                        .getWidth() / 24))
                        * 24;
                drawY = (ui.itemShopData[quickItemId][1] / (uiImages[2]
                        .getWidth() / 24))
                        * 24;
            }

            Renderer.drawRegion(gc, uiImages[2], drawX, drawY, 24, 24, 0, 5, 287, 36);

            Renderer.drawText(gc, uiImages[8], digits,
                    "" + quickItemCount, 17, 292, 2, 2);
        }
        Renderer.drawRegion(gc, uiImages[9], 0, 35, 56, 20, 0, 120, 316, 33);
        Renderer.drawRegion(gc, uiImages[9], 112, 21, 28, 16, 0, 0, 320, 36);
        Renderer.drawRegion(gc, uiImages[9], 112, 37, 28, 16, 0, 240, 320, 40);

        // Bar widths scale current over maximum into 93 pixels, e.g. 50 of 200 gives 23. stats[3],
        // stats[5] and stats[20] must be non-zero, or the integer division throws
        // ArithmeticException.
        Renderer.drawRegion(gc, uiImages[9], 0, 21, (ui.player.stats[2] * 93 / ui.player.stats[3]),
                7, 0, 24, 2, 20);
        Renderer.drawRegion(gc, uiImages[9], 0, 28, (ui.player.stats[4] * 93 / ui.player.stats[5]),
                7, 0, 144, 2, 20);

        Renderer.drawText(gc, uiImages[8], digits,
                "" + ui.player.stats[18], 31, 13, 2, 2);

        // This bar scales stats[19] over stats[20] into 174 pixels, e.g. 30 of 60 gives 87.
        Renderer.drawRegion(gc, uiImages[9], 0, 66, (ui.player.stats[19] * 174 / ui.player.stats[20]),
                7, 0, 63, 13, 20);

        drawSpeechBox(gc);
        drawDialog(gc);
        drawEffects(gc);
        drawMessage(gc);
        drawBossIntro(gc);
        if (ui.flashing) {

            if (ui.flashesLeft > 0) {

                // flashFrame alternates frames: odd frames paint white and use up one of
                // flashesLeft, even frames paint black. Starting even with flashesLeft 3 gives six
                // flashing frames, and the flag clears on the seventh paint.
                if (ui.flashFrame % 2 != 0) {
                    gc.setColor(16777215);
                    gc.fillRect(0, 0, 240, 320);
                    ui.flashesLeft--;
                } else {
                    gc.setColor(0);
                    gc.fillRect(0, 0, 240, 320);
                }
                ui.flashFrame++;
            } else {
                ui.flashing = false;
            }
        }
        // -1 means no overlay. Any other value covers the whole screen in that color above the
        // HUD, though image 1 and the fade bands are still drawn over it.
        if (ui.overlayColor != -1) {

            gc.setColor(ui.overlayColor);
            gc.fillRect(0, 0, 240, 320);
        }

        if (ui.scriptImages != null && ui.scriptImageStates != null) {

            // 在所有角色、特效、血条、UI之后绘制的图层
            if (ui.scriptImageStates[1][0] == 1) {
                // A negative stored coordinate c places this image at screen position -(c+1), e.g.
                // -11 gives 10, ignoring the camera; non-negative values are world coordinates.
                gc.drawImage(ui.scriptImages[1],
                        (ui.scriptImageStates[1][1] < 0)
                                ? -(ui.scriptImageStates[1][1] + 1)
                                : (ui.scriptImageStates[1][1] - ui.cameraX),
                        (ui.scriptImageStates[1][2] < 0)
                                ? -(ui.scriptImageStates[1][2] + 1)
                                : (ui.scriptImageStates[1][2] - ui.cameraY),
                        20);
            }
        }
        paintFade(gc);
    }

    private void paintFade(Graphics gc) {
        Level ui = this;

        if (ui.fadingOut || ui.fadingIn) {

            gc.setColor(ui.fillColor);

            // Sixteen bands 20 pixels apart span the 320-pixel height. Each is fadeBandHeight pixels
            // tall, so 20 covers the screen completely and 10 covers half of it in stripes.
            for (int i = 0; i < 16; i++) {

                gc.fillRect(0, (i * 20), 240, ui.fadeBandHeight);
            }

            // Fading out takes priority if both flags are set. The bands shrink one pixel per
            // paint after being drawn, so a fade-out from 20 lasts 20 frames, and the flag clears
            // once the height reaches 0.
            if (ui.fadingOut) {
                if ((--ui.fadeBandHeight) <= 0) {

                    ui.fadeBandHeight = 0;

                    ui.fadingOut = false;

                    return;
                }
            } else if (ui.fadingIn) {
                // Fading in grows one pixel per paint and holds at 20. fadingIn is not cleared
                // here, so while it stays set the bands keep covering the screen.
                if ((++ui.fadeBandHeight) >= 20) {

                    ui.fadeBandHeight = 20;
                }
            }
        }
    }

    private void openGameMenu() {
        // Mode 2 paints the summary screen through drawGameMenu.
        mode2 = 2;
        gameMenuIndex = 0;
    }

   private void drawGameMenu(Graphics g) {
      g.setColor(6574148);
      g.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(0, this.gameMenuIndex));

      for(int item = 0; item < this.menuItems.length; ++item) {
         int color;
         // Entry 3 is grey on map 0 or while the player is inTutorial, and red otherwise. Entry 2 is
         // grey only while inTutorial.
         if(item == 3) {
            if(this.mapId != 0) {
               if(this.player.inTutorial) {
                  color = 8947848;
               } else {
                  color = 16711680;
               }
            } else {
               color = 8947848;
            }
         } else if(item == 2) {
            if(this.player.inTutorial) {
               color = 8947848;
            } else {
               color = 0;
            }
         } else {
            color = 0;
         }

         Renderer.drawText(g, this.menuItems[item], 120, 47 + item * 30, 17, color);
      }

      Renderer.drawText(g, "金币", 103, 258, 20, 16777215);
      Renderer.drawText(g, new StringBuffer().append("").append(this.player.stats[16]).toString(), 230, 258, 24, 16777215);
      Renderer.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
   }

   private void openBackpack(byte mode) {
      this.title = "背包";
      this.mode2 = 3;
      this.bagMode = mode;
      this.bagRow = 0;
      this.scrollTop = 0;
      this.listPage = 0;
      this.actionMode = -1;
      this.quantity = 1;
      this.confirmOpen = false;
      this.itemPopupOpen = false;
      if(this.player.hitTexts.size() != 0) {
         // The tooltip starts on the first pair's item id. An empty backpack leaves no tooltip.
         this.textLines = buildItemTooltip(-1, 0, Integer.parseInt(this.player.hitTexts.elementAt(0).toString()), 200, -1, 0, -1, 0, -1, 0);
      } else {
         this.textLines = null;
      }

   }

   private void drawBackpack(Graphics g) {
      g.setColor(6574148);
      g.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(1, this.bagRow));
      Renderer.drawText(g, this.title, 120, 7, 17, 0);
      // The '/' is part of digitChars, so the "page/total" counter can be drawn from the digit
      // strip in uiImages[3]. The total comes from stats[17].
      Renderer.drawText(g, uiImages[3], digitChars, new StringBuffer().append(String.valueOf(this.listPage + 1)).append("/").append(String.valueOf(this.player.stats[17])).toString(), 207, 18, 0, 2);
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
               if(this.bagMode == 3) {
                  color = 8947848;
               } else {
                  color = 16777215;
               }

               // uiImages[2] is a grid of 24-pixel cells, and column [1] holds the cell number. A
               // 240-pixel-wide sheet has 10 columns, so cell 23 is read from x 72, y 48.
               iconX = this.itemShopData[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
               iconY = this.itemShopData[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
               // Shift binds looser than minus, so the row offset is (row - scrollTop) * 32. The
               // third visible row (offset 2) lands at y = 47 + 64 = 111.
               Renderer.drawRegion(g, uiImages[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               Renderer.drawText(g, this.itemNames[this.itemShopData[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            } else if(itemId < 200) {
               itemId -= 100;
               int iconX = 0;
               if(this.bagMode == 3) {
                  if(this.craftCursor == 0) {
                     // In bagMode 3, a weapon row is drawn grey when its pair index equals
                     // secondMaterialPos (craftCursor 0) or firstMaterialPos (other stages). All other weapon rows
                     // are white.
                     if(row << 1 == this.secondMaterialPos) {
                        color = 8947848;
                     } else {
                        color = 16777215;
                     }
                  } else if(row << 1 == this.firstMaterialPos) {
                     color = 8947848;
                  } else {
                     color = 16777215;
                  }
               } else {
                  color = 16777215;
               }

               iconX = this.materialTable[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
               iconY = this.materialTable[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
               Renderer.drawRegion(g, uiImages[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               Renderer.drawText(g, this.itemNames[this.materialTable[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            } else {
               itemId -= 200;
               int iconX = 0;
               if(this.bagMode == 3) {
                  color = 8947848;
               } else {
                  color = 16777215;
               }

               iconX = this.throwItemTable[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
               iconY = this.throwItemTable[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
               Renderer.drawRegion(g, uiImages[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
               Renderer.drawText(g, this.itemNames[this.throwItemTable[itemId][0]], 140, 49 + (row - this.scrollTop << 5), 17, color);
               Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.player.hitTexts.elementAt((row << 1) + 1).toString()) - 1000).toString(), 227, 49 + (row - this.scrollTop << 5), 24, 16777215);
            }
         }

         drawList(g, this.textLines, 4, 23, 220, 20, 2, 228, 215, 65);
         // Action mode 0 is the sell-quantity box, and it is never shown when bagMode is 4.
         if(this.actionMode == 0 && this.bagMode != 4) {
            // The shift binds after the sum, so this reads element ((listPage * 5 + bagRow) *
            // 2) + 1, the count half of the selected pair. For page 1, row 3 that is element 17.
            // Counts are kept as count + 1000, so subtracting 1000 gives the real count.
            int count = Integer.parseInt(this.player.hitTexts.elementAt((this.listPage * 5 + this.bagRow << 1) + 1).toString()) - 1000;
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "出售多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            // The up arrow shows only while quantity is below the held count, and the down arrow
            // only above 1. This keeps the chosen quantity within 1..count.
            if(this.quantity < count) {
               Renderer.drawRegion(g, uiImages[15], 24, 0, 9, uiImages[15].getHeight() / 2, 0, 120, 150, 3);
            }

            if(this.quantity > 1) {
               Renderer.drawRegion(g, uiImages[15], 24, uiImages[15].getHeight() / 2, 9, uiImages[15].getHeight() / 2, 0, 120, 200, 3);
            }
         }

         if(this.itemPopupOpen) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(14 + this.popupKind, this.popupCursor));

            for(int action = 0; action < itemActions[this.popupKind].length; ++action) {
               // The first action of popup kind 1 is drawn grey on map 0 or when stats[14] is 48.
               if(this.popupKind == 1 && action == 0 && (this.mapId == 0 || this.player.stats[14] == 48)) {
                  Renderer.drawText(g, itemActions[this.popupKind][action], 120, itemMenuTops[this.popupKind] + action * 30, 17, 8947848);
               } else {
                  Renderer.drawText(g, itemActions[this.popupKind][action], 120, itemMenuTops[this.popupKind] + action * 30, 17, 0);
               }
            }

            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
         }

         if(this.actionMode == 1) {
            int count = Integer.parseInt(this.player.hitTexts.elementAt((this.listPage * 5 + this.bagRow << 1) + 1).toString()) - 1000;
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "丢弃多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            if(this.quantity < count) {
               Renderer.drawRegion(g, uiImages[15], 24, 0, 9, uiImages[15].getHeight() / 2, 0, 120, 150, 3);
            }

            if(this.quantity > 1) {
               Renderer.drawRegion(g, uiImages[15], 24, uiImages[15].getHeight() / 2, 9, uiImages[15].getHeight() / 2, 0, 120, 200, 3);
            }
         }

         if(this.confirmOpen && this.itemPopupOpen) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            Renderer.drawText(g, "是否确定丢弃？", 120, 140, 17, 0);
            Renderer.drawSoftKeys(g, "是", "否", 48, 233, 128, 16777215);
         }
      }

      // Without itemPopupOpen the box is the sell prompt, or the stored notice when bagMode is 4. With
      // itemPopupOpen it is the discard prompt drawn above.
      if(this.confirmOpen && !this.itemPopupOpen) {
         if(this.bagMode == 4) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
            Renderer.drawText(g, "道具已存入！", 120, 140, 17, 0);
            Renderer.drawSoftKeys(g, "确定", null, 40, 233, 128, 16777215);
         } else {
            // This is the same pair index as in the quantity box.
            int entry = this.listPage * 5 + this.bagRow << 1;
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
               name = this.itemNames[this.materialTable[itemId][0]];
               price = this.materialTable[itemId][2] * this.quantity;
            } else {
               itemId -= 200;
               name = this.itemNames[this.throwItemTable[itemId][0]];
               price = this.throwItemTable[itemId][2] / 2 * this.quantity;
            }

            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            Renderer.drawText(g, name, 120, 110, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("出售价：").append(price).append("金币").toString(), 120, 135, 17, 0);
            Renderer.drawText(g, "是否确认出售？", 120, 160, 17, 0);
            Renderer.drawSoftKeys(g, "是", "否", 48, 233, 128, 16777215);
         }
      }

      Renderer.drawSoftKeys(g, "选择", "返回", 12, 317, 184, 16777215);
   }

   private void openEquipment() {
      this.title = "装备";
      this.mode2 = 4;
      this.equipSlot = 0;
      this.swapListOpen = false;
      this.confirmOpen = false;
      // slots holds, per equipment slot, the index of an entry in floatQueue, not an item id. The
      // id is read from that entry.
      this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.equipSlot]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
   }

   private void handleEquipmentKeys(int tappedKeys, int heldKeys) throws IOException {
      if(!this.swapListOpen) {
         // Bit 64 of keyMask(key) is back. From the list it clears the matches and sets
         // mode2 to 19; otherwise it returns to the menu.
         if((keyMask(tappedKeys) & 64) != 0) {
            if(this.inSubMenu) {
               this.equipIndices.removeAllElements();
               this.mode2 = 19;
            } else {
               this.openGameMenu();
            }

            // On map 0, leaving this screen rebuilds the weapon from slot 0. revertPassiveSkills runs
            // before the sprite changes, and rollSkills(2) runs only after the image is bound and
            // the archive closed.
            if(this.mapId == 0) {
               this.revertPassiveSkills();
               int weaponId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString());
               this.player.weaponSprite = weaponSprites[weaponId];
               this.refreshGearSkills();
               // The image name comes from column 10 of weaponTable2, so a value of 3 loads
               // "/res/we3.png".
               ResourceArchive archive;
               (archive = ResourceArchive.open("/res/wea.dat")).loadSprite(Renderer.loadImage(new StringBuffer().append("/res/we").append(this.weaponTable2[weaponId][10]).append(".png").toString()), this.player.effectSprite, weaponId);
               archive.close();
               this.rollSkills(2);
               return;
            }
         } else {
            if((keyMask(tappedKeys) & 4) != 0) {
               // The four slots wrap: up from 0 goes to 3, and down from 3 goes to 0.
               if(--this.equipSlot < 0) {
                  this.equipSlot = 3;
               }

               int itemId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.equipSlot]).toString());
               this.textLines = buildItemTooltip(itemId, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               return;
            }

            if((keyMask(tappedKeys) & 8) != 0) {
               if(++this.equipSlot > 3) {
                  this.equipSlot = 0;
               }

               int itemId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.equipSlot]).toString());
               this.textLines = buildItemTooltip(itemId, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               return;
            }

            // Any key other than 32 or 16 goes to scrollList on the tooltip. With inSubMenu false,
            // those two keys do nothing here.
            if((keyMask(tappedKeys) & 32) == 0 && (keyMask(tappedKeys) & 16) == 0) {
               scrollList(tappedKeys, this.textLines, 5);
               return;
            }

            if(this.inSubMenu) {
               this.swapListOpen = true;
               this.cursorInPage = 0;
               this.equipIndices.removeAllElements();
               // Collect the inventory entries that fit the selected slot and are not already worn
               if(this.equipSlot == 0) {
                  // floatQueue entries are three elements long and start with the item id, hence
                  // the step of 3 and the stored entry index. Slot 0 takes ids below 100 whose
                  // weaponTable2 kind is not 24, 25 or 26. Slots 1 to 3 take ids of 100 and up
                  // whose equipTable kind is 24, 25 and 26 respectively. The entry already worn in
                  // the slot is left out.
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) < 100 && (kind = this.weaponTable2[itemId][1]) != 24 && kind != 25 && kind != 26 && entry != this.player.slots[0]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else if(this.equipSlot == 1) {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 24 && entry != this.player.slots[1]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else if(this.equipSlot == 2) {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 25 && entry != this.player.slots[2]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               } else {
                  for(int entry = 0; entry < this.player.floatQueue.size(); entry += 3) {
                     int itemId;
                     int kind;
                     if((itemId = Integer.parseInt(this.player.floatQueue.elementAt(entry).toString())) >= 100 && (kind = this.equipTable[itemId - 100][1]) == 26 && entry != this.player.slots[3]) {
                        this.equipIndices.addElement(String.valueOf(entry));
                     }
                  }
               }

               if(this.equipIndices.size() > 0) {
                  this.scrollTop = 0;
                  this.listPage = 0;
                  // Pages hold four entries, rounded up, so 9 matches give 3 pages. An empty list
                  // still counts as one page and shows no tooltip.
                  this.pageCount = this.equipIndices.size() % 4 == 0?(byte)(this.equipIndices.size() / 4):(byte)(this.equipIndices.size() / 4 + 1);
                  // cursorInPage was just reset to 0, so this is the first match.
                  int entry = Integer.parseInt(this.equipIndices.elementAt(this.cursorInPage).toString());
                  this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
               } else {
                  this.textLines = null;
                  this.scrollTop = 0;
                  this.listPage = 0;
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

         if((keyMask(tappedKeys) & 64) != 0) {
            // Back returns to the slot view with the tooltip of the worn item.
            this.swapListOpen = false;
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.equipSlot]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
            this.title = "装备";
            return;
         }

         if((keyMask(tappedKeys) & 4) != 0) {
            // The cursor wraps over four rows even on a short last page. A position past the last
            // match clears the tooltip instead of reading past the list.
            if(--this.cursorInPage < 0) {
               this.cursorInPage = 3;
            }

            int position;
            if((position = (this.listPage << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.textLines = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((keyMask(tappedKeys) & 8) != 0) {
            if(++this.cursorInPage > 3) {
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.listPage << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.textLines = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((keyMask(tappedKeys) & 1) != 0) {
            // Paging only moves when there is more than one page. It wraps around and puts the
            // cursor on the first row of the new page.
            if(this.pageCount > 1) {
               if(--this.listPage < 0) {
                  this.listPage = (byte)(this.pageCount - 1);
               }

               this.scrollTop = (byte)(this.listPage << 2);
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.listPage << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.textLines = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else if((keyMask(tappedKeys) & 2) != 0) {
            if(this.pageCount > 1) {
               if(++this.listPage > this.pageCount - 1) {
                  this.listPage = 0;
               }

               this.scrollTop = (byte)(this.listPage << 2);
               this.cursorInPage = 0;
            }

            int position;
            if((position = (this.listPage << 2) + this.cursorInPage) >= this.equipIndices.size()) {
               this.textLines = null;
               return;
            }

            int entry = Integer.parseInt(this.equipIndices.elementAt(position).toString());
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
         } else {
            if((keyMask(tappedKeys) & 32) == 0 && (keyMask(tappedKeys) & 16) == 0) {
               scrollList(tappedKeys, this.textLines, 5);
               return;
            }

            // Confirm does nothing on an empty position. Otherwise meetsLevelLine on the tooltip's
            // second element decides between the confirm box and the "等级不够" message.
            if((this.listPage << 2) + this.cursorInPage < this.equipIndices.size()) {
               if(this.meetsLevelLine(this.textLines.elementAt(1).toString())) {
                  this.confirmOpen = true;
                  return;
               }

               this.messageType = 2;
               this.message = "等级不够！";
               return;
            }
         }
      } else {
         if((keyMask(tappedKeys) & 32) != 0 || (keyMask(tappedKeys) & 16) != 0) {
            this.title = "装备";
            // equipIndices holds floatQueue entry indices as strings, so the slot now points to
            // the chosen entry. The tooltip is rebuilt for the new item before both boxes close.
            this.player.slots[this.equipSlot] = Short.parseShort(this.equipIndices.elementAt((this.listPage << 2) + this.cursorInPage).toString());
            this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[this.equipSlot]).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
            this.confirmOpen = false;
            this.swapListOpen = false;
            return;
         }

         // Back only closes the confirm box; page, cursor and matches stay as they were.
         if((keyMask(tappedKeys) & 64) != 0) {
            this.confirmOpen = false;
         }
      }

   }

   private void drawEquipmentScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      if (this.inSubMenu) {
         // Outside equip mode the panel frame follows equipSlot from group 19. In equip mode it
         // follows cursorInPage from group 29.
         frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(!this.swapListOpen?19:29, !this.swapListOpen?this.equipSlot:this.cursorInPage));
      } else {
         frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(2, this.equipSlot));
      }

      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
      if(!this.swapListOpen) {
         for(int slot = 0; slot < this.player.slots.length; ++slot) {
            // slots holds positions in the floatQueue Vector, not item ids. The id is the
            // string stored at that position.
            int itemId = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[slot]).toString());
            int srcX;
            int srcY;
            // slot 0 holds the weapon, the other slots hold armour (ids offset by 100)
            if(slot == 0) {
               // Icons are 24x24 cells laid out row by row on the sheet. A 240 px wide sheet has
               // 10 cells per row, so icon 23 is read from srcX 72, srcY 48.
               srcX = this.weaponTable2[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
               srcY = this.weaponTable2[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
               Renderer.drawRegion(graphics, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47 + (slot << 5), 20);
               Renderer.drawText(graphics, this.itemNames[this.weaponTable2[itemId][0]], 140, 50 + (slot << 5), 17, 16777215);
            } else {
               // Armour ids start at 100, so id 103 reads equipTable row 3. Every slot after 0
               // must hold an id of at least 100.
               itemId = itemId - 100;
               srcX = this.equipTable[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
               srcY = this.equipTable[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
               Renderer.drawRegion(graphics, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47 + (slot << 5), 20);
               Renderer.drawText(graphics, this.itemNames[this.equipTable[itemId][0]], 140, 50 + (slot << 5), 17, 16777215);
            }
         }

         if(this.equipSlot == 0) {
            this.drawList(graphics, this.textLines, 5, 17, 190, 20, 0, 228, 185, 95);
         } else {
            this.drawList(graphics, this.textLines, 5, 17, 190, 20, 1, 228, 185, 95);
         }
      } else {
         // The page counter is 1-based, so listPage 0 of 3 pages shows "1/3". digitChars includes
         // '/' so the slash can be drawn.
         Renderer.drawText(graphics, uiImages[3], digitChars, (new StringBuffer()).append(String.valueOf(this.listPage + 1)).append("/").append(String.valueOf(this.pageCount)).toString(), 207, 18, 0, 2);
         int row;
         int srcX;
         int srcY;
         if(this.equipSlot == 0) {
            // Each page shows four rows from scrollTop. Rows past the end of equipIndices are
            // skipped, so the last page may be partly empty.
            for(row = this.scrollTop; row < this.scrollTop + 4; ++row) {
               if(row <= this.equipIndices.size() - 1) {
                  int itemId = Integer.parseInt(this.player.floatQueue.elementAt(Integer.parseInt(this.equipIndices.elementAt(row).toString())).toString());
                  srcX = this.weaponTable2[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
                  srcY = this.weaponTable2[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
                  // "row - this.scrollTop << 5" parses as (row - scrollTop) * 32, because
                  // subtraction binds tighter than a shift. So with scrollTop 4, the item in row 6
                  // is drawn at y 47 + 64 = 111.
                  Renderer.drawRegion(graphics, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
                  Renderer.drawText(graphics, this.itemNames[this.weaponTable2[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
               }
            }
         } else {
            for(row = this.scrollTop; row < this.scrollTop + 4; ++row) {
               if(row <= this.equipIndices.size() - 1) {
                  int itemId = Integer.parseInt(this.player.floatQueue.elementAt(Integer.parseInt(this.equipIndices.elementAt(row).toString())).toString()) - 100;
                  srcX = this.equipTable[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
                  srcY = this.equipTable[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
                  Renderer.drawRegion(graphics, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
                  Renderer.drawText(graphics, this.itemNames[this.equipTable[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
               }
            }
         }

         this.drawList(graphics, this.textLines, 5, 17, 190, 20, 0, 228, 185, 95);
         // Drawn after the list so the confirmation panel covers it.
         if(this.confirmOpen) {
            frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            Renderer.drawText(graphics, "是否确认更换？", 120, 135, 17, 0);
            Renderer.drawSoftKeys(graphics, "是", "否", 48, 233, 128, 16777215);
         }

         Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      }

      if(this.inSubMenu) {
         if(!this.swapListOpen) {
            Renderer.drawSoftKeys(graphics, "更换", "返回", 12, 317, 184, 16777215);
         } else {
            Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
         }
      } else {
         Renderer.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
      }

      this.drawMessage(graphics);
   }

   private void drawWorldMap(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(3, 0));
      Renderer.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
      // Limits the map and markers to the 204x220 panel at (18, 54). The clip is still in effect
      // when this method returns.
      graphics.setClip(18, 54, 204, 220);
      frameSprites[1].draw(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, 8);
      int i;
      for(i = 0; i < this.flags2.length; ++i) {
         if(this.flags2[i]) {
            frameSprites[1].draw(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, i + 9);
         }
      }

      if(this.mapId == 0) {
         // mapPointCoords holds x,y pairs. Starting at 2 skips pair 0, and the bound length - 8 leaves
         // out the last four pairs. With 20 entries the loop draws pairs 1 to 5.
         for(i = 2; i < this.mapPointCoords.length - 2 - 6; i += 2) {
            Renderer.drawRegion(graphics, uiImages[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.mapPointCoords[i], 70 + this.mapY + this.mapPointCoords[i + 1], 3);
         }
      } else {
         for(i = 0; i < this.mapUnlocked.length; ++i) {
            // Entry i of mapUnlocked belongs to mapPointCoords pair i + 1, which starts at index (i + 1) <<
            // 1, that is 2i + 2. The last three entries never get a marker.
            if(this.mapUnlocked[i] == 0 && i < this.mapUnlocked.length - 3) {
               Renderer.drawRegion(graphics, uiImages[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.mapPointCoords[i + 1 << 1], 70 + this.mapY + this.mapPointCoords[(i + 1 << 1) + 1], 3);
            }
         }
      }

      frameSprites[1].draw(graphics, 30 + this.mapX + this.mapPointCoords[this.mapId << 1], 70 + this.mapY + this.mapPointCoords[(this.mapId << 1) + 1], false, false, this.animSequence[this.animIndex]);
   }

   private void drawMoveScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(27, 0));
      Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
      graphics.setClip(18, 54, 204, 220);
      frameSprites[1].draw(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, 8);

      int i;
      for(i = 0; i < this.flags2.length; ++i) {
         if(this.flags2[i]) {
            frameSprites[1].draw(graphics, 30 + this.mapX + 160, 70 + this.mapY + 160, false, false, i + 9);
         }
      }

      Renderer.drawRegion(graphics, uiImages[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.mapPointCoords[0], 70 + this.mapY + this.mapPointCoords[1], 3);

      for(i = 0; i < this.mapUnlocked.length; ++i) {
         if(this.mapUnlocked[i] == 0 && i < this.mapUnlocked.length - 3) {
            Renderer.drawRegion(graphics, uiImages[1], 120, 0, 24, 24, 0, 30 + this.mapX + this.mapPointCoords[i + 1 << 1], 70 + this.mapY + this.mapPointCoords[(i + 1 << 1) + 1], 3);
         }
      }

      // The selected slot uses frames shifted by 4. It is drawn before the current-position
      // marker, so that marker stays on top when both fall on the same pair.
      frameSprites[1].draw(graphics, 30 + this.mapX + this.mapPointCoords[this.cursorSlot << 1], 70 + this.mapY + this.mapPointCoords[(this.cursorSlot << 1) + 1], false, false, 4 + this.animSequence[this.animIndex]);
      frameSprites[1].draw(graphics, 30 + this.mapX + this.mapPointCoords[this.mapId << 1], 70 + this.mapY + this.mapPointCoords[(this.mapId << 1) + 1], false, false, this.animSequence[this.animIndex]);
      // The hint dialog takes precedence; the out-of-moves dialog only shows when no hint is up.
      if(this.showMoveHint) {
         frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
         Renderer.drawText(graphics, "欢迎使用瞬间移动", 120, 90, 17, 0);
         Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);

         for(i = 0; i < this.textLines.size(); ++i) {
            int color = 0;
            String line = this.textLines.elementAt(i).toString();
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
         frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
         Renderer.drawSoftKeys(graphics, "确定", "取消", 40, 233, 128, 16777215);
         Renderer.drawText(graphics, "您已用完瞬移次数", 120, 90, 17, 0);

         for(i = 0; i < this.textLines.size(); ++i) {
            Renderer.drawText(graphics, this.textLines.elementAt(i).toString(), 31, 115 + i * 25, 20, 0);
         }

         Renderer.drawTextBox(graphics, 30, 190, 176, 20, Renderer.getText(this.itemSlots[8][0]), 30, 190, 20, 0);
      }

      this.drawMessage(graphics);
   }

   private void drawStatsScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(22, 0));

      for(int i = 0; i < statLabels.length; ++i) {
         Renderer.drawText(graphics, statLabels[i], 61, 66 + i * 30, 17, 0);
      }

      // Values sit 30 px apart from y 66 so they line up with statLabels. stats[18] is beside the
      // first label, and stats[2]/stats[3] beside the fourth.
      Renderer.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[18]).toString(), 174, 66, 17, 16777215);
      Renderer.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[19]).toString(), 174, 96, 17, 16777215);
      Renderer.drawText(graphics, (new StringBuffer()).append("").append(this.player.stats[20]).toString(), 174, 126, 17, 16777215);
      Renderer.drawText(graphics, (new StringBuffer()).append(this.player.stats[2]).append("/").append(this.player.stats[3]).toString(), 174, 156, 17, 16777215);
      Renderer.drawText(graphics, (new StringBuffer()).append(this.player.stats[4]).append("/").append(this.player.stats[5]).toString(), 174, 186, 17, 16777215);
      // The attack range is weapon columns 3 and 4, each plus the record value and attackBonus.
      // Columns 10 and 15 with record value 2 and bonus 3 give "15-20".
      Renderer.drawText(graphics, (new StringBuffer())
              .append(this.weaponTable2[Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString())][3] + this.getRecordValue(this.player.slots[0]) + this.player.attackBonus)
              .append("-")
              .append(this.weaponTable2[Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString())][4] + this.getRecordValue(this.player.slots[0]) + this.player.attackBonus)
              .toString(), 174, 216, 17, 16777215);
      // Defence is the sum of column 3 of the armour rows in slots 1 to 3, each with its record
      // value, plus defenceBonus. slots needs at least four entries.
      Renderer.drawText(graphics, (new StringBuffer())
              .append("")
              .append(this.equipTable[Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[1]).toString()) - 100][3] + this.getRecordValue(this.player.slots[1])
                      + (this.equipTable[Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[2]).toString()) - 100][3] + this.getRecordValue(this.player.slots[2]))
                      + (this.equipTable[Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[3]).toString()) - 100][3] + this.getRecordValue(this.player.slots[3]))
                      + this.player.defenceBonus)
              .toString(), 174, 246, 17, 16777215);
      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
      Renderer.drawSoftKeys(graphics, null, "返回", 12, 317, 184, 16777215);
   }

   private void drawResultScreen(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(27, 0));

      int i;
      for(i = 0; i < this.textLines.size(); ++i) {
         Renderer.drawText(graphics, this.textLines.elementAt(i).toString(), 120, 120 + i * 25, 17, 0);
      }

      Renderer.drawTextBox(graphics, 20, 200, 200, 20, Renderer.getText(this.itemSlots[7][0]), 22, 200, 20, 0);
      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
      Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
      this.drawMessage(graphics);
      // Drawn last, and only while fieldReady is false, so the dialog covers the whole screen.
      if(!this.fieldReady) {
         this.drawDialog(graphics);
      }

   }

   private void openQuestLevels() {
      this.title = "任务等级";
      this.mode2 = 8;
      // questLevelIndex also selects the panel frame in drawLevelList, so this resets it to frame 0.
      this.questLevelIndex = 0;
      Renderer.resetWrap();
   }

   private void drawLevelList(Graphics graphics) {
      int level;
      int doneCount;
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(8, this.questLevelIndex));
      Renderer.drawText(graphics, this.title, 120, 7, 17, 0);

      for(level = 0; level < this.choiceTable.length; ++level) {
         // Rows whose first byte is 1 get a black label and white count; any other value greys
         // both.
         Renderer.drawText(graphics, (new StringBuffer()).append("等级").append(level + 1).toString(), 78, 67 + level * 30, 17, this.choiceTable[level][0] == 1?0:8947848);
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
         Renderer.drawText(graphics, (new StringBuffer()).append(doneCount).append("/").append(k).toString(), 191, 67 + level * 30, 17, this.choiceTable[level][0] == 1?16777215:8947848);
      }

      Renderer.drawSoftKeys(graphics, "选择", "返回", 12, 317, 184, 16777215);
   }

   private void drawWeaponShopChoice(Graphics graphics) {
      graphics.setColor(6574148);
      graphics.fillRect(0, 0, 240, 320);
      frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(13, this.smithMode));

      for(int i = 0; i < this.smithMenuLabels.length; ++i) {
         Renderer.drawText(graphics, this.smithMenuLabels[i], 120, 96 + i * 30, 17, 0);
      }

      Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
   }

   private void handleWeaponShopKeys(int tappedKeys, int heldKeys) {
      // State order: with confirmOpen false the grid is browsed. Then the purchase is confirmed
      // (actionDone false), then the equip prompt is answered (confirmDone false), then a final
      // confirm key closes everything.
      handled: {
         if(!this.confirmOpen) {
            if(this.detailOpen) {
               if((keyMask(tappedKeys) & 64) != 0) {
                  this.detailOpen = false;
                  if(this.smithMode == 0) {
                     this.title = "武器购买";
                  } else {
                     this.title = "武器打造";
                     // The detail view replaced textLines with that weapon's tooltip. So when
                     // smithMode is not 0, the tooltip for the cell under the cursor is rebuilt on the
                     // way out.
                     this.textLines = this.buildItemTooltip(-1, 0, -1, 0, (this.listPage << 2) + this.shopRow, 205, -1, 0, -1, 0);
                  }
                  break handled;
               }

               this.scrollList(tappedKeys, this.textLines, 5);
            } else if((keyMask(tappedKeys) & 64) != 0) {
               this.mode2 = 15;
            } else if((keyMask(tappedKeys) & 4) != 0) {
               if(--this.shopRow < 0) {
                  this.shopRow = 3;
               }

               // The column wraps over all four cells even on a short last page. That is why every
               // use of listPage * 4 + shopRow is first checked against itemCount.
               if((this.listPage << 2) + this.shopRow < this.itemCount && this.smithMode != 0) {
                  this.textLines = this.buildItemTooltip(-1, 0, -1, 0, (this.listPage << 2) + this.shopRow, 205, -1, 0, -1, 0);
               }
            } else if((keyMask(tappedKeys) & 8) != 0) {
               if(++this.shopRow > 3) {
                  this.shopRow = 0;
               }

               if((this.listPage << 2) + this.shopRow < this.itemCount && this.smithMode != 0) {
                  this.textLines = this.buildItemTooltip(-1, 0, -1, 0, (this.listPage << 2) + this.shopRow, 205, -1, 0, -1, 0);
               }
            } else if((keyMask(tappedKeys) & 1) != 0) {
               if(this.pageCount > 1) {
                  if(--this.listPage < 0) {
                     this.listPage = (byte)(this.pageCount - 1);
                  }

                  // Keeps the list start on the first item of the page; for example, page 2 starts
                  // at item 8. The byte cast needs listPage * 4 to stay below 128.
                  this.scrollTop = (byte)(this.listPage << 2);
                  this.shopRow = 0;
               }

               if((this.listPage << 2) + this.shopRow < this.itemCount && this.smithMode != 0) {
                  this.textLines = this.buildItemTooltip(-1, 0, -1, 0, (this.listPage << 2) + this.shopRow, 205, -1, 0, -1, 0);
               }
            } else if((keyMask(tappedKeys) & 2) != 0) {
               if(this.pageCount > 1) {
                  if(++this.listPage > this.pageCount - 1) {
                     this.listPage = 0;
                  }

                  this.scrollTop = (byte)(this.listPage << 2);
                  this.shopRow = 0;
               }

               if((this.listPage << 2) + this.shopRow < this.itemCount && this.smithMode != 0) {
                  this.textLines = this.buildItemTooltip(-1, 0, -1, 0, (this.listPage << 2) + this.shopRow, 205, -1, 0, -1, 0);
               }
            } else if((keyMask(tappedKeys) & 32) != 0) {
               // Cleared first so that a press on an empty cell keeps no level from an earlier
               // pick. confirmOpen is only set when the index holds an item.
               this.requiredLevel = -1;
               if(this.smithMode == 0) {
                  if((this.listPage << 2) + this.shopRow < this.itemCount) {
                     this.requiredLevel = this.weaponTable2[this.shopGearIds[(this.listPage << 2) + this.shopRow]][5];
                     // canAfford decides which branch handles the next key. When it is false, a
                     // confirm key only closes the prompt.
                     if(this.tryCharge(this.weaponTable2[this.shopGearIds[(this.listPage << 2) + this.shopRow]][2])) {
                        this.canAfford = true;
                     } else {
                        this.canAfford = false;
                     }

                     this.confirmOpen = true;
                  }
               } else if((this.listPage << 2) + this.shopRow < this.itemCount) {
                  this.requiredLevel = this.weaponTable2[this.weaponCraftData[(this.listPage << 2) + this.shopRow][0]][5];
                  if(this.checkRequirements(this.weaponCraftData[(this.listPage << 2) + this.shopRow])) {
                     this.canAfford = true;
                  } else {
                     this.canAfford = false;
                  }

                  this.confirmOpen = true;
               }
            } else if((keyMask(tappedKeys) & 16) != 0) {
               if(this.smithMode == 0) {
                  if((this.listPage << 2) + this.shopRow < this.itemCount) {
                     this.detailOpen = true;
                     this.title = "武器展示";
                     this.detailItem = this.shopGearIds[(this.listPage << 2) + this.shopRow];
                     this.textLines = this.buildItemTooltip(this.detailItem, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                  }
               } else if((this.listPage << 2) + this.shopRow < this.itemCount) {
                  this.detailItem = this.weaponCraftData[(this.listPage << 2) + this.shopRow][0];
                  this.detailOpen = true;
                  this.title = "武器展示";
                  this.textLines = this.buildItemTooltip(this.detailItem, 205, -1, 0, -1, 0, -1, 0, -1, 0);
               }
            } else {
               this.scrollList(tappedKeys, this.textLines, 5);
            }
         } else if(!this.actionDone) {
            if(this.canAfford) {
               if((keyMask(tappedKeys) & 32) == 0 && (keyMask(tappedKeys) & 16) == 0) {
                  if((keyMask(tappedKeys) & 64) != 0) {
                     this.confirmOpen = false;
                  }
               } else {
                  // costAmount must already hold the chosen item's price at this point; this
                  // method subtracts it but never sets it.
                  this.player.stats[16] -= this.costAmount;
                  int initialBonus = 0;
                  // each inventory entry is stored as three values: item id, level requirement, bonus
                  if(this.smithMode == 0) {
                     byte weaponId = this.shopGearIds[(this.listPage << 2) + this.shopRow];
                     this.player.floatQueue.addElement(String.valueOf(weaponId));
                     this.player.floatQueue.addElement(String.valueOf(this.weaponTable2[weaponId][5]));
                     this.player.floatQueue.addElement(String.valueOf(initialBonus));
                  } else {
                     int recipe = (this.listPage << 2) + this.shopRow;

                     // A forge row holds the weapon id at index 0, then pairs of material id and
                     // amount from index 2 on. Materials are keyed by id + 100. The row length
                     // must be even, or part + 1 runs past the end.
                     for(int part = 2; part < this.weaponCraftData[recipe].length; part += 2) {
                        this.adjustEntryCount(this.player.hitTexts, this.weaponCraftData[recipe][part] + 100, this.weaponCraftData[recipe][part + 1]);
                     }

                     this.player.floatQueue.addElement(String.valueOf(this.weaponCraftData[recipe][0]));
                     this.player.floatQueue.addElement(String.valueOf(this.weaponTable2[this.weaponCraftData[recipe][0]][5]));
                     this.player.floatQueue.addElement(String.valueOf(initialBonus));
                  }

                  this.actionDone = true;
               }
            } else if((keyMask(tappedKeys) & 32) != 0 || (keyMask(tappedKeys) & 16) != 0) {
               this.confirmOpen = false;
            }
         } else if(!this.confirmDone) {
            // While cooldown is positive every key is ignored, so the equip prompt can be neither
            // answered nor dismissed.
            if(this.cooldown > 0) {
               return;
            }

            if((keyMask(tappedKeys) & 32) != 0 || (keyMask(tappedKeys) & 16) != 0) {
               // If the level check fails, the prompt stays open with a message, and key bit 64
               // can still close it without equipping.
               if(this.meetsLevel(this.requiredLevel)) {
                  // The new item's id is the first of the three values just appended, so it sits
                  // at size - 3. This only holds while both purchase branches above append exactly
                  // three elements.
                  this.player.slots[0] = (short)(this.player.floatQueue.size() - 3);
                  this.confirmDone = true;
                  this.newItemEquipped = true;
               } else {
                  this.messageType = 2;
                  this.message = "等级不够！";
               }
            } else if((keyMask(tappedKeys) & 64) != 0) {
               // Declining ends the prompt just as accepting does; newItemEquipped false records that
               // nothing was equipped.
               this.confirmDone = true;
               this.newItemEquipped = false;
            }
         } else if((keyMask(tappedKeys) & 32) != 0 || (keyMask(tappedKeys) & 16) != 0) {
            this.confirmDone = false;
            this.actionDone = false;
            this.confirmOpen = false;
         }
      }

   }

    /**
     * Draws the browse list, then any open dialog over it, then the detail view, which repaints
     * the whole screen. drawMessage runs last so a message stays on top of everything.
     */
    private void drawWeaponShop(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(9, shopRow));
        Renderer.drawText(g, title, 120, 7, 17, 0);
        // The page indicator is one-based, for example "2/5". This is why digitChars includes the
        // slash glyph.
        Renderer.drawText(g, uiImages[3], digitChars, new StringBuffer().append(String.valueOf(listPage + 1)).append("/").append(String.valueOf(pageCount)).toString(), 207, 18, 0, 2);
        Renderer.drawText(g, "\u91d1\u5e01", 102, 177, 20, 16777215);
        Renderer.drawText(g, new StringBuffer().append("").append(player.stats[16]).toString(), 229, 176, 24, 16777215);

        if (smithMode == 0) {
            // Draws up to four rows starting at scrollTop. Rows past the last item are left empty;
            // for example, with itemCount 6, page 1 draws only items 4 and 5.
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    // The icon sheet is a grid of 24x24 cells with width / 24 columns. Icon n sits
                    // at column n % cols and row n / cols. With a 240-pixel sheet, icon 23 maps to
                    // (72, 48).
                    int srcX = weaponTable2[shopGearIds[i]][1] % (uiImages[2].getWidth() / 24) * 24;
                    int srcY = weaponTable2[shopGearIds[i]][1] / (uiImages[2].getWidth() / 24) * 24;
                    // Rows are 32 pixels apart (shift by 5), starting at y = 47.
                    Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    Renderer.drawText(g, itemNames[weaponTable2[shopGearIds[i]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((listPage << 2) + shopRow < itemCount) {
                // The cast to byte means a held count above 127 would show as negative.
                heldCount = (byte) countEntries(shopGearIds[(listPage << 2) + shopRow]);
                Renderer.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                Renderer.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
                Renderer.drawText(g, new StringBuffer().append(weaponTable2[shopGearIds[(listPage << 2) + shopRow]][2]).append("\u91d1\u5e01").toString(), 120, 245, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u8d2d\u4e70", "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = weaponTable2[weaponCraftData[i][0]][1] % (uiImages[2].getWidth() / 24) * 24;
                    int srcY = weaponTable2[weaponCraftData[i][0]][1] / (uiImages[2].getWidth() / 24) * 24;
                    Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    Renderer.drawText(g, itemNames[weaponTable2[weaponCraftData[i][0]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((listPage << 2) + shopRow < itemCount) {
                // Only forge mode draws textLines under the list. It is built for the selected
                // recipe whenever the selection moves.
                drawList(g, textLines, 5, 16, 213, 20, 2, 228, 210, 70);
                heldCount = (byte) countEntries(weaponCraftData[(listPage << 2) + shopRow][0]);
                Renderer.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                Renderer.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
            }
            Renderer.drawSoftKeys(g, "\u6253\u9020", "\u8fd4\u56de", 12, 317, 184, 16777215);
        }

        // The dialogs are checked in sequence rather than as else-if, so each flag that is set
        // draws its own overlay.
        if (confirmOpen) {
            if (canAfford) {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                Renderer.drawText(g, (smithMode == 0) ? "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f" : "\u786e\u5b9a\u6253\u9020\u5417\uff1f", 120, 135, 17, 0);
                Renderer.drawSoftKeys(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
            } else {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
                if (smithMode == 0) {
                    Renderer.drawText(g, "\u91d1\u5e01\u4e0d\u8db3\uff01", 120, 135, 17, 0);
                } else {
                    Renderer.drawText(g, "\u5bf9\u4e0d\u8d77\uff01", 120, 125, 17, 0);
                    Renderer.drawText(g, "\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408\uff01", 120, 145, 17, 0);
                }
                Renderer.drawSoftKeys(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
            }
        }

        if (actionDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            if (smithMode == 0) {
                Renderer.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 115, 17, 0);
                Renderer.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 145, 17, 0);
                Renderer.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 165, 17, 0);
            } else {
                Renderer.drawText(g, "\u6253\u9020\u6210\u529f\uff01", 120, 100, 17, 0);
                Renderer.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 130, 17, 0);
                Renderer.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 160, 17, 0);
                Renderer.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 180, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
        }

        if (confirmDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
            if (newItemEquipped) {
                Renderer.drawText(g, "\u6b66\u5668\u5df2\u88c5\u5907\uff01", 120, 130, 17, 0);
            } else {
                Renderer.drawText(g, "\u6b66\u5668\u5df2\u653e\u7f6e\u5728\u60a8\u7684", 120, 130, 17, 0);
                Renderer.drawText(g, "\u8863\u67dc\u4e2d\uff01", 120, 160, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
        }

        if (detailOpen) {
            g.setColor(0x645044);
            g.fillRect(0, 0, 240, 320);
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(12, 0));
            Renderer.drawText(g, title, 120, 7, 17, 0);
            int srcX = weaponTable2[detailItem][1] % (uiImages[2].getWidth() / 24) * 24;
            int srcY = weaponTable2[detailItem][1] / (uiImages[2].getWidth() / 24) * 24;
            Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47, 20);
            Renderer.drawText(g, itemNames[weaponTable2[detailItem][0]], 136, 49, 17, 16777215);
            // The detail picture uses the last frame of this item's sprite. weaponSprites must
            // therefore hold an entry for every index detailItem can take.
            weaponSprites[detailItem].draw(g, 120, 124, false, false, weaponSprites[detailItem].getFrame(weaponSprites[detailItem].sequences.length - 1, 0));
            drawList(g, textLines, 5, 16, 190, 20, 0, 228, 185, 95);
            Renderer.drawSoftKeys(g, null, "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            Renderer.drawText(g, "\u67e5\u770b", 120, 317, 33, 16777215);
        }

        drawMessage(g);
    }

    /**
     * Draws one label per 30 pixels from y = 96. smithMode selects the frame, and so the highlighted
     * row.
     */
    private void drawArmorShopChoice(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(13, smithMode));
        for (int i = 0; i < smithMenuLabels.length; i++) {
            Renderer.drawText(g, smithMenuLabels[i], 120, 96 + i * 30, 17, 0);
        }

        Renderer.drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de", 12, 317, 184, 16777215);
    }

    /**
     * Input handler for the shop screens, run as a state machine in this order: list, then the
     * confirm dialog (confirmOpen), then the equip prompt (actionDone), then the result notice
     * (confirmDone). Each key is handled by the innermost open state only, and every branch
     * returns so that one key press never acts twice.
     */
    private void handleArmorShopKeys(int tappedKeys, int heldKeys) {
        if (!confirmOpen) {
            if (detailOpen) {
                // back: leave the detail view
                if ((keyMask(tappedKeys) & 0x40) != 0) {
                    detailOpen = false;
                    if (smithMode == 0) {
                        title = "\u9632\u5177\u8d2d\u4e70";
                    } else {
                        title = "\u9632\u5177\u6253\u9020";
                        // The detail view replaced textLines with the item's own tooltip. In
                        // forge mode the list tooltip is rebuilt on the way out so the browse view
                        // does not show stale text.
                        textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                    }
                    return;
                }

                scrollList(tappedKeys, textLines, 5);
                return;
            }

            // back: leave the shop screen
            if ((keyMask(tappedKeys) & 0x40) != 0) {
                // The screen switch and the three event calls run in this order before returning.
                // No other shop state is reset here.
                mode2 = 16;
                revertPassiveSkills();
                refreshGearSkills();
                rollSkills(2);
                return;
            }

            if ((keyMask(tappedKeys) & 0x4) != 0) {
                if (--shopRow < 0) {
                    shopRow = 3;
                }

                // A page is four rows and shopRow is the row within it, so the item index is
                // listPage * 4 + shopRow. For example, page 2, row 3 gives 11. The row wraps
                // over 0 to 3 even when the last page holds fewer items, so indices at or past
                // itemCount must be skipped. Only forge mode keeps a tooltip list in the browse
                // view.
                if ((listPage << 2) + shopRow >= itemCount || smithMode == 0) {
                    return;
                }

                textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((keyMask(tappedKeys) & 0x8) != 0) {
                if (++shopRow > 3) {
                    shopRow = 0;
                }

                if ((listPage << 2) + shopRow >= itemCount || smithMode == 0) {
                    return;
                }

                textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((keyMask(tappedKeys) & 0x1) != 0) {
                // Paging happens only when there is more than one page, and it wraps both ways.
                // scrollTop follows the page and the row resets to the top, so the drawn rows and
                // the selection stay in step.
                if (pageCount > 1) {
                    if (--listPage < 0) {
                        listPage = (byte) (pageCount - 1);
                    }
                    scrollTop = (byte) (listPage << 2);
                    shopRow = 0;
                }

                if ((listPage << 2) + shopRow >= itemCount || smithMode == 0) {
                    return;
                }

                textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                return;
            }

            if ((keyMask(tappedKeys) & 0x2) != 0) {
                if (pageCount > 1) {
                    if (++listPage > pageCount - 1) {
                        listPage = 0;
                    }
                    scrollTop = (byte) (listPage << 2);
                    shopRow = 0;
                }

                if ((listPage << 2) + shopRow >= itemCount || smithMode == 0) {
                    return;
                }

                textLines = buildItemTooltip(-1, 0, -1, 0, (listPage << 2) + shopRow + 100, 205, -1, 0, -1, 0);
                return;
            }

            // confirm: open the buy / forge dialog
            if ((keyMask(tappedKeys) & 0x20) != 0) {
                // Reset to -1 first, so an out-of-range selection never leaves the previous item's
                // requirement behind.
                requiredLevel = -1;
                if (smithMode == 0) {
                    if ((listPage << 2) + shopRow >= itemCount) {
                        return;
                    }
                    requiredLevel = equipTable[shopGearIds[(listPage << 2) + shopRow]][4];
                    if (tryCharge(equipTable[shopGearIds[(listPage << 2) + shopRow]][2])) {
                        canAfford = true;
                    } else {
                        canAfford = false;
                    }
                    confirmOpen = true;
                    return;
                }

                if ((listPage << 2) + shopRow >= itemCount) {
                    return;
                }
                requiredLevel = equipTable[armorCraftData[(listPage << 2) + shopRow][0]][4];
                if (checkRequirements(armorCraftData[(listPage << 2) + shopRow])) {
                    canAfford = true;
                } else {
                    canAfford = false;
                }
                confirmOpen = true;
                return;
            }

            // view: open the detail view
            if ((keyMask(tappedKeys) & 0x10) != 0) {
                if (smithMode == 0) {
                    if ((listPage << 2) + shopRow >= itemCount) {
                        return;
                    }
                    detailOpen = true;
                    title = "\u9632\u5177\u5c55\u793a";
                    detailItem = shopGearIds[(listPage << 2) + shopRow];
                    textLines = buildItemTooltip(detailItem + 100, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    return;
                }

                if ((listPage << 2) + shopRow >= itemCount) {
                    return;
                }
                detailItem = armorCraftData[(listPage << 2) + shopRow][0];
                detailOpen = true;
                title = "\u9632\u5177\u5c55\u793a";
                textLines = buildItemTooltip(detailItem + 100, 205, -1, 0, -1, 0, -1, 0, -1, 0);
                return;
            }

            scrollList(tappedKeys, textLines, 5);
            return;
        }

        if (!actionDone) {
            if (canAfford) {
                if ((keyMask(tappedKeys) & 0x20) != 0 || (keyMask(tappedKeys) & 0x10) != 0) {
                    // Gold is deducted only here, when the player accepts, never when the dialog
                    // opens. Cancelling the dialog therefore costs nothing.
                    player.stats[16] -= costAmount;

                    if (smithMode == 0) {
                        byte itemIndex = shopGearIds[(listPage << 2) + shopRow];
                        // Each acquired item adds exactly three strings to floatQueue: id plus
                        // 100, its level requirement from column 4, then 0. The equip step below
                        // relies on this count of three.
                        player.floatQueue.addElement(String.valueOf(itemIndex + 100));
                        player.floatQueue.addElement(String.valueOf(equipTable[itemIndex][4]));
                        player.floatQueue.addElement(String.valueOf(0));
                    } else {
                        int recipeIndex = (listPage << 2) + shopRow;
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

                if ((keyMask(tappedKeys) & 0x40) != 0) {
                    confirmOpen = false;
                    return;
                }
            } else if ((keyMask(tappedKeys) & 0x20) != 0 || (keyMask(tappedKeys) & 0x10) != 0) {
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

            if ((keyMask(tappedKeys) & 0x20) != 0 || (keyMask(tappedKeys) & 0x10) != 0) {
                if (meetsLevel(requiredLevel)) {
                    if (equipTable[(listPage << 2) + shopRow][1] == 24) {
                        // Three entries were just appended for the new item, so size minus 3 is
                        // the index of its first entry. For example, a queue of 9 grows to 12 and
                        // the slot stores 9. Any change to the triple's length must be matched
                        // here.
                        player.slots[1] = (short) (player.floatQueue.size() - 3);
                    } else if (equipTable[(listPage << 2) + shopRow][1] == 25) {
                        player.slots[2] = (short) (player.floatQueue.size() - 3);
                    } else {
                        player.slots[3] = (short) (player.floatQueue.size() - 3);
                    }

                    confirmDone = true;
                    newItemEquipped = true;
                    return;
                }

                // When the level check fails, the prompt stays open and only a message is set. The
                // player can still press back to keep the item unequipped.
                messageType = 2;
                message = "\u7b49\u7ea7\u4e0d\u591f\uff01";
                return;
            }

            // Back here counts as answering the prompt: the notice opens with newItemEquipped false, so the
            // stored-item text is drawn instead of the equipped text.
            if ((keyMask(tappedKeys) & 0x40) != 0) {
                confirmDone = true;
                newItemEquipped = false;
                return;
            }

            return;
        }

        // Closing the notice clears all three dialog flags together and returns to the list.
        if ((keyMask(tappedKeys) & 0x20) != 0 || (keyMask(tappedKeys) & 0x10) != 0) {
            confirmDone = false;
            actionDone = false;
            confirmOpen = false;
        }
    }

    /**
     * Same layout as drawWeaponShop, but it reads from equipTable and armorCraftData and looks up
     * held counts by id plus 100.
     */
    private void drawArmorShop(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(9, shopRow));
        Renderer.drawText(g, title, 120, 7, 17, 0);
        Renderer.drawText(g, uiImages[3], digitChars, new StringBuffer().append(String.valueOf(listPage + 1)).append("/").append(String.valueOf(pageCount)).toString(), 207, 18, 0, 2);
        Renderer.drawText(g, "\u91d1\u5e01", 102, 177, 20, 16777215);
        Renderer.drawText(g, new StringBuffer().append("").append(player.stats[16]).toString(), 229, 176, 24, 16777215);

        if (smithMode == 0) {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = equipTable[shopGearIds[i]][1] % (uiImages[2].getWidth() / 24) * 24;
                    int srcY = equipTable[shopGearIds[i]][1] / (uiImages[2].getWidth() / 24) * 24;
                    Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    Renderer.drawText(g, itemNames[equipTable[shopGearIds[i]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((listPage << 2) + shopRow < itemCount) {
                heldCount = (byte) countEntries(shopGearIds[(listPage << 2) + shopRow] + 100);
                Renderer.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                Renderer.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
                Renderer.drawText(g, new StringBuffer().append(equipTable[shopGearIds[(listPage << 2) + shopRow]][2]).append("\u91d1\u5e01").toString(), 120, 245, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u8d2d\u4e70", "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            for (int i = scrollTop; i < scrollTop + 4; i++) {
                if (i <= itemCount - 1) {
                    int srcX = equipTable[armorCraftData[i][0]][1] % (uiImages[2].getWidth() / 24) * 24;
                    int srcY = equipTable[armorCraftData[i][0]][1] / (uiImages[2].getWidth() / 24) * 24;
                    Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 15, 47 + ((i - scrollTop) << 5), 20);
                    Renderer.drawText(g, itemNames[equipTable[armorCraftData[i][0]][0]], 148, 49 + ((i - scrollTop) << 5), 17, 16777215);
                }
            }

            if ((listPage << 2) + shopRow < itemCount) {
                drawList(g, textLines, 5, 16, 213, 20, 2, 228, 210, 70);
                heldCount = (byte) countEntries(armorCraftData[(listPage << 2) + shopRow][0] + 100);
                Renderer.drawText(g, "\u6301\u6709", 9, 176, 20, 16777215);
                Renderer.drawText(g, new StringBuffer().append("").append(heldCount).toString(), 86, 177, 24, 16777215);
            }
            Renderer.drawSoftKeys(g, "\u6253\u9020", "\u8fd4\u56de", 12, 317, 184, 16777215);
        }

        if (confirmOpen) {
            if (canAfford) {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                Renderer.drawText(g, (smithMode == 0) ? "\u786e\u5b9a\u8d2d\u4e70\u5417\uff1f" : "\u786e\u5b9a\u6253\u9020\u5417\uff1f", 120, 135, 17, 0);
                Renderer.drawSoftKeys(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
            } else {
                frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
                if (smithMode == 0) {
                    Renderer.drawText(g, "\u91d1\u5e01\u4e0d\u8db3\uff01", 120, 135, 17, 0);
                } else {
                    Renderer.drawText(g, "\u5bf9\u4e0d\u8d77\uff01", 120, 125, 17, 0);
                    Renderer.drawText(g, "\u6253\u9020\u6761\u4ef6\u4e0d\u7b26\u5408\uff01", 120, 145, 17, 0);
                }
                Renderer.drawSoftKeys(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
            }
        }

        if (actionDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
            if (smithMode == 0) {
                Renderer.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 115, 17, 0);
                Renderer.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 145, 17, 0);
                Renderer.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 165, 17, 0);
            } else {
                Renderer.drawText(g, "\u6253\u9020\u6210\u529f\uff01", 120, 100, 17, 0);
                Renderer.drawText(g, "\u662f\u5426\u7acb\u5373\u88c5\u5907\uff1f", 120, 130, 17, 0);
                Renderer.drawText(g, "\u66ff\u6362\u4e0b\u7684\u88c5\u5907\u5c06\u653e\u7f6e\u5728", 120, 160, 17, 0);
                Renderer.drawText(g, "\u60a8\u5bb6\u7684\u8863\u67dc\u4e2d\u3002", 120, 180, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u662f", "\u5426", 48, 233, 128, 16777215);
        }

        if (confirmDone) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 1));
            if (newItemEquipped) {
                Renderer.drawText(g, "\u9632\u5177\u5df2\u88c5\u5907\uff01", 120, 130, 17, 0);
            } else {
                Renderer.drawText(g, "\u9632\u5177\u5df2\u653e\u7f6e\u5728\u60a8\u7684", 120, 130, 17, 0);
                Renderer.drawText(g, "\u8863\u67dc\u4e2d\uff01", 120, 160, 17, 0);
            }
            Renderer.drawSoftKeys(g, "\u786e\u5b9a", null, 40, 233, 128, 16777215);
        }

        if (detailOpen) {
            g.setColor(0x645044);
            g.fillRect(0, 0, 240, 320);
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(12, 0));
            Renderer.drawText(g, title, 120, 7, 17, 0);
            int srcX = equipTable[detailItem][1] % (uiImages[2].getWidth() / 24) * 24;
            int srcY = equipTable[detailItem][1] / (uiImages[2].getWidth() / 24) * 24;
            Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 11, 47, 20);
            Renderer.drawText(g, itemNames[equipTable[detailItem][0]], 136, 49, 17, 16777215);
            // The detail picture here is the item's icon drawn again, centred, reusing srcX and
            // srcY from just above.
            Renderer.drawRegion(g, uiImages[2], srcX, srcY, 24, 24, 0, 120, 124, 3);
            drawList(g, textLines, 5, 16, 190, 20, 0, 228, 185, 95);
            Renderer.drawSoftKeys(g, null, "\u8fd4\u56de", 12, 317, 184, 16777215);
        } else {
            Renderer.drawText(g, "\u67e5\u770b", 120, 317, 33, 16777215);
        }

        drawMessage(g);
    }

    /**
     * The same layout as drawArmorShopChoice, with choiceIndex selecting the frame. The buyChosen flag
     * chooses which set of lines is shown.
     */
    private void drawItemShopChoice(Graphics g) {
        g.setColor(0x645044);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(13, choiceIndex));
        if (buyChosen) {
            for (int i = 0; i < shopCategoryLabels.length; i++) {
                Renderer.drawText(g, shopCategoryLabels[i], 120, 96 + i * 30, 17, 0);
            }
        } else {
            for (int i = 0; i < buyMenu.length; i++) {
                Renderer.drawText(g, buyMenu[i], 120, 96 + i * 30, 17, 0);
            }
        }
        Renderer.drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de", 12, 317, 184, 16777215);
    }

	/**
	 * Opens the shop at the first row of the first page. showThrowables chooses between throwItemTable and
	 * itemShopData for the page count and the tooltip.
	 */
	private void openItemShop(boolean throwables)
	{
		this.title = "道具店";
		this.mode2 = 11;
		this.showThrowables = throwables;
		this.scrollTop = 0;
		this.shopRow = 0;
		this.listPage = 0;
		// -1 keeps the quantity dialog closed; paintShop opens it only when actionMode is 2.
		this.actionMode = -1;
		this.quantity = 1;
		this.canAfford = true;
		this.confirmOpen = false;
		// Index 0 is the first entry, because the page and column were just reset.
		this.heldCount = (byte)getOwnedCount(this.listPage * 5 + this.shopRow);
		if(this.showThrowables)
		{
			// Ceiling division at five rows per page: 11 rows give 3 pages, 10 give 2. An empty
			// table gives 0.
			this.pageCount = throwItemTable.length % 5 == 0 ?
					(byte)(throwItemTable.length / 5) :
					(byte)(throwItemTable.length / 5 + 1);
			this.textLines = buildItemTooltip(
					-1, 0, this.listPage * 5 + this.shopRow + 200, 205, -1, 0, -1, 0, -1, 0);
		}
		else
		{
			this.pageCount = itemShopData.length % 5 == 0 ?
					(byte)(itemShopData.length / 5) :
					(byte)(itemShopData.length / 5 + 1);
			this.textLines = buildItemTooltip(
					-1, 0, this.listPage * 5 + this.shopRow, 205, -1, 0, -1, 0, -1, 0);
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
		frameSprites[0].draw(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(7, this.shopRow));
		Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
		Renderer.drawText(graphics, uiImages[3],
				digitChars, String.valueOf(this.listPage + 1) + "/" + String.valueOf(this.pageCount),
				207, 18, 0, 2);
		if(this.showThrowables)
		{
			for(int row = this.scrollTop; row < this.scrollTop + 5; ++row)
			{
				// On the last page, positions past the end of the table are left blank.
				if(row <= throwItemTable.length - 1)
				{
					// The icon sheet is a grid of 24-pixel cells. With a 192-pixel-wide sheet (8
					// cells per row), icon 19 is at column 3, row 2, which is pixel (72, 48).
					int iconX = throwItemTable[row][1] % (uiImages[2].getWidth() / 24) * 24;
					int iconY = throwItemTable[row][1] / (uiImages[2].getWidth() / 24) * 24;
					// The shift binds more loosely than the minus, so this is (row - scrollTop) *
					// 32, one row every 32 pixels.
					Renderer.drawRegion(graphics, uiImages[2], iconX, iconY, 24, 24, 0, 7, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[throwItemTable[row][0]], 107, 49 + (row - this.scrollTop << 5), 17, 16777215);
					Renderer.drawText(graphics, String.valueOf(throwItemTable[row][2]), 230, 49 + (row - this.scrollTop << 5), 24, 16777215);
				}
			}
		}
		else
		{
			for(int row = this.scrollTop; row < this.scrollTop + 5; ++row)
			{
				if(row <= itemShopData.length - 1)
				{
					int iconX = itemShopData[row][1] % (uiImages[2].getWidth() / 24) * 24;
					int iconY = itemShopData[row][1] / (uiImages[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, uiImages[2], iconX, iconY, 24, 24, 0, 7, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[itemShopData[row][0]], 107, 49 + (row - this.scrollTop << 5), 17, 16777215);
					Renderer.drawText(graphics, String.valueOf(itemShopData[row][2]), 230, 49 + (row - this.scrollTop << 5), 24, 16777215);
				}
			}
		}

		if(this.listPage * 5 + this.shopRow < (this.showThrowables ? throwItemTable.length : itemShopData.length))
		{
			// Recomputed on every paint so the owned count stays current after a purchase.
			this.heldCount = (byte)getOwnedCount(this.listPage * 5 + this.shopRow);
			Renderer.drawText(graphics, "持有", 9, 207, 20, 16777215);
			Renderer.drawText(graphics, "" + this.heldCount, 87, 207, 24, 16777215);
		}

		drawList(graphics, this.textLines, 2, 18, 249, 20, 2, 228, 243, 37);
		Renderer.drawText(graphics, "金币", 102, 208, 20, 16777215);
		Renderer.drawText(graphics, "" + this.player.stats[16], 230, 207, 24, 16777215);
		Renderer.drawSoftKeys(graphics, "购买", "返回", 12, 317, 184, 16777215);
		if(this.actionMode == 2)
		{
			frameSprites[0].draw(graphics, 120, 160, false, false,
					frameSprites[0].getFrame(6, 3));
			Renderer.drawText(graphics, "购买多少个？", 120, 117, 17, 0);
			Renderer.drawText(graphics, "" + this.quantity, 120, 165, 17, 0);
			Renderer.drawSoftKeys(graphics, "确定", "返回", 40, 233, 128, 16777215);
			// The up arrow shows only while the held count plus the quantity stays below 99.
			if(this.quantity < 99 - this.heldCount)
			{
				Renderer.drawRegion(graphics, uiImages[15],
						24, 0, 9, uiImages[15].getHeight() / 2, 0, 120, 150, 3);
			}

			// The down arrow shows only above 1, so the quantity never drops below one.
			if(this.quantity > 1)
			{
				Renderer.drawRegion(graphics, uiImages[15],
						24, uiImages[15].getHeight() / 2, 9, uiImages[15].getHeight() / 2, 0, 120, 200, 3);
			}
		}

		if(this.confirmOpen)
		{
			if(this.canAfford)
			{
				frameSprites[0].draw(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 0));
				if(this.showThrowables)
				{
					// The total is unit price times quantity: 30 × 4 gives 120.
					Renderer.drawText(graphics, "总共" + (throwItemTable[this.scrollTop + this.shopRow][2] * this.quantity) + "金币", 120, 120, 17, 0);
				}
				else
				{
					Renderer.drawText(graphics, "总共" + (itemShopData[this.scrollTop + this.shopRow][2] * this.quantity) + "金币", 120, 120, 17, 0);
				}

				Renderer.drawText(graphics, "是否确定购买？", 120, 150, 17, 0);
				Renderer.drawSoftKeys(graphics, "是", "否", 48, 233, 128, 16777215);
			}
			else
			{
				frameSprites[0].draw(graphics, 120, 160, false, false,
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
			drawList(graphics, this.textLines, 4, 16, 202, 20, 2, 228, 197, 72);
		}
	}

	private void paintChestMenu(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].draw(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(17, this.chestMenuIndex));
		for(int entry = 0; entry < chestMenuLabels.length; ++entry)
		{
			Renderer.drawText(graphics, chestMenuLabels[entry], 120, 66 + entry * 30, 17, 0);
		}

		if(this.saved)
		{
			frameSprites[0].draw(graphics, 120, 160, false, false,
					frameSprites[0].getFrame(6, 1));
			Renderer.drawText(graphics, "保存完毕！", 120, 135, 17, 0);
			Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);
		}

		Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
	}

	private void paintSellChoice(Graphics graphics)
	{
		graphics.setColor(6574148);
		graphics.fillRect(0, 0, 240, 320);
		frameSprites[0].draw(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(13, this.cursorSide));
		// sellMenuLabels must be set before this screen is painted. Lines are spaced 30 pixels apart.
		for(int line = 0; line < this.sellMenuLabels.length; ++line)
		{
			Renderer.drawText(graphics, this.sellMenuLabels[line], 120, 96 + line * 30, 17, 0);
		}

		Renderer.drawSoftKeys(graphics, "确定", "返回", 12, 317, 184, 16777215);
	}

	/**
	 * Builds the list of stored items that are not equipped, for the sell screen (mode2 21).
	 */
	private void openGearSellList()
	{
		this.title = "装备箱";
		this.scrollTop = 0;
		this.listPage = 0;
		this.sellCursor = 0;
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
			// sellCursor was just reset to 0, so the tooltip describes the first unequipped item.
			int entry = Integer.parseInt(this.equipIndices.elementAt(this.sellCursor).toString());
			this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(entry).toString()),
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
			this.textLines = null;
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
		frameSprites[0].draw(graphics, 120, 160, false, false,
				frameSprites[0].getFrame(29, this.sellCursor));
		Renderer.drawText(graphics, this.title, 120, 7, 17, 0);
		Renderer.drawText(graphics, uiImages[3],
				digitChars, String.valueOf(this.listPage + 1) + "/" + String.valueOf(this.pageCount),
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
					int iconX = equipTable[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
					int iconY = equipTable[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, uiImages[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
					Renderer.drawText(graphics, itemNames[equipTable[itemId][0]], 140, 50 + (row - this.scrollTop << 5), 17, 16777215);
				}
				else
				{
					int iconX = weaponTable2[itemId][1] % (uiImages[2].getWidth() / 24) * 24;
					int iconY = weaponTable2[itemId][1] / (uiImages[2].getWidth() / 24) * 24;
					Renderer.drawRegion(graphics, uiImages[2], iconX, iconY, 24, 24, 0, 11, 47 + (row - this.scrollTop << 5), 20);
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
		drawList(graphics, this.textLines, 5, 17, 190, 20, 0, 228, 185, 95);
		if(this.confirmOpen)
		{
			if(this.confirmDone)
			{
				frameSprites[0].draw(graphics, 120, 160, false, false,
						frameSprites[0].getFrame(6, 1));
				Renderer.drawText(graphics, "装备已卖出！", 120, 135, 17, 0);
				Renderer.drawSoftKeys(graphics, "确定", null, 40, 233, 128, 16777215);
			}
			else
			{
				String name = null;
				// Four entries per page, so the shift multiplies the page by 4: page 2, slot 1
				// gives entry 9.
				int entry = (this.listPage << 2) + this.sellCursor;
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

				frameSprites[0].draw(graphics, 120, 160, false, false,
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
		this.boxRow = 0;
		this.scrollTop = 0;
		this.listPage = 0;
		this.actionMode = -1;
		this.confirmOpen = false;
		this.confirmDone = false;
		this.canSell = canSell;
		this.maxQuantity = 1;
		this.mode2 = 22;
		Vector source = this.player.storage;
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
		this.boxStacks = stacks;
		if(this.boxStacks.size() > 0)
		{
			this.textLines = buildItemTooltip(-1, 0,
					Integer.parseInt(this.boxStacks.elementAt(this.boxRow).toString()),
					200, -1, 0, -1, 0, -1, 0);
			// Each stack takes two elements (id, count) and five stacks fit on a page, so 12
			// stacks (24 elements) give 3 pages.
			this.pageCount = this.boxStacks.size() / 2 % 5 == 0 ?
					(byte)(this.boxStacks.size() / 2 / 5) :
					(byte)(this.boxStacks.size() / 2 / 5 + 1);
		}
		else
		{
			this.textLines = null;
			this.pageCount = 1;
		}

	}

    private void drawItemBox(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(1, this.boxRow));
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        Renderer.drawText(g, uiImages[3], digitChars, new StringBuffer().append(String.valueOf(this.listPage + 1)).append("/").append(String.valueOf(this.pageCount)).toString(), 207, 18, 0, 2);
        // boxStacks holds pairs: even slots hold an item code, odd slots the count plus 1000.
        // At most five rows show, starting at scrollTop, and the loop stops once the next code
        // slot is past the end.
        for (int i = this.scrollTop; i < this.scrollTop + 5 && (i << 1) <= this.boxStacks.size() - 1; i++) {
            int boxItemId = Integer.parseInt(this.boxStacks.elementAt(i << 1).toString());
            int col = 0;
            int row = 0;
            // Codes below 100 index itemShopData. Codes 100 to 199 index materialTable after
            // subtracting 100, and codes from 200 index throwItemTable after subtracting 200. Column 0
            // is the name index and column 1 the icon cell.
            if (boxItemId < 100) {
                // Icons are 24x24 cells laid out row by row in uiImages[2]. On a 240-pixel-wide
                // sheet (10 per row), icon 23 sits at x 72, y 48.
                col = this.itemShopData[boxItemId][1] % (uiImages[2].getWidth() / 24) * 24;
                row = this.itemShopData[boxItemId][1] / (uiImages[2].getWidth() / 24) * 24;
                // The minus binds before the shift, so each row is (i - scrollTop) * 32 pixels
                // below the first.
                Renderer.drawRegion(g, uiImages[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.itemShopData[boxItemId][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                // Stored counts carry a 1000 offset, so "1003" is shown as X3.
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.boxStacks.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            } else if (boxItemId < 200) {
                int materialRow = boxItemId - 100;
                col = this.materialTable[materialRow][1] % (uiImages[2].getWidth() / 24) * 24;
                row = this.materialTable[materialRow][1] / (uiImages[2].getWidth() / 24) * 24;
                Renderer.drawRegion(g, uiImages[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.materialTable[materialRow][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.boxStacks.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            } else {
                int throwItemRow = boxItemId - 200;
                col = this.throwItemTable[throwItemRow][1] % (uiImages[2].getWidth() / 24) * 24;
                row = this.throwItemTable[throwItemRow][1] / (uiImages[2].getWidth() / 24) * 24;
                Renderer.drawRegion(g, uiImages[2], col, row, 24, 24, 0, 11, 47 + (i - this.scrollTop << 5), 20);
                Renderer.drawText(g, this.itemNames[this.throwItemTable[throwItemRow][0]], 140, 49 + (i - this.scrollTop << 5), 17, 16777215);
                Renderer.drawText(g, new StringBuffer().append("X").append(Integer.parseInt(this.boxStacks.elementAt((i << 1) + 1).toString()) - 1000).toString(), 227, 49 + (i - this.scrollTop << 5), 24, 16777215);
            }
        }
        drawList(g, this.textLines, 4, 23, 218, 19, 2, 228, 215, 65);
        if (this.actionMode == 3) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "出售多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            // The up arrow shows only while another unit can be added and the down arrow only
            // above 1, keeping the quantity within 1..maxQuantity.
            if (this.quantity < this.maxQuantity) {
                Renderer.drawRegion(g, uiImages[15], 24, 0, 9, uiImages[15].getHeight() / 2, 0, 120, 150, 3);
            }
            if (this.quantity > 1) {
                Renderer.drawRegion(g, uiImages[15], 24, uiImages[15].getHeight() / 2, 9, uiImages[15].getHeight() / 2, 0, 120, 200, 3);
            }
        }
        if (this.actionMode == 4) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 3));
            Renderer.drawText(g, "取出多少个？", 120, 117, 17, 0);
            Renderer.drawText(g, new StringBuffer().append("").append(this.quantity).toString(), 120, 165, 17, 0);
            Renderer.drawSoftKeys(g, "确定", "返回", 40, 233, 128, 16777215);
            if (this.quantity < this.maxQuantity) {
                Renderer.drawRegion(g, uiImages[15], 24, 0, 9, uiImages[15].getHeight() / 2, 0, 120, 150, 3);
            }
            if (this.quantity > 1) {
                Renderer.drawRegion(g, uiImages[15], 24, uiImages[15].getHeight() / 2, 9, uiImages[15].getHeight() / 2, 0, 120, 200, 3);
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
                Renderer.drawSoftKeys(g, "确定", null, 40, 233, 128, 16777215);
            } else {
                String itemName = null;
                int salePrice = 0;
                if (this.actionMode == 3) {
                    // The confirm prompt takes the item at listPage * 5 + boxRow, not the one
                    // offset by scrollTop.
                    int sellItemId = Integer.parseInt(this.boxStacks.elementAt(((this.listPage * 5) + this.boxRow) << 1).toString());
                    if (sellItemId < 100) {
                        itemName = this.itemNames[this.itemShopData[sellItemId][0]];
                        // Halving is integer and happens before the multiply: a price of 15 sold 3
                        // at a time gives 7 * 3 = 21. Weapons pay their full column-2 price.
                        salePrice = (this.itemShopData[sellItemId][2] / 2) * this.quantity;
                    } else if (sellItemId < 200) {
                        int sellMaterialRow = sellItemId - 100;
                        itemName = this.itemNames[this.materialTable[sellMaterialRow][0]];
                        salePrice = this.materialTable[sellMaterialRow][2] * this.quantity;
                    } else {
                        int sellThrowItemRow = sellItemId - 200;
                        itemName = this.itemNames[this.throwItemTable[sellThrowItemRow][0]];
                        salePrice = (this.throwItemTable[sellThrowItemRow][2] / 2) * this.quantity;
                    }
                    frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(6, 0));
                    Renderer.drawText(g, itemName, 120, 110, 17, 0);
                    Renderer.drawText(g, new StringBuffer().append("出售价：").append(salePrice).append("金币").toString(), 120, 135, 17, 0);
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
        loadStep = 0;
        endingText = "保存游戏";
    }

    /**
     * Runs one step per call, driven by loadStep 0 to 3, so the status text set in each step can
     * be drawn between calls.
     */
    private void updateLoading() throws IOException, InterruptedException {
        if (loadStep == 0) {
            mapUnlocked = null;
            mapSpawns = null;
            questTarget = null;
            itemData = null;
            dropTable = null;
            secretSearchPoints = null;
            int size = activeEffects.size();
            // Each pass reads element 0, and the count is taken before the loop. This relies on
            // endItemEffect(0) taking that first entry off activeEffects; otherwise the same
            // entry is handled size times.
            for (int i = 0; i < size; i++) {
                effectTimers[Integer.parseInt(activeEffects.elementAt(0).toString())][0] = 0;
                endItemEffect(0);
            }
            loadStep = 1;
        } else if (loadStep == 1) {
            // The save runs only after step 0 has reset those cooldowns and removed the active
            // bonuses.
            saveGame();
            endingText = "加载中";
            loadStep = 2;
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
            weaponSprites = new Sprite[35];
            for (int k = 0; k < weaponSprites.length; k++) {
                weaponSprites[k] = new Sprite();
                wa.loadSprite(it[k], weaponSprites[k], k);
            }
            wa.close();
            endingText = "返回村庄";
            changeMap(0);
            loadStep = 3;
        } else {
            setCamera(cameraTargetX, cameraTargetY, false);
            if (!player.questCompleted) {
                Level level = this;
                player.state = -1;
                level.questData = null;
            }
            // Timing and input bytes are reset before mode2 returns to 1, the mode pauseIfRunning
            // treats as running.
            questTimeLeft = -1L;
            joyDir = 1;
            joyState = 1;
            keyHeld = 1;
            mode2 = 1;
            Thread.sleep(500L);
        }
    }

    private void drawPauseMenu(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(23, this.pauseMenuIndex));
        Renderer.drawText(g, "暂停", 120, 7, 17, 0);
        for (int i = 0; i < this.pauseMenuItems.length; i++) {
            Renderer.drawText(g, this.pauseMenuItems[i], 120, 77 + (i * 30), 17, 0);
        }
        Renderer.drawSoftKeys(g, "确定", "返回", 12, 317, 184, 16777215);
    }

    private void drawHelpScreen(Graphics g) {
        g.setColor(6574149);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(25, 0));
        Renderer.drawText(g, "帮助", 120, 7, 17, 0);
        for (int i = this.helpPage * 12; i < (this.helpPage * 12) + 12; i++) {
            if (i < this.textLines.size()) {
                Renderer.drawText(g, this.textLines.elementAt(i).toString(), 15, 52 + ((i - (this.helpPage * 12)) * 20), 20, 16777215);
            }
        }
        // The page counter is drawn only when there is more than one page.
        if (this.helpPageCount > 1) {
            Renderer.drawText(g, new StringBuffer().append(this.helpPage + 1).append("/").append(this.helpPageCount).toString(), 120, 315, 33, 16777215);
        }
        Renderer.drawSoftKeys(g, null, "返回", 12, 317, 184, 16777215);
    }

    private void drawLotteryScreen(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(27, 0));
        Renderer.drawText(g, new StringBuffer().append("你拥有彩票X").append(this.cashCount).toString(), 23, 80, 20, 0);
        for (int i = 0; i < this.textLines.size(); i++) {
            Renderer.drawText(g, this.textLines.elementAt(i).toString(), 23, 115 + (i * 25), 20, 0);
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
        for (int i = 0; i < this.textLines.size(); i++) {
            Renderer.drawText(g, this.textLines.elementAt(i).toString(), 23, 115 + (i * 25), 20, 0);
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
        // The page total is fixed at 7, so pageIndex should stay within 0..6. It also picks the
        // itemSlots row shown at the bottom.
        Renderer.drawText(g, uiImages[3], digitChars, new StringBuffer().append(this.pageIndex + 1).append("/").append(7).toString(), 207, 18, 0, 2);
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        for (int i = 0; i < this.textLines.size(); i++) {
            Renderer.drawText(g, this.textLines.elementAt(i).toString(), 23, 65 + (i * 25), 20, 0);
        }
        Renderer.drawTextBox(g, 20, 258, 200, 20, Renderer.getText(this.itemSlots[this.pageIndex][0]), 22, 259, 20, 16777215);
        Renderer.drawSoftKeys(g, "购买", "返回", 12, 317, 184, 16777215);
        drawMessage(g);
        drawDialog(g);
    }

    private void openPromotion() {
        this.title = "商品促销";
        this.listPage = 0;
        this.textLines = buildOfferText(0, 200);
        // This is the ceiling of size / 8: 17 entries give 3 pages, 16 give 2, and an empty list
        // gives 0.
        this.pageCount = this.textLines.size() % 8 == 0 ? (byte) (this.textLines.size() / 8) : (byte) ((this.textLines.size() / 8) + 1);
        Renderer.resetWrap();
        this.mode2 = 33;
    }

    private void drawShopItems(Graphics g) {
        g.setColor(6574148);
        g.fillRect(0, 0, 240, 320);
        frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(26, 1));
        Renderer.drawText(g, this.title, 120, 7, 17, 0);
        for (int i = this.listPage << 3; i < (this.listPage << 3) + 8; i++) {
            if (i < this.textLines.size()) {
                // Only entry 0, which appears only on the first page, is centred as a heading; the
                // rest are left-aligned.
                if (i == 0) {
                    Renderer.drawText(g, this.textLines.elementAt(i).toString(), 120, 68 + ((i - (this.listPage << 3)) * 20), 17, 0);
                } else {
                    Renderer.drawText(g, this.textLines.elementAt(i).toString(), 24, 68 + ((i - (this.listPage << 3)) * 20), 20, 0);
                }
            }
        }
        if (this.listPage > 0) {
            Renderer.drawRegion(g, uiImages[0], 50, 8, 5, 7, javax.microedition.lcdui.game.Sprite.TRANS_ROT90, 120, 62, 3);
        }
        // With pageCount 0 neither arrow is drawn.
        if (this.listPage < this.pageCount - 1) {
            Renderer.drawRegion(g, uiImages[0], 50, 8, 5, 7, javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 120, 231, 3);
        }
        Renderer.drawTextBox(g, 20, 258, 200, 20, Renderer.getText(this.itemSlots[0][0]), 22, 259, 20, 16777215);
        Renderer.drawSoftKeys(g, "购买", "返回", 12, 317, 184, 16777215);
        drawMessage(g);
    }

    // Advances the scripted scene by one tick: runs the command due now, moves images and steps the fade.
    private void runScript() {
        int fadeColor;
        // Each scriptCode row is [tick, opcode, args...]. Only the row at scriptRow is checked, so
        // rows must be sorted by ascending tick with no two on the same tick. A row whose tick has
        // already passed never fires and stalls every row after it.
        if (this.scriptCode[this.scriptRow][0] == this.scriptTick) {
            int opcodeCol = 0 + 1;
            switch (this.scriptCode[this.scriptRow][opcodeCol]) {
                case 4:
                    // Opcode 4 hides every image. It then reads a count and that many groups of
                    // four: image index, x, y, and a transform kept in column 7.
                    for (int i = 0; i < this.scriptImageStates.length; i++) {
                        this.scriptImageStates[i][0] = 0;
                    }
                    int countCol = opcodeCol + 1;
                    short shownCount = this.scriptCode[this.scriptRow][countCol];
                    int showPos = countCol + 1;
                    for (int i2 = 0; i2 < shownCount; i2++) {
                        this.scriptImageStates[this.scriptCode[this.scriptRow][showPos]][0] = 1;
                        this.scriptImageStates[this.scriptCode[this.scriptRow][showPos]][1] = this.scriptCode[this.scriptRow][showPos + 1];
                        this.scriptImageStates[this.scriptCode[this.scriptRow][showPos]][2] = this.scriptCode[this.scriptRow][showPos + 2];
                        this.scriptImageStates[this.scriptCode[this.scriptRow][showPos]][7] = this.scriptCode[this.scriptRow][showPos + 3];
                        showPos += 4;
                    }
                    break;
                case 5:
                    // Opcode 5 reads a count and groups of four: image index, step x, step y, and
                    // the number of ticks between steps. Column 6 is the tick counter and restarts
                    // at 0.
                    int moveCountCol = opcodeCol + 1;
                    short moveCount = this.scriptCode[this.scriptRow][moveCountCol];
                    int movePos = moveCountCol + 1;
                    for (int i3 = 0; i3 < moveCount; i3++) {
                        this.scriptImageStates[this.scriptCode[this.scriptRow][movePos]][3] = this.scriptCode[this.scriptRow][movePos + 1];
                        this.scriptImageStates[this.scriptCode[this.scriptRow][movePos]][4] = this.scriptCode[this.scriptRow][movePos + 2];
                        this.scriptImageStates[this.scriptCode[this.scriptRow][movePos]][5] = this.scriptCode[this.scriptRow][movePos + 3];
                        this.scriptImageStates[this.scriptCode[this.scriptRow][movePos]][6] = 0;
                        movePos += 4;
                    }
                    break;
                case 6:
                    // Opcode 6 starts a fade-out. Column 2 picks the colour (0 is black, anything
                    // else is white 0xFFFFFF), which is held in sceneFadeColor. The level starts at
                    // 255 and any fade-in is cancelled.
                    if (this.scriptCode[this.scriptRow][2] == 0) {
                        fadeColor = 0;
                    } else {
                        fadeColor = 16777215;
                    }
                    this.sceneFadeColor = fadeColor;
                    this.fadingOut = true;
                    if (this.fadingIn) {
                        this.fadingIn = false;
                    }
                    this.sceneFadeAlpha = 255;
                    break;
                case 7:
                    // Opcode 7 starts a fade-in from level 0, with the same colour rule.
                    this.sceneFadeColor = this.scriptCode[this.scriptRow][2] == 0 ? 0 : 16777215;
                    this.fadingIn = true;
                    this.sceneFadeAlpha = 0;
                    break;
            }
            this.scriptRow = (short) (this.scriptRow + 1);
        }
        if (this.scriptImages != null && this.scriptImageStates != null) {
            for (int movingImage = 0; movingImage < this.scriptImageStates.length; movingImage++) {
                // A visible image moves by its step each time its counter reaches the period. With
                // period 3 and step (2, 0) it moves 2 pixels right every third tick.
                if (this.scriptImageStates[movingImage][0] == 1) {
                    short[] imageState = this.scriptImageStates[movingImage];
                    imageState[6] = (short) (imageState[6] + 1);
                    if (this.scriptImageStates[movingImage][6] == this.scriptImageStates[movingImage][5]) {
                        this.scriptImageStates[movingImage][1] = (short) (this.scriptImageStates[movingImage][1] + this.scriptImageStates[movingImage][3]);
                        this.scriptImageStates[movingImage][2] = (short) (this.scriptImageStates[movingImage][2] + this.scriptImageStates[movingImage][4]);
                        this.scriptImageStates[movingImage][6] = 0;
                    }
                }
            }
        }
        if (this.fadingOut) {
            if (this.sceneFadeAlpha > 0) {
                // Steps of 26 reach 0 in ten ticks: 255, 229, ... 21, then it is clamped to 0. The
                // fade-out flag clears on the tick after that.
                this.sceneFadeAlpha = (short) (this.sceneFadeAlpha - 26);
                if (this.sceneFadeAlpha <= 0) {
                    this.sceneFadeAlpha = 0;
                }
            } else {
                this.fadingOut = false;
            }
        }
        if (this.fadingIn) {
            if (this.sceneFadeAlpha < 255) {
                // The fade-in climbs 0, 26, ... 234 and is clamped to 255 on the tenth step.
                this.sceneFadeAlpha = (short) (this.sceneFadeAlpha + 26);
                if (this.sceneFadeAlpha > 255) {
                    this.sceneFadeAlpha = 255;
                }
            } else if (this.sceneFadeColor == 0) {
                this.fadingIn = false;
                clearScript();
                prepareSave();
            }
        }
        this.scriptTick = (short) (this.scriptTick + 1);
    }

    private void drawCutscene(Graphics g) {
        if (this.scriptImages != null && this.scriptImageStates != null) {
            g.setColor(0);
            // The full-screen fill before setClip blanks everything outside the band y 64 to 198;
            // the second fill clears the band itself. The clip is still set to the band when the
            // method returns.
            g.fillRect(0, 0, 240, 320);
            g.setClip(0, 64, 240, 135);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // scriptImageStates is indexed by image index, so it needs at least as many rows as
            // scriptImages. A column-7 value of 0 draws the image untransformed; anchor 20 is TOP
            // | LEFT.
            for (int i = 0; i < this.scriptImages.length; i++) {
                if (this.scriptImageStates[i][0] == 1) {
                    if (this.scriptImageStates[i][7] == 0) {
                        g.drawImage(this.scriptImages[i], this.scriptImageStates[i][1], this.scriptImageStates[i][2], 20);
                    } else {
                        Renderer.drawRegion(g, this.scriptImages[i], 0, 0, this.scriptImages[i].getWidth(), this.scriptImages[i].getHeight(), this.scriptImageStates[i][7], this.scriptImageStates[i][1], this.scriptImageStates[i][2], 20);
                    }
                }
            }
            if (this.fadingOut || this.fadingIn) {
                // sceneFadeAlpha is the overlay level and sceneFadeColor the overlay colour, both set by
                // opcodes 6 and 7.
                Renderer.drawFade(g, 0, 64, 240, 135, this.sceneFadeAlpha, this.sceneFadeColor);
            }
        }
    }

    public final void release() {
        this.hiddenLayers = null;
        this.mapLayers = null;
        this.tileImages = null;
        this.layerTilesets = null;
        monsterSprites = null;
        itemSprites = null;
        frameSprites = null;
        weaponSprites = null;
        projectileSprite = null;
        impactSprite = null;
        uiImages = null;
        this.player = null;
        this.monsters = null;
        this.searchPoints = null;
        this.dialogLines = null;
        this.textLines = null;
        this.boxStacks = null;
        this.effectTimers = null;
        this.itemShopData = null;
        this.materialTable = null;
        this.throwItemTable = null;
        this.fusionRecipes = null;
        this.equipTable = null;
        this.weaponTable2 = null;
        this.armorSetTable = null;
        this.armorCraftData = null;
        this.mapNpcs = null;
        this.weaponCraftData = null;
        this.mapTraps = null;
        this.skillLists = null;
        this.skillTable = null;
        this.monsterTypeTable = null;
        this.itemNames = null;
        this.questData = null;
        this.questTarget = null;
        this.mapUnlocked = null;
        this.mapSpawns = null;
        this.itemData = null;
        this.dropTable = null;
        this.canvas = null;
        this.portraitImage0 = null;
        this.portraitImage1 = null;
        this.portraitImage2 = null;
        this.secretSearchPoints = null;
        // Renderer.audio is nulled here, so pause and resume must not run after release. The
        // static sprite and image fields are shared, so they are cleared for every Level.
        Renderer.audio.stop();
        Renderer.audio = null;
    }

    public final void pause() {
        pauseIfRunning();
    }

    private void pauseIfRunning() {
        // Pauses only from mode 1, and not while action is 7.
        if (this.mode2 == 1 && action != 7) {
            // pauseMenuIndex picks the pause-menu frame, so the highlight starts on the first item.
            this.pauseMenuIndex = 0;
            if (Renderer.soundOn) {
                // The track is remembered only with sound on; otherwise bgmId keeps its earlier
                // value, and resume plays that.
                this.bgmId = Renderer.audio.currentId;
            }
            Renderer.audio.stop();
            this.mode2 = 26;
        }
    }

    private void resume() {
        Renderer.audio.play(this.bgmId, -1);
        this.mode2 = 1;
    }

    public final void start(int stageId) {
        // loadProgress is set before the thread starts, so the thread sees 6.
        this.loadProgress = 6;
        new StageLoader(this, stageId).start();
    }

    // Folds paired key bits into a compact bitmask (1, 2, 4, ... 64).
    private static int keyMask(int rawKeys) {
        int mask = 0;
        // Each output bit is set by either of two input bits, except 32 and 64, which each have
        // one source. Example: 16 | 131072 gives 1 + 32 = 33.
        if ((rawKeys & 4096) != 0 || (rawKeys & 16) != 0) {
            mask = 0 + 1;
        }
        if ((rawKeys & 8192) != 0 || (rawKeys & 64) != 0) {
            mask += 2;
        }
        if ((rawKeys & 16384) != 0 || (rawKeys & 4) != 0) {
            mask += 4;
        }
        if ((rawKeys & 32768) != 0 || (rawKeys & 256) != 0) {
            mask += 8;
        }
        if ((rawKeys & 65536) != 0 || (rawKeys & 32) != 0) {
            mask += 16;
        }
        if ((rawKeys & 131072) != 0) {
            mask += 32;
        }
        if ((rawKeys & 262144) != 0) {
            mask += 64;
        }
        return mask;
    }

    //////////////////////////
    // METHOD DECLARATIONS  //
    //////////////////////////
    private void moveMonsters() {
        if (monsters == null) {
            return;
        }
        for (int i = 0; i < monsters.length; i++) {
            // Types below 7 and monsters whose props[4] is 0 are skipped. props[9] == 1 is the
            // moving state, props[8] picks the direction (0 up, 1 down, 2 left, 3 right) and
            // props[7] is the step in pixels.
            if (monsters[i].props[4] != 0 && monsters[i].props[0] >= 7) {
                if (monsters[i].props[9] == 1) {
                    if (monsters[i].props[8] == 0) {
                        if (checkCollision(monsters[i].props[2], monsters[i].props[3] - monsters[i].props[7], monsters[i].bodyBox[2], monsters[i].bodyBox[3], monsters[i].props[8], 0)) {
                            // The step is shortened by the overlap so the monster ends flush
                            // against the tile instead of a whole step early, then the 2-pixel
                            // slide chosen by checkCollision is applied.
                            monsters[i].props[3] -= monsters[i].props[7] - pendingOffset;
                            if (bumpDirection == 4) {
                                monsters[i].props[2] -= 2;
                            } else if (bumpDirection == 5) {
                                monsters[i].props[2] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].blocked = true;
                        } else {
                            monsters[i].props[3] -= monsters[i].props[7];
                        }
                    } else if (monsters[i].props[8] == 1) {
                        if (checkCollision(monsters[i].props[2], monsters[i].props[3] + monsters[i].props[7], monsters[i].bodyBox[2], monsters[i].bodyBox[3], monsters[i].props[8], 0)) {
                            monsters[i].props[3] += monsters[i].props[7] - pendingOffset;
                            if (bumpDirection == 4) {
                                monsters[i].props[2] -= 2;
                            } else if (bumpDirection == 5) {
                                monsters[i].props[2] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].blocked = true;
                        } else {
                            monsters[i].props[3] += monsters[i].props[7];
                        }
                    } else if (monsters[i].props[8] == 2) {
                        if (checkCollision(monsters[i].props[2] - monsters[i].props[7], monsters[i].props[3], monsters[i].bodyBox[2], monsters[i].bodyBox[3], monsters[i].props[8], 0)) {
                            monsters[i].props[2] -= monsters[i].props[7] - pendingOffset;
                            if (bumpDirection == 2) {
                                monsters[i].props[3] -= 2;
                            } else if (bumpDirection == 3) {
                                monsters[i].props[3] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].blocked = true;
                        } else {
                            monsters[i].props[2] -= monsters[i].props[7];
                        }
                    } else if (monsters[i].props[8] == 3) {
                        if (checkCollision(monsters[i].props[2] + monsters[i].props[7], monsters[i].props[3], monsters[i].bodyBox[2], monsters[i].bodyBox[3], monsters[i].props[8], 0)) {
                            monsters[i].props[2] += monsters[i].props[7] - pendingOffset;
                            if (bumpDirection == 2) {
                                monsters[i].props[3] -= 2;
                            } else if (bumpDirection == 3) {
                                monsters[i].props[3] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].blocked = true;
                        } else {
                            monsters[i].props[2] += monsters[i].props[7];
                        }
                    }
                    // Cleared after every moving monster so a stale overlap never shortens the
                    // next monster's step.
                    pendingOffset = 0;
                } else if (monsters[i].anim.state[4] == 1) {
                    // In state 4 the monster stays put while props[10] counts down, one per tick
                    // in which anim.state[4] is 1; after that it returns to state 0.
                    if (monsters[i].props[9] == 4 && monsters[i].props[10] > 0) {
                        monsters[i].props[10]--;
                    } else {
                        monsters[i].props[9] = 0;
                        // Frame index is state + direction row * 6, so each direction row holds
                        // six state frames.
                        monsters[i].anim.setAnimation(monsters[i].props[9] + monsters[i].animRow(monsters[i].props[8]) * 6, monsterSprites[monsters[i].props[0]]);
                    }
                }
            }
        }
    }

    // spawnData holds triples of (monster type, id, count)
    private void loadSpawns(short[] spawnData) throws IOException {
        // monsterSprites is indexed by monster type, so types must lie in 0..25.
        monsterSprites = new Sprite[26];
        // count is a byte, so the total of all group counts must stay at or below 127 or the array
        // size turns negative.
        byte count = 0;
        for (int i = 0; i < spawnData.length; i += 3) {
            count += spawnData[i + 2];
        }
        monsters = new Monster[count];
        int monsterIndex = 0;
        // Level 0 loads the villager sprite once and points every listed type's slot at it. Ids
        // come from spawnData, and no monsterTypeTable lookup happens.
        if (mapId == 0) {
            // every villager shares one sprite
            Sprite sprite = new Sprite();
            loadMonsterSprites(0, sprite);
            for (int group = 0; group < spawnData.length; group += 3) {
                monsterSprites[spawnData[group]] = new Sprite();
                monsterSprites[spawnData[group]] = sprite;
                for (int k = 0; k < spawnData[group + 2]; k++) {
                    monsters[monsterIndex] = new Monster((byte) monsterIndex);
                    monsters[monsterIndex].props[0] = spawnData[group];
                    monsters[monsterIndex].props[1] = spawnData[group + 1];
                    // bodyBox comes from the starting frame. Its width and height are the box
                    // used for collision and for the placement offset in loadLevel.
                    monsters[monsterIndex].bodyBox = monsterSprites[monsters[monsterIndex].props[0]]
                            .getBodyRect(monsterSprites[monsters[monsterIndex].props[0]].getFrame(monsters[monsterIndex].props[9] + monsters[monsterIndex].animRow(monsters[monsterIndex].props[8]) * 6, monsters[monsterIndex].anim.state[2]));
                    // Type 5 starts inactive; all other villagers start active.
                    if (monsters[monsterIndex].props[0] == 5) {
                        monsters[monsterIndex].alive = false;
                    } else {
                        monsters[monsterIndex].alive = true;
                    }
                    monsterIndex++;
                }
            }
            return;
        }
        for (int group = 0; group < spawnData.length; group += 3) {
            // A type listed in more than one group is loaded again and replaces the earlier sprite
            // in its slot.
            monsterSprites[spawnData[group]] = new Sprite();
            loadMonsterSprites(spawnData[group], monsterSprites[spawnData[group]]);
            for (int k = 0; k < spawnData[group + 2]; k++) {
                monsters[monsterIndex] = new Monster((byte) monsterIndex);
                monsters[monsterIndex].props[0] = spawnData[group];
                // monsterTypeTable rows are indexed by type - 7, so only types 7 and above may appear
                // outside level 0.
                monsters[monsterIndex].props[1] = (byte) monsterTypeTable[monsters[monsterIndex].props[0] - 7][0];
                monsters[monsterIndex].bodyBox = monsterSprites[monsters[monsterIndex].props[0]].getBodyRect(monsterSprites[monsters[monsterIndex].props[0]].getFrame(monsters[monsterIndex].props[9] + monsters[monsterIndex].animRow(monsters[monsterIndex].props[8]) * 6, monsters[monsterIndex].anim.state[2]));
                monsters[monsterIndex].alive = true;
                monsters[monsterIndex].radius = (byte) monsterTypeTable[monsters[monsterIndex].props[0] - 7][5];
                monsters[monsterIndex].attackRange = (byte) monsterTypeTable[monsters[monsterIndex].props[0] - 7][6];
                monsters[monsterIndex].chaseRange = (byte) monsterTypeTable[monsters[monsterIndex].props[0] - 7][7];
                // random starting direction
                monsters[monsterIndex].props[8] = Renderer.random(0, 3);
                monsters[monsterIndex].aiTimer = 0;
                monsters[monsterIndex].blocked = false;
                monsters[monsterIndex].aiState = 0;
                monsterIndex++;
            }
        }
    }

    private void loadMonsterSprites(int id, Sprite sprite) throws IOException {
        // Types 20 to 25 reuse the art of 7, 8, 13, 14, 15 and 16. Slime and snake variants share
        // one data file with different archive entries. A type matching no branch leaves the
        // sprite unloaded.
        ResourceArchive npDat = ResourceArchive.open("/res/np.dat");
        if (id < 7) {
            sprite.load(npDat.getImage(6, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/villagers.dat")));
        } else if (id == 7 || id == 20) {
            sprite.load(npDat.getImage(2, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/pig.dat")));
        } else if (id == 8 || id == 21) {
            sprite.load(npDat.getImage(2, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/pigVariation.dat")));
        } else if (id == 9) {
            sprite.load(npDat.getImage(4, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 10) {
            sprite.load(npDat.getImage(4, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 11) {
            sprite.load(npDat.getImage(4, 2), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 12) {
            sprite.load(npDat.getImage(4, 3), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 13 || id == 22) {
            sprite.load(npDat.getImage(3, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/rabbits.dat")));
        } else if (id == 14 || id == 23) {
            sprite.load(npDat.getImage(3, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/rabbits.dat")));
        } else if (id == 15 || id == 24) {
            sprite.load(npDat.getImage(5, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 16 || id == 25) {
            sprite.load(npDat.getImage(5, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 17) {
            sprite.load(npDat.getImage(5, 2), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 18) {
            sprite.load(npDat.getImage(0, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/dragon1.dat")));
        } else if (id == 19) {
            sprite.load(npDat.getImage(1, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/dragon2.dat")));
        }
        npDat.close();
    }

    private void createItems(byte count) throws IOException {
        // itemSprites is static and loaded once, then shared across levels and with initPickups.
        if (itemSprites == null) {
            itemSprites = new Sprite();
            itemSprites.load(Image.createImage("/res/searchItem.png"), new DataInputStream(getClass().getResourceAsStream("/res/a/searchItem.dat")));
        }
        searchPoints = new Item[count];
        for (int i = 0; i < searchPoints.length; i++) {
            searchPoints[i] = new Item();
        }
    }

    private void buildItems() {
        for (int i = 0; i < searchPoints.length; i++) {
            // itemData holds (tileX, tileY, value) triples, and tile coords become world pixels.
            // x starts equal to the world position until setCamera subtracts the camera.
            searchPoints[i].x = (searchPoints[i].props[1] = itemData[i * 3] * tileWidth);
            searchPoints[i].y = (searchPoints[i].props[2] = itemData[i * 3 + 1] * tileHeight);
            searchPoints[i].props[3] = itemData[i * 3 + 2];
            searchPoints[i].props[4] = 0;
        }
    }

    private void initPickups() throws IOException {
        if (itemSprites == null) {
            itemSprites = new Sprite();
            itemSprites.load(Image.createImage("/res/searchItem.png"), new DataInputStream(getClass().getResourceAsStream("/res/a/searchItem.dat")));
        }
        // secretSearchPointData holds triples like itemData, and flags2 and claimed must have at least
        // secretSearchPointData.length / 3 entries. Skipped slots stay null, which setCamera tolerates.
        secretSearchPoints = new Item[secretSearchPointData.length / 3];
        for (int i = 0; i < secretSearchPoints.length; i++) {
            // only pickups that are shown and not yet taken
            if (flags2[i] && !claimed[i]) {
                secretSearchPoints[i] = new Item();
                secretSearchPoints[i].x = (secretSearchPoints[i].props[1] = secretSearchPointData[i * 3] * tileWidth);
                secretSearchPoints[i].y = (secretSearchPoints[i].props[2] = secretSearchPointData[i * 3 + 1] * tileHeight);
                secretSearchPoints[i].props[3] = secretSearchPointData[i * 3 + 2];
                secretSearchPoints[i].props[4] = 0;
            }
        }
    }

    /**
     * With mapScreen false the camera is centered on the target and clamped to the map, and every
     * entity's screen position is recomputed. With mapScreen true only the camera and mapX/mapY
     * change, against fixed bounds.
     */
    private void setCamera(int targetX, int targetY, boolean mapScreen) {
        if (!mapScreen) {
            // center the 240x320 view on the target, clamped to the map
            cameraX = targetX - 120;
            cameraY = targetY - 160;
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > mapCols * tileWidth - 240) {
                cameraX = mapCols * tileWidth - 240;
            }
            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > mapRows * tileHeight - 320) {
                cameraY = mapRows * tileHeight - 320;
            }
            offsetX = -cameraX;
            offsetY = -cameraY;
            player.x = player.stats[0] - cameraX;
            player.y = player.stats[1] - cameraY;
            if (monsters != null) {
                for (int k = 0; k < monsters.length; k++) {
                    monsters[k].x = monsters[k].props[2] - cameraX;
                    monsters[k].y = monsters[k].props[3] - cameraY;
                }
            }
            if (searchPoints != null) {
                for (int k = 0; k < searchPoints.length; k++) {
                    searchPoints[k].x = searchPoints[k].props[1] - cameraX;
                    searchPoints[k].y = searchPoints[k].props[2] - cameraY;
                }
            }
            if (secretSearchPoints != null) {
                for (int k = 0; k < secretSearchPoints.length; k++) {
                    if (secretSearchPoints[k] != null) {
                        secretSearchPoints[k].x = secretSearchPoints[k].props[1] - cameraX;
                        secretSearchPoints[k].y = secretSearchPoints[k].props[2] - cameraY;
                    }
                }
            }
            // thrownItems is static and the array itself is read without a null check, so it must be
            // allocated before this call; only its slots may be null.
            for (int k = 0; k < thrownItems.length; k++) {
                if (thrownItems[k] != null) {
                    thrownItems[k].x = thrownItems[k].slots[1] - cameraX;
                    thrownItems[k].y = thrownItems[k].slots[2] - cameraY;
                }
            }
            return;
        }
        cameraX = targetX - 120;
        cameraY = targetY - 160;
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > 146) {
            cameraX = 146;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > 130) {
            cameraY = 130;
        }
        mapX = (short) (-cameraX);
        mapY = (short) (-cameraY);
    }

    // checks the leading edge of a box moving in direction dir against blocking tiles
    private boolean checkCollision(int px, int py, int w, int h, int dir, int triggersExit) {
        int halfW = w / 2;
        int halfH = h / 2;
        if (dir == 0) {
            int left = px - halfW;
            int top = py - halfH;
            int right = px + halfW;
            int row = top / tileHeight;
            if (isBlocked(row, left / tileWidth)) {
                // Overlap depth of the top edge into the blocked row. With 16-pixel tiles and top
                // at 30 after the step, row 1 is hit and the offset is 32 - 30 = 2, so the mover
                // advances speed - 2 and stops flush at 32.
                pendingOffset = (row + 1) * tileHeight - top;
                // A right edge lying exactly on a tile boundary belongs to the column before it;
                // with 16-pixel tiles right = 32 checks column 1, not 2.
                int col = right % tileWidth == 0 ? right / tileWidth - 1 : right / tileWidth;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    // Left corner blocked, right corner free: 5 makes moveMonsters slide the
                    // mover 2 pixels right around the tile.
                    bumpDirection = 5;
                }
                // Tile 4 raises message type 3 only when flag is 1; moveMonsters passes 0, so
                // monsters never set it.
                if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                // Only the right corner can still be blocked here, so 4 slides the mover 2 pixels
                // left; if that corner is free too, the value falls back to 1.
                bumpDirection = 4;
                int col = right % tileWidth == 0 ? right / tileWidth - 1 : right / tileWidth;
                if (isBlocked(row, col)) {
                    pendingOffset = (row + 1) * tileHeight - top;
                    if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                        messageType = 3;
                    }
                    return true;
                } else {
                    bumpDirection = 1;
                }
            }
        } else if (dir == 1) {
            int left = px - halfW;
            int bottom = py + halfH;
            int right = px + halfW;
            int row = bottom / tileHeight;
            if (isBlocked(row, left / tileWidth)) {
                // Overlap of the bottom edge into the blocked row: bottom 34 on 16-pixel tiles
                // gives row 2 and 34 - 32 = 2.
                pendingOffset = bottom - row * tileHeight;
                int col = right % tileWidth == 0 ? right / tileWidth - 1 : right / tileWidth;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    bumpDirection = 5;
                }
                if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                bumpDirection = 4;
                int col = right % tileWidth == 0 ? right / tileWidth - 1 : right / tileWidth;
                if (isBlocked(row, col)) {
                    pendingOffset = bottom - row * tileHeight;
                    if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                        messageType = 3;
                    }
                    return true;
                } else {
                    bumpDirection = 1;
                }
            }
        } else if (dir == 2) {
            int left = px - halfW;
            int top = py - halfH;
            int bottom = py + halfH;
            int col = left / tileWidth;
            if (isBlocked(top / tileHeight, col)) {
                pendingOffset = (col + 1) * tileWidth - left;
                // Same boundary rule for the bottom edge.
                int row = bottom % tileHeight == 0 ? bottom / tileHeight - 1 : bottom / tileHeight;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    // Top corner blocked, bottom corner free: 3 slides the mover 2 pixels down.
                    bumpDirection = 3;
                }
                if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                // Only the bottom corner can still be blocked, so 2 slides the mover 2 pixels up;
                // it falls back to 1 if that corner is free.
                bumpDirection = 2;
                int row = bottom % tileHeight == 0 ? bottom / tileHeight - 1 : bottom / tileHeight;
                if (isBlocked(row, col)) {
                    pendingOffset = (col + 1) * tileWidth - left;
                    if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                        messageType = 3;
                    }
                    return true;
                } else {
                    bumpDirection = 1;
                }
            }
        } else if (dir == 3) {
            int right = px + halfW;
            int top = py - halfH;
            int bottom = py + halfH;
            int col = right / tileWidth;
            if (isBlocked(top / tileHeight, col)) {
                pendingOffset = right - col * tileWidth;
                int row = bottom % tileHeight == 0 ? bottom / tileHeight - 1 : bottom / tileHeight;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    bumpDirection = 3;
                }
                if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                bumpDirection = 2;
                int row = bottom % tileHeight == 0 ? bottom / tileHeight - 1 : bottom / tileHeight;
                if (isBlocked(row, col)) {
                    pendingOffset = right - col * tileWidth;
                    if (mapLayers[0][row][col] == 4 && triggersExit == 1) {
                        messageType = 3;
                    }
                    return true;
                } else {
                    bumpDirection = 1;
                }
            }
        }
        return false;
    }

    private boolean isBlocked(int row, int col) {
        // Tile codes 1 to 5 on layer 0 block movement; loadLevel writes 5 to close tiles off.
        if (mapLayers[0][row][col] != 1 && mapLayers[0][row][col] != 2 && mapLayers[0][row][col] != 4 && mapLayers[0][row][col] != 3 && mapLayers[0][row][col] != 5) {
            return false;
        }
        return true;
    }

    // true if a living monster is within reach in front of the player
    private boolean isMonsterNear() {
        if (monsters == null) {
            return false;
        }
        for (int i = 0; i < monsters.length; i++) {
            // The player's circle uses half its box width as radius. The monster must also lie on
            // the side the player faces (stats[13]: 0 above, 1 below, 2 left, 3 right).
            if (monsters[i].props[4] != 0 && circlesIntersect(player.stats[0], player.stats[1], player.bodyBox[2] / 2, monsters[i].props[2], monsters[i].props[3], monsters[i].radius) && (player.stats[13]
                    == 0 && monsters[i].props[3] < player.stats[1] || player.stats[13] == 1 && monsters[i].props[3] > player.stats[1]
                    || player.stats[13] == 2 && monsters[i].props[2] < player.stats[0] || player.stats[13] == 3 && monsters[i].props[2] > player.stats[0])) {
                return true;
            }
        }
        return false;
    }

    public static boolean circlesIntersect(int x1, int y1, int r1, int x2, int y2, int r2) {
        // Squared distances avoid a square root, and touching circles count: (0,0) r3 and (6,8) r7
        // give 36 + 64 = 100 <= 100, true.
        if ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) <= (r1 + r2) * (r1 + r2)) {
            return true;
        }
        return false;
    }

    private static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so rectangles sharing only an edge do not intersect.
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2 && y1 + h1 > y2) {
            return true;
        }
        return false;
    }

    private void loadLevel(int id) throws IOException {
        mapId = id;
        // Tiles are loaded first so the overrides below apply to the fresh map.
        loadTiles(mapId);
        if (mapUnlocked != null) {
            if (mapId < this.mapExits.length) {
                // mapExits[mapId] holds (col, row, flag number) triples, with flag numbers
                // 1-based into mapUnlocked. Entries with flag 0 or a negative col are skipped, and a
                // flag still at 0 turns that tile into blocking tile 5.
                for (int k = 0; k < this.mapExits[mapId].length; k += 3) {
                    if (this.mapExits[mapId][k + 2] != 0 && this.mapExits[mapId][k] >= 0) {
                        if (mapUnlocked[this.mapExits[mapId][k + 2] - 1] == 0) {
                            mapLayers[0][this.mapExits[mapId][k + 1]][this.mapExits[mapId][k]] = 5;
                        }
                    }
                }
            }
        }
        if (mapId == 0) {
            loadSpawns(monsterSpawnData);
            // saved direction, state and position of each monster
            for (int k = 0; k < monsterStates.length; k += 6) {
                monsters[k / 6].props[8] = monsterStates[k];
                monsters[k / 6].props[9] = monsterStates[k + 1];
                // Position is tile * tile size + pixel offset: tile 3 with offset 4 and 16-pixel
                // tiles gives 52. monsterStates must not hold more than 6 bytes per monster.
                monsters[k / 6].props[2] = monsterStates[k + 2] * tileWidth + monsterStates[k + 4];
                monsters[k / 6].props[3] = monsterStates[k + 3] * tileHeight + monsterStates[k + 5];
            }
            if (player != null) {
                player.stats[2] = player.stats[3];
                player.stats[4] = player.stats[5];
            }
            // bgmId is set only when Renderer.soundOn is false. The current track is stopped only if it
            // differs, then track 1 is played.
            if (!Renderer.soundOn) {
                bgmId = 1;
            }
            if (Renderer.audio.currentId != 1) {
                Renderer.audio.stop();
            }
            Renderer.audio.play(1, -1);
        } else {
            // Levels below mapExits.length take mapSpawns[mapId - 1]; later levels index
            // spawnTable from 0.
            if (mapId < this.mapExits.length) {
                loadSpawns(mapSpawns[mapId - 1]);
            } else {
                loadSpawns(spawnTable[mapId - this.mapExits.length]);
            }
            // place each monster on a random free tile, retrying until it fits
            int i = 0;
            // The retry has no limit, so the level must offer at least one tile in range whose
            // code is neither 1 nor 6. Other codes are accepted even though some of them block.
            while (i < monsters.length) {
                while (true) {
                    boolean placed = false;
                    int tileX = Renderer.random(2, mapCols - 3);
                    int tileY = Renderer.random(2, mapRows - 3);
                    if (mapLayers[0][tileY][tileX] != 1 && mapLayers[0][tileY][tileX] != 6) {
                        // Tile origin plus half the frame gives the box center that checkCollision
                        // expects: tile 5 with 16-pixel tiles and a 20-pixel frame gives 90.
                        int px = tileWidth * tileX + monsters[i].bodyBox[2] / 2;
                        int py = tileHeight * tileY + monsters[i].bodyBox[3] / 2;
                        for (int other = 0; other < monsters.length; other++) {
                            // The first monster takes the first acceptable tile without comparing
                            // against others.
                            if (i == 0) {
                                placed = true;
                                monsters[i].props[2] = px;
                                monsters[i].x = px;
                                monsters[i].props[3] = py;
                                monsters[i].y = py;
                                break;
                            }
                            if (other == i || monsters[other].props[2] == px || monsters[other].props[3] == py) {
                                continue;
                            }
                            placed = true;
                            monsters[i].props[2] = px;
                            monsters[i].x = px;
                            monsters[i].props[3] = py;
                            monsters[i].y = py;
                            break;
                        }
                        if (placed) {
                            monsters[i].props[8] = Renderer.random(0, 3);
                            monsters[i].props[9] = 0;
                            // Step and props[4] come from monsterTypeTable here; props[4] must be
                            // non-zero for moveMonsters and isMonsterNear to consider the
                            // monster.
                            monsters[i].props[7] = monsterTypeTable[monsters[i].props[0] - 7][8];
                            monsters[i].props[4] = monsterTypeTable[monsters[i].props[0] - 7][1];
                            monsters[i].props[5] = monsterTypeTable[monsters[i].props[0] - 7][2];
                            monsters[i].props[6] = monsterTypeTable[monsters[i].props[0] - 7][3];
                            monsters[i].props[11] = monsterTypeTable[monsters[i].props[0] - 7][4];
                            monsters[i].alive = true;
                            i++;
                            break;
                        }
                    }
                }
            }
            // background music depends on the level range
            if (mapId <= 6) {
                if (!Renderer.soundOn) {
                    bgmId = 2;
                }
                if (Renderer.audio.currentId != 2) {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(2, -1);
            } else if (mapId <= 12) {
                if (!Renderer.soundOn) {
                    bgmId = 3;
                }
                if (Renderer.audio.currentId != 3) {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(3, -1);
            } else if (mapId <= 16) {
                if (!Renderer.soundOn) {
                    bgmId = 4;
                }
                if (Renderer.audio.currentId != 4) {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(4, -1);
            } else if (mapId <= 20) {
                if (!Renderer.soundOn) {
                    bgmId = 5;
                }
                if (Renderer.audio.currentId != 5) {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(5, -1);
            } else {
                if (!Renderer.soundOn) {
                    bgmId = 6;
                }
                if (Renderer.audio.currentId != 6) {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(6, -1);
            }
        }
        // Runs after both the level 0 and the other-level setup.
        if (monsters != null) {
            for (int k = 0; k < monsters.length; k++) {
                monsters[k].reset();
            }
        }
    }

    private void changeMap(int mapIndex) throws IOException {
        // mapExits holds three bytes per entrance: column, row and target map. The entrance is
        // indexed by the direction in stats[13]. With stats[13] = 2, the target map is byte 8.
        int targetMapIndex = mapIndex == -1 ? this.mapExits[this.mapId][(this.player.stats[13] * 3) + 2] : mapIndex;
        // A target of 0 only loads directly in mode2 24. Otherwise it falls through to the quest
        // check and asks before leaving.
        if (targetMapIndex != 0 || this.mode2 == 24) {
            int entry;
            int k;

            // Monsters and the shared static sprites belong to the old map, so they are dropped
            // before loadLevel runs.
            this.monsters = null;
            monsterSprites = null;
            this.mapId = targetMapIndex;
            if (this.mapId == 0) {
                this.player.stats[14] = 0;
                this.player.stats[13] = 0;
                // Both stats were just zeroed, so the written value is stats[14] + (applyFacing(0) <<
                // 4).
                this.player.bodyAnim.setAnimation(this.player.stats[14] + (this.player.applyFacing(this.player.stats[13]) << 4), this.player.bodySprite);
                this.player.walkSteps = 0;
            }
            // When stats[14] is 49, the entrance is searched for rather than taken from the facing
            // direction. Map ids beyond mapExits read their start cell from secretMapStarts, two bytes
            // each. With mapExits.length 10 and mapId 12, that is secretMapStarts[4] and secretMapStarts[5].
            if (this.player.stats[14] == 49) {
                if (this.mapId < this.mapExits.length) {
                    int map = this.mapId;
                    int found = -1;
                    int offset = 0;
                    // find the first usable entrance of the map (three bytes per entrance)
                    while (true) {
                        if (offset >= this.mapExits[map].length) {
                            break;
                        } else if (map == 1) {
                            // On map 1, any entrance with a target other than -1 qualifies. Other
                            // maps also need mapUnlocked[target - 1] to be 1. At least one entrance
                            // must qualify, since found stays -1 otherwise and is used as an index
                            // below.
                            if (this.mapExits[map][offset + 2] != -1) {
                                found = offset / 3;
                                break;
                            }
                            offset += 3;
                        } else if (this.mapExits[map][offset + 2] == -1 || this.mapUnlocked[this.mapExits[map][offset + 2] - 1] != 1) {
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
                    this.player.stats[0] = (this.mapExits[this.mapId][entry * 3] * this.tileWidth) + 12;
                    this.player.stats[1] = (this.mapExits[this.mapId][(entry * 3) + 1] * this.tileHeight) + 12;
                } else {
                    this.player.stats[13] = 1;
                    this.player.stats[0] = (this.secretMapStarts[(this.mapId - this.mapExits.length) << 1] * this.tileWidth) + 12;
                    this.player.stats[1] = (this.secretMapStarts[((this.mapId - this.mapExits.length) << 1) + 1] * this.tileHeight) + 12;
                }
            } else {
                // The player arrives at the entrance opposite the direction they left by.
                // stats[13] is not changed on this path.
                this.player.stats[0] = (this.mapExits[this.mapId][oppositeDirection(this.player.stats[13]) * 3] * this.tileWidth) + 12;
                this.player.stats[1] = (this.mapExits[this.mapId][(oppositeDirection(this.player.stats[13]) * 3) + 1] * this.tileHeight) + 12;
            }
            this.cameraTargetX = this.player.stats[0];
            this.cameraTargetY = this.player.stats[1];
            // Effects learn the new map id before loadLevel. secretSearchPoints may hold null entries,
            // and searchPoints entries are not checked for null.
            if (this.searchPoints != null) {
                for (k = 0; k < this.searchPoints.length; k++) {
                    this.searchPoints[k].setMap(this.mapId);
                }
            }
            if (this.secretSearchPoints != null) {
                for (k = 0; k < this.secretSearchPoints.length; k++) {
                    if (this.secretSearchPoints[k] != null) {
                        this.secretSearchPoints[k].setMap(this.mapId);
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
            // With no quest (state -1), the quest is never complete. An active quest always
            // counts as complete. Type 1 quests need a boss record, type 2 need a kill count. Both
            // also need no pending message and no message box on screen.
            if (this.player.state != -1) {
                if (this.player.questCompleted) {
                    questComplete = true;
                } else if (this.questData[0] == 1) {
                    String bossKey = String.valueOf(100 + this.questTarget[0]);
                    // hitTexts is a flat list of key/value pairs. contains() also matches values,
                    // so the loop rechecks keys at even positions only. With questTarget {7, 3}, the
                    // pair "107", "1003" passes, because 1003 - 1000 >= 3.
                    if (this.player.hitTexts.contains(bossKey)) {
                        for (int i = 0; i < this.player.hitTexts.size(); i += 2) {
                            if (this.player.hitTexts.elementAt(i).toString().equals(bossKey)
                                    && Integer.parseInt(this.player.hitTexts.elementAt(i + 1).toString()) - 1000 >= this.questTarget[1]
                                    && !this.hasMessage && !this.fieldReady) {
                                questComplete = true;
                                break questCheck;
                            }
                        }
                        questComplete = false;
                    } else {
                        questComplete = false;
                    }
                } else if (this.questData[0] == 2 && this.defeatCount >= this.questTarget[1] && !this.hasMessage && !this.fieldReady) {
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
     * Reads "/res/m/<n>". mapRows receives the row count and mapCols the column count, and
     * drawLayer clamps against those two fields. Scrolling restarts at 0, 0.
     */
    private void loadTiles(int mapNumber) throws IOException {
        // The previous map's images are released before the new ones are created.
        this.tileImages = null;
        MapLoader mapLoader = new MapLoader();
        mapLoader.load("/res/m/" + mapNumber);
        this.mapRows = mapLoader.rows;
        this.mapCols = mapLoader.cols;
        this.tileWidth = mapLoader.tileWidth;
        this.tileHeight = mapLoader.tileHeight;
        this.hiddenLayers = mapLoader.hiddenLayers;
        this.mapLayers = mapLoader.mapLayers;
        this.layerTilesets = mapLoader.getLayerTilesets();
        String[] imageNames = mapLoader.imageNames;
        this.tileImages = new Image[imageNames.length];
        for (int i = 0; i < this.tileImages.length; i++) {
            this.tileImages[i] = Image.createImage("/res/" + imageNames[i]);
        }
        this.offsetX = 0;
        this.offsetY = 0;
        // player may still be null here. Once rescued, map 1 gets cells (12, 6) and (12, 7) of
        // layer 0 set to value 1. By drawLayer's encoding, that is tile index 0 with no flip bits.
        if (this.player != null && this.player.inTutorial && mapNumber == 1) {
            this.mapLayers[0][12][6] = 1;
            this.mapLayers[0][12][7] = 1;
        }
    }

    /**
     * Draws at most 15 rows by 11 columns of one layer, starting at the tile under the scroll
     * offset. A layer is skipped when its index is out of range or its hiddenLayers entry is true.
     * Offsets are used as zero or negative, because the start uses Math.abs while drawing adds the
     * raw offset.
     */
    private void drawLayer(Graphics g, int layerIndex) {
        if (layerIndex <= this.mapLayers.length - 1 && layerIndex >= 0 && !this.hiddenLayers[layerIndex]) {
            int startRow = Math.abs(this.offsetY) / this.tileHeight;
            int startCol = Math.abs(this.offsetX) / this.tileWidth;
            // The window is clamped to the map size. With startRow 10 and 20 rows, drawing stops
            // at row 20 rather than 25.
            int endRow = startRow + 15 >= this.mapRows ? this.mapRows : startRow + 15;
            int endCol = startCol + 11 >= this.mapCols ? this.mapCols : startCol + 11;
            for (int row = startRow; row < endRow; row++) {
                for (int col = startCol; col < endCol; col++) {
                    short tileValue = this.mapLayers[layerIndex][row][col];
                    // low 14 bits hold the tile number plus one, the top two bits the flip
                    int tileIndex = (tileValue & 16383) - 1;
                    if (tileIndex >= 0) {
                        // The tileset row width is the image width divided by tileWidth. On a
                        // 192-pixel sheet with 24-pixel tiles, that is 8 per row, so tile 19 is
                        // read from (72, 48).
                        int srcX = (tileIndex % (this.tileImages[this.layerTilesets[layerIndex]].getWidth() / this.tileWidth)) * this.tileWidth;
                        int srcY = (tileIndex / (this.tileImages[this.layerTilesets[layerIndex]].getWidth() / this.tileWidth)) * this.tileHeight;
                        int destX = col * this.tileWidth;
                        int destY = row * this.tileHeight;
                        // The top two bits pick the transform: none gives 0, 0x8000 gives TRANS_MIRROR,
                        // 0x4000 gives TRANS_MIRROR_ROT180, and both give TRANS_ROT180. Anchor 20 is
                        // TOP | LEFT.
                        if ((tileValue & 49152) == 0) {
                            Renderer.drawRegion(g, this.tileImages[this.layerTilesets[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, 0, destX + this.offsetX, destY + this.offsetY, 20);
                        } else if ((tileValue & 49152) == 32768) {
                            Renderer.drawRegion(g, this.tileImages[this.layerTilesets[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, destX + this.offsetX, destY + this.offsetY, 20);
                        } else if ((tileValue & 49152) == 16384) {
                            Renderer.drawRegion(g, this.tileImages[this.layerTilesets[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, destX + this.offsetX, destY + this.offsetY, 20);
                        } else {
                            Renderer.drawRegion(g, this.tileImages[this.layerTilesets[layerIndex]], srcX, srcY, this.tileWidth, this.tileHeight, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, destX + this.offsetX, destY + this.offsetY, 20);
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
                        String recipeText = "";
                        if (this.fusionRecipes == null) {
                            recipeText = null;
                        } else {
                            for (int i = 0; i < this.fusionRecipes.length; i++) {
                                // Each fusionRecipes row is {first weapon, second weapon, result}.
                                // The first two index materialTable and the third itemShopData, and
                                // column 0 of those rows indexes itemNames. A null table passes
                                // null to wrapText.
                                recipeText = recipeText + this.itemNames[this.materialTable[this.fusionRecipes[i][0]][0]] + "+" + this.itemNames[this.materialTable[this.fusionRecipes[i][1]][0]] + "=" + this.itemNames[this.itemShopData[this.fusionRecipes[i][2]][0]];
                                if (i < this.fusionRecipes.length - 1) {
                                    recipeText = recipeText + "\n";
                                }
                            }
                        }

                        this.textLines = Renderer.wrapText(recipeText, 210, GameCanvas.font);
                        this.scrollTop = 0;
                        // Eight lines per page, rounded up: 17 lines give 3 pages and 16 give 2.
                        pageCount = this.textLines.size() % 8 == 0 ? (byte) (this.textLines.size() / 8) : (byte) ((this.textLines.size() / 8) + 1);
                    }
                }
            }
        }
    }

    private void drawMessage(Graphics g) {
        if (this.fieldReady) {
            frameSprites[0].draw(g, 120, 160, false, false, frameSprites[0].getFrame(21, 0));
            Renderer.drawText(g, this.message, 120, 90, 17, 0);
        }
    }

    /**
     * Shows up to four lines from listStart, but only the first listRow of them. Lines before the
     * last open one are drawn whole.
     */
    private void drawSpeechBox(Graphics g) {
        if (this.dialogOpen) {
            if (this.dialogLines != null) {
                frameSprites[0].draw(g, 120, this.dialogFrameY, false, false, frameSprites[0].getFrame(20, 0));
                for (int line = this.listStart; line < this.listStart + 4 && line <= this.dialogLines.size() - 1 && line - this.listStart < this.listRow; line++) {
                    if (line < (this.listStart + this.listRow) - 1) {
                        Renderer.drawText(g, this.dialogLines.elementAt(line).toString(), 5, this.dialogTextY + (line - this.listStart) * 20, 20, 0);
                    } else {
                        Renderer.drawText(g, this.dialogLines.elementAt(line).toString().substring(0, this.charRevealCount), 5, this.dialogTextY + (line - this.listStart) * 20, 20, 0);
                    }
                }
                // reveal the last visible line one character per frame, then open the next line
                if (this.charRevealCount < this.dialogLines.elementAt((this.listStart + this.listRow) - 1).toString().length()) {
                    this.charRevealCount++;
                } else if (this.listRow < this.listLength) {
                    this.charRevealCount = 1;
                    this.listRow++;
                }
                // The craft picture is anchored BOTTOM | LEFT (36) at y 232. A portraitId other
                // than 0 to 2 draws nothing.
                switch (this.portraitId) {
                    case 0:
                        g.drawImage(this.portraitImage0, 0, 232, 36);
                        return;
                    case 1:
                        g.drawImage(this.portraitImage1, 0, 232, 36);
                        return;
                    case 2:
                        g.drawImage(this.portraitImage2, 0, 232, 36);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void drawDialog(Graphics graphics) {
        if (action != -1) {
            frameSprites[0].draw(graphics, 120, 160, false, false, frameSprites[0].getFrame(6, this.noLabel == null ? 1 : 0));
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
            Renderer.drawSoftKeys(graphics, this.yesLabel, this.noLabel, labelWidth, 233, 128, 16777215);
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
                if (this.player.returnDeclined) {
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
                for (int line = 0; line < this.textLines.size(); line++) {
                    Renderer.drawText(graphics, this.textLines.elementAt(line).toString(), 31, 115 + (line * 25), 20, 0);
                }
                Renderer.drawTextBox(graphics, 30, 190, 176, 20, Renderer.getText(this.itemSlots[8][0]), 30, 190, 20, 0);
                return;
            } else if (action == 8) {
                Renderer.drawText(graphics, "\u53d1\u9001\u4e0d\u5b8c\u6574", 120, 110, 17, 0);
                Renderer.drawText(graphics, "\u662f\u5426\u7ee7\u7eed\u53d1\u9001\uff1f", 120, 135, 17, 0);
                return;
            } else if (action == 9) {
                Renderer.drawText(graphics, this.rewardText, 120, 135, 17, 0);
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
     * activeEffects holds effect ids as strings. effectTimers[id] is {remaining, slow blink
     * counter, fast blink counter}. The icon is cut at x = id * 16, so id 3 reads x 48, and slot i
     * is drawn at 2 + i * 18.
     */
    private void drawEffects(Graphics g) {
        for (int i = 0; i < this.activeEffects.size(); i++) {
            if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] > 0) {
                // the icon blinks faster while the effect is running out
                if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] <= 3000) {
                    // The fast counter cycles 8 down to 1 and shows the icon for 4 of every 8
                    // calls.
                    if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] > 4) {
                        Renderer.drawRegion(g, uiImages[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                    }
                    int[] timer = this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())];
                    timer[2] = timer[2] - 1;
                    if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] == 0) {
                        this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][2] = 8;
                    }
                } else if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] <= 10000) {
                    // The slow counter cycles 15 down to 1 and shows the icon for 5 of every 15
                    // calls.
                    if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] > 10) {
                        Renderer.drawRegion(g, uiImages[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                    }
                    int[] timer = this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())];
                    timer[1] = timer[1] - 1;
                    if (this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] == 0) {
                        this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][1] = 15;
                    }
                } else {
                    Renderer.drawRegion(g, uiImages[11], Integer.parseInt(this.activeEffects.elementAt(i).toString()) << 4, 0, 16, 16, 0, 2 + (i * 18), 23, 20);
                }
            } else {
                // An effect whose remaining time reached zero or below is handed to
                // endItemEffect by its slot index.
                endItemEffect(i);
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
                if (this.talkingNpcId != 6) {
                    this.dialogOpen = true;
                    if (!this.player.questCompleted || this.player.rewardCollected) {
                        if (this.talkingNpcId != 1) {
                            this.dialogLines = Renderer.wrapText(getLabel(this.talkingNpcId), 230, GameCanvas.font);
                        } else if (this.player.state != -1) {
                            this.dialogLines = Renderer.wrapText(this.itemNames[this.questData[7]], 230, GameCanvas.font);
                        } else {
                            this.dialogLines = Renderer.wrapText(getLabel(this.talkingNpcId), 230, GameCanvas.font);
                        }
                    } else if (this.mapId != this.questData[9] || this.talkingNpcId != this.questData[10]) {
                        if (this.player.state == 0) {
                            // npcLines is read in thirds, and state 0 uses the middle third. With
                            // 30 npcLines and action 2, that is npcLines[12].
                            this.dialogLines = Renderer.wrapText(this.npcLines[(this.npcLines.length / 3) + this.talkingNpcId], 230, GameCanvas.font);
                        } else {
                            this.dialogLines = Renderer.wrapText(getLabel(this.talkingNpcId), 230, GameCanvas.font);
                        }
                    } else {
                        this.dialogLines = Renderer.wrapText(this.itemNames[this.questData[11]], 230, GameCanvas.font);
                    }
                    this.listStart = 0;
                    this.listRow = 1;
                    this.charRevealCount = 1;
                    // Four lines when at least four exist, otherwise the remainder. 6 lines give
                    // 4, 3 give 3, and 0 give 0.
                    this.listLength = this.listStart + 4 <= this.dialogLines.size() ? 4 : this.dialogLines.size() % 4;
                    this.messageType = -1;
                } else {
                    this.mode2 = 19;
                    this.chestMenuIndex = 0;
                    this.saved = false;
                    this.messageType = -1;
                }
            } else if (this.messageType == 2) {
                this.fieldReady = true;
                // 20 calls of updateMessage before the box closes.
                this.cooldown = 20;
                this.messageType = -1;
            } else if (this.messageType == 3) {
                if (this.player.inTutorial) {
                    if (this.mapId == 2 && this.player.stats[13] == 0) {
                        loadScript(2);
                    }
                } else if (this.mapId == 0 && this.player.state < 2) {
                    this.messageType = 2;
                    this.message = "\u6ca1\u63a5\u6218\u573a\u4efb\u52a1\uff01";
                    return;
                } else if (this.mapId == 0 && this.player.questCompleted && !this.player.rewardCollected) {
                    this.messageType = 2;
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
                if (this.talkingNpcId == 0) {
                    if (this.player.state == 0 && this.player.questCompleted) {
                        action = 0;
                        this.yesLabel = "\u786e\u5b9a";
                        this.noLabel = null;
                        this.rewardCoins = this.questData[4];
                        this.rewardTitle = this.itemNames[this.questData[3]];
                        this.player.stats[16] = this.player.stats[16] + this.rewardCoins;
                    }
                } else if (this.talkingNpcId == 1) {
                    if (this.player.state != 0) {
                        if (this.player.state != -1) {
                            if (this.player.questCompleted) {
                                int taskStage = this.player.state;
                                // mark this stage as done in its chapter
                                if (this.questData[1] > 0) {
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
                                this.player.rewardCollected = true;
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
                                    this.questLevelOpened = true;
                                }
                                // For state 1, openQuestLevels runs before state becomes -1. Other
                                // state values show the reward dialog instead.
                                if (this.player.state == 1) {
                                    openQuestLevels();
                                } else {
                                    this.searchPoints = null;
                                    action = 0;
                                    this.yesLabel = "\u786e\u5b9a";
                                    this.noLabel = null;
                                }
                                if (this.player.state == 1) {
                                    this.player.state = -1;
                                }
                                this.player.questCompleted = false;
                                // questData is cleared here and must be set again before any
                                // branch that reads it.
                                this.questData = null;
                                return;
                            }
                            this.messageType = -1;
                            return;
                        }
                        if (this.keyHeld != 2) {
                            openQuestLevels();
                        }
                    }
                } else if (this.talkingNpcId == 2) {
                    if (this.player.state != 0) {
                        // A joyDir of 2 opens the shop directly and is consumed. Otherwise the
                        // screen switches to mode2 15.
                        if (this.joyDir == 2) {
                            this.joyDir = 0;
                            openPromotion();
                        } else {
                            this.mode2 = 15;
                            this.smithMode = 0;
                        }
                    }
                } else if (this.talkingNpcId == 3) {
                    if (this.player.state != 0) {
                        if (this.joyState == 2) {
                            this.joyState = 0;
                            openPromotion();
                        } else {
                            this.mode2 = 16;
                            this.smithMode = 0;
                        }
                    }
                } else if (this.talkingNpcId == 4 && this.player.state != 0) {
                    this.mode2 = 14;
                    this.choiceIndex = 0;
                    this.buyChosen = false;
                }
                this.messageType = -1;
            } else if (this.messageType == 5) {
                // A type 2 quest counts kills from its start, which the return-to-village check
                // compares against questTarget[1]. The fee in questData[5] is taken from stats[16]
                // here without a balance test.
                if (this.questData[0] == 2) {
                    this.defeatCount = 0;
                }
                this.hasMessage = false;
                this.player.stats[16] = this.player.stats[16] - this.questData[5];
                this.dialogOpen = true;
                this.dialogLines = Renderer.wrapText(this.itemNames[this.questData[7]], 230, GameCanvas.font);
                this.listStart = 0;
                this.listRow = 1;
                this.charRevealCount = 1;
                this.listLength = this.listStart + 4 <= this.dialogLines.size() ? 4 : this.dialogLines.size() % 4;
                this.player.rewardCollected = false;
                this.player.questCompleted = false;
                this.player.returnDeclined = false;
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

    /**
     * Subtracts j from the count stored after id i. The id must be present: indexOf returning -1
     * would make k + 1 read element 0. When the count hits exactly zero, both the id and the count
     * are removed. Calling removeElementAt(k) twice works because the count shifts down into k
     * after the first removal.
     */
    private void adjustEntryCount(Vector vector, int i, int j)
    {
        int k = vector.indexOf(String.valueOf(i));
        int l = Integer.parseInt((vector.elementAt(k + 1)).toString()) - 1000;
        if(l - j == 0)
        {
            // In these modes shiftSelection runs before the pair is removed, while index k still
            // points at the pair. Mode 6 calls it after removal instead.
            if(mode2 == 3 || mode2 == 1 || mode2 == 9 || mode2 == 10 || mode2 == 18)
                shiftSelection(k);
            vector.removeElementAt(k);
            vector.removeElementAt(k);
            if(mode2 == 6)
            {
                if(secondMaterialPos > firstMaterialPos)
                    secondMaterialPos -= 2;
                shiftSelection(k);
            }
        } else
        {
            // Re-adds the 1000 offset. A count of 7 with j = 3 is stored as "1004".
            vector.setElementAt(String.valueOf(l - j + 1000), k + 1);
        }
    }

    // the inventory holds id/count pairs, counts offset by 1000
    private void addItem(int addId, int addCount, String itemLabel)
    {
        if(player.hitTexts.contains(String.valueOf(addId)))
        {
            int stackIndex = player.hitTexts.indexOf(String.valueOf(addId));
            int storedValue = Integer.parseInt((player.hitTexts.elementAt(stackIndex + 1)).toString());
            if(storedValue == 99)
            {
                messageType = 2;
                message = itemLabel != null ? new StringBuffer().append(itemLabel).append("\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01").toString() : "\u8BE5\u9053\u5177\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01";
                return;
            }
            // Clamps at 99. A stored 1095 plus j = 7 gives 102, so 1099 is written and the limit
            // message is still shown.
            if((storedValue + addCount) - 1000 > 99)
            {
                messageType = 2;
                message = itemLabel != null ? new StringBuffer().append(itemLabel).append("\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01").toString() : "\u8BE5\u9053\u5177\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01";
                player.hitTexts.setElementAt(String.valueOf(1099), stackIndex + 1);
            } else
            {
                player.hitTexts.setElementAt(String.valueOf(storedValue + addCount), stackIndex + 1);
            }
        } else
        if(player.hitTexts.size() < (player.stats[17] * 5 << 1))
        {
            // The id must come first. Every lookup reads the count at indexOf(id) + 1.
            player.hitTexts.addElement(String.valueOf(addId));
            player.hitTexts.addElement(String.valueOf(addCount + 1000));
        } else
        {
            messageType = 2;
            message = "\u80CC\u5305\u5DF2\u6EE1\uFF01";
        }
    }

    /**
     * Symmetric lookup of the third column. An exact (i, j) row wins over a reversed (j, i) row.
     * Returns -1 when neither exists.
     */
    private int getCraftResult(int firstMaterial, int secondMaterial)
    {
        for(int k = 0; k < fusionRecipes.length; k++)
            if(fusionRecipes[k][0] == firstMaterial && fusionRecipes[k][1] == secondMaterial)
                return fusionRecipes[k][2];

        for(int l = 0; l < fusionRecipes.length; l++)
            if(fusionRecipes[l][0] == secondMaterial && fusionRecipes[l][1] == firstMaterial)
                return fusionRecipes[l][2];

        return -1;
    }

    /**
     * ai[1] is a cost checked against stats[16]. From index 2, ai holds pairs of item number
     * (stored with +100) and required count. For {x, 50, 3, 2}, stats[16] must be at least 50 and
     * id "103" must be held with a count of at least 2. Nothing is deducted; costAmount is set
     * only on success.
     */
    private boolean checkRequirements(int recipeRow[])
    {
        if(recipeRow[1] > player.stats[16])
            return false;
        for(int i = 2; i < recipeRow.length; i += 2)
        {
            if(!player.hitTexts.contains(String.valueOf(100 + recipeRow[i])))
                return false;
            for(int j = 0; j < player.hitTexts.size(); j += 2)
                if((player.hitTexts.elementAt(j)).toString().equals(String.valueOf(100 + recipeRow[i])) && Integer.parseInt((player.hitTexts.elementAt(j + 1)).toString()) - 1000 < recipeRow[i + 1])
                    return false;

        }

        costAmount = recipeRow[1];
        return true;
    }

    /**
     * Equipment records are three elements long. This reads the third field of the record that
     * starts at i.
     */
    private int getRecordValue(int recordStart)
    {
        return Integer.parseInt((player.floatQueue.elementAt(recordStart + 2)).toString());
    }

    private int getOwnedCount(int itemRow)
    {
        // With showThrowables the same item number is looked up 200 higher in the inventory.
        if(showThrowables)
            itemRow += 200;
        if(player.hitTexts.contains(String.valueOf(itemRow)))
        {
            int bagPos = player.hitTexts.indexOf(String.valueOf(itemRow));
            return Integer.parseInt((player.hitTexts.elementAt(bagPos + 1)).toString()) - 1000;
        } else
        {
            return 0;
        }
    }

    private int countEntries(int wantedGearId)
    {
        int matchCount = 0;
        for(int k = 0; k < player.floatQueue.size(); k += 3)
            if((player.floatQueue.elementAt(k)).toString().equals(String.valueOf(wantedGearId)))
                matchCount++;

        return matchCount;
    }

    /**
     * Returns column 8 shared by every equipped slot from index 1 on, or -1 if any two neighbours
     * differ. Slot 0 is never compared. Record ids are stored with +100.
     */
    private int getCommonType()
    {
        for(int i = 1; i < player.slots.length - 1; i++)
            if(equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[i])).toString()) - 100][8] != equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[i + 1])).toString()) - 100][8])
                return -1;

        return equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[1])).toString()) - 100][8];
    }
    
    /**
     * i indexes itemShopData. activeEffects and effectTimers use i - 8, so i must be at least 8
     * when ai[18] is nonzero.
     */
    private void useItem(int consumableId)
    {
        int itemStats[] = itemShopData[consumableId];
        if(itemStats[18] != 0)
        {
            // A timed item already active only refreshes its cooldown and returns. Its bonuses are
            // not stacked a second time.
            if(activeEffects.contains(String.valueOf(consumableId - 8)))
            {
                effectTimers[consumableId - 8][0] = itemStats[18] * 1000;
                effectTimers[consumableId - 8][1] = 10;
                effectTimers[consumableId - 8][2] = 4;
                return;
            }
            activeEffects.addElement(String.valueOf(consumableId - 8));
        }
        // -1 means restore stats[2] fully up to stats[3]. A positive value heals by that amount,
        // capped at stats[3].
        if(itemStats[4] == -1)
        {
            player.textRight = false;
            player.text = (new StringBuffer()).append("+").append(player.stats[3] - player.stats[2]).toString();
            player.stats[2] = player.stats[3];
            player.textBig = true;
            player.textTimer = 10;
            player.textSpeed = 10;
            player.textOffset = 0;
        }
        else if(itemStats[4] > 0)
        {
            player.textRight = false;
            // The popup first holds the missing amount. It is replaced by ai[4] only when no cap
            // applied. HP 90/100 healed by 30 is clamped to 100 and shows "+10".
            player.text = (new StringBuffer()).append("+").append(player.stats[3] - player.stats[2]).toString();
            player.stats[2] += itemStats[4];
            if(player.stats[2] > player.stats[3])
            {
                player.stats[2] = player.stats[3];
            } else
            {
                player.text = (new StringBuffer()).append("+").append(itemStats[4]).toString();
            }
            player.textBig = true;
            player.textTimer = 10;
            player.textSpeed = 10;
            player.textOffset = 0;
        }
        if(itemStats[5] != 0)
            player.stats[3] += itemStats[5];
        if(itemStats[6] == -1)
        {
            player.textRight = false;
            player.text = (new StringBuffer()).append("+").append(player.stats[5] - player.stats[4]).toString();
            player.stats[4] = player.stats[5];
            // textBig false marks this as the stats[4]/stats[5] pool rather than HP.
            player.textBig = false;
            player.textTimer = 10;
            player.textSpeed = 10;
            player.textOffset = 0;
        }
        else if(itemStats[6] > 0)
        {
            player.textRight = false;
            player.text = (new StringBuffer()).append("+").append(player.stats[5] - player.stats[4]).toString();
            player.stats[4] += itemStats[6];
            if(player.stats[4] > player.stats[5])
            {
                player.stats[4] = player.stats[5];
            } else
            {
                player.text = (new StringBuffer()).append("+").append(itemStats[6]).toString();
            }
            player.textBig = false;
            player.textTimer = 10;
            player.textSpeed = 10;
            player.textOffset = 0;
        }
        if(itemStats[7] != 0)
            player.stats[5] += itemStats[7];
        if(itemStats[9] != 0)
            player.stats[7] += itemStats[9];
        if(itemStats[11] != 0)
            player.stats[9] += itemStats[11];
        if(itemStats[12] != 0)
            player.stats[12] += itemStats[12];
        // ai[13] picks a kind: 3 grants immunity, 0 to 2 add power and resistance to that element.
        if(itemStats[13] == 3)
            player.stopped = true;
        else
        if(itemStats[13] == 2)
        {
            player.hitPeriod += itemStats[14];
            player.hitDrain += itemStats[15];
        } else
        if(itemStats[13] == 1)
        {
            player.attackPeriod += itemStats[14];
            player.attackDrain += itemStats[15];
        } else
        if(itemStats[13] == 0)
        {
            player.walkPeriod += itemStats[14];
            player.walkDrain += itemStats[15];
        }
        if(itemStats[18] != 0)
        {
            effectTimers[consumableId - 8][0] = itemStats[18] * 1000;
            effectTimers[consumableId - 8][1] = 10;
            effectTimers[consumableId - 8][2] = 4;
        }
    }

    /**
     * i is a position in activeEffects, not an item id. Only ai[12] and the element or immunity
     * fields are reverted here. Immunity is cleared even if another active entry also granted it.
     */
    private void endItemEffect(int effectSlot)
    {
        int effectId = Integer.parseInt((activeEffects.elementAt(effectSlot)).toString());
        int itemStats[] = itemShopData[effectId + 8];
        if(itemStats[12] != 0)
            player.stats[12] -= itemStats[12];
        if(itemStats[13] == 3)
            player.stopped = false;
        else
        if(itemStats[13] == 2)
        {
            player.hitPeriod -= itemStats[14];
            player.hitDrain -= itemStats[15];
        } else
        if(itemStats[13] == 1)
        {
            player.attackPeriod -= itemStats[14];
            player.attackDrain -= itemStats[15];
        } else
        if(itemStats[13] == 0)
        {
            player.walkPeriod -= itemStats[14];
            player.walkDrain -= itemStats[15];
        }
        activeEffects.removeElementAt(effectSlot);
    }

    private void updateMonsterAi()
    {
        if(monsters == null)
            return;
        for(int i = 0; i < monsters.length; i++)
        {
            Monster monster = monsters[i];
            int playerX = player.stats[0];
            int playerY = player.stats[1];
            int playerRadius = player.bodyBox[2] / 2;
            int playerAction = player.stats[14];
            int aiMode = -1;
            // -1 leaves the monster untouched. This applies in states 3 or 4, at zero HP, or when
            // props[0] is below 7, since only ids from 7 up are monsters.
            if(monster.props[9] == 3 || monster.props[9] == 4 || monster.props[4] == 0 || monster.props[0] < 7)
                aiMode = -1;
            else
            if(playerAction == 48 || playerAction == 49 || playerAction == 50 || action == 7 || action == 10)
                aiMode = 0;
            else
            if(circlesIntersect(playerX, playerY, playerRadius, monster.props[2], monster.props[3], monster.attackRange))
            {
                if(monster.aiState != 2)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 2;
                }
                aiMode = 2;
            } else
            if(circlesIntersect(playerX, playerY, playerRadius, monster.props[2], monster.props[3], monster.chaseRange))
            {
                if(monster.aiState != 1)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 1;
                }
                aiMode = 1;
            } else
            {
                if(monster.aiState != 0)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 0;
                }
                aiMode = 0;
            }
            switch(aiMode)
            {
            case 0:
                if(monsters[i].aiTimer == 0)
                {
                    // 30% of the time the monster idles for 15 to 30 ticks. Otherwise it walks a
                    // random direction for 40 to 60 ticks. Both fit in the byte timer.
                    if(Renderer.random(1, 100) <= 30)
                    {
                        monsters[i].props[9] = 0;
                        monsters[i].aiTimer = (byte)Renderer.random(15, 30);
                    } else
                    {
                        monsters[i].props[8] = Renderer.random(0, 3);
                        monsters[i].props[9] = 1;
                        monsters[i].aiTimer = (byte)Renderer.random(40, 60);
                    }
                } else
                {
                    monsters[i].aiTimer--;
                    if(monsters[i].blocked)
                    {
                        monsters[i].blocked = false;
                        // When blocked, the direction turns one step either way and wraps within 0
                        // to 3. Going below 0 becomes 3; going above 3 becomes 0.
                        if(Renderer.random(1, 100) <= 50)
                            monsters[i].props[8]++;
                        else
                            monsters[i].props[8]--;
                        if(monsters[i].props[8] < 0)
                            monsters[i].props[8] = 3;
                        else
                        if(monsters[i].props[8] > 3)
                            monsters[i].props[8] = 0;
                    }
                }
                break;

            case 1:
                monsters[i].props[9] = 1;
                int dxToPlayer = player.stats[0] - monsters[i].props[2];
                int dyToPlayer = player.stats[1] - monsters[i].props[3];
                // The horizontal direction is set first. Vertical overrides it only once the
                // monster is more than half the player's body height away on y.
                if(dxToPlayer < 0)
                    monsters[i].props[8] = 2;
                else
                if(dxToPlayer > 0)
                    monsters[i].props[8] = 3;
                if(dyToPlayer < 0)
                {
                    if(monsters[i].props[3] > player.stats[1] + player.bodyBox[3] / 2)
                        monsters[i].props[8] = 0;
                } else
                if(dyToPlayer > 0)
                    if(monsters[i].props[3] < player.stats[1] - player.bodyBox[3] / 2)
                        monsters[i].props[8] = 1;
                break;

            case 2:
                monsters[i].props[8] = directionTo(monsters[i].props[2], monsters[i].props[3]);
                monsters[i].props[9] = 2;
                break;
            }
        }

    }

    /**
     * Gives the direction from point (fromX, fromY) toward the player: 0 means lower y, 1 higher y, 2
     * lower x, 3 higher x. Ties between the axes choose vertical.
     */
    private int directionTo(int fromX, int fromY)
    {
        if(Math.abs(fromX - player.stats[0]) <= Math.abs(fromY - player.stats[1]))
        {
            if(fromY < player.stats[1])
                return 1;
            return 0;
        }
        if(fromX < player.stats[0])
            return 3;
        return 2;
    }

    /**
     * Pairs the directions as 0↔1 and 2↔3.
     */
    private static int oppositeDirection(int i)
    {
        if(i % 2 == 0)
            return i + 1;
        return i - 1;
    }

    private void monstersAttackPlayer()
    {
        // State 48 is set on death below, so a dead player takes no further hits. No hits happen
        // while a script runs.
        if(player.stats[14] == 48)
            return;
        if(monsters == null)
            return;
        if(scriptCode != null)
            return;

        for(int i = 0; i < monsters.length; i++)
        {
            if(monsters[i].attackBox == null || monsters[i].attackBox[2] == 0)
                continue;
            if(monsters[i].props[4] == 0)
                continue;
            if(monsters[i].props[0] < 7)
                continue;
            if(player.bodyBox == null)
                continue;
            if(rectsIntersect(player.stats[0] + player.bodyBox[0], player.stats[1] + player.bodyBox[1], player.bodyBox[2], player.bodyBox[3], monsters[i].props[2] + monsters[i].attackBox[0], monsters[i].props[3] + monsters[i].attackBox[1], monsters[i].attackBox[2], monsters[i].attackBox[3]))
            {
                player.textRight = false;
                int damage = monsters[i].props[5];
                
                // Defence from stats, bonus and slots 1 to 3, scaled by stats[4] as a percent of
                // stats[5]. The trailing *100/100/100 reduces to /100. Defence 40 at 50/100 gives
                // 40 * 50 * 100 / 100 / 100 = 20.
                int defence = (player.stats[9] + player.defenceBonus + equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[1])).toString()) - 100][3] + getRecordValue(player.slots[1]) + equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[2])).toString()) - 100][3] + getRecordValue(player.slots[2]) + equipTable[Integer.parseInt((player.floatQueue.elementAt(player.slots[3])).toString()) - 100][3] + getRecordValue(player.slots[3])) * (player.stats[4] * 100 / player.stats[5]) * 100 / 100 / 100;
                for(int buffIndex = 0; buffIndex < activeEffects.size(); buffIndex++)
                    defence = defence * itemShopData[Integer.parseInt((activeEffects.elementAt(buffIndex)).toString()) + 8][10] / 100;

                for(int multiplierIndex = 0; multiplierIndex < defenseMultipliers.size(); multiplierIndex++)
                    defence = defence * Integer.parseInt((defenseMultipliers.elementAt(multiplierIndex)).toString()) / 100;

                // Damage never goes below 0. Every overlapping monster hits in the same call.
                damage -= defence;
                if(damage < 0)
                    damage = 0;
                player.text = (new StringBuffer()).append("-").append(damage).toString();
                player.textBig = true;
                player.textTimer = 10;
                player.textSpeed = 10;
                player.textOffset = 0;
                player.hitsTaken++;
                player.stats[2] -= damage;
                if(player.stats[2] <= 0)
                {
                    player.stats[2] = 0;
                    player.stats[14] = 48;
                    player.textTimer = 0;
                } else
                {
                    player.stats[14] = 15;
                }
                int attackerDir = directionTo(monsters[i].props[2], monsters[i].props[3]);
                // Turns the player to face the attacking monster.
                player.stats[13] = oppositeDirection(attackerDir);
            }
        }

    }

    private void playerAttacksMonsters()
    {

    if(player.hitBox == null)
        return;
    if(player.hitBox[2] == 0)
        return;
    if(monsters == null)
        return;
    if(scriptCode != null)
        return;


        for(int i = 0; i < monsters.length; i++)
        {
            if(monsters[i].props[4] == 0)
                continue;
            if(monsters[i].props[0] < 7)
                continue;
            if(monsters[i].bodyBox == null)
                continue;
            if(!rectsIntersect(player.stats[0] + player.hitBox[0], player.stats[1] + player.hitBox[1], player.hitBox[2], player.hitBox[3], monsters[i].props[2] + monsters[i].bodyBox[0], monsters[i].props[3] + monsters[i].bodyBox[1], monsters[i].bodyBox[2], monsters[i].bodyBox[3]))
                continue;
            if(!rollSkills(0))
            {
                monsters[i].critical = false;
                player.textRight = false;
                player.textTimer = 0;
            }
            if(player.skillPending)
            {
                player.skillPending = false;
                monsters[i].props[10] = pendingStunTicks;
                // State 4 is set before resolveHit is called with the monster, then replaced by
                // its result.
                monsters[i].props[9] = 4;
            }
            monsters[i].props[9] = resolveHit(monsters[i], null);
            monsters[i].aiTimer = 0;
            
            // A rare hit uses the weapon's upper roll, column 4; otherwise the roll is random
            // between columns 3 and 4. weaponTable2 is indexed by the raw equipment id, with no
            // -100. For example, attack 30 + roll 15 + record 5 = 50 at full ratio.
            int damage = (player.stats[7] + player.attackBonus + ((pendingCritical ? weaponTable2[Integer.parseInt((player.floatQueue.elementAt(player.slots[0])).toString())][4] : Renderer.random(weaponTable2[Integer.parseInt((player.floatQueue.elementAt(player.slots[0])).toString())][3], weaponTable2[Integer.parseInt((player.floatQueue.elementAt(player.slots[0])).toString())][4])) + getRecordValue(player.slots[0])) * 100 * 100 / 100 / 100) * (player.stats[4] * 100 / player.stats[5]) * 100 / 100 / 100;
            for(int buffIndex = 0; buffIndex < activeEffects.size(); buffIndex++)
                damage = damage * itemShopData[Integer.parseInt((activeEffects.elementAt(buffIndex)).toString()) + 8][8] / 100;

            for(int boostIndex = 0; boostIndex < attackMultipliers.size(); boostIndex++)
                damage = damage * Integer.parseInt((attackMultipliers.elementAt(boostIndex)).toString()) / 100;

            // Monster defence is subtracted last, with a minimum of 1. Attack 50 against defence
            // 20 deals 30.
            damage -= monsters[i].props[6];
            if(damage <= 0)
                damage = 1;
            // The rare hit is consumed by the first monster struck.
            if(pendingCritical)
            {
                pendingCritical = false;
                monsters[i].critical = true;
                player.textRight = true;
                player.text = itemNames[skillTable[player.frameCounter][0]];
                player.textTimer = 10;
                player.textSpeed = 10;
                player.textOffset = 0;
            }
            monsters[i].damageText = (new StringBuffer()).append("-").append(damage).toString();
            monsters[i].damageTimer = 10;
            monsters[i].damageStep = 10;
            monsters[i].damageRise = 0;
            monsters[i].props[4] -= damage;
            if(monsters[i].props[4] <= 0)
            {
                monsters[i].props[4] = 0;
                monsters[i].props[9] = 5;
                // The quest counter advances only in quest mode 2 and only for the monster type in
                // questTarget[0].
                if(questData[0] == 2 && ((monsters[i].props[0] - 7) == questTarget[0]))
                    defeatCount++;
                if(player.stats[18] < 99)
                    player.stats[19] += calcExpShare(monsters[i].props[1], monsters[i].props[11]);
                onMonsterKilled(monsters[i]);
            }
        }

    }

    /**
     * The divisor is the level gap, at least 1. Level 20 against a level-15 monster worth 50 gives
     * 50 / 5 = 10, doubled to 20 when stats[21] is 1. Monsters at or above the player's level give
     * their full value.
     */
    private int calcExpShare(int monsterLevel, int baseExp)
    {
        int levelGap = Math.max(1, player.stats[18] - monsterLevel);
        if(player.stats[21] == 1)
            return (baseExp / levelGap) << 1;
        return baseExp / levelGap;
    }

    private void updateEffectHits()
    {
        for(int i = 0; i < thrownItems.length; i++)
        {
            if(thrownItems[i] == null)
                continue;
            // Only effects whose visible flag is false, and whose hit box has a nonzero width,
            // deal damage.
            if(thrownItems[i].inFlight)
                continue;
            if(thrownItems[i].impactBox == null)
                continue;
            if(thrownItems[i].impactBox[2] == 0)
                continue;
            for(int j = 0; j < monsters.length; j++)
            {
                if(monsters[j].props[4] <= 0)
                    continue;
                if(monsters[j].props[0] < 7)
                    continue;
                if(monsters[j].bodyBox == null)
                    continue;
                if(!rectsIntersect(thrownItems[i].slots[1] + thrownItems[i].impactBox[0], thrownItems[i].slots[2] + thrownItems[i].impactBox[1], thrownItems[i].impactBox[2], thrownItems[i].impactBox[3], monsters[j].props[2] + monsters[j].bodyBox[0], monsters[j].props[3] + monsters[j].bodyBox[1], monsters[j].bodyBox[2], monsters[j].bodyBox[3]))
                    continue;
                monsters[j].props[9] = resolveHit(monsters[j], thrownItems[i]);
                monsters[j].aiTimer = 0;
            
                // Fixed damage from throwItemTable, with no defence applied. A value of 0 or less
                // still triggers resolveHit but shows no number. An effect can hit the same
                // monster on every call while they overlap.
                int damage = throwItemTable[thrownItems[i].slots[0]][4];
                if(damage > 0)
                {
                    monsters[j].damageText = (new StringBuffer()).append("-").append(damage).toString();
                    monsters[j].damageTimer = 10;
                    monsters[j].damageStep = 10;
                    monsters[j].damageRise = 0;
                    monsters[j].props[4] -= damage;
                }
                if(monsters[j].props[4] <= 0)
                {
                    monsters[j].props[4] = 0;
                    monsters[j].props[9] = 5;
                    if(questData[0] == 2 && ((monsters[j].props[0] - 7) == questTarget[0]))
                        defeatCount++;
                    if(player.stats[18] < 99)
                        player.stats[19] += calcExpShare(monsters[j].props[1], monsters[j].props[11]);
                    onMonsterKilled(monsters[j]);
                }
            }

        }

    }

    private void onMonsterKilled(Monster monster)
    {
        if(player.noDrops)
            return;
        int dropRoll = Renderer.random(1, 100);
        int dropRow[] = monsterTypeTable[monster.props[0] - 7];
        // ai[9] is the no-drop chance in percent. 60 means 40% of kills drop something.
        if(dropRoll <= dropRow[9])
            return;
        dropRoll = Renderer.random(1, 100);
        // Columns 10, 12 and onward are ascending cumulative thresholds, each followed by its item
        // number. The first threshold at or above the roll wins. A roll above all of them drops
        // nothing.
        for(int j = 10; j < dropRow.length; j += 2)
            if(dropRoll <= dropRow[j])
            {
                addItem(100 + dropRow[j + 1], player.doubleDrop ? 2 : 1, itemNames[materialTable[dropRow[j + 1]][0]]);
                // The pickup text is written only when messageType isn't already 2, so a full-bag
                // or limit message from addItem is kept.
                if(messageType != 2)
                {
                    messageType = 2;
                    message = (new StringBuffer()).append("\u83B7\u5F97 ").append(itemNames[materialTable[dropRow[j + 1]][0]]).toString();
                    if(player.doubleDrop)
                        message = (new StringBuffer()).append(message).append("x2").toString();
                }
                return;
            }

    }

    private boolean rollReward(int dropIndex) {
        // The roll is in the range 1 to 100 inclusive.
        int roll = Renderer.random(1, 100);
        if (mapId < mapExits.length) {
            // pairs of (chance threshold, item id)
            short[] drops = dropTable[dropIndex];
            for (int k = 0; k < drops.length; k += 2) {
                // The first pair whose threshold is at least the roll wins, so thresholds must be
                // listed in ascending order to act as cumulative chances. With pairs (30, a) and
                // (60, b), a roll of 45 gives b, and a roll above 60 gives nothing.
                if (roll <= drops[k]) {
                    // Drop ids start at 100, so id - 100 is the materialTable row.
                    addItem(drops[k + 1], 1, itemNames[materialTable[drops[k + 1] - 100][0]]);
                    // If a type 2 notice is already showing, its text is kept and the new drop is
                    // not announced.
                    if (messageType != 2) {
                        messageType = 2;
                        message = new StringBuffer().append("\u83b7\u5f97 ").append(itemNames[materialTable[drops[k + 1] - 100][0]]).toString();
                    }
                    return true;
                }
            }
        } else {
            // Past the last stage the roll is ignored. mapId equal to mapExits.length, +1 or +2
            // each grant one fixed reward, and any higher index grants nothing.
            if (mapId == mapExits.length) {
                action = 10;
                yesLabel = "\u786e\u5b9a";
                noLabel = null;
                itemName = itemNames[weaponTable2[32][0]];
                // Each entry in player.floatQueue is three elements: the item id, a value from the
                // item's table row, and 0.
                player.floatQueue.addElement(String.valueOf(32));
                player.floatQueue.addElement(String.valueOf(weaponTable2[32][5]));
                player.floatQueue.addElement(String.valueOf(0));
                claimed[0] = true;
                return true;
            }
            if (mapId == mapExits.length + 1) {
                action = 10;
                yesLabel = "\u786e\u5b9a";
                noLabel = null;
                itemName = "\u6b66\u58eb\u5957\u88c5";
                // Armor ids 130 to 132 map to equipTable rows 30 to 32, and their second element
                // comes from column 4 instead of the weapon column 5.
                player.floatQueue.addElement(String.valueOf(130));
                player.floatQueue.addElement(String.valueOf(equipTable[30][4]));
                player.floatQueue.addElement(String.valueOf(0));
                player.floatQueue.addElement(String.valueOf(131));
                player.floatQueue.addElement(String.valueOf(equipTable[31][4]));
                player.floatQueue.addElement(String.valueOf(0));
                player.floatQueue.addElement(String.valueOf(132));
                player.floatQueue.addElement(String.valueOf(equipTable[32][4]));
                player.floatQueue.addElement(String.valueOf(0));
                claimed[1] = true;
                return true;
            }
            if (mapId == mapExits.length + 2) {
                action = 10;
                yesLabel = "\u786e\u5b9a";
                noLabel = null;
                itemName = itemNames[weaponTable2[34][0]];
                player.floatQueue.addElement(String.valueOf(34));
                player.floatQueue.addElement(String.valueOf(weaponTable2[34][5]));
                player.floatQueue.addElement(String.valueOf(0));
                claimed[2] = true;
                return true;
            }
        }
        return false;
    }

    private void updateProjectiles() {
        for (int index = 0; index < thrownItems.length; index++) {
            if (thrownItems[index] != null && thrownItems[index].inFlight) {
                int current = index;
                Level level = this;
                int target = 0;
                int hit;
                while (true) {
                    if (target >= level.monsters.length) {
                        hit = 0;
                        break;
                    }
                    // A monster can only be hit while props[4] is above zero and both flightBox and
                    // bodyBox exist. The projectile's centre comes from slots[1]/slots[2], but the
                    // monster's comes from props[2]/props[3]. Each radius is half of [3] of its box.
                    if (level.monsters[target].props[4] > 0 && thrownItems[current].flightBox != null && level.monsters[target].bodyBox != null && circlesIntersect(thrownItems[current].slots[1], thrownItems[current].slots[2],
                            thrownItems[current].flightBox[3] / 2, level.monsters[target].props[2], level.monsters[target].props[3], level.monsters[target].bodyBox[3] / 2)) {
                        hit = 1;
                        break;
                    }
                    target++;
                }
                // A hit only clears visible, so the slot stays filled. Because inactive projectiles
                // are skipped, a projectile that hit never counts down or moves again.
                if (hit != 0) {
                    thrownItems[index].inFlight = false;
                    thrownItems[index].impactAnim.setAnimation(thrownItems[index].slots[8], impactSprite);
                    thrownItems[index].impactBox = impactSprite.getHitRect(impactSprite.getFrame(thrownItems[index].slots[8], thrownItems[index].impactAnim.state[2]));
                } else {
                    // move by speed along the direction: 0 up, 1 down, 2 left, 3 right
                    if (thrownItems[index].slots[5] == 0) {
                        thrownItems[index].slots[2] -= thrownItems[index].slots[3];
                    } else if (thrownItems[index].slots[5] == 1) {
                        thrownItems[index].slots[2] += thrownItems[index].slots[3];
                    } else if (thrownItems[index].slots[5] == 2) {
                        thrownItems[index].slots[1] -= thrownItems[index].slots[3];
                    } else if (thrownItems[index].slots[5] == 3) {
                        thrownItems[index].slots[1] += thrownItems[index].slots[3];
                    }
                    // The lifetime in slots[4] drops by one on every tick without a hit, even when
                    // the direction is not 0 to 3 and nothing moves. The slot is freed only when
                    // the count reaches exactly zero.
                    thrownItems[index].slots[4]--;
                    if (thrownItems[index].slots[4] == 0) {
                        thrownItems[index] = null;
                    }
                }
            }
        }
    }

    private int resolveHit(Monster actor, Actor projectile) {
        if (projectile == null) {
            if (actor.props[9] != 4) {
                // Only a missing projectile records directionTo (from the actor toward the player) into
                // props[8]. The slots[6] == -1 case below returns the same codes without touching it.
                actor.props[8] = directionTo(actor.props[2], actor.props[3]);
                return 3;
            }
            return 4;
        }
        if (projectile.slots[6] == -1) {
            if (actor.props[9] != 4) {
                return 3;
            }
            return 4;
        }
        actor.props[10] = projectile.slots[7];
        // The result is slots[6] + 4, so slots[6] = 0 returns 4, the same value as the props[9] ==
        // 4 case above. slots[7] is copied into props[10] before returning.
        return projectile.slots[6] + 4;
    }

    private boolean isFreeState() {
        // The result is false for actions stats[14] 2 to 14 and 48 to 51, and true for every other value.
        if (player.stats[14] != 2 && player.stats[14] != 3 && player.stats[14] != 4 && player.stats[14] != 5 && player.stats[14] != 6 && player.stats[14] != 7
                && player.stats[14] != 8 && player.stats[14] != 9 && player.stats[14] != 10 && player.stats[14] != 11 && player.stats[14] != 12
                && player.stats[14] != 13 && player.stats[14] != 14 && player.stats[14] != 48 && player.stats[14] != 49 && player.stats[14] != 50
                && player.stats[14] != 51) {
            return true;
        }
        return false;
    }

    private Vector buildItemTooltip(int gearId, int gearWidth, int itemId, int itemWidth, int recipeId, int recipeWidth,
            int extraId, int extraWidth, int moreId, int moreWidth) {
        String s = "";
        int width = 0;
        if (gearId > -1) {
            // Ids below 100 index weaponTable2 directly and ids from 100 index equipTable at id -
            // 100. The gear branch wins over item and recipe ids, and if every id is -1 the text
            // is empty and the width is 0.
            if (gearId < 100) {
                String head;
                if (mode2 == 4) {
                    if (swapListOpen) {
                        // Bag entries sit four to a page, so equipIndices is read at listPage * 4
                        // + cursorInPage. For example, page 2 with cursor 1 reads element 9.
                        head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a")
                                .append(weaponTable2[gearId][3] + getRecordValue(Integer.parseInt(equipIndices.elementAt((listPage << 2) + cursorInPage).toString())))
                                .append(" - ")
                                .append(weaponTable2[gearId][4] + getRecordValue(Integer.parseInt(equipIndices.elementAt((listPage << 2) + cursorInPage).toString())))
                                .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable2[gearId][5]).append("\n")
                                .toString();
                    } else {
                        head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a")
                                .append(weaponTable2[gearId][3] + getRecordValue(player.slots[equipSlot])).append(" - ").append(weaponTable2[gearId][4] + getRecordValue(player.slots[equipSlot]))
                                .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable2[gearId][5]).append("\n")
                                .toString();
                    }
                } else if (mode2 == 21) {
                    String price;
                    // At this screen, weapons from id 32 up show a fixed text in place of a price.
                    if (gearId >= 32) {
                        price = "\u65e0\u6cd5\u51fa\u552e\n";
                    } else {
                        // Sale price is half of column 2, rounded down by integer division. For
                        // example, 75 becomes 37.
                        price = new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(weaponTable2[gearId][2] / 2)
                                .append("\u91d1\u5e01\n").toString();
                    }
                    head = new StringBuffer().append(price).append("\u653b\u51fb\u529b\uff1a")
                            .append(weaponTable2[gearId][3] + getRecordValue(Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString())))
                            .append(" - ")
                            .append(weaponTable2[gearId][4] + getRecordValue(Integer.parseInt(equipIndices.elementAt((listPage << 2) + sellCursor).toString())))
                            .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable2[gearId][5]).append("\n")
                            .toString();
                } else {
                    head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a").append(weaponTable2[gearId][3]).append(" - ")
                            .append(weaponTable2[gearId][4]).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable2[gearId][5])
                            .append("\n").toString();
                }
                s = new StringBuffer().append(head).append("\u653b\u51fb\u901f\u5ea6\uff1a").append(speedName(weaponTable2[gearId][9]))
                        .append("\n").append("\u6280\u80fd\uff1a").append("\n").toString();
                if (weaponTable2[gearId][8] > -1) {
                    for (int k = 0; k < skillLists[weaponTable2[gearId][8]].length; k++) {
                        String line = new StringBuffer().append(s).append(itemNames[skillTable[skillLists[weaponTable2[gearId][8]][k]][0]]).append("\n")
                                .toString();
                        s = new StringBuffer().append(line).append(itemNames[skillTable[skillLists[weaponTable2[gearId][8]][k]][1]]).toString();
                        // Each skill adds its name line and then its description. A controlsGuide goes
                        // between entries, but none after the last one.
                        if (k < skillLists[weaponTable2[gearId][8]].length - 1) {
                            s = new StringBuffer().append(s).append("\n").toString();
                        }
                    }
                } else {
                    s = new StringBuffer().append(s).append("\u65e0").toString();
                }
            } else {
                gearId -= 100;
                if (mode2 == 4) {
                    if (swapListOpen) {
                        s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a")
                                .append(equipTable[gearId][3] + getRecordValue(player.slots[equipSlot])).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a")
                                .append(equipTable[gearId][4]).append("\n").append(itemNames[armorSetTable[equipTable[gearId][8]][0]])
                                .append("\u6280\u80fd\uff1a").append("\n").toString();
                    } else {
                        s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a")
                                .append(equipTable[gearId][3] + getRecordValue(player.slots[equipSlot])).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a")
                                .append(equipTable[gearId][4]).append("\n").append(itemNames[armorSetTable[equipTable[gearId][8]][0]])
                                .append("\u6280\u80fd\uff1a").append("\n").toString();
                    }
                } else if (mode2 == 21) {
                    String price = new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(equipTable[gearId][2] / 2)
                            .append("\u91d1\u5e01\n").toString();
                    s = new StringBuffer().append(price).append("\u9632\u5fa1\u529b\uff1a").append(equipTable[gearId][3] + getRecordValue(player.slots[equipSlot]))
                            .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(equipTable[gearId][4]).append("\n")
                            .append(itemNames[armorSetTable[equipTable[gearId][8]][0]]).append("\u6280\u80fd\uff1a").append("\n").toString();
                } else {
                    s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a").append(equipTable[gearId][3]).append("\n")
                            .append("\u9700\u8981\u7b49\u7ea7\uff1a").append(equipTable[gearId][4]).append("\n")
                            .append(itemNames[armorSetTable[equipTable[gearId][8]][0]]).append("\u6280\u80fd\uff1a").append("\n").toString();
                }
                if (armorSetTable[equipTable[gearId][8]][1] != 0) {
                    String bonus = new StringBuffer().append("").append(armorSetTable[equipTable[gearId][8]][1]).toString();
                    // A positive bonus gets an explicit plus sign, and a negative one prints with
                    // its own minus.
                    if (armorSetTable[equipTable[gearId][8]][1] > 0) {
                        bonus = new StringBuffer().append("+").append(armorSetTable[equipTable[gearId][8]][1]).toString();
                    }
                    s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b").append(bonus).append("\n").toString();
                }
                if (armorSetTable[equipTable[gearId][8]][2] != 0) {
                    String bonus = new StringBuffer().append("").append(armorSetTable[equipTable[gearId][8]][2]).toString();
                    if (armorSetTable[equipTable[gearId][8]][2] > 0) {
                        bonus = new StringBuffer().append("+").append(armorSetTable[equipTable[gearId][8]][2]).toString();
                    }
                    s = new StringBuffer().append(s).append("\u653b\u51fb\u529b").append(bonus).append("\n").toString();
                }
                if (armorSetTable[equipTable[gearId][8]][3] > -1) {
                    for (int k = 0; k < skillLists[armorSetTable[equipTable[gearId][8]][3]].length; k++) {
                        String line = new StringBuffer().append(s).append(itemNames[skillTable[skillLists[armorSetTable[equipTable[gearId][8]][3]][k]][0]])
                                .append("\n").toString();
                        s = new StringBuffer().append(line).append(itemNames[skillTable[skillLists[armorSetTable[equipTable[gearId][8]][3]][k]][1]]).toString();
                        if (k < skillLists[armorSetTable[equipTable[gearId][8]][3]].length - 1) {
                            s = new StringBuffer().append(s).append("\n").toString();
                        }
                    }
                } else if (armorSetTable[equipTable[gearId][8]][1] == 0 && armorSetTable[equipTable[gearId][8]][2] == 0) {
                    s = new StringBuffer().append(s).append("\u65e0").toString();
                }
            }
            width = gearWidth;
        } else if (itemId > -1) {
            if (bagMode == 1 || mode2 == 22 && canSell) {
                String label = "\u51fa\u552e\u4ef7\u683c\uff1a";
                String price;
                if (itemId < 100) {
                    // Potion and misc sale prices are halved but never shown below 1, so a cost of
                    // 1 still shows 1. Material prices use column 2 without halving.
                    price = new StringBuffer().append(label).append(itemShopData[itemId][2] / 2 == 0 ? 1 : itemShopData[itemId][2] / 2).toString();
                } else {
                    StringBuffer buffer;
                    int amount;
                    if (itemId < 200) {
                        buffer = new StringBuffer().append(label);
                        amount = materialTable[itemId - 100][2];
                    } else {
                        buffer = new StringBuffer().append(label);
                        amount = throwItemTable[itemId - 200][2] / 2 == 0 ? 1 : throwItemTable[itemId - 200][2] / 2;
                    }
                    price = buffer.append(amount).toString();
                }
                s = new StringBuffer().append(price).append("\u91d1\u5e01\n").toString();
            }
            if (itemId < 100) {
                s = new StringBuffer().append(s).append(itemNames[itemShopData[itemId][3]]).toString();
            } else if (itemId < 200) {
                itemId -= 100;
                s = new StringBuffer().append(s).append(itemNames[materialTable[itemId][3]]).toString();
            } else {
                itemId -= 200;
                s = new StringBuffer().append(s).append(itemNames[throwItemTable[itemId][3]]).toString();
            }
            width = itemWidth;
        } else if (recipeId > -1) {
            String head = new StringBuffer().append(s).append("\u9700\u8981").toString();
            if (recipeId < 100) {
                s = new StringBuffer().append(head)
                        .append(weaponCraftData[recipeId][1] == 0 ? ""
                        : new StringBuffer().append(weaponCraftData[recipeId][1]).append("\u91d1\u5e01").toString()).toString();
                // pairs of (material id, count) follow the gold cost
                for (int k = 2; k < weaponCraftData[recipeId].length - 1; k += 2) {
                    // A separator is needed unless the string is still the bare prefix. That
                    // happens only before the first material when the gold cost was 0 and
                    // therefore omitted.
                    if (!s.equals("\u9700\u8981")) {
                        s = new StringBuffer().append(s).append("\uff0c").toString();
                    }
                    s = new StringBuffer().append(s).append(itemNames[materialTable[weaponCraftData[recipeId][k]][0]]).append("X").append(weaponCraftData[recipeId][k + 1])
                            .toString();
                }
            } else {
                recipeId -= 100;
                s = new StringBuffer().append(head)
                        .append(armorCraftData[recipeId][1] == 0 ? ""
                        : new StringBuffer().append(armorCraftData[recipeId][1]).append("\u91d1\u5e01").toString()).toString();
                for (int k = 2; k < armorCraftData[recipeId].length - 1; k += 2) {
                    if (!s.equals("\u9700\u8981")) {
                        s = new StringBuffer().append(s).append("\uff0c").toString();
                    }
                    s = new StringBuffer().append(s).append(itemNames[materialTable[armorCraftData[recipeId][k]][0]]).append("X").append(armorCraftData[recipeId][k + 1])
                            .toString();
                }
            }
            width = recipeWidth;
        }
        // The scroll position resets every time a new description is built.
        scrollOffset = 0;
        return Renderer.wrapText(s, width, GameCanvas.font);
    }

    /**
     * Codes 2 to 6 each have their own label, and every other value, including 0, 1 and anything
     * above 6, falls to the last one.
     */
    private static String speedName(int speed) {
        if (speed == 2) {
            return "\u6781\u5feb";
        }
        if (speed == 3) {
            return "\u5feb";
        }
        if (speed == 4) {
            return "\u4e2d\u5feb";
        }
        if (speed == 5) {
            return "\u4e2d\u6162";
        }
        if (speed == 6) {
            return "\u6162";
        }
        return "\u6781\u6162";
    }

    private Vector buildOfferText(int offerId, int width) {
        String s;
        // Gifts 9 to 11 describe a weapon through itemSlots column 5, and gifts 12 to 15 describe
        // an armor set through column 6. Any other id shows only the string at column 1.
        if (offerId != 9 && offerId != 10 && offerId != 11) {
            if (offerId == 12 || offerId == 13 || offerId == 14 || offerId == 15) {
                String title;
                if (offerId == 13) {
                    title = new StringBuffer().append(itemNames[armorSetTable[itemSlots[offerId][6]][0]]).append("\u5957\u88c5\n").toString();
                } else if (offerId == 15) {
                    title = new StringBuffer().append("\u6700\u5f3a\uff01").append(itemNames[armorSetTable[itemSlots[offerId][6]][0]]).append("\n")
                            .toString();
                } else {
                    title = new StringBuffer().append(itemNames[armorSetTable[itemSlots[offerId][6]][0]]).append("\n").toString();
                }
                String parts = new StringBuffer().append(title).append("\uff08\u5934\u76d4+\u94e0\u7532+\u62a4\u817f\uff09\n")
                        .toString();
                // first armor piece of the set; the next two pieces follow it
                int first = 0;
                for (int k = 0; k < equipTable.length; k++) {
                    if (equipTable[k][8] == itemSlots[offerId][6]) {
                        first = k;
                        break;
                    }
                }
                String defense = new StringBuffer().append(parts).append("\u9632\u5fa1\u529b\uff1a").append(equipTable[first][3])
                        .append("+").append(equipTable[first + 1][3]).append("+").append(equipTable[first + 2][3]).append("\n").toString();
                s = new StringBuffer().append(defense).append("\u9700\u8981\u7b49\u7ea7\uff1a").append(equipTable[first][4]).append("/")
                        .append(equipTable[first + 1][4]).append("/").append(equipTable[first + 2][4]).append("\n")
                        .append("\u6280\u80fd\uff1a").append("\n").toString();
                // The set's skill list is indexed without a -1 check, so gifted sets need column 3
                // of armorSetTable to be 0 or more.
                for (int k = 0; k < skillLists[armorSetTable[equipTable[first][8]][3]].length; k++) {
                    String line = new StringBuffer().append(s).append(itemNames[skillTable[skillLists[armorSetTable[equipTable[first][8]][3]][k]][0]]).append("\n")
                            .toString();
                    s = new StringBuffer().append(line).append(itemNames[skillTable[skillLists[armorSetTable[equipTable[first][8]][3]][k]][1]]).toString();
                    if (k < skillLists[armorSetTable[equipTable[first][8]][3]].length - 1) {
                        s = new StringBuffer().append(s).append("\n").toString();
                    }
                }
            } else {
                s = itemNames[itemSlots[offerId][1]];
            }
        } else {
            String title = new StringBuffer().append("\u7279\u6b8a\u6b66\u5668\uff1a").append(itemNames[weaponTable2[itemSlots[offerId][5]][0]])
                    .append("\uff01\n").toString();
            String description = new StringBuffer().append(title).append(itemNames[itemSlots[offerId][1]]).append("\n").toString();
            String attack = new StringBuffer().append(description).append("\u653b\u51fb\u529b\uff1a").append(weaponTable2[itemSlots[offerId][5]][3])
                    .append(" - ").append(weaponTable2[itemSlots[offerId][5]][4]).append("\n").toString();
            String level = new StringBuffer().append(attack).append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable2[itemSlots[offerId][5]][5])
                    .append("\n").toString();
            s = new StringBuffer().append(level).append("\u653b\u51fb\u901f\u5ea6\uff1a").append(speedName(weaponTable2[itemSlots[offerId][5]][9]))
                    .append("\n").append("\u6280\u80fd\uff1a").append("\n").toString();
            // Unlike buildItemTooltip, the weapon's skill list column is not checked for -1, so a gift
            // weapon needs one.
            for (int k = 0; k < skillLists[weaponTable2[itemSlots[offerId][5]][8]].length; k++) {
                String line = new StringBuffer().append(s).append(itemNames[skillTable[skillLists[weaponTable2[itemSlots[offerId][5]][8]][k]][0]]).append("\n")
                        .toString();
                s = new StringBuffer().append(line).append(itemNames[skillTable[skillLists[weaponTable2[itemSlots[offerId][5]][8]][k]][1]]).toString();
                if (k < skillLists[weaponTable2[itemSlots[offerId][5]][8]].length - 1) {
                    s = new StringBuffer().append(s).append("\n").toString();
                }
            }
        }
        return Renderer.wrapText(s, width, GameCanvas.font);
    }

    private int getItemSpeed(int index) {
        // The element must hold a numeric weapon id, or parseInt throws. Column 9 is the speed
        // code that speedName turns into a label.
        return weaponTable2[Integer.parseInt(player.floatQueue.elementAt(index).toString())][9];
    }

        /**
         * Draws up to visibleRows rows of lines, starting at the scroll offset scrollOffset. In
         * modes 0 and 1, the first three rows are headers when mode2 is 21 and the first two
         * otherwise. The last header row turns red when meetsLevelLine rejects it. Later rows are
         * blue, or grey in mode 1 when getCommonType() returns -1. Mode 2 draws every row black.
         */
        private void drawList(Graphics g, Vector lines, int visibleRows, int x, int y, int lineHeight, int colorMode, int arrowX, int arrowY, int arrowGap) {
            if (lines == null)
                return;
            int color = 0x00000000;
            if (colorMode == 0) {
                for (int i = this.scrollOffset; i < visibleRows + this.scrollOffset; i++)
                    if (i < lines.size()) {
                        if (this.mode2 == 21) {
                            if (i < 3) {
                                if (i != 2) color = 0x00000000;
                                else color = meetsLevelLine(lines.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                            } else color = 0x000000FF;
                        } else if (i < 2) {
                            if (i != 1) color = 0x00000000;
                            else color = meetsLevelLine(lines.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                        } else color = 0x000000FF;
                        // Rows are placed relative to the first visible one: with scrollOffset = 3
                        // and lineHeight 20, row 5 is drawn at y + 40. Anchor 20 is Graphics.TOP |
                        // Graphics.LEFT.
                        Renderer.drawText(g, lines.elementAt(i).toString(), x, y + (i - this.scrollOffset) * lineHeight, 20, color);
                    }
            } else if (colorMode == 1) {
                for (int i = this.scrollOffset; i < visibleRows + this.scrollOffset; i++)
                    if (i < lines.size()) {
                        if (this.mode2 == 21) {
                            if (i < 3) {
                                if (i != 2) color = 0x00000000;
                                else
                                    color = meetsLevelLine(lines.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                            } else if (getCommonType() == -1) color = 0x00888888;
                            else color = 0x000000FF;
                        } else if (i < 2) {
                            if (i != 1) color = 0x00000000;
                            else color = meetsLevelLine(lines.elementAt(i).toString()) ? 0x00000000 : 0x00FF0000;
                        } else if (getCommonType() == -1) color = 0x00888888;
                        else color = 0x000000FF;
                        Renderer.drawText(g, lines.elementAt(i).toString(), x, y + (i - this.scrollOffset) * lineHeight, 20, color);
                    }
            } else if (colorMode == 2) {
                for (int i = this.scrollOffset; i < visibleRows + this.scrollOffset; i++) if (i < lines.size())
                    Renderer.drawText(g, lines.elementAt(i).toString(), x, y + (i - this.scrollOffset) * lineHeight, 20, 0x00000000);
            }

            // scroll arrows at x arrowX: up (at y arrowY) when scrolled down, down when more rows follow
            if (this.scrollOffset != 0)
                Renderer.drawRegion(g, uiImages[15], 0, 0, 12, uiImages[15].getHeight(), 0, arrowX, arrowY, 20);

            // The down arrow is the right 12-pixel half of uiImages[15], drawn arrowGap pixels below
            // the up arrow.
            if (this.scrollOffset + visibleRows < lines.size()) {
                Renderer.drawRegion(g, uiImages[15], 12, 0, 12, uiImages[15].getHeight(), 0, arrowX, arrowY + arrowGap, 20);
            }
        }

        /**
         * The name must carry a number starting at character 5; a shorter or non-numeric name
         * throws. It counts as unlocked when that number does not exceed stats[18].
         */
        private boolean meetsLevelLine(String levelLine) {
            if (Integer.parseInt(levelLine.substring(5, levelLine.length())) <= this.player.stats[18])
                return true;
            else
                return false;
        }

        private boolean meetsLevel(int neededLevel) {
            if (neededLevel <= this.player.stats[18])
                return true;
            else
                return false;
        }

        /**
         * Bit 0x8 scrolls up and bit 0x800 scrolls down by rowsPerStep rows; with both set, only the
         * upward move happens. Down is refused once the offset would reach the end of the list.
         * With 10 rows and a step of 4 the offset goes 0, 4, 8 and stops.
         */
        private void scrollList(int tappedKeys, Vector listLines, int rowsPerStep) {
            if (listLines == null)
                return;
            if ((tappedKeys & 0x8) != 0) {
                if (this.scrollOffset > 0)
                    this.scrollOffset -= rowsPerStep;
            } else {
                if ((tappedKeys & 0x800) == 0)
                    return;
                if (this.scrollOffset + rowsPerStep < listLines.size()) {
                    this.scrollOffset += rowsPerStep;
                }
            }
        }

        /**
         * Rebuilds gearSkillIds from the four equipped slots, each an index into floatQueue. Slot
         * 0 names a weaponTable2 row directly, while slots 1 to 3 store equipTable rows offset by
         * 100. A column value of -1 adds nothing; otherwise every value of that skillLists row is
         * queued as a string.
         */
        private void refreshGearSkills() {
            this.player.gearSkillIds.removeAllElements();
            int weaponRow = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[0]).toString());
            int firstArmorRow = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[1]).toString()) - 100;
            int secondArmorRow = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[2]).toString()) - 100;
            int thirdArmorRow = Integer.parseInt(this.player.floatQueue.elementAt(this.player.slots[3]).toString()) - 100;
            if (this.weaponTable2[weaponRow][8] > -1) {
                for (int i3 = 0; i3 < this.skillLists[this.weaponTable2[weaponRow][8]].length; i3++)
                    this.player.gearSkillIds.addElement(String.valueOf(this.skillLists[this.weaponTable2[weaponRow][8]][i3]));
            }
            if (this.equipTable[firstArmorRow][7] > -1) {
                for (int i2 = 0; i2 < this.skillLists[this.equipTable[firstArmorRow][7]].length; i2++)
                    this.player.gearSkillIds.addElement(String.valueOf(this.skillLists[this.equipTable[firstArmorRow][7]][i2]));
            }
            if (this.equipTable[secondArmorRow][7] > -1) {
                for (int i1 = 0; i1 < this.skillLists[this.equipTable[secondArmorRow][7]].length; i1++)
                    this.player.gearSkillIds.addElement(String.valueOf(this.skillLists[this.equipTable[secondArmorRow][7]][i1]));
            }
            if (this.equipTable[thirdArmorRow][7] > -1) {
                for (int n = 0; n < this.skillLists[this.equipTable[thirdArmorRow][7]].length; n++)
                    this.player.gearSkillIds.addElement(String.valueOf(this.skillLists[this.equipTable[thirdArmorRow][7]][n]));
            }
            // Only slot 1 supplies defenceBonus and attackBonus. Without a common type both are reset to 0.
            if (getCommonType() != -1) {
                this.player.defenceBonus = this.armorSetTable[this.equipTable[firstArmorRow][8]][1];
                this.player.attackBonus = this.armorSetTable[this.equipTable[firstArmorRow][8]][2];
                if (this.armorSetTable[this.equipTable[firstArmorRow][8]][3] > -1)
                    for (int i4 = 0; i4 < this.skillLists[this.armorSetTable[this.equipTable[firstArmorRow][8]][3]].length; i4++)
                        this.player.gearSkillIds.addElement(String.valueOf(this.skillLists[this.armorSetTable[this.equipTable[firstArmorRow][8]][3]][i4]));
            } else {
                this.player.attackBonus = 0;
                this.player.defenceBonus = 0;
            }
        }

        /**
         * Clears attackMultipliers and defenseMultipliers, then rolls each pending entry whose column 2
         * equals skillKind. An entry fires when the roll from 1 to 100 is at most column 4, so 30
         * fires on rolls 1 to 30 and 100 always fires. The method returns true only for a kind
         * other than 2 with a chance below 100, and frameCounter keeps the last such entry.
         */
        private boolean rollSkills(int skillKind) {
            this.attackMultipliers.removeAllElements();
            this.defenseMultipliers.removeAllElements();
            boolean triggered = false;
            for (int i = 0; i < this.player.gearSkillIds.size(); i++) {
                int skillId = Integer.parseInt(this.player.gearSkillIds.elementAt(i).toString());
                if ((this.skillTable[skillId][2] == skillKind)) {
                    int skillRoll = Renderer.random(1, 100);
                    if (skillRoll <= this.skillTable[skillId][4]) {
                        if ((skillKind != 2) && (this.skillTable[skillId][4] < 100)) {
                            triggered = true;
                            this.player.frameCounter = skillId;
                        }
                        this.attackMultipliers.addElement(String.valueOf(this.skillTable[skillId][5]));
                        this.defenseMultipliers.addElement(String.valueOf(this.skillTable[skillId][6]));
                        if (skillKind != 2) {
                            if (this.skillTable[skillId][5] > 100) {
                                this.pendingCritical = true;
                            }
                            if (this.skillTable[skillId][7] == 0) {
                                this.player.skillPending = true;
                                this.pendingStunTicks = this.skillTable[skillId][8];
                            }
                            if ((this.skillTable[skillId][10] != 0) && (this.skillTable[skillId][11] != 3)) {
                                // stats[4] is reduced but never left below 0.
                                this.player.stats[4] -= this.skillTable[skillId][10];
                                if (this.player.stats[4] < 0) {
                                    this.player.stats[4] = 0;
                                }
                            }
                        }
                        // Kind 2 changes are additive, and revertPassiveSkills subtracts the same
                        // columns. The two methods must stay in step, and gearSkillIds must not
                        // change between applying and reverting.
                        if ((skillKind == 2) && (this.skillTable[skillId][2] == skillKind)) {
                            if (this.skillTable[skillId][9] != 0) {
                                this.player.stats[3] += this.skillTable[skillId][9];
                                // stats[2] is reset to the new stats[3] whenever column 9 changes
                                // it.
                                this.player.stats[2] = this.player.stats[3];
                            }
                            if (this.skillTable[skillId][11] == 3)
                                this.player.stopped = true;
                            else if (this.skillTable[skillId][11] == 2) {
                                this.player.hitPeriod += this.skillTable[skillId][12];
                                this.player.hitDrain += this.skillTable[skillId][13];
                            } else if (this.skillTable[skillId][11] == 1) {
                                this.player.attackPeriod += this.skillTable[skillId][12];
                                this.player.attackDrain += this.skillTable[skillId][13];
                            } else if (this.skillTable[skillId][11] == 0) {
                                this.player.walkPeriod += this.skillTable[skillId][12];
                                this.player.walkDrain += this.skillTable[skillId][13];
                            }
                            if (this.skillTable[skillId][14] != 0) {
                                this.player.stats[12] += this.skillTable[skillId][14];
                            }
                        }
                    }
                }
            }
            return triggered;
        }

        private void revertPassiveSkills() {
            for (int i = 0; i < this.player.gearSkillIds.size(); i++) {
                int skillId = Integer.parseInt(this.player.gearSkillIds.elementAt(i).toString());
                if ((this.skillTable[skillId][2] == 2)) {
                    if (this.skillTable[skillId][9] != 0) {
                        this.player.stats[3] -= this.skillTable[skillId][9];
                        this.player.stats[2] = this.player.stats[3];
                    }
                    if (this.skillTable[skillId][11] == 3)
                        this.player.stopped = false;
                    else if (this.skillTable[skillId][11] == 2) {
                        this.player.hitPeriod -= this.skillTable[skillId][12];
                        this.player.hitDrain -= this.skillTable[skillId][13];
                    } else if (this.skillTable[skillId][11] == 1) {
                        this.player.attackPeriod -= this.skillTable[skillId][12];
                        this.player.attackDrain -= this.skillTable[skillId][13];
                    } else if (this.skillTable[skillId][11] == 0) {
                        this.player.walkPeriod -= this.skillTable[skillId][12];
                        this.player.walkDrain -= this.skillTable[skillId][13];
                    }
                    if (this.skillTable[skillId][14] != 0)
                        this.player.stats[12] -= this.skillTable[skillId][14];
                }
            }
        }

        /**
         * Removes the bag item at position listPos of equipIndices. Each entry there is the start
         * of three consecutive floatQueue strings. A value of 100 or more names equipTable row
         * value - 100, and anything smaller names a weaponTable2 row. Half of column 2 is added to
         * stats[16], rounded down, so 25 gives 12.
         */
        private void sellGear(int listPos) {
            int salePrice;
            int recordStart = Integer.parseInt(this.equipIndices.elementAt(listPos).toString());
            int gearRow = Integer.parseInt(this.player.floatQueue.elementAt(recordStart).toString());
            if (gearRow >= 100) {
                gearRow -= 100;
                salePrice = this.equipTable[gearRow][2] / 2;
            } else {
                salePrice = this.weaponTable2[gearRow][2] / 2;
            }
            this.player.stats[16] += salePrice;
            // Later indices are lowered by 3 before the entry is removed, because the test m >
            // listPos relies on the old positions.
            for (int m = 0; m < this.equipIndices.size(); m++) {
                if (m > listPos) {
                    int i2 = Integer.parseInt(this.equipIndices.elementAt(m).toString());
                    this.equipIndices.setElementAt(String.valueOf(i2 - 3), m);
                }
            }
            this.equipIndices.removeElementAt(listPos);
            for (int n = 0; n < 3; n++) {
                this.player.floatQueue.removeElementAt(recordStart);
            }
            // Equipped slots pointing past the removed item move back by 3. A slot equal to i is
            // left unchanged.
            if (recordStart < this.player.slots[0])
                this.player.slots[0] -= 3;
            if (recordStart < this.player.slots[1])
                this.player.slots[1] -= 3;
            if (recordStart < this.player.slots[2])
                this.player.slots[2] -= 3;
            if (recordStart < this.player.slots[3])
                this.player.slots[3] -= 3;
            if (this.equipIndices.size() > 0) {
                if (listPos < this.equipIndices.size()) {
                    int i1 = Integer.parseInt(this.equipIndices.elementAt(listPos).toString());
                    this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(i1).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    // Four items per page, rounded up: 9 items give 3 pages.
                    this.pageCount = (this.equipIndices.size() % 4 == 0 ? (byte) (this.equipIndices.size() / 4) : (byte) (this.equipIndices.size() / 4 + 1));
                } else if (this.sellCursor != 0) {
                    this.textLines = null;
                } else if (this.pageCount > 1) {
                    this.listPage = (byte) (this.listPage - 1);
                    int i1 = (this.listPage << 2) + this.sellCursor;
                    int i2 = Integer.parseInt(this.equipIndices.elementAt(i1).toString());
                    this.textLines = buildItemTooltip(Integer.parseInt(this.player.floatQueue.elementAt(i2).toString()), 205, -1, 0, -1, 0, -1, 0, -1, 0);
                    this.pageCount = (byte) (this.pageCount - 1);
                    this.scrollTop = (byte) (this.listPage << 2);
                }

            } else {
                this.textLines = null;
                this.pageCount = 1;
            }
        }

        /**
         * boxStacks holds pairs: an id, then its count plus 1000, so "1003" means three.
         * Taking the whole count removes both entries, which is why the same index is removed
         * twice. Otherwise only the stored count drops.
         */
        private void consumeListEntry(int idPos, int takenCount)
        {
            int boxCount;
            if ((boxCount = Integer.parseInt(this.boxStacks.elementAt(idPos + 1).toString()) - 1000) - takenCount == 0)
            {
                this.boxStacks.removeElementAt(idPos);
                this.boxStacks.removeElementAt(idPos);
                if (this.boxStacks.size() <= 0) {
                    this.textLines = null;
                    this.pageCount = 1;
                } else if (idPos < this.boxStacks.size()) {
                    this.textLines = buildItemTooltip(-1, 0, Integer.parseInt(this.boxStacks.elementAt(idPos).toString()), 200, -1, 0, -1, 0, -1, 0);
                    // Five pairs per page, rounded up: 22 elements are 11 items and 3 pages.
                    this.pageCount = (this.boxStacks.size() / 2 % 5 == 0 ? (byte) (this.boxStacks.size() / 2 / 5) : (byte) (this.boxStacks.size() / 2 / 5 + 1));
                } else if (this.boxRow != 0) {
                    this.textLines = null;
                } else if (this.pageCount > 1) {
                    this.listPage = (byte) (this.listPage - 1);
                    // Parsed as (listPage * 5 + boxRow) << 1, which gives the element index of
                    // the id. For example, page 1, row 0 is element 10.
                    int tooltipPos = (this.listPage * 5 + this.boxRow << 1);
                    this.textLines = buildItemTooltip(-1, 0, Integer.parseInt(this.boxStacks.elementAt(tooltipPos).toString()), 200, -1, 0, -1, 0, -1, 0);
                    this.pageCount = (byte) (this.pageCount - 1);
                    this.scrollTop = (byte) (this.listPage * 5);
                }

            }
            else
            {
                this.boxStacks.setElementAt(String.valueOf(boxCount - takenCount + 1000), idPos + 1);
            }
        }

        // reads the quest resource /res/t/<questId>; the rest only when loadAll is set
        private void loadQuest(int questId, boolean loadAll) throws IOException {
            // A negative id leaves every table as it was.
            if (questId < 0)
                return;
            this.questData = null;
            String questPath = new StringBuffer().append("/res/t/").append(questId).toString();
            InputStream questStream = getClass().getResourceAsStream(questPath);
            DataInputStream questIn;
            try {
                // Every count here is a signed byte, so a list longer than 127 entries would read as
                // negative and fail on array creation. Only itemData uses a short count.
                this.questData = new short[(questIn = new DataInputStream(questStream)).readByte()];
                for (int i = 0; i < this.questData.length; i++)
                    this.questData[i] = questIn.readShort();
                // When only quest data is wanted, reading stops here and the other tables keep their
                // previous contents.
                if (!loadAll)
                    return;
                this.questTarget = new short[questIn.readByte()];
                for (int i = 0; i < this.questTarget.length; i++)
                    this.questTarget[i] = questIn.readShort();
                int fileFlagCount = questIn.readByte();
                // Three extra entries follow the ones read from the file and mirror flags2[0] to
                // flags2[2], so flags2 needs at least three elements.
                this.mapUnlocked = new short[fileFlagCount + 3];
                for (int k = 0; k < fileFlagCount; k++)
                    this.mapUnlocked[k] = questIn.readShort();
                for (int k = fileFlagCount; k < this.mapUnlocked.length; k++)
                    this.mapUnlocked[k] = (this.flags2[(k - fileFlagCount)] ? (short) 1 : (short) 0);
                this.mapSpawns = new short[questIn.readByte()][];
                short[] tableRow;
                for (int k = 0; k < this.mapSpawns.length; k++) {
                    tableRow = new short[questIn.readByte()];
                    for (int n = 0; n < tableRow.length; n++)
                        tableRow[n] = questIn.readShort();
                    this.mapSpawns[k] = tableRow;
                }
                this.searchItemCount = questIn.readByte();
                this.itemData = new short[questIn.readShort()];
                for (int k = 0; k < this.itemData.length; k++)
                    this.itemData[k] = questIn.readShort();
                this.dropTable = new short[questIn.readByte()][];
                for (int k = 0; k < this.dropTable.length; k++) {
                    tableRow = new short[questIn.readByte()];
                    for (int n = 0; n < tableRow.length; n++)
                        tableRow[n] = questIn.readShort();
                    this.dropTable[k] = tableRow;
                }
            } finally {
                questStream.close();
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
                this.effectElapsedMillis = (System.currentTimeMillis() - this.effectTickMillis);
                if (this.effectElapsedMillis > 1000L)
                {
                    for (int i = 0; i < this.activeEffects.size(); i++)
                        this.effectTimers[Integer.parseInt(this.activeEffects.elementAt(i).toString())][0] -= 1000;
                    this.effectTickMillis = System.currentTimeMillis();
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
                ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
                DataOutputStream recordOut = new DataOutputStream(recordBytes);
                // A quest not completed is stored with state -1, and loadGame reads that back into
                // state. The questCompleted flag written further down tells the two cases apart.
                if (!this.player.questCompleted)
                    recordOut.writeShort(-1);
                else
                    recordOut.writeShort(this.player.state);
                recordOut.writeShort(this.player.hitTexts.size());
                // The loop steps by 2 and writes both strings of a pair, so the size must be even
                // or elementAt(i + 1) throws.
                for (int i = 0; i < this.player.hitTexts.size(); i += 2)
                {
                    recordOut.writeUTF(this.player.hitTexts.elementAt(i).toString());
                    recordOut.writeUTF(this.player.hitTexts.elementAt(i + 1).toString());
                }
                recordOut.writeShort(this.player.storage.size());
                for (int i = 0; i < this.player.storage.size(); i += 2)
                {
                    recordOut.writeUTF(this.player.storage.elementAt(i).toString());
                    recordOut.writeUTF(this.player.storage.elementAt(i + 1).toString());
                }
                recordOut.writeShort(this.player.floatQueue.size());
                // floatQueue is grouped in threes, matching the three entries sellGear deletes
                // per item.
                for (int i = 0; i < this.player.floatQueue.size(); i += 3)
                {
                    recordOut.writeUTF(this.player.floatQueue.elementAt(i).toString());
                    recordOut.writeUTF(this.player.floatQueue.elementAt(i + 1).toString());
                    recordOut.writeUTF(this.player.floatQueue.elementAt(i + 2).toString());
                }
                for (int i = 0; i < this.player.slots.length; i++)
                    recordOut.writeShort(this.player.slots[i]);
                // Every stat is written as an int, even those loadGame discards, so the record
                // layout does not depend on which stats are restored.
                for (int i = 0; i < this.player.stats.length; i++)
                    recordOut.writeInt(this.player.stats[i]);
                for (int i = 0; i < this.choiceTable.length; i++)
                    for (int j = 0; j < this.choiceTable[i].length; j++)
                        recordOut.writeByte(this.choiceTable[i][j]);
                recordOut.writeBoolean(this.player.questCompleted);
                recordOut.writeBoolean(this.player.rewardCollected);
                recordOut.writeInt(this.player.quickSlot);
                recordOut.writeByte(this.player.moveDir);

                recordOut.writeBoolean(this.firstBossShown);
                recordOut.writeBoolean(this.secondBossShown);
                recordOut.writeBoolean(this.thirdBossShown);
                recordOut.writeBoolean(this.eventShown);
                for (int i = 0; i < this.flags2.length; i++)
                    recordOut.writeBoolean(this.flags2[i]);
                for (int i = 0; i < this.claimed.length; i++)
                    recordOut.writeBoolean(this.claimed[i]);
                recordOut.writeBoolean(this.unlocked);
                byte[] saveRecord = recordBytes.toByteArray();
                recordBytes.close();
                recordOut.close();
                SaveStore saveStore = SaveStore.open("MH_D_1_0_0");
                try {
                    saveStore.write(2, saveRecord);
                } finally {
                    saveStore.recordStore.closeRecordStore();
                }
                this.saved = true;
            } catch (Throwable failure) {
                throw rethrow(failure);
            }
        }

        //读档
        private boolean loadGame()
        {
            try {
                SaveStore saveStore;
                byte[] saveRecord = (saveStore = SaveStore.open("MH_D_1_0_0")).read(2);
                saveStore.recordStore.closeRecordStore();
                // A missing record means there is no save, and the player is left untouched.
                if (saveRecord == null)
                    return false;
                ByteArrayInputStream recordBytesIn = new ByteArrayInputStream(saveRecord);
                DataInputStream recordIn = new DataInputStream(recordBytesIn);
                // Fields are read in exactly the order saveGame writes them. A field added to one
                // method must be added at the same position in the other, or every later value is
                // misread.
                this.player.state = recordIn.readShort();
                // Each list is rebuilt from its count followed by that many strings. Loaded
                // strings are appended, so these vectors need to be empty before loading.
                short bagSize = recordIn.readShort();
                for (int i = 0; i < bagSize; i++)
                    this.player.hitTexts.addElement(recordIn.readUTF());
                short boxSize = recordIn.readShort();
                for (int i = 0; i < boxSize; i++)
                    this.player.storage.addElement(recordIn.readUTF());
                short gearSize = recordIn.readShort();
                for (int i = 0; i < gearSize; i++)
                    this.player.floatQueue.addElement(recordIn.readUTF());
                for (int i = 0; i < this.player.slots.length; i++)
                    this.player.slots[i] = recordIn.readShort();
                // only some stats are restored; the others are read and skipped
                for (int i = 0; i < this.player.stats.length; i++)
                    if ((i == 3) || (i == 5) || (i == 7) || (i == 9) || (i == 16) || (i == 17) || (i == 18) || (i == 19) || (i == 20) || (i == 21))
                        this.player.stats[i] = recordIn.readInt();
                    else
                        recordIn.readInt();
                // Every stat int has been consumed by this point, including the skipped ones.
                // Dropping one readInt above would shift every field after it.
                for (int i = 0; i < this.choiceTable.length; i++)
                    for (int j = 0; j < this.choiceTable[i].length; j++)
                        this.choiceTable[i][j] = recordIn.readByte();
                this.player.questCompleted = recordIn.readBoolean();
                this.player.rewardCollected = recordIn.readBoolean();
                this.player.quickSlot = recordIn.readInt();
                this.player.moveDir = recordIn.readByte();

                this.firstBossShown = recordIn.readBoolean();
                this.secondBossShown = recordIn.readBoolean();
                this.thirdBossShown = recordIn.readBoolean();
                this.eventShown = recordIn.readBoolean();
                for (int i = 0; i < this.flags2.length; i++)
                    this.flags2[i] = recordIn.readBoolean();
                for (int i = 0; i < this.claimed.length; i++)
                    this.claimed[i] = recordIn.readBoolean();
                this.unlocked = recordIn.readBoolean();
                recordBytesIn.close();
                recordIn.close();
                return true;
            } catch (Throwable failure) {
                throw rethrow(failure);
            }
        }

        /**
         * Counts choiceTable rows whose first byte is 1, then returns how many entries of the
         * first non-null table need no more than that count. Tables 1 and 3 hold the requirement
         * in columns 7 and 6. Tables 2 and 4 refer through column 0 to weaponTable2 column 7 and
         * equipTable column 6. With all tables null the result is 0.
         */
        private int countAvailable(int[][] weaponRows, int[][] weaponRecipes, int[][] armorRows, int[][] armorRecipes) {
            int openChapters = 0; int availableCount = 0;
            for (int k = 0; k < this.choiceTable.length; k++) {
                if (this.choiceTable[k][0] == 1)
                    openChapters++;
            }
            if (weaponRows != null) {
                for (int k = 0; k < weaponRows.length; k++)
                    if (weaponRows[k][7] <= openChapters)
                        availableCount++;
            }
            else if (weaponRecipes != null) {
                for (int k = 0; k < weaponRecipes.length; k++)
                    if (this.weaponTable2[weaponRecipes[k][0]][7] <= openChapters)
                        availableCount++;
            }
            else if (armorRows != null) {
                for (int k = 0; k < armorRows.length; k++)
                    if (armorRows[k][6] <= openChapters)
                        availableCount++;
            }
            else if (armorRecipes != null) {
                for (int k = 0; k < armorRecipes.length; k++)
                    if (this.equipTable[armorRecipes[k][0]][6] <= openChapters)
                        availableCount++;
            }
            return availableCount;
        }

        /**
         * Returns the indices below rowCount whose flag column is 1, using column 11 in the first
         * table and column 9 in the second. The result is trimmed to the number found, or null
         * when both tables are null. rowCount must not exceed the table length, and indices above
         * 127 wrap negative as bytes.
         */
        private static byte[] buildIndexList(int[][] weaponRows, int[][] armorRows, int rowCount) {
            byte[] indices = null;
            int foundCount = 0;
            byte[] scratch = new byte[rowCount];
            if (weaponRows != null) {
                for (int j = 0; j < rowCount; j++) {
                    if (weaponRows[j][11] == 1)
                        scratch[foundCount++] = (byte)j;
                }
                indices = new byte[foundCount];
                for (int j = 0; j < foundCount; j++)
                    indices[j] = scratch[j];
            }
            else if (armorRows != null) {
                for (int j = 0; j < rowCount; j++) {
                    if (armorRows[j][9] == 1)
                        scratch[foundCount++] = (byte)j;
                }
                indices = new byte[foundCount];
                for (int j = 0; j < foundCount; j++)
                    indices[j] = scratch[j];
            }
            return indices;
        }

        /**
         * quickSlot indexes pairs. Removing the pair at removedPos moves a later quickSlot back by 2 and
         * sets one pointing at the removed pair to -1, meaning no quickSlot.
         */
        private void shiftSelection(int removedPos) {
            if (this.player.quickSlot > removedPos) {
                this.player.quickSlot -= 2;
                if (this.player.quickSlot < 0)
                    this.player.quickSlot = -1;
            } else if (this.player.quickSlot == removedPos) {
                this.player.quickSlot = -1;
            }
        }
    

    /**
     * Returns the 1-based number of the unlocked stage nearest to the given one.
     */
    private byte nextMapIndex(int stage)
    {
        if (stage == 1)
        {
            return 2;
        }
        if (stage == 22)
        {
            return 21;
        }
        for (int i = stage; i < mapUnlocked.length; i++)
        {
            if (mapUnlocked[i] == 1)
            {
                return (byte) (i + 1);
            }
        }
        for (int i = stage - 2; i >= 0; i--)
        {
            if (mapUnlocked[i] == 1)
            {
                return (byte) (i + 2 - 1);
            }
        }
        return -1;
    }

    /**
     * Steps to the previous or next unlocked stage, wrapping around and skipping the current map.
     */
    private byte findAdjacentMap(int stage, boolean backwards)
    {
        int start = stage;
        if (backwards)
        {
            do
            {
                if (--stage < 1)
                {
                    stage = mapUnlocked.length;
                }
                if (stage == mapId && --stage < 1)
                {
                    stage = mapUnlocked.length;
                }
                if (start == stage)
                {
                    return (byte) stage;
                }
            } while (mapUnlocked[stage - 1] != 1);
            return (byte) stage;
        }
        do
        {
            stage++;
            if (stage > mapUnlocked.length)
            {
                stage = 1;
            }
            if (stage == mapId)
            {
                stage++;
                if (stage > mapUnlocked.length)
                {
                    stage = 1;
                }
            }
            if (start == stage)
            {
                return (byte) stage;
            }
        } while (mapUnlocked[stage - 1] != 1);
        return (byte) stage;
    }

    private String getLabel(int index)
    {
        return npcLines[index];
    }

    private int countUnlocked()
    {
        int count = 0;
        for (int i = 0; i < choiceTable.length; i++)
        {
            if (choiceTable[i][0] == 1)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Polls the SMS payment and applies the bought product once it succeeded.
     */
    private void handlePurchase(int productIndex)
    {
        // -3: still sending
        if (canvas.getResult() == -3)
        {
            messageType = 2;
            message = "\u77ed\u4fe1\u53d1\u9001\u4e2d...";
            return;
        }
        // 1: sending failed
        if (canvas.getResult() == 1)
        {
            canvas.reset();
            if (scriptCode == null)
            {
                messageType = 2;
            }
            else
            {
                fieldReady = true;
                cooldown = 20;
                messageType = -1;
            }
            message = "\u53d1\u9001\u5931\u8d25\uff01";
            return;
        }
        // -2: ask the player to confirm
        if (canvas.getResult() == -2)
        {
            canvas.reset();
            messageType = -1;
            fieldReady = false;
            cooldown = 0;
            action = 8;
            yesLabel = "\u662f";
            noLabel = "\u5426";
            return;
        }
        // 0: paid
        if (canvas.getResult() == 0)
        {
            canvas.reset();
            // These game-state checks run before the pack lookup. A revive, lottery, secret-area
            // or unlock purchase returns without granting anything from itemSlots.
            if (mode2 == 32 && cancelRequested)
            {
                player.moveDir = 8;
                saveGame();
                messageType = 2;
                message = "\u8d2d\u4e70\u6210\u529f\uff01";
                return;
            }
            if (mode2 == 29)
            {
                // The coin amount is the drawn prize times 1000, for example 5 gives 5000.
                // lotteryPrizes must have an entry for every index the draw can produce.
                int coins = lotteryPrizes[Renderer.random(1, 10) - 1] * 1000;
                player.stats[16] += coins;
                rewardText = new StringBuffer().append("\u83b7\u5f97").append(coins).append("\u6e38\u620f\u5e01").toString();
                adjustEntryCount(player.hitTexts, 159, 1);
                action = 9;
                yesLabel = "\u786e\u5b9a";
                noLabel = null;
                saveGame();
                cashCount--;
                return;
            }
            if (mode2 == 35)
            {
                // At least one choiceTable row must have 1 in column 0. With none, opened is 0
                // and the array index below is -1.
                int opened = countUnlocked();
                rewardText = new StringBuffer().append("\u79d8\u5883").append(opened).append("\u5df2\u5f00\u542f\uff01").toString();
                flags2[opened - 1] = true;
                action = 9;
                yesLabel = "\u786e\u5b9a";
                noLabel = null;
                saveGame();
                return;
            }
            if (mode2 == 28)
            {
                unlocked = true;
                saveGame();
                if (scriptCode == null)
                {
                    messageType = 2;
                }
                else
                {
                    fieldReady = true;
                    cooldown = 20;
                    messageType = -1;
                }
                message = "\u8d2d\u4e70\u6210\u529f\uff01";
                return;
            }
            // Product 8 copies stats[3] into stats[2] and stats[5] into stats[4] before the pack
            // is added.
            if (productIndex == 8)
            {
                player.stats[2] = player.stats[3];
                player.stats[4] = player.stats[5];
            }
            // itemSlots columns used here: 2 is coins added to stats[16], 3 turns the buff on, 4
            // sets stats[21], 5 is a weapon id, and 6 to 8 are item ids. A negative id adds
            // nothing.
            int[] pack = itemSlots[productIndex];
            player.stats[16] += pack[2];
            if (pack[3] == 1)
            {
                player.levelUp(true);
            }
            if (pack[4] == 1)
            {
                player.stats[21] = 1;
            }
            // each inventory entry takes three elements: id, durability, state
            if (pack[5] >= 0)
            {
                player.floatQueue.addElement(String.valueOf(pack[5]));
                player.floatQueue.addElement(String.valueOf(weaponTable2[pack[5]][5]));
                player.floatQueue.addElement(String.valueOf(0));
            }
            if (pack[6] >= 0)
            {
                player.floatQueue.addElement(String.valueOf(pack[6]));
                // Item ids start at 100, so id 154 reads its durability from equipTable[54]. Weapon
                // ids index weaponTable2 directly.
                player.floatQueue.addElement(String.valueOf(equipTable[pack[6] - 100][4]));
                player.floatQueue.addElement(String.valueOf(0));
            }
            if (pack[7] >= 0)
            {
                player.floatQueue.addElement(String.valueOf(pack[7]));
                player.floatQueue.addElement(String.valueOf(equipTable[pack[7] - 100][4]));
                player.floatQueue.addElement(String.valueOf(0));
            }
            if (pack[8] >= 0)
            {
                player.floatQueue.addElement(String.valueOf(pack[8]));
                player.floatQueue.addElement(String.valueOf(equipTable[pack[8] - 100][4]));
                player.floatQueue.addElement(String.valueOf(0));
            }
            if (productIndex == 7)
            {
                player.purchased = true;
            }
            else if (productIndex == 8)
            {
                player.stats[14] = 0;
            }
            saveGame();
            if (scriptCode == null)
            {
                messageType = 2;
            }
            else
            {
                fieldReady = true;
                cooldown = 20;
                messageType = -1;
            }
            message = "\u8d2d\u4e70\u6210\u529f\uff01";
        }
    }

    /**
     * Reads script {@code id} and runs its setup commands.
     */
    private void loadScript(int id) throws IOException
    {
        scriptId = (byte) id;
        // Script 3 keeps the images already loaded, and clearScript leaves them in place after
        // scripts 2 and 3. That lets script 3 go on using them.
        if (id != 3)
        {
            scriptImages = null;
            scriptImageStates = null;
        }
        scriptCode = null;
        scriptTexts = null;
        fadingOut = false;
        fadingIn = false;
        flashing = false;
        scriptRow = 1;
        scriptTick = 0;
        player.speedX = 0;
        player.speedY = 0;
        String path = new StringBuffer().append("/res/script/").append(id).toString();
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        scriptCode = new short[stream.readShort()][];
        for (int i = 0; i < scriptCode.length; i++)
        {
            short[] line = new short[stream.readByte()];
            for (int k = 0; k < line.length; k++)
            {
                line[k] = stream.readShort();
            }
            scriptCode[i] = line;
        }
        scriptTexts = new String[stream.readShort()];
        for (int i = 0; i < scriptTexts.length; i++)
        {
            scriptTexts[i] = stream.readUTF();
        }
        scriptPortraitIds = new byte[stream.readShort()];
        for (int i = 0; i < scriptPortraitIds.length; i++)
        {
            scriptPortraitIds[i] = stream.readByte();
        }
        int pos = 0;
        // 0: map to load, with its music
        if (scriptCode[0][0] == 0)
        {
            pos++;
            mapId = scriptCode[0][1];
            loadTiles(scriptCode[0][1]);
            pos += 2;
            // Map 0 plays track 1, and maps 1 to 6 play track 2. Higher maps leave the music
            // alone. When sound is off, bgmId records the track to start later.
            if (mapId == 0)
            {
                if (!Renderer.soundOn)
                {
                    bgmId = 1;
                }
                if (Renderer.audio.currentId != 1)
                {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(1, -1);
            }
            else if (mapId <= 6)
            {
                if (!Renderer.soundOn)
                {
                    bgmId = 2;
                }
                if (Renderer.audio.currentId != 2)
                {
                    Renderer.audio.stop();
                }
                Renderer.audio.play(2, -1);
            }
        }
        if (pos >= scriptCode[0].length)
        {
            return;
        }
        // 1: script images
        if (scriptCode[0][pos] == 1)
        {
            pos++;
            scriptImages = new Image[scriptCode[0][pos]];
            scriptImageStates = new short[scriptCode[0][pos]][8];
            pos++;
            for (int i = 0; i < scriptImages.length; i++)
            {
                scriptImages[i] = Renderer.loadImage(new StringBuffer().append("/res/si/s").append(scriptCode[0][pos]).append(".png").toString());
                pos++;
            }
        }
        if (pos >= scriptCode[0].length)
        {
            return;
        }
        // 21: clear the enemies
        if (scriptCode[0][pos] == 21)
        {
            pos++;
            monsters = null;
            monsterSprites = null;
        }
        // 2: spawn enemies and place them
        if (scriptCode[0][pos] == 2)
        {
            pos++;
            short kinds = scriptCode[0][pos];
            pos++;
            // Each kind takes three values. They are narrowed to byte, so each must lie in
            // -128..127.
            short[] spawns = new short[kinds * 3];
            int k = 0;
            for (int i = 0; i < kinds; i++)
            {
                spawns[k] = (byte) scriptCode[0][pos];
                spawns[k + 1] = (byte) scriptCode[0][pos + 1];
                spawns[k + 2] = (byte) scriptCode[0][pos + 2];
                k += 3;
                pos += 3;
            }
            loadSpawns(spawns);
            // After loadSpawns there must be one six-value record per enemy: tile x, tile y,
            // pixel offset x, pixel offset y, then props[8] and props[9]. Example with tileWidth
            // 16: tile 3 and offset 5 give x = 53.
            for (int i = 0; i < monsters.length; i++)
            {
                monsters[i].props[2] = scriptCode[0][pos] * tileWidth + scriptCode[0][pos + 2];
                monsters[i].props[3] = scriptCode[0][pos + 1] * tileHeight + scriptCode[0][pos + 3];
                monsters[i].props[8] = scriptCode[0][pos + 4];
                monsters[i].props[9] = scriptCode[0][pos + 5];
                monsters[i].props[7] = 4;
                monsters[i].props[4] = 100;
                monsters[i].props[5] = 0;
                monsters[i].props[6] = 0;
                pos += 6;
            }
        }
        // 3: player position
        if (scriptCode[0][pos] == 3)
        {
            pos++;
            player.stats[0] = scriptCode[0][pos] * tileWidth + scriptCode[0][pos + 2];
            player.stats[1] = scriptCode[0][pos + 1] * tileHeight + scriptCode[0][pos + 3];
            player.stats[13] = scriptCode[0][pos + 4];
            player.stats[14] = scriptCode[0][pos + 5];
            pos += 6;
        }
        // 18: show script images at positions
        if (scriptCode[0][pos] == 18)
        {
            pos++;
            // Every image is hidden first, so only the ones listed here end up visible.
            // scriptImageStates must already exist from command 1 or from images kept for script
            // 3.
            for (int i = 0; i < scriptImageStates.length; i++)
            {
                scriptImageStates[i][0] = 0;
            }
            short count = scriptCode[0][pos];
            pos++;
            for (int i = 0; i < count; i++)
            {
                scriptImageStates[scriptCode[0][pos]][0] = 1;
                // Each record is: image index, x, y, x offset, y offset. A negative x or y is
                // stored as given rather than converted from tiles.
                scriptImageStates[scriptCode[0][pos]][1] = scriptCode[0][pos + 1] < 0 ? scriptCode[0][pos + 1] : (short) (scriptCode[0][pos + 1] * tileWidth + scriptCode[0][pos + 3]);
                scriptImageStates[scriptCode[0][pos]][2] = scriptCode[0][pos + 2] < 0 ? scriptCode[0][pos + 2] : (short) (scriptCode[0][pos + 2] * tileHeight + scriptCode[0][pos + 4]);
                pos += 5;
            }
        }
        // 15: target position
        if (scriptCode[0][pos] == 15)
        {
            pos++;
            cameraTargetX = scriptCode[0][pos] * tileWidth + scriptCode[0][pos + 2];
            cameraTargetY = scriptCode[0][pos + 1] * tileHeight + scriptCode[0][pos + 3];
        }
        // 7: fade to black or white
        if (scriptCode[0][pos] == 7)
        {
            pos++;
            fadingIn = true;
            // 0 fades to black (0x000000). Any other value fades to white (0xFFFFFF).
            fillColor = scriptCode[0][pos] == 0 ? 0 : 16777215;
            fadeBandHeight = 0;
        }
        // Enemies are reset only after their positions and attributes have been written above.
        if (monsters != null)
        {
            for (int i = 0; i < monsters.length; i++)
            {
                monsters[i].reset();
            }
        }
    }

    private void clearScript()
    {
        // Script 3 also drops the guide images and copies stats[3] into stats[2] and stats[5] into
        // stats[4].
        if (scriptId != 2 && scriptId != 3)
        {
            scriptImages = null;
            scriptImageStates = null;
        }
        else if (scriptId == 3)
        {
            portraitImage0 = null;
            portraitImage2 = null;
            player.stats[2] = player.stats[3];
            player.stats[4] = player.stats[5];
        }
        scriptCode = null;
        scriptTexts = null;
        scriptPortraitIds = null;
    }

    /**
     * Starts script 3 once no enemy is left alive.
     */
    private void checkStageCleared() throws IOException
    {
        // This only runs while no script is playing. With monsters null it does nothing, so a map
        // without enemies never starts script 3 from here.
        if (monsters != null && scriptCode == null)
        {
            for (int i = 0; i < monsters.length; i++)
            {
                if (monsters[i].alive)
                {
                    return;
                }
            }
            player.stats[14] = 0;
            loadScript(3);
        }
    }

    /**
     * Shows a boss's intro banner the first time it appears.
     */
    private void checkBossIntro()
    {
        // At most one intro starts per call. Enemies with props[0] equal to 8, 13 or 19 map to
        // intro 1, 2 or 3, and each flag stops that intro from repeating. Map 0 and the tutorial
        // never show an intro.
        if (monsters != null && mapId != 0 && !player.inTutorial)
        {
            bossIntroIndex = 0;
            for (int i = 0; i < monsters.length; i++)
            {
                if (monsters[i].aiState == 1)
                {
                    if (monsters[i].props[0] == 8 && !firstBossShown)
                    {
                        firstBossShown = true;
                        bossIntroIndex = 1;
                        paused = true;
                        startBossIntro();
                        return;
                    }
                    if (monsters[i].props[0] == 13 && !secondBossShown)
                    {
                        secondBossShown = true;
                        bossIntroIndex = 2;
                        paused = true;
                        startBossIntro();
                        return;
                    }
                    if (monsters[i].props[0] == 19 && !thirdBossShown)
                    {
                        thirdBossShown = true;
                        bossIntroIndex = 3;
                        paused = true;
                        startBossIntro();
                        return;
                    }
                }
            }
        }
    }

    private void startBossIntro()
    {
        // The title image is loaded only while it is null. drawBossIntro sets it back to null at
        // the end, so the next intro loads the right file.
        if (introBarImage == null)
        {
            introBarImage = Renderer.loadImage("/res/c4.png");
        }
        if (introTitleImage == null)
        {
            introTitleImage = Renderer.loadImage(new StringBuffer().append("/res/c").append(bossIntroIndex).append(".png").toString());
        }
        // The bar starts one full 240-pixel width to the left. The title starts just past the
        // right edge.
        introBarX = -240;
        introTitleX = 240;
        introFrame = 0;
    }

    /**
     * Draws the scrolling intro bar and slides the boss title in from the right.
     */
    private void drawBossIntro(Graphics graphics)
    {
        if (paused)
        {
            // Two copies 240 pixels apart, moved 40 pixels a frame and reset at 0, make the bar
            // loop every 6 frames. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            for (int i = 0; i < 2; i++)
            {
                graphics.drawImage(introBarImage, introBarX + i * 240, 128, 20);
            }
            introBarX += 40;
            if (introBarX >= 0)
            {
                introBarX = -240;
            }
            // From frame 8 the title slides left 30 pixels a frame. It snaps so its right edge
            // sits at 240. Example with width 120: x goes 240, 210, 180, 150, then snaps to 120.
            if (introFrame >= 8)
            {
                graphics.drawImage(introTitleImage, introTitleX, 129, 20);
                if (240 - (introTitleX - 30) < introTitleImage.getWidth())
                {
                    introTitleX -= 30;
                }
                else
                {
                    introTitleX = 240 - introTitleImage.getWidth();
                }
            }
            // The intro ends on frame 38, and both images are released.
            if (introFrame >= 38)
            {
                paused = false;
                introBarImage = null;
                introTitleImage = null;
            }
            introFrame++;
        }
    }

    public final app.shop.Product getProduct(int index)
    {
        return products[index];
    }

    public final int getProductCount()
    {
        return products.length;
    }

    public final String getRecordStoreName()
    {
        return "CHANNEL_ID_PLACEHOLDER";
    }

    /**
     * Loads the resources for a game state and reports progress in {@code loadProgress}.
     */
    static void loadStage(Level level, int stage) throws IOException, InterruptedException
    {
        if (stage == 1)
        {
            Renderer.audio = new AudioPlayer();
            uiImages = new Image[imageFiles.length];
            for (int i = 0; i < uiImages.length; i++)
            {
                uiImages[i] = Renderer.loadImage(new StringBuffer().append("/res/").append(imageFiles[i]).toString());
            }
            level.loadProgress += 17;
            frameSprites = new Sprite[uiAnimationFiles.length];
            for (int i = 0; i < frameSprites.length; i++)
            {
                frameSprites[i] = new Sprite();
                frameSprites[i].load(uiImages[i],
                        new DataInputStream(level.getClass()
                        .getResourceAsStream(new StringBuffer().append("/res/a/").append(uiAnimationFiles[i]).toString())));
            }
            level.loadProgress += 2;
            ResourceArchive weaponImagePack = ResourceArchive.open("/res/wp.dat");
            Image[] weaponImages = new Image[35];
            for (int i = 0; i < weaponImages.length; i++)
            {
                weaponImages[i] = weaponImagePack.getImage(i, -1);
            }
            weaponImagePack.close();
            ResourceArchive weaponAnimationPack = ResourceArchive.open("/res/wa.dat");
            weaponSprites = new Sprite[35];
            for (int i = 0; i < weaponSprites.length; i++)
            {
                weaponSprites[i] = new Sprite();
                weaponAnimationPack.loadSprite(weaponImages[i], weaponSprites[i], i);
            }
            weaponAnimationPack.close();
            level.loadProgress += 35;
            (projectileSprite = new Sprite()).load(uiImages[12], new DataInputStream(level.getClass().getResourceAsStream("/res/a/itemThrow.dat")));
            (impactSprite = new Sprite()).load(uiImages[13], new DataInputStream(level.getClass().getResourceAsStream("/res/a/itemThrowEff.dat")));
            new Effects();
            level.loadProgress += 2;
            ResourceArchive dataPack = ResourceArchive.open("/res/d.dat");
            level.itemNames = dataPack.readStrings(0);
            level.loadProgress += 5;
            level.equipTable = dataPack.readTable(1);
            level.armorCraftData = dataPack.readTable(2);
            level.mapNpcs = dataPack.readTable(3);
            level.itemSlots = dataPack.readTable(4);
            level.itemShopData = dataPack.readTable(5);
            level.throwItemTable = dataPack.readTable(6);
            level.materialTable = dataPack.readTable(7);
            level.monsterTypeTable = dataPack.readTable(8);
            level.skillTable = dataPack.readTable(9);
            level.skillLists = dataPack.readTable(10);
            level.armorSetTable = dataPack.readTable(11);
            level.fusionRecipes = dataPack.readTable(12);
            level.weaponTable2 = dataPack.readTable(13);
            level.weaponCraftData = dataPack.readTable(14);
            level.mapTraps = dataPack.readTable(15);
            dataPack.close();
            level.loadProgress += 15;
            int timedItemCount = 0;
            // Only itemShopData rows with a non-zero column 18 get a slot in effectTimers.
            for (int i = 0; i < level.itemShopData.length; i++)
            {
                if (level.itemShopData[i][18] != 0)
                {
                    timedItemCount++;
                }
            }
            level.effectTimers = new int[timedItemCount][3];
            if (Renderer.continueSave)
            {
                level.loadLevel(0);
            }
            level.loadProgress += 10;
            level.player = new Hero();
            // The start position is tile (21, 19) plus half the player's bodyBox. It is set before
            // loadGame, which runs afterwards for saved games.
            level.player.x = level.player.stats[0] = level.tileWidth * 21 + level.player.bodyBox[2] / 2;
            level.player.y = level.player.stats[1] = level.tileHeight * 19 + level.player.bodyBox[3] / 2;
            level.cameraTargetX = level.player.stats[0];
            level.cameraTargetY = level.player.stats[1];
            level.cameraX = level.player.stats[0];
            level.cameraY = level.player.stats[1];
            if (Renderer.continueSave)
            {
                level.loadGame();
                level.player.inTutorial = false;
                if (level.portraitImage1 == null)
                {
                    level.portraitImage1 = Renderer.loadImage("/res/f0.png");
                }
            }
            else
            {
                // new game: starting items, weapon and the tutorial script
                level.addItem(1, 3, null);
                level.addItem(4, 3, null);
                level.addItem(202, 3, null);
                level.player.floatQueue.addElement(String.valueOf(23));
                level.player.floatQueue.addElement(String.valueOf(level.weaponTable2[23][5]));
                level.player.floatQueue.addElement(String.valueOf(0));
                level.player.floatQueue.addElement(String.valueOf(154));
                level.player.floatQueue.addElement(String.valueOf(level.equipTable[54][4]));
                level.player.floatQueue.addElement(String.valueOf(0));
                level.player.floatQueue.addElement(String.valueOf(155));
                level.player.floatQueue.addElement(String.valueOf(level.equipTable[55][4]));
                level.player.floatQueue.addElement(String.valueOf(0));
                level.player.floatQueue.addElement(String.valueOf(156));
                level.player.floatQueue.addElement(String.valueOf(level.equipTable[56][4]));
                level.player.floatQueue.addElement(String.valueOf(0));
                // Each inventory entry takes three elements, so slots 0, 3, 6 and 9 point at the
                // first element of the four entries added above.
                level.player.slots[0] = 0;
                level.player.slots[1] = 3;
                level.player.slots[2] = 6;
                level.player.slots[3] = 9;
                level.loadScript(1);
                level.player.inTutorial = true;
                if (level.portraitImage1 == null)
                {
                    level.portraitImage1 = Renderer.loadImage("/res/f0.png");
                }
                if (level.portraitImage0 == null)
                {
                    level.portraitImage0 = Renderer.loadImage("/res/f1.png");
                }
                if (level.portraitImage2 == null)
                {
                    level.portraitImage2 = Renderer.loadImage("/res/f2.png");
                }
            }
            // The equipped weapon id picks its animation. weaponTable2 column 10 picks the effect
            // image /res/we<n>.png.
            int weaponId = Integer.parseInt(level.player.floatQueue.elementAt(level.player.slots[0]).toString());
            level.player.weaponSprite = weaponSprites[weaponId];
            ResourceArchive effectPack = ResourceArchive.open("/res/wea.dat");
            effectPack.loadSprite(Renderer.loadImage(new StringBuffer().append("/res/we").append(level.weaponTable2[weaponId][10]).append(".png").toString()),
                    level.player.effectSprite, weaponId);
            effectPack.close();
            level.refreshGearSkills();
            level.rollSkills(2);
            level.hasMessage = false;
            level.dialogFrameY = 160;
            level.dialogTextY = 236;
            level.messageType = -1;
            level.questTimeLeft = -1L;
            level.joyState = 0;
            level.joyDir = 0;
            level.keyHeld = 0;
            level.loadQuest(level.player.state, false);
            // On map 0, stats[3] is copied into stats[2] and stats[5] into stats[4].
            if (level.mapId == 0)
            {
                level.player.stats[2] = level.player.stats[3];
                level.player.stats[4] = level.player.stats[5];
            }
            // Billing is created once everything it may call back into is set up. mode2 is set to
            // 1 only after loading finishes.
            level.canvas = new PurchaseScreen(level);
            level.loadProgress += 8;
            Thread.sleep(100L);
            level.mode2 = 1;
            return;
        }
        if (stage == 34)
        {
            if (!Renderer.soundOn)
            {
                level.bgmId = 1;
            }
            if (Renderer.audio.currentId != 1)
            {
                Renderer.audio.stop();
            }
            Renderer.audio.play(1, -1);
            // The map, enemy data and enemy animations are released before script 4 loads. Its
            // setup line can load a new map and spawn enemies.
            level.hiddenLayers = null;
            level.mapLayers = null;
            level.tileImages = null;
            level.layerTilesets = null;
            level.monsters = null;
            monsterSprites = null;
            level.loadScript(4);
            for (int i = 0; i < 4; i++)
            {
                if (level.loadProgress + 25 <= 100)
                {
                    level.loadProgress += 25;
                }
                else
                {
                    level.loadProgress = 100;
                }
                Thread.sleep(100L);
            }
            level.mode2 = 34;
        }
    }

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

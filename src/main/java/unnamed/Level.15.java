package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level
{
    private sdk.pay.sms.Payment billing;
    private String label = "";
    private int state;
    private int loadProgress;
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private byte menuIndex;
    private String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355",
            "\u9000\u51fa\u6e38\u620f"};
    private byte menuCursor;
    private int tick;
    private int tileWidth;
    private int tileHeight;
    private boolean[] cellFlags;
    private short[][][] mapLayers;
    private Image[] mapImages;
    private int[] mapData;
    private byte[][] levelInfo;
    private byte[][] levelProgress;
    private int currentMap;
    private byte[] mapFlags;
    private short[][] mapObjects;
    private String tipText;
    private byte[] unlockFlags;
    private boolean[] secretOpened;
    public static Animation[] enemyAnimations;
    public static Animation playerAnimation;
    private static Animation[] uiAnimations;
    private static String[] uiAnimationFiles = {"pMenu.dat", "mapMini.dat"};
    private static Animation[] weaponAnimations;
    public static Animation throwAnimation;
    public static Animation throwEffectAnimation;
    private String[] labels;
    public static Image[] images;
    private static String[] imageFiles = {"pMenu.png", "mapMini.png", "item.png", "num0.png", "num1.png", "num2.png", "num3.png",
            "num4.png", "num5.png", "pOther.png", "durable.png", "buffIcon.png", "itemThrow.png", "itemThrowEff.png",
            "fontEff.png", "pageArr.png", "door.png"};
    public static String minusDigits = "0123456789-";
    public static String plusDigits = "0123456789+";
    public static String effectFontChars = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
    private Player player;
    private Enemy[] enemies;
    private byte dialogState;
    private boolean showNotice;
    private byte noticeTimer;
    private String dialogText;
    private boolean menuOpen;
    private short boxX;
    private short boxY;
    private byte tabIndex;
    private byte pageIndex;
    private byte itemIndex;
    private long lastTime;
    private int[][] questStates;
    private int[][] questTable;
    private int[][] monsterTable;
    private int[][] npcTable;
    private int[][] equipTable;
    private int[][] itemTable;
    private int[][] weaponTable;
    private int[][] levelTable;
    private int[][] skillTable;
    private int[][] buffTable;
    private int[][] upgradeTable;
    private int[][] rewardTable;
    private int[][] mapTable;
    private int[][] shopTable;
    private int[][] dropTable;
    private int[][] packTable;
    private String[] dataStrings;
    private short[] stageStates;
    private int pendingMusic;
    private boolean revivePending;
    private boolean firstBossShown;
    private boolean secondBossShown;
    private boolean thirdBossShown;
    private byte bossIntroIndex;
    private Image introBarImage;
    private Image introTitleImage;
    public static boolean bossIntroActive;
    private int fadeColor;
    private byte fadeStep;
    private boolean unlocked;
    private String rewardText;
    private int lotteryCount;
    private byte[] lotteryPrizes;
    private Image guideImage;
    private Image hintImage;
    private Image guideArrowImage;
    private String leftSoftKey;
    private String rightSoftKey;
    public static int dialogType;
    private Image[] scriptImages;
    private short[][] scriptImageStates;
    private short[][] script;
    private String[] scriptTexts;
    private byte[] scriptBytes;
    private short scriptLine;
    private short scriptTimer;
    private boolean scriptWaiting;
    private boolean fading;
    private boolean scriptDone;
    private byte scriptId;
    private int introBarX;
    private int introTitleX;
    private int introFrame;
    private app.shop.item.SmsProduct[] products;

    /**
     * Returns the 1-based number of the unlocked stage nearest to the given one.
     */
    private byte nearestUnlockedStage(int stage)
    {
        if (stage == 1)
        {
            return 2;
        }
        if (stage == 22)
        {
            return 21;
        }
        for (int i = stage; i < stageStates.length; i++)
        {
            if (stageStates[i] == 1)
            {
                return (byte) (i + 1);
            }
        }
        for (int i = stage - 2; i >= 0; i--)
        {
            if (stageStates[i] == 1)
            {
                return (byte) (i + 2 - 1);
            }
        }
        return -1;
    }

    /**
     * Steps to the previous or next unlocked stage, wrapping around and skipping the current map.
     */
    private byte cycleStage(int stage, boolean backwards)
    {
        int start = stage;
        if (backwards)
        {
            do
            {
                if (--stage < 1)
                {
                    stage = stageStates.length;
                }
                if (stage == currentMap && --stage < 1)
                {
                    stage = stageStates.length;
                }
                if (start == stage)
                {
                    return (byte) stage;
                }
            } while (stageStates[stage - 1] != 1);
            return (byte) stage;
        }
        do
        {
            stage++;
            if (stage > stageStates.length)
            {
                stage = 1;
            }
            if (stage == currentMap)
            {
                stage++;
                if (stage > stageStates.length)
                {
                    stage = 1;
                }
            }
            if (start == stage)
            {
                return (byte) stage;
            }
        } while (stageStates[stage - 1] != 1);
        return (byte) stage;
    }

    private String getLabel(int index)
    {
        return labels[index];
    }

    private int countOpenedLevels()
    {
        int count = 0;
        for (int i = 0; i < levelProgress.length; i++)
        {
            if (levelProgress[i][0] == 1)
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
        if (billing.getStatus() == -3)
        {
            dialogState = 2;
            dialogText = "\u77ed\u4fe1\u53d1\u9001\u4e2d...";
            return;
        }
        // 1: sending failed
        if (billing.getStatus() == 1)
        {
            billing.reset();
            if (script == null)
            {
                dialogState = 2;
            }
            else
            {
                showNotice = true;
                noticeTimer = 20;
                dialogState = -1;
            }
            dialogText = "\u53d1\u9001\u5931\u8d25\uff01";
            return;
        }
        // -2: ask the player to confirm
        if (billing.getStatus() == -2)
        {
            billing.reset();
            dialogState = -1;
            showNotice = false;
            noticeTimer = 0;
            dialogType = 8;
            leftSoftKey = "\u662f";
            rightSoftKey = "\u5426";
            return;
        }
        // 0: paid
        if (billing.getStatus() == 0)
        {
            billing.reset();
            // These game-state checks run before the pack lookup. A revive, lottery, secret-area
            // or unlock purchase returns without granting anything from packTable.
            if (state == 32 && revivePending)
            {
                player.status = 8;
                savePurchases();
                dialogState = 2;
                dialogText = "\u8d2d\u4e70\u6210\u529f\uff01";
                return;
            }
            if (state == 29)
            {
                // The coin amount is the drawn prize times 1000, for example 5 gives 5000.
                // lotteryPrizes must have an entry for every index the draw can produce.
                int coins = lotteryPrizes[Game.random(1, 10) - 1] * 1000;
                player.attrs[16] += coins;
                rewardText = new StringBuffer().append("\u83b7\u5f97").append(coins).append("\u6e38\u620f\u5e01").toString();
                updateRecord(player.id, 159, 1);
                dialogType = 9;
                leftSoftKey = "\u786e\u5b9a";
                rightSoftKey = null;
                savePurchases();
                lotteryCount--;
                return;
            }
            if (state == 35)
            {
                // At least one levelProgress row must have 1 in column 0. With none, opened is 0
                // and the array index below is -1.
                int opened = countOpenedLevels();
                rewardText = new StringBuffer().append("\u79d8\u5883").append(opened).append("\u5df2\u5f00\u542f\uff01").toString();
                secretOpened[opened - 1] = true;
                dialogType = 9;
                leftSoftKey = "\u786e\u5b9a";
                rightSoftKey = null;
                savePurchases();
                return;
            }
            if (state == 28)
            {
                unlocked = true;
                savePurchases();
                if (script == null)
                {
                    dialogState = 2;
                }
                else
                {
                    showNotice = true;
                    noticeTimer = 20;
                    dialogState = -1;
                }
                dialogText = "\u8d2d\u4e70\u6210\u529f\uff01";
                return;
            }
            // Product 8 copies attrs[3] into attrs[2] and attrs[5] into attrs[4] before the pack
            // is added.
            if (productIndex == 8)
            {
                player.attrs[2] = player.attrs[3];
                player.attrs[4] = player.attrs[5];
            }
            // packTable columns used here: 2 is coins added to attrs[16], 3 turns the buff on, 4
            // sets attrs[21], 5 is a weapon id, and 6 to 8 are item ids. A negative id adds
            // nothing.
            int[] pack = packTable[productIndex];
            player.attrs[16] += pack[2];
            if (pack[3] == 1)
            {
                player.setBuff(true);
            }
            if (pack[4] == 1)
            {
                player.attrs[21] = 1;
            }
            // each inventory entry takes three elements: id, durability, state
            if (pack[5] >= 0)
            {
                player.inventory.addElement(String.valueOf(pack[5]));
                player.inventory.addElement(String.valueOf(weaponTable[pack[5]][5]));
                player.inventory.addElement(String.valueOf(0));
            }
            if (pack[6] >= 0)
            {
                player.inventory.addElement(String.valueOf(pack[6]));
                // Item ids start at 100, so id 154 reads its durability from itemTable[54]. Weapon
                // ids index weaponTable directly.
                player.inventory.addElement(String.valueOf(itemTable[pack[6] - 100][4]));
                player.inventory.addElement(String.valueOf(0));
            }
            if (pack[7] >= 0)
            {
                player.inventory.addElement(String.valueOf(pack[7]));
                player.inventory.addElement(String.valueOf(itemTable[pack[7] - 100][4]));
                player.inventory.addElement(String.valueOf(0));
            }
            if (pack[8] >= 0)
            {
                player.inventory.addElement(String.valueOf(pack[8]));
                player.inventory.addElement(String.valueOf(itemTable[pack[8] - 100][4]));
                player.inventory.addElement(String.valueOf(0));
            }
            if (productIndex == 7)
            {
                player.vip = true;
            }
            else if (productIndex == 8)
            {
                player.attrs[14] = 0;
            }
            savePurchases();
            if (script == null)
            {
                dialogState = 2;
            }
            else
            {
                showNotice = true;
                noticeTimer = 20;
                dialogState = -1;
            }
            dialogText = "\u8d2d\u4e70\u6210\u529f\uff01";
        }
    }

    /**
     * Reads script {@code id} and runs its setup commands.
     */
    private void loadScript(int id) throws IOException
    {
        scriptId = (byte) id;
        // Script 3 keeps the images already loaded, and releaseScript leaves them in place after
        // scripts 2 and 3. That lets script 3 go on using them.
        if (id != 3)
        {
            scriptImages = null;
            scriptImageStates = null;
        }
        script = null;
        scriptTexts = null;
        scriptWaiting = false;
        fading = false;
        scriptDone = false;
        scriptLine = 1;
        scriptTimer = 0;
        player.moveX = 0;
        player.moveY = 0;
        String path = new StringBuffer().append("/res/script/").append(id).toString();
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        script = new short[stream.readShort()][];
        for (int i = 0; i < script.length; i++)
        {
            short[] line = new short[stream.readByte()];
            for (int k = 0; k < line.length; k++)
            {
                line[k] = stream.readShort();
            }
            script[i] = line;
        }
        scriptTexts = new String[stream.readShort()];
        for (int i = 0; i < scriptTexts.length; i++)
        {
            scriptTexts[i] = stream.readUTF();
        }
        scriptBytes = new byte[stream.readShort()];
        for (int i = 0; i < scriptBytes.length; i++)
        {
            scriptBytes[i] = stream.readByte();
        }
        int pos = 0;
        // 0: map to load, with its music
        if (script[0][0] == 0)
        {
            pos++;
            currentMap = script[0][1];
            loadMap(script[0][1]);
            pos += 2;
            // Map 0 plays track 1, and maps 1 to 6 play track 2. Higher maps leave the music
            // alone. When sound is off, pendingMusic records the track to start later.
            if (currentMap == 0)
            {
                if (!Game.soundEnabled)
                {
                    pendingMusic = 1;
                }
                if (Game.music.current != 1)
                {
                    Game.music.stop();
                }
                Game.music.play(1, -1);
            }
            else if (currentMap <= 6)
            {
                if (!Game.soundEnabled)
                {
                    pendingMusic = 2;
                }
                if (Game.music.current != 2)
                {
                    Game.music.stop();
                }
                Game.music.play(2, -1);
            }
        }
        if (pos >= script[0].length)
        {
            return;
        }
        // 1: script images
        if (script[0][pos] == 1)
        {
            pos++;
            scriptImages = new Image[script[0][pos]];
            scriptImageStates = new short[script[0][pos]][8];
            pos++;
            for (int i = 0; i < scriptImages.length; i++)
            {
                scriptImages[i] = Game.loadImage(new StringBuffer().append("/res/si/s").append(script[0][pos]).append(".png").toString());
                pos++;
            }
        }
        if (pos >= script[0].length)
        {
            return;
        }
        // 21: clear the enemies
        if (script[0][pos] == 21)
        {
            pos++;
            enemies = null;
            enemyAnimations = null;
        }
        // 2: spawn enemies and place them
        if (script[0][pos] == 2)
        {
            pos++;
            short kinds = script[0][pos];
            pos++;
            // Each kind takes three values. They are narrowed to byte, so each must lie in
            // -128..127.
            short[] spawns = new short[kinds * 3];
            int k = 0;
            for (int i = 0; i < kinds; i++)
            {
                spawns[k] = (byte) script[0][pos];
                spawns[k + 1] = (byte) script[0][pos + 1];
                spawns[k + 2] = (byte) script[0][pos + 2];
                k += 3;
                pos += 3;
            }
            spawnEnemies(spawns);
            // After spawnEnemies there must be one six-value record per enemy: tile x, tile y,
            // pixel offset x, pixel offset y, then attrs[8] and attrs[9]. Example with tileWidth
            // 16: tile 3 and offset 5 give x = 53.
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i].attrs[2] = script[0][pos] * tileWidth + script[0][pos + 2];
                enemies[i].attrs[3] = script[0][pos + 1] * tileHeight + script[0][pos + 3];
                enemies[i].attrs[8] = script[0][pos + 4];
                enemies[i].attrs[9] = script[0][pos + 5];
                enemies[i].attrs[7] = 4;
                enemies[i].attrs[4] = 100;
                enemies[i].attrs[5] = 0;
                enemies[i].attrs[6] = 0;
                pos += 6;
            }
        }
        // 3: player position
        if (script[0][pos] == 3)
        {
            pos++;
            player.attrs[0] = script[0][pos] * tileWidth + script[0][pos + 2];
            player.attrs[1] = script[0][pos + 1] * tileHeight + script[0][pos + 3];
            player.attrs[13] = script[0][pos + 4];
            player.attrs[14] = script[0][pos + 5];
            pos += 6;
        }
        // 18: show script images at positions
        if (script[0][pos] == 18)
        {
            pos++;
            // Every image is hidden first, so only the ones listed here end up visible.
            // scriptImageStates must already exist from command 1 or from images kept for script
            // 3.
            for (int i = 0; i < scriptImageStates.length; i++)
            {
                scriptImageStates[i][0] = 0;
            }
            short count = script[0][pos];
            pos++;
            for (int i = 0; i < count; i++)
            {
                scriptImageStates[script[0][pos]][0] = 1;
                // Each record is: image index, x, y, x offset, y offset. A negative x or y is
                // stored as given rather than converted from tiles.
                scriptImageStates[script[0][pos]][1] = script[0][pos + 1] < 0 ? script[0][pos + 1] : (short) (script[0][pos + 1] * tileWidth + script[0][pos + 3]);
                scriptImageStates[script[0][pos]][2] = script[0][pos + 2] < 0 ? script[0][pos + 2] : (short) (script[0][pos + 2] * tileHeight + script[0][pos + 4]);
                pos += 5;
            }
        }
        // 15: target position
        if (script[0][pos] == 15)
        {
            pos++;
            targetX = script[0][pos] * tileWidth + script[0][pos + 2];
            targetY = script[0][pos + 1] * tileHeight + script[0][pos + 3];
        }
        // 7: fade to black or white
        if (script[0][pos] == 7)
        {
            pos++;
            fading = true;
            // 0 fades to black (0x000000). Any other value fades to white (0xFFFFFF).
            fadeColor = script[0][pos] == 0 ? 0 : 16777215;
            fadeStep = 0;
        }
        // Enemies are reset only after their positions and attributes have been written above.
        if (enemies != null)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                enemies[i].reset();
            }
        }
    }

    private void releaseScript()
    {
        // Script 3 also drops the guide images and copies attrs[3] into attrs[2] and attrs[5] into
        // attrs[4].
        if (scriptId != 2 && scriptId != 3)
        {
            scriptImages = null;
            scriptImageStates = null;
        }
        else if (scriptId == 3)
        {
            guideImage = null;
            guideArrowImage = null;
            player.attrs[2] = player.attrs[3];
            player.attrs[4] = player.attrs[5];
        }
        script = null;
        scriptTexts = null;
        scriptBytes = null;
    }

    /**
     * Starts script 3 once no enemy is left alive.
     */
    private void checkStageCleared() throws IOException
    {
        // This only runs while no script is playing. With enemies null it does nothing, so a map
        // without enemies never starts script 3 from here.
        if (enemies != null && script == null)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i].alive)
                {
                    return;
                }
            }
            player.attrs[14] = 0;
            loadScript(3);
        }
    }

    /**
     * Shows a boss's intro banner the first time it appears.
     */
    private void checkBossIntro()
    {
        // At most one intro starts per call. Enemies with attrs[0] equal to 8, 13 or 19 map to
        // intro 1, 2 or 3, and each flag stops that intro from repeating. Map 0 and the tutorial
        // never show an intro.
        if (enemies != null && currentMap != 0 && !player.inTutorial)
        {
            bossIntroIndex = 0;
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i].state == 1)
                {
                    if (enemies[i].attrs[0] == 8 && !firstBossShown)
                    {
                        firstBossShown = true;
                        bossIntroIndex = 1;
                        bossIntroActive = true;
                        startBossIntro();
                        return;
                    }
                    if (enemies[i].attrs[0] == 13 && !secondBossShown)
                    {
                        secondBossShown = true;
                        bossIntroIndex = 2;
                        bossIntroActive = true;
                        startBossIntro();
                        return;
                    }
                    if (enemies[i].attrs[0] == 19 && !thirdBossShown)
                    {
                        thirdBossShown = true;
                        bossIntroIndex = 3;
                        bossIntroActive = true;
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
            introBarImage = Game.loadImage("/res/c4.png");
        }
        if (introTitleImage == null)
        {
            introTitleImage = Game.loadImage(new StringBuffer().append("/res/c").append(bossIntroIndex).append(".png").toString());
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
        if (bossIntroActive)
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
                bossIntroActive = false;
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

    public final String getChannelId()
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
            Game.music = new MusicPlayer();
            images = new Image[imageFiles.length];
            for (int i = 0; i < images.length; i++)
            {
                images[i] = Game.loadImage(new StringBuffer().append("/res/").append(imageFiles[i]).toString());
            }
            level.loadProgress += 17;
            uiAnimations = new Animation[uiAnimationFiles.length];
            for (int i = 0; i < uiAnimations.length; i++)
            {
                uiAnimations[i] = new Animation();
                uiAnimations[i].load(images[i],
                        new DataInputStream(level.getClass()
                        .getResourceAsStream(new StringBuffer().append("/res/a/").append(uiAnimationFiles[i]).toString())));
            }
            level.loadProgress += 2;
            DataPack weaponImagePack = DataPack.open("/res/wp.dat");
            Image[] weaponImages = new Image[35];
            for (int i = 0; i < weaponImages.length; i++)
            {
                weaponImages[i] = weaponImagePack.getImage(i, -1);
            }
            weaponImagePack.close();
            DataPack weaponAnimationPack = DataPack.open("/res/wa.dat");
            weaponAnimations = new Animation[35];
            for (int i = 0; i < weaponAnimations.length; i++)
            {
                weaponAnimations[i] = new Animation();
                weaponAnimationPack.loadAnimation(weaponImages[i], weaponAnimations[i], i);
            }
            weaponAnimationPack.close();
            level.loadProgress += 35;
            (throwAnimation = new Animation()).load(images[12], new DataInputStream(level.getClass().getResourceAsStream("/res/a/itemThrow.dat")));
            (throwEffectAnimation = new Animation()).load(images[13], new DataInputStream(level.getClass().getResourceAsStream("/res/a/itemThrowEff.dat")));
            new Effects();
            level.loadProgress += 2;
            DataPack dataPack = DataPack.open("/res/d.dat");
            level.dataStrings = dataPack.readStrings(0);
            level.loadProgress += 5;
            level.itemTable = dataPack.readTable(1);
            level.skillTable = dataPack.readTable(2);
            level.buffTable = dataPack.readTable(3);
            level.packTable = dataPack.readTable(4);
            level.questTable = dataPack.readTable(5);
            level.npcTable = dataPack.readTable(6);
            level.monsterTable = dataPack.readTable(7);
            level.dropTable = dataPack.readTable(8);
            level.shopTable = dataPack.readTable(9);
            level.mapTable = dataPack.readTable(10);
            level.levelTable = dataPack.readTable(11);
            level.equipTable = dataPack.readTable(12);
            level.weaponTable = dataPack.readTable(13);
            level.upgradeTable = dataPack.readTable(14);
            level.rewardTable = dataPack.readTable(15);
            dataPack.close();
            level.loadProgress += 15;
            int questCount = 0;
            // Only quest rows with a non-zero column 18 get a slot in questStates.
            for (int i = 0; i < level.questTable.length; i++)
            {
                if (level.questTable[i][18] != 0)
                {
                    questCount++;
                }
            }
            level.questStates = new int[questCount][3];
            if (Game.hasSave)
            {
                level.loadSave(0);
            }
            level.loadProgress += 10;
            level.player = new Player();
            // The start position is tile (21, 19) plus half the player's bounds. It is set before
            // restoreGame, which runs afterwards for saved games.
            level.player.spawnX = level.player.attrs[0] = level.tileWidth * 21 + level.player.bounds[2] / 2;
            level.player.spawnY = level.player.attrs[1] = level.tileHeight * 19 + level.player.bounds[3] / 2;
            level.targetX = level.player.attrs[0];
            level.targetY = level.player.attrs[1];
            level.originX = level.player.attrs[0];
            level.originY = level.player.attrs[1];
            if (Game.hasSave)
            {
                level.restoreGame();
                level.player.inTutorial = false;
                if (level.hintImage == null)
                {
                    level.hintImage = Game.loadImage("/res/f0.png");
                }
            }
            else
            {
                // new game: starting items, weapon and the tutorial script
                level.addItem(1, 3, null);
                level.addItem(4, 3, null);
                level.addItem(202, 3, null);
                level.player.inventory.addElement(String.valueOf(23));
                level.player.inventory.addElement(String.valueOf(level.weaponTable[23][5]));
                level.player.inventory.addElement(String.valueOf(0));
                level.player.inventory.addElement(String.valueOf(154));
                level.player.inventory.addElement(String.valueOf(level.itemTable[54][4]));
                level.player.inventory.addElement(String.valueOf(0));
                level.player.inventory.addElement(String.valueOf(155));
                level.player.inventory.addElement(String.valueOf(level.itemTable[55][4]));
                level.player.inventory.addElement(String.valueOf(0));
                level.player.inventory.addElement(String.valueOf(156));
                level.player.inventory.addElement(String.valueOf(level.itemTable[56][4]));
                level.player.inventory.addElement(String.valueOf(0));
                // Each inventory entry takes three elements, so slots 0, 3, 6 and 9 point at the
                // first element of the four entries added above.
                level.player.equipSlots[0] = 0;
                level.player.equipSlots[1] = 3;
                level.player.equipSlots[2] = 6;
                level.player.equipSlots[3] = 9;
                level.loadScript(1);
                level.player.inTutorial = true;
                if (level.hintImage == null)
                {
                    level.hintImage = Game.loadImage("/res/f0.png");
                }
                if (level.guideImage == null)
                {
                    level.guideImage = Game.loadImage("/res/f1.png");
                }
                if (level.guideArrowImage == null)
                {
                    level.guideArrowImage = Game.loadImage("/res/f2.png");
                }
            }
            // The equipped weapon id picks its animation. weaponTable column 10 picks the effect
            // image /res/we<n>.png.
            int weaponId = Integer.parseInt(level.player.inventory.elementAt(level.player.equipSlots[0]).toString());
            level.player.weaponAnimation = weaponAnimations[weaponId];
            DataPack effectPack = DataPack.open("/res/wea.dat");
            effectPack.loadAnimation(Game.loadImage(new StringBuffer().append("/res/we").append(level.weaponTable[weaponId][10]).append(".png").toString()),
                    level.player.weaponEffect, weaponId);
            effectPack.close();
            level.refreshStats();
            level.saveData(2);
            level.menuOpen = false;
            level.boxX = 160;
            level.boxY = 236;
            level.dialogState = -1;
            level.lastTime = -1L;
            level.pageIndex = 0;
            level.tabIndex = 0;
            level.itemIndex = 0;
            level.enterMap(level.player.mapId, false);
            // On map 0, attrs[3] is copied into attrs[2] and attrs[5] into attrs[4].
            if (level.currentMap == 0)
            {
                level.player.attrs[2] = level.player.attrs[3];
                level.player.attrs[4] = level.player.attrs[5];
            }
            // Billing is created once everything it may call back into is set up. state is set to
            // 1 only after loading finishes.
            level.billing = new sdk.pay.sms.Payment(level);
            level.loadProgress += 8;
            Thread.sleep(100L);
            level.state = 1;
            return;
        }
        if (stage == 34)
        {
            if (!Game.soundEnabled)
            {
                level.pendingMusic = 1;
            }
            if (Game.music.current != 1)
            {
                Game.music.stop();
            }
            Game.music.play(1, -1);
            // The map, enemy data and enemy animations are released before script 4 loads. Its
            // setup line can load a new map and spawn enemies.
            level.cellFlags = null;
            level.mapLayers = null;
            level.mapImages = null;
            level.mapData = null;
            level.enemies = null;
            enemyAnimations = null;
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
            level.state = 34;
        }
    }
}

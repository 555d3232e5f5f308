package unnamed;

import app.shop.PurchaseScreen;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * One level's tile map, monsters, items and camera, with monster movement checked against blocking
 * tiles on map layer 0.
 */
public final class Level {

    //////////////////////////
    // VARIABLES            //
    //////////////////////////
    private PurchaseScreen purchaseScreen;
    private String title = "";
    private int cameraX;
    private int cameraY;
    private int screenX;
    private int screenY;
    private byte phase;
    private int offsetX;
    private int offsetY;
    // map size in tiles
    private int height;
    private int width;
    // tile size in pixels
    private int mapWidth;
    private int mapHeight;
    private short[][][] map;
    private byte[][] maps2;
    private int levelIndex;
    private short[][] spawnTable;
    private Item[] effectSprites;
    private boolean[] claimed;
    private byte[] bytes;
    private boolean[] flags2;
    public static Sprite[] sprites;
    public static Sprite itemSprites;
    public static Sprite panelSprite;
    public static Sprite iconSprite;
    private short[] monsterSpawnData;
    private byte[] monsterStates;
    public static Image[] images;
    public static String digitChars2 = "0123456789-";
    private Hero player;
    /**
     * Overlap in pixels found by the last blocking checkCollision; updateMonsters subtracts it
     * from the step.
     */
    private int pendingOffset;
    private Monster[] monsters;
    private Item[] effects;
    private byte messageType;
    /**
     * 1 means no slide; 2 and 3 move y by -2 and +2, 4 and 5 move x by -2 and +2.
     */
    private byte bumpDirection;
    private int[][] monsterStats;
    private short[] flags3;
    private short[][] levelSpawns;
    private short[] itemData;
    private int bgmId;
    private short mapX;
    private short mapY;
    public static int action;
    private static Effect[] effects2;

    //////////////////////////
    // METHOD DECLARATIONS  //
    //////////////////////////
    private void updateMonsters() {
        if (monsters == null) {
            return;
        }
        for (int i = 0; i < monsters.length; i++) {
            // Types below 7 and monsters whose values[4] is 0 are skipped. values[9] == 1 is the
            // moving state, values[8] picks the direction (0 up, 1 down, 2 left, 3 right) and
            // values[7] is the step in pixels.
            if (monsters[i].values[4] != 0 && monsters[i].values[0] >= 7) {
                if (monsters[i].values[9] == 1) {
                    if (monsters[i].values[8] == 0) {
                        if (checkCollision(monsters[i].values[2], monsters[i].values[3] - monsters[i].values[7], monsters[i].frameRect[2], monsters[i].frameRect[3], monsters[i].values[8], 0)) {
                            // The step is shortened by the overlap so the monster ends flush
                            // against the tile instead of a whole step early, then the 2-pixel
                            // slide chosen by checkCollision is applied.
                            monsters[i].values[3] -= monsters[i].values[7] - pendingOffset;
                            if (bumpDirection == 4) {
                                monsters[i].values[2] -= 2;
                            } else if (bumpDirection == 5) {
                                monsters[i].values[2] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].bumped = true;
                        } else {
                            monsters[i].values[3] -= monsters[i].values[7];
                        }
                    } else if (monsters[i].values[8] == 1) {
                        if (checkCollision(monsters[i].values[2], monsters[i].values[3] + monsters[i].values[7], monsters[i].frameRect[2], monsters[i].frameRect[3], monsters[i].values[8], 0)) {
                            monsters[i].values[3] += monsters[i].values[7] - pendingOffset;
                            if (bumpDirection == 4) {
                                monsters[i].values[2] -= 2;
                            } else if (bumpDirection == 5) {
                                monsters[i].values[2] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].bumped = true;
                        } else {
                            monsters[i].values[3] += monsters[i].values[7];
                        }
                    } else if (monsters[i].values[8] == 2) {
                        if (checkCollision(monsters[i].values[2] - monsters[i].values[7], monsters[i].values[3], monsters[i].frameRect[2], monsters[i].frameRect[3], monsters[i].values[8], 0)) {
                            monsters[i].values[2] -= monsters[i].values[7] - pendingOffset;
                            if (bumpDirection == 2) {
                                monsters[i].values[3] -= 2;
                            } else if (bumpDirection == 3) {
                                monsters[i].values[3] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].bumped = true;
                        } else {
                            monsters[i].values[2] -= monsters[i].values[7];
                        }
                    } else if (monsters[i].values[8] == 3) {
                        if (checkCollision(monsters[i].values[2] + monsters[i].values[7], monsters[i].values[3], monsters[i].frameRect[2], monsters[i].frameRect[3], monsters[i].values[8], 0)) {
                            monsters[i].values[2] += monsters[i].values[7] - pendingOffset;
                            if (bumpDirection == 2) {
                                monsters[i].values[3] -= 2;
                            } else if (bumpDirection == 3) {
                                monsters[i].values[3] += 2;
                            }
                            bumpDirection = 1;
                            monsters[i].bumped = true;
                        } else {
                            monsters[i].values[2] += monsters[i].values[7];
                        }
                    }
                    // Cleared after every moving monster so a stale overlap never shortens the
                    // next monster's step.
                    pendingOffset = 0;
                } else if (monsters[i].anim.values[4] == 1) {
                    // In state 4 the monster stays put while values[10] counts down, one per tick
                    // in which anim.values[4] is 1; after that it returns to state 0.
                    if (monsters[i].values[9] == 4 && monsters[i].values[10] > 0) {
                        monsters[i].values[10]--;
                    } else {
                        monsters[i].values[9] = 0;
                        // Frame index is state + direction row * 6, so each direction row holds
                        // six state frames.
                        monsters[i].anim.setFrame(monsters[i].values[9] + monsters[i].animRow(monsters[i].values[8]) * 6, sprites[monsters[i].values[0]]);
                    }
                }
            }
        }
    }

    // spawnData holds triples of (monster type, id, count)
    private void loadSpawns(short[] spawnData) throws IOException {
        // sprites is indexed by monster type, so types must lie in 0..25.
        sprites = new Sprite[26];
        // count is a byte, so the total of all group counts must stay at or below 127 or the array
        // size turns negative.
        byte count = 0;
        for (int i = 0; i < spawnData.length; i += 3) {
            count += spawnData[i + 2];
        }
        monsters = new Monster[count];
        int monsterIndex = 0;
        // Level 0 loads the villager sprite once and points every listed type's slot at it. Ids
        // come from spawnData, and no monsterStats lookup happens.
        if (levelIndex == 0) {
            // every villager shares one sprite
            Sprite sprite = new Sprite();
            loadMonsterSprites(0, sprite);
            for (int group = 0; group < spawnData.length; group += 3) {
                sprites[spawnData[group]] = new Sprite();
                sprites[spawnData[group]] = sprite;
                for (int k = 0; k < spawnData[group + 2]; k++) {
                    monsters[monsterIndex] = new Monster((byte) monsterIndex);
                    monsters[monsterIndex].values[0] = spawnData[group];
                    monsters[monsterIndex].values[1] = spawnData[group + 1];
                    // frameRect comes from the starting frame. Its width and height are the box
                    // used for collision and for the placement offset in loadLevel.
                    monsters[monsterIndex].frameRect = sprites[monsters[monsterIndex].values[0]]
                            .getFrame(sprites[monsters[monsterIndex].values[0]].frameIndex(monsters[monsterIndex].values[9] + monsters[monsterIndex].animRow(monsters[monsterIndex].values[8]) * 6, monsters[monsterIndex].anim.values[2]));
                    // Type 5 starts inactive; all other villagers start active.
                    if (monsters[monsterIndex].values[0] == 5) {
                        monsters[monsterIndex].active = false;
                    } else {
                        monsters[monsterIndex].active = true;
                    }
                    monsterIndex++;
                }
            }
            return;
        }
        for (int group = 0; group < spawnData.length; group += 3) {
            // A type listed in more than one group is loaded again and replaces the earlier sprite
            // in its slot.
            sprites[spawnData[group]] = new Sprite();
            loadMonsterSprites(spawnData[group], sprites[spawnData[group]]);
            for (int k = 0; k < spawnData[group + 2]; k++) {
                monsters[monsterIndex] = new Monster((byte) monsterIndex);
                monsters[monsterIndex].values[0] = spawnData[group];
                // monsterStats rows are indexed by type - 7, so only types 7 and above may appear
                // outside level 0.
                monsters[monsterIndex].values[1] = (byte) monsterStats[monsters[monsterIndex].values[0] - 7][0];
                monsters[monsterIndex].frameRect = sprites[monsters[monsterIndex].values[0]].getFrame(sprites[monsters[monsterIndex].values[0]].frameIndex(monsters[monsterIndex].values[9] + monsters[monsterIndex].animRow(monsters[monsterIndex].values[8]) * 6, monsters[monsterIndex].anim.values[2]));
                monsters[monsterIndex].active = true;
                monsters[monsterIndex].radius = (byte) monsterStats[monsters[monsterIndex].values[0] - 7][5];
                monsters[monsterIndex].hp = (byte) monsterStats[monsters[monsterIndex].values[0] - 7][6];
                monsters[monsterIndex].damage = (byte) monsterStats[monsters[monsterIndex].values[0] - 7][7];
                // random starting direction
                monsters[monsterIndex].values[8] = Game.randomInRange(0, 3);
                monsters[monsterIndex].timer = 0;
                monsters[monsterIndex].bumped = false;
                monsters[monsterIndex].counter = 0;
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
            sprite.load(npDat.readEntry(6, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/villagers.dat")));
        } else if (id == 7 || id == 20) {
            sprite.load(npDat.readEntry(2, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/pig.dat")));
        } else if (id == 8 || id == 21) {
            sprite.load(npDat.readEntry(2, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/pigVariation.dat")));
        } else if (id == 9) {
            sprite.load(npDat.readEntry(4, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 10) {
            sprite.load(npDat.readEntry(4, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 11) {
            sprite.load(npDat.readEntry(4, 2), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 12) {
            sprite.load(npDat.readEntry(4, 3), new DataInputStream(getClass().getResourceAsStream("/res/a/slime.dat")));
        } else if (id == 13 || id == 22) {
            sprite.load(npDat.readEntry(3, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/rabbits.dat")));
        } else if (id == 14 || id == 23) {
            sprite.load(npDat.readEntry(3, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/rabbits.dat")));
        } else if (id == 15 || id == 24) {
            sprite.load(npDat.readEntry(5, 0), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 16 || id == 25) {
            sprite.load(npDat.readEntry(5, 1), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 17) {
            sprite.load(npDat.readEntry(5, 2), new DataInputStream(getClass().getResourceAsStream("/res/a/snake.dat")));
        } else if (id == 18) {
            sprite.load(npDat.readEntry(0, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/dragon1.dat")));
        } else if (id == 19) {
            sprite.load(npDat.readEntry(1, -1), new DataInputStream(getClass().getResourceAsStream("/res/a/dragon2.dat")));
        }
        npDat.close();
    }

    private void createItems(byte count) throws IOException {
        // itemSprites is static and loaded once, then shared across levels and with initPickups.
        if (itemSprites == null) {
            itemSprites = new Sprite();
            itemSprites.load(Image.createImage("/res/searchItem.png"), new DataInputStream(getClass().getResourceAsStream("/res/a/searchItem.dat")));
        }
        effects = new Item[count];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Item();
        }
    }

    private void buildItems() {
        for (int i = 0; i < effects.length; i++) {
            // itemData holds (tileX, tileY, value) triples, and tile coords become world pixels.
            // screenX starts equal to the world position until setCamera subtracts the camera.
            effects[i].screenX = (effects[i].values[1] = itemData[i * 3] * mapWidth);
            effects[i].screenY = (effects[i].values[2] = itemData[i * 3 + 1] * mapHeight);
            effects[i].values[3] = itemData[i * 3 + 2];
            effects[i].values[4] = 0;
        }
    }

    private void initPickups() throws IOException {
        if (itemSprites == null) {
            itemSprites = new Sprite();
            itemSprites.load(Image.createImage("/res/searchItem.png"), new DataInputStream(getClass().getResourceAsStream("/res/a/searchItem.dat")));
        }
        // bytes holds triples like itemData, and flags2 and claimed must have at least
        // bytes.length / 3 entries. Skipped slots stay null, which setCamera tolerates.
        effectSprites = new Item[bytes.length / 3];
        for (int i = 0; i < effectSprites.length; i++) {
            // only pickups that are shown and not yet taken
            if (flags2[i] && !claimed[i]) {
                effectSprites[i] = new Item();
                effectSprites[i].screenX = (effectSprites[i].values[1] = bytes[i * 3] * mapWidth);
                effectSprites[i].screenY = (effectSprites[i].values[2] = bytes[i * 3 + 1] * mapHeight);
                effectSprites[i].values[3] = bytes[i * 3 + 2];
                effectSprites[i].values[4] = 0;
            }
        }
    }

    /**
     * With instant false the camera is centered on the target and clamped to the map, and every
     * entity's screen position is recomputed. With instant true only the camera and mapX/mapY
     * change, against fixed bounds.
     */
    private void setCamera(int targetX, int targetY, boolean instant) {
        if (!instant) {
            // center the 240x320 view on the target, clamped to the map
            cameraX = targetX - 120;
            cameraY = targetY - 160;
            if (cameraX < 0) {
                cameraX = 0;
            } else if (cameraX > width * mapWidth - 240) {
                cameraX = width * mapWidth - 240;
            }
            if (cameraY < 0) {
                cameraY = 0;
            } else if (cameraY > height * mapHeight - 320) {
                cameraY = height * mapHeight - 320;
            }
            offsetX = -cameraX;
            offsetY = -cameraY;
            player.x = player.values[0] - cameraX;
            player.y = player.values[1] - cameraY;
            if (monsters != null) {
                for (int k = 0; k < monsters.length; k++) {
                    monsters[k].screenX = monsters[k].values[2] - cameraX;
                    monsters[k].screenY = monsters[k].values[3] - cameraY;
                }
            }
            if (effects != null) {
                for (int k = 0; k < effects.length; k++) {
                    effects[k].screenX = effects[k].values[1] - cameraX;
                    effects[k].screenY = effects[k].values[2] - cameraY;
                }
            }
            if (effectSprites != null) {
                for (int k = 0; k < effectSprites.length; k++) {
                    if (effectSprites[k] != null) {
                        effectSprites[k].screenX = effectSprites[k].values[1] - cameraX;
                        effectSprites[k].screenY = effectSprites[k].values[2] - cameraY;
                    }
                }
            }
            // effects2 is static and the array itself is read without a null check, so it must be
            // allocated before this call; only its slots may be null.
            for (int k = 0; k < effects2.length; k++) {
                if (effects2[k] != null) {
                    effects2[k].screenX = effects2[k].values[1] - cameraX;
                    effects2[k].screenY = effects2[k].values[2] - cameraY;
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
    private boolean checkCollision(int px, int py, int w, int h, int dir, int flag) {
        int halfW = w / 2;
        int halfH = h / 2;
        if (dir == 0) {
            int left = px - halfW;
            int top = py - halfH;
            int right = px + halfW;
            int row = top / mapHeight;
            if (isBlocked(row, left / mapWidth)) {
                // Overlap depth of the top edge into the blocked row. With 16-pixel tiles and top
                // at 30 after the step, row 1 is hit and the offset is 32 - 30 = 2, so the mover
                // advances speed - 2 and stops flush at 32.
                pendingOffset = (row + 1) * mapHeight - top;
                // A right edge lying exactly on a tile boundary belongs to the column before it;
                // with 16-pixel tiles right = 32 checks column 1, not 2.
                int col = right % mapWidth == 0 ? right / mapWidth - 1 : right / mapWidth;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    // Left corner blocked, right corner free: 5 makes updateMonsters slide the
                    // mover 2 pixels right around the tile.
                    bumpDirection = 5;
                }
                // Tile 4 raises message type 3 only when flag is 1; updateMonsters passes 0, so
                // monsters never set it.
                if (map[0][row][col] == 4 && flag == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                // Only the right corner can still be blocked here, so 4 slides the mover 2 pixels
                // left; if that corner is free too, the value falls back to 1.
                bumpDirection = 4;
                int col = right % mapWidth == 0 ? right / mapWidth - 1 : right / mapWidth;
                if (isBlocked(row, col)) {
                    pendingOffset = (row + 1) * mapHeight - top;
                    if (map[0][row][col] == 4 && flag == 1) {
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
            int row = bottom / mapHeight;
            if (isBlocked(row, left / mapWidth)) {
                // Overlap of the bottom edge into the blocked row: bottom 34 on 16-pixel tiles
                // gives row 2 and 34 - 32 = 2.
                pendingOffset = bottom - row * mapHeight;
                int col = right % mapWidth == 0 ? right / mapWidth - 1 : right / mapWidth;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    bumpDirection = 5;
                }
                if (map[0][row][col] == 4 && flag == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                bumpDirection = 4;
                int col = right % mapWidth == 0 ? right / mapWidth - 1 : right / mapWidth;
                if (isBlocked(row, col)) {
                    pendingOffset = bottom - row * mapHeight;
                    if (map[0][row][col] == 4 && flag == 1) {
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
            int col = left / mapWidth;
            if (isBlocked(top / mapHeight, col)) {
                pendingOffset = (col + 1) * mapWidth - left;
                // Same boundary rule for the bottom edge.
                int row = bottom % mapHeight == 0 ? bottom / mapHeight - 1 : bottom / mapHeight;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    // Top corner blocked, bottom corner free: 3 slides the mover 2 pixels down.
                    bumpDirection = 3;
                }
                if (map[0][row][col] == 4 && flag == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                // Only the bottom corner can still be blocked, so 2 slides the mover 2 pixels up;
                // it falls back to 1 if that corner is free.
                bumpDirection = 2;
                int row = bottom % mapHeight == 0 ? bottom / mapHeight - 1 : bottom / mapHeight;
                if (isBlocked(row, col)) {
                    pendingOffset = (col + 1) * mapWidth - left;
                    if (map[0][row][col] == 4 && flag == 1) {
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
            int col = right / mapWidth;
            if (isBlocked(top / mapHeight, col)) {
                pendingOffset = right - col * mapWidth;
                int row = bottom % mapHeight == 0 ? bottom / mapHeight - 1 : bottom / mapHeight;
                if (isBlocked(row, col)) {
                    bumpDirection = 1;
                } else {
                    bumpDirection = 3;
                }
                if (map[0][row][col] == 4 && flag == 1) {
                    messageType = 3;
                }
                return true;
            } else {
                bumpDirection = 2;
                int row = bottom % mapHeight == 0 ? bottom / mapHeight - 1 : bottom / mapHeight;
                if (isBlocked(row, col)) {
                    pendingOffset = right - col * mapWidth;
                    if (map[0][row][col] == 4 && flag == 1) {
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
        if (map[0][row][col] != 1 && map[0][row][col] != 2 && map[0][row][col] != 4 && map[0][row][col] != 3 && map[0][row][col] != 5) {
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
            // the side the player faces (values[13]: 0 above, 1 below, 2 left, 3 right).
            if (monsters[i].values[4] != 0 && circlesIntersect(player.values[0], player.values[1], player.bounds[2] / 2, monsters[i].values[2], monsters[i].values[3], monsters[i].radius) && (player.values[13]
                    == 0 && monsters[i].values[3] < player.values[1] || player.values[13] == 1 && monsters[i].values[3] > player.values[1]
                    || player.values[13] == 2 && monsters[i].values[2] < player.values[0] || player.values[13] == 3 && monsters[i].values[2] > player.values[0])) {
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
        levelIndex = id;
        // Tiles are loaded first so the overrides below apply to the fresh map.
        loadTiles(levelIndex);
        if (flags3 != null) {
            if (levelIndex < this.maps2.length) {
                // maps2[levelIndex] holds (col, row, flag number) triples, with flag numbers
                // 1-based into flags3. Entries with flag 0 or a negative col are skipped, and a
                // flag still at 0 turns that tile into blocking tile 5.
                for (int k = 0; k < this.maps2[levelIndex].length; k += 3) {
                    if (this.maps2[levelIndex][k + 2] != 0 && this.maps2[levelIndex][k] >= 0) {
                        if (flags3[this.maps2[levelIndex][k + 2] - 1] == 0) {
                            map[0][this.maps2[levelIndex][k + 1]][this.maps2[levelIndex][k]] = 5;
                        }
                    }
                }
            }
        }
        if (levelIndex == 0) {
            loadSpawns(monsterSpawnData);
            // saved direction, state and position of each monster
            for (int k = 0; k < monsterStates.length; k += 6) {
                monsters[k / 6].values[8] = monsterStates[k];
                monsters[k / 6].values[9] = monsterStates[k + 1];
                // Position is tile * tile size + pixel offset: tile 3 with offset 4 and 16-pixel
                // tiles gives 52. monsterStates must not hold more than 6 bytes per monster.
                monsters[k / 6].values[2] = monsterStates[k + 2] * mapWidth + monsterStates[k + 4];
                monsters[k / 6].values[3] = monsterStates[k + 3] * mapHeight + monsterStates[k + 5];
            }
            if (player != null) {
                player.values[2] = player.values[3];
                player.values[4] = player.values[5];
            }
            // bgmId is set only when Game.loaded is false. The current track is stopped only if it
            // differs, then track 1 is played.
            if (!Game.loaded) {
                bgmId = 1;
            }
            if (Game.animator.current != 1) {
                Game.animator.stop();
            }
            Game.animator.play(1, -1);
        } else {
            // Levels below maps2.length take levelSpawns[levelIndex - 1]; later levels index
            // spawnTable from 0.
            if (levelIndex < this.maps2.length) {
                loadSpawns(levelSpawns[levelIndex - 1]);
            } else {
                loadSpawns(spawnTable[levelIndex - this.maps2.length]);
            }
            // place each monster on a random free tile, retrying until it fits
            int i = 0;
            // The retry has no limit, so the level must offer at least one tile in range whose
            // code is neither 1 nor 6. Other codes are accepted even though some of them block.
            while (i < monsters.length) {
                while (true) {
                    boolean placed = false;
                    int tileX = Game.randomInRange(2, width - 3);
                    int tileY = Game.randomInRange(2, height - 3);
                    if (map[0][tileY][tileX] != 1 && map[0][tileY][tileX] != 6) {
                        // Tile origin plus half the frame gives the box center that checkCollision
                        // expects: tile 5 with 16-pixel tiles and a 20-pixel frame gives 90.
                        int px = mapWidth * tileX + monsters[i].frameRect[2] / 2;
                        int py = mapHeight * tileY + monsters[i].frameRect[3] / 2;
                        for (int other = 0; other < monsters.length; other++) {
                            // The first monster takes the first acceptable tile without comparing
                            // against others.
                            if (i == 0) {
                                placed = true;
                                monsters[i].values[2] = px;
                                monsters[i].screenX = px;
                                monsters[i].values[3] = py;
                                monsters[i].screenY = py;
                                break;
                            }
                            if (other == i || monsters[other].values[2] == px || monsters[other].values[3] == py) {
                                continue;
                            }
                            placed = true;
                            monsters[i].values[2] = px;
                            monsters[i].screenX = px;
                            monsters[i].values[3] = py;
                            monsters[i].screenY = py;
                            break;
                        }
                        if (placed) {
                            monsters[i].values[8] = Game.randomInRange(0, 3);
                            monsters[i].values[9] = 0;
                            // Step and values[4] come from monsterStats here; values[4] must be
                            // non-zero for updateMonsters and isMonsterNear to consider the
                            // monster.
                            monsters[i].values[7] = monsterStats[monsters[i].values[0] - 7][8];
                            monsters[i].values[4] = monsterStats[monsters[i].values[0] - 7][1];
                            monsters[i].values[5] = monsterStats[monsters[i].values[0] - 7][2];
                            monsters[i].values[6] = monsterStats[monsters[i].values[0] - 7][3];
                            monsters[i].values[11] = monsterStats[monsters[i].values[0] - 7][4];
                            monsters[i].active = true;
                            i++;
                            break;
                        }
                    }
                }
            }
            // background music depends on the level range
            if (levelIndex <= 6) {
                if (!Game.loaded) {
                    bgmId = 2;
                }
                if (Game.animator.current != 2) {
                    Game.animator.stop();
                }
                Game.animator.play(2, -1);
            } else if (levelIndex <= 12) {
                if (!Game.loaded) {
                    bgmId = 3;
                }
                if (Game.animator.current != 3) {
                    Game.animator.stop();
                }
                Game.animator.play(3, -1);
            } else if (levelIndex <= 16) {
                if (!Game.loaded) {
                    bgmId = 4;
                }
                if (Game.animator.current != 4) {
                    Game.animator.stop();
                }
                Game.animator.play(4, -1);
            } else if (levelIndex <= 20) {
                if (!Game.loaded) {
                    bgmId = 5;
                }
                if (Game.animator.current != 5) {
                    Game.animator.stop();
                }
                Game.animator.play(5, -1);
            } else {
                if (!Game.loaded) {
                    bgmId = 6;
                }
                if (Game.animator.current != 6) {
                    Game.animator.stop();
                }
                Game.animator.play(6, -1);
            }
        }
        // Runs after both the level 0 and the other-level setup.
        if (monsters != null) {
            for (int k = 0; k < monsters.length; k++) {
                monsters[k].refresh();
            }
        }
    }
}

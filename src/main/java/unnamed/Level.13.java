package unnamed;

import engine.core.base.Controller;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Level holds the stage drop rules, projectile movement and hit checks, and builds the wrapped
 * description text for weapons, armor, items, recipes and gifts from the int tables.
 */
public final class Level {
    private Controller controller;
    private String text = "";
    private int screen;
    private int offsetX;
    private int offsetY;
    private int frameCount;
    private int tickCount;
    private byte[][] stages;
    private int stageIndex;
    private boolean[] rewardGiven;
    private String rewardName;
    public static Animation[] animations;
    public static Animation heroAnimation;
    public static Animation effectAnimation;
    public static Image[] images;
    public static String damageDigits = "0123456789-";
    public static String healDigits = "0123456789+";
    public static String bonusText = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
    private Player player;
    private Actor[] actors;
    private byte noticeType;
    private String noticeText;
    private byte page;
    private Vector itemLevels;
    private byte sellCursor;
    private byte slot;
    private boolean fromBag;
    private byte cursor;
    private int scrollOffset;
    private byte shopMode;
    private boolean selling;
    private int[][] potionTable;
    private int[][] materialTable;
    private int[][] miscTable;
    private int[][] armorTable;
    private int[][] weaponTable;
    private int[][] setTable;
    private int[][] armorRecipes;
    private int[][] weaponRecipes;
    private int[][] skillLists;
    private int[][] skillTable;
    private int[][] giftTable;
    private String[] strings;
    private short[][] dropTable;
    private String leftLabel;
    private String rightLabel;
    public static int dialogState;
    /**
     * Projectiles are static, so every Level instance shares the same slots.
     */
    private static Projectile[] projectiles;

    private boolean tryDrop(int dropIndex) {
        // The roll is in the range 1 to 100 inclusive.
        int roll = Util.random(1, 100);
        if (stageIndex < stages.length) {
            // pairs of (chance threshold, item id)
            short[] drops = dropTable[dropIndex];
            for (int k = 0; k < drops.length; k += 2) {
                // The first pair whose threshold is at least the roll wins, so thresholds must be
                // listed in ascending order to act as cumulative chances. With pairs (30, a) and
                // (60, b), a roll of 45 gives b, and a roll above 60 gives nothing.
                if (roll <= drops[k]) {
                    // Drop ids start at 100, so id - 100 is the materialTable row.
                    addItem(drops[k + 1], 1, strings[materialTable[drops[k + 1] - 100][0]]);
                    // If a type 2 notice is already showing, its text is kept and the new drop is
                    // not announced.
                    if (noticeType != 2) {
                        noticeType = 2;
                        noticeText = new StringBuffer().append("\u83b7\u5f97 ").append(strings[materialTable[drops[k + 1] - 100][0]]).toString();
                    }
                    return true;
                }
            }
        } else {
            // Past the last stage the roll is ignored. stageIndex equal to stages.length, +1 or +2
            // each grant one fixed reward, and any higher index grants nothing.
            if (stageIndex == stages.length) {
                dialogState = 10;
                leftLabel = "\u786e\u5b9a";
                rightLabel = null;
                rewardName = strings[weaponTable[32][0]];
                // Each entry in player.items is three elements: the item id, a value from the
                // item's table row, and 0.
                player.items.addElement(String.valueOf(32));
                player.items.addElement(String.valueOf(weaponTable[32][5]));
                player.items.addElement(String.valueOf(0));
                rewardGiven[0] = true;
                return true;
            }
            if (stageIndex == stages.length + 1) {
                dialogState = 10;
                leftLabel = "\u786e\u5b9a";
                rightLabel = null;
                rewardName = "\u6b66\u58eb\u5957\u88c5";
                // Armor ids 130 to 132 map to armorTable rows 30 to 32, and their second element
                // comes from column 4 instead of the weapon column 5.
                player.items.addElement(String.valueOf(130));
                player.items.addElement(String.valueOf(armorTable[30][4]));
                player.items.addElement(String.valueOf(0));
                player.items.addElement(String.valueOf(131));
                player.items.addElement(String.valueOf(armorTable[31][4]));
                player.items.addElement(String.valueOf(0));
                player.items.addElement(String.valueOf(132));
                player.items.addElement(String.valueOf(armorTable[32][4]));
                player.items.addElement(String.valueOf(0));
                rewardGiven[1] = true;
                return true;
            }
            if (stageIndex == stages.length + 2) {
                dialogState = 10;
                leftLabel = "\u786e\u5b9a";
                rightLabel = null;
                rewardName = strings[weaponTable[34][0]];
                player.items.addElement(String.valueOf(34));
                player.items.addElement(String.valueOf(weaponTable[34][5]));
                player.items.addElement(String.valueOf(0));
                rewardGiven[2] = true;
                return true;
            }
        }
        return false;
    }

    private void updateProjectiles() {
        for (int index = 0; index < projectiles.length; index++) {
            if (projectiles[index] != null && projectiles[index].active) {
                int current = index;
                Level level = this;
                int target = 0;
                int hit;
                while (true) {
                    if (target >= level.actors.length) {
                        hit = 0;
                        break;
                    }
                    // An actor can only be hit while attrs[4] is above zero and both bounds arrays
                    // exist. The projectile's centre comes from attrs[1]/attrs[2], but the actor's
                    // comes from attrs[2]/attrs[3]. Each radius is half of bounds[3].
                    if (level.actors[target].attrs[4] > 0 && projectiles[current].bounds != null && level.actors[target].bounds != null && collides(projectiles[current].attrs[1], projectiles[current].attrs[2],
                            projectiles[current].bounds[3] / 2, level.actors[target].attrs[2], level.actors[target].attrs[3], level.actors[target].bounds[3] / 2)) {
                        hit = 1;
                        break;
                    }
                    target++;
                }
                // A hit only clears active, so the slot stays filled. Because inactive projectiles
                // are skipped, a projectile that hit never counts down or moves again.
                if (hit != 0) {
                    projectiles[index].active = false;
                    projectiles[index].effect.start(projectiles[index].attrs[8], effectAnimation);
                    projectiles[index].hitFrame = effectAnimation.frameAt(effectAnimation.indexOf(projectiles[index].attrs[8], projectiles[index].effect.attrs[2]));
                } else {
                    // move by speed along the direction: 0 up, 1 down, 2 left, 3 right
                    if (projectiles[index].attrs[5] == 0) {
                        projectiles[index].attrs[2] -= projectiles[index].attrs[3];
                    } else if (projectiles[index].attrs[5] == 1) {
                        projectiles[index].attrs[2] += projectiles[index].attrs[3];
                    } else if (projectiles[index].attrs[5] == 2) {
                        projectiles[index].attrs[1] -= projectiles[index].attrs[3];
                    } else if (projectiles[index].attrs[5] == 3) {
                        projectiles[index].attrs[1] += projectiles[index].attrs[3];
                    }
                    // The lifetime in attrs[4] drops by one on every tick without a hit, even when
                    // the direction is not 0 to 3 and nothing moves. The slot is freed only when
                    // the count reaches exactly zero.
                    projectiles[index].attrs[4]--;
                    if (projectiles[index].attrs[4] == 0) {
                        projectiles[index] = null;
                    }
                }
            }
        }
    }

    private int resolveHit(Actor actor, Projectile projectile) {
        if (projectile == null) {
            if (actor.attrs[9] != 4) {
                // Only a missing projectile records the tile under the actor into attrs[8]. The
                // attrs[6] == -1 case below returns the same codes without touching the tile.
                actor.attrs[8] = tileAt(actor.attrs[2], actor.attrs[3]);
                return 3;
            }
            return 4;
        }
        if (projectile.attrs[6] == -1) {
            if (actor.attrs[9] != 4) {
                return 3;
            }
            return 4;
        }
        actor.attrs[10] = projectile.attrs[7];
        // The result is attrs[6] + 4, so attrs[6] = 0 returns 4, the same value as the attrs[9] ==
        // 4 case above. attrs[7] is copied into the actor before returning.
        return projectile.attrs[6] + 4;
    }

    private boolean isNormalMap() {
        // The result is false for map ids 2 to 14 and 48 to 51, and true for every other value.
        if (player.state[14] != 2 && player.state[14] != 3 && player.state[14] != 4 && player.state[14] != 5 && player.state[14] != 6 && player.state[14] != 7
                && player.state[14] != 8 && player.state[14] != 9 && player.state[14] != 10 && player.state[14] != 11 && player.state[14] != 12
                && player.state[14] != 13 && player.state[14] != 14 && player.state[14] != 48 && player.state[14] != 49 && player.state[14] != 50
                && player.state[14] != 51) {
            return true;
        }
        return false;
    }

    private Vector describeItem(int gearId, int gearWidth, int itemId, int itemWidth, int recipeId, int recipeWidth,
            int extraId, int extraWidth, int moreId, int moreWidth) {
        String s = "";
        int width = 0;
        if (gearId > -1) {
            // Ids below 100 index weaponTable directly and ids from 100 index armorTable at id -
            // 100. The gear branch wins over item and recipe ids, and if every id is -1 the text
            // is empty and the width is 0.
            if (gearId < 100) {
                String head;
                if (screen == 4) {
                    if (fromBag) {
                        // Bag entries sit four to a page, so the level string is read at page * 4
                        // + cursor. For example, page 2 with cursor 1 reads element 9.
                        head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a")
                                .append(weaponTable[gearId][3] + upgradeBonus(Integer.parseInt(itemLevels.elementAt((page << 2) + cursor).toString())))
                                .append(" - ")
                                .append(weaponTable[gearId][4] + upgradeBonus(Integer.parseInt(itemLevels.elementAt((page << 2) + cursor).toString())))
                                .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable[gearId][5]).append("\n")
                                .toString();
                    } else {
                        head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a")
                                .append(weaponTable[gearId][3] + upgradeBonus(player.upgrades[slot])).append(" - ").append(weaponTable[gearId][4] + upgradeBonus(player.upgrades[slot]))
                                .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable[gearId][5]).append("\n")
                                .toString();
                    }
                } else if (screen == 21) {
                    String price;
                    // At this screen, weapons from id 32 up show a fixed text in place of a price.
                    if (gearId >= 32) {
                        price = "\u65e0\u6cd5\u51fa\u552e\n";
                    } else {
                        // Sale price is half of column 2, rounded down by integer division. For
                        // example, 75 becomes 37.
                        price = new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(weaponTable[gearId][2] / 2)
                                .append("\u91d1\u5e01\n").toString();
                    }
                    head = new StringBuffer().append(price).append("\u653b\u51fb\u529b\uff1a")
                            .append(weaponTable[gearId][3] + upgradeBonus(Integer.parseInt(itemLevels.elementAt((page << 2) + sellCursor).toString())))
                            .append(" - ")
                            .append(weaponTable[gearId][4] + upgradeBonus(Integer.parseInt(itemLevels.elementAt((page << 2) + sellCursor).toString())))
                            .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable[gearId][5]).append("\n")
                            .toString();
                } else {
                    head = new StringBuffer().append(s).append("\u653b\u51fb\u529b\uff1a").append(weaponTable[gearId][3]).append(" - ")
                            .append(weaponTable[gearId][4]).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable[gearId][5])
                            .append("\n").toString();
                }
                s = new StringBuffer().append(head).append("\u653b\u51fb\u901f\u5ea6\uff1a").append(speedName(weaponTable[gearId][9]))
                        .append("\n").append("\u6280\u80fd\uff1a").append("\n").toString();
                if (weaponTable[gearId][8] > -1) {
                    for (int k = 0; k < skillLists[weaponTable[gearId][8]].length; k++) {
                        String line = new StringBuffer().append(s).append(strings[skillTable[skillLists[weaponTable[gearId][8]][k]][0]]).append("\n")
                                .toString();
                        s = new StringBuffer().append(line).append(strings[skillTable[skillLists[weaponTable[gearId][8]][k]][1]]).toString();
                        // Each skill adds its name line and then its description. A newline goes
                        // between entries, but none after the last one.
                        if (k < skillLists[weaponTable[gearId][8]].length - 1) {
                            s = new StringBuffer().append(s).append("\n").toString();
                        }
                    }
                } else {
                    s = new StringBuffer().append(s).append("\u65e0").toString();
                }
            } else {
                gearId -= 100;
                if (screen == 4) {
                    if (fromBag) {
                        s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a")
                                .append(armorTable[gearId][3] + upgradeBonus(player.upgrades[slot])).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a")
                                .append(armorTable[gearId][4]).append("\n").append(strings[setTable[armorTable[gearId][8]][0]])
                                .append("\u6280\u80fd\uff1a").append("\n").toString();
                    } else {
                        s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a")
                                .append(armorTable[gearId][3] + upgradeBonus(player.upgrades[slot])).append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a")
                                .append(armorTable[gearId][4]).append("\n").append(strings[setTable[armorTable[gearId][8]][0]])
                                .append("\u6280\u80fd\uff1a").append("\n").toString();
                    }
                } else if (screen == 21) {
                    String price = new StringBuffer().append("\u51fa\u552e\u4ef7\u683c\uff1a").append(armorTable[gearId][2] / 2)
                            .append("\u91d1\u5e01\n").toString();
                    s = new StringBuffer().append(price).append("\u9632\u5fa1\u529b\uff1a").append(armorTable[gearId][3] + upgradeBonus(player.upgrades[slot]))
                            .append("\n").append("\u9700\u8981\u7b49\u7ea7\uff1a").append(armorTable[gearId][4]).append("\n")
                            .append(strings[setTable[armorTable[gearId][8]][0]]).append("\u6280\u80fd\uff1a").append("\n").toString();
                } else {
                    s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b\uff1a").append(armorTable[gearId][3]).append("\n")
                            .append("\u9700\u8981\u7b49\u7ea7\uff1a").append(armorTable[gearId][4]).append("\n")
                            .append(strings[setTable[armorTable[gearId][8]][0]]).append("\u6280\u80fd\uff1a").append("\n").toString();
                }
                if (setTable[armorTable[gearId][8]][1] != 0) {
                    String bonus = new StringBuffer().append("").append(setTable[armorTable[gearId][8]][1]).toString();
                    // A positive bonus gets an explicit plus sign, and a negative one prints with
                    // its own minus.
                    if (setTable[armorTable[gearId][8]][1] > 0) {
                        bonus = new StringBuffer().append("+").append(setTable[armorTable[gearId][8]][1]).toString();
                    }
                    s = new StringBuffer().append(s).append("\u9632\u5fa1\u529b").append(bonus).append("\n").toString();
                }
                if (setTable[armorTable[gearId][8]][2] != 0) {
                    String bonus = new StringBuffer().append("").append(setTable[armorTable[gearId][8]][2]).toString();
                    if (setTable[armorTable[gearId][8]][2] > 0) {
                        bonus = new StringBuffer().append("+").append(setTable[armorTable[gearId][8]][2]).toString();
                    }
                    s = new StringBuffer().append(s).append("\u653b\u51fb\u529b").append(bonus).append("\n").toString();
                }
                if (setTable[armorTable[gearId][8]][3] > -1) {
                    for (int k = 0; k < skillLists[setTable[armorTable[gearId][8]][3]].length; k++) {
                        String line = new StringBuffer().append(s).append(strings[skillTable[skillLists[setTable[armorTable[gearId][8]][3]][k]][0]])
                                .append("\n").toString();
                        s = new StringBuffer().append(line).append(strings[skillTable[skillLists[setTable[armorTable[gearId][8]][3]][k]][1]]).toString();
                        if (k < skillLists[setTable[armorTable[gearId][8]][3]].length - 1) {
                            s = new StringBuffer().append(s).append("\n").toString();
                        }
                    }
                } else if (setTable[armorTable[gearId][8]][1] == 0 && setTable[armorTable[gearId][8]][2] == 0) {
                    s = new StringBuffer().append(s).append("\u65e0").toString();
                }
            }
            width = gearWidth;
        } else if (itemId > -1) {
            if (shopMode == 1 || screen == 22 && selling) {
                String label = "\u51fa\u552e\u4ef7\u683c\uff1a";
                String price;
                if (itemId < 100) {
                    // Potion and misc sale prices are halved but never shown below 1, so a cost of
                    // 1 still shows 1. Material prices use column 2 without halving.
                    price = new StringBuffer().append(label).append(potionTable[itemId][2] / 2 == 0 ? 1 : potionTable[itemId][2] / 2).toString();
                } else {
                    StringBuffer buffer;
                    int amount;
                    if (itemId < 200) {
                        buffer = new StringBuffer().append(label);
                        amount = materialTable[itemId - 100][2];
                    } else {
                        buffer = new StringBuffer().append(label);
                        amount = miscTable[itemId - 200][2] / 2 == 0 ? 1 : miscTable[itemId - 200][2] / 2;
                    }
                    price = buffer.append(amount).toString();
                }
                s = new StringBuffer().append(price).append("\u91d1\u5e01\n").toString();
            }
            if (itemId < 100) {
                s = new StringBuffer().append(s).append(strings[potionTable[itemId][3]]).toString();
            } else if (itemId < 200) {
                itemId -= 100;
                s = new StringBuffer().append(s).append(strings[materialTable[itemId][3]]).toString();
            } else {
                itemId -= 200;
                s = new StringBuffer().append(s).append(strings[miscTable[itemId][3]]).toString();
            }
            width = itemWidth;
        } else if (recipeId > -1) {
            String head = new StringBuffer().append(s).append("\u9700\u8981").toString();
            if (recipeId < 100) {
                s = new StringBuffer().append(head)
                        .append(weaponRecipes[recipeId][1] == 0 ? ""
                        : new StringBuffer().append(weaponRecipes[recipeId][1]).append("\u91d1\u5e01").toString()).toString();
                // pairs of (material id, count) follow the gold cost
                for (int k = 2; k < weaponRecipes[recipeId].length - 1; k += 2) {
                    // A separator is needed unless the string is still the bare prefix. That
                    // happens only before the first material when the gold cost was 0 and
                    // therefore omitted.
                    if (!s.equals("\u9700\u8981")) {
                        s = new StringBuffer().append(s).append("\uff0c").toString();
                    }
                    s = new StringBuffer().append(s).append(strings[materialTable[weaponRecipes[recipeId][k]][0]]).append("X").append(weaponRecipes[recipeId][k + 1])
                            .toString();
                }
            } else {
                recipeId -= 100;
                s = new StringBuffer().append(head)
                        .append(armorRecipes[recipeId][1] == 0 ? ""
                        : new StringBuffer().append(armorRecipes[recipeId][1]).append("\u91d1\u5e01").toString()).toString();
                for (int k = 2; k < armorRecipes[recipeId].length - 1; k += 2) {
                    if (!s.equals("\u9700\u8981")) {
                        s = new StringBuffer().append(s).append("\uff0c").toString();
                    }
                    s = new StringBuffer().append(s).append(strings[materialTable[armorRecipes[recipeId][k]][0]]).append("X").append(armorRecipes[recipeId][k + 1])
                            .toString();
                }
            }
            width = recipeWidth;
        }
        // The scroll position resets every time a new description is built.
        scrollOffset = 0;
        return Util.wrapText(s, width, GameCanvas.font);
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

    private Vector giftInfo(int giftId, int width) {
        Object unusedObject = null;
        String s;
        // Gifts 9 to 11 describe a weapon through giftTable column 5, and gifts 12 to 15 describe
        // an armor set through column 6. Any other id shows only the string at column 1.
        if (giftId != 9 && giftId != 10 && giftId != 11) {
            if (giftId == 12 || giftId == 13 || giftId == 14 || giftId == 15) {
                String title;
                if (giftId == 13) {
                    title = new StringBuffer().append(strings[setTable[giftTable[giftId][6]][0]]).append("\u5957\u88c5\n").toString();
                } else if (giftId == 15) {
                    title = new StringBuffer().append("\u6700\u5f3a\uff01").append(strings[setTable[giftTable[giftId][6]][0]]).append("\n")
                            .toString();
                } else {
                    title = new StringBuffer().append(strings[setTable[giftTable[giftId][6]][0]]).append("\n").toString();
                }
                String parts = new StringBuffer().append(title).append("\uff08\u5934\u76d4+\u94e0\u7532+\u62a4\u817f\uff09\n")
                        .toString();
                // first armor piece of the set; the next two pieces follow it
                int first = 0;
                for (int k = 0; k < armorTable.length; k++) {
                    if (armorTable[k][8] == giftTable[giftId][6]) {
                        first = k;
                        break;
                    }
                }
                String defense = new StringBuffer().append(parts).append("\u9632\u5fa1\u529b\uff1a").append(armorTable[first][3])
                        .append("+").append(armorTable[first + 1][3]).append("+").append(armorTable[first + 2][3]).append("\n").toString();
                s = new StringBuffer().append(defense).append("\u9700\u8981\u7b49\u7ea7\uff1a").append(armorTable[first][4]).append("/")
                        .append(armorTable[first + 1][4]).append("/").append(armorTable[first + 2][4]).append("\n")
                        .append("\u6280\u80fd\uff1a").append("\n").toString();
                // The set's skill list is indexed without a -1 check, so gifted sets need column 3
                // of setTable to be 0 or more.
                for (int k = 0; k < skillLists[setTable[armorTable[first][8]][3]].length; k++) {
                    String line = new StringBuffer().append(s).append(strings[skillTable[skillLists[setTable[armorTable[first][8]][3]][k]][0]]).append("\n")
                            .toString();
                    s = new StringBuffer().append(line).append(strings[skillTable[skillLists[setTable[armorTable[first][8]][3]][k]][1]]).toString();
                    if (k < skillLists[setTable[armorTable[first][8]][3]].length - 1) {
                        s = new StringBuffer().append(s).append("\n").toString();
                    }
                }
            } else {
                s = strings[giftTable[giftId][1]];
            }
        } else {
            String title = new StringBuffer().append("\u7279\u6b8a\u6b66\u5668\uff1a").append(strings[weaponTable[giftTable[giftId][5]][0]])
                    .append("\uff01\n").toString();
            String description = new StringBuffer().append(title).append(strings[giftTable[giftId][1]]).append("\n").toString();
            String attack = new StringBuffer().append(description).append("\u653b\u51fb\u529b\uff1a").append(weaponTable[giftTable[giftId][5]][3])
                    .append(" - ").append(weaponTable[giftTable[giftId][5]][4]).append("\n").toString();
            String level = new StringBuffer().append(attack).append("\u9700\u8981\u7b49\u7ea7\uff1a").append(weaponTable[giftTable[giftId][5]][5])
                    .append("\n").toString();
            s = new StringBuffer().append(level).append("\u653b\u51fb\u901f\u5ea6\uff1a").append(speedName(weaponTable[giftTable[giftId][5]][9]))
                    .append("\n").append("\u6280\u80fd\uff1a").append("\n").toString();
            // Unlike describeItem, the weapon's skill list column is not checked for -1, so a gift
            // weapon needs one.
            for (int k = 0; k < skillLists[weaponTable[giftTable[giftId][5]][8]].length; k++) {
                String line = new StringBuffer().append(s).append(strings[skillTable[skillLists[weaponTable[giftTable[giftId][5]][8]][k]][0]]).append("\n")
                        .toString();
                s = new StringBuffer().append(line).append(strings[skillTable[skillLists[weaponTable[giftTable[giftId][5]][8]][k]][1]]).toString();
                if (k < skillLists[weaponTable[giftTable[giftId][5]][8]].length - 1) {
                    s = new StringBuffer().append(s).append("\n").toString();
                }
            }
        }
        return Util.wrapText(s, width, GameCanvas.font);
    }

    private int itemSpeed(int index) {
        // The element must hold a numeric weapon id, or parseInt throws. Column 9 is the speed
        // code that speedName turns into a label.
        return weaponTable[Integer.parseInt(player.items.elementAt(index).toString())][9];
    }
}

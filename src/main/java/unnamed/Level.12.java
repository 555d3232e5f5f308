package unnamed;

import app.shop.PurchaseScreen;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Level state plus the combat rules between the player, monsters and effects. Inventory, equipment
 * and effect lists are Vectors of Strings, so every count and id is parsed back with
 * Integer.parseInt.
 */
public final class Level {

    private PurchaseScreen purchaseScreen;
    private String statusText = "";
    private int mode2;
    private int subState;
    private int scrollOffset;
    private int selectedRow;
    private int selectedColumn;
    private int pageIndex;
    private byte menuCursor;
    private byte menuPage;
    private String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355",
            "\u9000\u51fa\u6e38\u620f"};
    private byte settingCursor;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int frameCounter;
    private int animTick;
    private boolean[] unlockedFlags;
    private short[][][] mapLayers;
    private Image[] tileImages;
    private int[] tileIndices;
    private byte[][] collisionMap;
    private byte[][] eventMap;
    private int eventCount;
    private byte[] eventFlags;
    private short[][] npcData;
    private Actor[] actors;
    private boolean[] chestOpened;
    public static Animation[] animations;
    public static Animation currentAnimation;
    public static String minusDigits = "0123456789-";
    public static String plusDigits = "0123456789+";
    public static String rageUpgradeText = "\u5f3a\u6012\u7206\u51fb\u5347\u7ea7";
    private Player player;
    private Monster[] monsters;
    private byte messageType;
    private String message;
    private int defeatCount;
    private Vector activeEffects;
    private Vector buyList;
    private Vector rewardMultipliers;
    private int[][] cooldownTable;
    private int costAmount;
    private boolean buyMode;
    private int equipIndex;
    private int maxBonus;
    private int[][] itemShopData;
    private int[][] weaponTable;
    private int[][] armorTable;
    private int[][] effectTable;
    private int[][] equipTable;
    private int[][] weaponTable2;
    private int[][] bulletTable;
    private int[][] itemDropTable;
    private String[] itemNames;
    private short[] questData;
    private short[] bossIds;
    public static int action;
    private static Effect[] effects2;
    private int pendingSkillId;
    private boolean hasRareDrop;
    private short[][] scriptCode;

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
                if(maxBonus > equipIndex)
                    maxBonus -= 2;
                shiftSelection(k);
            }
        } else
        {
            // Re-adds the 1000 offset. A count of 7 with j = 3 is stored as "1004".
            vector.setElementAt(String.valueOf(l - j + 1000), k + 1);
        }
    }

    // the inventory holds id/count pairs, counts offset by 1000
    private void addItem(int i, int j, String s)
    {
        if(player.inventory.contains(String.valueOf(i)))
        {
            int k = player.inventory.indexOf(String.valueOf(i));
            int l = Integer.parseInt((player.inventory.elementAt(k + 1)).toString());
            if(l == 99)
            {
                messageType = 2;
                message = s != null ? new StringBuffer().append(s).append("\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01").toString() : "\u8BE5\u9053\u5177\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01";
                return;
            }
            // Clamps at 99. A stored 1095 plus j = 7 gives 102, so 1099 is written and the limit
            // message is still shown.
            if((l + j) - 1000 > 99)
            {
                messageType = 2;
                message = s != null ? new StringBuffer().append(s).append("\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01").toString() : "\u8BE5\u9053\u5177\u6301\u6709\u5DF2\u5230\u4E0A\u9650\uFF01";
                player.inventory.setElementAt(String.valueOf(1099), k + 1);
            } else
            {
                player.inventory.setElementAt(String.valueOf(l + j), k + 1);
            }
        } else
        if(player.inventory.size() < (player.stats[17] * 5 << 1))
        {
            // The id must come first. Every lookup reads the count at indexOf(id) + 1.
            player.inventory.addElement(String.valueOf(i));
            player.inventory.addElement(String.valueOf(j + 1000));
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
    private int getPairBonus(int i, int j)
    {
        for(int k = 0; k < effectTable.length; k++)
            if(effectTable[k][0] == i && effectTable[k][1] == j)
                return effectTable[k][2];

        for(int l = 0; l < effectTable.length; l++)
            if(effectTable[l][0] == j && effectTable[l][1] == i)
                return effectTable[l][2];

        return -1;
    }

    /**
     * ai[1] is a cost checked against stats[16]. From index 2, ai holds pairs of item number
     * (stored with +100) and required count. For {x, 50, 3, 2}, stats[16] must be at least 50 and
     * id "103" must be held with a count of at least 2. Nothing is deducted; costAmount is set
     * only on success.
     */
    private boolean checkRequirements(int ai[])
    {
        if(ai[1] > player.stats[16])
            return false;
        for(int i = 2; i < ai.length; i += 2)
        {
            if(!player.inventory.contains(String.valueOf(100 + ai[i])))
                return false;
            for(int j = 0; j < player.inventory.size(); j += 2)
                if((player.inventory.elementAt(j)).toString().equals(String.valueOf(100 + ai[i])) && Integer.parseInt((player.inventory.elementAt(j + 1)).toString()) - 1000 < ai[i + 1])
                    return false;

        }

        costAmount = ai[1];
        return true;
    }

    /**
     * Equipment records are three elements long. This reads the third field of the record that
     * starts at i.
     */
    private int getRecordValue(int i)
    {
        return Integer.parseInt((player.equipment.elementAt(i + 2)).toString());
    }

    private int getOwnedCount(int i)
    {
        // In buy mode the same item number is looked up 200 higher in the inventory.
        if(buyMode)
            i += 200;
        if(player.inventory.contains(String.valueOf(i)))
        {
            int j = player.inventory.indexOf(String.valueOf(i));
            return Integer.parseInt((player.inventory.elementAt(j + 1)).toString()) - 1000;
        } else
        {
            return 0;
        }
    }

    private int countEntries(int i)
    {
        int j = 0;
        for(int k = 0; k < player.equipment.size(); k += 3)
            if((player.equipment.elementAt(k)).toString().equals(String.valueOf(i)))
                j++;

        return j;
    }

    /**
     * Returns column 8 shared by every equipped slot from index 1 on, or -1 if any two neighbours
     * differ. Slot 0 is never compared. Record ids are stored with +100.
     */
    private int getCommonType()
    {
        for(int i = 1; i < player.equippedSlots.length - 1; i++)
            if(equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[i])).toString()) - 100][8] != equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[i + 1])).toString()) - 100][8])
                return -1;

        return equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[1])).toString()) - 100][8];
    }
    
    /**
     * i indexes itemShopData. activeEffects and cooldownTable use i - 8, so i must be at least 8
     * when ai[18] is nonzero.
     */
    private void applyEquipBonus(int i)
    {
        int ai[] = itemShopData[i];
        if(ai[18] != 0)
        {
            // A timed item already active only refreshes its cooldown and returns. Its bonuses are
            // not stacked a second time.
            if(activeEffects.contains(String.valueOf(i - 8)))
            {
                cooldownTable[i - 8][0] = ai[18] * 1000;
                cooldownTable[i - 8][1] = 10;
                cooldownTable[i - 8][2] = 4;
                return;
            }
            activeEffects.addElement(String.valueOf(i - 8));
        }
        // -1 means restore stats[2] fully up to stats[3]. A positive value heals by that amount,
        // capped at stats[3].
        if(ai[4] == -1)
        {
            player.specialText = false;
            player.popupText = (new StringBuffer()).append("+").append(player.stats[3] - player.stats[2]).toString();
            player.stats[2] = player.stats[3];
            player.popupHp = true;
            player.popupLife = 10;
            player.popupDuration = 10;
            player.popupOffset = 0;
        }
        else if(ai[4] > 0)
        {
            player.specialText = false;
            // The popup first holds the missing amount. It is replaced by ai[4] only when no cap
            // applied. HP 90/100 healed by 30 is clamped to 100 and shows "+10".
            player.popupText = (new StringBuffer()).append("+").append(player.stats[3] - player.stats[2]).toString();
            player.stats[2] += ai[4];
            if(player.stats[2] > player.stats[3])
            {
                player.stats[2] = player.stats[3];
            } else
            {
                player.popupText = (new StringBuffer()).append("+").append(ai[4]).toString();
            }
            player.popupHp = true;
            player.popupLife = 10;
            player.popupDuration = 10;
            player.popupOffset = 0;
        }
        if(ai[5] != 0)
            player.stats[3] += ai[5];
        if(ai[6] == -1)
        {
            player.specialText = false;
            player.popupText = (new StringBuffer()).append("+").append(player.stats[5] - player.stats[4]).toString();
            player.stats[4] = player.stats[5];
            // popupHp false marks this as the stats[4]/stats[5] pool rather than HP.
            player.popupHp = false;
            player.popupLife = 10;
            player.popupDuration = 10;
            player.popupOffset = 0;
        }
        else if(ai[6] > 0)
        {
            player.specialText = false;
            player.popupText = (new StringBuffer()).append("+").append(player.stats[5] - player.stats[4]).toString();
            player.stats[4] += ai[6];
            if(player.stats[4] > player.stats[5])
            {
                player.stats[4] = player.stats[5];
            } else
            {
                player.popupText = (new StringBuffer()).append("+").append(ai[6]).toString();
            }
            player.popupHp = false;
            player.popupLife = 10;
            player.popupDuration = 10;
            player.popupOffset = 0;
        }
        if(ai[7] != 0)
            player.stats[5] += ai[7];
        if(ai[9] != 0)
            player.stats[7] += ai[9];
        if(ai[11] != 0)
            player.stats[9] += ai[11];
        if(ai[12] != 0)
            player.stats[12] += ai[12];
        // ai[13] picks a kind: 3 grants immunity, 0 to 2 add power and resistance to that element.
        if(ai[13] == 3)
            player.immune = true;
        else
        if(ai[13] == 2)
        {
            player.element2Power += ai[14];
            player.element2Resist += ai[15];
        } else
        if(ai[13] == 1)
        {
            player.element1Power += ai[14];
            player.element1Resist += ai[15];
        } else
        if(ai[13] == 0)
        {
            player.element0Power += ai[14];
            player.element0Resist += ai[15];
        }
        if(ai[18] != 0)
        {
            cooldownTable[i - 8][0] = ai[18] * 1000;
            cooldownTable[i - 8][1] = 10;
            cooldownTable[i - 8][2] = 4;
        }
    }

    /**
     * i is a position in activeEffects, not an item id. Only ai[12] and the element or immunity
     * fields are reverted here. Immunity is cleared even if another active entry also granted it.
     */
    private void removeEquipBonus(int i)
    {
        int j = Integer.parseInt((activeEffects.elementAt(i)).toString());
        int ai[] = itemShopData[j + 8];
        if(ai[12] != 0)
            player.stats[12] -= ai[12];
        if(ai[13] == 3)
            player.immune = false;
        else
        if(ai[13] == 2)
        {
            player.element2Power -= ai[14];
            player.element2Resist -= ai[15];
        } else
        if(ai[13] == 1)
        {
            player.element1Power -= ai[14];
            player.element1Resist -= ai[15];
        } else
        if(ai[13] == 0)
        {
            player.element0Power -= ai[14];
            player.element0Resist -= ai[15];
        }
        activeEffects.removeElementAt(i);
    }

    private void updateMonsters2()
    {
        if(monsters == null)
            return;
        for(int i = 0; i < monsters.length; i++)
        {
            Monster monster = monsters[i];
            int j = player.stats[0];
            int k = player.stats[1];
            int l = player.bodyBox[2] / 2;
            int i1 = player.stats[14];
            int j1 = -1;
            // -1 leaves the monster untouched. This applies in states 3 or 4, at zero HP, or when
            // data[0] is below 7, since only ids from 7 up are monsters.
            if(monster.data[9] == 3 || monster.data[9] == 4 || monster.data[4] == 0 || monster.data[0] < 7)
                j1 = -1;
            else
            if(i1 == 48 || i1 == 49 || i1 == 50 || action == 7 || action == 10)
                j1 = 0;
            else
            if(circlesIntersect(j, k, l, monster.data[2], monster.data[3], monster.attackRange))
            {
                if(monster.aiState != 2)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 2;
                }
                j1 = 2;
            } else
            if(circlesIntersect(j, k, l, monster.data[2], monster.data[3], monster.chaseRange))
            {
                if(monster.aiState != 1)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 1;
                }
                j1 = 1;
            } else
            {
                if(monster.aiState != 0)
                {
                    monster.aiTimer = 0;
                    monster.aiState = 0;
                }
                j1 = 0;
            }
            switch(j1)
            {
            case 0:
                if(monsters[i].aiTimer == 0)
                {
                    // 30% of the time the monster idles for 15 to 30 ticks. Otherwise it walks a
                    // random direction for 40 to 60 ticks. Both fit in the byte timer.
                    if(TextDraw.randomInt(1, 100) <= 30)
                    {
                        monsters[i].data[9] = 0;
                        monsters[i].aiTimer = (byte)TextDraw.randomInt(15, 30);
                    } else
                    {
                        monsters[i].data[8] = TextDraw.randomInt(0, 3);
                        monsters[i].data[9] = 1;
                        monsters[i].aiTimer = (byte)TextDraw.randomInt(40, 60);
                    }
                } else
                {
                    monsters[i].aiTimer--;
                    if(monsters[i].blocked)
                    {
                        monsters[i].blocked = false;
                        // When blocked, the direction turns one step either way and wraps within 0
                        // to 3. Going below 0 becomes 3; going above 3 becomes 0.
                        if(TextDraw.randomInt(1, 100) <= 50)
                            monsters[i].data[8]++;
                        else
                            monsters[i].data[8]--;
                        if(monsters[i].data[8] < 0)
                            monsters[i].data[8] = 3;
                        else
                        if(monsters[i].data[8] > 3)
                            monsters[i].data[8] = 0;
                    }
                }
                break;

            case 1:
                monsters[i].data[9] = 1;
                int k1 = player.stats[0] - monsters[i].data[2];
                int l1 = player.stats[1] - monsters[i].data[3];
                // The horizontal direction is set first. Vertical overrides it only once the
                // monster is more than half the player's body height away on y.
                if(k1 < 0)
                    monsters[i].data[8] = 2;
                else
                if(k1 > 0)
                    monsters[i].data[8] = 3;
                if(l1 < 0)
                {
                    if(monsters[i].data[3] > player.stats[1] + player.bodyBox[3] / 2)
                        monsters[i].data[8] = 0;
                } else
                if(l1 > 0)
                    if(monsters[i].data[3] < player.stats[1] - player.bodyBox[3] / 2)
                        monsters[i].data[8] = 1;
                break;

            case 2:
                monsters[i].data[8] = directionTo(monsters[i].data[2], monsters[i].data[3]);
                monsters[i].data[9] = 2;
                break;
            }
        }

    }

    /**
     * Gives the direction from point (i, j) toward the player: 0 means lower y, 1 higher y, 2
     * lower x, 3 higher x. Ties between the axes choose vertical.
     */
    private int directionTo(int i, int j)
    {
        if(Math.abs(i - player.stats[0]) <= Math.abs(j - player.stats[1]))
        {
            if(j < player.stats[1])
                return 1;
            return 0;
        }
        if(i < player.stats[0])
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
            if(monsters[i].data[4] == 0)
                continue;
            if(monsters[i].data[0] < 7)
                continue;
            if(player.bodyBox == null)
                continue;
            if(rectsIntersect(player.stats[0] + player.bodyBox[0], player.stats[1] + player.bodyBox[1], player.bodyBox[2], player.bodyBox[3], monsters[i].data[2] + monsters[i].attackBox[0], monsters[i].data[3] + monsters[i].attackBox[1], monsters[i].attackBox[2], monsters[i].attackBox[3]))
            {
                player.specialText = false;
                int j = monsters[i].data[5];
                
                // Defence from stats, bonus and slots 1 to 3, scaled by stats[4] as a percent of
                // stats[5]. The trailing *100/100/100 reduces to /100. Defence 40 at 50/100 gives
                // 40 * 50 * 100 / 100 / 100 = 20.
                int k = (player.stats[9] + player.defenseBonus + equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[1])).toString()) - 100][3] + getRecordValue(player.equippedSlots[1]) + equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[2])).toString()) - 100][3] + getRecordValue(player.equippedSlots[2]) + equipTable[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[3])).toString()) - 100][3] + getRecordValue(player.equippedSlots[3])) * (player.stats[4] * 100 / player.stats[5]) * 100 / 100 / 100;
                for(int i2 = 0; i2 < activeEffects.size(); i2++)
                    k = k * itemShopData[Integer.parseInt((activeEffects.elementAt(i2)).toString()) + 8][10] / 100;

                for(int j2 = 0; j2 < rewardMultipliers.size(); j2++)
                    k = k * Integer.parseInt((rewardMultipliers.elementAt(j2)).toString()) / 100;

                // Damage never goes below 0. Every overlapping monster hits in the same call.
                j -= k;
                if(j < 0)
                    j = 0;
                player.popupText = (new StringBuffer()).append("-").append(j).toString();
                player.popupHp = true;
                player.popupLife = 10;
                player.popupDuration = 10;
                player.popupOffset = 0;
                player.hitsTaken++;
                player.stats[2] -= j;
                if(player.stats[2] <= 0)
                {
                    player.stats[2] = 0;
                    player.stats[14] = 48;
                    player.popupLife = 0;
                } else
                {
                    player.stats[14] = 15;
                }
                int l = directionTo(monsters[i].data[2], monsters[i].data[3]);
                // Turns the player to face the attacking monster.
                player.stats[13] = oppositeDirection(l);
            }
        }

    }

    private void playerAttacksMonsters()
    {

    if(player.attackBox == null)
        return;
    if(player.attackBox[2] == 0)
        return;
    if(monsters == null)
        return;
    if(scriptCode != null)
        return;


        for(int i = 0; i < monsters.length; i++)
        {
            if(monsters[i].data[4] == 0)
                continue;
            if(monsters[i].data[0] < 7)
                continue;
            if(monsters[i].bodyBox == null)
                continue;
            if(!rectsIntersect(player.stats[0] + player.attackBox[0], player.stats[1] + player.attackBox[1], player.attackBox[2], player.attackBox[3], monsters[i].data[2] + monsters[i].bodyBox[0], monsters[i].data[3] + monsters[i].bodyBox[1], monsters[i].bodyBox[2], monsters[i].bodyBox[3]))
                continue;
            if(!applyEvents(0))
            {
                monsters[i].critHit = false;
                player.specialText = false;
                player.popupLife = 0;
            }
            if(player.skillPending)
            {
                player.skillPending = false;
                monsters[i].data[10] = pendingSkillId;
                // State 4 is set before chooseAction is called with the monster, then replaced by
                // its result.
                monsters[i].data[9] = 4;
            }
            monsters[i].data[9] = chooseAction(monsters[i], null);
            monsters[i].aiTimer = 0;
            
            // A rare hit uses the weapon's upper roll, column 4; otherwise the roll is random
            // between columns 3 and 4. weaponTable2 is indexed by the raw equipment id, with no
            // -100. For example, attack 30 + roll 15 + record 5 = 50 at full ratio.
            int k = (player.stats[7] + player.attackBonus + ((hasRareDrop ? weaponTable2[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[0])).toString())][4] : TextDraw.randomInt(weaponTable2[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[0])).toString())][3], weaponTable2[Integer.parseInt((player.equipment.elementAt(player.equippedSlots[0])).toString())][4])) + getRecordValue(player.equippedSlots[0])) * 100 * 100 / 100 / 100) * (player.stats[4] * 100 / player.stats[5]) * 100 / 100 / 100;
            for(int j2 = 0; j2 < activeEffects.size(); j2++)
                k = k * itemShopData[Integer.parseInt((activeEffects.elementAt(j2)).toString()) + 8][8] / 100;

            for(int k2 = 0; k2 < buyList.size(); k2++)
                k = k * Integer.parseInt((buyList.elementAt(k2)).toString()) / 100;

            // Monster defence is subtracted last, with a minimum of 1. Attack 50 against defence
            // 20 deals 30.
            k -= monsters[i].data[6];
            if(k <= 0)
                k = 1;
            // The rare hit is consumed by the first monster struck.
            if(hasRareDrop)
            {
                hasRareDrop = false;
                monsters[i].critHit = true;
                player.specialText = true;
                player.popupText = itemNames[bulletTable[player.skillIndex][0]];
                player.popupLife = 10;
                player.popupDuration = 10;
                player.popupOffset = 0;
            }
            monsters[i].damageText = (new StringBuffer()).append("-").append(k).toString();
            monsters[i].damageLife = 10;
            monsters[i].damageDuration = 10;
            monsters[i].damageOffset = 0;
            monsters[i].data[4] -= k;
            if(monsters[i].data[4] <= 0)
            {
                monsters[i].data[4] = 0;
                monsters[i].data[9] = 5;
                // The quest counter advances only in quest mode 2 and only for the monster type in
                // bossIds[0].
                if(questData[0] == 2 && ((monsters[i].data[0] - 7) == bossIds[0]))
                    defeatCount++;
                if(player.stats[18] < 99)
                    player.stats[19] += calcExpShare(monsters[i].data[1], monsters[i].data[11]);
                onMonsterKilled(monsters[i]);
            }
        }

    }

    /**
     * The divisor is the level gap, at least 1. Level 20 against a level-15 monster worth 50 gives
     * 50 / 5 = 10, doubled to 20 when stats[21] is 1. Monsters at or above the player's level give
     * their full value.
     */
    private int calcExpShare(int i, int j)
    {
        int k = Math.max(1, player.stats[18] - i);
        if(player.stats[21] == 1)
            return (j / k) << 1;
        return j / k;
    }

    private void updateEffectHits()
    {
        for(int i = 0; i < effects2.length; i++)
        {
            if(effects2[i] == null)
                continue;
            // Only effects whose visible flag is false, and whose hit box has a nonzero width,
            // deal damage.
            if(effects2[i].visible)
                continue;
            if(effects2[i].bottomFrame == null)
                continue;
            if(effects2[i].bottomFrame[2] == 0)
                continue;
            for(int j = 0; j < monsters.length; j++)
            {
                if(monsters[j].data[4] <= 0)
                    continue;
                if(monsters[j].data[0] < 7)
                    continue;
                if(monsters[j].bodyBox == null)
                    continue;
                if(!rectsIntersect(effects2[i].slots[1] + effects2[i].bottomFrame[0], effects2[i].slots[2] + effects2[i].bottomFrame[1], effects2[i].bottomFrame[2], effects2[i].bottomFrame[3], monsters[j].data[2] + monsters[j].bodyBox[0], monsters[j].data[3] + monsters[j].bodyBox[1], monsters[j].bodyBox[2], monsters[j].bodyBox[3]))
                    continue;
                monsters[j].data[9] = chooseAction(monsters[j], effects2[i]);
                monsters[j].aiTimer = 0;
            
                // Fixed damage from armorTable, with no defence applied. A value of 0 or less
                // still triggers chooseAction but shows no number. An effect can hit the same
                // monster on every call while they overlap.
                int k = armorTable[effects2[i].slots[0]][4];
                if(k > 0)
                {
                    monsters[j].damageText = (new StringBuffer()).append("-").append(k).toString();
                    monsters[j].damageLife = 10;
                    monsters[j].damageDuration = 10;
                    monsters[j].damageOffset = 0;
                    monsters[j].data[4] -= k;
                }
                if(monsters[j].data[4] <= 0)
                {
                    monsters[j].data[4] = 0;
                    monsters[j].data[9] = 5;
                    if(questData[0] == 2 && ((monsters[j].data[0] - 7) == bossIds[0]))
                        defeatCount++;
                    if(player.stats[18] < 99)
                        player.stats[19] += calcExpShare(monsters[j].data[1], monsters[j].data[11]);
                    onMonsterKilled(monsters[j]);
                }
            }

        }

    }

    private void onMonsterKilled(Monster monster)
    {
        if(player.noDrops)
            return;
        int i = TextDraw.randomInt(1, 100);
        int ai[] = itemDropTable[monster.data[0] - 7];
        // ai[9] is the no-drop chance in percent. 60 means 40% of kills drop something.
        if(i <= ai[9])
            return;
        i = TextDraw.randomInt(1, 100);
        // Columns 10, 12 and onward are ascending cumulative thresholds, each followed by its item
        // number. The first threshold at or above the roll wins. A roll above all of them drops
        // nothing.
        for(int j = 10; j < ai.length; j += 2)
            if(i <= ai[j])
            {
                addItem(100 + ai[j + 1], player.doubleDrop ? 2 : 1, itemNames[weaponTable[ai[j + 1]][0]]);
                // The pickup text is written only when messageType isn't already 2, so a full-bag
                // or limit message from addItem is kept.
                if(messageType != 2)
                {
                    messageType = 2;
                    message = (new StringBuffer()).append("\u83B7\u5F97 ").append(itemNames[weaponTable[ai[j + 1]][0]]).toString();
                    if(player.doubleDrop)
                        message = (new StringBuffer()).append(message).append("x2").toString();
                }
                return;
            }

    }

}

"""Game data: /res/d.dat (resources.md 3.5), the archive that Level loadStage(1) reads with
readStrings(0) and readTable(1..15).

Entry 0 holds 500 strings, all non-empty. Fixed ids shared with the other modules:
quest q (0..26): 300+4q title, 301+4q reward title, 302+4q description, 303+4q the target NPC's
line; 496/497 the teleport hint and the out-of-teleports text.

Tables (canonical names, level-fields.tsv), one row per id the code can index:
 1 equipTable     57 armour rows (item 100+row): 19 sets of helmet/armour/legs (kinds 24/25/26),
                  rows 30..32 the secret reward set, rows 54..56 the starting gear; sorted by col 6
 2 armorCraftData armour recipes, sorted by equipTable col 6
 3 mapNpcs        empty (never read)
 4 itemSlots      19 paid packs (purchases never succeed with the SMS stand-in)
 5 itemShopData   10 consumables, 19 columns; rows 8 and 9 timed (col 18 != 0)
 6 armorTable     3 throwables (items 200..202), effect sequence 0
 7 weaponTable    10 materials (items 100..109)
 8 itemDropTable  19 monster rows (types 7..25)
 9 bulletTable    4 skills, 15 columns
10 enemyTable     7 skill lists (row 0 empty: the set list of skillTable row 0)
11 skillTable     1 armour set (row 0; every equipTable col 8 is 0)
12 effectTable    3 fusion recipes (two materials -> a consumable)
13 weaponTable2   35 weapons, sorted by col 7; start weapon 23; col 10 = 0 for all
14 forgeTable     weapon recipes, sorted by weaponTable2 col 7
15 mapTraps       empty (never read)

Icon cells of item.png (24x24, 10 per row, 50 cells): weapons 0..5 (by kind), consumables 10..19,
throwables 20..22, armour 24 (helmet) / 25 (armour) / 26 (legs), materials 30..39.
"""
from genres import out, archive, strings, table

N_STRINGS = 500

# ---------------------------------------------------------------------------------------------
# Strings
S = [None] * N_STRINGS


def put(i, text):
    assert S[i] is None, i
    assert text, i
    S[i] = text
    return i


FILLER = '\u2026\u2026'

# 0: the name of skillTable row 0 (shown as "<name>技能：" under every armour)
NONE_SET = 0

# 10..29: consumables (name 10+2r, description 11+2r)
CONSUMABLES = [
    # name, desc, icon, price, hp, maxhp, st, maxst, atk%, atk+, def%, def+, spd, secs
    ('\u5c0f\u56de\u590d\u836f', '\u6062\u590d30\u70b9\u4f53\u529b\u503c\u3002', 10, 10, 30, 0, 0, 0, 100, 0, 100, 0, 0, 0),
    ('\u56de\u590d\u836f', '\u6062\u590d60\u70b9\u4f53\u529b\u503c\u3002', 11, 30, 60, 0, 0, 0, 100, 0, 100, 0, 0, 0),
    ('\u5927\u56de\u590d\u836f', '\u4f53\u529b\u503c\u5168\u90e8\u6062\u590d\u3002', 12, 80, -1, 0, 0, 0, 100, 0, 100, 0, 0, 0),
    ('\u8010\u529b\u836f', '\u6062\u590d50\u70b9\u8010\u529b\u3002', 13, 20, 0, 0, 50, 0, 100, 0, 100, 0, 0, 0),
    ('\u5f3a\u8010\u529b\u836f', '\u8010\u529b\u5168\u90e8\u6062\u590d\u3002', 14, 50, 0, 0, -1, 0, 100, 0, 100, 0, 0, 0),
    ('\u751f\u547d\u79cd\u5b50', '\u4f53\u529b\u503c\u4e0a\u9650\u52a010\u3002', 15, 300, 0, 10, 0, 0, 100, 0, 100, 0, 0, 0),
    ('\u529b\u91cf\u79cd\u5b50', '\u653b\u51fb\u529b\u52a02\u3002', 16, 300, 0, 0, 0, 0, 100, 2, 100, 0, 0, 0),
    ('\u5b88\u62a4\u79cd\u5b50', '\u9632\u5fa1\u529b\u52a02\u3002', 17, 300, 0, 0, 0, 0, 100, 0, 100, 2, 0, 0),
    ('\u9b3c\u4eba\u836f', '60\u79d2\u5185\u653b\u51fb\u529b\u63d0\u534750%\u3002', 18, 100, 0, 0, 0, 0, 150, 0, 100, 0, 0, 60),
    ('\u786c\u5316\u836f', '60\u79d2\u5185\u9632\u5fa1\u529b\u63d0\u534750%\u3002', 19, 100, 0, 0, 0, 0, 100, 0, 150, 0, 0, 60),
]
# 小回复药 回复药 大回复药 耐力药 强耐力药 生命种子 力量种子 守护种子 鬼人药 硬化药

# 30..35: throwables (name 30+2r, description 31+2r)
THROWABLES = [
    # name, desc, icon, price, damage, reaction (-1 hurt, 0 stunned: state 4 + col 5), stun ticks
    ('\u98de\u5200', '\u6295\u51fa\u540e\u9020\u621020\u70b9\u4f24\u5bb3\u3002', 20, 10, 20, -1, 0),   # 飞刀
    ('\u7206\u5f39', '\u6295\u51fa\u540e\u7206\u70b8\uff0c\u9020\u621050\u70b9\u4f24\u5bb3\u3002', 21, 40, 50, -1, 0),  # 爆弹
    ('\u95ea\u5149\u5f39', '\u4ee4\u602a\u517d\u4e00\u65f6\u52a8\u5f39\u4e0d\u5f97\u3002', 22, 20, 5, 0, 40),  # 闪光弹
]

# 40..59: materials (name 40+2r, description 41+2r)
MATERIALS = [
    # name, price
    ('\u517d\u76ae', 5), ('\u517d\u7259', 8), ('\u94c1\u77ff\u77f3', 10), ('\u7c98\u6db2', 12),
    ('\u575a\u786c\u7684\u9aa8', 15), ('\u94dc\u77ff\u77f3', 20), ('\u53d1\u5149\u7684\u9cde\u7247', 30),
    ('\u732a\u738b\u7684\u7259', 40), ('\u7075\u8349', 25), ('\u9f99\u9cde', 60),
]
# 兽皮 兽牙 铁矿石 粘液 坚硬的骨 铜矿石 发光的鳞片 猪王的牙 灵草 龙鳞
MATERIAL_DESC = '\u53ef\u7528\u4e8e\u6253\u9020\u88c5\u5907\u7684\u7d20\u6750\u3002'  # 可用于打造装备的素材。

# 60..94: weapon names
# 100..156: armour names
# 160..167: skills (name 160+2r, description 161+2r)
SKILLS = [
    # name, desc, trigger, action, chance, dmg%, def%, stun(0)?, stun ticks, maxhp+, cost, kind, period, drain, speed
    ('\u5f3a\u51fb', '\u653b\u51fb\u65f6\u67092\u6210\u51e0\u7387\u9020\u6210\u66f4\u9ad8\u4f24\u5bb3\u3002',
     0, -1, 20, 150, 100, 1, 0, 0, 0, 4, 0, 0, 0),                     # 强击 (rare hit: fontEff glyphs)
    ('\u6012\u51fb', '\u6309\u6280\u80fd\u952e\u6d88\u801740\u8010\u529b\u653e\u51fa\u91cd\u51fb\u3002',
     1, 9, 100, 150, 100, 1, 0, 0, 40, 4, 0, 0, 0),                     # 怒击 (skill key)
    ('\u4f53\u9b44', '\u4f53\u529b\u503c\u4e0a\u9650\u52a020\u3002',
     2, -1, 100, 100, 100, 1, 0, 20, 0, 4, 0, 0, 0),                    # 体魄 (passive)
    ('\u9707\u6655', '\u653b\u51fb\u65f6\u67091\u6210\u51e0\u7387\u4ee4\u602a\u517d\u6655\u5012\u3002',
     0, -1, 10, 100, 100, 0, 30, 0, 0, 4, 0, 0, 0),                     # 震晕 (stun)
]
SKILL_LISTS = [[], [0], [1], [2], [3], [0, 1], [1, 2]]

# 170..188: itemSlots descriptions (one per pack)
PACKS = [
    # price (yuan), text, coins, level up, double exp, weapon, armour ids
    (4, '\u5f00\u542f\u5168\u90e8\u6e38\u620f\u5185\u5bb9\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u8865\u5145\u77ac\u95f4\u79fb\u52a8\u6b21\u6570\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u5f00\u542f\u79d8\u58831\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u5f00\u542f\u79d8\u58832\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u5f00\u542f\u79d8\u58833\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u83b7\u5f975000\u91d1\u5e01\u3002', 5000, 0, 0, -1, -1, -1, -1),
    (2, '\u62bd\u5956\u4e00\u6b21\uff0c\u6700\u591a\u53ef\u5f9710000\u91d1\u5e01\u3002', 0, 0, 0, -1, -1, -1, -1),
    (2, '\u6b64\u540e\u83b7\u5f97\u7684\u7ecf\u9a8c\u503c\u7ffb\u500d\u3002', 0, 0, 1, -1, -1, -1, -1),
    (2, '\u539f\u5730\u590d\u6d3b\uff0c\u4f53\u529b\u4e0e\u8010\u529b\u5168\u6ee1\u3002', 0, 0, 0, -1, -1, -1, -1),
    (4, '\u653b\u51fb\u529b\u51fa\u4f17\u7684\u7279\u6b8a\u6b66\u5668\u3002', 0, 0, 0, 32, -1, -1, -1),
    (4, '\u653b\u51fb\u529b\u51fa\u4f17\u7684\u7279\u6b8a\u6b66\u5668\u3002', 0, 0, 0, 33, -1, -1, -1),
    (4, '\u653b\u51fb\u529b\u51fa\u4f17\u7684\u7279\u6b8a\u6b66\u5668\u3002', 0, 0, 0, 34, -1, -1, -1),
    (4, '\u4e00\u6574\u5957\u9632\u5177\u3002', 0, 0, 0, -1, 133, 134, 135),
    (4, '\u4e00\u6574\u5957\u9632\u5177\u3002', 0, 0, 0, -1, 136, 137, 138),
    (4, '\u4e00\u6574\u5957\u9632\u5177\u3002', 0, 0, 0, -1, 145, 146, 147),
    (6, '\u6700\u5f3a\u7684\u4e00\u6574\u5957\u9632\u5177\u3002', 0, 0, 0, -1, 151, 152, 153),
    (2, '\u7b49\u7ea7\u63d0\u53471\u7ea7\u3002', 0, 1, 0, -1, -1, -1, -1),
    (2, '\u83b7\u5f9720000\u91d1\u5e01\u3002', 20000, 0, 0, -1, -1, -1, -1),
    (2, '\u8d2d\u4e70\u5546\u57ce\u9053\u5177\u3002', 3000, 0, 0, -1, -1, -1, -1),
]

# ---------------------------------------------------------------------------------------------
# Weapons (weaponTable2). Rows sorted by col 7 (unlock chapter) for countAvailable/buildIndexList.
W_KIND = ['\u5251', '\u5927\u5251', '\u67aa', '\u9524', '\u53cc\u5200', '\u592a\u5200']  # 剑 大剑 枪 锤 双刀 太刀
W_PREFIX = ['\u94c1', '\u94a2', '\u9ed1\u94c1', '\u7cbe\u94a2', '\u9f99\u7259', '\u8d64\u7130',
            '\u82cd\u96f7', '\u9738\u738b']  # 铁 钢 黑铁 精钢 龙牙 赤焰 苍雷 霸王


def weapons():
    """35 rows: (name, icon, price, atk min, atk max, level, chapter, skill list, speed, shop)."""
    rows = []
    # rows 0..5 chapter 1 (0..3 in the shop, 4..5 forged), 6..11 chapter 2, 12..17 chapter 3,
    # 18..22 chapter 4, 23 the starting weapon, 24..31 chapter 4 forged, 32..34 rewards.
    plan = ([(1, r < 4) for r in range(6)] + [(2, r < 4) for r in range(6)] + [(3, r < 4) for r in range(6)]
            + [(4, r < 3) for r in range(5)] + [(4, False)] + [(4, False)] * 8 + [(4, False)] * 3)
    for r, (ch, shop) in enumerate(plan):
        kind = r % 6
        if r == 23:
            rows.append(('\u65e7\u5251', 0, 20, 6, 10, 1, ch, -1, 4, 0))   # 旧剑
            continue
        tier = r if r < 23 else r - 1          # 0..33
        lo = 10 + tier * 4
        hi = lo + 6 + tier
        level = 1 + tier // 2
        price = 150 + tier * 120
        if r >= 32:
            skill = [5, 6, 4][r - 32]
            name = ['\u50b2\u5929\u5251', '\u7834\u519b\u67aa', '\u9707\u5929\u9524'][r - 32]  # 傲天剑 破军枪 震天锤
            kind = [0, 2, 3][r - 32]
        else:
            skill = {7: 1, 10: 1, 14: 3, 17: 5, 20: 2, 22: 4, 27: 5, 31: 6}.get(r, -1)
            name = W_PREFIX[min(tier // 4, 7)] + W_KIND[kind]
            if tier % 4 >= 2 and tier < 32:
                name = name + '\u00b7\u6539'        # ·改
        speed = [4, 6, 3, 6, 2, 4][kind]
        rows.append((name, kind, price, lo, hi, level, ch, skill, speed, 1 if shop else 0))
    assert len(rows) == 35
    return rows


# Armour: 19 sets of three (helmet 24, armour 25, legs 26).
A_PART = ['\u5934\u76d4', '\u94e0\u7532', '\u62a4\u817f']   # 头盔 铠甲 护腿
A_SET = ['\u76ae', '\u9aa8', '\u94c1', '\u7c98\u6db2', '\u91ce\u732a',          # 皮 骨 铁 粘液 野猪
         '\u94a2', '\u94dc', '\u9cde', '\u5154\u6bdb', '\u86c7\u76ae',          # 钢 铜 鳞 兔毛 蛇皮
         '\u79d8\u5883',                                                        # 秘境 (secret reward)
         '\u9ed1\u94c1', '\u7cbe\u94a2', '\u8d64\u7130', '\u82cd\u96f7',        # 黑铁 精钢 赤焰 苍雷
         '\u706b\u9f99', '\u51b0\u9f99', '\u9738\u738b',                        # 火龙 冰龙 霸王
         '\u5e03']                                                              # 布 (starting gear)
# (chapter col 6, sold col 9, crafted) per set; sorted by chapter
A_PLAN = ([(1, 1, 0)] * 3 + [(1, 0, 1)] * 2 + [(2, 1, 0)] * 3 + [(2, 0, 1)] * 2 + [(2, 0, 0)]
          + [(3, 1, 0)] * 2 + [(3, 0, 1)] * 2 + [(4, 1, 0)] * 2 + [(4, 0, 1)] + [(4, 0, 0)])


def armour():
    """57 rows (name, kind, price, defence, level, chapter, sold, crafted, set index)."""
    rows = []
    for s, (ch, sold, crafted) in enumerate(A_PLAN):
        for p in range(3):
            if s == 18:       # starting gear
                rows.append((A_SET[s] + A_PART[p], 24 + p, 20, 1, 1, ch, 0, 0))
                continue
            tier = s if s < 10 else s - 1
            if s == 10:
                tier = 12
            defence = 2 + tier * 2 + (1 if p == 1 else 0)
            price = 60 + tier * 60 + (30 if p == 1 else 0)
            level = 1 + tier
            rows.append((A_SET[s] + A_PART[p], 24 + p, price, defence, level, ch, sold, crafted))
    assert len(rows) == 57
    return rows


# Monsters, types 7..25 (itemDropTable rows 0..18).
#        level, hp, atk, def, exp, radius, attack range, chase range, step, no-drop %, drops
MONSTERS = [
    (1, 30, 4, 0, 20, 10, 20, 70, 2, 40, [(60, 0), (100, 1)]),            # 7 pig (3 at once in quest 2)
    (5, 300, 14, 3, 150, 16, 30, 120, 2, 0, [(50, 7), (80, 4), (100, 1)]),  # 8 pig boss
    (2, 40, 7, 1, 25, 10, 20, 70, 2, 40, [(70, 3), (100, 2)]),            # 9..12 slimes
    (3, 55, 9, 2, 32, 10, 20, 70, 2, 40, [(70, 3), (100, 2)]),
    (5, 75, 12, 3, 45, 10, 20, 80, 2, 40, [(60, 3), (100, 5)]),
    (7, 100, 15, 4, 60, 10, 20, 80, 2, 40, [(60, 3), (100, 5)]),
    (8, 500, 20, 6, 300, 14, 26, 120, 3, 0, [(50, 0), (100, 4)]),          # 13 rabbit boss
    (6, 90, 13, 4, 55, 10, 20, 80, 3, 40, [(60, 0), (100, 4)]),           # 14 rabbit
    (9, 130, 18, 6, 80, 10, 22, 80, 2, 40, [(60, 6), (100, 4)]),          # 15..17 snakes
    (11, 170, 22, 8, 100, 10, 22, 90, 2, 40, [(60, 6), (100, 5)]),
    (13, 210, 26, 10, 120, 10, 22, 90, 2, 40, [(60, 6), (100, 8)]),
    (16, 900, 32, 12, 500, 18, 32, 120, 2, 0, [(50, 9), (100, 6)]),        # 18 dragon 1
    (20, 1500, 40, 16, 900, 20, 36, 124, 2, 0, [(60, 9), (100, 8)]),       # 19 dragon 2
    (12, 200, 24, 9, 110, 10, 20, 80, 2, 40, [(60, 0), (100, 7)]),        # 20 pig (later)
    (15, 1000, 34, 12, 600, 16, 30, 120, 2, 0, [(50, 7), (100, 9)]),       # 21 pig boss (later)
    (14, 230, 28, 10, 130, 10, 26, 90, 3, 40, [(60, 4), (100, 8)]),       # 22, 23 rabbits (later)
    (15, 250, 30, 11, 140, 10, 20, 80, 3, 40, [(60, 4), (100, 8)]),
    (17, 280, 33, 12, 160, 10, 22, 90, 2, 40, [(60, 6), (100, 9)]),       # 24, 25 snakes (later)
    (18, 300, 36, 13, 180, 10, 22, 90, 2, 40, [(60, 6), (100, 9)]),
]

# ---------------------------------------------------------------------------------------------
# Quest strings (300 + 4q .. 303 + 4q)
CH_NAMES = ['\u4e00', '\u4e8c', '\u4e09', '\u56db']   # 一 二 三 四
CHAPTERS = [range(2, 8), range(8, 13), range(13, 19), range(19, 27)]


def quest_texts(q):
    if q == 0:
        return ('\u62dc\u8bbf\u6751\u957f',                                   # 拜访村长
                '\u62dc\u8bbf\u6751\u957f',
                '\u521a\u5230\u6751\u91cc\uff0c\u5148\u53bb\u548c\u6751\u957f\u8c08\u8c08\u5427\u3002',
                '\u4f60\u5c31\u662f\u65b0\u6765\u7684\u730e\u4eba\u5427\uff1f\u6751\u5916\u7684\u602a'
                '\u517d\u8d8a\u6765\u8d8a\u591a\u4e86\uff0c\u53bb\u627e\u59d4\u6258\u4eba\u63a5\u4efb'
                '\u52a1\u5427\u3002')
    if q == 1:
        return ('\u62dc\u8bbf\u59d4\u6258\u4eba',                             # 拜访委托人
                '\u62dc\u8bbf\u59d4\u6258\u4eba',
                '\u53bb\u548c\u59d4\u6258\u4eba\u8c08\u8c08\uff0c\u63a5\u53d7\u8ba8\u4f10\u4efb\u52a1'
                '\u5427\u3002',
                '\u6b22\u8fce\uff01\u4ee5\u540e\u5c31\u7531\u6211\u6765\u7ed9\u4f60\u4ecb\u7ecd\u4efb'
                '\u52a1\u3002\u4efb\u52a1\u5b8c\u6210\u540e\u518d\u6765\u627e\u6211\u9886\u53d6\u62a5'
                '\u916c\u3002')
    c = next(i for i, r in enumerate(CHAPTERS) if q in r)
    n = q - CHAPTERS[c][0] + 1
    title = '\u7b2c' + CH_NAMES[c] + '\u7ae0 \u4efb\u52a1' + str(n)           # 第X章 任务n
    if q == 26:
        return (title, '\u6700\u540e\u7684\u8ba8\u4f10',                      # 最后的讨伐
                '\u602a\u517d\u7684\u5934\u76ee\u51fa\u73b0\u4e86\u3002\u51fb\u8d25\u5b83\uff0c\u8ba9'
                '\u6751\u5b50\u6062\u590d\u5e73\u9759\u5427\uff01',
                '\u592a\u597d\u4e86\uff01\u6751\u5b50\u7ec8\u4e8e\u6062\u590d\u4e86\u5e73\u9759\uff0c'
                '\u8c22\u8c22\u4f60\uff0c\u730e\u4eba\uff01')
    reward = '\u91ce\u5916\u8ba8\u4f10' + CH_NAMES[c] + '\u4e4b' + str(n)      # 野外讨伐X之n
    if q == 2:   # long enough that the quest screens scroll it with 3 and #
        desc = ('\u6751\u5916\u7684\u8349\u539f\u4e0a\u51fa\u73b0\u4e86\u6210\u7fa4\u7684\u91ce\u732a'
                '\uff0c\u5b83\u4eec\u8df5\u8e0f\u4e86\u6751\u6c11\u7684\u519c\u7530\uff0c\u8fd8\u88ad'
                '\u51fb\u4e86\u8fc7\u8def\u7684\u5546\u4eba\u3002\u8bf7\u4ece\u6751\u5b50\u4e0b\u65b9'
                '\u7684\u51fa\u53e3\u524d\u5f80\u8349\u539f\uff0c\u8ba8\u4f10\u90a3\u91cc\u7684\u91ce'
                '\u732a\u3002\u8349\u539f\u4e0a\u8fd8\u6563\u843d\u7740\u4e0d\u5c11\u7d20\u6750\uff0c'
                '\u8ba8\u4f10\u7684\u540c\u65f6\u8bb0\u5f97\u641c\u7d22\u4e00\u4e0b\uff0c\u5e26\u56de'
                '\u6765\u7684\u7d20\u6750\u53ef\u4ee5\u7528\u6765\u953b\u9020\u6b66\u5668\u548c\u9632'
                '\u5177\u3002\u8ba8\u4f10\u5b8c\u6210\u540e\uff0c\u4ece\u8349\u539f\u4e0a\u65b9\u7684'
                '\u51fa\u53e3\u56de\u5230\u6751\u5b50\uff0c\u518d\u6765\u627e\u6211\u9886\u53d6\u62a5'
                '\u916c\u3002')
    else:
        desc = ('\u6751\u5916\u51fa\u73b0\u4e86\u51f6\u731b\u7684\u602a\u517d\u3002\u524d\u5f80\u8ba8'
                '\u4f10\uff0c\u987a\u4fbf\u641c\u7d22\u7d20\u6750\u5427\u3002')      # 村外出现了凶猛的怪兽。前往讨伐，顺便搜索素材吧。
    line = '\u5e72\u5f97\u597d\uff01\u602a\u517d\u5df2\u7ecf\u8ba8\u4f10\u5b8c\u6bd5\u4e86\u3002'  # 干得好！怪兽已经讨伐完毕了。
    return title, reward, desc, line


def build():
    S[:] = [None] * N_STRINGS
    put(NONE_SET, '\u65e0\u5957\u88c5')                        # 无套装
    # consumables
    shop = []
    for r, c in enumerate(CONSUMABLES):
        name, desc, icon, price, hp, maxhp, st, maxst, atkp, atk, defp, dfn, spd, secs = c
        n, d = put(10 + 2 * r, name), put(11 + 2 * r, desc)
        shop.append([n, icon, price, d, hp, maxhp, st, maxst, atkp, atk, defp, dfn, spd, -1, 0, 0, 0, 0, secs])
    # throwables
    throw = []
    for r, (name, desc, icon, price, dmg, react, stun) in enumerate(THROWABLES):
        n, d = put(30 + 2 * r, name), put(31 + 2 * r, desc)
        throw.append([n, icon, price, d, dmg, react, stun, 0])
    # materials
    mats = []
    for r, (name, price) in enumerate(MATERIALS):
        n, d = put(40 + 2 * r, name), put(41 + 2 * r, MATERIAL_DESC)
        mats.append([n, 30 + r, price, d])
    # weapons
    wt = []
    for r, (name, icon, price, lo, hi, level, ch, skill, speed, sold) in enumerate(weapons()):
        wt.append([put(60 + r, name), icon, price, lo, hi, level, 0, ch, skill, speed, 0, sold])
    # armour
    eq = []
    for r, (name, kind, price, dfn, level, ch, sold, crafted) in enumerate(armour()):
        eq.append([put(100 + r, name), kind, price, dfn, level, 0, ch, -1, 0, sold])
    # armour recipes: crafted sets, in equipTable order (so sorted by col 6)
    acraft = []
    for s, (ch, sold, crafted) in enumerate(A_PLAN):
        if crafted:
            for p in range(3):
                row = 3 * s + p
                m1, m2 = [(0, 4), (3, 1), (5, 6), (2, 4), (6, 8), (4, 8), (9, 7)][len(acraft) // 3]
                acraft.append([row, 50 * ch, m1, 2 + p, m2, ch])
    # weapon recipes: weapons not sold and not special, sorted by col 7
    forge = []
    for r, row in enumerate(wt):
        if row[11] == 0 and r != 23 and r < 32:
            ch = row[7]
            forge.append([r, 100 * ch, [0, 2, 5, 9][ch - 1], 3 + ch, [1, 4, 6, 7][ch - 1], ch])
    # skills
    bullets = []
    for r, sk in enumerate(SKILLS):
        n, d = put(160 + 2 * r, sk[0]), put(161 + 2 * r, sk[1])
        bullets.append([n, d] + list(sk[2:]))
    # set
    sets = [[NONE_SET, 0, 0, 0]]
    # packs
    slots = []
    for r, (price, text, coins, lvl, dbl, weapon, a1, a2, a3) in enumerate(PACKS):
        slots.append([price, put(170 + r, text), coins, lvl, dbl, weapon, a1, a2, a3])
    # monsters
    drops = []
    for m in MONSTERS:
        row = list(m[:10])
        for thr, mat in m[10]:
            row += [thr, mat]
        drops.append(row)
    # fusion: two materials -> consumable
    fusion = [[3, 8, 1], [0, 2, 3], [8, 9, 2]]
    # quests
    for q in range(27):
        for k, text in enumerate(quest_texts(q)):
            put(300 + 4 * q + k, text)
    # drawMoveScreen sets characters 16 px apart from x 31 in a box that ends at x 222: at most
    # 11 characters a line
    put(496, '\u9009\u62e9\u8981\u524d\u5f80\u7684\u5730\u56fe\uff0c\n\u63095\u952e\u786e\u8ba4'
             '\u4f20\u9001\u3002')                                  # 选择要前往的地图，/按5键确认传送。
    put(497, '\u77ac\u79fb\u6b21\u6570\u5df2\u7ecf\u7528\u5b8c\u4e86\u3002\n\u662f\u5426\u8d2d'
             '\u4e70\u66f4\u591a\u6b21\u6570\uff1f')                  # 瞬移次数已经用完了。/是否购买更多次数？
    for i in range(N_STRINGS):
        if S[i] is None:
            S[i] = FILLER
    return [S, eq, acraft, [], slots, shop, throw, mats, drops, bullets, SKILL_LISTS, sets, fusion, wt,
            forge, []]


def check(d):
    """The cross references Level relies on (resources.md 3.5 and the readers in Level.java)."""
    (names, eq, acraft, npcs, slots, shop, throw, mats, drops, bullets, lists, sets, fusion, wt, forge,
     traps) = d
    ns = len(names)
    assert ns >= 498 and all(names)
    s_ok = lambda i: 0 <= i < ns
    # equipTable
    assert len(eq) >= 57 and [eq[r][1] for r in (54, 55, 56)] == [24, 25, 26]
    for r in eq:
        assert len(r) >= 10 and s_ok(r[0]) and r[1] in (24, 25, 26) and r[8] == 0 and r[8] < len(sets)
        assert r[7] == -1 or 0 <= r[7] < len(lists)
    assert [r[6] for r in eq] == sorted(r[6] for r in eq)
    # skillTable
    for r in sets:
        assert s_ok(r[0]) and (r[3] == -1 or 0 <= r[3] < len(lists))
    # skill lists and skills
    for l in lists:
        assert all(0 <= b < len(bullets) for b in l)
    for b in bullets:
        assert len(b) >= 15 and s_ok(b[0]) and s_ok(b[1])
        assert b[3] == -1 or b[2] == 1     # only skill-key skills have an action
        if b[5] > 100:
            assert all(ch in '\u5f3a\u6012\u7206\u51fb\u5347\u7ea7' for ch in names[b[0]])
    # weaponTable2
    assert len(wt) >= 35 and wt[23][7] >= 1
    for r in wt:
        assert len(r) >= 12 and s_ok(r[0]) and r[1] < 50 and r[1] not in (24, 25, 26) and r[10] == 0
        assert r[8] == -1 or 0 <= r[8] < len(lists)
        assert 2 <= r[9] <= 7 and r[3] <= r[4]
    assert [r[7] for r in wt] == sorted(r[7] for r in wt)
    assert any(r[11] == 1 and r[7] <= 1 for r in wt)
    assert any(r[9] == 1 and r[6] <= 1 for r in eq)
    # recipes
    assert forge and acraft
    for r in forge:
        assert len(r) % 2 == 0 and 0 <= r[0] < len(wt)
        assert all(0 <= r[k] < len(mats) for k in range(2, len(r), 2))
    assert [wt[r[0]][7] for r in forge] == sorted(wt[r[0]][7] for r in forge)
    for r in acraft:
        assert len(r) % 2 == 0 and 0 <= r[0] < len(eq)
        assert all(0 <= r[k] < len(mats) for k in range(2, len(r), 2))
    assert [eq[r[0]][6] for r in acraft] == sorted(eq[r[0]][6] for r in acraft)
    # consumables
    assert len(shop) >= 5
    for i, r in enumerate(shop):
        assert len(r) >= 19 and s_ok(r[0]) and s_ok(r[3]) and r[1] < 50
        assert (r[18] != 0) == (i in (8, 9))
    # throwables, materials
    assert len(throw) >= 3
    for r in throw:
        assert len(r) >= 8 and s_ok(r[0]) and s_ok(r[3]) and r[1] < 50 and r[5] in (-1, 0) and r[7] == 0
    assert len(mats) >= 10
    for r in mats:
        assert s_ok(r[0]) and s_ok(r[3]) and r[1] < 50
    # monsters
    assert len(drops) == 19
    for r in drops:
        assert len(r) >= 10 and len(r) % 2 == 0 and r[1] > 0 and r[8] > 0 and r[6] < r[7] <= 127
        th = [r[k] for k in range(10, len(r), 2)]
        assert th == sorted(th) and th[-1] <= 100
        assert all(0 <= r[k] < len(mats) for k in range(11, len(r), 2))
    # fusion
    for r in fusion:
        assert 0 <= r[0] < len(mats) and 0 <= r[1] < len(mats) and 0 <= r[2] < len(shop)
    # packs
    assert len(slots) == 19
    for i, r in enumerate(slots):
        assert len(r) >= 9 and s_ok(r[1])
        assert r[5] == -1 or (0 <= r[5] < len(wt))
        assert all(a == -1 or 100 <= a < 100 + len(eq) for a in r[6:9])
    for i in (9, 10, 11):
        assert slots[i][5] >= 0 and wt[slots[i][5]][8] >= 0


def write():
    d = build()
    check(d)
    out('d.dat', archive([strings(d[0])] + [table(t) for t in d[1:]]))


if __name__ == '__main__':
    write()

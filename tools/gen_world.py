"""The world: maps and their tileset, monster sprites (np.dat and /res/a/<kind>.dat), search
points, the Level scripts 1-4 and their images, the quest files, the boss banners and the music
of tracks 1-6. Layouts are those of MapLoader, Sprite, ResourceArchive and Level's readers."""
import random
import struct

from genres import out, encode_png, sprite, script, archive, images, midi

T = 24  # tile size of every map

# Level's constructor: per map four exits (up, down, left, right) of (col, row, target).
CELL_DATA = [
    [-1, -1, -1, 14, 22, 1, -1, -1, -1, -1, -1, -1],
    [4, 1, 0, 12, 18, 2, -1, -1, -1, -1, -1, -1], [27, 1, 1, -1, -1, -1, 1, 10, 3, -1, -1, -1],
    [-1, -1, -1, 4, 24, 6, 1, 3, 4, 28, 22, 2], [-1, -1, -1, 4, 30, 5, -1, -1, -1, 18, 6, 3],
    [4, 1, 4, 5, 28, 13, -1, -1, -1, 16, 19, 6], [20, 1, 3, 22, 30, 7, 1, 7, 5, -1, -1, -1],
    [11, 1, 6, 6, 26, 10, -1, -1, -1, 26, 14, 8], [-1, -1, -1, 14, 30, 9, 1, 10, 7, -1, -1, -1],
    [14, 1, 8, -1, -1, -1, 1, 6, 10, -1, -1, -1], [8, 1, 7, -1, -1, -1, 1, 12, 11, 18, 3, 9],
    [-1, -1, -1, 7, 16, 12, -1, -1, -1, 16, 9, 10], [14, 1, 11, -1, -1, -1, 1, 11, 16, 18, 23, 17],
    [9, 1, 5, -1, -1, -1, 1, 19, 14, -1, -1, -1], [-1, -1, -1, 6, 22, 15, -1, -1, -1, 16, 12, 13],
    [12, 1, 14, -1, -1, -1, -1, -1, -1, 16, 18, 16], [-1, -1, -1, -1, -1, -1, 1, 2, 15, 26, 5, 12],
    [-1, -1, -1, -1, -1, -1, 1, 8, 12, 26, 6, 18], [-1, -1, -1, -1, -1, -1, 1, 4, 17, 26, 22, 19],
    [-1, 1, -1, 17, 18, 20, 1, 8, 18, -1, -1, -1], [11, 1, 19, -1, -1, -1, 1, 12, 21, -1, -1, -1],
    [-1, -1, -1, -1, -1, -1, 1, 8, 22, 31, 18, 20], [-1, -1, -1, -1, -1, -1, -1, -1, -1, 18, 18, 21]]
# Level's constructor: villager k = (dir, state, tile x, tile y, offset x, offset y).
NPCS = [(0, 0, 16, 4, 12, 12), (0, 1, 8, 20, 12, 12), (0, 2, 6, 9, 12, 12), (0, 3, 5, 14, 12, 12),
        (0, 4, 25, 14, 12, 12), (0, 5, 24, 8, 12, 12), (0, 6, 23, 19, 0, 0)]
SAVE_SPAWN = (21, 19)          # Level.start: a saved game starts on this village tile
VILLAGE_SCRIPT_SPOT = (14, 21)  # script 3 puts the player here
TUTORIAL_PIG = (6, 8)           # script 1 on map 1
TUTORIAL_PLAYER = (6, 14)
RESCUED_CELLS = [(6, 12), (7, 12)]  # loadTiles blocks them on map 1 while the tutorial runs
CHAPTER_QUESTS = [[2, 3, 4, 5, 6, 7], [8, 9, 10, 11, 12], [13, 14, 15, 16, 17, 18],
                  [19, 20, 21, 22, 23, 24, 25, 26]]  # constructor's choiceTable
CHAPTER_MAPS = [6, 12, 16, 22]  # chapter c opens field maps 1 .. CHAPTER_MAPS[c]
BOSS_MAP = 17


# ---------------------------------------------------------------- images
def paint(w, h, rects, bg=(0, 0, 0, 0)):
    """A w x h RGBA PNG: the background, then each (x, y, w, h, rgba) filled in order."""
    px = [list(bg) * w for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for yy in range(max(0, y), min(h, y + rh)):
            row = px[yy]
            for xx in range(max(0, x), min(w, x + rw)):
                row[4 * xx:4 * xx + 4] = c
    return encode_png(w, h, px, 9)


def rgb(v, a=255):
    return ((v >> 16) & 255, (v >> 8) & 255, v & 255, a)


def shade(c, f):
    return tuple(min(255, int(v * f)) for v in c[:3]) + (c[3],)


# ---------------------------------------------------------------- tileset
# tile index -> (base colour, detail kind)
TILES = [
    (0x5a9a3c, 'dots'), (0x24552a, 'tree'), (0xb08850, 'dots'), (0x8a5a30, 'brick'),
    (0xb03828, 'stripe'), (0x9ab858, 'dots'), (0x808080, 'rock'), (0x5a9a3c, 'flower'),
    (0x3c6e30, 'dots'), (0x183c1c, 'tree'), (0xd8c080, 'dots'), (0x9a7a48, 'rock'),
    (0xe0e8f0, 'dots'), (0x7890a8, 'rock'), (0x5a4a6a, 'dots'), (0x302040, 'rock'),
    (0xc8a060, 'plain'), (0x4080c0, 'stripe')]
GRASS, TREE, DIRT, WALL, ROOF, HILL, ROCK, FLOWER = range(8)
EXIT_GROUND, WATER = 16, 17
# per region (music band): (ground, border, rock)
REGIONS = [(GRASS, TREE, ROCK), (8, 9, ROCK), (10, 11, 11), (12, 13, 13), (14, 15, 15)]


def region(m):
    return 0 if m <= 6 else 1 if m <= 12 else 2 if m <= 16 else 3 if m <= 20 else 4


def tileset():
    per_row = 8
    rows = (len(TILES) + per_row - 1) // per_row
    rects = []
    for i, (base, kind) in enumerate(TILES):
        x, y = (i % per_row) * T, (i // per_row) * T
        c = rgb(base)
        rects.append((x, y, T, T, c))
        if kind == 'dots':
            for dx, dy in ((4, 5), (15, 3), (9, 14), (19, 17), (3, 19)):
                rects.append((x + dx, y + dy, 2, 2, shade(c, 1.25)))
        elif kind == 'flower':
            for dx, dy in ((5, 6), (16, 12), (8, 18)):
                rects.append((x + dx, y + dy, 3, 3, rgb(0xf0e060)))
        elif kind == 'tree':
            rects.append((x + 3, y + 2, 18, 15, shade(c, 1.5)))
            rects.append((x + 10, y + 17, 4, 6, rgb(0x5a3a1a)))
        elif kind == 'brick':
            for dy in (5, 11, 17, 23):
                rects.append((x, y + dy, T, 1, shade(c, 0.7)))
        elif kind == 'stripe':
            for dy in (3, 9, 15, 21):
                rects.append((x, y + dy, T, 2, shade(c, 0.8)))
        elif kind == 'rock':
            rects.append((x, y, T, T, rgb(TILES[0][0]) if i == ROCK else shade(c, 0.85)))
            rects.append((x + 3, y + 5, 18, 15, c))
            rects.append((x + 6, y + 7, 6, 4, shade(c, 1.3)))
    return paint(per_row * T, rows * T, rects)


# ---------------------------------------------------------------- maps
def map_file(code, ground, hidden_code=True):
    rows, cols = len(code), len(code[0])
    b = struct.pack('>4H', cols, rows, T, T)
    b += struct.pack('>B', 1) + struct.pack('>H', len('t0.png')) + b't0.png'
    b += struct.pack('>B', 2)
    for layer, hidden in ((code, hidden_code), (ground, False)):
        b += struct.pack('>B?', 0, hidden)
        b += b''.join(struct.pack('>h', v) for r in layer for v in r)
    return b


def exits(m):
    r = CELL_DATA[m]
    return [(d, r[3 * d], r[3 * d + 1], r[3 * d + 2]) for d in range(4) if r[3 * d] >= 0]


def trigger(d, c, r):
    return (c, r - 1) if d == 0 else (c, r + 1) if d == 1 else (c - 1, r) if d == 2 else (c + 1, r)


def field_size(m):
    ex = exits(m)
    cols = max([10] + [c + 2 for _, c, _, _ in ex])
    rows = max([14] + [r + 2 for _, _, r, _ in ex])
    return cols, rows


def field_map(m):
    """Border of code 1 with a code-4 trigger beside each exit's standing tile; code 6 (no random
    spawn) around the standing tiles; a few single rocks that cannot cut a path."""
    cols, rows = field_size(m)
    ground_t, border_t, rock_t = REGIONS[region(m)]
    code = [[1 if x in (0, cols - 1) or y in (0, rows - 1) else 0 for x in range(cols)] for y in range(rows)]
    ground = [[(border_t if code[y][x] else ground_t) + 1 for x in range(cols)] for y in range(rows)]
    reserved = set()
    for d, c, r, _ in exits(m):
        tx, ty = trigger(d, c, r)
        assert tx in (0, cols - 1) or ty in (0, rows - 1), (m, d)
        code[ty][tx] = 4
        ground[ty][tx] = EXIT_GROUND + 1
        ground[r][c] = EXIT_GROUND + 1
        for yy in range(r - 2, r + 3):
            for xx in range(c - 2, c + 3):
                if 0 < xx < cols - 1 and 0 < yy < rows - 1:
                    code[yy][xx] = 6
                    reserved.add((xx, yy))
    if m == 1:
        for p in [TUTORIAL_PIG, TUTORIAL_PLAYER] + RESCUED_CELLS:
            reserved.add(p)
    rnd = random.Random(1000 + m)
    rocks = []
    for _ in range(cols * rows // 12):
        x, y = rnd.randint(2, cols - 3), rnd.randint(2, rows - 3)
        if any(abs(x - a) <= 2 and abs(y - b) <= 2 for a, b in rocks):
            continue
        if any(abs(x - a) <= 1 and abs(y - b) <= 1 for a, b in reserved):
            continue
        rocks.append((x, y))
        code[y][x] = 1
        ground[y][x] = rock_t + 1
    return code, ground


def village():
    cols, rows = 28, 24
    code = [[1 if x in (0, cols - 1) or y in (0, rows - 1) else 0 for x in range(cols)] for y in range(rows)]
    ground = [[(TREE if code[y][x] else GRASS) + 1 for x in range(cols)] for y in range(rows)]
    for y in range(1, 8):               # the chief's hill
        for x in range(11, 22):
            ground[y][x] = HILL + 1
    for y in range(4, rows):            # paths
        ground[y][14] = DIRT + 1
    for yy in (10, 16):
        for x in range(2, cols - 2):
            ground[yy][x] = DIRT + 1
    for y in (5, 17):
        for x in (3, 11, 19):
            ground[y][x] = FLOWER + 1
    for y in range(20, 23):             # a pond
        for x in range(2, 5):
            ground[y][x] = WATER + 1
            code[y][x] = 1
    for k, (_, _, tx, ty, ox, oy) in enumerate(NPCS):
        top = ty - 3 if oy else ty - 4   # villager 6 stands on a tile corner
        for y in range(top, top + 3):
            for x in range(tx - 1, tx + 2):
                code[y][x] = 1
                ground[y][x] = (ROOF if y == top else WALL) + 1
        ground[ty][tx] = DIRT + 1
    ex = exits(0)
    for d, c, r, _ in ex:
        tx, ty = trigger(d, c, r)
        code[ty][tx] = 4
        ground[ty][tx] = EXIT_GROUND + 1
    for x, y in [SAVE_SPAWN, VILLAGE_SCRIPT_SPOT] + [(c, r) for _, c, r, _ in ex]:
        assert code[y][x] == 0, (x, y)
    for _, _, tx, ty, ox, oy in NPCS:
        cells = [(tx, ty)] if ox else [(tx - 1, ty - 1), (tx, ty - 1), (tx - 1, ty), (tx, ty)]
        for x, y in cells:
            assert code[y][x] == 0, (tx, ty)
    return code, ground


def secret_map(n):
    """Maps 23-25 (spawn tiles from levelExp); no exits in cellData."""
    cols, rows = 26, 26
    ground_t, border_t, rock_t = REGIONS[4]
    code = [[1 if x in (0, cols - 1) or y in (0, rows - 1) else 0 for x in range(cols)] for y in range(rows)]
    ground = [[(border_t if code[y][x] else ground_t) + 1 for x in range(cols)] for y in range(rows)]
    return code, ground


# ---------------------------------------------------------------- monster sprites
def kind_sheet(cw, ch, body, marker, ox=0, oy=0):
    """Cells of one monster kind in a sheet at (ox, oy): 3 columns (up, down, left) x 3 rows
    (normal, hurt, dead) of cw x ch, then one strike cell. Returns (rects, cell(dir, row),
    strike rect (x, y, w, h))."""
    rects = []
    colours = [body, shade(body, 1.6), rgb(0x707070)]
    for row in range(3):
        for d in range(3):
            x, y = ox + d * cw, oy + row * ch
            c = colours[row]
            if row == 2:
                rects.append((x + 1, y + ch // 2, cw - 2, ch // 2 - 1, c))
                continue
            rects.append((x + 1, y + 1, cw - 2, ch - 2, shade(c, 0.6)))
            rects.append((x + 2, y + 2, cw - 4, ch - 4, c))
            mw, mh = max(4, cw // 3), max(4, ch // 4)
            mx, my = [(x + (cw - mw) // 2, y + 2), (x + (cw - mw) // 2, y + ch - 2 - mh),
                      (x + 2, y + (ch - mh) // 2)][d]
            rects.append((mx, my, mw, mh, marker))
    sx, sy = ox + 3 * cw, oy
    sw, sh = cw // 2, ch // 2
    rects.append((sx, sy, sw, sh, rgb(0xffe040)))
    return rects, (lambda d, row: (ox + d * cw, oy + row * ch)), (sx, sy, sw, sh)


def monster_dat(cw, ch, bw, bh, cell, strike):
    """18 sequences: action + 6 * row, rows up, down, left (right = left mirrored by Monster)."""
    frames, seqs = [], [None] * 18
    body = (-bw // 2, -bh // 2, bw, bh)
    nohit = (0, 0, 0, 0)
    sx, sy, sw, sh = strike
    for d in range(3):
        def f(row, dy=0, extra=(), hit=nohit):
            x, y = cell(d, row)
            parts = [(x, y, cw, ch, -cw // 2, -ch // 2 + dy)] + list(extra)
            frames.append((parts, body, hit))
            return len(frames) - 1
        # the strike lies in front of the monster in its row's direction
        if d == 0:
            spos = (-sw // 2, -ch // 2 - sh + 2)
        elif d == 1:
            spos = (-sw // 2, ch // 2 - 2)
        else:
            spos = (-cw // 2 - sw + 2, -sh // 2)
        hit = (spos[0] - 2, spos[1] - 2, sw + 4, sh + 4)
        idle = f(0)
        step = f(0, -2)
        strike_f = f(0, 0, [(sx, sy, sw, sh) + spos], hit)
        hurt = f(1)
        stun = f(1, 0, [(sx, sy, 4, 4, -2, -ch // 2 - 6)])
        dead = f(2)
        b = 6 * d
        seqs[b + 0] = [(idle, 8)]
        seqs[b + 1] = [(idle, 3), (step, 3)]
        seqs[b + 2] = [(idle, 3), (strike_f, 1), (idle, 4)]  # hits on each tick of overlap: one tick
        seqs[b + 3] = [(hurt, 3)]
        seqs[b + 4] = [(stun, 3), (hurt, 3)]
        seqs[b + 5] = [(hurt, 3), (dead, 6), (dead, 6)]
    return sprite(frames, seqs)


def monsters():
    # np.dat entry 2: pig (24x20) and pigVariation, the boss (40x36), in one sheet
    pig_rects, pig_cell, pig_strike = kind_sheet(24, 20, rgb(0xe89ab0), rgb(0x603040))
    boss_rects, boss_cell, boss_strike = kind_sheet(40, 36, rgb(0x8a2a1a), rgb(0xf0d040), 0, 60)
    pig_png = paint(160, 168, pig_rects + boss_rects)
    out('a/pig.dat', monster_dat(24, 20, 20, 16, pig_cell, pig_strike))
    out('a/pigVariation.dat', monster_dat(40, 36, 22, 22, boss_cell, boss_strike))
    # entry 4: slime, four colour variants (types 9..12)
    slime_pngs = []
    for colour in (0x50c0e0, 0x60d060, 0xc070e0, 0xe0a040):
        r, cell, strike = kind_sheet(20, 16, rgb(colour), rgb(0x203040))
        slime_pngs.append(paint(70, 48, r))
    out('a/slime.dat', monster_dat(20, 16, 16, 12, cell, strike))
    # entry 6: villagers, one 20x28 figure per villager (sequence k = villager k)
    vcol = [0xd0d0d0, 0x4070d0, 0xc04040, 0x40a060, 0xe0c040, 0xa060c0, 0x808040]
    vr = []
    for k, c in enumerate(vcol):
        x = k * 20
        vr += [(x + 2, 8, 16, 20, rgb(c)), (x + 5, 0, 10, 9, rgb(0xf0c8a0)), (x + 7, 4, 2, 2, rgb(0x202020)),
               (x + 11, 4, 2, 2, rgb(0x202020))]
    villager_png = paint(140, 28, vr)
    vframes = [([(k * 20, 0, 20, 28, -10, -16)], (-10, -12, 20, 24), (0, 0, 0, 0)) for k in range(7)]
    out('a/villagers.dat', sprite(vframes, [[(k % 7, 10)] for k in range(18)]))
    # entries 0, 1 (dragons), 3 (rabbits, 2 variants), 5 (snakes, 3 variants): not spawned
    blank = lambda c: paint(24, 24, [], rgb(c))
    out('np.dat', archive([images(blank(0x803020)), images(blank(0x203080)), images(pig_png),
                           images(blank(0xf0f0f0), blank(0xa08060)), images(*slime_pngs),
                           images(blank(0x40a040), blank(0x808020), blank(0x604080)),
                           images(villager_png)]))


def search_item():
    png_ = paint(48, 24, [(4, 8, 16, 12, rgb(0x8a5a2a)), (4, 6, 16, 4, rgb(0xc08040)),
                          (10, 11, 4, 4, rgb(0xf0e060)), (17, 2, 3, 3, rgb(0xffffff)),
                          (28, 14, 16, 6, rgb(0x606060)), (28, 12, 16, 3, rgb(0x808080))])
    out('searchItem.png', png_)
    frames = [([(0, 0, 24, 24, 0, 0)], (0, 0, T, T), (0, 0, 0, 0)),
              ([(0, 0, 16, 24, 0, 0)], (0, 0, T, T), (0, 0, 0, 0)),   # sparkle hidden
              ([(24, 0, 24, 24, 0, 0)], (0, 0, T, T), (0, 0, 0, 0))]
    out('a/searchItem.dat', sprite(frames, [[(0, 8), (1, 8)], [(2, 10)]]))


# ---------------------------------------------------------------- scripts
def script_bytes(rows, texts, portraits):
    return script(rows, texts, struct.pack('>h', len(portraits)) + struct.pack('>%db' % len(portraits), *portraits))


def scripts():
    # 1: tutorial on map 1, a pig attacking the villager the hunter saves (portrait bytes: 1 =
    # f0.png the villager, 0 = f1.png the hunter)
    px, py = TUTORIAL_PIG
    hx, hy = TUTORIAL_PLAYER
    cx, cy = hx, (py + hy) // 2
    assert cx != 7
    row0 = [0, 1, 0, 2, 1, 7, 0, 1, px, py, 12, 12, 1, 0, 3, hx, hy, 12, 12, 0, 0, 15, cx, cy, 12, 12]
    out('script/1', script_bytes(
        [row0, [0, 12, 0], [1, 12, 1], [2, 12, 2], [3, 11]],
        ['\u6551\u547d\u554a\uff01\u6709\u91ce\u732a\uff01',
         '\u522b\u6015\uff0c\u4ea4\u7ed9\u6211\u5427\uff01',
         '\u5c0f\u5fc3\uff01\u9760\u8fd1\u5b83\uff0c\u7528\u6b66\u5668\u653b\u51fb\u5b83\uff01'],
        [1, 0, 1]))
    # 2: hit only if the tutorial reaches map 2's upper exit
    out('script/2', script_bytes(
        [[-1], [0, 12, 0], [1, 11]],
        ['\u5148\u6253\u5012\u773c\u524d\u7684\u91ce\u732a\u5427\uff01'], [0]))
    # 3: back in the village with the seven villagers, in type order
    vx, vy = VILLAGE_SCRIPT_SPOT
    row0 = [0, 0, 0, 21, 2, 7]
    for k in range(7):
        row0 += [k, 1, 1]
    for d, s, tx, ty, ox, oy in NPCS:
        row0 += [tx, ty, ox, oy, d, s]
    row0 += [3, vx, vy, 12, 12, 0, 0, 15, vx, vy, 12, 12]
    assert vx != 7
    out('script/3', script_bytes(
        [row0, [0, 12, 0], [1, 12, 1], [2, 11]],
        ['\u8c22\u8c22\u4f60\u6551\u4e86\u6211\uff01\u8fd9\u91cc\u5c31\u662f\u5854\u5854\u6751\u3002',
         '\u6751\u957f\u5728\u6751\u4e2d\u7684\u571f\u5761\u4e0a\uff0c\u53bb\u89c1\u89c1\u4ed6\u5427\u3002'],
        [1, 1]))
    # 4: the ending, two pictures with fades; the black fade-in ends it, the last row is never
    # reached
    out('script/4', script_bytes(
        [[1, 2, 1, 2], [0, 4, 1, 0, 0, 64, 0], [1, 6, 0], [90, 7, 1], [102, 4, 1, 1, 0, 64, 0],
         [103, 6, 1], [200, 7, 0], [32767, 0]], [], []))
    # s1: the village at peace; s2: the hunter; both 240 x 135 (the ending band)
    out('si/s1.png', paint(240, 135, [(0, 0, 240, 70, rgb(0xf0a060)), (0, 70, 240, 65, rgb(0x5a9a3c)),
                                      (30, 40, 50, 40, rgb(0x8a5a30)), (25, 30, 60, 12, rgb(0xb03828)),
                                      (150, 45, 45, 35, rgb(0x8a5a30)), (145, 35, 55, 12, rgb(0xb03828)),
                                      (110, 90, 10, 20, rgb(0x4070d0)), (130, 92, 10, 18, rgb(0xc04040)),
                                      (200, 10, 20, 20, rgb(0xfff0a0))]))
    out('si/s2.png', paint(240, 135, [(0, 0, 240, 135, rgb(0x304060)), (0, 100, 240, 35, rgb(0x3c6e30)),
                                      (100, 30, 40, 70, rgb(0x2a5a8a)), (108, 10, 24, 22, rgb(0xf0c8a0)),
                                      (140, 20, 6, 80, rgb(0xc0c0c0)), (30, 15, 4, 4, rgb(0xffffff)),
                                      (190, 25, 4, 4, rgb(0xffffff)), (60, 50, 3, 3, rgb(0xffffff))]))


# ---------------------------------------------------------------- quests
def free_tiles(code, m):
    cols, rows = len(code[0]), len(code)
    return [(x, y) for y in range(2, rows - 2) for x in range(2, cols - 2) if code[y][x] == 0
            and not (m == 1 and (x, y) in RESCUED_CELLS + [TUTORIAL_PIG, TUTORIAL_PLAYER])]


def quest_file(q, data, boss=None, flags=None, spawns=None, points=()):
    b = struct.pack('>b', len(data)) + b''.join(struct.pack('>h', v) for v in data)
    if boss is None:
        return b + quest_tail([0, 0], [], [], [], [])
    return b + quest_tail(boss, flags, spawns, [p[:3] for p in points], [p[3] for p in points])


def quest_tail(boss, flags, spawns, item_data, drops):
    b = struct.pack('>b', len(boss)) + b''.join(struct.pack('>h', v) for v in boss)
    b += struct.pack('>b', len(flags)) + b''.join(struct.pack('>h', v) for v in flags)
    b += struct.pack('>b', len(spawns))
    for row in spawns:
        assert sum(row[2::3]) <= 127
        b += struct.pack('>b', len(row)) + b''.join(struct.pack('>h', v) for v in row)
    b += struct.pack('>b', len(item_data))
    flat = [v for p in item_data for v in p]
    b += struct.pack('>h', len(flat)) + b''.join(struct.pack('>h', v) for v in flat)
    b += struct.pack('>b', len(drops))
    for row in drops:
        b += struct.pack('>b', len(row)) + b''.join(struct.pack('>h', v) for v in row)
    return b


def spawn_row(m, chapter):
    r = region(m)
    row = [7, 0, 3] if r == 0 else [7, 0, 2, 9 + min(r, 3) - 1, 0, 2] if r < 3 else [7, 0, 2, 10 + (m % 3), 0, 3]
    return row


def quests(field_codes):
    strings = lambda q: (300 + 4 * q, 301 + 4 * q, 302 + 4 * q, 303 + 4 * q)
    files = {}
    for q, npc in ((0, 0), (1, 1)):
        t, rt, desc, line = strings(q)
        files[q] = quest_file(q, [0, 0, t, rt, 100, 0, -1, desc, 0, 0, npc, line])
    rnd = random.Random(7)
    for c, qs in enumerate(CHAPTER_QUESTS):
        last_map = CHAPTER_MAPS[c]
        first_new = 1 if c == 0 else CHAPTER_MAPS[c - 1] + 1
        new_maps = list(range(first_new, last_map + 1))
        mats = [min(9, 2 * c + k) for k in range(3)]
        for i, q in enumerate(qs):
            t, rt, desc, line = strings(q)
            flags = [1 if m <= last_map else 0 for m in range(1, 23)]
            spawns = [spawn_row(m, c) if m <= last_map else [] for m in range(1, 23)]
            points = []
            if q == 26:
                kind, boss, minutes = 2, [1, 1], 30
                spawns[BOSS_MAP - 1] = [8, 1, 1, 7, 0, 2]
                search_maps = [BOSS_MAP]
            elif i % 2 == 0:
                kind, boss, minutes = 2, [0, 3 + 2 * c + i // 2], 10 + 5 * c
                m = rnd.choice(new_maps)
                search_maps = [1 if q == 2 else m]  # the first quest searches on its first map
            else:
                need = 2 + (c > 0)
                mat = mats[(i // 2) % 3]
                kind, boss, minutes = 1, [mat, need], 10 + 5 * c
                search_maps = [new_maps[(i + k) % len(new_maps)] for k in range(need + 1)]
                for m in search_maps:   # guaranteed drops, one spare
                    x, y = rnd.choice(free_tiles(field_codes[m], m))
                    points.append((x, y, m, [100, 100 + mat]))
                search_maps = [rnd.choice(new_maps)]
            for m in search_maps:       # a bonus point: a chance at one of the chapter's materials
                x, y = rnd.choice(free_tiles(field_codes[m], m))
                points.append((x, y, m, [40, 100 + mats[0], 70, 100 + mats[1], 90, 100 + mats[2]]))
            used = set()
            for p in points:
                assert (p[0], p[1], p[2]) not in used
                used.add((p[0], p[1], p[2]))
            reward = 150 + 100 * c + 30 * i + (500 if q == 26 else 0)
            fee = 50 * (c + 1)  # paid on accepting; the prologue rewards (200) cover the first one
            files[q] = quest_file(q, [kind, c + 1, t, rt, reward, fee, minutes, desc, 0, 0, 1, line],
                                  boss, flags, spawns, points)
    for q in range(27):
        out('t/%d' % q, files[q])


# ---------------------------------------------------------------- boss banners, music
def banners():
    out('c4.png', paint(240, 36, [(0, 0, 240, 36, rgb(0x401010)), (0, 0, 240, 3, rgb(0xf0c040)),
                                  (0, 33, 240, 3, rgb(0xf0c040))] + [(x, 8, 12, 20, rgb(0x602020)) for x in range(0, 240, 30)]))
    out('c1.png', paint(150, 34, [(0, 0, 150, 34, rgb(0x8a2a1a)), (4, 4, 142, 26, rgb(0xd06030)),
                                  (10, 10, 20, 14, rgb(0xf0d040))]))


def music():
    tunes = {1: [60, 62, 64, 67, 64, 62, 60, 67], 2: [57, 60, 64, 60, 62, 65, 64, 60],
             3: [55, 58, 62, 58, 57, 60, 63, 60], 4: [62, 65, 69, 65, 64, 67, 71, 67],
             5: [52, 55, 59, 55, 53, 57, 60, 57], 6: [50, 53, 56, 53, 49, 52, 56, 52]}
    for n, notes in tunes.items():
        out('bgm%d.mid' % n, midi(notes))


def write():
    out('t0.png', tileset())
    code, ground = village()
    out('m/0', map_file(code, ground))
    field_codes = {}
    for m in range(1, 23):
        code, ground = field_map(m)
        field_codes[m] = code
        out('m/%d' % m, map_file(code, ground))
    for m in (23, 24, 25):
        code, ground = secret_map(m)
        out('m/%d' % m, map_file(code, ground))
    monsters()
    search_item()
    scripts()
    quests(field_codes)
    banners()
    music()

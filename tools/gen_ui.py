"""The 17 UI images of Level.imageFiles, the dialog portraits and the UI sprite layouts
(resources.md 3.6, 3.7, 3.13).

Files: /res/pMenu.png (replaces start_path's sheet: its top-left 160x24 stays the translucent light
bar that /res/a/mMenu.dat cuts), /res/mapMini.png, item.png, num0.png .. num5.png, pOther.png,
durable.png, buffIcon.png, itemThrow.png, itemThrowEff.png, fontEff.png, pageArr.png, door.png,
/res/f0.png, f1.png, f2.png, /res/a/pMenu.dat (30 sequences), /res/a/mapMini.dat (12 frames).

Every pMenu.dat frame is drawn at (120, 160): parts are placed by screen coordinates here.
itemThrow.png and itemThrowEff.png are the sheets of gen_sprites' itemThrow.dat (8x8 cells at
x 0, 8, 16) and itemThrowEff.dat (32x32 at (0,0), 16x16 at (0,32)): both 48x48.
"""

from genres import out, encode_png, sprite

NO_RECT = (0, 0, 0, 0)


class Canvas:
    """An RGBA pixel buffer written out as a PNG."""

    def __init__(self, w, h, rgba=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = [list(rgba) for _ in range(w * h)]

    def set(self, x, y, rgba):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y * self.w + x] = list(rgba)

    def fill(self, x, y, w, h, rgba):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.set(i, j, rgba)

    def box(self, x, y, w, h, rgba, border=None):
        """A filled rectangle with a one-pixel border."""
        self.fill(x, y, w, h, border or rgba)
        self.fill(x + 1, y + 1, w - 2, h - 2, rgba)

    def triangle(self, x, y, w, h, rgba, down):
        """An arrow pointing up (or down) filling the w x h cell at (x, y)."""
        for j in range(h):
            r = j if not down else h - 1 - j
            half = (r + 1) * w / (2.0 * h)
            for i in range(w):
                if abs(i + 0.5 - w / 2.0) <= half:
                    self.set(x + i, y + j, rgba)

    def png(self):
        return encode_png(self.w, self.h, [bytes(c for p in self.px[y * self.w:(y + 1) * self.w] for c in p)
                                           for y in range(self.h)], 9)


# ---------------------------------------------------------------- glyph strips (resources.md 1.5)
# 3x5 pixel digits, scaled; a dark outline keeps them readable on any background.
GLYPHS = {
    '0': '111101101101111', '1': '010110010010111', '2': '111001111100111', '3': '111001111001111',
    '4': '101101111001001', '5': '111100111001111', '6': '111100111101111', '7': '111001010010010',
    '8': '111101111101111', '9': '111101111001111', '/': '001001010100100', '-': '000000111000000',
    '+': '000010111010000',
}
OUTLINE = (20, 12, 4, 255)


def digit_strip(charset, scale, rgba):
    """One cell per character of charset, each (3*scale+2) x (5*scale+2), side by side."""
    cw, ch = 3 * scale + 2, 5 * scale + 2
    c = Canvas(cw * len(charset), ch)
    for k, char in enumerate(charset):
        bits = GLYPHS[char]
        on = [(1 + (i % 3) * scale + a, 1 + (i // 3) * scale + b)
              for i in range(15) if bits[i] == '1' for a in range(scale) for b in range(scale)]
        for x, y in on:
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    c.set(k * cw + x + dx, y + dy, OUTLINE)
        for x, y in on:
            c.set(k * cw + x, y, rgba)
    return c.png()


def block_strip(n, size, colours):
    """n glyph cells of size x size: solid outlined blocks (placeholders for CJK glyphs)."""
    c = Canvas(n * size, size)
    for k in range(n):
        c.box(k * size + 1, 1, size - 2, size - 2, colours[k % len(colours)], OUTLINE)
    return c.png()


# ---------------------------------------------------------------- pMenu.png and pMenu.dat
LIGHT_BAR = (255, 255, 255, 96)        # start_path's main-menu highlight, kept at (0,0,160,24)
DARK = (40, 28, 16, 230)               # soft-key strips (white labels)
HIGHLIGHT = (255, 214, 70, 150)        # cursor bars in Level screens
PANEL = (232, 214, 170, 255)           # dialog panels (black text)
PANEL_EDGE = (120, 84, 40, 255)

# Sheet regions: (x, y, w, h).
R_DARK = (160, 0, 80, 24)
R_HIGH = (0, 24, 240, 32)
R_PANEL = (0, 56, 240, 96)
PMENU_W, PMENU_H = 240, 152


def pmenu_png():
    c = Canvas(PMENU_W, PMENU_H)
    c.fill(0, 0, 160, 24, LIGHT_BAR)
    c.fill(*R_DARK, rgba=DARK)
    c.fill(*R_HIGH, rgba=HIGHLIGHT)
    c.fill(*R_PANEL, rgba=PANEL)
    # the panel's top row and left column are its edge colour, cut for one-pixel borders
    c.fill(R_PANEL[0], R_PANEL[1], R_PANEL[2], 1, PANEL_EDGE)
    c.fill(R_PANEL[0], R_PANEL[1], 1, R_PANEL[3], PANEL_EDGE)
    return c.png()


def tiled(region, x, y, w, h, skip=(0, 0)):
    """Parts that cover the screen rectangle (x, y, w, h) with the sheet region (tiles when the
    rectangle is larger). skip = pixels of the region's top-left not to use."""
    rx, ry, rw, rh = region
    rx, ry, rw, rh = rx + skip[0], ry + skip[1], rw - skip[0], rh - skip[1]
    parts = []
    j = 0
    while j < h:
        ph = min(rh, h - j)
        i = 0
        while i < w:
            pw = min(rw, w - i)
            parts.append((rx, ry, pw, ph, x + i - 120, y + j - 160))
            i += pw
        j += ph
    return parts


def bar(x, y, w, h):
    return tiled(R_HIGH, x, y, w, h)


def panel(x, y, w, h):
    """A panel with a one-pixel edge."""
    ex, ey, ew, eh = R_PANEL
    parts = []
    for (sx, sy, pw, ph) in ((x, y, w, 1), (x, y + h - 1, w, 1)):
        parts += tiled((ex, ey, ew, 1), sx, sy, pw, ph)
    for (sx, sy, pw, ph) in ((x, y, 1, h), (x + w - 1, y, 1, h)):
        parts += tiled((ex, ey, 1, eh), sx, sy, pw, ph)
    return tiled(R_PANEL, x + 1, y + 1, w - 2, h - 2, skip=(1, 1)) + parts


def dark(x, y, w, h):
    return tiled(R_DARK, x, y, w, h)


def frame(parts):
    return (parts, NO_RECT, NO_RECT)


def dialog_base():
    """The yes/no, notice and quantity box: texts at y 88..207, soft keys at y 233."""
    return panel(20, 72, 200, 144) + dark(20, 215, 200, 24)


POPUP_TOP = (151, 121, 130)       # Level.itemMenuWidths: first row of each bag popup kind
POPUP_ROWS = (1, 3, 2)            # Level.itemActions lengths


def pmenu_layout():
    """(frames, sequences) of pMenu.dat; see resources.md 3.7 for the screens."""
    frames = [frame([])]
    known = {}

    def add(parts):
        key = tuple(parts)
        if key not in known:
            known[key] = len(frames)
            frames.append(frame(parts))
        return known[key]

    def rows(steps, x, y0, dy, w, h, base=()):
        return [(add(list(base) + bar(x, y0 + dy * i, w, h)), 1) for i in range(steps)]

    empty = (0, 1)
    seqs = [None] * 30
    seqs[0] = rows(7, 40, 45, 30, 160, 20)                 # game menu, items at 47+30i
    seqs[1] = rows(5, 6, 45, 32, 228, 28)                  # bag / item box rows 47+32i
    seqs[2] = rows(5, 6, 45, 32, 228, 28)                  # equipment slots
    seqs[3] = [empty]                                      # map screen
    seqs[4] = [(add(bar(8, 45, 224, 22)), 1), (add(bar(8, 79, 224, 22)), 1),
               (add(bar(60, 129, 120, 20)), 1)]         # fusion: 素材1, 素材2, 开始合成
    seqs[5] = [empty]                                      # quest screen
    box = add(dialog_base())
    seqs[6] = [(box, 1)] * 4                               # dialogs (yes/no, one button, done, quantity)
    seqs[7] = rows(5, 6, 45, 32, 228, 28)                  # item shop
    seqs[8] = rows(4, 20, 65, 30, 200, 20)                 # quest levels, 等级n at (78, 67+30i)
    seqs[9] = rows(5, 6, 45, 32, 228, 28)                  # weapon / armour shop
    seqs[10] = [empty]
    seqs[11] = [empty]
    seqs[12] = [empty]                                     # shop detail
    seqs[13] = rows(2, 40, 94, 30, 160, 20)                # two-option menus at 96+30i
    for kind in range(3):                                  # bag popups
        top, n = POPUP_TOP[kind], POPUP_ROWS[kind]
        base = panel(60, top - 10, 120, 215 - (top - 10)) + dark(30, 215, 180, 24)
        seqs[14 + kind] = rows(n, 64, top - 2, 30, 112, 20, base)
    seqs[17] = rows(5, 40, 64, 30, 160, 20)                # chest menu at 66+30i
    seqs[18] = [empty]                                     # quest accept
    seqs[19] = rows(5, 6, 45, 32, 228, 28)                 # equip from chest
    seqs[20] = [(add(panel(0, 232, 240, 88)), 1)]          # dialog box, lines at 236+20i (x 5)
    seqs[21] = [(add(panel(10, 84, 220, 24)), 1)]          # message at (120, 90)
    seqs[22] = [empty]                                     # stats
    seqs[23] = rows(5, 40, 75, 30, 160, 20)                # pause menu at 77+30i
    seqs[24] = [(add(bar(144, 90, 20, 18)), 1), (add(bar(186, 90, 20, 18)), 1)]  # 开 / 关
    seqs[25] = [empty]                                     # help
    seqs[26] = [empty] * 2                                 # promo pages
    seqs[27] = [empty]                                     # lottery / teleport / result
    seqs[28] = [empty] * 2                                 # owned items (step 1)
    seqs[29] = rows(5, 6, 45, 32, 228, 28)                 # equip list / sell list
    return frames, seqs


# ---------------------------------------------------------------- mapMini.png and mapMini.dat
LAND = (84, 132, 70, 255)
R_LAND = (0, 0, 120, 120)
R_LOCK = (120, 0, 24, 24)          # Level draws this region itself over locked maps
R_HERE = (144, 0, 20, 20)
R_TARGET = (168, 0, 20, 20)
R_SECRET = (192, 0, 40, 40)
# Level.cursorPos pairs 23..25: the secret maps' points on the world map (flags2[0..2])
SECRET_POINTS = ((52, 43), (268, 68), (276, 180))


def mapmini_png():
    c = Canvas(240, 120)
    c.fill(*R_LAND, rgba=LAND)
    c.box(*R_LOCK, rgba=(70, 60, 60, 200), border=(20, 12, 4, 255))
    for t in range(4, 20):                               # an X on the lock

        c.set(120 + t, t, (200, 40, 40, 255))
        c.set(120 + 23 - t, t, (200, 40, 40, 255))
    c.box(*R_HERE, rgba=(255, 230, 40, 255), border=OUTLINE)
    c.box(*R_TARGET, rgba=(60, 220, 255, 255), border=OUTLINE)
    c.box(*R_SECRET, rgba=(150, 90, 190, 255), border=(60, 30, 90, 255))
    return c.png()


def mapmini_layout():
    """Frames 0..3 current-map blink, 4..7 teleport target blink, 8 the world map (anchor = map
    point (160, 160)), 9..11 the secret areas. No sequences (Level indexes frames directly)."""
    frames = []
    for region in (R_HERE, R_TARGET):
        for k in range(4):
            s = 8 + 4 * k
            frames.append(frame([(region[0], region[1], s, s, -s // 2, -s // 2)]))
    # The map screen scrolls the map's (-12..338, -16..334) into view: cover (-20..340)^2.
    world = []
    for gy in range(3):
        for gx in range(3):
            world.append((R_LAND[0], R_LAND[1], 120, 120, -180 + 120 * gx, -180 + 120 * gy))
    frames.append(frame(world))
    for (px, py) in SECRET_POINTS:
        frames.append(frame([(R_SECRET[0], R_SECRET[1], 40, 40, px - 20 - 160, py - 20 - 160)]))
    return frames, []


# ---------------------------------------------------------------- the other sheets
def item_png():
    """240x120: 50 icon cells of 24x24, cell n at ((n%10)*24, (n/10)*24), a colour each."""
    c = Canvas(240, 120)
    for n in range(50):
        if n in (24, 25, 26):                             # armour kinds: greys
            col = (150 + 30 * (n - 24), 150 + 30 * (n - 24), 170 + 20 * (n - 24), 255)
        else:
            h = (n * 47) % 360
            col = hsv(h, 0.65, 0.95)
        x, y = (n % 10) * 24, (n // 10) * 24
        c.box(x + 2, y + 2, 20, 20, col, OUTLINE)
        c.fill(x + 6, y + 6, 4, 4, (255, 255, 255, 200))
    return c.png()


def hsv(h, s, v):
    h6 = h / 60.0
    i = int(h6) % 6
    f = h6 - int(h6)
    p, q, t = v * (1 - s), v * (1 - s * f), v * (1 - s * (1 - f))
    r, g, b = [(v, t, p), (q, v, p), (p, v, t), (p, q, v), (t, p, v), (v, p, q)][i]
    return (int(r * 255), int(g * 255), int(b * 255), 255)


HUD_BACK = (48, 34, 20, 255)
HUD_EDGE = (200, 168, 100, 255)
HUD_SLOT = (0, 0, 0, 255)


def pother_png():
    """HUD pieces at the regions Level's HUD cuts (resources.md 3.6 row 9)."""
    c = Canvas(208, 80)
    c.box(0, 0, 120, 11, HUD_BACK, HUD_EDGE)            # HP frame, drawn at (0, 0)
    c.fill(2, 2, 20, 7, (170, 40, 40, 255))              # HP label
    c.fill(24, 2, 93, 7, HUD_SLOT)                       # under the HP bar at (24, 2)
    c.box(0, 10, 120, 11, HUD_BACK, HUD_EDGE)           # stamina frame, drawn at (120, 0)
    c.fill(2, 12, 20, 7, (190, 170, 40, 255))
    c.fill(24, 12, 93, 7, HUD_SLOT)
    c.fill(0, 21, 112, 7, (220, 40, 40, 255))            # HP bar (0,21,<=93,7)
    c.fill(0, 28, 112, 7, (230, 200, 40, 255))           # stamina bar (0,28,<=93,7)
    c.box(0, 35, 56, 20, HUD_BACK, HUD_EDGE)            # bottom centre panel
    c.box(0, 55, 201, 11, HUD_BACK, HUD_EDGE)           # exp frame, drawn at (39, 11)
    c.fill(24, 57, 174, 7, HUD_SLOT)                     # under the exp bar at (63, 13)
    c.fill(0, 66, 201, 7, (60, 150, 240, 255))           # exp bar (0,66,<=174,7)
    c.box(140, 0, 30, 51, HUD_BACK, HUD_EDGE)           # quick slot
    c.fill(142, 12, 26, 26, HUD_SLOT)                    # icon hole (icon at (5,263) on screen)
    c.box(170, 0, 11, 40, (90, 60, 30, 255), HUD_EDGE)  # level box (drawn rotated)
    c.box(112, 21, 28, 16, HUD_BACK, HUD_EDGE)          # left soft key
    c.box(112, 37, 28, 16, HUD_BACK, HUD_EDGE)          # right soft key
    return c.png()


def buff_png():
    """32x16: one 16x16 icon per timed consumable (itemShopData rows 8 and 9)."""
    c = Canvas(32, 16)
    c.box(0, 0, 16, 16, (220, 60, 40, 255), OUTLINE)    # row 8: attack
    c.box(16, 0, 16, 16, (60, 110, 220, 255), OUTLINE)  # row 9: defence
    for k in range(2):
        c.triangle(3 + 16 * k, 3, 10, 10, (255, 255, 255, 255), False)
    return c.png()


def page_arrows_png():
    """33x16: up (0,0,12,16), down (12,0,12,16), small up (24,0,9,8), small down (24,8,9,8)."""
    c = Canvas(33, 16)
    col = (255, 236, 150, 255)
    c.triangle(0, 2, 12, 12, OUTLINE, False)
    c.triangle(1, 4, 10, 9, col, False)
    c.triangle(12, 2, 12, 12, OUTLINE, True)
    c.triangle(13, 3, 10, 9, col, True)
    c.triangle(24, 0, 9, 8, OUTLINE, False)
    c.triangle(25, 2, 7, 6, col, False)
    c.triangle(24, 8, 9, 8, OUTLINE, True)
    c.triangle(25, 8, 7, 6, col, True)
    return c.png()


def door_png():
    """48x24 exit markers: open (0,0,24,24), locked (24,0,24,24)."""
    c = Canvas(48, 24)
    c.box(2, 2, 20, 20, (80, 220, 120, 170), (20, 90, 40, 255))
    c.triangle(6, 6, 12, 12, (255, 255, 255, 220), False)
    c.box(26, 2, 20, 20, (200, 50, 50, 170), (90, 20, 20, 255))
    for t in range(6, 18):
        c.set(24 + t, t, (255, 255, 255, 255))
        c.set(24 + 23 - t, t, (255, 255, 255, 255))
    return c.png()


def item_throw_png():
    """48x48: three 8x8 throwables at x 0, 8, 16 (gen_sprites' itemThrow.dat, sequence = row)."""
    c = Canvas(48, 48)
    for k, col in enumerate(((200, 200, 200, 255), (240, 120, 40, 255), (120, 200, 255, 255))):
        c.box(8 * k, 0, 8, 8, col, OUTLINE)
    return c.png()


def item_throw_eff_png():
    """48x48: a 32x32 burst at (0,0) and a 16x16 fade at (0,32) (gen_sprites' itemThrowEff.dat)."""
    c = Canvas(48, 48)
    c.box(0, 0, 32, 32, (255, 170, 40, 200), (255, 90, 20, 255))
    c.fill(10, 10, 12, 12, (255, 250, 200, 255))
    c.box(0, 32, 16, 16, (255, 200, 120, 120), (255, 140, 60, 160))
    return c.png()


def portrait_png(cloth, hair):
    """64x80 dialog portrait, drawn BOTTOM|LEFT at (0, 232) just above the dialog box."""
    c = Canvas(64, 80)
    skin = (240, 200, 160, 255)
    for y in range(80):
        for x in range(64):
            if (x - 32) ** 2 + (y - 30) ** 2 <= 16 ** 2:
                c.set(x, y, skin)
            elif y >= 50 and abs(x - 32) <= 12 + (y - 50):
                c.set(x, y, cloth)
    c.fill(18, 12, 28, 10, hair)
    c.fill(25, 28, 3, 3, OUTLINE)
    c.fill(37, 28, 3, 3, OUTLINE)
    return c.png()


def write():
    out('pMenu.png', pmenu_png())
    frames, seqs = pmenu_layout()
    out('a/pMenu.dat', sprite(frames, seqs))
    out('mapMini.png', mapmini_png())
    frames, seqs = mapmini_layout()
    out('a/mapMini.dat', sprite(frames, seqs))
    out('item.png', item_png())
    out('num0.png', digit_strip('0123456789/', 2, (255, 255, 255, 255)))   # page counters
    out('num1.png', digit_strip('0123456789-', 3, (255, 70, 60, 255)))     # damage taken
    out('num2.png', digit_strip('0123456789+', 3, (90, 240, 90, 255)))     # healing
    out('num3.png', digit_strip('0123456789+', 2, (150, 255, 150, 255)))   # small gains
    out('num4.png', digit_strip('0123456789-', 4, (255, 220, 40, 255)))    # critical hits
    out('num5.png', digit_strip('0123456789', 1, (255, 255, 255, 255)))    # quick slot, level
    out('pOther.png', pother_png())
    out('durable.png', block_strip(1, 16, [(160, 160, 170, 255)]))
    out('buffIcon.png', buff_png())
    out('itemThrow.png', item_throw_png())
    out('itemThrowEff.png', item_throw_eff_png())
    out('fontEff.png', block_strip(6, 14, [(255, 150, 40, 255), (255, 90, 60, 255)]))  # 强怒爆击升级
    out('pageArr.png', page_arrows_png())
    out('door.png', door_png())
    out('f0.png', portrait_png((60, 100, 200, 255), (60, 40, 20, 255)))
    out('f1.png', portrait_png((70, 160, 80, 255), (120, 120, 120, 255)))
    out('f2.png', portrait_png((170, 70, 170, 255), (200, 160, 40, 255)))

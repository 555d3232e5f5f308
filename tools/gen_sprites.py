"""Hero, weapon and thrown-item sprites (resources.md 3.8-3.10, sprite-actor.md 4).

Files: /res/wp.dat, /res/wa.dat, /res/wea.dat (35 entries each), /res/we0.png,
/res/a/itemThrow.dat, /res/a/itemThrowEff.dat (sheets itemThrow.png and itemThrowEff.png come
from gen_ui; every part here lies inside 48x48), /res/hero.png + /res/a/hero.dat,
/res/recoveryEff.png + /res/a/recoveryEff.dat.

Anchor = centre of the hero's body box. Facings: 0 up, 1 down, 2 left (3 = 2 mirrored by Hero).
"""

from genres import out, png, encode_png, sprite, archive, images

NO_RECT = (0, 0, 0, 0)
BODY = (-8, -12, 16, 24)          # hero collision box (w, h > 0 on every frame)
ATTACK_TICKS = ((2, False), (1, True), (2, False))   # (ticks, hit) per attack step: hit on one tick


def cells_png(w, h, cells, back=(0, 0, 0, 0)):
    """A w x h PNG filled with back, then with each (x, y, cw, ch, rgba) rectangle."""
    px = [[back] * w for _ in range(h)]
    for x, y, cw, ch, rgba in cells:
        for j in range(y, y + ch):
            for i in range(x, x + cw):
                px[j][i] = rgba
    return encode_png(w, h, [b''.join(bytes(c) for c in row) for row in px])


# ---------------------------------------------------------------- hero
# hero.png 72x24: four 16x24 body cells (normal, attack, hurt, teleport/level-up) and an 8x8
# dark facing mark at (64, 0).
HERO_COLOURS = [(40, 80, 200, 255), (90, 170, 255, 255), (210, 50, 50, 255), (255, 255, 255, 255)]
NORMAL, ATTACK, HURT, LIGHT = range(4)


def hero_png():
    return cells_png(72, 24, [(16 * i, 0, 16, 24, c) for i, c in enumerate(HERO_COLOURS)]
                     + [(64, 0, 8, 8, (20, 20, 20, 255))])


def facing_mark(f):
    """A small dark mark on the side the hero faces (facing 3 is drawn mirrored from 2)."""
    if f == 0:
        return (64, 0, 8, 4, -4, -12)
    if f == 1:
        return (64, 0, 8, 4, -4, 8)
    return (64, 0, 4, 8, -8, -4)


def hero_dat():
    frames, index = [], {}

    def frame(key, parts):
        index[key] = len(frames)
        frames.append((parts, BODY, NO_RECT))

    for f in range(3):
        for c in (NORMAL, ATTACK, HURT):
            frame((f, c), [(16 * c, 0, 16, 24, -8, -12), facing_mark(f)])
    frame('light', [(16 * LIGHT, 0, 16, 24, -8, -12)])
    frame('dead', [(16 * HURT, 0, 16, 12, -8, 0)])          # lying: lower half only, same body box

    seqs = []
    for f in range(3):
        stand, atk, hurt = index[(f, NORMAL)], index[(f, ATTACK)], index[(f, HURT)]
        row = [None] * 16
        row[0] = [(stand, 4), (stand, 4)]                    # idle
        row[1] = [(stand, 1)]                                # walk (one step per move)
        for a in range(2, 8):                                # attacks: as long as the weapon row
            row[a] = [(atk, t) for t, _ in ATTACK_TICKS]
        row[8] = [(atk, 3), (stand, 2)]                      # throw
        for a in range(9, 15):                               # skills
            row[a] = [(atk, t) for t, _ in ATTACK_TICKS]
        row[15] = [(hurt, 2), (stand, 1), (hurt, 2)]         # hurt
        seqs += row
    down, light = index[(1, NORMAL)], index['light']
    seqs.append([(index[(1, HURT)], 4), (index['dead'], 8)])            # 48 dead (holds last step)
    seqs.append([(down, 2), (light, 2), (down, 2), (light, 2), (light, 4)])  # 49 teleport out
    seqs.append([(light, 4), (down, 2), (light, 2), (down, 2)])        # 50 arrive
    seqs.append([(light, 2), (down, 2), (light, 2), (down, 2)])        # 51 level up
    assert len(seqs) == 52
    return sprite(frames, seqs)


def recovery():
    img = cells_png(24, 24, [(0, 0, 24, 24, (60, 220, 90, 160)), (4, 4, 16, 16, (160, 255, 170, 200))])
    frames = [([(0, 0, 24, 24, -12, -24)], (-12, -24, 24, 24), NO_RECT),
              ([(4, 4, 16, 16, -8, -20)], (-8, -20, 16, 16), NO_RECT)]
    return img, sprite(frames, [[(0, 2), (1, 2)]])


# ---------------------------------------------------------------- weapons
# Weapon sheet (wp.dat entry i): 24x24, one colour per weapon. Hit rects per facing, anchor-
# relative and unmirrored (Hero mirrors facing 2 for facing 3): 28x28 just beyond the body.
HIT = {0: (-14, -36, 28, 28), 1: (-14, 8, 28, 28), 2: (-36, -14, 28, 28)}
# Parts: (sx, sy, w, h, dx, dy) on the 24x24 sheet.
IDLE = {0: (0, 0, 4, 12, 6, -20), 1: (0, 0, 4, 12, 6, 4), 2: (0, 0, 12, 4, -18, 2)}
SWING = {0: (0, 0, 4, 16, -2, -26), 1: (0, 0, 4, 16, -2, 10), 2: (0, 0, 16, 4, -24, -2)}
STRIKE = {0: (0, 0, 4, 24, -2, -36), 1: (0, 0, 4, 24, -2, 12), 2: (0, 0, 24, 4, -36, -2)}


def weapon_colour(i):
    return (120 + (i * 37) % 136, 120 + (i * 73) % 136, 90 + (i * 29) % 100, 255)


def weapon_dat():
    """3G+2 sequences with G = 5: per facing idle, walk, hurt, attack, skill; then dead; then the
    shop preview (last row, step 0, drawn at (120, 124))."""
    frames, seqs = [], []
    idle, swing, strike = {}, {}, {}
    for f in range(3):
        idle[f] = len(frames); frames.append(([IDLE[f]], NO_RECT, NO_RECT))
        swing[f] = len(frames); frames.append(([SWING[f]], NO_RECT, NO_RECT))
        strike[f] = len(frames); frames.append(([STRIKE[f]], NO_RECT, HIT[f]))
    empty = len(frames); frames.append(([], NO_RECT, NO_RECT))
    preview = len(frames); frames.append(([(0, 0, 24, 24, -12, -12)], NO_RECT, NO_RECT))
    for f in range(3):
        swing_row = [(strike[f] if hit else swing[f], t) for t, hit in ATTACK_TICKS]
        seqs += [[(idle[f], 4)], [(idle[f], 1)], [(idle[f], 5)], swing_row, list(swing_row)]
    seqs.append([(empty, 1)])
    seqs.append([(preview, 1)])
    assert len(seqs) == 17 and (len(seqs) - 2) // 3 == 5
    return sprite(frames, seqs)


# Effect sheet /res/we0.png 24x24: flashes drawn over the strike of the weapon row.
FLASH = {0: (-4, -26), 1: (-4, 18), 2: (-26, -4)}       # centre of the hit box, 8x8 flash
BIG = {0: (-8, -30), 1: (-8, 14), 2: (-30, -8)}         # 16x16 flash for skills


def effect_dat():
    """3E+1 sequences with E = 2: per facing attack effect, skill effect; last = no effect."""
    frames, seqs = [([], NO_RECT, NO_RECT)], []
    for f in range(3):
        small = len(frames); frames.append(([(0, 0, 8, 8) + FLASH[f]], NO_RECT, NO_RECT))
        big = len(frames); frames.append(([(0, 0, 16, 16) + BIG[f]], NO_RECT, NO_RECT))
        seqs.append([(small if hit else 0, t) for t, hit in ATTACK_TICKS])
        seqs.append([(big if hit else 0, t) for t, hit in ATTACK_TICKS])
    seqs.append([(0, 1)])
    assert len(seqs) == 7 and (len(seqs) - 1) // 3 == 2
    return sprite(frames, seqs)


# ---------------------------------------------------------------- thrown items
def item_throw_dat():
    """Sequence = armorTable row (3 throwables); rect h/2 = flight hit radius. Parts in 48x48."""
    frames = [([(8 * k, 0, 8, 8, -4, -4)], (-4, -4, 8, 8), NO_RECT) for k in range(3)]
    return sprite(frames, [[(k, 1)] for k in range(3)])


def item_throw_eff_dat():
    """Sequence 0 (armorTable col 7): one damaging tick, then a harmless fade; finite (the Actor
    slot is freed when it wraps). Parts in 48x48."""
    frames = [([(0, 0, 32, 32, -16, -16)], (-16, -16, 32, 32), (-16, -16, 32, 32)),
              ([(0, 32, 16, 16, -8, -8)], (-8, -8, 16, 16), NO_RECT)]
    return sprite(frames, [[(0, 1), (1, 3)]])


def write():
    wa, wea = weapon_dat(), effect_dat()
    out('wp.dat', archive([images(png(24, 24, weapon_colour(i))) for i in range(35)]))
    out('wa.dat', archive([wa] * 35))
    out('wea.dat', archive([wea] * 35))
    out('we0.png', png(24, 24, (255, 230, 80, 220)))
    out('a/itemThrow.dat', item_throw_dat())
    out('a/itemThrowEff.dat', item_throw_eff_dat())
    out('hero.png', hero_png())
    out('a/hero.dat', hero_dat())
    img, dat = recovery()
    out('recoveryEff.png', img)
    out('a/recoveryEff.dat', dat)

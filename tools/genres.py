#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources/res: blank art, sprite
layouts, archives, scripts and music. The layouts are those that Sprite, ResourceArchive,
MapLoader and the script readers expect. Run from the repository root."""
import os, struct, zlib

ROOT = os.path.join('src', 'main', 'resources', 'res')


def out(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def encode_png(w, h, rows, level=-1):
    """An RGBA PNG from h rows of w * 4 bytes each."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, level)) + chunk(b'IEND', b''))


def png(w, h, rgba=(0, 0, 0, 0)):
    """A blank w x h image of one colour."""
    return encode_png(w, h, [bytes(rgba) * w] * h)


def sprite(frames, seqs):
    """frames: list of (parts, body, hit); parts: list of (sx, sy, w, h, dx, dy); body and hit:
    (x, y, w, h). seqs: list of lists of (frame, ticks)."""
    b = struct.pack('>H', len(frames))
    for parts, body, hit in frames:
        b += struct.pack('>B', len(parts))
        for p in parts:
            b += struct.pack('>6h', *p)
        b += struct.pack('>4h', *body) + struct.pack('>4h', *hit)
    b += struct.pack('>H', len(seqs))
    for s in seqs:
        b += struct.pack('>B', len(s))
        for f, t in s:
            b += struct.pack('>2h', f, t)
    return b


def script(rows, texts, extra=b''):
    b = struct.pack('>h', len(rows))
    for r in rows:
        b += struct.pack('>b', len(r)) + b''.join(struct.pack('>h', v) for v in r)
    return b + strings(texts) + extra


def archive(entries):
    """A ResourceArchive: u16 count, u32 length per entry, then the entries."""
    return struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', len(e)) for e in entries) + b''.join(entries)


def images(*pngs):
    """An image entry of an archive: one PNG per colour variant."""
    return struct.pack('>B', len(pngs)) + b''.join(struct.pack('>I', len(p)) + p for p in pngs)


def strings(items):
    """A string entry of an archive."""
    b = struct.pack('>H', len(items))
    for s in items:
        u = s.encode('utf-8')
        b += struct.pack('>H', len(u)) + u
    return b


def table(rows):
    """A table entry of an archive: rows of s32 values."""
    return struct.pack('>H', len(rows)) + b''.join(
        struct.pack('>B', len(r)) + b''.join(struct.pack('>i', v) for v in r) for r in rows)


def midi(notes):
    """One track of quarter notes."""
    ev = b'\x00\xc0\x00'
    for n in notes:
        ev += b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0])
    ev += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


def bar(x, y, w, h):
    """A frame whose one part is the highlight bar of pMenu.png with its top left at (x, y)
    on a 240x320 screen drawn from (120, 160)."""
    return ([(0, 0, min(w, 160), h, x - 120, y - 160)], (0, 0, 0, 0), (0, 0, 0, 0))


def start_path():
    for name in ('logo0', 'logo1', 'logo_CP'):
        out(name + '.png', png(120, 60, (128, 128, 128, 255)))
    out('face.png', png(240, 320, (40, 60, 40, 255)))
    out('title.png', png(240, 60, (90, 60, 30, 255)))
    out('pMenu.png', png(160, 24, (255, 255, 255, 96)))
    empty = ([], (0, 0, 0, 0), (0, 0, 0, 0))
    frames = [empty] + [bar(40, 94 + 28 * i, 160, 20) for i in range(5)] \
        + [bar(147, 65, 20, 18), bar(193, 65, 20, 18)] + [bar(40, 150 + 28 * i, 160, 20) for i in range(2)]
    out('a/mMenu.dat', sprite(frames, [[(1 + i, 1) for i in range(5)], [(6, 1), (7, 1)], [(0, 1)],
                                       [(8, 1), (9, 1)]]))
    out('si/s0.png', png(240, 135, (60, 90, 140, 255)))
    out('script/0', script([[1, 1, 0], [0, 4, 1, 0, 0, 64, 0], [1, 5, 1, 0, 1, 0, 2], [2, 13, 0],
                            [60, 6, 1], [32767, 0]],
                           ['\u5f88\u4e45\u4ee5\u524d\uff0c\u5854\u5854\u6751\u5468\u56f4\u51fa\u73b0\u4e86'
                            '\u51f6\u731b\u7684\u602a\u517d\u2026\u2026'], struct.pack('>h', 0)))
    out('bgm0.mid', midi([60, 64, 67, 72]))


if __name__ == '__main__':
    import gen_ui, gen_sprites, gen_data, gen_world
    start_path()
    for part in (gen_ui, gen_sprites, gen_data, gen_world):
        part.write()

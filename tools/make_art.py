#!/usr/bin/env python3
"""Writes the placeholder art and stage files into src/main/resources.

Every image is an indexed-colour PNG (colour type 3, 8-bit, one PLTE entry) of a single flat
colour; Sprite.decodeImage needs the PLTE chunk. A sprite sheet is NAME.png plus NAME.dat, read by
SpriteRenderer.load: big-endian shorts, the frame count, two shorts the loader skips (written here
as the image width and height), then per frame x, y, source x, source y, width, height. x and y are
relative to the origin that GameScreen.loadSpriteSheetRange passes, so a frame drawn at the actor's
position has its bottom centre there. Every frame points at the top-left of the one flat image.

A stage NAME.lvl is read by ActorManager.loadLevel: a layer count byte, width and height shorts,
one short per cell (row by row; layers after the first start with two extra shorts), background
colours as two ints, two background scroll shorts, two strip position bytes, an actor count byte,
one packed int per actor, an event count byte and one int per event. Cells are 14 px: the low byte
is the tile number (1-based, tiles stacked vertically in the stage's tile image), 0x8000 is a floor
to stand on, 0x1000 a wall that stops walking.

Python 3 standard library only. Run: python3 tools/make_art.py
"""

import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.pardir, "src", "main", "resources")

CELL = 14
FLOOR = 0x8000
WALL = 0x1000

# Tile numbers in each stage's tile image.
GROUND = 1
PLATFORM = 2
CRATE = 3
TILE_COUNT = 4


def chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)


def write_png(name, width, height, rgb):
    """A width x height image of one colour, stored as palette index 0."""
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0)
    plte = bytes(((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF))
    # Each row is a filter byte (0, none) followed by one index byte per pixel.
    raw = (b"\x00" + b"\x00" * width) * height
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"PLTE", plte)
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def write_sheet(name, rgb, count, parts, origin):
    """parts: one (width, height, dx, dy) per part of a frame, dx/dy being the offset of the
    part's bottom centre from the origin. The frame table repeats the parts count times, so frame
    f, part p is entry f * len(parts) + p."""
    ox, oy = origin
    width = max(p[0] for p in parts)
    height = max(p[1] for p in parts)
    write_png(name + ".png", width, height, rgb)
    entries = []
    for _ in range(count):
        for w, h, dx, dy in parts:
            entries.append((ox + dx - w // 2, oy + dy - h, 0, 0, w, h))
    out = struct.pack(">hhh", len(entries), width, height)
    for e in entries:
        out += struct.pack(">6h", *e)
    with open(os.path.join(OUT, name + ".dat"), "wb") as f:
        f.write(out)


def actor(kind, x, y, from_right=True, group=0, data=0, variant=0):
    """One packed record: type 5 bits, x 8, y 5, alive 1, dir 3, data 5, anim 5, from bit 31
    down. x and y are in cells; alive set makes the actor enter from the right edge; dir is the
    attack group (0 none, n for group n-1); data bit 4 clear gives a spawn delay in seconds for
    grouped actors; anim is the variant (for type 17 the item it hands over)."""
    return ((kind & 0x1F) << 27 | (x & 0xFF) << 19 | (y & 0x1F) << 14 | (1 if from_right else 0) << 13
            | (group & 0x7) << 10 | (data & 0x1F) << 5 | (variant & 0x1F))


def write_level(name, width, height, cells, sky, below, actors):
    out = struct.pack(">bhh", 1, width, height)
    for row in cells:
        out += struct.pack(">%dH" % width, *row)
    # Background colours, then a zero background scroll speed (the strips follow the camera), then
    # both strips set from the map bottom (bit 7) one cell up, resting on the ground row.
    out += struct.pack(">iihhBB", sky, below, 0, 0, 0x80 | CELL, 0x80 | CELL)
    actors = sorted(actors, key=lambda a: (a >> 19) & 0xFF)
    out += struct.pack(">B", len(actors))
    for a in actors:
        out += struct.pack(">I", a)
    out += struct.pack(">B", 0)
    with open(os.path.join(OUT, name + ".lvl"), "wb") as f:
        f.write(out)


def empty_map(width, height):
    cells = [[0] * width for _ in range(height)]
    for x in range(width):
        cells[height - 1][x] = FLOOR | GROUND
    return cells


def platform(cells, row, x0, x1):
    for x in range(x0, x1 + 1):
        cells[row][x] = FLOOR | PLATFORM


def crate(cells, x):
    cells[len(cells) - 2][x] = FLOOR | WALL | CRATE


# Actor types (ActorManager.spawnActor kinds that loadLevel keeps).
SOLDIERS = (0, 1, 2, 3)
CHOPPER, TANK, LIGHT_TANK, ALIEN, PLANE, UFO, PRISONER = 5, 6, 7, 14, 15, 16, 17
BOSS_UFO, BOSS_SUB, BOSS_PLANE = 23, 25, 26
FLIERS = (CHOPPER, PLANE, UFO)

HEIGHT = 15
GROUND_ROW = HEIGHT - 1
AIR_ROW = 5


def row_for(kind):
    return AIR_ROW if kind in FLIERS else GROUND_ROW


def main_stage(name, shift, specials, sky, below):
    """A 120-cell run: ground, low platforms 42 px up (one jump), higher ones 42 px above those,
    single crates to jump over, soldiers, three prisoners, one ambush group that holds the camera
    until it is beaten, and the stage's special enemies. The stage is cleared on reaching the map
    end with no enemy left."""
    width = 120
    cells = empty_map(width, HEIGHT)
    for x0, x1 in ((18, 23), (40, 45), (60, 66), (85, 90), (100, 104)):
        platform(cells, GROUND_ROW - 3, x0 + shift, x1 + shift)
    for x0, x1 in ((25, 29), (68, 72)):
        platform(cells, GROUND_ROW - 6, x0 + shift, x1 + shift)
    for x in (33, 52, 78, 95):
        crate(cells, x + shift)
    g = GROUND_ROW
    acts = [
        actor(0, 14, g), actor(1, 20, g), actor(PRISONER, 26, g, variant=0),
        actor(2, 32, g), actor(3, 36, g),
        actor(specials[0], 44, row_for(specials[0])),
        # Ambush: group 1, joining 0, 1 and 2 seconds after the camera stops.
        actor(0, 56, g, group=1, data=0), actor(1, 56, g, group=1, data=1),
        actor(2, 56, g, group=1, data=2),
        actor(PRISONER, 64, g, variant=5),
        actor(specials[1], 72, row_for(specials[1])),
        actor(0, 80, g), actor(3, 84, g),
        actor(specials[0], 92, row_for(specials[0])),
        actor(PRISONER, 98, g, variant=14),
        actor(1, 104, g),
        actor(specials[1], 110, row_for(specials[1])),
    ]
    write_level(name, width, HEIGHT, cells, sky, below, acts)


def boss_stage(name, boss, boss_row, escorts, sky, below, deck_row=None):
    """A 40-cell arena: a few escorts, then the boss as group 1, which stops the camera until it
    is destroyed; past it the map end clears the stage."""
    width = 40
    cells = empty_map(width, HEIGHT)
    stand = GROUND_ROW
    if deck_row is not None:
        platform(cells, deck_row, 0, width - 1)
        stand = deck_row
    else:
        platform(cells, GROUND_ROW - 3, 10, 14)
    acts = [actor(kind, x, stand if kind not in FLIERS else AIR_ROW) for kind, x in escorts]
    acts.append(actor(boss, 24, boss_row, group=1))
    write_level(name, width, HEIGHT, cells, sky, below, acts)


def main():
    if not os.path.isdir(OUT):
        os.makedirs(OUT)

    # Splash and menu images (GameScreen states 0 to 2, HUD, menu arrows).
    write_png("iplay.png", 120, 60, 0x204080)
    write_png("snk.png", 120, 60, 0x302070)
    write_png("splash.png", 160, 120, 0x802020)
    write_png("go.png", 28, 14, 0xE0C000)
    write_png("hudbar.png", 10, 12, 0xA0A0A0)
    # Two 12 px arrows side by side; MenuScreen clips to one half when only one is shown.
    write_png("menuArrows.png", 24, 10, 0xE0E0E0)

    # Stage images named through StageData.spawnTable columns 0 (tiles), 2 and 3 (strips).
    for name, rgb in (("train", 0x706050), ("pier", 0x8A6A3A), ("train_small", 0x606070),
                      ("ufo_boss", 0x404060)):
        write_png(name + ".png", CELL, CELL * TILE_COUNT, rgb)
    for name, rgb in (("bjungle", 0x306030), ("stage5-bg01", 0x2A5A8A), ("bvortex", 0x402040)):
        write_png(name + ".png", 88, 96, rgb)
    for name, rgb in (("btracks", 0x4A4A4A), ("bhelltown", 0x603020)):
        write_png(name + ".png", 88, 32, rgb)

    # Sprite sheets: name, colour, frame count, parts, origin from loadSpriteSheetRange.
    # The player: four parts per frame (frameStride 4; frameMap picks part 0 or 1, then 2 and 3):
    # torso without and with a weapon, legs, head. StageData frame tables reach frame 151.
    write_sheet("allen", 0x2050E0, 160,
                [(20, 12, 0, -12), (24, 12, 0, -12), (16, 12, 0, 0), (12, 8, 0, -24)], (64, 81))
    # Shots, grenades, sparks: StageData cycles reach frame 106.
    write_sheet("bullet", 0xFFE030, 128, [(8, 8, 0, 4)], (54, 56))
    # HUD icons (ActorManager.drawHud: frame 0 no weapon, 1.. weapons, 7 score), origin 0, 0.
    write_sheet("hudfont", 0xD0D0D0, 16, [(14, 12, 7, 12)], (0, 0))
    # Pickups (StageData.stepTable reaches frame 21).
    write_sheet("items", 0xFF9020, 32, [(14, 14, 0, 0)], (52, 61))
    for name, rgb, size, origin in (
            ("soldier", 0x708030, (24, 32), (53, 74)),
            ("tank", 0x305020, (48, 32), (55, 80)),
            ("slugtank", 0x208080, (40, 36), (55, 88)),
            ("plane", 0x6080A0, (40, 16), (54, 75)),
            ("chopper", 0x805030, (56, 28), (104, 112)),
            ("alien", 0x80E040, (24, 28), (57, 73)),
            ("prisoner", 0xC0A070, (20, 28), (52, 77)),
            ("ufo", 0x8040C0, (32, 16), (56, 61)),
            ("alienboss", 0x502080, (96, 64), (107, 107)),
            ("boss_bay", 0xC06090, (48, 32), (54, 39)),
            ("sub", 0x405060, (112, 120), (88, 138)),
            ("bomber", 0x505050, (128, 48), (107, 133))):
        write_sheet(name, rgb, 64, [(size[0], size[1], 0, 0)], origin)

    # Stages, one per StageData.spawnTable row (column 1 names the .lvl).
    main_stage("train_1", 0, (TANK, CHOPPER), 0x8098B0, 0x303828)       # row 0
    main_stage("pier_1", 2, (LIGHT_TANK, PLANE), 0x70A0D0, 0x204060)      # row 1
    boss_stage("bosssub", BOSS_SUB, GROUND_ROW - 1, [(0, 12), (1, 16)],  # row 2
               0x70A0D0, 0x204060, deck_row=7)
    main_stage("train_2", 4, (TANK, PLANE), 0x90A0B0, 0x303828)         # row 3
    main_stage("pier_2", 1, (CHOPPER, LIGHT_TANK), 0x6090C0, 0x204060)    # row 4
    boss_stage("bossplane", BOSS_PLANE, AIR_ROW, [(0, 12), (2, 16), (3, 30)],  # row 5
               0x90A8C0, 0x303828)
    main_stage("train_3", 3, (ALIEN, UFO), 0x402838, 0x281818)          # row 6
    main_stage("train_4", 5, (UFO, TANK), 0x382838, 0x281818)           # row 7
    boss_stage("ufo_boss", BOSS_UFO, AIR_ROW + 1, [(ALIEN, 12), (UFO, 16), (ALIEN, 30)],  # row 8
               0x301830, 0x200810)


if __name__ == "__main__":
    main()

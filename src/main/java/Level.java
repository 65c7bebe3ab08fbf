/*
 * Holds the tile grids and small object pools for a level built from consecutive scene files, and
 * answers which tile lies at a pixel position. load reads a scene file through template into a
 * byte grid. It creates objects through dr.gs.newMonster and newBonus and fills this class's own
 * parallel-array pools for plita, molnii, bridge, kir and mouse entries and the wheel. Two grids
 * are live at once: map1 at the origin and map2 offset by map2dx, map2dy cells, and symAt and
 * symAtPl search map1 first, then map2. loadfirst prepares a level; each loadnext then promotes
 * map2 to map1, shifts every stored pixel position by the old offset, drops what went off the left
 * edge and loads the following scene.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class Level {

  /**
   * Sizes are in cells; map2dx and map2dy place map2's top-left cell relative to map1's top-left
   * cell.
   */
  public int map1w, map1h, map2w, map2h, map2dx, map2dy;
  /**
   * Grids are indexed [row][column] and hold one tile code per cell.
   */
  public byte[][] map1, map2;
  /**
   * anchor[row][col] holds the pixel centre {x, y} of the cell carrying code 80 + row * 3 + col;
   * loadnext treats a row whose x is 0 as unfilled.
   */
  public int[][][] anchor1 = new int[3][3][2];
  public int[][][] anchor2 = new int[3][3][2];

  public Dracula dr;

  public static final int PL_MAX = 20;

  public int plNum;
  /**
   * Plita pool: state (a PS_ value), x and y in pixels; only the first plNum entries are valid.
   */
  public int[] plitas = new int[PL_MAX];
  public int[] plitax = new int[PL_MAX];
  public int[] plitay = new int[PL_MAX];

  public static final int PS_EMPTY = 0;
  public static final int PS_STAY = 1;
  public static final int PS_BEGIN = 2;
  public static final int PS_FOLD = 9;

  public static final int MOL_MAX = 10;
  public static final int MOL_T = 15;

  public int molNum;
  /**
   * Molnii pool: pixel x and y, a timer seeded randomly below MOL_T, and a type of MT_MOL or
   * MT_GIL.
   */
  public int[] molniix = new int[MOL_MAX];
  public int[] molniiy = new int[MOL_MAX];
  public int[] molniit = new int[MOL_MAX];
  public int[] molniitp = new int[MOL_MAX];

  public static final int MT_MOL = 0;
  public static final int MT_GIL = 3;

  public static final int BRD_MAX = 20;
  public static final int BRD_V = 4;

  public int bridgeNum;
  /**
   * bridgex and bridgey come from a code 93 cell, bridgex1 from a code 92 cell and bridgex2 from
   * the code 94 cell that creates the entry.
   */
  public int[] bridgex = new int[BRD_MAX];
  public int[] bridgey = new int[BRD_MAX];
  public int[] bridgex1 = new int[BRD_MAX];
  public int[] bridgex2 = new int[BRD_MAX];

  public int[] bridgev = new int[BRD_MAX];

  public static final int KIR_MAX = 10;
  public static final int KIR_V = 4;

  public int kirNum;
  /**
   * Kir pool; kirs holds a KS_ state, and newKir starts every entry as KS_VIS with kiri 0.
   */
  public int[] kiry = new int[KIR_MAX];
  public int[] kirx = new int[KIR_MAX];
  public int[] kirs = new int[KIR_MAX];
  public int[] kiri = new int[KIR_MAX];
  public int[] kirv = new int[KIR_MAX];

  public static final int KS_EMPTY = 0;
  public static final int KS_VIS = 1;
  public static final int KS_FOLD = 2;
  public static final int KS_DOWN = 3;

  public static final int MOS_MAX = 10;
  public static final int MOS_T = 30;

  /**
   * Each mouse has an origin (mousex0, mousey0) and three points that drift away from it; mouset
   * counts moveMouse calls toward MOS_T.
   */
  public int[] mousex0 = new int[MOS_MAX];
  public int[] mousey0 = new int[MOS_MAX];
  public int[] mouset = new int[MOS_MAX];
  public int[][] mousex = new int[MOS_MAX][3];
  public int[][] mousey = new int[MOS_MAX][3];

  /**
   * Per-point step added on each moveMouse call, before the random jitter: {-7, 4}, {0, 8} and {7,
   * 4} for points 0, 1 and 2.
   */
  public static final int[][] mousev = {{-7, 4}, {0, 8}, {7, 4}};

  public int mouseNum;

  /**
   * secondfoot makes symAtPl keep a plita or bridge already found by an earlier foot probe; wheel
   * is true once a code 98 cell has set wheel2x and wheel2y.
   */
  public boolean secondfoot, wheel;
  public int wheel1x, wheel2x, wheel1y, wheel2y;

  public static final int SS_FOOT = 1;
  public static final int SS_HEAD = 2;

  public Level(Dracula dr) {
    secondfoot = false;
    this.dr = dr;
  }

  public Level() {
    secondfoot = false;
  }

  /**
   * Indexed by level - 1: the {x, y} cell offset subtracted to give the background position at the
   * level's first scene.
   */
  public static final byte[][] backdx = {
      {3, 3},
      {0, -1},
      {0, 0},
      {0, 0},
      {2, -1},
      {6, -1},
      {2, 2},
      {1, -1}
  };

  /**
   * Starts from the level's backdx offset and adds the scenedx step of each scene already passed,
   * converted to pixels. Adding backW * 10000 before % keeps the result non-negative, for example
   * with backW 100 a sum of -5 becomes 95.
   */
  public void calculateBack() {
    dr.gs.backx = -backdx[dr.gm.level - 1][0] * GameScreen.SymW;
    dr.gs.backy = -backdx[dr.gm.level - 1][1] * GameScreen.SymW;
    for (int s = 0; s < dr.gm.scene - 1; s++) {
      dr.gs.backx += (scenedx[dr.gm.level - 1][s][0]) * GameScreen.SymW;
      dr.gs.backx = (dr.gs.backx + (GameScreen.backW * 10000)) % GameScreen.backW;
      dr.gs.backy += (scenedx[dr.gm.level - 1][s][1]) * GameScreen.SymW;
      dr.gs.backy = (dr.gs.backy + (GameScreen.backH * 10000)) % GameScreen.backH;
    }
  }

  /**
   * Swap-remove: the last entry is copied into slot n, so order is not kept, and n must be below
   * bridgeNum before the call; the other del methods work the same way.
   */
  public void delBridge(int n) {
    if (bridgeNum > 0) {
      bridgeNum--;
      bridgex[n] = bridgex[bridgeNum];
      bridgey[n] = bridgey[bridgeNum];
      bridgex1[n] = bridgex1[bridgeNum];
      bridgex2[n] = bridgex2[bridgeNum];
      bridgev[n] = bridgev[bridgeNum];
    }
  }

  public void delKir(int n) {
    if (kirNum > 0) {
      kirNum--;
      kirx[n] = kirx[kirNum];
      kiry[n] = kiry[kirNum];
      kirv[n] = kirv[kirNum];
      kirs[n] = kirs[kirNum];
      kiri[n] = kiri[kirNum];
    }
  }

  public void delMol(int n) {
    if (molNum > 0) {
      molNum--;
      molniitp[n] = molniitp[molNum];
      molniix[n] = molniix[molNum];
      molniiy[n] = molniiy[molNum];
      molniit[n] = molniit[molNum];
    }
  }

  public void delMouse(int n) {
    if (mouseNum > 0) {
      mouseNum--;
      mousex0[n] = mousex0[mouseNum];
      mousey0[n] = mousey0[mouseNum];
      mousex[n][0] = mousex[mouseNum][0];
      mousey[n][0] = mousey[mouseNum][0];
      mousex[n][1] = mousex[mouseNum][1];
      mousey[n][1] = mousey[mouseNum][1];
      mousex[n][2] = mousex[mouseNum][2];
      mousey[n][2] = mousey[mouseNum][2];
      mouset[n] = mouset[mouseNum];
    }
  }

  public void delPl(int n) {
    if (plNum > 0) {
      plNum--;
      plitax[n] = plitax[plNum];
      plitay[n] = plitay[plNum];
      plitas[n] = plitas[plNum];
    }
  }

  public byte symWall;

  /**
   * z is the low two bits of a random int: 0 and 1 are returned as they are, while 2 and 3 become
   * SM_SPACE3 and SM_SPACE3 + 1, that is 56 and 57.
   */
  public byte getWall() {
    byte r = 0;
    int z = dr.gs.rnd.nextInt() & 3;
    if (z >= 2) r = (byte) (SM_SPACE3 + z - 2);
    else r = (byte) z;
    return r;
  }

  // Index of a character in this string is the tile code it stands for in the level files.
  public static final String template = " .w T   pr#>F=JIHB  |+vb-og   WYacfhkltu  deijmnyzACDEGK,:  <Q%VsSO!M&$*NU@     012345678 Z~{_}LRxX ";

  /**
   * Tile codes, each equal to an index into template.
   */
  public static final byte SM_SPACE = 1;
  public static final byte SM_FLAMEBOW = 2;
  public static final byte SM_FLOOR = 10;
  public static final byte SM_LCORNER1 = 12;
  public static final byte SM_LCORNER2 = 13;
  public static final byte SM_RCORNER = 11;
  public static final byte SM_WALL = 16;
  public static final byte SM_LWALL = 15;
  public static final byte SM_RWALL = 17;
  public static final byte SM_USTUP = 14;
  public static final byte SM_ANCHOR = 6;

  public static final byte SM_CHAIN = 20;
  public static final byte SM_CHAINUP = 21;
  public static final byte SM_CHAINDOWN = 22;
  public static final byte SM_LGCHAIN = 23;
  public static final byte SM_GCHAIN1 = 24;
  public static final byte SM_GCHAIN2 = 25;
  public static final byte SM_RGCHAIN = 26;
  public static final byte SM_HINT = 27;
  public static final byte SM_OGON = 30;
  public static final byte SM_OGON1 = 31;

  /**
   * Codes 60 to 69 are handled by load and replaced with another tile, so they never remain in a
   * grid.
   */
  public static final byte SM_ENTER = 67;
  public static final byte SM_MOUSE = 68;
  public static final byte SM_BOSS = 69;

  public static final byte SM_SPACE3 = 56;
  /**
   * scenedx[level - 1][scene - 1] is the cell offset of the next scene's grid relative to the
   * current one; {0, 0} marks the last scene, after which loadfirst and loadnext build an empty
   * map2.
   */
  public static final byte[][][] scenedx = {
      {{80, 0}, {80, -19}, {50, 0}, {80, 0}, {0, 0}},
      {{80, 0}, {80, -30}, {50, 0}, {80, -24}, {50, 0}, {0, 0}},
      {{90, -37}, {40, -9}, {70, -18}, {40, 0}, {0, 0}},
      {{80, -15}, {60, -39}, {50, 0}, {80, 0}, {0, 0}},
      {{80, -37}, {50, -8}, {80, -31}, {40, -21}, {60, -12}, {0, 0}},
      {{80, -46}, {50, -21}, {80, -19}, {80, -9}, {0, 0}},
      {{80, -21}, {60, -5}, {80, -40}, {40, -20}, {0, 0}},
      {{80, -44}, {50, 0}, {80, -12}, {80, 5}, {0, 0}}
  };
  /**
   * Width and height in cells of each scene file, which load uses to size the grid and to know how
   * many characters make up each row.
   */
  public static final byte[][][] scenesize = {
      {{80, 29}, {80, 15}, {50, 34}, {80, 19}, {100, 24}},
      {{80, 31}, {80, 20}, {50, 42}, {80, 15}, {50, 41}, {40, 20}},
      {{90, 20}, {40, 51}, {70, 21}, {40, 33}, {90, 30}},
      {{80, 22}, {60, 32}, {50, 53}, {80, 20}, {80, 20}},
      {{80, 25}, {50, 52}, {80, 20}, {40, 43}, {60, 33}, {40, 24}},
      {{80, 20}, {50, 64}, {80, 33}, {80, 33}, {60, 22}},
      {{80, 30}, {60, 34}, {80, 23}, {40, 53}, {70, 33}},
      {{80, 30}, {50, 64}, {80, 20}, {80, 31}, {100, 25}}
  };

  public int scenenum;

  /**
   * With part 0 this reads the current scene and sets map1's size, anchors and map2dx/map2dy. With
   * part 1 it reads the next scene and shifts object positions by map2dx/map2dy into map1's pixel
   * space, so part 1 relies on map2dx/map2dy already being set for the scene. Object codes 60 to
   * 99 create entries and leave a plain tile behind; a failed read leaves that cell at 0.
   */
  public byte[][] load(int part) {
    // The file number is scene + part, so part 1 opens the next scene's file.
    InputStream is = getClass().getResourceAsStream("/levels/scene" + dr.gm.level + "." + (dr.gm.scene + part) + ".txt");
    DataInputStream dis = new DataInputStream(is);
    int px, py, bx = 0, by = 0, vx = 0;
    int w = scenesize[dr.gm.level - 1][dr.gm.scene + part - 1][0];
    int h = scenesize[dr.gm.level - 1][dr.gm.scene + part - 1][1];
    if (part == 0) {
      map1w = w;
      map1h = h;
      map2dx = scenedx[dr.gm.level - 1][dr.gm.scene - 1][0];
      map2dy = scenedx[dr.gm.level - 1][dr.gm.scene - 1][1];
      anchor1 = new int[3][3][2];
    } else {
      map2w = w;
      map2h = h;
      // A new array instead of clearing the old one, because loadnext has made anchor1 the same
      // array as the previous anchor2.
      anchor2 = new int[3][3][2];
    }
    byte[][] map = new byte[h][w];
    for (int ii = 0; ii < h; ii++) {
      for (int jj = 0; jj < w; jj++) {
        try {
          // A character missing from template gives -1, which falls through and is stored as -1,
          // the same value symAt returns outside both grids.
          byte c_byte = (byte) (template.indexOf((char) dis.read()));
          if (c_byte == 1) {
            map[ii][jj] = SM_SPACE;
            continue;
          }
          int z = jj, y = ii;
          if (part == 1) {
            z += map2dx;
            y += map2dy;
          }
          // Pixel position of the cell's top-left corner, already offset into map1's space for
          // part 1.
          px = z * GameScreen.SymW;
          py = y * GameScreen.SymW;
          if (c_byte >= 60 && c_byte < 70) {
            if (c_byte == SM_BOSS) {
              // Adding SymW places the object at its cell's bottom edge.
              dr.gs.boss.activate(px, py + GameScreen.SymW);
            } else if (c_byte == SM_ENTER) {
              // Only an entry marker in the current scene initialises dr.pl and the view; one
              // found while reading the next scene is cleared without effect.
              if (part == 0) {
                dr.pl.init();
                dr.pl.x = px;
                dr.pl.y = py + GameScreen.SymW;
                // Division binds first, so centerx is rounded down to a multiple of SymW; with
                // SymW 16 and centerx 100 this subtracts 96. The x start is clamped only at 0.
                dr.gs.scrX = dr.pl.x - dr.gs.centerx / GameScreen.SymW * GameScreen.SymW;
                if (dr.gs.scrX < 0) {
                  dr.gs.scrX = 0;
                }
                // Rounded down to whole cells, then kept no higher than -panelH and, at the
                // bottom, one further cell short of where the view would reach map1's last row.
                dr.gs.scrY = (dr.pl.y - dr.gs.centery) / GameScreen.SymW * GameScreen.SymW;
                if (dr.gs.scrY < -GameScreen.panelH) {
                  dr.gs.scrY = -GameScreen.panelH;
                } else {
                  if (dr.gs.scrY + dr.gs.scrH > map1h * GameScreen.SymW) {
                    dr.gs.scrY = ((map1h * GameScreen.SymW - dr.gs.scrH) / GameScreen.SymW - 1) * GameScreen.SymW;
                  }
                }
                dr.gm.saveCheck();
                // Uses the current level and scene, so it must run with gm.scene already set for
                // this scene.
                calculateBack();
              }
            } else if (c_byte == SM_MOUSE) {
              newMouse(px + 8, py + 8);
            } else {
              // The remaining codes 60 to 66 give newMonster types 0 to 6.
              dr.gs.newMonster(c_byte - 60, px, py + GameScreen.SymW);
            }
            if (c_byte == SM_MOUSE) {
              // A mouse cell keeps tile 7 instead of SM_SPACE.
              map[ii][jj] = 7;
            } else {
              map[ii][jj] = SM_SPACE;
            }
            continue;
          }
          if (c_byte >= 70 && c_byte < 80) {
            // Codes 70 to 79 give newBonus types 1 to 10.
            dr.gs.newBonus(c_byte - 69, px + 8, py + GameScreen.SymW);
            map[ii][jj] = SM_SPACE;
            continue;
          }
          if (c_byte >= 80 && c_byte < 90) {
            // For example code 85 gives an 5, stored in anchor[1][2] and drawn as SM_HINT; codes
            // 80, 83 and 86 (column 0) are drawn as SM_ANCHOR.
            byte an = (byte) (c_byte - 80);
            if (part == 0) {
              anchor1[an / 3][an % 3][0] = px + (GameScreen.SymW >> 1);
              anchor1[an / 3][an % 3][1] = py + (GameScreen.SymW >> 1);
            } else {
              anchor2[an / 3][an % 3][0] = px + (GameScreen.SymW >> 1);
              anchor2[an / 3][an % 3][1] = py + (GameScreen.SymW >> 1);
            }
            if (an % 3 == 0) {
              map[ii][jj] = SM_ANCHOR;
            } else {
              map[ii][jj] = SM_HINT;
            }
            continue;
          }
          if (c_byte >= 90 && c_byte < 100) {
            switch (c_byte) {
              case 90:
                newMol(MT_MOL, px + (GameScreen.SymW >> 1), py + GameScreen.SymW);
                map[ii][jj] = SM_SPACE;
                break;
              case 91:
                newPl(px, py);
                map[ii][jj] = SM_SPACE;
                break;
              case 92:
                // Bridges rely on state kept across the scan: 92 stores an x in vx, 93 stores bx
                // and by, and 94 creates a bridge from the latest values. In row-major order, each
                // 94 must therefore come after its 92 and 93.
                vx = px;
                map[ii][jj] = SM_SPACE;
                break;
              case 93:
                bx = px;
                by = py;
                map[ii][jj] = SM_SPACE;
                break;
              case 94:
                newBridge(bx, by, vx, px);
                map[ii][jj] = SM_SPACE;
                break;
              case 95:
                newKir(px, py);
                map[ii][jj] = SM_SPACE;
                break;
              case 96:
                newMol(MT_GIL, px + (GameScreen.SymW >> 1), py + GameScreen.SymW);
                map[ii][jj] = SM_SPACE;
                break;
              case 97:
                // Wheel codes do not write their cell, so it keeps the array's default 0.
                wheel1x = px;
                wheel1y = py;
                break;
              case 98:
                wheel2x = px;
                wheel2y = py;
                wheel = true;
                break;
            }
            continue;
          }
          map[ii][jj] = c_byte;
        } catch (Exception e) {
        }
      }
      // skip the line break at the end of each row
      try {
        // Two characters end each row after the w tile characters.
        dis.read();
        dis.read();
      } catch (Exception e) {
      }

    }
    try {
      dis.close();
    } catch (Exception e) {
    }
    return map;
  }

  /**
   * Clears every pool, counter and flag for a fresh level, sets dr.pl.energy to 100, then loads
   * the current scene. load(0) sets map2dx/map2dy; if both are 0 the scene is the last one and
   * map2 becomes a height-0 grid at dx 100, which no lookup can match.
   */
  public void loadfirst() {
    if (dr.gs.fromNew) {
      dr.gm.startcnt = 1;
      dr.gs.fromNew = false;
    }
    // gm.levels keeps the highest level reached.
    if (dr.gm.level > dr.gm.levels) {
      dr.gm.levels = dr.gm.level;
    }
    // The old grids are released before gs.gc so they can be reclaimed before the new ones are
    // allocated.
    map1 = null;
    map2 = null;
    dr.gs.gc();
    dr.gs.monsterNum = 0;
    dr.gs.bonNum = 0;
    molNum = 0;
    plNum = 0;
    bridgeNum = 0;
    kirNum = 0;
    wheel = false;
    dr.gs.boss.active = false;
    mouseNum = 0;
    dr.pl.energy = 100;
    dr.gs.screenblock = false;
    map1 = load(0);
    if (map2dx == 0 && map2dy == 0) {
      map2w = 100;
      map2h = 0;
      map2dx = 100;
      map2 = new byte[0][0];
    } else {
      map2 = load(1);
      dr.gm.saveCheck();
    }
  }

  /**
   * Makes the next scene current: map2 becomes map1, and every stored pixel position moves by the
   * old map2 offset so that the new map1 sits at the origin. Entries pushed left of -32 or -SymW
   * are removed, and i is decremented after each removal because the delete moved the last entry
   * into slot i.
   */
  public void loadnext() {
    map1 = null;
    dr.gs.gc();
    map1 = map2;
    map1w = map2w;
    map1h = map2h;
    anchor1 = anchor2;
    // For example a map2dx of 80 with SymW 16 shifts everything left by 1280 pixels.
    int dx = map2dx * GameScreen.SymW;
    int dy = map2dy * GameScreen.SymW;
    dr.gs.scrX -= dx;
    dr.gs.scrY -= dy;
    dr.pl.x -= dx;
    dr.pl.y -= dy;
    for (int i = 0; i < dr.gs.monsterNum; i++) {
      dr.gs.monsters[i].x -= dx;
      dr.gs.monsters[i].y -= dy;
      if (dr.gs.monsters[i].x < -32) {
        dr.gs.deleteMonster(i--);
      }
    }
    for (int i = 0; i < dr.gs.bonNum; i++) {
      dr.gs.bonx[i] -= dx;
      dr.gs.bony[i] -= dy;
      if (dr.gs.bonx[i] < -32) {
        dr.gs.deleteBonus(i--);
      }
    }
    // These positions are shifted but never removed here.
    for (int i = 0; i < dr.pl.canNum; i++) {
      dr.pl.canx[i] -= dx;
      dr.pl.cany[i] -= dy;
    }
    // Stops at the first row whose x is still 0, meaning load set no anchor in that row.
    for (int i = 0; i < 3; i++) {
      if (anchor1[i][0][0] == 0) {
        break;
      }
      for (int j = 0; j < 3; j++) {
        anchor1[i][j][0] -= dx;
        anchor1[i][j][1] -= dy;
      }
    }
    if (dr.gs.boss.active) {
      dr.gs.boss.x -= dx;
      dr.gs.boss.y -= dy;
    }
    for (int i = 0; i < molNum; i++) {
      molniix[i] -= dx;
      molniiy[i] -= dy;
      if (molniix[i] < -GameScreen.SymW) {
        delMol(i--);
      }
    }
    for (int i = 0; i < bridgeNum; i++) {
      bridgex[i] -= dx;
      bridgex1[i] -= dx;
      bridgex2[i] -= dx;
      bridgey[i] -= dy;
      if (bridgex2[i] < -GameScreen.SymW) {
        delBridge(i--);
      }
    }
    for (int i = 0; i < plNum; i++) {
      plitax[i] -= dx;
      plitay[i] -= dy;
      if (plitax[i] < -GameScreen.SymW) {
        delPl(i--);
      }
    }
    for (int i = 0; i < kirNum; i++) {
      kirx[i] -= dx;
      kiry[i] -= dy;
      if (kirx[i] < -GameScreen.SymW) {
        delKir(i--);
      }
    }
    for (int i = 0; i < mouseNum; i++) {
      mousex0[i] -= dx;
      mousey0[i] -= dy;
      mousex[i][0] -= dx;
      mousey[i][0] -= dy;
      mousex[i][1] -= dx;
      mousey[i][1] -= dy;
      mousex[i][2] -= dx;
      mousey[i][2] -= dy;
      if (mousex0[i] < -GameScreen.SymW) {
        delMouse(i--);
      }
    }
    if (wheel) {
      wheel1x -= dx;
      wheel1y -= dy;
      wheel2x -= dx;
      wheel2y -= dy;
      if (wheel1x < -GameScreen.SymW) {
        wheel = false;
      }
    }


    // Incrementing first makes scenedx give the offset of the scene after the new current one,
    // which load(1) then reads.
    dr.gm.scene++;
    map2dx = scenedx[dr.gm.level - 1][dr.gm.scene - 1][0];
    map2dy = scenedx[dr.gm.level - 1][dr.gm.scene - 1][1];
    if (map2dx == 0 && map2dy == 0) {
      map2w = 100;
      map2h = 0;
      map2dx = 100;
      map2 = new byte[0][0];
    } else {
      map2 = load(1);
      dr.gm.saveCheck();
    }
  }

  public void moveMouse(int n) {
    for (int j = 0; j < 3; j++) {
      // Jitter is ((r & 255) * 10 >> 8) - 5, ranging from -5 to 4; for example 200 gives 2000 >> 8
      // = 7, which adds 2.
      mousex[n][j] += mousev[j][0] + (((((dr.gs.rnd.nextInt()) & 255) * 10) >> 8) - 5);
      mousey[n][j] += mousev[j][1] + (((((dr.gs.rnd.nextInt()) & 255) * 10) >> 8) - 5);
    }
    mouset[n]++;
    // mouset climbs past MOS_T, to 31, then resets together with the points, so a full cycle is 31
    // calls from zero.
    if (mouset[n] > MOS_T) {
      mouset[n] = 0;
      vyletMyshej(n);
    }
  }

  /**
   * Silently ignored once BRD_MAX entries exist; each new bridge starts with velocity -BRD_V.
   */
  public void newBridge(int x, int y, int x1, int x2) {
    if (bridgeNum < BRD_MAX) {
      bridgex[bridgeNum] = x;
      bridgey[bridgeNum] = y;
      bridgex1[bridgeNum] = x1;
      bridgex2[bridgeNum] = x2;
      bridgev[bridgeNum] = -BRD_V;
      bridgeNum++;
    }
  }

  public void newKir(int x, int y) {
    if (kirNum < KIR_MAX) {
      kirx[kirNum] = x;
      kiry[kirNum] = y;
      kirv[kirNum] = -KIR_V;
      kirs[kirNum] = KS_VIS;
      kiri[kirNum] = 0;
      kirNum++;
    }
  }

  public void newMol(int t, int x, int y) {
    if (molNum < MOL_MAX) {
      molniitp[molNum] = t;
      molniix[molNum] = x;
      molniiy[molNum] = y;
      // Random start from 0 to 14, since 255 * 15 >> 8 is 14.
      molniit[molNum] = (((((dr.gs.rnd.nextInt()) & 255) * MOL_T) >> 8));
      molNum++;
    }
  }

  public void newMouse(int x, int y) {
    if (mouseNum < MOS_MAX) {
      mousex0[mouseNum] = x;
      mousey0[mouseNum] = y;
      // Random start from 0 to 29, so mice loaded together do not all reset on the same call.
      mouset[mouseNum] = (((((dr.gs.rnd.nextInt()) & 255) * MOS_T) >> 8));
      mouseNum++;
    }
  }

  public void newPl(int x, int y) {
    if (plNum < PL_MAX) {
      plitax[plNum] = x;
      plitay[plNum] = y;
      plitas[plNum] = PS_STAY;
      plNum++;
    }
  }

  public byte symAt(int x, int y) {
    int cx = x / GameScreen.SymW;
    int cy = y / GameScreen.SymW;
    final int notFound = -1;
    // Division truncates toward zero, so negative coordinates are moved one cell lower: with SymW
    // 16, x = -5 gives cx -1 instead of 0.
    if (x < 0) {
      cx--;
    }
    if (y < 0) {
      cy--;
    }
    if (cx >= 0 && cx < map1w && cy >= 0 && cy < map1h) {
      return map1[cy][cx];
    } else if (cx - map2dx >= 0 && cx - map2dx < map2w && cy - map2dy >= 0 && cy - map2dy < map2h) {
      return map2[cy - map2dy][cx - map2dx];
    } else {
      return notFound;
    }
  }

  /**
   * Same lookup as symAt, but SS_FOOT may return SM_FLOOR over a plita or bridge and record it in
   * dr.pl, and SS_HEAD may return chain tiles near the wheel.
   */
  public byte symAtPl(int x, int y, int mode) {
    int cx = x / GameScreen.SymW;
    int cy = y / GameScreen.SymW;
    final int notFound = -1;
    byte result;
    if (x < 0) {
      cx--;
    }
    if (y < 0) {
      cy--;
    }
    if (cx >= 0 && cx < map1w && cy >= 0 && cy < map1h) {
      result = map1[cy][cx];
    } else if (cx - map2dx >= 0 && cx - map2dx < map2w && cy - map2dy >= 0 && cy - map2dy < map2h) {
      result = map2[cy - map2dy][cx - map2dx];
    } else {
      result = notFound;
    }
    if (mode == SS_FOOT) {
      // On a second foot probe, a plita already found by the first probe is kept and the search is
      // skipped.
      if (!secondfoot || (secondfoot && dr.pl.downplita == -1)) {
        for (int i = 0; i < plNum; i++) {
          if (Math.abs(x - plitax[i]) < GameScreen.SymW) {
            if (Math.abs(y - plitay[i]) < GameScreen.SymW >> 1) {
              if (plitas[i] == PS_STAY) {
                plitas[i] = PS_BEGIN;
              }
              // During a jump with jumpcnt of 1 or less, the plita still switches to PS_BEGIN but
              // is not treated as floor.
              if (dr.pl.state != Player.ST_JUMP || dr.pl.jumpcnt > 1) {
                dr.pl.downplita = i;
                return SM_FLOOR;
              }
            }
          }
        }
        // Reached only when no plita matched.
        dr.pl.downplita = -1;
      }
      if (!secondfoot || (secondfoot && dr.pl.downbridge == -1)) {
        // Bridges count only while dr.pl.vy is zero or positive.
        if (dr.pl.vy >= 0) {
          for (int i = 0; i < bridgeNum; i++) {
            // The window is lopsided, running from half a cell left of bridgex to a full cell
            // right of it, both exclusive.
            if (x - bridgex[i] < GameScreen.SymW && x - bridgex[i] > -(GameScreen.SymW >> 1)) {
              if (Math.abs(y - bridgey[i]) < GameScreen.SymW >> 1) {
                dr.gs.screenblock = false;
                dr.pl.downbridge = i;
                return SM_FLOOR;
              }
            }
          }
        }
        dr.pl.downbridge = -1;
      }
    }
    if (mode == SS_HEAD) {
      // Cleared on each head probe and set to 2 only in the chain band.
      dr.pl.vy0 = 0;
      if (wheel) {
        // The probe x is dr.pl.x shifted half a cell by chainpol.
        if (dr.pl.x + dr.pl.chainpol * (GameScreen.SymW >> 1) >= wheel1x && dr.pl.x + dr.pl.chainpol * (GameScreen.SymW >> 1) < wheel1x + GameScreen.SymW) {
          if (dr.pl.dir != Player.DR_LEFT) {
            // The middle band is tested first. With SymW 16, wheel1y 0 and wheel2y 320: y 100
            // returns SM_CHAIN, y 20 is within 32 of 32 and returns SM_CHAINUP, and y 310 is
            // within 32 of 320 and returns SM_CHAINDOWN.
            if (dr.pl.y > wheel1y + (GameScreen.SymW << 1) && dr.pl.y < wheel2y - GameScreen.SymW) {
              dr.pl.vy0 = 2;
              return (SM_CHAIN);
            } else if (Math.abs(dr.pl.y - (wheel1y + (GameScreen.SymW << 1))) <= (GameScreen.SymW << 1)) {
              dr.pl.dead();
              return (SM_CHAINUP);
            } else if (Math.abs(dr.pl.y - wheel2y) <= (GameScreen.SymW << 1)) {
              dr.pl.dead();
              return (SM_CHAINDOWN);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Puts all three points back at the mouse's origin.
   */
  public void vyletMyshej(int n) {
    mousex[n][0] = mousex0[n];
    mousey[n][0] = mousey0[n];
    mousex[n][1] = mousex0[n];
    mousey[n][1] = mousey0[n];
    mousex[n][2] = mousex0[n];
    mousey[n][2] = mousey0[n];
  }

}

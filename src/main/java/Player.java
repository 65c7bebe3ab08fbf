/**
 * Holds the player's position, velocity, animation state, ammo and live shots, and advances them
 * one tick per call to move(). Input methods such as left(), right(), up(), down(), jump() and
 * fire() mostly set state, dir, vx, vy or seqind, and the next move() turns these into motion,
 * collision tests against symbols sampled from dr.lv.symAt/symAtPl, and state changes. state and
 * seqind form a state machine in which seqind is both animation frame and tick counter;
 * state0/seqind0 and vx0/vy0 keep what to resume after a hit or a koshka swing. The koshka
 * mechanic is a separate sub-machine (KS_ZACEP, KS_POLJOT, KS_OTCEP) stepped at the end of move().
 * Shots live in the parallel can* arrays, packed at the front with canNum as the live count.
 */
public class Player {
    /**
     * seqind is usually started at -1 or -2 so that the first move() tick brings it to the first
     * real frame. chainpol is kept in -1..1 and picks the side of a vertical chain the body hangs
     * on; chainmove steps it one unit per tick.
     */
    public int state, state0, chainpol, seqind, seqind0, energy, plcount, vx, vy, vx0, vy0;
    public static final int KS_NONE = 0, KS_ZACEP = 1, KS_POLJOT = 2, KS_OTCEP = 3;
    /**
     * Indices into cannons. An entry of -1 is never decremented and never equals 0, so those
     * weapons are never skipped as empty.
     */
    public static final int WP_FLAMEBOW = 0, WP_KOLJA = 1, WP_REVOLVER = 2, WP_ARBALET = 3, WP_KOSHKA = 4;
    public static final int DR_EMPTY = 0, DR_UP = 1, DR_RIGHT = 2, DR_DOWN = 3, DR_LEFT = 4;
    public static final int IN_CHAINMED = 5;
    public int selectedweapon;
    /**
     * Ammo count per WP_ index, decremented by deccannons and refilled by bonuses in move().
     */
    public int[] cannons = new int[5];
    public Dracula dr;
    /**
     * State codes are only compared with == and switch, so their numeric values matter only in
     * being distinct.
     */
    public static final int ST_RUN = 2;
    public static final int ST_STAY = 0;
    public static final int ST_JUMP = 6;
    public static final int ST_FOLD = 7;
    public static final int ST_VCHAIN = 9;
    public static final int ST_PODSKOK = 11;
    public static final int ST_SLEZANIE = 13;
    public static final int ST_GCHAIN = 100;
    public static final int ST_POLJOT = 109;
    public static final int ST_UDAR = 105;
    public static final int ST_STRELBA = 106;
    public static final int ST_VUDARFAKELOM = 107;
    public static final int ST_NUDARFAKELOM = 103;
    public static final int ST_POPUHANIE = 113;
    public static final int ST_PRISEDANIE = 202;
    public static final int ST_KUVYROK = 203;
    public static final int ST_UDARNOGOJ = 200, ST_UDARVPRYZHKE = 207, ST_DUSHA = 213;
    public static final int ST_DEAD = 112;
    
    /**
     * Speed used by calculateV for the koshka point in flight, and the starting swing speed
     * through Vkosh0.
     */
    public static final int Vkoshka = 32;
    
    public int koshka;
    /**
     * Point 0 is the anchor the player swings around, point 1 the launch point taken from the
     * player in metanieKoshki, and point 2 the landing point; koshkax/koshkay is the moving koshka
     * point itself.
     */
    public int koshkax0, koshkay0;
    public int koshkax1, koshkay1;
    public int koshkax2, koshkay2;
    public int koshkax, koshkay;
    public int koshkavx, koshkavy;
    /**
     * koshkar is the current distance to the anchor; koshkar1 and koshkar2 are the anchor
     * distances of the launch and landing points, computed once in zacep.
     */
    public int koshkar, koshkar1, koshkar2;
    /**
     * Vkosh is reset to Vkosh0 in zacep and changes in steps of 2; it only decreases while above
     * Vkoshmin, so from 32 it stops at 8.
     */
    public int Vkosh0=Vkoshka, Vkosh, Vkoshmin=8;
    /**
     * Slope of rope length per unit of x in 8.8 fixed point, set in zacep and read by x2r.
     */
    public int x2rk;
    
    public int x, y;
    public static final int vxMax = 8;
    public static final int vyMax = 16;
    public static final int vyJump = 12;
    public static final int vyPor = 6;  
    public static final int vyDecEnergy = 16;
    /**
     * Set true by stay() and fold(), cleared on grabbing a chain; while true a jump can grab a
     * chain before jumpcnt passes 1.
     */
    public boolean otryv;
    public int dir;
    public boolean noga;
    /**
     * Symbols sampled around the body at the start of each move(); up(), left() and right() read
     * them between ticks, so they describe the position of the last tick.
     */
    byte symup, symupback, symupf, symdownf, symupmiddle;
    byte symkorpus, symkorpus1, symkorpus2, symfoot1, symfoot11, symfoot2, symhead;
    /**
     * Indices into the dr.lv plita and bridge arrays for what the player stands on, or -1 for
     * none.
     */
    public int downplita, downbridge;
    /**
     * Gravity added to vy each tick while vy is below vyMax.
     */
    public static final int g = 2;
    public int foldcnt;
    public boolean vchain;
    public boolean gchain;
    public int chainmove;
    public static final int CAN_MAX = 6;
    /**
     * Shot pool: slots 0..canNum-1 are live, with position, velocity, sprite, type and remaining
     * ticks in cancnt.
     */
    public int[] canimg = new int[CAN_MAX];
    public int[] canx = new int[CAN_MAX], cany = new int[CAN_MAX], canvx = new int[CAN_MAX], canvy = new int[CAN_MAX];
    public int[] cancnt = new int[CAN_MAX];
    public int[] cantype = new int[CAN_MAX];
    public int canNum;
    public static final int canV = 16;
    public static final int canrevV = 8;
    public boolean monstrsnizu;
    byte gchaincnt;
    /**
     * Frame sequence cycled while moving along a horizontal chain, indexed by gchaincnt 0..3.
     */
    byte[] gchainseq = {0, 1, 2, 1};
    byte jumpcnt;
    /**
     * Frames shown for the first eight ticks of a jump, indexed by jumpcnt.
     */
    byte[] jumpseq = {0, 1, 2, 2, 2, 2, 1, 0};
    public int scores;
    public boolean nearmonster;
    public int nearmonsterenergy;

    public Player() {}
    
    public Player(Dracula dr) {
        this.dr = dr;
    }

    /**
     * Puts the player standing, facing right with no velocity, and restocks weapons; chainpol is 1
     * here, while stay() sets it to 0.
     */
    public void init() {
        state = ST_STAY;
        chainpol = 1;
        seqind = 0;
        dir = DR_RIGHT;
        vx = vy = 0;
        equipment();
    }

    /**
     * Sets starting ammo; FLAMEBOW and KOSHKA get -1 and are selected back to FLAMEBOW.
     */
    public void equipment() {
        cannons[WP_FLAMEBOW] = -1;
        cannons[WP_KOLJA] = 15;
        cannons[WP_REVOLVER] = 25;
        cannons[WP_ARBALET] = 20;
        cannons[WP_KOSHKA] = -1;
        selectedweapon = WP_FLAMEBOW; 
    }

    /**
     * One game tick, in a fixed order: shots, body probes, wall stop, chain grab, ground or fall
     * test, the per-state switch, riding plitas and bridges, horizontal move with rejections,
     * monster and boss blocking, vertical move, bonus pickup, the koshka sub-machine, and the fire
     * check under the feet.
     */
    public void move() {
        // Once started, startcnt counts up each tick and goes back to 0 once it exceeds
        // Game.START_CNT.
        if (dr.gm.startcnt > 0) {
            if (dr.gm.startcnt>Game.START_CNT) {
                dr.gm.startcnt=0;
            } else {
                dr.gm.startcnt++;
            }
        }

        int rightfoot, leftfoot = 0;
        int upx;
        int i;
        int xx = x;

        // Each shot moves first, then is removed if its time is up, it reaches a symbol in 10..19,
        // or it hits a monster. deleteCan moves the last live shot into slot i, so i-- makes the
        // loop handle that shot, which has not moved yet this tick. With cancnt starting at 14 a
        // revolver shot lives 14 ticks and covers 14 * 8 = 112 units.
        for (i = 0; i < canNum; i++) {
            moveCan(i);
            byte canSym = dr.lv.symAt(canx[i], cany[i]);
            if (cancnt[i] <= 0) {
                deleteCan(i);
                i--;
            } else if ((canSym >= 10) && (canSym < 20)) {
                deleteCan(i);
                i--;
            } else if (otstrelmonstra(canx[i], cany[i])) {
                deleteCan(i);
                i--;
            }
        }


        // Probe offsets are half a block sideways: on a vertical chain they follow chainpol,
        // otherwise dir. upx points ahead of the body; leftfoot stays 0 outside the vertical
        // chain.
        if (state == ST_VCHAIN) {
            if(chainpol == 1){
                rightfoot = (GameScreen.blockSz >> 1);
                leftfoot = -(GameScreen.blockSz >> 1);
                upx = (GameScreen.blockSz >> 1);
            } else {
                rightfoot = -(GameScreen.blockSz >> 1);
                leftfoot = (GameScreen.blockSz >> 1);
                upx = -(GameScreen.blockSz + 1);
            }
        } else {
            if (dir == DR_RIGHT) {
                rightfoot = (GameScreen.blockSz >> 1);
                upx = (GameScreen.blockSz >> 1) - 1;
            } else {
                rightfoot = -(GameScreen.blockSz >> 1);
                upx = -(GameScreen.blockSz + 1);
            }
        }

        // secondfoot is set before each foot probe, false for the first and true for the second,
        // since symAtPl reads it.
        dr.lv.secondfoot = false;
        // Feet are probed one block below y, the body at y, 1.25 blocks below and one block above,
        // the head one block above, the space two blocks above, and symdownf four blocks below to
        // find a drop to climb down.
        symfoot1 = dr.lv.symAtPl(x + rightfoot, y + GameScreen.blockSz, Level.SS_FOOT);
        symfoot11 = dr.lv.symAt(x + upx, y + GameScreen.blockSz);
        dr.lv.secondfoot = true;
        symfoot2 = dr.lv.symAtPl(x - rightfoot, y + GameScreen.blockSz, Level.SS_FOOT);
        symkorpus = dr.lv.symAt(x + upx, y);
        symkorpus1 = dr.lv.symAt(x + upx, y + (GameScreen.blockSz * 5 >> 2));
        symkorpus2 = dr.lv.symAt(x + upx, y - GameScreen.blockSz);
        symhead = dr.lv.symAtPl(x + rightfoot, y - GameScreen.blockSz, Level.SS_HEAD);
        symup = dr.lv.symAt(x + upx, y - (GameScreen.blockSz << 1));
        symupback = dr.lv.symAt(x - rightfoot, y - (GameScreen.blockSz << 1));
        symupf = dr.lv.symAt(x + leftfoot, y - GameScreen.blockSz);
        symdownf = dr.lv.symAt(x + upx, y + GameScreen.blockSz * 4);
        symupmiddle = dr.lv.symAt(x, y - (GameScreen.blockSz << 1));

        // Running, jumping or falling into a wall symbol at any of the three body heights stops
        // horizontal motion, snaps x down to a block multiple and re-probes the feet at the
        // snapped position.
        if ((state == ST_FOLD || state == ST_JUMP || state == ST_RUN) && (
            symkorpus == Level.SM_WALL || symkorpus1 == Level.SM_WALL || symkorpus2 == Level.SM_WALL ||
            symkorpus == Level.SM_LWALL || symkorpus1 == Level.SM_LWALL || symkorpus2 == Level.SM_LWALL)
        ) {
            vx = 0;
            x = (x / GameScreen.blockSz) * GameScreen.blockSz;
            dr.lv.secondfoot = true;
            symfoot1 = dr.lv.symAtPl(x + leftfoot, y + GameScreen.blockSz, Level.SS_FOOT);
            dr.lv.secondfoot = true;
            symfoot2 = dr.lv.symAtPl(x - leftfoot, y + GameScreen.blockSz, Level.SS_FOOT);
            downplita = -1;
        }

        // A chain can be grabbed while falling, or while jumping once off the ground or past the
        // second jump tick, which keeps a jump from grabbing the chain it just left.
        if ((state == ST_FOLD || (state == ST_JUMP && (otryv || jumpcnt > 1)))
        ) {
            if ((symhead == Level.SM_CHAIN || symhead == Level.SM_CHAINUP)) {
                chain();
            } else if (symhead == Level.SM_GCHAIN1 || symhead == Level.SM_GCHAIN2) {
                gchain();
            }
        }

        // States that place the body themselves skip the ground test.
        if (state != ST_SLEZANIE && state != ST_PODSKOK && state != ST_VCHAIN &&
                state != ST_GCHAIN && state != ST_POPUHANIE && state != ST_DEAD &&
                state != ST_VUDARFAKELOM && state != ST_NUDARFAKELOM
                && state != ST_POLJOT) {
            // Foot symbols 10..19 count as ground, except LCORNER1, LCORNER2 and LWALL. Landing
            // from a fall or from a jump past its second tick shakes the screen by vy/4, so vy =
            // 16 gives 4, snaps y to the block and stands. With no ground and no jump, the player
            // starts falling.
            if (((symfoot1 >= 10 && symfoot1 < 20 && symfoot1 != Level.SM_LCORNER2 && symfoot1 != Level.SM_LCORNER1 && symfoot1 != Level.SM_LWALL) ||
                (symfoot2 >= 10 && symfoot2 < 20 && symfoot2 != Level.SM_LCORNER2 && symfoot2 != Level.SM_LCORNER1 && symfoot2 != Level.SM_LWALL))
) {
                if (state == ST_FOLD || (state == ST_JUMP && jumpcnt > 1)) {
                    dr.gs.beginQuake(vy >> 2);
                    y = (y / GameScreen.blockSz) * GameScreen.blockSz;
                    stay();
                }
            } else if (state != ST_JUMP) {
                state = ST_FOLD;
                seqind = -1;
            }
        }


        switch (state) {
            case ST_STAY:
                // Idle frame flips between 0 and 1 every four counts of dr.gt.cnt.
                seqind = (dr.gt.cnt >> 2) & 1;
                break;
            case ST_RUN:
                // Running stops when no key is held or a wall symbol is at body height.
                if ((dr.gs.keycode == 0) || (symkorpus == Level.SM_WALL) ||
                        (symkorpus == Level.SM_RWALL) || (symkorpus == Level.SM_LWALL)) {
                    stay();
                }
                if (dir == DR_RIGHT) {
                    // Running onto a corner under the trailing foot, with open space ahead at foot
                    // level and a symbol in 10..20 four blocks below, starts climbing down through
                    // slezanie().
                    if ( (symfoot2 == Level.SM_RCORNER || symfoot2 == Level.SM_LCORNER1 || symfoot2 == Level.SM_LCORNER2) && (symfoot11 < 10 || symfoot11 > 20) && (symdownf >= 10 && symdownf <= 20)) {
                        slezanie();
                    }
                } else {
                    if ( (symfoot1 == Level.SM_RCORNER || symfoot1 == Level.SM_LCORNER1 || symfoot1 == Level.SM_LCORNER2) && (symfoot11 < 10 || symfoot11 > 20) && (symdownf >= 10 && symdownf <= 20)) {
                        slezanie();
                    }
                }
                // Running frames cycle 0, 1, 2, 3.
                if (seqind < 3) {
                    seqind++;
                } else {
                    seqind = 0;
                }
                break;
            case ST_JUMP:
                // jumpcnt 0..7 selects the frame from jumpseq, then the jump becomes a fall. From
                // vjump's vy of -12, adding g each tick gives 0 after six ticks, and vy is capped
                // at vyMax.
                if (jumpcnt < 8) {
                    seqind = jumpseq[jumpcnt];
                    jumpcnt++;
                } else {
                    seqind = -1;
                    state = ST_FOLD;
                }
                if (vy < vyMax) {
                    vy = vy + g;
                }
                break;
            case ST_FOLD:
                // foldcnt counts the ticks spent falling at vyMax and resets while still
                // accelerating.
                if (vy < vyMax) {
                    vy = vy + g;
                    foldcnt = 0;
                } else {
                    foldcnt = foldcnt + 1;
                }
                otryv = true;
                break;
            case ST_PODSKOK:
                // podskok() set seqind to -1 and shifted x half a block. Tick 1 only brings seqind
                // to 0, tick 2 lifts two blocks, tick 3 lifts one more and moves half a block
                // forward, tick 4 moves a full block forward and stands: three blocks up and two
                // forward in all.
                if (seqind < 2) {
                    seqind++;
                    if(seqind == 1){
                        y = y - GameScreen.blockSz * 2;
                    } else if(seqind == 2){
                        y = y - GameScreen.blockSz;
                        if(dir == DR_RIGHT){
                            x = x + (GameScreen.blockSz >> 1);
                        } else{
                            x = x - (GameScreen.blockSz >> 1);
                        }
                    }
                } else {
                    if(dir == DR_RIGHT){
                        x = x + GameScreen.blockSz;
                    } else{
                        x = x - GameScreen.blockSz;
                    }
                    stay();
                }
                break;
            // Hanging on a vertical chain. With no key held the player stays still. With dir UP it
            // climbs at vyMax/2 while the head is on SM_CHAIN and stops at SM_CHAINUP. With dir
            // DOWN it descends while the feet are on chain, and otherwise turns away from the
            // chain side and drops through downjump().
            case ST_VCHAIN:
                vchain = true;
                if ((dr.gs.keycode == 0)) {
                    seqind = 0;
                    vy = 0;
                } else {
                    switch (dir) {
                        case DR_UP:
                            if (symhead == Level.SM_CHAIN) {
                                vy = -vyMax / 2;
                            } else {
                                vy = 0;
                            }
                            if ((dr.gs.keycode == 0)) {
                                seqind = 0;
                                vy = 0;
                            }
                            break;
                        case DR_DOWN:
                            if (symfoot1 == Level.SM_CHAIN || symfoot1 == Level.SM_CHAINDOWN) {
                                vy = vyMax / 2;
                            } else {
                                if(chainpol == 1) dir = DR_LEFT;
                                else if(chainpol == -1) dir = DR_RIGHT;
                                downjump();
                            }
                            if ((dr.gs.keycode == 0)) {
                                seqind = 0;
                                vy = 0;
                            }
                            break;
                    }
                    // Toggles between the two climbing frames on every tick a key is held.
                    if (seqind == 0) {
                        seqind = 1;
                    } else {
                        seqind = 0;
                    }
                }
                // chainmove shifts chainpol one unit and x half a block per tick until the limit,
                // then clears itself. Moving left from chainpol -1 takes two ticks, to 0 and then
                // 1, shifting x one block in all; chainpol 0 shows frame 5.
                if(chainmove == DR_LEFT){
                    if(chainpol < 1){
                        chainpol++;
                        x = x - (GameScreen.blockSz >> 1);
                        chainmove = DR_LEFT;
                    } else{
                        chainmove = 0;
                    }
                } else if(chainmove == DR_RIGHT){
                    if(chainpol > -1){
                        chainpol--;
                        x = x + (GameScreen.blockSz >> 1);
                        chainmove = DR_RIGHT;
                    } else{
                        chainmove = 0;
                    }
                }
                if(this.state == ST_VCHAIN){
                    if (chainpol == 0) seqind = 5;
                }
                break;
            case ST_SLEZANIE:
                // slezanie() left seqind at -1. On the first tick seqind becomes -2 and the body
                // drops a block unless a foot is on SM_FLOOR. On the second tick the player turns
                // around, shifts half a block, drops half a block, then stands if both feet are on
                // symbols 10..29, otherwise falls.
                if(seqind > -2){
                    seqind--;
                    if(seqind != -1){
                        if((symfoot1 != Level.SM_FLOOR) && (symfoot2 != Level.SM_FLOOR))  y = y + GameScreen.blockSz;
                    } else if((symfoot1 != Level.SM_FLOOR) && (symfoot2 != Level.SM_FLOOR)) y = y + (GameScreen.blockSz >> 1);
                    if((dir == DR_LEFT) && (seqind > -1)) x = x + (GameScreen.blockSz >> 1);
                } else{
                    if (dir == DR_LEFT) {
                        x = x + (GameScreen.blockSz >> 1);
                        dir = DR_RIGHT;
                    } else{
                        x = x - (GameScreen.blockSz >> 1);
                        dir = DR_LEFT;
                    }
                    y = y + (GameScreen.blockSz >> 1);
                    if((symfoot1 >= 10) && (symfoot1 < 30) && (symfoot2 >= 10) && (symfoot2 < 30)){
                        stay();
                    } else{
                        fold();
                    }
                }
                break;
            case ST_STRELBA:
                // Firing shows frame 0 for one tick, then stands again.
                if (seqind < 0) {
                    seqind = 0;
                } else {
                    stay();
                }
                break;
            case ST_VUDARFAKELOM:
                // seqind goes from -1 to 0 to 1, so the strike lands on the third tick, after
                // which the player hangs still on the chain again.
                if (seqind < 1) {
                    seqind++;
                } else {
                    udarmonstra(false);
                    state = ST_VCHAIN;
                    seqind = 0;
                    vy = 0;
                }
                break;
            case ST_NUDARFAKELOM:
                // Same three-tick timing, but the hit zone in udarmonstra is narrowed vertically.
                // The attack returns to the vertical or the horizontal chain according to vchain,
                // which the chain states keep up to date.
                if (seqind < 1) {
                    seqind++;
                } else {
                    udarmonstra(true);
                    if (vchain) {
                        state = ST_VCHAIN;
                        vy = 0;
                    } else {
                        state = ST_GCHAIN;
                    }
                    seqind = 0;
                }
                break;
            // Moving along a horizontal chain. Each tick with a key held steps the frame through
            // gchainseq and moves half a block in dir while the head is over a horizontal-chain
            // symbol; moving past the end, or dir DOWN, drops off through downjump().
            case Player.ST_GCHAIN:
                vchain = false;
                if ((dr.gs.keycode == 0)) {
                    seqind = 0;
                    vy = 0;
                } else {
                    if (gchaincnt < 3) {
                        gchaincnt++;
                    } else {
                        gchaincnt = 0;
                    }
                    seqind = gchainseq[gchaincnt];
                    switch (dir) {
                        case DR_DOWN:
                            downjump();
                            break;
                        case DR_RIGHT:
                            if (symhead == Level.SM_GCHAIN1 || symhead == Level.SM_GCHAIN2 || symhead == Level.SM_RGCHAIN || symhead == Level.SM_LGCHAIN) {
                                x = x + (GameScreen.blockSz >> 1);
                            } else {
                                downjump();
                            }
                            break;
                        case DR_LEFT:
                            if (symhead == Level.SM_GCHAIN1 || symhead == Level.SM_GCHAIN2 || symhead == Level.SM_RGCHAIN || symhead == Level.SM_LGCHAIN) {
                                x = x - (GameScreen.blockSz >> 1);
                            } else {
                                downjump();
                            }
                            break;
                    }
                }
                break;
            case Player.ST_POLJOT:
                // The frame follows where the koshka point is. Frame 1 when the vertical offset is
                // more than twice the horizontal one, for example dx = 10 and dy = 30 gives 20 <
                // 30. Otherwise the XOR gives frame 0 when the point lies on the facing side and 2
                // when it is behind.
                if (this.koshkavx > 0) {
                    dir = DR_RIGHT;
                } else {
                    dir = DR_LEFT;
                }
                if (Math.abs(koshkax - x) << 1 < Math.abs(koshkay - y)) {
                    seqind = 1;
                } else if (koshkax > x ^ dir == DR_LEFT) {
                    seqind = 0;
                } else {
                    seqind = 2;
                }
                break;
            case Player.ST_DEAD:
                // dead() set seqind to 0, so after 20 ticks seqind reaches 20 and dr.gm.dead() is
                // called on every later tick.
                if (seqind < 20) {
                    seqind++;
                } else {
                    dr.gm.dead();
                }
                break;
            case ST_POPUHANIE:
                // popuhanie() set seqind to -2, so recoil lasts two ticks and the third restores
                // state0/seqind0, which popuhanie already mapped to a state that can be resumed.
                if (seqind < 0) {
                    seqind++;
                } else {
                    if (state == ST_NUDARFAKELOM) {
                        if (gchain) {
                            state = ST_GCHAIN;
                            seqind = 0;
                        } else {
                            state = ST_VCHAIN;
                            seqind = 0;
                        }
                    } else if (state == ST_VUDARFAKELOM) {
                        state = ST_VCHAIN;
                        seqind = 0;
                    } else {
                        seqind = seqind0;
                        state = state0;
                    }
                    // For airborne states vx returns to the value saved at the hit. vy0 was set to
                    // 0 at the end of popuhanie, so vertical speed restarts at 0 and gravity takes
                    // over again.
                    if (state == ST_JUMP || state == ST_FOLD) {
                        vy = vy0;
                        vx = vx0;
                    }
                }
                break;
            case Player.ST_KUVYROK:
                // kuvyrok() set seqind to -1 and vx to ±8. The roll advances frames 0..3 while on
                // SM_FLOOR and crouches on the fifth tick, which zeroes vx before the move, so a
                // full roll covers 4 * 8 = 32 units. Leaving the floor ends it at once.
                if (symfoot1 == Level.SM_FLOOR) {
                    if (seqind < 3) {
                        seqind++;
                    } else {
                        prisedanie();
                    }
                } else {
                    prisedanie();
                }
                break;
            case ST_UDARNOGOJ:
            case Player.ST_UDAR:
                // Strike lands on the third tick, then the player stands.
                if (seqind < 1) {
                    seqind++;
                } else {
                    udarmonstra(false);
                    stay();
                }
                break;
            case Player.ST_UDARVPRYZHKE:
                // Frames run from -1 to 5, with strikes at frames 1 and 4, so this attack hits
                // twice and stands on the seventh tick.
                if (seqind < 5) {
                    seqind++;
                    if ((seqind==1) || (seqind==4)) udarmonstra(false);
                } else {
                    stay();
                }
                break;
        }

        // While the plita underfoot is in PS_FOLD the player sinks with it, y pinned one block
        // above its top.
        if (downplita != -1 && dr.lv.plitas[downplita] == Level.PS_FOLD) {
            vy = g;
            y = dr.lv.plitay[downplita] - GameScreen.blockSz;
        }

        // A bridge carries the player by its per-tick speed and pins y one block above it.
        if (downbridge != -1) {
            x = x + dr.lv.bridgev[downbridge];
            y = dr.lv.bridgey[downbridge] - GameScreen.blockSz;
        }

        // Horizontal move first, then rejections back to the old x: a -1 symbol one block ahead,
        // or coming within a block of either screen edge measured from scrX.
        x += vx;
        int fx = 0;
        if (dir == DR_LEFT) {
            fx = -GameScreen.blockSz;
        } else if (dir == DR_RIGHT) {
            fx = GameScreen.blockSz;
        }

        if (dr.lv.symAt(x + fx, y) == -1) {
            x = xx;
            seqind = 0;
        }

        if (x - dr.gs.scrX < GameScreen.blockSz || x - dr.gs.scrX > dr.gs.scrW - GameScreen.blockSz) {
            x = xx;
            seqind = 0;
        }


        // Moving into any monster except TP_VCHAIN within one block on both axes cancels the
        // horizontal move. A roll turns into a crouch; attacks, recoil and death keep their frame;
        // other states reset it. Only the first overlapping monster is handled.
        for (i = 0; i < dr.gs.monsterNum; i++) {
            Monster m = dr.gs.monsters[i];
            if (m.type == Monster.TP_VCHAIN) {
                continue;
            }
            if (Math.abs(y - m.y) <= GameScreen.blockSz && Math.abs(x - m.x) <= GameScreen.blockSz) {
                x = xx;
                if (this.state == Player.ST_KUVYROK) {
                    state = Player.ST_PRISEDANIE;
                    seqind = 0;
                } else if (state == Player.ST_UDAR || state == Player.ST_UDARNOGOJ || state == Player.ST_UDARVPRYZHKE || state == Player.ST_NUDARFAKELOM || state == Player.ST_POPUHANIE || state == Player.ST_DEAD) {
                } else {
                    seqind = 0;
                }
                break;
            }
        }
        // The active boss blocks horizontal movement the same way but leaves the frame alone.
        if (dr.gs.boss.active) {
            if (Math.abs(y - dr.gs.boss.y) <= GameScreen.blockSz && Math.abs(x - dr.gs.boss.x) <= GameScreen.blockSz) {
                x = xx;
            }
        }

        // Vertical move comes after the horizontal checks, so the blocking above only tests
        // positions at the old y.
        y += vy + vy0;

        // Bonuses within less than a block on both axes are collected; i-- re-examines index i
        // after deleteBonus(i). A coin adds 10 and each time scores lands on a multiple of 500,
        // such as 490 to 500, plcount rises by one. Ammo bonuses add to a count and select that
        // weapon.
        for (i = 0; i < dr.gs.bonNum; i++) {
            if (Math.abs(x - dr.gs.bonx[i]) < GameScreen.blockSz &&
                    Math.abs(y - dr.gs.bony[i]) < GameScreen.blockSz) {
                switch (dr.gs.bontype[i]) {
                    case GameScreen.BT_MONETA:
                        scores = scores + 10;
                        if (scores % 500 == 0) {
                            dr.pl.plcount++;
                        }
                        break;
                    case GameScreen.BT_CANNONS:
                        cannons[WP_REVOLVER] += 12;
                        selectedweapon = WP_REVOLVER;
                        break;
                    case GameScreen.BT_KOLJA:
                        cannons[WP_KOLJA] += 10;
                        selectedweapon = WP_KOLJA;
                        break;
                    case GameScreen.BT_STRELY:
                        cannons[WP_ARBALET] += 10;
                        selectedweapon = WP_ARBALET;
                        break;
                    case GameScreen.BT_KOSHKA:
                        cannons[WP_KOSHKA] = -1;
                        break;
                }
                dr.gs.sndBonus();
                dr.gs.deleteBonus(i);
                i--;
            }
        }

        // ZACEP moves the koshka point toward the anchor and starts the swing with zacep() once it
        // is within a block. POLJOT swings the player and releases within two blocks of the
        // landing point. OTCEP flies the point toward the landing point and then ends the
        // sub-machine, setting scrV back from 16 to 8.
        if (koshka == KS_ZACEP) {
            koshkax = koshkax + koshkavx;
            koshkay = koshkay + koshkavy;
            if (Math.abs(koshkax - koshkax0) < GameScreen.blockSz && Math.abs(koshkay - koshkay0) < GameScreen.blockSz) {
                zacep();
            }
        } else if (koshka == KS_POLJOT) {
            poljotKoshki();
            if (Math.abs(x - koshkax2) < GameScreen.blockSz << 1 && Math.abs(y - koshkay2) < GameScreen.blockSz << 1) {
                otcep();
            }
        } else if (koshka == KS_OTCEP) {
            koshkax = koshkax + koshkavx;
            koshkay = koshkay + koshkavy;
            if (Math.abs(koshkax - koshkax2) < GameScreen.blockSz && Math.abs(koshkay - koshkay2) < GameScreen.blockSz) {
                koshka = KS_NONE;
                dr.gs.scrV = 8;
            }
        }

        // Fire symbols under either foot kill the player unless the koshka is in use.
        if ((koshka == KS_NONE) && (symfoot1 == Level.SM_OGON || symfoot1 == Level.SM_OGON1 ||
                symfoot2 == Level.SM_OGON || symfoot2 == Level.SM_OGON1)) {
            dead();
        }
    }

    /**
     * Starts running at vxMax in the facing direction from frame 0.
     */
    public void run() {
        if (state != ST_RUN || state != ST_JUMP) {
            seqind = 0;
            if (dir == DR_RIGHT) {
                vx = vxMax;
            } else {
                vx = -vxMax;
            }
            state = ST_RUN;
        }
    }

    /**
     * Standing under an LCORNER symbol climbs up via podskok, otherwise jumps straight up. On a
     * vertical chain it sets dir UP so move() climbs. Crouch or roll stands up only if the symbol
     * above the body centre is outside 10..19, and the key is consumed either way.
     */
    public void up() {
        switch (state) {
            case ST_STAY:
                if (symup == Level.SM_LCORNER1 || symup == Level.SM_LCORNER2) {
                    podskok();
                } else {
                    vjump();
                }
                break;
            case ST_VCHAIN:
                dir = DR_UP;
                break;
            case ST_PRISEDANIE:
            case ST_KUVYROK:
                if ((symupmiddle < 10) || (symupmiddle >= 20)) {
                    stay();
                }
                dr.gs.keycode = 0;
                break;
        }
    }

    /**
     * Standing crouches; on either chain dir DOWN makes move() descend or drop off.
     */
    public void down() {
        switch (state) {
            case ST_STAY:
                prisedanie();
                break;
            case ST_VCHAIN:
            case ST_GCHAIN:
                dir = DR_DOWN;
                break;
        }
    }

    /**
     * Ends the swing: puts the player at the landing point, half a block lower, sends the koshka
     * point from the anchor toward that spot at Vkoshka, and stands.
     */
    public void otcep() {

        x = koshkax2;
        y = koshkay2 + (GameScreen.blockSz >> 1);
        int[] v = calculateV(koshkax0, koshkay0, koshkax2, y, Vkoshka);
        koshkavx = v[0];
        koshkavy = v[1];
        koshka = Player.KS_OTCEP;
        stay();
    }

    // rope length interpolated linearly between the start and end points of the swing
    public int x2r(int xx) {
        // x2rk comes from zacep. With koshkar1 = 100, koshkar2 = 60, koshkax1 = 0 and koshkax2 =
        // 200, x2rk = (-40 << 8) / 200 = -51, and at x = 100 the result is (-5100 >> 8) + 100 =
        // -20 + 100 = 80.
        return (x2rk * (xx - koshkax1) >> 8) + koshkar1;
    }


    /**
     * Launches the koshka point from half a block above the player toward the anchor; move()
     * advances it each tick until zacep() takes over.
     */
    public void metanieKoshki() {
        koshkax1 = x;
        koshkay1 = y - (GameScreen.blockSz >> 1);

        koshkax = x;
        koshkay = koshkay1;
        int[] v = calculateV(koshkax, koshkay, koshkax0, koshkay0, Vkoshka);
        koshkavx = v[0];
        koshkavy = v[1];
        koshka = Player.KS_ZACEP;
    }

    // velocity of speed VV (Manhattan norm, 8.8 fixed point) from point 0 towards point 1
    public int[] calculateV(int xx0, int yy0, int xx1, int yy1, int VV) {
        // The sum of the absolute offsets gives the distance, so the result's components add up to
        // about VV. Integer truncation makes them smaller: from (0,0) to (30,10) with VV = 16, r =
        // 4096 / 40 = 102 and the result is (11, 3). A zero distance returns (0,0) instead of
        // dividing by zero.
        int[] v = new int[2];
        int r;
        r = Math.abs(xx1 - xx0) + Math.abs(yy1 - yy0);
        if (r == 0) {
            v[0] = 0;
            v[1] = 0;
        } else {
            r = (VV << 8) / r;
            v[0] = ((xx1 - xx0) * r) >> 8;
            v[1] = ((yy1 - yy0) * r) >> 8;
        }
        return v;
    }



    /**
     * Does nothing once dead, so a late stay() from another state's tick cannot revive the player.
     */
    public void stay() {
        if (state != ST_DEAD) {
            seqind = 0;
            vx = 0;
            vy = 0;
            state = Player.ST_STAY;
            chainpol = 0;
            otryv = true;
        }
    }

    /**
     * Leaves a chain sideways with no upward speed, starting the jump sequence from jumpcnt 0 so
     * gravity begins the fall at once.
     */
    public void gorjump() {
        if (state == ST_VCHAIN || state == ST_STAY || state == ST_GCHAIN) {
            vy = 0;
            switch (dir) {
                case DR_UP:
                    vx = 0;
                    break;
                case DR_RIGHT:
                    vx = vxMax;
                    break;
                case DR_DOWN:
                    vx = 0;
                    break;
                case DR_LEFT:
                    vx = -vxMax;
                    break;
            }
            seqind = -1;
            jumpcnt = 0;
            state = ST_JUMP;
            chainpol = 1;
            foldcnt = 0;
        }
    }

    /**
     * Straight-up jump at vyJump from running or standing; clearing downbridge and downplita stops
     * move() from pinning y to what was underfoot.
     */
    public void vjump() {
        if (state == ST_RUN || state == ST_STAY) {
            vy = -vyJump;
            vx = 0;
            seqind = -1;
            jumpcnt = 0;
            state = ST_JUMP;
            downbridge = -1;
            downplita = -1;
            chainpol = 0;
        }
    }

    /**
     * On a horizontal chain only the end symbol in the facing direction allows jumping off.
     * Otherwise it jumps at vyJump with vx from dir; chain() leaves dir as DR_EMPTY, which matches
     * no case, so vx keeps its current value.
     */
    public void jump() {
        if (state == ST_GCHAIN) {
            if (dir == DR_LEFT) {
                if (symhead == Level.SM_LGCHAIN) {
                    gorjump();
                }
            } else if (symhead == Level.SM_RGCHAIN) {
                gorjump();
            }
        } else if ((state == ST_RUN) || (state == ST_STAY) || (state == ST_VCHAIN)) {
            vy = -vyJump;
            switch (dir) {
                case DR_UP:
                    vx = 0;
                    break;
                case DR_RIGHT:
                    vx = vxMax;
                    break;
                case DR_DOWN:
                    vx = 0;
                    break;
                case DR_LEFT:
                    vx = -vxMax;
                    break;
            }
            seqind = -1;
            jumpcnt = 0;
            state = ST_JUMP;
            downbridge = -1;
            downplita = -1;
            chainpol = 0;
            foldcnt = 0;
        }
    }

    /**
     * Handled by state: standing under SM_RCORNER climbs, otherwise it runs left; in the air it
     * steers; crouching starts a roll. On a vertical chain it moves onto a horizontal chain found
     * at symupf, otherwise it queues a half-block step via chainmove.
     */
    public void left() {
        switch (state) {
            case ST_RUN:
                break;
            case ST_STAY:
                if (symup == Level.SM_RCORNER) {
                    podskok();
                } else {
                    dir = DR_LEFT;
                    run();
                }
                break;
            case ST_FOLD:
            case ST_JUMP:
                vx = -vxMax;
                dir = DR_LEFT;
                break;
            case ST_PRISEDANIE:
                dir = DR_LEFT;
                kuvyrok();
                break;
            case ST_KUVYROK:
                break;
            case ST_GCHAIN:
                // At the left end it jumps off; the frame is set to 2 after gorjump() set it to
                // -1.
                if (symhead == Level.SM_LGCHAIN) {
                    gorjump();
                    seqind = 2;
                } else {
                    dir=DR_LEFT;
                }
                break;
            case ST_VCHAIN:
                if (symupf == Level.SM_GCHAIN1 || symupf == Level.SM_GCHAIN2 || symupf == Level.SM_LGCHAIN || symupf == Level.SM_RGCHAIN) {
                    x = x - GameScreen.blockSz;
                    gchain();
                } else {
                    chainmove = DR_LEFT;
                }
                break;
            case ST_SLEZANIE:
                break;
        }
    }

    public void right() {
        switch (state) {
            case ST_RUN:
                break;
            case ST_STAY:
                if ((symup == Level.SM_LCORNER1 || symup == Level.SM_LCORNER2)) {
                    podskok();
                } else {
                    dir = DR_RIGHT;
                    run();
                }
                break;
            case ST_FOLD:
            case ST_JUMP:
                vx = vxMax;
                dir = DR_RIGHT;
                break;
            case ST_PRISEDANIE:
                dir = DR_RIGHT;
                kuvyrok();
                break;
            case ST_KUVYROK:
                break;
            case ST_GCHAIN:
                if (symhead == Level.SM_RGCHAIN) {
                    gorjump();
                    seqind = 2;
                } else {
                    dir = DR_RIGHT;
                }
                break;
            case ST_VCHAIN:
                if (symupf == Level.SM_GCHAIN1 || symupf == Level.SM_GCHAIN2 || symupf == Level.SM_LGCHAIN || symupf == Level.SM_RGCHAIN) {
                    x = x + GameScreen.blockSz;
                    gchain();
                } else {
                    chainmove = DR_RIGHT;
                }
                break;
            case ST_SLEZANIE:
                break;
        }
    }

    /**
     * Starts a fall from frame -1 and leaves the chain side neutral.
     */
    public void fold() {
        state = ST_FOLD;
        seqind = -1;
        chainpol = 0;
    }

    /**
     * Works only from standing, either chain, or recoil. Recoil does not overwrite state0/seqind0,
     * so the state saved before the hit is still the one resumed.
     */
    public void fire() {
        if (state == ST_STAY || state == ST_VCHAIN || state == ST_GCHAIN || state == ST_POPUHANIE) {
            if (state != ST_POPUHANIE) {
                state0 = state;
                seqind0 = seqind;
            }
            // Koshka first: up to three anchor1 entries are scanned, stopping at one whose first x
            // is 0. Being within two blocks of either end of an entry makes the opposite end the
            // landing point, 8 units above the stored y, and the throw ends fire().
            if (!dr.gs.screenblock && dr.gt.koshkacnt == 0 && !dr.pl.nearmonster) {
                int i;
                if (this.koshka == KS_NONE && !dr.pl.nearmonster) {
                    for (i = 0; i < 3 && dr.lv.anchor1[i][0][0] != 0; i++) {
                        if (Math.abs(dr.lv.anchor1[i][1][0] - x) < GameScreen.blockSz << 1 && Math.abs(dr.lv.anchor1[i][1][1] - y) < GameScreen.blockSz << 1) {
                            koshkax0 = dr.lv.anchor1[i][0][0];
                            koshkay0 = dr.lv.anchor1[i][0][1];
                            koshkax2 = dr.lv.anchor1[i][2][0];
                            koshkay2 = dr.lv.anchor1[i][2][1] - 8;
                            metanieKoshki();
                            return;
                        }
                        if (Math.abs(dr.lv.anchor1[i][2][0] - x) < GameScreen.blockSz << 1 && Math.abs(dr.lv.anchor1[i][2][1] - y) < GameScreen.blockSz << 1) {
                            koshkax0 = dr.lv.anchor1[i][0][0];
                            koshkay0 = dr.lv.anchor1[i][0][1];
                            koshkax2 = dr.lv.anchor1[i][1][0];
                            koshkay2 = dr.lv.anchor1[i][1][1] - 8;
                            metanieKoshki();
                            return;
                        }
                    }
                }
            }

            // An empty weapon is swapped for an earlier one with ammo and this press does nothing
            // more.
            if (cannons[selectedweapon] == 0) {
                triggerprevweapon();
                return;
            }

            switch (selectedweapon) {
                case Player.WP_ARBALET:
                case Player.WP_REVOLVER:
                    strelba();
                    break;
                case Player.WP_KOLJA:
                    // KOLJA picks an attack for the current state and spends one unit.
                    if (state == ST_STAY) {
                        state = ST_UDAR;
                        seqind = -1;
                    } else if (state == ST_VCHAIN) {
                        gchain = false;
                        if (monstrsnizu) {
                            state = ST_NUDARFAKELOM;
                            seqind = -1;
                        } else {
                            state = ST_VUDARFAKELOM;
                            seqind = -1;
                        }
                    } else if (state == ST_GCHAIN) {
                        gchain = true;
                        state = ST_NUDARFAKELOM;
                        seqind = -1;
                    }
                    dr.gs.sndKick();
                    deccannons();
                    break;
                case Player.WP_FLAMEBOW:
                    // Standing next to a monster with nearmonsterenergy above 50 alternates UDAR
                    // and UDARNOGOJ through noga; otherwise UDARVPRYZHKE. FLAMEBOW spends no ammo.
                    if (state == ST_STAY) {
                        if (nearmonsterenergy > 50) {
                            if (noga) {
                                state = ST_UDARNOGOJ;
                                seqind = -1;
                                noga = false;
                            } else {
                                state = ST_UDAR;
                                seqind = -1;
                                noga = true;
                            }
                        } else {
                            state = ST_UDARVPRYZHKE;
                            seqind = -1;  
                            noga = false;
                        }
                    } else if (state == ST_VCHAIN) {
                        gchain = false;
                        if (monstrsnizu) {
                            state = ST_NUDARFAKELOM;
                            seqind = -1;
                        } else {
                            state = ST_VUDARFAKELOM;
                            seqind = -1;
                        }
                    } else if (state == ST_GCHAIN) {
                        gchain = true;
                        state = ST_NUDARFAKELOM;
                        seqind = -1;
                    }
                    dr.gs.sndKick();
                    break;
                case Player.WP_KOSHKA:
                    metanieKoshki();
                    break;
            }
        }
    }

    /**
     * Applies one strike. The active boss is hit when within two blocks horizontally and one
     * vertically. Then only the first non-empty monster inside a two-block zone on the facing side
     * is hit, where facing right means dir not LEFT and chainpol >= 0. With visevhower the
     * vertical range shrinks from pl.y ± blockSz to m.y between pl.y - blockSz and pl.y.
     */
    public void udarmonstra(boolean visevhower) {
        if (dr.gs.boss.active) {
            if (dr.pl.dir != DR_LEFT && dr.pl.chainpol >= 0) {
                if (dr.pl.x - dr.gs.boss.x <= GameScreen.blockSz << 1 && dr.pl.x - dr.gs.boss.x >= -(GameScreen.blockSz << 1)) {
                    if (Math.abs(dr.pl.y - dr.gs.boss.y) <= GameScreen.blockSz) {
                        dr.gs.boss.popuhanie();
                    }
                }
            } else {
                if (dr.pl.x - dr.gs.boss.x >= -(GameScreen.blockSz << 1) && dr.pl.x - dr.gs.boss.x <= GameScreen.blockSz << 1) {
                    if (Math.abs(dr.pl.y - dr.gs.boss.y) <= GameScreen.blockSz) {
                        dr.gs.boss.popuhanie();
                    }
                }
            }
        }

        int i;
        int vymin = -GameScreen.blockSz;
        if (visevhower) {
            vymin = 0;
        }
        for (i = 0; i < dr.gs.monsterNum; i++) {
            Monster m = dr.gs.monsters[i];
            if (m.type != Monster.TP_EMPTY) {
                if (dr.pl.dir != DR_LEFT && dr.pl.chainpol >= 0) {
                    if (dr.pl.x - m.x <= 0 && dr.pl.x - m.x >= -(GameScreen.blockSz << 1) && dr.pl.y - m.y <= GameScreen.blockSz && dr.pl.y - m.y >= vymin) {
                        m.popuhanie();
                        break;
                    }
                } else {
                    if (dr.pl.x - m.x >= 0 && dr.pl.x - m.x <= GameScreen.blockSz << 1 && dr.pl.y - m.y <= GameScreen.blockSz && dr.pl.y - m.y >= vymin) {
                        m.popuhanie();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Tests a shot against a box of half a block around each non-empty monster, then the active
     * boss; only the first hit counts, and true makes move() delete the shot.
     */
    public boolean otstrelmonstra(int x, int y) {
        int i;
        for (i = 0; i < dr.gs.monsterNum; i++) {
            Monster m = dr.gs.monsters[i];
            if (m.type != Monster.TP_EMPTY) {
                if (Math.abs(x - m.x) <= GameScreen.blockSz >> 1 && (Math.abs(y - m.y) <= GameScreen.blockSz >> 1)) {
                    m.popuhanie();
                    return true;
                }
            }
        }
        if (dr.gs.boss.active) {
            if (Math.abs(x - dr.gs.boss.x) <= GameScreen.blockSz >> 1 && (Math.abs(y - dr.gs.boss.y) <= GameScreen.blockSz >> 1)) {
                dr.gs.boss.popuhanie();
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored while already recoiling or dead, so a hit during recoil costs no energy. The resume
     * state is normalised: crouch, roll and ground attacks resume as standing, chain attacks
     * resume hanging on their chain. Velocity is zeroed unless on a bridge. Energy 30 hit for 40
     * goes to -10 and kills; with dr.gs.god set, energy is untouched.
     */
    public void popuhanie(int e) {
        if (state == ST_POPUHANIE || state == ST_DEAD) {
        } else {
            state0 = state;
            seqind0 = seqind;
            if (state0 == Player.ST_PRISEDANIE || state0 == Player.ST_KUVYROK || state0 == Player.ST_UDAR || state0 == Player.ST_UDARNOGOJ) {
                state0 = Player.ST_STAY;
                seqind0 = 0;
            } else if (state0 == ST_NUDARFAKELOM) {
                if (gchain) {
                    state0 = ST_GCHAIN;
                    seqind0 = 0;
                } else {
                    state0 = ST_VCHAIN;
                    seqind0 = 0;
                }
            } else if (state0 == ST_VUDARFAKELOM) {
                state0 = ST_VCHAIN;
                seqind0 = 0;
            }
            vx0 = vx;
            vy0 = vy;
            seqind = -2;
            if (this.downbridge==-1) {
                vx=0; vy=0;
                
            }
            
            if (!dr.gs.god) {
                energy = energy - e;
            }
            if (energy <= 0) {
                dead();
            } else {
                state = ST_POPUHANIE;
            }
            vy0 = 0;
            dr.gs.sndKick();
        }
    }

    /**
     * Calling it again once dead changes nothing, so the death sound plays once.
     */
    public void dead() {
        if (dr.pl.state == ST_DEAD) {
        } else {
            energy = 0;
            state = Player.ST_DEAD;
            seqind = 0;
            dr.gs.sndDead();
            vy = 0;
            vx = 0;
        }
    }

    /**
     * At most CAN_MAX shots at once. A revolver shot flies flat at canrevV, leftward when facing
     * left or hanging with chainpol -1. An arbalet shot aims at the nearest target at canV; with
     * no target nothing is fired and no ammo is spent. Each shot starts half a block above the
     * player with 14 ticks of life.
     */
    public void strelba() {
        if (canNum < CAN_MAX) {
            if (selectedweapon == Player.WP_REVOLVER) {
                if (dir == DR_LEFT || chainpol == -1) {
                    canvx[canNum] = -canrevV;
                } else {
                    canvx[canNum] = canrevV;
                }
                canvy[canNum] = 0;
                canimg[canNum] = 2;
                cantype[canNum] = 2;
            } else if (selectedweapon == Player.WP_ARBALET) {
                int monster = nearMonster();
                if (monster == -1) {
                    return;
                }
                int monsterx, monstery;
                if (monster == -2) {
                    monsterx = dr.gs.boss.x;
                    monstery = dr.gs.boss.y;
                } else {
                    monsterx = dr.gs.monsters[monster].x;
                    monstery = dr.gs.monsters[monster].y;
                }
                int[] v = calculateV(x, y - (GameScreen.blockSz >> 1), monsterx, monstery, canV);
                canvx[canNum] = v[0];
                canvy[canNum] = v[1];
                monstery = monstery - (dr.pl.y - (GameScreen.blockSz >> 1));
                monsterx = monsterx - dr.pl.x;
                // pick one of eight arrow sprites; 108/256 is roughly tan(22.5 degrees)
                int ax = Math.abs(monsterx);
                int ay = Math.abs(monstery);
                // Sprites go clockwise in eighths from 0, pointing toward smaller y. Target offset
                // (40, -20): ay * 108 >> 8 = 8 is not above 40, and ax * 108 >> 8 = 16 is not
                // above 20, so it is diagonal and, being to the right, gets sprite 1.
                if (monstery < 0) {
                    if (ax < (ay * 108 >> 8)) {
                        canimg[canNum] = 0;
                    } else if (ax * 108 >> 8 > ay) {
                        if (monsterx > 0) {
                            canimg[canNum] = 2;
                        } else {
                            canimg[canNum] = 6;
                        }
                    } else if (monsterx > 0) {
                        canimg[canNum] = 1;
                    } else {
                        canimg[canNum] = 7;
                    }
                } else if (ax < (ay * 108 >> 8)) {
                    canimg[canNum] = 4;
                } else if (ax * 108 >> 8 > ay)
                {
                    if (monsterx > 0) {
                        canimg[canNum] = 2;
                    } else {
                        canimg[canNum] = 6;
                    }
                } else if (monsterx > 0) {
                    canimg[canNum] = 3;
                } else {
                    canimg[canNum] = 5;
                }
                cantype[canNum] = 3;
            }
            dr.gs.sndKick();
            dr.pl.deccannons();
            canx[canNum] = x;
            cany[canNum] = y - (GameScreen.blockSz >> 1);
            cancnt[canNum] = 14;
            canNum++;
            if (state == Player.ST_STAY) {
                state = Player.ST_STRELBA;
                seqind = -1;
            }
        }
    }

    /**
     * Hitting zero switches at once to an earlier weapon with ammo.
     */
    public void deccannons() {
        cannons[selectedweapon]--;
        if (cannons[selectedweapon] == 0) {
            this.triggerprevweapon();
        }
    }

    /**
     * Steps the selection down until it finds a count other than zero or reaches FLAMEBOW. From
     * ARBALET with revolver 0 and kolja 5 it stops on KOLJA.
     */
    public void triggerprevweapon() {
        try {
            do {
                if (selectedweapon == WP_FLAMEBOW) {
                    return;
                }
                selectedweapon--;
                if (selectedweapon == WP_FLAMEBOW) {
                    return;
                }
            } while (cannons[selectedweapon] == 0);
        } catch (Exception e) {
        }
    }

    /**
     * Cycles the selection upward, skipping zero counts and wrapping to FLAMEBOW when the index
     * reaches cannons.length - 1, so it cycles through indices 0 to 3; while the boss is visible
     * it forces FLAMEBOW.
     */
    public void triggerweapon() {
        if (!dr.gs.boss.visible) {
            try {
                do {
                    selectedweapon++;
                    if (selectedweapon >= cannons.length - 1) {
                        selectedweapon = WP_FLAMEBOW;
                    }
                } while (cannons[selectedweapon] == 0);
            } catch (Exception e) {
            }
        } else {
            selectedweapon= WP_FLAMEBOW;
        }
    }

    /**
     * Removes by moving the last live shot into slot n, so shot order is not kept; callers must
     * re-check slot n.
     */
    public void deleteCan(int n) {
        if (canNum > 0) {
            canNum--;
            canx[n] = canx[canNum];
            cany[n] = cany[canNum];
            canvx[n] = canvx[canNum];
            canvy[n] = canvy[canNum];
            cantype[n] = cantype[canNum];
            canimg[n] = canimg[canNum];
            cancnt[n] = cancnt[canNum];
            cantype[canNum] = 0;
        }
    }

    public void moveCan(int i) {
        canx[i] = canx[i] + canvx[i];
        cany[i] = cany[i] + canvy[i];
        cancnt[i]--;
    }

    /**
     * Returns the index of the closest non-empty monster by squared distance, -2 if the active
     * boss is strictly closer, or -1 if nothing is closer than twice the screen width. Ties keep
     * the earlier monster.
     */
    public int nearMonster() {
        int t = -1;
        int d = 0;
        long maxdd = (dr.gs.scrW << 1) * (dr.gs.scrW << 1);
        for (int i = 0; i < dr.gs.monsterNum; i++) {
            Monster m = dr.gs.monsters[i];
            if (m.type == Monster.TP_EMPTY) {
                continue;
            }
            int xx = dr.pl.x - m.x;
            int yy = dr.pl.y - m.y;
            d = xx * xx + yy * yy;
            if (d < maxdd) {
                maxdd = d;
                t = i;
            }
        }
        if (dr.gs.boss.active) {
            int xx = dr.pl.x - dr.gs.boss.x;
            int yy = dr.pl.y - dr.gs.boss.y;
            d = xx * xx + yy * yy;
            if (d < maxdd) {
                maxdd = d;
                t = -2;
            }
        }
        return t;
    }

    /**
     * Crouch from frame 0 with no horizontal speed.
     */
    public void prisedanie() {
        seqind = 0;
        state = ST_PRISEDANIE;
        vx = 0;
    }

    /**
     * The roll moves at vxMax in the facing direction; move() ends it.
     */
    public void kuvyrok() {
        seqind = -1;
        state = ST_KUVYROK;
        if (dir == DR_RIGHT) {
            vx = vxMax;
        } else {
            vx = -vxMax;
        }
    }

    /**
     * Drops a block, turns around and shifts half a block back over the edge; move() finishes the
     * descent over the next ticks.
     */
    public void slezanie() {
        y += GameScreen.blockSz;
        if (dir == DR_RIGHT) {
            dir = DR_LEFT;
            x += (GameScreen.blockSz >> 1);
        } else if (dir == DR_LEFT) {
            dir = DR_RIGHT;
            x -= (GameScreen.blockSz >> 1);
        }
        state = ST_SLEZANIE;
        seqind = -1;
        vx = 0;
    }

    /**
     * Shifts half a block toward the ledge; move() completes the climb.
     */
    public void podskok() {
        if (dir == DR_RIGHT) {
            x += (GameScreen.blockSz >> 1);
        } else {
            x -= (GameScreen.blockSz >> 1);
        }
        state = ST_PODSKOK;
        seqind = -1;
    }

    /**
     * Drops from a chain or from standing with zero speed in the jump state so gravity takes over;
     * jumpcnt keeps its previous value.
     */
    public void downjump() {
        if (state == ST_VCHAIN || state == ST_GCHAIN || state == ST_STAY) {
            chainpol = 0;
            vy = 0;
            vx = 0;
            seqind = -1;
            state = ST_JUMP;
        }
    }

    /**
     * Grabs a vertical chain: snaps to the block grid, so x of 2.5 blocks becomes 2 blocks, and
     * moves one block sideways if the chain symbol is only in a neighbouring column at head
     * height. chainpol records the side from dir, and dir is cleared so the chain state idles
     * until up() or down() sets it.
     */
    public void chain() {
        state = ST_VCHAIN;
        vx = 0;
        vy = 0;
        seqind = 0;
        
        x = (x / GameScreen.blockSz) * GameScreen.blockSz;

        y = (y / GameScreen.blockSz) * GameScreen.blockSz;
        
        int fdx;
        if (dir == DR_RIGHT) {
            fdx = (GameScreen.blockSz >> 1);
        } else {
            fdx = -(GameScreen.blockSz >> 1);
        }
        
        int sym = dr.lv.symAtPl(x + fdx, y - GameScreen.blockSz, Level.SS_HEAD);
        int sym0 = dr.lv.symAtPl(x + fdx + GameScreen.blockSz, y - GameScreen.blockSz, Level.SS_HEAD);
        int sym2 = dr.lv.symAtPl(x + fdx - GameScreen.blockSz, y - GameScreen.blockSz, Level.SS_HEAD);
        if (sym == Level.SM_CHAIN || sym == Level.SM_CHAINUP) {
        } else if (sym0 == Level.SM_CHAIN || sym0 == Level.SM_CHAINUP) {
            x += GameScreen.blockSz;
        } else if (sym2 == Level.SM_CHAIN || sym2 == Level.SM_CHAINUP) {
            x -= GameScreen.blockSz;
        }
        if (dir == DR_RIGHT) {
            chainpol = 1;
        } else {
            chainpol = -1;
        }
        dir = DR_EMPTY;
        otryv = false;
    }

    /**
     * Grabs a horizontal chain, snapping x to the grid and y to half a block plus 6 below a block
     * boundary.
     */
    public void gchain() {
        state = ST_GCHAIN;
        chainpol = 1;
        vx = 0;
        vy = 0;
        y = (y / GameScreen.blockSz) * GameScreen.blockSz + (GameScreen.blockSz >> 1) + 6;
        x = (x / GameScreen.blockSz) * GameScreen.blockSz;

        otryv = false;
    }

    // swing around the anchor, then pull the player back onto the current rope length
    public void poljotKoshki() {
        int dx = koshkax0 - x;
        int dy = koshkay0 - y;
        // The unit vector to the anchor is in 8.8 fixed point; its perpendicular gives a
        // tangential step whose sign depends on whether the landing point is right of the launch
        // point.
        koshkar = MMath.Sqrt(dx * dx + dy * dy);

        int ux = (dx << 8) / koshkar;
        int uy = (dy << 8) / koshkar;
        if (koshkax1 < koshkax2) {
            koshkavx = -(Vkosh * uy >> 8);
            koshkavy = (Vkosh * ux) >> 8;
        } else {
            koshkavx = (Vkosh * uy) >> 8;
            koshkavy = -(Vkosh * ux) >> 8;
        }
        // Speed rises by 2 on ticks where the step has dy >= 0 and falls by 2 otherwise, but not
        // below Vkoshmin.
        if (koshkavy >= 0) {
            Vkosh = Vkosh + 2;
        } else if (Vkosh > Vkoshmin) {
            Vkosh = Vkosh - 2;
        }
        x = x + koshkavx;
        y = y + koshkavy;

        dx = koshkax0 - x;
        dy = koshkay0 - y;

        this.koshkar = MMath.Sqrt(dx * dx + dy * dy);

        // After the step the body is pulled back along the anchor line to the length x2r gives for
        // the new x, so the rope length changes linearly from koshkar1 to koshkar2 across the
        // swing.
        int r = x2r(x);
        x = koshkax0 - dx * r / koshkar;
        y = koshkay0 - dy * r / koshkar;
    }

    /**
     * Starts the swing once the koshka point reaches the anchor. It pins the point to the anchor,
     * computes the launch and landing radii and the x2rk slope for x2r, saves the current state
     * for later, raises scrV to 16, resets Vkosh and picks the first swing frame the same way
     * move() does in ST_POLJOT.
     */
    public void zacep() {
        dr.pl.chainpol = 1;
        koshkax = koshkax0;
        koshkay = koshkay0;
        koshka = KS_POLJOT;

        int dx0 = koshkax1 - koshkax0;
        int dy0 = koshkay1 - koshkay0;
        koshkar1 = MMath.Sqrt(dx0 * dx0 + dy0 * dy0);
        dx0 = koshkax2 - koshkax0;
        dy0 = koshkay2 - koshkay0;
        koshkar2 = MMath.Sqrt(dx0 * dx0 + dy0 * dy0);
        x2rk = ((koshkar2 - koshkar1) << 8) / (koshkax2 - koshkax1);
        koshka = KS_POLJOT;
        state0 = state;
        seqind0 = seqind;
        state = Player.ST_POLJOT;
        dr.gs.scrV = 16;
        Vkosh = Vkosh0;
        if (koshkavx > 0) {
            dir = DR_RIGHT;
        } else {
            dir = DR_LEFT;
        }
        if (Math.abs(koshkax - x) << 1 < Math.abs(koshkay - y)) {
            seqind = 1;
        } else if (koshkax > x ^ dir == DR_LEFT) {
            seqind = 0;
        } else {
            seqind = 2;
        }
    }
    
}

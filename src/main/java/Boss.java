/**
 * A chasing enemy that advances one tick per call to move(). After activate() it stays hidden.
 * move() does nothing while visible is false and then waits 30 ticks. After that, each call turns
 * it toward the player and runs the branch for its current state. When running, it walks Vx pixels
 * toward a point just ahead of the player as long as the tile ahead at foot level is floor, and it
 * may strike when lined up. A strike hits the player once and then it returns to running.
 * popuhanie() applies a hit scaled by the player's weapon, and dead() plays a short sequence that
 * ends by setting dr.gt.nextcnt, so GameTask advances the level.
 */
public class Boss {
	public int x;
	public int y;
	public boolean visible;
    public boolean active;
    public int state;
    public int seqind;
    public int dir;
    public int energy;
    public Dracula dr;
    public static final int ST_RUN = 0;
    public static final int ST_UDAR = 2;
    public static final int ST_POPUHANIE = 4;
    public static final int ST_DEAD = 6;
    public static final int ST_TRANSFORM = 9;
    public static final int DR_LEFT = 0;
    public static final int DR_RIGHT = 1; 
    public int Pudara = 40;
    int transformcnt;
    public final static int Vx = 4;
    /**
     * Energy lost per hit, indexed by dr.pl.selectedweapon; from 100 energy, weapon 0 (10) needs
     * ten hits and weapon 2 (15) needs seven.
     */
    public byte[] kickpower = new byte[] {10, 12, 15, 15, 0}; // energy offs

    public Boss(Dracula d) {
    	dr=d;
    }

    public Boss() {
    }
    
    public void activate(int sx, int sy) {
    	x=sx;
    	y=sy;
        active = true;
        energy = 100;
        state = ST_TRANSFORM;
        seqind = 0;
        transformcnt = 0;
        visible = false;
    }
    
    public void dead() {
        state = ST_DEAD;
        seqind = 0;
        dr.gs.sndMDead();
    }
    
    public void stay() {
    	state=ST_RUN;
        seqind=0;
    }

    public void udar() {
    	state=ST_UDAR;
        seqind=0;
    }

    byte symfoot1;
    
    public void move() {
    	if (!visible) {
    		return;
    	}
    	
    	// Counts 30 visible ticks before any chasing; activate() resets it.
    	if (transformcnt < 30) {
    		transformcnt++;
    		return;
    	}
    	
    	// Within 12 pixels on both axes, the player is flagged as near a monster and given this
    	// boss's energy.
    	int dx = Math.abs(dr.pl.x-x);
		if (dx<=12) 
		{
    		int dy = Math.abs(dr.pl.y-y);
    		if (dy<=12) {
    			dr.pl.nearmonster = true;
    			dr.pl.nearmonsterenergy = energy;
    		};
		};

	       // vx is a 24-pixel probe toward the player, used only for the floor test below; when x
	       // values are equal it faces left.
	       int vx;
	   	    if (dr.pl.x>x) {
	   	    	vx=12<<1;
		        dir = DR_RIGHT;
		      } else {
		        vx=-(12<<1);
		        dir = DR_LEFT;
		      };

		    switch (state) {
		    	case ST_RUN:
		    	    byte ds=0;
		    	    
		    		// ds = (3*12)>>2 = 9, so the boss aims 9 pixels ahead of where the player
		    		// faces.
		    		if (dr.pl.dir==Player.DR_RIGHT) 
		    			ds=(3*12)>>2;
		    		else if (dr.pl.dir==Player.DR_LEFT) 
		    			ds=-((3*12)>>2);
		    		
				    int dy = Math.abs(dr.pl.y-y);
		    		if (dy<12)
		    		{
		    		    int ddx = Math.abs((dr.pl.x+ds)-x);
	    				// 12>>2 = 3, so the aim point must be within 3 pixels. Strike odds compare
	    				// a random low byte (0..255) with Pudara*nightP/2: 40 by day (nightP 2),
	    				// 60 at night (nightP 3). No strike while the player's death countdown
	    				// runs.
	    				if (ddx<(12>>2)) {
	    					seqind=0;
	    					// close enough to strike, chance grows at night
	    					if ((dr.gs.rnd.nextInt() & 0xff) < ((Pudara*dr.gs.nightP)>>1) && dr.gt.deadcnt == 0)
	    						udar();
		    			} else {
		    			    // Reads the tile 24 pixels ahead at y+12; only floor lets it step,
		    			    // otherwise it stands on frame 0.
		    			    symfoot1=dr.lv.symAt(x+vx,y+12);
		    			    if (symfoot1==Level.SM_FLOOR) {
			    				if ((dr.pl.x+ds-x)<0)
					               	x-=Vx;
					           else
					               x+=Vx;
					            // Alternates frames 0 and 1 with each step.
					            if (seqind==0)
					            	seqind=1;
					           else
					            	seqind=0;
			    			} else  seqind=0;
		    			}
		    		};
		    		break;
				
		    	case ST_UDAR: 
		    	    // A strike lasts two ticks: the first advances the frame and knocks the player
		    	    // back by 34 if still within 12 pixels, the second returns to running.
		    	    if (seqind < 1) {
		    	    	seqind++;
		    	    	int dxx = Math.abs(dr.pl.x-x);
		    	    	if (dxx<=12) {
		    	    		int dyy = Math.abs(dr.pl.y-y);
		    	    		if (dyy<=12) {
		    	    			dr.pl.popuhanie(34);
		    	    		};
		    	    	};
		    		} else {
		    			stay();
		    		};
		    		break;
		    	case ST_POPUHANIE: 
		    	    // Knockback holds for one extra tick before running again.
		    	    if (seqind == 0)
		    	    	seqind = 1;
		    	    else {
		    	    	stay();	
		    	    };
		    		break;
		    	case ST_DEAD:
		    		// Frames 0, 1, 2 take three calls; the next call removes the boss and starts
		    		// the level-advance countdown.
		    		if (seqind < 2)
				    	seqind++;
				    else {
				    	active = false;
					    visible = false;
					    dr.gt.nextcnt = 1;
				    };
				    break;
		    	case ST_TRANSFORM:
		    		if (seqind < 2)
				    	seqind++;
				    else
				    	stay();
				    // Runs after stay(), so while the player is more than a screen away the boss
				    // keeps restarting the transform instead of running.
				    if ((Math.abs(dr.pl.x - x) > dr.gs.scrW) ||
				    	(Math.abs(dr.pl.y - y) > dr.gs.scrH)) {
				    	state = ST_TRANSFORM;
						seqind = 0;
				    }
		    		break;    		
		    };
    }

    /**
     * Requires dr to be set, as dead() and the weapon lookup go through it.
     */
    public void popuhanie() {
    	state=ST_POPUHANIE;
        seqind=0;
        energy-=kickpower[dr.pl.selectedweapon];
        if (energy <= 0)
        	dead();
    }
}

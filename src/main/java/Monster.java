/**
 * Runs one monster's behaviour as a state machine that the owner advances by calling move() once
 * per tick. move() reads the player through dr.pl, level cells through dr.lv, and randomness, the
 * nightP speed factor and screen blocking through dr.gs, then acts on the current state. The small
 * helpers (transform, stay, udar, vudar, nudar, fly) each switch state and reset seqind to 0, and
 * that index then serves as the frame or step counter for the new state. popuhanie() applies
 * player damage and saves the interrupted state, which move() restores two ticks later. Flying
 * monsters also throw three projectiles on a fixed tick cycle.
 */
public class Monster {
	public int x,y;
	public Dracula dr;	
	public int energy;
	public Monster(Dracula dr){
		this.dr=dr;
	}
	public Monster(){
		
	}
	public int Vx;
	public static final int VxS=3;
	public static final int VxB=6;
	public int Pudara;
	public int type;
	public static final int TP_EMPTY=0;
	public static final int TP_FLOOR=1;
	public static final int TP_FLY=2;
	public static final int TP_VCHAIN=3;
	public static final int TP_GCHAIN=4;
	/**
	 * Indexed by kind (the KD_ constants, 0 to 6), this gives the movement type that selects which
	 * branch of move() the monster uses.
	 */
	public final static byte[] kind2type={TP_FLOOR,TP_FLOOR,TP_FLY,TP_FLOOR,TP_VCHAIN,TP_GCHAIN,TP_FLOOR};
	public int kind; 
	/**
	 * Per-kind values for Pudara, the attack threshold. An attack fires when a random byte (0 to
	 * 255) is below (Pudara*nightP)>>1. For example, with Pudara 40 and nightP 2 the threshold is
	 * 40, a chance of 40 in 256 per tick.
	 */
	public final static byte[] kind2pudara={32,40,40,40,32,32,40};
	public static final int KD_VURDALAK=0;
	public static final int KD_DAEMON=1;
	public static final int KD_VAMP=2;
	public static final int KD_VOLF=3;
	public static final int KD_VSKELET=4;
	public static final int KD_GSKELET=5;
	public static final int KD_OVCEBYK=6;
	public int state;
	public int state0;//данные сохраняемого состояния
	public int seqind0;
	
	public int dir;
	/**
	 * dir is also used as the facing for projectiles and for the horizontal-chain look-ahead.
	 */
	public static final int DR_LEFT=1;
	public static final int DR_RIGHT=-1;
	
	public int seqind;
	
	public static final int ST_PEACE=0;
	public static final int ST_TRANSFORM=1;
	public static final int ST_RUN=2;
	public static final int ST_UDAR=3;
	public static final int ST_POPUHANIE=4;
	public static final int ST_DEAD=5;
	public static final int ST_FLY=6;
	public static final int ST_VCHAIN=7;
	/** удар с земли*/
	public static final int ST_VUDAR=8;
	/** удар с потолка*/
	public static final int ST_NUDAR=9;
	public static final int ST_FOLD=10;
	public static final int ST_GCHAIN=11;
	
	public int transformcnt;	
	
	public static final int KG_CNT=25;
	
	public boolean visible;
	
	
	byte symkorpus;
	byte symfoot1;
	
	

	/**
	 * After this, move() advances seqind from 0 to 2 over ticks and then sets type to TP_EMPTY.
	 */
	public void dead(){
		dr.gt.koshkacnt=1;
		dr.gs.screenblock=false;
		state=ST_DEAD;
		seqind=0;
  	    dr.gs.sndMDead();
	}
	public final static byte[][] state2imgind={
		{0},//peace
		{0,0,0,2,3,5},//transform
		{0,0,0,5,3,5,0,0},//run
		{0,0,0,0,3,5,0,0,2,2,8},//udar
		{0,0,0,2,4,5,0,0,2,2,8,0},//popuhanie        
	};  
	/**
	 * Indexed as [dr.pl.selectedweapon][kind] in popuhanie(). For example, weapon 3 against
	 * KD_VAMP (2) removes 50 energy, and every entry in the last row removes nothing.
	 */
	public final static byte[][] kickpower={
		{25,25,25,25,25,25,25},
		{25,34,34,34,25,25,25},
		{34,34,34,34,34,34,34},
		{34,34,50,50,34,34,34},
		{0,0,0,0,0,0,0},
	};
    public void fly(){
    	state=ST_FLY;
    	seqind=0;
    }
    /**
     * Indexed by the low two bits of the game counter, so the frame cycles 0,1,2,1 every four
     * ticks.
     */
    public static final byte[] flyseq={0,1,2,1};
	public void move(){
		// A probe offset of 24 toward the player, used in ST_RUN to test the floor and body cells
		// before stepping.
		int stayx=0;
		// These flags are set only here and are never cleared in this method. monstrsnizu is
		// raised only for KD_VSKELET when y is greater than pl.y-12.
		if(Math.abs(dr.pl.x-x)<=12){
			if(Math.abs(dr.pl.y-y)<=12){
				dr.pl.nearmonster=true;
				dr.pl.nearmonsterenergy=energy;
			}
			if(dr.pl.y-12<y&&kind==KD_VSKELET){
				dr.pl.monstrsnizu=true;
			}
		}
		// When x equals the player's x, the monster faces left.
		if(dr.pl.x<=x){
			dir=DR_LEFT;
			stayx=-(12<<1);
		}else{
			dir=DR_RIGHT;
			stayx=(12<<1);			
		}
		switch(state){
			case ST_FLY:{
				seqind=flyseq[dr.gt.cnt&0x3];
				break;
			}
			case ST_PEACE:{
				// While invisible, a peaceful monster returns early, which also skips the
				// projectile update below. KD_VAMP spends 30 visible ticks here before it
				// transforms.
				if(visible){
					if(kind==KD_VAMP){
						if(transformcnt<30){
							transformcnt++;
							return;
						}
					}
					transform();
				}else{
					return;	
				}
				break;
			}
		    case ST_TRANSFORM:{
		    	// Holds seqind at 0, 1 and 2 over three ticks, then a floor type runs and a flying
		    	// type flies.
		    	if(seqind<2){
		    		seqind++;	
		    	}else{
		    		if(type==TP_FLOOR)
		    			stay();
		    		else if(type==TP_FLY)
		    			fly();
		    	}
		    	break;
		    }
			case ST_RUN:{
				// Acts only when the player is within 12 rows. If the player is also strictly
				// within 12 on both axes, the monster stops and may attack, but not while deadcnt
				// is nonzero. Otherwise, with a 128-in-256 chance, it steps (Vx*nightP)>>1 toward
				// the player, but only if the probe's foot cell is SM_FLOOR and its body cell lies
				// outside 10 to 16.
				if(Math.abs(dr.pl.y-y)<=12){
					if(Math.abs(dr.pl.x-x)<12){
						if(Math.abs(dr.pl.y-y)<12){
							seqind=0;
							if(dr.pl.koshka==Player.KS_NONE){
								dr.gs.screenblock=true;
								dr.gs.blockplayery=dr.pl.y;
							}
							if((dr.gs.rnd.nextInt()&0xff)<Pudara*dr.gs.nightP>>1){
								if(dr.gt.deadcnt==0)
								udar();
							}
						}
					}else{
						symfoot1=dr.lv.symAt(x+stayx,y+12);
						symkorpus=dr.lv.symAt(x+stayx,y-(12>>1));
						if(symfoot1==Level.SM_FLOOR&&(symkorpus<10 || symkorpus>=17)){
							if((dr.gs.rnd.nextInt()&0xff)<128){
								if(dr.pl.x-x<0)
									x-=Vx*dr.gs.nightP>>1;
								else
									x+=Vx*dr.gs.nightP>>1;
								// Toggles seqind between two walk frames on each step.
								if(seqind==0){
									seqind=1;
								}else{
									seqind=0;
								}
							}
						}else{
							seqind=0;
						}
					}
				}  
				break;
			}
			case ST_UDAR:{
				// On the first tick the hit lands for 15 if the player is within 12 on both axes.
				// On the second tick the monster returns to ST_GCHAIN for a horizontal-chain type,
				// and to ST_RUN otherwise.
				if(seqind<1){
					seqind++;
			    	if(Math.abs(dr.pl.x-x)<=12&&Math.abs(dr.pl.y-y)<=12){
			    		dr.pl.popuhanie(15);
			    	}
				}else{
					if(type==TP_GCHAIN){
						state=ST_GCHAIN;
						seqind=0;						
					}else{
						stay();
					}
				}
				break;
			}
			case ST_POPUHANIE:{
				// Takes two ticks, then restores the state and frame that popuhanie() saved.
				if(seqind==0){
					seqind=1;	
				}else{
					state=state0;
					seqind=seqind0;
				}
				break;
			}
			case ST_DEAD:{
				if(seqind<2){
					seqind++;	
				}else{
					type=TP_EMPTY;
				}
				break;
			}
			case ST_VCHAIN:{
				symup=dr.lv.symAt(x,y-12);
				symdown=dr.lv.symAt(x,y+12);
				// Vertical chain monsters only chase when the player is on a vertical chain and in the
				// same column; otherwise they patrol while symbol 20 continues above or below.
				if(dr.pl.state==Player.ST_VCHAIN&&Math.abs(dr.pl.x-x)<=12){
					// While farther than 12 rows away, the monster chases at (Vy*nightP)>>1 and
					// stops where the next cell is not chain. When close, it attacks with vudar if
					// the player's y is at or above its own, and with nudar otherwise.
					if(Math.abs(dr.pl.y-y)>12){
						if(dr.pl.y>y){
							if(symdown==Level.SM_CHAIN)
								vy=(Vy*dr.gs.nightP>>1);
							else
								vy=0;
						}else{
							if(symup==Level.SM_CHAIN)
								vy=-(Vy*dr.gs.nightP>>1);
							else
								vy=0;
						}
					}else{
						if(dr.pl.koshka==Player.KS_NONE){
							dr.gs.screenblock=true;
							dr.gs.blockplayery=dr.pl.y;
						}
						vy=0;
						if((dr.gs.rnd.nextInt()&0xff)<Pudara*dr.gs.nightP>>1){
							if(dr.pl.y<=y)
								vudar();
							else
								nudar();
						}
					}
				}else{
					// Patrol speed is the plain Vy, not scaled by nightP, and the direction
					// reverses when the cell ahead along the motion is not chain.
					if(vy==0){
						if(symup==Level.SM_CHAIN){
							vy=-Vy;
						}else if(symdown==Level.SM_CHAIN){
							vy=Vy;
						}
					}else{
						if(vy<0){
							if(symup!=Level.SM_CHAIN){
								vy=Vy;
							}
						}else if(vy>0){
							if(symdown!=Level.SM_CHAIN){
								vy=-Vy;
							}
						}
					}
				}
				
				if(vy!=0){
					y+=vy;
					if(seqind==0){
						seqind=1;	
					}else{
						seqind=0;
					}
				}else{
					seqind=0;
				}
				break;
			
			}
			case ST_VUDAR:{
		    	// Both chain attacks deal 10 on their first tick and go back to ST_VCHAIN on the
		    	// next.
		    	if(seqind<1){
		    		seqind++;
			    	if(Math.abs(dr.pl.x-x)<=12&&Math.abs(dr.pl.y-y)<=12){
			    		dr.pl.popuhanie(10);
			    	}
		    	}else{
		    		state=ST_VCHAIN;
		    		seqind=0;
		    	}
				break;
			}
			case ST_NUDAR:{
		    	if(seqind<1){
		    		seqind++;
			    	if(Math.abs(dr.pl.x-x)<=12&&Math.abs(dr.pl.y-y)<=12){
			    		dr.pl.popuhanie(10);
			    	}
		    	}else{
		    		state=ST_VCHAIN;
		    		seqind=0;
		    	}
				break;
			}
			case ST_GCHAIN:{
				int aheadx;
				if(dir==DR_LEFT)
					aheadx=-12;
				else
					aheadx=12;
				// cell above, one step ahead, must carry the horizontal chain
				symup=dr.lv.symAt(x+aheadx,y-12);
				// Moves (2*nightP)>>1 toward the player only along a horizontal chain. Once within
				// 12 columns, it rolls for udar, and ST_UDAR returns it to ST_GCHAIN.
				if(Math.abs(dr.pl.y-y)<=12){
					if(Math.abs(dr.pl.x-x)>=12){
						if(symup!=Level.SM_GCHAIN1&&symup!=Level.SM_GCHAIN2){
							vx=0;
						}else if(dr.pl.x-x<0){
							vx=-(2*dr.gs.nightP>>1);
						}else{
							vx=(2*dr.gs.nightP>>1);
						}
						if(vx!=0){
							x+=vx;
							if(seqind==0){
								seqind=1;
							}else{
								seqind=0;
							}
						}
					}else{
						vy=0;
						if((dr.gs.rnd.nextInt()&0xff)<Pudara*dr.gs.nightP>>1){
							udar();
						}
					}
				}
				break;
			}
		}
		if(type==TP_FLY&&state!=ST_PEACE&&state!=ST_TRANSFORM){
			// Fires on the tick after the counter reaches KG_CNT, then resets the counter to 0, so
			// volleys come every 26 ticks.
			if(kogticnt>=KG_CNT){
				metanie();				
			}else{
				kogticnt++;
			}
			for(int i=0;i<3;i++){
				if(kogti[i]){
					kogtix[i]+=kogtivx[i];
					kogtiy[i]+=kogtivy[i];
					// A projectile hits inside a box of ±12 by ±18 around the player for 10
					// damage. It also vanishes on any cell with a symbol from 10 to 16.
					if(Math.abs(dr.pl.x-kogtix[i])<=24>>1){
						if(Math.abs(dr.pl.y-kogtiy[i])<=36>>1){
				    		dr.pl.popuhanie(10);
				    		kogti[i]=false;
						}
					}
					byte sym=dr.lv.symAt(kogtix[i],kogtiy[i]);					
					if(sym>=10&&sym<17){
						kogti[i]=false;
					}
				}
			}
		}		
	}
	public void transform(){
		state=ST_TRANSFORM;
		seqind=0;
	}
	
	public static final int Vy=2;
	
	public void nudar(){
		state=ST_NUDAR;
		seqind=0;
	}
	public void stay(){
		state=ST_RUN;
		seqind=0;
	}
	public void udar(){
		state=ST_UDAR;
		seqind=0;
	}
	public void popuhanie(){
		// The state is saved only when not already reeling, so repeated hits still return the
		// monster to its original state.
		if(state!=ST_POPUHANIE){
			state0=state;
			seqind0=seqind;
		}
		state=ST_POPUHANIE;
		seqind=0;
		energy-=kickpower[dr.pl.selectedweapon][kind];
		if(energy<=0){
			dead();
		}
		
	}
	public int vy;/**скорость проектилов или якорей по x,y*/
	
	byte symdown;
	byte symup;
	
	public int vx;   
	public void vudar(){
		state=ST_VUDAR;
		seqind=0;
	}
	/** летающий проектиль*/
	public boolean[] kogti=new boolean[3];
	public int kogticnt;
	public int[] kogtix=new int[3];
	public int[] kogtiy=new int[3];
	public static final int kogtiv=12;
	
	public int[] kogtivx=new int[3];
	public static final int kogtivx1=-11;
	public static final int kogtivx2=-8;
	public static final int kogtivx3=-3;
	
	public static final int kogtivy1=3;
	public static final int kogtivy2=8;
	public static final int kogtivy3=11;
	public int[] kogtivy=new int[3];
	/**
	 * Launches all three projectiles from the monster's position. Facing left, the velocities are
	 * (-11,3), (-8,8) and (-3,11); facing right, the x components are negated. The vy values are
	 * the same either way.
	 */
	public void metanie(){    
		for(int i=0;i<3;i++){
			kogti[i]=true;
			kogtix[i]=x;
			kogtiy[i]=y;
		}
		if(dir==DR_LEFT){
			kogtivx[0]=kogtivx1;
			kogtivx[1]=kogtivx2;
			kogtivx[2]=kogtivx3;
		}else{
			kogtivx[0]=-kogtivx1;
			kogtivx[1]=-kogtivx2;
			kogtivx[2]=-kogtivx3;
		}
		kogtivy[0]=kogtivy1;
		kogtivy[1]=kogtivy2;
		kogtivy[2]=kogtivy3;
		kogticnt=0;
	}	
	
}

/*
 * Holds level progress and a checkpoint, and keeps settings in the record store "dracula2". save()
 * writes one record (user id, locale flag, sound, vibration, levels reached), and restore() reads
 * the fields back in the same order. start, continueGame, nextLevel, postdead, gameOver and
 * gameWin drive the switches between splash, play and menu. saveCheck() snapshots player state,
 * and restoreCheck() puts part of it back after a lost life.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Game {
	Dracula dr;
	public int level;
	public int scene;
	public int scrx0;
	public int scry0;
	public int level0;
	public int level00;
	public int scene0;
	public int scene00;
	public int plx0;
	public int ply0;
	public int plstate0;
	public int scores0;
	public boolean gameover;
	public int selectedwp0;
	public int[] cannons0=new int[5];
	public int levels;
	public static final int START_CNT = 100;
	public int startcnt;

	public RecordStore rStore;
    public int userid;
									
	public Game(Dracula d) {
		dr=d;
	}

	public Game() {
	}
	
	public void save() {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(bos);
    	try {
    		int lo=0;
    		// Locale is stored as 1 for "ru", otherwise 0.
    		if (dr.st.locale=="ru") lo=1; 
    		dos.writeInt(userid);
    		dos.writeInt(lo);
    		dos.writeBoolean(dr.gs.sound);
    		dos.writeBoolean(dr.gs.vibration);
    		dos.writeInt(levels);
    		byte[] data = bos.toByteArray();

    		// Deleting and recreating a non-empty store leaves exactly one record, which is the
    		// only one restore() reads.
    		rStore = RecordStore.openRecordStore("dracula2", true);
    		if (rStore.getNumRecords() > 0) {
    			rStore.closeRecordStore();
    			RecordStore.deleteRecordStore("dracula2");
    			rStore = RecordStore.openRecordStore("dracula2", true);
    		}
    		rStore.addRecord(data, 0, data.length);
    		rStore.closeRecordStore();
    	} catch(Exception e) {
    	}
	} 
	
	public void restore() {
    	RecordEnumeration re;
        try {
    		// Opening without create throws if the store is absent. That failure, or any read
    		// error, lands in the catch, which sets a random user id, sound and vibration on, and
    		// levels 1.
    		rStore = RecordStore.openRecordStore("dracula2", false);
			if (rStore.getNumRecords() > 0) {
				re = rStore.enumerateRecords(null, null, true);
				ByteArrayInputStream bis = new ByteArrayInputStream(re.nextRecord());
				DataInputStream dis = new DataInputStream(bis);
				userid=dis.readInt();
				dr.st.locint=dis.readInt(); 
				if (dr.st.locint==1) dr.st.locale="ru"; else dr.st.locale="en";
			
				dr.gs.sound=dis.readBoolean();
				dr.gs.vibration=dis.readBoolean();
				levels=dis.readInt();
			}
			rStore.closeRecordStore();
        }
        catch (Exception e) {
        	userid=dr.gs.rnd.nextInt();
        	dr.gs.sound=true;
        	dr.gs.vibration=true;
        	levels=1;
        }
	}

	/**
	 * Checks whether a save exists by trying to open the store without creating it.
	 */
	public void hassave() {
		try {
			rStore = RecordStore.openRecordStore("dracula2", false);
			dr.gs.hassave=true;
			rStore.closeRecordStore();
		} catch (Exception e) {
			dr.gs.hassave=false;
		}
	}
    
	public void gameWin() {
	    gameover=true;
		dr.gs.newGame=true;
	    dr.gs.hassave=false;
		dr.gs.hiscoresFromMenu=false;
		dr.gs.addscores=true;
    	dr.gs.free();
		dr.gs.enterToMenu();
		dr.gs.beginPlayerName();
	}
	
	public void gameOver() {
		dr.gs.mode=GameScreen.MD_PAUSE;
	    gameover=true;
		dr.gs.newGame=true;
	    dr.gs.hassave=false;
	    dr.gs.localhiscores=false;
		dr.gs.hiscoresFromMenu=false;
		dr.gs.addscores=true;
    	dr.gs.free();
		dr.gs.enterToMenu();
		dr.gs.needgameover=true;
		dr.gs.drawGameOver();
	}
	
	/**
	 * Starts GameTask's death countdown only if idle, so repeated calls during it are ignored;
	 * about 20 ticks later GameTask calls postdead().
	 */
	public void dead() {
		if (dr.gt.deadcnt == 0)
			dr.gt.deadcnt = 1;
	}

	/**
	 * Refills energy; levels 1 to 4 load and show a splash, and passing level 4 ends in gameWin().
	 */
	public void nextLevel() {
		dr.gs.mode=GameScreen.MD_PAUSE;
	    level++;
		scene = 1;				       
	    dr.pl.energy = 100;
		if (level <= 4) {
		  dr.lv.loadfirst();
			dr.gs.beginSplash();
		} else
		  gameWin();
	}	
	
	/**
	 * Spends a life: with lives left it restores the checkpoint and reloads the level, otherwise
	 * the game ends.
	 */
	public void postdead() {
		dr.pl.plcount--;
		if (dr.pl.plcount > 0) {
			dr.gs.mode=GameScreen.MD_PAUSE;
			restoreCheck();
			dr.lv.loadfirst();
			dr.gs.mode=GameScreen.MD_GAME;
		} else {
			gameOver(); 
		};
	}	
	
	public void saveCheck() {
	  level0=level;
	  scene0=scene;
	  scrx0=dr.gs.scrX;
	  scry0=dr.gs.scrY;
	  plx0=dr.pl.x;
	  ply0=dr.pl.y;
	  plstate0=dr.pl.state;
	  scores0=dr.pl.scores;
	  selectedwp0=dr.pl.selectedweapon;
	  cannons0[0]=dr.pl.cannons[0];
	  cannons0[1]=dr.pl.cannons[1];
	  cannons0[2]=dr.pl.cannons[2];
	  cannons0[3]=dr.pl.cannons[3];
	  cannons0[4]=dr.pl.cannons[4];
	};

	/**
	 * Puts back only the weapon choice and the five cannon counts, with the player standing still
	 * facing right.
	 */
	public void restoreCheck() {
	  dr.pl.state = Player.ST_STAY;
      dr.pl.vx=0;
	  dr.pl.vy=0;
      dr.pl.dir=Player.DR_RIGHT;
      dr.pl.seqind=0;
	  dr.pl.selectedweapon=selectedwp0;
	  dr.pl.cannons[0]=cannons0[0];
      dr.pl.cannons[1]=cannons0[1];
      dr.pl.cannons[2]=cannons0[2];
      dr.pl.cannons[3]=cannons0[3];
      dr.pl.cannons[4]=cannons0[4];
      dr.lv.calculateBack();
	}	
	
	public void start() {
		level=1;
		scene=1;
	    levels=level;
		dr.lv.loadfirst();
		dr.pl.scores=0;
		gameover=false;
	    dr.pl.canNum=0;
  	    // A new game starts with five lives.
  	    dr.pl.plcount=5;
  	    dr.pl.noga=false;
	    dr.gs.beginSplash();
	}
	
	public void continueGame(int l) {
		level=l;
		scene=1;
		dr.lv.loadfirst();
		dr.pl.scores=0;
		gameover=false;
	   	dr.pl.canNum=0;
  	    dr.pl.plcount=5;
		dr.gs.night=false;
		dr.gs.nighttime=0;
		dr.gs.nightP=2;
		dr.gs.beginSplash();
	}
	
	public void loadLevel()
	{
		// Old images are dropped and collected before loading, so both sets are never held
		// together.
		dr.gs.symbols=null;
		dr.gs.kirpichImg=null;
		dr.gs.bossImg=null;
		dr.gs.gc();
		// Maps the level onto backgrounds 1..4 in a cycle: level 5 gives 1 and level 6 gives 2.
		String lv=String.valueOf(((level-1) & 3) +1);
		  try {
		    dr.gs.levelBack=Image.createImage("/images/back"+lv+".png");
		    dr.gs.symbols=Image.createImage("/images/symbols1.png");
		    dr.gs.kirpichImg=Image.createImage("/images/kirpich1.png");
	        dr.gs.bossImg=Image.createImage("/images/boss4.png");
		  } catch (Exception e) { };
	}
	
}

/*
 * Runs a full-screen MIDP Canvas game: every screen is drawn into the off-screen image scr through
 * scrGr and scrDGr (the DirectGraphics wrapper that can mirror frames), and paint() only copies
 * that image to the display. The mode field selects the current screen: play, menu, help,
 * hi-scores, name entry, splash or a logo. keyPressed() turns key events into keycode, and
 * keymove() acts on keycode according to mode. During play, move() advances monsters, the boss,
 * level hazards and the player, and draw() scrolls the camera, tiles the backdrop and both level
 * maps, draws the actors and then the status panel. The class also keeps pooled bonus and Monster
 * arrays, two alternating sets of MIDI players, and an HTTP fetch of the online score table.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public class GameScreen extends Canvas {
	public Dracula dr;
	public int scrW, scrH;
	/**
	 * scrX and scrY are the camera's top-left corner in world pixels. scrV is the scroll step per
	 * frame; draw() applies it twice when the player is more than two cells off the centre, and
	 * lowers it to 4 while dr.pl.downbridge >= 0.
	 */
	public int scrX, scrY, scrV = 8;
	public Graphics scrGr;
	public DirectGraphics scrDGr;
	
	public Image scr;
	/**
	 * dx and dy are the camera's pixel offset inside its first grid cell, and firstCol and
	 * firstRow are that cell's index. draw() also reuses dx and dy as sprite-sheet offsets for the
	 * loading animation, and drawKoshka() reuses dx for the hook frame.
	 */
	int dx, dy, firstCol, firstRow; 
	public int centerx, centery; 
	/**
	 * scrx0 and scry0 keep the camera position from before this frame's scroll, so scrDX and scrDY
	 * give the movement that drives the parallax backdrop.
	 */
	int scrx0, scry0, scrDX, scrDY;
	
	public Random rnd;
	
	/**
	 * Values for mode. keymove() dispatches on them; mode0 saves the mode that help returns to
	 * when help was not opened from the menu.
	 */
	public static final int MD_GAME=1, MD_COVER=2, MD_SPLASH=3,
		MD_MENU=4, MD_HELP=5, MD_PAUSE=6, MD_LOGO=7, MD_HISCORES=8,
		MD_PLNAME=9, MD_GAMEOVER=10, MD_PFLOGO=11;
	
	/**
	 * Raw key codes of the left and right soft keys. keyPressed() tests them before game-action
	 * mapping, so they reach keymove() unchanged.
	 */
	public static final int KEY_LSK=-6, KEY_RSK=-7;
	
	public int mode, mode0;
	
	public Image cover;
	public Image logo;
	public int logoy;
	
	public Image check;
	
	public Image symbols;
	public static final int S_W=12, S_H=14; 
	
	public Image objects;
	public static final int SymW=16, W=128, ButH=16, ButW=16, H=48;
	// one cell of the level grid
	public static final int blockSz=SymW;

	public Image bossImg, playerImg, playerImg1, playerImg2, kogtiImg, strelyImg, monsterImg[]=new Image[7],
		 bonusImg, backImg, kirpichImg, koshkaImg, molniiImg,
		 wheelImg, chainImg, buttons, bossImg1, panelImg, barImg, weaponsImg,
		 mouseImg, atakaImg, levelBack, fonarImg, pulaImg, gameOverImg;
	/**
	 * Size of one backdrop tile. draw() lays a 3x3 grid of tiles around a wrapped offset, so the
	 * backdrop has no gaps wherever the offset falls in 0..159.
	 */
	public static final int backW=160, backH=160;
	/**
	 * Half the width and half the height of the lantern image. In night mode draw() centres the
	 * lantern on the player and fills everything outside it with black.
	 */
	public static final int fonarW2=80, fonarH2=71;
	/**
	 * Height of the status panel drawn at the top. Upward scrolling stops at SymW*miny-panelH, so
	 * the first map row sits just below the panel.
	 */
	public static final int panelH=36;
	public Font fn, fnb;
	public int fnh;
	
	int scrX0;
	
	int backx, backy;
	
	/**
	 * Colours are packed 0xRRGGBB ints, as Graphics.setColor(int) expects.
	 */
	public static final int clBlack=0;
	public static final int clWhite=16777215;
	public static final int clBar=10361884;
	public static final int clChain1=8816517;
	public static final int clChain2=4342339;
	public static final int clEnergy=16711680;
	public static final int clEnergyBr=0;
	public static final int clLoad=13209;
	public static final int clLoadBr=16051390;
	public static final int clMenuText=14272935;
	public static final int clPanelShadow=12677957;
	public static final int clPanelText=16572581;
	public static final int clText=16574914;
	public static final int clText1=10062692;
	public static final int clText2=11772789;
	public static final int clText3=13351301;
	public static final int clText4=15126935;
	public static final int clText5=16777215;
	public static final int clTxShadow=8421504;
	/**
	 * Colour cycle for the highlighted menu line, indexed by dr.gt.cnt. It brightens to white and
	 * dims back over eight steps.
	 */
	public static final int[] anicolors={clText1, clText2, clText3, clText4, clText5, clText4, clText3, clText2};  
	
	/**
	 * bonx, bony and bontype form a packed pool: entries 0..bonNum-1 are live, newBonus() appends
	 * at bonNum, and deleteBonus() fills a gap with the last entry.
	 */
	public static final int BON_MAX=60;	
	public int bonNum;
	public int[] bonx=new int[BON_MAX],
		   bony=new int[BON_MAX],
		   bontype=new int[BON_MAX];
	
	public static final int SprW=32, SprH=48;
	public static final int BossW=48;
	public static final int MONSTERS_MAX=25;
	/**
	 * Pool of Monster objects, created once in allocate(). Entries 0..monsterNum-1 are active;
	 * deleteMonster() swaps a finished one to the end, so the objects are reused and not
	 * reallocated.
	 */
	public Monster monsters[]=new Monster[MONSTERS_MAX];
	public int monsterNum;
	public Boss boss;
	
	public static final int MolH=64;
	
	public static final int MM_MAIN = 0;
	public static final int MM_OPTIONS = 1;
	public static final int MM_CONTINUE = 2;
	public static final int MM_HISCORES = 3;
	public static final int MM_LOCSCORES = 4;
	public static final int MM_ONHISCORES = 5;
	public int menulen;
	public int selecteditem;
	public int menui0;
	/**
	 * One row of labels per menumode value, indexed by the MM_ constants. drawMenu() passes each
	 * label through dr.st.get(), except the language line of the options row, which it picks
	 * itself.
	 */
	public String menu[][] = {{"Continue", "New Game", "Help", "Options", "HI-SCORES", "About","Exit" },
			{"Sound", "Vibration", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439" },
			{ "" },
			{ "Local", "Online" },
			{ "View", "Record" },
			{ "View", "Record" },
			};
	public int menumode;
	public boolean menufromgame=false;
	public String menutitle;
	
	public boolean sound, vibration;
	boolean quake;
	int quakecnt;
	public boolean newGame;
	public boolean god=false;
	public boolean hassave;
	public boolean needgameover;
	public int blockplayery;
	
	public boolean night;
	public int nightP;
	public int nighttime;
	public static final int NIGHT_LEN=1200;
	/**
	 * draw() moves the player's position this many pixels in the facing direction before it
	 * decides how to scroll, so the camera leads toward where the player faces.
	 */
	public static final int dirDX=16;
	
	int[][] temp1;
	int[][] temp2;
	String test = "";
	
	public int key;
	public boolean addscores;
	public boolean localhiscores;
	
	public javax.microedition.media.Player bonusSnd;
	public javax.microedition.media.Player deadSnd;
	public javax.microedition.media.Player mdeadSnd;
	public javax.microedition.media.Player kickSnd;
	public javax.microedition.media.Player themeSnd;
	
	/**
	 * Drops the references to the play-time images, the monster pool, the boss and the effect
	 * players, then requests collection. The menu images, gameOverImg and themeSnd are kept. After
	 * this call monsters[] holds nulls, so allocate() (which enterToMenu() calls) must run before
	 * newMonster(), move() or drawMonster() touch the pool again.
	 */
	public void free() {
		symbols = null;
		objects = null;
		playerImg = null;
		playerImg1 = null;
		playerImg2 = null;
		bossImg = null;
		kogtiImg = null;
		strelyImg = null;
		bonusImg = null;
		koshkaImg = null;
		molniiImg = null;
		wheelImg = null;
		chainImg = null;
		panelImg = null;
		barImg = null;
		weaponsImg = null;
		mouseImg = null;
		atakaImg = null;
		buttons = null;
		levelBack = null;
		fonarImg = null;
		pulaImg = null;
		int i;
		for (i = 0; i < monsterImg.length; i++)
			monsterImg[i] = null;
		for (i = 0; i < MONSTERS_MAX; i++)
			monsters[i] = null;
		boss = null;
		bonusSnd = null;
		deadSnd = null;
		kickSnd = null;
		mdeadSnd = null;
		gc();
	}
	
	/**
	 * Asks the VM to collect garbage, then sleeps 30 ms so the collection has time to run before
	 * the next allocation. An interrupted sleep is ignored.
	 */
	public void gc() {
		System.gc();
		try {
			Thread.sleep(30);
		}
		catch (Exception _ex) {}
	}
	
	public GameScreen(Dracula dr) {
		temp1=new int [2000][300];
		temp1=null;
		gc();

		this.dr = dr;
		
		setFullScreenMode(true);
		
		scrW = getWidth();
		scrH = getHeight();

		// The height reported by getHeight() is replaced with 208, and the off-screen buffer,
		// centery and every later scrH calculation use that value.
		scrH=208;
	
		centerx=scrW>>1;
		// The player's target screen row sits 18 px below the middle: with scrH 208 it is 104+18 =
		// 122.
		centery=(scrH>>1) + 18;
		
		scr=Image.createImage(scrW, scrH);
		
		scrGr=scr.getGraphics();
		scrDGr=DirectUtils.getDirectGraphics(scrGr);
		
		fn=Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_MEDIUM);
		fnb=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fnh=fn.getHeight();
		
		scrGr.setFont(fn);
		
		// Help scrolls by one font line per key press.
		helpDY=fnh;
		
		// The menu images are loaded outside allocate(), so free() and allocate() do not affect
		// them. Any image that fails to load stays null without notice.
		try {
			menubar = Image.createImage("/images/menubar.png");
			check = Image.createImage("/images/check.png");
			backImg = Image.createImage("/images/back.png");
			backbuttonImg = Image.createImage("/images/backbutton.png");
		} catch (Exception e) {
		}	
		allocate();
	}

	public GameScreen() {
	}

	public Image backbuttonImg;

	/**
	 * Reseeds rnd from the clock, loads the play-time sprites and builds MONSTERS_MAX Monsters
	 * plus the boss. All of it runs in one try block, so an image that fails to load stops every
	 * later step, the pool creation included, and the failure is swallowed.
	 */
	public void allocate() {
			try {
				rnd = new Random(System.currentTimeMillis());
				playerImg=Image.createImage("/images/player.png");
				playerImg1=Image.createImage("/images/player1.png");
				playerImg2=Image.createImage("/images/player2.png");

				// monster sprites, indexed by monster kind
				monsterImg[0]=Image.createImage("/images/vurdalak.png");
				monsterImg[1]=Image.createImage("/images/daemon.png");
				monsterImg[2]=Image.createImage("/images/vamp.png");
				monsterImg[3]=Image.createImage("/images/volf.png");
				monsterImg[4]=Image.createImage("/images/vskelet.png");
				monsterImg[5]=Image.createImage("/images/gskelet.png");
				monsterImg[6]=Image.createImage("/images/ovcebyk.png");
				kogtiImg=Image.createImage("/images/kogti.png");
				strelyImg=Image.createImage("/images/strely.png");
				
				bonusImg=Image.createImage("/images/bonuses.png");
				koshkaImg=Image.createImage("/images/koshka.png");
				molniiImg=Image.createImage("/images/molnii.png");
				wheelImg=Image.createImage("/images/wheel.png");
				chainImg=Image.createImage("/images/chain.png");
				
				panelImg=Image.createImage("/images/panel.png");
				barImg=Image.createImage("/images/bar.png");
				
				weaponsImg=Image.createImage("/images/weapons.png");
				mouseImg=Image.createImage("/images/mouse.png");
				
				atakaImg=Image.createImage("/images/ataka.png");
				
				buttons=Image.createImage("/images/buttons.png");
				
				fonarImg=Image.createImage("/images/fonar.png");
				
				pulaImg=Image.createImage("/images/pula.png");

				gameOverImg=Image.createImage("/images/gameover.png");
				
				int j;
				for (j=0; j<MONSTERS_MAX; ++j) {
					monsters[j]=new Monster(dr);
				}
				boss=new Boss(dr);
	
			} catch (Exception e) {}
	}

	/**
	 * Opens the main menu and starts the theme. menui0 is the first selectable row: the Continue
	 * row 0 is hidden (menui0 = 1) only when the menu was not opened from a game and dr.gm.levels
	 * is at most 1.
	 */
	public void setMenu() {
		menumode = MM_MAIN;
		menutitle = "Menu";
		mode = MD_MENU;
		if (menufromgame || dr.gm.levels > 1 || menumode != 0)
			menui0 = 0;
		else
			menui0 = 1;
		selecteditem = menui0;
		themeSnd();
	}

	/**
	 * Each player is released in its own try block, so a null player or a failing release does not
	 * stop the others.
	 */
	public void deallocateSnd() {
		try {
			themeSnd.deallocate();
		} catch (Exception e) {
		}
		try {
			bonusSnd.deallocate();
		} catch (Exception e) {
		}
		try {
			kickSnd.deallocate();
		} catch (Exception e) {
		}
		try {
			deadSnd.deallocate();
		} catch (Exception e) {
		}
		try {
			mdeadSnd.deallocate();
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps mode at MD_PAUSE while the previous splash, boss and tile images are dropped and the
	 * ones for dr.gm.level are loaded. It then resets dr.gt.cnt and switches to MD_SPLASH;
	 * drawSplash() uses that counter to time loading.
	 */
	public void beginSplash() {
		mode=MD_PAUSE;
		cover=null;
		bossImg=null;
		symbols=null;
		gc();
		String names[]={"1","2","3","4"};
		// n cycles 1..4 with the level (level 1 gives 1, 4 gives 4, 5 gives 1) and picks the boss
		// and tile sheets. The splash number advances every two levels: levels 1-2 use splash1,
		// 3-4 use splash2, 5 uses splash3.
		int n=((dr.gm.level-1)&3)+1;
		try {
			cover=Image.createImage("/images/splash"+(((dr.gm.level-1)>>1)+1)+".png");
			bossImg = Image.createImage("/images/boss"+names[n-1]+".png");
			symbols=Image.createImage("/images/symbols"+names[n-1]+".png");
		} catch (Exception e) {}
		dr.gt.cnt=0;
		mode=MD_SPLASH;
	}
	
	// readies the screen for the menu after a game: reloads what free() dropped
	public void enterToMenu() {
		allocate();
		menufromgame = false;
	}

	/**
	 * Clears the name-entry state. lastkey = -1 marks that no digit has been pressed yet, so the
	 * first letter is written at position 0 and does not move the cursor.
	 */
	public void beginPlayerName() {
		playerName = "";
		cursorpos = 0;
		keywaitcnt=-1;
		keyi=0;
		lastkey = -1;
		scrGr.setFont(fn);
		mode = MD_PLNAME;
	}
	
	/**
	 * Acts only when power > 0 and dr.pl.foldcnt >= 2, and it resets foldcnt so the effect needs
	 * that count again. It then plays the kick sound, vibrates for power*dr.gt.period milliseconds
	 * if vibration is on, and takes 10 energy, clamping at 0 and calling dead() there.
	 */
	public void beginQuake(int power) {
		if (power > 0)
			if (dr.pl.foldcnt >= 2) {
				dr.pl.foldcnt = 0;
				sndKick();
				if (vibration)
					try {
						Display.getDisplay(dr).vibrate(power * dr.gt.period);
					} catch (Exception _ex) {}
				dr.pl.energy -= 10;
				if (dr.pl.energy <= 0) {
					dr.pl.energy = 0;
					dr.pl.dead();
				}
			}
	}

	/**
	 * Saves the score only when the name is not empty, addscores is set, the score is positive,
	 * and either the local table is chosen or the game is over. The table is shown in every case.
	 */
	public void enterPlayerName() {
		mode = MD_PAUSE;
		if (playerName.length() > 0 && (localhiscores || dr.gm.gameover)
				&& addscores && dr.pl.scores>0 )
			dr.hiScores.addScore(dr.pl.scores, playerName);
		drawHiScores();
	}

	/**
	 * Moves the last live entry into slot n and marks the freed last slot BT_CLEAR, so order is
	 * not kept and a caller looping over bonuses must look at index n again. With n == bonNum-1
	 * the entry is copied onto itself and then cleared.
	 */
	public void deleteBonus(int n) {
		if (bonNum>0){
			--bonNum;
			bonx[n]=bonx[bonNum];
			bony[n]=bony[bonNum];
			bontype[n]=bontype[bonNum];
			bontype[bonNum]=BT_CLEAR;
		}
	}

	/**
	 * Swaps the Monster object and does not copy it, so every pooled object stays in the array;
	 * the one moved past monsterNum is marked TP_EMPTY. move() decrements its index afterwards to
	 * process the monster swapped into slot n.
	 */
	public void deleteMonster(int n) {
		if (monsterNum>0){
			--monsterNum;
			Monster temp=monsters[n];
			monsters[n]=monsters[monsterNum];
			monsters[monsterNum]=temp;
			monsters[monsterNum].type=Monster.TP_EMPTY;
		}
	}

	/**
	 * Renders one play frame into scr. It first scrolls the camera, then draws the backdrop, the
	 * map tiles, the actors from back to front, the night mask and the panel. Anything drawn later
	 * covers what was drawn earlier.
	 */
	public void draw() {
		screenblock=false;
		int i, j;
		
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.setColor(clBlack);
		scrGr.fillRect(0, 0, scrW, scrH);
		
		if (dr.pl.downbridge>=0)
			scrV = 4;
		// Player position on screen, moved dirDX px toward the facing direction; scrolling tries
		// to bring this point near (centerx, centery).
		int px = dr.pl.x - scrX, py = dr.pl.y - scrY;
		switch(dr.pl.dir){
		case Player.DR_UP: py-=dirDX; break;
		case Player.DR_RIGHT: px+=dirDX; break;
		case Player.DR_DOWN: py+=dirDX; break;
		case Player.DR_LEFT: px-=dirDX; break;
		}
 		
		{
			// Once the camera's right edge reaches the second map's first column (map2dx+1 cells),
			// the vertical scroll range is narrowed to the rows map2 occupies, as far as they lie
			// inside map1's height.
			int map1h=dr.lv.map1h;
			int miny=0;
			if (scrX+scrW>=(dr.lv.map2dx+1)*SymW)
			{
				if (dr.lv.map2dy>0)
					miny=dr.lv.map2dy;
				if (dr.lv.map2dy+dr.lv.map2h<dr.lv.map1h)
					map1h=dr.lv.map2dy+dr.lv.map2h;
			}
			scrx0=scrX;
			scry0=scrY;
			// Scrolls by scrV when the target is more than scrV above the centre, and by 2*scrV
			// when it is more than two further cells above. Example with centery 122 and scrV 8:
			// py 100 moves up 8, py 80 (below 82) moves up 16. At the top limit scrY snaps to
			// SymW*miny-panelH.
			if (py < centery - scrV) { // screen up
				if (scrY+panelH>SymW*miny) {
					scrY -= scrV;
					if (py < centery - scrV - SymW * 2) { // fast screen up
						scrY -= scrV;
					}
				} else {
					scrY=SymW*miny-panelH;
				}
			} else if (py > centery + scrV) { // screen down
				// The bottom limit is SymW*map1h-scrH, which puts the last row at the bottom edge
				// of the screen.
				if (scrY < SymW * map1h - scrH) {
					scrY += scrV;
					if (py > centery + scrV + SymW * 2) { // fast screen down
						scrY += scrV;
					}
				} else {
					scrY=SymW*map1h-scrH;
				}
			}
			
			// The horizontal range includes map2's width only when the whole visible band,
			// including the panel, lies inside map2's rows. Otherwise the camera stops at map1's
			// right edge.
			int lastw=dr.lv.map1w;
			if (scrY >= dr.lv.map2dy*SymW-panelH && scrY+scrH<=(dr.lv.map2dy+dr.lv.map2h)*SymW)
				lastw+=dr.lv.map2w;
			
			if (px > centerx + scrV) { // screen right
				if (scrX < SymW * lastw - scrW) {
					scrX += scrV;
					if (px > centerx + scrV + SymW * 2) { // fast screen right
						scrX += scrV;
					}
				}
			} else if (px < centerx - scrV) { // screen left
				if (scrX > 0) {
					scrX -= scrV;
					if (px < centerx - scrV - SymW * 2) { // fast screen left
						scrX -= scrV;
					}
				}
			}
		}
		// scroll offset for this frame
		scrDX = scrX-scrx0;
		scrDY = scrY-scry0;
		// draw parallax background
		backx+=scrDX;
		backy+=scrDY;
		// Adding backW*10000 keeps the dividend positive, so % yields 0..159. Example: backx 170
		// gives (1600000-170)%160 = 150, and tiles are drawn at x = -10, 150 and 310.
		int nbackx=(-backx+backW*10000)%backW;
		int nbacky=(-backy+backH*10000)%backH;
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.drawImage(levelBack, nbackx-backW, nbacky-backH, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx, nbacky-backH, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx+backW, nbacky-backH, Graphics.TOP|Graphics.LEFT);
		
		scrGr.drawImage(levelBack, nbackx-backW, nbacky, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx, nbacky, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx+backW, nbacky, Graphics.TOP|Graphics.LEFT);
		
		scrGr.drawImage(levelBack, nbackx-backW, nbacky+backH, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx, nbacky+backH, Graphics.TOP|Graphics.LEFT);
		scrGr.drawImage(levelBack, nbackx+backW, nbacky+backH, Graphics.TOP|Graphics.LEFT);
		// Floor division and offset for negative coordinates. Example: scrX -5 gives dx 11 and
		// firstCol -1, so column -1 is drawn at -11 and column 0 at +5, matching the camera five
		// pixels left of the map.
		if (scrX >= 0){
			dx = scrX%SymW;
			firstCol = scrX/SymW;
		}else{
			dx = SymW - (-scrX%SymW);
			firstCol = scrX/SymW - 1;
		}
		if (scrY >= 0) {
			dy = scrY%SymW;
			firstRow = scrY/SymW;
		} else {
			dy = SymW - (-scrY%SymW);
			firstRow = scrY/SymW - 1;
		}
		
		// Draws rows firstRow-1..firstRow+13 and columns firstCol-1..firstCol+11. Only cells
		// inside each map are drawn, and map2 is overlaid at a shift of map2dx columns and map2dy
		// rows.
		for (i = -1; i < 14; ++i){
			if (firstRow+i >= 0 && firstRow+i < dr.lv.map1h) {
				for (j = -1; j < 12; ++j){
					if (firstCol+j >= 0 && firstCol+j < dr.lv.map1w) {		
						try{
							byte b = dr.lv.map1[firstRow+i][firstCol+j];
							if (b != Level.SM_SPACE){
								int sx = j*SymW-dx;
								int sy = i*SymW-dy;
								// Animated tiles: SM_FLAMEBOW alternates with the next sheet
								// column every tick, and SM_OGON/SM_OGON1 alternate with code+10,
								// which is the cell one row lower because drawSymbol() uses b%10
								// as column and b/10 as row.
								if (b == Level.SM_FLAMEBOW)
									b+=dr.gt.cnt&1;
								else
									if (b == Level.SM_OGON || b== Level.SM_OGON1)
										b+=10*(dr.gt.cnt&1);
								 drawSymbol(b, sx, sy);
							}
						}
						catch(Exception e){}				
					}
				}				
			}
			if (firstRow+i >= dr.lv.map2dy && firstRow+i < dr.lv.map2dy+dr.lv.map2h) {
				for (j = -1; j < 12; ++j){
					if (firstCol+j >= dr.lv.map2dx && firstCol+j < dr.lv.map2dx+dr.lv.map2w) {
						try{
							byte b = dr.lv.map2[firstRow+i-dr.lv.map2dy][firstCol+j-dr.lv.map2dx];
							if (b != Level.SM_SPACE){
								int sx = j*SymW-dx;
								int sy = i*SymW-dy;
								 if (b == Level.SM_FLAMEBOW)
									b+=dr.gt.cnt&1;
								 else
									if (b == Level.SM_OGON || b== Level.SM_OGON1)
										b+=10*(dr.gt.cnt&1);
								 drawSymbol(b,sx,sy);
							}
						}
						catch(Exception e){}				
					}
				}				
			}			
		}

		// Slots marked BT_CLEAR are skipped. deleteBonus() marks the slot it frees that way.
		for (i=0; i<bonNum; ++i){
			if (bontype[i] != BT_CLEAR)
				drawBonus(i);
		}
		for (i=0; i < dr.lv.bridgeNum; i++)
			drawBridge(i);
		for (i=0; i < dr.lv.plNum; i++)
			drawPl(i);		
		for (i=0; i < dr.lv.kirNum; i++)
			drawKir(i);
		if (dr.lv.wheel)
			drawWheel();
		for (i=0; i<monsterNum; ++i)
			drawMonster(i);

		if (dr.gs.boss.active)
			drawBoss();
		
		for (i=0; i<dr.lv.mouseNum; ++i)
			drawMouse(i);
		if (dr.pl.koshka != Player.KS_NONE)
			drawKoshka(dr.pl.koshkax, dr.pl.koshkay, dr.pl.x, dr.pl.y - 8);
		
		drawPlayer();
		for (i=0; i<dr.lv.molNum; ++i)
			drawMol(i);
		// The lantern image is centred on the player, then four black rectangles cover the areas
		// above, below, left and right of it. fnorth and fsouth are clamped to the screen, so the
		// side strips only cover the rows between them.
		if (night) {
			fnorth=dr.pl.y-scrY-fonarH2;
			feast=dr.pl.x-scrX+fonarW2; 
			fsouth=dr.pl.y-scrY+fonarH2; 
			fwest=dr.pl.x-scrX-fonarW2; 
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.drawImage(fonarImg, fwest, fnorth, Graphics.TOP|Graphics.LEFT);
			scrGr.setColor(clBlack);
			if (fnorth>0)
				scrGr.fillRect(0, 0, scrW, fnorth);
			else
				fnorth=0;
			if (fsouth<scrH)
				scrGr.fillRect(0, fsouth, scrW, scrH-fsouth);
			else
				fsouth=scrH;
			if (fwest>0)
				scrGr.fillRect(0, fnorth, fwest, fsouth-fnorth);
			if (feast<scrW)
				scrGr.fillRect(feast, fnorth, scrW, fsouth);
		}
		scrGr.setFont(fnb);
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.drawImage(panelImg, 0, 0, Graphics.TOP|Graphics.LEFT);	    
		// Panel text uses fixed pixel positions that match panelImg: the count at the left, the
		// score right-aligned, and the ammunition count of the selected weapon, shown only when
		// that count is >= 0.
		drawString(String.valueOf(dr.pl.plcount), 43, 4, Graphics.TOP|Graphics.LEFT, clPanelText, clPanelShadow);
		drawString(String.valueOf(dr.pl.scores), 134, 4, Graphics.TOP|Graphics.RIGHT, clPanelText, clPanelShadow);
		if (dr.pl.cannons[dr.pl.selectedweapon] >= 0)
			drawString(String.valueOf(dr.pl.cannons[dr.pl.selectedweapon]), 162, 12, Graphics.TOP|Graphics.HCENTER, clPanelText, clPanelShadow);
		drawWPIcon();
		
		// Energy bar width is 90 px at 100 energy, for example 50 energy gives 45 px.
		int energywidth=90*dr.pl.energy/100;
		scrGr.setClip(43, 20, energywidth, 10);
		scrGr.setColor(clBar); 
		scrGr.fillRect(43, 20, energywidth, 10);
		
		// While dr.gm.startcnt > 0 the whole frame is covered by a loading bar. At startcnt 2 and
		// 12 the player jumps up and then faces right; at 1 the camera x is saved; other values
		// below 99 move the camera to cell startcnt>>4 (50 gives x = 48); at 99 the saved x is
		// restored and memory collected.
		if (dr.gm.startcnt > 0) {
			if (dr.gm.startcnt == 2 || dr.gm.startcnt ==12) {
				dr.pl.dir=Player.DR_UP; dr.pl.jump(); dr.pl.dir=Player.DR_RIGHT;
			}
			if (dr.gm.startcnt == 1)
				scrX0=scrX;
			else
				if (dr.gm.startcnt != 2 && dr.gm.startcnt !=3) {
					if (dr.gm.startcnt<99)
						scrX=SymW*(dr.gm.startcnt>>4);
					else if (dr.gm.startcnt==99) {
							temp1=null; temp2=null; scrX=scrX0;
							gc();
					}
				}
			
			scrGr.setColor(clBlack);
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.fillRect(0, 0, scrW, scrH);
			// The bar grows from SprW to 96+SprW px as startcnt goes to Game.START_CNT, and a
			// running player frame is drawn at its leading edge.
			int logoWidth=96*dr.gm.startcnt/Game.START_CNT+SprW;
			int logoHeight=SprH;
			int logoLeft=(scrW-W)>>1;
			int logoTop=(scrH>>1)-24;
					
			scrGr.setColor(clLoad);
					
			scrGr.fillRect(logoLeft, logoTop, logoWidth,logoHeight);
			scrGr.setColor(clLoadBr);
			scrGr.drawRect(logoLeft, logoTop, W,logoHeight);
			
			// Frames 2..5 of the player sheet, one step every 4 ticks. With 5 frames per row,
			// frame 5 is row 1, column 0.
			int imgind=2+( (dr.gm.startcnt>>2) &3);
			dx=imgind%5*SprW;
			dy=(imgind/5)*SprH;
			int angle=0;
			int logox=logoLeft+logoWidth-SprW;
			int logoy=((scrH-SprH)>>1)-1;
			try {
				scrGr.setClip(logox, logoy, SprW, SprH);
				scrDGr.drawImage(playerImg, logox-dx, logoy-dy, Graphics.TOP|Graphics.LEFT, angle);
			} catch (Exception e) {
			}
		}
	}
	public boolean screenblock;
	
	/**
	 * Draws every plita with the cell at row 1, column 0 of the symbols sheet. Anything more than
	 * one cell off screen is skipped.
	 */
	public void drawPl(int n) {
		int imgind=0, ay=SymW;
		int px=dr.lv.plitax[n]-scrX;
		int py=dr.lv.plitay[n]-scrY;
		if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {
			scrGr.setClip(px, py, SymW, SymW);
			scrGr.drawImage(symbols, px-imgind, py-ay, Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * The column of kirpichImg comes from kiri, which move() advances from 1 to 3 after a brick
	 * lands.
	 */
	public void drawKir(int n) {
		int py, imgind, px;
		imgind=dr.lv.kiri[n]*SymW;
		px=dr.lv.kirx[n]-scrX;
		py=dr.lv.kiry[n]-scrY;
		if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {
			scrGr.setClip(px, py, SymW, SymW);
			scrGr.drawImage(kirpichImg, px-imgind, py, Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Each mouse has three segments, drawn two cells wide and centred on the segment position. All
	 * segments share one frame row from aniseq, which steps 0,1,2,1 with the tick counter.
	 */
	public void drawMouse(int m) {
		int i, imgind, sy;
		imgind=aniseq[dr.gt.cnt&3]; 
		for (i=0; i<3; ++i) {
			sy=imgind*SymW;
			int px=dr.lv.mousex[m][i]-scrX-SymW;
			int py=dr.lv.mousey[m][i]-scrY-(SymW>>1);
			if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {
				try{	
					scrGr.setClip(px, py, SymW*2, SymW);
					scrGr.drawImage(mouseImg, px, py-sy, Graphics.TOP|Graphics.LEFT);
				}
				catch(Exception e){}				
			}
		}
	}	
	/**
	 * The frame is molniitp plus 1 when the countdown molniit is 1, or plus 2 when it is 0. move()
	 * cycles molniit 14..0, so the active frames last 2 of every 15 ticks. Only during those
	 * frames does a player within one cell horizontally and 32 px vertically get
	 * dr.pl.popuhanie(34), so this draw call also performs the hit test.
	 */
	public void drawMol(int n) {
		int sx, imgind, j2=0;
		imgind=dr.lv.molniitp[n];
		if (dr.lv.molniit[n]==1) {
			++imgind; j2=1;
		} else
			if (dr.lv.molniit[n]==0) {
				imgind+=2; j2=1;
			}
		if (j2!=0)				
			if (Math.abs(dr.pl.x-dr.lv.molniix[n])<SymW && 
					Math.abs(dr.pl.y-dr.lv.molniiy[n])<(MolH>>1)) {
				dr.pl.popuhanie(34);
			}
		sx=imgind*SymW;
		int px=dr.lv.molniix[n]-scrX-(SymW>>1);
		int py=dr.lv.molniiy[n]-scrY-(MolH>>1);
		if (px>-SymW && px<scrW+SymW && py>-MolH && py<scrH+MolH) {
			scrGr.setClip(px, py, SymW, MolH);
			scrGr.drawImage(molniiImg, px-sx, py, Graphics.TOP|Graphics.LEFT);
		}
	}
	public int wheelcnt;
	public static final int WheelW=32;
	
	
	/**
	 * wheelcnt cycles 0,1,2, once per draw. The two chain columns shift by 2*wheelcnt px in
	 * opposite directions, clipped to the span between the wheels. The wheel frame column is
	 * 2-wheelcnt, with the upper wheel in sheet row 0 and the lower wheel in row WheelW.
	 */
	public void drawWheel() {
		int wheelx=dr.lv.wheel1x-scrX;
		int wheely=dr.lv.wheel1y-scrY;
		int wheely2=dr.lv.wheel2y-scrY;
		scrGr.setClip(wheelx, wheely+SymW, WheelW*2, wheely2-wheely);
		++wheelcnt;
		if (wheelcnt>2)
			wheelcnt-=3;
		int dy=wheelcnt<<1;
		for (int wy=wheely; wy<wheely2; wy+=WheelW){
			scrGr.drawImage(chainImg, wheelx+2*SymW-1-WheelW, wy+SymW+dy+1, Graphics.TOP|Graphics.LEFT);
			scrGr.drawImage(chainImg, wheelx+3*SymW-2-WheelW, wy+SymW-dy+1, Graphics.TOP|Graphics.LEFT);
		}
		// draw wheels
		int imgind=wheelcnt;
		int sx,sy;
		sx=(2-imgind)*WheelW;
		sy=0;
		int px=dr.lv.wheel1x-scrX;
		int py=dr.lv.wheel1y-scrY;
		
		if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {		
			scrGr.setClip(px, py, WheelW, WheelW);
			scrGr.drawImage(wheelImg, px-sx, py-sy, Graphics.TOP|Graphics.LEFT);
		}
		
		sy=WheelW;
		
		px=dr.lv.wheel2x-scrX;
		py=dr.lv.wheel2y-scrY;
		if (px>-WheelW && px<scrW+WheelW && py>-WheelW && py<scrH+WheelW) {		
			scrGr.setClip(px, py, WheelW, WheelW);
			scrGr.drawImage(wheelImg, px-sx, py-sy, Graphics.TOP|Graphics.LEFT);
		}
	}

	/**
	 * Nine dotted lines offset by -1..1 px in each axis draw a 3 px thick chain from the hook to
	 * the player, with one darker line through the middle. The hook frame then toggles every tick
	 * and is centred on the hook point. The stroke style stays DOTTED afterwards.
	 */
	public void drawKoshka(int x, int y, int x2, int y2) {
		x-=scrX; y-=scrY; x2-=scrX; y2-=scrY;
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.setStrokeStyle(Graphics.DOTTED);
		scrGr.setColor(clChain1);
		scrGr.drawLine(x-1, y-1, x2-1, y2-1);
		scrGr.drawLine(x-1, y, x2-1, y2);
		scrGr.drawLine(x-1, y+1, x2-1, y2+1);
		scrGr.drawLine(x, y-1, x2, y2-1);
		scrGr.drawLine(x, y, x2, y2);
		scrGr.drawLine(x, y+1, x2, y2+1);		
		scrGr.drawLine(x+1, y-1, x2+1, y2-1);
		scrGr.drawLine(x+1, y, x2+1, y2);
		scrGr.drawLine(x+1, y+1, x2+1, y2+1);
		scrGr.setColor(clChain2);
		scrGr.drawLine(x, y, x2, y2);
		x-=SymW>>1; y-=SymW>>1;
		dx=(dr.gt.cnt&1)*SymW;
		scrGr.setClip(x, y, SymW, SymW);
		scrGr.drawImage(koshkaImg, x-dx, y, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Coins animate through bonus frames 0,1,2,1. Other types use type+2, past the coin frames, in
	 * a sheet 4 frames wide: BT_KOSHKA (5) gives frame 7, which is column 3, row 1.
	 */
	public void drawBonus(int n) {
		int py, imgind, px;
		imgind=bontype[n];
		px=bonx[n]-scrX-(SymW>>1);
		py=bony[n]-scrY-(SymW>>1);
		if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {
			if (imgind==BT_MONETA) 
				imgind=aniseq[dr.gt.cnt&3]; 
			else 
				imgind+=2;
			int wx,wy;
			wx=imgind%4*SymW;
			wy=imgind/4*SymW;
			scrGr.setClip(px, py, SymW, SymW);
			scrGr.drawImage(bonusImg, px-wx, py-wy, Graphics.TOP|Graphics.LEFT);
		}
		
	}

	/**
	 * Nothing is drawn while dr.gt.deadcnt is non-zero. Projectiles come first: type 2 uses
	 * pulaImg and the others use frame canimg of strelyImg. A projectile more than a cell off
	 * screen is removed with deleteCan(), and i is decremented to look at the entry moved into its
	 * slot.
	 */
	public void drawPlayer() {
		if (dr.gt.deadcnt != 0)
			return;
		try{	
			int i, imgind, sx, sy;
			Image im;
			for (i=0; i<dr.pl.canNum; ++i) {
				if (dr.pl.cantype[i]!=0) {
					int cx=dr.pl.canx[i]-scrX-(SymW>>1);
					int cy=dr.pl.cany[i]-scrY-(SymW>>1);
					if (cx>=-SymW && cx<=scrW+SymW && cy>=-SymW && cy<=scrH+SymW) {
						im=strelyImg;
						int j2=0;
						if (dr.pl.cantype[i]==2) {
							im=pulaImg;
							j2=0;
						} else
							j2=dr.pl.canimg[i]*SymW;
						scrGr.setClip(cx, cy, SymW, SymW);
						scrGr.drawImage(im, cx-j2, cy, Graphics.TOP|Graphics.LEFT);
					} else { // off screen
						dr.pl.deleteCan(i);
						--i;
					}
				}
			}
			// On odd ticks of the start countdown the player is not drawn, which makes it blink.
			if (dr.gm.startcnt != 0 && (dr.gm.startcnt&1)!=0)
				return;
			imgind=dr.pl.seqind;
			im=playerImg;
			// In ST_DEAD the main sprite is drawn only for seqind 0..2; after that imgind becomes
			// 3, the following test fails, and only the rising frame at the end is shown.
			if (dr.pl.state==Player.ST_DEAD && imgind>2)
				imgind=3;
			if (dr.pl.state!=Player.ST_DEAD || imgind<=2) {
				// draw player animation
				imgind += dr.pl.state;
				if (imgind >= 100 && imgind < 200) {
					imgind -= 100;
					im = playerImg1;
				} else if (imgind >= 200) {
					imgind -= 200;
					im = playerImg2;
				}
				sx = imgind % 5 * SprW;
				sy = imgind / 5 * SprH;
				int angle = 0;
				int px, py;
				// 8192 is DirectGraphics.FLIP_HORIZONTAL, which mirrors the whole sheet, so frame
				// column c appears at column 4-c and sx is taken from the mirrored position.
				if (dr.pl.dir == Player.DR_LEFT || dr.pl.chainpol < 0) { // left
					sx = (4 - imgind % 5) * SprW;
					angle = 8192;
				}
				
				px = dr.pl.x - scrX - (SprW >> 1);
				py = dr.pl.y - scrY - (SprH >> 1);
				
				// fell below the map
				if (dr.pl.x < SymW * dr.lv.map1w) {
					// A player more than four cells below the bottom of the map under his column
					// (map1, or map2 when x is beyond map1's width) is passed to dr.gm.dead() and
					// not drawn.
					if (dr.pl.y > SymW * dr.lv.map1h + 4 * SymW) {
						dr.gm.dead();
						return;
					}
				} else {
					if (dr.pl.y > SymW * (dr.lv.map2dy + dr.lv.map2h) + 4 * SymW) {
						dr.gm.dead();
						return;
					}
				}
				scrGr.setClip(0, 0, scrW, scrH);
				try {
					scrGr.setClip(px, py, SprW, SprH);
					scrDGr.drawImage(im, px-sx, py-sy, Graphics.TOP|Graphics.LEFT, angle);
				}catch(Exception e){}
				// draw the attack effect over the first two frames of an attack
				if ((dr.pl.seqind==0 || dr.pl.seqind==1) && (
						dr.pl.state==Player.ST_UDAR 
						|| dr.pl.state==Player.ST_VUDARFAKELOM || dr.pl.state==Player.ST_NUDARFAKELOM)) {
					{
						// Effect column i is seqind, plus 2 or 4 depending on the attack state,
						// and the row is the selected weapon. atakaOffset[i] holds the x offset
						// when facing left, the x offset when facing right, and the y offset.
						// Facing left takes the mirrored column from the full width of atakaImg.
						i=dr.pl.seqind;
						if (dr.pl.state==Player.ST_VUDARFAKELOM)
							i+=2;
						else if (dr.pl.state==Player.ST_NUDARFAKELOM)
							i+=4;
						int aax=i*atW;
						int aay=dr.pl.selectedweapon*atH;
						sx=aax;
						sy=aay;
						int x,y;
						if (dr.pl.dir == Player.DR_LEFT || dr.pl.chainpol < 0) { // left
							sx=(atakaImg.getWidth()-atW-i*atW);
							x=px+atakaOffset[i][0];
						} else
							x=px+atakaOffset[i][1];
						y=py+atakaOffset[i][2];
						if (dr.pl.selectedweapon==Player.WP_FLAMEBOW || dr.pl.selectedweapon==Player.WP_KOLJA) {
							scrGr.setClip(x, y, atW, atH);
							scrDGr.drawImage(atakaImg, x-sx, y-sy, Graphics.TOP|Graphics.LEFT, angle);
						}
					}
				}
			}
			
			// extra frames for state 112
			if (dr.pl.state!=Player.ST_DEAD)
				return;
			// A dead player gets one more frame from playerImg2, 13 or 14 alternating with seqind.
			// It is drawn 2 px higher for each seqind step, so it rises.
			im=playerImg2;
			imgind=13+(dr.pl.seqind&1);
			int angle=0;
			
			sx=imgind%5*SprW;
			sy=(imgind/5)*SprH;
			int px = dr.pl.x - scrX - (SprW >> 1);
			int py = dr.pl.y - scrY - (SprH >> 1);
			if (dr.pl.dir == Player.DR_LEFT||dr.pl.chainpol<0) { // left
				sx=(4-imgind%5)*SprW;
				angle=8192;
			}
			py-=dr.pl.seqind<<1;
			
			scrGr.setClip(0, 0, scrW,scrH);
			try {
				scrGr.setClip(px, py, SprW, SprH);
				scrDGr.drawImage(im, px-sx, py-sy, Graphics.TOP|Graphics.LEFT, angle);
			}catch(Exception e){}
		}catch(Exception e) {}
	}
	
	/**
	 * The frame index comes from Monster.state2imgind[type][state] plus seqind, with 4 frames per
	 * sheet row. TP_FLY monsters also draw up to three kogti shots, mirrored when their x velocity
	 * is positive. A shot more than 2 cells off screen horizontally or 3 vertically is switched
	 * off.
	 */
	public void drawMonster(int n) {
		Monster m=monsters[n];
		int i=Monster.state2imgind[m.type][m.state]+m.seqind; 
		int sx,sy,angle=0;
		int px, py;
		if (m.type==Monster.TP_FLY) {
			angle=0;
			if (m.kogtivx[0]>0) // right
				angle=8192;
			for (int k=0; k<3; ++k) {
				if (m.kogti[k]) {
					px=m.kogtix[k]-scrX-SymW;
					py=m.kogtiy[k]-scrY-(int)(1.5*SymW);
					sx=k*SymW;
					if (m.kogtivx[k]>0) // right
						sx=(2-k)*SymW;
					if (px>-2*SymW && px<scrW+2*SymW && py>-3*SymW && py<scrH+3*SymW) {
						try{	
							scrGr.setClip(px, py, SymW, SymW);
							scrDGr.drawImage(kogtiImg, px-sx, py, Graphics.TOP|Graphics.LEFT, angle);
						}catch(Exception e){}
					} else
						m.kogti[k] = false;
				}
			}
		}
		
		// angle is only set to FLIP_HORIZONTAL here and not cleared, so a TP_FLY body keeps the
		// angle chosen for its shots above.
		sx=(i&3)*SprW;
		sy=(i>>2)*SprH;
		if (m.dir == Monster.DR_RIGHT) {
			sx=(3-(i&3))*SprW;
			angle=8192;
		}
		px=m.x-scrX-(SprW>>1);
		py=m.y-scrY-(int)(1.5*SymW);
		// A KD_VSKELET facing left is drawn one cell further right (newMonster() also spawns it
		// one cell right), and a KD_GSKELET is drawn 6 px lower. visible is set when the sprite is
		// near the screen and is not cleared here.
		if (m.kind==Monster.KD_VSKELET) {
			if (m.dir==Monster.DR_LEFT)
				px+=SymW;
		} else if (m.kind==Monster.KD_GSKELET)
			py+=(int)(0.375*SymW);
		if (px>-2*SymW && px<scrW+2*SymW && py>-3*SymW && py<scrH+3*SymW) {
			m.visible = true;
			scrGr.setClip(0, 0, scrW,scrH);
			try {
				scrGr.setClip(px, py, SprW, SprH);
				scrDGr.drawImage(monsterImg[m.kind], px-sx, py-sy, Graphics.TOP|Graphics.LEFT, angle);
			}catch(Exception e){}
		}
	}

	/**
	 * Boss frames are 48 px squares, 3 per row, with state+seqind as the index. While the boss is
	 * near the screen this method sets the player's weapon to WP_FLAMEBOW on every frame. The
	 * energy bar above the sprite is 48*energy/100 px, for example 36 px at 75 energy.
	 */
	public void drawBoss() {
		int i=boss.state+boss.seqind;
		Image im=bossImg;
		int sx,sy,angle=0;
		
		sx=i%3*BossW;
		sy=i/3*BossW;
		if (boss.dir == Boss.DR_RIGHT) {
			angle=8192;
			sx=(2-i%3)*BossW;
		}
		
		int px=boss.x-scrX-(int)(1.5*SymW);
		int py=boss.y-scrY-(int)(1.5*SymW);
		if (px>-BossW && px<scrW+BossW && py>-BossW && py<scrH+BossW) {
			boss.visible = true;
			dr.pl.selectedweapon=Player.WP_FLAMEBOW;
			scrGr.setClip(0, 0, scrW,scrH);
			if (boss.energy>0) {
				scrGr.setColor(clBar);
				scrGr.setStrokeStyle(Graphics.SOLID);
				int energylen=BossW*boss.energy/100;
				scrGr.setClip(0, 0, scrW,scrH);
				scrGr.fillRect(px, py-6-6, energylen, 6);
				scrGr.setColor(clBlack);
				scrGr.drawRect(px, py-6-6, BossW, 6);
				
			}
			
			try {
				scrGr.setClip(px, py, BossW, BossW);
				scrDGr.drawImage(im, px-sx, py-sy, Graphics.TOP|Graphics.LEFT, angle);
			}catch(Exception e){}
			
		}
	}

	/**
	 * Fills the next pooled Monster; once monsterNum reaches MONSTERS_MAX the request is dropped.
	 * kind2type gives the movement type, and a TP_GCHAIN monster is raised 8 px. KD_VOLF moves at
	 * 8 and every other kind at 4. TP_FLY clears its three shots and does not reset seqind.
	 */
	public void newMonster(int kind, int x, int y) {
		if (monsterNum<MONSTERS_MAX) {
			Monster m=monsters[monsterNum];
			m.kind=kind;
			if (kind==Monster.KD_VSKELET) {
                         x+=SymW;
			}
			m.x=x;
			m.y=y;
			m.type=Monster.kind2type[kind];
			if (m.type==Monster.TP_FLY) {
				m.kogti[0]=m.kogti[1]=m.kogti[2]=false;
				m.state=Monster.ST_PEACE;
			} else if (m.type==Monster.TP_VCHAIN) {
				m.state=Monster.ST_VCHAIN;
				m.seqind=0;
			} else if (m.type==Monster.TP_GCHAIN) {
				m.state=Monster.ST_GCHAIN;
				m.seqind=0;
				m.y-=8;
			}
			else{
				m.state=Monster.ST_PEACE;
				m.seqind=0;
			}
			if (m.kind==Monster.KD_VOLF)
				m.Vx=8;
			else
				m.Vx=4;
			m.energy=100;
			m.Pudara=Monster.kind2pudara[kind];
			m.dir=Monster.DR_LEFT;
			m.visible=false;
			m.transformcnt=0;
			++monsterNum;
		}
	}
    
	/**
	 * When the pool is full the bonus is dropped without notice.
	 */
	public void newBonus(int type, int x, int y) {
		if (bonNum<BON_MAX) {
			bonx[bonNum]=x;
			bony[bonNum]=y;
			bontype[bonNum]=type;
			++bonNum;
		}
	}

	/**
	 * Draws two cells side by side, centred on bridgex, using the same sheet cell as drawPl().
	 */
	public void drawBridge(int n) {
		int py, imgind, px;
		
		imgind=0;
		
		px=dr.lv.bridgex[n]-scrX;
		py=dr.lv.bridgey[n]-scrY;
		if (px>-SymW && px<scrW+SymW && py>-SymW && py<scrH+SymW) {
			scrGr.setClip(px-(SymW>>1), py, SymW, SymW);
			scrGr.drawImage(symbols, px-(SymW>>1)-imgind, py-SymW, Graphics.TOP|Graphics.LEFT);
			scrGr.setClip(px+(SymW>>1), py, SymW, SymW);
			scrGr.drawImage(symbols, px+(SymW>>1)-imgind, py-SymW, Graphics.TOP|Graphics.LEFT);
			
		}
	}

	/**
	 * Button n is the n-th ButW-wide frame of a horizontal strip. BT_EMPTY (0) draws a blank
	 * button in drawHelp().
	 */
	public void drawButton(int n, int x, int y) {
		scrGr.setClip(x,y,ButW,ButH);
		scrGr.drawImage(buttons, x-n*ButW, y, Graphics.TOP|Graphics.LEFT);    

	}

	int feast, fnorth, fwest, fsouth; 

	/**
	 * The symbols sheet is 10 cells wide: code 23 gives column 3, row 2, which is source offset
	 * (48, 32).
	 */
	public void drawSymbol(int b, int x, int y) {
		int sx=b%10*SymW;
		int sy=b/10*SymW;
		scrGr.setClip(x, y, SymW, SymW);
		scrGr.drawImage(symbols, x-sx, y-sy, Graphics.TOP|Graphics.LEFT);
	}

	public void drawWPIcon() {
		int x=136;
		int y=10;
		int sx=dr.pl.selectedweapon*SymW;
		scrGr.setClip(x, y, SymW, SymW);
		scrGr.drawImage(weaponsImg, x-sx, y, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Only copies the buffer. Each draw method fills scr first and then calls repaint() and
	 * serviceRepaints() itself.
	 */
	public void paint(Graphics g) {
		g.drawImage(scr, 0, 0, Graphics.TOP|Graphics.LEFT);    
	}

	public void keyPressed(int c) {
		
		// Outside name entry, direction and fire game actions are stored as the keypad codes 2, 4,
		// 6, 8 and 5, so keymove() handles keypad and joystick with one set of cases. keycode
		// holds the key until keyReleased() or keymove() clears it.
		if (mode != MD_PLNAME) {
			if (c == KEY_LSK)
				keycode=c;
			else if (c == KEY_RSK)
				keycode=c;
				else {
				switch (getGameAction(c)) {
				case Canvas.DOWN:
					keycode=Canvas.KEY_NUM8;
					break;
				case Canvas.UP:
					keycode=Canvas.KEY_NUM2;
					break;
				case Canvas.RIGHT:
					keycode=Canvas.KEY_NUM6;
					break;
				case Canvas.LEFT:
					keycode=Canvas.KEY_NUM4;
					break;
				case Canvas.FIRE:
					keycode=Canvas.KEY_NUM5;
					break;
				default:
					keycode=c;
				}
			}
		} else {
			key = -1;
			switch (c) {
			case KEY_NUM0:
				key = 0;
				break;
			case KEY_NUM1:
				key = 1;
				break;
			case KEY_NUM2:
				key = 2;
				break;
			case KEY_NUM3:
				key = 3;
				break;
			case KEY_NUM4:
				key = 4;
				break;
			case KEY_NUM5:
				key = 5;
				break;
			case KEY_NUM6:
				key = 6;
				break;
			case KEY_NUM7:
				key = 7;
				break;
			case KEY_NUM8:
				key = 8;
				break;
			case KEY_NUM9:
				key = 9;
				break;
			case KEY_LSK:
				enterPlayerName();
				break;
			case KEY_STAR:
			case KEY_POUND:
			default:
				switch (getGameAction(c)) {
				case Canvas.RIGHT:
					if (cursorpos < playerName.length()) {
						cursorpos++;
						keywaitcnt=-1;
						keyi=0;
					}
					break;
				case Canvas.LEFT:
					if (cursorpos > 0) {
						cursorpos--;
						keywaitcnt=-1;
						keyi=0;
					}
					break;
				case Canvas.FIRE:
					enterPlayerName();
					break;
				}
				break;
			// -8 is treated as the clear key. At the end of the name it removes the last
			// character. Elsewhere it removes the character at the cursor and moves the cursor
			// left, for example "ABC" with cursor 1 becomes "AC" with cursor 0. At cursor 0 it
			// removes the first character.
			case -8: // clear
				if (cursorpos > 0) {
					if (cursorpos == playerName.length())
						playerName = playerName.substring(0, cursorpos - 1);
					else
						playerName = playerName.substring(0, cursorpos)
								+ playerName.substring(cursorpos + 1);
					cursorpos--;
				} else if (playerName.length() > 0)
					playerName = playerName.substring(1);
				break;
			}
			// Multi-tap entry: pressing the same digit again cycles through its letters and
			// replaces the character at the cursor, so pressing 2 twice gives 'B'. Another digit
			// moves the cursor one place on, but only while it is below 8 and after an earlier
			// digit, and starts at that digit's first letter. At or past the end the letter is
			// appended.
			if (key != -1) {
				if (lastkey == key) {
					keyi=(keyi+1)%keyboard[key].length();
					keywaitcnt=0;
				} else {
					keyi=0;
					if (cursorpos < 8 && lastkey > -1)
						cursorpos++;
					keywaitcnt=-1;
				}
				enteredkey = keyboard[key].charAt(keyi);
				lastkey = key;
				keywaitcnt=0;
				if (cursorpos >= playerName.length())
					playerName = playerName + enteredkey;
				else
					playerName = playerName.substring(0, cursorpos) + enteredkey
								+ playerName.substring(cursorpos + 1);
			}
		}
	}
	
	public String playerName = ""; 
	/**
	 * Letters reached by repeated presses of each digit, indexed by the digit.
	 */
	public static final String keyboard[] = { "0", "1", "ABC2", "DEF3", "GHI4",
			"JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

	public int keyi;
	public int lastkey;
	public int keywaitcnt;
	public int cursorpos;
	
	public char enteredkey;
	public boolean fromNew = true;
	/**
	 * Ten display rows filled either by hiscoresConnection() or by dr.hiScores.printScores().
	 */
	public String winners[] = new String[10];
	public String winscores[] = new String[10];
	
	public void keyRepeated(int keyCode) {
	}

	/**
	 * Clears keycode when a key is released, so a held direction key is handled by keymove() on
	 * every call until release. Fire and # are cleared after one use.
	 */
	public void keyReleased(int keyCode) {
		keycode=0;
	}
	
	/**
	 * Last pressed key after mapping in keyPressed(); 0 means none.
	 */
	public int keycode;
	public Image menubar;
	
	/**
	 * Handles keycode once per call, according to mode. In play, the soft keys open the menu or
	 * help, and movement keys are ignored while dr.gm.startcnt is non-zero; jump keys do nothing
	 * when dr.pl.nearmonster is set. In the menu, 2 and 8 move between menui0 and menulen-1, 5 or
	 * the left soft key selects, and the right soft key or 4 returns to the parent menu with the
	 * row that led there selected.
	 */
	public void keymove() {
		if (mode==MD_GAME) {
			
			if (keycode == KEY_LSK) {
				menufromgame = true;
				setMenu();
				keycode = 0;
			} else if (keycode == KEY_RSK) {
				mode0 = mode;
				helpFromMenu = false;
				help();
				keycode = 0;
			} else if (dr.gm.startcnt == 0) {
				switch (keycode) {
				case Canvas.KEY_NUM1:
					if (!dr.pl.nearmonster) {
						dr.pl.dir=Player.DR_LEFT;
						dr.pl.jump();
					}
					break;
				case Canvas.KEY_NUM2:
					dr.pl.up();
					break;
				case Canvas.KEY_NUM3:
					if (!dr.pl.nearmonster) {
						dr.pl.dir=Player.DR_RIGHT;
						dr.pl.jump();
					}
					break;
				case Canvas.KEY_NUM4:
					dr.pl.left();
					break;
				case Canvas.KEY_NUM5:
					dr.pl.fire();
					keycode = 0;
					break;
				case Canvas.KEY_NUM6:
					dr.pl.right();
					break;
				case Canvas.KEY_POUND:
					dr.pl.triggerweapon();
					keycode = 0;
					break;
				case Canvas.KEY_NUM8:
					dr.pl.down();
					break;
				}
			}
		} else if (mode == MD_SPLASH) {
			if (keycode == KEY_LSK || keycode == Canvas.KEY_NUM5) {
				if (dr.gm.gameover) {
					beginPlayerName();
				}
			}
			keycode = 0;
		} else if (mode == MD_MENU) {
			if (keycode == Canvas.KEY_NUM2) {
				if (selecteditem > menui0)
					--selecteditem;
			} else if (keycode == Canvas.KEY_NUM8) {
				if (selecteditem < menulen - 1)
					++selecteditem;
			} else if ((keycode == Canvas.KEY_NUM5) || keycode == KEY_LSK) {
				if (menumode == MM_MAIN)
					switch (selecteditem) {
					case 0: // Continue
						if (menufromgame) {
							themeSndClose();
							mode = MD_GAME; menufromgame=false;
						}
						else if (dr.gm.levels>1) {
							menumode=MM_CONTINUE; 
							selecteditem=1; 
						}
						else
							start(); 
						break;
					case 1: // New game
						start();
						break;
					case 2: // Help
						helpFromMenu = true;
						help();
						break;
					case 3: // Options
						menumode = MM_OPTIONS; selecteditem = 0; menutitle="Options";
						break;
					case 4: // Hi-Scores
						menumode = MM_HISCORES; selecteditem = 0; menutitle="HI-SCORES";
						break;
					case 5: // about
						startLogo(); 
						break;
					case 6: // Exit
						dr.quit();
						break;
					}
				else if (menumode == MM_CONTINUE) {
					// drawContinue() numbers its rows from 1, so selecteditem is the level number.
					dr.gm.continueGame(selecteditem);
				} else if (menumode == MM_OPTIONS) {
					// Sound, Vibration, Language
					if (selecteditem == 0)
					{
						sound=!sound;
						if (sound)
							themeSnd();
						else {
							if (themeSnd!=null){
								try {
									themeSnd.stop();
									themeSnd.deallocate();
									themeSnd.close();
								} catch (Exception e){}
							}
							themeSnd=null;
						}
					} else if (selecteditem == 1)
						vibration = !vibration;
						else {
							if (dr.st.locint==0)
								dr.st.setLocale("ru");
							else
								dr.st.setLocale("en");
						}
				} else if (menumode == MM_HISCORES) {
					// Local Scores, Online Scores
					if (selecteditem == 0){
						// With a positive score, a submenu offers View or Record. Without one, the
						// chosen table is shown directly and no score is added.
						if (dr.pl.scores>0){
							menumode=MM_LOCSCORES;selecteditem=0;
							menutitle="Local";
						}
						else{
							hiscoresFromMenu=true;
							localhiscores = true;
							addscores = false;
							drawHiScores();
						}
					} else {
						if (dr.pl.scores>0){
							menumode=MM_ONHISCORES;selecteditem=0;
							menutitle="Online";
						}
						else{
							hiscoresFromMenu=true;
							localhiscores = false;
							addscores = false;
							drawHiScores();							
						}
					
						
					}
				} else if (menumode == MM_LOCSCORES) {
					localhiscores = true;
					hiscoresFromMenu=true;
					if (selecteditem == 0) {
						addscores = false;
						drawHiScores();
					} else {
						addscores = true;
						beginPlayerName();
					}
				} else if (menumode == MM_ONHISCORES) {
					hiscoresFromMenu=true;
					localhiscores = false;
					if (selecteditem == 0) {
						addscores = false;
						drawHiScores();
					} else {
						addscores = true;
						beginPlayerName();
					}
				}
				keycode = 0;
			} else if ((keycode == KEY_RSK || keycode == Canvas.KEY_NUM4)) {
				if (menumode==MM_OPTIONS) {
					menumode = 0; menutitle="Menu"; selecteditem=3;
				} else if (menumode==MM_CONTINUE) {
					menumode = 0; menutitle="Menu"; selecteditem=0;
				} else if (menumode==MM_HISCORES) {
					menumode = 0;menutitle="Menu"; selecteditem=4;
				} else if (menumode==MM_LOCSCORES) {
					menumode = MM_HISCORES;menutitle="HI-SCORES"; selecteditem=0;
				} else if (menumode==MM_ONHISCORES) {
					menumode = MM_HISCORES; menutitle="HI-SCORES"; selecteditem=1;
				}
			}
			keycode = 0;
		} else if (mode == MD_HELP) {
			// Help scrolls between helpy 0 and about -(helplen*fnh - 156), where 156 is the
			// visible band helpyn-helpy0. Example: 20 lines at fnh 16 gives 320-156 = 164, so down
			// steps are allowed while helpy > -164.
			if (keycode == Canvas.KEY_NUM2) {
				if (helpy<0) {
					helpy += helpDY;
				}
			} else if (keycode == Canvas.KEY_NUM8) {
				if (helpy >-(helplen*fnh-(helpyn-helpy0))) {
					helpy -= helpDY;
				}
			} else if (keycode == Canvas.KEY_NUM5 || keycode == KEY_LSK) {
				if (helpFromMenu) {
					mode = MD_MENU; menumode=MM_MAIN; menutitle="Menu"; selecteditem=2;
				} else {
					mode = mode0;
				}
			}
			keycode = 0;
		} else if (mode == MD_HISCORES) {
			// Confirming leaves the table: back to the main menu on the HI-SCORES row when it was
			// opened from the menu, or to the logo screen otherwise.
			if (keycode == Canvas.KEY_NUM5 || keycode == KEY_LSK) {
				if (!dr.gs.hiscoresFromMenu)
					dr.gs.startLogo();
					else {
						mode = MD_MENU; menumode=MM_MAIN; menutitle="Menu"; selecteditem=4;
					}
			}
			keycode = 0;
		} 
		else {
			// In every other mode the left soft key opens the menu and the right soft key opens
			// help, which returns to the saved mode0.
			if (keycode == KEY_LSK) {
				setMenu();
			} else if (keycode == KEY_RSK) {
				mode0 = mode;
				helpFromMenu = false;
				help();
			}
			keycode = 0;
		}
	}
	
	public void help() {
		helpy=0;
		mode=MD_HELP;
	}
	
	/**
	 * Lists levels 1..dr.gm.levels. menui0 1 keeps the up key from reaching row 0, and menulen
	 * levels+1 stops the down key at the last level.
	 */
	public void drawContinue() {
		try {
			menui0=1;
			int cx = (scrW) >> 1;
			menulen=dr.gm.levels+1;
			int cy = (scrH - menulen * fnh) >> 1;
			drawCanva();
			scrGr.setFont(fnb);
			drawString(dr.st.get("Continue"), scrW >> 1, ytitle, Graphics.TOP | Graphics.HCENTER, clText, clTxShadow); 
			int j;
			for (j=1; j<=dr.gm.levels; ++j) {
				String s=dr.st.get("Level")+" "+j;
				if (j == selecteditem) {
					scrGr.setClip(0, 0, scrW, scrH);
					scrGr.setFont(fnb);
					drawString(s, cx, cy+1, Graphics.TOP | Graphics.HCENTER, anicolors[dr.gt.cnt], clTxShadow);				
				} else {
					scrGr.setClip(0, 0, scrW, scrH);
					scrGr.setFont(fnb);
					drawString(s, cx, cy+1, Graphics.TOP | Graphics.HCENTER, clText, clTxShadow);
				}
				cy+=fnh;
			}
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.drawImage(backbuttonImg, scrW-6, scrH-6, Graphics.BOTTOM | Graphics.RIGHT);
			scrGr.setFont(fn);
			repaint();
			serviceRepaints();
		} catch (Exception e) {
		}
	}

	/**
	 * The cover is loaded, drawn once into the buffer and dropped, so it uses memory only during
	 * this call. Then the theme starts.
	 */
	public void drawCover() {
		try {
			cover=null;
			cover = Image.createImage("/images/cover.png");
			scrGr.drawImage(cover, 0, 0, Graphics.TOP | Graphics.LEFT);
			cover=null;
		} catch (Exception e) {
		}
		themeSnd();
		mode = MD_COVER;
		
		repaint();
		serviceRepaints();
	}

	public void drawCanva() {
		try{	
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.drawImage(backImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {}
	} // end drawCanva

	/**
	 * The first call after needgameover is set records the time and switches to MD_GAMEOVER. Later
	 * calls draw the game-over image.
	 */
	public void drawGameOver() {
		if (needgameover) {
			dr.gt.logotime=System.currentTimeMillis();
			mode=MD_GAMEOVER;
			needgameover=false;
		} else {
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.setColor(clBlack);
			scrGr.fillRect(0, 0, scrW, scrH);
			scrGr.drawImage(gameOverImg, scrW>>1, scrH>>1, Graphics.HCENTER | Graphics.VCENTER);
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * menui0 is recomputed on each draw with the same test as setMenu(). Options rows show a 14x14
	 * check sprite clipped from check.png: an option that is on uses the sheet's second 14 px
	 * frame (the image is shifted 14 px left), and one that is off uses the first frame.
	 */
	public void drawMenu() {
		int cx = (scrW) >> 1;
		menulen=menu[menumode].length;
		
		int cy = (scrH - menulen * fnh) >> 1;
		drawCanva();
		scrGr.setFont(fnb);
		
		drawString(dr.st.get(menutitle), scrW >> 1, ytitle, Graphics.TOP | Graphics.HCENTER, clMenuText, clTxShadow); 
		
		int j;
		if ((menufromgame || dr.gm.levels > 1 || menumode != 0))
			menui0 = 0;
		else
			menui0 = 1;
		for (j=menui0; j<menulen; ++j) {
			String s;
			// The language row does not go through dr.st.get(); its fixed label depends on
			// dr.st.locint, the same value the language toggle in keymove() tests.
			if (menumode==MM_OPTIONS && j==2) { 
				if (dr.st.locint==0)
					s="\u0420\u0443\u0441\u0441\u043A\u0438\u0439";
				else
					s="English";
			} else
				s=dr.st.get(menu[menumode][j]); 
			if (j == selecteditem) {
				scrGr.setClip(0, 0, scrW, scrH);
				scrGr.setFont(fnb);
				drawString(s, cx, cy+1, Graphics.TOP | Graphics.HCENTER, anicolors[dr.gt.cnt], clTxShadow);				
			} else {
				scrGr.setClip(0, 0, scrW, scrH);
				scrGr.setFont(fnb);
				drawString(s, cx, cy+1, Graphics.TOP | Graphics.HCENTER, clMenuText, clTxShadow);
			}
			if (menumode == MM_OPTIONS) {
				scrGr.setClip(cx-42-14, cy, 14,14);
				if (j==0) {
					if (sound)
						scrGr.drawImage(check, cx-42-14-14, cy, Graphics.TOP | Graphics.LEFT);
					else
						scrGr.drawImage(check, cx-42-14, cy, Graphics.TOP | Graphics.LEFT);
				} else if (j==1) {
					if (vibration)
						scrGr.drawImage(check, cx-42-14-14, cy, Graphics.TOP | Graphics.LEFT);
					else
						scrGr.drawImage(check, cx-42-14, cy, Graphics.TOP | Graphics.LEFT);
				}
			}
				
			cy+=fnh;
		}
		scrGr.setClip(0, 0, scrW, scrH);
		if (menumode != MM_MAIN)
			scrGr.drawImage(backbuttonImg, scrW-6, scrH-(6), Graphics.BOTTOM | Graphics.RIGHT);
		scrGr.setFont(fn);
		repaint();
		serviceRepaints();
		
	}
	public boolean hiscoresFromMenu;
	public boolean helpFromMenu;
	public static final int cc=3;
	public static final int cb=33;
	public static final int ct=17;
	public static final int lt=20;
	public static final int rt=24;

	public static final int lb=cc+cb;
	public static final int rb=40;
	public int ytitle = 4;

	public String winnumbers[] = new String[10];
	boolean emptytable;

	/**
	 * Help lines are clipped to the band from helpy0 to helpyn and start at helpy0+helpy. Lines
	 * above the band are skipped, and drawing stops at the first line below it. The up arrow
	 * appears when helpy < 0, the down arrow when more text remains, and a blank button otherwise.
	 */
	public void drawHelp() {
		drawCanva();
		scrGr.setFont(fn);
		
		drawString(dr.st.get("Help"), scrW >> 1, ytitle, Graphics.TOP | Graphics.HCENTER, clText, clTxShadow); 
		scrGr.setClip(0, helpy0, scrW, helpyn-helpy0);
		int cy=helpy0+helpy-fnh;
		helplen=dr.st.help[dr.st.locint].length;
		for (int i=0; i<helplen; ++i) {
			cy+=fnh;
			if (cy>=helpy0-fnh) {
				if (cy>helpyn)
					break;
				drawString(dr.st.help[dr.st.locint][i], helpx0, cy, Graphics.TOP | Graphics.LEFT, clText, clTxShadow); 
			}
		}
		if (helpy<0)
			drawButton(BT_UP, (scrW>>1)-ButW, scrH-ButH-6);
		else
			drawButton(BT_EMPTY, (scrW>>1)-ButW, scrH-ButH-6);
		if (helpy>-(helplen*fnh-(helpyn-helpy0)))
			drawButton(BT_DOWN, (scrW>>1), scrH-ButH-6);
		else
			drawButton(BT_EMPTY, (scrW>>1), scrH-ButH-6);
		repaint();
		serviceRepaints();
	}
	
	public static final int helpx0=18;
	public static final int helpy0=24;
	public static final int helpyn=180;
	public int helpy;
	public static final int BT_EMPTY=0;
	public static final int BT_OK=1;
	public static final int BT_LEFT=2;
	public static final int BT_RIGHT=3;
	public static final int BT_CANCEL=4;
	public static final int BT_UP=5;
	public static final int BT_DOWN=6;
	
	public static final int BT_CLEAR=0;
	public static final int BT_MONETA=1;
	public static final int BT_CANNONS=2;
	public static final int BT_KOLJA=3;
	public static final int BT_STRELY=4;
	public static final int BT_KOSHKA=5;
	
	public int helplen;
	public int helpDY;
	boolean noconnection;
	/**
	 * Blocking HTTP request made on the calling thread. The URL comes from the HiScoresURL
	 * application property or a built-in default, plus the userid, plus score and name when a
	 * record is requested. The reply is read only if the content length is known and positive;
	 * otherwise the table counts as empty. Any exception, including a reply with more than ten
	 * rows or a malformed row, sets noconnection.
	 */
	public void hiscoresConnection()
	{		
		 int chs;
		 HttpConnection conn=null;
		 DataInputStream strm=null;
		  
		 String site=dr.getAppProperty("HiScoresURL");

		 for (int i=0; i<winners.length; ++i) {
			 winnumbers[i]="";
			 winners[i]="";
			 winscores[i]="";
		 }
		 noconnection=true;
		 
		 
		 if (site==null)
	     {
			site="http://203.0.113.5/jds/hiscores.php?gid=GAME_ID&did=DEVELOPER_ID";
	     }
		String scorespar;

   		if (addscores && dr.gs.playerName.length()!=0 && dr.pl.scores!=0) {
   			scorespar="&userid="+dr.gm.userid+"&scores="+dr.pl.scores
   			+"&name="+dr.gs.playerName;
   		} 
   		else
    			scorespar="&userid="+dr.gm.userid;
   		site+=scorespar;
     
   		 try {
   		conn=(HttpConnection)Connector.open(site);
   		strm=conn.openDataInputStream();
   		chs=(int)conn.getLength();
   		if (chs>0){
   			byte b2[]=new byte[chs];
   			strm.readFully(b2);
   			String str=new String(b2);
   			int lastbpos=0;
   			int i=0;
   			// each line is "<place>)<name>=<scores>\n"
   			do {
   				int numpos=str.indexOf(")", lastbpos);
   				int namepos=str.indexOf("=", lastbpos);
   				int endpos=str.indexOf("\n", lastbpos);
   				int place=Integer.parseInt(str.substring(lastbpos, numpos));
   				String name=str.substring(numpos+1, namepos);
   				int scores=Integer.parseInt(str.substring(namepos+1, endpos));
   				winnumbers[i]=String.valueOf(place)+".";
   				winners[i]=name;
   				winscores[i]=String.valueOf(scores);
   				lastbpos=endpos+1;
   				++i;
   			} while (lastbpos<chs && str.charAt(lastbpos)!='\0');
   			 	emptytable = false;
   			}else {
   				emptytable = true;
   			}
   			noconnection = false;
		}catch(Exception e)
    	{
    		noconnection = true;
    	}
	finally
    	{
    		try{
    			if (strm!=null) strm.close();
    			if (conn!=null) conn.close();
    		}catch(Exception e){}
    	}
	} //hiscoreconn

	/**
	 * The shadow is drawn 1 px down and right, then the text in col1 on top.
	 */
	public void drawString(String str, int xTxt, int yTxt, int style,
			int col1, int col2) {
		// shadow first, then the text
		scrGr.setColor(col2);
		scrGr.drawString(str, xTxt + 1, yTxt + 1, style);
		scrGr.setColor(col1);
		scrGr.drawString(str, xTxt, yTxt, style);
	}
	
	/**
	 * The local table is copied from dr.hiScores. The online table first shows "Loading..." and
	 * pushes it to the screen, because the fetch blocks, then clears the screen. The local rows
	 * are shown for the local table, or after a game over without a connection. Otherwise the
	 * online rows with places, a connection message or "Empty" are shown. The mode ends as
	 * MD_HISCORES.
	 */
	public void drawHiScores() {
		drawCanva();
		scrGr.setFont(fn);
		
		if (localhiscores) {
			dr.hiScores.printScores(winners, winscores);
		} else
		{
			drawString(dr.st.get("HI-SCORES"), scrW>>1, ytitle, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow); 
		    	
			drawString(dr.st.get("Loading..."), scrW>>1, 39, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow);
			repaint();
		    serviceRepaints();
		    
			hiscoresConnection();
			drawCanva();
		}
		
		int space=6;
		int rowh=14;
		int x0=39, x1=137;
		drawString(dr.st.get("HI-SCORES"), scrW>>1, ytitle, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow); 
		int y = 39;
		if (localhiscores || dr.gm.gameover && noconnection){
			if (dr.gm.gameover && noconnection)
				dr.hiScores.printScores(winners, winscores);
			int i;
			for (i=0; i < winners.length; ++i) {
				drawString(winners[i], x0, y, Graphics.TOP | Graphics.LEFT, clText, clTxShadow); 
				drawString(winscores[i], x1, y, Graphics.TOP | Graphics.RIGHT, clText, clTxShadow);
				y += rowh;
			}
		} else if (noconnection)
			drawString(dr.st.get("Connection is not available"), scrW>>1, y, Graphics.TOP | Graphics.HCENTER, clText, clTxShadow);
			else if (!emptytable)
				for (int i=0; i<winners.length; ++i) {
				drawString(winnumbers[i], x0, y, Graphics.TOP|Graphics.RIGHT, clText, clTxShadow); 
				drawString(winners[i], x0+space, y, Graphics.TOP|Graphics.LEFT, clText, clTxShadow);
				drawString(winscores[i], x1, y, Graphics.TOP|Graphics.RIGHT, clText, clTxShadow);
				y+=rowh;
				}
				else	
					drawString(dr.st.get("Empty"), scrW>>1, y, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow); 
		mode=MD_HISCORES;
		repaint();
	    serviceRepaints();
	}

	/**
	 * The name field is 84 px wide, with the second 14 px row of menubar as background. The cursor
	 * is underlined with the width of the character at the cursor, or of 'O' when the cursor is at
	 * the end.
	 */
	public void drawPlayerName() {
		drawCanva();
		scrGr.setFont(fn);
		int y=39;
		drawString(dr.st.get("You have ")+dr.pl.scores+dr.st.get(" scores."), scrW>>1, y, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow);
		y+=fnh<<1;
		drawString(dr.st.get("Enter your name:"), scrW>>1, y, Graphics.TOP|Graphics.HCENTER, clText, clTxShadow);
		y+=fnh<<1;
		int x=(scrW>>1)-42;
		scrGr.setClip(x, y, 84, 14);
		scrGr.drawImage(menubar, x, y-14, Graphics.TOP|Graphics.LEFT);
		x+=2;
		y++;
		drawString(playerName, x, y, Graphics.TOP|Graphics.LEFT, clText, clTxShadow);
		// underline the character at the cursor
		int cursorx=fn.substringWidth(playerName, 0, cursorpos);
		int cursorw;
		if (cursorpos>=playerName.length())
			cursorw=fn.charWidth('O');
		else
			cursorw=fn.charWidth(playerName.charAt(cursorpos));
		scrGr.setColor(anicolors[dr.gt.cnt]);
		scrGr.fillRect(x+cursorx, y+11, cursorw, 2);
		mode=MD_PLNAME;
		repaint();
		serviceRepaints();
	}

	/**
	 * Called once per frame in MD_SPLASH. The splash is shown at count 0 before dr.gm.loadLevel()
	 * runs at count 1. After count 20 the cover is dropped, play starts, and the theme is swapped
	 * for the effect sounds.
	 */
	public void drawSplash() {
		try {
			scrGr.setClip(0, 0, scrW, scrH);
			scrGr.setColor(clBlack);
			scrGr.fillRect(0, 0, scrW, scrH);
			scrGr.drawImage(cover, scrW>>1, scrH>>1, Graphics.HCENTER|Graphics.VCENTER);
			scrGr.setFont(fn);
			drawString(dr.st.get("Level")+" "+dr.gm.level, scrW>>1, (scrH>>1)+56, Graphics.BOTTOM|Graphics.HCENTER, clText, clTxShadow);
			repaint();
			serviceRepaints();
			// the level is loaded in parts, one per frame
			switch (dr.gt.cnt) {
			case 1:
				dr.gm.loadLevel();
				break;
			}
			dr.gt.cnt++;
			if (dr.gt.cnt>20) {
				cover=null;
				gc();
				mode=MD_GAME;
				themeSndClose();
			}
		} catch (Exception e) {}
	}

	public void drawlogo() {
		scrGr.setClip(0, 0, scrW, scrH);
		scrGr.setColor(clBlack);
		scrGr.fillRect(0, 0, scrW, scrH);
		// logo is drawn logoy px below the screen centre; startLogo() starts logoy at scrH/2.
		scrGr.drawImage(logo, scrW>>1, (scrH>>1)+logoy, Graphics.HCENTER|Graphics.VCENTER);
		repaint();
		serviceRepaints();
	}

	/**
	 * One play tick, in order. Past map2's start column the next level part is loaded. The
	 * player's per-tick flags are reset before monsters move, and finished monsters are removed.
	 * Then the boss moves, timers and platforms advance, the player moves, and finally bricks and
	 * mice.
	 */
	public void move() {
		if (scrX>dr.lv.map2dx*SymW)
			dr.lv.loadnext();
		dr.pl.monstrsnizu=false;
		dr.pl.nearmonster=false;
		dr.pl.nearmonsterenergy=100;
		int i;
		for (i=0; i<monsterNum; ++i) {
			Monster m=monsters[i];
			m.move();
			if (m.type==Monster.TP_EMPTY) {
				deleteMonster(i);
				--i;
			}
		}
		if (dr.gs.boss.active)
			dr.gs.boss.move();
		// Lightning countdowns wrap from 0 to 14, a 15-tick cycle that drawMol() uses for its
		// active frames.
		for (i=0; i<dr.lv.molNum; ++i) {
			dr.lv.molniit[i]--;
			if (dr.lv.molniit[i]<0)
				dr.lv.molniit[i]=14;
		}
		// Bridges move 4 px per tick and reverse 8 px before each end, bridgex1 or bridgex2.
		for (i=0; i<dr.lv.bridgeNum; ++i) {
			if (dr.lv.bridgev[i]>0) {
				if (dr.lv.bridgex[i]>=dr.lv.bridgex2[i]-8)
					dr.lv.bridgev[i]=-4;
			} else if (dr.lv.bridgex[i]<=dr.lv.bridgex1[i]+8)
				dr.lv.bridgev[i]=4;
			dr.lv.bridgex[i]+=dr.lv.bridgev[i];
		}
		// A plita counts up from PS_BEGIN to PS_FOLD, then falls 2 px per tick and is deleted once
		// it is below the map.
		for (i=0; i<dr.lv.plNum; ++i) {
			if (dr.lv.plitas[i]>=Level.PS_BEGIN && dr.lv.plitas[i]<Level.PS_FOLD)
				dr.lv.plitas[i]++;
			else if (dr.lv.plitas[i]==Level.PS_FOLD) {
				dr.lv.plitay[i]+=2;
				if (dr.lv.plitay[i]>dr.lv.map1h*SymW) {
					dr.lv.delPl(i);
					--i;
				}
			}
		}
		dr.pl.move();
		for (i=0; i<dr.lv.kirNum; ++i) {
			if (dr.lv.kirs[i]==Level.KS_FOLD) {
				// falling brick
				dr.lv.kirv[i]+=2;
				dr.lv.kiry[i]+=dr.lv.kirv[i];
				byte sym=dr.lv.symAt(dr.lv.kirx[i], dr.lv.kiry[i]+SymW);
				if (sym>=10 && sym<20) {
					dr.lv.kirv[i]=0;
					dr.lv.kirs[i]=Level.KS_DOWN;
					sndKick();
				}
				if (dr.lv.kiry[i]>dr.lv.map1h*SymW) {
					dr.lv.delKir(i);
					--i;
					continue;
				}
				if (Math.abs(dr.pl.x-dr.lv.kirx[i])<SymW && Math.abs(dr.pl.y-dr.lv.kiry[i])<2*SymW)
					dr.pl.popuhanie(20);
			} else if (dr.lv.kirs[i]==Level.KS_VIS) {
				// A resting brick starts to fall when the player is within 2 cells horizontally
				// and 1..47 px below it.
				if (Math.abs(dr.pl.x-dr.lv.kirx[i])<2*SymW && dr.pl.y-dr.lv.kiry[i]>0
						&& dr.pl.y-dr.lv.kiry[i]<3*SymW) {
					dr.lv.kirs[i]=Level.KS_FOLD;
					dr.lv.kirv[i]=0;
				}
			} else if (dr.lv.kirs[i]==Level.KS_DOWN) {
				// After landing, a brick steps through frames 1..3 and is then deleted.
				if (dr.lv.kiri[i]<3)
					dr.lv.kiri[i]++;
				else {
					dr.lv.delKir(i);
					--i;
				}
			}
		}
		for (i=0; i<dr.lv.mouseNum; ++i)
			dr.lv.moveMouse(i);
	}

	/**
	 * The logo is loaded, shown once and dropped, and the time is stored in dr.gt.logotime.
	 */
	public void pfLogo() {
		try {
			logo = Image.createImage("/images/playfon.png");
			scrGr.setColor(clBlack);
			scrGr.fillRect(0, 0, scrW, scrH);
			scrGr.drawImage(logo, scrW>>1, scrH>>1, Graphics.HCENTER|Graphics.VCENTER);
			repaint();
			serviceRepaints();
			logo = null;
			dr.gt.logotime=System.currentTimeMillis();
			mode = MD_PFLOGO;
		} catch (Exception e) {
		}
	}

	/**
	 * Effect players exist only after themeSndClose() loaded them. When sound is off or the player
	 * is null, the call does nothing, because the exception is caught.
	 */
	public void sndBonus() {
		if (sound) {
			try {
				bonusSnd.start();
			} catch (Exception e) {}
		}
	}

	public void sndDead() {
		if (sound) {
			try {
				deadSnd.start();
			} catch (Exception e) {}
		}
	}

	public void sndKick() {
		if (sound) {
			try {
				kickSnd.start();
			} catch (Exception e) {}
		}
	}

	public void sndMDead() {
		if (sound) {
			try {
				mdeadSnd.start();
			} catch (Exception e) {}
		}
	}

	/**
	 * Switches to MD_GAME before dr.gm.start() runs, then equips the player and resets the night
	 * state.
	 */
	public void start() {
		mode=MD_PAUSE;
		cover=null;
		gc();
		mode=MD_GAME;
		dr.gm.start();
		newGame=false;
		dr.pl.equipment();
		dr.gs.night=false;
		dr.gs.nighttime=0;
		dr.gs.nightP=2;
	}

	public void startLogo() {
		mode=MD_PAUSE;
		try {
			logo = Image.createImage("/images/logo.png");
		} catch (Exception e) {
		}
		logoy = scrH >> 1;
		mode = MD_LOGO;
	}

	// stops the effect sounds and starts the looping theme
	public void themeSnd() {
		if (sound) {
			try {
				if (bonusSnd!=null) {
					bonusSnd.stop();
					bonusSnd.deallocate();
					bonusSnd.close();
				}
				bonusSnd=null;
				if (kickSnd!=null) {
					kickSnd.stop();
					kickSnd.deallocate();
					kickSnd.close();
				}
				kickSnd=null;
				if (mdeadSnd!=null) {
					mdeadSnd.stop();
					mdeadSnd.deallocate();
					mdeadSnd.close();
				}
				mdeadSnd=null;
				if (deadSnd!=null) {
					deadSnd.stop();
					deadSnd.deallocate();
					deadSnd.close();
				}
				deadSnd=null;
				if (themeSnd!=null) {
					themeSnd.stop();
					themeSnd.deallocate();
					themeSnd.close();
				}
				themeSnd=null;
				themeSnd=Manager.createPlayer(getClass().getResourceAsStream("/theme.mid"), "audio/midi");
				themeSnd.prefetch();
				themeSnd.setLoopCount(-1);
				themeSnd.start();
			} catch (Exception e) {}
		}
	}

	// stops the theme and loads the effect sounds
	public void themeSndClose() {
		if (sound && themeSnd!=null) {
			try {
				if (themeSnd!=null) {
					themeSnd.stop();
					themeSnd.deallocate();
					themeSnd.close();
				}
				themeSnd=null;
				bonusSnd=Manager.createPlayer(getClass().getResourceAsStream("/bonus.mid"), "audio/midi");
				bonusSnd.prefetch();
				kickSnd=Manager.createPlayer(getClass().getResourceAsStream("/kick.mid"), "audio/midi");
				kickSnd.prefetch();
				mdeadSnd=Manager.createPlayer(getClass().getResourceAsStream("/mdead.mid"), "audio/midi");
				mdeadSnd.prefetch();
				deadSnd=Manager.createPlayer(getClass().getResourceAsStream("/dead.mid"), "audio/midi");
				deadSnd.prefetch();
			} catch (Exception e) {}
		}
	}

	public static final int atW=24, atH=24;
	
	/**
	 * One row per attack-effect column i (0..5), as drawPlayer() computes it: x offset when facing
	 * left, x offset when facing right, y offset, all relative to the sprite's top-left corner.
	 */
	public static final int atakaOffset[][]={{-6, 18, 2},
		{-17, 28, -2},
		{0, 8, 1},
		{-7, 14, -16},
		{2, 7, 0},
		{-16, 24, -5}};

	/**
	 * Frame sequence 0,1,2,1 indexed by a counter & 3, so frames 0 to 2 play forward and back
	 * without a jump.
	 */
	public static final int aniseq[]={0,1,2,1};

}

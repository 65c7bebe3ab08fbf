/**
 * Game loop thread, started by its constructor, that runs about every period (100 ms): it reads
 * keys, does the work for the current GameScreen mode, then sleeps for the rest of the period. In
 * game mode it moves and draws the world and toggles day and night every NIGHT_LEN ticks. It also
 * runs three countdowns that other code starts by setting them to 1. Other modes draw menus, help,
 * splash, game over and name entry, and time the logo and cover screens against logotime.
 */
public class GameTask extends Thread {
	public Dracula dr;
	public int period = 100; 
	public int cnt, phase, daycnt;
	public int nextcnt=0;
	public int koshkacnt=0;
	public int deadcnt=0;
	public long logotime;
	
	public long time, oldtime; 
	public int processtime;
	public int splashcnt;

	public GameTask(Dracula d) {
		dr=d;
		cnt = 0;
		daycnt = 0;
		start();
	}

	public GameTask() {
	}

	public void run() { 
		while (isAlive()) { 
			time=System.currentTimeMillis();
			dr.gs.keymove();
			if (dr.gs.mode==GameScreen.MD_GAME) {
				// Animation phase cycling 0..7.
				cnt=(cnt+1)&0x07;
					
					dr.gs.move();
                    
					// move() may leave game mode, in which case the clock and drawing are skipped.
					if (dr.gs.mode==GameScreen.MD_GAME) {
					 dr.gs.nighttime++;
					 if (dr.gs.nighttime>=GameScreen.NIGHT_LEN) { 
					   dr.gs.nighttime=0;
					   dr.gs.night=!dr.gs.night;
					   // nightP feeds Boss strike odds: 3 at night, 2 by day.
					   if (dr.gs.night) dr.gs.nightP=3;
					            else dr.gs.nightP=2;
					 };
					  
					  
					 dr.gs.draw();
					 dr.gs.repaint(); 
					 dr.gs.serviceRepaints();
					};					
	     		 // Started at 1, it fires on reaching 21, about 2 seconds at 100 ms per tick.
	     		 if (nextcnt>0) {
	  		 		  nextcnt++;
	  		 		  if (nextcnt>20) {
	  		 			 nextcnt=0;
	  		 			 dr.gm.nextLevel();
	  		 		  };
				};
			 	if (koshkacnt>0) {
  		 		  koshkacnt++;
  		 		  if (koshkacnt>30) {
  		 			  koshkacnt=0;
  		 		  };
				};
				
			 	if (deadcnt>0) {
  		 		  deadcnt++;
  		 		  if (deadcnt>20) {
  		 			  deadcnt=0;
  		 			  dr.gm.postdead();
  		 		  };
				};
			} else if (dr.gs.mode==GameScreen.MD_MENU) {
				cnt=(cnt+1)&0x07;
				if (dr.gs.menumode==GameScreen.MM_CONTINUE) 
					dr.gs.drawContinue();
				else
					dr.gs.drawMenu();
			} else if (dr.gs.mode==GameScreen.MD_HELP) {
				dr.gs.drawHelp();
			} else if (dr.gs.mode==GameScreen.MD_LOGO) {
				// The logo scrolls up 3 pixels per tick; once it stops, the cover appears after 2
				// seconds, and the menu after another 5.
				if (dr.gs.logoy>0) {
					dr.gs.logoy-=3;
					dr.gs.drawlogo();
					logotime=time;
				} else
				if (time-logotime>=2000) {
					logotime=time;
					dr.gs.drawCover();
				}
			} else if (dr.gs.mode==GameScreen.MD_COVER) {
				if (time-logotime>=5000) {
					dr.gs.setMenu();
				}
			} else if (dr.gs.mode==GameScreen.MD_SPLASH) {
				try {
				    dr.gs.drawSplash();
				} catch (Exception e) {};
			} else if (dr.gs.mode==GameScreen.MD_GAMEOVER) {
				dr.gs.drawGameOver();	
				if (time-logotime>=2000) {
					if (dr.pl.scores>0) 
					     dr.gs.drawPlayerName(); 
					else 
						 dr.gs.drawHiScores();
				}
			} else			
				if (dr.gs.mode==GameScreen.MD_PLNAME) {
					cnt=(cnt+1)&0x07;
					// keywaitcnt counts 10 ticks after a key press and then commits the letter by
					// moving the cursor, which stops at 8.
					if (dr.gs.keywaitcnt>=0) {
						 dr.gs.keywaitcnt++;
						 if (dr.gs.keywaitcnt>=10) {
							 dr.gs.keywaitcnt=-1;
							 dr.gs.keyi=0;
							 dr.gs.lastkey=-1;
							 if (dr.gs.cursorpos<dr.gs.playerName.length())
								 if (dr.gs.cursorpos<8) dr.gs.cursorpos++;
						    };
					   };	
					
					dr.gs.drawPlayerName();
				};
			processtime =(int)(System.currentTimeMillis()-time);
	        // If a tick's work takes 100 ms or more, there is no sleep and the next tick starts at
	        // once.
	        int sleepTime = period - processtime; 
	        if (sleepTime > 0) { 
	            try { 
	                // Sleeping... 
	                sleep(sleepTime); 
	            } catch (Exception ex) {   
	            } 
	        } 
	        oldtime=time;
		} 
	}
}

/*
 * MIDlet entry point that builds the shared game objects. Its constructor loads stored settings,
 * destroyApp saves them, and startApp shows the logo on first start or returns to the last screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Dracula extends MIDlet {
	GameScreen gs;
	Level lv=new Level(this);
	Player pl;
	Game gm;
	GameTask gt;
	RMSGameScores hiScores;
	Strings st=new Strings();
	
	public Dracula() {
	  gm= new Game(this);
	  pl= new Player(this);
	  hiScores= new RMSGameScores();
	  gs= new GameScreen(this);
	  // Comes after gs because GameTask starts its loop thread immediately and reads dr.gs.
	  gt= new GameTask(this);
	  
	  // restore() writes into gs, so gs must exist before this.
	  gm.hassave();
	  gm.restore();
	}

	protected void destroyApp(boolean arg0)
	throws MIDletStateChangeException {
	  gm.save();
	}

	protected void pauseApp() {
	}

	public void quit() {
	  try {
	    destroyApp(false);
        notifyDestroyed();
	  }
      catch (Exception e) {};
	}
	
	protected void startApp() throws MIDletStateChangeException {
 	  Displayable d = Display.getDisplay(this).getCurrent();
	  
	  if (d==null) {
		Display.getDisplay(this).setCurrent(gs);
		gs.newGame=true;
        gs.startLogo();
	  } else {
	    Display.getDisplay(this).setCurrent(d);
	    if (d==gs)
	  	 gs.mode=GameScreen.MD_GAME;	  
	  }
	}
}

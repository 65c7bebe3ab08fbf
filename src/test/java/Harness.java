import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host and presses keys as a user does. */
public class Harness {
	public static final int LSK = GameScreen.KEY_LSK, RSK = GameScreen.KEY_RSK;

	public interface Condition {
		boolean holds();
	}

	static {
		// the record stores live in files under a fresh home, so they outlast one MIDlet and not the test
		try {
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A loopback port where nothing listens. */
	public static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		s.close();
		return s.getLocalPort();
	}

	/** Launches the MIDlet with its HiScoresURL attribute pointing at a port on this machine. */
	public static Dracula launch(int hiScoresPort) throws Exception {
		File jad = File.createTempFile("game", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Game,,Dracula\nMIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n");
		w.write("HiScoresURL: http://localhost:" + hiScoresPort + "/hiscores?gid=1\n");
		w.close();
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--rms", "file", "--appclassloader", "system", "Dracula"});
		waitFor(30000, new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() instanceof Dracula && MIDletBridge.getCurrentMIDlet() != before;
			}
		});
		return (Dracula) MIDletBridge.getCurrentMIDlet();
	}

	/** Launches and waits for the main menu: logo, cover, then menu. */
	public static Dracula launchToMenu(int hiScoresPort) throws Exception {
		Dracula d = launch(hiScoresPort);
		waitMode(d, GameScreen.MD_MENU, 40000);
		return d;
	}

	public static void waitFor(long ms, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	public static void ticks(int n) throws InterruptedException {
		Thread.sleep(100L * n);
	}

	/**
	 * Presses and releases a key once the game loop has taken it; play keys stay set while held, so
	 * in play it is let go after a tick and a half.
	 */
	public static void press(final Dracula d, int key) throws InterruptedException {
		d.gs.keyPressed(key);
		long end = System.currentTimeMillis() + (d.gs.mode == GameScreen.MD_GAME ? 150 : 2000);
		while (d.gs.keycode != 0 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		Thread.sleep(20);
		d.gs.keyReleased(key);
		Thread.sleep(30);
	}

	public static void waitMode(final Dracula d, final int mode, long ms) throws InterruptedException {
		waitFor(ms, new Condition() {
			public boolean holds() {
				return d.gs.mode == mode;
			}
		});
	}

	/** New Game, then a walk right over the first three coins. */
	public static void newGameWithCoins(final Dracula d) throws InterruptedException {
		newGame(d);
		d.gs.keyPressed('6');
		waitFor(3000, new Condition() {
			public boolean holds() {
				return d.pl.scores == 30;
			}
		});
		d.gs.keyReleased('6');
	}

	/** Holds a key down for a number of ticks. */
	public static void hold(Dracula d, int key, int n) throws InterruptedException {
		d.gs.keyPressed(key);
		ticks(n);
		d.gs.keyReleased(key);
	}

	/** From the main menu, moves the selection to item i and picks it. */
	public static void pick(Dracula d, int i) throws InterruptedException {
		while (d.gs.selecteditem > i)
			press(d, '2');
		while (d.gs.selecteditem < i)
			press(d, '8');
		press(d, '5');
	}

	/** New Game from the main menu, waiting through the splash and the intro run-in. */
	public static void newGame(final Dracula d) throws InterruptedException {
		pick(d, 1);
		waitPlay(d);
	}

	/** Waits through a level's splash and the intro run-in until play takes the keys. */
	public static void waitPlay(final Dracula d) throws InterruptedException {
		waitFor(40000, new Condition() {
			public boolean holds() {
				return d.gs.mode == GameScreen.MD_GAME && d.gm.startcnt == 0;
			}
		});
	}
}

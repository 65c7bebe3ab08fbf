import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Jobs 13 to 16: help, options, and the local and online hi-score tables from the menu. */
public class MenuTest {
	Dracula d;

	/** Main menu, HI-SCORES, then Local (0) or Online (1). */
	void hiScores(int table) throws InterruptedException {
		Harness.pick(d, 4);
		assertEquals(GameScreen.MM_HISCORES, d.gs.menumode);
		Harness.pick(d, table);
	}

	/** Types a name by multi-tap and enters it. */
	void enterName(int... keys) throws InterruptedException {
		Harness.waitMode(d, GameScreen.MD_PLNAME, 5000);
		for (int k : keys)
			Harness.press(d, k);
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
	}

	@Test(timeout = 180000)
	public void menuScreensAnswerTheirKeys() throws Exception {
		HttpServer server = HiScoresServer.start(0);
		d = Harness.launchToMenu(server.getAddress().getPort());

		// job 13: help scrolls with 8 and 2 and 5 goes back
		Harness.pick(d, 2);
		Harness.waitMode(d, GameScreen.MD_HELP, 5000);
		Harness.press(d, '8');
		assertTrue(d.gs.helpy < 0);
		Harness.press(d, '2');
		assertEquals(0, d.gs.helpy);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);

		// job 15: the local table, best first, holds nine placeholder rows on a first run
		hiScores(0);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
		String[] scores = {"900", "700", "600", "500", "400", "300", "200", "100", "0", ""};
		for (int i = 0; i < 10; i++)
			assertEquals(scores[i], d.gs.winscores[i]);
		assertEquals("-----", d.gs.winners[8]);
		// reading the table leaves no listener behind on the record store
		Field store = RMSGameScores.class.getDeclaredField("recordStore");
		store.setAccessible(true);
		Object rs = store.get(d.hiScores);
		Field listeners = rs.getClass().getDeclaredField("recordListeners");
		listeners.setAccessible(true);
		assertEquals(0, ((Vector<?>) listeners.get(rs)).size());
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);

		// job 16: the online table, empty on the stand-in's first run
		hiScores(1);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
		assertFalse(d.gs.noconnection);
		assertTrue(d.gs.emptytable);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);

		// job 14: sound and vibration switch off, the language switches to Russian for menus and help
		Harness.pick(d, 3);
		assertEquals(GameScreen.MM_OPTIONS, d.gs.menumode);
		Harness.pick(d, 0);
		assertFalse(d.gs.sound);
		Harness.pick(d, 1);
		assertFalse(d.gs.vibration);
		Harness.pick(d, 2);
		assertEquals("\u041c\u0435\u043d\u044e", d.st.get("Menu"));
		Harness.press(d, Harness.RSK);
		assertEquals(GameScreen.MM_MAIN, d.gs.menumode);
		Harness.pick(d, 2);
		Harness.waitMode(d, GameScreen.MD_HELP, 5000);
		assertEquals(Strings.help[1].length, d.gs.helplen);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);

		// jobs 15 and 16: with a score from play, Record takes a multi-tap name into each table
		Harness.newGameWithCoins(d);
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);
		hiScores(0);
		assertEquals(GameScreen.MM_LOCSCORES, d.gs.menumode);
		Harness.pick(d, 1);
		enterName('2', '2', '6');                                     // B, then M
		assertEquals("BM", d.gs.winners[8]);
		assertEquals("30", d.gs.winscores[8]);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);
		hiScores(1);
		assertEquals(GameScreen.MM_ONHISCORES, d.gs.menumode);
		Harness.pick(d, 1);
		enterName('2', '2', '2');                                     // C
		assertEquals("1.", d.gs.winnumbers[0]);
		assertEquals("C", d.gs.winners[0]);
		assertEquals("30", d.gs.winscores[0]);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 5000);

		// job 16: with the server gone the table says the connection is not available
		server.stop(0);
		hiScores(1);
		Harness.pick(d, 0);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
		assertTrue(d.gs.noconnection);
	}
}

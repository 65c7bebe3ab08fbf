import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 9 and 10: the game over and the win, each through the name entry to the hi-score table. */
public class GameEndTest {
	Dracula d;

	int rowOf(String name) {
		for (int i = 0; i < 10; i++)
			if (name.equals(d.gs.winners[i]))
				return i;
		return -1;
	}

	@Test(timeout = 180000)
	public void gameOverAndWinEndInTheHiScoreTable() throws Exception {
		d = Harness.launchToMenu(Harness.closedPort());
		Harness.newGameWithCoins(d);
		// the last life lost: Game Over, then the name entry, then the table
		d.pl.plcount = 1;
		d.pl.popuhanie(100);
		Harness.waitMode(d, GameScreen.MD_GAMEOVER, 10000);
		Harness.waitMode(d, GameScreen.MD_PLNAME, 5000);
		Harness.press(d, '5');                                        // J
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
		assertEquals(8, rowOf("J"));
		assertEquals("30", d.gs.winscores[8]);
		// back through the logo to the menu, and a new game plays again
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_MENU, 20000);
		Harness.newGameWithCoins(d);
		assertNotNull(d.gs.monsters[0]);
		assertEquals(5, d.pl.plcount);

		// job 10: the fourth level's boss dead, the win takes the name into the table
		d.gm.level = 4;
		d.gt.nextcnt = 1;
		Harness.waitMode(d, GameScreen.MD_PLNAME, 10000);
		Harness.press(d, '9');                                        // W
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_HISCORES, 5000);
		assertTrue(rowOf("W") >= 8);         // level with the other 30
	}
}

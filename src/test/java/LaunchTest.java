import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 19: launch and About show the logo scrolling up, then the cover, then the menu. */
public class LaunchTest {
	Dracula d;

	void passesLogoAndCoverToMenu() throws InterruptedException {
		final int[] last = {d.gs.mode};
		final StringBuilder seen = new StringBuilder();
		Harness.waitFor(30000, new Harness.Condition() {
			public boolean holds() {
				if (d.gs.mode != last[0] || seen.length() == 0)
					seen.append(d.gs.mode).append(' ');
				last[0] = d.gs.mode;
				return d.gs.mode == GameScreen.MD_MENU;
			}
		});
		assertEquals(GameScreen.MD_LOGO + " " + GameScreen.MD_COVER + " " + GameScreen.MD_MENU + " ", seen.toString());
	}

	@Test(timeout = 120000)
	public void launchAndAboutShowLogoCoverAndMenu() throws Exception {
		d = Harness.launch(Harness.closedPort());
		Harness.waitMode(d, GameScreen.MD_LOGO, 10000);
		int y = d.gs.logoy;
		Harness.ticks(3);
		assertTrue(d.gs.logoy < y);
		passesLogoAndCoverToMenu();
		// a first run offers New Game first, with no Continue
		assertEquals(1, d.gs.menui0);
		assertEquals(1, d.gs.selecteditem);
		Harness.pick(d, 5);
		passesLogoAndCoverToMenu();
	}
}

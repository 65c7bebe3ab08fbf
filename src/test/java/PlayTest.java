import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 2, 3, 4, 9, 11, 12 and 21: a new game played with the keys. */
public class PlayTest {
	Dracula d;

	void waitState(final int state) throws InterruptedException {
		Harness.waitFor(3000, new Harness.Condition() {
			public boolean holds() {
				return d.pl.state == state;
			}
		});
	}

	/** Whether the screen above the player reads dark, or lit, over a whole frame (five reads). */
	boolean steadily(boolean dark) {
		int[] px = new int[1];
		for (int i = 0; i < 5; i++) {
			d.gs.scr.getRGB(px, 0, 1, d.pl.x - d.gs.scrX, 40, 1, 1);
			if (((px[0] & 0xffffff) == 0) != dark)
				return false;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	@Test(timeout = 240000)
	public void newGameIsPlayedWithTheKeys() throws Exception {
		d = Harness.launchToMenu(Harness.closedPort());
		// job 2: the splash loads level 1, then the intro runs with 5 lives, full energy and no score
		Harness.pick(d, 1);
		Harness.waitMode(d, GameScreen.MD_SPLASH, 3000);
		Harness.waitMode(d, GameScreen.MD_GAME, 10000);
		assertTrue(d.gm.startcnt > 0);
		assertTrue(d.gs.levelBack != null && d.gs.panelImg != null);
		assertEquals(1, d.gm.level);
		assertEquals(5, d.pl.plcount);
		assertEquals(100, d.pl.energy);
		assertEquals(0, d.pl.scores);
		int x0 = d.pl.x;
		Harness.hold(d, '6', 5);
		assertEquals("play keys wait for the intro", x0, d.pl.x);
		Harness.waitFor(20000, new Harness.Condition() {
			public boolean holds() {
				return d.gm.startcnt == 0;
			}
		});

		// job 3: walk right and the view follows, coins on the way add 10 each; walk left; jumps; crouch, roll, stand
		x0 = d.pl.x;
		int scr0 = d.gs.scrX;
		d.gs.keyPressed('6');
		Harness.waitFor(3000, new Harness.Condition() {
			public boolean holds() {
				return d.pl.x >= 120;
			}
		});
		d.gs.keyReleased('6');
		assertTrue(d.gs.scrX > scr0);
		assertEquals(30, d.pl.scores);
		Harness.ticks(2);

		// job 4: 5 strikes with the bare weapon; # takes the next weapon; its ammo counts down and, spent,
		// gives way to the weapon before
		Harness.press(d, '5');
		assertTrue(d.pl.state == Player.ST_UDAR || d.pl.state == Player.ST_UDARNOGOJ || d.pl.state == Player.ST_UDARVPRYZHKE);
		waitState(Player.ST_STAY);
		Harness.press(d, '#');
		assertEquals(Player.WP_KOLJA, d.pl.selectedweapon);
		int ammo = d.pl.cannons[Player.WP_KOLJA];
		while (d.pl.selectedweapon == Player.WP_KOLJA) {
			Harness.press(d, '5');
			waitState(Player.ST_STAY);
		}
		assertEquals(0, d.pl.cannons[Player.WP_KOLJA]);
		assertEquals(Player.WP_FLAMEBOW, d.pl.selectedweapon);
		assertTrue(ammo > 0);
		// the revolver's last round still flies as a bullet
		Harness.press(d, '#');
		assertEquals(Player.WP_REVOLVER, d.pl.selectedweapon);
		d.pl.cannons[Player.WP_REVOLVER] = 1;
		Harness.press(d, '5');
		assertEquals(1, d.pl.canNum);
		assertEquals(2, d.pl.cantype[0]);
		assertEquals(Player.WP_FLAMEBOW, d.pl.selectedweapon);
		waitState(Player.ST_STAY);

		x0 = d.pl.x;
		Harness.hold(d, '4', 2);
		assertTrue(d.pl.x < x0);
		assertEquals(Player.DR_LEFT, d.pl.dir);
		Harness.ticks(2);
		int y0 = d.pl.y;
		Harness.press(d, '2');
		waitState(Player.ST_JUMP);
		Harness.ticks(3);
		assertTrue(d.pl.y < y0);
		waitState(Player.ST_STAY);
		assertEquals(y0, d.pl.y);
		x0 = d.pl.x;
		Harness.press(d, '3');
		waitState(Player.ST_STAY);
		assertTrue(d.pl.x > x0 + 48);
		assertEquals(y0, d.pl.y);
		Harness.press(d, '8');
		waitState(Player.ST_PRISEDANIE);
		x0 = d.pl.x;
		Harness.press(d, '6');
		waitState(Player.ST_PRISEDANIE);
		assertTrue(d.pl.x > x0);
		Harness.press(d, '2');
		waitState(Player.ST_STAY);

		// job 12: the left soft key opens the menu and Continue goes back; the right soft key opens help and 5 goes back
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_MENU, 2000);
		assertEquals(0, d.gs.menui0);
		Harness.pick(d, 0);
		Harness.waitMode(d, GameScreen.MD_GAME, 2000);
		Harness.press(d, Harness.RSK);
		Harness.waitMode(d, GameScreen.MD_HELP, 2000);
		Harness.press(d, '5');
		Harness.waitMode(d, GameScreen.MD_GAME, 2000);

		// job 21: paused in the menu, the host resumes the MIDlet and play comes back
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_MENU, 2000);
		MIDletBridge.getMIDletAccess(d).startApp();
		assertEquals(GameScreen.MD_GAME, d.gs.mode);

		// job 11: after 1200 ticks night falls: all but the lantern's light is dark
		Harness.waitFor(2000, new Harness.Condition() {
			public boolean holds() {
				return steadily(false);
			}
		});
		d.gs.nighttime = GameScreen.NIGHT_LEN - 1;
		Harness.waitFor(2000, new Harness.Condition() {
			public boolean holds() {
				return d.gs.night;
			}
		});
		assertEquals(3, d.gs.nightP);
		Harness.waitFor(2000, new Harness.Condition() {
			public boolean holds() {
				return steadily(true);
			}
		});

		// job 9: hits that drain the energy kill; a life is spent and play restarts at the scene's entry
		d.pl.popuhanie(100);
		assertEquals(Player.ST_DEAD, d.pl.state);
		Harness.waitFor(10000, new Harness.Condition() {
			public boolean holds() {
				return d.pl.plcount == 4 && d.gs.mode == GameScreen.MD_GAME && d.pl.energy == 100;
			}
		});
		assertEquals(32, d.pl.x);
		assertEquals("the scene's one brick, not a second", 1, d.lv.kirNum);

		// in level 3, whose second scene lies higher, a fall past that scene kills once below its map
		Harness.press(d, Harness.LSK);
		Harness.waitMode(d, GameScreen.MD_MENU, 2000);
		d.gm.continueGame(3);
		Harness.waitPlay(d);
		assertTrue(d.lv.map2dy < 0);
		d.pl.x = 16 * d.lv.map1w + 8;
		d.pl.y = 16 * (d.lv.map2dy + d.lv.map2h + 4) + 8;
		Harness.waitFor(3000, new Harness.Condition() {
			public boolean holds() {
				return d.gt.deadcnt > 0;
			}
		});
		assertTrue(d.pl.y < 16 * (d.lv.map2dy + d.lv.map2h + 8));
	}
}

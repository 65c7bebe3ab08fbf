import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Jobs 5 to 8 and 10: level 1 played from its entry through every scene to the boss with keys alone. */
public class LevelOneTest {
	Dracula d;
	boolean swung, rode, hung, climbed;
	int scenes;
	Set<Monster> killed = new HashSet<Monster>();

	boolean monsterAhead() {
		for (int i = 0; i < d.gs.monsterNum; i++) {
			Monster m = d.gs.monsters[i];
			if (m.type != 0 && m.state != Monster.ST_DEAD && m.x >= d.pl.x - 8 && m.x - d.pl.x < 30
					&& Math.abs(m.y - d.pl.y) <= 16)
				return true;
		}
		return d.gs.boss.active && d.gs.boss.x - d.pl.x < 30 && Math.abs(d.gs.boss.y - d.pl.y) <= 16;
	}

	void step() throws InterruptedException {
		int s = d.gm.level == 1 ? d.gm.scene : 0, col = d.pl.x / 16;
		swung |= d.pl.state == Player.ST_POLJOT;
		rode |= d.pl.downbridge >= 0;
		hung |= d.pl.state == Player.ST_GCHAIN;
		climbed |= d.pl.state == Player.ST_VCHAIN;
		scenes |= 1 << s;
		for (int i = 0; i < d.gs.monsterNum; i++)
			if (d.gs.monsters[i].state == Monster.ST_DEAD)
				killed.add(d.gs.monsters[i]);
		if (d.gs.keycode == '6' && (monsterAhead() || s == 1 && (col == 44 || col == 57) || s == 2 && (col == 23
				|| d.pl.x >= 96 && d.pl.x < 136 && d.pl.downbridge < 0) || chainAbove() || d.pl.state != Player.ST_RUN))
			stop();
		if (d.pl.state == Player.ST_DEAD || d.gt.deadcnt > 0 || d.gs.mode != GameScreen.MD_GAME) {
			Harness.ticks(1);
		} else if (monsterAhead()) {
			Harness.press(d, '5');
		} else if (s == 1 && col == 44) {
			Harness.press(d, '3');                                  // over the fire
			Harness.ticks(12);
		} else if (s == 1 && col >= 57 && col <= 59 && d.pl.y == 144 && d.pl.koshka == Player.KS_NONE) {
			stop();
			Harness.press(d, '5');                                  // the hook over the pit
			Harness.waitFor(8000, new Harness.Condition() {
				public boolean holds() {
					swung |= d.pl.state == Player.ST_POLJOT;
					return d.pl.koshka == Player.KS_NONE && d.pl.state == Player.ST_STAY || d.pl.state == Player.ST_DEAD;
				}
			});
		} else if (s == 2 && d.pl.downbridge < 0 && d.pl.x >= 96 && d.pl.x < 136) {
			if (d.lv.bridgev[0] > 0 && d.lv.bridgex[0] <= 128) {
				d.gs.keyPressed('6');                               // onto the bridge as it turns back
				Harness.waitFor(1000, new Harness.Condition() {
					public boolean holds() {
						return d.pl.downbridge >= 0;
					}
				});
				stop();
			} else
				Harness.ticks(1);
		} else if (d.pl.downbridge >= 0 && d.lv.bridgex[0] < 236) {
			Harness.ticks(1);                                       // riding the bridge
		} else if (s == 2 && col == 23 && d.pl.state == Player.ST_STAY) {
			Harness.press(d, '2');                                  // up to the horizontal chain
			Harness.ticks(6);
		} else if (chainAbove() && d.pl.state == Player.ST_STAY) {
			Harness.press(d, '2');                                  // onto the vertical chain
			Harness.ticks(4);
		} else if (d.pl.state == Player.ST_VCHAIN) {
			if (d.lv.symAt(d.pl.x + 8, d.pl.y - 16) == Level.SM_CHAINUP) {
				Harness.press(d, '3');                              // off the top onto the ledge
				Harness.ticks(14);
			} else
				Harness.hold(d, '2', 1);
		} else if (d.pl.state == Player.ST_RUN && d.pl.vx == 0) {
			stop();                                                 // after a hit the key is let go
		} else {
			if (d.gs.keycode != '6')
				d.gs.keyPressed('6');
			Harness.ticks(1);
		}
	}

	boolean chainAbove() {
		for (int k = 1; k <= 3; k++)
			if (d.lv.symAt(d.pl.x + 8, d.pl.y - 16 * k) == Level.SM_CHAINDOWN)
				return true;
		return false;
	}

	void stop() throws InterruptedException {
		d.gs.keyReleased(d.gs.keycode);
		Harness.ticks(2);
	}

	@Test(timeout = 420000)
	public void levelOnePlaysThroughToTheBoss() throws Exception {
		d = Harness.launchToMenu(Harness.closedPort());
		Harness.newGame(d);
		long end = System.currentTimeMillis() + 280000;
		while (d.gm.level == 1 && System.currentTimeMillis() < end)
			step();
		// job 10: the boss killed, the next level's splash; on the way every scene, the coins, the kills,
		// the hook, the bridge and both kinds of chain
		assertEquals(2, d.gm.level);
		assertEquals(0x3e, scenes);
		assertTrue(d.pl.scores >= 90);
		assertTrue(killed.size() >= 3);
		assertTrue(swung && rode && hung && climbed);
		Harness.waitMode(d, GameScreen.MD_SPLASH, 40000);
		Harness.waitMode(d, GameScreen.MD_GAME, 40000);

		// jobs 18 and 20: options set, Exit saves them and the level reached; the next launch restores them
		stop();
		Harness.press(d, Harness.LSK);
		Harness.pick(d, 3);
		Harness.pick(d, 0);
		Harness.pick(d, 2);
		Harness.press(d, Harness.RSK);
		Harness.pick(d, 6);
		Dracula next = Harness.launchToMenu(Harness.closedPort());
		assertTrue(next.gs.hassave);
		assertEquals(2, next.gm.levels);
		assertEquals(false, next.gs.sound);
		assertEquals("ru", next.st.locale);
		assertEquals(d.gm.userid, next.gm.userid);

		// job 17: Continue lists the levels reached and plays the one picked
		assertEquals(0, next.gs.menui0);
		Harness.pick(next, 0);
		assertEquals(GameScreen.MM_CONTINUE, next.gs.menumode);
		Harness.press(next, '8');
		Harness.press(next, '5');
		Harness.waitMode(next, GameScreen.MD_SPLASH, 40000);
		Harness.waitMode(next, GameScreen.MD_GAME, 40000);
		assertEquals(2, next.gm.level);
		assertEquals(5, next.pl.plcount);
	}
}

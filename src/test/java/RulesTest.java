/*
 * Exercises game classes directly, with no emulator host: RMSGameScores ordering and name
 * filtering over hand-built records, Strings locale switching and lookup, MMath.Sqrt on edge
 * values, and Level.symAt across its two maps. The name filter is a static field, so the test that
 * sets it puts it back to null for the tests that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;

import org.junit.Test;

/** The rules the jobs rest on, checked on the game's own classes without the host. */
public class RulesTest {
	/**
	 * Builds a record in the layout the assertions expect RMSGameScores to read: a four-byte
	 * score, then the name as a length-prefixed UTF string.
	 */
	static byte[] record(int score, String name) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(score);
		d.writeUTF(name);
		return b.toByteArray();
	}

	@Test
	public void hiScoresSortBestFirstAndFilterByName() throws Exception {
		RMSGameScores s = new RMSGameScores();
		assertEquals(RecordComparator.PRECEDES, s.compare(record(500, "A"), record(90, "B")));
		assertEquals(RecordComparator.FOLLOWS, s.compare(record(90, "A"), record(500, "B")));
		// Equal scores compare equivalent whatever the names, so the order rests on the score
		// alone.
		assertEquals(RecordComparator.EQUIVALENT, s.compare(record(90, "A"), record(90, "B")));
		// an unreadable record counts as score 0
		assertEquals(RecordComparator.PRECEDES, s.compare(record(1, "A"), new byte[0]));
		// With no filter set, no record matches, not even one with a name.
		RMSGameScores.playerNameFilter = null;
		assertTrue(!s.matches(record(1, "ANNA")));
		RMSGameScores.playerNameFilter = "ANNA";
		assertTrue(s.matches(record(1, "ANNA")));
		assertTrue(!s.matches(record(1, "BOB")));
		RMSGameScores.playerNameFilter = null;
	}

	@Test
	public void stringsTranslateOnlyInRussianAndMarkMissingOnes() {
		Strings st = new Strings();
		st.setLocale("en");
		assertEquals("Menu", st.get("Menu"));
		assertEquals(0, st.locint);
		st.setLocale("ru");
		assertEquals(1, st.locint);
		assertEquals("\u041c\u0435\u043d\u044e", st.get("Menu"));
		// the later "Options" entry wins
		assertEquals("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", st.get("Options"));
		assertEquals("###", st.get("No such text"));
		st.setLocale("de");
		assertEquals("en", st.locale);
		assertEquals(Strings.help[0].length, 12);
	}

	@Test
	public void sqrtIsTheIntegerRootAndZeroBelowOne() {
		assertEquals(0, MMath.Sqrt(0));
		assertEquals(0, MMath.Sqrt(-9));
		assertEquals(1, MMath.Sqrt(1));
		assertEquals(3, MMath.Sqrt(10));
		// 72*72*2 is 10368; 101 squared is 10201 and 102 squared is 10404, so the floor of the
		// root is 101.
		assertEquals(101, MMath.Sqrt(72 * 72 + 72 * 72));
		assertEquals(1000, MMath.Sqrt(1000000));
		assertEquals(2, MMath.Sqrt(8));                   // one below a square: no swing up to 3
		assertEquals(31622, MMath.Sqrt(1000000000));      // more than 16 steps
		// 46340 squared is 2147395600, the largest square that fits in an int; 46341 squared would
		// pass Integer.MAX_VALUE.
		assertEquals(46340, MMath.Sqrt(Integer.MAX_VALUE));
	}

	@Test
	public void symAtReadsBothScenesAndNothingBeyond() {
		Level lv = new Level();
		lv.map1w = 2; lv.map1h = 2;
		lv.map1 = new byte[][] {{1, 10}, {16, 20}};
		lv.map2dx = 2; lv.map2dy = -1; lv.map2w = 2; lv.map2h = 2;
		lv.map2 = new byte[][] {{24, 25}, {30, 31}};
		assertEquals(10, lv.symAt(16, 0));
		assertEquals(20, lv.symAt(31, 31));
		// x 32 is tile column 2, which is the second map's column 0 after map2dx; y -1 is row -1,
		// which less map2dy of -1 is that map's row 0, holding 24.
		assertEquals(24, lv.symAt(32, -1));           // the second scene lies one row higher
		assertEquals(31, lv.symAt(63, 15));
		assertEquals(-1, lv.symAt(-1, 0));            // left of the map, rounded down
		assertEquals(-1, lv.symAt(0, 32));
		assertEquals(-1, lv.symAt(64, 0));
	}
}

/*
 * Checks the score table. Entries go fastest first in three slots, a slower time is refused when
 * the table is full, and times show as minutes:seconds.hundredths. Saved tables are read back by a
 * new store. Each test opens its own store key, (1, 1) to (1, 3), so no two tests share entries.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public final class ScoreStoreTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void fasterTimesGoFirstAndAFullTableRefusesASlowerOne() {
		ScoreStore store = new ScoreStore();
		store.open(1, 1);
		store.insert(0, "AAA".getBytes(), 500);
		store.insert(0, "BBB".getBytes(), 300);
		store.insert(0, "CCC".getBytes(), 400);
		String[] table = { "BBB  00:03.00", "CCC  00:04.00", "AAA  00:05.00" };
		assertArrayEquals(table, store.formatEntries(0));
		// Slot 3 lies past the last of the three, which is why 600 is not inserted.
		assertEquals(3, store.findSlot(0, 600));
		store.insert(0, "DDD".getBytes(), 600);
		assertArrayEquals(table, store.formatEntries(0));
		store.insert(0, "EEE".getBytes(), 100);
		assertArrayEquals(new String[] { "EEE  00:01.00", "BBB  00:03.00", "CCC  00:04.00" }, store.formatEntries(0));
		// Table 1 was never written, so it holds three empty slots.
		assertArrayEquals(new String[3], store.formatEntries(1));
		store.close();
	}

	@Test
	public void timesArePaddedAndCapped() {
		ScoreStore store = new ScoreStore();
		store.open(1, 2);
		store.insert(0, "AAA".getBytes(), 6105);
		store.insert(0, "BBB".getBytes(), 61234);
		store.insert(0, "CCC".getBytes(), 20000000);
		// 6105 hundredths are 61.05 s, or 01:01.05, and 61234 are 10:12.34. 20000000 shows as
		// 16777000 hundredths, which is 2796 × 60 + 10 seconds.
		assertArrayEquals(new String[] { "AAA  01:01.05", "BBB  10:12.34", "CCC  2796:10.00" }, store.formatEntries(0));
		store.close();
	}

	@Test
	public void savedTimesAreReadBackByANewStore() {
		ScoreStore store = new ScoreStore();
		store.open(1, 3);
		store.insert(0, "AAA".getBytes(), 4321);
		// Table 3 holds a time at the largest value the display shows, so the saved form must
		// carry it intact.
		store.insert(3, "ZZZ".getBytes(), 16777000);
		store.save();
		store.close();
		ScoreStore again = new ScoreStore();
		again.open(1, 3);
		assertArrayEquals(store.formatEntries(0), again.formatEntries(0));
		assertArrayEquals(store.formatEntries(3), again.formatEntries(3));
		again.close();
	}
}

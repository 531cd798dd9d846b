/*
 * Checks fixed-point maths with 16 fraction bits, where ONE is 65536 and HALF_PI is π/2 in that
 * scale. Vector length must be exact, while sin and cos must land within a tolerance even for
 * angles past a turn or below zero. atan2 takes y first and must give the right angle in each
 * quadrant.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public final class TrigTableTest {

	private static final int ONE = 1 << 16;
	private static final int HALF_PI = 102944;

	@Test
	public void lengthOfAVector() {
		assertEquals(5 * ONE, TrigTable.length(3 * ONE, -4 * ONE));
		assertEquals(400 * ONE, TrigTable.length(0, 400 * ONE));
	}

	@Test
	public void sinAndCos() {
		// sin of π/6, a third of HALF_PI, is one half.
		assertEquals(ONE / 2, TrigTable.sin(HALF_PI / 3), 1500);
		assertEquals(-ONE, TrigTable.sin(-HALF_PI), 100);
		// a turn and a twelfth, and five twelfths of a turn
		assertEquals(ONE / 2, TrigTable.sin(HALF_PI * 13 / 3), 1500);
		assertEquals(ONE / 2, TrigTable.sin(HALF_PI * 5 / 3), 1500);
		assertEquals(-ONE, TrigTable.cos(2 * HALF_PI), 100);
	}

	@Test
	public void atan2InEachQuadrant() {
		assertEquals(HALF_PI / 2, TrigTable.atan2(ONE, ONE), 1100);
		assertEquals(HALF_PI * 3 / 2, TrigTable.atan2(ONE, -ONE), 1100);
		assertEquals(-HALF_PI * 3 / 2, TrigTable.atan2(-ONE, -ONE), 1100);
		assertEquals(-HALF_PI / 2, TrigTable.atan2(-ONE, ONE), 1100);
		// atan2 of y 2 and x 1 is about 1.107 radians, or 72558 in this scale.
		assertEquals(72558, TrigTable.atan2(2 * ONE, ONE), 1100);
		// On the axes the result is exact; a tiny positive x still gives exactly -HALF_PI.
		assertEquals(HALF_PI, TrigTable.atan2(ONE, 0));
		assertEquals(-HALF_PI, TrigTable.atan2(-ONE, 2));
	}
}

/*
 * Writes track files by hand in two formats, version byte 49, and 50 with twenty more bytes after
 * it. It checks that load reads the header, absolute points and byte-sized steps, and that it
 * keeps each point in kept form, value << 16 >> 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public final class TrackTest {

	@Test
	public void loadTakesStepsAbsolutePointsAndDropsPointsThatDoNotAdvance() throws IOException {
		for (int version = 49; version <= 50; version++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(version);
			if (version == 50) out.write(new byte[20]);
			out.writeInt(1);
			out.writeInt(2);
			out.writeInt(3);
			out.writeInt(4);
			// Five points follow: one absolute, one step, one absolute after the -1 marker, and
			// two steps.
			out.writeShort(5);
			out.writeInt(10);
			out.writeInt(20);
			// A step adds to the point before it: (10 + 5, 20 - 3) gives (15, 17).
			out.write(new byte[] { 5, -3 });
			out.writeByte(-1);
			out.writeInt(100);
			out.writeInt(7);
			// x does not grow: dropped, but the next step starts from it
			out.write(new byte[] { 0, 9, 4, 1 });
			Track track = new Track();
			track.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			// Only the first three header ints are checked.
			assertArrayEquals(new int[] { 1, 2, 3 }, new int[] { track.originX, track.originY, track.scale });
			// The step (0, 9) gives (100, 16), which is dropped; the step (4, 1) then gives (104,
			// 17).
			int[][] expected = { { 10, 20 }, { 15, 17 }, { 100, 7 }, { 104, 17 } };
			assertEquals(expected.length, track.pointCount);
			for (int i = 0; i < expected.length; i++)
				assertArrayEquals(new int[] { expected[i][0] << 16 >> 3, expected[i][1] << 16 >> 3 }, track.points[i]);
		}
	}
}

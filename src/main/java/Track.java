/*
 * Holds a terrain profile as a polyline whose x values strictly increase, loads it from a stream
 * and draws the part between the view bounds through a Renderer. Stored coordinates are the input
 * value shifted left 16 and then right 3, which is 8192 times the input. Drawing turns them back
 * with << 3 >> 16. load fills the points through addPoint, setView sets the x range drawn, and the
 * mark setters give the span and height used for the shadow line. load and both draw methods are
 * synchronized on the instance, so a reload cannot run in the middle of a draw.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Track {

	/**
	 * View bounds in stored units, compared directly with point x values.
	 */
	private int viewLeft = 0;
	private int viewRight = 0;
	/**
	 * Mark span and height, also compared against stored point coordinates.
	 */
	private int markLeft = 0;
	private int markRight = 0;
	private int markOffset = 0;
	public int originX;
	public int originY;
	public int scale;
	public int highlightIndex = 0;
	public int selectedIndex = 0;
	public int pointCount;
	public int[][] points = null;
	/**
	 * Shadow height smoothed across frames, so it persists between calls.
	 */
	private int smoothHeight = 0;

	public Track() {
		reset();
	}

	private void reset() {
		originX = 0;
		originY = 0;
		scale = 13107200;
		pointCount = 0;
	}

	public final void setView(int min, int max) {
		// Uses the same conversion as addPoint, so the bounds compare directly with points.
		viewLeft = min << 16 >> 3;
		viewRight = max << 16 >> 3;
	}

	public final void setMark(int left, int right) {
		// Halves its inputs, unlike setMarkAndOffset, which stores them as given.
		markLeft = left >> 1;
		markRight = right >> 1;
	}

	public final void setMarkAndOffset(int left, int right, int offset) {
		markLeft = left;
		markRight = right;
		markOffset = offset;
	}

	public final synchronized void drawRoute(Renderer gc, int eyeX, int eyeY) {
		int i = 0;
		int leftSegment = 0;
		int rightSegment = 0;
		// Skips the points at or left of viewLeft.
		for (i = 0; i < pointCount - 1 && points[i][0] <= viewLeft; i++) {
		}

		// Steps back one point so the segment crossing the left edge is still drawn.
		if (i > 0) i--;

		// direction from the point to (eyeX, eyeY + 50), divided by a quarter of its length
		int dx = eyeX - points[i][0];
		int dy = eyeY + 50 * 65536 - points[i][1];
		int distance = TrigTable.length(dx, dy);
		// The result is 4·dx/distance in 16.16, a vector of length 4 << 16 stored units, which is
		// 32 drawn units, pointing toward the eye point.
		int offsetX = (int) (((long) dx << 32) / (distance >> 1 >> 1) >> 16);
		int offsetY = (int) (((long) dy << 32) / (distance >> 1 >> 1) >> 16);
		for (; i < pointCount - 1; i++) {
			int prevOffsetX = offsetX;
			int prevOffsetY = offsetY;
			dx = eyeX - points[i + 1][0];
			dy = eyeY + 50 * 65536 - points[i + 1][1];
			distance = TrigTable.length(dx, dy);
			offsetX = (int) (((long) dx << 32) / (distance >> 1 >> 1) >> 16);
			offsetY = (int) (((long) dy << 32) / (distance >> 1 >> 1) >> 16);
			// Steeper segments are darker. A flat segment gives 170, a slope of 1 gives 70, and
			// slopes of 1.5 or more are clamped to 20.
			int green = 170 - Math.abs(((points[i][1] << 3 >> 16)
					- (points[i + 1][1] << 3 >> 16))
					* 100
					/ ((points[i][0] << 3 >> 16) - (points[i + 1][0] << 3 >> 16)));
			if (green < 20) green = 20;
			gc.setColor(0, green, 0);
			// Fills the face between the segment and its copy offset toward the eye, then fills
			// under the segment itself.
			gc.fillQuad(points[i][0] + prevOffsetX << 3 >> 16, points[i][1] + prevOffsetY << 3 >> 16,
					points[i + 1][0] + offsetX << 3 >> 16, points[i + 1][1] + offsetY
							<< 3 >> 16, points[i + 1][0] << 3 >> 16,
					points[i + 1][1] << 3 >> 16, points[i][0] << 3 >> 16,
					points[i][1] << 3 >> 16);
			gc.setColor(0, 170, 0);
			gc.fillBelow(points[i + 1][0] << 3 >> 16, points[i + 1][1] << 3 >> 16,
					points[i][0] << 3 >> 16, points[i][1] << 3 >> 16);
			gc.setColor(0, 170, 0);
			gc.drawLine(points[i][0] + prevOffsetX << 3 >> 16, points[i][1] + prevOffsetY << 3 >> 16,
					points[i + 1][0] + offsetX << 3 >> 16, points[i + 1][1] + offsetY
							<< 3 >> 16);
			gc.drawLine(points[i][0] << 3 >> 16, points[i][1] << 3 >> 16, points[i][0]
					+ prevOffsetX << 3 >> 16, points[i][1] + prevOffsetY << 3 >> 16);
			// Records, as i - 1, the segment where each mark first passes a point.
			if (i > 1) {
				if (points[i][0] > markLeft && leftSegment == 0) leftSegment = i - 1;
				if (points[i][0] > markRight && rightSegment == 0) rightSegment = i - 1;
			}
			if (highlightIndex == i) {
				gc.drawHighlight(points[highlightIndex][0] + prevOffsetX << 3 >> 16,
						points[highlightIndex][1] + prevOffsetY << 3 >> 16);
				gc.setColor(0, 170, 0);
			}
			if (selectedIndex == i) {
				gc.drawSelection(points[selectedIndex][0] + prevOffsetX << 3 >> 16,
						points[selectedIndex][1] + prevOffsetY << 3 >> 16);
				gc.setColor(0, 170, 0);
			}
			// Stops after the first point past viewRight, so the segment crossing the right edge
			// is drawn.
			if (points[i][0] > viewRight) break;
		}

		// Closes the face with an edge at the final point, using the offset computed last.
		gc.drawLine(points[pointCount - 1][0] << 3 >> 16,
				points[pointCount - 1][1] << 3 >> 16, points[pointCount - 1][0]
						+ offsetX << 3 >> 16, points[pointCount - 1][1] + offsetY << 3
						>> 16);
		// a mark past the last point checked lies on the last segment
		if (leftSegment == 0) leftSegment = pointCount - 2;
		if (rightSegment == 0) rightSegment = pointCount - 2;
		if (Settings.showShadow) {
			if (rightSegment > pointCount - 1) return;
			// Height of the mark above the mean of the span's end heights, floored at 0. It is
			// also capped at 327680 when the mark is not above both ends.
			int altitude = markOffset
					- (points[leftSegment][1] + points[rightSegment + 1][1] >> 1) >= 0 ? markOffset
					- (points[leftSegment][1] + points[rightSegment + 1][1] >> 1)
					: 0;
			if (markOffset <= points[leftSegment][1]
					|| markOffset <= points[rightSegment + 1][1]) altitude = altitude >= 327680 ? 327680
					: altitude;
			// Keeps 3/4 of the old value and adds 1/4 of the new one. Example: old 0 and altitude
			// 400000 give 100000.
			smoothHeight = (int) ((long) smoothHeight * 49152L >> 16)
					+ (int) ((long) altitude << 14 >> 16);
			if (smoothHeight > 557056) return;
			// Gray level is 25 per 1 << 16 of height. At the 557056 limit it is 212.
			int gray = (int) (1638400L * smoothHeight >> 16) >> 16;
			gc.setColor(gray, gray, gray);
			// Line through the left segment in 16.16: slope, then intercept, then y at markLeft.
			// The right segment is handled the same way.
			int leftDx = points[leftSegment][0] - points[leftSegment + 1][0];
			int leftSlope = (int) (((long) (points[leftSegment][1] - points[leftSegment + 1][1]) << 32)
					/ leftDx >> 16);
			int leftBase = points[leftSegment][1]
					- (int) ((long) points[leftSegment][0] * leftSlope >> 16);
			int leftY = (int) ((long) markLeft * leftSlope >> 16) + leftBase;
			int rightDx = points[rightSegment][0] - points[rightSegment + 1][0];
			int rightSlope = (int) (((long) (points[rightSegment][1] - points[rightSegment + 1][1]) << 32)
					/ rightDx >> 16);
			int rightBase = points[rightSegment][1]
					- (int) ((long) points[rightSegment][0] * rightSlope >> 16);
			int rightY = (int) ((long) markRight * rightSlope >> 16) + rightBase;
			// A span within one segment is one line. Otherwise the shadow is drawn as a partial
			// left piece, the whole inner segments and a partial right piece, each offset by 1 <<
			// 16 stored units, which is 8 drawn units.
			if (leftSegment == rightSegment) {
				gc.drawLine(markLeft << 3 >> 16, leftY + (1 << 16)
						<< 3 >> 16, markRight << 3 >> 16, rightY
						+ (1 << 16) << 3 >> 16);
				return;
			}
			gc.drawLine(markLeft << 3 >> 16, leftY + (1 << 16) << 3 >> 16,
					points[leftSegment + 1][0] << 3 >> 16, points[leftSegment + 1][1]
							+ (1 << 16) << 3 >> 16);
			for (int segment = leftSegment + 1; segment < rightSegment; segment++)
				gc.drawLine(points[segment][0] << 3 >> 16, points[segment][1]
						+ (1 << 16) << 3 >> 16, points[segment + 1][0] << 3 >> 16,
						points[segment + 1][1] + (1 << 16) << 3 >> 16);

			gc.drawLine(points[rightSegment][0] << 3 >> 16, points[rightSegment][1]
					+ (1 << 16) << 3 >> 16, markRight << 3 >> 16, rightY
					+ (1 << 16) << 3 >> 16);
		}
	}

	/**
	 * The same walk as drawRoute, but as a bare polyline with no face, no shadow and no slope
	 * shading.
	 */
	public final synchronized void drawRouteSimple(Renderer graphics) {
		int i = 0;
		for (i = 0; i < pointCount - 1 && points[i][0] <= viewLeft; i++) {
		}

		if (i > 0) i--;
		for (; i < pointCount - 1; i++) {
			graphics.drawLine(points[i][0] << 3 >> 16, points[i][1] << 3 >> 16,
					points[i + 1][0] << 3 >> 16, points[i + 1][1] << 3 >> 16);
			if (highlightIndex == i) {
				graphics.drawHighlight(points[highlightIndex][0] << 3 >> 16,
						points[highlightIndex][1] << 3 >> 16);
				graphics.setColor(0, 170, 0);
			}
			if (selectedIndex == i) {
				graphics.drawSelection(points[selectedIndex][0] << 3 >> 16,
						points[selectedIndex][1] << 3 >> 16);
				graphics.setColor(0, 170, 0);
			}
			if (points[i][0] > viewRight) break;
		}
	}

	private void addPoint(int x, int y) {
		int scaledY = y << 16 >> 3;
		int scaledX = x << 16 >> 3;
		// The array grows to 100 rows first, then by 30 rows each time: 100, 130, 160.
		if (points == null || points.length <= pointCount) {
			int capacity = 100;
			if (points != null) {
				if (100 >= points.length + 30) capacity = 100;
				else capacity = points.length + 30;
			}
			int grown[][] = new int[capacity][2];
			if (points != null) System.arraycopy(points, 0, grown, 0,
					points.length);
			points = grown;
		}
		// A point whose x does not exceed the previous x is dropped. This keeps the increasing
		// order that the view scans and the slope divisions rely on.
		if (pointCount == 0 || points[pointCount - 1][0] < scaledX) {
			points[pointCount][0] = scaledX;
			points[pointCount][1] = scaledY;
			pointCount++;
		}
	}

	public final synchronized void load(DataInputStream inputstream)
			throws IOException {
		reset();
		// A leading byte of 50 is followed by 20 bytes that are skipped. Any other value is just
		// consumed.
		int i = inputstream.readByte();
		if (i == 50) {
			byte bytes[] = new byte[20];
			inputstream.readFully(bytes);
		}
		selectedIndex = 0;
		highlightIndex = 0;
		originX = inputstream.readInt();
		originY = inputstream.readInt();
		scale = inputstream.readInt();
		// This int is read and discarded.
		inputstream.readInt();
		short n = inputstream.readShort();
		int startX = inputstream.readInt();
		int startY = inputstream.readInt();
		int prevX = startX;
		int prevY = startY;
		addPoint(prevX, prevY);
		// The start point counts as the first of n. Each later point is a signed byte pair of
		// deltas.
		for (int j = 1; j < n; j++) {
			int deltaX = 0;
			int deltaY = 0;
			// a -1 marker is followed by an absolute position
			if ((deltaX = inputstream.readByte()) == -1) {
				// Zeroing the running position makes the following ints absolute.
				prevY = 0;
				prevX = 0;
				deltaX = inputstream.readInt();
				deltaY = inputstream.readInt();
			} else deltaY = inputstream.readByte();
			prevX += deltaX;
			prevY += deltaY;
			addPoint(prevX, prevY);
		}

	}
}

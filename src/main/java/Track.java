import java.io.DataInputStream;
import java.io.IOException;

public final class Track {

	private int viewLeft = 0;
	private int viewRight = 0;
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
		viewLeft = min << 16 >> 3;
		viewRight = max << 16 >> 3;
	}

	public final void setMark(int left, int right) {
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
		int k = 0;
		int l = 0;
		for (i = 0; i < pointCount - 1 && points[i][0] <= viewLeft; i++) {
		}

		if (i > 0) i--;

		// direction from the point to (eyeX, eyeY + 50), divided by a quarter of its length
		int j9 = eyeX - points[i][0];
		int k9 = eyeY + 50 * 65536 - points[i][1];
		int l9 = TrigTable.length(j9, k9);
		int i8 = (int) (((long) j9 << 32) / (l9 >> 1 >> 1) >> 16);
		int i9 = (int) (((long) k9 << 32) / (l9 >> 1 >> 1) >> 16);
		for (; i < pointCount - 1; i++) {
			int j10 = i8;
			int k10 = i9;
			j9 = eyeX - points[i + 1][0];
			k9 = eyeY + 50 * 65536 - points[i + 1][1];
			l9 = TrigTable.length(j9, k9);
			i8 = (int) (((long) j9 << 32) / (l9 >> 1 >> 1) >> 16);
			i9 = (int) (((long) k9 << 32) / (l9 >> 1 >> 1) >> 16);
			int l10 = 170 - Math.abs(((points[i][1] << 3 >> 16)
					- (points[i + 1][1] << 3 >> 16))
					* 100
					/ ((points[i][0] << 3 >> 16) - (points[i + 1][0] << 3 >> 16)));
			if (l10 < 20) l10 = 20;
			gc.setColor(0, l10, 0);
			gc.fillQuad(points[i][0] + j10 << 3 >> 16, points[i][1] + k10 << 3 >> 16,
					points[i + 1][0] + i8 << 3 >> 16, points[i + 1][1] + i9
							<< 3 >> 16, points[i + 1][0] << 3 >> 16,
					points[i + 1][1] << 3 >> 16, points[i][0] << 3 >> 16,
					points[i][1] << 3 >> 16);
			gc.setColor(0, 170, 0);
			gc.fillBelow(points[i + 1][0] << 3 >> 16, points[i + 1][1] << 3 >> 16,
					points[i][0] << 3 >> 16, points[i][1] << 3 >> 16);
			gc.setColor(0, 170, 0);
			gc.drawLine(points[i][0] + j10 << 3 >> 16, points[i][1] + k10 << 3 >> 16,
					points[i + 1][0] + i8 << 3 >> 16, points[i + 1][1] + i9
							<< 3 >> 16);
			gc.drawLine(points[i][0] << 3 >> 16, points[i][1] << 3 >> 16, points[i][0]
					+ j10 << 3 >> 16, points[i][1] + k10 << 3 >> 16);
			if (i > 1) {
				if (points[i][0] > markLeft && k == 0) k = i - 1;
				if (points[i][0] > markRight && l == 0) l = i - 1;
			}
			if (highlightIndex == i) {
				gc.drawHighlight(points[highlightIndex][0] + j10 << 3 >> 16,
						points[highlightIndex][1] + k10 << 3 >> 16);
				gc.setColor(0, 170, 0);
			}
			if (selectedIndex == i) {
				gc.drawSelection(points[selectedIndex][0] + j10 << 3 >> 16,
						points[selectedIndex][1] + k10 << 3 >> 16);
				gc.setColor(0, 170, 0);
			}
			if (points[i][0] > viewRight) break;
		}

		gc.drawLine(points[pointCount - 1][0] << 3 >> 16,
				points[pointCount - 1][1] << 3 >> 16, points[pointCount - 1][0]
						+ i8 << 3 >> 16, points[pointCount - 1][1] + i9 << 3
						>> 16);
		// a mark past the last point checked lies on the last segment
		if (k == 0) k = pointCount - 2;
		if (l == 0) l = pointCount - 2;
		if (Settings.showShadow) {
			int j2 = l;
			int k2 = k;
			Renderer graphics = gc;
			Track track = this;
			if (j2 > track.pointCount - 1) return;
			int l2 = track.markOffset
					- (track.points[k2][1] + track.points[j2 + 1][1] >> 1) >= 0 ? track.markOffset
					- (track.points[k2][1] + track.points[j2 + 1][1] >> 1)
					: 0;
			if (track.markOffset <= track.points[k2][1]
					|| track.markOffset <= track.points[j2 + 1][1]) l2 = l2 >= 327680 ? 327680
					: l2;
			track.smoothHeight = (int) ((long) track.smoothHeight * 49152L >> 16)
					+ (int) ((long) l2 << 14 >> 16);
			if (track.smoothHeight > 557056) return;
			int i3 = (int) (1638400L * track.smoothHeight >> 16) >> 16;
			graphics.setColor(i3, i3, i3);
			int j3 = track.points[k2][0] - track.points[k2 + 1][0];
			int k3 = (int) (((long) (track.points[k2][1] - track.points[k2 + 1][1]) << 32)
					/ j3 >> 16);
			int l3 = track.points[k2][1]
					- (int) ((long) track.points[k2][0] * k3 >> 16);
			int i4 = (int) ((long) track.markLeft * k3 >> 16) + l3;
			int j4 = track.points[j2][0] - track.points[j2 + 1][0];
			int k4 = (int) (((long) (track.points[j2][1] - track.points[j2 + 1][1]) << 32)
					/ j4 >> 16);
			int l4 = track.points[j2][1]
					- (int) ((long) track.points[j2][0] * k4 >> 16);
			int i5 = (int) ((long) track.markRight * k4 >> 16) + l4;
			if (k2 == j2) {
				graphics.drawLine(track.markLeft << 3 >> 16, i4 + (1 << 16)
						<< 3 >> 16, track.markRight << 3 >> 16, i5
						+ (1 << 16) << 3 >> 16);
				return;
			}
			graphics.drawLine(track.markLeft << 3 >> 16, i4 + (1 << 16) << 3 >> 16,
					track.points[k2 + 1][0] << 3 >> 16, track.points[k2 + 1][1]
							+ (1 << 16) << 3 >> 16);
			for (int j5 = k2 + 1; j5 < j2; j5++)
				graphics.drawLine(track.points[j5][0] << 3 >> 16, track.points[j5][1]
						+ (1 << 16) << 3 >> 16, track.points[j5 + 1][0] << 3 >> 16,
						track.points[j5 + 1][1] + (1 << 16) << 3 >> 16);

			graphics.drawLine(track.points[j2][0] << 3 >> 16, track.points[j2][1]
					+ (1 << 16) << 3 >> 16, track.markRight << 3 >> 16, i5
					+ (1 << 16) << 3 >> 16);
		}
	}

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
		int j = y << 16 >> 3;
		int k = x << 16 >> 3;
		Track track = this;
		if (track.points == null || track.points.length <= track.pointCount) {
			int i1 = 100;
			if (track.points != null) {
				if (100 >= track.points.length + 30) i1 = 100;
				else i1 = track.points.length + 30;
			}
			int ai[][] = new int[i1][2];
			if (track.points != null) System.arraycopy(track.points, 0, ai, 0,
					track.points.length);
			track.points = ai;
		}
		if (track.pointCount == 0 || track.points[track.pointCount - 1][0] < k) {
			track.points[track.pointCount][0] = k;
			track.points[track.pointCount][1] = j;
			track.pointCount++;
		}
	}

	public final synchronized void load(DataInputStream inputstream)
			throws IOException {
		reset();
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
		inputstream.readInt();
		short n = inputstream.readShort();
		int startX = inputstream.readInt();
		int startY = inputstream.readInt();
		int prevX = startX;
		int prevY = startY;
		addPoint(prevX, prevY);
		for (int j = 1; j < n; j++) {
			int deltaX = 0;
			int deltaY = 0;
			// a -1 marker is followed by an absolute position
			if ((deltaX = inputstream.readByte()) == -1) {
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

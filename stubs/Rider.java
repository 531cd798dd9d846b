// Stand-in for the riding engine (a bike's physics), which is not in this program:
// it only slides a rider along the track's ground, forward while RIGHT is held and back while LEFT is held.
public final class Rider {

	// in Track's kept form
	public int x;
	public int y;
	private Track track;

	public Rider(Track track) {
		this.track = track;
		x = track.points[0][0];
		move(0);
	}

	public final void move(int step) {
		int[][] points = track.points;
		x = Math.max(points[0][0], x + (step << 13));
		int i = 0;
		while (i < track.pointCount - 2 && points[i + 1][0] <= x) i++;
		y = points[i][1] + (int) ((long) (points[i + 1][1] - points[i][1]) * (x - points[i][0]) / (points[i + 1][0] - points[i][0]));
	}

	public final boolean finished() {
		return x > track.points[track.pointCount - 1][0];
	}
}

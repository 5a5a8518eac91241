/**
 * Holds the inclusive start and end character indices of one wrapped line.
 */
class LineRange {
	public int start;
	public int end;

	LineRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
}

package fenlevia.gui.datamodels;

import java.awt.Point;
import java.util.List;

import fenlevia.gui.graphicelements.GraphicalConnectionSegment;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;

/**
 * The class AxisParallelLine represents a horizontal or vertical line.
 */
public class AxisParallelLine {

	/** The start. */
	private Point start;

	/** The end. */
	private Point end;

	/** True, if this is a horizontal line. */
	private boolean isHorizontal;

	/**
	 * contains the plus or minus prefix which indicates the direction of the
	 * line.
	 * 
	 * range: {-1, 1}
	 */
	private int directionPrefix;
	
	/** Contains the length of this line */
	private int length;

	/**
	 * Instantiates a new axis parallel line.
	 * 
	 * @param start
	 * 		  The start
	 * @param end
	 * 		  The end
	 */
	public AxisParallelLine(Point start, Point end) {
		// A zero-length line has no axis and would pass both the vertical and the horizontal test,
		// so it is rejected first.
		if (start.equals(end)) {
			throw new IllegalArgumentException(
					"The start and the end of the line must not be the same!");
		}
		this.start = start;
		this.end = end;

		// calculate the prefix for the line's direction
		if (start.x == end.x) {
			// Vertical when x matches. A diagonal line fails both tests and reaches the final
			// exception.
			this.isHorizontal = false;
			if (start.y < end.y) {
				this.directionPrefix = 1;
			} else {
				this.directionPrefix = -1;
			}

			// calculate the length
			this.length = (end.y - start.y) * this.directionPrefix;
		} else if (start.y == end.y) {
			this.isHorizontal = true;
			if (start.x < end.x) {
				this.directionPrefix = 1;
			} else {
				this.directionPrefix = -1;
			}

			// calculate the length
			this.length = (end.x - start.x) * this.directionPrefix;
		} else {
			throw new IllegalArgumentException(
					"The line must be either horizontal or vertical.");
		}
	}

	/**
	 * Instantiates a new axis parallel line.
	 * 
	 * @param start
	 * 		  The start
	 * @param length
	 * 		  The length
	 * @param isHorizontal
	 * 		  the is horizontal. True, if the line is horizontal
	 * @param directionPrefix
	 * 		  The direction prefix.range: {-1, 1}
	 */
	public AxisParallelLine(Point start, int length, boolean isHorizontal, int directionPrefix) {
		if (start == end) {
			throw new IllegalArgumentException(
					"The start and the end of the line must not be the same!");
		}
		this.start = start;
		this.length = length;
		this.isHorizontal = isHorizontal;

		this.directionPrefix = directionPrefix;

		// The end is derived from start, so callers must pass length > 0 and a prefix of -1 or 1.
		// Otherwise end is not at the given distance or direction. For example, start (10,20),
		// length 30, horizontal, prefix -1 gives end (-20,20).
		if (isHorizontal) {
			this.end = new Point(start.x + directionPrefix * length, start.y);
		} else {
			this.end = new Point(start.x, start.y + directionPrefix * length);
		}
	}

	/**
	 * checks, if this line is horizontal.
	 * 
	 * @return true, if is horizontal.
	 * the is horizontal
	 */
	public boolean isHorizontal() {
		return isHorizontal;
	}

	/**
	 * gets the start of this line.
	 * 
	 * @return the start
	 */
	public Point getStart() {
		return start;
	}

	/**
	 * removes the plus or minus prefix, which indicated the line's direction.
	 * If necessary, the start- and the endpoint will be swapped. (The length
	 * will not be changed.)
	 * 
	 * The directionPrefix will be 1 (positive prefix) afterwards. If it is -1
	 * (negative prefix) the start and the end of the axisParallelLine will be swapped.
	 */
	public void convertToPositiveDirectionPrefix() {
		// Swapping keeps the same covered points and the same length. Afterwards start is always
		// the top or left end.
		if (this.directionPrefix == -1) {
			Point temp = this.start;
			this.start = this.end;
			this.end = temp;
			this.directionPrefix = 1;
		}
	}

	/**
	 * Gets the end of this line.
	 * 
	 * @return the end
	 */
	public Point getEnd() {
		return end;
	}

	/**
	 * gets the plus or minus prefix of this line. 
	 * The plus prefix means that the line
	 * grows to the right- or down side of the JFrame. 
	 * The minus prefix means that the line grows to the left- or up side.
	 * 
	 * range: {-1, 1}.
	 * 
	 * @return the direction prefix
	 */
	public int getDirectionPrefix() {
		return directionPrefix;
	}

	/**
	 * gets the length of this line in pixels.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * sets the length of this line. 
	 * This method changes the end of the axisParallelLine.
	 * 
	 * @param length
	 * 		  The new length. It must be greater than 0.
	 * @throws IllegalArgumentException
	 * 		   the length must be greater than 0
	 */
	public void setLength(int length) throws IllegalArgumentException {

		// Start stays fixed and only end moves. Rejecting 0 keeps start and end apart, as the
		// first constructor requires.
		if (length <= 0) {
			throw new IllegalArgumentException(
					"the length must be greater than 0");
		}

		this.length = length;
		if (isHorizontal) {
			this.end = new Point(this.start.x + length * directionPrefix,
					this.start.y);
		} else {
			this.end = new Point(this.start.x, this.start.y + length
					* directionPrefix);
		}
	}

	/**
	 * shortens this line to avoid collisions with 
	 * logic devices and logic connections.
	 * 
	 * This line cannot intersect any gate or input pin. But it can touch the most of them.
	 * 
	 * @param possiblyCollidingDevices
	 * 		  the possibly colliding logic devices
	 * @param possiblyCollidingSegments
	 * 		  the possibly colliding segments
	 * @param targetConnection
	 *        The connection between the begin and end of this axisParallelLine.
	 * @throws IllegalArgumentException
	 * 		   the length must be greater than 0
	 */
	public void shortenLineToAvoidCollisions(
			List<GraphicalLogicDevice> possiblyCollidingDevices,
			List<GraphicalConnectionSegment> possiblyCollidingSegments,
			GraphicalLogicDeviceConnection targetConnection) throws IllegalArgumentException {

		// check for collisions with logic devices
		if (possiblyCollidingDevices != null) {
			// targetConnection is dereferenced for every device, so it must not be null when
			// either list is given.
			AxisParallelLine intersection;
			
			for (GraphicalLogicDevice dev : possiblyCollidingDevices) {
				intersection = null;
				
				// if this connection comes from or goes to the device, intersect the reduced gate:
				if(targetConnection.getConnectionBegin() == dev) {
					intersection = dev.getIntersectionWithOutputLine(this);
				} else if(targetConnection.getConnectionEnd() == dev) {
					intersection = dev.getIntersectionWithInputLine(this);
				} else {
					intersection = dev.getIntersectionWithLine(this);
				}
								
				// The line is cut to end one pixel before the obstacle. For prefix 1 with
				// start.x=100 and an intersection from x=150, the length is 49 and end.x is 149.
				// For prefix -1 with start.x=100 and an intersection ending at x=60, the length is
				// 39 and end.x is 61. If the obstacle begins right next to start, the length is 0
				// or less and setLength throws. Each later check sees the already shortened line.
				if (intersection != null) {
					
					if(isHorizontal) {
						if(directionPrefix > 0) {
							setLength(intersection.getStart().x - 1 - start.x);
						} else {
							setLength(start.x - intersection.getEnd().x - 1);
						}
					} else {
						if(directionPrefix > 0) {
							setLength(intersection.getStart().y - 1 - start.y);
						} else {
							setLength(start.y - intersection.getEnd().y - 1);
						}
					}
				}
			}
		}

		// check for collisions with connection segments
		if (possiblyCollidingSegments != null) {
			AxisParallelLine intersection;
			
			for (GraphicalConnectionSegment seg : possiblyCollidingSegments) {
				// Segments of connections leaving the same device as targetConnection are skipped,
				// because they share its output.
				if (seg.getConnection().getConnectionBegin() != targetConnection.getConnectionBegin()) {
					
					intersection = seg.getIntersectionWithLine(this);
					
					if (intersection != null) {
						if(isHorizontal) {
							if(directionPrefix > 0) {
								setLength(intersection.getStart().x - 1 - start.x);
							} else {
								setLength(start.x - intersection.getEnd().x - 1);
							}
						} else {
							if(directionPrefix > 0) {
								setLength(intersection.getStart().y - 1 - start.y);
							} else {
								setLength(start.y - intersection.getEnd().y - 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * gets the surrounding rectangle of this line.
	 * 
	 * @return the surrounding rectangle
	 */
	public Rectangle getSurroundingRectangle() {
		// Min and max make the rectangle independent of direction. For example, (30,5)->(10,5)
		// gives borders 10,5,30,5, with width 20 and height 0.
		return new Rectangle(
				Math.min(this.start.x, this.end.x), 
				Math.min(this.start.y, this.end.y), 
				Math.max(this.start.x, this.end.x),
				Math.max(this.start.y, this.end.y));
	}

	@Override
	public String toString() {
		return new StringBuilder("Line[(").append(this.start.x).append("|")
				.append(this.start.y).append(")->(").append(this.end.x)
				.append("|").append(this.end.y).append(")]").toString();
	}

	/**
	 * Only start and end are compared, so direction matters: (0,0)->(5,0) does not equal
	 * (5,0)->(0,0).
	 */
	@Override
	public boolean equals(Object o) {
		AxisParallelLine oLine = null;
		if (o instanceof AxisParallelLine) {
			oLine = (AxisParallelLine) o;

			if (oLine.getStart().equals(this.getStart())
					&& oLine.getEnd().equals(this.getEnd())) {
				return true;
			}
			return false;

		}
		return false;
	}
}

package fenlevia.gui.graphicelements;

import java.awt.Point;

import fenlevia.gui.datamodels.AxisParallelLine;
import fenlevia.gui.datamodels.Rectangle;

/**
 * The class GraphicalConnectionSegment represents a segment
 * or part of a GraphicalLogicDeviceConnection.
 * 
 * It holds a reference of it's GraphicalLogicDeviceConnection.
 *
 */
public class GraphicalConnectionSegment extends AxisParallelLine {

	/** The connection of the graphical logic devices. */
	private GraphicalLogicDeviceConnection connection;

	/** The reserving rectangle, computed on first use. */
	private Rectangle reservingRectangle;

	/**
	 * Instantiates a new graphical connection segment.
	 * 
	 * @param start
	 *            The start point
	 * @param end
	 *            The end point
	 * @param connection
	 *            The Graphical connection that this segment represents
	 */
	public GraphicalConnectionSegment(Point start, Point end,
			GraphicalLogicDeviceConnection connection) {

		// The super constructor throws for equal or diagonal end points.
		super(start, end);

		this.connection = connection;
	}

	/**
	 * gets the graphical connection.
	 * 
	 * @return the connection
	 */
	public GraphicalLogicDeviceConnection getConnection() {
		return connection;
	}

	/**
	 * gets the reserving rectangle of this connection segment.
	 * It is just used to check for collisions or other
	 * connections. Using this rectangle instead of the connection's
	 * path line removes many visual distortions. 
	 * If this line is horizontal this rectangle will spread 7 pixels
	 * above and 7 pixels beneath this line. Vertical lines
	 * will spread 7 pixels left and 7 pixels right.
	 * 
	 * @return the reserving rectangle
	 */
	public Rectangle getReservingRectangle() {
		// Computed once and cached. Later changes to start or end through setLength,
		// convertToPositiveDirectionPrefix or shortenLineToAvoidCollisions do not update it.
		if (reservingRectangle == null) {
			int leftBorder = 0;
			int rightBorder = 0;
			int topBorder = 0;
			int bottomBorder = 0;
			// With prefix 1, start is the top or left end. For example, (10,20)->(50,20) with
			// padding P gives left 10-P, right 50+P, top 20-P and bottom 20+P.
			if(this.getDirectionPrefix() > 0) {
				topBorder = getStart().y - GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				bottomBorder = getEnd().y + GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				leftBorder = getStart().x - GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				rightBorder = getEnd().x + GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
			} else {
				topBorder = getEnd().y - GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				bottomBorder = getStart().y + GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				leftBorder = getEnd().x - GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
				rightBorder = getStart().x + GraphicalLogicDeviceConnection.CONNECTION_CONNECTION_PADDING;
			}		
			reservingRectangle = new Rectangle(leftBorder, topBorder, rightBorder, bottomBorder);
		}
		return reservingRectangle;
	}
	
	
	/**
	 * Gets the segment's intersection with the given line.
	 * 
	 *
	 * @param line The line to test for an intersection.
	 * @return The intersection line or null if there is no intersection.
	 */
	public AxisParallelLine getIntersectionWithLine(AxisParallelLine line) {
		Rectangle r = getReservingRectangle();
		
		// Only parallel lines can intersect. A perpendicular crossing returns null.
		if(line.isHorizontal()) {
			if(!isHorizontal()) {
				return null;
			} else if(r.getBottomBorder() > line.getStart().y
					&& r.getTopBorder() < line.getStart().y) {
				
				// The comparisons are strict, so a line lying exactly on a border does not
				// intersect. The result is clipped to the rectangle and always runs from the lower
				// to the higher coordinate. This is why callers use getStart for prefix 1 and
				// getEnd for prefix -1.
				if(line.getDirectionPrefix() > 0) {
					if(line.getStart().x < r.getRightBorder()
							&& line.getEnd().x > r.getLeftBorder()) {
						
						return new AxisParallelLine(
								new Point(Math.max(line.getStart().x, r.getLeftBorder()), line.getStart().y), 
								new Point(Math.min(line.getEnd().x, r.getRightBorder()), line.getStart().y)
								);
					}
					
				} else if(line.getEnd().x < r.getRightBorder()
						&& line.getStart().x > r.getLeftBorder()) {
					
					return new AxisParallelLine(
							new Point(Math.max(line.getEnd().x, r.getLeftBorder()), line.getStart().y), 
							new Point(Math.min(line.getStart().x, r.getRightBorder()), line.getStart().y)
							);
				}
			}
			
		} else {
			
			if(isHorizontal()) {
				return null;
			} else if(r.getRightBorder() > line.getStart().x
					&& r.getLeftBorder() < line.getStart().x) {
				if(line.getDirectionPrefix() > 0) {
					if(line.getStart().y < r.getBottomBorder()
							&& line.getEnd().y > r.getTopBorder()) {
						
						return new AxisParallelLine(
								new Point(line.getStart().x, Math.max(line.getStart().y, r.getTopBorder())), 
								new Point(line.getStart().x, Math.min(line.getEnd().y, r.getBottomBorder()))
								);
					}
					
				} else if(line.getEnd().y < r.getBottomBorder()
						&& line.getStart().y > r.getTopBorder()) {
					
					return new AxisParallelLine(
							new Point(line.getStart().x, Math.max(line.getEnd().y, r.getTopBorder())), 
							new Point(line.getStart().x, Math.min(line.getStart().y, r.getBottomBorder()))
							);
				}	
			}
		}
		return null;
	}
	
	/**
	 * checks, if this connection segment is located at the given point.
	 *  Usually when the user clicks on or into this rectangle.
	 * 
	 * @param p
	 *            The point to test
	 * @return true, if is located at
	 */
	public boolean isLocatedAt(Point p) {
		// Strict comparisons treat points exactly on the border as outside.
		Rectangle r = this.getReservingRectangle();
		if(r.getLeftBorder() < p.x && r.getRightBorder() > p.x
				&& r.getTopBorder() < p.y && r.getBottomBorder() > p.y) {
			return true;
		} else {
			return false;
		}
	}	
}

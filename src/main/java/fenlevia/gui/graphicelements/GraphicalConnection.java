package fenlevia.gui.graphicelements;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The Class GraphicalConnection represents an abstract connection
 * between two GraphicalLogicDevice objects.
 */
public abstract class GraphicalConnection implements GraphicalLogicElement {
	
	/** The width of the connection's path in pixels. */
	public static final int CONNECTION_WIDTH = 3;
	
	/**
	 * paints this connection.
	 * 
	 * @param g
	 *            The graphics object to paint on
	 * @param paintTruthValue
	 *            True, if the truth value should be painted
	 */
	public abstract void paint(Graphics2D g, boolean paintTruthValue);
	
	/**
	 * checks, if this connection is located at the given point.
	 *  Usually when the user clicks on or into this connection.
	 * 
	 * @param p
	 *            The point to test
	 * @return true, if is located at
	 */
	public abstract boolean isLocatedAt(Point p);
	
	/**
	 * gets the source (begin) of the Connection.
	 * 
	 * @return The source(begin) of the Connection
	 */
	public abstract GraphicalLogicDevice getConnectionBegin();
}

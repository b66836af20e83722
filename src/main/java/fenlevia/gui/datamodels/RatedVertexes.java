package fenlevia.gui.datamodels;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** This class manages the vertexes of a connection and a number
 * of used overflows. Every overflow means that the output of the source
 * device will be connected to this overflow instead of going directly
 * to its endpoint. This way there can be an overflow on the right side
 * of a gate with a much longer connection between the gate and the overflow
 * than between the gate and its real connection endpoint. This feature
 * is used when a gate and another gate has a connection but the endpoint
 * disturbs a gate or another connection and there aren't enough free
 * slots to put the gate to another row or something like that.
 * 
 *
 */
public class RatedVertexes {
	
	/** The max overflow count. If there can be a connection shortcut,
	 * but all overflow slots have been used, the connection will not
	 * have a shortcut.
	 */
	public static final int MAX_OVERFLOW_COUNT = 5;
	
	/** The max length per overflow.  The maximum length
	 * of each overflow has a maximum.
	 */
	public static final int MAX_LENGTH_PER_OVERFLOW = 50;
	
	/** Contains the vertexes of a graphical connection.
	 *  It is not allowed to change this field's value concurrently with
	 *  the usedOverflows field.
	 */
	private List<Point> vertexes;

	/** How many overflows have been used. It is not allowed
	 * to change this field's value concurrently with the vertexes field. */
	private int usedOverflows;

	/**
	 * Instantiates a new rated vertexes.
	 * There are no vertexes yet and no overflows used.
	 */
	public RatedVertexes() {
		this.usedOverflows = 0;
		this.vertexes = new ArrayList<>();
	}

	/**
	 * Instantiates a new rated vertexes.
	 * No vertexes yet, but some used overflows
	 * 
	 * @param usedOverflows the used overflows
	 */
	public RatedVertexes(int usedOverflows) {
		// Only increaseUsedOverflows compares the count with MAX_OVERFLOW_COUNT.
		this.usedOverflows = usedOverflows;
		this.vertexes = new ArrayList<>();
	}

	/**
	 * Instantiates a new rated vertexes.
	 * 
	 * @param vertexes the vertexes
	 * @param usedOverflows the used overflows
	 */
	public RatedVertexes(List<Point> vertexes, int usedOverflows) {
		this.usedOverflows = usedOverflows;
		// The list is kept by reference, so add, addAll and addToFront also change the caller's
		// list.
		this.vertexes = vertexes;
	}

	/**
	 * Gets the vertexes of the graphical connection.
	 * 
	 * @return the vertexes
	 */
	public List<Point> getVertexes() {
		return vertexes;
	}

	/**
	 * Gets the number of used overflows.
	 * Every overflow means that the output of the source
	 * device will be connected to this overflow instead of going directly
	 * to its endpoint. This way there can be an overflow on the right side
	 * of a gate with a much longer connection between the gate and the overflow
	 * than between the gate and its real connection endpoint. This feature
	 * is used when a gate and another gate has a connection but the endpoint
	 * disturbs a gate or another connection and there aren't enough free
	 * slots to put the gate to another row or something like that.
	 * 
	 * @return the used overflows
	 */
	public int getUsedOverflows() {
		return usedOverflows;
	}
	
	/** Increases the used overflows field and checks, if there are more than
	 * 5 used overflows (the max count).
	 * @param furtherUsedOverflows The number of  further used overflows.
	 * @throws IllegalArgumentException If there are more than 5 overflows (the max).
	 */
	public void increaseUsedOverflows(int furtherUsedOverflows) throws IllegalArgumentException {
		// The count is added first and rolled back before throwing, so a rejected call leaves it
		// unchanged. For example, 4 used plus 2 gives 6 > 5, which reverts to 4 and throws.
		// Reaching exactly 5 is allowed.
		this.usedOverflows += furtherUsedOverflows;
		
		if(usedOverflows > MAX_OVERFLOW_COUNT) {
			this.usedOverflows -= furtherUsedOverflows;
			throw new IllegalArgumentException("Only " + MAX_OVERFLOW_COUNT + " overflows are allowed.");
		}
	}

	/**
	 * Adds the given point to the vertexes.
	 * 
	 * @param p the point to add
	 */
	public void add(Point p) {
		vertexes.add(p);
	}

	/**
	 * Adds the given points to the vertexes.
	 * 
	 * @param coll the collection of points
	 */
	public void addAll(Collection<? extends Point> coll) {
		vertexes.addAll(coll);
	}
	
	/**
	 * adds a new first vertex.
	 * 
	 * @param p the point to add
	 */
	public void addToFront(Point p) {
		// Inserting at index 0 shifts every existing vertex one position back.
		vertexes.add(0, p);
	}

	/**
	 * size of the vertexes' list.
	 * 
	 * @return the number of vertexes in this RatedVertexes object
	 */
	public int size() {
		return getVertexes().size();
	}
}

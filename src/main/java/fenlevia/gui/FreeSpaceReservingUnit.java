package fenlevia.gui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import fenlevia.gui.graphicelements.GraphicalConnectionSegment;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;

/**
 * This class represents a square-shaped area of the LogicCircuitPanel.
 * It provides a List of all Elements in this area.
 */
public class FreeSpaceReservingUnit {

	/**
	 * Units are 100 by 100 in unscaled coordinates. Example: a unit with corner (200, 100) has its
	 * opposite corner at (300, 200).
	 */
	public static final int UNIT_WIDTH = 100;
	public static final int UNIT_HEIGHT = 100;
	
	private final int xLocation;
	private final int yLocation;
	/**
	 * ArrayList allows duplicates. add does not check for them, and remove deletes only the first
	 * matching occurrence.
	 */
	private List<GraphicalConnectionSegment> containingConnectionSegments = new ArrayList<GraphicalConnectionSegment>();
	private List<GraphicalLogicDevice> containingDevices = new ArrayList<GraphicalLogicDevice>();
	
	/**
	 * Constructor
	 * @param xLocation the upper left corner of this reservation unit defined via x coordinate
	 * @param yLocation the upper left corner of this reservation unit defined via y coordinate
	 */
	public FreeSpaceReservingUnit(int xLocation, int yLocation) {
		this.xLocation = xLocation;
		this.yLocation = yLocation;
	}
	
	/**
	 * This method will provide a List of all {@link GraphicalConnectionSegment}s that currently intersect with this reserving
	 * unit.
	 * @return a List of all GraphicalConnectionSegment that have segments in this unit.
	 */
	public List<GraphicalConnectionSegment> getContainingConnectionSegments() {
		// Returns the list itself, so callers see and can alter this unit's contents directly.
		return containingConnectionSegments;
	}
	
	/**
	 * Adds a connection segment to this units list of known segments that intersect with this unit.
	 * @param containingConnectionSegment the connection segment which is now part of this unit.
	 */
	public void addContainingConnectionSegment(GraphicalConnectionSegment containingConnectionSegment) {
		getContainingConnectionSegments().add(containingConnectionSegment);
	}
	
	/**
	 * Removes the given {@link GraphicalConnectionSegment} from this units list of containing segments.
	 * @param containingConnectionSegment the segmenet which needs to be removed from this units list of segments.
	 */
	public void removeContainingConnectionSegment(GraphicalConnectionSegment containingConnectionSegment) {
		getContainingConnectionSegments().remove(containingConnectionSegment);
	}
	
	/**
	 * This method will provide a List of all {@link GraphicalLogicDevice}s that currently intersect with this reserving
	 * unit.
	 * @return a List of all GraphicalLogicDevice that have a part in this unit.
	 */
	public List<GraphicalLogicDevice> getContainingDevices() {
		return containingDevices;
	}
	
	/**
	 * Adds a device to this units list of known devices that intersect with this unit.
	 * @param containingDevices the device which is now part of this unit.
	 */
	public void addContainingDevice(GraphicalLogicDevice containingDevices) {
		// Adding the same device twice stores it twice. One remove then leaves it listed once.
		getContainingDevices().add(containingDevices);
	}
	
	/**
	 * Removes the given {@link GraphicalLogicDevice} from this units list of containing devices.
	 * @param containingDevices the device which needs to be removed from this units list of devices.
	 */
	public void removeContainingDevice(GraphicalLogicDevice containingDevices) {
		getContainingDevices().remove(containingDevices);
	}
	
	/**
	 * This method will provide the location of this reserving unit via a {@link Dimension} object. 
	 * <br>
	 * It does not do any scaling and will just return the top left corner of the unit. 
	 * @return a Dimension providing the location of the unit in unscaled view.
	 */
	public Dimension getLocation() {
		// Dimension is used as a point here: width holds x and height holds y. A new object is
		// made on every call, so changing it does not move the unit.
		return new Dimension(xLocation, yLocation);
	}
	
	/**
	 * Will remove all devices and connection segments from this unit leaving a clean clean created one.
	 */
	public void clear(){
		// Only the contents are emptied. The location stays fixed for the life of the unit.
		containingConnectionSegments.clear();
		containingDevices.clear();
	}
}

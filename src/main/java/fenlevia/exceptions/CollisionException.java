package fenlevia.exceptions;

import java.util.List;

import fenlevia.gui.datamodels.Rectangle;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;

/**
 * Exception will be thrown to indicate that a collision occurred.
 */
public class CollisionException extends IllegalArgumentException {
	/**
	 * As a subclass of IllegalArgumentException, this is unchecked and is caught by handlers for
	 * IllegalArgumentException.
	 */
	private final List<GraphicalLogicDevice> collidedDevices;
	private final List<GraphicalLogicDeviceConnection> collidedConnections;
	private final Rectangle collisionZone;

	private static final long serialVersionUID = -5939203023072698063L;

	/**
	 * Instantiates exception.
	 * 
	 * @param msg the message indicating the collision.
	 * @param collidedConnections the connections that collided.
	 * @param collidedDevices the Devices that collided.
	 * @param collisionZone the collision zone in which the collided elements collided.
	 */
	public CollisionException(String msg, List<GraphicalLogicDeviceConnection> collidedConnections, List<GraphicalLogicDevice> collidedDevices, Rectangle collisionZone) {
		super(msg);
		// The lists are stored as passed, and the getters return these same references.
		this.collidedConnections = collidedConnections;
		this.collidedDevices = collidedDevices;
		this.collisionZone = collisionZone;
		
		//start debug messages
		for(GraphicalLogicDevice d : collidedDevices) {
			// Each collided device is printed to standard output on every construction.
			// collidedDevices must not be null here.
			System.out.println(d.toString());
		}
		//end debug messages
	}
	
	/**
	 * Returns the devices that collided with the connection (i.e. which it tried to hop)
	 * 
	 * @return the collided devices.
	 */
	public List<GraphicalLogicDevice> getCollidedGates() {
		// Returns the collided devices list under the getter name used by callers.
		return collidedDevices;
	}
	
	/**
	 * Returns all connection that are on a collision course.
	 * 
	 * @return the connections that are on collision course.
	 */
	public List<GraphicalLogicDeviceConnection> getCollidedConnections() {
		return collidedConnections;
	}
	
	/**
	 * Returns the zone in which collided.
	 * 
	 * @return the collision zone.
	 */
	public Rectangle getCollisionZone(){
		return collisionZone;
	}
}

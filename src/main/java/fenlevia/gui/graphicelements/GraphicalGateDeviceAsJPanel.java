package fenlevia.gui.graphicelements;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.logging.Logger;

import javax.swing.JComponent;

import fenlevia.data.GateType;

/**
 *
 * The Class GraphicalGateDeviceAsJPanel represents a logic gate
 * that is not added to  the canvas's graphical logic elements.
 * It is used to show the logic elements in the gate bar.
 * 
 */
public class GraphicalGateDeviceAsJPanel extends JComponent {
	
	private static final long serialVersionUID = 9064501511436294943L;
	
	/** The device. */
	private final GraphicalGateDevice device;
	
	/** The dimension. */
	private final Dimension dimension;
	
	/**
	 * Instantiates a new graphical gate device as J panel.
	 * 
	 * @param type the gate's type
	 * @param log the logger channel
	 */
	public GraphicalGateDeviceAsJPanel(GateType type, Logger log) {		
		this.device = new GraphicalGateDevice(type, log);
		// This adds an 8-pixel margin on each side. For an AND gate, 64+30+16 = 110 wide and 64+16
		// = 80 high.
		this.dimension = 
				new Dimension(device.getTotalWidth() + 16, device.getTotalHeight() + 16);
		
		// The center is in component coordinates, offset by the same margin. For AND this is
		// (55,40).
		this.device.setCenterLocation(new Point(device.getTotalWidth()/2 + 8, device.getTotalHeight()/2 + 8));
	}
	
	@Override
	public void paint(Graphics g) {
		this.device.paint((Graphics2D)g, false, null);
	}
	
	/**
	 * Gets the graphical gate device.
	 * 
	 * @return the device
	 */
	public GraphicalGateDevice getDevice() {
		return this.device;
	}
	
	/**
	 * Moves this component so that its center lies at the given point.
	 * 
	 * @param p the new center location
	 */
	public void setCenterLocation(Point p) {
		// This is the inverse of the offset in the constructor. It places the top-left corner so
		// the gate's center lands on p in the parent's coordinates.
		this.setLocation(p.x - device.getTotalWidth()/2 - 8, p.y - device.getTotalHeight()/2 - 8);
	}
	
	@Override
	public Dimension getPreferredSize() {
		return this.dimension;
	}
}

package fenlevia.gui.graphicelements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import fenlevia.data.GateType;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.data.formulas.LogicSubFormula;

/**
 * The class GraphicalGateDevice represents a logic gate on the canvas
 * and in the program. It has successors and a predecessor in the logic.
 * 
 * It has a center location (a point) on the screen and can paint itself.
 *
 */
public class GraphicalGateDevice extends GraphicalLogicDevice {
	
	private static final long serialVersionUID = 9081499463433177578L;
	
	/** Indicates whether the gates are painted with symbols
	 *  or with text.
	 *  This will change to the setting in the program.
	 */
	public static boolean PAINT_GATES_WITH_SYMBOLS = false;

	/** The maximum gate width. */
	public static final int maxGateWidth = 64;
	
	/** The maximum gate height. */
	public static final int maxGateHeight = 64;
	
	/** The gate type of this gate.
	 *  No change to this reference is allowed.
	 */
	private final GateType type;
		
	/** The height of the gate. The maximum height is 64, NOT gates
	 * are smaller.
	 */
	private int height;
	
	/** The width of the gate. */
	private int width;
	
	/**
	 * Instantiates a new graphical gate with the given gate type (by its shape).
	 * It can later be painted onto a g2d object.
	 * 
	 * @param type
	 *            The shape of the gate to create
	 * @param log
	 *            The logger to use for writing compiler messages etc.
	 */
	public GraphicalGateDevice(GateType type, Logger log) {
		super(type.getGateInstance(), log);
		this.type = type;
		
		// NOT gates are 56 wide and 48 high, because round(0.875*64) = 56 and round(0.75*64) = 48.
		if (type == GateType.NOT) {
			this.width = (int) Math.round(0.875 * maxGateWidth);
			this.height = (int) Math.round(0.75 * maxGateWidth);
	
		} else {
			this.height = maxGateHeight;
			this.width = maxGateWidth;
		}
	}


	/**
	 * gets the gate type of this gate.
	 * 
	 * @return the gate type
	 */
	public GateType getGateType() {
		return this.type;
	}
	
	/* (non-Javadoc)
	 * @see fenlevia.gui.graphicelements.GraphicalLogicDevice#getOutputLocation()
	 */
	@Override
	public Point getOutputLocation() {
		// The output lies at the right edge, level with the center. It is null until a center
		// location is set.
		if (this.getCenterLocation() == null) {
			return null;
		}
		
		return new Point(getTopLeftLocation().x + getWidth(), this.getCenterLocation().y);
	}
	
	/**
	 * gets the input location of the given connection. The connection
	 * has to be an incoming connection of this device.
	 * 
	 * @param connection the connection to look for.
	 * @return the input location in this gate or gate symbol
	 * @throws IllegalArgumentException if the connection is not an input of this device
	 */
	@Override
	public Point getInputLocationOfConnection(
			GraphicalLogicDeviceConnection connection) {
		// At least getMinInput slots are spaced even when fewer inputs are connected. With height
		// 64 and 2 slots, index 0 gives top+21 and index 1 gives top+42, using integer division of
		// 64/3 and 128/3.
		int inputs = Math.max(this.type.getMinInput(), this.getIncomingConnections().size());
		int index = this.getIncomingConnections().indexOf(connection);
		
		// The slot follows the position in the incoming list, so removing an earlier connection
		// moves later ones up.
		if(index == -1) {
			throw new IllegalArgumentException("connection is not an input of " + this.getName());
		}
			
		return new Point(getTopLeftLocation().x,
				getTopLeftLocation().y 
				+ ((index + 1) * getHeight()) / (inputs + 1)
			);	
	}	
	
	/**
	 * gets the unused input locations of this gate. There are usually as much
	 * unused input locations as the gate does need to have: minInput. If the gate
	 * is used for n (3) real connections there are max (minInput-n= 5 - 3 = 2) 
	 * unused input locations for this gate. The returned list will have at max the 
	 * size of minInput of the gate.
	 * 
	 * 
	 * @return The unused input locations which could be
	 * used for another connection.
	 */
	@Override
	public List<Point> getUnusedInputLocations() { 
		
		List<Point> unusedInputLocations = new ArrayList<>();
		
		// This counts down from getMinInput to one above the number of connections, yielding the
		// lower slots not yet taken. For minInput 2 with 1 connection, only i=2 is used, giving
		// top+42. The list is empty once the connections reach getMinInput.
		for (int i = this.type.getMinInput(); i > this.getIncomingConnections().size(); i--) {
			unusedInputLocations.add(new Point(getTopLeftLocation().x,
					getTopLeftLocation().y 
					+ (i * getHeight()) / (this.type.getMinInput() + 1)
				));
		}
								
		return unusedInputLocations;
	}
	
	/**
	 * checks, if this gate has at least one unused
	 * output location.
	 * This means that there is no outgoing
	 * connection from this device.
	 * 
	 * @return true, if this device has at least one unused
	 * output location.
	 */
	@Override
	public boolean hasUnusedOutputLocation() {		
		// A gate has a single output, so any outgoing connection uses it.
		if (this.getOutgoingConnections().size() > 0) {
			return false;
		} else {
			return true;
		}	
	}
	
	
	/* (non-Javadoc)
	 * @see fenlevia.gui.graphicelements.GraphicalLogicDevice#getHeight()
	 */
	@Override
	public int getHeight() {
		return this.height;
	}
	
	/* (non-Javadoc)
	 * @see fenlevia.gui.graphicelements.GraphicalLogicDevice#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * gets the total height that fits for painting
	 * the gate on the canvas. It equals the gate's height.
	 * 
	 * @return the total height
	 */
	public int getTotalHeight() {
		return this.height;
	}


	/**
	 * The gate's symbol might be not just the
	 * width of the gate. It might be wider because
	 * of it's input/output dots. This method computes
	 * a total width that fits for painting the gate
	 * on the canvas.
	 * 
	 * @return the total width
	 */
	public int getTotalWidth() {		
		return this.width + 30;
	}


	/* (non-Javadoc)
	 * @see fenlevia.gui.graphicelements.GraphicalLogicDevice#paintDevice(java.awt.Graphics2D, java.awt.Color, java.awt.Point, boolean)
	 */
	@Override
	protected void paintDevice(
			Graphics2D g, Color deviceColor, 
			Point centerLocation, boolean paintTruthValue) {
				
		// The top-left corner is derived from the given center, not from stored coordinates.
		int xLocation = centerLocation.x - this.getWidth() / 2;
		int yLocation = centerLocation.y - this.getHeight() / 2;
						
		switch (this.type) {
			case AND:
				g.setColor(Color.WHITE);
				g.fillRect(xLocation, yLocation, this.getWidth(), this.getHeight());
				g.setColor(deviceColor);
				g.drawRect(xLocation, yLocation, this.getWidth(), this.getHeight());		
				
				if (PAINT_GATES_WITH_SYMBOLS) {
					g.setFont(new Font("Arial", Font.PLAIN, 52));
					g.drawString("&", centerLocation.x - 16, centerLocation.y + 18);
				} else {
					String shortName = getName();
					// Names are cut to 3 characters to fit inside the gate.
					if(shortName.length() > 3) {
						shortName = shortName.substring(0, 3);
					}
					g.setFont(new Font("Arial", Font.BOLD, 19));
					int stringWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), shortName);					
					g.drawString(shortName, 
							centerLocation.x - stringWidth/2, 
							centerLocation.y +  8);
				}
				
				if (paintTruthValue) {
					// If getTruthValue throws, for example the IllegalStateException that
					// getFormula expects, no value is drawn and painting continues.
					try {
						g.setFont(new Font("Arial", Font.BOLD, 12));
						String zeroOneValue = "0";
						if (getTruthValue()) {
							zeroOneValue = "1";
						}
						g.drawString(zeroOneValue, getTopLeftLocation().x + getWidth() + 4, centerLocation.y - 4);
					} catch (Exception e) {
					}
				}
				
				
				break;
				
			case OR:
				g.setColor(Color.WHITE);
				g.fillRect(xLocation, yLocation, this.getWidth(), this.getHeight());
				g.setColor(deviceColor);
				g.drawRect(xLocation, yLocation, this.getWidth(), this.getHeight());
				
				g.setFont(new Font("Arial", Font.PLAIN, 52));
				
				if (PAINT_GATES_WITH_SYMBOLS) {
					g.setFont(new Font("Arial", Font.PLAIN, 52));
					g.drawString("\u22651", centerLocation.x - 24, centerLocation.y + 18);
				} else {
					String shortName = getName();
					if(shortName.length() > 3) {
						shortName = shortName.substring(0, 3);
					}
					g.setFont(new Font("Arial", Font.BOLD, 19));
					int stringWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), shortName);					
					g.drawString(shortName, 
							centerLocation.x - stringWidth/2, 
							centerLocation.y +  8);
				}
				
				if (paintTruthValue) {
					try {
						g.setFont(new Font("Arial", Font.BOLD, 12));
						String zeroOneValue = "0";
						if (getTruthValue()) {
							zeroOneValue = "1";
						}
						g.drawString(zeroOneValue, getTopLeftLocation().x + getWidth() + 4, centerLocation.y - 4);
					} catch (Exception e) {
					}
				}

				break;
				
			case NOT:
				g.setColor(Color.WHITE);
				// The NOT body is 12 pixels narrower, which leaves room for the 12x12 negation
				// circle at its right edge, centered vertically.
				g.fillRect(xLocation, yLocation, this.getWidth() - 12, this.getHeight());
				g.setColor(deviceColor);
				g.drawRect(xLocation, yLocation, this.getWidth() - 12, this.getHeight());
				g.setColor(Color.WHITE);
				g.fillOval(xLocation + this.getWidth() - 12, centerLocation.y - 6, 12, 12);
				g.setColor(deviceColor);
				g.drawOval(xLocation + this.getWidth() - 12, centerLocation.y - 6, 12, 12);
				
				if (PAINT_GATES_WITH_SYMBOLS) {
					g.setFont(new Font("Arial", Font.BOLD, 32));
					g.drawString("1", centerLocation.x - 17, centerLocation.y + 12);
				} else {
					String shortName = getName();
					if(shortName.length() > 3) {
						shortName = shortName.substring(0, 3);
					}
					g.setFont(new Font("Arial", Font.BOLD, 19));
					int stringWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), shortName);					
					// The extra 6 pixels center the name in the narrower NOT body, half of the
					// 12-pixel circle.
					g.drawString(shortName, 
							centerLocation.x - stringWidth/2 - 6, 
							centerLocation.y +  8);
				}
				
				if (paintTruthValue) {
					try {
						g.setFont(new Font("Arial", Font.BOLD, 12));
						String zeroOneValue = "0";
						if (getTruthValue()) {
							zeroOneValue = "1";
						}
						g.drawString(zeroOneValue, getTopLeftLocation().x + getWidth() + 0, centerLocation.y - 4);
					} catch (Exception e) {
					}
				}
				break;				
		}
		
		
	}


	@Override
	public LogicFormula getFormula() {
		// getTruthValue is only a probe here. An IllegalStateException yields a null formula,
		// while other exceptions propagate.
		try {
			getTruthValue();
		} catch (IllegalStateException e) {
			return null;
		}
		
		List<LogicFormula> subformulas = new ArrayList<>();
		// Recursing through each source device builds subformulas in the order of the incoming
		// connections.
		for (GraphicalLogicDeviceConnection conn : this.getIncomingConnections()) {
			subformulas.add(conn.getConnectionBegin().getFormula());			
		}
		
		LogicFormula formula = new LogicSubFormula(subformulas, this.getGateType());
		formula.setAssignedLogicDevice(this);
		
		return formula;
	}
}

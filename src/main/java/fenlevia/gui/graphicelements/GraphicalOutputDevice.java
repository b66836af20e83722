/*
 * Draws a circular circuit output that wraps a new Output model and accepts one incoming
 * connection and no outgoing ones. Its single input point sits on the left edge at the vertical
 * center. Painting fills the circle with a colour for the current truth value, outlines it and
 * writes up to three characters of the name to its right. Both painting and getFormula treat an
 * IllegalStateException from getTruthValue as meaning that no value is available.
 */
package fenlevia.gui.graphicelements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import fenlevia.data.formulas.LogicFormula;
import fenlevia.data.logicmodules.Output;
import fenlevia.exceptions.IllegalMethodCallException;
import fenlevia.gui.datamodels.Rectangle;

/**
 * Diese Klasse repräsentiert einen graphischen Ausgang
 * 
 */
public class GraphicalOutputDevice extends GraphicalLogicDevice {

	private static final long serialVersionUID = -2753774433165093827L;
	/**
	 * Fixed 30-pixel size shared by every output device, returned by getHeight and getWidth.
	 */
	private static int height = 30;
    private static int width = 30;

    /**
     * Erzeugt einen neuen graphischen Ausgang
     * 
     * @param log
     *            Der Logger, zu dem Ausgaben dieses LogicDevices zugestellt
     *            werden
     */
    public GraphicalOutputDevice(Logger log) {
        super(new Output(), log);
    }

    @Override
    public void addOutgoingConnection(GraphicalLogicDeviceConnection outgoingConnection) {
        // Outputs only receive signals, so any attempt to connect from them fails immediately.
        throw new RuntimeException("An output does not support outgoing connections");
    }

    @Override
    public List<Point> getUnusedInputLocations() {
        List<Point> unusedInputLocations = new ArrayList<Point>();
        // There is only one input: once any connection is attached, no free input location is
        // offered.
        if (this.getIncomingConnections().size() == 0) {
            unusedInputLocations.add(new Point(this.getTopLeftLocation().x, this.getCenterLocation().y));
        }

        return unusedInputLocations;
    }

    @Override
    public boolean hasUnusedOutputLocation() {
        return false;
    }

    @Override
    public Point getOutputLocation() {
        throw new IllegalMethodCallException("An Output does not provide any Outputs");
    }

    @Override
    public Point getInputLocationOfConnection(GraphicalLogicDeviceConnection connection) {
        try {
            // Matches by reference against the first incoming connection only, since an output has
            // just one input.
            if (this.getIncomingConnections().get(0) == connection) {
                return new Point(this.getTopLeftLocation().x, this.getCenterLocation().y);
            }
        } catch (NullPointerException e) {

        }
        throw new IllegalArgumentException("connection is not an input of " + this.getName());
    }

    @Override
    protected void paintDevice(Graphics2D g, java.awt.Color deviceColor, Point centerLocation, boolean paintTruthValue) {
        // Converts the center to the top-left corner; with center (100, 50) and the 30-pixel size
        // this gives (85, 35).
        int xLocation = centerLocation.x - this.getWidth() / 2;
        int yLocation = centerLocation.y - this.getHeight() / 2;

        if (paintTruthValue) {
            g.setColor(Color.WHITE);
            String value = "";
            // This is a reference comparison: the coloured 1/0 fill is used only when the passed
            // colour is the Color.BLACK constant. Otherwise the circle stays white with no text.
            if (deviceColor == Color.BLACK) {
                try {
                    if (this.getTruthValue()) {
                        g.setColor(Color.GREEN);
                        value = "1";
                    } else {
                        g.setColor(Color.RED);
                        value = "0";
                    }
                } catch (IllegalStateException e) {
                    // Can be ignored
                }
            }
            g.fillOval(xLocation, yLocation, this.getWidth(), this.getHeight());
            g.setColor(deviceColor);
            g.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 15));

            // The offsets place the digit roughly centred in the 30-pixel circle, e.g. at (96, 55)
            // for the corner (85, 35).
            g.drawString(value, xLocation + 11, yLocation + 20);
        }
        g.setColor(deviceColor);
        // Output Symbol
        g.drawOval(xLocation, yLocation, this.getWidth(), this.getHeight());
        g.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 25));

        String name = this.getName();
        // Names are cut to three characters so the label stays short beside the symbol.
        if (name.length() > 3) {
            name = name.substring(0, 3);
        }

        // The label starts 7 pixels right of the circle, e.g. x = 85 + 30 + 7 = 122.
        g.drawString(name, xLocation + this.getWidth() + 7, centerLocation.y + 8);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public Rectangle getReservingRectangle() {
        // The reserved area is exactly the device rectangle, with no extra margin.
        return this.getRectangle();
    }

    @Override
    public LogicFormula getFormula() {
        try {
            // Called only as a check: if it throws, no formula can be determined and null is
            // returned.
            this.getTruthValue();
        } catch (IllegalStateException e) {
            return null;
        }

        // The output's formula is that of the device at the start of its single incoming
        // connection.
        return (this.getIncomingConnections().get(0)).getConnectionBegin().getFormula();
    }
}

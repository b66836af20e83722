/*
 * Builds short 15-pixel stub lines attached to a device's input or output point, which can be
 * painted and hit-tested like other connections. Instances come only from the two factory methods.
 * Input stubs run leftward into an anchor point and have no begin device. Output stubs start at
 * the device's output location and run downward for input devices and rightward for all others.
 * The clickable area is computed on first use and cached.
 */
package fenlevia.gui.graphicelements;

import java.awt.Graphics2D;
import java.awt.Point;

import fenlevia.gui.datamodels.Rectangle;

public class GraphicalPseudoLogicDeviceConnection extends GraphicalConnection {
    public static final int PSEUDO_CONNECTION_LENGTH = 15;

    private final Point start;
    private final Point end;

    private final GraphicalLogicDevice connectionBegin;
    private Rectangle reservingRectangle;

    private GraphicalPseudoLogicDeviceConnection(GraphicalLogicDevice connectionBegin, Point start, Point end) {
        this.start = start;
        this.end = end;
        this.connectionBegin = connectionBegin;
    }

    public static GraphicalPseudoLogicDeviceConnection getPseudoInputConnection(GraphicalLogicDevice device,
            Point anchorPoint) {
        // The stub spans from 15 pixels left of the anchor to the anchor itself, e.g. anchor (40,
        // 20) gives (25, 20) to (40, 20).
        return new GraphicalPseudoLogicDeviceConnection(null, new Point(anchorPoint.x - PSEUDO_CONNECTION_LENGTH,
                anchorPoint.y), anchorPoint);
    }

    public static GraphicalPseudoLogicDeviceConnection getPseudoOutputConnection(GraphicalLogicDevice device) {
        Point outputLocation = device.getOutputLocation();

        // Devices that report no output location get no output stub.
        if (outputLocation == null) {
            return null;
        }

        // Input devices get a vertical stub pointing down from their output; other devices get a
        // horizontal one pointing right.
        if (device instanceof GraphicalInputDevice) {
            return new GraphicalPseudoLogicDeviceConnection(device, outputLocation, new Point(outputLocation.x,
                    outputLocation.y + PSEUDO_CONNECTION_LENGTH));
        }

        return new GraphicalPseudoLogicDeviceConnection(device, outputLocation, new Point(outputLocation.x
                + PSEUDO_CONNECTION_LENGTH, outputLocation.y));
    }

    @Override
    public void paint(Graphics2D g, boolean paintTruthValue) {
        g.drawLine(start.x, start.y, end.x, end.y);
    }

    @Override
    public boolean isLocatedAt(Point p) {
        Rectangle r = this.getReservingRectangle();
        // The comparisons are strict, so points lying exactly on the rectangle border do not count
        // as hits.
        if (r.getLeftBorder() < p.x && r.getRightBorder() > p.x && r.getTopBorder() < p.y && r.getBottomBorder() > p.y) {
            return true;
        } else {
            return false;
        }
    }

    private Rectangle getReservingRectangle() {
        // Start and end never change, so the rectangle is built once and reused. The bounds assume
        // the end lies right of or below the start, as both factories produce. For example, start
        // (50, 20) and end (65, 20) give left 43, top 13, right 72, bottom 27.
        if (this.reservingRectangle == null) {
            // Clickable margin of 7 pixels around the line
            int topBorder = start.y - 7;
            int bottomBorder = end.y + 7;
            int leftBorder = start.x - 7;
            int rightBorder = end.x + 7;

            this.reservingRectangle = new Rectangle(leftBorder, topBorder, rightBorder, bottomBorder);
        }

        return this.reservingRectangle;
    }

    @Override
    public GraphicalLogicDevice getConnectionBegin() {
        // Returns null for input stubs, and the device that owns the output for output stubs.
        return connectionBegin;
    }
}

package fenlevia.gui.graphicelements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;

import fenlevia.data.formulas.LogicFormula;
import fenlevia.data.logicmodules.LogicDevice;
import fenlevia.exceptions.IllegalMethodCallException;
import fenlevia.gui.LogicDevicePopupMenu;
import fenlevia.gui.datamodels.AxisParallelLine;
import fenlevia.gui.datamodels.Rectangle;

/**
 * Abstract class for any graphical representation of a logic device.
 */
public abstract class GraphicalLogicDevice implements GraphicalLogicElement {

  /**
   * random generated serial number
   */
  private static final long serialVersionUID = -3156583094523643524L;

  /**
   * Padding between logic Devices in Pixel. Used in order to produce a suitable reserving
   * rectangle.
   */
  public static final int DEVICE_DEVICE_PADDING = 40;

  /**
   * Padding between a Device and a connection. Used in order to produce a suitable
   * reservingRectangle.
   */
  public static final int DEVICE_CONNECTION_PADDING = 10;

  /**
   * Compared to an Inner connection, an outer connection needs
   * this much additional space around the device.
   */
  public static final int DEVICE_EXTERNAL_CONNECTION_ADDITIONAL_PADDING = 20;

  /**
   * Width of the drawn Border for Devices and Connections.
   */
  public static final int BORDER_WIDTH = 3;

  /**
   * List containing all connections in.
   */
  private ArrayList<GraphicalLogicDeviceConnection>
     incomingConnections = new ArrayList<GraphicalLogicDeviceConnection>();

  /**
   * List containing all connections out.
   */
  private ArrayList<GraphicalLogicDeviceConnection> outgoingConnections =
    new ArrayList<GraphicalLogicDeviceConnection>();

  /**
   * List of all the un-connected connections.
   */
  private List<GraphicalPseudoLogicDeviceConnection> pseudoConnections =
    new ArrayList<GraphicalPseudoLogicDeviceConnection>();

  /**
   * Data Model representing the logic Device.
   */
  private LogicDevice dataModel;

  /**
   * Logger handed to the popup menu.
   */
  private final Logger log;

  /**
   * Is the Rectangle at which other logic devices should not be
   * placed. This rectangle may be bigger than the suface rectangle
   * of this object, if small additional distances had to be kept.
   */
  private Rectangle reservingRectangle;


  /**
   * Current State of this device, defaults to STATE_NORMAL.
   */
  private int currentState = STATE_NORMAL;

  /**
   * Moving To Location.
   */
  private Point movingTo = null;

  /**
   * Current center location of this Device.
   */
  private Point centerLocation = null;

  /**
   * Current top left location of this Device.
   * (set relative to the center location, whenever center location is beeing set).
   */
  private Point topLeftLocation = null;

  /**
   * This device's popup menu.
   */
  private JPopupMenu popupMenu = null;



  /**
   * State where the device is deleted.
   */
  public static final int STATE_DELETED = -1;

  /**
   * State where the device is in regular mode.
   */
  public static final int STATE_NORMAL = 0;

  /**
   * State where the device is selected.
   */
  public static final int STATE_SELECTED = 1;

  /**
   * State where the device is moving to another location.
   * Paints grey in the meanwhile.
   */
  public static final int STATE_MOVING = 2;

  /**
   * State in which another device is currently moving.
   * This state is used to paint the reserving area for each device.
   */
  public static final int STATE_OTHERS_MOVING = 3;


  /**
   * Creates a new instance around the given data model.
   * @param dataModel data model that correlates to this logic device
   * @param log Logger that is handed to the popup menu
   */
  public GraphicalLogicDevice(final LogicDevice dataModel,
                              final Logger log) {
    this.dataModel = dataModel;
    this.log = log;
  }

  /**
   * Deletes this device by dropping its data model.
   * The device must not be connected to any other device anymore.
   */
  public void delete() {
    // A device must be disconnected first. Afterwards the data model is null: getName, setName,
    // toString and getTruthValue then throw NullPointerException, and adding connections throws.
    // The state is not changed here; STATE_DELETED is set through setState.
    if ((incomingConnections.size() > 0)
            || (outgoingConnections.size() > 0)) {
      throw new IllegalMethodCallException("The decice cannot be deleted while it is"
              + " still connected to other devices");
    }
    dataModel = null;
  }

  /**
   * Returns the data model the GraphicalLogicDevice stands for.
   * @return the logic Device this object is supposed to display.
   */
  protected LogicDevice getDataModel() {
    return dataModel;
  }



// methods regarding incoming and outgoing Connections:

  /**
   * Returns the incoming Connections.
   * @return the incomingConnection
   */
  public ArrayList<GraphicalLogicDeviceConnection> getIncomingConnections() {
    return incomingConnections;
  }

  /**
   * Returns a List of all incoming GraphicalLogicDevices (the input devices connected to this device)
   * @return list of all neighboring logic devices (input devices)
   */
  public List<GraphicalLogicDevice> getInputDevices() {
    List<GraphicalLogicDevice> inputDevices = new ArrayList<GraphicalLogicDevice>();
    // There is one entry per incoming connection in list order, so a device connected twice
    // appears twice.
    for (GraphicalLogicDeviceConnection conn : getIncomingConnections()) {
      inputDevices.add(conn.getConnectionBegin());
    }
    return inputDevices;
  }

  /**
   * Adds another incoming Connection.
   * @param newIngoingConnection connection to be added
   */
  protected void addIncomingConnections(final
         GraphicalLogicDeviceConnection newIngoingConnection) {
    if (dataModel == null) {
      throw new RuntimeException("This LogicDevice does not support connections");
    }
    incomingConnections.add(newIngoingConnection);
    updatePseudoInputsAndOutputConnections();
  }

  /**
   * Removes an incoming connection from the list.
   * @param incomingConnection connection to be removed.
   */
  public void removeIncomingConnection(
                 final GraphicalLogicDeviceConnection incomingConnection) {
    if (incomingConnection == null) {
      throw new NullPointerException();
    }
    try {
      incomingConnections.remove(incomingConnection);
    } catch (Exception e) {
      throw new IllegalArgumentException("The connection " + incomingConnection
              + "is not an outgoing connection of the device " + this.toString());
    }
    updatePseudoInputsAndOutputConnections();
  }

  /**
   * Returns the outgoing Connection.
   * @return all outgoing connections
   */
  public List<GraphicalLogicDeviceConnection> getOutgoingConnections() {
    return outgoingConnections;
  }


  /**
   * Adds another outgoing Connection.
   * @param newOutgoingConnection to be added
   */
  protected void addOutgoingConnection(
               final GraphicalLogicDeviceConnection newOutgoingConnection) {
    if (dataModel == null) {
      throw new RuntimeException("This LogicDevice does not support connections");
    }
    // The data model is connected before the connection is listed, so if connectOutputTo throws,
    // the list and the pseudo connections stay unchanged. The connection's end must already be
    // set.
    dataModel.connectOutputTo(newOutgoingConnection.
            getConnectionEnd().getDataModel());
    outgoingConnections.add(newOutgoingConnection);
    updatePseudoInputsAndOutputConnections();
  }

  /**
   * Removes a outgoing connection from the list. Also disconnects the data model
   * from the data model of the connection's end.
   * @param outgoingConnection connection to be removed.
   */
  public void removeOutgoingConnection(
          final GraphicalLogicDeviceConnection outgoingConnection) {
    if (outgoingConnection == null) {
      throw new NullPointerException();
    }
    try {
      // The data model is disconnected first, so a failure there leaves the connection listed. Any
      // exception, including one from a null data model after delete, is rethrown as
      // IllegalArgumentException with the cause.
      dataModel.disconnectOutputFrom(outgoingConnection.
            getConnectionEnd().getDataModel());
      outgoingConnections.remove(outgoingConnection);

    } catch (Exception e) {
      throw new IllegalArgumentException("The connection " + outgoingConnection
            + "is not an outgoing connection of the device " + this.toString(), e);
    }
    updatePseudoInputsAndOutputConnections();
  }

  /**
   * Returns the Location of the output of this logic device.
   * @return the Location
   */
  public abstract Point getOutputLocation();

  /**
   * Method that returns a collision free output location (i.e. no other logic device will
   * intersect with the line that goes to this location and is parallel to the output
   * connection of this device):
   * @return A location on the device which is not used by any other input nor output
   * connection of any neighboring logic device, or null if no center location is set
   */
  public Point getCollisionFreeOutputLocation() {
    if (getCenterLocation() == null) {
      return null;
    }
    Point p = getOutputLocation();
    // The point lies one pixel beyond DEVICE_CONNECTION_PADDING to the right: output (200,50)
    // gives (211,50).
    return new Point(p.x + DEVICE_CONNECTION_PADDING + 1, p.y);
  }

  /**
   * Returns the location for a connection to a incoming connection.
   * @param incomingConnection incoming connection the location should be returned for
   * @return the input Location for the connection
   */
  public abstract Point getInputLocationOfConnection(
           final GraphicalLogicDeviceConnection incomingConnection);

  /**
   * Method that returns a collision free input location to the specified incoming
   * connection (i.e. no other logic device will intersect with the line that goes to
   * this location and is parallel to the input connection specified):
   * @param incomingConnection the incoming connection the location is asked for
   * @return The location to connect the incoming connection to
   */
  public Point getCollisionFreeInputLocationOfConnection(
                                 final GraphicalLogicDeviceConnection incomingConnection) {
    Point p = getInputLocationOfConnection(incomingConnection);
    // This mirrors the output case, to the left: input (100,60) gives (89,60).
    return new Point(p.x - DEVICE_CONNECTION_PADDING - 1, p.y);
  }

  /**
   * Recreates all Pseudo Connections after the connections or the center location
   * have changed.
   */
  private void updatePseudoInputsAndOutputConnections() {
    // Without a center location nothing can be placed, so connection changes made before the first
    // placement get pseudo connections only on the next setCenterLocation. The list is replaced
    // rather than cleared, which drops pseudo connections at stale positions.
    if (getCenterLocation() == null) {
      return;
    }
    pseudoConnections = new ArrayList<GraphicalPseudoLogicDeviceConnection>();
    if (hasUnusedOutputLocation()) {
      pseudoConnections.add(GraphicalPseudoLogicDeviceConnection.
                 getPseudoOutputConnection(this));
    }
    for (Point p : getUnusedInputLocations()) {
      pseudoConnections.add(GraphicalPseudoLogicDeviceConnection.
          getPseudoInputConnection(this, p));
    }
  }

  /**
   * Returns all unused Input Locations this Device has.
   * @return all unused inputs
   */
  public abstract List<Point> getUnusedInputLocations();

  /**
   * Returns true iff there is no connection bound to the output.
   * @return true iff there is no connection bound to the output
   */
  public abstract boolean hasUnusedOutputLocation();


  /**
   * Returns the truth value of this logic device.
   * @return truth value of this device.
   * @throws IllegalStateException if the output is undefined
   */
  public boolean getTruthValue() {
    // This throws IllegalStateException when the value is undefined, and the paint code catches
    // it. After delete it throws NullPointerException.
    return dataModel.getValue();
  }


  /**
   * String Representation of a logic device consisting of the name
   * and the current center location at the moment of retrival.
   * @return String representation as descriped in the method documentation
   */
  @Override
  public String toString() {
    String location;
    if (getCenterLocation() == null) {
      location = "(no location has been set yet)";
    } else {
      location = "(" + getCenterLocation().x + "|" + getCenterLocation().y + ")";
    }
    return dataModel.getName() + " " + location;
  }

  /**
   * Sets the center Location of this object.
   * @param p the new location
   */
  public void setCenterLocation(final Point p) {
    centerLocation = p;
    // p must not be null. The top left uses the current width and height: center (100,100) with
    // size 25 gives (88,88). The cached reserving rectangle is dropped, and pseudo connections are
    // rebuilt at the new position.
    topLeftLocation = new Point((p.x - getWidth() / 2), (p.y - getHeight() / 2));
    reservingRectangle = null;
    updatePseudoInputsAndOutputConnections();
  }

  /**
   * Returns the current center Location of this object.
   * @return the current center location.
   */
  public Point getCenterLocation() {
    return centerLocation;
  }

  /**
   * Returns the current top left Location of this object.
   * @return the current top left location.
   */
  public Point getTopLeftLocation() {
    return topLeftLocation;
  }



  /**
   * Returns the intersecting rectangular part between this devices reserving rectangle
   * and another rectangle. If there is no intersecting part, this method returns null.
   * @param rect Rectangle the intersection should be checked with
   * @return the intersecting Rectengular part,
   *         or null if there is no intersecting part
   */
  public Rectangle getIntersectionWithRectangle(final Rectangle rect) {
    Rectangle r = getReservingRectangle();
    // The comparisons are strict, so rectangles that only share an edge do not intersect. For
    // (0,0)-(10,10) and (10,0)-(20,10) the result is null. The result is built as left, top,
    // right, bottom, as in getSurroundingRectangle.
    if ((rect.getBottomBorder() > r.getTopBorder())
        && (r.getBottomBorder() > rect.getTopBorder())
        && (rect.getRightBorder() > r.getLeftBorder())
        && (r.getRightBorder() > rect.getLeftBorder())) {
      return new Rectangle(Math.max(rect.getLeftBorder(),
          r.getLeftBorder()), Math.max(rect.getTopBorder(), r.getTopBorder()),
          Math.min(rect.getRightBorder(), r.getRightBorder()),
          Math.min(rect.getBottomBorder(),
              r.getBottomBorder()));
    } else {
      return null;
    }
  }

  /**
   * Returns the intersecting line part between a padded rectangle around this device
   * and the given part of a line. If there is no line part intersection with this
   * rectangle, this method returns null.
   * This method is used to determine whether this logic device intersects with the
   * determined connection line.
   * @param line AxisParallelLine the intersection should be checked with
   * @return an AxisParallelLine that describes the intersecting part, null if there is no
   *         intersecting connection
   */
  public AxisParallelLine getIntersectionWithLine(
                  final AxisParallelLine line) {
    // The padding is 20 on each side horizontally and 10 vertically, which is larger than the
    // device but smaller than the reserving rectangle.
    Rectangle r = getSurroundingRectangle(20, 10, 20, 10);
    return getIntersectionOfRectWithLine(line, r);
  }

  /**
   * Returns the intersecting line part between a padded rectangle around this device and
   * the given outputline of another device. If there is no outputline part intersecting
   * with this rectangle, this method returns null.
   * This method is used to determine whether this logic device intersects with the
   * determined connection outputline.
   * @param line AxisParallelLine the intersection should be checked with
   * @return an AxisParallelLine that describes the intersecting part, null if there
   *             is no intersecting connection
   */
  public AxisParallelLine getIntersectionWithOutputLine(
                              final AxisParallelLine line) {
    // This is the same as getIntersectionWithLine except that the right padding is 10.
    Rectangle r = getSurroundingRectangle(20, 10, 10, 10);
    return getIntersectionOfRectWithLine(line, r);
  }

  /**
   * Returns the intersecting line part between a padded rectangle around this device and
   * the given input line.
   * @param line line that should be checked for intersection
   * @return the line that represents the intersection, or null if there is no
   *          intersecting part
   */
  public AxisParallelLine getIntersectionWithInputLine(
                                final AxisParallelLine line) {
    // This mirrors the output-line case: the left padding is 10 and the right padding is 20.
    Rectangle r = getSurroundingRectangle(10, 10, 20, 10);
    return getIntersectionOfRectWithLine(line, r);
  }

  /**
   * Returns the intersection between a line and a rectangle if it exists.
   * @param line line that should be checked for intesection
   * @param r rectangle the line is supposed to intersect with
   * @return intersection of the line with the rectangle. null if no intersection exists
   */
  private AxisParallelLine getIntersectionOfRectWithLine(final AxisParallelLine line,
      final Rectangle r) {
    // The comparisons are strict, so a line lying exactly on a border does not intersect. A
    // positive direction prefix is taken as start before end on the axis, and either way the
    // result runs from the lower to the higher coordinate. A horizontal line at y=5 from x=30 to
    // x=-10 against (0,0)-(20,10) gives (0,5) to (20,5).
    if (line.isHorizontal()) {
      if ((r.getBottomBorder() > line.getStart().y)
          && (r.getTopBorder() < line
          .getStart().y)) {
        if (line.getDirectionPrefix() > 0) {
          if ((line.getStart().x < r.getRightBorder())
              && (line.getEnd().x > r.getLeftBorder())) {
            return new AxisParallelLine(new Point(Math.max(line.getStart().x,
                r.getLeftBorder()), line.getStart().y), new Point(Math.min(line.getEnd().x,
                r.getRightBorder()), line.getStart().y));
          }
        } else {
          if ((line.getEnd().x < r.getRightBorder())
              && (line.getStart().x > r.getLeftBorder())) {
            return new AxisParallelLine(new Point(Math.max(line.getEnd().x,
                r.getLeftBorder()), line.getStart().y), new Point(Math.min(line.getStart().x,
                r.getRightBorder()), line.getStart().y));
          }
        }
      }
    } else {
      if ((r.getRightBorder() > line.getStart().x)
          && (r.getLeftBorder() < line
          .getStart().x)) {
        if (line.getDirectionPrefix() > 0) {
          if ((line.getStart().y < r.getBottomBorder())
              && (line.getEnd().y > r.getTopBorder())) {
            return new AxisParallelLine(new Point(line.getStart().x, Math.max(line.getStart().y,
                r.getTopBorder())), new Point(line.getStart().x,
                Math.min(line.getEnd().y, r.getBottomBorder())));
          }
        } else {
          if ((line.getEnd().y < r.getBottomBorder())
              && (line.getStart().y > r.getTopBorder())) {
            return new AxisParallelLine(new Point(line.getStart().x, Math.max(line.getEnd().y,
                r.getTopBorder())), new Point(line.getStart().x,
                Math.min(line.getStart().y, r.getBottomBorder())));
          }
        }
      }
    }
    return null;
 }

  /**
   * Returns the rectangle needed to draw the device. This rectangle is bigger than the
   * devices rectangle by a few pixel. It is needed to ensure that no other devices are
   * located at locations that may collide with a linePath from or to any of their inputs
   * or outputs.
   * @return rectangle needed to draw device.
   */
  public Rectangle getReservingRectangle() {
    // The rectangle is cached until setCenterLocation resets it, so a size change without a move
    // keeps the old rectangle. With center (100,100) and size 25 it is (48,48) to (152,152).
    if (reservingRectangle == null) {
      reservingRectangle = getSurroundingRectangle(DEVICE_DEVICE_PADDING,
            DEVICE_DEVICE_PADDING, DEVICE_DEVICE_PADDING, DEVICE_DEVICE_PADDING);
    }
    return reservingRectangle;
  }

  /**
   * Returns the devices rectangle.
   * @return devices rectangle.
   */
  public Rectangle getRectangle() {
    return getSurroundingRectangle(0, 0, 0, 0);
  }

  /**
   * Returns a rectangle surrounding the object, bigger than the devices rectangle by
   * PaddingTop, PaddingLeft, PaddingBottom, PaddingRight.
   * @param PaddingLeft padding to the left
   * @param PaddingTop padding to the top
   * @param PaddingRight padding to the right
   * @param PaddingBottom padding to the bottom
   * @return the surrounding rectangle.
   */
  private Rectangle getSurroundingRectangle(final int PaddingLeft,
                                            final int PaddingTop,
                                            final int PaddingRight,
                                            final int PaddingBottom) {
    // Integer division drops the odd pixel: width 25 at x=100 gives borders 88 and 112, a span of
    // 24. A center location must be set.
    int leftBorder = getCenterLocation().x - getWidth() / 2 - PaddingLeft;
    int rightBorder = getCenterLocation().x + getWidth() / 2 + PaddingRight;
    int topBorder = getCenterLocation().y - getHeight() / 2 - PaddingTop;
    int bottomBorder = getCenterLocation().y + getHeight() / 2 + PaddingBottom;
    return new Rectangle(leftBorder, topBorder, rightBorder, bottomBorder);
  }


  /**
   * Height of the visible rectangular area in pixels. To be implemented by derived classes
   * @return height as given
   */
  public abstract int getHeight();

  /**
   * Width of the visible rectangular area in pixels. To be implemented by derived classes
   * @return width as given
   */
  public abstract int getWidth();


  /**
   * Returns the Name (or label) of the Device.
   * This Name does not have to be distinct.
   * @return current name
   */
  public String getName() {
    return dataModel.getName();
  }

  /**
   * Sets the Name of this device to a new value.
   * @param newName string to set the name to
   */
  public void setName(final String newName) {
    dataModel.setName(newName);
  }

  /**
   * Returns the PseudoConnection at the given Point.
   * If there is no Pseudoconnection at the given location,
   * this method returns null;
   * @param p the place to check
   * @return the PseudoConnection, or null if there is none at that place
   */
  public GraphicalPseudoLogicDeviceConnection getPseudoConnectionAt(final Point p) {
    for (GraphicalPseudoLogicDeviceConnection conn : pseudoConnections) {
      if (conn.isLocatedAt(p)) {
        return conn;
      }
    }
    return null;
  }

  /**
   * Checks whether the Device is located at the given point.
   * @param p the place to check
   * @return true iff the device is at the point p. false else.
   */
  public boolean isLocatedAt(final Point p) {
    // The comparisons are strict, so points on the border count as outside.
    Rectangle r = getRectangle();
    if ((r.getLeftBorder() < p.x) && (r.getRightBorder() > p.x)
        && (r.getTopBorder() < p.y) && (r.getBottomBorder() > p.y)) {
      return true;
    }
    return false;
  }

  /**
   * Sets the state to a new Value.
   * @param state the value to be set to the current state of the Device
   */
  public void setState(final int state) {
    // STATE_DELETED is final: once it is set, every later call throws. Leaving STATE_MOVING
    // discards the moving-to point.
    if (currentState == STATE_DELETED) {
      throw new RuntimeException("Device deleted");
    }
    currentState = state;

    if (state != STATE_MOVING) {
      movingTo = null;
    }
  }

  /**
   * Returns the current state of the device.
   * @return state the value of the current state of the device
   */
  public int getState() {
    return currentState;
  }

  /**
   * Returns the Point to which the device is moving to.
   * @return the Point to which the device is supposed to move to
   */
  public Point getMovingTo() {
    return movingTo;
  }

  /**
   * Sets the Point to which the device is moving to.
   * @param p the Point the device is supposed to move to
   */
  public void setMovingTo(final Point p) {
    movingTo = p;
  }


  /**
   * Paints the device.
   * @param g Graphics2D to paint with
   * @param paintTruthValue true iff the truth value should be painted
   * @param connectionPaintSpooler set of connections to be painted after this device
   */
  public void paint(final Graphics2D g, final boolean paintTruthValue,
                    final Set<GraphicalLogicDeviceConnection> connectionPaintSpooler) {
    if (currentState == STATE_DELETED) {
      throw new RuntimeException("Device deleted");
    }
    Color deviceColor = null;

    // A deleted device has already thrown above, so STATE_DELETED needs no case.
    switch (this.getState()) {
    case STATE_NORMAL:
      g.setStroke(new BasicStroke(BORDER_WIDTH,
          BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
      deviceColor = Color.BLACK;
      break;
    case STATE_SELECTED:
      float[] dash = { 10, 8 };
      g.setStroke(new BasicStroke(BORDER_WIDTH,
              BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0));
      deviceColor = Color.BLACK;
      break;
    case STATE_MOVING:
      g.setStroke(new BasicStroke(BORDER_WIDTH,
          BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
      deviceColor = Color.GRAY;
      break;
    case STATE_OTHERS_MOVING:
      g.setStroke(new BasicStroke(BORDER_WIDTH,
          BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
      // The reserving area is filled first so the device is drawn over it.
      Rectangle r = this.getReservingRectangle();
      g.setColor(Color.LIGHT_GRAY);
      g.fillRect(r.getLeftBorder(), r.getTopBorder(), r.getWidth(), r.getHeight());
      deviceColor = Color.BLACK;
      break;
    default: break;
    }
    g.setColor(deviceColor);

    // Paint the Pseudo in- and outputs

    for (GraphicalConnection con : pseudoConnections) {
      con.paint(g, paintTruthValue);
    }

    // Paint the device itself:

    paintDevice(g, deviceColor, getCenterLocation(), paintTruthValue);

    // Collect the outgoing connections so that the caller can paint them
    // after the devices.
    if (connectionPaintSpooler != null) {
      // Only outgoing connections are collected, so each connection is spooled by its begin
      // device, and the set absorbs repeats.
      connectionPaintSpooler.addAll(outgoingConnections);
    }
  }

  /**
   * Paints the device.
   * @param g Graphics2D to paint with
   * @param deviceColor Color in which the
   *         Device and its connections are drawn
   * @param centerLocation center location to paint the device at
   * @param paintTruthValue true iff the truth value should be painted
   */
  protected abstract void paintDevice(Graphics2D g, Color deviceColor,
                 Point centerLocation, boolean paintTruthValue);

  /**
   * Paints a copy of this logic device at the moving-to location set
   * by the mouse.
   * @param g Graphics2D to paint with
   */
  public void paintAtMovingToLocation(final Graphics2D g) {
    if (currentState == STATE_DELETED) {
      throw new RuntimeException("Device deleted");
    }
    g.setStroke(new BasicStroke(BORDER_WIDTH,
        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    // A moving-to point is required. The copy is always black and shows no truth value; unlike
    // paint, it draws no pseudo connections and uses no state stroke.
    paintDevice(g, Color.BLACK, this.getMovingTo(), false);
  }

  /**
   * Method that returns the formula assigned to this logic device.
   * @return the formula
   */
  public abstract LogicFormula getFormula();

  /**
   * Returns the device specific popup menu on the device.
   * @return the popup menu
   */
  public JPopupMenu getPopupMenu() {
    // The menu is created lazily, once per device, with the logger given at construction.
    if (popupMenu == null) {
      popupMenu = new LogicDevicePopupMenu(this, log);
    }
    return popupMenu;
  }

}

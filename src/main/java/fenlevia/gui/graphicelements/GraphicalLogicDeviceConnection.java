package fenlevia.gui.graphicelements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPopupMenu;

import fenlevia.gui.ConnectionPopupMenu;

/**
 * Graphical representation of a Connection between devices.
 */
public class GraphicalLogicDeviceConnection extends GraphicalConnection {


  /**
   * Padding between connections. In order to recognize parallel overlaps,
   * a suitable reserving rectangle will be generated with this padding.
   */
  public static final int CONNECTION_CONNECTION_PADDING = 7;

  /**
   * Is this object currently selected and should be drawn with a dashed line.
   */
  private boolean isSelected = false;

  /**
   * This connections popup menu.
   */
  private JPopupMenu popupMenu = null;

  /**
   * Source of the connection.
   */
  private GraphicalLogicDevice connectionBegin;

  /**
   * Target of the connection.
   */
  private GraphicalLogicDevice connectionEnd;

  /**
   * List of all vertexes the connection has been drawn according to.
   * Note tha this does not have to be the shortest possible on, since
   * the Graphical Connections tries their best to avoid overlapping with
   * other devices and connections.
   */
  private List<Point> vertexes = null;

  /**
   * All segments of this connection consisting of the single
   * pairs of vertexes.
   */
  private List<GraphicalConnectionSegment> segments = null;

  /**
   * Initializes a new Connection between the two objects and registers it as
   * outgoing connection of the begin and incoming connection of the end.
   * Until setVertexes(List&lt;Point&gt; vertexes) is called, the connection is
   * painted as a straight line from output to input.
   * @param connectionBegin source of the connection
   * @param connectionEnd target of the connection
   * @throws IllegalArgumentException iff one of the both objects is null.
   *                  (doesn't create a Connection)
   */
  public GraphicalLogicDeviceConnection(final GraphicalLogicDevice connectionBegin,
              final GraphicalLogicDevice connectionEnd) throws IllegalArgumentException {
    if ((connectionBegin == null) || (connectionEnd == null)) {
      throw new IllegalArgumentException("A connection must have a begin and an end");
    }

    this.connectionBegin = connectionBegin;
    this.connectionEnd = connectionEnd;

    // The begin registers first, connecting its data model to the end's; then the end lists the
    // connection. Both fields must be assigned before these calls because addOutgoingConnection
    // reads getConnectionEnd.
    connectionBegin.addOutgoingConnection(this);
    connectionEnd.addIncomingConnections(this);
  }


  /**
   * Deletes this connection from the circuit.
   * This step removes it from both incoming and outgoing neighbors.
   * Note that the neighbors are not deleted.
   */
  public void delete() {
    // The begin is detached first, which also disconnects the data models. Afterwards both ends
    // are null, so a second delete throws NullPointerException.
    getConnectionBegin().removeOutgoingConnection(this);
    getConnectionEnd().removeIncomingConnection(this);
    clearVertexes();
    connectionBegin = null;
    connectionEnd = null;
  }

  /**
   * Returns a list with all vertexes the connection has.
   * @return a list of vertexes. May be null.
   */
  public List<Point> getVertexes() {
    return vertexes;
  }

  /**
   * Returns all segments of this connection.
   * @return all segments of this connection. May be null, if <code>clearVertexes()</code>
   *       was called or <code>setVertexes()</code> failed.
   */
  public List<GraphicalConnectionSegment> getSegments() {
    return segments;
  }

  /**
   * Resets all Vertexes and segments.
   */
  public void clearVertexes() {
    this.vertexes = null;
    this.segments = null;
  }

  /**
   * Sets the vertexes of this connection and builds the segments between
   * consecutive vertexes. If that fails, vertexes and segments are cleared.
   * @param vertexes new ordered list of vertexes.
   */
  public void setVertexes(final List<Point> vertexes) {
    this.vertexes = vertexes;
    try {
      this.segments = new ArrayList<GraphicalConnectionSegment>();
      Iterator<Point> it = this.vertexes.iterator();
      Point lastPoint;
      // An empty or null list throws here, and the catch clears both fields. A single point keeps
      // the vertexes but produces no segments. The list itself is stored, not copied.
      Point nextPoint = it.next();
      while (it.hasNext()) {
        lastPoint = nextPoint;
        nextPoint = it.next();
        segments.add(new GraphicalConnectionSegment(lastPoint, nextPoint, this));
      }
    } catch (Exception e) {
      clearVertexes();
    }
  }

  /**
   * Returns the start point of the connection.
   * @return the starting point of the connection. Note that the connectionBegin of this
   *         connection might have outgoing connections other than this Connection as well.
   */
  @Override
  public GraphicalLogicDevice getConnectionBegin() {
    return connectionBegin;
  }

  /**
   * Returns the end point of the connection.
   * @return the end point of this connection
   */
  public GraphicalLogicDevice getConnectionEnd() {
    return connectionEnd;
  }

  /**
   * Paints this connection on the given Graphics2D. If no vertexes are set,
   * a straight line from the output of the begin to the input of the end is drawn.
   * @param g Graphics2D to paint with
   * @param paintTruthValue true iff the connection is supposed to be
   *         painted red or green instead of black
   */
  @Override
  public void paint(final Graphics2D g, final boolean paintTruthValue) {
    if (paintTruthValue) {
      try {
        // The color follows the begin device's truth value, and an undefined value falls back to
        // black.
        if (getConnectionBegin().getTruthValue()) {
          g.setColor(Color.GREEN.darker());
        } else {
          g.setColor(Color.RED.darker());
        }

      } catch (IllegalStateException e) {
        g.setColor(Color.BLACK);
      }
    } else {
      g.setColor(Color.BLACK);
    }

    if (isSelected) {
      float[] dash = { 10, 8 };
      g.setStroke(new BasicStroke(GraphicalLogicDevice.BORDER_WIDTH,
              BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash, 0));
    } else {
      g.setStroke(new BasicStroke(GraphicalLogicDevice.BORDER_WIDTH,
          BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
    }

    if (getVertexes() != null) {

      Point start;
      Point end;
      Iterator<Point> it = getVertexes().iterator();
      if (it.hasNext()) {
        start = it.next();
        end = it.next();
        g.drawLine(start.x, start.y, end.x, end.y);
        start = end;
      } else {
        return;
      }
      while (it.hasNext()) {
        end = it.next();
        // A 5-pixel circle is centered on each bend, which is every vertex except the first and
        // the last.
        g.drawOval(start.x - 2, start.y - 2, 5, 5);
        g.drawLine(start.x, start.y, end.x, end.y);
        start = end;
      }
    } else {
      // This straight fallback line is drawn before setVertexes is called. It cannot be hit,
      // because isLocatedAt needs segments.
      Point start = getConnectionBegin().getOutputLocation();
      Point end = getConnectionEnd().getInputLocationOfConnection(this);
      g.drawLine(start.x, start.y, end.x, end.y);
    }
  }

  /**
   * Returns a String representation of this object, looking like this:
   * [getConnectionBegin()  =&gt;  getConnectionEnd()]
   * @return String representation.
   */
  @Override
  public String toString() {
    // After delete both ends print as null rather than throwing.
    return "[" + connectionBegin + " => " + connectionEnd + "]";
  }

  /**
   * Checks whether the point p intersects with this connection.
   * @param p the place to check.
   * @return true iff this Connection intersects with p.
   */
  @Override
  public boolean isLocatedAt(final Point p) {
    // Hit-testing uses segments only, so a connection without vertexes, or whose vertexes failed
    // to build, is never found at any point.
    if (getSegments() == null) {
      return false;
    }
    Iterator<GraphicalConnectionSegment> it = getSegments().iterator();
    GraphicalConnectionSegment seg;
    while (it.hasNext()) {
      seg = it.next();
      if (seg.isLocatedAt(p)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sets this Connection selected or unselects this connection.
   * @param isSelected true iff the connection is supposed to be selected
   */
  public void setSelected(final boolean isSelected) {
    this.isSelected = isSelected;
  }

  /**
   * Returns the connections specific popup menu.
   * @return the popup menu
   */
  public JPopupMenu getPopupMenu() {
    // The menu is created lazily, once per connection.
    if (popupMenu == null) {
      popupMenu = new ConnectionPopupMenu(this);
    }
    return popupMenu;
  }

}

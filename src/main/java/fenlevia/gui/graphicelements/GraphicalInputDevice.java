package fenlevia.gui.graphicelements;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import fenlevia.data.formulas.LogicFormula;
import fenlevia.data.formulas.LogicVariable;
import fenlevia.data.logicmodules.Input;
import fenlevia.exceptions.IllegalMethodCallException;
import fenlevia.gui.LogicCircuitPanel;
import fenlevia.gui.datamodels.Rectangle;

/**
 * Graphical Representation of an Input Variable.
 * This special Input Device is not connected to an input Device. It's truth value acts as a
 * logic variable in a formula.
 */
public class GraphicalInputDevice extends GraphicalLogicDevice {

  /**
   * Random class member serial number
   */
  private static final long serialVersionUID = 7850940561205552849L;

  /**
   * Formula that stands for this Input. Only the input can activate or deactivate the variable.
   */
  private LogicFormula formula = null;

  /**
   * Map of Inputs by the circuit panel they are related to.
   */
  private static Map<LogicCircuitPanel, Map<Character, GraphicalInputDevice>> inputsByPanel =
    new HashMap<LogicCircuitPanel, Map<Character, GraphicalInputDevice>>();

  /**
   * Height of an Input Device.
   */
  private static int height = 25;

  /**
   * Width of an Input Device.
   */
  private static int width = 25;

  /**
   * Private constructor to create a new input from the panel by variable.
   * @param log Logger for the input
   * @param variable Variable on which the Input is based.
   */
  private GraphicalInputDevice(final Logger log, final char variable) {
    super(new Input(variable), log);
    // This runs after super because getVariable reads the Input data model that super stores. The
    // formula is not assigned to this device here; assignFormula or setName does that.
    formula = LogicVariable.getLogicVariable(getVariable());
  }

  /**
   * Method that is not used. Throws an exception (should not be called since an input
   * does not support incoming connections).
   * @param incomingConnection unused
   */
  @Override
  public void addIncomingConnections(
                 final GraphicalLogicDeviceConnection incomingConnection) {
    throw new RuntimeException("An input does not support incoming connections");
  }

  /**
   * Method that is not used. Throws an exception (should not be called since an input
   * does not support incoming connections).
   * @param connection unused
   * @return does not return anything, throws exception
   */
  @Override
  public Point getInputLocationOfConnection(final GraphicalLogicDeviceConnection
            connection) {
    throw new IllegalMethodCallException("An input does not support incoming "
           + "connections");
  }

  /**
   * An Input does not have any inputs.
   * @return empty list
   */
  @Override
  public List<Point> getUnusedInputLocations() {
    return new ArrayList<Point>();
  }

  /**
   * Input can only be connected once.
   * @return true if input is not in use, else false
   */
  @Override
  public boolean hasUnusedOutputLocation() {
    // Once any outgoing connection exists, no pseudo output is offered, so at most one connection
    // can be started from the pseudo output.
    if (getOutgoingConnections().size() > 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Location of the output of an input.
   * @return center x location and bottom y Location + Height of the Input device
   */
  @Override
  public Point getOutputLocation() {
    // This is the bottom center. With center (100,100) and size 25, the top is 88 and the output
    // is (100,113).
    return new Point(getCenterLocation().x, getTopLeftLocation().y + getHeight());
  }

  /**
   * Method that returns a collision free output location (i.e. no other logic device will
   * intersect with the line that goes to this location and is parallel to the output
   * connection of this device). For an input this lies below the output.
   * @return the collision free output location
   */
  @Override
  public Point getCollisionFreeOutputLocation() {
    Point p = getOutputLocation();
    // This moves downward, not to the right as in the base class, by the padding plus one:
    // (100,113) becomes (100,124). It needs a center location, since getOutputLocation reads it.
    return new Point(p.x, p.y + DEVICE_CONNECTION_PADDING + 1);
  }

  /**
   * Height of an Input Device.
   * @return as defined in static variable height
   */
  @Override
  public int getHeight() {
    return height;
  }

  /**
   * Width of an Input Device.
   * @return as defined in static variable width
   */
  @Override
  public int getWidth() {
    return width;
  }

  /**
   * Paints the Input at a given location. Paints the Name of the Input as
   * well as the current truth value (if set).
   * @param g Graphics2D to paint with
   * @param deviceColor Color in which the input is painted
   * @param centerLocation center location to paint the input at
   * @param paintTruthValue if true then print the Truth Value in addition to the name
   */
  @Override
  protected void paintDevice(final Graphics2D g, final Color deviceColor,
                             final Point centerLocation, final boolean paintTruthValue) {

    int xLocation = centerLocation.x - getWidth() / 2;
    int yLocation = centerLocation.y - getHeight() / 2;
    String value = "0";

    if (paintTruthValue) {
      g.setColor(Color.WHITE);
      try {
        if (getTruthValue()) {
          g.setColor(Color.GREEN);
          value = "1";
        } else {
          g.setColor(Color.RED);
        }

      } catch (IllegalStateException e) { /* truth value is undefined */ }
      // An undefined truth value keeps the white fill and the label "0". The fill comes before the
      // outline so the outline stays visible.
      g.fillOval(xLocation, yLocation, getWidth(), getHeight());
      g.setColor(deviceColor);
      g.setFont(new Font("Arial", Font.BOLD, 15));
      g.drawString(value, xLocation + 9, yLocation + 18);
    }
    g.setColor(deviceColor);
    g.drawOval(xLocation, yLocation, getWidth(), getHeight());
    g.setFont(new Font("Arial", Font.BOLD, 25));
    // The letter's baseline sits 5 pixels above the circle's top, so the name is drawn above the
    // device.
    g.drawString(getVariable() + "", xLocation + 5, yLocation - 5);
  }

  /**
   * Returns the variable of this Input.
   * @return variable of this input
   */
  public char getVariable() {
    return ((Input) getDataModel()).getVariable();
  }

  /**
   * Returns the rectangle other devices should not be placed at. An input only
   * reserves its own rectangle.
   * @return the rectangle of this input
   */
  @Override
  public Rectangle getReservingRectangle() {
    return getRectangle();
  }

  /**
   * Toggles the active state of this variable.
   */
  public void toggleTruthValue() {
    // This throws IllegalStateException from getTruthValue when the value is undefined.
    if (getTruthValue()) {
      ((Input) getDataModel()).deactivateVariable();
    } else {
      ((Input) getDataModel()).activateVariable();
    }
  }

  /**
   * Method that returns the formula of this Input.
   * @return the formula, does not take into account the state this input is in
   */
  @Override
  public LogicFormula getFormula() {
    return formula;
  }

  /**
   * Sets the name of the Input device, throws an IllegalArgumentException if name is null,
   * not exactly one character long, its first character is not between a and z, or it is
   * already in use.
   * @param name the new name of the Input
   * @throws IllegalArgumentException if name is null, not exactly one character long,
   * does not start with a letter between a and z, or the variable is in use
   */
  @Override
  public void setName(final String name) {
    if ((name == null) || (name.length() != 1)) {
      throw new IllegalArgumentException("The Name of an Input must consist of exactly"
          + " one letter");
    } else if ((name.charAt(0) >= 'a') && (name.charAt(0) <= 'z')) {
      LogicFormula newFormula = LogicVariable.getLogicVariable(name.charAt(0));
      // Uniqueness is checked before anything is changed, so a rejected name leaves the panel
      // maps, the name and the formula untouched.
      if ((newFormula.getAssignedLogicDevice() != null)
          && (newFormula.getAssignedLogicDevice() != this)) {
        throw new IllegalArgumentException("The Variable is already in use!");
      } else {
        for (Map<Character, GraphicalInputDevice> inputs : inputsByPanel.values()) {
          // Map.remove(key, value) drops the entry only if this very device is stored under the
          // old letter, so no other panel's input is re-keyed. The old letter is read here, before
          // super.setName runs.
          if (inputs.remove(getVariable(), this)) {
            inputs.put(name.charAt(0), this);
          }
        }
        super.setName(name);
        // The old formula is released before the new one is claimed. Renaming to the same letter
        // yields the same formula, and the reverse order would leave it with no assigned device.
        getFormula().setAssignedLogicDevice(null);
        formula = newFormula;
        formula.setAssignedLogicDevice(this);
      }
    } else {
      throw new IllegalArgumentException("The Name of an Input must be a letter between"
          + " 'a' and 'z'");
    }
  }

  /**
   * Returns the Input concerning the variable and the panel.
   * @param panel Panel on which the Input should appear
   * @param variable Variable on which the Input is based
   * @return Input for variable in panel
   */
  public static GraphicalInputDevice getInput(final LogicCircuitPanel panel,
      final char variable) {
    Map<Character, GraphicalInputDevice> inputs = inputsByPanel.get(panel);
    if (inputs == null) {
      inputs = new HashMap<Character, GraphicalInputDevice>();
      inputsByPanel.put(panel, inputs);
    }
    // Each panel holds at most one input per letter, and a repeated request returns the same
    // instance. Nothing in this class removes entries; setName only moves them to a new letter.
    GraphicalInputDevice input = inputs.get(variable);
    if (input == null) {
      input = new GraphicalInputDevice(panel.getLogger(), variable);
      inputs.put(variable, input);
    }
    return input;
  }

  /**
   * Method that assigns this inputs formula. To be used when this input is created again.
   */
  public void assignFormula() {
    formula.setAssignedLogicDevice(this);
  }

}

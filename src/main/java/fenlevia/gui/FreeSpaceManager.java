package fenlevia.gui;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Logger;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.formulas.FormulaTool;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.data.formulas.LogicSubFormula;
import fenlevia.data.formulas.LogicVariable;
import fenlevia.exceptions.CollisionException;
import fenlevia.exceptions.IllegalMethodCallException;
import fenlevia.exceptions.OutOfBoundsException;
import fenlevia.gui.datamodels.AxisParallelLine;
import fenlevia.gui.datamodels.RatedVertexes;
import fenlevia.gui.datamodels.Rectangle;
import fenlevia.gui.graphicelements.GraphicalConnection;
import fenlevia.gui.graphicelements.GraphicalConnectionSegment;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalInputDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;
import fenlevia.gui.graphicelements.GraphicalOutputDevice;
import fenlevia.gui.graphicelements.GraphicalPseudoLogicDeviceConnection;

/**
 * This class keeps track of the space on a {@link LogicCircuitPanel}: the
 * inputs along the top, the outputs along the right edge, the gates and the
 * connections between them. The panel is divided into
 * {@link FreeSpaceReservingUnit}s, each of which knows the devices and
 * connection segments that reach into it, so that collision checks and
 * look-ups only ask the units concerned. Connections are routed here as
 * horizontal and vertical segments that avoid other devices and the
 * connections of other sources.
 */
public class FreeSpaceManager {

	/** The y coordinate of the centers of the inputs. */
	private static final int INPUT_ROW_Y = 45;

	/** The x coordinate of the center of the first input. */
	private static final int FIRST_INPUT_X = 40;

	/** The distance between the centers of two neighbouring inputs. */
	private static final int INPUT_SPACING = 40;

	/** The distance of the outputs' centers from the right edge of the panel. */
	private static final int OUTPUT_RIGHT_DISTANCE = 80;

	/** The distance between the centers of two neighbouring outputs. */
	private static final int OUTPUT_SPACING = 50;

	/** The y coordinate of the first output and of the first gate of a column. */
	private static final int FIRST_ROW_Y = 130;

	/**
	 * The distance between two columns of gates, and twice the distance of the
	 * first column from the last input, so that the inputs' ways down stay free.
	 */
	private static final int COLUMN_WIDTH = 200;

	/** The step in which places for gates and bends of connections are tried. */
	private static final int STEP = 10;

	/**
	 * Devices are recorded in the units this far around their reserving
	 * rectangle, so that their padded outlines and stubs are found too.
	 */
	private static final int SEARCH_MARGIN = 25;

	/** The four directions a line can take: right, down, up, left. */
	private static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { 0, -1 }, { -1, 0 } };

	private final LogicCircuitPanel panel;

	private final Logger log;

	private InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();

	/**
	 * Kept ordered by x, with the input at index i standing at FIRST_INPUT_X + i * INPUT_SPACING
	 * up to the first gap, since firstFreePlace depends on it.
	 */
	private final List<GraphicalInputDevice> inputs = new ArrayList<GraphicalInputDevice>();

	/**
	 * Kept ordered by y from FIRST_ROW_Y in steps of OUTPUT_SPACING, for the same reason as the
	 * inputs.
	 */
	private final List<GraphicalOutputDevice> outputs = new ArrayList<GraphicalOutputDevice>();

	/**
	 * Gates have no fixed places, so this list is only in the order they were registered.
	 */
	private final List<GraphicalLogicDevice> gates = new ArrayList<GraphicalLogicDevice>();

	/** The reserving units by their column and row on the panel. */
	private final Map<Point, FreeSpaceReservingUnit> units = new HashMap<Point, FreeSpaceReservingUnit>();

	/**
	 * Creates the manager of the space on a panel.
	 * 
	 * @param panel
	 *            the panel whose devices and connections are managed.
	 */
	public FreeSpaceManager(LogicCircuitPanel panel) {
		this.panel = panel;
		this.log = panel.getLogger();
	}

	/**
	 * Puts the input of the first letter a-z that no input on the panel uses
	 * into the row of inputs.
	 * 
	 * @throws IllegalMethodCallException
	 *             if all letters are used.
	 */
	public void addNewInput() {
		// Letters are tried from 'a' on, so a letter freed by deleteInput is used before any later
		// one; placeInput refuses letters already on the panel.
		for (char letter = 'a'; letter <= 'z'; letter++) {
			if (placeInput(letter)) {
				return;
			}
		}
		throw new IllegalMethodCallException(translationTool.getText("NoMoreInput"));
	}

	/**
	 * Removes an input with its connections from the panel.
	 * 
	 * @param input
	 *            the input to remove, or null for the last one.
	 * @throws IllegalMethodCallException
	 *             if it is the only input on the panel.
	 */
	public void deleteInput(GraphicalInputDevice input) {
		// Checked before the null default, so this method never takes away the last input.
		if (inputs.size() <= 1) {
			throw new IllegalMethodCallException(translationTool.getText("NoInput"));
		}
		if (input == null) {
			input = inputs.get(inputs.size() - 1);
		}
		// Copied first, as deleting connections may change this list while it is iterated.
		// deleteConnection is used so the targets' other incoming connections are re-routed.
		for (GraphicalLogicDeviceConnection con : new ArrayList<GraphicalLogicDeviceConnection>(input.getOutgoingConnections())) {
			deleteConnection(con);
		}
		unrecordDevice(input);
		inputs.remove(input);
		input.getFormula().setAssignedLogicDevice(null);
	}

	/**
	 * Puts a new output into the column of outputs.
	 * 
	 * @return the new output.
	 * @throws IllegalMethodCallException
	 *             if no more outputs fit on the panel.
	 */
	public GraphicalOutputDevice addNewOutput() {
		// Index of the first gap in the column. For example, outputs at y 130, 180 and 280 give
		// place 2, so the new one goes to y = 130 + 2 * 50 = 230.
		int place = firstFreePlace(outputs, false, FIRST_ROW_Y, OUTPUT_SPACING);
		Point center = new Point(panel.getWidth() - OUTPUT_RIGHT_DISTANCE, FIRST_ROW_Y + place * OUTPUT_SPACING);
		// An output needs OUTPUT_SPACING below its center, so a place fits only while center.y +
		// 50 stays within the panel height.
		if (center.y + OUTPUT_SPACING > panel.getHeight()) {
			throw new IllegalMethodCallException(translationTool.getText("NoMourOutput"));
		}
		GraphicalOutputDevice output = new GraphicalOutputDevice(log);
		output.setCenterLocation(center);
		// Inserting at the gap keeps the list ordered by y.
		outputs.add(place, output);
		recordDevice(output);
		return output;
	}

	/**
	 * Removes an output with its connection from the panel.
	 * 
	 * @param output
	 *            the output to remove, or null for the last one.
	 * @throws IllegalMethodCallException
	 *             if it is the only output on the panel.
	 */
	public void deleteOutput(GraphicalOutputDevice output) {
		if (outputs.size() <= 1) {
			throw new IllegalMethodCallException(translationTool.getText("NoOutput"));
		}
		if (output == null) {
			output = outputs.get(outputs.size() - 1);
		}
		for (GraphicalLogicDeviceConnection con : new ArrayList<GraphicalLogicDeviceConnection>(output.getIncomingConnections())) {
			// Removing the connection is enough here: its source keeps no input point that would
			// move.
			removeConnection(con);
		}
		unrecordDevice(output);
		outputs.remove(output);
		output.delete();
	}

	/**
	 * @return the inputs in their order on the panel, from left to right.
	 */
	public List<GraphicalInputDevice> listInputs() {
		return new ArrayList<GraphicalInputDevice>(inputs);
	}

	/**
	 * Records a gate, whose center is set, on the panel.
	 * 
	 * @param gate
	 *            the gate to record.
	 * @throws CollisionException
	 *             if its reserving rectangle meets another device or a
	 *             connection.
	 * @throws OutOfBoundsException
	 *             if its reserving rectangle reaches outside the panel.
	 */
	public void registerDevice(GraphicalGateDevice gate) {
		checkSpace(gate);
		recordDevice(gate);
		gates.add(gate);
	}

	/**
	 * Removes a gate and its connections from the panel and deletes it.
	 * 
	 * @param device
	 *            the gate to delete.
	 */
	public void deleteDevice(GraphicalLogicDevice device) {
		// Incoming connections are only removed. Outgoing ones go through deleteConnection so the
		// receiving gates' remaining inputs are re-routed.
		for (GraphicalLogicDeviceConnection con : new ArrayList<GraphicalLogicDeviceConnection>(device.getIncomingConnections())) {
			removeConnection(con);
		}
		for (GraphicalLogicDeviceConnection con : new ArrayList<GraphicalLogicDeviceConnection>(device.getOutgoingConnections())) {
			deleteConnection(con);
		}
		unrecordDevice(device);
		gates.remove(device);
		device.delete();
	}

	/**
	 * Removes all connections, gates, inputs and outputs from the panel.
	 */
	public void resetPanel() {
		// Gates go first, so their connections, including those from inputs, are taken out of the
		// units while the units still exist.
		for (GraphicalLogicDevice gate : new ArrayList<GraphicalLogicDevice>(gates)) {
			deleteDevice(gate);
		}
		// All that is left on inputs are connections straight to outputs, and those outputs are
		// deleted below.
		for (GraphicalInputDevice input : inputs) {
			for (GraphicalLogicDeviceConnection con : new ArrayList<GraphicalLogicDeviceConnection>(input.getOutgoingConnections())) {
				removeConnection(con);
			}
			input.getFormula().setAssignedLogicDevice(null);
		}
		for (GraphicalOutputDevice output : outputs) {
			output.delete();
		}
		inputs.clear();
		outputs.clear();
		// Dropping all units at once replaces unrecording each input and output.
		units.clear();
	}

	/**
	 * Returns the input, output or gate at a point.
	 * 
	 * @param p
	 *            the point on the panel.
	 * @return the device at p, or null.
	 */
	public GraphicalLogicDevice getLogicDeviceAt(Point p) {
		// A point-sized rectangle asks only the unit holding p. Devices are recorded SEARCH_MARGIN
		// beyond their rectangles, so a device whose outline reaches p is found.
		for (GraphicalLogicDevice device : getDevicesIn(new Rectangle(p.x, p.y, p.x, p.y))) {
			if (device.isLocatedAt(p)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Returns the connection at a point: a device's free stub or a segment of a
	 * routed connection.
	 * 
	 * @param p
	 *            the point on the panel.
	 * @return the connection at p, or null.
	 */
	public GraphicalConnection getConnectionAt(Point p) {
		Rectangle spot = new Rectangle(p.x, p.y, p.x, p.y);
		// Stubs are looked for before routed segments, so where both lie at p the stub is
		// returned.
		for (GraphicalLogicDevice device : getDevicesIn(spot)) {
			GraphicalPseudoLogicDeviceConnection stub = device.getPseudoConnectionAt(p);
			if (stub != null) {
				return stub;
			}
		}
		for (GraphicalConnectionSegment segment : getSegmentsIn(spot)) {
			if (segment.isLocatedAt(p)) {
				return segment.getConnection();
			}
		}
		return null;
	}

	/**
	 * Paints the inputs and outputs and hands their connections on to the
	 * spooler.
	 * 
	 * @param g
	 *            the graphics to paint with.
	 * @param moving
	 *            true while a device is dragged: the reserved areas are shown.
	 * @param paintTruthValues
	 *            true if the truth values are painted.
	 * @param spooler
	 *            the connections that the panel paints after the devices.
	 */
	public void paint(Graphics2D g, boolean moving, boolean paintTruthValues, Set<GraphicalLogicDeviceConnection> spooler) {
		List<GraphicalLogicDevice> devices = new ArrayList<GraphicalLogicDevice>(inputs);
		devices.addAll(outputs);
		for (GraphicalLogicDevice device : devices) {
			// The state is restored after painting, so the moving state is never left on a device.
			int state = device.getState();
			if (moving) {
				device.setState(GraphicalLogicDevice.STATE_OTHERS_MOVING);
			}
			device.paint(g, paintTruthValues, spooler);
			device.setState(state);
		}
	}

	/**
	 * Connects the output of one device to an input of another and routes the
	 * connection, and the other incoming connections of the end whose input
	 * points moved.
	 * 
	 * @param begin
	 *            the source of the connection.
	 * @param end
	 *            the target of the connection.
	 * @throws IllegalArgumentException
	 *             if the devices may not be connected.
	 * @throws CollisionException
	 *             if no free way is found.
	 */
	public void connectLogicDevices(GraphicalLogicDevice begin, GraphicalLogicDevice end) {
		// The new connection has no vertexes yet, so getMovedConnections lists it along with the
		// incoming connections of end whose input points shifted.
		GraphicalLogicDeviceConnection con = new GraphicalLogicDeviceConnection(begin, end);
		try {
			rerouteConnections(getMovedConnections(end));
		} catch (IllegalArgumentException e) {
			// rerouteConnections has already restored the others, so only the new connection is
			// taken back.
			con.delete();
			throw e;
		}
	}

	/**
	 * Deletes a connection and re-routes the other incoming connections of its
	 * end whose input points moved.
	 * 
	 * @param con
	 *            the connection to delete.
	 */
	public void deleteConnection(GraphicalLogicDeviceConnection con) {
		// The end is read before removal, because its remaining incoming connections may now have
		// shifted input points.
		GraphicalLogicDevice end = con.getConnectionEnd();
		removeConnection(con);
		try {
			rerouteConnections(getMovedConnections(end));
		} catch (IllegalArgumentException e) {
			// the connections keep their former ways
		}
	}

	/**
	 * Moves a gate to its moving-to location and re-routes its connections.
	 * When that fails, the gate and its connections stay where they were.
	 * 
	 * @param dev
	 *            the gate to move.
	 * @throws IllegalArgumentException
	 *             if the new place is taken, outside the panel, or a
	 *             connection cannot be routed there.
	 */
	public void moveDeviceToNewPosition(GraphicalLogicDevice dev) {
		if (dev.getMovingTo() == null) {
			throw new OutOfBoundsException(dev + " is not moved onto the panel");
		}
		Point formerCenter = dev.getCenterLocation();
		// The units are chosen from the reserving rectangle at the current center, so the device
		// must be unrecorded before its center changes.
		unrecordDevice(dev);
		dev.setCenterLocation(new Point(dev.getMovingTo()));
		try {
			checkSpace(dev);
			recordDevice(dev);
			List<GraphicalLogicDeviceConnection> cons = new ArrayList<GraphicalLogicDeviceConnection>(dev.getIncomingConnections());
			cons.addAll(dev.getOutgoingConnections());
			rerouteConnections(cons);
		} catch (IllegalArgumentException e) {
			// Whether it failed before or after recording, the device is taken out at the new
			// center and put back at the former one. The connections were already restored by
			// rerouteConnections.
			unrecordDevice(dev);
			dev.setCenterLocation(formerCenter);
			recordDevice(dev);
			throw e;
		}
	}

	/**
	 * Builds the circuit of each formula of the tool: inputs for its
	 * variables, a gate for each term that has no device assigned yet, placed
	 * in columns by depth, and a connection from its top device to an output.
	 * 
	 * @param tool
	 *            the tool holding the (optimized) formulas.
	 * @return all gates now on the panel.
	 */
	public List<GraphicalLogicDevice> addFormulasUsingFormulaTool(FormulaTool tool) {
		// On any failure, only the gates added by this call are deleted.
		List<GraphicalLogicDevice> formerGates = new ArrayList<GraphicalLogicDevice>(gates);
		try {
			for (LogicFormula formula : tool.getFormulas()) {
				Set<LogicVariable> variables = formula.getUsedVariables();
				// All inputs are placed before any gate, because gate columns are measured from
				// the last input's x.
				for (char letter = 'a'; letter <= 'z'; letter++) {
					if (variables.contains(LogicVariable.getLogicVariable(letter))) {
						placeInput(letter);
					}
				}
			}
			for (LogicFormula formula : tool.getFormulas()) {
				// The first output with no incoming connection is used; a new output is added only
				// when none is free.
				GraphicalOutputDevice output = null;
				for (GraphicalOutputDevice candidate : outputs) {
					if (output == null && candidate.getIncomingConnections().isEmpty()) {
						output = candidate;
					}
				}
				GraphicalLogicDevice top = buildFormula(formula);
				connectLogicDevices(top, output != null ? output : addNewOutput());
			}
		} catch (RuntimeException e) {
			for (GraphicalLogicDevice gate : new ArrayList<GraphicalLogicDevice>(gates)) {
				if (!formerGates.contains(gate)) {
					deleteDevice(gate);
				}
			}
			throw e;
		}
		return new ArrayList<GraphicalLogicDevice>(gates);
	}

	/**
	 * @return the formulas of the outputs that have one, in their order.
	 */
	public List<LogicFormula> getOutputFormulas() {
		List<LogicFormula> formulas = new ArrayList<LogicFormula>();
		for (GraphicalOutputDevice output : outputs) {
			LogicFormula formula = output.getFormula();
			if (formula != null) {
				formulas.add(formula);
			}
		}
		return formulas;
	}

	/**
	 * Returns the device of a formula, building the gates of its terms that
	 * have none assigned.
	 */
	private GraphicalLogicDevice buildFormula(LogicFormula formula) {
		// A variable maps to its input. A term that already has a device is reused, so equal
		// sub-terms share one gate.
		if (formula instanceof LogicVariable) {
			return findInput(((LogicVariable) formula).getVariable());
		}
		if (formula.getAssignedLogicDevice() != null) {
			return formula.getAssignedLogicDevice();
		}
		LogicSubFormula term = (LogicSubFormula) formula;
		// Operands are built first, so deeper gates exist before the gate that takes them.
		List<GraphicalLogicDevice> operands = new ArrayList<GraphicalLogicDevice>();
		for (LogicFormula subFormula : term.getSubFormulas()) {
			operands.add(buildFormula(subFormula));
		}
		GraphicalGateDevice gate = new GraphicalGateDevice(term.getGateType(), log);
		// Depth 1 stands half a column right of the last input, and each further depth one column
		// more. For example, last input at x 120 and depth 2 give 120 + 100 + 200 = 420.
		placeGate(gate, inputs.get(inputs.size() - 1).getCenterLocation().x + COLUMN_WIDTH / 2 + (term.getDepth() - 1)
				* COLUMN_WIDTH);
		term.setAssignedLogicDevice(gate);
		for (GraphicalLogicDevice operand : operands) {
			connectLogicDevices(operand, gate);
		}
		return gate;
	}

	/**
	 * Registers a gate at the first free place of its column, from the top;
	 * when the column is full, the next column to the right is tried.
	 */
	private void placeGate(GraphicalGateDevice gate, int columnX) {
		// Columns are tried rightwards with no bound. Only success or an OutOfBoundsException at
		// the top of a column ends the loop.
		for (int x = columnX;; x += COLUMN_WIDTH) {
			for (int y = FIRST_ROW_Y;; y += STEP) {
				gate.setCenterLocation(new Point(x, y));
				try {
					registerDevice(gate);
					return;
				} catch (OutOfBoundsException e) {
					// If even the top place is outside the panel, every column further right is
					// too. Lower down, leaving the panel means this column is full.
					if (y == FIRST_ROW_Y) {
						throw e;
					}
					break;
				} catch (CollisionException e) {
					// try the next place
				}
			}
		}
	}

	/** Returns the input on the panel that stands for a letter, or null. */
	private GraphicalInputDevice findInput(char letter) {
		for (GraphicalInputDevice input : inputs) {
			if (input.getVariable() == letter) {
				return input;
			}
		}
		return null;
	}

	/**
	 * Puts the input of a letter into the first free place of the row of
	 * inputs, unless an input on the panel stands for the letter.
	 * 
	 * @return true if the input was put on the panel.
	 */
	private boolean placeInput(char letter) {
		GraphicalInputDevice input = GraphicalInputDevice.getInput(panel, letter);
		if (findInput(letter) != null) {
			return false;
		}
		int place = firstFreePlace(inputs, true, FIRST_INPUT_X, INPUT_SPACING);
		input.setCenterLocation(new Point(FIRST_INPUT_X + place * INPUT_SPACING, INPUT_ROW_Y));
		input.assignFormula();
		inputs.add(place, input);
		recordDevice(input);
		return true;
	}

	/** Returns the index of the first free place in a row or column of devices. */
	private static int firstFreePlace(List<? extends GraphicalLogicDevice> devices, boolean horizontal, int first, int spacing) {
		// Counts the devices standing at first, first + spacing, … up to the first gap. For
		// example, inputs at x 40, 80 and 160 give 2, the place at x 120. The list must be sorted
		// along the axis.
		int place = 0;
		while (place < devices.size()) {
			Point center = devices.get(place).getCenterLocation();
			if ((horizontal ? center.x : center.y) != first + place * spacing) {
				break;
			}
			place++;
		}
		return place;
	}

	/**
	 * Throws an exception if the reserving rectangle of a device reaches
	 * outside the panel or meets another device or a connection that does not
	 * belong to it.
	 */
	private void checkSpace(GraphicalLogicDevice device) {
		Rectangle r = device.getReservingRectangle();
		// Reaching exactly to the panel's width or height is allowed; only crossing it is refused.
		if (r.getLeftBorder() < 0 || r.getTopBorder() < 0 || r.getRightBorder() > panel.getWidth()
				|| r.getBottomBorder() > panel.getHeight()) {
			throw new OutOfBoundsException(device + " reaches outside the panel");
		}
		List<GraphicalLogicDevice> collidedDevices = new ArrayList<GraphicalLogicDevice>();
		for (GraphicalLogicDevice other : getDevicesIn(r)) {
			// Being recorded in the same unit, with its margin, is not enough; the outlines must
			// meet.
			if (other != device && other.getIntersectionWithRectangle(r) != null) {
				collidedDevices.add(other);
			}
		}
		List<GraphicalLogicDeviceConnection> collidedConnections = new ArrayList<GraphicalLogicDeviceConnection>();
		for (GraphicalConnectionSegment segment : getSegmentsIn(r)) {
			GraphicalLogicDeviceConnection con = segment.getConnection();
			// The device's own connections are ignored, as they are re-routed after a move. Each
			// colliding connection is listed once, even when several of its segments collide.
			if (con.getConnectionBegin() != device && con.getConnectionEnd() != device
					&& device.getIntersectionWithRectangle(segment.getReservingRectangle()) != null
					&& !collidedConnections.contains(con)) {
				collidedConnections.add(con);
			}
		}
		if (!collidedDevices.isEmpty() || !collidedConnections.isEmpty()) {
			throw new CollisionException(device + " collides with other elements", collidedConnections, collidedDevices, r);
		}
	}

	/** Returns the incoming connections of a device that do not end at their input point. */
	private List<GraphicalLogicDeviceConnection> getMovedConnections(GraphicalLogicDevice end) {
		List<GraphicalLogicDeviceConnection> moved = new ArrayList<GraphicalLogicDeviceConnection>();
		for (GraphicalLogicDeviceConnection con : end.getIncomingConnections()) {
			List<Point> vertexes = con.getVertexes();
			// A connection without vertexes was never routed and counts as moved.
			if (vertexes == null || !vertexes.get(vertexes.size() - 1).equals(end.getInputLocationOfConnection(con))) {
				moved.add(con);
			}
		}
		return moved;
	}

	/**
	 * Routes connections anew; when one fails, all of them get their former
	 * ways back and the exception is thrown on.
	 */
	private void rerouteConnections(List<GraphicalLogicDeviceConnection> cons) {
		// All old segments are unrecorded before any routing, so they do not block the new ways.
		List<List<Point>> formerWays = new ArrayList<List<Point>>();
		for (GraphicalLogicDeviceConnection con : cons) {
			formerWays.add(con.getVertexes());
			unrecordConnection(con);
		}
		try {
			for (GraphicalLogicDeviceConnection con : cons) {
				routeConnection(con);
			}
		} catch (IllegalArgumentException e) {
			for (int i = 0; i < cons.size(); i++) {
				// Connections routed before the failure were recorded with their new ways and must
				// be unrecorded. One that had no way stays without vertexes and unrecorded.
				unrecordConnection(cons.get(i));
				if (formerWays.get(i) == null) {
					cons.get(i).clearVertexes();
				} else {
					cons.get(i).setVertexes(formerWays.get(i));
					recordConnection(cons.get(i));
				}
			}
			throw e;
		}
	}

	/** Takes a connection off the panel and deletes it. */
	private void removeConnection(GraphicalLogicDeviceConnection con) {
		unrecordConnection(con);
		con.delete();
	}

	/**
	 * Finds a free way for a connection from the collision-free output
	 * location of its begin to the collision-free input location at its end,
	 * sets it as the connection's vertexes and records its segments.
	 */
	private void routeConnection(GraphicalLogicDeviceConnection con) {
		GraphicalLogicDevice begin = con.getConnectionBegin();
		GraphicalLogicDevice end = con.getConnectionEnd();
		Point start = begin.getCollisionFreeOutputLocation();
		Point target = end.getCollisionFreeInputLocationOfConnection(con);
		if (!isOnPanel(start) || !isOnPanel(target)) {
			throw new OutOfBoundsException(con + " leaves the panel");
		}
		RatedVertexes way = findWay(con, start, target);
		if (way == null) {
			// the overflows may be needed at the end of the way rather than at its start
			way = findWay(con, target, start);
		}
		if (way == null) {
			throw new CollisionException(translationTool.getText("NoRoute"), new ArrayList<GraphicalLogicDeviceConnection>(),
					new ArrayList<GraphicalLogicDevice>(), new Rectangle(Math.min(start.x, target.x), Math.min(start.y,
							target.y), Math.max(start.x, target.x), Math.max(start.y, target.y)));
		}
		// A way found from target to start is turned round, so the vertexes run from begin to end.
		if (!way.getVertexes().get(0).equals(start)) {
			Collections.reverse(way.getVertexes());
		}
		// The search runs between the collision-free locations; the device points are added so the
		// way reaches into both devices.
		way.addToFront(begin.getOutputLocation());
		way.add(end.getInputLocationOfConnection(con));
		con.setVertexes(way.getVertexes());
		recordConnection(con);
	}

	/**
	 * Searches a way from start to target. From each point reached, a way
	 * with at most two bends straight to the target is tried; where there is
	 * none, the way takes overflows of at most
	 * {@link RatedVertexes#MAX_LENGTH_PER_OVERFLOW} in each direction, fewest
	 * overflows first, until {@link RatedVertexes#increaseUsedOverflows(int)}
	 * refuses more.
	 * 
	 * @return the vertexes from start to target, or null if there is no way.
	 */
	private RatedVertexes findWay(GraphicalLogicDeviceConnection con, Point start, Point target) {
		// Breadth-first, so ways with fewer overflows are polled first. reached keeps every end
		// point from being queued twice, so the search ends.
		Queue<RatedVertexes> ways = new ArrayDeque<RatedVertexes>();
		Set<Point> reached = new HashSet<Point>();
		RatedVertexes first = new RatedVertexes();
		first.add(start);
		ways.add(first);
		reached.add(start);
		while (!ways.isEmpty()) {
			RatedVertexes way = ways.poll();
			Point p = way.getVertexes().get(way.size() - 1);
			List<Point> corners = findCorners(con, p, target);
			if (corners != null) {
				way.addAll(corners);
				way.add(target);
				// drop the vertexes that lie on a straight line with their neighbours
				List<Point> vertexes = way.getVertexes();
				for (int i = 1; i < vertexes.size() - 1;) {
					Point a = vertexes.get(i - 1), b = vertexes.get(i), c = vertexes.get(i + 1);
					if ((a.x == b.x && b.x == c.x) || (a.y == b.y && b.y == c.y)) {
						vertexes.remove(i);
					} else {
						i++;
					}
				}
				return way;
			}
			for (int[] direction : DIRECTIONS) {
				// When the free length is 0, q equals p, which is already in reached and is
				// skipped.
				int length = getFreeLength(con, p, direction, RatedVertexes.MAX_LENGTH_PER_OVERFLOW);
				Point q = new Point(p.x + direction[0] * length, p.y + direction[1] * length);
				if (reached.add(q)) {
					// A copy, so sibling ways do not share one vertex list.
					RatedVertexes overflow = new RatedVertexes(new ArrayList<Point>(way.getVertexes()), way.getUsedOverflows());
					try {
						overflow.increaseUsedOverflows(1);
					} catch (IllegalArgumentException e) {
						continue;
					}
					overflow.add(q);
					ways.add(overflow);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the two corners of a free way from p to the target whose first
	 * and last legs run along one axis and whose middle leg runs across it;
	 * null if there is none. The first legs are tried along the direction of
	 * the begin's output first. Of the shortest ways, the one whose vertical
	 * middle leg is nearest to the begin, or whose horizontal middle leg is
	 * nearest to the end, is taken.
	 */
	private List<Point> findCorners(GraphicalLogicDeviceConnection con, Point p, Point target) {
		Point start = con.getConnectionBegin().getCollisionFreeOutputLocation();
		Point end = con.getConnectionEnd().getCollisionFreeInputLocationOfConnection(con);
		// The first leg is vertical (axis 1) when the collision-free output point lies straight
		// above or below the output point; otherwise it is horizontal.
		int firstAxis = start.x == con.getConnectionBegin().getOutputLocation().x ? 1 : 0;
		for (int axis = firstAxis; axis < firstAxis + 2; axis++) {
			final int from = axis % 2 == 0 ? p.x : p.y;
			final int to = axis % 2 == 0 ? target.x : target.y;
			final int preferred = axis % 2 == 0 ? start.x : end.y;
			// Axis 0 uses right and left, axis 1 down and up.
			int[] forward = DIRECTIONS[axis % 2];
			int[] backward = DIRECTIONS[3 - axis % 2];
			// the first and the last leg can go as far as their free lengths
			int low = Math.max(from - getFreeLength(con, p, backward, Integer.MAX_VALUE),
					to - getFreeLength(con, target, backward, Integer.MAX_VALUE));
			int high = Math.min(from + getFreeLength(con, p, forward, Integer.MAX_VALUE),
					to + getFreeLength(con, target, forward, Integer.MAX_VALUE));
			List<Integer> middles = new ArrayList<Integer>();
			// Candidates lie on from's STEP grid, starting at the first point not below low. For
			// example, from 37, low 5 and STEP 10 give 37 - 3 * 10 = 7, then 17, 27, … up to high.
			for (int middle = from - Math.floorDiv(from - low, STEP) * STEP; middle <= high; middle += STEP) {
				middles.add(middle);
			}
			// to may lie off the grid; taking it gives a way with only one bend.
			if (low <= to && to <= high) {
				middles.add(to);
			}
			// |m - from| + |to - m| is the length along this axis and equals |to - from| for any m
			// between them. Ties go to the middle nearest preferred.
			middles.sort(Comparator.comparingInt((Integer m) -> Math.abs(m - from) + Math.abs(to - m)).thenComparingInt(
					m -> Math.abs(m - preferred)));
			for (int middle : middles) {
				Point first = axis % 2 == 0 ? new Point(middle, p.y) : new Point(p.x, middle);
				Point second = axis % 2 == 0 ? new Point(middle, target.y) : new Point(target.x, middle);
				// Only the middle leg is checked here; low and high already keep the first and
				// last legs within their free lengths.
				if (isFree(con, first, second)) {
					return List.of(first, second);
				}
			}
		}
		return null;
	}

	/** Checks whether the straight line from a to b is free for a connection. */
	private boolean isFree(GraphicalLogicDeviceConnection con, Point a, Point b) {
		// The points share one axis, so this sum is the distance; a zero length is free.
		int length = Math.abs(b.x - a.x) + Math.abs(b.y - a.y);
		if (length == 0) {
			return true;
		}
		int[] direction = { Integer.signum(b.x - a.x), Integer.signum(b.y - a.y) };
		return getFreeLength(con, a, direction, length) == length;
	}

	/**
	 * Returns how far a line of a connection can go from p in a direction, at
	 * most maxLength and not beyond the panel, without colliding.
	 */
	private int getFreeLength(GraphicalLogicDeviceConnection con, Point p, int[] direction, int maxLength) {
		// The line is first cut at the panel's edge; for example, going left from x 30 it is at
		// most 30 long.
		int length = Math.min(maxLength, direction[0] > 0 ? panel.getWidth() - p.x : direction[0] < 0 ? p.x
				: direction[1] > 0 ? panel.getHeight() - p.y : p.y);
		if (length <= 0) {
			return 0;
		}
		// direction[0] + direction[1] is the sign of the direction, +1 or -1.
		AxisParallelLine line = new AxisParallelLine(p, length, direction[0] != 0, direction[0] + direction[1]);
		Rectangle area = line.getSurroundingRectangle();
		try {
			line.shortenLineToAvoidCollisions(new ArrayList<GraphicalLogicDevice>(getDevicesIn(area)),
					new ArrayList<GraphicalConnectionSegment>(getSegmentsIn(area)), con);
		} catch (IllegalArgumentException e) {
			// blocked right at p
			return 0;
		}
		return line.getLength();
	}

	private boolean isOnPanel(Point p) {
		return p.x >= 0 && p.y >= 0 && p.x <= panel.getWidth() && p.y <= panel.getHeight();
	}

	/** Returns the units that an area of the panel reaches into. */
	private List<FreeSpaceReservingUnit> getUnits(Rectangle area) {
		// A copy, so cutting it to the panel leaves the caller's rectangle unchanged and no units
		// outside the panel are created.
		Rectangle r = new Rectangle(area.getLeftBorder(), area.getTopBorder(), area.getRightBorder(), area.getBottomBorder());
		r.cutToFitToPanel(panel.getWidth(), panel.getHeight());
		List<FreeSpaceReservingUnit> result = new ArrayList<FreeSpaceReservingUnit>();
		for (int column = r.getLeftBorder() / FreeSpaceReservingUnit.UNIT_WIDTH; column <= r.getRightBorder()
				/ FreeSpaceReservingUnit.UNIT_WIDTH; column++) {
			for (int row = r.getTopBorder() / FreeSpaceReservingUnit.UNIT_HEIGHT; row <= r.getBottomBorder()
					/ FreeSpaceReservingUnit.UNIT_HEIGHT; row++) {
				// Units are created on first use, at the panel position of their column and row.
				result.add(units.computeIfAbsent(new Point(column, row), key -> new FreeSpaceReservingUnit(key.x
						* FreeSpaceReservingUnit.UNIT_WIDTH, key.y * FreeSpaceReservingUnit.UNIT_HEIGHT)));
			}
		}
		return result;
	}

	private Set<GraphicalLogicDevice> getDevicesIn(Rectangle area) {
		// A device recorded in several units is returned once, in the order first found.
		Set<GraphicalLogicDevice> devices = new LinkedHashSet<GraphicalLogicDevice>();
		for (FreeSpaceReservingUnit unit : getUnits(area)) {
			devices.addAll(unit.getContainingDevices());
		}
		return devices;
	}

	private Set<GraphicalConnectionSegment> getSegmentsIn(Rectangle area) {
		Set<GraphicalConnectionSegment> segments = new LinkedHashSet<GraphicalConnectionSegment>();
		for (FreeSpaceReservingUnit unit : getUnits(area)) {
			segments.addAll(unit.getContainingConnectionSegments());
		}
		return segments;
	}

	/** Returns the area in whose units a device is recorded. */
	private static Rectangle getRecordedArea(GraphicalLogicDevice device) {
		Rectangle r = device.getReservingRectangle();
		// For example, a rectangle from x 100 to 140 is recorded from 75 to 165.
		return new Rectangle(r.getLeftBorder() - SEARCH_MARGIN, r.getTopBorder() - SEARCH_MARGIN, r.getRightBorder()
				+ SEARCH_MARGIN, r.getBottomBorder() + SEARCH_MARGIN);
	}

	private void recordDevice(GraphicalLogicDevice device) {
		for (FreeSpaceReservingUnit unit : getUnits(getRecordedArea(device))) {
			unit.addContainingDevice(device);
		}
	}

	private void unrecordDevice(GraphicalLogicDevice device) {
		for (FreeSpaceReservingUnit unit : getUnits(getRecordedArea(device))) {
			unit.removeContainingDevice(device);
		}
	}

	private void recordConnection(GraphicalLogicDeviceConnection con) {
		// A connection without segments was never routed and lies in no unit.
		if (con.getSegments() != null) {
			for (GraphicalConnectionSegment segment : con.getSegments()) {
				for (FreeSpaceReservingUnit unit : getUnits(segment.getReservingRectangle())) {
					unit.addContainingConnectionSegment(segment);
				}
			}
		}
	}

	private void unrecordConnection(GraphicalLogicDeviceConnection con) {
		if (con.getSegments() != null) {
			for (GraphicalConnectionSegment segment : con.getSegments()) {
				for (FreeSpaceReservingUnit unit : getUnits(segment.getReservingRectangle())) {
					unit.removeContainingConnectionSegment(segment);
				}
			}
		}
	}
}

/*
 * Tests LogicCircuitPanel without a window, on a 1280 by 900 panel whose logger writes into a
 * label that the tests compare with the localised texts. Mouse and key events are built by hand
 * and passed straight to the panel's listener methods. A drag is a press and a release 300 ms
 * apart, and connect drags from just beyond a device's output to the centre of the target. The
 * sections cover devices, connections and formulas; refusals show up either as status texts or as
 * exceptions.
 */
package fenlevia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.GateType;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.exceptions.CollisionException;
import fenlevia.exceptions.OutOfBoundsException;
import fenlevia.gui.graphicelements.GraphicalConnectionSegment;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalInputDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;

class LogicCircuitPanelTest {

	private final InternationalizationTool texts = InternationalizationTool.getInternationalizationTool();
	/**
	 * Receives the panel's status messages.
	 */
	private final JLabel status = new JLabel();
	private LogicCircuitPanel panel;

	@BeforeEach
	void createPanel() {
		panel = new LogicCircuitPanel(StatusLogger.getStatusLogger(status));
		// The size sets the bounds that OutOfBoundsException checks and the point firstOutput
		// computes.
		panel.setSize(1280, 900);
	}

	// devices: inputs, outputs, gates

	@Test
	void inputsAreAddedUpToZAndDeletedDownToOne() {
		// A new panel has a and b; 24 more give a to z, and a 27th is refused with NoMoreInput.
		assertEquals("ab", letters());
		for (int i = 0; i < 24; i++) {
			panel.addInput();
		}
		assertEquals("abcdefghijklmnopqrstuvwxyz", letters());
		panel.addInput();
		assertEquals(texts.getText("NoMoreInput"), status.getText());
		// 25 deletions take 26 inputs down to a; deleting the last one is refused with NoInput.
		for (int i = 0; i < 25; i++) {
			panel.deleteInput();
		}
		assertEquals("a", letters());
		panel.deleteInput();
		assertEquals(texts.getText("NoInput"), status.getText());
		// The new input takes the first free letter, b.
		panel.addInput();
		assertEquals("ab", letters());
	}

	@Test
	void outputsAreAddedUntilTheColumnIsFullAndDeletedDownToOne() {
		// Counts from the one output present and stops once the status reports that no more fit;
		// the bound of 30 ends the loop if that never happens.
		int outputs = 1;
		while (!texts.getText("NoMourOutput").equals(status.getText())) {
			panel.addOutput();
			outputs++;
			assertTrue(outputs < 30);
		}
		// outputs also counted the refused attempt, so this deletes outputs - 2: a column holding
		// 3 ends with outputs = 4 and 2 deletions, leaving 1.
		for (int i = 2; i < outputs; i++) {
			panel.deleteOutput();
		}
		panel.deleteOutput();
		assertEquals(texts.getText("NoOutput"), status.getText());
	}

	@Test
	void gatesAreRefusedOnTakenSpaceAndOutsideThePanel() {
		// The OR at (450, 330) overlaps the AND at (400, 300), (120, 120) is taken space too, and
		// a NOT at x = 1260 lies too near the 1280 edge; (600, 300) is free.
		panel.addDevice(gate(GateType.AND), new Point(400, 300));
		assertThrows(CollisionException.class, () -> panel.addDevice(gate(GateType.OR), new Point(450, 330)));
		assertThrows(CollisionException.class, () -> panel.addDevice(gate(GateType.OR), new Point(120, 120)));
		assertThrows(OutOfBoundsException.class, () -> panel.addDevice(gate(GateType.NOT), new Point(1260, 500)));
		panel.addDevice(gate(GateType.OR), new Point(600, 300));
	}

	@Test
	void clickOnAnInputTogglesIt() {
		GraphicalInputDevice a = panel.listInputs().get(0);
		// A left click at the input's centre toggles its value.
		panel.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, a.getCenterLocation(), MouseEvent.BUTTON1));
		assertTrue(a.getTruthValue());
		panel.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, a.getCenterLocation(), MouseEvent.BUTTON1));
		assertFalse(a.getTruthValue());
	}

	@Test
	void deleteKeyRemovesTheSelectedGate() {
		Point place = new Point(400, 300);
		panel.addDevice(gate(GateType.AND), place);
		panel.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, place, MouseEvent.BUTTON1));
		// The click selects the gate and Delete removes it; adding an OR at the same place without
		// a CollisionException proves the space is free.
		panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		panel.addDevice(gate(GateType.OR), place);
	}

	@Test
	void deviceMenuDeletesAndRenamesAnInput() {
		GraphicalInputDevice b = panel.listInputs().get(1);
		JPopupMenu menu = b.getPopupMenu();
		menu.setInvoker(panel);
		((JMenuItem) menu.getComponent(1)).doClick();
		// Item 1 of b's popup menu deletes b.
		assertEquals("a", letters());

		GraphicalInputDevice a = panel.listInputs().get(0);
		// A name must be a single letter, and b is free after the deletion.
		assertThrows(IllegalArgumentException.class, () -> a.setName("bc"));
		a.setName("b");
		// the letter a is free again for a new input
		panel.addInput();
		// The new input is listed after the renamed one, hence "ba".
		assertEquals("ba", letters());
		// a now belongs to the new input, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> a.setName("a"));
		// Variables are matched by current letter: b here is the renamed input, which gets one
		// connection.
		panel.addFormula(LogicFormula.parseFormula("a&b"));
		assertEquals(1, a.getOutgoingConnections().size());
	}

	@Test
	void newCircuitKeepsOnlyTwoInputsAndAnOutput() {
		panel.addFormula(LogicFormula.parseFormula("a&b"));
		GraphicalInputDevice a = panel.listInputs().get(0);
		GraphicalLogicDevice and = a.getOutgoingConnections().get(0).getConnectionEnd();
		panel.addOutput();
		// The reset leaves a and b without connections and a single output, which cannot be
		// deleted.
		panel.resetLogicCircuit();
		assertEquals("ab", letters());
		assertTrue(a.getOutgoingConnections().isEmpty());
		panel.deleteOutput();
		assertEquals(texts.getText("NoOutput"), status.getText());

		panel.addFormula(LogicFormula.parseFormula("a&b"));
		// The formula after the reset gets a new AND gate instead of the one built before.
		assertNotSame(and, a.getOutgoingConnections().get(0).getConnectionEnd());
	}

	@Test
	void simulationStepsCountTheInputsUp() throws Exception {
		InputsConfigurationSimulation simulation = InputsConfigurationSimulation.getSimulation(panel);
		// resetSimu and initSimu open the simulation dialog; finally stops the simulation even if
		// an assertion fails.
		simulation.resetSimu();
		simulation.initSimu();
		try {
			JButton forward = null;
			// Finds the ">>" step button among the content of the visible dialogs.
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					for (Component component : ((JDialog) window).getContentPane().getComponents()) {
						if (component instanceof JButton && ">>".equals(((JButton) component).getText())) {
							forward = (JButton) component;
						}
					}
				}
			}
			GraphicalInputDevice a = panel.listInputs().get(0);
			GraphicalInputDevice b = panel.listInputs().get(1);
			// The steps count up in binary with a as the lowest bit: a alone first, then b alone.
			forward.doClick();
			assertTrue(a.getTruthValue() && !b.getTruthValue());
			forward.doClick();
			assertTrue(!a.getTruthValue() && b.getTruthValue());
		} finally {
			simulation.stopSimu();
		}
	}

	// connections: connect, route, delete, move

	@Test
	void connectedCircuitComputesAndIsRoutedAroundDevices() throws Exception {
		GraphicalInputDevice a = panel.listInputs().get(0);
		GraphicalInputDevice b = panel.listInputs().get(1);
		GraphicalGateDevice and = gate(GateType.AND);
		panel.addDevice(and, new Point(500, 400));
		// a gate in the straight ways from a and b to the AND
		GraphicalGateDevice or = gate(GateType.OR);
		// This OR stands in the straight ways from a and b to the AND, so those connections must
		// be routed around it.
		panel.addDevice(or, new Point(80, 420));
		connect(a, and);
		connect(b, and);
		// Drags from the AND's output stub onto the first output.
		drag(stub(and), firstOutput());
		GraphicalLogicDevice output = and.getOutgoingConnections().get(0).getConnectionEnd();
		assertFalse(output.getTruthValue());
		a.toggleTruthValue();
		b.toggleTruthValue();
		// Both inputs are true, so the AND and the output are true.
		assertTrue(output.getTruthValue());
		a.toggleTruthValue();
		assertFalse(output.getTruthValue());

		// a second connection of a starts on its first one
		GraphicalGateDevice not = gate(GateType.NOT);
		panel.addDevice(not, new Point(700, 650));
		// The second vertex lies on a's first connection; pressing 5 px below it still hits that
		// connection and starts a second one from a.
		Point onA = a.getOutgoingConnections().get(0).getVertexes().get(1);
		drag(new Point(onA.x, onA.y + 5), not.getCenterLocation());
		assertEquals(2, a.getOutgoingConnections().size());
		// a was toggled back to false, so the NOT is true.
		assertTrue(not.getTruthValue());

		List<GraphicalLogicDevice> devices = new ArrayList<GraphicalLogicDevice>(panel.listInputs());
		devices.addAll(List.of(and, or, not, output));
		List<GraphicalLogicDeviceConnection> cons = new ArrayList<GraphicalLogicDeviceConnection>();
		for (GraphicalLogicDevice device : devices) {
			cons.addAll(device.getOutgoingConnections());
		}
		// a to AND, b to AND, AND to output, and a to NOT.
		assertEquals(4, cons.size());
		for (GraphicalLogicDeviceConnection con : cons) {
			List<Point> vertexes = con.getVertexes();
			// Each path starts at its source's output, ends at the input given to this connection,
			// and every segment is horizontal or vertical.
			assertEquals(con.getConnectionBegin().getOutputLocation(), vertexes.get(0));
			assertEquals(con.getConnectionEnd().getInputLocationOfConnection(con), vertexes.get(vertexes.size() - 1));
			for (int i = 1; i < vertexes.size(); i++) {
				assertTrue(vertexes.get(i - 1).x == vertexes.get(i).x || vertexes.get(i - 1).y == vertexes.get(i).y);
			}
			for (GraphicalConnectionSegment segment : con.getSegments()) {
				for (GraphicalLogicDevice device : devices) {
					// No segment may cross a device other than its own two ends.
					if (device != con.getConnectionBegin() && device != con.getConnectionEnd()) {
						assertNull(device.getIntersectionWithLine(segment), con + " crosses " + device);
					}
				}
				for (GraphicalLogicDeviceConnection other : cons) {
					// Connections from the same source, such as a's two, may share segments;
					// connections from different sources may not touch.
					if (other.getConnectionBegin() != con.getConnectionBegin()) {
						for (GraphicalConnectionSegment otherSegment : other.getSegments()) {
							assertNull(otherSegment.getIntersectionWithLine(segment), con + " runs along " + other);
						}
					}
				}
			}
		}

		// the connection menu deletes the second connection of a
		JPopupMenu menu = not.getIncomingConnections().get(0).getPopupMenu();
		menu.setInvoker(panel);
		((JMenuItem) menu.getComponent(0)).doClick();
		assertEquals(1, a.getOutgoingConnections().size());
		assertThrows(IllegalStateException.class, not::getTruthValue);
	}

	@Test
	void loopsAndASixthInputAreRefused() throws Exception {
		GraphicalGateDevice first = gate(GateType.AND);
		GraphicalGateDevice second = gate(GateType.NOT);
		panel.addDevice(first, new Point(800, 400));
		panel.addDevice(second, new Point(1000, 400));
		connect(first, second);
		// This connection would close a loop, so it is refused with a ConnNotPossible status and
		// leaves no connection.
		connect(second, first);
		assertTrue(status.getText().startsWith(texts.getText("ConnNotPossible") + ": "), status.getText());
		assertTrue(second.getOutgoingConnections().isEmpty());

		// Four more inputs make six; five are connected to the AND, and the sixth is refused, so
		// the AND keeps five inputs.
		for (int i = 0; i < 4; i++) {
			panel.addInput();
		}
		for (GraphicalInputDevice input : panel.listInputs().subList(0, 5)) {
			connect(input, first);
		}
		status.setText("");
		connect(panel.listInputs().get(5), first);
		assertTrue(status.getText().startsWith(texts.getText("ConnNotPossible") + ": "), status.getText());
		assertEquals(5, first.getIncomingConnections().size());
	}

	@Test
	void movedGateTakesItsConnectionsAlongButNotOntoAnotherGate() throws Exception {
		GraphicalInputDevice a = panel.listInputs().get(0);
		GraphicalGateDevice not = gate(GateType.NOT);
		panel.addDevice(not, new Point(400, 300));
		panel.addDevice(gate(GateType.AND), new Point(700, 300));
		connect(a, not);

		// The connection's end follows the moved NOT to its new input location.
		move(not, new Point(400, 500));
		assertEquals(new Point(400, 500), not.getCenterLocation());
		List<Point> vertexes = a.getOutgoingConnections().get(0).getVertexes();
		assertEquals(not.getInputLocationOfConnection(a.getOutgoingConnections().get(0)), vertexes.get(vertexes.size() - 1));

		// (690, 320) overlaps the AND at (700, 300), so the move is refused and the gate and the
		// connection's path stay unchanged.
		move(not, new Point(690, 320));
		assertEquals(new Point(400, 500), not.getCenterLocation());
		assertEquals(vertexes, a.getOutgoingConnections().get(0).getVertexes());
	}

	@Test
	void deletedConnectionLeavesTheOutputUndetermined() throws Exception {
		GraphicalInputDevice a = panel.listInputs().get(0);
		// Connects a to the first output.
		drag(stub(a), firstOutput());
		GraphicalLogicDeviceConnection con = a.getOutgoingConnections().get(0);
		GraphicalLogicDevice output = con.getConnectionEnd();
		a.toggleTruthValue();
		assertTrue(output.getTruthValue());

		Point bend = con.getVertexes().get(2);
		// A click 30 px right of the third vertex selects the connection, which Delete then
		// removes.
		panel.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, new Point(bend.x + 30, bend.y), MouseEvent.BUTTON1));
		KeyEvent delete = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		panel.keyPressed(delete);
		// nothing is selected any more
		panel.keyPressed(delete);
		assertTrue(a.getOutgoingConnections().isEmpty());
		assertThrows(IllegalStateException.class, output::getTruthValue);

		// a connection that has no way yet is at no point
		assertFalse(new GraphicalLogicDeviceConnection(a, output).isLocatedAt(bend));
	}

	// formulas: add, import, export

	@Test
	void addedFormulaComputesLikeTheFormula() {
		panel.addFormula(LogicFormula.parseFormula("a&(b|!c)"));
		// The formula's variable c adds a third input.
		assertEquals("abc", letters());
		List<GraphicalInputDevice> inputs = panel.listInputs();
		GraphicalLogicDevice output = inputs.get(2);
		// Follows c's first connection from device to device until the output at the end.
		while (!output.getOutgoingConnections().isEmpty()) {
			output = output.getOutgoingConnections().get(0).getConnectionEnd();
		}
		assertEquals("a&(b|!c)", output.getFormula().toString());
		for (int assignment = 0; assignment < 8; assignment++) {
			boolean[] values = new boolean[3];
			for (int i = 0; i < 3; i++) {
				// Bit i of assignment sets input i: 5 is binary 101, so a and c are true, b is
				// false, and a&(b|!c) gives false.
				values[i] = (assignment >> i & 1) == 1;
				if (inputs.get(i).getTruthValue() != values[i]) {
					inputs.get(i).toggleTruthValue();
				}
			}
			assertEquals(values[0] && (values[1] || !values[2]), output.getTruthValue(), "assignment " + assignment);
		}

		// The NOT that c feeds.
		GraphicalLogicDevice not = inputs.get(2).getOutgoingConnections().get(0).getConnectionEnd();
		panel.addFormula(LogicFormula.parseFormula("!c"));
		assertEquals(1, inputs.get(2).getOutgoingConnections().size());
		// "!c" reuses that NOT gate: c keeps one connection and the NOT gets a second one.
		assertEquals(2, not.getOutgoingConnections().size());
	}

	@Test
	void importSharesSubTermsAndExportWritesTheSameLines(@TempDir Path dir) throws Exception {
		File in = dir.resolve("in.lbf").toFile();
		Files.write(in.toPath(), List.of("a&b", "!(a&b)|c"));
		panel.importFromFile(in);
		GraphicalInputDevice a = panel.listInputs().get(0);
		assertEquals(1, a.getOutgoingConnections().size());
		// "a&b" is shared: a feeds one AND, whose two connections go to an output and to the NOT
		// of "!(a&b)|c".
		assertEquals(2, a.getOutgoingConnections().get(0).getConnectionEnd().getOutgoingConnections().size());

		File out = dir.resolve("out.lbf").toFile();
		panel.exportToFile(out);
		assertEquals(List.of("a&b", "!(a&b)|c"), Files.readAllLines(out.toPath()));

		// The second line is malformed, so the import throws IllegalArgumentException.
		Files.write(in.toPath(), List.of("a|b", "a&(b"));
		assertThrows(IllegalArgumentException.class, () -> panel.importFromFile(in));
	}

	private void move(GraphicalGateDevice gate, Point to) throws InterruptedException {
		panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, gate.getCenterLocation(), MouseEvent.BUTTON1));
		// the panel sets it while it paints the drag
		gate.setMovingTo(to);
		// The same wait as in drag, so that press and release count as a drag and not as a click.
		Thread.sleep(300);
		panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1));
	}

	private GraphicalGateDevice gate(GateType type) {
		return new GraphicalGateDevice(type, panel.getLogger());
	}

	private Point firstOutput() {
		// The point the tests use to reach the first output: 80 px from the right edge and 130 px
		// down.
		return new Point(panel.getWidth() - 80, 130);
	}

	private static Point stub(GraphicalLogicDevice device) {
		Point p = device.getOutputLocation();
		// 8 px below an input's output location, or 8 px to the right of any other device's.
		return device instanceof GraphicalInputDevice ? new Point(p.x, p.y + 8) : new Point(p.x + 8, p.y);
	}

	private void connect(GraphicalLogicDevice begin, GraphicalLogicDevice end) throws InterruptedException {
		drag(stub(begin), end.getCenterLocation());
	}

	/** Presses the mouse at one point and releases it at another after the click delay. */
	private void drag(Point from, Point to) throws InterruptedException {
		panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1));
		Thread.sleep(300);
		panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1));
	}

	private MouseEvent mouse(int id, Point p, int button) {
		// A click count of 1 and no popup trigger, stamped with the current time.
		return new MouseEvent(panel, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false, button);
	}

	/**
	 * The letters of the inputs in the order listInputs returns them.
	 */
	private String letters() {
		StringBuilder letters = new StringBuilder();
		for (GraphicalInputDevice input : panel.listInputs()) {
			letters.append(input.getVariable());
		}
		return letters.toString();
	}
}

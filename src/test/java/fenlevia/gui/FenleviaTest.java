package fenlevia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.GateType;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalGateDeviceAsJPanel;
import fenlevia.gui.graphicelements.GraphicalInputDevice;

class FenleviaTest {

	private final InternationalizationTool texts = InternationalizationTool.getIntenationalizationTool();
	private Fenlevia window;
	private final List<Component> components = new ArrayList<Component>();
	private LogicCircuitPanel panel;

	@BeforeEach
	void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> window = new Fenlevia());
		collect(window.getContentPane());
		panel = (LogicCircuitPanel) components.stream().filter(c -> c instanceof LogicCircuitPanel).findFirst().get();
	}

	@AfterEach
	void close() {
		window.dispose();
	}

	@Test
	void startShowsMenusToolbarAndCircuit() throws Exception {
		JMenuBar menuBar = window.getJMenuBar();
		assertEquals(List.of(texts.getText("File"), texts.getText("Variables"), texts.getText("Simulation")),
				List.of(menuBar.getMenu(0).getText(), menuBar.getMenu(1).getText(), menuBar.getMenu(2).getText()));
		assertEquals("Datei", menuBar.getMenu(0).getText());
		assertEquals(texts.getText("New"), menuBar.getMenu(0).getItem(0).getText());
		assertEquals(texts.getText("Exit"), menuBar.getMenu(0).getItem(5).getText());
		assertEquals(3, menuBar.getMenu(2).getItemCount());
		assertEquals(3, components.stream().filter(c -> c instanceof GraphicalGateDeviceAsJPanel).count());
		assertEquals(texts.getText("Idle"), components.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText())
				.findFirst().get());
		SwingUtilities.invokeAndWait(() -> {
			List<Character> letters = new ArrayList<Character>();
			for (GraphicalInputDevice input : panel.listInputs()) {
				letters.add(input.getVariable());
			}
			assertEquals(List.of('a', 'b'), letters);
		});
	}

	@Test
	void simulationMenuTogglesTruthValuesAndGateSymbols() {
		JMenu simulation = window.getJMenuBar().getMenu(2);
		simulation.getItem(1).doClick();
		assertFalse(panel.isTruthValuePainted());
		assertEquals(texts.getText("DeactBWMode"), simulation.getItem(1).getText());
		simulation.getItem(1).doClick();
		assertTrue(panel.isTruthValuePainted());

		assertEquals(texts.getText("PaintGateSymbols"), simulation.getItem(2).getText());
		simulation.getItem(2).doClick();
		assertTrue(GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS);
		assertEquals(texts.getText("PaintGateNames"), simulation.getItem(2).getText());
		simulation.getItem(2).doClick();
		assertFalse(GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS);
	}

	@Test
	void mouseOverADeviceShowsItsNameUntilItIsDeleted() throws Exception {
		GraphicalGateDevice gate = new GraphicalGateDevice(GateType.AND, panel.getLogger());
		Point center = new Point(400, 300);
		SwingUtilities.invokeAndWait(() -> panel.addDevice(gate, center));
		Robot robot = new Robot();
		Point onScreen = new Point(center);
		SwingUtilities.convertPointToScreen(onScreen, panel);
		robot.mouseMove(onScreen.x + 2, onScreen.y + 2);
		robot.mouseMove(onScreen.x, onScreen.y);
		robot.waitForIdle();
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
		// the name box is filled light grey above and right of the mouse
		assertEquals(new Color(220, 220, 220).getRGB(), image.getRGB(center.x + 3, center.y - 12));

		SwingUtilities.invokeAndWait(() -> {
			panel.deleteDevice(gate);
			panel.paint(image.getGraphics());
		});
		assertEquals(Color.WHITE.getRGB(), image.getRGB(center.x + 3, center.y - 12));
	}

	private void collect(Container container) {
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				collect((Container) component);
			}
		}
	}
}

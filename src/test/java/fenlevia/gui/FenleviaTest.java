package fenlevia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import fenlevia.config.InternationalizationTool;
import fenlevia.gui.graphicelements.GraphicalGateDeviceAsJPanel;
import fenlevia.gui.graphicelements.GraphicalInputDevice;

class FenleviaTest {

	@Test
	void startShowsMenusToolbarAndCircuit() throws Exception {
		InternationalizationTool texts = InternationalizationTool.getIntenationalizationTool();
		Fenlevia[] window = new Fenlevia[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new Fenlevia());
		try {
			JMenuBar menuBar = window[0].getJMenuBar();
			assertEquals(List.of(texts.getText("File"), texts.getText("Variables"), texts.getText("Simulation")),
					List.of(menuBar.getMenu(0).getText(), menuBar.getMenu(1).getText(), menuBar.getMenu(2).getText()));
			assertEquals("Datei", menuBar.getMenu(0).getText());
			assertEquals(texts.getText("New"), menuBar.getMenu(0).getItem(0).getText());
			assertEquals(texts.getText("Exit"), menuBar.getMenu(0).getItem(5).getText());
			assertEquals(3, menuBar.getMenu(2).getItemCount());

			List<Component> components = new ArrayList<Component>();
			collect(window[0].getContentPane(), components);
			assertEquals(3, components.stream().filter(c -> c instanceof GraphicalGateDeviceAsJPanel).count());
			assertEquals(texts.getText("Idle"), components.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText())
					.findFirst().get());
			LogicCircuitPanel panel = (LogicCircuitPanel) components.stream().filter(c -> c instanceof LogicCircuitPanel).findFirst().get();
			SwingUtilities.invokeAndWait(() -> {
				List<Character> letters = new ArrayList<Character>();
				for (GraphicalInputDevice input : panel.listInputs()) {
					letters.add(input.getVariable());
				}
				assertEquals(List.of('a', 'b'), letters);
			});
		} finally {
			window[0].dispose();
		}
	}

	private static void collect(Container container, List<Component> components) {
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				collect((Container) component, components);
			}
		}
	}
}

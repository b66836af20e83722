/*
 * Builds the whole Fenlevia window on the event dispatch thread before each test and disposes of
 * it afterwards. collect flattens the content pane into components once, and from that list the
 * tests take the circuit panel and use the first JLabel as the status line. The tests click menu
 * items, popup items and file choosers, paint into images to check pixels, and start the window
 * from a jar it has written. Two of the tests move the real mouse with Robot, so they need a
 * screen.
 */
package fenlevia.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.GateType;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalGateDeviceAsJPanel;
import fenlevia.gui.graphicelements.GraphicalInputDevice;

class FenleviaTest {

	private final InternationalizationTool texts = InternationalizationTool.getInternationalizationTool();
	private Fenlevia window;
	/**
	 * Filled in tree order by collect during start; status() and the start test rely on that order
	 * to find the status label.
	 */
	private final List<Component> components = new ArrayList<Component>();
	private LogicCircuitPanel panel;

	@BeforeEach
	void start() throws Exception {
		// invokeAndWait, so the window exists before its components are collected.
		SwingUtilities.invokeAndWait(() -> window = new Fenlevia());
		collect(window.getContentPane());
		// get() throws when no LogicCircuitPanel is found, which fails the setup.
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
		// The default language is German.
		assertEquals("Datei", menuBar.getMenu(0).getText());
		assertEquals(texts.getText("New"), menuBar.getMenu(0).getItem(0).getText());
		// Exit is item 5 of the File menu; items 2 and 3, used by chooseFile below, are import and
		// export.
		assertEquals(texts.getText("Exit"), menuBar.getMenu(0).getItem(5).getText());
		assertEquals(3, menuBar.getMenu(2).getItemCount());
		assertEquals(3, components.stream().filter(c -> c instanceof GraphicalGateDeviceAsJPanel).count());
		assertEquals(texts.getText("Idle"), components.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText())
				.findFirst().get());
		// The start circuit has inputs a and b, read on the event dispatch thread.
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
		// Item 1 turns truth-value painting off and gives the item the DeactBWMode label; a second
		// click turns painting back on.
		simulation.getItem(1).doClick();
		assertFalse(panel.isTruthValuePainted());
		assertEquals(texts.getText("DeactBWMode"), simulation.getItem(1).getText());
		simulation.getItem(1).doClick();
		assertTrue(panel.isTruthValuePainted());

		assertEquals(texts.getText("PaintGateSymbols"), simulation.getItem(2).getText());
		// Item 2 flips the static PAINT_GATES_WITH_SYMBOLS flag and swaps its label between
		// PaintGateSymbols and PaintGateNames; two clicks leave the flag false, as found.
		simulation.getItem(2).doClick();
		assertTrue(GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS);
		assertEquals(texts.getText("PaintGateNames"), simulation.getItem(2).getText());
		simulation.getItem(2).doClick();
		assertFalse(GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS);
	}

	@Test
	void notGateSymbolIsTheInverterMark() {
		GraphicalGateDevice not = new GraphicalGateDevice(GateType.NOT, panel.getLogger());
		not.setCenterLocation(new Point(100, 100));
		// A white 200 by 200 background, so any pixel the gate does not paint stays white.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 200);
		// The flag is static and shared by all gates, so finally resets it even if paint throws.
		GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS = true;
		try {
			not.paint(g, false, null);
		} finally {
			GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS = false;
		}
		// "1" and no "=" left of it, which would mark an exclusive or
		for (int x = 80; x <= 82; x++) {
			// Columns 80 to 82 and rows 88 to 112 lie left of the gate centred at (100, 100); each
			// of these pixels must stay white.
			for (int y = 88; y <= 112; y++) {
				assertEquals(Color.WHITE.getRGB(), image.getRGB(x, y), x + "|" + y);
			}
		}
	}

	@Test
	void dialogsOpenWhileTheMouseIsOutsideTheWindow() throws Exception {
		// The window spans 200 to 1200 across, so the mouse at (20, 20) is outside it while the
		// dialogs open.
		SwingUtilities.invokeAndWait(() -> window.setBounds(200, 200, 1000, 650));
		Robot robot = new Robot();
		robot.mouseMove(20, 20);
		robot.waitForIdle();
		JPopupMenu menu = panel.listInputs().get(0).getPopupMenu();
		// The popup is never shown, so it is given the panel as its invoker before its items are
		// clicked.
		menu.setInvoker(panel);
		// show term, rename and add formula
		List<JMenuItem> items = List.of((JMenuItem) menu.getComponent(0), (JMenuItem) menu.getComponent(2), window
				.getJMenuBar().getMenu(0).getItem(1));
		// Matched to the items by index; "Term" is the title of the term dialog.
		List<String> titles = List.of("Term", texts.getText("Rename"), texts.getText("NewModel"));
		for (int i = 0; i < items.size(); i++) {
			JMenuItem item = items.get(i);
			String title = titles.get(i);
			SwingUtilities.invokeAndWait(() -> {
				item.doClick();
				// get() fails the test when no visible dialog has the expected title.
				shownDialogs().stream().filter(d -> title.equals(d.getTitle())).findFirst().get().dispose();
			});
		}
	}

	@Test
	void exportAndImportLeaveFilesTheyMayNotUse(@TempDir Path dir) throws Exception {
		// A text file that is not .lbf: the export chosen onto it must keep its content and report
		// ChooseLbf.
		Path notes = Files.write(dir.resolve("notes.txt"), List.of("keep"));
		chooseFile(window, 3, notes.toFile());
		assertEquals(List.of("keep"), Files.readAllLines(notes));
		assertEquals(texts.getText("ChooseLbf"), status());

		// A formula gives the circuit a connection, which must still be there after the failed
		// import.
		SwingUtilities.invokeAndWait(() -> panel.addFormula(LogicFormula.parseFormula("a&b")));
		File missing = dir.resolve("missing.lbf").toFile();
		chooseFile(window, 2, missing);
		assertFalse(missing.exists());
		assertEquals(texts.getText("NoFile"), status());
		assertEquals(1, panel.listInputs().get(0).getOutgoingConnections().size());
	}

	@Test
	void importStartedFromAJarOpensTheFileChooser(@TempDir Path dir) throws Exception {
		// The folder of the compiled main classes, whose files are written into a jar with '/'
		// separators in the entry names.
		Path classes = Path.of(Fenlevia.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path jar = dir.resolve("fenlevia.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		// The platform class loader as parent keeps the test class path out, so Fenlevia and its
		// resources load only from the jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, ClassLoader.getPlatformClassLoader())) {
			JFrame[] jarWindow = new JFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					jarWindow[0] = (JFrame) loader.loadClass(Fenlevia.class.getName()).getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			try {
				// chooseFile fails unless a file chooser opens from the jar-loaded window within
				// about five seconds.
				chooseFile(jarWindow[0], 2, dir.resolve("missing.lbf").toFile());
			} finally {
				jarWindow[0].dispose();
			}
		}
	}

	@Test
	void mouseOverADeviceShowsItsNameUntilItIsDeleted() throws Exception {
		GraphicalGateDevice gate = new GraphicalGateDevice(GateType.AND, panel.getLogger());
		Point center = new Point(400, 300);
		SwingUtilities.invokeAndWait(() -> panel.addDevice(gate, center));
		Robot robot = new Robot();
		Point onScreen = new Point(center);
		SwingUtilities.convertPointToScreen(onScreen, panel);
		// Moving 2 px away first means the last move ends exactly on the gate's centre.
		robot.mouseMove(onScreen.x + 2, onScreen.y + 2);
		robot.mouseMove(onScreen.x, onScreen.y);
		robot.waitForIdle();
		// The panel is painted into an image so single pixels can be checked.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
		// the name box is filled light grey above and right of the mouse
		assertEquals(new Color(220, 220, 220).getRGB(), image.getRGB(center.x + 3, center.y - 12));

		SwingUtilities.invokeAndWait(() -> {
			panel.deleteDevice(gate);
			panel.paint(image.getGraphics());
		});
		// After deletion, the same pixel is white again, so the name box is gone.
		assertEquals(Color.WHITE.getRGB(), image.getRGB(center.x + 3, center.y - 12));
	}

	/**
	 * Clicks an item of the File menu and approves the file chooser that it
	 * opens with a file.
	 */
	private static void chooseFile(JFrame frame, int item, File file) throws Exception {
		// invokeLater leaves the test thread free to look for the chooser while the clicked action
		// waits on it.
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(item).doClick());
		JFileChooser chooser = null;
		// Polls every 100 ms, at most 50 times, about five seconds; a chooser is recognised as the
		// first content component of a visible dialog.
		for (int i = 0; i < 50 && chooser == null; i++) {
			Thread.sleep(100);
			for (JDialog dialog : shownDialogs()) {
				if (dialog.getContentPane().getComponent(0) instanceof JFileChooser) {
					chooser = (JFileChooser) dialog.getContentPane().getComponent(0);
				}
			}
		}
		assertNotNull(chooser);
		// An effectively final copy for the lambda below.
		JFileChooser shown = chooser;
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(file);
			shown.approveSelection();
		});
		// the menu action goes on after the chooser is closed
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Window.getWindows also returns hidden and disposed windows, so only visible dialogs are
	 * kept.
	 */
	private static List<JDialog> shownDialogs() {
		List<JDialog> dialogs = new ArrayList<JDialog>();
		for (Window shown : Window.getWindows()) {
			if (shown instanceof JDialog && shown.isVisible()) {
				dialogs.add((JDialog) shown);
			}
		}
		return dialogs;
	}

	private String status() {
		return components.stream().filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText()).findFirst().get();
	}

	/**
	 * Depth first, each container before its children, which fixes which JLabel comes first.
	 */
	private void collect(Container container) {
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				collect((Container) component);
			}
		}
	}
}

/*
 * Builds the right-click menu for one graphical logic device, with three actions: show its formula
 * in a small dialog, delete it, or rename it. Each action casts the menu's invoker to
 * LogicCircuitPanel, so the menu must be shown on such a panel. Both dialogs open at the mouse
 * pointer, kept inside the screen, and closing one returns the panel to its idle state. The device
 * and logger passed in are captured by the actions and used on every click.
 */
package fenlevia.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;

/**
 * This class implements a menu to handle operations of a logic device
 * 
 */
public class LogicDevicePopupMenu extends JPopupMenu {

	// serial version UID of the class
	private static final long serialVersionUID = 7685769228947885496L;

	// translation tool
	private InternationalizationTool translationTool;

	/**
	 * Constructor
	 * 
	 * @param baseDevice
	 *            base device
	 * @param log
	 *            logger
	 */
	public LogicDevicePopupMenu(final GraphicalLogicDevice baseDevice,
			final Logger log) {
		super();

		// initialize
		translationTool = InternationalizationTool.getInternationalizationTool();

		// add menu items
		add(new AbstractAction() {

			// serial version UID of the class
			private static final long serialVersionUID = 3535590860891536248L;

			{
				// This initializer runs when the action is created, so translationTool must
				// already be assigned above it; the label text is read once here.
				putValue(Action.NAME, translationTool.getText("ShowTerm"));
			}

			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// A fresh modeless dialog is built on every click, so no state carries over
				// between invocations.
				final JDialog popup = new JDialog();
				popup.setTitle("Term");

				popup.setLayout(new FlowLayout());

				// show formula, or an error text if there is none
				LogicFormula formula = baseDevice.getFormula();
				JLabel formulaLabel = null;
				// A device without a formula still gets a dialog, showing the translated "Illegal"
				// text instead of a term.
				if (formula == null) {
					formulaLabel = new JLabel(translationTool
							.getText("Illegal"));
				} else {
					formulaLabel = new JLabel(formula.toString());
				}
				formulaLabel.setSize(formulaLabel.getPreferredSize());
				popup.add(formulaLabel);

				// Only the width floor of 170 pixels matters here; a height of 1 lets the packed
				// label decide the height.
				popup.setMinimumSize(new Dimension(170, 1));

				// Packing must come before positioning, because the clamping below reads the
				// packed width and height.
				popup.pack();

				// get current mouse position
				int x = MouseInfo.getPointerInfo().getLocation().x;
				int y = MouseInfo.getPointerInfo().getLocation().y;

				// set location to current mouse position, but don't allow
				// dialog to be outside screen boundaries
				x = Math.min(Toolkit.getDefaultToolkit().getScreenSize().width,
						x + popup.getWidth())
						- popup.getWidth();
				// Same clamp as for x: min(edge, pos + size) - size keeps the far edge on screen,
				// e.g. screen height 1080, pointer y 1000, dialog height 120 gives min(1080, 1120)
				// - 120 = 960, while pointer y 300 stays 300.
				y = Math
						.min(Toolkit.getDefaultToolkit().getScreenSize().height,
								y + popup.getHeight())
						- popup.getHeight();

				popup.setLocation(new Point(x, y));

				// hide dialog on any typed key
				popup.addKeyListener(new KeyListener() {
					public void keyTyped(KeyEvent e) {
						// Any typed key closes the dialog, and disposing it fires the windowClosed
						// handler below.
						popup.setVisible(false);
						popup.dispose();
					}

					public void keyReleased(KeyEvent e) {
					}

					public void keyPressed(KeyEvent e) {
					}

				});

				// hide dialog and set circuit panel to idle
				popup.addWindowFocusListener(new WindowFocusListener() {
					// Clicking elsewhere closes the dialog and returns the panel to idle straight
					// away.
					public void windowLostFocus(WindowEvent e) {
						popup.setVisible(false);
						popup.dispose();
						((LogicCircuitPanel) getInvoker()).setIdleState();
					}

					public void windowGainedFocus(WindowEvent e) {
					}
				});

				// set circuit panel to idle after dialog is closed
				popup.addWindowListener(new WindowListener() {
					public void windowOpened(WindowEvent e) {
					}

					public void windowIconified(WindowEvent e) {
					}

					public void windowDeiconified(WindowEvent e) {
					}

					public void windowDeactivated(WindowEvent e) {
					}

					public void windowClosing(WindowEvent e) {
					}

					// This runs after dispose, so every way of closing the dialog ends with the
					// panel idle.
					public void windowClosed(WindowEvent e) {
						((LogicCircuitPanel) getInvoker()).setIdleState();
					}

					public void windowActivated(WindowEvent e) {
					}
				});

				// The dialog is modeless, so this call returns at once and all cleanup happens in
				// the listeners above.
				popup.setVisible(true);
			}
		});
		add(new AbstractAction() {
			// serial version UID of the class
			private static final long serialVersionUID = 3535590860891536248L;

			{
				putValue(Action.NAME, translationTool.getText("Del"));
			}

			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// A failed delete is logged at INFO level with only its message, and the panel is
				// set to idle whether or not the delete succeeded.
				try {
					((LogicCircuitPanel) getInvoker()).deleteDevice(baseDevice);
				} catch (Exception ex) {
					log.log(Level.INFO, ex.getMessage());
				}
				((LogicCircuitPanel) getInvoker()).setIdleState();
			}
		});
		add(new AbstractAction() {
			// serial version UID of the class
			private static final long serialVersionUID = 3535590860891536248L;

			{
				putValue(Action.NAME, translationTool.getText("Rename"));
			}

			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				final JDialog popup = new JDialog();
				popup.setTitle(translationTool.getText("Rename"));

				// One column with as many rows as needed, so the prompt sits above the text field.
				popup.setLayout(new GridLayout(0, 1));

				// prompt for the new device name
				popup.add(new JLabel(translationTool.getText("EnterNewName")
						+ ":"));
				final JTextField formulaField = new JTextField(20);
				// The listener fires when Enter is pressed in the field.
				formulaField.addActionListener(new ActionListener() {
					@SuppressWarnings("synthetic-access")
					public void actionPerformed(ActionEvent event) {
						String newName = formulaField.getText();
						newName = newName.trim();
						// Empty or whitespace-only input is ignored and the dialog stays open for
						// another try.
						if (newName.length() != 0) {
							try {
								// If setName throws, a warning naming the rejected name and the
								// device is logged instead, and the dialog still closes below.
								baseDevice.setName(newName);
								((LogicCircuitPanel) getInvoker())
										.getLogger()
										.log(
												Level.FINE,
												translationTool.getText(
														"NameChanged", newName));
								((LogicCircuitPanel) getInvoker()).repaint();
							} catch (Exception e) {
								((LogicCircuitPanel) getInvoker())
										.getLogger()
										.log(
												Level.WARNING,
												translationTool
														.getText(
																"NameNotValid",
																newName,
																baseDevice
																		.toString()));
							}
							popup.setVisible(false);
							popup.dispose();
						}
					}
				});
				popup.add(formulaField);

				popup.pack();

				// set location to current mouse position, but don't allow
				// dialog to be outside screen boundaries
				int x = MouseInfo.getPointerInfo().getLocation().x;
				int y = MouseInfo.getPointerInfo().getLocation().y;
				x = Math.min(Toolkit.getDefaultToolkit().getScreenSize().width,
						x + popup.getWidth())
						- popup.getWidth();
				y = Math
						.min(Toolkit.getDefaultToolkit().getScreenSize().height,
								y + popup.getHeight())
						- popup.getHeight();

				popup.setLocation(new Point(x, y));

				// hide dialog on focus loss
				popup.addWindowFocusListener(new WindowFocusListener() {
					// Losing focus cancels the rename without applying anything, and the
					// windowClosed handler then sets the panel to idle.
					public void windowLostFocus(WindowEvent e) {
						popup.setVisible(false);
						popup.dispose();
					}

					public void windowGainedFocus(WindowEvent e) {
					}
				});

				// set circuit panel to idle after dialog is closed
				popup.addWindowListener(new WindowListener() {
					public void windowOpened(WindowEvent e) {
					}

					public void windowIconified(WindowEvent e) {
					}

					public void windowDeiconified(WindowEvent e) {
					}

					public void windowDeactivated(WindowEvent e) {
					}

					public void windowClosing(WindowEvent e) {
					}

					public void windowClosed(WindowEvent e) {
						((LogicCircuitPanel) getInvoker()).setIdleState();
					}

					public void windowActivated(WindowEvent e) {
					}
				});

				// As with the term dialog, this returns at once; the rename happens only when
				// Enter is pressed.
				popup.setVisible(true);
			}
		});
	}
}

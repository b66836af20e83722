package fenlevia.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import fenlevia.config.InternationalizationTool;
import fenlevia.gui.graphicelements.GraphicalInputDevice;

/**
 * This class provides a simulation mode for the current LogicCircuit.
 */
public class InputsConfigurationSimulation {

	/**
	 * This Map will save all created simulations by their base-panel to a singleton map.
	 * This way only one simulation per panel will be created while also ensuring
	 * that a created simulation will not get lost when not stored in the localVariable
	 * when a certain GUI-Option is selected. 
	 */
	private static Map<LogicCircuitPanel, InputsConfigurationSimulation> singletonMap;

	private final LogicCircuitPanel simulationBasePanel;
	private final JDialog simulationControlDialog;
	private final JButton resumePauseButton;

	private final Thread simulationThread;

	/**
	 * Read by the simulation thread and written from the event thread, hence volatile.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Will skip the first simulation-step after a click on stepBack or
	 * stepForward to avoid a doubleclick.
	 */
	private volatile boolean skipNextStep = true;

	/**
	 * Milliseconds between automatic steps. The wait sleeps in 500 ms slices, so it is rounded up
	 * to a multiple of 500: 3000 gives six sleeps.
	 */
	private long timeout = 3000;

	/**
	 * Constructor for an simulation for a {@link fenlevia.gui.LogicCircuitPanel}
	 * The simulation will automatically create a {@link JDialog} to control the 
	 * Simulation and open this dialog by a call to {@link #initSimu()}.
	 * 
	 * @param simuBasePanel the panel for which this simulation will be running.
	 */
	private InputsConfigurationSimulation(LogicCircuitPanel simuBasePanel) {
		this.simulationBasePanel = simuBasePanel;
		simulationControlDialog = new JDialog();
		simulationControlDialog.setTitle(InternationalizationTool.getInternationalizationTool().getText("SimuControl"));
		simulationControlDialog.setLayout(new FlowLayout());
		resumePauseButton = new JButton("||");
		resumePauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isRunning) {
					pauseSimu();
				} else {
					resumeSimu();
				}
			}
		});
		simulationControlDialog.add(resumePauseButton);

		JButton stepForwardButton = new JButton(">>");
		stepForwardButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stepForward();
				// The interrupt cuts the current wait short. The loop's next pass consumes the
				// skip instead of stepping, so a manual step is not followed at once by an
				// automatic one.
				skipNextStep = true;
				simulationThread.interrupt();
				simulationBasePanel.repaint();
			}
		});
		simulationControlDialog.add(stepForwardButton);

		JButton stepBackButton = new JButton("<<");
		stepBackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stepBack();
				skipNextStep = true;
				simulationThread.interrupt();
				simulationBasePanel.repaint();
			}
		});
		simulationControlDialog.add(stepBackButton);

		simulationControlDialog.pack();
		simulationControlDialog.addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				//do nothing
			}

			@Override
			public void windowIconified(WindowEvent e) {
				//do nothing
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				//do nothing
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				//do nothing
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// stop ThreadExecution
				stopSimu();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				//do nothing
			}

			@Override
			public void windowActivated(WindowEvent e) {
				//do nothing
			}
		});

		// This loop has no exit. stopSimu and pauseSimu only clear isRunning, and the thread keeps
		// sleeping.
		simulationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupt during this first delay is ignored, and the loop starts anyway.
					Thread.sleep(100); //short delay before entering the simulation loop
				} catch (InterruptedException e) {
					//do nothing
				}
				while (true) {
					if (isRunning) {
						if (skipNextStep) {
							skipNextStep = false;
						} else {
							if (stepForward()) {
								//end of circuit reached
								SwingUtilities.invokeLater(InputsConfigurationSimulation.this::stopSimu);
							}
							simulationBasePanel.repaint();
						}
					}
					try {
						long time = System.currentTimeMillis();
						long newTime = time;
						// An interrupt leaves the whole wait at once through the catch, not just
						// the current 500 ms sleep.
						while( time + timeout > newTime) {
							Thread.sleep(500);
							newTime = System.currentTimeMillis();
						}
					} catch (InterruptedException e) {
						//do nothing
					}
				}
			}
		});
		// The thread starts here, but isRunning is false, so no step happens until resumeSimu.
		simulationThread.start();
	}

	/**
	 * Method will open the control dialog for this circuit-panel
	 * with the simulation paused.
	 */
	public synchronized void initSimu() {
		// The dialog always opens paused, with the button offering to resume.
		pauseSimu();
		simulationControlDialog.setVisible(true);
		simulationControlDialog.setAlwaysOnTop(true);
	}

	/**
	 * Method will stop the simulation for the circuit-panel and
	 * close the created JDialog.
	 */
	public synchronized void stopSimu() {
		isRunning = false;
		simulationControlDialog.setVisible(false);
	}

	/**
	 * Method will resume the running simulation.
	 */
	private synchronized void resumeSimu() {
		// After the interrupt, the next pass only clears this flag, so the first automatic step
		// comes one full timeout after resuming.
		skipNextStep = true;
		isRunning = true;
		resumePauseButton.setText("||");
		simulationThread.interrupt();
	}

	/**
	 * Method will pause the running simulation.
	 */
	private synchronized void pauseSimu() {
		isRunning = false;
		resumePauseButton.setText(">");
	}

	/**
	 * Method will reset the simulation. All switches will be in the initial state.
	 */
	public synchronized void resetSimu() {
		List<GraphicalInputDevice> inputs = simulationBasePanel.listInputs();
		for (GraphicalInputDevice input : inputs) {
			// Only true inputs are toggled, which leaves every input false.
			if (input.getTruthValue()) {
				input.toggleTruthValue();
			}
			simulationBasePanel.repaint();
		}

	}

	/**
	 * One step forward in the simulation.
	 * The Method will toggle one variable in one step and begins with the 
	 * lowest topVariable and continues until the circuit-end is reached
	 * (all inputs are true). If the end is reached all inputs are toggled
	 * back to false and the method returns true. 
	 * 
	 * @return true if the end of the circuit is reached and false all other times.
	 */
	private synchronized boolean stepForward() {
		List<GraphicalInputDevice> inputs = simulationBasePanel.listInputs();
		// The inputs act as a binary counter with the first list entry as the lowest bit. A toggle
		// that yields true ends the step. Example with three inputs: FFF becomes TFF, TFF becomes
		// FTF, and TTT wraps to FFF and returns true. An empty list returns true at once.
		for (int i = 0; i < inputs.size(); i++) {
			GraphicalInputDevice input = inputs.get(i);
			input.toggleTruthValue();
			if (input.getTruthValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One step back in the simulation.
	 * The Method will toggle one variable in one step and begins with the 
	 * lowest topVariable. If the first variable is already false it will stop.
	 */
	private synchronized void stepBack() {
		List<GraphicalInputDevice> inputs = simulationBasePanel.listInputs();
		// This counts down. A toggle that yields false ends the step; a false input becomes true
		// and the borrow moves on. From all false, every input ends true.
		for (int i = 0; i < inputs.size(); i++) {
			GraphicalInputDevice input = inputs.get(i);
			input.toggleTruthValue();
			if (!input.getTruthValue()) {
				return;
			}
		}
	}

	/**
	 * Factory method to create a new or get an existing simulation for the {@link LogicCircuitPanel}.
	 * No matter how often this method gets called for a basePanel, a new simulation
	 * will only be created once.
	 * 
	 * @param simulationBasePanel the base-panel for which the simulation is going to be created.
	 * @return the new created or existing simulation for this panel.
	 */
	public static InputsConfigurationSimulation getSimulation(
			LogicCircuitPanel simulationBasePanel) {
		// The map is created lazily without synchronization. Entries are not removed in this
		// class, so a panel keeps its simulation and thread after stopSimu.
		if (singletonMap == null) {
			singletonMap = new HashMap<LogicCircuitPanel, InputsConfigurationSimulation>();
		}
		// Lookup uses the panel's equals and hashCode, so one simulation exists per equal panel
		// key.
		InputsConfigurationSimulation simu = singletonMap.get(simulationBasePanel);
		if (simu == null) {
			simu = new InputsConfigurationSimulation(simulationBasePanel);
			singletonMap.put(simulationBasePanel, simu);
		}
		return simu;
	}

}

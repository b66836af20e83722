package fenlevia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import fenlevia.config.InternationalizationTool;
import fenlevia.data.GateType;
import fenlevia.data.formulas.LogicFormula;
import fenlevia.gui.graphicelements.GraphicalGateDevice;
import fenlevia.gui.graphicelements.GraphicalGateDeviceAsJPanel;

/**
 * Das Hauptfenster in welches alle Einstellungen gemacht werden
 */

public class Fenlevia extends JFrame {
	
	// Main Methode
	public static void main (String[] args){
		new Fenlevia();
	}
	
	
	private InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();
	
	private static final long serialVersionUID = -7391286816684856694L;
	
	// Das Panel in welchem der Schaltkreis gezeichnet wird
	private LogicCircuitPanel logicCircuitPanel;
	
	// Der Logger an den Statusmeldungen geleitet werden
	private final Logger log;
	
	// Referenz auf das momentan gedraggte GraphicalGateDeviceAsJPanel
	GraphicalGateDeviceAsJPanel draggedDevice = null;
	
	// Konstuktor des Fensters um GUI aufzubauen
	public Fenlevia(){
		super("Fenlevia");
		
		//Fenstergröße ist gleich der Bildschirmgröße
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		
		// Feste Fenstergröße
		this.setResizable(false);
		
		// Standardaktion für das Schließen des Fensters (hier das beenden des Programmes)
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				
		// Hinzufügen der Menü Leiste
		this.setJMenuBar(CreateMenuBar());
		
		// BorderLayout für die Anordnung der Komponenten im Fenster
		this.setLayout(new BorderLayout());
		
		// StatuszeilenLabel am unteren Fensterrand
		JLabel statusLabel = new JLabel(this.translationTool.getText("Idle"));
		// The label is created before the logger below, which writes status messages into it, and
		// the logger is created before the toolbar and circuit panel because both receive it.
		this.add(statusLabel, BorderLayout.PAGE_END);
		
		// Logger erzeugen, welcher Statusmeldungen am
		// unteren Fensterrand ausgeben soll
		log = StatusLogger.getStatusLogger(statusLabel);
		
		// erzeuge die Toolbar
		this.add(createToolbar(), BorderLayout.PAGE_START);
		
		// LogicCircuitPanel erzeugen und dem Hauptfenster hinzufügen
		logicCircuitPanel = new LogicCircuitPanel(log);
		this.add(logicCircuitPanel, BorderLayout.CENTER);
			
		/** Hinzufügen des KeyListeners */
		this.addKeyListener(logicCircuitPanel);
		
		// Erzeugen des GlassPane's welches VOR dem eigentlichen Programm liegt um das Draggen
		// manuell zu regeln
		JPanel GlassPanel = new JPanel();
		// The glass pane is transparent so the circuit stays visible under the dragged gate copy;
		// it stays hidden until the first drag motion.
		GlassPanel.setOpaque(false);
		GlassPanel.setBackground(null);
		this.setGlassPane(GlassPanel);
		
		// Fenster sichtbar machen
		this.setVisible(true);
	}
	
	/**
	 * erzeugt ein JMenuBar für das Menü
	 */
	private JMenuBar CreateMenuBar(){
		JMenuBar menuBar = new JMenuBar();
		
		// erzeuge die Menüeinträge
		JMenu fileMenu = new JMenu(translationTool.getText("File"));
		JMenu devicesMenu = new JMenu(translationTool.getText("Variables"));
		JMenu inputsMenu = new JMenu(translationTool.getText("InputVars"));
		JMenu outputsMenu = new JMenu(translationTool.getText("OutputVars"));
		JMenu simulationMenu = new JMenu(translationTool.getText("Simulation"));
		
		// füge die Menüs der Menüleiste hinzu
		menuBar.add(fileMenu);
		// Input and output entries are submenus of the variables menu.
		devicesMenu.add(inputsMenu);
		devicesMenu.add(outputsMenu);
		menuBar.add(devicesMenu);
		menuBar.add(simulationMenu);
				
		
				
		// Files Menü Einträge
		// New
		fileMenu.add(new AbstractAction(){	
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				// Anonymous actions have no constructor, so the menu text is set in an instance
				// initializer.
				this.putValue(Action.NAME, translationTool.getText("New"));
			}
			
			public void actionPerformed (ActionEvent ae){
 				logicCircuitPanel.resetLogicCircuit();
			}
		});
		
		// AddFormula
		fileMenu.add(new AbstractAction(){
			
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("AddFormula"));
			}
			
			@Override
			public void actionPerformed (ActionEvent ae){
				
				 final JDialog popup = new JDialog();
				 popup.setTitle(translationTool.getText("NewModel"));
				 // Zero rows with one column stacks any number of components vertically.
				 popup.setLayout(new GridLayout (0,1));
				 
				 popup.add(new JLabel(translationTool.getText("WhichFormula")));
				 
				 final JTextField formulaField = new JTextField(20);
				 formulaField.addKeyListener( new KeyListener() {
					
					@Override
					public void keyTyped(KeyEvent e) {
						// Wenn der Enter Key gedrückt wird:
						if( e.getKeyChar()=='\n'){
								
							// wird die Formel aus dem JTextField geparsed
							String formula = formulaField.getText().replaceAll(" ","").toLowerCase();
							
							// Spaces are removed and the text is lowercased before parsing, so "A
							// & B" reaches the parser as "a&b".
							try {
								logicCircuitPanel.addFormula(LogicFormula.parseFormula(formula));	
								// The dialog closes only on success; on failure it stays open and
								// the field turns yellow.
								popup.dispose();
							} catch (Exception e1) {
								log.log(Level.INFO,translationTool.getText("AddFormulaErr")+": "+e1.getMessage(),e1);
								formulaField.setBackground(new Color(255,255,150));
							}
						}
						else{
							// Any other typed key clears the error colour again.
							formulaField.setBackground(Color.WHITE);
						}
						
					}
					
					@Override
					public void keyReleased(KeyEvent e) {}
					
					@Override
					public void keyPressed(KeyEvent e) {}
					});
				 popup.add(formulaField);
					
				 popup.pack();
					
				 //Position des neuen Fensters
				 int x = MouseInfo.getPointerInfo().getLocation().x;
				 int y = MouseInfo.getPointerInfo().getLocation().y;
				 // Placement puts the dialog's top-left corner at the pointer but moves it back so
				 // it stays inside the screen, e.g. screen width 1920, pointer x 1800, dialog
				 // width 300 gives min(1920, 2100) - 300 = 1620.
				 x = Math.min(Toolkit.getDefaultToolkit().getScreenSize().width, x + popup.getWidth())-popup.getWidth();
				 y = Math.min(Toolkit.getDefaultToolkit().getScreenSize().height,y+popup.getHeight())- popup.getHeight();
				 popup.setLocation(new Point(x,y));
							
				// Losing focus hides and disposes the dialog, so clicking elsewhere discards the
				// typed formula.
				popup.addWindowFocusListener(new WindowFocusListener() {
					@Override
					public void windowLostFocus(WindowEvent e) {
						 popup.setVisible(false);
						 popup.dispose();
					}	
					@Override
					public void windowGainedFocus(WindowEvent e) {}
				});
						 
				popup.setVisible(true);
			}
		});
		
		// Import
		fileMenu.add(new AbstractAction(){
			
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("Import"));
			}
	
			public void actionPerformed (ActionEvent ae){
				
				JFileChooser fileBrowser = new JFileChooser ();
				URL classFolder = Fenlevia.class.getClassLoader().getResource(".");
				// Starts in the class-loader root when it resolves; null makes the chooser use its
				// default directory.
				fileBrowser.setCurrentDirectory(classFolder == null ? null : new File(classFolder.getPath()));
				fileBrowser.setApproveButtonText("Laden");
				// The filter only narrows the listing; typed names can still have other endings,
				// so the ending is checked again below.
				fileBrowser.setFileFilter(new FileNameExtensionFilter("Fenlevia Formeln","lbf"));
				int returnVal = fileBrowser.showOpenDialog(Fenlevia.this);
				
				if (returnVal == JFileChooser.APPROVE_OPTION){
					File file = fileBrowser.getSelectedFile();
					String filePath = file.getPath();
					if (!file.exists()){
						log.log(Level.INFO, translationTool.getText("NoFile"));
						return;
					}
					// The comparison is case-sensitive, so a name ending in ".LBF" is rejected.
					if (!filePath.substring(filePath.length() -4 ).equals(".lbf")){
						log.log(Level.INFO, translationTool.getText("ChooseLbf"));
						return;
					}
					try {
						logicCircuitPanel.importFromFile(file);
					} catch (Exception ex){
						log.log(Level.INFO,translationTool.getText("ImportErr")+": "+ex.getMessage(),ex);
					}
				}
				else {
					log.log(Level.INFO, translationTool.getText("CancelFileSel"));
				}
			}
		});
		
		// Export
		fileMenu.add(new AbstractAction(){
			
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("Export"));
			}
			
			public void actionPerformed (ActionEvent ae){
				
				JFileChooser FileBrowser = new JFileChooser ();
				FileBrowser.setApproveButtonText("Speichern");
				URL classFolder = Fenlevia.class.getClassLoader().getResource(".");
				FileBrowser.setCurrentDirectory(classFolder == null ? null : new File(classFolder.getPath()));
				FileBrowser.setFileFilter(new FileNameExtensionFilter("Fenlevia Formeln","lbf"));
				int returnVal = FileBrowser.showOpenDialog(Fenlevia.this);
				
				if (returnVal == JFileChooser.APPROVE_OPTION){
					File file = FileBrowser.getSelectedFile();
					String filePath = file.getPath();
					System.out.println();
					// A new file gets ".lbf" appended if its name lacks it, e.g. "circuit" becomes
					// "circuit.lbf"; an existing file without that ending is never written.
					if (!file.exists()){
	
						if (!filePath.substring(filePath.length() -4 ).equals(".lbf")){	
							file = new File(filePath+".lbf");
						}
						try {
							file.createNewFile();
						} catch (IOException e) {
							// A creation failure is only logged, and the export is still
							// attempted.
							log.log(Level.INFO, translationTool.getText("FileCreateErr")+": "+e.getMessage());
						}
						
					}
					else if (!filePath.substring(filePath.length() -4 ).equals(".lbf")){
							log.log(Level.INFO, translationTool.getText("ChooseLbf"));
							return;
					}
					
					try {
						logicCircuitPanel.exportToFile(file);
					} catch (Exception ex){
						log.log(Level.INFO,translationTool.getText("ExportErr")+": "+ex.getMessage(),ex);
					}
					
				}
				else {
					log.log(Level.INFO, translationTool.getText("CancelFileSel"));
				}				
			}
		});
		// Ende File Menü Einträge
		
		//Serparator
		fileMenu.addSeparator();
		
		// Exit
		fileMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("Exit"));
			}
			
			public void actionPerformed (ActionEvent ae){
				// Ends the program at once, without asking about unsaved changes.
				System.exit(0);
			}
		});
		// Ende Exit
		
		// Anfang Input Menü Einträge
		// Neuen Input Hinzufügen
		inputsMenu.add(new AbstractAction(){

			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("AddInput"));
			}
			
			public void actionPerformed (ActionEvent ae){
				logicCircuitPanel.addInput();
			}
		});
		
		// Input Löschen
		inputsMenu.add(new AbstractAction(){

			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("DelInput"));
			}
			
			public void actionPerformed (ActionEvent ae){
				logicCircuitPanel.deleteInput();
			}
		});
		// Ende Inputs Menü Einträge
		
		// Anfang Output Menü Einträge
		// Neuen Output Hinzufügen
		outputsMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("AddOutput"));
			}
			
			public void actionPerformed (ActionEvent ae){
				logicCircuitPanel.addOutput();
			}
		});
			
		// Output Löschen
		outputsMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("DelOutput"));
			}
			
			public void actionPerformed (ActionEvent ae){
				logicCircuitPanel.deleteOutput();
			}
		});
		// Ende Outputs Menü Einträge

		// Beginn Simulations Menü Einträge
		// Input Konfigurations Simulation
		simulationMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("SimInputs"));
			}
			
			public void actionPerformed (ActionEvent ae){
				InputsConfigurationSimulation simu = InputsConfigurationSimulation.getSimulation(logicCircuitPanel);
				// The simulation is reset before it is initialized again.
				simu.resetSimu();
				simu.initSimu();
			}
		});

		// Aktiviere der SW Modus
		simulationMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("ActBWMode"));
			}
			
			public void actionPerformed (ActionEvent ae){
				// Each click inverts truth-value painting and swaps the menu text between the two
				// translation keys.
				if(logicCircuitPanel.isTruthValuePainted()){
					logicCircuitPanel.paintTruthValue(false);
					this.putValue(Action.NAME, translationTool.getText("DeactBWMode"));
				}
				else{
					logicCircuitPanel.paintTruthValue(true);
					this.putValue(Action.NAME, translationTool.getText("ActBWMode"));
				}
				logicCircuitPanel.repaint();
			}
		});
		
		// Schaltung mit Namen zeichnen
		simulationMenu.add(new AbstractAction(){
			private static final long serialVersionUID = 6932905251570636127L;
			
			{
				this.putValue(Action.NAME, translationTool.getText("PaintGateSymbols"));
			}
			
			public void actionPerformed (ActionEvent ae){
				// The flag is static and shared by all gate drawings, so the whole frame is
				// repainted and the menu text names what the next click does.
				if(GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS){
					GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS = false;
					this.putValue(Action.NAME, translationTool.getText("PaintGateSymbols"));
				}
				else{
					GraphicalGateDevice.PAINT_GATES_WITH_SYMBOLS = true;
					this.putValue(Action.NAME, translationTool.getText("PaintGateNames"));
				}
				Fenlevia.this.repaint();
			}
		});
		// Ende Simulations Menü Einträge
		
		return menuBar;
	}

	
	/**
	 * Erzeugt ein JPanel mit den verschiedenen Gattertypen
	 * als Toolbar für die Gatter
	 */
	private javax.swing.JPanel createToolbar(){
		JPanel deviceToolbar = new JPanel();
		deviceToolbar.setName("Toolbar");
		deviceToolbar.setLayout(new FlowLayout());
		deviceToolbar.setBackground(Color.WHITE);
		
		// Erzeuge mit der for() Schleife die verschiedenen Gattertypen mit einer Methode
		for (int i = 0; i<GateType.values().length; i++){
			deviceToolbar.add(createDraggableGateIcon(GateType.values()[i]));
		}
		return deviceToolbar;
	}
	
	/**
	 * Erzeugt ein GraphicalGateDeviceAsJPanel für den angegebenen Gattertyp
	 * DeviceAsJPanel um es Draggen zu können.
	 */
	private GraphicalGateDeviceAsJPanel createDraggableGateIcon(GateType type){
		// Erzeuge ein Bild welches als Icon für die Schaltgatter verwendet wird
		GraphicalGateDeviceAsJPanel gate;

		gate = new GraphicalGateDeviceAsJPanel(type,log);
		
		// Listener der für das Draggen verantwortlich ist
		gate.addMouseListener (new MouseAdapter(){
			@Override
			public void mousePressed (MouseEvent e){
				
				// Wenn LinksKlick
				if (e.getButton() == MouseEvent.BUTTON1){
				
					// Wenn von diesem Panel noch nicht gedraggt wird
					if (draggedDevice== null){
						// erzeuge ein JPanel welches für den GlassPane vorgesehen ist (draggedDevice)
						Fenlevia.this.startDragging(new GraphicalGateDeviceAsJPanel(((GraphicalGateDeviceAsJPanel) e.getSource()).getDevice().getGateType(),log));
				
					}
				}
				else{
					if (draggedDevice!= null){
					abortDragging();
				}
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e){
				// The release is converted from screen coordinates to circuit-panel coordinates,
				// e.g. pointer at (700, 400) with the panel at (0, 80) gives (700, 320).
				if (draggedDevice!= null){
				
					// Position des Panels auf dem Schirm
					Point MouseLocationOnCircuitPanel = logicCircuitPanel.getLocationOnScreen();
					
					// Position der Maus auf dem Schirm minus Position des Circuitpanels
					MouseLocationOnCircuitPanel.x = (int) (e.getXOnScreen()-logicCircuitPanel.getLocationOnScreen().getX());
					MouseLocationOnCircuitPanel.y = (int) (e.getYOnScreen()-logicCircuitPanel.getLocationOnScreen().getY());
					
					finishDragging (MouseLocationOnCircuitPanel);
				}
			}
		});
		
		// Listener der das gedraggte Gatter der Maus folgen lässt
		gate.addMouseMotionListener(new MouseMotionAdapter(){
			// Wird aufgerufen wenn die Maus mit gedrückter Taste bewegt wird
			@Override
			public void mouseDragged(MouseEvent e){
				if (draggedDevice!=null){
					// The glass pane is shown only on the first motion, so a click without
					// movement never shows it.
					if (!getGlassPane().isVisible()){
						getGlassPane().setVisible(true);
					}
					
					try{
					// getMousePosition is relative to the root pane and returns null while the
					// pointer is outside the window; an exception from positioning is only logged,
					// so the drag goes on.
					draggedDevice.setCenterLocation(getRootPane().getMousePosition());
					repaint();
					}
					catch (Exception ex){
						log.log(Level.INFO,translationTool.getText("NoDrag"),ex);
					}
				}
			}
		});
		
		return gate;
	}

	
	/**
	 * Any device being moved inside the circuit panel is cleared, so only one move is active at a
	 * time.
	 */
	private void startDragging(GraphicalGateDeviceAsJPanel gate){
		this.draggedDevice = gate;
		((JPanel) this.getGlassPane()).add(draggedDevice);
		log.log(Level.FINE,translationTool.getText("Drag")+": "+draggedDevice.getDevice().getGateType().getName());
		logicCircuitPanel.setMovingDevice(null);
		this.repaint();
		return;		
	}

	/**
	 * Does nothing when no drag is active; otherwise removes the copy and returns the panel to
	 * idle.
	 */
	private void abortDragging() {
		if(draggedDevice == null)
			return;
		log.log(Level.FINE,translationTool.getText("CancelDrag")+": "+draggedDevice.getDevice().getGateType().getName());
		((JPanel) this.getGlassPane()).remove(draggedDevice);
		this.draggedDevice = null;
		this.getGlassPane().setVisible(false);
		logicCircuitPanel.setIdleState();
		Fenlevia.this.repaint();
		return;
	}
	
	/**
	 * Only called while a drag is active. Only IllegalArgumentException from addDevice is treated
	 * as a cancelled drop.
	 */
	private void finishDragging(Point MouseLocationOnCircuitPanel) {
		((JPanel) this.getGlassPane()).remove(draggedDevice);
		this.getGlassPane().setVisible(false);
			
		try{
			// Gatter an der Mausposition dem Schaltkreis hinzufügen
			logicCircuitPanel.addDevice(draggedDevice.getDevice(), MouseLocationOnCircuitPanel);
			log.log(Level.FINE,translationTool.getText("DragSuccess")+": "+draggedDevice.getDevice().getGateType().getName());
		}
		catch(IllegalArgumentException e){
			log.log(Level.INFO,translationTool.getText("CancelDrag")+": "+draggedDevice.getDevice().getGateType().getName());
		}
		draggedDevice = null;
		logicCircuitPanel.setIdleState();
		this.repaint();
		return;
	}
	
}

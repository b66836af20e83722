/*
 * Mirrors log messages onto a Swing status label, caching one logger per label in a static map.
 * getStatusLogger returns the cached instance or builds one with a label handler and a console
 * handler; SEVERE shows a generic error text, WARNING gets a prefix, others show their message.
 */
package fenlevia.gui;

import java.util.HashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JLabel;

import fenlevia.config.InternationalizationTool;

/**
 * Die Klasse StatusLogger erweitert den allgemeinen Logger um ein Label,
 * an das Statusmeldungen geleitet werden.
 */
public class StatusLogger extends Logger {

	// bereits erzeugte Logger je Statuslabel
	private static HashMap<JLabel, StatusLogger> instances = new HashMap<JLabel, StatusLogger>();
	private static InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();
	
	
	protected StatusLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);
	}
	
	public static StatusLogger getStatusLogger(final JLabel statusLabel){
		StatusLogger log;
		// vorhandenen Logger für dieses Label suchen
		log = instances.get(statusLabel);
		// A repeated call with the same label returns the existing logger, so handlers are never
		// attached twice.
		if (log != null)
			return log;
		
		log = new StatusLogger("Logikbaukausten- GUI", null);
		// Records below INFO are dropped here, before either handler's own FINE or FINEST
		// threshold is checked.
		log.setLevel(Level.INFO);
		
		// Handler als innere Klasse der Methode
		Handler statusLabelHandler = new Handler(){
			
			@Override
			public void publish(LogRecord record) {
				// Levels are compared by identity, so any other level falls to the plain-message
				// branch.
				if (record.getLevel() == Level.SEVERE) {
					statusLabel.setText(translationTool.getText("ProgErr"));
				} else if(record.getLevel() == Level.WARNING) {
					statusLabel.setText(translationTool.getText("Warning")+": "+record.getMessage());
				} else
					statusLabel.setText(record.getMessage());
			}

			@Override
			public void flush() {
				statusLabel.setText(translationTool.getText("idle"));
			}

			@Override
			public void close() throws SecurityException {}	
		};
		statusLabelHandler.setLevel(Level.FINE);
		log.addHandler(statusLabelHandler);
		// zusätzlich auf die Konsole ausgeben
		Handler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.FINEST);
		log.addHandler(consoleHandler);
		instances.put(statusLabel, log);
		return log;
	}
}

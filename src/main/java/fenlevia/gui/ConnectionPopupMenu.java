package fenlevia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import fenlevia.config.InternationalizationTool;
import fenlevia.gui.graphicelements.GraphicalLogicDeviceConnection;

/**
 * This class provides a JPopupMenu for connection elements in a LogicCircuitPanel.
 */
public class ConnectionPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 6232753358214529233L;
	private InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();

	/**
	 * Instantiates menu with default values.
	 * 
	 * @param baseConnection the connection on which the popup-option was triggered.
	 */
	public ConnectionPopupMenu(final GraphicalLogicDeviceConnection baseConnection) {
		// The action casts getInvoker() to LogicCircuitPanel. This menu must be shown with such a
		// panel as invoker, or the cast throws ClassCastException.
		add(new AbstractAction() {

			private static final long serialVersionUID = 3535590860891536248L;

			{
				// The instance initializer sets the translated menu label when the action is
				// created.
				putValue(NAME, translationTool.getText("Del"));
			}

			// The connection is deleted first, then the panel is returned to its idle state.
			@Override
			public void actionPerformed(ActionEvent e) {
				((LogicCircuitPanel)getInvoker()).deleteConnection(baseConnection);
				((LogicCircuitPanel)getInvoker()).setIdleState();
			}
		});
	}	
}

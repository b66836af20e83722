package fenlevia.gui.graphicelements;

/**
 * Marker interface for all graphical elements of the logic circuit panel.
 */
public interface GraphicalLogicElement {
}

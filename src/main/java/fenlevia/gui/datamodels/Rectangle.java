package fenlevia.gui.datamodels;

/**
 * The class Rectangle represents a rectangle
 * in the JFrame that is used to make
 * calculations easier.
 */
public class Rectangle {
	
	/** The top border of the rectangle. */
	private int topBorder;
	
	/** right border of the rectangle. */
	private int rightBorder;
	
	/** bottom border of the rectangle. */
	private int bottomBorder;
	
	/** The left border of the rectangle. */
	private int leftBorder;
	
	/** The width of the rectangle in pixels. */
	private int width;
	
	/** The height of the rectangle in pixels. */
	private int height;

	/**
	 * Instantiates a new rectangle with the given border values.
	 * 
	 * @param leftBorder
	 *            the left border
	 * @param topBorder
	 *            the top border
	 * @param rightBorder
	 *            the right border
	 * @param bottomBorder
	 *            the bottom border
	 */
	public Rectangle(int leftBorder, int topBorder, int rightBorder, int bottomBorder) {
		// The arguments are coordinates, not sizes. Width and height are cached differences. For
		// example, (10,5,30,5) gives width 20 and height 0. Swapped borders give negative values.
		this.leftBorder = leftBorder;
		this.rightBorder = rightBorder;
		this.topBorder = topBorder;
		this.bottomBorder = bottomBorder;
		this.width = rightBorder - leftBorder;
		this.height = bottomBorder - topBorder;
	}

	/**
	 * Gets the left border of the rectangle.
	 * 
	 * @return the left border
	 */
	public int getLeftBorder() {
		return leftBorder;
	}

	/**
	 * Gets the top border of the rectangle.
	 * 
	 * @return the top border
	 */
	public int getTopBorder() {
		return topBorder;
	}

	/**
	 * Gets the right border of the rectangle.
	 * 
	 * @return the right border
	 */
	public int getRightBorder() {
		return rightBorder;
	}

	/**
	 * Gets the bottom border of the rectangle.
	 * 
	 * @return the bottom border
	 */
	public int getBottomBorder() {
		return bottomBorder;
	}

	/**
	 * Gets the width of the rectangle.
	 * 
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the height of the rectangle.
	 * 
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Cuts this rectangle to fit into the given panel height
	 * and panel width.
	 *
	 * @param panelWidth The panel width.
	 * @param panelHeight The panel height.
	 */
	public void cutToFitToPanel(int panelWidth, int panelHeight) {
		// Clamps to 0..panelWidth and 0..panelHeight. For example, left -10 and right 40 with
		// panelWidth 30 become 0..30. A rectangle lying wholly beyond the panel ends with a
		// negative width or height.
		if (this.leftBorder < 0) {
			this.leftBorder = 0;
		}
		if (this.topBorder < 0) {
			this.topBorder = 0;
		}
		if (this.rightBorder > panelWidth) {
			this.rightBorder = panelWidth;
		}
		if (this.bottomBorder > panelHeight) {
			this.bottomBorder = panelHeight;
		}
		// Width and height are cached, so they must be recomputed after any border moves.
		this.width = rightBorder - leftBorder;
		this.height = bottomBorder - topBorder;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("[Rect(").append(leftBorder).append(",").append(topBorder)
		.append(",").append(rightBorder).append(",").append(bottomBorder).append(")]")
		.toString();
	}

}

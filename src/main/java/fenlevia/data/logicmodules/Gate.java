package fenlevia.data.logicmodules;

/**
 * This class provides the basics for a single gate in a {@link LogicCircuit}.
 */
public abstract class Gate extends LogicDevice {
	
	/**
	 * Instantiates a gate with the given name and maximum input size.
	 * @param name the name to give this gate.
	 * @param maxInput the maximum number of inputs for this gate.
	 */
	public Gate(String name, int maxInput) {
		super(name, maxInput);
	}

	/**
	 * Method will calculate own value based on inputs and push updates to all
	 * output-connections.
	 */
	@Override
	protected void updateValue() {
		// The own value is recalculated before notifying outputs, because they read it through
		// getValue. The recursion ends because connectOutputTo refuses loops.
		calculateValue();
		for (LogicDevice m : getOutputConnectedTo()) {
			m.updateValue();
		}
	}

	/**
	 * Method to calculate this gates output based on the inputs.
	 */
	protected abstract void calculateValue();

}

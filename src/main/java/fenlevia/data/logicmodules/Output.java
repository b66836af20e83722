package fenlevia.data.logicmodules;

/**
 * This class represents the output node in a {@link LogicCircuit}.
 */
public class Output extends LogicDevice {

	/**
	 * Instantiates the Output node.
	 */
	public Output() {
		super("Output", 1);
	}

	/**
	 * Method will update the value of this output node in the circuit.
	 */
	@Override
	protected void updateValue() {
		// The value mirrors the single input. Nothing is connected downstream, so there is nothing
		// further to update.
		if (getInputConnectedTo().size() != 1) {
			setValue(-1);
		} else {
			try {
				if (getInputConnectedTo().get(0).getValue()) {
					setValue(1);
				} else {
					setValue(0);
				}
			} catch (IllegalStateException e) {
				//the input calculates to an undetermined value.
				setValue(-1);
			}
		}
	}
	
	/**
	 * This method will just throw an exception as no {@link LogicDevice}s
	 * should be further connected to this node.
	 */
	@Override
	public void connectOutputTo(LogicDevice module) throws IllegalArgumentException {
		// Every call throws a plain RuntimeException whatever the argument. Callers catching only
		// IllegalArgumentException do not catch it.
		throw new RuntimeException("The output-module does provide have any outputs where further LogicModules could be connected to");
	}

}

package fenlevia.data.logicmodules;

/**
 * This class represents an input node in a {@link LogicCircuit}.
 */
public class Input extends LogicDevice {

	/**
	 * Returns the variable to which this input-node is referring to
	 * @return the variable of this input.
	 */
	public char getVariable() {
		return getName().charAt(0);
	}

	/**
	 * Constructor for an input-node.
	 * 
	 * @param variable the variable to which this input-node is connected.
	 */
	public Input(char variable) {
		// maxInput 0 means no module can ever connect into an input node. The name is the single
		// variable character that getVariable reads back.
		super(variable + "", 0);
		// The value starts at -1, so getValue throws, the catch falls through, and the node is set
		// to 0 and propagates once.
		deactivateVariable();
	}

	/**
	 * Method will propagate value to all output connections.
	 */
	@Override
	protected void updateValue() {
		for (LogicDevice m : getOutputConnectedTo()) {
			m.updateValue();
		}
	}

	/**
	* Method will set the variable this input is connected to to true and will
	* update the circuit accordingly.
	*/
	public void activateVariable() {
		try {
			// Propagation is skipped when the value would not change. An undetermined value
			// throws, the catch swallows it, and the value is set.
			if (getValue()) {
				//alreadyActive, no need to update
				return;
			}
		} catch (IllegalStateException e) {}
		
		setValue(1);
		updateValue();
	}

	/**
	 * Method will set the variable this input is connected to to false
	 * and will update the circuit accordingly.
	 */
	public void deactivateVariable() {
		try {
			if (!getValue()) {
				//alreadyDeactivated, no need to update
				return;
			}
		} catch (IllegalStateException e) {}
		setValue(0);
		updateValue();
	}

}

package fenlevia.data.logicmodules;

import java.util.ArrayList;

/**
 * This class represents an NOT-Gate in a {@link LogicCircuit}.
 */
public class NotGate extends Gate {

	/**
	 * Instantiates a NOT-Gate.
	 */
	public NotGate() {
		// A NOT gate takes exactly one input, so a second connection is refused.
		super("NOT-gate", 1);
	}

	/**
	 * Method will calculate own value based on inputs.
	 */
	@Override
	public void calculateValue() {
		ArrayList<LogicDevice> inputs = getInputConnectedTo();
		// With no input connected the output is undetermined (-1).
		if (inputs.size() != 1) {
			setValue(-1);
		} else {
			try {
				//invert input
				if (inputs.get(0).getValue()) {
					setValue(0);
				} else {
					setValue(1);
				}
			} catch (IllegalStateException e) {
				//an input is in an undetermined state
				setValue(-1);
			}
		}
	}

}

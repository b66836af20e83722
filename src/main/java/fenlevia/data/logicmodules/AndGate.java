package fenlevia.data.logicmodules;

import java.util.ArrayList;

/**
 * This class represents an AND-Gate in a {@link LogicCircuit}.
 */
public class AndGate extends Gate {

	/**
	 * Instantiates an AND-Gate with maximum five inputs.
	 */
	public AndGate() {
		// An AND gate accepts at most five inputs. Connecting a sixth is refused by
		// isFurtherInputAllowed.
		super("AND-gate", 5);
	}

	/**
	 * Method will calculate own value based on inputs.
	 */
	@Override
	public void calculateValue() {
		ArrayList<LogicDevice> inputs = getInputConnectedTo();
		
		// With fewer than two inputs the gate stays undetermined (-1). A single input is not
		// passed through.
		if (inputs.size() < 2) {
			setValue(-1);
		} else {
			try {
				boolean value = true;
				for(LogicDevice module : inputs) {
					// getValue throws for any undetermined input, so one -1 input makes the result
					// -1 even if another input is false.
					value &= module.getValue();
				}
				if (value) {
					setValue(1);
				} else {
					setValue(0);
				}
			} catch (IllegalStateException e) {
				//a connected logic-module has an undetermined output
				setValue(-1);
			}
		}
	}

}

package fenlevia.data.logicmodules;

import java.util.ArrayList;

/**
 * This class represents an OR-Gate in a {@link LogicCircuit}.
 */
public class OrGate extends Gate {

	/**
	 * Instantiates a OR-Gate with maximum five inputs.
	 */
	public OrGate() {
		// An OR gate accepts at most five inputs. Fewer than two leaves it at -1.
		super("OR-gate", 5);
	}

	/**
	 * Method will calculate own value based on inputs.
	 */
	@Override
	public void calculateValue() {
		ArrayList<LogicDevice> inputs = getInputConnectedTo();
		
		if (inputs.size() < 2) {
			setValue(-1);
		} else {
			try {
				boolean value = false;
				for(LogicDevice module : inputs) {
					// getValue throws for any undetermined input, so one -1 input makes the result
					// -1 even if another input is true.
					value |= module.getValue();
				}
				if (value) {
					setValue(1);
				} else {
					setValue(0);
				}
			} catch (IllegalStateException e) {
				//connected module has undetermined output.
				setValue(-1);
			}
		}
	}

}

package fenlevia.data.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fenlevia.data.GateType;

/**
 * An instance of this class represents a logic variable: a symbol which can be
 * set to be true or false.
 */
public class LogicVariable extends LogicFormula {

	/**
	 * Creates an instance of this class.
	 * 
	 * @param variable
	 *            a letter in ["a"-"z"].
	 */
	private LogicVariable(char variable) {
		this.variable = variable;
	}

	/**
	 * This is static method, that creates a LogicVariable, but keeps all
	 * variables as Instances. So it can be assumed, that each
	 * {@link LogicVariable}-symbol (for example a) is using the same instance
	 * LogicVariable.
	 * 
	 * @param variable
	 *            the char which defines the logic variable
	 * @return A LogicVariable-instance
	 */
	public static LogicVariable getLogicVariable(char variable) {
		// All 26 variables are created on first use, so each letter has exactly one instance and
		// can be compared with ==.
		if (variables == null) {
			variables = new ArrayList<LogicVariable>();
			for (char v = 'a'; v <= 'z'; v++) {
				variables.add(new LogicVariable(v));
			}
		}
		if (variable >= 'a' && variable <= 'z') {
			// The letter's offset from 'a' gives the index, e.g. 'c' gives 2. Upper-case letters
			// and other characters are rejected.
			return variables.get(variable - 'a');
		} else {
			throw new IllegalArgumentException(variable
					+ " is not a valid variable.");
		}
	}

	/**
	 * The List of all LogicVariables, that can be used.
	 */
	private static List<LogicVariable> variables = null;

	@Override
	public String toString() {
		return Character.toString(variable);
	}

	/**
	 * This method returns always false, as every LogicFormula instance with one
	 * symbol does not need brackets to be used in an formula, which is
	 * optimized.
	 */
	@Override
	public boolean bracketsNeededForGateType(GateType gateType) {
		return false;
	}

	/**
	 * The minimal depth of a LogicVariable is always 0.
	 */
	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public Set<LogicVariable> getUsedVariables() {
		// A new set is built on each call, holding only this variable.
		Set<LogicVariable> usedVariables = new HashSet<LogicVariable>();
		usedVariables.add(this);
		return usedVariables;
	}

	public char getVariable() {
		return variable;
	}

	/**
	 * The letter which represents the variable.
	 */
	private final char variable;
}

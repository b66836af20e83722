package fenlevia.data.formulas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import fenlevia.data.GateType;
import fenlevia.gui.graphicelements.GraphicalLogicDevice;

public abstract class LogicFormula {

	/**
	 * Parses a Formula to its LogicFormula representation. Formulas can have
	 * the following structure:
	 * <ul>
	 * <li>a letter in "a-z" represents a logic variable</li>
	 * <li>The formulas can be arranged by using brackets: "a&(b|c)"</li>
	 * <li>Logical the following operators "AND","OR" and "NOT" are represented
	 * by the symbols "&","|" and "!"</li>
	 * <li>Spaces are ignored</li>
	 * 
	 * @param formula
	 *            A String which specifies the logical formula.
	 * @return A LogicFormula representing the String.
	 */
	public static LogicFormula parseFormula(String formula) {
		// Only space characters are removed; tabs or other whitespace make parsing fail.
		formula = formula.replaceAll(" ", "");
		if (formula.length() == 0)
			throw new IllegalArgumentException("No empty formulas allowed");
		// One sign formulas means that this is a variable
		if (formula.length() == 1) {
			// A one-character formula must be a letter a-z, otherwise getLogicVariable throws.
			return LogicVariable.getLogicVariable(formula.charAt(0));
		}

		GateType operator = null;
		int[] operatorPositions = new int[10];
		int operatorCount = 0;
		int surroundingBrackets = 0;
		for (int i = 0; i < formula.length(); i++) {

			char symbol = formula.charAt(i);
			switch (symbol) {
			case '&':
				if (surroundingBrackets == 0) {
					// Once a top-level '|' has been seen, '&' is ignored, so OR binds weaker:
					// "a&b|c" is split only at '|', into "a&b" and "c".
					if (operator != GateType.OR) {
						if (operator != GateType.AND) {
							operator = GateType.AND;
							operatorCount = 0;
						}
						// Doubles the array when there are more than 10 top-level operators.
						if (operatorCount == operatorPositions.length) {
							operatorPositions = Arrays.copyOf(operatorPositions,
									operatorPositions.length * 2);
						}
						operatorPositions[operatorCount] = i;
						operatorCount++;
					}
				}
				break;
			case '|':
				if (surroundingBrackets == 0) {
					if (operator != GateType.OR) {
						// Switching from AND to OR discards the AND positions collected so far.
						operator = GateType.OR;
						operatorCount = 0;
					}
					if (operatorCount == operatorPositions.length) {
						operatorPositions = Arrays.copyOf(operatorPositions,
								operatorPositions.length * 2);
					}
					operatorPositions[operatorCount] = i;
					operatorCount++;
				}
				break;
			case '(':
				surroundingBrackets++;
				break;
			case ')':
				// A ')' without an earlier '(' fails at once.
				if (surroundingBrackets >= 1)
					surroundingBrackets--;
				else
					throw new IllegalArgumentException(
							"There is a closing brack which does not have an opening bracket");
				break;
			}
		}

		if (surroundingBrackets == 0) {
			if (operator != null) {
				List<LogicFormula> subformulas = new ArrayList<LogicFormula>();

				// n operators give n+1 operands in one gate: "a|b|c" becomes one OR with three
				// sub-formulas. An empty operand, as in "a&&b", throws.
				subformulas.add(parseFormula(formula.substring(0,
						operatorPositions[0])));
				for (int i = 1; i < operatorCount; i++) {
					subformulas.add(parseFormula(formula.substring(
							operatorPositions[i - 1] + 1, operatorPositions[i])));
				}
				subformulas
						.add(parseFormula(formula.substring(
								operatorPositions[operatorCount - 1] + 1,
								formula.length())));
				return new LogicSubFormula(subformulas, operator);
			} else {
				// Outer brackets are stripped only when no operator lies outside them; "(a)&(b)"
				// is split at '&' instead.
				if (formula.charAt(0) == '(')
					if (formula.charAt(formula.length() - 1) == ')') {
						return parseFormula(formula
								.substring(1, formula.length() - 1));
					}
				// '!' applies only when there is no top-level operator, so "!a&b" is an AND of
				// "!a" and "b".
				if (formula.charAt(0) == '!') {
					List<LogicFormula> subformulas = new ArrayList<LogicFormula>();
					subformulas.add(parseFormula(formula.substring(1,
							formula.length())));
					return new LogicSubFormula(subformulas, GateType.NOT);
				}
			}
		} else {
			throw new IllegalArgumentException(
					"There is a opening brack which does not have an closing bracket");
		}
		// Reached for input such as "ab", which is not a variable, a bracketed formula, an
		// operator split or a negation.
		throw new IllegalArgumentException("Formula parse error");
	}

	public abstract boolean bracketsNeededForGateType(GateType gateType);

	public abstract int getDepth();

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LogicFormula))
			return false;

		if (!this.toString().equals(o.toString()))
			return false;

		return true;
	}

	public void setAssignedLogicDevice(GraphicalLogicDevice assignedDevice) {
		this.assignedDevice = assignedDevice;
	}

	public GraphicalLogicDevice getAssignedLogicDevice() {
		return assignedDevice;
	}

	/**
	 * This device is used to refer the connections in a formula to the
	 * connections they are initialized with.
	 * 
	 */
	private GraphicalLogicDevice assignedDevice = null;

	public abstract Set<LogicVariable> getUsedVariables();

}

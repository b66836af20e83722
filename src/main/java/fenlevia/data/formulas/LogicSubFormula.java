package fenlevia.data.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fenlevia.data.GateType;

/**
 * An instance of this class represents a term of a logic formula: an operator
 * (AND, OR or NOT) applied to its sub formulas. AND and OR terms have two or
 * more sub formulas, a NOT term has exactly one.
 */
public class LogicSubFormula extends LogicFormula {

	/**
	 * Creates a term of the given operator over the given sub formulas.
	 * 
	 * @param subFormulas
	 *            the operands of this term in their order.
	 * @param operator
	 *            the gate type that combines the operands.
	 */
	public LogicSubFormula(List<LogicFormula> subFormulas, GateType operator) {
		this.subFormulas = new ArrayList<LogicFormula>(subFormulas);
		this.operator = operator;
	}

	/**
	 * @return the operands of this term in their order.
	 */
	public List<LogicFormula> getSubFormulas() {
		return subFormulas;
	}

	/**
	 * @return the gate type that combines the operands of this term.
	 */
	public GateType getGateType() {
		return operator;
	}

	/**
	 * Replaces an operand of this term by another instance in place, so that
	 * the list of operands keeps its structure while it is iterated.
	 * 
	 * @param oldFormula
	 *            the operand instance to replace.
	 * @param newFormula
	 *            the formula that takes its place.
	 */
	public void exchangeSubFormula(LogicFormula oldFormula,
			LogicFormula newFormula) {
		for (int i = 0; i < subFormulas.size(); i++) {
			if (subFormulas.get(i) == oldFormula) {
				subFormulas.set(i, newFormula);
			}
		}
	}

	/**
	 * Brackets are needed around an OR term inside an AND or a NOT term, and
	 * around an AND term inside a NOT term.
	 */
	@Override
	public boolean bracketsNeededForGateType(GateType gateType) {
		return (operator == GateType.OR && gateType != GateType.OR)
				|| (operator == GateType.AND && gateType == GateType.NOT);
	}

	@Override
	public int getDepth() {
		int depth = 0;
		for (LogicFormula subFormula : subFormulas) {
			depth = Math.max(depth, subFormula.getDepth());
		}
		return depth + 1;
	}

	@Override
	public Set<LogicVariable> getUsedVariables() {
		Set<LogicVariable> usedVariables = new HashSet<LogicVariable>();
		for (LogicFormula subFormula : subFormulas) {
			usedVariables.addAll(subFormula.getUsedVariables());
		}
		return usedVariables;
	}

	/**
	 * The canonical text of this term: operands joined by '&amp;' or '|', a NOT
	 * as '!' before its operand, brackets only where an operand needs them.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (LogicFormula subFormula : subFormulas) {
			if (operator == GateType.NOT) {
				text.append('!');
			} else if (text.length() > 0) {
				text.append(operator == GateType.AND ? '&' : '|');
			}
			if (subFormula.bracketsNeededForGateType(operator)) {
				text.append('(').append(subFormula).append(')');
			} else {
				text.append(subFormula);
			}
		}
		return text.toString();
	}

	/**
	 * The operands of this term.
	 */
	private final List<LogicFormula> subFormulas;

	/**
	 * The operator that combines the operands.
	 */
	private final GateType operator;
}

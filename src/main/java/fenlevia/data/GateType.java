package fenlevia.data;

import fenlevia.data.logicmodules.AndGate;
import fenlevia.data.logicmodules.Gate;
import fenlevia.data.logicmodules.NotGate;
import fenlevia.data.logicmodules.OrGate;

/**
 * This enum specifies a type of a gate.
 * <ul>
 * <li>AND: Logical 'AND'</li>
 * <li>OR: Logical 'OR'</li>
 * <li>NOT: Logical 'NOT'</li>
 * </ul>
 * <p>
 * Each gate is specified by:
 * <ul>
 * <li>Name</li>
 * <li>Related DataModel-implementation</li>
 * <li>Minimal amount of input connections a module of this type must have</li>
 * </ul>
 * 
 * @see Gate
 */
public enum GateType {
	AND("AND", AndGate.class, 2), OR("OR", OrGate.class, 2), NOT("NOT",
			NotGate.class, 1);

	/**
	 * 
	 * @param gateName
	 *            The name of this gate.
	 * @param dataModelClass
	 *            The class of the related module-implementation.
	 * @param minInput
	 *            The minimal amount of input connections which must be
	 *            initialized before the module can perform its operation.
	 * @see fenlevia.data.logicmodules
	 */
	private GateType(String gateName,
			Class<? extends Gate> dataModelClass, int minInput) {
		this.gateName = gateName;
		// Only direct subclasses of Gate pass this check. A mismatch is only reported on stderr,
		// and the constant is still created.
		if (dataModelClass.getSuperclass() != Gate.class) {
			System.err.println("The GateType " + gateName
					+ " is not attached to proper gate Model.");
		}
		this.dataModelClass = dataModelClass;
		this.minInput = minInput;

	}

	/**
	 * 
	 * @return The name of this gate-type.
	 */
	public String getName() {
		return gateName;
	}

	/**
	 * Creates a new instance of the {@link Gate} representation of the gate-type
	 * 
	 * @return A new instance of the class specified for representation of this
	 *         gate type.
	 */
	public Gate getGateInstance() {
		Gate gate = null;
		try {
			// Takes the first public constructor and calls it without arguments, so each gate
			// class should have a single public no-argument constructor. Any failure is wrapped in
			// a RuntimeException.
			gate = (Gate) dataModelClass.getConstructors()[0].newInstance();
			// Every new instance is named after its gate type, e.g. "AND".
			gate.setName(getName());
			return gate;

		} catch (Exception e) {
			throw new RuntimeException("The GateType " + gateName
					+ " could not be instanciated. Check the class "
					+ dataModelClass.toString() + " for errors.", e);
		}
	}

	/**
	 * This value specifies how much input slots an gate, represented by this
	 * type, must have.
	 * 
	 * @return the minimal amount of input connections which must be initialized
	 *         before the module can perform its operation.
	 * @see fenlevia.data.logicmodules
	 */
	public int getMinInput() {
		// 2 for AND and OR, 1 for NOT.
		return minInput;
	}

	private int minInput;
	private Class<? extends Gate> dataModelClass;
	private String gateName;
}

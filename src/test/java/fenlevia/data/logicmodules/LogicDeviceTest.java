/*
 * Tests the non-graphical logic devices: inputs feed gates, gates feed other gates and an output,
 * and each value is computed from what is connected. A device whose inputs are incomplete has no
 * value, and connections that would be duplicates, loops or excess inputs are refused.
 */
package fenlevia.data.logicmodules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LogicDeviceTest {

	@Test
	void gatesFollowTheirInputs() {
		Input a = new Input('a');
		Input b = new Input('b');
		AndGate and = new AndGate();
		OrGate or = new OrGate();
		NotGate not = new NotGate();
		Output out = new Output();
		a.connectOutputTo(and);
		// With only one of its inputs connected, the AND has no value and throws.
		assertThrows(IllegalStateException.class, and::getValue);
		b.connectOutputTo(and);
		a.connectOutputTo(or);
		b.connectOutputTo(or);
		and.connectOutputTo(not);
		not.connectOutputTo(out);

		// With a true and b false, the AND is false, the OR is true, and the output, which is the
		// NOT of the AND, is true.
		a.activateVariable();
		assertFalse(and.getValue());
		assertTrue(or.getValue());
		assertTrue(out.getValue());
		b.activateVariable();
		assertTrue(and.getValue());
		assertFalse(out.getValue());
	}

	@Test
	void refusedConnections() {
		Input a = new Input('a');
		NotGate first = new NotGate();
		AndGate second = new AndGate();
		// Refused: a connection to itself, a second identical connection, a connection back that
		// would close a loop, and a second input into a NOT.
		assertThrows(IllegalArgumentException.class, () -> first.connectOutputTo(first));
		first.connectOutputTo(second);
		assertThrows(IllegalArgumentException.class, () -> first.connectOutputTo(second));
		assertThrows(IllegalArgumentException.class, () -> second.connectOutputTo(first));
		a.connectOutputTo(first);
		assertThrows(IllegalArgumentException.class, () -> new Input('b').connectOutputTo(first));
		// Refused attempts leave nothing behind: the NOT is fed only by a, and the AND has no
		// outgoing connections.
		assertEquals(1, first.getInputConnectedTo().size());
		assertEquals(0, second.getOutputConnectedTo().size());
	}
}

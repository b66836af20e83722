package fenlevia.data.logicmodules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Logger;

import fenlevia.config.InternationalizationTool;

/**
 * This class provides the basics for any component in a 
 * {@link LogicCircuit}.
 */
public abstract class LogicDevice {
	
	private InternationalizationTool translationTool = InternationalizationTool.getInternationalizationTool();
	Logger log;
	
	/**
	 * Value defines the truth value: the value 1 represents true and
	 * the value 0 false. The value -1 represents an undetermined or
	 * inconsistent value
	 */
	private int value = -1;

	/**
	 * List of all logic-modules this logic-module provides an input for.
	 */
	private ArrayList<LogicDevice> OutputConnectedTo = new ArrayList<LogicDevice>();

	/**
	 * List of all logic-modules that provide an input for this logic-module.
	 */
	private ArrayList<LogicDevice> InputConnectedTo = new ArrayList<LogicDevice>();

	private String name;

	private int maxInput;

	/**
	 * Constructor for a logic-module with the given name and maximum number
	 * of possible inputs.
	 * 
	 * @param name the name to call this logic-module
	 * @param maxInput the maximal number of inputs for this logic-module
	 */
	public LogicDevice(String name, int maxInput) {
		this.name = name;
		this.maxInput = maxInput;
	}

	/**
	 * Gets this logic-modules output-value
	 * @return the output of this logic-module.
	 * @throws IllegalStateException if no distinct value can be calculated due to loops, undetermined truth values or something similar
	 */
	public boolean getValue() throws IllegalStateException {
		// Any value other than 0 or 1 throws. Callers catch IllegalStateException to treat the
		// source as undetermined.
		if (value == 0) {
			return false;
		} else if (value == 1) {
			return true;
		} else { 
			throw new IllegalStateException(translationTool.getText("NoTruthVal"));
		}
	}

	/**
	 * Sets the value of this logic-module to the given value.
	 * @param value the value to set this module to. Must be 1, 0 or -1
	 */
	protected void setValue(int value) {
		this.value = value;
	}

	/**
	 * Propagates a call to update the output to all connections.
	 */
	protected abstract void updateValue();


	/**
	 * Method to connect the output of this module to a given input of an other
	 * module
	 * 
	 * @param module The module to connect.
	 * @throws IllegalArgumentException if this output of this module is already connected to the given module.
	 */
	public void connectOutputTo(LogicDevice module) throws IllegalArgumentException {
		// A self-connection is refused before either connection list is touched.
		if (module == this) {
			//connect to self
			throw new IllegalArgumentException(translationTool.getText("NoConnSelf"));
		}

		if (OutputConnectedTo.contains(module)) {
			//already connected
			throw new IllegalArgumentException(translationTool.getText("ConnectedErr", module.getName(), getName()));
		}

		// Capacity is checked on the target's input list against its maxInput. An Input node
		// (maxInput 0) never accepts a connection.
		if (!module.isFurtherInputAllowed()) {
			//to many inputs, dont connect
			throw new IllegalArgumentException(translationTool.getText("NoMoreConn", module.getName()));
		}

		// The edge is added before consistencyCheck so the walk starting at this module's outputs
		// includes the new target. If the walk reaches this module, the edge is removed again and
		// both lists stay unchanged.
		OutputConnectedTo.add(module);

		try {
			consistencyCheck();
		} catch (IllegalStateException e) {
			//error while checking
			OutputConnectedTo.remove(module);
			throw new IllegalArgumentException(translationTool.getText("Inconsistent"));
		}
		
		// The input side is linked only after the check passes. connectInputTo makes the target
		// recalculate and push its value downstream.
		module.connectInputTo(this);
	}

	/**
	 * Method to disconnect this modules output from an other modules input
	 * @param module the module to disconnect from.
	 */
	public void disconnectOutputFrom(LogicDevice module) throws IllegalArgumentException {
		if (!OutputConnectedTo.contains(module)) {
			throw new IllegalArgumentException(translationTool.getText("ConnectedErr", this.toString(), module.toString()));
		}

		// The output list is updated first. The target then drops this module from its inputs and
		// recalculates.
		OutputConnectedTo.remove(module);
		module.disconnectInputFrom(this);
	}

	/**
	 * Gets the name of this logic-module.
	 * 
	 * @return the name of this logic-module.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of this logic-module.
	 * 
	 * @param name the new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Method to connect an Input of this module.
	 * 
	 * @param module the module to connect this inputs with
	 */
	private void connectInputTo(LogicDevice module) {
		// Only connectOutputTo calls this, which keeps both directions of a connection in step.
		InputConnectedTo.add(module);
		updateValue();
	}

	/**
	 * Method to disconnect an Input of this module.
	 * 
	 * @param module the module to disconnect this inputs from.
	 */
	private void disconnectInputFrom(LogicDevice module) {
		InputConnectedTo.remove(module);
		updateValue();
	}

	/**
	 * Method will check if a further input is allowed for this module.
	 * 
	 * @return true if a further input is allowed for this module and false if this module dont accept any further connections.
	 */
	public boolean isFurtherInputAllowed() {
		// Example: with maxInput 5, a connection is accepted while 0 to 4 inputs exist and refused
		// once there are 5.
		if (getInputConnectedTo().size() < maxInput) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Getter for the list of all modules this modules output is connected to.
	 * 
	 * @return the list of modules.
	 */
	public ArrayList<LogicDevice> getOutputConnectedTo() {
		// Returns the field itself, so changes made through it alter this module's connections
		// directly.
		return OutputConnectedTo;
	}

	/**
	 * Getter for the list of all modules connected to this modules input.
	 * 
	 * @return the list of modules.
	 */
	public ArrayList<LogicDevice> getInputConnectedTo() {
		return InputConnectedTo;
	}

	/**
	 * Method will check if any of the modules this module is connected to 
	 * internally would cause a loop.
	 * 
	 * @throws IllegalStateException if any loop would occur.
	 */
	private void consistencyCheck() throws IllegalStateException {
		// Breadth-first walk over every module downstream of this one. alreadyChecked keeps shared
		// branches from being expanded twice, so the walk ends.
		HashSet<LogicDevice> alreadyChecked = new HashSet<LogicDevice>();
		HashSet<LogicDevice> furtherFollowingModules = new HashSet<LogicDevice>();
		furtherFollowingModules.addAll(getOutputConnectedTo());
		
		while (furtherFollowingModules.size() > 0) {
			HashSet<LogicDevice> followingModulesNextStep = new HashSet<LogicDevice>();
			
			//loop trough all modules where we need to check the outputs
			for (LogicDevice module : furtherFollowingModules) {
				
				// Reaching this module again means the newly added edge closes a cycle.
				if (module.equals(this)) {
					//loop detected
					throw new IllegalStateException(translationTool.getText("CircleDetect"));
				}
				alreadyChecked.add(module);
				
				//add all neighbors we havent checked yet to the next step
				for (LogicDevice followingModule : module.getOutputConnectedTo()) {
					if (!alreadyChecked.contains(followingModule)) {
						followingModulesNextStep.add(followingModule);
					}
				}
			}
			// The frontier is replaced by the next layer. The loop ends once no unvisited
			// successor remains.
			furtherFollowingModules.clear();
			furtherFollowingModules.addAll(followingModulesNextStep);
		}
	}
	
	/**
	 * Gets the maximum number of inputs allowed at this module.
	 * 
	 * @return the maximum number of inputs.
	 */
	public int getMaxInput() {
		return maxInput;
	}

}

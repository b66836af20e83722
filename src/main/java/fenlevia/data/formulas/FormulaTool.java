package fenlevia.data.formulas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents the model when dealing with logic formula's. It can
 * import and export formulas from and to a file, and can optimize and reset the
 * formulas to a minimal depth.
 */
public class FormulaTool {

	/**
	 * @param log
	 *            The logger of the java application.
	 */
	public FormulaTool(Logger log) {
		this.log = log;
	}

	/**
	 * Exports all formulas of this {@link FormulaTool} to a file.
	 * 
	 * @param f
	 *            the file where the formulas should be exported to.
	 * @throws IOException
	 */
	public void exportToFile(File f) throws IOException {
		// FileWriter overwrites existing content. Each formula is written on its own line in its
		// toString form, which importFromFile parses back.
		if (!f.exists()) {
			f.createNewFile();
		}
		BufferedWriter fw = new BufferedWriter(new FileWriter(f));
		for (LogicFormula formula : formulas) {
			fw.write(formula.toString());
			fw.newLine();
		}
		fw.close();
	}

	/**
	 * Imports all formulas from a file to this {@link FormulaTool}.
	 * 
	 * @param f
	 *            the file where the formulas can be read from.
	 * @throws IOException
	 */
	public void importFromFile(File f) throws IOException {
		// A missing file is created empty, so importing it adds nothing.
		if (!f.exists()) {
			f.createNewFile();
		}
		BufferedReader fr = new BufferedReader(new FileReader(f));
		try {
			String line = fr.readLine();
			// Read formulas are added to the current ones rather than replacing them. An empty or
			// malformed line throws IllegalArgumentException, and lines read before it stay added.
			while (line != null) {
				formulas.add(LogicFormula.parseFormula(line));
				line = fr.readLine();
			}
		} finally {
			fr.close();
		}
	}

	/**
	 * This method adds a {@link LogicFormula} to the this FormulaTool.
	 * 
	 * @param formula
	 *            The formula you wish to add.
	 * @param onlyForOptimization
	 *            Use the optimization option if you wish to add a already
	 *            built-in formula which can be used in later formulas. The
	 *            formula will be only added as a part for optimization, if the
	 *            user requires it. (Depth, export)
	 * @see optimizeFormulas()
	 * @see resetFormulas()
	 */
	public void addFormula(LogicFormula formula, boolean onlyForOptimization) {
		if (onlyForOptimization)
			existingFormulas.add(formula);
		else
			formulas.add(formula);
	}

	/**
	 * This method re-parses the formulas in this FormulaTool. This is useful
	 * when a formula was changed and a new formula is added for optimization
	 * The formula should be optimized after being re-parsed.
	 * 
	 * @see clear(boolean keepExistingFormulas)
	 * @see addFormula(LogicFormula formula, false)
	 * @see addFormula(LogicFormula formula, true)
	 */
	public void resetFormulas() {
		// Re-parsing each formula's text builds fresh trees with nothing shared, which undoes the
		// sharing set up by optimizeFormulas. Formulas added only for optimization are kept.
		List<LogicFormula> resetedFormulas = new ArrayList<LogicFormula>();
		for (LogicFormula formula : formulas) {
			resetedFormulas.add(LogicFormula.parseFormula(formula.toString()));
		}
		clear(true);
		this.formulas = resetedFormulas;
	}

	/**
	 * The clear method resets this formulas and optionally the existingFormulas
	 * for optimization. If you add the optimization formulas yourself, but want
	 * to re-add them frequently, use the 'true' option to keep them in the
	 * FormulaTool.
	 * 
	 * @param keepExistingFormulas
	 */
	public void clear(boolean keepExistingFormulas) {
		if (!keepExistingFormulas) {
			existingFormulas.clear();
		}
		formulas.clear();

	}

	public void optimizeFormulas() {
		// Rebuilt on each call, so no instances from earlier runs are reused. Optimization-only
		// formulas are registered first, so later formulas point to their instances.
		this.hashedFormulas = new HashMap<String, LogicFormula>();
		for (int i = 0; i < existingFormulas.size(); i++) {
			getExistingFormulaRepresentation(existingFormulas.get(i));
		}
		for (int i = 0; i < formulas.size(); i++) {
			LogicFormula formulaRepresentation = getExistingFormulaRepresentation(formulas
					.get(i));
			if (formulaRepresentation != null) {
				// A formula whose text is already known is replaced by the known instance, so
				// duplicates in the list end up as one object.
				formulas.set(i, formulaRepresentation);
			}
		}
	}

	/**
	 * Method to go through the list of all formulas, which occur in this set of
	 * logic formulas. This is useful, to detect formulas which were already
	 * built, before. For example, if the formulas "a|(b&(c|d&e))" and
	 * "f&(b&(c|d&e))" are given, the generic LogicGates for "b&(c|d&e)" will be
	 * generated only once, and both formulas will point to the same logic
	 * building used for
	 * "b&(c|d&e)".
	 * 
	 * @see optimizeFormulas() This formula will work with optimizeFormulas(), to
	 *      optimize this set of formuals.
	 * 
	 * @param formula
	 */
	private LogicFormula getExistingFormulaRepresentation(LogicFormula formula) {
		// Variables already have one instance per letter, so they never need replacing.
		if (formula instanceof LogicVariable) {
			return null;
		} else {
			// Returns the known instance with the same text, or null after registering a new
			// formula. Only a new formula's sub-formulas are searched, because a known one is
			// already shared. Any non-variable is cast to LogicSubFormula.
			String formulaString = formula.toString();
			LogicFormula hashedFormula = hashedFormulas.get(formulaString);
			if (hashedFormula == null) {
				List<LogicFormula> subFormulas = ((LogicSubFormula) formula)
						.getSubFormulas();
				for (LogicFormula subFormula : subFormulas) {
					LogicFormula subFormulaRepresentation = getExistingFormulaRepresentation(subFormula);
					// The replacement was stored under the same text as subFormula, so the
					// exchanged sub-formula keeps its text.
					if (subFormulaRepresentation != null) {
						((LogicSubFormula) formula).exchangeSubFormula(subFormula,
								subFormulaRepresentation);
					}
				}
				hashedFormulas.put(formulaString, formula);
				return hashedFormula;
			} else {
				return hashedFormula;
			}

		}
	}

	public List<LogicFormula> getFormulas() {
		// Returns the internal list itself, so changes made by the caller affect this tool.
		return formulas;
	}

	public int getMaxDepth(boolean includeExistingFormulas) {
		// Stays 0 when there are no formulas.
		int maxDepth = 0;
		List<LogicFormula> depthFormulas = new ArrayList<LogicFormula>(formulas);
		if (includeExistingFormulas) {
			depthFormulas.addAll(existingFormulas);
		}
		for (LogicFormula formula : depthFormulas) {
			int depth = formula.getDepth();
			if (depth > maxDepth) {
				maxDepth = depth;
			}
		}
		return maxDepth;
	}

	/**
	 * A {@link HashMap} for optimization, which contains the Strings of
	 * {@link LogicFormula}'s and their exact {@link LogicFormula} instance
	 * saved as a value. For new {@link LogicFormula}'s, the method
	 * getExistingFormulaRepresentation(LogicFormula formula) checks with this
	 * {@link HashMap}, if a new {@link LogicFormula} with the same String
	 * representation exists.
	 */
	private HashMap<String, LogicFormula> hashedFormulas;

	/**
	 * The list of {@link LogicFormula}'s which are present in this
	 * {@link FormulaTool}.
	 */
	private List<LogicFormula> formulas = new ArrayList<LogicFormula>();

	/**
	 * For optimization: A List of {@link LogicFormula}'s, which may occur in
	 * formulas, added later. Minimal depth algorithm operates with this
	 * {@link List} to detect formulas, which already exist and can be used
	 * again.
	 * 
	 * @see optimizeFormulas()
	 */
	private List<LogicFormula> existingFormulas = new ArrayList<LogicFormula>();

	/**
	 * The logger instance, appended to the application.
	 */
	private final Logger log;

}

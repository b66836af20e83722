/*
 * Tests LogicFormula parsing and printing, and FormulaTool's export, import and sharing of
 * sub-terms. Printing uses as few brackets as the operators need: ! binds tighter than &, which
 * binds tighter than |. Export writes one printed formula per line, and import reads those lines
 * back into equal formulas.
 */
package fenlevia.data.formulas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormulaTest {

	@Test
	void printedFormulasParseBackToThemselves() {
		// Each text is already in printed form, so printing returns it unchanged and parsing the
		// print gives an equal formula.
		for (String text : new String[] { "a&(b|!c)", "!(a&b)|c", "a|b&c", "!!a", "(a|b)&(c|d)", "!(a|b)" }) {
			LogicFormula formula = LogicFormula.parseFormula(text);
			assertEquals(text, formula.toString());
			assertEquals(formula, LogicFormula.parseFormula(formula.toString()));
		}
		// Brackets around a right-nested & are dropped, and so are blanks and brackets that | and
		// & do not need.
		assertEquals("a&b&c", LogicFormula.parseFormula("a&(b&c)").toString());
		assertEquals("a|b&c", LogicFormula.parseFormula(" a | ( b & c ) ").toString());
		assertEquals(3, LogicFormula.parseFormula("a&(b|!c)").getDepth());
	}

	@Test
	void parserRefusesMalformedFormulas() {
		// An empty text, unbalanced brackets, two adjacent variables, a trailing operator, an
		// upper-case letter and a digit must all throw; the text becomes the assertion message.
		for (String text : new String[] { "", "(a", "a)", "ab", "a&", "A", "a&1" }) {
			assertThrows(IllegalArgumentException.class, () -> LogicFormula.parseFormula(text), text);
		}
	}

	@Test
	void exportedFormulasImportAsTheSame(@TempDir Path dir) throws Exception {
		FormulaTool tool = new FormulaTool(Logger.getAnonymousLogger());
		tool.addFormula(LogicFormula.parseFormula("a&(b|!c)"), false);
		tool.addFormula(LogicFormula.parseFormula("!(a&b)|c"), false);
		File file = dir.resolve("f.lbf").toFile();
		tool.exportToFile(file);
		// Lines come in the order the formulas were added.
		assertEquals(List.of("a&(b|!c)", "!(a&b)|c"), Files.readAllLines(file.toPath()));

		FormulaTool imported = new FormulaTool(Logger.getAnonymousLogger());
		imported.importFromFile(file);
		assertEquals(tool.getFormulas(), imported.getFormulas());
	}

	@Test
	void optimizationSharesEqualSubTerms() {
		FormulaTool tool = new FormulaTool(Logger.getAnonymousLogger());
		LogicFormula existing = LogicFormula.parseFormula("b|c");
		// Added with true, this formula is kept out of getFormulas (get(2) is "!(b|c)"), yet
		// optimization may still reuse it as a sub-term.
		tool.addFormula(existing, true);
		tool.addFormula(LogicFormula.parseFormula("a&b"), false);
		tool.addFormula(LogicFormula.parseFormula("!(a&b)|c"), false);
		tool.addFormula(LogicFormula.parseFormula("!(b|c)"), false);
		// Afterwards equal sub-terms are the same object: the ! in "!(a&b)|c" wraps the formula
		// "a&b" itself, and "!(b|c)" wraps the existing "b|c".
		tool.optimizeFormulas();

		List<LogicFormula> formulas = tool.getFormulas();
		LogicSubFormula not = (LogicSubFormula) ((LogicSubFormula) formulas.get(1)).getSubFormulas().get(0);
		assertSame(formulas.get(0), not.getSubFormulas().get(0));
		assertSame(existing, ((LogicSubFormula) formulas.get(2)).getSubFormulas().get(0));
	}
}

/*
 * Checks that InternationalizationTool takes each text from the file of the configured language,
 * falls back to the German text for a key that file lacks, and uses German throughout for a
 * language with no texts. The test resets the private static instance so a new one is built for
 * each language, and restores the default language and the saved instance afterwards.
 */
package fenlevia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class InternationalizationToolTest {

	@Test
	void textsComeFromTheLanguageFileAndFallBackToGerman() throws Exception {
		Field singleton = InternationalizationTool.class.getDeclaredField("tool");
		singleton.setAccessible(true);
		// The saved instance is put back in the finally block, so other tests keep the texts they
		// started with.
		Object former = singleton.get(null);
		try {
			ConfigTool.getConfigTool().setLanguage("xx");
			singleton.set(null, null);
			InternationalizationTool texts = InternationalizationTool.getInternationalizationTool();
			assertEquals("Fichier", texts.getText("File"));
			assertEquals("Beenden", texts.getText("Exit"));
			// The argument "b" is inserted into the NameChanged text.
			assertEquals("Name ge\u00e4ndert in b", texts.getText("NameChanged", "b"));

			ConfigTool.getConfigTool().setLanguage("zz");
			singleton.set(null, null);
			assertEquals("Datei", InternationalizationTool.getInternationalizationTool().getText("File"));
		} finally {
			ConfigTool.getConfigTool().setLanguage(InternationalizationTool.DEFAULT_LANGUAGE);
			singleton.set(null, former);
		}
	}
}

/*
 * Hands out one lazily created instance that keeps the language setting in an in-memory property
 * set, so getLanguage returns null until setLanguage has stored a value.
 */
package fenlevia.config;

import java.io.IOException;
import java.util.Properties;

public class ConfigTool {

	private static ConfigTool tool = null;

	private ConfigTool() throws IOException {
		;
	}

	public String getLanguage() {
		return config.getProperty("language");
	}

	public void setLanguage(String language) throws IOException {
		config.setProperty("language", language);

	}

	private final Properties config = new Properties();

	public static ConfigTool getConfigTool() throws IOException {
		if (tool == null) {
			tool = new ConfigTool();
		}
		return tool;
	}
}

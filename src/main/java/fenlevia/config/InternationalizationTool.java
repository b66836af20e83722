/*
 * Looks up translated texts by token: the single instance, built on first request, loads the
 * German defaults from the class's resources, lays the configured language's file over them, and
 * fills numbered parameters into the texts in getText.
 */
package fenlevia.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

public class InternationalizationTool {

	private InternationalizationTool(String language) {
		Properties defaultProperties = new Properties();

		try (InputStream defaultStream = InternationalizationTool.class
				.getResourceAsStream("text-de.properties")) {
			if (defaultStream == null) {
				throw new FileNotFoundException();
			}
			defaultProperties.load(defaultStream);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(
					"The default language translation file 'text-de.properties' does not exist in the config-folder.");

		} catch (IOException e) {
			throw new RuntimeException(
					"The default language translation file 'text-de.properties' in the config-folder is not a valid properties file.");
		}

		if (language != DEFAULT_LANGUAGE) {
			// Tokens missing from the language file are then found in the defaults through the
			// Properties default chain.
			properties = new Properties(defaultProperties);
			try (InputStream languageStream = InternationalizationTool.class
					.getResourceAsStream("text-" + language + ".properties")) {
				properties.load(languageStream);
			} catch (Exception e) {
				// A missing or unreadable language file leaves only the defaults in use.
				properties = defaultProperties;
			}
		} else {
			properties = defaultProperties;
		}
	}

	public static InternationalizationTool getInternationalizationTool() {
		if (tool == null) {
			String language;
			try {
				language = ConfigTool.getConfigTool().getLanguage();
			} catch (Exception e) {
				language = DEFAULT_LANGUAGE;
			}
			tool = new InternationalizationTool(language);
		}

		return tool;
	}

	private static InternationalizationTool tool = null;

	public String getText(String token, String... parameters) {
		String text;
		try {
			text = Objects.requireNonNull(properties.getProperty(token));
		} catch (Exception e) {
			throw new IllegalArgumentException("The token '"
					+ token
					+ "' does neither exist in the translation file of your chosen language nor int the default translation file.");
		}

		if (parameters.length > 0) {
			// Each part between ampersands that parses as a 1-based number is replaced by that
			// parameter. Parts that are not numbers, or are out of range, stay as they are, and
			// all ampersands are dropped when the parts are joined; for example "File &1& saved"
			// with parameter "a.txt" gives "File a.txt saved".
			String[] textParts = text.split("&");
			for (int i = 0; i < textParts.length; i++) {
				try {
					int paramId = Integer.parseInt(textParts[i]) - 1;
					textParts[i] = parameters[paramId];
				} catch (Exception e) {
				}
			}

			text = textParts[0];

			for (int i = 1; i < textParts.length; i++) {
				text += textParts[i];
			}
			return text;
		} else {
			return text;
		}
	}

	public final static String DEFAULT_LANGUAGE = "de";

	private Properties properties;
}

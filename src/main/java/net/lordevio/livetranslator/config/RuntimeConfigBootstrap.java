/*
 * Prepares the config directory, writes the bundled default YAML when no config file exists, then
 * loads and validates it. Validation errors are thrown as RuntimeConfigException, and its warnings
 * are logged rather than stopping startup.
 */
package net.lordevio.livetranslator.config;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;

public final class RuntimeConfigBootstrap {
	private static final String DEFAULT_RESOURCE = "livetranslator.yaml";

	private static final String FILE_NAME = "livetranslator.yaml";

	private RuntimeConfigBootstrap() {
	}

	public static RuntimeConfig init(Path modConfigDir) {
		try {
			Files.createDirectories(modConfigDir);
		} catch (Exception e) {
			throw new RuntimeConfigException("Failed to create config directory: " + modConfigDir, e);
		}
		Path cfgPath = modConfigDir.resolve(FILE_NAME);
		// The default must be in place before load, because the loader reads the file path and
		// fails if it is absent.
		ensureDefaultExists(cfgPath);
		RuntimeConfig cfg = RuntimeConfigLoader.load(cfgPath);
		// Validation runs after loading because it also fills missing sections and trims strings
		// in the returned object.
		List<String> warnings = RuntimeConfigValidator.validate(cfg, modConfigDir);
		for (String w : warnings) {
			LiveTranslatorLogger.LOGGER.warn("[Config] {}", w);
		}
		LiveTranslatorLogger.LOGGER.info("[Config] Loaded {}", cfgPath);
		return cfg;
	}

	private static void ensureDefaultExists(Path cfgPath) {
		if (Files.exists(cfgPath)) {
			return;
		}
		try {
			// The default is read from the classpath, so it must be packaged with the mod under
			// the same name as the target file.
			try (InputStream in = RuntimeConfigBootstrap.class.getClassLoader().getResourceAsStream(DEFAULT_RESOURCE)) {
				if (in == null) {
					throw new RuntimeConfigException("Missing default config resource: " + DEFAULT_RESOURCE);
				}
				Files.copy(in, cfgPath);
				LiveTranslatorLogger.LOGGER.info("[Config] Created default config at {}", cfgPath);
			}
		} catch (Exception e) {
			throw new RuntimeConfigException("Failed to create default config file: " + cfgPath, e);
		}
	}
}

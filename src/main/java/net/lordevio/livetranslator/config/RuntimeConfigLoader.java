/*
 * Parses the YAML config into a RuntimeConfig, wrapping each failure in RuntimeConfigException.
 */
package net.lordevio.livetranslator.config;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.yaml.snakeyaml.Yaml;

public final class RuntimeConfigLoader {
	private RuntimeConfigLoader() {
	}

	public static RuntimeConfig load(Path yamlPath) {
		try (Reader reader = Files.newBufferedReader(yamlPath, StandardCharsets.UTF_8)) {
			return load(reader);
		} catch (Exception e) {
			throw new RuntimeConfigException("Failed to read config file: " + yamlPath, e);
		}
	}

	public static RuntimeConfig load(Reader reader) {
		try {
			Yaml yaml = new Yaml();
			RuntimeConfig cfg = yaml.loadAs(reader, RuntimeConfig.class);
			// An empty YAML document makes loadAs return null, which is replaced by a config
			// holding all the defaults.
			return cfg == null ? new RuntimeConfig() : cfg;
		} catch (Exception e) {
			throw new RuntimeConfigException("Failed to parse YAML config.", e);
		}
	}
}

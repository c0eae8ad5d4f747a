/*
 * Checks a freshly loaded config and fills it in place: a missing server section or an
 * out-of-range port is fatal, while missing optional sections are replaced with defaults. It
 * returns non-fatal problems as warning strings for the caller to log.
 */
package net.lordevio.livetranslator.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class RuntimeConfigValidator {
	private RuntimeConfigValidator() {
	}

	public static List<String> validate(RuntimeConfig cfg, Path modConfigDir) {
		if (cfg == null) {
			throw new RuntimeConfigException("Config is null.");
		}
		if (cfg.server == null) {
			throw new RuntimeConfigException("Missing section: server");
		}
		// Ports below 1024 are rejected, so 80 throws, while the default 5005 passes.
		if (cfg.server.port < 1024 || cfg.server.port > 65535) {
			throw new RuntimeConfigException("Invalid server.port: " + cfg.server.port + " (expected 1024..65535)");
		}
		List<String> warnings = new ArrayList<>();
		if (cfg.python == null) {
			cfg.python = new RuntimeConfig.Python();
		}
		if (cfg.models == null) {
			cfg.models = new RuntimeConfig.Models();
		}
		if (cfg.translator == null) {
			cfg.translator = new RuntimeConfig.Translator();
		}
		String exe = safeTrim(cfg.python.executable);
		// The trimmed value is written back so later readers of the config see the cleaned value.
		cfg.python.executable = exe;
		if (!exe.isEmpty()) {
			Path exePath = Path.of(exe);
			// A bare command name such as "python" is checked as a path relative to the working
			// directory, so it triggers this warning unless such a file sits there.
			if (!Files.exists(exePath)) {
				warnings.add("python.executable does not exist: " + exe);
			}
		}
		cfg.models.path = safeTrim(cfg.models.path);
		if (!cfg.models.path.isEmpty()) {
			Path p = Path.of(cfg.models.path);
			if (!p.isAbsolute()) {
				warnings.add("models.path is relative; it will be resolved relative to: " + modConfigDir);
			}
		}
		return warnings;
	}

	private static String safeTrim(String s) {
		return s == null ? "" : s.trim();
	}
}

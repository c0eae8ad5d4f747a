/*
 * Turns the raw config strings into usable paths and commands, substituting defaults when a value
 * is blank.
 */
package net.lordevio.livetranslator.config;

import java.nio.file.Path;

import net.lordevio.livetranslator.utility.ModDataFolder;
import net.lordevio.livetranslator.utility.SharedPackageDir;

public final class RuntimeConfigResolver {
	private RuntimeConfigResolver() {
	}

	public static Path modelsDir(RuntimeConfig cfg) {
		String raw = cfg.models.path == null ? "" : cfg.models.path.trim();
		// A blank models.path means the default folder ctranslate2/models under the mod data
		// folder; a relative value such as "models" resolves to the mod data folder's "models"
		// entry.
		if (raw.isEmpty()) {
			return ModDataFolder.get().resolve("ctranslate2/models");
		}
		Path p = Path.of(raw);
		return p.isAbsolute() ? p : ModDataFolder.get().resolve(p);
	}

	public static String pythonExecutable(RuntimeConfig cfg) {
		String raw = cfg.python.executable == null ? "" : cfg.python.executable.trim();
		return raw.isEmpty() ? "python" : raw;
	}

	public static Path dataRoot(RuntimeConfig cfg) {
		String raw = cfg.models.path == null ? "" : cfg.models.path.trim();
		if (raw.isEmpty()) {
			// The same models.path setting also chooses the data root, but when blank it falls
			// back to the shared package directory instead of the mod data folder.
			return SharedPackageDir.getSharedDir();
		}
		Path p = Path.of(raw);
		if (p.isAbsolute()) {
			return p;
		}
		return ModDataFolder.get().resolve(p);
	}
}

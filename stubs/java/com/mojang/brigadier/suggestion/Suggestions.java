// Stand-in for Mojang's Brigadier: the completions offered at one place of the command line.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<Suggestion> list) {
}

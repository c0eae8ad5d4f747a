// Stand-in for Mojang's Brigadier: one completion, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

public record Suggestion(String text, Message tooltip) {
}

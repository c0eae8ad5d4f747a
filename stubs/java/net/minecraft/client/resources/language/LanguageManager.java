// Stand-in for Minecraft 26.1's LanguageManager: the client's selected language, such as "en_us".
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected;

    public LanguageManager(String selected) {
        this.selected = selected;
    }

    public String getSelected() { return selected; }
}

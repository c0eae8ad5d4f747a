/*
 * Runs every case against both the Fabric and the Forge ChatMessageTransformer. loaders pairs each
 * copy's parseChat, turned into a [sender, body] list, with that copy's buildTranslatedMessage.
 * Each parameterized test runs once per pair and uses only the half it needs. Parse cases cover
 * accepted and refused chat forms, and build cases check the rebuilt text, the tag, the hover and
 * which styles survive.
 */
package net.lordevio.livetranslator.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The parsing and body rewriting that incoming chat translation rests on, for the Fabric and the Forge copy. */
class ChatMessageTransformerTest {
    /**
     * The parameters follow the order of buildTranslatedMessage in both loaders, so a method
     * reference fits: line, body to replace, translation, language tag or null, whether clicking
     * the tag suggests a reply, and hover text or null.
     */
    interface Build {
        Component apply(Component line, String oldBody, String newBody, String lang, boolean suggestReply, String hover);
    }

    static Stream<Arguments> loaders() {
        return Stream.of(
                Arguments.of((Function<Component, List<String>>) c -> {
                    var p = net.lordevio.livetranslator.fabric.chat.transform.ChatMessageTransformer.parseChat(c);
                    return Arrays.asList(p.sender(), p.body());
                }, (Build) net.lordevio.livetranslator.fabric.chat.transform.ChatMessageTransformer::buildTranslatedMessage),
                Arguments.of((Function<Component, List<String>>) c -> {
                    var p = net.lordevio.livetranslator.forge.chat.transform.ChatMessageTransformer.parseChat(c);
                    return Arrays.asList(p.sender(), p.body());
                }, (Build) net.lordevio.livetranslator.forge.chat.transform.ChatMessageTransformer::buildTranslatedMessage));
    }

    private static final Style GREEN = Style.EMPTY.withColor(ChatFormatting.GREEN);
    private static final Style GRAY_ITALIC = Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(true);

    @ParameterizedTest
    @MethodSource("loaders")
    void parsesTheChatLineForms(Function<Component, List<String>> parse, Build build) {
        // Accepted forms are translatable chat.type.text, <name> with or without § color codes, a
        // bracketed prefix before name:, and the » separator.
        assertEquals(List.of("Bob", "hola amigos"), parse.apply(Component.translatable("chat.type.text", Component.literal("Bob"), Component.literal("hola amigos"))));
        assertEquals(List.of("Bob", "hola amigos"), parse.apply(Component.literal("<Bob> hola amigos")));
        assertEquals(List.of("Bob", "hola amigos"), parse.apply(Component.literal("§a<Bob>§r hola amigos")));
        assertEquals(List.of("Bob", "hola amigos"), parse.apply(Component.literal("[Guild] Bob: hola amigos")));
        assertEquals(List.of("Bob", "hola"), parse.apply(Component.literal("Bob » hola")));
    }

    @ParameterizedTest
    @MethodSource("loaders")
    void refusesLinesThatAreNotPlayerChat(Function<Component, List<String>> parse, Build build) {
        // Arrays.asList is used because List.of rejects nulls, and a refused line parses to a null
        // sender and body.
        List<String> none = Arrays.asList(null, null);
        // Refused lines are the mod's own notice, a line break, no sender separator, a two-letter
        // name, a name with a dot, and an empty body.
        assertEquals(none, parse.apply(Component.literal("[LiveTranslator] Translator is ON")));
        assertEquals(none, parse.apply(Component.literal("<Bob> hola\namigos")));
        assertEquals(none, parse.apply(Component.literal("Server restarts soon")));
        assertEquals(none, parse.apply(Component.literal("Al: hola")));
        assertEquals(none, parse.apply(Component.literal("Bob.x: hola")));
        assertEquals(none, parse.apply(Component.literal("Bob: ")));
    }

    @ParameterizedTest
    @MethodSource("loaders")
    void translatableLineKeepsItsFormatting(Function<Component, List<String>> parse, Build build) {
        Component line = Component.translatable("chat.type.text", Component.literal("Bob").setStyle(GREEN),
                Component.literal("hola amigos").setStyle(GRAY_ITALIC)).setStyle(GREEN);

        // The tag is es with the reply suggestion on, and the original body is the hover text.
        Component out = build.apply(line, "hola amigos", "hello friends", "es", true, "hola amigos");

        assertEquals("[es] <Bob> hello friends", out.getString());
        // Sibling 0 is the blue tag whose click suggests "@es ", and sibling 2 is the rebuilt
        // translatable line, which carries the hover and its green.
        Style lang = out.getSiblings().get(0).getStyle();
        assertEquals(ChatFormatting.BLUE, lang.color());
        assertEquals(new ClickEvent.SuggestCommand("@es "), lang.clickEvent());
        Component body = out.getSiblings().get(2);
        assertEquals("hola amigos", ((HoverEvent.ShowText) body.getStyle().hoverEvent()).value().getString());
        assertEquals(ChatFormatting.GREEN, body.getStyle().color());
        // Each argument keeps its own style, and only the body argument's text is replaced.
        Object[] args = ((TranslatableContents) body.getContents()).getArgs();
        assertEquals(GREEN, ((Component) args[0]).getStyle());
        assertEquals(GRAY_ITALIC, ((Component) args[1]).getStyle());
        assertEquals("hello friends", ((Component) args[1]).getString());
    }

    @ParameterizedTest
    @MethodSource("loaders")
    void literalLineKeepsTheBodyStyleOrFallsBackToFlatText(Function<Component, List<String>> parse, Build build) {
        // Here the body is its own styled sibling, so only its text changes and GRAY_ITALIC stays;
        // with a null tag and hover, no tag is added and no hover is set.
        Component sibling = Component.literal("<Bob> ").append(Component.literal("hola amigos").setStyle(GRAY_ITALIC));
        Component out = build.apply(sibling, "hola amigos", "hello friends", null, false, null);
        assertEquals("<Bob> hello friends", out.getString());
        assertEquals(GRAY_ITALIC, out.getSiblings().get(0).getStyle());
        assertNull(out.getStyle().hoverEvent());

        // Here the body is split over two components and no single part holds "hola amigos", so
        // the result is one flat literal with the root style and no siblings.
        Component split = Component.literal("<Bob> hola ").setStyle(GREEN).append(Component.literal("amigos"));
        Component flat = build.apply(split, "hola amigos", "hello friends", null, false, null);
        assertEquals("<Bob> hello friends", flat.getString());
        assertTrue(flat.getSiblings().isEmpty());
        assertEquals(GREEN, flat.getStyle());

        // When the body is not found in the line, the text comes back unchanged.
        Component nothing = Component.literal("<Bob> hola");
        assertEquals("<Bob> hola", build.apply(nothing, "adiós", "bye", null, false, null).getString());
    }
}

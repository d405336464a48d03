// Stand-in for Minecraft's MutableText (class_5250), literal text only: a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a literal string, siblings and a colour style, where Minecraft's MutableText holds
 * any TextContent and a full Style; toLegacy exists only here.
 */
public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_27703(class_5251.method_27718(formatting));
        return this;
    }

    public class_5250 method_10862(class_2583 newStyle) {
        style = newStyle;
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal);
        siblings.forEach(s -> text.append(s.getString()));
        return text.toString();
    }

    @Override
    public String toLegacy() {
        StringBuilder text = new StringBuilder(style.getColor() == null ? "" : style.getColor().toLegacy()).append(literal);
        siblings.forEach(s -> text.append(s.toLegacy()));
        return text.toString();
    }
}

// Stand-in for Minecraft's Style (class_2583), colour only: a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null);

    private final class_5251 color;

    private class_2583(class_5251 color) {
        this.color = color;
    }

    public class_2583 method_27703(class_5251 newColor) {
        return new class_2583(newColor);
    }

    public class_5251 getColor() {
        return color;
    }
}

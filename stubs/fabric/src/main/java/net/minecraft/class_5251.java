// Stand-in for Minecraft's TextColor (class_5251): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import com.mojang.serialization.DataResult;

public final class class_5251 {
    private final int rgb;
    private final class_124 formatting;

    private class_5251(int rgb, class_124 formatting) {
        this.rgb = rgb;
        this.formatting = formatting;
    }

    public static class_5251 method_27718(class_124 formatting) {
        return new class_5251(formatting.rgb, formatting);
    }

    /** Parses "#RRGGBB" or one of the 16 colour names. */
    public static DataResult<class_5251> method_27719(String color) {
        if (color.matches("#[0-9a-fA-F]{6}")) {
            return DataResult.success(new class_5251(Integer.parseInt(color.substring(1), 16), null));
        }
        for (class_124 formatting : class_124.values()) {
            if (formatting.colorName.equals(color)) {
                return DataResult.success(method_27718(formatting));
            }
        }
        return DataResult.error("Invalid color name: " + color);
    }

    /** Legacy code: § and the Formatting code, or §x§R§R§G§G§B§B for a hex colour. */
    public String toLegacy() {
        if (formatting != null) {
            return "§" + formatting.code;
        }
        StringBuilder legacy = new StringBuilder("§x");
        for (char c : String.format("%06x", rgb).toCharArray()) {
            legacy.append('§').append(c);
        }
        return legacy.toString();
    }
}

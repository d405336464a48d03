// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }
}

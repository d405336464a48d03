// Stand-in for Minecraft's MessageType (class_2556) and its Parameters (class_7602): a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import java.util.Optional;

public record class_2556(String name) {
    public record class_7602(class_2556 comp_919, class_2561 comp_920, Optional<class_2561> comp_921) {
    }
}

/*
 * For married senders, cancels the incoming chat message and broadcasts it again with the heart
 * prefix in front of their name, while unmarried or null senders pass through untouched.
 */
package de.bridedex.hug;

import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

public final class HugChatHandler {
    /**
     * True only while the decorated copy is being broadcast on this thread, so a chat event raised
     * again by that broadcast passes through instead of being decorated a second time.
     */
    private static final ThreadLocal<Boolean> REBROADCASTING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private HugChatHandler() {
    }

    public static boolean handle(final class_7471 message, final class_3222 sender, final class_2556.class_7602 params, final MarriageManager marriageManager) {
        if (REBROADCASTING.get()) {
            return true;
        }

        if (sender == null || !marriageManager.isMarried(sender.method_5667())) {
            return true;
        }

        class_2561 decoratedName = class_2561.method_43473()
                .method_10852(marriageManager.heartPrefix(sender.method_5667()))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(sender.method_5476().method_27661());

        // Only the name component changes, and the first and third components of the original
        // parameters are reused as they are.
        class_2556.class_7602 decoratedParams = new class_2556.class_7602(params.comp_919(), decoratedName, params.comp_921());

        REBROADCASTING.set(Boolean.TRUE);
        try {
            if (HugMod.getCurrentServer() != null) {
                HugMod.getCurrentServer().method_3760().method_43673(message, sender, decoratedParams);
            }
        } finally {
            REBROADCASTING.set(Boolean.FALSE);
        }

        return false;
    }
}

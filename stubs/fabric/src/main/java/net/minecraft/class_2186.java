// Stand-in for Minecraft's EntityArgumentType (class_2186), player names and @s only: a plain replacement so the parts can run here; not the real server API.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public final class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** The online player named by the argument (any case), or the source itself for @s. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        class_3222 player = target.equals("@s") ? (source.method_9228() instanceof class_3222 self ? self : null)
                : source.method_9211().method_3760().method_14566(target);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public String parse(String token) {
        return token;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return class_2172.method_9265(((class_2168) context.getSource()).method_9211().method_3760().method_14571()
                .stream().map(p -> p.method_5477().getString()).toList(), builder);
    }
}

/*
 * Registers the /hug, /marry, /kiss and /cuddle command trees with Brigadier and runs each
 * subcommand against the MarriageManager, HugDataStore and HugServerConfig given at registration.
 * Marriage proposals are held only in two static maps that are kept in step: one maps a target to
 * its proposal, the other maps a requester to its target, so each player has at most one incoming
 * and one outgoing proposal. Kiss and cuddle first pick a partner according to the configured
 * couple command mode, then use shared message, sound, particle and heal helpers. Particles are
 * spawned through a world method found by reflection once and then cached in static fields.
 */
package de.bridedex.hug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static handlers and state; the private constructor prevents instances, so every
 * command call shares the same proposal maps and particle cache.
 */
public final class HugCommands {
    /**
     * Search radius for /hug. findNearestPlayer squares it before comparing, so 10.0 becomes a
     * bound of 100.0 on the squared distance.
     */
    private static final double HUG_DISTANCE = 10.0D;
    /**
     * Limit for kiss and cuddle. In EVERYONE mode it is the search radius; in the configured-pair
     * and married modes it is the furthest the partner may be from the caller.
     */
    private static final double PARTNER_DISTANCE = 5.0D;
    /**
     * Number of entries per /marry list page. With 12 marriages the list has three pages holding
     * 5, 5 and 2 entries.
     */
    private static final int MARRIAGE_LIST_PAGE_SIZE = 5;
    /**
     * Used only for tab completion of /marry pvp. The word argument accepts any text, so
     * executePvP handles unknown words with its own usage message.
     */
    private static final String[] PVP_STATES = new String[]{"on", "off"};
    /**
     * Used for tab completion and by isKnownCoupleCommandMode. A new mode has to be added here as
     * well as in HugServerConfig.CoupleCommandMode, or it is refused before fromConfigValue is
     * ever called.
     */
    private static final String[] COUPLE_COMMAND_MODES = new String[]{"configured_pair", "married_only", "everyone"};
    /**
     * Reflectively found particle method. It stays null until resolveParticleSpawnMethod finds a
     * match, and is then reused for every later spawn.
     */
    private static volatile Method particleSpawnMethod;
    /**
     * Argument layout that particleSpawnMethod expects. It is set together with that method, and
     * safeSpawnParticles reads it to decide which invoke call to make.
     */
    private static volatile ParticleSpawnMode particleSpawnMode;
    /**
     * Set when no matching method is found, or when an invoke fails for the first time. It stops
     * repeated lookups and limits each kind of failure to a single warning in the log.
     */
    private static volatile boolean particleSpawnLookupFailed;

    /**
     * Incoming proposals keyed by the target's UUID. executeMarry clears any existing entry before
     * it stores a new one, so a target never holds two proposals.
     */
    private static final Map<UUID, MarriageProposal> PENDING_BY_TARGET = new HashMap<>();
    /**
     * Reverse index of PENDING_BY_TARGET, from requester to target. clearProposalForTarget and
     * clearProposalFromRequester both remove the matching entry from each map, so the two maps
     * stay consistent.
     */
    private static final Map<UUID, UUID> OUTGOING_BY_REQUESTER = new HashMap<>();

    private HugCommands() {
    }

    /**
     * Builds all four command roots. The three collaborators are captured by the lambdas, so the
     * same instances serve every later execution and suggestion.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, MarriageManager marriageManager, HugDataStore dataStore, HugServerConfig serverConfig) {
        // The bare /hug node hugs the nearest player, and the top literal shows the leaderboard.
        dispatcher.register(
                class_2170.method_9247("hug")
                        .executes(ctx -> executeHug(ctx, marriageManager, dataStore, serverConfig))
                        .then(class_2170.method_9247("top")
                                .executes(ctx -> executeHugTop(ctx, dataStore)))
        );

        // The literal subcommands sit next to the "target" player argument. Brigadier tries a
        // matching literal child before argument children, so words like accept or list reach
        // their own handlers instead of the player selector. The color argument is greedy and
        // takes the rest of the input, spaces included. The list page is limited to at least 1,
        // and a bare list defaults to page 1.
        dispatcher.register(
                class_2170.method_9247("marry")
                        .then(class_2170.method_9247("help")
                                .executes(ctx -> executeMarryHelp(ctx.getSource())))
                        .then(class_2170.method_9247("accept")
                                .executes(ctx -> executeAccept(ctx, marriageManager)))
                        .then(class_2170.method_9247("deny")
                                .executes(HugCommands::executeDeny))
                        .then(class_2170.method_9247("divorce")
                                .executes(ctx -> executeDivorce(ctx, marriageManager)))
                        .then(class_2170.method_9247("color")
                                .then(class_2170.method_9247("help")
                                        .executes(ctx -> executeColorHelp(ctx.getSource(), marriageManager)))
                                .then(class_2170.method_9244("color", StringArgumentType.greedyString())
                                        .suggests((context, builder) -> suggestColors(builder, marriageManager))
                                        .executes(ctx -> executeColor(ctx, marriageManager))))
                        .then(class_2170.method_9247("heart")
                                .executes(ctx -> executeHeart(ctx, marriageManager)))
                        .then(class_2170.method_9247("info")
                                .executes(ctx -> executeInfoSelf(ctx, marriageManager))
                                .then(class_2170.method_9244("player", StringArgumentType.word())
                                        .suggests((context, builder) -> suggestMarriageParticipants(context.getSource(), builder, marriageManager))
                                        .executes(ctx -> executeInfoAdmin(ctx, marriageManager))))
                        .then(class_2170.method_9247("couplecommands")
                                .executes(ctx -> executeCoupleCommandsStatus(ctx, serverConfig))
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9253(COUPLE_COMMAND_MODES, builder))
                                        .executes(ctx -> executeCoupleCommandsMode(ctx, serverConfig))))
                        .then(class_2170.method_9247("list")
                                .executes(ctx -> executeList(ctx, marriageManager, 1))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> executeList(ctx, marriageManager, IntegerArgumentType.getInteger(ctx, "page")))))
                        .then(class_2170.method_9247("pvp")
                                .executes(ctx -> executePvPStatus(ctx, marriageManager))
                                .then(class_2170.method_9244("state", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9253(PVP_STATES, builder))
                                        .executes(ctx -> executePvP(ctx, marriageManager))))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> executeMarry(ctx, marriageManager)))
        );

        // /kiss and /cuddle take no arguments. resolveCoupleCommandTarget picks the partner, and
        // it has already messaged the caller whenever it returns null.
        dispatcher.register(
                class_2170.method_9247("kiss")
                        .executes(ctx -> executeKiss(ctx, marriageManager, serverConfig))
        );

        dispatcher.register(
                class_2170.method_9247("cuddle")
                        .executes(ctx -> executeCuddle(ctx, marriageManager, serverConfig))
        );
    }

    /**
     * Every handler in this class returns 1, even when it only sends an error message, so the
     * dispatcher counts one success either way.
     */
    private static int executeHug(CommandContext<class_2168> ctx, MarriageManager marriageManager, HugDataStore dataStore, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Searches only within HUG_DISTANCE and only in the caller's own world. A null result ends
        // the command with a notice before any effect is played or any hug is counted.
        class_3222 nearest = findNearestPlayer(player, HUG_DISTANCE);
        if (nearest == null) {
            player.method_7353(class_2561.method_43470("There is nobody nearby to hug right now :(").method_27692(class_124.field_1054), false);
            return 1;
        }

        // Both players get the heart circle and the same sound with the same two float arguments.
        spawnHeartCircle(player);
        spawnHeartCircle(nearest);

        player.method_5783(class_3417.field_14709, 0.5F, 1.3F);
        nearest.method_5783(class_3417.field_14709, 0.5F, 1.3F);

        // Only the hugging player receives the class_1293 effect, and only while the config flag
        // is on; the hugged player gets nothing here.
        if (serverConfig.isHugRegenerationEnabled()) {
            player.method_6092(new class_1293(class_1294.field_5924, 40, 1, false, false, true));
        }

        // Only the hugger's count goes up, and the store is saved immediately on every hug.
        incrementHugStat(dataStore, player.method_5667());

        // The hugger's message embeds a styled copy of the other player's name text. The hugged
        // player instead receives a single string built from the hugger's name.
        player.method_7353(class_2561.method_43470("You hug ")
                .method_27692(class_124.field_1076)
                .method_10852(nearest.method_5477().method_27661().method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" tightly! <3").method_27692(class_124.field_1076)), false);
        nearest.method_7353(class_2561.method_43470(player.method_5477().getString() + " gives you a big hug! <3")
                .method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Shows at most the ten highest hug counts, ranked by value.
     */
    private static int executeHugTop(CommandContext<class_2168> ctx, HugDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Reads the store's live map. The sort below works on an ArrayList copy of its entries, so
        // the stored map is never reordered.
        Map<String, Integer> stats = dataStore.data().hugStats;
        if (stats.isEmpty()) {
            player.method_7353(class_2561.method_43470("No hugs have been counted yet.").method_27692(class_124.field_1054), false);
            return 1;
        }

        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(stats.entrySet());
        // Sorts by count in descending order. List.sort is stable, so equal counts keep the order
        // in which the map's entrySet iterates.
        sorted.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));

        player.method_7353(class_2561.method_43470("Top hugs:").method_27692(class_124.field_1076), false);
        // With 3 entries max is 3; with 25 entries it is capped at 10.
        int max = Math.min(10, sorted.size());
        for (int i = 0; i < max; i++) {
            Map.Entry<String, Integer> entry = sorted.get(i);
            // Keys are UUID strings. Only players who are currently online are shown by name;
            // everyone else is shown by the raw key.
            String name = resolveNameFromUuid(player, entry.getKey());
            player.method_7353(class_2561.method_43470((i + 1) + ". ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(" - ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(entry.getValue() + " hugs").method_27692(class_124.field_1076)), false);
        }
        return 1;
    }

    /**
     * Checks run in a fixed order: caller married, target married, self-proposal, a reverse
     * proposal already waiting, then a duplicate proposal. Only after all of them does any
     * proposal state change.
     */
    private static int executeMarry(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        class_3222 target = class_2186.method_9315(ctx, "target");
        MinecraftServer server = ctx.getSource().method_9211();

        // If either side is already married the command stops here, and both proposal maps are
        // left untouched.
        if (marriageManager.isMarried(player.method_5667())) {
            String partner = marriageManager.getPartnerName(server, player.method_5667());
            player.method_7353(class_2561.method_43470("You are already married to " + partner + "!")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        // The target's current partner name is looked up so the refusal can name both people.
        if (marriageManager.isMarried(target.method_5667())) {
            String partner = marriageManager.getPartnerName(server, target.method_5667());
            player.method_7353(class_2561.method_43470(target.method_5477().getString() + " is already married to " + partner + "!")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        // Proposing to yourself marries you at once with no accept step. Both married checks have
        // already passed at this point, so marry() is called directly.
        if (player.method_5667().equals(target.method_5667())) {
            if (!marriageManager.marry(player, target)) {
                player.method_7353(class_2561.method_43470("Marriage failed.").method_27692(class_124.field_1061), false);
                return 1;
            }
            // Only the proposal pending for this player is dropped. The player's outgoing entry is
            // left alone.
            clearProposalForTarget(player.method_5667());
            class_5250 announcement = class_2561.method_43470(player.method_5477().getString() + " married themselves! <3")
                    .method_27692(class_124.field_1076);
            server.method_3760().method_43514(announcement, false);
            return 1;
        }

        // If the target has already proposed to the caller, the caller is told to accept or deny
        // that proposal instead of creating a crossed pair.
        MarriageProposal incoming = PENDING_BY_TARGET.get(player.method_5667());
        if (incoming != null && incoming.requesterUuid().equals(target.method_5667())) {
            player.method_7353(class_2561.method_43470(target.method_5477().getString() + " already proposed to you. Use /marry accept or /marry deny.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // existingTarget may be null. Calling equals on the target's non-null UUID handles that
        // case, and sending the same proposal twice changes nothing.
        UUID existingTarget = OUTGOING_BY_REQUESTER.get(player.method_5667());
        if (target.method_5667().equals(existingTarget)) {
            player.method_7353(class_2561.method_43470("You already sent a marriage proposal to " + target.method_5477().getString() + ".")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // A player may have only one outgoing proposal, so an earlier one is withdrawn first and
        // its target is told. Then any other requester's proposal to this target is dropped
        // without a message to anyone. Only after that is the new proposal written to both maps.
        clearProposalFromRequester(player.method_5667(), server);
        clearProposalForTarget(target.method_5667());

        // The requester's name is stored at this moment, so later messages can show it even if the
        // requester goes offline.
        MarriageProposal proposal = new MarriageProposal(player.method_5667(), player.method_5477().getString());
        PENDING_BY_TARGET.put(target.method_5667(), proposal);
        OUTGOING_BY_REQUESTER.put(player.method_5667(), target.method_5667());

        player.method_7353(class_2561.method_43470("You sent a marriage proposal to " + target.method_5477().getString() + ".")
                .method_27692(class_124.field_1060), false);
        target.method_7353(class_2561.method_43470(player.method_5477().getString() + " wants to marry you. Use /marry accept or /marry deny.")
                .method_27692(class_124.field_1076), false);
        return 1;
    }

    /**
     * Accepts the caller's single pending proposal. Every exit after a proposal is found clears
     * it, whether the marriage succeeds or fails.
     */
    private static int executeAccept(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();

        // A caller who is already married loses any pending proposal, which also frees the
        // requester's outgoing slot.
        if (marriageManager.isMarried(player.method_5667())) {
            String partner = marriageManager.getPartnerName(server, player.method_5667());
            player.method_7353(class_2561.method_43470("You are already married to " + partner + "!")
                    .method_27692(class_124.field_1061), false);
            clearProposalForTarget(player.method_5667());
            return 1;
        }

        MarriageProposal proposal = PENDING_BY_TARGET.get(player.method_5667());
        if (proposal == null) {
            player.method_7353(class_2561.method_43470("You do not have any pending marriage proposals.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // The requester is looked up by UUID among online players. If they are offline, the
        // proposal is removed and the stored requesterName is used in the message.
        class_3222 requester = server.method_3760().method_14602(proposal.requesterUuid());
        if (requester == null) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(class_2561.method_43470(proposal.requesterName() + " is no longer online. The proposal was removed.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // The requester may have married someone else after sending the proposal, so this is
        // checked again at accept time.
        if (marriageManager.isMarried(requester.method_5667())) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(class_2561.method_43470(proposal.requesterName() + " is already married now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // The requester is passed first and the accepting player second.
        if (!marriageManager.marry(requester, player)) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(class_2561.method_43470("Marriage failed.").method_27692(class_124.field_1061), false);
            return 1;
        }

        // Clearing here also removes the requester's outgoing entry, so after the wedding neither
        // map refers to either player.
        clearProposalForTarget(player.method_5667());

        class_5250 announcement = class_2561.method_43470(requester.method_5477().getString())
                .method_27692(class_124.field_1076)
                .method_10852(class_2561.method_43470(" and ").method_27692(class_124.field_1080))
                .method_10852(player.method_5477().method_27661().method_27692(class_124.field_1076))
                .method_10852(class_2561.method_43470(" got married! <3").method_27692(class_124.field_1076));
        server.method_3760().method_43514(announcement, false);
        return 1;
    }

    /**
     * Refuses the pending proposal. The proposal is cleared before any message is sent, the caller
     * always gets a confirmation, and the requester is told only if online.
     */
    private static int executeDeny(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();

        MarriageProposal proposal = PENDING_BY_TARGET.get(player.method_5667());
        if (proposal == null) {
            player.method_7353(class_2561.method_43470("You do not have any pending marriage proposals.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        clearProposalForTarget(player.method_5667());
        player.method_7353(class_2561.method_43470("You denied the marriage proposal from " + proposal.requesterName() + ".")
                .method_27692(class_124.field_1061), false);

        class_3222 requester = server.method_3760().method_14602(proposal.requesterUuid());
        if (requester != null) {
            requester.method_7353(class_2561.method_43470(player.method_5477().getString() + " denied your marriage proposal.")
                    .method_27692(class_124.field_1061), false);
        }
        return 1;
    }

    /**
     * Ends the caller's marriage. Self-marriage and a normal marriage produce different messages.
     */
    private static int executeDivorce(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();

        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You are not married to anyone right now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // The partner's UUID and name are read before divorce() runs, so the messages below can
        // still name the partner. A null partner is shown as "Unknown".
        UUID partnerUuid = marriageManager.getPartner(player.method_5667());
        String partnerName = partnerUuid != null ? marriageManager.resolveName(server, partnerUuid) : "Unknown";
        marriageManager.divorce(player.method_5667());

        // A self-marriage is detected by the stored partner UUID being the caller's own UUID.
        boolean selfMarriage = partnerUuid != null && partnerUuid.equals(player.method_5667());
        if (selfMarriage) {
            player.method_7353(class_2561.method_43470("You divorced yourself.").method_27692(class_124.field_1061), false);
            server.method_3760().method_43514(
                    class_2561.method_43470(player.method_5477().getString() + " is no longer married to themselves.").method_27692(class_124.field_1080),
                    false
            );
        } else {
            // The former partner gets a direct message only if online. The broadcast that follows
            // goes out in either case.
            player.method_7353(class_2561.method_43470("You divorced " + partnerName + ".")
                    .method_27692(class_124.field_1061), false);
            class_3222 partner = server.method_3760().method_14602(partnerUuid);
            if (partner != null) {
                partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " divorced you.")
                        .method_27692(class_124.field_1061), false);
            }
            server.method_3760().method_43514(
                    class_2561.method_43470(player.method_5477().getString() + " and " + partnerName + " are no longer married.").method_27692(class_124.field_1080),
                    false
            );
        }
        return 1;
    }

    /**
     * Sets the couple's heart colour from free text. The colour argument comes from a greedy
     * string, so everything after "color" arrives as one value.
     */
    private static int executeColor(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        String colorInput = StringArgumentType.getString(ctx, "color");

        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You must be married to change colors.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        // MarriageManager alone decides whether the text is valid. The help message points to both
        // the named colours and the #RRGGBB form.
        if (!marriageManager.isValidColor(colorInput)) {
            player.method_7353(class_2561.method_43470("Invalid color. Use /marry color help to see all options.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        marriageManager.setHeartColor(player.method_5667(), colorInput);

        // The preview uses heartPrefix after the update, so the caller sees the newly stored
        // colour.
        class_2561 preview = class_2561.method_43470("Heart color set: ")
                .method_27692(class_124.field_1060)
                .method_10852(marriageManager.heartPrefix(player.method_5667()));
        player.method_7353(preview, false);

        UUID partnerUuid = marriageManager.getPartner(player.method_5667());
        // Self-married players have no one to notify, and an offline partner is skipped.
        if (partnerUuid != null && !partnerUuid.equals(player.method_5667())) {
            class_3222 partner = ctx.getSource().method_9211().method_3760().method_14602(partnerUuid);
            if (partner != null) {
                partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " changed the heart color.")
                        .method_27692(class_124.field_1060), false);
            }
        }
        return 1;
    }

    /**
     * Prints each supported colour name in its own colour using resolveColor, then a line
     * describing the hex form.
     */
    private static int executeColorHelp(class_2168 source, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        player.method_7353(class_2561.method_43470("Supported color names:").method_27692(class_124.field_1065), false);
        for (String name : marriageManager.getSupportedColorNames()) {
            class_2561 line = class_2561.method_43470("- ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(name)
                            .method_10862(class_2583.field_24360.method_27703(marriageManager.resolveColor(name))));
            player.method_7353(line, false);
        }
        player.method_7353(class_2561.method_43470("Hex codes: /marry color #RRGGBB").method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * Lists the player commands. The three admin lines appear only when isAdminSource is true, and
     * this only affects what is shown; it grants no access.
     */
    private static int executeMarryHelp(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        player.method_7353(class_2561.method_43470("/marry commands:").method_27692(class_124.field_1065), false);
        player.method_7353(class_2561.method_43470("/marry <player>").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry accept").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry deny").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry divorce").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry color <color>").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry color help").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry heart").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry info").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("/marry pvp [on/off]").method_27692(class_124.field_1080), false);

        // isAdminSource is checked again here, so the admin lines follow the same rule the admin
        // handlers use.
        if (isAdminSource(source)) {
            player.method_7353(class_2561.method_43470("/marry couplecommands [configured_pair|married_only|everyone] (admin)")
                    .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("/marry info <player> (admin)")
                    .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("/marry list [page] (admin)")
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Admin-only. Non-admins get the same refusal text as the setter, even though this path only
     * reads the mode.
     */
    private static int executeCoupleCommandsStatus(CommandContext<class_2168> ctx, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(class_2561.method_43470("Only admins can change couple command settings.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        player.method_7353(class_2561.method_43470("Current couple command mode: " + serverConfig.getCoupleCommandMode().configValue())
                .method_27692(class_124.field_1065), false);
        return 1;
    }

    /**
     * Changes the couple command mode for the whole server through serverConfig.
     */
    private static int executeCoupleCommandsMode(CommandContext<class_2168> ctx, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(class_2561.method_43470("Only admins can change couple command settings.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        String modeInput = StringArgumentType.getString(ctx, "mode");
        // The input is checked case-insensitively against COUPLE_COMMAND_MODES before
        // fromConfigValue is called, so unknown words never reach the config.
        if (!isKnownCoupleCommandMode(modeInput)) {
            player.method_7353(class_2561.method_43470("Unknown couple command mode. Use configured_pair, married_only, or everyone.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        HugServerConfig.CoupleCommandMode mode = HugServerConfig.CoupleCommandMode.fromConfigValue(modeInput);
        serverConfig.setCoupleCommandMode(mode);
        // The confirmation shows mode.configValue() rather than the raw input, so it uses the
        // config's own spelling.
        player.method_7353(class_2561.method_43470("Couple command mode set to " + mode.configValue() + ".")
                .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Switches the heart symbol through MarriageManager, which returns the new symbol. The symbol
     * is shown in the stored heart colour.
     */
    private static int executeHeart(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You must be married to change your heart symbol.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        String symbol = marriageManager.toggleHeartSymbol(player.method_5667());
        // The style comes from a fresh literal's style with the colour from
        // resolveColor(getHeartColor(...)) applied, so the symbol matches the couple's colour.
        player.method_7353(
                class_2561.method_43470("New heart symbol: ")
                        .method_27692(class_124.field_1060)
                        .method_10852(
                                class_2561.method_43470(symbol)
                                        .method_10862(class_2561.method_43470(symbol)
                                                .method_10866()
                                                .method_27703(marriageManager.resolveColor(marriageManager.getHeartColor(player.method_5667()))))
                        )
                , false
        );

        // Same partner notice as in executeColor: skipped for self-marriage and for a partner who
        // is offline.
        UUID partner = marriageManager.getPartner(player.method_5667());
        if (partner != null && !partner.equals(player.method_5667())) {
            class_3222 partnerPlayer = ctx.getSource().method_9211().method_3760().method_14602(partner);
            if (partnerPlayer != null) {
                partnerPlayer.method_7353(class_2561.method_43470(player.method_5477().getString() + " changed the heart symbol.")
                        .method_27692(class_124.field_1060), false);
            }
        }
        return 1;
    }

    /**
     * Shows the caller's own marriage. A missing timestamp is shown as "unknown".
     */
    private static int executeInfoSelf(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You are not married to anyone right now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        UUID partner = marriageManager.getPartner(player.method_5667());
        boolean selfMarriage = partner != null && partner.equals(player.method_5667());
        Long timestamp = marriageManager.getMarriageTimestamp(player.method_5667());
        String dateText = timestamp != null ? formatDate(timestamp) : "unknown";
        boolean pvpEnabled = marriageManager.isPvPEnabled(player.method_5667());

        // Self-married players always see "PvP: ON", whatever isPvPEnabled returned. Only the
        // normal branch shows the stored flag.
        if (selfMarriage) {
            player.method_7353(class_2561.method_43470("You are currently married to yourself.")
                    .method_27692(class_124.field_1076), false);
            player.method_7353(class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("PvP: ON").method_27692(class_124.field_1080), false);
        } else {
            String partnerName = marriageManager.getPartnerName(ctx.getSource().method_9211(), player.method_5667());
            player.method_7353(class_2561.method_43470("You are married to " + partnerName + ".")
                    .method_27692(class_124.field_1076), false);
            player.method_7353(class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("PvP: " + (pvpEnabled ? "ON" : "OFF"))
                    .method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Admin lookup of another player's marriage by name.
     */
    private static int executeInfoAdmin(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(class_2561.method_43470("Only admins can inspect another player's marriage info.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        String targetName = StringArgumentType.getString(ctx, "player");
        // findMarriedPlayerByName returns null when no stored marriage matches. Otherwise the
        // display name is resolved again from the UUID it returns.
        UUID targetUuid = marriageManager.findMarriedPlayerByName(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(class_2561.method_43470("No marriage record found for " + targetName + ".")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // adminView true adds the header and partner lines before the shared date and PvP lines.
        sendMarriageInfo(player, marriageManager, targetUuid, marriageManager.resolveName(ctx.getSource().method_9211(), targetUuid), true);
        return 1;
    }

    /**
     * The page is at least 1, because of IntegerArgumentType.integer(1) or the default of 1.
     */
    private static int executeList(CommandContext<class_2168> ctx, MarriageManager marriageManager, int page) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(class_2561.method_43470("Only admins can view the marriage list.")
                    .method_27692(class_124.field_1061), false);
            return 1;
        }

        // The records are copied so that sorting does not reorder the collection returned by the
        // manager.
        List<MarriageManager.MarriageRecord> records = new ArrayList<>(marriageManager.getAllMarriages());
        if (records.isEmpty()) {
            player.method_7353(class_2561.method_43470("There are no marriages recorded right now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // Sorts newest first by since. Records with a null since go to the end instead of causing
        // an exception.
        records.sort(Comparator.comparing(MarriageManager.MarriageRecord::since, Comparator.nullsLast(Comparator.reverseOrder())));
        // Ceiling division: 12 records give (12 + 4) / 5 = 3 pages, while exactly 10 give (10 + 4)
        // / 5 = 2.
        int totalPages = (records.size() + MARRIAGE_LIST_PAGE_SIZE - 1) / MARRIAGE_LIST_PAGE_SIZE;
        if (page > totalPages) {
            player.method_7353(class_2561.method_43470("Page " + page + " does not exist. Maximum page: " + totalPages + ".")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // For page 3 of 12 records, start is 10 and end is min(15, 12) = 12, so indexes 10 and 11
        // are shown.
        int start = (page - 1) * MARRIAGE_LIST_PAGE_SIZE;
        int end = Math.min(start + MARRIAGE_LIST_PAGE_SIZE, records.size());
        player.method_7353(class_2561.method_43470("Marriage list (page " + page + "/" + totalPages + "):")
                .method_27692(class_124.field_1065), false);

        // Numbering uses the overall index plus one, so page 2 starts at 6 instead of restarting
        // at 1.
        for (int i = start; i < end; i++) {
            MarriageManager.MarriageRecord record = records.get(i);
            String playerName = marriageManager.resolveName(ctx.getSource().method_9211(), record.playerUuid());
            String partnerName = marriageManager.resolveName(ctx.getSource().method_9211(), record.partnerUuid());
            String dateText = record.since() != null ? formatDate(record.since()) : "unknown";
            player.method_7353(
                    class_2561.method_43470((i + 1) + ". ")
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(playerName + " <3 " + partnerName)
                                    .method_27692(class_124.field_1076))
                            .method_10852(class_2561.method_43470(" | Since: " + dateText + " | PvP: " + (record.pvpEnabled() ? "ON" : "OFF"))
                                    .method_27692(class_124.field_1080))
                    , false
            );
        }
        return 1;
    }

    /**
     * Shows the caller's PvP flag in one of two colours. Unmarried callers get a notice instead.
     */
    private static int executePvPStatus(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You are not married to anyone right now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        boolean enabled = marriageManager.isPvPEnabled(player.method_5667());
        player.method_7353(class_2561.method_43470("PvP status: " + (enabled ? "ON" : "OFF"))
                .method_27692(enabled ? class_124.field_1061 : class_124.field_1060), false);
        return 1;
    }

    /**
     * The state is lowercased before it is compared, so "ON" and "On" work like "on".
     */
    private static int executePvP(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        String state = StringArgumentType.getString(ctx, "state").toLowerCase();

        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You are not married to anyone right now.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        UUID partner = marriageManager.getPartner(player.method_5667());
        // Self-married players are refused, to match the fixed "ON" shown by executeInfoSelf.
        if (partner != null && partner.equals(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You do not need to toggle PvP against yourself.")
                    .method_27692(class_124.field_1054), false);
            return 1;
        }

        // The flag is set through the caller's UUID, and the partner is told through
        // notifyPartner. Any other word leaves the flag unchanged and shows the usage line.
        if (state.equals("on")) {
            marriageManager.setPvPEnabled(player.method_5667(), true);
            player.method_7353(class_2561.method_43470("PvP is now enabled.").method_27692(class_124.field_1061), false);
            notifyPartner(player, partner, "PvP is now enabled.");
        } else if (state.equals("off")) {
            marriageManager.setPvPEnabled(player.method_5667(), false);
            player.method_7353(class_2561.method_43470("PvP is now disabled.").method_27692(class_124.field_1060), false);
            notifyPartner(player, partner, "PvP is now disabled.");
        } else {
            player.method_7353(class_2561.method_43470("Usage: /marry pvp [on/off]")
                    .method_27692(class_124.field_1054), false);
        }
        return 1;
    }

    /**
     * Kiss: messages, sound and a heart spiral for both players. A null target means
     * resolveCoupleCommandTarget has already told the caller why.
     */
    private static int executeKiss(CommandContext<class_2168> ctx, MarriageManager marriageManager, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        CoupleCommandTarget target = resolveCoupleCommandTarget(player, marriageManager, serverConfig);
        if (target == null) {
            return 1;
        }

        class_3222 partner = target.partner();
        player.method_7353(class_2561.method_43470("You give " + partner.method_5477().getString() + " your sweetest kiss. <3")
                .method_27692(class_124.field_1076), false);
        partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " gives you a loving kiss. <3")
                .method_27692(class_124.field_1075), false);

        player.method_5783(class_3417.field_26980, 0.6F, 1.2F);
        partner.method_5783(class_3417.field_26980, 0.6F, 1.2F);

        spawnHeartSpiral(player);
        spawnHeartSpiral(partner);
        return 1;
    }

    /**
     * Cuddle: like kiss, but it also heals both players and uses its own sound and particle
     * layout.
     */
    private static int executeCuddle(CommandContext<class_2168> ctx, MarriageManager marriageManager, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        CoupleCommandTarget target = resolveCoupleCommandTarget(player, marriageManager, serverConfig);
        if (target == null) {
            return 1;
        }

        class_3222 partner = target.partner();
        player.method_7353(class_2561.method_43470("You cuddle up gently to " + partner.method_5477().getString() + ".")
                .method_27692(class_124.field_1076), false);
        partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " holds you close.")
                .method_27692(class_124.field_1075), false);

        healPlayer(player);
        healPlayer(partner);

        player.method_5783(class_3417.field_14741, 0.4F, 1.0F);
        partner.method_5783(class_3417.field_14741, 0.4F, 1.0F);

        spawnCuddleParticles(player);
        spawnCuddleParticles(partner);
        return 1;
    }

    /**
     * Returns without a message when there is no partner, when the partner is the player, when no
     * server is available, or when the partner is offline.
     */
    private static void notifyPartner(class_3222 player, UUID partnerUuid, String message) {
        if (partnerUuid == null || partnerUuid.equals(player.method_5667())) {
            return;
        }
        if (HugMod.getCurrentServer() == null) {
            return;
        }

        class_3222 partner = HugMod.getCurrentServer().method_3760().method_14602(partnerUuid);
        if (partner != null) {
            partner.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1080), false);
        }
    }

    /**
     * A missing key counts from 0, so a first hug stores 1 and a fifth hug turns 4 into 5. save()
     * runs on every increment.
     */
    private static void incrementHugStat(HugDataStore dataStore, UUID playerUuid) {
        Map<String, Integer> stats = dataStore.data().hugStats;
        String key = playerUuid.toString();
        stats.put(key, stats.getOrDefault(key, 0) + 1);
        dataStore.save();
    }

    /**
     * Drops the proposal waiting for the target, then the requester's pointer to it. Nobody is
     * messaged, and an absent entry is a no-op.
     */
    private static void clearProposalForTarget(UUID targetUuid) {
        MarriageProposal removed = PENDING_BY_TARGET.remove(targetUuid);
        if (removed != null) {
            OUTGOING_BY_REQUESTER.remove(removed.requesterUuid());
        }
    }

    /**
     * Works in the opposite direction from clearProposalForTarget: it removes the requester's
     * outgoing entry and then the target's pending proposal. Only that target is told, and only if
     * a pending entry existed and the target is online.
     */
    private static void clearProposalFromRequester(UUID requesterUuid, MinecraftServer server) {
        UUID targetUuid = OUTGOING_BY_REQUESTER.remove(requesterUuid);
        if (targetUuid == null) {
            return;
        }

        MarriageProposal removed = PENDING_BY_TARGET.remove(targetUuid);
        if (removed == null) {
            return;
        }

        class_3222 target = server.method_3760().method_14602(targetUuid);
        if (target != null) {
            target.method_7353(
                    class_2561.method_43470("A pending marriage proposal sent to you was cancelled.")
                            .method_27692(class_124.field_1080),
                    false
            );
        }
    }

    /**
     * "help" is offered first because the help literal sits next to the greedy colour argument.
     * The supported colour names follow it.
     */
    private static CompletableFuture<Suggestions> suggestColors(SuggestionsBuilder builder, MarriageManager marriageManager) {
        List<String> suggestions = new ArrayList<>();
        suggestions.add("help");
        for (String color : marriageManager.getSupportedColorNames()) {
            suggestions.add(color);
        }
        return class_2172.method_9265(suggestions, builder);
    }

    /**
     * Each UUID is turned into a name with resolveName. These suggestions are offered whether or
     * not the caller is an admin.
     */
    private static CompletableFuture<Suggestions> suggestMarriageParticipants(class_2168 source, SuggestionsBuilder builder, MarriageManager marriageManager) {
        List<String> suggestions = new ArrayList<>();
        // Beide Partner jeder gespeicherten Ehe vorschlagen
        for (MarriageManager.MarriageRecord record : marriageManager.getAllMarriages()) {
            suggestions.add(marriageManager.resolveName(source.method_9211(), record.playerUuid()));
            suggestions.add(marriageManager.resolveName(source.method_9211(), record.partnerUuid()));
        }
        // Zusätzlich alle Online-Spieler vorschlagen
        for (class_3222 online : source.method_9211().method_3760().method_14571()) {
            suggestions.add(online.method_5477().getString());
        }

        return class_2172.method_9265(suggestions, builder);
    }

    /**
     * The comparison ignores case, so "EVERYONE" passes here. The raw input is then given to
     * fromConfigValue unchanged.
     */
    private static boolean isKnownCoupleCommandMode(String mode) {
        for (String knownMode : COUPLE_COMMAND_MODES) {
            if (knownMode.equalsIgnoreCase(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any source that is not a player counts as an admin. For a player, ops.json is read from the
     * working directory on every call, and a match on either the UUID string or the name is
     * enough. A missing file or a read error returns false, and a read error is also logged.
     */
    private static boolean isAdminSource(class_2168 source) {
        if (source.method_9228() instanceof class_3222 player) {
            Path opsPath = Path.of("ops.json");
            if (!Files.exists(opsPath)) {
                return false;
            }
            try {
                String opsContent = Files.readString(opsPath);
                String uuid = player.method_5845();
                String name = player.method_5477().getString();
                return containsJsonValue(opsContent, "uuid", uuid) || containsJsonValue(opsContent, "name", name);
            } catch (IOException e) {
                HugMod.LOGGER.warn("Failed to read ops.json while checking admin status", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Pattern.quote makes the key and value match literally, and \s* allows spaces around the
     * colon. With key uuid and value abc, the text "uuid" : "ABC" matches because of
     * CASE_INSENSITIVE. The search covers the whole text, not one entry at a time.
     */
    private static boolean containsJsonValue(String json, String key, String value) {
        String pattern = "\"" + Pattern.quote(key) + "\"\\s*:\\s*\"" + Pattern.quote(value) + "\"";
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(json).find();
    }

    /**
     * Prints the subject's marriage to the viewer. With no partner the viewer gets a notice.
     */
    private static void sendMarriageInfo(class_3222 viewer, MarriageManager marriageManager, UUID subjectUuid, String subjectName, boolean adminView) {
        UUID partnerUuid = marriageManager.getPartner(subjectUuid);
        if (partnerUuid == null) {
            viewer.method_7353(class_2561.method_43470(subjectName + " is not married right now.")
                    .method_27692(class_124.field_1054), false);
            return;
        }

        boolean selfMarriage = subjectUuid.equals(partnerUuid);
        // With no server available nothing more is sent, not even a message.
        if (HugMod.getCurrentServer() == null) {
            return;
        }

        String partnerName = marriageManager.resolveName(HugMod.getCurrentServer(), partnerUuid);
        // getMarriageTimestamp is called twice: once for the null check and once for formatting.
        String dateText = marriageManager.getMarriageTimestamp(subjectUuid) != null ? formatDate(marriageManager.getMarriageTimestamp(subjectUuid)) : "unknown";
        boolean pvpEnabled = marriageManager.isPvPEnabled(subjectUuid);

        if (adminView) {
            viewer.method_7353(class_2561.method_43470("Marriage info for " + subjectName + ":")
                    .method_27692(class_124.field_1065), false);
            // In a self-marriage the subject's own name is shown as the partner.
            viewer.method_7353(class_2561.method_43470("With: " + (selfMarriage ? subjectName : partnerName))
                    .method_27692(class_124.field_1076), false);
        }
        viewer.method_7353(class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080), false);
        viewer.method_7353(class_2561.method_43470("PvP: " + (pvpEnabled ? "ON" : "OFF"))
                .method_27692(class_124.field_1080), false);
    }

    /**
     * Returns the closest other player in the same world within maxDistance, or null.
     */
    private static class_3222 findNearestPlayer(class_3222 source, double maxDistance) {
        class_3222 nearest = null;
        // Both sides are squared. With maxDistance 10 the first bound is 100; a candidate at 64 is
        // kept and tightens the bound to 64, so a later one at 81 is ignored.
        double nearestSq = maxDistance * maxDistance;
        if (HugMod.getCurrentServer() == null) {
            return null;
        }

        for (class_3222 candidate : HugMod.getCurrentServer().method_3760().method_14571()) {
            // The source player is skipped by reference.
            if (candidate == source) {
                continue;
            }
            // Candidates whose world gives a different method_27983() value are never considered.
            if (!candidate.method_51469().method_27983().equals(source.method_51469().method_27983())) {
                continue;
            }
            double distSq = source.method_5858(candidate);
            // Because <= is used, a later candidate at exactly the current best distance replaces
            // the earlier one.
            if (distSq <= nearestSq) {
                nearest = candidate;
                nearestSq = distSq;
            }
        }
        return nearest;
    }

    /**
     * Disabled couple commands get the same "does not exist" reply as an unknown command.
     * Otherwise the switch covers every CoupleCommandMode constant, and each resolver messages the
     * caller before returning null.
     */
    private static CoupleCommandTarget resolveCoupleCommandTarget(class_3222 player, MarriageManager marriageManager, HugServerConfig serverConfig) {
        if (!serverConfig.areCoupleCommandsEnabled()) {
            player.method_7353(class_2561.method_43470("That command does not exist.")
                    .method_27692(class_124.field_1061), false);
            return null;
        }
        return switch (serverConfig.getCoupleCommandMode()) {
            case CONFIGURED_PAIR -> resolveConfiguredPairTarget(player, serverConfig);
            case MARRIED_ONLY -> resolveMarriedTarget(player, marriageManager);
            case EVERYONE -> resolveEveryoneTarget(player);
        };
    }

    /**
     * The config maps the caller's name to a partner name. A missing or blank entry, or no server,
     * gives null. Otherwise the partner is looked up by name among online players and may still be
     * null.
     */
    private static class_3222 findPartner(class_3222 player, HugServerConfig serverConfig) {
        String targetName = serverConfig.getPartnerName(player.method_5477().getString());
        if (targetName == null || targetName.isBlank()) {
            return null;
        }
        if (HugMod.getCurrentServer() == null) {
            return null;
        }
        return HugMod.getCurrentServer().method_3760().method_14566(targetName);
    }

    /**
     * The partner must be online, method_5805() must be true, and the partner must be in the same
     * world within PARTNER_DISTANCE according to method_5739.
     */
    private static CoupleCommandTarget resolveConfiguredPairTarget(class_3222 player, HugServerConfig serverConfig) {
        // Nur für konfigurierte Spieler bei aktivierten Paar-Befehlen; sonst wirkt der Befehl wie nicht vorhanden
        if (!serverConfig.isConfiguredPrivatePlayer(player.method_5477().getString())) {
            player.method_7353(class_2561.method_43470("That command does not exist.")
                    .method_27692(class_124.field_1061), false);
            return null;
        }

        class_3222 partner = findPartner(player, serverConfig);
        if (partner == null || !partner.method_5805()) {
            player.method_7353(class_2561.method_43470("Your partner is not online right now.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        if (!partner.method_51469().method_27983().equals(player.method_51469().method_27983())
                || player.method_5739(partner) > PARTNER_DISTANCE) {
            player.method_7353(class_2561.method_43470("Your partner is not nearby.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        return new CoupleCommandTarget(partner);
    }

    /**
     * Uses the stored marriage instead of the config. A self-marriage or a missing server gets the
     * same "not online" reply as an offline partner.
     */
    private static CoupleCommandTarget resolveMarriedTarget(class_3222 player, MarriageManager marriageManager) {
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You must be married to use that command.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        UUID partnerUuid = marriageManager.getPartner(player.method_5667());
        if (partnerUuid == null || partnerUuid.equals(player.method_5667()) || HugMod.getCurrentServer() == null) {
            player.method_7353(class_2561.method_43470("Your partner is not online right now.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        class_3222 partner = HugMod.getCurrentServer().method_3760().method_14602(partnerUuid);
        if (partner == null || !partner.method_5805()) {
            player.method_7353(class_2561.method_43470("Your partner is not online right now.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        // Same world and distance rule as the configured-pair mode.
        if (!partner.method_51469().method_27983().equals(player.method_51469().method_27983())
                || player.method_5739(partner) > PARTNER_DISTANCE) {
            player.method_7353(class_2561.method_43470("Your partner is not nearby.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        return new CoupleCommandTarget(partner);
    }

    /**
     * Any other player within PARTNER_DISTANCE counts, married or not. Ties go to the last one
     * found, as in findNearestPlayer.
     */
    private static CoupleCommandTarget resolveEveryoneTarget(class_3222 player) {
        class_3222 nearest = findNearestPlayer(player, PARTNER_DISTANCE);
        if (nearest == null) {
            player.method_7353(class_2561.method_43470("There is nobody nearby right now.")
                    .method_27692(class_124.field_1054), false);
            return null;
        }

        return new CoupleCommandTarget(nearest);
    }

    /**
     * Ten points on a ring of radius 0.5, one block above the player's position. i = 0 gives (0.5,
     * 0), and i = 1 gives about (0.405, 0.294) at 36 degrees. Three more spread particles are
     * added two blocks up.
     */
    private static void spawnHeartCircle(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        for (int i = 0; i < 10; i++) {
            double angle = 2 * Math.PI * i / 10;
            double x = Math.cos(angle) * 0.5;
            double z = Math.sin(angle) * 0.5;
            safeSpawnParticles(serverWorld,
                    class_2398.field_11201,
                    player.method_23317() + x, player.method_23318() + 1.0, player.method_23321() + z,
                    1, 0, 0, 0, 0);
        }
        safeSpawnParticles(serverWorld,
                class_2398.field_11201,
                player.method_23317(), player.method_23318() + 2.0, player.method_23321(),
                3, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Twenty-five points with the angle growing 0.4 rad per step, about 1.5 turns in total. The
     * height rises 0.08 each step, from +0.5 up to +2.42.
     */
    private static void spawnHeartSpiral(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        double radius = 0.7;
        for (int i = 0; i < 25; i++) {
            double angle = i * 0.4;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * 0.08;
            safeSpawnParticles(serverWorld,
                    class_2398.field_11201,
                    player.method_23317() + x, player.method_23318() + 0.5 + y, player.method_23321() + z,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * A ring of 8 hearts at radius 0.5 and height +1.0, then a ring of 5 field_11204 particles at
     * radius 0.6 and height +0.8 with a small spread and a speed of 0.01. Three field_11211
     * particles are added at +1.5.
     */
    private static void spawnCuddleParticles(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        for (int i = 0; i < 8; i++) {
            double angle = 2 * Math.PI * i / 8;
            double x = Math.cos(angle) * 0.5;
            double z = Math.sin(angle) * 0.5;
            safeSpawnParticles(serverWorld,
                    class_2398.field_11201,
                    player.method_23317() + x, player.method_23318() + 1.0, player.method_23321() + z,
                    1, 0, 0, 0, 0);
        }
        for (int i = 0; i < 5; i++) {
            double angle = 2 * Math.PI * i / 5;
            double x = Math.cos(angle) * 0.6;
            double z = Math.sin(angle) * 0.6;
            safeSpawnParticles(serverWorld,
                    class_2398.field_11204,
                    player.method_23317() + x, player.method_23318() + 0.8, player.method_23321() + z,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
        safeSpawnParticles(serverWorld,
                class_2398.field_11211,
                player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                3, 0.3, 0.3, 0.3, 0);
    }

    /**
     * Sets health to the value of method_6063(), then sets both values on method_7344() to 20.
     */
    private static void healPlayer(class_3222 player) {
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0F);
    }

    /**
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared. The output
     * is day.month.four-digit-year followed by 24-hour time, in the JVM's default time zone.
     */
    private static String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns the raw text when it is not a valid UUID, when no server is available, or when the
     * player is offline. Only an online player is shown by name.
     */
    private static String resolveNameFromUuid(class_3222 viewer, String uuidString) {
        try {
            UUID uuid = UUID.fromString(uuidString);
            if (HugMod.getCurrentServer() == null) {
                return uuidString;
            }
            class_3222 online = HugMod.getCurrentServer().method_3760().method_14602(uuid);
            if (online != null) {
                return online.method_5477().getString();
            }
        } catch (IllegalArgumentException ignored) {
        }
        return uuidString;
    }

    /**
     * Does nothing if no compatible method was found. Otherwise it passes the arguments in the
     * order the cached mode expects; the eleven-argument form gets two false flags after the
     * particle.
     */
    private static void safeSpawnParticles(class_3218 serverWorld, class_2394 particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        Method method = resolveParticleSpawnMethod(serverWorld);
        if (method == null || particleSpawnMode == null) {
            return;
        }

        try {
            if (particleSpawnMode == ParticleSpawnMode.NINE_ARGS) {
                method.invoke(serverWorld, particle, x, y, z, count, deltaX, deltaY, deltaZ, speed);
            } else {
                method.invoke(serverWorld, particle, false, false, x, y, z, count, deltaX, deltaY, deltaZ, speed);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            if (!particleSpawnLookupFailed) {
                particleSpawnLookupFailed = true;
                HugMod.LOGGER.warn("Failed to invoke the compatible Fabric particle API. Particle effects will be skipped.", e);
            }
        }
    }

    /**
     * Returns the cached method, or null once a lookup has failed. Otherwise it scans the world
     * class's public methods and takes the first match in the order getMethods returns them,
     * checking both layouts on each method.
     */
    private static Method resolveParticleSpawnMethod(class_3218 serverWorld) {
        if (particleSpawnMethod != null) {
            return particleSpawnMethod;
        }
        if (particleSpawnLookupFailed) {
            return null;
        }

        for (Method method : serverWorld.getClass().getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (matchesNineArgParticleMethod(parameterTypes)) {
                // The method and its mode are written together before returning, so
                // safeSpawnParticles never sees a method without a mode.
                method.setAccessible(true);
                particleSpawnMethod = method;
                particleSpawnMode = ParticleSpawnMode.NINE_ARGS;
                return method;
            }
            if (matchesElevenArgParticleMethod(parameterTypes)) {
                method.setAccessible(true);
                particleSpawnMethod = method;
                particleSpawnMode = ParticleSpawnMode.ELEVEN_ARGS;
                return method;
            }
        }

        // Marked as failed so this scan is not repeated on every particle.
        particleSpawnLookupFailed = true;
        HugMod.LOGGER.warn("Could not find a compatible Fabric particle API on this server runtime. Particle effects will be skipped.");
        return null;
    }

    /**
     * Matches a particle parameter followed by three doubles, an int, and four doubles, the same
     * order as the NINE_ARGS invoke.
     */
    private static boolean matchesNineArgParticleMethod(Class<?>[] parameterTypes) {
        return parameterTypes.length == 9
                && class_2394.class.isAssignableFrom(parameterTypes[0])
                && parameterTypes[1] == double.class
                && parameterTypes[2] == double.class
                && parameterTypes[3] == double.class
                && parameterTypes[4] == int.class
                && parameterTypes[5] == double.class
                && parameterTypes[6] == double.class
                && parameterTypes[7] == double.class
                && parameterTypes[8] == double.class;
    }

    /**
     * Same as the nine-argument layout, but with two booleans after the particle parameter.
     */
    private static boolean matchesElevenArgParticleMethod(Class<?>[] parameterTypes) {
        return parameterTypes.length == 11
                && class_2394.class.isAssignableFrom(parameterTypes[0])
                && parameterTypes[1] == boolean.class
                && parameterTypes[2] == boolean.class
                && parameterTypes[3] == double.class
                && parameterTypes[4] == double.class
                && parameterTypes[5] == double.class
                && parameterTypes[6] == int.class
                && parameterTypes[7] == double.class
                && parameterTypes[8] == double.class
                && parameterTypes[9] == double.class
                && parameterTypes[10] == double.class;
    }

    /**
     * A proposal as seen by its target. The name is stored as it was when the proposal was made,
     * so it works for messages even when the requester is offline.
     */
    private record MarriageProposal(UUID requesterUuid, String requesterName) {
    }

    /**
     * Selects which of the two reflective call layouts safeSpawnParticles uses.
     */
    private enum ParticleSpawnMode {
        NINE_ARGS,
        ELEVEN_ARGS
    }

    /**
     * The partner chosen for kiss or cuddle. A null wrapper means the caller has already been told
     * why no partner was chosen.
     */
    private record CoupleCommandTarget(class_3222 partner) {
    }
}

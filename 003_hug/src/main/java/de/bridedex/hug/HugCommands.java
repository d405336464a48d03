/*
 * Registers the /hug, /marry, /kiss and /cuddle commands and implements each handler: it reads the
 * sending player, checks conditions in a fixed order, replies in colored chat text and returns 1
 * on every path. Marriage state lives in the passed MarriageManager, hug counts in HugDataStore,
 * and kiss/cuddle pairings plus the hug regeneration switch in HugServerConfig. Pending proposals
 * are held only in two static maps, which /marry, accept and deny update together so each stays
 * the reverse of the other. Helpers that look players up through HugMod.getCurrentServer() fall
 * back to doing nothing, to null or to the raw UUID when it returns null. Particle effects go
 * through a world method found once by reflection and cached in static fields.
 */
package de.bridedex.hug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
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
 * Static-only holder with a private constructor; its only state is the two proposal maps and the
 * cached particle method, shared by every command invocation.
 */
public final class HugCommands {
    /**
     * Radius for /hug; findNearestPlayer squares it, so candidates are compared against 100.
     */
    private static final double HUG_DISTANCE = 10.0D;
    /**
     * Range for /kiss and /cuddle, compared unsquared with the value of method_5739, unlike the
     * squared comparison used for /hug.
     */
    private static final double PARTNER_DISTANCE = 5.0D;
    /**
     * Entries per /marry list page; see executeList for the page arithmetic.
     */
    private static final int MARRIAGE_LIST_PAGE_SIZE = 5;
    /**
     * Only feeds the suggestions for /marry pvp; executePvP still accepts any word and answers
     * unrecognised ones with a usage line.
     */
    private static final String[] PVP_STATES = new String[] {"on", "off"};
    /**
     * Reflective handle for particle spawning, written by resolveParticleSpawnMethod; volatile so
     * a value written on one thread is visible to others.
     */
    private static volatile Method particleSpawnMethod;
    /**
     * Argument layout that particleSpawnMethod expects; written right after the method, so
     * safeSpawnParticles tests it for null on its own.
     */
    private static volatile ParticleSpawnMode particleSpawnMode;
    /**
     * Set when no matching method was found or when a reflective call threw; it stops later scans
     * and keeps each warning to one log line.
     */
    private static volatile boolean particleSpawnLookupFailed;
    /**
     * Incoming proposals keyed by the proposed-to player's UUID, at most one per target, so a
     * newer proposal to the same target replaces the older one. A plain in-memory HashMap, so
     * pending proposals do not outlive the server process.
     */
    private static final Map<UUID, MarriageProposal> PENDING_BY_TARGET = new HashMap<UUID, MarriageProposal>();
    /**
     * Reverse index from requester to target for PENDING_BY_TARGET, so a requester's single
     * outgoing proposal can be found and withdrawn; both clear helpers remove from the two maps
     * together to keep them paired.
     */
    private static final Map<UUID, UUID> OUTGOING_BY_REQUESTER = new HashMap<UUID, UUID>();

    private HugCommands() {
    }

    /**
     * Builds four root command trees; the manager, store and config passed here are captured by
     * the lambdas and shared by every later invocation.
     */
    public static void register(
        CommandDispatcher<class_2168> dispatcher,
        MarriageManager marriageManager,
        HugDataStore dataStore,
        HugServerConfig serverConfig
    ) {
        // Bare /hug hugs the nearest player, while /hug top prints the leaderboard from the data
        // store.
        dispatcher.register(
            class_2170.method_9247("hug")
                .executes(ctx -> executeHug(ctx, marriageManager, dataStore, serverConfig))
                .then(class_2170.method_9247("top").executes(ctx -> executeHugTop(ctx, dataStore)))
        );

        // The literal subcommands sit beside the player-selector argument "target", and Brigadier
        // tries a literal first, so /marry <word> reaches executeMarry only when the word is none
        // of the literals.
        dispatcher.register(
            class_2170.method_9247("marry")
                .then(class_2170.method_9247("help").executes(ctx -> executeMarryHelp(ctx.getSource())))
                .then(class_2170.method_9247("accept").executes(ctx -> executeAccept(ctx, marriageManager)))
                .then(class_2170.method_9247("deny").executes(ctx -> executeDeny(ctx)))
                .then(class_2170.method_9247("divorce").executes(ctx -> executeDivorce(ctx, marriageManager)))
                .then(
                    class_2170.method_9247("color")
                        .then(class_2170.method_9247("help").executes(ctx -> executeColorHelp(ctx.getSource(), marriageManager)))
                        .then(
                            class_2170.method_9244("color", StringArgumentType.greedyString())
                                .suggests((context, builder) -> suggestColors(builder, marriageManager))
                                .executes(ctx -> executeColor(ctx, marriageManager))
                        )
                )
                .then(class_2170.method_9247("heart").executes(ctx -> executeHeart(ctx, marriageManager)))
                .then(
                    class_2170.method_9247("info")
                        .executes(ctx -> executeInfoSelf(ctx, marriageManager))
                        .then(
                            class_2170.method_9244("player", StringArgumentType.word())
                                .suggests((context, builder) -> suggestMarriageParticipants(context.getSource(), builder, marriageManager))
                                .executes(ctx -> executeInfoAdmin(ctx, marriageManager))
                        )
                )
                .then(
                    class_2170.method_9247("list")
                        .executes(ctx -> executeList(ctx, marriageManager, 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1)).executes(ctx -> executeList(ctx, marriageManager, IntegerArgumentType.getInteger(ctx, "page"))))
                )
                .then(
                    class_2170.method_9247("pvp")
                        .executes(ctx -> executePvPStatus(ctx, marriageManager))
                        .then(
                            class_2170.method_9244("state", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9253(PVP_STATES, builder))
                                .executes(ctx -> executePvP(ctx, marriageManager))
                        )
                )
                .then(
                    class_2170.method_9244("target", class_2186.method_9305())
                        .executes(ctx -> executeMarry(ctx, marriageManager))
                )
        );

        // /kiss takes no argument; the partner comes from HugServerConfig, not from the command
        // line.
        dispatcher.register(
            class_2170.method_9247("kiss")
                .executes(ctx -> executeKiss(ctx, serverConfig))
        );

        // /cuddle has the same shape as /kiss and uses the same config lookup.
        dispatcher.register(
            class_2170.method_9247("cuddle")
                .executes(ctx -> executeCuddle(ctx, serverConfig))
        );
    }

    /**
     * Hugs the nearest eligible player: effects on both players, an optional effect and a stat
     * increment for the sender only, then one message to each.
     */
    private static int executeHug(
        CommandContext<class_2168> ctx,
        MarriageManager marriageManager,
        HugDataStore dataStore,
        HugServerConfig serverConfig
    ) throws CommandSyntaxException {
        // method_9207 can throw the declared CommandSyntaxException, which every handler lets
        // propagate to Brigadier.
        class_3222 player = ctx.getSource().method_9207();
        // Nearest other player in the same dimension within 10 blocks; null means nobody
        // qualifies, and then only the yellow message is sent.
        class_3222 nearest = findNearestPlayer(player, HUG_DISTANCE);
        if (nearest == null) {
            player.method_7353(
                class_2561.method_43470("There is nobody nearby to hug right now :(")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Both players get the heart ring and the same sound with arguments 0.5 and 1.3, so each
        // sees the effect around themselves.
        spawnHeartCircle(player);
        spawnHeartCircle(nearest);
        player.method_5783(class_3417.field_14709, 0.5F, 1.3F);
        nearest.method_5783(class_3417.field_14709, 0.5F, 1.3F);

        // Only the sender receives this effect, and only while the config switch is on; class_1293
        // gets the arguments 40 and 1 followed by the flags false, false, true.
        if (serverConfig.isHugRegenerationEnabled()) {
            player.method_6092(new class_1293(class_1294.field_5924, 40, 1, false, false, true));
        }
        // Only the sender's count goes up; the hugged player's stat is untouched, and the store is
        // saved on every hug.
        incrementHugStat(dataStore, player.method_5667());

        // The sender's line keeps the partner's own name component copied and recolored, while the
        // partner's line uses the sender's plain name string.
        player.method_7353(
            class_2561.method_43470("You hug ").method_27692(class_124.field_1076)
                .method_10852(nearest.method_5477().method_27661().method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" tightly! <3").method_27692(class_124.field_1076)),
            false
        );
        nearest.method_7353(
            class_2561.method_43470(player.method_5477().getString() + " gives you a big hug! <3")
                .method_27692(class_124.field_1075),
            false
        );
        return 1;
    }

    /**
     * Prints up to ten players ranked by hug count; an empty stats map gives a single message
     * instead.
     */
    private static int executeHugTop(CommandContext<class_2168> ctx, HugDataStore dataStore) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Reads the live map held by the store; keys are the UUID strings written by
        // incrementHugStat.
        Map<String, Integer> stats = dataStore.data().hugStats;
        if (stats.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("No hugs have been counted yet.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Copied into a list because an entry set cannot be sorted in place; highest counts come
        // first, and equal counts keep the map's iteration order because List.sort is stable.
        List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(stats.entrySet());
        sorted.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));

        player.method_7353(class_2561.method_43470("Top hugs:").method_27692(class_124.field_1076), false);
        // Caps the output at ten lines: with 3 recorded players max is 3, with 25 it is 10.
        int max = Math.min(10, sorted.size());
        for (int i = 0; i < max; i++) {
            Map.Entry<String, Integer> entry = sorted.get(i);
            // Online players show by display name; offline players and keys that are not valid
            // UUIDs appear as the raw key string.
            String name = resolveNameFromUuid(player, entry.getKey());
            player.method_7353(
                class_2561.method_43470((i + 1) + ". ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(" - ").method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470(entry.getValue() + " hugs").method_27692(class_124.field_1076)),
                false
            );
        }

        return 1;
    }

    /**
     * Either marries the sender to themselves at once or records a proposal to another player that
     * waits for /marry accept or deny.
     */
    private static int executeMarry(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        class_3222 target = class_2186.method_9315(ctx, "target");
        MinecraftServer server = ctx.getSource().method_9211();

        // Checks run in this order: sender married, target married, self-proposal, crossing
        // proposal, duplicate proposal; the first that applies ends the command.
        if (marriageManager.isMarried(player.method_5667())) {
            String partner = marriageManager.getPartnerName(server, player.method_5667());
            player.method_7353(
                class_2561.method_43470("You are already married to " + partner + "!").method_27692(class_124.field_1061),
                false
            );
            return 1;
        }

        if (marriageManager.isMarried(target.method_5667())) {
            String partner = marriageManager.getPartnerName(server, target.method_5667());
            player.method_7353(
                class_2561.method_43470(target.method_5477().getString() + " is already married to " + partner + "!")
                    .method_27692(class_124.field_1061),
                false
            );
            return 1;
        }

        // Proposing to oneself skips the proposal maps and marries at once; both married checks
        // above already ran on this UUID, so only a single player gets here.
        if (player.method_5667().equals(target.method_5667())) {
            if (!marriageManager.marry(player, target)) {
                player.method_7353(
                    class_2561.method_43470("Marriage failed.").method_27692(class_124.field_1061),
                    false
                );
                return 1;
            }
            // Proposals that others sent to this player are dropped, since the player is now
            // married.
            clearProposalForTarget(player.method_5667());
            class_5250 announcement = class_2561.method_43470(player.method_5477().getString() + " married themselves! <3")
                .method_27692(class_124.field_1076);
            // Announced to everyone through the player list's method_43514, the same call used for
            // every announcement in this class.
            server.method_3760().method_43514(announcement, false);
            return 1;
        }

        // If the target already proposed to the sender, a second proposal would cross it, so the
        // sender is pointed to accept or deny instead.
        MarriageProposal incoming = PENDING_BY_TARGET.get(player.method_5667());
        if (incoming != null && incoming.requesterUuid.equals(target.method_5667())) {
            player.method_7353(
                class_2561.method_43470(target.method_5477().getString() + " already proposed to you. Use /marry accept or /marry deny.")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // A repeat of the same proposal is refused; existingTarget may be null, and equals on null
        // never matches.
        UUID existingTarget = OUTGOING_BY_REQUESTER.get(player.method_5667());
        if (target.method_5667().equals(existingTarget)) {
            player.method_7353(
                class_2561.method_43470("You already sent a marriage proposal to " + target.method_5477().getString() + ".")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Withdraws the sender's previous outgoing proposal, telling its target it was cancelled,
        // then frees the target's slot, dropping any other player's proposal to them without
        // notice. Example: A proposed to B and now runs /marry C; B loses the pending entry and
        // gets the cancel message, and if D had proposed to C, D's entries vanish from both maps
        // silently.
        clearProposalFromRequester(player.method_5667(), server);
        clearProposalForTarget(target.method_5667());

        // The name is copied now so accept and deny can still name the requester after they go
        // offline.
        MarriageProposal proposal = new MarriageProposal(player.method_5667(), player.method_5477().getString());
        // Both maps are written together so that each holds the reverse of the other.
        PENDING_BY_TARGET.put(target.method_5667(), proposal);
        OUTGOING_BY_REQUESTER.put(player.method_5667(), target.method_5667());

        player.method_7353(
            class_2561.method_43470("You sent a marriage proposal to " + target.method_5477().getString() + ".")
                .method_27692(class_124.field_1060),
            false
        );
        target.method_7353(
            class_2561.method_43470(player.method_5477().getString() + " wants to marry you. Use /marry accept or /marry deny.")
                .method_27692(class_124.field_1076),
            false
        );
        return 1;
    }

    /**
     * Completes a pending proposal to the sender, removing it on success and on every failure path
     * except when none exists.
     */
    private static int executeAccept(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();

        // A player who married in the meantime, for example to themselves, cannot accept; the
        // stale proposal is thrown away.
        if (marriageManager.isMarried(player.method_5667())) {
            String partner = marriageManager.getPartnerName(server, player.method_5667());
            player.method_7353(
                class_2561.method_43470("You are already married to " + partner + "!").method_27692(class_124.field_1061),
                false
            );
            clearProposalForTarget(player.method_5667());
            return 1;
        }

        MarriageProposal proposal = PENDING_BY_TARGET.get(player.method_5667());
        if (proposal == null) {
            player.method_7353(
                class_2561.method_43470("You do not have any pending marriage proposals.")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // MarriageManager.marry takes player objects, so the requester must be online; if they
        // logged off, the proposal is dropped rather than kept for later.
        class_3222 requester = server.method_3760().method_14602(proposal.requesterUuid);
        if (requester == null) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(
                class_2561.method_43470(proposal.requesterName + " is no longer online. The proposal was removed.")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // The requester may have married someone else since proposing, which makes this proposal
        // void.
        if (marriageManager.isMarried(requester.method_5667())) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(
                class_2561.method_43470(proposal.requesterName + " is already married now.")
                    .method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // The requester is passed first and the accepting player second; on failure the proposal
        // is still removed and has to be sent again.
        if (!marriageManager.marry(requester, player)) {
            clearProposalForTarget(player.method_5667());
            player.method_7353(
                class_2561.method_43470("Marriage failed.").method_27692(class_124.field_1061),
                false
            );
            return 1;
        }

        // clearProposalForTarget also deletes the requester's outgoing entry, so after a marriage
        // neither map mentions the pair.
        clearProposalForTarget(player.method_5667());
        class_5250 announcement = class_2561.method_43470(requester.method_5477().getString()).method_27692(class_124.field_1076)
            .method_10852(class_2561.method_43470(" and ").method_27692(class_124.field_1080))
            .method_10852(player.method_5477().method_27661().method_27692(class_124.field_1076))
            .method_10852(class_2561.method_43470(" got married! <3").method_27692(class_124.field_1076));
        server.method_3760().method_43514(announcement, false);
        return 1;
    }

    /**
     * Rejects the sender's pending proposal, then tells the requester if they are online.
     */
    private static int executeDeny(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();
        MarriageProposal proposal = PENDING_BY_TARGET.get(player.method_5667());
        if (proposal == null) {
            player.method_7353(
                class_2561.method_43470("You do not have any pending marriage proposals.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Cleared before any messaging, so the proposal is gone even when the requester lookup
        // below finds nobody.
        clearProposalForTarget(player.method_5667());
        player.method_7353(
            class_2561.method_43470("You denied the marriage proposal from " + proposal.requesterName + ".")
                .method_27692(class_124.field_1061),
            false
        );

        class_3222 requester = server.method_3760().method_14602(proposal.requesterUuid);
        if (requester != null) {
            requester.method_7353(
                class_2561.method_43470(player.method_5477().getString() + " denied your marriage proposal.")
                    .method_27692(class_124.field_1061),
                false
            );
        }
        return 1;
    }

    /**
     * Ends the sender's marriage, then messages the sender, an online partner and the whole
     * server.
     */
    private static int executeDivorce(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        MinecraftServer server = ctx.getSource().method_9211();

        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(
                class_2561.method_43470("You are not married to anyone right now.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Partner UUID and name are read before divorce is called so the messages below can still
        // name the partner; a null partner shows as Unknown.
        UUID partnerUuid = marriageManager.getPartner(player.method_5667());
        String partnerName = partnerUuid != null ? marriageManager.resolveName(server, partnerUuid) : "Unknown";
        marriageManager.divorce(player.method_5667());

        // A self-marriage gets its own wording and no separate partner message.
        boolean selfMarriage = partnerUuid != null && partnerUuid.equals(player.method_5667());
        if (selfMarriage) {
            player.method_7353(
                class_2561.method_43470("You divorced yourself.").method_27692(class_124.field_1061),
                false
            );
            server.method_3760().method_43514(
                class_2561.method_43470(player.method_5477().getString() + " is no longer married to themselves.")
                    .method_27692(class_124.field_1080),
                false
            );
        } else {
            player.method_7353(
                class_2561.method_43470("You divorced " + partnerName + ".").method_27692(class_124.field_1061),
                false
            );
            // Only an online partner gets a direct message; the broadcast goes out either way.
            class_3222 partner = server.method_3760().method_14602(partnerUuid);
            if (partner != null) {
                partner.method_7353(
                    class_2561.method_43470(player.method_5477().getString() + " divorced you.")
                        .method_27692(class_124.field_1061),
                    false
                );
            }
            server.method_3760().method_43514(
                class_2561.method_43470(player.method_5477().getString() + " and " + partnerName + " are no longer married.")
                    .method_27692(class_124.field_1080),
                false
            );
        }
        return 1;
    }

    /**
     * Stores a heart color for a married sender and shows a preview, telling a separate online
     * partner about the change.
     */
    private static int executeColor(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Greedy string, so the value is the rest of the line and may contain spaces; whether it
        // is a name or a hex code is left to isValidColor.
        String colorInput = StringArgumentType.getString(ctx, "color");
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You must be married to change colors.").method_27692(class_124.field_1061), false);
            return 1;
        }
        if (!marriageManager.isValidColor(colorInput)) {
            player.method_7353(class_2561.method_43470("Invalid color. Use /marry color help to see all options.").method_27692(class_124.field_1061), false);
            return 1;
        }
        // The color is stored under the sender's UUID, and the preview shows heartPrefix as it
        // looks after the change.
        marriageManager.setHeartColor(player.method_5667(), colorInput);
        class_2561 preview = class_2561.method_43470("Heart color set: ").method_27692(class_124.field_1060)
            .method_10852(marriageManager.heartPrefix(player.method_5667()));
        player.method_7353(preview, false);

        UUID partnerUuid = marriageManager.getPartner(player.method_5667());
        // Self-married players and offline partners get no notice.
        if (partnerUuid != null && !partnerUuid.equals(player.method_5667())) {
            class_3222 partner = ctx.getSource().method_9211().method_3760().method_14602(partnerUuid);
            if (partner != null) {
                partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " changed the heart color.").method_27692(class_124.field_1060), false);
            }
        }
        return 1;
    }

    /**
     * Prints each supported color name in its own color, resolved through resolveColor, so each
     * line doubles as a sample.
     */
    private static int executeColorHelp(class_2168 source, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        player.method_7353(class_2561.method_43470("Supported color names:").method_27692(class_124.field_1065), false);
        for (String name : marriageManager.getSupportedColorNames()) {
            class_2561 line = class_2561.method_43470("- ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(name).method_10862(class_2583.field_24360.method_27703(marriageManager.resolveColor(name))));
            player.method_7353(line, false);
        }
        player.method_7353(class_2561.method_43470("Hex codes: /marry color #RRGGBB").method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * The two admin lines appear only when isAdminSource agrees, the same gate that
     * executeInfoAdmin and executeList apply.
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
        if (isAdminSource(source)) {
            player.method_7353(class_2561.method_43470("/marry info <player> (admin)").method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("/marry list [page] (admin)").method_27692(class_124.field_1080), false);
        }
        return 1;
    }

    /**
     * Switches a married sender's heart symbol and shows the result in the stored heart color.
     */
    private static int executeHeart(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You must be married to change your heart symbol.").method_27692(class_124.field_1061), false);
            return 1;
        }

        // toggleHeartSymbol changes the stored symbol and returns the new one, which is echoed in
        // the color resolved from getHeartColor.
        String symbol = marriageManager.toggleHeartSymbol(player.method_5667());
        player.method_7353(
            class_2561.method_43470("New heart symbol: ").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(symbol).method_10862(class_2561.method_43470(symbol).method_10866().method_27703(marriageManager.resolveColor(marriageManager.getHeartColor(player.method_5667()))))),
            false
        );

        // Same notice rule as executeColor: skipped for a self-marriage and for an offline
        // partner.
        UUID partner = marriageManager.getPartner(player.method_5667());
        if (partner != null && !partner.equals(player.method_5667())) {
            class_3222 partnerPlayer = ctx.getSource().method_9211().method_3760().method_14602(partner);
            if (partnerPlayer != null) {
                partnerPlayer.method_7353(class_2561.method_43470(player.method_5477().getString() + " changed the heart symbol.").method_27692(class_124.field_1060), false);
            }
        }
        return 1;
    }

    /**
     * Shows the sender's own marriage: partner, start date and PvP flag.
     */
    private static int executeInfoSelf(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(
                class_2561.method_43470("You are not married to anyone right now.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        UUID partner = marriageManager.getPartner(player.method_5667());
        boolean selfMarriage = partner != null && partner.equals(player.method_5667());
        // The timestamp may be null, which is shown as unknown rather than formatted.
        Long timestamp = marriageManager.getMarriageTimestamp(player.method_5667());
        String dateText = timestamp != null ? formatDate(timestamp) : "unknown";
        boolean pvpEnabled = marriageManager.isPvPEnabled(player.method_5667());

        // For a self-marriage the PvP line always reads ON, whatever isPvPEnabled returned;
        // executePvP refuses to change the flag in that case.
        if (selfMarriage) {
            player.method_7353(
                class_2561.method_43470("You are currently married to yourself.").method_27692(class_124.field_1076),
                false
            );
            player.method_7353(
                class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080),
                false
            );
            player.method_7353(
                class_2561.method_43470("PvP: ON").method_27692(class_124.field_1080),
                false
            );
        } else {
            String partnerName = marriageManager.getPartnerName(ctx.getSource().method_9211(), player.method_5667());
            player.method_7353(
                class_2561.method_43470("You are married to " + partnerName + ".").method_27692(class_124.field_1076),
                false
            );
            player.method_7353(
                class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080),
                false
            );
            player.method_7353(
                class_2561.method_43470("PvP: " + (pvpEnabled ? "ON" : "OFF")).method_27692(class_124.field_1080),
                false
            );
        }
        return 1;
    }

    /**
     * Lets an admin view the marriage of a named player through sendMarriageInfo.
     */
    private static int executeInfoAdmin(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // The admin gate runs before the argument is read, so a non-admin gets no hint about
        // whether the name has a record.
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(
                class_2561.method_43470("Only admins can inspect another player's marriage info.").method_27692(class_124.field_1061),
                false
            );
            return 1;
        }

        String targetName = StringArgumentType.getString(ctx, "player");
        // The manager searches married players only, so an unmarried or unknown name ends here
        // with no record found.
        UUID targetUuid = marriageManager.findMarriedPlayerByName(ctx.getSource().method_9211(), targetName);
        if (targetUuid == null) {
            player.method_7353(
                class_2561.method_43470("No marriage record found for " + targetName + ".").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // adminView true adds the header and partner lines that sendMarriageInfo otherwise leaves
        // out.
        sendMarriageInfo(player, marriageManager, targetUuid, marriageManager.resolveName(ctx.getSource().method_9211(), targetUuid), true);
        return 1;
    }

    /**
     * Admin-only, paged listing of every recorded marriage, newest first.
     */
    private static int executeList(CommandContext<class_2168> ctx, MarriageManager marriageManager, int page) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!isAdminSource(ctx.getSource())) {
            player.method_7353(
                class_2561.method_43470("Only admins can view the marriage list.").method_27692(class_124.field_1061),
                false
            );
            return 1;
        }

        // Copied into a new list before sorting so the manager's own collection is not reordered.
        List<MarriageManager.MarriageRecord> records = new ArrayList<MarriageManager.MarriageRecord>(marriageManager.getAllMarriages());
        if (records.isEmpty()) {
            player.method_7353(
                class_2561.method_43470("There are no marriages recorded right now.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Newest marriage first; records with a null timestamp go to the end.
        records.sort(Comparator.comparing(MarriageManager.MarriageRecord::since, Comparator.nullsLast(Comparator.<Long>reverseOrder())));
        // Ceiling division: 12 records give (12 + 4) / 5 = 3 pages, and 10 records give 14 / 5 =
        // 2. Registration bounds the page argument below by 1, so only the upper bound is checked
        // here.
        int totalPages = (records.size() + MARRIAGE_LIST_PAGE_SIZE - 1) / MARRIAGE_LIST_PAGE_SIZE;
        if (page > totalPages) {
            player.method_7353(
                class_2561.method_43470("Page " + page + " does not exist. Maximum page: " + totalPages + ".").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // For page 3 of 12 records, start is 10 and end is min(15, 12) = 12, showing entries 11
        // and 12; the printed numbers count across the sorted list, not within the page.
        int start = (page - 1) * MARRIAGE_LIST_PAGE_SIZE;
        int end = Math.min(start + MARRIAGE_LIST_PAGE_SIZE, records.size());
        player.method_7353(
            class_2561.method_43470("Marriage list (page " + page + "/" + totalPages + "):").method_27692(class_124.field_1065),
            false
        );
        for (int i = start; i < end; i++) {
            MarriageManager.MarriageRecord record = records.get(i);
            String playerName = marriageManager.resolveName(ctx.getSource().method_9211(), record.playerUuid());
            String partnerName = marriageManager.resolveName(ctx.getSource().method_9211(), record.partnerUuid());
            String dateText = record.since() != null ? formatDate(record.since()) : "unknown";
            player.method_7353(
                class_2561.method_43470((i + 1) + ". ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(playerName + " <3 " + partnerName).method_27692(class_124.field_1076))
                    .method_10852(class_2561.method_43470(" | Since: " + dateText + " | PvP: " + (record.pvpEnabled() ? "ON" : "OFF")).method_27692(class_124.field_1080)),
                false
            );
        }
        return 1;
    }

    /**
     * Reports only the sender's stored flag, in red for ON and green for OFF; the partner's flag
     * is not consulted.
     */
    private static int executePvPStatus(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(
                class_2561.method_43470("You are not married to anyone right now.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        boolean enabled = marriageManager.isPvPEnabled(player.method_5667());
        player.method_7353(
            class_2561.method_43470("PvP status: " + (enabled ? "ON" : "OFF")).method_27692(enabled ? class_124.field_1061 : class_124.field_1060),
            false
        );
        return 1;
    }

    /**
     * Sets the sender's PvP flag from the word on or off and notifies the partner.
     */
    private static int executePvP(CommandContext<class_2168> ctx, MarriageManager marriageManager) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Lower-cased so that ON or Off are accepted, even though the suggestions only offer lower
        // case.
        String state = StringArgumentType.getString(ctx, "state").toLowerCase();
        if (!marriageManager.isMarried(player.method_5667())) {
            player.method_7353(
                class_2561.method_43470("You are not married to anyone right now.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        UUID partner = marriageManager.getPartner(player.method_5667());
        // A self-marriage is refused before the state word is examined.
        if (partner != null && partner.equals(player.method_5667())) {
            player.method_7353(
                class_2561.method_43470("You do not need to toggle PvP against yourself.").method_27692(class_124.field_1054),
                false
            );
            return 1;
        }

        // Only the sender's own flag is written; the partner is merely told through notifyPartner.
        if (state.equals("on")) {
            marriageManager.setPvPEnabled(player.method_5667(), true);
            player.method_7353(
                class_2561.method_43470("PvP is now enabled.").method_27692(class_124.field_1061),
                false
            );
            notifyPartner(player, partner, "PvP is now enabled.");
        } else if (state.equals("off")) {
            marriageManager.setPvPEnabled(player.method_5667(), false);
            player.method_7353(
                class_2561.method_43470("PvP is now disabled.").method_27692(class_124.field_1060),
                false
            );
            notifyPartner(player, partner, "PvP is now disabled.");
        } else {
            player.method_7353(
                class_2561.method_43470("Usage: /marry pvp [on/off]").method_27692(class_124.field_1054),
                false
            );
        }
        return 1;
    }

    /**
     * Private command for configured players: checks the configured partner's presence and range,
     * then sends messages, sounds and spirals to both.
     */
    private static int executeKiss(CommandContext<class_2168> ctx, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        // Players who are not configured get the same reply as an unknown command, and nothing
        // else happens.
        if (!serverConfig.isConfiguredPrivatePlayer(player.method_5477().getString())) {
            player.method_7353(class_2561.method_43470("That command does not exist.").method_27692(class_124.field_1061), false);
            return 1;
        }

        // The partner comes from the name mapped in the config, not from the marriage records.
        class_3222 partner = findPartner(player, serverConfig);
        // An offline partner and one failing the method_5805 check get the same not-online reply.
        if (partner == null || !partner.method_5805()) {
            player.method_7353(class_2561.method_43470("Your partner is not online right now.").method_27692(class_124.field_1054), false);
            return 1;
        }
        // The dimension test runs first, then the unsquared range check against PARTNER_DISTANCE;
        // failing either gives the not-nearby reply.
        if (!partner.method_51469().method_27983().equals(player.method_51469().method_27983())
                || player.method_5739(partner) > PARTNER_DISTANCE) {
            player.method_7353(class_2561.method_43470("Your partner is not nearby.").method_27692(class_124.field_1054), false);
            return 1;
        }

        player.method_7353(class_2561.method_43470("You give " + partner.method_5477().getString() + " your sweetest kiss. <3").method_27692(class_124.field_1076), false);
        partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " gives you a loving kiss. <3").method_27692(class_124.field_1075), false);
        player.method_5783(class_3417.field_26980, 0.6F, 1.2F);
        partner.method_5783(class_3417.field_26980, 0.6F, 1.2F);
        spawnHeartSpiral(player);
        spawnHeartSpiral(partner);
        return 1;
    }

    /**
     * Same gate, partner lookup and range checks as executeKiss; it differs in its messages, the
     * healPlayer calls, its sound and its particle pattern.
     */
    private static int executeCuddle(CommandContext<class_2168> ctx, HugServerConfig serverConfig) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        if (!serverConfig.isConfiguredPrivatePlayer(player.method_5477().getString())) {
            player.method_7353(class_2561.method_43470("That command does not exist.").method_27692(class_124.field_1061), false);
            return 1;
        }

        class_3222 partner = findPartner(player, serverConfig);
        if (partner == null || !partner.method_5805()) {
            player.method_7353(class_2561.method_43470("Your partner is not online right now.").method_27692(class_124.field_1054), false);
            return 1;
        }
        if (!partner.method_51469().method_27983().equals(player.method_51469().method_27983())
                || player.method_5739(partner) > PARTNER_DISTANCE) {
            player.method_7353(class_2561.method_43470("Your partner is not nearby.").method_27692(class_124.field_1054), false);
            return 1;
        }

        player.method_7353(class_2561.method_43470("You cuddle up gently to " + partner.method_5477().getString() + ".").method_27692(class_124.field_1076), false);
        partner.method_7353(class_2561.method_43470(player.method_5477().getString() + " holds you close.").method_27692(class_124.field_1075), false);
        // Both players go through healPlayer, so the sender's command also changes the partner's
        // values.
        healPlayer(player);
        healPlayer(partner);
        player.method_5783(class_3417.field_14741, 0.4F, 1.0F);
        partner.method_5783(class_3417.field_14741, 0.4F, 1.0F);
        spawnCuddleParticles(player);
        spawnCuddleParticles(partner);
        return 1;
    }

    /**
     * Sends a gray line to the partner, skipping a null UUID, the sender's own UUID
     * (self-marriage), a missing server and an offline partner.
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
     * Counts are keyed by UUID string; a first hug stores 0 + 1 = 1. save runs on every increment,
     * so each /hug writes the store.
     */
    private static void incrementHugStat(HugDataStore dataStore, UUID playerUuid) {
        Map<String, Integer> stats = dataStore.data().hugStats;
        String key = playerUuid.toString();
        stats.put(key, stats.getOrDefault(key, 0) + 1);
        dataStore.save();
    }

    /**
     * Removes the target's incoming proposal and its requester's outgoing entry; no one is
     * notified, and nothing happens when the target has none.
     */
    private static void clearProposalForTarget(UUID targetUuid) {
        MarriageProposal removed = PENDING_BY_TARGET.remove(targetUuid);
        if (removed != null) {
            OUTGOING_BY_REQUESTER.remove(removed.requesterUuid);
        }
    }

    /**
     * Walks the pairing from the other side: the requester's outgoing entry first, then the
     * target's incoming one. The target is told only when both entries existed and they are
     * online.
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
     * "help" is offered first because the literal subcommand sits beside the greedy argument; the
     * rest are the manager's supported names.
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
     * Offers both sides of every marriage plus every online player; names can repeat, for instance
     * a married online player, and the list goes to class_2172.method_9265 unchanged.
     */
    private static CompletableFuture<Suggestions> suggestMarriageParticipants(
        class_2168 source,
        SuggestionsBuilder builder,
        MarriageManager marriageManager
    ) {
        List<String> suggestions = new ArrayList<String>();
        for (MarriageManager.MarriageRecord record : marriageManager.getAllMarriages()) {
            suggestions.add(marriageManager.resolveName(source.method_9211(), record.playerUuid()));
            suggestions.add(marriageManager.resolveName(source.method_9211(), record.partnerUuid()));
        }
        for (class_3222 online : source.method_9211().method_3760().method_14571()) {
            suggestions.add(online.method_5477().getString());
        }
        return class_2172.method_9265(suggestions, builder);
    }

    // Players count as admins when listed in ops.json; non-player sources are always admins.
    private static boolean isAdminSource(class_2168 source) {
        if (source.method_9228() instanceof class_3222 player) {
            // Relative path, so the file is looked up in the process's working directory and read
            // in full on every call.
            Path opsPath = Path.of("ops.json");
            // Without the file no player counts as an admin, though non-player sources still do.
            if (!Files.exists(opsPath)) {
                return false;
            }
            try {
                String opsContent = Files.readString(opsPath);
                // A match on either the UUID string or the display name is enough.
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
     * Both key and value are passed through Pattern.quote, so characters such as . or + are
     * matched literally. For key uuid and value abc the pattern finds "uuid": "abc" with any
     * whitespace around the colon; CASE_INSENSITIVE makes letter case irrelevant.
     */
    private static boolean containsJsonValue(String json, String key, String value) {
        String pattern = "\"" + Pattern.quote(key) + "\"\\s*:\\s*\"" + Pattern.quote(value) + "\"";
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(json).find();
    }

    /**
     * Writes a subject's marriage lines to the viewer; adminView adds a header and the partner
     * line.
     */
    private static void sendMarriageInfo(class_3222 viewer, MarriageManager marriageManager, UUID subjectUuid, String subjectName, boolean adminView) {
        UUID partnerUuid = marriageManager.getPartner(subjectUuid);
        if (partnerUuid == null) {
            viewer.method_7353(
                class_2561.method_43470(subjectName + " is not married right now.").method_27692(class_124.field_1054),
                false
            );
            return;
        }

        // A partner equal to the subject marks a self-marriage, and the With line then shows the
        // subject's own name.
        boolean selfMarriage = subjectUuid.equals(partnerUuid);
        // With no server the partner name cannot be resolved, so nothing more is sent.
        if (HugMod.getCurrentServer() == null) {
            return;
        }

        String partnerName = marriageManager.resolveName(HugMod.getCurrentServer(), partnerUuid);
        // The timestamp is fetched twice, once for the null test and once to format it.
        String dateText = marriageManager.getMarriageTimestamp(subjectUuid) != null
            ? formatDate(marriageManager.getMarriageTimestamp(subjectUuid))
            : "unknown";
        boolean pvpEnabled = marriageManager.isPvPEnabled(subjectUuid);

        if (adminView) {
            viewer.method_7353(
                class_2561.method_43470("Marriage info for " + subjectName + ":").method_27692(class_124.field_1065),
                false
            );
            viewer.method_7353(
                class_2561.method_43470("With: " + (selfMarriage ? subjectName : partnerName)).method_27692(class_124.field_1076),
                false
            );
        }

        viewer.method_7353(
            class_2561.method_43470("Since: " + dateText).method_27692(class_124.field_1080),
            false
        );
        viewer.method_7353(
            class_2561.method_43470("PvP: " + (pvpEnabled ? "ON" : "OFF")).method_27692(class_124.field_1080),
            false
        );
    }

    /**
     * Starts the bound at maxDistance squared and shrinks it to each closer candidate. With
     * maxDistance 10, candidates at squared distances 64 and 25 both pass under 100, 25 ends as
     * the result in either order, and one at 144 is ignored.
     */
    private static class_3222 findNearestPlayer(class_3222 source, double maxDistance) {
        class_3222 nearest = null;
        double nearestSq = maxDistance * maxDistance;

        if (HugMod.getCurrentServer() == null) {
            return null;
        }

        for (class_3222 candidate : HugMod.getCurrentServer().method_3760().method_14571()) {
            // An identity comparison skips the sender itself.
            if (candidate == source) {
                continue;
            }
            // Players in another dimension are skipped even if their coordinates are close.
            if (!candidate.method_51469().method_27983().equals(source.method_51469().method_27983())) {
                continue;
            }
            // Squared distance is compared against the squared bound, so no square root is taken;
            // a tie with the current best replaces it, since the test is <=.
            double distSq = source.method_5858(candidate);
            if (distSq <= nearestSq) {
                nearest = candidate;
                nearestSq = distSq;
            }
        }

        return nearest;
    }

    /**
     * The config maps the sender's name to a partner name; a null or blank mapping and a missing
     * server give null, and the name lookup may also return null, which callers report as offline.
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
     * Ten points spaced 2π/10, or 36°, apart on a ring of radius 0.5 at height +1; point 0 sits at
     * offset (+0.5, 0) and point 5 at (-0.5, 0). A burst of three, spread 0.3 on each axis,
     * follows at height +2.
     */
    private static void spawnHeartCircle(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        for (int i = 0; i < 10; i++) {
            double angle = (Math.PI * 2D * i) / 10D;
            double x = Math.cos(angle) * 0.5D;
            double z = Math.sin(angle) * 0.5D;
            safeSpawnParticles(
                serverWorld,
                class_2398.field_11201,
                player.method_23317() + x,
                player.method_23318() + 1.0D,
                player.method_23321() + z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
        safeSpawnParticles(
            serverWorld,
            class_2398.field_11201,
            player.method_23317(),
            player.method_23318() + 2.0D,
            player.method_23321(),
            3,
            0.3D,
            0.3D,
            0.3D,
            0.0D
        );
    }

    /**
     * Angle grows by 0.4 radians and height by 0.08 per step at a fixed radius of 0.7, so 25 steps
     * cover 9.6 radians (about one and a half turns) and rise from +0.5 to +0.5 + 24 × 0.08 =
     * +2.42.
     */
    private static void spawnHeartSpiral(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        double radius = 0.7D;
        for (int i = 0; i < 25; i++) {
            double angle = i * 0.4D;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            double y = i * 0.08D;
            safeSpawnParticles(
                serverWorld,
                class_2398.field_11201,
                player.method_23317() + x,
                player.method_23318() + 0.5D + y,
                player.method_23321() + z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
    }

    /**
     * Three layers: an 8-point ring 45° apart at radius 0.5 and height +1, a 5-point ring of a
     * second particle type 72° apart at radius 0.6 and height +0.8 with spread 0.1 and speed 0.01,
     * and a burst of three of a third type at +1.5.
     */
    private static void spawnCuddleParticles(class_3222 player) {
        class_3218 serverWorld = player.method_51469();
        for (int i = 0; i < 8; i++) {
            double angle = (Math.PI * 2D * i) / 8D;
            double x = Math.cos(angle) * 0.5D;
            double z = Math.sin(angle) * 0.5D;
            safeSpawnParticles(
                serverWorld,
                class_2398.field_11201,
                player.method_23317() + x,
                player.method_23318() + 1.0D,
                player.method_23321() + z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
        for (int i = 0; i < 5; i++) {
            double angle = (Math.PI * 2D * i) / 5D;
            double x = Math.cos(angle) * 0.6D;
            double z = Math.sin(angle) * 0.6D;
            safeSpawnParticles(
                serverWorld,
                class_2398.field_11204,
                player.method_23317() + x,
                player.method_23318() + 0.8D,
                player.method_23321() + z,
                1,
                0.1D,
                0.1D,
                0.1D,
                0.01D
            );
        }
        safeSpawnParticles(
            serverWorld,
            class_2398.field_11211,
            player.method_23317(),
            player.method_23318() + 1.5D,
            player.method_23321(),
            3,
            0.3D,
            0.3D,
            0.3D,
            0.0D
        );
    }

    /**
     * Passes the result of method_6063 to method_6033, then writes 20 and 20.0F to the object
     * returned by method_7344.
     */
    private static void healPlayer(class_3222 player) {
        player.method_6033(player.method_6063());
        player.method_7344().method_7580(20);
        player.method_7344().method_7581(20.0F);
    }

    /**
     * A new SimpleDateFormat on each call, because that class keeps mutable state between calls;
     * output is day.month.year hour:minute on a 24-hour clock in the JVM's default time zone.
     */
    private static String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns the input unchanged when it is not a valid UUID, when there is no server or when the
     * player is offline; only an online player yields a display name.
     */
    private static String resolveNameFromUuid(class_3222 viewer, String uuidString) {
        try {
            UUID uuid = UUID.fromString(uuidString);
            if (HugMod.getCurrentServer() == null) {
                return uuidString;
            }

            class_3222 online = HugMod.getCurrentServer().method_3760().method_14602(uuid);
            if (online == null) {
                return uuidString;
            }
            return online.method_5477().getString();
        } catch (IllegalArgumentException e) {
            return uuidString;
        }
    }

    /**
     * Boxes the fixed argument list into whichever layout resolveParticleSpawnMethod found, and
     * returns silently when none was found.
     */
    private static void safeSpawnParticles(
        class_3218 serverWorld,
        class_2394 particle,
        double x,
        double y,
        double z,
        int count,
        double deltaX,
        double deltaY,
        double deltaZ,
        double speed
    ) {
        Method method = resolveParticleSpawnMethod(serverWorld);
        // The mode is written after the method in resolveParticleSpawnMethod, so another thread
        // may see the method before the mode; this null test covers that gap.
        if (method == null || particleSpawnMode == null) {
            return;
        }

        try {
            if (particleSpawnMode == ParticleSpawnMode.NINE_ARGS) {
                method.invoke(
                    serverWorld,
                    particle,
                    Double.valueOf(x),
                    Double.valueOf(y),
                    Double.valueOf(z),
                    Integer.valueOf(count),
                    Double.valueOf(deltaX),
                    Double.valueOf(deltaY),
                    Double.valueOf(deltaZ),
                    Double.valueOf(speed)
                );
            } else {
                // The eleven-argument layout takes two booleans right after the particle; both are
                // passed as false.
                method.invoke(
                    serverWorld,
                    particle,
                    Boolean.FALSE,
                    Boolean.FALSE,
                    Double.valueOf(x),
                    Double.valueOf(y),
                    Double.valueOf(z),
                    Integer.valueOf(count),
                    Double.valueOf(deltaX),
                    Double.valueOf(deltaY),
                    Double.valueOf(deltaZ),
                    Double.valueOf(speed)
                );
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // The flag only limits the warning to one line: resolveParticleSpawnMethod returns the
            // cached method before testing it, so later calls still attempt the invoke.
            if (!particleSpawnLookupFailed) {
                particleSpawnLookupFailed = true;
                HugMod.LOGGER.warn("Failed to invoke the compatible Fabric particle API. Particle effects will be skipped.", e);
            }
        }
    }

    // Finds and caches a world method matching either the 9- or the 11-argument particle spawn signature.
    private static Method resolveParticleSpawnMethod(class_3218 serverWorld) {
        // Once a method is cached, the failure flag is no longer consulted.
        if (particleSpawnMethod != null) {
            return particleSpawnMethod;
        }
        if (particleSpawnLookupFailed) {
            return null;
        }

        // getMethods lists public methods, inherited ones included, in no guaranteed order; the
        // first one matching either layout wins.
        for (Method method : serverWorld.getClass().getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (matchesNineArgParticleMethod(parameterTypes)) {
                // setAccessible lets invoke proceed even when the declaring class is not itself
                // public.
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

        // Recording the failure here means the scan runs at most once on a runtime that has no
        // match.
        particleSpawnLookupFailed = true;
        HugMod.LOGGER.warn("Could not find a compatible Fabric particle API on this server runtime. Particle effects will be skipped.");
        return null;
    }

    /**
     * Layout: particle, three doubles for position, an int count, then four doubles; parameter 0
     * only has to accept a class_2394.
     */
    private static boolean matchesNineArgParticleMethod(Class<?>[] parameterTypes) {
        return parameterTypes.length == 9
            && class_2394.class.isAssignableFrom(parameterTypes[0])
            && parameterTypes[1] == Double.TYPE
            && parameterTypes[2] == Double.TYPE
            && parameterTypes[3] == Double.TYPE
            && parameterTypes[4] == Integer.TYPE
            && parameterTypes[5] == Double.TYPE
            && parameterTypes[6] == Double.TYPE
            && parameterTypes[7] == Double.TYPE
            && parameterTypes[8] == Double.TYPE;
    }

    /**
     * The nine-argument layout with two booleans inserted after the particle.
     */
    private static boolean matchesElevenArgParticleMethod(Class<?>[] parameterTypes) {
        return parameterTypes.length == 11
            && class_2394.class.isAssignableFrom(parameterTypes[0])
            && parameterTypes[1] == Boolean.TYPE
            && parameterTypes[2] == Boolean.TYPE
            && parameterTypes[3] == Double.TYPE
            && parameterTypes[4] == Double.TYPE
            && parameterTypes[5] == Double.TYPE
            && parameterTypes[6] == Integer.TYPE
            && parameterTypes[7] == Double.TYPE
            && parameterTypes[8] == Double.TYPE
            && parameterTypes[9] == Double.TYPE
            && parameterTypes[10] == Double.TYPE;
    }

    /**
     * Selects which argument list safeSpawnParticles builds for the cached method.
     */
    private enum ParticleSpawnMode {
        NINE_ARGS,
        ELEVEN_ARGS
    }

    /**
     * The UUID identifies the requester for lookups and for the reverse map; the name is copied at
     * proposal time for messages sent while they are offline.
     */
    private record MarriageProposal(UUID requesterUuid, String requesterName) {
    }
}

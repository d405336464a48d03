/*
 * Runs the /marry command for players and supplies its tab completion. Each call picks one handler
 * by its first argument, compared case-insensitively, and a single argument that names no
 * subcommand is treated as a player to propose to. Pending proposals live only in two in-memory
 * maps in this class, which are kept paired through the two clearProposal helpers. Married state,
 * colors, heart symbols, PvP flags and timestamps are read from and written to MarriageManager.
 * The couple-command mode is read and set through HugPlugin, and admin-only branches test operator
 * status.
 */
package de.bridedex.hug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MarryCommand implements CommandExecutor, TabCompleter {

    /**
     * Rows per page in the admin marriage list; for example, 12 records give (12 + 5 - 1) / 5 = 3
     * pages.
     */
    private static final int MARRIAGE_LIST_PAGE_SIZE = 5;
    /**
     * Values accepted by /marry couplecommands and offered in its completion. The argument is
     * lowercased before it is checked against this list, so only these spellings pass validation.
     */
    private static final List<String> COUPLE_COMMAND_MODES = List.of(
            "configured_pair", "married_only", "everyone"
    );
    /**
     * Offered as first-argument completions. Because onCommand tests these words before treating
     * an argument as a name, a player whose name equals one of them cannot be proposed to with
     * /marry <name>.
     */
    private static final List<String> ROOT_SUBCOMMANDS = List.of(
            "accept", "deny", "divorce", "color", "heart", "info", "pvp", "list", "couplecommands"
    );

    private final HugPlugin plugin;
    private final MarriageManager marriageManager;
    /**
     * Incoming proposals keyed by the receiving player's UUID, so each player holds at most one; a
     * new proposal to the same target replaces the old one in handleMarry.
     */
    private final Map<UUID, MarriageProposal> pendingByTarget = new HashMap<>();
    /**
     * Reverse index from requester to target, one outgoing proposal per requester. Each entry T to
     * R in pendingByTarget is matched by R to T here, and the two clearProposal helpers remove
     * both sides together.
     */
    private final Map<UUID, UUID> outgoingByRequester = new HashMap<>();

    public MarryCommand(HugPlugin plugin, MarriageManager marriageManager) {
        this.plugin = plugin;
        this.marriageManager = marriageManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any exception from a handler is caught here, reported to the sender and printed to the
        // log, and true is still returned so Bukkit does not also print the command's usage text.
        try {
            // Console and other non-player senders are rejected because every handler needs a
            // Player and its UUID.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cOnly players can use this command.");
                return true;
            }

            // The subcommand checks come before the name case, so these words take priority over
            // player names.
            if (args.length > 0 && args[0].equalsIgnoreCase("accept")) {
                return handleAccept(player);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("deny")) {
                return handleDeny(player);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("divorce")) {
                return handleDivorce(player);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("color")) {
                return handleColor(player, args);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("heart")) {
                return handleHeart(player);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("info")) {
                return handleInfo(player, args);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("pvp")) {
                return handlePvP(player, args);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("list")) {
                return handleList(player, args);
            }

            if (args.length > 0 && args[0].equalsIgnoreCase("couplecommands")) {
                return handleCoupleCommands(player, args);
            }

            // Only exactly one unmatched argument is accepted as a target; "/marry Alex extra" and
            // a bare "/marry" both get the usage line.
            if (args.length == 0 || args.length > 1) {
                player.sendMessage("§eUsage: §f/marry <player> §eor §f/marry accept§e, §fdeny§e, §fdivorce§e, §fcolor§e, §fheart§e, §finfo [player]§e, §fpvp [on/off]§e, §f/marry list [page]§e, or §f/marry couplecommands [mode]");
                return true;
            }

            String targetName = args[0];
            return handleMarry(player, targetName);
        } catch (Exception e) {
            sender.sendMessage("§cAn error occurred while executing the command.");
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        // First argument: subcommands plus every online player's name, because the first argument
        // may also be a proposal target.
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.addAll(ROOT_SUBCOMMANDS);

            // Non-operators cannot run list or couplecommands, so those words are dropped from
            // their completions.
            if (!isAdmin(player)) {
                suggestions.remove("list");
                suggestions.remove("couplecommands");
            }

            for (Player online : Bukkit.getOnlinePlayers()) {
                suggestions.add(online.getName());
            }

            return filterSuggestions(suggestions, args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("color")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("help");
            suggestions.addAll(List.of(marriageManager.getSupportedColorNames()));
            return filterSuggestions(suggestions, args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("pvp")) {
            return filterSuggestions(List.of("on", "off"), args[1]);
        }

        // Completions for the second argument of info, list and couplecommands are given only to
        // admins; other players fall through to the empty list.
        if (args.length == 2 && args[0].equalsIgnoreCase("info") && isAdmin(player)) {
            return filterSuggestions(getMarriageParticipantSuggestions(), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("list") && isAdmin(player)) {
            // Only page 1 is suggested, since the page count is not computed here.
            return filterSuggestions(List.of("1"), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("couplecommands") && isAdmin(player)) {
            return filterSuggestions(COUPLE_COMMAND_MODES, args[1]);
        }

        return Collections.emptyList();
    }

    /**
     * Checks run in order: the target must be online, then neither side may be married, then
     * self-proposals are handled, then duplicate or crossing proposals are caught. Only after all
     * of these is a new proposal stored.
     */
    private boolean handleMarry(Player player, String targetName) {
        var target = plugin.getServer().getPlayer(targetName);

        if (target == null || !target.isOnline()) {
            player.sendMessage("§cPlayer §b" + targetName + " §cis not online.");
            return true;
        }

        UUID playerUuid = player.getUniqueId();
        UUID targetUuid = target.getUniqueId();

        // The requester is checked before the target, so a married requester never learns whether
        // the target is married.
        if (marriageManager.isMarried(playerUuid)) {
            String partnerName = marriageManager.getPartnerName(playerUuid);
            player.sendMessage("§cYou are already married to §b" + partnerName + "§c. Use §f/marry divorce §cto get divorced.");
            return true;
        }

        // The target is told about their own marriage as well, since the proposal would reach them
        // otherwise.
        if (marriageManager.isMarried(targetUuid)) {
            String partnerName = marriageManager.getPartnerName(targetUuid);
            target.sendMessage("§cYou are already married to §b" + partnerName + "§c. Use §f/marry divorce §cto get divorced.");
            player.sendMessage("§c" + target.getName() + " §cis already married.");
            return true;
        }

        // Proposing to yourself skips the accept step and marries at once, passing the same player
        // as both partners. Any proposal the player had received is then dropped. This check comes
        // after the married checks, so an already married player cannot self-marry.
        if (playerUuid.equals(targetUuid)) {
            if (marriageManager.marry(player, target)) {
                clearProposalForTarget(playerUuid);
                plugin.getServer().broadcastMessage("§d" + player.getName() + " §5married themselves! ♥");
                return true;
            }

            player.sendMessage("§cAn unexpected error occurred.");
            return true;
        }

        // If the target has already proposed to this player, the player is sent to accept or deny
        // instead of creating a second, crossing proposal.
        MarriageProposal incoming = pendingByTarget.get(playerUuid);
        if (incoming != null && incoming.requesterUuid.equals(targetUuid)) {
            player.sendMessage("§e" + target.getName() + " already proposed to you. Use §f/marry accept §eor §f/marry deny§e.");
            return true;
        }

        // Sending the same proposal again changes nothing; existingTarget may be null, which
        // equals() treats as no match.
        UUID existingTarget = outgoingByRequester.get(playerUuid);
        if (targetUuid.equals(existingTarget)) {
            player.sendMessage("§eYou already sent a marriage proposal to §b" + target.getName() + "§e.");
            return true;
        }

        // Order matters. The requester's previous outgoing proposal is withdrawn first, and its
        // old target is notified. Then any proposal the new target already holds is removed
        // silently, along with its requester's outgoing entry. For example, if A had proposed to B
        // and D had proposed to C, then /marry C by A removes A to B (B is told), removes D to C,
        // and stores A to C.
        clearProposalFromRequester(playerUuid);
        clearProposalForTarget(targetUuid);

        pendingByTarget.put(targetUuid, new MarriageProposal(playerUuid, player.getName()));
        outgoingByRequester.put(playerUuid, targetUuid);

        player.sendMessage("§aYou sent a marriage proposal to §b" + target.getName() + "§a.");
        target.sendMessage("§d" + player.getName() + " wants to marry you. Use §f/marry accept §dor §f/marry deny§d.");
        return true;
    }

    /**
     * Marries the player to whoever proposed to them. Every outcome after a proposal is found
     * removes that proposal, so a failed accept never leaves it pending.
     */
    private boolean handleAccept(Player player) {
        UUID playerUuid = player.getUniqueId();

        // An already married player cannot accept, and their leftover proposal is discarded.
        if (marriageManager.isMarried(playerUuid)) {
            String partnerName = marriageManager.getPartnerName(playerUuid);
            player.sendMessage("§cYou are already married to §b" + partnerName + "§c.");
            clearProposalForTarget(playerUuid);
            return true;
        }

        MarriageProposal proposal = pendingByTarget.get(playerUuid);
        if (proposal == null) {
            player.sendMessage("§eYou do not have any pending marriage proposals.");
            return true;
        }

        // The requester is looked up by UUID; the stored name is used in messages because an
        // offline requester has no Player object.
        var requester = plugin.getServer().getPlayer(proposal.requesterUuid);
        if (requester == null || !requester.isOnline()) {
            clearProposalForTarget(playerUuid);
            player.sendMessage("§e" + proposal.requesterName + " is no longer online. The proposal was removed.");
            return true;
        }

        // The requester's state is checked again because it can change after proposing. For
        // example, A proposes to B, then A accepts C's proposal; A's outgoing entry to B is still
        // stored, so B's accept lands here.
        if (marriageManager.isMarried(requester.getUniqueId())) {
            clearProposalForTarget(playerUuid);
            player.sendMessage("§e" + proposal.requesterName + " is already married now.");
            return true;
        }

        // The requester is passed as the first partner and the accepting player as the second.
        if (marriageManager.marry(requester, player)) {
            clearProposalForTarget(playerUuid);
            plugin.getServer().broadcastMessage("§d" + requester.getName() + " §5and §d" + player.getName() + " §5got married! ♥");
            return true;
        }

        clearProposalForTarget(playerUuid);
        player.sendMessage("§cAn unexpected error occurred.");
        return true;
    }

    /**
     * Only the receiving player can deny. The proposal is cleared before any message is sent, and
     * the requester is told only if still online.
     */
    private boolean handleDeny(Player player) {
        MarriageProposal proposal = pendingByTarget.get(player.getUniqueId());

        if (proposal == null) {
            player.sendMessage("§eYou do not have any pending marriage proposals.");
            return true;
        }

        clearProposalForTarget(player.getUniqueId());
        player.sendMessage("§cYou denied the marriage proposal from §b" + proposal.requesterName + "§c.");

        var requester = plugin.getServer().getPlayer(proposal.requesterUuid);
        if (requester != null && requester.isOnline()) {
            requester.sendMessage("§c" + player.getName() + " denied your marriage proposal.");
        }

        return true;
    }

    /**
     * Partner UUID and name are read before divorce() so that the messages and broadcast below
     * describe the pairing as it stood.
     */
    private boolean handleDivorce(Player player) {
        UUID playerUuid = player.getUniqueId();

        if (!marriageManager.isMarried(playerUuid)) {
            player.sendMessage("§eYou are not married to anyone right now.");
            return true;
        }

        UUID partnerUuid = marriageManager.getPartner(playerUuid);
        String partnerName = marriageManager.getPartnerName(playerUuid);
        boolean isSelfMarriage = playerUuid.equals(partnerUuid);

        marriageManager.divorce(player);
        if (isSelfMarriage) {
            player.sendMessage("§cYou divorced yourself.");
        } else {
            player.sendMessage("§cYou divorced §b" + partnerName + "§c.");
        }

        // The partner is notified only in a real two-person marriage, and only when online;
        // self-marriages have no second person to tell.
        if (!isSelfMarriage) {
            var partner = plugin.getServer().getPlayer(partnerUuid);
            if (partner != null && partner.isOnline()) {
                partner.sendMessage("§c§b" + player.getName() + "§c divorced you.");
            }
        }

        // The server-wide announcement is sent whether or not the partner is online.
        String announcement = isSelfMarriage
                ? "§7" + player.getName() + " §7is no longer married to themselves."
                : "§7" + player.getName() + " §7and §7" + partnerName + " §7are no longer married.";
        plugin.getServer().broadcastMessage(announcement);

        return true;
    }

    /**
     * With one argument it shows usage, with "help" it lists colors, with any other single
     * argument it validates and stores a color, and with more arguments it shows usage.
     */
    private boolean handleColor(Player player, String[] args) {
        if (args.length == 1) {
            player.sendMessage("§eUsage: §f/marry color <colorName> §eor §f/marry color <#HEXCODE> §eor §f/marry color help");
            return true;
        }

        if (args.length == 2 && args[1].equalsIgnoreCase("help")) {
            return handleColorHelp(player);
        }

        if (args.length == 2) {
            String colorInput = args[1];

            // isValidColor decides what is accepted; the usage text offers both named colors and
            // #RRGGBB hex codes.
            if (!marriageManager.isValidColor(colorInput)) {
                player.sendMessage("§cInvalid color. Use §f/marry color help §cto see all options.");
                return true;
            }

            // The color is stored from the raw input, and the same input is turned into the
            // display code for the confirmation.
            marriageManager.setHeartColor(player.getUniqueId(), colorInput);

            String colorCode = marriageManager.getColorCode(colorInput);
            String symbol = marriageManager.getHeartSymbol(player.getUniqueId());
            UUID partnerUuid = marriageManager.getPartner(player.getUniqueId());
            // The wording depends on whether the stored partner is the player themselves; only a
            // separate partner who is online is notified.
            boolean isSelfMarriage = player.getUniqueId().equals(partnerUuid);

            if (isSelfMarriage) {
                player.sendMessage("§aYou set your heart color to " + colorCode + symbol + "§a.");
            } else {
                player.sendMessage("§aYou set your marriage heart color to " + colorCode + symbol + "§a.");

                var partner = plugin.getServer().getPlayer(partnerUuid);
                if (partner != null && partner.isOnline()) {
                    partner.sendMessage("§a" + player.getName() + " §achanged your marriage heart color to " + colorCode + symbol + "§a.");
                }
            }

            return true;
        }

        player.sendMessage("§eUsage: §f/marry color <colorName> §eor §f/marry color <#HEXCODE> §eor §f/marry color help");
        return true;
    }

    /**
     * Builds one line where each color name is drawn in its own color and separated by gray
     * commas, with no separator after the last. For the names red and blue the line is "§7" +
     * code(red) + "red" + "§7, " + code(blue) + "blue".
     */
    private boolean handleColorHelp(Player player) {
        player.sendMessage("§6=== Supported Colors ===");
        player.sendMessage("§7Named colors:");
        String[] colorNames = marriageManager.getSupportedColorNames();
        StringBuilder colorList = new StringBuilder("§7");
        for (int i = 0; i < colorNames.length; i++) {
            String colorName = colorNames[i];
            String colorCode = marriageManager.getColorCode(colorName);
            colorList.append(colorCode).append(colorName);
            if (i < colorNames.length - 1) {
                colorList.append("§7, ");
            }
        }
        player.sendMessage(colorList.toString());
        // A gray line with no text serves as a blank spacer between the two sections.
        player.sendMessage("§7");
        player.sendMessage("§7Hex codes: §f/marry color #RRGGBB");
        player.sendMessage("§7Example: §f/marry color #FF0000 §7(for red)");
        return true;
    }

    /**
     * Marriage is required here. toggleHeartSymbol returns the new symbol, and the stored heart
     * color is converted to a display code before the symbol is shown.
     */
    private boolean handleHeart(Player player) {
        if (!marriageManager.isMarried(player.getUniqueId())) {
            player.sendMessage("§cYou must be married to change your heart symbol.");
            return true;
        }

        String newSymbol = marriageManager.toggleHeartSymbol(player.getUniqueId());
        String colorCode = marriageManager.getColorCode(marriageManager.getHeartColor(player.getUniqueId()));
        UUID partnerUuid = marriageManager.getPartner(player.getUniqueId());
        boolean isSelfMarriage = player.getUniqueId().equals(partnerUuid);

        if (isSelfMarriage) {
            player.sendMessage("§aYour heart symbol is now: " + colorCode + newSymbol);
        } else {
            player.sendMessage("§aYour marriage heart symbol is now: " + colorCode + newSymbol);

            var partner = plugin.getServer().getPlayer(partnerUuid);
            if (partner != null && partner.isOnline()) {
                partner.sendMessage("§a" + player.getName() + " §achanged your marriage heart symbol to " + colorCode + newSymbol + "§a.");
            }
        }

        return true;
    }

    /**
     * With no name it shows the caller's own marriage. With one name an admin gets an online
     * exact-name match first, then a lookup among stored marriages so offline players can be
     * inspected. Any other argument count shows usage.
     */
    private boolean handleInfo(Player player, String[] args) {
        if (args.length == 1) {
            return sendMarriageInfo(player, player.getUniqueId(), player.getName(), false);
        }

        if (args.length == 2) {
            if (!isAdmin(player)) {
                player.sendMessage("§cOnly admins can inspect another player's marriage info.");
                return true;
            }

            var onlineTarget = plugin.getServer().getPlayerExact(args[1]);
            if (onlineTarget != null) {
                return sendMarriageInfo(player, onlineTarget.getUniqueId(), onlineTarget.getName(), true);
            }

            // An offline name is resolved only through marriage records, so an unmarried offline
            // player reports no record rather than "not married".
            UUID targetUuid = marriageManager.findMarriedPlayerByName(args[1]);
            if (targetUuid == null) {
                player.sendMessage("§eNo marriage record found for §b" + args[1] + "§e.");
                return true;
            }

            // The display name comes from resolveName on the UUID rather than from the text the
            // admin typed.
            return sendMarriageInfo(player, targetUuid, marriageManager.resolveName(targetUuid), true);
        }

        player.sendMessage("§eUsage: §f/marry info §eor §f/marry info <player>");
        return true;
    }

    /**
     * A new SimpleDateFormat is built on each call, since that class is not thread-safe. The
     * timestamp is milliseconds since the epoch and is printed as day.month.year hour:minute in
     * the server's default time zone.
     */
    private String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /**
     * Admin-only paged listing. The page is validated, then records are copied, sorted newest
     * first and sliced.
     */
    private boolean handleList(Player player, String[] args) {
        if (!isAdmin(player)) {
            player.sendMessage("§cOnly admins can view the marriage list.");
            return true;
        }

        int page = 1;
        if (args.length == 2) {
            // Non-numeric input and values outside the int range both raise NumberFormatException
            // and get the usage line.
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("§eUsage: §f/marry list [page]");
                return true;
            }

            // A page of zero or below is rejected here; a page above the last one is rejected
            // after the records are counted.
            if (page < 1) {
                player.sendMessage("§ePage numbers start at §f1§e.");
                return true;
            }
        } else if (args.length > 2) {
            player.sendMessage("§eUsage: §f/marry list [page]");
            return true;
        }

        // The records are copied into a new list because the sort below reorders it in place.
        List<MarriageManager.MarriageRecord> records = new ArrayList<>(marriageManager.getAllMarriages());
        if (records.isEmpty()) {
            player.sendMessage("§eThere are no marriages recorded right now.");
            return true;
        }

        // Newest marriages come first; records with no timestamp sort after all dated ones and
        // keep their relative order, because List.sort is stable.
        records.sort((left, right) -> {
            Long leftSince = left.since();
            Long rightSince = right.since();

            if (leftSince == null && rightSince == null) {
                return 0;
            }
            if (leftSince == null) {
                return 1;
            }
            if (rightSince == null) {
                return -1;
            }

            return Long.compare(rightSince, leftSince);
        });

        // Ceiling division. The empty case returned earlier, so totalPages is at least 1, and
        // checking page against it before computing startIndex keeps the multiplication from
        // overflowing.
        int totalPages = (records.size() + MARRIAGE_LIST_PAGE_SIZE - 1) / MARRIAGE_LIST_PAGE_SIZE;
        if (page > totalPages) {
            player.sendMessage("§ePage §f" + page + " §edoes not exist. Maximum page: §f" + totalPages + "§e.");
            return true;
        }

        // For 12 records and page 3: startIndex = 10 and endIndex = min(15, 12) = 12, so entries
        // 11 and 12 are shown.
        int startIndex = (page - 1) * MARRIAGE_LIST_PAGE_SIZE;
        int endIndex = Math.min(startIndex + MARRIAGE_LIST_PAGE_SIZE, records.size());

        player.sendMessage("§6Marriage list §7(page §f" + page + "§7/§f" + totalPages + "§7):");
        for (int i = startIndex; i < endIndex; i++) {
            MarriageManager.MarriageRecord record = records.get(i);
            String playerName = marriageManager.resolveName(record.playerUuid());
            String partnerName = marriageManager.resolveName(record.partnerUuid());
            String dateText = record.since() != null ? formatDate(record.since()) : "unknown";
            String pvpText = record.pvpEnabled() ? "§cON" : "§aOFF";

            // Numbers are i + 1, so they continue across pages instead of restarting at 1.
            player.sendMessage("§7" + (i + 1) + ". §d" + playerName + " <3 " + partnerName +
                    " §7| Since: §b" + dateText +
                    " §7| PvP: " + pvpText);
        }

        return true;
    }

    /**
     * Admin-only. With no mode it shows the current mode; with one mode it validates and stores
     * it.
     */
    private boolean handleCoupleCommands(Player player, String[] args) {
        if (!isAdmin(player)) {
            player.sendMessage("§cOnly admins can change couple command settings.");
            return true;
        }

        if (args.length == 1) {
            player.sendMessage("§6Current couple command mode: §f" + plugin.getCoupleCommandMode().configValue());
            return true;
        }

        if (args.length == 2) {
            // The check lowercases the argument, but fromConfigValue receives it as typed, so
            // input such as "EVERYONE" passes here and reaches that method unchanged.
            if (!COUPLE_COMMAND_MODES.contains(args[1].toLowerCase(Locale.ROOT))) {
                player.sendMessage("§eUsage: §f/marry couplecommands [configured_pair|married_only|everyone]");
                return true;
            }

            HugPlugin.CoupleCommandMode mode = HugPlugin.CoupleCommandMode.fromConfigValue(args[1]);
            plugin.setCoupleCommandMode(mode);
            player.sendMessage("§aCouple command mode set to §f" + mode.configValue() + "§a.");
            return true;
        }

        player.sendMessage("§eUsage: §f/marry couplecommands [configured_pair|married_only|everyone]");
        return true;
    }

    /**
     * Requires a marriage to someone other than the player. With no argument it shows the current
     * flag; "on" or "off", in any case, sets it and tells the partner if online.
     */
    private boolean handlePvP(Player player, String[] args) {
        UUID playerUuid = player.getUniqueId();

        if (!marriageManager.isMarried(playerUuid)) {
            player.sendMessage("§eYou are not married to anyone right now.");
            return true;
        }

        UUID partnerUuid = marriageManager.getPartner(playerUuid);
        boolean isSelfMarriage = playerUuid.equals(partnerUuid);
        if (isSelfMarriage) {
            player.sendMessage("§eYou do not need to toggle PvP against yourself.");
            return true;
        }

        if (args.length == 1) {
            boolean pvpEnabled = marriageManager.isPvPEnabled(playerUuid);
            String status = pvpEnabled ? "§4ON" : "§2OFF";
            player.sendMessage("§dPvP status in your marriage: §b" + status);
            return true;
        }

        if (args.length == 2) {
            String action = args[1].toLowerCase(Locale.ROOT);
            if (action.equals("on")) {
                marriageManager.setPvPEnabled(playerUuid, true);
                player.sendMessage("§cPvP is now §4enabled§c for your marriage.");

                var partner = plugin.getServer().getPlayer(partnerUuid);
                if (partner != null && partner.isOnline()) {
                    partner.sendMessage("§cPvP is now §4enabled§c for your marriage.");
                }
                return true;
            }

            if (action.equals("off")) {
                marriageManager.setPvPEnabled(playerUuid, false);
                player.sendMessage("§aPvP is now §2disabled§a for your marriage.");

                var partner = plugin.getServer().getPlayer(partnerUuid);
                if (partner != null && partner.isOnline()) {
                    partner.sendMessage("§aPvP is now §2disabled§a for your marriage.");
                }
                return true;
            }

            player.sendMessage("§eUsage: §f/marry pvp [on/off]");
            return true;
        }

        player.sendMessage("§eUsage: §f/marry pvp [on/off]");
        return true;
    }

    /**
     * Shared by the self and admin views. adminView changes the wording from "you" to the
     * subject's name, and a missing timestamp is shown as "unknown".
     */
    private boolean sendMarriageInfo(Player viewer, UUID subjectUuid, String subjectName, boolean adminView) {
        if (!marriageManager.isMarried(subjectUuid)) {
            String message = adminView
                    ? "§e" + subjectName + " is not married right now."
                    : "§eYou are not married to anyone right now.";
            viewer.sendMessage(message);
            return true;
        }

        UUID partnerUuid = marriageManager.getPartner(subjectUuid);
        String partnerName = marriageManager.resolveName(partnerUuid);
        Long timestamp = marriageManager.getMarriageTimestamp(subjectUuid);
        boolean selfMarriage = subjectUuid.equals(partnerUuid);
        boolean pvpEnabled = marriageManager.isPvPEnabled(subjectUuid);

        if (adminView) {
            viewer.sendMessage("§6Marriage info for §b" + subjectName + "§6:");
            // In the admin view a self-marriage shows the subject's own name as the partner.
            viewer.sendMessage("§7With: §d" + (selfMarriage ? subjectName : partnerName));
        } else if (selfMarriage) {
            viewer.sendMessage("§dYou are currently married to yourself.");
        } else {
            viewer.sendMessage("§dYou are married to §b" + partnerName + "§d.");
        }

        viewer.sendMessage("§7Since: §b" + (timestamp != null ? formatDate(timestamp) : "unknown"));
        viewer.sendMessage("§7PvP: " + (pvpEnabled ? "§cON" : "§aOFF"));
        return true;
    }

    /**
     * Admin rights here mean operator status only; no permission nodes are consulted.
     */
    private boolean isAdmin(Player player) {
        return player.isOp();
    }

    /**
     * Removes the proposal held by this target, together with its requester's outgoing entry,
     * without messaging anyone. Nothing happens if the target has no proposal.
     */
    private void clearProposalForTarget(UUID targetUuid) {
        MarriageProposal removed = pendingByTarget.remove(targetUuid);
        if (removed != null) {
            outgoingByRequester.remove(removed.requesterUuid);
        }
    }

    /**
     * Withdraws the requester's outgoing proposal from both maps. If the matching incoming entry
     * is found, its target is told the proposal was cancelled, provided they are online.
     */
    private void clearProposalFromRequester(UUID requesterUuid) {
        UUID targetUuid = outgoingByRequester.remove(requesterUuid);
        if (targetUuid == null) {
            return;
        }

        MarriageProposal removed = pendingByTarget.remove(targetUuid);
        if (removed == null) {
            return;
        }

        var target = plugin.getServer().getPlayer(targetUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage("§7A pending marriage proposal sent to you was cancelled.");
        }
    }

    /**
     * Case-insensitive prefix match that keeps each suggestion's original casing; an empty input
     * matches every suggestion.
     */
    private List<String> filterSuggestions(List<String> suggestions, String input) {
        String normalized = input.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();

        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(normalized)) {
                matches.add(suggestion);
            }
        }

        return matches;
    }

    /**
     * Both names from each stored marriage plus all online players. Duplicates are kept, for
     * example a self-marriage adds the same name twice.
     */
    private List<String> getMarriageParticipantSuggestions() {
        List<String> suggestions = new ArrayList<>();

        for (MarriageManager.MarriageRecord record : marriageManager.getAllMarriages()) {
            suggestions.add(marriageManager.resolveName(record.playerUuid()));
            suggestions.add(marriageManager.resolveName(record.partnerUuid()));
        }

        for (Player online : Bukkit.getOnlinePlayers()) {
            suggestions.add(online.getName());
        }

        return suggestions;
    }

    /**
     * The requester's name is captured when the proposal is made, so messages can still name the
     * requester after they go offline.
     */
    private record MarriageProposal(UUID requesterUuid, String requesterName) {
    }

}

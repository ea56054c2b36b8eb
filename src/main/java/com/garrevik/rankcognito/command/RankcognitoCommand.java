/*
 * Executes every configured rank-hide command name. It parses a subcommand or a bare player name,
 * checks permissions, and hands the actual state change to the hide service. A subcommand runs
 * only when enabled in the config; anything else takes the default path. There, a player with no
 * arguments toggles themselves, and a player with arguments toggles the player named by the first
 * one. Non-player senders can only use reload and help; every other path sends them the
 * player-only message. Every branch returns true, so Bukkit never prints the command's usage text.
 */
package com.garrevik.rankcognito.command;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.service.RankHideService;
import com.garrevik.rankcognito.storage.PlayerStateStore;
import com.garrevik.rankcognito.util.Components;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RankcognitoCommand implements CommandExecutor {
    private final Rankcognito plugin;
    private final PluginConfig config;
    private final RankHideService hideService;
    private final MaskApplier maskApplier;
    private final PlayerStateStore store;

    public RankcognitoCommand(Rankcognito plugin, PluginConfig config, RankHideService hideService,
                              MaskApplier maskApplier, PlayerStateStore store) {
        this.plugin = plugin;
        this.config = config;
        this.hideService = hideService;
        this.maskApplier = maskApplier;
        this.store = store;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is matched, case-insensitively. A disabled subcommand is not
        // rejected: its word falls through to the default path and is looked up as a player name.
        // For example, with hide disabled, /hiderank hide searches for a player called hide.
        if (args.length >= 1) {
            String sub = args[0].toLowerCase();
            if (sub.equals("reload") && config.subcommandReload()) { this.handleReload(sender); return true; }
            if (sub.equals("help") && config.subcommandHelp()) { this.handleHelp(sender); return true; }
            if (sub.equals("status") && config.subcommandStatus()) { this.handleStatus(sender, args); return true; }
            if (sub.equals("hide") && config.subcommandHide()) { this.handleHide(sender, args); return true; }
            if (sub.equals("show") && config.subcommandShow()) { this.handleShow(sender, args); return true; }
            if (sub.equals("toggle") && config.subcommandToggle()) { this.handleToggle(sender, args); return true; }
        }
        // Default path: no arguments toggles the sender, otherwise args[0] names the target and
        // any further arguments are ignored. With toggle disabled, a bare command shows help even
        // when the help subcommand is itself disabled, because handleHelp is called directly.
        if (sender instanceof Player actor) {
            if (args.length == 0) {
                if (!this.config.subcommandToggle()) { this.handleHelp(sender); return true; }
                if (!actor.hasPermission("rankcognito.use")) { actor.sendMessage(this.config.messageNoPermission()); return true; }
                this.hideService.toggle(actor, actor); return true;
            }
            // Any named target, even the sender's own name, needs the others permission on this
            // path.
            if (!actor.hasPermission("rankcognito.admin.others")) { actor.sendMessage(this.config.messageNoPermission()); return true; }
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) { actor.sendMessage(this.config.messagePlayerNotFound()); return true; }
            this.hideService.toggle(actor, target); return true;
        }
        sender.sendMessage(this.config.messagePlayerOnly());
        return true;
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("rankcognito.admin.reload")) { sender.sendMessage(this.config.messageNoPermission()); return; }
        this.config.reload();
        // HiddenState carries an already-resolved prefix and suffix, so each state is rebuilt with
        // the same player and enabledAt but masks resolved from the freshly loaded config. Keeping
        // enabledAt means an ego-check prefix chosen from it stays the same while the prefix list
        // is unchanged. The team is then re-ensured and all hidden players refreshed so the new
        // masks show.
        this.plugin.registry().all().forEach(state -> this.plugin.registry().put(new HiddenState(state.playerId(), state.enabledAt(), this.config.resolveMaskPrefix(state.enabledAt()), this.config.resolveMaskSuffix(state.enabledAt()))));
        this.maskApplier.scoreboardTeamMask().ensureTeam();
        this.maskApplier.refreshAllHidden();
        sender.sendMessage(this.config.messageReloaded());
    }

    private void handleHelp(CommandSender sender) {
        // With no help lines configured, one built-in line is sent instead.
        if (this.config.messageHelp().isEmpty()) { sender.sendMessage(Components.parse("<gray>/hiderank — toggle rank visibility")); return; }
        for (Component line : this.config.messageHelp()) { sender.sendMessage(line); }
    }

    private void handleStatus(CommandSender sender, String[] args) {
        // Status skips canAffect, so any player may query themselves without a permission check.
        // Naming someone else still needs the others permission through resolveTarget.
        Player actor = this.requireActor(sender);
        if (actor == null) { return; }
        Player target = this.resolveTarget(sender, args, 1);
        if (target == null) { return; }
        this.hideService.sendStatus(actor, target);
    }

    private void handleHide(CommandSender sender, String[] args) {
        Player actor = this.requireActor(sender);
        if (actor == null) { return; }
        Player target = this.resolveTarget(sender, args, 1);
        if (target == null || !this.canAffect(actor, target)) { return; }
        this.hideService.hide(actor, target);
    }

    private void handleShow(CommandSender sender, String[] args) {
        Player actor = this.requireActor(sender);
        if (actor == null) { return; }
        Player target = this.resolveTarget(sender, args, 1);
        if (target == null || !this.canAffect(actor, target)) { return; }
        this.hideService.show(actor, target);
    }

    private void handleToggle(CommandSender sender, String[] args) {
        Player actor = this.requireActor(sender);
        if (actor == null) { return; }
        Player target = this.resolveTarget(sender, args, 1);
        if (target == null || !this.canAffect(actor, target)) { return; }
        this.hideService.toggle(actor, target);
    }

    @Nullable
    private Player requireActor(CommandSender sender) {
        if (sender instanceof Player player) { return player; }
        sender.sendMessage(this.config.messagePlayerOnly());
        return null;
    }

    @Nullable
    private Player resolveTarget(CommandSender sender, String[] args, int index) {
        if (sender instanceof Player actor) {
            if (args.length <= index) { return actor; }
            if (!actor.hasPermission("rankcognito.admin.others")) { actor.sendMessage(this.config.messageNoPermission()); return null; }
            Player target = Bukkit.getPlayer(args[index]);
            if (target == null) { actor.sendMessage(this.config.messagePlayerNotFound()); return null; }
            return target;
        }
        sender.sendMessage(this.config.messagePlayerOnly());
        return null;
    }

    /**
     * Acting on oneself needs rankcognito.use, and acting on anyone else needs
     * rankcognito.admin.others. Identity is compared by UUID, so a player who typed their own name
     * counts as self here, although resolveTarget has already demanded the others permission for
     * that.
     */
    private boolean canAffect(Player actor, Player target) {
        if (actor.getUniqueId().equals(target.getUniqueId())) {
            if (!actor.hasPermission("rankcognito.use")) { actor.sendMessage(this.config.messageNoPermission()); return false; }
            return true;
        }
        if (!actor.hasPermission("rankcognito.admin.others")) { actor.sendMessage(this.config.messageNoPermission()); return false; }
        return true;
    }
}

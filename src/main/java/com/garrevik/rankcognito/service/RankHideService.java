/*
 * Switches players between hidden and visible and tells those involved. toggle, hide and show
 * check the registry, then call enable or disable and sendToggleFeedback. enable and disable
 * change the registry first, schedule the mask change on the target's scheduler, and ask the store
 * to save asynchronously. The UUID overloads also work for players Bukkit cannot find, changing
 * only the registry and store in that case.
 */
package com.garrevik.rankcognito.service;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.config.PluginConfig;
import com.garrevik.rankcognito.mask.MaskApplier;
import com.garrevik.rankcognito.model.HiddenState;
import com.garrevik.rankcognito.state.HiddenStateRegistry;
import com.garrevik.rankcognito.storage.PlayerStateStore;
import com.garrevik.rankcognito.util.Components;
import com.garrevik.rankcognito.util.FoliaTasks;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class RankHideService {

    private final Rankcognito plugin;
    private final PluginConfig config;
    private final HiddenStateRegistry registry;
    private final MaskApplier maskApplier;
    private final PlayerStateStore store;

    public RankHideService(Rankcognito plugin, PluginConfig config, HiddenStateRegistry registry, MaskApplier maskApplier, PlayerStateStore store) {
        this.plugin = plugin;
        this.config = config;
        this.registry = registry;
        this.maskApplier = maskApplier;
        this.store = store;
    }

    /**
     * Returns the new state: true when the target is hidden afterwards.
     */
    public boolean toggle(Player actor, Player target) {
        boolean nowHidden;
        if (registry.isHidden(target.getUniqueId())) {
            disable(target);
            nowHidden = false;
        } else {
            enable(target);
            nowHidden = true;
        }
        sendToggleFeedback(actor, target, nowHidden);
        return nowHidden;
    }

    public boolean hide(Player actor, Player target) {
        if (registry.isHidden(target.getUniqueId())) {
            // Already hidden: nothing changes and false is returned; only an actor acting on
            // themself is told.
            if (actor.getUniqueId().equals(target.getUniqueId())) {
                Components.send(actor, config.messageAlreadyHidden());
            }
            return false;
        }
        enable(target);
        sendToggleFeedback(actor, target, true);
        return true;
    }

    public boolean show(Player actor, Player target) {
        if (!registry.isHidden(target.getUniqueId())) {
            if (actor.getUniqueId().equals(target.getUniqueId())) {
                Components.send(actor, config.messageAlreadyVisible());
            }
            return false;
        }
        disable(target);
        sendToggleFeedback(actor, target, false);
        return true;
    }

    public void sendStatus(Player actor, Player target) {
        boolean hidden = registry.isHidden(target.getUniqueId());
        if (actor.getUniqueId().equals(target.getUniqueId())) {
            Components.send(actor, hidden ? config.messageStatusHidden() : config.messageStatusVisible());
            return;
        }
        // For another target the status line gets the name appended, e.g. " (Alex)".
        Component line = hidden ? config.messageStatusHidden() : config.messageStatusVisible();
        Components.send(actor, line.append(Component.text(" (" + target.getName() + ")")));
    }

    public void enable(Player target) {
        HiddenState state = maskApplier.createHiddenState(target.getUniqueId());
        // The entry must be in the registry before the task runs, because MaskApplier.apply
        // returns early without a state.
        registry.put(state);
        FoliaTasks.runForPlayer(plugin, target, () -> maskApplier.apply(target));
        store.saveAsync();
    }

    public void enable(UUID targetId) {
        Player target = Bukkit.getPlayer(targetId);
        if (target != null) {
            enable(target);
            return;
        }
        // No online player: the state is stored with prefix and suffix resolved now, but no mask
        // is scheduled here.
        registry.put(maskApplier.createHiddenState(targetId));
        store.saveAsync();
    }

    public void disable(Player target) {
        // The registry entry goes at once; the visible clear runs later on the player's scheduler.
        registry.remove(target.getUniqueId());
        FoliaTasks.runForPlayer(plugin, target, () -> maskApplier.clear(target));
        store.saveAsync();
    }

    public void disable(UUID targetId) {
        // Removed whether or not the player is online; the clear is scheduled only when Bukkit
        // returns a Player.
        registry.remove(targetId);
        Player target = Bukkit.getPlayer(targetId);
        if (target != null) {
            FoliaTasks.runForPlayer(plugin, target, () -> maskApplier.clear(target));
        }
        store.saveAsync();
    }

    /**
     * Acting on yourself gives the enabled or disabled message plus sound and action bar. Acting
     * on another sends the actor a template read straight from messages.toggled-other-enabled or
     * -disabled, default "", with <player> replaced by the target's name before parsing. The
     * target gets the message only when broadcastOnToggle is set, but always the sound and action
     * bar.
     */
    private void sendToggleFeedback(Player actor, Player target, boolean enabled) {
        if (actor.getUniqueId().equals(target.getUniqueId())) {
            Components.send(actor, enabled ? config.messageEnabled() : config.messageDisabled());
            playFeedback(actor, enabled);
            return;
        }
        String template = enabled
                ? plugin.getConfig().getString("messages.toggled-other-enabled", "")
                : plugin.getConfig().getString("messages.toggled-other-disabled", "");
        Components.send(actor, Components.parse(template.replace("<player>", target.getName())));
        if (config.broadcastOnToggle()) {
            Components.send(target, enabled ? config.messageEnabled() : config.messageDisabled());
        }
        playFeedback(target, enabled);
    }

    /**
     * Sound and action bar are gated separately; a null sound is skipped, and so is a null bar or
     * one whose plain text is empty, so a blank config line sends no empty bar.
     */
    private void playFeedback(Player player, boolean hidden) {
        if (config.soundEnabled()) {
            Sound sound = hidden ? config.soundHide() : config.soundShow();
            if (sound != null) {
                player.playSound(player.getLocation(), sound, config.soundVolume(), config.soundPitch());
            }
        }
        if (config.actionBarEnabled()) {
            Component bar = hidden ? config.actionBarHide() : config.actionBarShow();
            if (bar != null && !Components.plain(bar).isEmpty()) {
                player.sendActionBar(bar);
            }
        }
    }
}

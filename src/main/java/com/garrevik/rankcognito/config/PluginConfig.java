/*
 * Reads config.yml into typed fields and answers every setting the rest of the plugin asks for.
 * reload writes the bundled default file if none exists, re-reads it and recomputes every field,
 * using built-in defaults for absent keys. Message strings are parsed into components there once,
 * not on each use. The resolveMask methods derive a hidden player's prefix and suffix either from
 * the configured mask or, in ego-check mode, from a satirical prefix picked deterministically from
 * the time hiding began. Fields change only when reload runs, and callers see them only through
 * the accessors.
 */
package com.garrevik.rankcognito.config;

import com.garrevik.rankcognito.Rankcognito;
import com.garrevik.rankcognito.util.Components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class PluginConfig {
    /**
     * Fixed rather than read from config, so the team name stays the same across reloads.
     */
    private static final String TEAM_NAME = "rc_hidden";

    private final Rankcognito plugin;
    /**
     * This and every field below stay unset until reload first runs.
     */
    private FileConfiguration config;

    /**
     * The parsed and raw forms of the mask are kept side by side: components for direct rendering,
     * raw strings for callers that need the unparsed text.
     */
    private Component maskedPrefix;
    private Component maskedSuffix;
    private String maskedPrefixRaw;
    private String maskedSuffixRaw;
    private String defaultGroupName;
    private String displayNameInTab;

    private boolean spectatorRefreshEnabled;
    private long refreshDelayTicks;
    private long joinRefreshDelayTicks;

    /**
     * When true, the satirical list supplies the prefix and the suffix becomes empty; see
     * resolveMaskPrefix and resolveMaskSuffix.
     */
    private boolean egoCheckMode;
    private List<String> satiricalPrefixes;

    private boolean tabEnabled;
    private boolean tabPauseTeamHandling;
    private boolean papiEnabled;
    private boolean luckPermsEnabled;
    private boolean metricsEnabled;
    private String hiddenPlayersFile;

    private String commandPrimary;
    private List<String> commandAliases;
    private String commandDescription;
    private boolean subcommandHide;
    private boolean subcommandShow;
    private boolean subcommandToggle;
    private boolean subcommandStatus;
    private boolean subcommandReload;
    private boolean subcommandHelp;

    private boolean soundEnabled;
    private Sound soundHide;
    private Sound soundShow;
    private float soundVolume;
    private float soundPitch;
    private boolean actionBarEnabled;
    private Component actionBarHide;
    private Component actionBarShow;
    private boolean broadcastOnToggle;

    private Component messageEnabled;
    private Component messageDisabled;
    private Component messageAlreadyHidden;
    private Component messageAlreadyVisible;
    private Component messageStatusHidden;
    private Component messageStatusVisible;
    private Component messageReloaded;
    private Component messageNoPermission;
    private Component messagePlayerOnly;
    private Component messageToggledOtherEnabled;
    private Component messageToggledOtherDisabled;
    private Component messagePlayerNotFound;
    private List<Component> messageHelp;
    private String chatFormatHidden;

    public PluginConfig(Rankcognito plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // saveDefaultConfig writes the bundled file only when none exists, so edits on disk
        // survive. reloadConfig re-reads the file so getConfig returns fresh values instead of the
        // cached ones.
        this.plugin.saveDefaultConfig();
        this.plugin.reloadConfig();
        this.config = this.plugin.getConfig();
        // Must follow the assignment of this.config above, since it reads from it.
        this.loadMaskedIdentity();

        this.spectatorRefreshEnabled = this.config.getBoolean("fixes.spectator-gamemode-refresh", true);
        // Delays are in server ticks, 2 by default, which is a tenth of a second at the normal 20
        // ticks per second.
        this.refreshDelayTicks = this.config.getLong("fixes.refresh-delay-ticks", 2L);
        this.joinRefreshDelayTicks = this.config.getLong("fixes.join-refresh-delay-ticks", 2L);

        this.egoCheckMode = this.config.getBoolean("satire.ego-check-mode", false);
        this.satiricalPrefixes = new ArrayList<>(this.config.getStringList("satire.satirical-prefixes"));
        // resolveMaskPrefix calls nextInt with the list size, and nextInt(0) throws, so one
        // default entry is added whenever the configured list is empty or absent.
        if (this.satiricalPrefixes.isEmpty()) {
            this.satiricalPrefixes.add("<gray>[Noob]</gray> ");
        }

        this.tabEnabled = this.config.getBoolean("integrations.tab.enabled", true);
        this.tabPauseTeamHandling = this.config.getBoolean("integrations.tab.pause-team-handling", true);
        this.papiEnabled = this.config.getBoolean("integrations.placeholderapi.enabled", true);
        this.luckPermsEnabled = this.config.getBoolean("integrations.luckperms.enabled", true);
        this.metricsEnabled = this.config.getBoolean("metrics.enabled", true);
        this.hiddenPlayersFile = this.config.getString("storage.hidden-players-file", "hidden-players.yml");

        this.commandPrimary = this.config.getString("commands.primary", "hiderank");
        // Aliases may repeat the primary name; allCommandNames drops those repeats, ignoring case.
        this.commandAliases = new ArrayList<>(this.config.getStringList("commands.aliases"));
        this.commandDescription = this.config.getString("commands.description",
                "Hide or show your rank");
        // A missing subcommands section enables every subcommand. Inside the section each absent
        // key defaults to true, so only an explicit false disables one.
        ConfigurationSection sub = this.config.getConfigurationSection("commands.subcommands");
        this.subcommandHide = sub == null || sub.getBoolean("hide", true);
        this.subcommandShow = sub == null || sub.getBoolean("show", true);
        this.subcommandToggle = sub == null || sub.getBoolean("toggle", true);
        this.subcommandStatus = sub == null || sub.getBoolean("status", true);
        this.subcommandReload = sub == null || sub.getBoolean("reload", true);
        this.subcommandHelp = sub == null || sub.getBoolean("help", true);

        this.soundEnabled = this.config.getBoolean("feedback.sound.enabled", true);
        // Names are upper-cased and looked up with Sound.valueOf; see parseSound for what happens
        // with a bad name.
        this.soundHide = parseSound(this.config.getString("feedback.sound.hide", "ENTITY_EXPERIENCE_ORB_PICKUP"));
        this.soundShow = parseSound(this.config.getString("feedback.sound.show", "BLOCK_NOTE_BLOCK_PLING"));
        // Read as doubles but stored as floats, the type the Bukkit playSound methods take for
        // volume and pitch.
        this.soundVolume = (float) this.config.getDouble("feedback.sound.volume", 0.6);
        this.soundPitch = (float) this.config.getDouble("feedback.sound.pitch", 1.2);
        this.actionBarEnabled = this.config.getBoolean("feedback.action-bar.enabled", true);
        this.actionBarHide = Components.parse(this.config.getString("feedback.action-bar.hide", ""));
        this.actionBarShow = Components.parse(this.config.getString("feedback.action-bar.show", ""));
        this.broadcastOnToggle = this.config.getBoolean("feedback.broadcast-on-toggle", false);

        this.messageEnabled = Components.parse(this.config.getString("messages.enabled", "<green>Rank hidden."));
        this.messageDisabled = Components.parse(this.config.getString("messages.disabled", "<gray>Rank visible again."));
        this.messageAlreadyHidden = Components.parse(this.config.getString("messages.already-hidden", "<gray>Already hidden."));
        this.messageAlreadyVisible = Components.parse(this.config.getString("messages.already-visible", "<gray>Already visible."));
        this.messageStatusHidden = Components.parse(this.config.getString("messages.status-hidden", "<green>Hidden"));
        this.messageStatusVisible = Components.parse(this.config.getString("messages.status-visible", "<yellow>Visible"));
        this.messageReloaded = Components.parse(this.config.getString("messages.reloaded", "<green>Reloaded."));
        this.messageNoPermission = Components.parse(this.config.getString("messages.no-permission", "<red>No permission."));
        this.messagePlayerOnly = Components.parse(this.config.getString("messages.player-only", "<red>Players only."));
        this.messageToggledOtherEnabled = Components.parse(this.config.getString("messages.toggled-other-enabled", "<green>Hidden."));
        this.messageToggledOtherDisabled = Components.parse(this.config.getString("messages.toggled-other-disabled", "<gray>Visible."));
        this.messagePlayerNotFound = Components.parse(this.config.getString("messages.player-not-found", "<red>Not found."));
        // A fresh list on each reload. It stays empty when messages.help is absent, which the help
        // command answers with its single built-in line.
        this.messageHelp = new ArrayList<>();
        for (String line : this.config.getStringList("messages.help")) {
            this.messageHelp.add(Components.parse(line));
        }
        // Kept as a raw template: placeholders such as <prefix>, <player> and <message> are left
        // for the chat formatting code to fill.
        this.chatFormatHidden = this.config.getString("messages.chat-format-hidden",
                "<prefix><white><player></white><suffix><gray>: </gray><message>");
    }

    /**
     * A named preset overrides the custom prefix and suffix only when the key is not custom in any
     * case, a mask-presets section exists, and that section contains the key. Otherwise the
     * masked-identity prefix and suffix are used. For example, preset vip with a
     * mask-presets.vip.prefix takes that prefix and a suffix defaulting to empty. Preset vip with
     * no such entry falls back to masked-identity.prefix, which defaults to <gray>.
     */
    private void loadMaskedIdentity() {
        this.defaultGroupName = this.config.getString("settings.masked-identity.default-group-name", "Player");
        this.displayNameInTab = this.config.getString("settings.masked-identity.display-name-in-tab", "");
        String presetKey = this.config.getString("settings.masked-identity.preset", "custom");
        ConfigurationSection presets = this.config.getConfigurationSection("settings.mask-presets");
        if (!"custom".equalsIgnoreCase(presetKey) && presets != null && presets.contains(presetKey)) {
            this.maskedPrefixRaw = presets.getString(presetKey + ".prefix", "<gray>");
            this.maskedSuffixRaw = presets.getString(presetKey + ".suffix", "");
        } else {
            this.maskedPrefixRaw = this.config.getString("settings.masked-identity.prefix", "<gray>");
            this.maskedSuffixRaw = this.config.getString("settings.masked-identity.suffix", "");
        }
        this.maskedPrefix = Components.parse(this.maskedPrefixRaw);
        this.maskedSuffix = Components.parse(this.maskedSuffixRaw);
    }

    /**
     * Returns null for a null, empty or unrecognised name instead of throwing, so a misspelt sound
     * leaves that field null rather than failing the reload.
     */
    private static Sound parseSound(String name) {
        if (name == null || name.isEmpty()) { return null; }
        try { return Sound.valueOf(name.toUpperCase()); } catch (IllegalArgumentException ignored) { return null; }
    }

    public String teamName() { return TEAM_NAME; }
    public Component maskedPrefix() { return this.maskedPrefix; }
    public Component maskedSuffix() { return this.maskedSuffix; }
    public String maskedPrefixRaw() { return this.maskedPrefixRaw; }
    public String maskedSuffixRaw() { return this.maskedSuffixRaw; }
    public String defaultGroupName() { return this.defaultGroupName; }
    public String displayNameInTab() { return this.displayNameInTab; }
    public boolean spectatorRefreshEnabled() { return this.spectatorRefreshEnabled; }
    public long refreshDelayTicks() { return this.refreshDelayTicks; }
    public long joinRefreshDelayTicks() { return this.joinRefreshDelayTicks; }
    public boolean egoCheckMode() { return this.egoCheckMode; }
    public boolean tabEnabled() { return this.tabEnabled; }
    public boolean tabPauseTeamHandling() { return this.tabPauseTeamHandling; }
    public boolean papiEnabled() { return this.papiEnabled; }
    public boolean luckPermsEnabled() { return this.luckPermsEnabled; }
    public boolean metricsEnabled() { return this.metricsEnabled; }
    public String hiddenPlayersFile() { return this.hiddenPlayersFile; }
    public String commandPrimary() { return this.commandPrimary; }
    /**
     * A read-only view over the current list. reload assigns a new list, so a view taken earlier
     * keeps showing the old aliases.
     */
    public List<String> commandAliases() { return Collections.unmodifiableList(this.commandAliases); }
    public String commandDescription() { return this.commandDescription; }
    public boolean subcommandHide() { return this.subcommandHide; }
    public boolean subcommandShow() { return this.subcommandShow; }
    public boolean subcommandToggle() { return this.subcommandToggle; }
    public boolean subcommandStatus() { return this.subcommandStatus; }
    public boolean subcommandReload() { return this.subcommandReload; }
    public boolean subcommandHelp() { return this.subcommandHelp; }
    public boolean soundEnabled() { return this.soundEnabled; }
    public Sound soundHide() { return this.soundHide; }
    public Sound soundShow() { return this.soundShow; }
    public float soundVolume() { return this.soundVolume; }
    public float soundPitch() { return this.soundPitch; }
    public boolean actionBarEnabled() { return this.actionBarEnabled; }
    public Component actionBarHide() { return this.actionBarHide; }
    public Component actionBarShow() { return this.actionBarShow; }
    public boolean broadcastOnToggle() { return this.broadcastOnToggle; }
    public Component messageEnabled() { return this.messageEnabled; }
    public Component messageDisabled() { return this.messageDisabled; }
    public Component messageAlreadyHidden() { return this.messageAlreadyHidden; }
    public Component messageAlreadyVisible() { return this.messageAlreadyVisible; }
    public Component messageStatusHidden() { return this.messageStatusHidden; }
    public Component messageStatusVisible() { return this.messageStatusVisible; }
    public Component messageReloaded() { return this.messageReloaded; }
    public Component messageNoPermission() { return this.messageNoPermission; }
    public Component messagePlayerOnly() { return this.messagePlayerOnly; }
    public Component messageToggledOtherEnabled() { return this.messageToggledOtherEnabled; }
    public Component messageToggledOtherDisabled() { return this.messageToggledOtherDisabled; }
    public Component messagePlayerNotFound() { return this.messagePlayerNotFound; }
    public List<Component> messageHelp() { return this.messageHelp; }
    public String chatFormatHidden() { return this.chatFormatHidden; }

    /**
     * Outside ego-check mode this returns the configured masked prefix, whatever enabledAt is. In
     * ego-check mode it seeds a new Random with enabledAt and takes the first nextInt over the
     * list size. The same enabledAt and the same list therefore pick the same entry on every call,
     * across reloads and restarts. For example, with three satirical prefixes, a given enabledAt
     * maps to one of indices 0, 1 or 2 and keeps it while the list is unchanged.
     */
    public Component resolveMaskPrefix(long enabledAt) {
        if (!this.egoCheckMode) { return this.maskedPrefix; }
        String picked = this.satiricalPrefixes.get(new Random(enabledAt).nextInt(this.satiricalPrefixes.size()));
        return Components.parse(picked);
    }

    /**
     * Ego-check mode drops the suffix entirely. enabledAt never affects the result.
     */
    public Component resolveMaskSuffix(long enabledAt) {
        if (this.egoCheckMode) { return Component.empty(); }
        return this.maskedSuffix;
    }

    /**
     * Raw counterpart of resolveMaskPrefix: it uses the same seed and index rule, so for a given
     * enabledAt it returns the unparsed text of the same entry.
     */
    public String resolveMaskPrefixRaw(long enabledAt) {
        if (!this.egoCheckMode) { return this.maskedPrefixRaw; }
        return this.satiricalPrefixes.get(new Random(enabledAt).nextInt(this.satiricalPrefixes.size()));
    }

    /**
     * Raw counterpart of resolveMaskSuffix: an empty string in ego-check mode, otherwise the
     * configured raw suffix.
     */
    public String resolveMaskSuffixRaw(long enabledAt) {
        return this.egoCheckMode ? "" : this.maskedSuffixRaw;
    }

    /**
     * Builds a new list on each call, with the primary name first and then the aliases in config
     * order. Any alias equal to the primary, ignoring case, is skipped, but duplicates among the
     * aliases themselves are kept. For example, primary hiderank with aliases [HIDERANK, hr, hr]
     * gives [hiderank, hr, hr].
     */
    public List<String> allCommandNames() {
        List<String> names = new ArrayList<>();
        names.add(this.commandPrimary);
        for (String alias : this.commandAliases) {
            if (!alias.equalsIgnoreCase(this.commandPrimary)) {
                names.add(alias);
            }
        }
        return names;
    }
}

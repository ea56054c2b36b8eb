// Stand-in for TAB's API: TAB has (re)loaded its configuration.
package me.neznamy.tab.api.event.plugin;

public final class TabLoadEvent {
}

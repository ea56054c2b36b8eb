// Stand-in for the Paper API: a plugin's declared metadata.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}

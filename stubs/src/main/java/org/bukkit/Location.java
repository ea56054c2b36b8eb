// Stand-in for the Paper API: a place in a world; the stand-in has no worlds, so it holds nothing.
package org.bukkit;

public final class Location {
}

// Stand-in for the Paper API: a named command.
package org.bukkit.command;

public class Command {
    private final String name;
    private String description = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setDescription(String description) { this.description = description; }
}

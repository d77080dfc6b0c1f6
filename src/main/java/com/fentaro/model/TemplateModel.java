package com.fentaro.model;

/**
 * One face-style template: its title as shown, and the command that names its drawable
 * ("tp_" + command) and is sent to the server.
 */
public class TemplateModel {
    private final String title;
    private final String command;

    public TemplateModel(String title, String command) {
        this.title = title;
        this.command = command;
    }

    public String getTitle() {
        return title;
    }

    public String getCommand() {
        return command;
    }
}

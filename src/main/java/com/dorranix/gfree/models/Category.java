/*
 * Immutable home-screen category entry built entirely by its constructors; getId fulfils
 * Identifiable.
 */
package com.dorranix.gfree.models;

/**
 * A home-screen category; a link opens a web page instead of a native screen.
 */
public class Category implements Identifiable {

    private String id;
    private String name;
    private int icon;
    private String link;

    public Category(String id, String name, int icon) {
        // The three-argument form leaves link null, so the category opens a native screen.
        this(id, name, icon, null);
    }

    public Category(String id, String name, int icon, String link) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}

/*
 * Pairs an id with display text. The text is a CharSequence, so styled text such as a Spanned can
 * be kept.
 */
package com.dorranix.gfree.models;

public class Suggestion implements Identifiable {

    private String id;
    private CharSequence suggestion;

    public Suggestion(String id, CharSequence suggestion) {
        this.id = id;
        this.suggestion = suggestion;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public CharSequence getSuggestion() {
        return this.suggestion;
    }
}

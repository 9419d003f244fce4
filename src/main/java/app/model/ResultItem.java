package app.model;

/**
 * One row of the dictionary list: a text and the language it is in.
 */
public class ResultItem {
    /**
     * lang is the code that WordAdapter passes to speech synthesis.
     */
    private final String text;
    private final String lang;

    public ResultItem(String text, String lang) {
        this.text = text;
        this.lang = lang;
    }

    public String getText() {
        return text;
    }

    public String getLang() {
        return lang;
    }
}

package app.model;

/**
 * A text with a second field: the language mode for an input word, empty for an output word.
 */
public class TranslationWord {
    private final String text;
    /**
     * For input words this is the mode as a decimal string, read back with Integer.parseInt.
     */
    private final String extra;

    public TranslationWord(String text, String extra) {
        this.text = text;
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }
}

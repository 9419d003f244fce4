package app.model;

/**
 * One translation: the input word and the output word.
 */
public class TranslationEntry {
    /**
     * The store keys its rows by the input's text and extra together.
     */
    private final TranslationWord input;
    private final TranslationWord output;

    public TranslationEntry(TranslationWord input, TranslationWord output) {
        this.input = input;
        this.output = output;
    }

    public TranslationWord getInput() {
        return input;
    }

    public TranslationWord getOutput() {
        return output;
    }
}

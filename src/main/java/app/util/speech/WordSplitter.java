package app.util.speech;

import java.util.ArrayList;

public class WordSplitter {
    /**
     * Splits the text into pieces of at most max characters, in order. A piece ends at the last
     * sentence end that fits, else at the last space; a word longer than max is cut.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        // The text must not be null. Leading and trailing spaces never count toward a piece.
        String rest = text.trim();
        while (rest.length() > max) {
            int cut = 0;
            // Searches back from the max-th character. cut is the index just after the mark: with
            // max 10, "Ja. Nee en zo" gives cut 3, then the pieces "Ja." and "Nee en zo".
            for (int i = max; i > 0 && cut == 0; i--) {
                char c = rest.charAt(i - 1);
                if (c == '.' || c == '!' || c == '?')
                    cut = i;
            }
            if (cut == 0)
                cut = rest.lastIndexOf(' ', max);
            // With no space past index 0 the word is cut hard at max. max must be at least 1 for
            // rest to shrink on each pass.
            if (cut <= 0)
                cut = max;
            pieces.add(rest.substring(0, cut).trim());
            rest = rest.substring(cut).trim();
        }
        if (!rest.isEmpty())
            pieces.add(rest);
        return pieces;
    }
}

package app.util.speech;

import java.net.URLEncoder;

public class SpeechSynthesizer {
    /** The spoken text as audio from the speech service; no bytes on failure. */
    public static byte[] synthesize(String lang, String text) {
        try {
            // The language code goes in as given. The text is URL-encoded, so "goede morgen"
            // becomes goede+morgen.
            return TranslationService.get("translate_tts?ie=UTF-8&client=tw-ob&tl=" + lang
                    + "&q=" + URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}

package base.suvorov.com.translator.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.suvorov.nl_en.R;

import org.junit.Test;

/**
 * The start example (not part of the normal test run): shares -Dtext with the main screen, as
 * another app would, against the stand-in server, and prints what the screen shows.
 */
public class TranslateExample extends AppTestBase {
    @Test
    public void translate() throws Exception {
        // -Dtext picks the sentence; without it a fixed Dutch one is used.
        MainActivity activity = main(send(System.getProperty("text", "ik heb een huis")));
        waitForTranslation(activity);
        System.out.println("Output:\n" + MainActivityTest.text(activity, R.id.etOutput));
        RecyclerView words = activity.findViewById(R.id.rvOutputWords);
        // Without the dictionary list only the output is printed.
        if (words.getVisibility() != View.VISIBLE) return;
        // RecyclerView rows exist as children only after layout.
        layOut(words);
        System.out.println("Dictionary list:");
        for (int i = 0; i < words.getChildCount(); i++)
            System.out.println("  " + ((TextView) words.getChildAt(i).findViewById(R.id.tvWord)).getText());
    }
}

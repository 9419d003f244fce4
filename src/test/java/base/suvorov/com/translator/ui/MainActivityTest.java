package base.suvorov.com.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.suvorov.nl_en.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void translatesDutchToEnglishThenEnglishToDutchAfterSwitching() throws Exception {
        MainActivity activity = main(send("ik heb een huis."));
        waitForTranslation(activity);
        assertEquals("I have a house.", text(activity, R.id.etOutput));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());

        ((TextView) activity.findViewById(R.id.etInput)).setText("The dog is big");
        activity.findViewById(R.id.btnVan).performClick();
        waitForTranslation(activity);
        assertEquals("De hond is groot", text(activity, R.id.etOutput));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivCheckVan).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivCheckNaar).getVisibility());
    }
}

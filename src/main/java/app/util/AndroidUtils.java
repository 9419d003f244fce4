/*
 * Small static helpers over Android system services: toasts, the soft keyboard and the clipboard.
 * It also holds two int checks on modes and flags. Each service lookup is null-checked, so on a
 * device without the service the call does nothing or returns "".
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class AndroidUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the call is skipped.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** The clipboard's text, or "" when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clipboard service, no clip, or a clip without items all give "".
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0)
            return "";
        // coerceToText also turns URI and intent items into text, so non-text clips still give a
        // string.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Whether speech is offered for the language of that mode: the speech service speaks nl (0) and en (1). */
    public static boolean isSupported(int mode) {
        // Mode 0 and mode 1 give true, and any other mode, 2 for example, gives false.
        return mode == 0 || mode == 1;
    }

    public static int toggleFlag(int flag) {
        // 0 gives 1, and any other value gives 0, so 1 gives 0 and 5 gives 0 too.
        return flag == 0 ? 1 : 0;
    }
}

/*
 * Shows the translation and dictionary rows as ResultItems, each with a speak button. The buttons
 * are shown for all rows or for none, by one flag given at construction. A tap fetches audio for
 * the row's text and language on a new thread and hands it to the shared AudioPlayer. Each tap
 * stops whatever that player had playing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ResultItem;
import app.util.AudioPlayer;
import app.util.speech.SpeechSynthesizer;

import com.suvorov.nl_en.R;

import java.util.List;

/**
 * The dictionary list: the translation and one row per dictionary entry, each with a speak
 * button where speech is offered for its language.
 */
public class WordAdapter extends RecyclerView.Adapter<WordAdapter.Holder> {
    private final List<ResultItem> items;
    /**
     * One flag for the whole list, usually from AndroidUtils.isSupported for the current mode.
     */
    private final boolean speechSupported;
    private final Context context;

    public WordAdapter(List<ResultItem> items, boolean speechSupported, Context context) {
        this.items = items;
        this.speechSupported = speechSupported;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView word;
        final ImageButton speak;

        Holder(View view) {
            super(view);
            word = view.findViewById(R.id.tvWord);
            speak = view.findViewById(R.id.btnSpeakWord);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ResultItem item = items.get(position);
        holder.word.setText(item.getText());
        // GONE rather than INVISIBLE, so the row's text gets the button's width back.
        holder.speak.setVisibility(speechSupported ? View.VISIBLE : View.GONE);
        holder.speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // synthesize makes a network call, so it runs off the main thread; play is
                // synchronized, so taps from several threads take turns.
                new Thread() {
                    public void run() {
                        AudioPlayer.getInstance(context).play(SpeechSynthesizer.synthesize(item.getLang(), item.getText()));
                    }
                }.start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

package app.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

/**
 * The audio player for speech: plays one clip at a time from a cache file, and the queued clips
 * after it, in order.
 */
public class AudioPlayer {
    private static AudioPlayer instance;
    /**
     * A single cache file for all clips. Each start overwrites it, so only one clip can be
     * prepared at a time.
     */
    private final File audioFile;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    /**
     * Non-null while a clip is being prepared or played. isPlaying and enqueue rely on this.
     */
    private MediaPlayer player;

    private AudioPlayer(Context context) {
        audioFile = new File(context.getApplicationContext().getCacheDir(), "speech");
    }

    public static synchronized AudioPlayer getInstance(Context context) {
        if (instance == null)
            instance = new AudioPlayer(context);
        return instance;
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    /** Stops what plays and plays this clip. */
    public synchronized void play(byte[] audio) {
        // Stopping first clears the queue and releases the player before start overwrites the file
        // it reads.
        stop();
        start(audio);
    }

    /** Plays this clip after the current one, or now when nothing plays. */
    public synchronized void enqueue(byte[] audio) {
        if (player == null)
            start(audio);
        else
            queue.add(audio);
    }

    /** Stops playback and drops the queue. */
    public synchronized void stop() {
        queue.clear();
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void start(byte[] audio) {
        // A null or empty clip plays nothing. After play, the previous clip has still been
        // stopped.
        if (audio == null || audio.length == 0) return;
        try {
            try (FileOutputStream out = new FileOutputStream(audioFile)) {
                out.write(audio);
            }
            player = new MediaPlayer();
            player.setDataSource(audioFile.getPath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Locks the same monitor as the public methods, so moving to the next clip
                    // cannot interleave with play, enqueue or stop.
                    synchronized (AudioPlayer.this) {
                        release();
                        if (!queue.isEmpty())
                            start(queue.poll());
                    }
                }
            });
            // prepare is synchronous: the caller waits, holding the lock, until the file is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops this clip and leaves no player, so isPlaying becomes false.
            release();
        }
    }
}

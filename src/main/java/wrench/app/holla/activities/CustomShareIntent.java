package wrench.app.holla.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import wrench.app.holla.helping_material.StickerHitsApi;

/**
 * Shares a downloaded sticker sound with other apps: the file in the extra "soundpath" goes out as
 * an ACTION_SEND stream through the chooser, titled with "soundname", and the share of the sticker
 * "soundId", when given, is reported to the server. It has no screen of its own.
 */
public class CustomShareIntent extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String soundPath = getIntent().getStringExtra("soundpath");
        String soundName = getIntent().getStringExtra("soundname");
        // A missing name falls back to a fixed title, so the subject, text and chooser title never
        // read "null".
        if (soundName == null)
            soundName = "Holla sticker";

        // With no file there is nothing to share, so the activity closes with a toast before any
        // intent is built.
        if (soundPath == null || !new File(soundPath).exists()) {
            Toast.makeText(this, "Sound file not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(soundPath)));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, soundName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, soundName);
        startActivity(Intent.createChooser(shareIntent, "Share " + soundName));
        // The share is counted once the chooser starts, whether or not a target is picked.
        String soundId = getIntent().getStringExtra("soundId");
        if (soundId != null)
            new StickerHitsApi(this, soundId, "share", "");
        // The chooser runs as its own activity, so this one can finish at once.
        finish();
    }
}

package wrench.app.holla.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.Constants;
import wrench.app.holla.helping_material.PrefManager;

/**
 * Notification settings, kept in PrefManager where GcmBroadcastReceiver reads them: sound on or
 * off, vibration on or off, and the notification sound (none stored means the default one).
 */
public class SettingsActivity extends Activity {

    PrefManager prefs;
    Switch notificationSoundSwitch, notificationVibrationSwitch;
    View notificationSoundChoiceLayout;
    TextView notificationSoundNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = new PrefManager(this);

        notificationSoundSwitch = (Switch) findViewById(R.id.notification_sound_switch);
        notificationVibrationSwitch = (Switch) findViewById(R.id.notification_vibration_switch);
        notificationSoundChoiceLayout = findViewById(R.id.notification_sound_choice_layout);
        notificationSoundNameTextView = (TextView) findViewById(R.id.notification_sound_name_textview);

        notificationSoundSwitch.setChecked(prefs.getNotificationSoundToggle());
        notificationVibrationSwitch.setChecked(prefs.getNotificationVibrationToggle());
        notificationSoundNameTextView.setText(prefs.getSelectedNotificationSoundName());
        // The sound choice row starts in step with the stored toggle, as the listener keeps it on
        // change.
        notificationSoundChoiceLayout.setEnabled(prefs.getNotificationSoundToggle());

        // Listeners are attached after setChecked, so loading the stored values does not write
        // them back.
        notificationSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setNotificationSoundToggle(isChecked);
                // A sound can only be chosen while notification sounds are on.
                notificationSoundChoiceLayout.setEnabled(isChecked);
            }
        });

        notificationVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setNotificationVibrationToggle(isChecked);
            }
        });

        notificationSoundChoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null path means the default sound, so the picker opens with the system default
                // marked.
                String selectedPath = prefs.getSelectedNotificationSoundPath();
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification sound");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                // No silent entry; turning sound off is left to the switch.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        selectedPath == null ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(selectedPath));
                // Without a ringtone picker on the device the toast replaces a crash.
                try {
                    startActivityForResult(intent, Constants.App.HOLLA_SELECT_NOTIFICATION_SOUND_ACTIVITY_RESULT);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingsActivity.this, "No sound picker found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.App.HOLLA_SELECT_NOTIFICATION_SOUND_ACTIVITY_RESULT && resultCode == RESULT_OK && data != null) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Choosing Default returns the default URI; both it and null are stored as no path,
            // shown as "Default".
            if (pickedUri == null || pickedUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
                // No stored path makes the notifications use the default sound.
                prefs.setSelectedNotificationSoundPath(null);
                prefs.setSelectedNotificationSoundName("Default");
            } else {
                prefs.setSelectedNotificationSoundPath(pickedUri.toString());
                // The title is stored at pick time, and the screen shows the stored name.
                prefs.setSelectedNotificationSoundName(getSoundTitle(pickedUri));
            }
            notificationSoundNameTextView.setText(prefs.getSelectedNotificationSoundName());
        }
    }

    /**
     * Display name for a picked sound: the ringtone title, else the URI's last path segment, which
     * can be null.
     */
    private String getSoundTitle(Uri soundUri) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
            if (ringtone != null)
                return ringtone.getTitle(this);
        } catch (Exception e) {
            // The title is only for display; the last path segment serves instead.
        }
        return soundUri.getLastPathSegment();
    }
}

package wrench.app.holla.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import wrench.app.holla.R;

/**
 * Shows the text of a broadcast message from the Holla team, passed in the extra "notification".
 */
public class HollaNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holla_notification);

        TextView notificationTextView = (TextView) findViewById(R.id.holla_notification_textview);
        String notification = getIntent().getStringExtra("notification");
        // Without the extra, the layout's own text stays.
        if (notification != null)
            notificationTextView.setText(notification);

        Button okButton = (Button) findViewById(R.id.holla_notification_ok_button);
        // OK only closes the screen; nothing is recorded.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

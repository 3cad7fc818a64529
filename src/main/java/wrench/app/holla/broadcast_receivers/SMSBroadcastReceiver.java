/*
 * Listens for incoming SMS, rebuilds each message from the "pdus" extra, and logs its body and
 * sender when the sender equals the stored user id. Any exception in that work is caught and
 * logged. A private helper cuts a fixed-length code from a message body, starting two characters
 * after its first colon.
 */
package wrench.app.holla.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.EditText;

import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.Constants;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SMSBroadcastReceiver.class.getSimpleName();

    private EditText OTPEditText;

    public void onReceive( Context context, Intent intent )
    {

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try
        {
            if ( bundle != null )
            {
                // Retrieve the SMS Messages received
                final Object[] pdusObjects = (Object[]) bundle.get("pdus");

                if(pdusObjects != null)
                {
                    for ( Object pdusObject : pdusObjects )
                    {
                        // Create SmsMessage from serialized byte array (PDU)
                        SmsMessage currentSMSmessage = SmsMessage.createFromPdu((byte[]) pdusObject);
                        String senderNumber = currentSMSmessage.getDisplayOriginatingAddress();
                        String message = currentSMSmessage.getDisplayMessageBody();

                        // Both sides are trimmed before comparing. A null stored user id throws,
                        // and the catch below logs it.
                        if(senderNumber.trim().toString().equals(new PrefManager(context).getUserId().trim().toString()))
                            Log.e(TAG, "Received SMS: " + message + ", Sender: " + senderNumber);

                    }
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Exception: " +e.getMessage());
        }
    }

    /**
     * Getting the OTP from sms message body
     * ':' is the separator of OTP from the message
     */
    private String getVerificationCode(String message)
    {

        String code = null;
        int index = message.indexOf(":");

        // Without a colon, the method returns null.
        if (index != -1)
        {
            // Skips the colon and the one character after it. With "Code: 123456" and a length of
            // 6, the index is 4, start is 6, and the code is "123456". A body too short after the
            // colon makes substring throw.
            int start = index + 2;
            int length = Constants.Server.HOLLA_VERFICATION_CODE_LENGTH;
            code = message.substring(start, start + length);
            return code;
        }
        return code;
    }
}

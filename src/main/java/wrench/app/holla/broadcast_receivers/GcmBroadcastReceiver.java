/*
 * Handles each incoming GCM push while holding a partial wake lock. Send-error and deleted-message
 * types post a plain notification. A "yes_friend" push turns every matching invite into a profile
 * row. All other pushes go to handleTag, which dispatches on "_message_kind" to sticker cleanup,
 * announcements, friend-request notices, delivery receipts or, by default, chat messages. A chat
 * message creates or updates its recent-chat row, is stored, is acknowledged by a background
 * DeliveryResponse task and then notified through sendNotification. sendNotification reads the
 * chat title and the group flag back from that row, and isGroup and ctx carry state between these
 * steps.
 */
package wrench.app.holla.broadcast_receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.HollaNotification;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend.ShowFriendRequest;
import wrench.app.holla.activities.SignUpActivity;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.main.CommunicationFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    /**
     * Set at the start of every onReceive so that DeliveryResponse, whose work runs after
     * handleTag has returned, can build a PrefManager from it.
     */
    private Context ctx;
    /**
     * Static, so it is shared by all instances, and each notification method reassigns it before
     * calling notify on it.
     */
    public static NotificationManager mNotificationManager;

    /**
     * Written in handleTag from the "_is_group" extra and from the stored recent-chat row, then
     * overwritten in sendNotification from that row. If no row is found, it keeps whatever an
     * earlier step left, which is false on a fresh instance.
     */
    boolean isGroup;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;

        // The partial wake lock keeps the CPU running through the provider writes below. It has no
        // timeout and depends on the finally block for release.
        PowerManager mPowerManager = ((PowerManager)context.getSystemService(Context.POWER_SERVICE));
        PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GcmBroadcastReceiver");
        mWakeLock.acquire();

        try
        {
            String messageGCMType;
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

            // Ordinary data messages match neither of the two types tested below, so they fall
            // through to the final branch.
            messageGCMType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageGCMType))
            {
                // With launchApp false, no tap action is attached and the title stays the app
                // name.
                sendNotification(context, "Send error", false, null);
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageGCMType))
            {
                sendNotification(context, "Deleted messages on server", false, null);
            }
            else
            {

                // Only the exact value "yes_friend" takes the join path; null or any other value
                // goes to handleTag. If the intent has no extras, this call throws, and the wake
                // lock is still released by the finally block.
                String incomingFriendRequest = intent.getExtras().getString("incoming_friend_request");

                if (incomingFriendRequest != null && incomingFriendRequest.equals("yes_friend"))
                {
                    Bundle friendInformationBundle = intent.getExtras();

                    String personPhoneNumber = friendInformationBundle.getString("_phone_number");
                    String personFirstName = friendInformationBundle.getString("_first_name");
                    String personLastName = friendInformationBundle.getString("_last_name");
                    String personProfileImageLink = friendInformationBundle.getString("_profile_picture_online_path");
                    String gcmRegistrationCode = friendInformationBundle.getString("_gcm_registration_code");
                    String defaultStatus = friendInformationBundle.getString("_default_status");

                    // Finds the invite rows stored under the new member's phone number, which is
                    // appended to the invites URI.
                    Cursor invitesCursor = context.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_INVITES, personPhoneNumber), null, null, null, null);

                    if(invitesCursor!=null)
                    {
                        boolean added = false;

                        if(invitesCursor.moveToFirst())
                            do
                            {
                                // Records that at least one invite matched, so the invites are
                                // deleted only when a profile was written.
                                added = true;

                                String displayName = invitesCursor.getString(invitesCursor.getColumnIndex("_display_name"));

                                // The invited contact joined: stored as a profile, under the
                                // name of the invite, before the invite is deleted below.
                                ContentValues contentValues = new ContentValues(2);
                                contentValues.put("_phone_number",              personPhoneNumber);
                                contentValues.put("_first_name",                personFirstName);
                                contentValues.put("_last_name",                 personLastName);
                                contentValues.put("_gcm_registration_code",     gcmRegistrationCode);
                                contentValues.put("_default_status",            defaultStatus);
                                contentValues.put("_profile_picture_online_path", personProfileImageLink);
                                contentValues.put("_display_name",              displayName);
                                context.getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, contentValues);

                            }
                            while(invitesCursor.moveToNext());

                        // Closed before the delete below, so the provider is not changed under an
                        // open cursor on the same rows.
                        invitesCursor.close();

                        // When no invite matched, no profile is written and nothing is deleted, so
                        // the push has no effect.
                        if(added)
                        {
                            // Remove from invites

                            context.getContentResolver().delete(Uri.withAppendedPath(DataProvider.CONTENT_URI_INVITES, personPhoneNumber), null, null);
                        }
                    }
                }
                else
                {
                    handleTag(context,intent.getExtras());
                }

            }

            // Reached only if no exception escaped the branches above; otherwise the result code
            // is left unset.
            setResultCode(Activity.RESULT_OK);
        }
        finally
        {
            mWakeLock.release();
        }
    }


    /**
     * Compares the kind against exact strings in order. Any kind that none of them matches reaches
     * the final else and is stored as a chat message. For example, a kind of "text_message" is
     * saved and then notified with its body.
     */
    private void handleTag(Context context,Bundle extras) {
        PrefManager prefs = new PrefManager(context);

        String messageType = extras.getString("_message_kind");

        Log.e("Incoming Message Type", (messageType != null ? messageType : "no_message") );

        // A push with no "_message_kind" is logged as "no_message" just above, and is of no kind
        // that the branches below handle.
        if(messageType == null)
            return;

        // A missing "changes" extra ends in an exception, and the catch below only logs it.
        if(messageType.equals("sticker_changes"))
        {

            try
            {

                String changesStickerInfo = extras.getString("changes");

                Log.d("changes",changesStickerInfo);

                // "changes" holds entries separated by "::", each a comma list whose first field
                // is a tag. For example, "sticker,Cats::category,x" deletes the Cats category
                // stickers, then the categories.
                String changes [] = changesStickerInfo.split("::");
                for(int i=0; i<changes.length; i++){
                    String changeFields[] = changes[i].split(",");
                    // An entry with no comma has no second field, so changeFields[1] throws. The
                    // catch then skips every later entry as well.
                    if(!changeFields[0].equals("category")){

                        context.getContentResolver().delete(DataProvider.CONTENT_URI_CATEGORY_STICKERS,"_category_name = ?",new String[]{changeFields[1]});
                        // on to the payload's next entry
                        continue;
                    }
                    else
                    {
                        // Clears the whole categories table without a selection, whatever the
                        // entry's other fields hold.
                        context.getContentResolver().delete(DataProvider.CONTENT_URI_CATEGORIES,null,null);
                    }

                }

            }catch (Exception ex){

                Log.d("masla",""+ex);

            }

        }

        else if(messageType.equals("holla_message"))

        {
            String Holla_Message = extras.getString("message");
            // The announcement goes through userNotification under its own notification id, so it
            // does not replace chat notifications.
            userNotification(context, Holla_Message,true);
        }
        else if (messageType.equals("got_friend_request"))
        {

            // A missing or non-numeric "status" throws here, out of handleTag and onReceive. The
            // wake lock is still released, but the friend-request flag is not set.
            String Holla_Message = extras.getString("message");
            String status= extras.getString("status");
            Log.d("status",status);

            int statusCode = 0;
            statusCode =Integer.parseInt(status);
            // Status 0 only sets the pending friend-request flag. Any other status first posts
            // notification 3 and then sets the same flag.
            if(statusCode==0)
            {

                PrefManager prefManager = new PrefManager(context);
                prefManager.setFriendRequest("true");
               try {
                   // Any exception from reaching AddFriend on a newly built fragment is swallowed,
                   // so the preference write above stands either way.
                   CommunicationFragment cf=new CommunicationFragment();
                   cf.AddFriend.setBackground(context.getResources().getDrawable(R.drawable.notification_background));

               }catch (Exception ex)
               {

               }
            }
            else {

                FriendRequestNotification(context, Holla_Message);


                PrefManager prefManager = new PrefManager(context);
                prefManager.setFriendRequest("true");
                try {
                    CommunicationFragment cf=new CommunicationFragment();
                    cf.AddFriend.setBackground(context.getResources().getDrawable(R.drawable.notification_background));

                }catch (Exception ex)
                {

                }


            }

       }
       else if (messageType.equals("friend_request_accepted"))
       {
           String Holla_Message = extras.getString("message");

           // MediaPlayer.create returns null if the resource cannot be played, and start() would
           // then throw. The player is released once the sound has played.
           MediaPlayer acceptedPlayer = MediaPlayer.create(context, R.raw.accepted);
           acceptedPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mediaPlayer) {
                   mediaPlayer.release();
               }
           });
           acceptedPlayer.start();
           // Posts notification 5, then runs CommonFunctions.UploadAndCheckContactsHollaFriends.
           FriendRequestNotificationRespons(context,Holla_Message);
           CommonFunctions.UploadAndCheckContactsHollaFriends(context);


       }
       else if (messageType.toString().trim().equals("chat_delivery_receipt"))
       {

           // This branch reads "chat_id", not "_chat_id". It marks as Delivered the local message
           // row whose _id equals that value. A missing value makes the Log.d call throw.
           String chatid= extras.getString("chat_id");

           Log.d("chat_id",chatid);
           ContentValues c=new ContentValues();
           c.put("_message_status","Delivered");
           context.getContentResolver().update(DataProvider.CONTENT_URI_MESSAGES , c, "_id = ?" , new String[] { chatid });

       }
       else
       {

            // "_id" is the sender's message id. It is sent back to the server by DeliveryResponse
            // and is not stored locally.
            String colID             = extras.getString("_id");
            String chatID            = extras.getString("_chat_id");
            if(chatID != null){
                // Removes every "\r\n" pair before the id is stored and appended to URIs. A lone
                // "\r" or "\n" is kept.
                chatID = chatID.replace("\r\n","");
            }
            else {
                chatID = null;
            }

            // The sender's time becomes the new chat's _date_created, while the message itself is
            // stamped with the device's current date.
            String time              = extras.getString("_date_sent_or_received");
            String direction         = "incoming";
            String message           = extras.getString("_message");
            String senderPhoneNumber = extras.getString("_sender_phone_number");

            String currentDate = CommonFunctions.getCurrentDate();

            ContentValues messageContentValues = new ContentValues();

            messageContentValues.put("_chat_id", chatID);
            messageContentValues.put("_date_sent_or_received", currentDate);
            messageContentValues.put("_message_direction", direction);
            messageContentValues.put("_message", message);
            messageContentValues.put("_message_kind", messageType);
            messageContentValues.put("_sender_phone_number", senderPhoneNumber);
            messageContentValues.put("_message_sender_name", extras.getString("sender_name"));

            // Started before the message is written locally. The request and onPostExecute run
            // after this method has returned.
            new DeliveryResponse().execute(colID)     ;




            // An empty result means this is the first message of a conversation, so a recent-chat
            // row is built from the group extras below.
            Cursor recentChatsCursor = context.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID) , null, null, null, null);

            if(!recentChatsCursor.moveToFirst())
            {
                String receiverPhoneNumbers = extras.getString("_receiver_phone_numbers");
                String groupName            = extras.getString("_group_name");
                String groupProfilePictureLink = extras.getString("_group_picture_online_path");
                String groupAdminPhoneNumber = extras.getString("_group_admin_phone_number");
                String lastMessageDetails   = extras.getString("_last_messages_details");
                isGroup = Boolean.parseBoolean(extras.getString("_is_group"));

                String myPhoneNumber = prefs.getUserId();
                String finalSenderPhoneNumber      = null;
                String finalReceiverPhoneNumbers   = null;

                // In a group, the receivers are the other members plus the sender. For example,
                // with receivers "111, 222,333", user "222" and sender "444", " 222" matches after
                // trimming and is removed, "444" is added, and sorting gives "[111, 333, 444]",
                // stored as "111, 333, 444". Only the first match is removed, and the entries keep
                // their own spacing.
                if(isGroup)
                {
                    assert receiverPhoneNumbers != null;
                    List<String> myList = new ArrayList<>(Arrays.asList(receiverPhoneNumbers.split(",")));

                    for(int i=0; i<myList.size(); i++)
                    {
                        if(myList.get(i).trim().equals(myPhoneNumber))
                        {
                            myList.remove(i);
                            break;
                        }
                    }

                    myList.add(senderPhoneNumber);
                    Collections.sort(myList, String.CASE_INSENSITIVE_ORDER);

                    finalSenderPhoneNumber    = myPhoneNumber;
                    String finalReceiverOtherStringPhoneNumberss = myList.toString();

                    // List.toString wraps the items in brackets and separates them with ", ", so
                    // stripping the first and last characters leaves the plain list.
                    if(finalReceiverOtherStringPhoneNumberss.charAt(0) == '[')
                        finalReceiverPhoneNumbers = finalReceiverOtherStringPhoneNumberss.substring(1, finalReceiverOtherStringPhoneNumberss.length()-1);
                    else
                        finalReceiverPhoneNumbers = finalReceiverOtherStringPhoneNumberss;
                }

                else
                {
                    // For one-to-one chats, the other party is the sender. In both cases the
                    // sender column holds the user's own number.
                    finalSenderPhoneNumber    = myPhoneNumber;
                    finalReceiverPhoneNumbers = senderPhoneNumber;
                }


                ContentValues recentChatContentValue = new ContentValues();
                recentChatContentValue.put("_chat_id", chatID);
                recentChatContentValue.put("_receiver_phone_numbers", finalReceiverPhoneNumbers);
                recentChatContentValue.put("_sender_phone_numbers", finalSenderPhoneNumber);
                recentChatContentValue.put("_date_created", time);
                recentChatContentValue.put("_group_name", groupName);
                // A new chat row starts with no unread messages.
                recentChatContentValue.put("_unread_messages_count", 0);
                recentChatContentValue.put("_last_messages_details", lastMessageDetails);
                recentChatContentValue.put("_group_picture_online_path", groupProfilePictureLink);
                recentChatContentValue.put("_is_group", isGroup);
                recentChatContentValue.put("_group_admin_phone_number", groupAdminPhoneNumber);
                recentChatContentValue.put("_last_message_date", currentDate);

                context.getContentResolver().insert(DataProvider.CONTENT_URI_RECENT_CHATS, recentChatContentValue);

                // For one-to-one chats, set the chat title from the saved profile name or the sender's name

                recentChatsCursor = context.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID) , null, null, null, null);

                if(recentChatsCursor != null)
                {
                    if(recentChatsCursor.moveToFirst())
                    {

                        do{
                            String isGroupString = recentChatsCursor.getString(recentChatsCursor.getColumnIndex("_is_group"));
                            String columnID = recentChatsCursor.getString(recentChatsCursor.getColumnIndex("_id"));

                            // Accepts both "true" and "1", since the stored form of the boolean
                            // depends on the provider.
                            isGroup = isGroupString.equalsIgnoreCase("true") || isGroupString.equals("1");

                            if(!isGroup)
                            {
                                String receiverPhoneNumbersString = recentChatsCursor.getString(recentChatsCursor.getColumnIndex("_receiver_phone_numbers"));
                                String receiverPhoneNumbersSubString;

                                // Strips brackets when the stored number starts with '['; for
                                // example, "[5551234]" becomes "5551234". An empty value makes
                                // charAt throw.
                                if(receiverPhoneNumbersString.charAt(0) == '[')
                                {
                                    receiverPhoneNumbersSubString = receiverPhoneNumbersString.substring(receiverPhoneNumbersString.indexOf('[') + 1, receiverPhoneNumbersString.indexOf(']'));
                                }

                                else
                                {
                                    receiverPhoneNumbersSubString = receiverPhoneNumbersString;
                                }

                                Cursor profilesCursor = context.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, receiverPhoneNumbersSubString) , null, null, null, null);

                                if(profilesCursor != null)
                                {

                                    if (profilesCursor.moveToFirst())
                                    {
                                        String displayName = profilesCursor.getString(profilesCursor.getColumnIndex("_display_name"));

                                        ContentValues contentValues = new ContentValues(2);
                                        contentValues.put("_group_name", displayName);

                                        // The update targets the row by its _id, not by chat id.
                                        context.getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, columnID), contentValues, null, null);
                                    }

                                    else //name does not exists in contacts
                                    {
                                        ContentValues contentValues = new ContentValues(2);
                                        contentValues.put("_group_name", extras.getString("sender_name"));

                                        context.getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, columnID), contentValues, null, null);
                                    }

                                    profilesCursor.close();
                                }
                            }
                        }while(recentChatsCursor.moveToNext());



                    }

                    recentChatsCursor.close();
                }

            }
            else
            {
                //update chat info.......................

                Log.d("else1","ye haiii");

                // For an existing chat, only the last-message details and date change. Name,
                // members and unread count are left as they are.
                String lastMessageDetails   = extras.getString("_last_messages_details");


                ContentValues recentChatUpdateContentValue = new ContentValues();
                recentChatUpdateContentValue.put("_last_messages_details", lastMessageDetails);
                recentChatUpdateContentValue.put("_last_message_date", currentDate);

                context.getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID), recentChatUpdateContentValue, null, null);

            }
            // In the existing-chat path, this closes the first lookup's cursor. In the new-chat
            // path, the variable holds the second query's cursor, which is already closed, and the
            // check avoids closing it twice.
            if(!recentChatsCursor.isClosed())
                recentChatsCursor.close();

            // stored once its recent chat exists, so that the chat's unread count is raised
            context.getContentResolver().insert(DataProvider.CONTENT_URI_MESSAGES, messageContentValues);


            // Text messages show their body, and the media kinds show a fixed label. Any other
            // kind is stored above but posts no notification.
            switch (messageType)
            {
                case "text_message":

                    sendNotification(context, message, true, chatID);

                    break;

                case "image_message":

                    sendNotification(context, "New image message!", true, chatID);

                    break;


                case "video_message":

                    sendNotification(context, "New video message!", true, chatID);

                    break;

                case "audio_message":

                    sendNotification(context, "New audio message!", true, chatID);

                    break;

                case "sticker_message":

                    sendNotification(context, "New sticker message!", true, chatID);

                    break;

                case "default_sticker_message":

                    sendNotification(context, "New app sticker message!", true, chatID);

                    break;

                case "no_message":

                    break;
            }

        }

    }


    /**
     * Posts notification id 1 for a chat, so each new chat message replaces the previous one,
     * whichever chat it came from. It must run after the recent-chat row exists, because the title
     * and group flag are read from that row.
     */
    private void sendNotification(Context context, String msg, boolean launchApp, String chatID)
    {
        PrefManager prefs = new PrefManager(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.hollanotify);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        if(prefs.getNotificationSoundToggle())
        {
            // Without a chosen sound file, the stored sound details are parsed as Notification
            // default flags. A non-numeric value throws NumberFormatException.
            if(prefs.getSelectedNotificationSoundPath() == null)
                mBuilder.setDefaults(Integer.parseInt(prefs.getNotificationSoundDetails()));

            else
                mBuilder.setSound(Uri.parse(prefs.getSelectedNotificationSoundPath()));
        }

        // The pattern is wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
        if(prefs.getNotificationVibrationToggle())
        {
            //To vibrate the phone on message recipient

            mBuilder.setVibrate(new long[]{0, 100, 200, 300});

        }

        // Used when no recent-chat row exists. If a row exists, its _group_name replaces this even
        // when that column is null.
        String displayName = "User"; // Default title

        Cursor recentChatsCursor = context.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID) , null, null, null, null);

        if(recentChatsCursor != null)
        {
            if (recentChatsCursor.moveToFirst())
            {
                displayName = recentChatsCursor.getString(recentChatsCursor.getColumnIndex("_group_name"));
                String isGroupString = recentChatsCursor.getString(recentChatsCursor.getColumnIndex("_is_group"));
                // Updates the shared isGroup field, which is then passed to ChatActivity as
                // "group".
                isGroup = isGroupString.equalsIgnoreCase("true") || isGroupString.equals("1");
            }

            recentChatsCursor.close();
        }

        if(launchApp)
        {
            Intent intent = new Intent(context, ChatActivity.class);

            intent.putExtra("chat_id", chatID);
            intent.putExtra("_display_title", displayName);
            intent.putExtra("group", isGroup);

            mBuilder.setContentTitle(displayName);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every chat
            // notification and overwrites its extras. A tap therefore opens the chat of the latest
            // notification.
            PendingIntent pi = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pi);

        }
        mNotificationManager.notify(1, mBuilder.build());

        // If the chat is already open, drop the notification and reset its unread count
        try
        {
            ChatActivity chatActivity=new ChatActivity();
            String chat = chatActivity.chatID;
            // If chatID on the instance is null, equals throws, and the catch only logs it; the
            // notification then stays posted.
            if(chat.equals(chatID))
            {


                ChatActivity chatActivity1=new ChatActivity();

                String openChatID=chatActivity1.chatID;
                Log.d("chat",openChatID);


                mNotificationManager.cancel(1);

                ContentValues contentValues = new ContentValues(2);
                contentValues.put("_unread_messages_count", 0);
                context.getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID), contentValues, null, null);

            }
        }catch (Exception ex)
        {
            Log.d("chat eror",""+ex);
        }

    }

    /**
     * Posts notification id 3 with the same sound and vibration settings as sendNotification. A
     * tap opens ShowFriendRequest with "HereIsGoing" set to "GCM".
     */
    private void FriendRequestNotification(Context context, String msg)
    {
        PrefManager prefs = new PrefManager(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.hollanotify);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        if(prefs.getNotificationSoundToggle())
        {
            if(prefs.getSelectedNotificationSoundPath() == null)
                mBuilder.setDefaults(Integer.parseInt(prefs.getNotificationSoundDetails()));

            else
                mBuilder.setSound(Uri.parse(prefs.getSelectedNotificationSoundPath()));
        }

        if(prefs.getNotificationVibrationToggle())
        {
            //To vibrate the phone on message recipient

            mBuilder.setVibrate(new long[]{0, 100, 200, 300});

        }



        Intent intent = new Intent(context, ShowFriendRequest.class);
        intent.putExtra("HereIsGoing","GCM");
        // Replaces the app-name title set above.
        mBuilder.setContentTitle("Holla Friend Request");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);

        mNotificationManager.notify(3, mBuilder.build());
    }


    /**
     * Posts notification id 5, using the same sound and vibration preferences, and a tap opens
     * MainActivity.
     */
    private void FriendRequestNotificationRespons(Context context, String msg)
    {
        PrefManager prefs = new PrefManager(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.hollanotify);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));

        if(prefs.getNotificationSoundToggle())
        {
            if(prefs.getSelectedNotificationSoundPath() == null)
                mBuilder.setDefaults(Integer.parseInt(prefs.getNotificationSoundDetails()));

            else
                mBuilder.setSound(Uri.parse(prefs.getSelectedNotificationSoundPath()));
        }

        if(prefs.getNotificationVibrationToggle())
        {
            //To vibrate the phone on message recipient

            mBuilder.setVibrate(new long[]{0, 100, 200, 300});

        }



        Intent intent = new Intent(context, MainActivity.class);
        mBuilder.setContentTitle("Holla");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);

        mNotificationManager.notify(5, mBuilder.build());
    }

    /**
     * Posts notification id 1000, separate from the chat and friend-request ids. Its long text is
     * expanded with BigTextStyle, and a tap opens HollaNotification with the text in
     * "notification".
     */
    private void userNotification(Context context,String holla_message,boolean lauchapp) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.hollanotify;
        String title="Holla";
        String message=holla_message;
        Intent intent=new Intent(context, HollaNotification.class);
        intent.putExtra("notification",holla_message);
        // Flags 0 means that if a matching PendingIntent already exists, it is returned unchanged,
        // extras included.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SignUpActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setNumber(0) // 0 for no number to display
                .build();

        // Set default sound

        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        nm.notify(1000, notification);

    }
    /**
     * An inner class, so it reads the outer ctx. doInBackground posts the user's number and the
     * given message id to the delivery-confirmation endpoint and keeps the reply in
     * responseString. onPostExecute then parses that reply, because doInBackground returns null.
     */
    class DeliveryResponse extends AsyncTask<String,String,String>
   {
       String responseString;
       @Override
       protected String doInBackground(String... params)
       {

           try {
               JSONObject req =new JSONObject();
               req.put("number",new PrefManager(ctx).getUserId());
               req.put("chat_id",params[0]);
               responseString = CommonFunctions.multipartFormRequest("https://messaging.example/holla_apis_controller/chat_delivery_confirm","UTF-8",req,null);
               // If the request returns null, toString throws, and only the log line below records
               // it.
               Log.d("check delivery",responseString.toString());
           }
           catch (Exception ex){
               Log.d("delivery msg",""+ex);
           }
           return null;

       }

       @Override
       protected void onPostExecute(String s) {
           super.onPostExecute(s);

           try {
                // A null or non-JSON reply throws here, and it is only printed.
                JSONObject resObj= new JSONObject(responseString);
               String status = resObj.getString("message");
               status.equals("1");
           } catch (Exception ex) {
               ex.printStackTrace();
           }

       }
   }


}

/*
 * Lists contacts who can be invited, each with a button that sends them an invitation text by SMS.
 * extractFromCursor reads only the name and the number, and passes the name through
 * CommonFunctions.highlightText with the current searchText. onCreate inflates item rows, and
 * onBind sets the two texts and the button handler. An exception thrown while sending shows a
 * toast; sending and delivery outcomes come back through the broadcasts that the PendingIntents
 * fire.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import wrench.app.holla.R;
import wrench.app.holla.data_models.InviteEntityDataModel;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

public class InvitesRecyclerViewAdapter extends RecyclerCursorAdapter<InviteEntityDataModel, InvitesRecyclerViewAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private  String searchText;
    FragmentActivity fragmentActivity;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView displayNameTextView, phoneNumberTextView;
        Button inviteButton;
        public ViewHolder(View itemView) {
            super(itemView);
            displayNameTextView = (TextView)itemView.findViewById(R.id.display_name_textview);
            phoneNumberTextView = (TextView)itemView.findViewById(R.id.phone_number_textview);
            inviteButton = (Button)itemView.findViewById(R.id.invite_button);
        }
    }

    /**
     * Leaves fragmentActivity and mInflater null; creating and binding rows needs the other
     * constructor.
     */
    public InvitesRecyclerViewAdapter()
    {

    }

    public InvitesRecyclerViewAdapter(FragmentActivity fragmentActivity)
    {
        this.fragmentActivity = fragmentActivity;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasHeader()
    {
        return false;
    }

    @Override
    public boolean hasFooter()
    {
        return false;
    }

    @Override
    public InviteEntityDataModel extractFromCursor(Cursor cursor)
    {
        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("_phone_number"));

        // searchText is read at extraction time and is null until setSearchText is called.
        CharSequence newDisplayName = CommonFunctions.highlightText(searchText, displayName);
        return new InviteEntityDataModel(newDisplayName, phoneNumber);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType)
    {
        if (viewType == Type.ITEM.ordinal())
        {
            return new ViewHolder(mInflater.inflate(R.layout.invites_listview_entity_layout, parent,false));
        }
        // Non-ITEM view types get no holder.
        return null;
    }

    @Override
    public void onBind(final ViewHolder holder,final InviteEntityDataModel item, final int viewType)
    {
        if (viewType == RecyclerCursorAdapter.Type.ITEM.ordinal())
        {
            holder.displayNameTextView.setText(item.displayName);
            holder.phoneNumberTextView.setText(item.phoneNumber);
            // Replaced on each bind, so the handler captures the number of the contact now in this
            // row.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // One text per tap: it is sent here, with the PendingIntents that report it
                    // to InviteFragment's receivers.
                    try
                    {
                        SmsManager smsManager = SmsManager.getDefault();
                        // The text is fixed and the same for every contact.
                        String inviteText = "The first audio stickers application." + "Download Holla from Google Play Store https://play.google.com/store/apps/details?id=wrench.app.holla&hl=en";
                        StringBuffer smsBody = new StringBuffer();
                        // Appending the parsed Uri adds its string form, which is the text as
                        // given.
                        smsBody.append(Uri.parse(inviteText));
                        // The PendingIntents broadcast the actions SMS_SENT and SMS_DELIVERED; a
                        // receiver registered for those actions gets the outcome. The sent one is
                        // kept apart per number and carries it, for the invitation log.
                        PendingIntent piSent = PendingIntent.getBroadcast(fragmentActivity, item.phoneNumber.hashCode(), new Intent("SMS_SENT").putExtra("invited_number", item.phoneNumber), 0);
                        // Request code 0 and a fixed intent with no extras mean every delivery
                        // report shares one PendingIntent and names no number.
                        PendingIntent piDelivered = PendingIntent.getBroadcast(fragmentActivity, 0, new Intent("SMS_DELIVERED"), 0);
                        // A null service centre address means the default one is used; the body
                        // goes out as a single text message.
                        smsManager.sendTextMessage(item.phoneNumber, null, smsBody.toString(), piSent, piDelivered);
                    }
                    catch (Exception e)
                    {
                        // Any exception raised while preparing or sending shows this generic
                        // message; nothing is retried.
                        Toast.makeText(fragmentActivity, "There is a problem please come back later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Affects only rows extracted after this call, so the cursor must be reloaded for the new
     * highlighting to show.
     */
    public void setSearchText(String searchText)
    {
        this.searchText = searchText;
    }
}

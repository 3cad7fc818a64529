/*
 * Deletes one conversation when its view is clicked: the recent-chats row with the stored chat ID
 * is removed through the activity's content resolver, then the messages stored under that same ID.
 * The adapter is held only to reach that activity.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.view.View;

import wrench.app.holla.content_providers.DataProvider;

class DeleteChatOnClickListener implements View.OnClickListener
{

    final RecentChatsRecyclerViewAdapter adapter;
    final String chatID;

    DeleteChatOnClickListener(RecentChatsRecyclerViewAdapter adapter_, String chatI)
    {
        adapter = adapter_;
        chatID = chatI;
    }

    @Override
    public void onClick(View v)
    {
        adapter.fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_RECENT_CHATS, "_chat_id = ?", new String[]{chatID});
        adapter.fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", new String[]{chatID});
    }

}

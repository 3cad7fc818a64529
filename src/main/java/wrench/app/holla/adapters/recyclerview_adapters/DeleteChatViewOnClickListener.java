/*
 * Removes a conversation on click with no confirmation: the stored chat ID selects the
 * recent-chats row to delete, then the messages under that ID, both through the content resolver
 * of the adapter's activity.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.view.View;

import wrench.app.holla.content_providers.DataProvider;

class DeleteChatViewOnClickListener implements View.OnClickListener
{

    final RecentChatsRecyclerViewAdapter adapter;
    final String chatID;

    DeleteChatViewOnClickListener(RecentChatsRecyclerViewAdapter adapter_, String chatI)
    {
        adapter = adapter_;
        chatID = chatI;
    }

    @Override
    public void onClick(View view)
    {
        adapter.fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_RECENT_CHATS, "_chat_id = ?", new String[]{chatID});
        adapter.fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", new String[]{chatID});
    }
}

package wrench.app.holla.BackgroundServices;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

public class GettingChatGroups extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class MyBinder extends Binder {
		GettingChatGroups getService() {
			return GettingChatGroups.this;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Work runs on the thread pool executor so it does not queue behind other AsyncTasks on
		// the serial executor.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
			 
				new NetworkStatus();
				 
				if (NetworkStatus.isNetworkStatusAvialable(getApplicationContext())) {

					PrefManager prefs=new PrefManager(getApplicationContext());
					try {
					  JSONObject GettingUserName=new JSONObject();
				        JSONArray RecipientName=new JSONArray();
				        GettingUserName.put("user_id",prefs.getUserId());
			      
				       // Only the user id is sent; the server returns the groups that user belongs
				       // to.
				       String response = CommonFunctions.multipartFormRequestForFindFriends("https://messenger-backend.example/holla_apis_controller/getChatGroups", "UTF-8", GettingUserName, null);
				       Log.d("userrespones",""+response);
				       // An empty or null response skips all writes, leaving stored groups
				       // untouched.
				       if(response!=null && !response.equals(""))
				       {
				    	   JSONObject responseJSONObject = new JSONObject(response);								
				    	   if(responseJSONObject.has("continue") )
			    		   		{
			    		   		String continueStr=responseJSONObject.getString("continue");
			    		   		if(continueStr.equals("yes"))
			    		   		{
			    		   			
			    		   		 JSONArray groupsJSONArray=responseJSONObject.getJSONArray("groups");
			    		   		 // The loaded flag is set before any row is written, so it stays
			    		   		 // true even if a later group entry fails to parse.
			    		   		 prefs.setIsGroupLoaded(true);
			    		   		 int groupsCount=groupsJSONArray.length();
			    		   		 Log.d("groupcout",""+groupsCount);
			    		   		 for(int i=0;i<groupsCount;i++)
			    		   		 {
			    		   			JSONObject groupJSONObject=groupsJSONArray.getJSONObject(i);
			    		   			
			    		   			String GroupId=groupJSONObject.getString("group_id");
			    		   			String GroupName=groupJSONObject.getString("name");
			    		   			String currentDate=CommonFunctions.getCurrentDate();
			    		   			
			    		   			String onlineGroupPictureLink="https://media-storage.example/profiles/default/group_picture_thumbnail.jpg";
			    		   			// The file name uses the user id plus a date stamp rather than
			    		   			// the group id, so every group gets this same pattern of name.
			    		   			String localGroupPicturePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.holla_main_directory/HollaOtherUserProfile/"+prefs.getUserId()+"_"+CommonFunctions.getCurrentDateForFiles()+".jpg";
			    		   			
			    		   			ContentValues recentChatGroupContentValues=new ContentValues();
			    		   			// Chat id is "<userId>_<groupId>", e.g. user 12 and group 7
			    		   			// give "12_7", keeping group rows apart from one-to-one chats.
			    		   			recentChatGroupContentValues.put("_chat_id",prefs.getUserId()+"_"+GroupId);
			    		   			recentChatGroupContentValues.put("_receiver_phone_numbers","");
			    		   			recentChatGroupContentValues.put("_sender_phone_numbers",prefs.getUserId());
			    		   			recentChatGroupContentValues.put("_date_created",currentDate);
			    		   			recentChatGroupContentValues.put("_group_name",GroupName);
			    		   			recentChatGroupContentValues.put("_unread_messages_count",0);
			    		   			recentChatGroupContentValues.put("_last_messages_details","");
			    		   			recentChatGroupContentValues.put("_group_picture_online_path",onlineGroupPictureLink);
			    		   			recentChatGroupContentValues.put("_group_picture_local_path",localGroupPicturePath);
			    		   			recentChatGroupContentValues.put("_is_group",true);
			    		   			recentChatGroupContentValues.put("_group_admin_phone_number",prefs.getUserId());
			    		   			recentChatGroupContentValues.put("_last_message_date",currentDate);

			    		   			// Rows are inserted without checking for an existing chat id,
			    		   			// so running this twice can duplicate groups unless the
			    		   			// provider rejects them.
			    		   			getApplicationContext().getContentResolver().insert(DataProvider.CONTENT_URI_RECENT_CHATS, recentChatGroupContentValues);
			    		   	
			    		   			Log.d("group",""+i);
			    		   		}
			    		   		
			    		   		}
			    		    
			    		   
			    		   
			    		   		}
					 }
			     
					}  
					catch(Exception e)
					{
						Log.d("error",e.toString());
					}
					}
				else
				{
					Log.d("esle","kuch nahi");
				}
					
				// The service stops itself after one pass whether or not the request succeeded;
				// START_NOT_STICKY keeps it from being restarted.
				stopSelf();
				return null;	
			
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		return Service.START_NOT_STICKY;
	}

}

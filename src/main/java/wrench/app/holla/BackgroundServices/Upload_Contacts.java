package wrench.app.holla.BackgroundServices;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

@SuppressLint("DefaultLocale")
public class Upload_Contacts extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class MyBinder extends Binder {
		Upload_Contacts getService() {
			return Upload_Contacts.this;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {


				new NetworkStatus();
				 
				if (NetworkStatus.isNetworkStatusAvialable(getApplicationContext())) {
					PrefManager prefs=new PrefManager(getApplicationContext());
			        JSONObject PhoneNumbersJSONObject=new JSONObject();
			        JSONArray PhoneNumbersJSONArray=new JSONArray();
			        JSONArray displayNamesList=new JSONArray();
			        Cursor phones=null;
		   	         try
		   	         {
		   	        	 ////////////Reading all contacts from the phone/////////////
		   	        	 String MobileNumber="";
		   	        	 
		   	        	
		   	        	 	
			   	        	 if(prefs.isMobileNumberInserted())
			   	        	 { 
			   	        	 	MobileNumber=prefs.getUserNUmber();
					             // DATA4 holds the normalized number for phone rows; only contacts
					             // with a non-empty value are uploaded.
					             phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.DATA4, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
					             if(phones!=null && phones.moveToFirst())
					             {
					             	do {
						                 String phoneNumberAlternative = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4));
						                 String displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						                 // Names are added only alongside numbers, so index i in
						                 // both arrays refers to the same contact.
						                 if(phoneNumberAlternative!=null && !phoneNumberAlternative.equals(""))
								             {
							                 PhoneNumbersJSONArray.put(phoneNumberAlternative);
							                 displayNamesList.put(displayName);
							             
								             }
							     		    
							     		    } while (phones.moveToNext());
					             }
					         
			   	        	 }
				             ////////////////////Uploading data on server//////////////////
						        PhoneNumbersJSONObject.put("user_id",prefs.getUserId());
						        PhoneNumbersJSONObject.put("requesting_number",MobileNumber);
						        PhoneNumbersJSONObject.put("numbers",PhoneNumbersJSONArray);
						        PhoneNumbersJSONObject.put("name",displayNamesList);
								String response = CommonFunctions.multipartFormRequest("https://messenger-backend.example/holla_apis_controller/find_users", "UTF-8", PhoneNumbersJSONObject, null);
								Log.d("userrespones",""+response);
							    if(response!=null && !response.equals(""))
							    {
							    	Log.d("loopnum",PhoneNumbersJSONArray.toString());
							    	Log.d("loopname",displayNamesList.toString());
							    	JSONObject responseJSONObject = new JSONObject(response);								
							    	if(responseJSONObject.has("continue") )
						    		   	{
						    		   		String continueStr=responseJSONObject.getString("continue");
						    		   		if(continueStr.equals("yes"))
						    		   			{
						    		   			
						    		   				JSONArray usersJSONArray=responseJSONObject.getJSONArray("user_details");
						    		   				
						    		   				////////////Clear stored profiles and invites, and recent chats too unless numbers were synced before//////////
						    		   				if(prefs.is_mobile_numbers())
						    		   				{
						    		   					
						    		   					getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_PROFILE, null, null);
						    		   					getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_INVITES, null, null);
						    		   				
				    		   						}
						    		   				else
						    		   				{
						    		   					
						    		   					getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_PROFILE, null, null);
							    		   				getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_INVITES, null, null);
							    		   				getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_RECENT_CHATS, null, null);
						    		   				}
								    		   		
								    		   	// Set after clearing so later syncs keep recent
								    		   	// chats.
								    		   	prefs.set_mobile_numbers(true);
								    		   	// Sticker categories are wiped only the first time;
								    		   	// the flag then blocks later wipes.
								    		   	if(!prefs.is_set_categorystickerdata())
								    		   	{
								    		   		getApplicationContext().getContentResolver().delete(DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, null);
								    		   	
								    		   	}
								    		   prefs.set_categorysticker(true);
						    		   			
						    		   			
						    		   		 
						    		   		 // Clearing happens before this loop, so if parsing
						    		   		 // fails midway the profile table is left partly
						    		   		 // filled.
						    		   		 int usersCount=usersJSONArray.length();
						    		   		
						    		   		 for(int i=0;i<usersCount;i++)
						    		   			{
						    		   			JSONObject userJSONObject=usersJSONArray.getJSONObject(i);
						    		   			
						    		   			if(userJSONObject!=null)
						    		   			{
						    		   				if(userJSONObject.has("is_registered"))
						    		   				{
						    		   					String isRegistered=userJSONObject.getString("is_registered");
						    		   					// Users the server marks registered are stored as
						    		   					// profiles; the others as invites.
						    		   					if(isRegistered.equals("true"))
											    		   	{
											    		   		String displayName=userJSONObject.getString("name");
											    		   		// getString throws if any of these keys is missing,
											    		   		// which aborts the whole remaining loop through the
											    		   		// outer catch.
											    		   		String firstName=userJSONObject.getString("first_name");
											    		   		String lastName=userJSONObject.getString("last_name");
											    		   		String contactNumber=userJSONObject.getString("user_id");
											    		   		
											    		   		Log.d("1","theek hai");
											    		   		
								    		    				String profilePictureLink=userJSONObject.getString("profile_picture_link");
								    		    				String gcmRegistrationCode=userJSONObject.getString("gcm_registration_code");
								    		    				String defaultStatus=userJSONObject.getString("default_status");
											    		   		Log.d("name",displayName+" "+contactNumber+"\n");
											    		   		
											    		   		ContentValues profileContentValue=new ContentValues();
								    		    				profileContentValue.put("_phone_number", contactNumber);
								    		    				profileContentValue.put("_first_name", firstName);
								    		    				profileContentValue.put("_last_name", lastName);
								    		    				profileContentValue.put("_display_name", displayName);
								    		    				profileContentValue.put("_profile_picture_online_path", profilePictureLink);
								    		    				profileContentValue.put("_gcm_registration_code", gcmRegistrationCode);
								    		    				profileContentValue.put("_default_status", defaultStatus);

						    		   							Uri profileUri = Uri.withAppendedPath(
																DataProvider.CONTENT_URI_PROFILE,contactNumber);
													             Cursor ProfilesCursor = getApplicationContext().getContentResolver().query(profileUri, null, null, null, null);
														        // Insert only when no profile exists for this
														        // number, so duplicate numbers in the response
														        // produce a single row.
														        if (ProfilesCursor != null && !ProfilesCursor.moveToFirst()) 
														        {
														        	getApplicationContext().getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, profileContentValue);
														        	 
														        }
														        if (ProfilesCursor != null) {
														            ProfilesCursor.close();
														        }  		   											    		   		
	
					    		       							}
											    		   	else
											    		   	{
											    		   		ContentValues inviteContentValue=new ContentValues();
											    		   		inviteContentValue.put("_phone_number", userJSONObject.getString("contact_number"));
											    		   		inviteContentValue.put("_display_name", userJSONObject.getString("name"));
											    		   		getApplicationContext().getContentResolver().insert(DataProvider.CONTENT_URI_INVITES, inviteContentValue);
											    		   	}
											    		   	}
						    		   				}
						    		   				
						    		   			}
						    		   				
						    		   			
						    		   		}
	
						    		   		 
							    }
							    else
							    {
							    	Log.d("esle","kuch nahi");
							    }
	
				        }
					 
		   	        
			            }  
			            catch(Exception e)
		
			            
			            {
			               
			               e.printStackTrace();
			               
			            }
			            finally
			            {
			            	// The contacts cursor is closed on every path, an empty answer or an
			            	// exception included.
			            	if (phones != null) {
			            		phones.close();
			            	}
			            }
				}
				// Runs after success, failure or no network, so the service never stays alive
				// between starts.
				stopSelf();
				return null;
					
			
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		return Service.START_NOT_STICKY;
	}

}

/*
 * Runs one chat screen. It reads the chat id, title and group flag from the launching intent,
 * resets that chat's unread count through the content provider, and wires up the custom toolbar,
 * the message box, the send button and the sticker and attachment panels. Every button click lands
 * in the single onClick switch, which does one of three things: sends text through
 * CommonFunctions.send, opens the sounds dialog, or fills the extras panel with category tabs or a
 * trending or user stickers fragment. Attachment list taps go to onItemClick, which starts pickers
 * whose results return through onActivityResult. The hosted fragments read the static chatID
 * through three listener getters.
 */
package wrench.app.holla.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.List;

import wrench.app.holla.R;
import wrench.app.holla.activities.ShowGroupFriend.ShowGroup;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.listview_adapters.ChatMenuListViewAdapter;
import wrench.app.holla.adapters.pager_adapters.CategoriesTabsViewPagerAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.chat.TrendingChatFragment;
import wrench.app.holla.fragments.chat.UserStickersChatFragment;
import wrench.app.holla.fragments.other.AllSoundsDialogFragment;
import wrench.app.holla.fragments.other.MessagesFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.Constants;

/**
 * Acts as the click listener for its own buttons, the item listener for the attachment list, and
 * the host for three fragment types whose chat id getters all return the same static chatID.
 */
public class ChatActivity extends AppCompatActivity implements MessagesFragment.OnFragmentInteractionListener, View.OnClickListener, AdapterView.OnItemClickListener, TrendingChatFragment.OnFragmentInteractionListener, UserStickersChatFragment.OnFragmentInteractionListener {
    /**
     * Static, so it is shared by every ChatActivity instance and readable without one. Leaving
     * through back or the toolbar back button resets it to an empty string, and the chat that
     * comes back to the front sets it (and isgroup) to its own again in onResume.
     */
    public static String chatID;
    /**
     * Holds the text to send; onClick clears it only after CommonFunctions.send returns without
     * throwing.
     */
    public EditText msgEdit;
    /**
     * Spins whenever the typed text is longer than two characters; tapping it opens the sounds
     * dialog.
     */
    ImageButton hollabutton;
    /**
     * myMenuView is the attachment list and toggles between INVISIBLE and VISIBLE, so it keeps its
     * layout space. myExtrasPanelView toggles between GONE and VISIBLE, and changeKeyboardHeight
     * sets its height.
     */
    View myMenuView, myExtrasMenuView, myExtrasPanelView;
    private boolean isKeyBoardVisible;
    /**
     * Pixel height last given to changeKeyboardHeight; onCreate takes it from the keyboard_height
     * dimension.
     */
    private int keyboardHeight;
    /**
     * Assigned first in onCreate so that the catch block there, and onResume, can send hits
     * through it.
     */
    Tracker mTracker;
    /**
     * Static and replaced by a new instance on every onCreate; each hollabutton tap gives this
     * same instance fresh arguments carrying the current chatID before showing it.
     */
    public static AllSoundsDialogFragment allSoundsDialogFragment;
    int previousHeightDifference = 0;
    /**
     * Shown in the custom toolbar only when the intent supplied a non-null title.
     */
    String displayTitle;
    /**
     * When true, tapping the toolbar opens the group details screen for chatID.
     */
    public static boolean isgroup;

    /**
     * All setup runs inside one try. Any exception is logged and sent as a fatal exception hit,
     * and the activity stays open with whatever was wired before the failure. setContentView has
     * to come before every findViewById below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // The cast only succeeds when the application object is a GoogleAnalytic; otherwise
            // the outer catch is reached.
            GoogleAnalytic application = (GoogleAnalytic) getApplication();
            mTracker = application.getDefaultTracker();

            setContentView(R.layout.activity_chat);

            final Animation animRotate, animfadeout, animfadeup;

            // Loaded once and captured as finals by the text watcher and by the delayed hide
            // runnable.
            animRotate = AnimationUtils.loadAnimation(this, R.anim.hollarotate);
            animfadeout = AnimationUtils.loadAnimation(this, R.anim.popoutanimation);
            animfadeup = AnimationUtils.loadAnimation(this, R.anim.popupanimation);

            allSoundsDialogFragment = new AllSoundsDialogFragment();


            //lay out the content behind the navigation bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            //setup the toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getResources().getColor(R.color.communication_fragment_toolbar_color));
            // setStatusBarColor exists only from API 21. The system bar backgrounds flag must be
            // on and translucent status off for the color to show.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(this.getResources().getColor(R.color.communication_fragment_statusbar_color));
            }


            myMenuView = findViewById(R.id.attach_menu_options_linearlayout);
            // Starts hidden but still takes its space, because hideAttachmentMenu and
            // showAttachmentMenu switch between INVISIBLE and VISIBLE.
            myMenuView.setVisibility(View.INVISIBLE);

            myExtrasMenuView = findViewById(R.id.extras_menu_options_linearlayout);
            myExtrasMenuView.setVisibility(View.VISIBLE);
            myExtrasPanelView = findViewById(R.id.extras_panel_linearlayout);
            final LinearLayout notifylayout = (LinearLayout) findViewById(R.id.notifylayout);

            hollabutton = (ImageButton) findViewById(R.id.hollabutton);
            hollabutton.setOnClickListener(this);
            final TextView notify = (TextView) findViewById(R.id.notify);
            // The hint row starts collapsed; only the text watcher shows it.
            notifylayout.setVisibility(View.GONE);

            // get list of attachment menu options
            ListView chatMenuListView = (ListView) findViewById(R.id.attach_menu_options_listview);
            ChatMenuListViewAdapter chatMenuListViewAdapter = new ChatMenuListViewAdapter(this);
            chatMenuListView.setAdapter(chatMenuListViewAdapter);
            chatMenuListView.setOnItemClickListener(this);

            // get chat info from extras
            Bundle incomingExtras = getIntent().getExtras();
            // With no extras on the intent, incomingExtras is null, this call throws, and the
            // outer catch ends setup here.
            chatID = incomingExtras.getString("chat_id");
            displayTitle = incomingExtras.getString("_display_title");
            try {
                // getBoolean gives false when "group" is missing. The inner empty catch keeps any
                // failure here from stopping the rest of setup.
                isgroup = incomingExtras.getBoolean("group");
                Log.d("isgroup", isgroup + "");
                if (isgroup) {
                    // The listener is added only for group chats. It reads the static chatID when
                    // clicked, not when it is created.
                    toolbar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent groupdetail = new Intent(getApplicationContext(), ShowGroup.class);
                            groupdetail.putExtra("group_id", chatID);
                            startActivity(groupdetail);
                        }
                    });
                }
            } catch (Exception ex) {

            }

            //setupe the actionbar
            setSupportActionBar(toolbar);
            // Hides the default title and home icon so the inflated custom view fills the whole
            // bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
            // Inflated with no parent; setCustomView supplies MATCH_PARENT layout params below.
            View CustomView = mInflater.inflate(R.layout.custome_layout_toolbar_forchat, null);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(CustomView, lp);

            final TextView UserName = (TextView) CustomView.findViewById(R.id.UserName);
            if (displayTitle != null)
                UserName.setText(displayTitle);
            ImageButton back = (ImageButton) CustomView.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared id the same way onBackPressed does, so both exits leave
                    // chatID as an empty string.
                    chatID = "";
                    finish();
                }
            });

            // reset unread messages count
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("_unread_messages_count", 0);
            // The chat id is the last path segment of the recent-chats URI. The selection is null,
            // so the provider picks the rows from the URI alone.
            getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chatID), contentValues, null, null);

            // setup send button
            ImageButton sendBtn = (ImageButton) findViewById(R.id.send_btn);
            sendBtn.setOnClickListener(this);

            // setup message edit text


            msgEdit = (EditText) findViewById(R.id.msg_edit);
            // Tapping the message box collapses the sticker panel through onClick.
            msgEdit.setOnClickListener(this);


            msgEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit. For example, "hey" (length 3) starts the spin and
                    // "hi" (length 2) does not. Each further keystroke restarts the animation.
                    if (msgEdit.getText().length() > 2) {
                        hollabutton.startAnimation(animRotate);
                        try {
                            // show the hint once, then hide it after ten seconds
                            if (new PrefManager(getApplicationContext()).getShowMessage()) {
                                notifylayout.setVisibility(View.VISIBLE);
                                notify.setAnimation(animfadeup);
                                notify.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifylayout.setAnimation(animfadeout);
                                        notifylayout.setVisibility(View.GONE);
                                        new PrefManager(getApplicationContext()).setShowMessage(false);
                                    }
                                }, 10000);
                            }
                        } catch (Exception ex) {
                            Log.d("chaterror", ex.toString());
                        }

                    }
                }
            });

            ImageButton categoriesKeyboardImageButton = (ImageButton) findViewById(R.id.app_stickers_extras);
            ImageButton trendingKeyboardImageButton = (ImageButton) findViewById(R.id.trending_stickers_extras);
            ImageButton yourOwnKeyboardImageButton = (ImageButton) findViewById(R.id.your_own_stickers_extras);
            ImageButton emoticonsKeyboardImageButton = (ImageButton) findViewById(R.id.emoticons_extras);

            // All four sticker buttons are routed to the shared onClick switch.
            categoriesKeyboardImageButton.setOnClickListener(this);
            trendingKeyboardImageButton.setOnClickListener(this);
            yourOwnKeyboardImageButton.setOnClickListener(this);
            emoticonsKeyboardImageButton.setOnClickListener(this);

            // initial keyboard height from the dimension resources
            float popUpHeight = getResources().getDimension(R.dimen.keyboard_height);

            // Must run after myExtrasPanelView is found, since it writes that view's layout
            // params.
            changeKeyboardHeight((int) popUpHeight);
        } catch (Exception ex) {
            // Sent as fatal even though the activity keeps running with a partial setup.
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription("" + ex)
                    .setFatal(true)
                    .build());
            Log.d("chaterror", ex.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // a chat opened over this one has reset or replaced the shared chat id and group flag
        chatID = getIntent().getStringExtra("chat_id");
        isgroup = getIntent().getBooleanExtra("group", false);
        // Sends one screen view hit every time the chat comes to the front, not only when it is
        // created.
        mTracker.setScreenName("Chat Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.hollabutton:
                // opens the sounds searching & sending dialog
                Bundle arguments = new Bundle();
                arguments.putString("category_title", "Search Here");
                arguments.putString("chat_id", chatID);
                allSoundsDialogFragment.setArguments(arguments);
                allSoundsDialogFragment.show(getSupportFragmentManager(), "categories_fragment");
                break;
            case R.id.send_btn:
                try {
                    Log.d("chat id", chatID);
                    // A failed send is reported by throwing. The text is then kept in the box and
                    // the exception is shown in a toast. An empty box is still passed to send.
                    CommonFunctions.send(this, msgEdit.getText().toString(), chatID, "outgoing", "text_message", "https://messaging.example/apis_controller/send");
                    msgEdit.setText("");
                } catch (Exception ex) {
                    Toast.makeText(ChatActivity.this,"error"+ ex,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.msg_edit:
                // Collapses the sticker panel so that the keyboard can take its place.
                hideExtrasMenu();
                break;
            case R.id.app_stickers_extras:
                // one tab for each category the stickers page has stored
                List<String> categoriesNames = new ArrayList<>();
                // Sorted by _category_times_used descending, so the most used category becomes the
                // first tab.
                Cursor categoriesCursor = getContentResolver().query(DataProvider.CONTENT_URI_CATEGORIES, null, null, null, "_category_times_used DESC");
                while (categoriesCursor.moveToNext())
                    categoriesNames.add(categoriesCursor.getString(categoriesCursor.getColumnIndex("_category_title")));
                categoriesCursor.close();
                ViewPager categoriesViewPager = (ViewPager) findViewById(R.id.categories_viewpager);
                // The adapter is rebuilt on every tap from the current category rows and chat id.
                categoriesViewPager.setAdapter(new CategoriesTabsViewPagerAdapter(getSupportFragmentManager(), categoriesNames, chatID));
                TabLayout categoriesTabLayout = (TabLayout) findViewById(R.id.categories_tablayout);
                categoriesTabLayout.setupWithViewPager(categoriesViewPager);
                // setupWithViewPager creates the tabs from the adapter; this loop then overwrites
                // each tab's text by index from the same list.
                for (int i = 0; i < categoriesNames.size(); i++)
                    categoriesTabLayout.getTabAt(i).setText(categoriesNames.get(i));
                // The category tabs and the fragment frame share the panel, so only one of them is
                // visible at a time.
                findViewById(R.id.categories_linearlayout).setVisibility(View.VISIBLE);
                findViewById(R.id.extras_fragment_framelayout).setVisibility(View.GONE);
                showExtrasMenu();
                break;
            case R.id.trending_stickers_extras:
            case R.id.your_own_stickers_extras:
                // replace keeps a single fragment in the frame. commit runs asynchronously, after
                // this handler returns.
                getSupportFragmentManager().beginTransaction().replace(R.id.extras_fragment_framelayout,
                        v.getId() == R.id.trending_stickers_extras ? new TrendingChatFragment() : new UserStickersChatFragment()).commit();
                findViewById(R.id.categories_linearlayout).setVisibility(View.GONE);
                findViewById(R.id.extras_fragment_framelayout).setVisibility(View.VISIBLE);
                showExtrasMenu();
                break;
            case R.id.emoticons_extras:
                // Toggles the attachment list: it hides the list when visible and otherwise shows
                // it.
                if (myMenuView.getVisibility() == View.VISIBLE)
                    hideAttachmentMenu();
                else
                    showAttachmentMenu();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key through unchanged.
        return super.onKeyDown(keyCode, event);
    }

    private void showAttachmentMenu() {
        myMenuView.setVisibility(View.VISIBLE);
    }

    private void hideAttachmentMenu() {
        // INVISIBLE keeps the list's space in the layout.
        myMenuView.setVisibility(View.INVISIBLE);
    }

    private void showExtrasMenu() {
        myExtrasPanelView.setVisibility(View.VISIBLE);
    }

    private void hideExtrasMenu() {
        // GONE collapses the panel, so the space is freed for the keyboard.
        myExtrasPanelView.setVisibility(View.GONE);
    }


    private void checkKeyboardHeight(final View parentLayout) {
    }

    private void changeKeyboardHeight(int height) {
        // the sticker panels take the keyboard's place
        keyboardHeight = height;
        // Writes the height straight into the existing layout params; the panel picks it up on its
        // next layout pass.
        myExtrasPanelView.getLayoutParams().height = keyboardHeight;
    }

    @Override
    public String getChatID() {
        // Each getter returns the static value current at call time, which is an empty string
        // after leaving through back.
        return chatID;
    }

    @Override
    public String getTrendingChatID() {
        return chatID;
    }

    @Override
    public String getUserStickersChatID() {
        return chatID;
    }

    /**
     * The tapped position picks the picker: 0 image, 1 audio, 2 video, 3 any file, 4 place, 5
     * phone contact. Any other position only hides the menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu is hidden before any picker starts.
        hideAttachmentMenu();
        switch (position) {
            case 0:
                // get picture
                Intent picIntent = new Intent();
                picIntent.setType("image/*");
                picIntent.setAction(Intent.ACTION_GET_CONTENT);
                // The request code constant is how onActivityResult tells which picker answered.
                startActivityForResult(Intent.createChooser(picIntent, "Select Picture"), Constants.App.HOLLA_SELECT_PICTURE_ACTIVITY_RESULT);
                break;
            case 1:
                // get audio
                Intent audIntent = new Intent();
                audIntent.setType("audio/*");
                audIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(audIntent, "Select Audio "), Constants.App.HOLLA_SELECTED_AUDIO_FILE_ACTIVITY_RESULT);
                break;
            case 2:
                // get video
                Intent vidIntent = new Intent();
                vidIntent.setType("video/*");
                vidIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(vidIntent, "Select Video"), Constants.App.HOLLA_SELECT_VIDEO_ACTIVITY_RESULT);
                break;
            case 3:
                // get file
                Intent fileIntent = new Intent();
                fileIntent.setType("*/*");
                fileIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(fileIntent, "Select File"), Constants.App.HOLLA_SELECT_FILES_ACTIVITY_RESULT);
                break;
            case 4:
                //pick a place

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                try {
                    // build throws when Play services is missing or needs repair; the catch shows
                    // a toast instead of starting the picker.
                    startActivityForResult(builder.build(this), Constants.App.HOLLA_SELECT_LOCATION_ACTIVITY_RESULT);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Can't launch google maps", Toast.LENGTH_SHORT).show();

                }
                break;
            case 5:
                //get contacts
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                // The picked phone contact comes back under this request code, which
                // onActivityResult does not handle.
                startActivityForResult(intent, Constants.App.HOLLA_INSERT_CONTACT_ACTIVITY_RESULT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location request is acted on; every other request code falls through and does
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.App.HOLLA_SELECT_LOCATION_ACTIVITY_RESULT:
                if (resultCode == RESULT_OK) {
                    Place place = PlacePicker.getPlace(data, this);
                    // A picked place named Central Park, for example, shows the toast "Place:
                    // Central Park".
                    String toastMsg = String.format("Place: %s", place.getName());
                    Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared id and finishes directly, without calling super.
        chatID = "";
        finish();
    }
}

/*
 * Supplies a fixed list of six attachment options for a chat menu, such as image, audio and
 * location. Each position maps to a label and a built-in system icon. getItem returns null, so
 * callers must tell the chosen option by its position or id, and the id equals the position.
 */
package wrench.app.holla.adapters.listview_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import wrench.app.holla.R;

public class ChatMenuListViewAdapter extends BaseAdapter{
    private LayoutInflater mInflater;

    public ChatMenuListViewAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // Must match the cases in getView's switch: positions 0 to 5 each get a label and an icon,
        // and any extra row would keep the layout's default text and image.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the "Files" row at position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row rather than reusing a
        // scrolled-off one.
        View chatMenuItemView = mInflater.inflate(R.layout.chat_menu_options_listview_entity_layout, parent, false);

        ImageView optionIcon = (ImageView) chatMenuItemView.findViewById(R.id.option_icon_imageview);
        TextView optionText = (TextView) chatMenuItemView.findViewById(R.id.option_text_textview);

        // The order of these cases fixes the order of the menu, and a click handler that works by
        // position must use the same numbering.
        switch (position){
            case 0: {
                optionText.setText("Image");
                optionIcon.setImageResource(android.R.drawable.ic_menu_report_image);
                break;
            }
            case 1: {
                optionText.setText("Audio");
                optionIcon.setImageResource(android.R.drawable.presence_audio_online);
                break;
            }
            case 2: {
                optionText.setText("Video");
                optionIcon.setImageResource(android.R.drawable.presence_video_online);
                break;
            }
            case 3: {
                optionText.setText("Files");
                optionIcon.setImageResource(android.R.drawable.ic_menu_save);
                break;
            }
            case 4: {
                optionText.setText("Location");
                optionIcon.setImageResource(android.R.drawable.ic_menu_mylocation);
                break;
            }
            case 5: {
                optionText.setText("Contact");
                optionIcon.setImageResource(android.R.drawable.sym_contact_card);
                break;
            }
            default: break;
        }
        return chatMenuItemView;
    }
}

/*
 * Indexes stickers bundled in the app's assets: each non-empty subfolder of a given asset path
 * becomes a key whose value lists the file names inside it. The path constructor scans the assets
 * immediately, while the second constructor takes ready-made keys and map as given. The getters
 * return these same list and map objects.
 */
package wrench.app.holla.helping_material;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stickers {

    private Context mContext;
    /**
     * Folder names in the order the asset listing returned them; the HashMap has no order, so this
     * list keeps it.
     */
    private List<String> stickerFolderKeys;
    private Map<String, List<String>> stickers;

    public Stickers(Context mContext, String path) {
        this.mContext = mContext;
        stickerFolderKeys = new ArrayList<>();
        stickers = new HashMap<>();
        listAssetFiles(path);
    }

    public Stickers(Context mContext, List<String> stickerFolderKeys, Map<String, List<String>> stickers) {
        this.mContext = mContext;
        this.stickerFolderKeys = stickerFolderKeys;
        this.stickers = stickers;
    }

    private void listAssetFiles(String path) {

        String [] list;
        try {
            list = mContext.getAssets().list(path);
            if (list.length > 0) {
                // This is a folder
                for (String file : list) {
                    // Listing a plain file gives an empty array, so only subfolders with at least
                    // one entry are kept; empty folders and top-level files are skipped.
                    String [] fileList = mContext.getAssets().list(path + "/" + file);
                    if (fileList.length > 0) {
                        stickerFolderKeys.add(file);
                        stickers.put(file, Arrays.asList(fileList));
                    }
                }
            } 
        } catch (IOException e) {
            // An IOException keeps whatever folders were collected before it, possibly none.
            e.printStackTrace();
        }

    }
    
    /*
        GETTERS
     */

    public List<String> getStickerFolderKeys() {
        return stickerFolderKeys;
    }

    public Map<String, List<String>> getStickers() {
        return stickers;
    }

}

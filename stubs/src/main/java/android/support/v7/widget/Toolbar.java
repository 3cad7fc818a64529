// Stand-in for appcompat-v7's Toolbar: the platform android.widget.Toolbar, inflatable from XML.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Only the XML constructor is here; appcompat's Toolbar also has Toolbar(Context) and a
     * three-argument one.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the design library's TextInputLayout: a vertical LinearLayout around an EditText,
// inflatable from XML; the app only finds it and keeps it in a field.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

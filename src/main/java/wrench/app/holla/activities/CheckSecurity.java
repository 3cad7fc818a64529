/*
 * An empty Activity subclass that adds no fields, methods or behavior.
 */
package wrench.app.holla.activities;

import android.app.Activity;

public class CheckSecurity extends Activity{
}

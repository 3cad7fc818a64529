package wrench.app.holla;

public final class Manifest {


	public static final class permission {
		/**
		 * Permission string that restricts cloud-to-device messages to this package; it must match
		 * the application package prefix.
		 */
		public static final String C2D_MESSAGE = "wrench.app.android.holla.permission.C2D_MESSAGE";
		}
	
}

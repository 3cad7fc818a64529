package wrench.app.holla.helping_material;

/**
 * To get the feedbacks for a certain process in a class.
 *
 * @param <O> The return type
 *
 */
public abstract class ProcessListener<O> {
    /**
     * Callbacks for a long task. getMaxProcessProgress gives the upper bound for the values passed
     * to onProcessProgressUpdate.
     */
    public abstract void onProcessStart();
    public abstract void onProcessFinished(O result);
    public abstract int getMaxProcessProgress();
    public abstract void onProcessProgressUpdate(int progress);
}

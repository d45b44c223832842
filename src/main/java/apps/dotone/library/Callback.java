/*
 * Receives a finished task's TaskResult; BaseTask calls it from onPostExecute.
 */
package apps.dotone.library;

public interface Callback {
	public abstract void onResult(TaskResult result);
}

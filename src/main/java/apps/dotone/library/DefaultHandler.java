/*
 * Callback that returns early unless the result status is ERR_NONE.
 */
package apps.dotone.library;

public class DefaultHandler implements Callback {

	@Override
	public void onResult(TaskResult result) {
		if (result.status != TaskResult.ERR_NONE) {
			return;
		}
	}

}

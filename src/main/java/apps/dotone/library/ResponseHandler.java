/*
 * Converts raw response text into the object that TaskResult stores as its result.
 */
package apps.dotone.library;

public interface ResponseHandler {
	public abstract Object handleResponse(String response);
}

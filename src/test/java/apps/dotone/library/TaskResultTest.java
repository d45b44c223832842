package apps.dotone.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TaskResultTest {

	private final ResponseHandler mHandler = response -> "handled";

	@Test
	public void readsStatusAndMessageAndKeepsHandlerResult() {
		TaskResult result = new TaskResult("{\"status\":2,\"msg\":\"twice\"}", mHandler);
		assertEquals(TaskResult.ERR_DUPLICATE, result.status);
		assertEquals("twice", result.msg);
		assertEquals("handled", result.result);
	}

	@Test
	public void badOrStatuslessReplyIsGeneralErrorWithoutResult() {
		for (String reply : new String[] { null, "", "<html>", "{\"msg\":\"m\"}", "{\"status\":\"x\"}" }) {
			TaskResult result = new TaskResult(reply, mHandler);
			assertEquals(reply, TaskResult.ERR_GENERAL, result.status);
			assertNull(reply, result.result);
		}
	}
}

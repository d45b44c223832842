package apps.dotone.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerOperationTest {

	@Test
	public void postsPartsAndSendsStoredCookieBack() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestHeaders().getFirst("Cookie") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.getResponseHeaders().add("Set-Cookie", "session=s" + seen.size());
			byte[] reply = "{\"status\":0}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("title", new StringBody("hello"));
			assertEquals("{\"status\":0}", ServerOperation.post(context, url, entity));
			ServerOperation.storeCookie(context);
			ServerOperation.post(context, url, new MultipartEntity());

			assertTrue(seen.get(0), seen.get(0).startsWith("null "));
			assertTrue(seen.get(0), seen.get(0).matches("(?s).*name=\"title\".*\r\n\r\nhello\r\n.*"));
			assertTrue(seen.get(1), seen.get(1).startsWith("session=s1 "));
		} finally {
			server.stop(0);
		}
		assertNull(ServerOperation.post(context, url, new MultipartEntity()));
	}
}

package com.evvaria;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Checks the backend replacement through the proxy setting: register, log in, list works. */
public class ServerSmokeTest extends AppTestBase {
	private static JsonObject call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void registerLoginAndListWorks() throws Exception {
		assertEquals(2, call("http://203.0.113.10/login", "reqType=2&username=ann&password=pw").get("result").getAsInt());
		assertEquals(-2, call("http://203.0.113.10/login", "reqType=2&username=ann&password=x").get("result").getAsInt());
		assertEquals(-1, call("http://203.0.113.10/login", "reqType=3&username=ann&password=x").get("result").getAsInt());
		JsonObject login = call("http://203.0.113.10/login", "reqType=3&username=ann&password=pw");
		assertEquals("ann", login.getAsJsonObject("user").get("nickname").getAsString());
		JsonObject page = call("http://203.0.113.1/main?reqType=4&uploadType=1&pageCount=2&pageNum=2", null);
		assertEquals(true, page.get("isNextPage").getAsBoolean());
		assertEquals(3, page.getAsJsonArray("productList").get(0).getAsJsonObject().get("id").getAsInt());
	}
}

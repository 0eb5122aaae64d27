package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class StartTest {
	@Test
	public void newsSiteRegistersThenOpensItsFrontPage() throws Exception {
		Phone.start("CMidletDeia");
		assertEquals("register", Phone.request(1).get("cmd"));
		Map open = Phone.request(2);
		assertEquals("open", open.get("cmd"));
		assertEquals("deia.com", open.get("url"));
	}
}

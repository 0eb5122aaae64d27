package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MobLink portal (BlankScreen): its home page from the server, a site opened from it, and back. */
public class PortalTest {
	@Test
	public void aSiteFromThePortalAndBackToThePortal() throws Exception {
		Phone.start("CMidletMobLink");
		// Request 1 is the start's own; the second fetches the portal page.
		assertEquals("synch", Phone.request(2).get("cn"));
		ViewerTest.select(LabelEntry.class, "deia.com");
		Phone.key(Phone.FIRE);
		assertEquals("deia.com", Phone.request(3).get("url"));
		Phone.page("Deia");
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals("synch", Phone.request(4).get("cn"));
		Phone.page("MobLink");
		Phone.key(Phone.RIGHT_SOFT);   // nothing to go back to: the portal stays
		Thread.sleep(500);
		// Still four requests: the last back sent nothing.
		assertEquals(4, Phone.server.requests.size());
		Phone.page("MobLink");
	}
}

package unnamed;

import org.junit.Test;

/** The Euskaltel Wikipedia search screen (DashboardScreen2): the jobs of WikipediaTest. */
public class EuskaltelWikipediaTest {
	/**
	 * The same jobs as WikipediaTest, run with this site's MIDlet.
	 */
	@Test public void euskaltelWikipedia() throws Exception { WikipediaTest.site("CMidletEuskaltelWikipedia"); }
}

/*
 * Keeps pushed RequestItems in push order and also indexes them by component id, next to a current
 * page that is set separately. clearPages walks the list, drops each id from the index, releases
 * each page's cache, empties the list and clears current.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class PageStack {
	private Hashtable byId = new Hashtable();
	private Vector pages = new Stack();
	private RequestItem current;
	
	public PageStack() {
		this.pages = new Vector();
		this.pages.ensureCapacity(20);
	}
	
	public final int pageCount() {
		return this.pages.size();
	}
	
	public final RequestItem getCurrent() {
		return this.current;
	}

	public final void push(RequestItem page) {
		this.pages.addElement(page);
		// A second page with an id already present replaces the first one in byId, while pages
		// keeps both.
		byId.put(new Integer(page.getComponentId()), page);
	}

	public final void setCurrent(RequestItem page) {
		this.current = page;
	}

	public final void clearPages() {
		Enumeration enu = this.pages.elements();
		while(enu.hasMoreElements()) {
			RequestItem page = (RequestItem) enu.nextElement();
			byId.remove(new Integer(page.getComponentId()));
			page.releaseCache();
		}
		this.pages.removeAllElements();
		this.current = null;
	}
}

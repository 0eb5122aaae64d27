/*
 * Builds HttpPost requests from a URL and payload, counting each one created.
 */
package unnamed;

public class AssetFactory {
	private int total;

	public HttpPost createPost(String url, byte[] payload) throws Exception {
		HttpPost post = new HttpPost(url, payload);
		++total;
		return post;
	};


}

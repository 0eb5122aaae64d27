package unnamed;

public class AssetFactory {
	private int total;

	public HttpPost createAsset(String url, byte[] payload) throws Exception {
		HttpPost asset = new HttpPost(url, payload);
		++total;
		return asset;
	};


}

/*
 * Holds the fetched results for one feature type and reports that type's server by asking the
 * type.
 */
package tellevia.client.darumaviewer.datamodel;

/**
 * What was fetched of one feature type: its schema and its feature count.
 */
public class TelleViaFeatureTypeInfo {
	private TelleViaFeatureType featureType;
	private String schema = "";
	/**
	 * -1 marks a count not yet set, as the empty schema marks a schema not yet fetched.
	 */
	private int count = -1;

	public TelleViaFeatureTypeInfo(TelleViaFeatureType featureType) {
		this.featureType = featureType;
	}

	public TelleViaFeatureType getFeatureType() {
		return featureType;
	}

	public TelleViaServer getServer() {
		return featureType.getServer();
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

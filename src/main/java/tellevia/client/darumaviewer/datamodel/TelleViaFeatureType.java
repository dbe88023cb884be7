/*
 * Identifies one feature type by namespace and type name and remembers the server it came from.
 * getName joins the two, e.g. namespace a and type b give {a}b.
 */
package tellevia.client.darumaviewer.datamodel;

public class TelleViaFeatureType {
	private TelleViaServer server;
	private String targetNS;
	private String typeName;

	public TelleViaFeatureType(TelleViaServer server, String targetNS, String typeName) {
		this.server = server;
		this.targetNS = targetNS;
		this.typeName = typeName;
	}

	/**
	 * The qualified name, "{targetNS}typeName".
	 */
	public String getName() {
		return "{" + targetNS + "}" + typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTargetNS() {
		return targetNS;
	}

	public TelleViaServer getServer() {
		return server;
	}
}

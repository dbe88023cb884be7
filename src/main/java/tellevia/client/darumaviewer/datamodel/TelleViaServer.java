package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TelleViaServer {
	private String host;
	private int port;
	private boolean featureTypeValid = false;
	private List targetNSList = new ArrayList();

	public TelleViaServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * "host:port", as the server list stores it.
	 */
	public String getName() {
		return host + ":" + port;
	}

	public boolean isFeatureTypeValid() {
		return featureTypeValid;
	}

	public void setFeatureTypeValid(boolean featureTypeValid) {
		this.featureTypeValid = featureTypeValid;
	}

	public int getTargetNSSize() {
		return this.targetNSList.size();
	}

	/**
	 * Returns the live list, filled by a fetch of the feature types.
	 */
	public List getTargetNSList() {
		return this.targetNSList;
	}

	/**
	 * The feature types of all namespaces; -1 while they have not been fetched.
	 */
	public int getFeatureTypeSize() {
		if (!featureTypeValid) {
			return -1;
		}
		return getFeatureTypeList().size();
	}

	public List getFeatureTypeList() {
		List list = new ArrayList();
		for (int cnt = 0; cnt < getTargetNSSize(); cnt++) {
			list.addAll(((TelleViaTargetNS)this.targetNSList.get(cnt)).getFeatureTypeList());
		}
		return list;
	}
}

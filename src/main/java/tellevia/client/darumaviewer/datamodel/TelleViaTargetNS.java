/*
 * Holds one target namespace string and the list of feature types added under it, with indexed
 * access and the live list.
 */
package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TelleViaTargetNS {
	private String targetNS;
	private List featureTypeList = new ArrayList();
	
	public int getFeatureTypeSize() {
		return this.featureTypeList.size();
	}

	public TelleViaFeatureType getFeatureType(int index) {
		return (TelleViaFeatureType)this.featureTypeList.get(index);
	}

	public void addFeatureType(TelleViaFeatureType ft) {
		this.featureTypeList.add(ft);
	}

	public List getFeatureTypeList() {
		// The list itself is returned, so callers that add to or remove from it change this
		// object's contents.
		return this.featureTypeList;
	}

	public String getTargetNS() {
		return targetNS;
	}
	public void setTargetNS(String targetNS) {
		this.targetNS = targetNS;
	}
	/**
	 * Equality looks only at the namespace string; two objects with the same namespace but
	 * different feature type lists count as equal.
	 */
	public boolean equals(Object obj) {
		if( obj != null && obj instanceof TelleViaTargetNS) {
			return ((TelleViaTargetNS)obj).targetNS.equals(this.targetNS);
		}
		return false;
	}
}

package tellevia.client.darumaviewer.datamodel;

/**
 * A node of the server tree. Two nodes of the same data are equal, so the viewer finds a node
 * again after its children were rebuilt.
 */
public class TreeObject {
	private Object data;

	public TreeObject(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public boolean equals(Object obj) {
		return obj instanceof TreeObject && ((TreeObject)obj).data == this.data;
	}

	public int hashCode() {
		return System.identityHashCode(data);
	}
}

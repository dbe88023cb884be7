/*
 * Feeds a JFace tree viewer. The content provider wraps the model objects in new TreeObject nodes
 * on every call, so children are rebuilt from the current model each time. The label provider
 * unwraps a node and picks its text by the data's type. A server's children are its namespaces, or
 * its feature types directly when namespaces are hidden.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaServerList;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.datamodel.TreeObject;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content and labels of the server tree: the server list, its servers, their target namespaces
 * (when shown) and their feature types.
 */
public class TelleViaViewerViewProvider {

  public static class FeatureTypeTreeContentProvider implements ITreeContentProvider {
    /**
     * Chooses between the four-level tree (list, server, namespace, type) and the three-level one
     * that skips namespaces; four levels by default.
     */
    private boolean displayTargetNS = true;

    public boolean isDisplayTargetNS() {
      return displayTargetNS;
    }

    public void setDisplayTargetNS(boolean displayTargetNS) {
      this.displayTargetNS = displayTargetNS;
    }

    /**
     * The input is the server list; it is the one root node.
     */
    public Object[] getElements(Object inputElement) {
      return new Object[] { new TreeObject(inputElement) };
    }

    public Object[] getChildren(Object parentElement) {
      Object data = ((TreeObject) parentElement).getData();
      List list = null;
      if (data instanceof TelleViaServerList) {
        list = (List) data;
      } else if (data instanceof TelleViaServer) {
        TelleViaServer server = (TelleViaServer) data;
        // With namespaces hidden, the server's children are the flattened feature types of all its
        // namespaces, in namespace order.
        list = displayTargetNS ? server.getTargetNSList() : server.getFeatureTypeList();
      } else if (data instanceof TelleViaTargetNS) {
        list = ((TelleViaTargetNS) data).getFeatureTypeList();
      } else {
        // Feature types, and data of any other type, are leaves.
        return new Object[0];
      }
      Object[] children = new Object[list.size()];
      for (int cnt = 0; cnt < children.length; cnt++) {
        children[cnt] = new TreeObject(list.get(cnt));
      }
      return children;
    }

    public Object getParent(Object element) {
      // Nodes hold no link to their parent, so null is returned for every element.
      return null;
    }

    public boolean hasChildren(Object element) {
      // Builds the whole child array just to test for emptiness, so an empty server or namespace
      // shows no expand arrow.
      return getChildren(element).length > 0;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }
  }

  public static class FeatureTypeTreeLabelProvider extends LabelProvider {
    public String getText(Object element) {
      Object data = ((TreeObject) element).getData();
      if (data instanceof TelleViaServer) {
        return ((TelleViaServer) data).getName();
      } else if (data instanceof TelleViaTargetNS) {
        return ((TelleViaTargetNS) data).getTargetNS();
      } else if (data instanceof TelleViaFeatureType) {
        return ((TelleViaFeatureType) data).getTypeName();
      }
      // The server list root, and any other data, gets the one text from the bundle.
      return Messages.getString("TelleViaViewerViewProvider.0"); //$NON-NLS-1$
    }
  }
}

/*
 * Main tree view listing the configured servers and, below them, the objects the content provider
 * builds (target namespaces and feature types). It offers a context menu to fetch a server's
 * feature types, open detail or command views, edit preferences and add or remove servers. The
 * static dftPref and dftService are shared with other views, and FeatureTypeView reads both.
 * createPartControl loads preferences, parses their server string into currServerList, creates the
 * actions, builds the tree viewer with providers, sorter and hover tooltips, and then attaches the
 * menu. Every action's run passes into handleActions. Server add/remove and preferences skip the
 * preference check, and other actions need checkPref to pass; server list changes are saved back
 * to preferences and the tree is refreshed.
 */
package tellevia.client.darumaviewer.views;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.Perspective;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaServerList;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.datamodel.TreeObject;
import tellevia.client.darumaviewer.dialogs.AddServerDialog;
import tellevia.client.darumaviewer.dialogs.PreferenceDialog;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.service.TelleViaViewerService;

import java.io.File;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class TelleViaViewerView extends ViewPart {

  /**
   * Static, so every instance and FeatureTypeView share one preference object; it is loaded in
   * createPartControl.
   */
  public static TelleViaViewerPreference dftPref = new TelleViaViewerPreference();
  public static TelleViaViewerService dftService = new TelleViaViewerService();

  private TreeViewer treeViewer;
  private TelleViaViewerViewProvider.FeatureTypeTreeContentProvider contentProvider;
  private Composite composite;
  /**
   * Tree input; cleared and refilled from preferences in createPartControl and changed only
   * through updateServerList.
   */
  private TelleViaServerList currServerList = new TelleViaServerList();

  private Action actPref;
  private Action actGetFeatureTypes;
  private Action actGetFeatureTypeInfo;
  private Action actXmlGetFeature;
  private Action actCsvGetFeature;
  private Action actRunCommand;
  private Action actServerAdd;
  private Action actServerDel;

  /**
   * Together with SEPERATOR_HOST_PORT these define the stored server string format
   * "host:port,host:port" used by loadServerList and saveServerList.
   */
  private static String SEPERATOR_SERVERS = ",";
  private static String SEPERATOR_HOST_PORT = ":";
  protected static Logger logger = LogManager.getLogger(TelleViaViewerView.class);

  public TelleViaViewerView() {
  }

  public static final String ID = TelleViaViewerView.class.getName();

  /**
   * Depth used after whole-tree refreshes; feature type refreshes expand a subtree only
   * DFT_FEATURETYPES_EXPAND_LEVEL deep.
   */
  public static int DFT_SERVERS_EXPAND_LEVEL = 2;
  public static int DFT_FEATURETYPES_EXPAND_LEVEL = 1;

  public void createPartControl(Composite parent) {

    setPartName(Messages.getString("TelleViaViewerView.20")); //$NON-NLS-1$

    // initialize default components.
    dftPref.load();

    // Must fill the list before setInput below, which hands this same list to the viewer.
    loadServerList(currServerList, dftPref);

    //make actions
    composite = parent;
    // Actions must exist before the context menu is built, since its listener adds these action
    // fields.
    makeActions();

    //make treeViewer
    treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    contentProvider = new TelleViaViewerViewProvider.FeatureTypeTreeContentProvider();
    // Seeded from the preference; setupPref later compares the two flags to decide whether the
    // tree needs rebuilding.
    contentProvider.setDisplayTargetNS(dftPref.isDisplayTargetNS());

    treeViewer.setContentProvider(contentProvider);
    treeViewer.setLabelProvider(new TelleViaViewerViewProvider.FeatureTypeTreeLabelProvider());
    treeViewer.getTree().addMouseMoveListener(new TreeMouseMoveListener(this, treeViewer));

    treeViewer.setInput(currServerList);
    treeViewer.setSorter(new NameSorter());
    // The first display is fully expanded; later refreshes expand only to the fixed levels.
    treeViewer.expandAll();

    makeTreeViewerContextMenu(treeViewer);

  }

  /**
   * Adds nothing, so ordering is ViewerSorter's default comparison of element label texts.
   */
  class NameSorter extends ViewerSorter {

  }

  /**
   * Parses the stored string into servers, defaulting the port to 5050. For example "a:6000,b,c:x"
   * yields a:6000, b:5050 and c:5050, because a missing colon or a non-integer port leaves the
   * default. An empty string yields an empty list.
   */
  private void loadServerList(TelleViaServerList serverList, TelleViaViewerPreference pref) {
    serverList.clear();
    if (pref.getServers().length() > 0) {
      String[] servers = pref.getServers().split(SEPERATOR_SERVERS);
      for (int cnt = 0; cnt < servers.length; cnt++) {
        String server = servers[cnt];
        // Only the first colon splits, so all text after it is treated as the port.
        int temp = server.indexOf(SEPERATOR_HOST_PORT);
        String host = server;
        int port = 5050;
        if (temp >= 0) {
          host = server.substring(0, temp);
          try {
            port = Integer.parseInt(server.substring(temp + 1));
          } catch (Exception e) {
          }
        }
        serverList.add(new TelleViaServer(host, port));
      }
    }

  }

  /**
   * Inverse of loadServerList, saved at once. Servers a:6000 and b:5050 become "a:6000,b:5050"; an
   * empty list stores an empty string.
   */
  private void saveServerList(TelleViaServerList serverList, TelleViaViewerPreference pref) {
    String servers = ""; //$NON-NLS-1$
    for (int cnt = 0; cnt < serverList.size(); cnt++) {
      if (cnt > 0) {
        servers += SEPERATOR_SERVERS;
      }
      TelleViaServer server = (TelleViaServer) serverList.get(cnt);
      servers = servers + server.getHost() + SEPERATOR_HOST_PORT + server.getPort();
    }
    pref.setServers(servers);
    pref.save();
  }

  public void setFocus() {
  }

  private void makeTreeViewerContextMenu(TreeViewer viewer) {
    MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    // The menu is emptied before each showing so TreeViewerMenuListener can rebuild it for the
    // current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new TreeViewerMenuListener());
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    // Registering lets workbench contributions add items, which go to the "additions" separator
    // the listener appends last.
    getSite().registerContextMenu(menuMgr, viewer);
  }

  private void makeActions() {
    // Eight identical actions; each passes itself to handleActions, which identifies it by
    // reference against the fields assigned below.
    Action[] actions = new Action[8];
    for (int cnt = 0; cnt < actions.length; cnt++) {
      actions[cnt] = new Action() {
        public void run() {
          handleActions(this);
        }
      };

    }

    actPref = actions[0];
    actPref.setText(Messages.getString("TelleViaViewerView.21")); //$NON-NLS-1$
    actPref.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    // No text here; the menu listener sets it each time, depending on the selected server's state.
    actGetFeatureTypes = actions[1];
    actGetFeatureTypes.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    actGetFeatureTypeInfo = actions[2];
    actGetFeatureTypeInfo.setText(Messages.getString("TelleViaViewerView.23")); //$NON-NLS-1$
    actGetFeatureTypeInfo.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    actXmlGetFeature = actions[3];
    actXmlGetFeature.setText(Messages.getString("TelleViaViewerView.24")); //$NON-NLS-1$
    actXmlGetFeature.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    actCsvGetFeature = actions[4];
    actCsvGetFeature.setText(Messages.getString("TelleViaViewerView.25")); //$NON-NLS-1$
    actCsvGetFeature.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    actRunCommand = actions[5];
    actRunCommand.setText(Messages.getString("TelleViaViewerView.213")); //$NON-NLS-1$
    actRunCommand.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_OBJ_FILE));

    actServerAdd = actions[6];
    actServerAdd.setText(Messages.getString("TelleViaViewerView.3")); //$NON-NLS-1$
    actServerAdd.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_TOOL_NEW_WIZARD));

    actServerDel = actions[7];
    actServerDel.setText(Messages.getString("TelleViaViewerView.4")); //$NON-NLS-1$
    actServerDel.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
        ISharedImages.IMG_TOOL_DELETE));

  }

  /**
   * Returns the first selected element if it is a TreeObject, else null (also when nothing is
   * selected).
   */
  public TreeObject getCurrTreeObject(TreeViewer viewer) {
    ISelection selection = viewer.getSelection();
    Object item = ((IStructuredSelection) selection).getFirstElement();
    if (item instanceof TreeObject) {
      return (TreeObject)item;
    }
    return null;
  }

  /**
   * Unwraps the selected node's data; null when nothing is selected or the node holds something
   * other than a feature type.
   */
  public TelleViaFeatureType getCurrFeatureType(TreeViewer viewer) {
    TreeObject treeObj = getCurrTreeObject(viewer);
    if (treeObj == null) {
      return null;
    }
    Object data = treeObj.getData();
    if (data instanceof TelleViaFeatureType) {
      return (TelleViaFeatureType) data;
    }
    return null;
  }

  public TelleViaServer getCurrServer(TreeViewer viewer) {
    TreeObject treeObj = getCurrTreeObject(viewer);
    if (treeObj == null) {
      return null;
    }
    Object data = treeObj.getData();
    if (data instanceof TelleViaServer) {
      return (TelleViaServer) data;
    }
    return null;
  }

  /**
   * After the dialog returns, the tree is refreshed only if the display-namespace flag now differs
   * from the provider's. Every caller passes dftPref, so the comparison and the update read the
   * same object.
   */
  private void setupPref(TelleViaViewerPreference pref) {
    PreferenceDialog dialog = new PreferenceDialog(this.getSite().getShell(), pref);
    dialog.open();
    if (dftPref.isDisplayTargetNS() != contentProvider.isDisplayTargetNS()){
      contentProvider.setDisplayTargetNS(pref.isDisplayTargetNS());
      updateAll();
    }
  }

  /**
   * The work directory is created if missing and only fails if it still isn't a directory. The
   * client tool directory is only checked, not created. Both checks always run, so both errors can
   * appear.
   */
  private boolean validatePref(TelleViaViewerPreference pref) {
    boolean rc = true;
    File workDir = new File(pref.getWorkDir());
    workDir.mkdirs();
    if (!workDir.exists() || !workDir.isDirectory()) {
      SwtUtil.showError(Messages.getString("TelleViaViewerView.214")); //$NON-NLS-1$
      rc = false;
    }

    File clientDir = new File(pref.getClientToolDir());
    if (!(clientDir.exists() && clientDir.isDirectory())) {
      SwtUtil.showError(Messages.getString("TelleViaViewerView.215")); //$NON-NLS-1$
      rc = false;
    }
    return rc;
  }

  /**
   * Allows one correction: on failure the preference dialog opens once, and the result of the
   * second validation is final.
   */
  private boolean checkPref(TelleViaViewerPreference pref) {
    boolean rc = validatePref(pref);
    if (!rc) {
      setupPref(pref);
      rc = validatePref(pref);
    }
    return rc;
  }

  @SuppressWarnings("static-access")
  private void handleActions(Action action) {
    // Selection is read once before dispatch; any of these may be null.
    TreeObject currTreeObject = getCurrTreeObject(treeViewer);
    TelleViaFeatureType currFeatureType = getCurrFeatureType(treeViewer);

    TelleViaServer currServer = getCurrServer(treeViewer);

    // These three branches return before checkPref, so preferences and the server list can be
    // edited even when the directories are invalid.
    if (action == actPref) {
      setupPref(dftPref);
      return;
    } else if (action == actServerAdd) {
      AddServerDialog dialog = new AddServerDialog(this.getSite().getShell());
      dialog.open();
      TelleViaServer newServer = dialog.getNewServer();
      if (newServer != null) {
        updateServerList(newServer, true);
      }
      return;
    } else if (action == actServerDel) {
      if (currServer != null) {
        if (SwtUtil.showQuestion(Messages.getString("TelleViaViewerView.5") + currServer.getName() //$NON-NLS-1$
            + Messages.getString("TelleViaViewerView.6"))) { //$NON-NLS-1$
          updateServerList(currServer, false);
        }
      }
      return;
    }

    if (!checkPref(dftPref)) {
      return;
    }

    if (action == actGetFeatureTypes) {
      // The subtree is refreshed even when fetching fails.
      if (!dftService.getFeatureTypes(dftPref, currServer)) {
        SwtUtil.showError(Messages.getString("TelleViaViewerView.29")); //$NON-NLS-1$
      }
      updateFeatureTypeList(currTreeObject);
    } else if (action == actGetFeatureTypeInfo) {
      if (currFeatureType!=null) {
        FeatureTypeView view = (FeatureTypeView)SwtUtil.showView(Perspective.topFolder,FeatureTypeView.ID,
            currFeatureType.getTypeName());
        view.setFeatureType(currFeatureType);
      }
    } else if (action == actRunCommand) {
      if (currServer != null) {
        RunCommandView view = (RunCommandView)SwtUtil.showView(Perspective.topFolder,RunCommandView.ID,
            currServer.getName());
        view.setCurrServer(currServer);
      }
    } else if (action == actXmlGetFeature || action == actCsvGetFeature) {
      if (currFeatureType != null) {
        RunCommandView view = (RunCommandView)SwtUtil.showView(Perspective.topFolder,RunCommandView.ID,
            currFeatureType.getServer().getName());
        view.setCurrServer(currFeatureType.getServer());
        // true requests the XML form, false the CSV form.
        view.setXmlGetFeature(currFeatureType,action == actXmlGetFeature);
      }
    } else {
      SwtUtil.showInfo(Messages.getString("TelleViaViewerView.9")); //$NON-NLS-1$
    }

  }

  private void updateAll() {
    treeViewer.refresh();
    treeViewer.expandToLevel(DFT_SERVERS_EXPAND_LEVEL);
  }

  /**
   * Each add or remove is persisted right away, then the whole tree is refreshed.
   */
  private void updateServerList(TelleViaServer server, boolean flgAdd) {
    if (flgAdd) {
      currServerList.add(server);
    } else {
      currServerList.remove(server);
    }
    saveServerList(currServerList, dftPref);
    updateAll();
  }

  /**
   * Refreshes and expands only the given node's subtree, leaving the rest of the tree as it is.
   */
  private void updateFeatureTypeList(TreeObject treeObj) {
    treeViewer.refresh(treeObj);
    treeViewer.expandToLevel(treeObj, DFT_FEATURETYPES_EXPAND_LEVEL);
  }

  private class TreeViewerMenuListener implements IMenuListener {

    /**
     * Builds menu items from the selected node's data. A List offers preferences and server add; a
     * server offers fetch types, whose label depends on isFeatureTypeValid, plus delete and run
     * command; a feature type offers info and the XML and CSV fetches. The "additions" separator
     * is added in every case.
     */
    public void menuAboutToShow(IMenuManager manager) {
      ISelection selection = treeViewer.getSelection();
      Object item = ((IStructuredSelection) selection).getFirstElement();
      if (item instanceof TreeObject) {
       TreeObject treeObj = (TreeObject) item;
       Object data = treeObj.getData();

       if (data instanceof List) {
         manager.add(actPref);
         manager.add(new Separator());
         manager.add(actServerAdd);
       }

       if (data instanceof TelleViaServer) {
         actGetFeatureTypes.setText(((TelleViaServer)data).isFeatureTypeValid() ?
             Messages.getString("TelleViaViewerView.12") : Messages.getString("TelleViaViewerView.22")); //$NON-NLS-1$ //$NON-NLS-2$
         manager.add(actGetFeatureTypes);
         manager.add(new Separator());
         manager.add(actServerDel);
         manager.add(new Separator());
         manager.add(actRunCommand);
       } else if (data instanceof TelleViaFeatureType) {
         manager.add(actGetFeatureTypeInfo);
         manager.add(new Separator());
         manager.add(actXmlGetFeature);
         manager.add(actCsvGetFeature);
       }
     }
     manager.add(new Separator("additions")); //$NON-NLS-1$
    }

  }

  public class TreeMouseMoveListener implements MouseMoveListener {

    /**
     * Item under the pointer at the last move, used so the tooltip is set only when the hovered
     * item changes.
     */
    TreeItem prevItem;
    TelleViaViewerView view;
    TreeViewer viewer;

    public TreeMouseMoveListener(TelleViaViewerView mainView, TreeViewer viewer) {
      this.view = mainView;
      this.viewer = viewer;
    }

    @SuppressWarnings("static-access")
    public void mouseMove(MouseEvent e) {
      if (!(e.widget != null && e.widget instanceof Tree)) {
        return;
      }
      Tree tree = (Tree) e.widget;
      // No item under the pointer leaves the current tooltip unchanged.
      TreeItem item = tree.getItem(new Point(e.x, e.y));
      if (item != null){
        Object obj = item.getData();
        if (obj instanceof TreeObject){
          TreeObject treeObj = (TreeObject) obj;
          Object data = treeObj.getData();
          String tip = ""; //$NON-NLS-1$
          if (data instanceof TelleViaFeatureType){
            tip = ((TelleViaFeatureType)data).getName();
          } else if (data instanceof TelleViaServer){
            int size = ((TelleViaServer)data).getFeatureTypeSize();
            // A negative size gets its own message; otherwise the tip combines the namespace count
            // and the feature type count.
            if (size < 0){
              tip = Messages.getString("TelleViaViewerView.2"); //$NON-NLS-1$
            } else {
              tip = Messages.getString("TelleViaViewerView.10") +((TelleViaServer)data).getTargetNSSize(); //$NON-NLS-1$
              tip += Messages.getString("TelleViaViewerView.11"); //$NON-NLS-1$
              tip += Messages.getString("TelleViaViewerView.1")+size; //$NON-NLS-1$
            }
          } else if (data instanceof TelleViaTargetNS){
       tip = Messages.getString("TelleViaViewerView.1")+((TelleViaTargetNS)data).getFeatureTypeSize(); //$NON-NLS-1$
     } else if (data instanceof TelleViaServerList){
            tip = Messages.getString("TelleViaViewerView.0")+((TelleViaServerList)data).size(); //$NON-NLS-1$
          }
          if (prevItem != item){
            tree.setToolTipText(tip);
          }
        } //if
      } //if
      // Stored even when null, so moving off the items and back onto the same one sets the tooltip
      // again.
      prevItem = item;
    }

  }

  /**
   * Delegates with true; the private overload returns true whatever the flag.
   */
  public boolean closeFile(){
    return closeFile(true);
  }

  private boolean closeFile(boolean blSave){
    return true;
  }



}

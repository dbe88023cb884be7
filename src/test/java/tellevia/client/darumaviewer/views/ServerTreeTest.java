/*
 * UI tests of the server tree, the preference dialog and the add-server dialog, each on its own
 * shell. The tree test feeds a parsed types file through the content, label and sorter classes of
 * the view and checks grouping, order, refresh and hover tooltips. The dialog tests open dialogs
 * without blocking, fill their fields, press a button by label and check what the dialog or the
 * stored preference holds.
 */
package tellevia.client.darumaviewer.views;

import static org.junit.jupiter.api.Assertions.*;
import static tellevia.client.darumaviewer.TestSupport.*;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaServerList;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;
import tellevia.client.darumaviewer.datamodel.TreeObject;
import tellevia.client.darumaviewer.dialogs.AddServerDialog;
import tellevia.client.darumaviewer.dialogs.PreferenceDialog;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.service.TelleViaClientUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 2 to 4: the server tree, the preference dialog and the add-server dialog.
 */
class ServerTreeTest {
  /**
   * JUnit creates a new instance per test, so each test gets a fresh shell, disposed after it.
   */
  private Shell shell = new Shell(display());

  @AfterEach
  void dispose() {
    shell.dispose();
  }

  private static String[] labels(TreeItem[] items) {
    String[] labels = new String[items.length];
    for (int i = 0; i < items.length; i++) {
      labels[i] = items[i].getText();
    }
    return labels;
  }

  @Test
  void treeShowsServersNamespacesAndTypesSortedWithTooltips(@TempDir Path tmp) throws Exception {
    TelleViaServerList list = new TelleViaServerList();
    list.add(new TelleViaServer("hostA", 5050));
    TelleViaServer fetched = new TelleViaServer("hostB", 6000);
    list.add(fetched);
    // urn:b is listed first and twice, so the asserts below show both sorting and grouping.
    Path answer = Files.write(tmp.resolve("types.txt"), "urn:b\troads\nurn:a\tparks\nurn:b\talleys\n".getBytes());
    assertTrue(TelleViaClientUtil.retriveFeatureTypes(answer.toString(), fetched));
    // Only hostB is marked fetched; hostA stays unfetched, which its tooltip shows later.
    fetched.setFeatureTypeValid(true);
    TelleViaViewerView view = new TelleViaViewerView();
    TreeViewer viewer = new TreeViewer(shell);
    TelleViaViewerViewProvider.FeatureTypeTreeContentProvider provider = new TelleViaViewerViewProvider.FeatureTypeTreeContentProvider();
    provider.setDisplayTargetNS(true);
    viewer.setContentProvider(provider);
    viewer.setLabelProvider(new TelleViaViewerViewProvider.FeatureTypeTreeLabelProvider());
    viewer.setInput(list);
    viewer.setSorter(view.new NameSorter());
    viewer.expandAll();

    // The single root item wraps the server list itself in a TreeObject.
    TreeItem root = viewer.getTree().getItem(0);
    assertSame(list, ((TreeObject) root.getData()).getData());
    assertArrayEquals(new String[] { "hostA:5050", "hostB:6000" }, labels(root.getItems()));
    TreeItem server = root.getItem(1);
    // Sorted by name: urn:a comes before urn:b although the file lists urn:b first; under urn:b,
    // roads and alleys become alleys, roads.
    assertArrayEquals(new String[] { "urn:a", "urn:b" }, labels(server.getItems()));
    assertArrayEquals(new String[] { "alleys", "roads" }, labels(server.getItem(1).getItems()));

    // A changed "display target namespace" regroups: the types hang under the server.
    provider.setDisplayTargetNS(false);
    viewer.refresh();
    viewer.expandAll();
    // Without namespace grouping the server holds all three types directly, still sorted.
    assertArrayEquals(new String[] { "alleys", "parks", "roads" }, labels(root.getItem(1).getItems()));

    // After a fetch the viewer finds the server's node again.
    ((TelleViaTargetNS) fetched.getTargetNSList().get(0)).addFeatureType(new TelleViaFeatureType(fetched, "urn:b", "bridges"));
    // The refresh uses a new TreeObject around the same server and must still reach the existing
    // node: alleys, bridges, parks and roads give 4 items.
    viewer.refresh(new TreeObject(fetched));
    assertEquals(4, root.getItem(1).getItemCount());

    // Opened at a real size so the items have bounds to hover over.
    shell.setSize(400, 400);
    shell.open();
    TelleViaViewerView.TreeMouseMoveListener listener = view.new TreeMouseMoveListener(view, viewer);
    String[] tips = new String[3];
    TreeItem[] hovered = { root, root.getItem(0), root.getItem(1).getItem(0) };
    for (int i = 0; i < tips.length; i++) {
      Rectangle bounds = hovered[i].getBounds();
      Event event = new Event();
      event.widget = viewer.getTree();
      // A point 2 px inside the item's left edge at half its height.
      event.x = bounds.x + 2;
      event.y = bounds.y + bounds.height / 2;
      listener.mouseMove(new MouseEvent(event));
      tips[i] = viewer.getTree().getToolTipText();
    }
    // Root tip counts the servers, hostA's tip says it is unfetched, and a type's tip is
    // {namespace}name.
    assertArrayEquals(new String[] { "Servers: 2", "Feature types not fetched yet", "{urn:b}alleys" }, tips);
  }

  @Test
  void preferenceDialogStoresOnOkOnly() {
    TelleViaViewerPreference pref = new TelleViaViewerPreference();
    // Starts from the stored preference; OK below writes to the same store that stored.load reads.
    pref.load();
    for (String button : new String[] { "Cancel", "OK" }) {
      PreferenceDialog dialog = new PreferenceDialog(shell, pref);
      dialog.setBlockOnOpen(false);
      dialog.open();
      List<Text> texts = find(dialog.getShell(), Text.class);
      // A Windows-style path; after OK the store holds it with forward slashes.
      texts.get(0).setText("C:\\tools\\bin");
      texts.get(1).setText("/tmp/work");
      List<Button> buttons = find(dialog.getShell(), Button.class);
      // After OK, debug is on and namespace display off, so the first check box is debug and the
      // second display target namespace.
      buttons.get(0).setSelection(true);
      buttons.get(1).setSelection(false);
      press(dialog.getShell(), button);
      // Closing disposes the dialog's shell, after which getShell gives null.
      assertTrue(dialog.getShell() == null);
      if (button.equals("Cancel")) {
        // After Cancel the in-memory preference keeps the empty tool directory it was loaded with.
        assertEquals("", pref.getClientToolDir());
      }
    }
    TelleViaViewerPreference stored = new TelleViaViewerPreference();
    stored.load();
    assertEquals("C:/tools/bin", stored.getClientToolDir());
    assertEquals("/tmp/work", stored.getWorkDir());
    assertTrue(stored.isDebug());
    assertFalse(stored.isDisplayTargetNS());
  }

  @Test
  void addServerDialogGivesServerOnlyWithHostAndOk() {
    // Each case is host text, button and expected server name: the host is trimmed and joined with
    // the port, while an empty host or Cancel gives no server.
    String[][] cases = { { "  hostC ", "OK", "hostC:6001" }, { "", "OK", null }, { "hostD", "Cancel", null } };
    for (String[] c : cases) {
      AddServerDialog dialog = new AddServerDialog(shell);
      dialog.setBlockOnOpen(false);
      dialog.open();
      find(dialog.getShell(), Text.class).get(0).setText(c[0]);
      // Every case uses port 6001, which appears in the expected name "hostC:6001".
      find(dialog.getShell(), Spinner.class).get(0).setSelection(6001);
      press(dialog.getShell(), c[1]);
      TelleViaServer server = dialog.getNewServer();
      assertEquals(c[2], server == null ? null : server.getName(), c[0] + " " + c[1]);
    }
  }
}

/*
 * Integration tests of the viewer service, the client tool agent and the command dialog against
 * one stub server process. The server is started once per class on a temp copy of the data, and
 * the view's shared default preference and service are pointed at stubs/ and the temp folder, so
 * every test works on the same static state and any test that changes the preference restores it.
 * The dialog tests let a timer poll drive ThreadDialog from the UI thread while the dialog blocks,
 * and read its tab texts.
 */
package tellevia.client.darumaviewer.service;

import static org.junit.jupiter.api.Assertions.*;
import static tellevia.client.darumaviewer.TestSupport.*;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.dialogs.CommandRunnable;
import tellevia.client.darumaviewer.dialogs.ThreadDialog;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;
import tellevia.client.darumaviewer.views.RunCommandView;
import tellevia.client.darumaviewer.views.TelleViaViewerView;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntSupplier;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 6 to 9 through the service, the agent and the command dialog, on the stand-ins of stubs/.
 */
class ClientToolTest {
  /**
   * Static so that one temp folder, holding the server's data copy, lasts for the whole class.
   */
  @TempDir
  static Path tmp;
  /**
   * Destroyed in stopServer after the last test.
   */
  static Process serverProcess;
  static TelleViaServer server;
  // The program's own preference and service, which the views use.
  static TelleViaViewerPreference pref = TelleViaViewerView.dftPref;
  static TelleViaViewerService service = TelleViaViewerView.dftService;

  @BeforeAll
  static void setUp() throws Exception {
    int port = freePort();
    serverProcess = startServer(port, tmp.resolve("data"));
    server = new TelleViaServer("localhost", port);
    // runCommandShowsOutputAndErrorsInTheirTabs swaps the tool directory for a missing one and
    // restores this value in a finally.
    pref.setClientToolDir(STUBS.toString());
    pref.setWorkDir(tmp.toString());
  }

  @AfterAll
  static void stopServer() {
    serverProcess.destroy();
  }

  /**
   * Linear search by type name; gives null when absent, so a caller that passes the result on must
   * expect that.
   */
  private static TelleViaFeatureType type(TelleViaServer fetched, String name) {
    for (Object type : fetched.getFeatureTypeList()) {
      if (((TelleViaFeatureType) type).getTypeName().equals(name)) {
        return (TelleViaFeatureType) type;
      }
    }
    return null;
  }

  @Test
  void getFeatureTypesFillsNamespacesAndTypes() {
    assertTrue(service.getFeatureTypes(pref, server));
    // A second fetch replaces what the first one left.
    assertTrue(service.getFeatureTypes(pref, server));
    assertTrue(server.isFeatureTypeValid());
    // The stub reports one type per .csv file, grouped by the namespace on the file's first line,
    // so these counts follow the files in stubs/data.
    assertEquals(2, server.getTargetNSSize());
    assertEquals(3, server.getFeatureTypeSize());
    assertEquals("http://example.com/transport", type(server, "roads").getTargetNS());
  }

  @Test
  void stoppedServerLeavesServerUnfetched() throws Exception {
    // The port from freePort has nothing listening, so the fetch fails and the size keeps -1, the
    // unfetched value.
    TelleViaServer stopped = new TelleViaServer("localhost", freePort());
    assertFalse(service.getFeatureTypes(pref, stopped));
    assertEquals(-1, stopped.getFeatureTypeSize());
  }

  @Test
  void featureTypeInfoFetchesCountAndSchemaEachAgain() throws Exception {
    // A separate server object, so the rewritten parks.csv below does not affect the shared one.
    TelleViaServer fetched = new TelleViaServer("localhost", server.getPort());
    assertTrue(service.getFeatureTypes(pref, fetched));
    TelleViaFeatureTypeInfo info = new TelleViaFeatureTypeInfo(type(fetched, "parks"));
    assertTrue(service.getFeatureTypeInfo(pref, info, true, true));
    // The stub counts the lines after the namespace and column lines.
    assertEquals(2, info.getCount());
    // The stub types a column long if every value is an integer, double if every value is numeric,
    // otherwise string.
    assertTrue(info.getSchema().contains("name=\"area_ha\" type=\"xsd:double\""));

    // New data: namespace urn:p, columns id and label, three rows. The calls that follow show the
    // first flag refetches the schema and the second the count: count-only gives 3 but keeps the
    // old schema, schema-only then adds label, typed string because a, b and c are not numbers.
    Files.write(tmp.resolve("data/parks.csv"), "urn:p\nid,label\n1,a\n2,b\n3,c\n".getBytes());
    assertTrue(service.getFeatureTypeInfo(pref, info, false, true));
    assertEquals(3, info.getCount());
    assertFalse(info.getSchema().contains("label"));
    assertTrue(service.getFeatureTypeInfo(pref, info, true, false));
    assertTrue(info.getSchema().contains("name=\"label\" type=\"xsd:string\""));

    // No nope.csv exists, so the stub answers ERROR and the call gives false.
    TelleViaFeatureTypeInfo unknown = new TelleViaFeatureTypeInfo(new TelleViaFeatureType(fetched, "urn:p", "nope"));
    assertFalse(service.getFeatureTypeInfo(pref, unknown, true, true));
  }

  @Test
  void answersThatCannotBeReadAreRefused() throws Exception {
    // Parses answer files directly, without a server; each line must be "namespace TAB type".
    TelleViaServer fetched = new TelleViaServer("hostA", 5050);
    Path answer = Files.write(tmp.resolve("answer.txt"), "urn:a\tparks\n".getBytes());
    assertTrue(TelleViaClientUtil.retriveFeatureTypes(answer.toString(), fetched));
    Files.write(answer, "urn:a\tparks\nurn:a\troads\nno tab here\n".getBytes());
    assertFalse(TelleViaClientUtil.retriveFeatureTypes(answer.toString(), fetched));
    // After the refused parse the list still holds a single type.
    assertEquals(1, fetched.getFeatureTypeList().size());

    TelleViaFeatureTypeInfo info = new TelleViaFeatureTypeInfo(type(fetched, "parks"));
    // A types list is not a schema, so reading it as one is refused.
    assertFalse(TelleViaClientUtil.retriveFeatureTypeSchema(info, answer.toString()));
    Files.write(answer, "<count>many</count>".getBytes());
    // A non-numeric count and a missing file are both refused, and the count stays -1.
    assertFalse(TelleViaClientUtil.retriveFeatureTypeCount(info, answer.toString()));
    assertFalse(TelleViaClientUtil.retriveFeatureTypeCount(info, tmp.resolve("missing.xml").toString()));
    assertEquals(-1, info.getCount());
  }

  /**
   * Runs open, which opens a ThreadDialog on parent, and presses the dialog's button once the
   * command ended, or, with stopAfterMillis > 0, first that long after the start. Gives the result
   * of open and the texts of the dialog's two tabs.
   */
  private static String[] runDialog(Shell parent, long stopAfterMillis, IntSupplier open) {
    // Text of a label the dialog shows once the command has ended.
    String ended = Messages.getString("ThreadDialog.2");
    // Slot 0 is open's result as text, slots 1 and 2 the two tab texts.
    String[] result = new String[3];
    long start = System.currentTimeMillis();
    Runnable poll = new Runnable() {
      // Starts true when no stop is wanted, so the stop branch never fires.
      boolean stopped = stopAfterMillis <= 0;

      public void run() {
        for (Shell shell : display().getShells()) {
          // Only the dialog opened on parent is handled.
          if (shell.getParent() != parent) {
            continue;
          }
          // After 20 s the dialog shell is disposed so that open returns and the test fails
          // instead of hanging.
          if (System.currentTimeMillis() - start > 20000) {
            shell.dispose(); // gives up on a command that does not end
            return;
          }
          if (find(shell, Label.class).stream().anyMatch(l -> l.getText().equals(ended))) {
            // Per the tests below, the first Text is the output tab and the second the error tab.
            List<Text> texts = find(shell, Text.class);
            result[1] = texts.get(0).getText();
            result[2] = texts.get(1).getText();
            press(shell, Messages.getString("ThreadDialog.3"));
            break; // pressed again if the worker had not quite ended
          }
          // Example: with 1000 the first poll after one second presses the stop button, once.
          if (!stopped && System.currentTimeMillis() - start > stopAfterMillis) {
            stopped = true;
            press(shell, Messages.getString("ThreadDialog.1"));
          }
        }
        // Reschedules itself every 50 ms until runCommand or the test disposes parent after open
        // returns, which ends the polling.
        if (!parent.isDisposed()) {
          display().timerExec(50, this);
        }
      }
    };
    display().timerExec(50, poll);
    // Blocks here; the polls run from the event loop while the dialog is open.
    result[0] = String.valueOf(open.getAsInt());
    return result;
  }

  private static String[] runCommand(TelleViaServer target, long stopAfterMillis, String... args) {
    Shell shell = new Shell(display());
    // Dialog and runner need each other, so the runner gets its dialog after both exist.
    CommandRunnable runner = new CommandRunnable(service.agent, pref, target, args);
    ThreadDialog dialog = new ThreadDialog(shell, "test", "running", runner, false);
    runner.setDialog(dialog);
    String[] result = runDialog(shell, stopAfterMillis, dialog::open);
    shell.dispose();
    return result;
  }

  @Test
  void runCommandShowsOutputAndErrorsInTheirTabs() {
    String[] result = runCommand(server, 0, "GetFeature", "roads", "CSV");
    assertEquals("0", result[0]);
    assertTrue(result[1].startsWith("id,name,lanes,length_km\n1,Main Street,4,2.5\n"), result[1]);
    // An error tab with nothing written still reads "\r\n".
    assertEquals("\r\n", result[2]);

    result = runCommand(server, 0, "GetFeature", "nope", "CSV");
    // The stub answers an unknown type with "ERROR unknown feature type: nope", and the run ends
    // with 1.
    assertEquals("1", result[0]);
    assertTrue(result[2].contains("unknown feature type: nope"), result[2]);

    // A tool that cannot start ends the run at once; the dialog still shows that it ended.
    pref.setClientToolDir(tmp.resolve("missing").toString());
    try {
      result = runCommand(server, 0, "ShowFeatureTypes");
    } finally {
      pref.setClientToolDir(STUBS.toString());
    }
    // A tool that cannot start gives -1, with an empty output tab.
    assertEquals("-1", result[0]);
    assertEquals("\r\n", result[1]);
  }

  @Test
  void stopEndsARunningCommand() throws Exception {
    // The socket accepts connections but never replies, so the command runs until the stop pressed
    // after one second; it must end well under ten seconds with a result other than 0.
    try (ServerSocket silent = new ServerSocket(0)) {
      long start = System.currentTimeMillis();
      String[] result = runCommand(new TelleViaServer("localhost", silent.getLocalPort()), 1000, "ShowFeatureTypes");
      assertNotEquals("0", result[0]);
      assertTrue(System.currentTimeMillis() - start < 10000);
    }
  }

  @Test
  void xmlGetFeatureOfTheViewFetchesTheTypeAsXml() {
    Shell shell = new Shell(display());
    // The view is built on a plain shell; setXmlGetFeature fills the command field, checked next.
    RunCommandView view = new RunCommandView();
    view.createPartControl(shell);
    view.setCurrServer(server);
    view.setXmlGetFeature(new TelleViaFeatureType(server, "http://example.com/transport", "stations"), true);
    assertEquals("GetFeature stations XML", find(shell, Text.class).get(0).getText());
    String[] result = runDialog(shell, 0, view::runCommand);
    assertEquals("0", result[0]);
    // The stub's XML wraps each row in an element named after the type, one element per column.
    assertTrue(result[1].contains("<stations><id>2</id><name>Harbour</name><platforms>4</platforms></stations>"), result[1]);
    shell.dispose();
  }
}

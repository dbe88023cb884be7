package tellevia.client.darumaviewer.datamodel;

import java.util.ArrayList;

/**
 * The configured servers; the data of the tree's root node.
 */
public class TelleViaServerList extends ArrayList {
}

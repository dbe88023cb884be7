/*
 * Runs client agent commands that write their results to fixed file names in the work folder, then
 * parses those files into the given server or feature type info objects. Each method returns true
 * only if every requested command and every parse succeeded.
 */
package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

public class TelleViaViewerService {
	public TelleViaClientAgent agent = new TelleViaClientAgent();
	public TelleViaViewerService() {
	}
	
	public boolean getFeatureTypes(TelleViaViewerPreference pref, TelleViaServer server) {
		boolean rc = false;
		String outFile = pref.getWorkDir() + "/" + "ShowFeatureTypes.txt";
	    // The valid flag is cleared before the command runs, so it stays false if the command or
	    // the parse fails.
	    server.setFeatureTypeValid(false);
		if (agent.doShowFeatureTypes(pref, server, outFile, 1)) {
			// The result file is read only when the agent reports success; otherwise rc stays
			// false.
			rc = TelleViaClientUtil.retriveFeatureTypes(outFile, server);
		}
		server.setFeatureTypeValid(rc);
		return rc;
	}
	
	/**
	 * Schema is fetched before count. For example, with both flags true and a failed describe, it
	 * returns false and never runs the count. With both flags false, it returns false.
	 */
	public boolean getFeatureTypeInfo(TelleViaViewerPreference pref, TelleViaFeatureTypeInfo featureTypeInfo, boolean blSchema, boolean blCount) {
		boolean rc = false;
		String outFile1 = pref.getWorkDir() + "/" + "DescribeFeatureType.xml";
		String outFile2 = pref.getWorkDir() + "/" + "CountFeatureType.xml";
		if (blSchema) {
			if (agent.doDescribeFeatureType(pref, featureTypeInfo.getServer(), featureTypeInfo, outFile1, 1)) {
				rc = TelleViaClientUtil.retriveFeatureTypeSchema(featureTypeInfo, outFile1);
			}
			if (!rc)
				return rc;
		}
		if (blCount) {
			if (agent.doCountFeatureType(pref, featureTypeInfo.getServer(), featureTypeInfo, outFile2, 1)) {
				rc = TelleViaClientUtil.retriveFeatureTypeCount(featureTypeInfo, outFile2);
			}
			if (!rc)
				return rc;
		}
		return rc;
	}
}

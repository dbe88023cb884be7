package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.datamodel.TelleViaTargetNS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Reads the client tool's answers. Each method is false where the answer can't be read.
 */
public class TelleViaClientUtil {
	protected static Logger logger = LogManager.getLogger(TelleViaClientUtil.class);

	/**
	 * The answer holds a line "targetNS TAB typeName" per feature type. The server's namespaces
	 * and types are replaced by those of the answer.
	 */
	public static boolean retriveFeatureTypes(String outFile, TelleViaServer server) {
		List targetNSList = new ArrayList();
		try {
			for (String line : Files.readAllLines(Paths.get(outFile), StandardCharsets.UTF_8)) {
				if (line.trim().length() == 0) {
					continue;
				}
				String[] fields = line.split("\t"); //$NON-NLS-1$
				if (fields.length != 2) {
					logger.error("bad feature type line: " + line); //$NON-NLS-1$
					return false;
				}
				TelleViaTargetNS targetNS = new TelleViaTargetNS();
				targetNS.setTargetNS(fields[0]);
				int index = targetNSList.indexOf(targetNS);
				if (index >= 0) {
					targetNS = (TelleViaTargetNS) targetNSList.get(index);
				} else {
					targetNSList.add(targetNS);
				}
				targetNS.addFeatureType(new TelleViaFeatureType(server, fields[0], fields[1]));
			}
		} catch (Exception e) {
			logger.error("cannot read " + outFile, e); //$NON-NLS-1$
			return false;
		}
		server.getTargetNSList().clear();
		server.getTargetNSList().addAll(targetNSList);
		return true;
	}

	/**
	 * The answer is the schema document itself.
	 */
	public static boolean retriveFeatureTypeSchema(TelleViaFeatureTypeInfo info, String outFile) {
		if (readXml(outFile) == null) {
			return false;
		}
		try {
			info.setSchema(new String(Files.readAllBytes(Paths.get(outFile)), StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			logger.error("cannot read " + outFile, e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * The answer is an XML document whose root element holds the count.
	 */
	public static boolean retriveFeatureTypeCount(TelleViaFeatureTypeInfo info, String outFile) {
		Document doc = readXml(outFile);
		if (doc == null) {
			return false;
		}
		try {
			info.setCount(Integer.parseInt(doc.getDocumentElement().getTextContent().trim()));
			return true;
		} catch (Exception e) {
			logger.error("no count in " + outFile, e); //$NON-NLS-1$
			return false;
		}
	}

	private static Document readXml(String outFile) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(outFile));
		} catch (Exception e) {
			logger.error("cannot read " + outFile, e); //$NON-NLS-1$
			return null;
		}
	}
}

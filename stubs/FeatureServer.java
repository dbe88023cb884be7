// Stand-in for the feature server that the viewer's client tool talks to; not the real server.
// It answers from a folder of data, on this machine only. Start: java FeatureServer.java PORT FOLDER
// The folder holds TYPE.csv per feature type: line 1 its target namespace, line 2 the column
// names, then one feature a line. One request a connection: the client sends "REQUEST ARG..." on
// a line; the answer starts with a line "OK" or "ERROR message":
//   ShowFeatureTypes            a line "targetNS TAB typeName" per type
//   DescribeFeatureType TYPE    an XML schema derived from the type's columns
//   CountFeatureType TYPE       <count>N</count>
//   GetFeature TYPE XML|CSV     the type's features
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

public class FeatureServer {
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[1]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            while (true) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    String reply;
                    try {
                        reply = "OK\n" + answer(dir, (line == null ? "" : line.trim()).split("\\s+"));
                    } catch (Exception e) {
                        reply = "ERROR " + e.getMessage() + "\n";
                    }
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    out.write(reply);
                    out.flush();
                } catch (IOException e) {
                    System.err.println(e);
                }
            }
        }
    }

    static String answer(Path dir, String[] req) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (req[0].equals("ShowFeatureTypes")) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.csv")) {
                for (Path file : files) {
                    String name = file.getFileName().toString();
                    sb.append(Files.readAllLines(file).get(0)).append('\t').append(name, 0, name.length() - 4).append('\n');
                }
            }
            return sb.toString();
        }
        String type = req.length > 1 ? req[1] : "";
        Path file = dir.resolve(type + ".csv");
        if (!type.matches("\\w+") || !Files.isRegularFile(file)) {
            throw new IllegalArgumentException("unknown feature type: " + type);
        }
        List<String> lines = Files.readAllLines(file);
        String[] cols = lines.get(1).split(",");
        List<String[]> rows = new ArrayList<>();
        for (String row : lines.subList(2, lines.size())) {
            rows.add(row.split(",", -1));
        }
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        String format = req.length > 2 ? req[2].toUpperCase() : "";
        if (req[0].equals("CountFeatureType")) {
            return head + "<count typeName=\"" + type + "\">" + rows.size() + "</count>\n";
        } else if (req[0].equals("DescribeFeatureType")) {
            sb.append(head).append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"")
                .append(escape(lines.get(0))).append("\">\n  <xsd:element name=\"").append(type).append("\">\n")
                .append("    <xsd:complexType><xsd:sequence>\n");
            for (int c = 0; c < cols.length; c++) {
                String xsdType = "long";
                for (String[] row : rows) {
                    String value = c < row.length ? row[c] : "";
                    if (xsdType.equals("long") && !value.matches("-?\\d+")) {
                        xsdType = "double";
                    }
                    if (xsdType.equals("double") && !value.matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?")) {
                        xsdType = "string";
                    }
                }
                sb.append("      <xsd:element name=\"").append(escape(cols[c])).append("\" type=\"xsd:").append(xsdType).append("\"/>\n");
            }
            return sb.append("    </xsd:sequence></xsd:complexType>\n  </xsd:element>\n</xsd:schema>\n").toString();
        } else if (req[0].equals("GetFeature") && format.equals("CSV")) {
            return String.join("\n", lines.subList(1, lines.size())) + "\n";
        } else if (req[0].equals("GetFeature") && format.equals("XML")) {
            sb.append(head).append("<FeatureCollection xmlns=\"").append(escape(lines.get(0))).append("\">\n");
            for (String[] row : rows) {
                sb.append("  <").append(type).append(">");
                for (int c = 0; c < cols.length; c++) {
                    sb.append("<").append(cols[c]).append(">").append(escape(c < row.length ? row[c] : "")).append("</").append(cols[c]).append(">");
                }
                sb.append("</").append(type).append(">\n");
            }
            return sb.append("</FeatureCollection>\n").toString();
        }
        throw new IllegalArgumentException("unknown request: " + String.join(" ", req));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads MMFF94_parameters.xml: one table element per parameter table. A table with a resource
 * attribute takes its rows from that class-path resource (a CSV file whose first two lines give
 * the row count and the column types); any other table holds its rows as text, one per line.
 * Values in a row are separated by commas.
 */
public class XMLParser {

    private final Map<String, List<String[]>> tables = new HashMap<>();

    public XMLParser(InputStream is) throws MMFF94Exception {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getElementsByTagName("table");
            for (int n = 0; n < nodes.getLength(); n++) {
                Element table = (Element) nodes.item(n);
                String resource = table.getAttribute("resource");
                List<String> lines;
                if (resource.isEmpty()) {
                    lines = List.of(table.getTextContent().split("\n"));
                } else {
                    InputStream in = XMLParser.class.getResourceAsStream(resource);
                    if (in == null) {
                        throw new MMFF94Exception("Missing parameter resource " + resource);
                    }
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                        lines = r.lines().skip(2).toList();
                    }
                }
                List<String[]> rows = new ArrayList<>();
                for (String line : lines) {
                    if (!line.isBlank()) {
                        rows.add(line.trim().split("\\s*,\\s*"));
                    }
                }
                tables.put(table.getAttribute("name"), rows);
            }
        } catch (MMFF94Exception e) {
            throw e;
        } catch (Exception e) {
            throw new MMFF94Exception("Cannot read the MMFF94 parameters", e);
        }
    }

    /**
     * Returns the rows of the named table, each split into its values.
     */
    public List<String[]> getRows(String table) {
        return tables.get(table);
    }

    /**
     * Returns the numeric rows of the named table by their first keyColumns integers, packed with
     * {@link Tools#key}; each value holds the remaining columns.
     */
    public Map<Long, double[]> getTable(String table, int keyColumns) {
        Map<Long, double[]> map = new HashMap<>();
        for (String[] row : getRows(table)) {
            int[] key = new int[keyColumns];
            double[] values = new double[row.length - keyColumns];
            for (int i = 0; i < row.length; i++) {
                if (i < keyColumns) {
                    key[i] = Integer.parseInt(row[i]);
                } else {
                    values[i - keyColumns] = Double.parseDouble(row[i]);
                }
            }
            map.put(Tools.key(key), values);
        }
        return map;
    }
}

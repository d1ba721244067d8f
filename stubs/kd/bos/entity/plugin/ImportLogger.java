/*
 * Stand-in for the platform's import log: the messages written for each sheet row.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {
    private final Map<Integer, List<String>> rowMessages = new TreeMap<>();

    public ImportLogger log(Integer rowNum, String message) {
        rowMessages.computeIfAbsent(rowNum, row -> new ArrayList<>()).add(message);
        return this;
    }

    public Map<Integer, List<String>> getRowMessages() {
        return rowMessages;
    }
}

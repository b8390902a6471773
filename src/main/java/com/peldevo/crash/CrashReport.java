package com.peldevo.crash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.EnumMap;
import java.util.Map;

/**
 * One crash report: a value per ReportKey. Stored as UTF-8 lines "key=value" after a "#" comment
 * line, with backslashes, line breaks and carriage returns escaped so a stack trace fits one line.
 */
public final class CrashReport extends EnumMap<ReportKey, String> {

    public CrashReport() {
        super(ReportKey.class);
    }

    /** Adds the entries read from input; lines with an unknown key are skipped. */
    public void load(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        for (String line; (line = reader.readLine()) != null;) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            try {
                put(ReportKey.valueOf(line.substring(0, eq)), unescape(line.substring(eq + 1)));
            } catch (IllegalArgumentException e) {
                // not a key of this version
            }
        }
    }

    public void store(OutputStream output, String comment) throws IOException {
        Writer writer = new OutputStreamWriter(output, "UTF-8");
        writer.write("#" + comment + "\n");
        for (Map.Entry<ReportKey, String> entry : entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            writer.write(entry.getKey().name() + "=" + value.replace("\\", "\\\\")
                    .replace("\n", "\\n").replace("\r", "\\r") + "\n");
        }
        writer.flush();
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

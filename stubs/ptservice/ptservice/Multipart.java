/*
 * Part of the PtService stand-in (see PtService.java): the form parser. The app posts every request
 * as OkHttp multipart/form-data; this reads its text fields and file parts (picture/upload).
 */
package ptservice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<String, String> fields = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();

    static Multipart parse(String contentType, byte[] body) {
        Multipart form = new Multipart();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            String boundary = param(contentType, "boundary");
            if (boundary == null) throw new IllegalArgumentException("multipart body without boundary");
            form.readParts(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    private void readParts(byte[] body, byte[] delim) {
        int pos = indexOf(body, delim, 0);
        byte[] crlfDelim = new byte[delim.length + 2];
        crlfDelim[0] = '\r';
        crlfDelim[1] = '\n';
        System.arraycopy(delim, 0, crlfDelim, 2, delim.length);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 >= body.length || (body[pos] == '-' && body[pos + 1] == '-')) return; // closing delimiter
            pos += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, blank, pos);
            if (headEnd < 0) throw new IllegalArgumentException("multipart part without header end");
            String headers = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + 4;
            int end = indexOf(body, crlfDelim, start);
            if (end < 0) throw new IllegalArgumentException("multipart part without closing delimiter");
            byte[] data = Arrays.copyOfRange(body, start, end);
            String name = null, filename = null, partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, partType, data));
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    /** The value of a header parameter such as name="x" or boundary=y (quoted or not). */
    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

// Part of the stand-in server (see StubServer): reads a multipart/form-data body into a request's
// text fields and uploaded files.
package stubserver;

import java.nio.charset.StandardCharsets;

class Multipart {

    static void parse(byte[] body, String contentType, StubServer.Request into) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        // ISO-8859-1 keeps one char a byte, so offsets found in the text hold for the bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headerEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            int dataStart = headerEnd + 4;
            if (name != null) {
                if (fileName != null) {
                    into.files.put(name, java.util.Arrays.copyOfRange(body, dataStart, next));
                    into.fileNames.put(name, fileName);
                } else {
                    into.params.put(name, new String(body, dataStart, next - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        // Only a quoted name or filename value is read, and only when it follows a space or a
        // semicolon. The form-data standard also allows an unquoted token; a part named that way
        // gets null here and is dropped by `parse`.
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + marker.length());
        return new String(headers.substring(i + marker.length(), end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}

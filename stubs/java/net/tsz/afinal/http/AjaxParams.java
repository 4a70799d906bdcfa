// Stand-in for afinal's AjaxParams, written for this project: request parameters for FinalHttp.
// Plain values are sent as a UTF-8 form (or appended to a GET URL); once a file or stream is put,
// the whole set is sent as multipart/form-data.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();
    private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

    private static class FilePart {
        File file;
        InputStream stream;
        String fileName;
    }

    public AjaxParams() {
    }

    /** A null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** The file is read when the request is sent. */
    public void put(String key, File file) throws FileNotFoundException {
        if (key == null || file == null) {
            return;
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        FilePart part = new FilePart();
        part.file = file;
        part.fileName = file.getName();
        fileParams.put(key, part);
    }

    public void put(String key, InputStream stream) {
        put(key, stream, "file");
    }

    public void put(String key, InputStream stream, String fileName) {
        if (key == null || stream == null) {
            return;
        }
        FilePart part = new FilePart();
        part.stream = stream;
        part.fileName = fileName;
        fileParams.put(key, part);
    }

    /** True when a file or stream was put, so the body must be multipart. */
    public boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /** The plain values as a URL-encoded query string (UTF-8), without a leading '?'. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    public String getContentType() {
        if (hasFiles()) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Writes the request body in the form getContentType() names. */
    public void writeTo(OutputStream out) throws IOException {
        if (!hasFiles()) {
            out.write(getParamString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            writeAscii(out, "--" + boundary + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n").getBytes("UTF-8"));
            writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            out.write(e.getValue().getBytes("UTF-8"));
            writeAscii(out, "\r\n");
        }
        for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
            FilePart part = e.getValue();
            writeAscii(out, "--" + boundary + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + part.fileName + "\"\r\n").getBytes("UTF-8"));
            writeAscii(out, "Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = part.file != null ? new FileInputStream(part.file) : part.stream;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            writeAscii(out, "\r\n");
        }
        writeAscii(out, "--" + boundary + "--\r\n");
    }

    /** The plain values as a query string, then each file as key=FILE(name); for logging. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getParamString());
        for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append("=FILE(").append(e.getValue().fileName).append(')');
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeAscii(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("US-ASCII"));
    }
}

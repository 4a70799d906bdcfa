// Part of the stand-in server (see StubServer): every other address. Pictures (attachments,
// avatars, thumbnails) are answered with a small solid PNG, audio and video with a few bytes, and
// pages with plain HTML naming what was asked for.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Pages {

    static StubServer.Response answer(String path, StubServer.Request request) {
        String lower = path.toLowerCase();
        if (lower.matches(".*\\.(png|jpe?g|gif|bmp|webp)$") || lower.contains("avatar")) {
            return StubServer.Response.bytes("image/png", png(64, 64, 0x9CC3E6));
        }
        if (lower.matches(".*\\.(mp3|m4a|aac|amr|wav)$")) {
            // These bytes are all zero, so no player can decode them, unlike the real file a media
            // address would give. The same holds for the video answer below.
            return StubServer.Response.bytes("audio/mpeg", new byte[2048]);
        }
        if (lower.matches(".*\\.(mp4|3gp|flv)$")) {
            return StubServer.Response.bytes("video/mp4", new byte[4096]);
        }
        return StubServer.Response.text(200, "text/html",
                "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>");
    }

    /**
     * A solid RGB picture.
     */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;
        header[9] = 2;
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes();
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}

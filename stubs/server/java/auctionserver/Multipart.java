package auctionserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads a multipart/form-data body for the stand-in auction server: text parts become form fields,
 * file parts are saved in the upload folder and named in the form as "file:<part name>" (their path).
 */
final class Multipart {

    private Multipart() {
    }

    static void parse(byte[] body, String boundary, Map<String, String> form, Path uploads) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                return;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Path file = Files.createTempFile(uploads, "upload-", "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.write(file, content);
                form.put("file:" + name, file.toString());
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        int at = headers.indexOf(attribute + "=\"");
        return at < 0 ? null : headers.substring(at + attribute.length() + 2, headers.indexOf('"', at + attribute.length() + 2));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Streams a multipart/form-data POST. open connects with authentication, writeField and writeFile
 * each add one part, finish writes the closing boundary, and readResponse reads the reply and
 * disconnects. Calls must follow that order, since the part writers use the output stream that
 * open creates. The boundary is fixed per instance from the creation time in milliseconds.
 */
package de.miviria.mymovement.http;

import de.miviria.mymovement.AppUtils;
import de.miviria.mymovement.model.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MultipartUploader {
    private HttpURLConnection connection;
    private OutputStream output;
    private String boundaryPrefix = "--";
    /**
     * Each part starts with "--" plus this boundary, and the end marker adds "--" after it as
     * well.
     */
    private String boundary =  "SwA" + Long.toString(System.currentTimeMillis()) + "SwA";
    private URL url;
    private Credentials credentials;

    public MultipartUploader(URL url, Credentials credentials) {
        this.url = url;
        this.credentials = credentials;
    }

    public void open() throws IOException {
        connection = AppUtils.openAuthConnection(url, credentials);

        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        connection.connect();

        output = connection.getOutputStream();
    }

    public void writeField(String name, String value) throws IOException {
        // Header and value text go out through getBytes() in the platform default charset.
        output.write((boundaryPrefix + boundary + "\r\n").getBytes());
        output.write("Content-Type: text/plain\r\n".getBytes());
        output.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes());
        output.write(("\r\n" + value + "\r\n").getBytes());
    }

    /**
     * The data bytes are written raw between a blank line and a trailing CRLF, and path goes into
     * the filename as given.
     */
    public void writeFile(String name, String path, byte[] data) throws IOException {
        output.write((boundaryPrefix + boundary + "\r\n").getBytes());
        output.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + path + "\"\r\n").getBytes());
        output.write("Content-Type: application/octet-stream\r\n".getBytes());
        output.write("Content-Transfer-Encoding: binary\r\n".getBytes());
        output.write("\r\n".getBytes());
        output.write(data);
        output.write("\r\n".getBytes());
    }

    /**
     * Must come after the last part and before readResponse, or the body has no end marker.
     */
    public void finish() throws IOException {
        output.write((boundaryPrefix + boundary + boundaryPrefix + "\r\n").getBytes());
    }

    /**
     * Reading the input stream sends the request and waits for the reply; an error status makes
     * getInputStream throw, and that exception propagates after the disconnect.
     */
    public String readResponse() throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            InputStream input = connection.getInputStream();
            byte[] readBuffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = input.read(readBuffer)) != -1) {
                result.write(readBuffer, 0, bytesRead);
            }
        } finally {
            // The connection is disconnected after reading, or after a failed read, so this
            // uploader can't be reused.
            connection.disconnect();
        }

        // Decoded as a whole, so a character split across two reads stays whole.
        return result.toString();
    }
}

/*
 * Builds a multipart/form-data request body entirely in memory. Each add method appends one part's
 * headers and bytes to a shared buffer, in call order. The opening delimiter is written once,
 * before the first part, and each text part ends with the delimiter for the next part. The closing
 * delimiter is appended only by getContentLength, so text parts go first, a binary part goes last,
 * and the length must be read before writeTo or getContent for the body to be complete.
 */
package com.albetor.sdk.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

final class MultipartFormEntity implements HttpEntity {
    /**
     * Holds the whole encoded body; every add method appends here, and writeTo and getContent copy
     * whatever it holds at that moment.
     */
    private ByteArrayOutputStream buffer;
    private String boundary;
    /**
     * Set once the closing delimiter is written, so repeated getContentLength calls append it only
     * once.
     */
    private boolean finished;
    /**
     * Set after the first part starts, so the opening delimiter appears only at the very beginning
     * of the body.
     */
    private boolean started;

    public MultipartFormEntity() {
        this.boundary = "---7d4a6d158c9";
        this.buffer = new ByteArrayOutputStream();
        this.finished = false;
        this.started = false;
    }

    private void writeBoundary() {
        if (!this.started) {
            try {
                this.buffer.write(("--" + this.boundary + "\r\n").getBytes());
            } catch (IOException e) {
            }
        }

        this.started = true;
    }

    /**
     * If the file cannot be opened, the exception is swallowed and nothing is written, not even
     * the opening delimiter.
     */
    private void addFilePart(String key, File file, boolean last) {
        try {
            InputStream stream = new FileInputStream(file);
            addOctetStreamPart(key, file.getName(), stream, last);
        } catch (FileNotFoundException e1) {
        }
    }

    /**
     * Copies the stream in 4096-byte chunks and closes it in every case; with last true no
     * delimiter follows the data, so the closing delimiter added later ends the body directly.
     */
    private void addStreamPart(String key, String filename,
                               InputStream in, String contentType, boolean last) {
        writeBoundary();

        try {

            byte[] tmp = new byte[4096];
            int l;

            String cType = "Content-Type: " + contentType + "\r\n";

            this.buffer.write(("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + filename + "\"\r\n").getBytes());
            this.buffer.write(cType.getBytes());
            this.buffer.write("Content-Transfer-Encoding: binary\r\n\r\n"
                    .getBytes());

            while ((l = in.read(tmp)) != -1) {
                this.buffer.write(tmp, 0, l);
            }

            if (!last)
                this.buffer.write(("\r\n--" + this.boundary + "\r\n").getBytes());

            this.buffer.flush();

        } catch (IOException e) {

        } finally {
            try {
                in.close();
            } catch (IOException e) {

            }
        }
    }

    private void addOctetStreamPart(String key, String filename,
                                    InputStream is, boolean last) {
        writeBoundary();

        try {

            byte[] tmp = new byte[4096];
            int l;

            String cType = "Content-Type: "
                    + "application/octet-stream\r\n";

            this.buffer.write(("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + filename + "\"\r\n").getBytes());
            this.buffer.write(cType.getBytes());
            this.buffer.write("Content-Transfer-Encoding: binary\r\n\r\n"
                    .getBytes());

            while ((l = is.read(tmp)) != -1) {
                this.buffer.write(tmp, 0, l);
            }

            if (!last)
                this.buffer.write(("\r\n--" + this.boundary + "\r\n").getBytes());

            this.buffer.flush();

        } catch (IOException e) {

        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Catches Exception rather than IOException, so a null data array leaves the part's headers
     * written without failing the caller.
     */
    private void addBytesPart(String key, String filename, byte[] data,
                              String contentType, boolean last) {
        writeBoundary();

        try {

            String cType = "Content-Type: " + contentType + "\r\n";

            this.buffer.write(("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + filename + "\"\r\n").getBytes());
            this.buffer.write(cType.getBytes());
            this.buffer.write("Content-Transfer-Encoding: binary\r\n\r\n"
                    .getBytes());

            this.buffer.write(data);

            if (!last)
                this.buffer.write(("\r\n--" + this.boundary + "\r\n").getBytes());

            this.buffer.flush();

        } catch (Exception e) {

        }
    }

    /**
     * The closing delimiter starts with CRLF because a last part ends right after its data.
     */
    private void writeClosingBoundary() {
        if (!this.finished) {
            try {
                this.buffer.write(("\r\n--" + this.boundary + "--\r\n").getBytes());
            } catch (IOException e) {

            }

            this.finished = true;
        }
    }

    /**
     * For key codec and value gzip, this appends Content-Disposition: form-data; name="codec", a
     * blank line, gzip, then CRLF, two dashes, the boundary and CRLF, so the next part's headers
     * follow directly. Strings use the platform default charset.
     */
    public final void addTextPart(String key, String value) {
        writeBoundary();

        try {

            this.buffer.write(("Content-Disposition: form-data; name=\"" + key
                    + "\"\r\n\r\n").getBytes());
            this.buffer.write(value.getBytes());
            this.buffer.write(("\r\n--" + this.boundary + "\r\n").getBytes());

        } catch (IOException e) {

        }
    }

    /**
     * Writes no delimiter after the data whatever last is, so this has to be the final part before
     * getContentLength appends the closing delimiter.
     */
    public final void addBinaryPart(String key, String filename, byte[] data,
                                    boolean last) {
        writeBoundary();

        try {

            String cType = "Content-Type: "
                    + "application/octet-stream\r\n";

            this.buffer.write(("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + filename + "\"\r\n").getBytes());
            this.buffer.write(cType.getBytes());
            this.buffer.write("Content-Transfer-Encoding: binary\r\n\r\n"
                    .getBytes());

            this.buffer.write(data);
            this.buffer.flush();

        } catch (Exception e) {
        }
    }

    public final void consumeContent() throws IOException,
            UnsupportedOperationException {

        if (this.isStreaming()) {
            throw new UnsupportedOperationException(
                    "Streaming entity does not implement #consumeContent()");
        }

    }

    public final InputStream getContent() throws IOException,
            UnsupportedOperationException {
        // Returns a snapshot of the bytes written so far; the closing delimiter is included only
        // if getContentLength ran first.
        return new ByteArrayInputStream(this.buffer.toByteArray());
    }

    public final Header getContentEncoding() {
        return null;
    }

    /**
     * Also finishes the body, so any part added afterwards lands after the closing delimiter.
     */
    public final long getContentLength() {
        writeClosingBoundary();

        return buffer.toByteArray().length;
    }

    public final Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary="
                + this.boundary);
    }

    public final boolean isChunked() {
        return false;
    }

    public final boolean isRepeatable() {
        return false;
    }

    public final boolean isStreaming() {
        return false;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(this.buffer.toByteArray());
    }

}

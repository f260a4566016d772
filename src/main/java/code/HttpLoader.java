/*
 * Fetches a URL over HTTP and routes the response text to a screen. fetch starts a RequestTask
 * thread built from this loader, the URL and the mode, then returns at once. download issues a
 * GET, reads the whole body and decodes it as UTF-8. Its finally block passes the text to deliver,
 * which sends mode "rec" to Midlet's receptloader and any other mode to SearchCanvas.showResults.
 */
package code;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpLoader {

    private StringBuffer buffer = new StringBuffer();
    String result = "";

    public final String fetch(final String url, final String mode) {

        new Thread(new RequestTask(this, url, mode)).start();

        // fetch does not wait for the request; the response reaches the UI later through deliver,
        // not through the returned value.
        Thread.yield();
        return result;
    }

    private void deliver(final String response, final String mode) {
        System.out.println(result + " -> " + response);
        try{
            buffer.delete(0, buffer.length());
        }
        catch(Exception e){}
        if (mode.equals("rec")) {
            try {
                Midlet.instance.receptloader.load(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SearchCanvas.instance.showResults(response, mode);
        }

    }

    void download(final String url, final String mode) throws IOException {
        HttpConnection c = null;
        InputStream is = null;
        String s = "";

        try {
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.GET);

            int rc = c.getResponseCode();
            // Any status but 200 aborts here, and the finally block still delivers an empty string
            // before the exception propagates.
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }

            is = c.openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) >= 0) {
                bos.write(buffer, 0, bytesRead);
                System.out.println(bytesRead);
            }

            // Decoding all the collected bytes at once keeps multi-byte UTF-8 characters intact
            // when they straddle two 1024-byte reads.
            s = new String(bos.toByteArray(), "UTF-8");
            bos.close();

        } catch (ClassCastException ex) {
            throw new IllegalArgumentException("Not an HTTP URL");
        } finally {

            if (is != null) {
                is.close();
            }
            if (c != null) {
                c.close();
            }
            this.deliver(s, mode);

        }
    }
}

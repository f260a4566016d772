/*
 * Turns a page's XML text into the viewer screen. load keeps the text and runs loadAndShow, which
 * parses it with XmlParser, takes the title, up to three caption/value pairs and an image URL,
 * downloads that image as a preview, and hands everything to Midlet's viewer. Parsing and download
 * failures are caught, so a screen is still shown with whatever was collected.
 */
package code;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

public final class PageLoader {

    private String pageXml = "";
    private Image preview = null;
    HttpLoader httpLoader = new HttpLoader();
    private XmlParser xmlParser = new XmlParser();

    // ---------------------Load fron String ----------- and-> to Parse--------
    public final void load(String xml) {

        this.pageXml = xml;
        System.out.println("{}" + this.pageXml);
        try {
            loadAndShow();
        } catch (Exception e) {
        }
    }

    private void loadAndShow() {
        String nameScreen = "Не удалось загрузить";
        String imageUrl = null;
        // Reset so a page without a usable image shows none, rather than the previous page's
        // preview.
        preview = null;

        Vector Captions = new Vector();
        Vector Values = new Vector();
        // Both vectors are prefilled with three empty slots because setElementAt needs an existing
        // index; fields missing from the page stay empty.
        Captions.addElement("");
        Captions.addElement("");
        Captions.addElement("");

        Values.addElement("");
        Values.addElement("");
        Values.addElement("");

        try {
            // Passing -1 makes the parser strip the namespace declaration instead of expanding
            // self-closing tags.
            xmlParser.parse(pageXml, -1);
            // lastIndexOf of the last element is always the last index, so this is the tag count;
            // an empty tag list throws, and the catch skips the loop.
            int totalTags = xmlParser.tagNames.lastIndexOf(xmlParser.tagNames.lastElement()) + 1;
            for (int i = 0; i < totalTags; i++) {
                if (xmlParser.tagNames.elementAt(i).equals("title")) {
                    // Each tag's text is read from element index i - 1, with 9 leading and 3
                    // trailing characters cut, so "<![CDATA[Soup]]>" gives "Soup". A shorter text
                    // throws and ends the whole loop.
                    nameScreen = xmlParser.getElementText(i - 1).substring(9, xmlParser.getElementText(i - 1).length() - 3);
                    continue;
                }
                if (xmlParser.tagNames.elementAt(i).equals("h")) {
                    Values.setElementAt(convertNewlines(xmlParser.getElementText(i - 1).substring(9, xmlParser.getElementText(i - 1).length() - 3)), 0);
                    Captions.setElementAt("Ингридиенты", 0);
                    continue;
                }
                if (xmlParser.tagNames.elementAt(i).equals("body_significant")) {
                    Values.setElementAt(convertNewlines(xmlParser.getElementText(i - 1).substring(9, xmlParser.getElementText(i - 1).length() - 3)), 1);
                    Captions.setElementAt("Описание", 1);
                    continue;
                }
                if (xmlParser.tagNames.elementAt(i).equals("link")) {
                    String url = xmlParser.getElementText(i - 1).substring(9, xmlParser.getElementText(i - 1).length() - 3);
                    Values.setElementAt(url, 2);
                    System.out.println(url);
                    Captions.setElementAt("Ссылка", 2);
                    continue;
                }
                if (xmlParser.tagNames.elementAt(i).equals("url")) {
                    imageUrl = decodeUrl(xmlParser.getElementText(i - 1).substring(9, xmlParser.getElementText(i - 1).length() - 3));
                    continue;
                }
            }
        } catch (Exception e) {
        }
        try {
            // A null imageUrl throws here and is caught, leaving no preview.
            if (imageUrl.length() > 10) {
                preview = loadImage(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        System.out.println("loaded...");

        try {
            Midlet.instance.getViewer();
            Midlet.instance.viewer.showContent(nameScreen, Captions, Values, 3, preview);
            Midlet.instance.viewApp();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // -------------------------------------------------------------------------------------

    private static String convertNewlines(String str) {
        // Each line feed becomes " @@", which TextDraw.wrapText treats as a line break when it
        // forms its own word, so "a\n b" gives "a @@ b". ascii is reset every character, so only
        // that single character is compared.
        String response = "";
        for (int i = 0, ascii = 0; i < str.length(); i++) {
            ascii = ascii + str.charAt(i);
            if (ascii == 10) {
                response = response + " @@";
            } else {
                response = response + str.charAt(i);
            }
            ascii = 0;
        }
        return response;
    }

    private static Image loadImage(String url) throws IOException {
        // Bytes are read one at a time until end of stream and then decoded together; the stream
        // is closed even when decoding throws.
        InputStream resourceAsStream = Connector.openInputStream(url);
        try {
            int j = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while ((j = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(j);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            Image image = Image.createImage(data, 0, data.length);
            if (image == null) {
                return null;
            }
            return image;
        } finally {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
    }

    private static String decodeUrl(String url) {
        int i = 0;
        do {
            i = 0;
            int j = 0;
            if (((j = url.indexOf("%3A%2F%2F")) >= 0)) {
                url = url.substring(0, j) + "://" + url.substring(j + "%3A%2F%2F".length());
            } else {
                i++;
            }
            if (((j = url.indexOf("%2F")) >= 0)) {
                url = url.substring(0, j) + "/" + url.substring(j + "%2F".length());
            } else {
                i++;
            }
        } while (i != 2);
        System.out.println(url);
        return url;
    }
}

/*
 * Loads a class resource as text, one byte per character.
 */
package code;

import java.io.DataInputStream;

public final class TextResource {

    String text = "";

    public TextResource(String resource) {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
        StringBuffer textBuffer = new StringBuffer();
        try {
            int data;
            while ((data = in.read()) != -1) {
                // Bytes 192 to 255 shift by 848 to U+0410 to U+044F, the Windows-1251 placement of
                // the basic Cyrillic letters; other bytes keep their value. On a read error, text
                // keeps what was read.
                textBuffer.append((char) (data >= 192 && data <= 255 ? data + 848 : data));
            }
            in.close();
        } catch (Exception e) {
            System.err.println("ERROR in getText() " + e);
        }
        this.text = textBuffer.toString();
        System.out.println("string file loaded complet");

    }
}

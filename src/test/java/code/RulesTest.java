/*
 * Checks the MIDlet's helpers directly: XmlParser attributes and element text, TextDraw.wrapText,
 * GameScreen justification, TextResource decoding and the language strings. The phone is started
 * first because fonts and strings come from the running MIDlet.
 */
package code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(); // fonts and the language strings come from the running MIDlet
        // Strings are ready once entry 0 is no longer empty.
        Phone.waitUntil("strings", 3000, () -> !"".equals(Midlet.instance.strings[0]));
    }

    @Test
    public void xmlAttributesAreReadAndAMissingOneIsNull() {
        XmlParser parser = new XmlParser();
        parser.parse("<screen><button name='Go' link='search'/></screen>", 1);
        // Tag index 0 is the root and index 1 is the button.
        assertEquals("[screen, button]", parser.tagNames.toString());
        assertEquals("search", parser.getAttribute(1, "link"));
        // A missing attribute, or a tag index past the last tag, gives the string "null", not a
        // null reference.
        assertEquals("null", parser.getAttribute(1, "position"));
        assertEquals("null", parser.getAttribute(7, "name"));
    }

    @Test
    public void repeatedSelfClosingTagsEachGetTheirOwnAttributes() {
        XmlParser parser = new XmlParser();
        // The two "b" tags are indexes 1 and 2 and "soft" is index 3; each tag must keep its own
        // attributes.
        parser.parse("<s><b name='1' link='x'/><b name='2' link='y'/><soft link='z'/></s>", 1);
        assertEquals("2", parser.getAttribute(2, "name"));
        assertEquals("y", parser.getAttribute(2, "link"));
        assertEquals("z", parser.getAttribute(3, "link"));
    }

    @Test
    public void selfClosingTagsAreExpandedAndTheirAttributesStripped() {
        XmlParser parser = new XmlParser();
        // The root opens the text with an attribute, "b" repeats, and "bb" starts with "b".
        parser.parse("<s v='0'><b n='1'/><bb n='2'>x</bb><b n='3'/><t>y</t></s>", 1);
        assertEquals("[s, b, bb, b, t]", parser.tagNames.toString());
        // A self-closing tag has empty text.
        assertEquals("", parser.getElementText(1));
        assertEquals("x", parser.getElementText(2));
        assertEquals("y", parser.getElementText(4));
        assertEquals("3", parser.getAttribute(3, "n"));
    }

    @Test
    public void wrapBreaksAtTheMarkerAndCutsTooWideWords() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The "@@" marker forces a line break even though 1000 pixels would fit both words; each
        // line ends in a space.
        Vector lines = TextDraw.wrapText("one @@ two", 0, 1000, font);
        assertEquals("[one , two ]", lines.toString());

        // Four letters wide, so a twelve-letter word must be cut into more than two pieces. Each
        // piece may exceed the width only by one space, and joining the pieces gives back the word
        // plus its trailing space.
        int width = font.stringWidth("abcd");
        lines = TextDraw.wrapText("abcdefghijkl", 0, width, font);
        assertTrue(lines.toString(), lines.size() > 2);
        String joined = "";
        for (int i = 0; i < lines.size(); i++) {
            joined += lines.elementAt(i);
            assertTrue(lines.toString(), font.stringWidth((String) lines.elementAt(i)) <= width + font.stringWidth(" "));
        }
        assertEquals("abcdefghijkl ", joined);
    }

    @Test
    public void justifiedLinesKeepEveryWordAndPadAOneWordLine() throws Exception {
        GameScreen reader = Midlet.instance.getViewer();
        Vector details = new Vector();
        details.addElement("один");
        details.addElement("Сверхдлинноесловокотороенепомещаетсяводнустроку");
        reader.showContent("", null, details, 1, null);
        reader.justifyLines(1);
        Vector blocks = (Vector) Phone.field(reader, "bodyLines");
        // A one-word line is padded, so it is compared trimmed.
        assertEquals("один", ((String) ((Vector) blocks.elementAt(0)).elementAt(0)).trim());
        Vector cut = (Vector) blocks.elementAt(1);
        // A word wider than the screen is cut across lines, and joining the trimmed pieces
        // restores it.
        assertTrue(cut.toString(), cut.size() > 1);
        String joined = "";
        for (int i = 0; i < cut.size(); i++) {
            joined += ((String) cut.elementAt(i)).trim();
        }
        assertEquals("Сверхдлинноесловокотороенепомещаетсяводнустроку", joined);
    }

    @Test
    public void cp1251LettersMapToCyrillicAndOtherBytesPass() {
        assertEquals("Аая\u00bfA", new TextResource("/cp1251.txt").text);
    }

    @Test
    public void languageFileSplitsAtEachPlus() {
        String[] strings = Midlet.instance.strings;
        assertEquals("Загрузка", strings[0]);
        // Entry 16 is empty yet still counted, so later indexes such as 20 keep their place.
        assertEquals("", strings[16]);
        assertEquals("Назад", strings[20]);
        assertTrue(strings[3].endsWith("котлеты*"));
    }
}

/*
 * Static helpers for laying out and drawing text. wrapText splits a string into space-ended words,
 * breaks any word wider than RightPad minus LeftPad into pieces, then packs the pieces into lines,
 * starting a new line at each "@@ " marker. The resulting Vector feeds measureHeight, drawLines
 * and drawLinesClipped, which space lines by the font height. drawCaptionPair draws a caption and
 * a right-aligned value on one row.
 */
package code;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextDraw {

    public static void drawLines(Vector text, int x, int y, Font f, Graphics g) {
        g.setFont(f);

        // lastIndexOf of the last element gives the last index, so this is the line count; an
        // empty Vector makes lastElement throw.
        int totalLines = text.lastIndexOf(text.lastElement()) + 1;

        for (int i = 0; i < totalLines; i++) {
            g.drawString((String) text.elementAt(i), x, y + f.getHeight() * i, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static Vector wrapText(String text, int LeftPad, int RightPad, Font f) {
        String temp = "";
        String result = "";
        // The added space lets the split loop emit the final word; every word keeps its trailing
        // space.
        text = text + " ";
        int totalChars = 0;
        int totalWords = 0;
        Vector separated = new Vector();
        Vector united = new Vector();
        Vector lines = new Vector();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                temp = temp + text.charAt(i);

            } else {
                separated.addElement(temp + " ");
                totalWords++;
                temp = "";
            }
        }

        for (int j = 0; j < totalWords; j++) {
            String wordTemp = "";
            if (f.stringWidth((String) separated.elementAt(j)) <= (RightPad - LeftPad)) {
                united.addElement(separated.elementAt(j));
                totalChars++;
            }

            if (f.stringWidth((String) separated.elementAt(j)) > (RightPad - LeftPad)) {

                for (int k = 0; k < ((String) separated.elementAt(j)).length(); k++) {
                    // A character joins the piece only while the piece stays narrower than the
                    // width minus that character's width. Otherwise the piece is emitted and k--
                    // retries the same character in a new piece.
                    if (f.stringWidth(wordTemp) < (RightPad - LeftPad) - f.stringWidth(((String) separated.elementAt(j)).substring(k, k + 1))) {
                        wordTemp = wordTemp + ((String) separated.elementAt(j)).charAt(k);
                    } else {
                        united.addElement(wordTemp);
                        wordTemp = "";
                        totalChars++;
                        k--;
                    }
                    // The last character flushes whatever piece remains.
                    if (k == ((String) separated.elementAt(j)).length() - 1) {
                        united.addElement(wordTemp);
                        wordTemp = "";
                        totalChars++;
                    }

                }
            }
        }

        //-----------------fitting for screen width ---------------

        int spaceCorrect = f.stringWidth(" ");
        for (int s = 0; s < totalChars; s++) {
            String checknew = (String) united.elementAt(s);
            // A piece fits while the line stays under the width plus one space, so a trailing
            // space may overhang. With width 50, a 5-pixel space and two 30-pixel pieces, the
            // first fits (30 < 55) and the second (60) starts a new line.
            if ((f.stringWidth(result + (String) united.elementAt(s)) < ((RightPad - LeftPad) + spaceCorrect)) & (checknew.equals("@@ ") != true)) {
                result = result + (String) united.elementAt(s);
            } else {
                lines.addElement(result);
                result = "";
                // A "@@ " marker ends the line and is itself dropped.
                if (checknew.equals("@@ ") == true) {
                } else {
                    s = s - 1;
                } // retry this piece on the next line
            }
            // After the last piece the current line is flushed, and s is pushed past the end to
            // stop the loop.
            if (s == totalChars - 1) {
                lines.addElement(result);
                result = "";
                s = s + 1;
            }
        }

        return lines;
    }

    public static int measureHeight(Vector lines, Font f) {
        int totalH = lines.lastIndexOf(lines.lastElement()) + 1;
        // For example, 4 lines in a 12-pixel font give 48.
        totalH = totalH * f.getHeight();
        return totalH;
    }

    public static void drawCaptionPair(int resultWidth, int Y, String Caption, String TextPair, Font f, int R, int G, int B, Graphics g) {

        g.setColor(R, G, B);
        g.setFont(f);
        int captHeight = f.getHeight();
        // Both strings share a margin of one hundredth of resultWidth (2 pixels for 240) and have
        // their top one font height above Y, so the row ends at Y.
        g.drawString(Caption, 0 + resultWidth / 100, Y - captHeight, Graphics.LEFT | Graphics.TOP);
        g.drawString(TextPair, resultWidth - f.stringWidth(TextPair) - resultWidth / 100, Y - captHeight, Graphics.LEFT | Graphics.TOP);

    }

    static void drawLinesClipped(Vector text, int x, int y, Font f, int ClipHeight, Graphics g) {
        g.setFont(f);

        int totalLines = text.lastIndexOf(text.lastElement()) + 1;

        for (int i = 0; i < totalLines; i++) {
            // Lines whose top is at or below ClipHeight are skipped; a line starting above it is
            // drawn whole.
            if (y + f.getHeight() * i < ClipHeight) {
                g.drawString((String) text.elementAt(i), x, y + f.getHeight() * i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}

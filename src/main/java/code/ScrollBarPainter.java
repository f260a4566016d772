/*
 * Draws a vertical scroll bar: a square thumb placed by a 0 to 100 progress value, a frame between
 * two end bars, and up and down arrow triangles. Every position is derived from the start point,
 * bar width and total length passed to drawScrollBar.
 */
package code;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarPainter {

    public ScrollBarPainter() {
        new TextDraw();
    }

    public final void drawScrollBar(int startX, int startY, int size, int length, int scrollProgr,
            Graphics g) {
        // Width grows by one before use: with length 100 and size 5, size becomes 6, the thumb
        // travels 100 - 4 - 18 = 78 px from top = startY + 10, and progress 50 puts it at startY +
        // 49.
        size++;
        double maxProgress = length - 4 - (size << 1) - size;
        double top = startY + 4 + size;
        double posY = top + scrollProgr * (maxProgress / 100D);
        g.setColor(98, 145, 98);
        // Progress outside 0 to 100 is clamped to the ends of the track.
        if (posY < top) {
            posY = top;
        }
        if (posY > maxProgress + top) {
            posY = maxProgress + top;
        }
        g.fillRect(startX, (int) posY, size, size);

        int frameY = startY + 2;
        g.setColor(90, 90, 90);
        g.drawLine(startX + 1, frameY + size + 2, startX + size - 1, frameY + size + 2);
        g.drawLine(startX + 1, frameY + length - size - 2, startX + size - 1, frameY + length - size - 2);
        g.drawLine(startX, frameY + 1 + size + 2, startX, frameY + length - 1 - size - 2);
        g.drawLine(startX + size, frameY + 1 + size + 2, startX + size, frameY + length - 1 - size - 2);

        // Up arrow: each row is wider than the one above it.
        g.setColor(98, 145, 98);
        // size / size is integer division giving 1 for any nonzero size, so row j spans (j + 1) /
        // 2 px either side of the centre: one pixel, then three, three, five.
        double d = size / size;
        double d2 = d;
        for (int j = 0; j < size; j++) {
            g.drawLine(startX + size / 2 - (int) d2 / 2, frameY + j,
                    startX + size / 2 + (int) d2 / 2, frameY + j);
            d2 += d;
        }

        // Down arrow: drawn from the bottom up, widening towards the top.
        int bottomY = frameY + length - size;
        g.setColor(98, 145, 98);
        d = size / size;
        d2 = d;
        for (int k = 0; k < size; k++) {
            g.drawLine(startX + size / 2 - (int) d2 / 2, bottomY + size - k,
                    startX + size / 2 + (int) d2 / 2, bottomY + size - k);
            d2 += d;
        }
    }
}

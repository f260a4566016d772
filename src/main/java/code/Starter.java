/*
 * Creating a Starter constructs a TextDraw instance and discards it.
 */
package code;

public final class Starter {

    public Starter() {
    	new TextDraw();
    }
}

/*
 * A single callback, so any hosting activity can receive the choice.
 */
package listener;

/**
 * Implemented by the activity hosting a shape dialog; told when a shape other than the free
 * default ones is chosen.
 */
public interface CustomShapeListener {

    void onCustomShapeSelected();
}

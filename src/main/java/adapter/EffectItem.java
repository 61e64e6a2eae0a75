/*
 * Mutable pair of an effect name and a bitmap, with public non-final fields so a new preview can
 * be put on the same item.
 */
package adapter;

import android.graphics.Bitmap;

/**
 * One cell of the effects grid: the effect's name and its preview.
 */
public final class EffectItem {

    public String name;
    public Bitmap bitmap;

    public EffectItem(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
}

/*
 * A SeekBar fixed to the range 0 to 10. Its listener setter wraps a simpler three-method interface
 * in the platform's OnSeekBarChangeListener.
 */
package incredible.apps.amazing.cube.lite.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of whole steps from 0 to 10, reporting changes through OnProgressChangeListener.
 */
public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context) {
        // Delegates so that both constructors end with the maximum of 10.
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(10);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        // A null listener clears the platform listener. The adapter drops the SeekBar and the
        // fromUser flag, so changes made in code reach onProgressChanged the same way drags do.
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch();
            }
        });
    }

    public interface OnProgressChangeListener {

        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}

package wrench.app.holla.helping_material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the sound being played as vertical bars. updateVisualizer takes the 8-bit
 * unsigned samples of android.media.audiofx.Visualizer.getWaveForm (128 is silence).
 */
public class AudioVisualizer extends View {

    private static final int BAR_COUNT = 32;

    private byte[] bytes;
    private final Paint barPaint = new Paint();

    public AudioVisualizer(Context context) {
        super(context);
        initialise();
    }

    public AudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public AudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise();
    }

    private void initialise() {
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.argb(200, 63, 81, 181));
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0)
            return;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int bars = Math.min(BAR_COUNT, bytes.length);
        int samplesPerBar = bytes.length / bars;
        float barSpace = (float) width / bars;
        float centreY = getPaddingTop() + height / 2f;
        for (int bar = 0; bar < bars; bar++) {
            // the loudest sample of the bar's share sets its height
            int amplitude = 0;
            for (int i = bar * samplesPerBar; i < (bar + 1) * samplesPerBar; i++)
                amplitude = Math.max(amplitude, Math.abs((bytes[i] & 0xFF) - 128));
            float halfBar = Math.max(1f, amplitude / 128f * height / 2f);
            float left = getPaddingLeft() + bar * barSpace + barSpace * 0.2f;
            float right = getPaddingLeft() + (bar + 1) * barSpace - barSpace * 0.2f;
            canvas.drawRect(left, centreY - halfBar, right, centreY + halfBar, barPaint);
        }
    }
}

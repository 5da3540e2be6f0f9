// Stand-in for the scratch-card view library, which no registry serves. It fills the view it is
// added to, draws its drawable over that area, clears the drawable where a finger moves, and after
// each move tells the listener the share of its area cleared so far (0 to 1), counted on a coarse
// grid of cells.
package a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class b extends View {

    public interface a_2 {
        void a(b view, float percent);
    }

    private static final int GRID = 10;
    private final boolean[] cleared = new boolean[GRID * GRID];
    private int clearedCount;
    private float lastX, lastY;
    private Drawable drawable;
    private a_2 listener;

    public b(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScratchDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setOnScratchListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, getWidth(), getHeight());
        for (int cell = 0; cell < cleared.length; cell++) {
            if (!cleared[cell]) {
                int column = cell % GRID, row = cell / GRID;
                canvas.save();
                canvas.clipRect(column * getWidth() / GRID, row * getHeight() / GRID,
                        (column + 1) * getWidth() / GRID, (row + 1) * getHeight() / GRID);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getVisibility() != VISIBLE || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clearAt(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The finger's path between two events is cleared too, in steps of half a cell.
            float dx = event.getX() - lastX, dy = event.getY() - lastY;
            float step = Math.min(getWidth(), getHeight()) / (2f * GRID);
            int steps = (int) Math.ceil(Math.hypot(dx, dy) / step);
            for (int i = 1; i <= steps; i++) {
                clearAt(lastX + dx * i / steps, lastY + dy * i / steps);
            }
            invalidate();
            if (listener != null) {
                listener.a(this, clearedCount / (float) cleared.length);
            }
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void clearAt(float x, float y) {
        int column = (int) (x * GRID / getWidth()), row = (int) (y * GRID / getHeight());
        if (column < 0 || column >= GRID || row < 0 || row >= GRID) {
            return;
        }
        if (!cleared[row * GRID + column]) {
            cleared[row * GRID + column] = true;
            clearedCount++;
        }
    }
}

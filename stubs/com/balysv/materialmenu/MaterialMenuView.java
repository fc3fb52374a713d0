// Stand-in for the material-menu library's view: it draws the burger (three bars) or the X of its
// state, without the animation between them.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View implements MaterialMenu {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void animateState(MaterialMenuDrawable.IconState state) {
        this.state = state;
        invalidate();
    }

    public MaterialMenuDrawable.IconState getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() / 4f, right = getWidth() * 3 / 4f, height = getHeight();
        if (state == MaterialMenuDrawable.IconState.X) {
            canvas.drawLine(left, height / 4, right, height * 3 / 4, paint);
            canvas.drawLine(left, height * 3 / 4, right, height / 4, paint);
        } else {
            for (int bar = 1; bar <= 3; bar++) {
                canvas.drawLine(left, height * bar / 4, right, height * bar / 4, paint);
            }
        }
    }
}

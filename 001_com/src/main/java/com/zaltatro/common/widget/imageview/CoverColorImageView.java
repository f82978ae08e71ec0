package com.zaltatro.common.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A cover picture whose lower part fades into the cover colour (the colour taken from the
 * picture), so text on that colour below it reads on a seamless background. Colour 0 draws the
 * picture alone.
 */
public class CoverColorImageView extends ImageView {

    private final Paint fadePaint = new Paint();
    private int coverColor;

    public CoverColorImageView(Context context) {
        super(context);
    }

    public CoverColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCoverColor(int color) {
        coverColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (coverColor == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The lower third turns from clear into the opaque cover colour.
        int top = height * 2 / 3;
        int opaque = 0xFF000000 | coverColor;
        fadePaint.setShader(new LinearGradient(0, top, 0, height, opaque & 0x00FFFFFF, opaque,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, width, height, fadePaint);
    }
}

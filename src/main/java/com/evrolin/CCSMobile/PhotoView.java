/*
 * Draws the held bitmap centred and scaled to fit within 75% of the view's width and height,
 * keeping its aspect ratio, on a transparent background. Nothing is drawn while photo is null.
 */
package com.evrolin.CCSMobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class PhotoView extends View {
	Bitmap photo;
	
	public PhotoView(Context context, Bitmap image) {
		super(context);
		setFocusable(true);
		photo = image;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Clear transparent
		canvas.drawColor(0);

		if (photo != null) {
			float aspect = (float)photo.getWidth() / (float)photo.getHeight();
			// Take a 400×300 photo (aspect 1.333) in an 800×1200 view: the box is 600×900, and the
			// height 600/1.333 = 450 fits, so it is drawn 600×450 at left 100, top 375. In a
			// 1200×800 view the box is 900×600, and 675 exceeds 600, so the width shrinks to 800.
			int w = (int)(getWidth() * 0.75), h = (int)(getHeight() * 0.75);
			int p1, p2;

			// Resize picture to fit on screen
			p1 = (int)(w / aspect);
			if (p1 > h) {
				p2 = h;
				w = (int)(h * aspect);
			}
			else {
				p2 = p1;
				h = p2;
			}

			// Draw picture
			Paint p = new Paint();
			p1 = (getWidth() - w) / 2; p2 = (getHeight() - h) / 2;
			RectF rect2 = new RectF(p1, p2, p1 + w, p2 + h);
			canvas.drawBitmap(photo, null, rect2, p);
		}
	}
}

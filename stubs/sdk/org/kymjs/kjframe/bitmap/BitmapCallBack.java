// Stand-in for KJFrame's image load callback: KJBitmap calls onSuccess on the main thread with the
// loaded bitmap.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

	public void onSuccess(Bitmap bitmap) {
	}
}

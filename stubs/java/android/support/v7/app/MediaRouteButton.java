// Stand-in for mediarouter-v7's MediaRouteButton: a view that shows the cast indicator (the caster stand-in handles its taps).
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
	private Drawable remoteIndicator;

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the drawable centred in the view; null shows nothing. */
	public void setRemoteIndicatorDrawable(Drawable drawable) {
		remoteIndicator = drawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (remoteIndicator != null) {
			int width = Math.min(getWidth(), remoteIndicator.getIntrinsicWidth() > 0 ? remoteIndicator.getIntrinsicWidth() : getWidth());
			int height = Math.min(getHeight(), remoteIndicator.getIntrinsicHeight() > 0 ? remoteIndicator.getIntrinsicHeight() : getHeight());
			int left = (getWidth() - width) / 2;
			int top = (getHeight() - height) / 2;
			remoteIndicator.setBounds(left, top, left + width, top + height);
			remoteIndicator.draw(canvas);
		}
	}
}

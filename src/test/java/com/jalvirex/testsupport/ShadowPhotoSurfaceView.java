/*
 * A SurfaceView shadow whose holder returns a real Surface object. That Surface reports valid only
 * after the test has fired surfaceChanged through the same holder. Both getHolder and
 * getFakeSurfaceHolder return this one holder, so callbacks registered by the view's code are the
 * ones the test fires.
 */
package com.jalvirex.testsupport;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host gap: Robolectric's fake SurfaceHolder returns a null Surface, so a surfaceChanged that
 * checks holder.getSurface() never starts the preview. This holder has a Surface, as a device's
 * has; it is valid once the test has fired the surface's change. The test still fires the
 * callbacks itself.
 */
@Implements(SurfaceView.class)
public class ShadowPhotoSurfaceView extends ShadowSurfaceView {

	/**
	 * Set only by the holder's emitSurfaceChanged and never cleared, so the surface stays valid
	 * for the rest of the view's life.
	 */
	private boolean mCreated;

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
		private final Surface mSurface = new Surface() {
			@Override
			public boolean isValid() {
				return mCreated;
			}
		};

		@Override
		public Surface getSurface() {
			return mSurface;
		}

		@Override
		public void emitSurfaceChanged(int format, int width, int height) {
			// Set before super emits, so the callbacks run by super already see a valid surface.
			mCreated = true;
			super.emitSurfaceChanged(format, width, height);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return mHolder;
	}
}

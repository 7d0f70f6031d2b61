/*
 * Shows a camera's live preview: the view registers itself as its holder's callback, so a new
 * surface starts the preview and each change stops and restarts it, while the camera itself is
 * never released here.
 */
package com.mineren;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview for Activity_NewvidMail. The activity alone releases the camera.
 */
public class SurfaceView_CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final Camera mCamera;

	public SurfaceView_CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// no preview was running
		}
		// Reuses the creation path, so the preview is pointed at the changed holder and started
		// again.
		surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

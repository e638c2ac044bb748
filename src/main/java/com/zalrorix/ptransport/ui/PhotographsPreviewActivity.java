/*
 * Shows a live camera preview on this view and sets up the camera for taking pictures. The
 * constructor registers the view as its own surface callback. The system then calls surfaceCreated
 * to open the camera and attach the display, surfaceChanged to set parameters and start the
 * preview, and surfaceDestroyed to stop and free it. The public camera field is shared by these
 * callbacks and by the flash methods. The flash choice is kept through PdaApp, so it is applied
 * again the next time the surface is configured.
 */
package com.zalrorix.ptransport.ui;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrorix.ptransport.PdaApp;

import java.util.List;

@SuppressWarnings("deprecation")
class PhotographsPreviewActivity extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;

    /**
     * Null until surfaceCreated opens the camera and again after surfaceDestroyed releases it, so
     * every user checks for null first.
     */
    public Camera camera;

    PhotographsPreviewActivity(Context context) {
        super(context);
        mHolder = getHolder();
        // Registering in the constructor, before the surface exists, ensures surfaceCreated and
        // the later callbacks reach this view.
        mHolder.addCallback(PhotographsPreviewActivity.this);
    }

    /**
     * Exceptions are caught silently, so if opening fails the camera can stay null and the later
     * callbacks skip their work.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);

            camera.setPreviewCallback(new PreviewCallback() {
                // Called for each frame previewed
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Each preview frame requests a redraw of this view.
                    PhotographsPreviewActivity.this.invalidate();
                }
            });
        } catch (Exception e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release the camera once the surface is gone.
        if (camera != null) {
            camera.stopPreview();
            // Clearing the callback and then nulling the field after release lets surfaceChanged
            // and toggleFlash tell that no camera is held.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        try {
            if (camera != null) {
                // Turns the preview 90 degrees for portrait display.
                camera.setDisplayOrientation(90);

                Camera.Parameters p = camera.getParameters();

                // pick the largest supported picture size within the limit
                List<Size> sizes = camera.getParameters().getSupportedPictureSizes();
                if ( sizes != null ) {
                    long sizeReq, currSize, currMaxSize, maxSizeReq;
                    // Upper limit on the picture size in pixels. For example, with 1920x1080
                    // (2,073,600) and 2048x1536 (3,145,728), only the first fits, so it is chosen.
                    maxSizeReq = 2280000L;
                    currMaxSize = 0L;
                    Size req = null;

                    for (int i=0; i < sizes.size(); i++) {
                        currSize = sizes.get(i).width * sizes.get(i).height;
                        // Keeps the largest size that is at or under the limit, and among equal
                        // sizes the first one seen.
                        if (currSize <= maxSizeReq && currSize > currMaxSize ) {
                            currMaxSize = currSize;
                            req = sizes.get(i);
                        }
                    }

                    // This model gets a fixed 2048x1232 size (2,523,136 pixels), whatever the scan
                    // above found.
                    if (Build.MODEL.equals("GT-S7710")) {
                        // fixed picture size for this model
                        p.setPictureSize(2048, 1232);
                    } else {
                        p.setPictureSize(req.width, req.height);
                    }
                }


                p.setJpegQuality(75);

                // Restores the flash mode that was last stored, so a toggle survives reopening the
                // camera.
                p.setFlashMode(PdaApp.getLastCameraFlashState());

                // no rotation for 'brighter' cameras
                if ( !Build.BRAND.equals("brighter") ) {
                    // Asks the camera to rotate the saved JPEG by 90 degrees, to match the rotated
                    // preview. This step is skipped for one device brand.
                    p.set("rotation", 90);
                }

                // All changes are applied in one setParameters call before the preview starts.
                camera.setParameters(p);
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decides from the stored state, not from the camera itself. Stored "off" becomes "on", and
     * any other value becomes "off". Both the camera and the stored state are updated, and nothing
     * happens while the camera is null.
     */
    public void toggleFlash() {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();

            if (PdaApp.getLastCameraFlashState().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(p);

                PdaApp.setLastCameraFlashState(Camera.Parameters.FLASH_MODE_ON);

            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);

                PdaApp.setLastCameraFlashState(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    public boolean isFlashOn() {
        // Reads only the stored state, so it answers even when no camera is open. It is true only
        // for exactly FLASH_MODE_ON.
        return PdaApp.getLastCameraFlashState().equals(Camera.Parameters.FLASH_MODE_ON);
    }

}

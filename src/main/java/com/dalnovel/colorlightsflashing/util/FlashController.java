/*
 * Switches a device flashlight on and off, either through the legacy Camera API or through Camera2
 * torch mode via the inner Camera2Torch. start launches a worker that opens the back or the front
 * camera (chosen by backPreferred), attaches a SurfaceTexture, and builds an "off" and an "on"
 * Parameters set. toggleBack and toggleFront each launch a short worker that applies one change
 * and then clears that side's busy flag, so a request that arrives meanwhile is dropped rather
 * than queued. stop launches a worker that turns the flash off, waits, releases the camera and
 * resets the flags. The caller's thread and these workers share the status booleans as plain
 * fields, and toggles only take effect after the start worker has set started.
 */
package com.dalnovel.colorlightsflashing.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

public final class FlashController {

    private final Context context;
    /**
     * Set to the simple class name in the constructor; the inner class logs with it through
     * FlashController.this.tag.
     */
    private String tag;

    // Camera
    private Camera backCamera;
    /**
     * Created by the start worker and released together with backCamera in releaseBack, so the two
     * fields are set and cleared as a pair.
     */
    private SurfaceTexture backPreviewTexture;
    private Camera frontCamera;
    private SurfaceTexture frontPreviewTexture;
    private String cameraPermission;

    // Params
    public Camera.Parameters paramsOffBack, paramsOnBack, paramsOnFront, paramsOffFront;

    // Status
    private boolean started, starting, stopped, ending;
    /**
     * startedFromNotification is set only when toggleNotification had to start the camera, so
     * turning the notification off stops the whole controller instead of just the flash;
     * resetState clears both flags.
     */
    private boolean usingCamera2, startedFromNotification;
    /**
     * backFlashOn and frontFlashOn hold the last state that was applied successfully (or that
     * toggleNotification assigned), and toggles compare requests against them. notificationOn
     * flips on each toggleNotification call, and notificationActive copies it at the end of that
     * call.
     */
    private boolean backFlashOn, frontFlashOn, notificationOn, notificationActive;
    /**
     * Each flag is set before its toggle worker is launched and cleared as the worker's last step;
     * while it is set, a toggle request for that side is logged and dropped.
     */
    private boolean busyBack, busyFront;
    /**
     * Starts true in the constructor and is cleared whenever Camera.open throws in openBackCamera
     * or openFrontCamera.
     */
    private boolean cameraOpenOk;

    // Settings
    private boolean backPreferred = true;
    /**
     * The constructor sets preferOldApi to true, so toggles try the legacy camera first.
     * Camera2Torch.setTorch sets oldApiFallback to true after a failed call.
     */
    private boolean preferOldApi, oldApiFallback;

    // Threads
    private Thread backThread;
    private Thread frontThread;
    private Thread startThread;
    private Thread stopThread;

    /**
     * Created only on Android M and later, so it stays null on older versions and hasCamera2Back
     * returns false there.
     */
    private Camera2Torch torchController = null;

    /**
     * Drives torch mode on one camera id through CameraManager, with no camera open and no
     * preview; the id is the first one in the manager's list.
     */
    public final class Camera2Torch {
        private final Context appContext;
        private CameraManager manager;
        private String goodCameraId;

        /**
         * Both lookups swallow their exceptions. If the service isn't a CameraManager, manager
         * stays null, getCameraIdList then throws and is caught, and goodCameraId stays null, so
         * isAvailable reports false. Example: ids ["0", "1"] give goodCameraId "0".
         */
        @TargetApi(Build.VERSION_CODES.M)
        public Camera2Torch(Context context) {
            this.appContext = context;
            try {
                Object service = appContext.getSystemService(Context.CAMERA_SERVICE);
                this.manager = service instanceof CameraManager ? (CameraManager) service : null;
            } catch (Exception ignored) {
            }
            try {
                String[] cameras = this.manager.getCameraIdList();
                if (cameras.length > 0) {
                    this.goodCameraId = cameras[0];
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns true only when setTorchMode returns without throwing. Callers rely on this,
         * because applyTorchNewApi updates backFlashOn only on true.
         */
        @TargetApi(Build.VERSION_CODES.M)
        public final boolean setTorch(boolean on) {
            try {
                this.manager.setTorchMode(this.goodCameraId, on);
                return true;
            } catch (Exception ex) {
                // A failed Camera2 call records the fallback flag, logs and returns false.
                setOldApiFallback(true);
                Log.e(FlashController.this.tag, "toggle marshmallow flashLight " + ex.getMessage());
                return false;
            }
        }

        /**
         * Both a manager and an id are needed, because setTorch passes goodCameraId straight to
         * setTorchMode.
         */
        public final boolean isAvailable() {
            return this.manager != null && this.goodCameraId != null;
        }
    }

    // Getter and Setter


    public final String getTag() {
        return this.tag;
    }

    public final boolean isPreferOldApi() {
        return this.preferOldApi;
    }

    public final boolean isBackPreferred() {
        return this.backPreferred;
    }

    public final boolean isEnding() {
        return this.ending;
    }

    public final Thread getBackThread() {
        return this.backThread;
    }

    public final Thread getFrontThread() {
        return this.frontThread;
    }

    public final void setOldApiFallback(boolean z) {
        this.oldApiFallback = z;
    }

    public final Camera.Parameters getParamsOffBack() {
        return this.paramsOffBack;
    }

    public final void setParamsOffBack(Camera.Parameters parameters) {
        this.paramsOffBack = parameters;
    }

    public final Camera.Parameters getParamsOffFront() {
        return this.paramsOffFront;
    }

    public final void setParamsOffFront(Camera.Parameters parameters) {
        this.paramsOffFront = parameters;
    }

    public final Camera.Parameters getParamsOnBack() {
        return this.paramsOnBack;
    }

    public final void setParamsOnBack(Camera.Parameters parameters) {
        this.paramsOnBack = parameters;
    }

    public final Camera.Parameters getParamsOnFront() {
        return this.paramsOnFront;
    }

    public final void setParamsOnFront(Camera.Parameters parameters) {
        this.paramsOnFront = parameters;
    }

    public final boolean isStarted() {
        return this.started;
    }

    /**
     * True from a successful open in the start worker until releaseBack, which nulls the field
     * after a failed setup, a failed parameter switch or a stop.
     */
    public final boolean hasBackCamera() {
        return this.backCamera != null;
    }

    public final Camera getBackCamera() {
        return this.backCamera;
    }

    public final void setBackCamera(Camera camera) {
        this.backCamera = camera;
    }

    public final void setBackPreviewTexture(SurfaceTexture surfaceTexture) {
        this.backPreviewTexture = surfaceTexture;
    }

    /**
     * Needs all three: a new enough OS version, a controller created by the constructor, and a
     * manager with at least one camera id.
     */
    public final boolean hasCamera2Back() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.torchController != null && this.torchController.isAvailable();
    }

    public final boolean hasFrontCamera() {
        return this.frontCamera != null;
    }

    public final boolean hasFrontCamera2() {
        return false;
    }

    public final Camera getFrontCamera() {
        return this.frontCamera;
    }

    public final void setFrontCamera(Camera camera) {
        this.frontCamera = camera;
    }

    public final void setFrontPreviewTexture(SurfaceTexture surfaceTexture) {
        this.frontPreviewTexture = surfaceTexture;
    }

    public final void setBusyBack(boolean z) {
        this.busyBack = z;
    }

    public final void setBusyFront(boolean z) {
        this.busyFront = z;
    }


    public final void setStarting(boolean z) {
        this.starting = z;
    }

    public final void setStarted(boolean z) {
        this.started = z;
    }

    public final void setStopped(boolean z) {
        this.stopped = z;
    }

    public final void setEnding(boolean z) {
        this.ending = z;
    }

    /**
     * Clears only the notification and mode flags; the stop worker resets started, ending and
     * backFlashOn separately around this call.
     */
    public final void resetState() {
        this.usingCamera2 = false;
        this.startedFromNotification = false;
        this.notificationOn = false;
        this.notificationActive = false;
    }

    public final void setBackFlashOn(boolean z) {
        this.backFlashOn = z;
    }


    /**
     * Releases the camera first and then its preview texture, and nulls both, so a second call
     * finds null fields and does nothing. Afterwards hasBackCamera is false, which sends later
     * back toggles to the Camera2 path when it is available.
     */
    public final void releaseBack() {
        Camera camera = this.backCamera;
        if (camera != null) {
            camera.release();
        }
        this.backCamera = null;
        SurfaceTexture texture = this.backPreviewTexture;
        if (texture != null) {
            texture.release();
        }
        this.backPreviewTexture = null;
    }

    public final void releaseFront() {
        Camera camera = this.frontCamera;
        if (camera != null) {
            camera.release();
        }
        this.frontCamera = null;
        SurfaceTexture texture = this.frontPreviewTexture;
        if (texture != null) {
            texture.release();
        }
        this.frontPreviewTexture = null;

    }

    /**
     * Returns at once; the change happens on a toggle worker, and only if start has already
     * finished.
     */
    public final void turnOn() {
        if (this.backPreferred) {
            toggleBack(true);
        } else {
            toggleFront(true);
        }
    }

    public final void turnOff() {
        if (this.backPreferred) {
            toggleBack(false);
        } else {
            toggleFront(false);
        }
    }

    /**
     * Joining the previous toggle worker ensures its busy flag has been cleared, so the off
     * request isn't dropped as busy. Example: after turnOn, an immediate turnOff could be skipped
     * while busyBack is true, but this waits first. An interrupted join is caught and logged, and
     * no off request is made.
     */
    public final void turnOffWhenDone() {
        try {
            if (this.backPreferred) {
                Thread backThread = this.backThread;
                if (backThread != null) {
                    backThread.join();
                }
                toggleBack(false);
                return;
            }
            Thread frontThread = this.frontThread;
            if (frontThread != null) {
                frontThread.join();
            }
            toggleFront(false);
        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }

    /**
     * Throws InterruptedException if the calling thread is interrupted while waiting on the stop
     * worker.
     */
    public final void stopAndJoin() throws InterruptedException {
        // Stop returns as soon as its thread is launched. Joining it waits until the camera is
        // released and the flags are reset. If stop bailed out because of ending, this joins the
        // previous stop thread.
        stop();
        Thread thread = this.stopThread;
        if (thread != null) {
            thread.join();
        }
    }

    /**
     * Returns without waiting; callers that need the camera ready must join startThread, as
     * startCamera does.
     */
    public final void start(Activity activity) {
        try {
            Log.i(this.tag, "start() called");

            // if ending return
            if (ending) {
                Log.w(this.tag, "Start() called when was ending -> Releasing");
                return;
            }

            // if it's already operating return
            if (started || starting) {
                Log.w(this.tag, "Start() called when was started or starting");
                return;
            }

            // Set here, not only in the worker, so a second call before the worker runs is refused.
            this.starting = true;
            // Only one side is opened per start, chosen by backPreferred. started is set at the
            // end even if opening or setup failed, so later toggles then log that no camera is
            // available.
            this.startThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clears stopped so the state reads as running again after an earlier stop.
                    FlashController.this.setStarting(true);
                    FlashController.this.setStopped(false);

                    if (FlashController.this.isBackPreferred()) {
                        FlashController.this.setBackCamera(openBackCamera());
                        if (FlashController.this.hasBackCamera()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // An off-screen texture gives the legacy camera a preview target
                                // with no visible view; if attaching fails, it is logged and setup
                                // goes on.
                                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                                FlashController.this.setBackPreviewTexture(surfaceTexture);
                                try {
                                    FlashController.this.getBackCamera().setPreviewTexture(surfaceTexture);
                                } catch (Exception e) {
                                    Log.e(FlashController.this.getTag(), "Can't set preview texture b");
                                }
                            }
                            try {
                                // The camera is first set to the Off set and its preview is
                                // started, so applyFlashOldApi later only needs to swap parameters
                                // and restart the preview.
                                FlashController.this.setParamsOffBack(FlashController.this.getBackCamera().getParameters());
                                FlashController.this.getParamsOffBack().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                FlashController.this.setParamsOnBack(FlashController.this.getBackCamera().getParameters());
                                List<String> supported = FlashController.this.getParamsOnBack().getSupportedFlashModes();
                                // Torch is tried before on. If the supported list is null or holds
                                // neither mode, the On set keeps the camera's current flash mode.
                                if (FlashController.this.supportsFlashMode(Camera.Parameters.FLASH_MODE_TORCH, supported)) {
                                    FlashController.this.getParamsOnBack().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                } else if (FlashController.this.supportsFlashMode(Camera.Parameters.FLASH_MODE_ON, supported)) {
                                    FlashController.this.getParamsOnBack().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                }
                                FlashController.this.getBackCamera().setParameters(FlashController.this.getParamsOffBack());
                                FlashController.this.getBackCamera().startPreview();
                            } catch (Exception e) {
                                Log.e(FlashController.this.getTag(), "Start(): Camera Back with errors");
                                FlashController.this.releaseBack();
                            }
                        } else {
                            Log.w(FlashController.this.getTag(), "Camera B not detected");
                        }
                    }
                    // Mirrors the back branch for the front camera, with its own texture and
                    // parameter sets.
                    if (!FlashController.this.isBackPreferred()) {
                        FlashController.this.setFrontCamera(openFrontCamera());
                        if (FlashController.this.hasFrontCamera()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                                FlashController.this.setFrontPreviewTexture(surfaceTexture);
                                try {
                                    FlashController.this.getFrontCamera().setPreviewTexture(surfaceTexture);
                                } catch (Exception e) {
                                    Log.e(FlashController.this.getTag(), "Can't set preview texture f");
                                }
                            }
                            try {
                                FlashController.this.setParamsOffFront(FlashController.this.getFrontCamera().getParameters());
                                FlashController.this.getParamsOffFront().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                FlashController.this.setParamsOnFront(FlashController.this.getFrontCamera().getParameters());
                                List<String> supported = FlashController.this.getParamsOnFront().getSupportedFlashModes();
                                if (FlashController.this.supportsFlashMode(Camera.Parameters.FLASH_MODE_TORCH, supported)) {
                                    FlashController.this.getParamsOnFront().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                } else if (FlashController.this.supportsFlashMode(Camera.Parameters.FLASH_MODE_ON, supported)) {
                                    FlashController.this.getParamsOnFront().setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                }
                                FlashController.this.getFrontCamera().setParameters(FlashController.this.getParamsOffFront());
                                FlashController.this.getFrontCamera().startPreview();
                            } catch (Exception e) {
                                Log.e(FlashController.this.getTag(), "Start(): Camera Front with errors");
                                FlashController.this.releaseFront();
                            }
                        } else {
                            Log.w(FlashController.this.getTag(), "Camera F not detected");
                        }
                    }
                    // Runs whether or not setup succeeded, so starting never stays true after the
                    // worker ends.
                    FlashController.this.setStarted(true);
                    FlashController.this.setStarting(false);
                }
            });
            this.startThread.start();
        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }

    /**
     * Returns once the worker is launched. The ending flag refuses a second stop while the first
     * one is releasing.
     */
    public final void stop() {
        try {
            Log.i(this.tag, "stop() called");
            if (this.ending) {
                Log.w(this.tag, "stop() called when camera is ending");
                return;
            }
            this.stopThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (FlashController.this.isBackPreferred()) {
                            // The off request is made and its worker joined before ending is set,
                            // because toggle workers skip their work once isEnding is true;
                            // setting ending earlier would drop the off request. If the request
                            // was skipped as busy or same state, the join still waits on the
                            // earlier worker.
                            FlashController.this.toggleBack(false);
                            Thread thread = FlashController.this.getBackThread();
                            if (thread != null) {
                                thread.join();
                            }
                            FlashController.this.setEnding(true);
                            if (FlashController.this.hasBackCamera()) {
                                FlashController.this.releaseBack();
                            }
                        } else {
                            FlashController.this.toggleFront(false);
                            Thread thread = FlashController.this.getFrontThread();
                            if (thread != null) {
                                thread.join();
                            }
                            FlashController.this.setEnding(true);
                            if (FlashController.this.hasFrontCamera()) {
                                FlashController.this.releaseFront();
                            }
                        }
                        // The flags are reset in this order so that ending is cleared only after
                        // started is about to drop; a start refused during this window can be
                        // retried once stop finishes.
                        FlashController.this.setBackFlashOn(false);
                        FlashController.this.resetState();
                        FlashController.this.setStopped(true);
                        FlashController.this.setEnding(false);
                        FlashController.this.setStarted(false);
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }

                // Rethrows a checked exception without wrapping it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            });
            this.stopThread.start();
        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }

    /**
     * Unlike toggleBack, this joins the previous front worker before launching a new one, so it
     * may block the caller; an interruption is caught by the outer handler and logged.
     */
    public final void toggleFront(final boolean turnOn) {
        try {
            if (hasFrontCamera2() || hasFrontCamera()) {
                if (!this.started) {
                    Log.e(this.tag, "Calle toogleFront when not started");
                    return;
                } else if (this.busyFront) {
                    Log.w(this.tag, "Skipped because is busyFront now to turn " + turnOn);
                    return;
                } else if (turnOn != this.frontFlashOn) {
                    this.busyFront = true;
                    Thread thread = this.frontThread;
                    if (thread != null) {
                        thread.join();
                    }
                    this.frontThread = new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            // If stop has set ending, the change is skipped, but busyFront is
                            // still cleared below so the flag can't stay stuck.
                            if (!FlashController.this.isEnding()) {
                                if (FlashController.this.isPreferOldApi()) {
                                    if (FlashController.this.hasFrontCamera()) {
                                        // With backFlash false, applyFlashOldApi drives the front
                                        // camera. HasFrontCamera2() is always false, so the front
                                        // flash only ever goes through the legacy API.
                                        FlashController.this.applyFlashOldApi(turnOn, false);
                                    } else {
                                        Log.w(FlashController.this.getTag(), "New API is not available trying Old API");
                                        if (FlashController.this.hasFrontCamera2()) {
                                            FlashController.this.applyTorchNewApi(turnOn, false);
                                        } else {
                                            Log.w(FlashController.this.getTag(), "Flashlight Not possible - frontal");
                                        }
                                    }
                                } else if (FlashController.this.hasFrontCamera2()) {
                                    FlashController.this.applyTorchNewApi(turnOn, false);
                                } else {
                                    Log.w(FlashController.this.getTag(), "New API is not available trying Old API");
                                    if (FlashController.this.hasFrontCamera()) {
                                        FlashController.this.applyFlashOldApi(turnOn, false);
                                    } else {
                                        Log.w(FlashController.this.getTag(), "Flashlight Not possible - frontal");
                                    }
                                }
                            }
                            FlashController.this.setBusyFront(false);
                        }
                    });
                    this.frontThread.start();
                    return;
                } else {
                    Log.w(this.tag, "Skipped because is same state: " + turnOn);
                    return;
                }
            }
            Log.w(this.tag, "No Camera Front Available");
        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }

    /**
     * Flips notificationOn, then takes one of three paths: if started, it toggles the running
     * camera (or stops everything if the notification started it); if Camera2 torch is
     * unavailable, it starts the legacy camera and lights it; otherwise it sets the Camera2 torch
     * directly without opening a camera.
     */
    public final void toggleNotification() {
        try {
            this.notificationOn = !this.notificationOn;
            if (this.started) {
                Log.i(this.tag, "toggleNotification(): Turning started Camera1");

                // notificationActive is cleared before toggleBack is called, because toggleBack
                // ignores every call while notificationActive and backFlashOn are both true.
                if (!this.notificationOn) {
                    this.notificationActive = false;
                    if (this.startedFromNotification) {
                        // Blocks until the stop worker has released the camera and reset the
                        // flags.
                        stopAndJoin();
                    } else {
                        toggleBack(this.notificationOn);
                    }
                } else {
                    toggleBack(this.notificationOn);
                }

            } else if (this.usingCamera2 || !hasCamera2Back()) {
                Log.i(this.tag, "toggleNotification(): Starting Camera 1");
                if (!this.started) {
                    this.startedFromNotification = true;
                    this.notificationOn = true;
                    // startCamera waits for the start worker and then calls toggleBack(true);
                    // notificationActive is still false at that point, so the notification guard
                    // doesn't block this call.
                    startCamera(this.notificationOn);
                }
            } else {
                Log.i(this.tag, "toggleNotification(): Using mMasrhmallow Camera2");
                if (hasCamera2Back()) {
                    // The result of setTorch isn't checked, so backFlashOn below follows
                    // notificationOn even if the torch call failed.
                    this.torchController.setTorch(this.notificationOn);
                }
            }
            // Assigned after every branch; from here on, while both are true, toggleBack ignores
            // all requests until toggleNotification turns the notification off.
            this.backFlashOn = this.notificationOn;
            this.notificationActive = this.notificationOn;

        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }

    }

    /**
     * Joining the start worker ensures started is true before toggleBack runs, otherwise
     * toggleBack would log that the camera isn't started. If start refused the call, startThread
     * still points to the earlier worker, and a finished thread joins at once.
     */
    public final void startCamera(boolean turnOn) throws InterruptedException {
        start(null);
        Thread thread = this.startThread;
        if (thread != null) {
            thread.join();
        }

        toggleBack(turnOn);
    }

    /**
     * Returns the first front-facing camera, opened, or null if there is none or Camera.open
     * throws. Example: with two cameras, id 0 back and id 1 front, it opens id 1. With zero
     * cameras lastId is -1, the loop never runs, and null is returned.
     */
    public final Camera openFrontCamera() {
        Camera openCamera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int lastId = Camera.getNumberOfCameras() - 1;
        int cameraId = -1;

        for (int id = 0; id <= lastId; id++) {
            Camera.getCameraInfo(id, cameraInfo);
            // The first matching id wins.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = id;
                break;
            }
        }

        if (cameraId < 0) {
            Log.w(this.tag, "Wrong frontal camera id " + cameraId);
        } else {
            openCamera = null;
            try {
                openCamera = Camera.open(cameraId);
            } catch (Exception ex) {
                this.cameraOpenOk = false;
                Log.e(this.tag, "Error in Frontal Camera.open: " + cameraId + ' ' + ex.toString());
            }
        }
        return openCamera;
    }

    /**
     * Same search as openFrontCamera for a back-facing camera, except that a failure to read one
     * id's info skips that id instead of ending the call.
     */
    public final Camera openBackCamera() {
        Camera openCamera = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int lastId = Camera.getNumberOfCameras() - 1;
        int cameraId = -1;

        for (int id = 0; id <= lastId; id++) {
            try {
                Camera.getCameraInfo(id, cameraInfo);
                // The first matching id wins, and an id whose info can't be read is skipped.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            } catch (Exception ignored) {
            }
        }

        if (cameraId < 0) {
            Log.w(this.tag, "Wrong back camera id " + cameraId);
        } else {
            openCamera = null;
            try {
                openCamera = Camera.open(cameraId);
            } catch (Exception ex) {
                this.cameraOpenOk = false;
                Log.e(this.tag, "Error in Back Camera.open: " + cameraId + ' ' + ex.toString());
            }
        }
        return openCamera;
    }

    /**
     * Checks run in this order: notification guard, started, busyBack, then same state. Only a
     * request that passes all four launches a worker, and any request that fails one is dropped,
     * not queued.
     */
    @SuppressLint("NewApi")
    public final void toggleBack(final boolean turnOn) {
        try {
            if (hasCamera2Back() || hasBackCamera()) {
                // While the notification owns the flash (active and lit), every toggleBack call is
                // ignored, including turn-off requests. Only toggleNotification clears this by
                // resetting notificationActive first.
                if (this.notificationActive && this.backFlashOn) {
                    // already turned on from the notification
                } else if (!this.started) {
                    Log.e(this.tag, "Called toogleBack when not started");
                } else if (this.busyBack) {
                    Log.w(this.tag, "Skipped because is busyBack now to turn " + turnOn);
                } else if (turnOn != this.backFlashOn) {
                    // Set on the caller's thread before the worker exists, so a second call right
                    // after this one is dropped as busy.
                    this.busyBack = true;
                    this.backThread = new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            if (!FlashController.this.isEnding()) {
                                // preferOldApi is true from the constructor, so the legacy camera
                                // is used whenever it is open, and Camera2 is used only after the
                                // back camera was released or never opened.
                                if (FlashController.this.isPreferOldApi()) {
                                    if (FlashController.this.hasBackCamera()) {
                                        FlashController.this.applyFlashOldApi(turnOn, true);
                                    } else {
                                        Log.w(FlashController.this.getTag(), "Old API is not available trying New API");
                                        if (FlashController.this.hasCamera2Back()) {
                                            FlashController.this.applyTorchNewApi(turnOn, true);
                                        } else {
                                            Log.w(FlashController.this.getTag(), "Flashlight Not possible - back");
                                        }
                                    }
                                } else if (FlashController.this.hasCamera2Back()) {
                                    FlashController.this.applyTorchNewApi(turnOn, true);
                                } else {
                                    Log.w(FlashController.this.getTag(), "New API is not available trying Old API");
                                    if (FlashController.this.hasBackCamera()) {
                                        FlashController.this.applyFlashOldApi(turnOn, true);
                                    } else {
                                        Log.w(FlashController.this.getTag(), "Flashlight Not possible - back");
                                    }
                                }
                            }
                            // Cleared even when ending made the worker skip its work, so the flag
                            // can't stay set after a stop.
                            FlashController.this.setBusyBack(false);
                        }
                    });
                    this.backThread.start();
                } else {
                    Log.w(this.tag, "Skipped because is same state: " + turnOn);
                }
            } else {
                Log.w(this.tag, "No Camera Back Available");
            }
        } catch (Exception e) {
            Log.e(this.tag, "Vital Error Found: ");
            e.printStackTrace();
        }
    }

    /**
     * Only the back side is handled, and backFlashOn changes only when setTorch returns true; a
     * front request just logs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void applyTorchNewApi(boolean turnOn, boolean backFlash) {
        if (backFlash) {
            // BackFlashOn is updated only when setTorch succeeds, so a failed turn-on can be
            // asked for again.
            if (this.torchController != null && this.torchController.setTorch(turnOn)) {
                this.backFlashOn = turnOn;
            }
            return;
        }
        Log.e(this.tag, "Front-New ApI frontal Method not defined");
    }

    @SuppressLint("NewApi")
    public final void applyFlashOldApi(boolean turnOn, boolean backFlash) {
        if (backFlash) {
            try {
                if (turnOn) {
                    this.backCamera.setParameters(this.paramsOnBack);
                } else {
                    this.backCamera.setParameters(this.paramsOffBack);
                }
                this.backCamera.startPreview();
                this.backFlashOn = turnOn;
                return;
            } catch (Exception e) {
                Log.e(this.tag, "Exception setting parameters, trying use new API");
                if (hasCamera2Back()) {
                    releaseBack();
                    applyTorchNewApi(turnOn, true);
                    return;
                }
                Log.e(this.tag, "No posibble turning " + turnOn);
                return;
            }
        }
        try {
            if (turnOn) {
                this.frontCamera.setParameters(this.paramsOnFront);
            } else {
                this.frontCamera.setParameters(this.paramsOffFront);
            }
            this.frontCamera.startPreview();
            this.frontFlashOn = turnOn;
        } catch (Exception e) {
            Log.e(this.tag, "Exception setting parameters, trying use new API");
            // Front failures only log, because hasFrontCamera2 returns false.
            if (hasFrontCamera2()) {
                releaseFront();
                applyTorchNewApi(turnOn, false);
                return;
            }
            Log.e(this.tag, "No posibble turning " + turnOn);
        }
    }

    /**
     * A null list (a camera that reports no flash modes) gives false. Example: ["off", "torch"]
     * with "torch" gives index 1, so true; with "on" it gives -1, so false.
     */
    public final boolean supportsFlashMode(String mode, List<String> supportedModes) {
        return (supportedModes != null && supportedModes.indexOf(mode) >= 0);
    }

    /**
     * Sets the defaults: prefer the back camera and the legacy API, and assume camera opening
     * succeeds until Camera.open throws.
     */
    public FlashController(Context context) {
        this.context = context;
        this.tag = getClass().getSimpleName();
        this.cameraOpenOk = true;
        this.oldApiFallback = true;
        this.preferOldApi = true;
        this.backPreferred = true;
        // Camera2Torch uses the torch calls that need this version, so on older versions
        // torchController stays null and every path uses the legacy camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.torchController = new Camera2Torch(context);
        }
        this.cameraPermission = Manifest.permission.CAMERA;
    }


}

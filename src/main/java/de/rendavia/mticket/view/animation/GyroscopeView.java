package de.rendavia.mticket.view.animation;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.rendavia.mticket.view.Releasable;


import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Security element that moves an image horizontally with an elastic effect according to the
 * device tilt measured by the accelerometer.
 */
public final class GyroscopeView extends FrameLayout implements SensorEventListener, Releasable {

    /**
     * Period of the animation task in milliseconds.
     */
    private int period = 30;
    /**
     * Divisor applied to the tilt force in the elastic calculation. Larger values mean slower
     * transitions.
     */
    float damping = 10;
    /**
     * Max number of pixels for each step, i.e. the step size limit.
     */
    float maxOffset = 30;
    /**
     * Velocity above which the force is reduced by {@link #scale}.
     */
    float threshold = maxOffset / 2;
    /**
     * Factor by which the force is reduced at high velocities.
     */
    float scale = 1;
    /**
     * Both widths are measured in pixels by GyroscopeLayoutListener. They stay 0 until layout, and
     * TiltTask skips every step while either is 0.
     */
    int viewWidth;
    int imageWidth;
    /**
     * Last step in pixels, always within ±maxOffset. It feeds the next position calculation.
     */
    float velocity;
    /**
     * Current offset in pixels, clamped to the range from minMargin to maxMargin.
     */
    float position;
    float lastPosition;
    float step;
    /**
     * Written on sensor callbacks and read by TiltTask on a background thread.
     */
    float tilt;
    float force;
    /**
     * Bounds for position, derived from the widths in GyroscopeLayoutListener.
     */
    int minMargin;
    int maxMargin;

    View inflatedView;
    LinearLayout parentLayout;
    ImageView gyroImage;
    FrameLayout marginView;

    /**
     * Initial delay of the animation task in milliseconds.
     */
    private long initialDelay = 200;
    private Drawable drawable;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ScheduledExecutorService scheduler;
    /**
     * Public so that TiltRunnable and TiltTask can check and cancel it.
     */
    public ScheduledFuture<?> scheduledTask;
    /**
     * used for waiting until the view has its current size (is not 0) and then do the initial calculations
     */
    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Checked by TiltRunnable and TiltTask to end the periodic updates after release.
     */
    boolean stopped;

    public GyroscopeView(Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setupView();
    }

    /**
     * Runs from the constructor and again every time the window becomes visible. release undoes
     * the sensor registration and the periodic task.
     */
    private void setupView() {

        if (inflatedView == null) {
            inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.tickeos_security_element_gyroscope, this);
        }
        gyroImage = (ImageView) inflatedView.findViewById(R.id.tickeos_gyroscope_image);
        gyroImage.setImageDrawable(drawable);

        treeObserver = gyroImage.getViewTreeObserver();
        if (treeObserver.isAlive()) {
            if (layoutListener != null) {
                treeObserver.removeGlobalOnLayoutListener(layoutListener);
            }
            layoutListener = new GyroscopeLayoutListener(this);
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        parentLayout = (LinearLayout) findViewById(R.id.parent_view_linear);

        marginView = (FrameLayout) inflatedView.findViewById(R.id.marginView);

        // Reset here so the newly scheduled task is not ended on its first run.
        stopped = false;

        this.registerSensor();
        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }
        this.scheduler = Executors.newScheduledThreadPool(0);
        // The first run is after 200 ms, then one run every 30 ms, which is about 33 steps per
        // second.
        scheduledTask = this.scheduler.scheduleAtFixedRate(new TiltRunnable(this), this.initialDelay, this.period,
                TimeUnit.MILLISECONDS);
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any non-visible state (INVISIBLE or GONE) stops the sensor and the task, so nothing runs
        // while the window is hidden.
        if (visibility == View.VISIBLE) {
            this.setupView();
        } else {
            this.release();
        }
    }

    private void registerSensor() {

        this.sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterSensor() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the x axis is used. Its sign is flipped, which sets the direction the image
            // moves for a given tilt.
            this.tilt = -event.values[0];
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stops this view and cancels the running animation task
     */
    @Override
    public final void release() {

        this.unregisterSensor();
        if (this.scheduledTask != null && !this.scheduledTask.isCancelled()) {
            this.scheduledTask.cancel(false);
        }
        if (scheduler != null) {
            this.scheduler.shutdown();
        }
        this.stopped = true;
        if (layoutListener != null && gyroImage != null && gyroImage.getViewTreeObserver().isAlive()) {
            gyroImage.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        this.treeObserver = null;
    }
}

/*
 * Turns raw touch events on a view into drag and pinch-scale callbacks for a subclass. onTouch
 * tracks one active pointer and its last position. A move with several fingers is measured as a
 * spread around their centre, and once that spread passes the system touch slop the gesture
 * becomes a scale; a single-pointer movement past the slop becomes a drag. The scale and drag
 * flags stay set until ACTION_UP or ACTION_CANCEL, where onTouch returns what the subclass last
 * answered.
 */
package com.ez.ezrtc.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 手势操作
 */
public abstract class PlayTouchListener implements View.OnTouchListener {

    private Context context;
    private ViewConfiguration vc;
    private int touchSlop;

    private float lastMotionX = 0;//获取上一次MotionEvent的x坐标
    private float lastMotionY = 0;//获取上一次MotionEvent的y坐标
    private float baseDistance = 0;//开始缩放时两指之间的距离
    private int activePointerId = 0;//当前活动手指的ID

    public PlayTouchListener(Context context) {
        this.context = context;
        vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }


    /**
     * Set once a drag or scale passes the slop and cleared only on up or cancel.
     */
    private boolean isDragging = false;
    private boolean isScaling = false;

    /**
     * Last boolean returned by onDrag or onScale, reported back from onTouch on up or cancel.
     */
    private boolean isDragConfirm = false;
    private boolean isScaleConfirm = false;


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from the first finger; the drag and scale flags are not
                // cleared here.
                activePointerId = event.getPointerId(0);
                lastMotionX = event.getX();
                lastMotionY = event.getY();
                onDown(event.getX(), event.getY());
                break;

            // A finger added mid-gesture becomes the active pointer, and its position becomes the
            // reference so the drag delta is not measured against a different finger.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = event.getActionIndex();
                lastMotionX = event.getX(index);
                lastMotionY = event.getY(index);
                activePointerId = event.getPointerId(index);
                break;

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                // findPointerIndex returns -1 when the tracked pointer is not in this event, and
                // the move is then ignored.
                if (activePointerIndex == -1) {
                    break;
                }

                if (event.getPointerCount() > 1) {
                    float centX = 0.f;
                    float centY = 0.f;

                    for (int i = 0; i < event.getPointerCount(); ++i) {
                        centX += event.getX(i);
                        centY += event.getY(i);
                    }
                    centX /= event.getPointerCount();
                    centY /= event.getPointerCount();

                    // Example: fingers at (100,200) and (300,200) give centre (200,200), mean
                    // deviations asx 100 and asy 0, and distance hypot(200,0) = 200, the gap
                    // between the fingers; with more fingers it is an average spread.
                    float asx = 0.f;
                    float asy = 0.f;
                    for (int i = 0; i < event.getPointerCount(); ++i) {
                        asx += Math.abs(event.getX(i) - centX);
                        asy += Math.abs(event.getY(i) - centY);
                    }
                    asx /= event.getPointerCount();
                    asy /= event.getPointerCount();

                    float distance = (float) Math.hypot(2 * asx, 2 * asy);
                    // baseDistance is fixed when scaling starts, so onScale gets a ratio against
                    // that spread: spreading from 200 to 300 passes 1.5.
                    if (!isScaling && distance > touchSlop) {
                        isScaling = true;
                        baseDistance = distance;
                        onStartScale();
                    }
                    if (isScaling) {
                        isScaleConfirm = onScale(distance / baseDistance, centX, centY);
                        // While scaling with two or more fingers, the move returns here and never
                        // reaches the drag code below.
                        return isScaleConfirm;
                    }
                }

                final float x = event.getX(activePointerIndex);
                final float y = event.getY(activePointerIndex);
                // The delta is previous minus current, and lastMotion is only updated once
                // dragging, so before a drag starts the delta is measured from the down position.
                float deltaX = lastMotionX - x;
                float deltaY = lastMotionY - y;
                if (!isDragging && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
                    isDragging = true;
                    onStartDrag(lastMotionX, lastMotionY);
                    // The slop is removed from the first delta so the content does not jump: with
                    // a slop of 8, a first movement of 20 pixels is reported as 12.
                    if (Math.abs(deltaX) > touchSlop) {
                        deltaX = deltaX > 0 ? deltaX - touchSlop : deltaX + touchSlop;
                    }
                    if (Math.abs(deltaY) > touchSlop) {
                        deltaY = deltaY > 0 ? deltaY - touchSlop : deltaY + touchSlop;
                    }
                }
                if (isDragging) {
                    lastMotionX = x;
                    lastMotionY = y;
                    // Deltas are negated so onDrag receives current minus previous position,
                    // positive when the finger moves right or down.
                    isDragConfirm = onDrag(-deltaX, -deltaY, x, y);
                    return isDragConfirm;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean isConfirm = false;
                // If both flags are set, the drag answer overwrites the scale answer because it is
                // checked second.
                if (isScaling) {
                    isConfirm = isScaleConfirm;
                    isScaling = false;
                    isScaleConfirm = false;
                }
                if (isDragging) {
                    isConfirm = isDragConfirm;
                    isDragging = false;
                    isDragConfirm = false;
                }
                onUp(event.getX(), event.getY());
                return isConfirm;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Keeps the reference position on a finger still down so the next move does not jump. When the
     * active finger lifts, the pointer at index 0 takes over, or index 1 if index 0 is the one
     * lifting; otherwise the active finger's position is re-read.
     */
    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        } else {
            final int activePointerIndex = ev.findPointerIndex(activePointerId);
            if (activePointerIndex == -1) {
                return;
            }
            lastMotionX = ev.getX(activePointerIndex);
            lastMotionY = ev.getY(activePointerIndex);
        }
    }

    /**
     * Package-private abstract hooks, so subclasses live in this package; the results of onDrag
     * and onScale become onTouch's return value.
     */
    abstract boolean onDrag(float dx, float dy, float x, float y);

    abstract boolean onScale(float scale, float centerX, float centerY);

    abstract void onStartDrag(float x, float y);

    abstract void onStartScale();

    abstract void onDown(float x, float y);

    abstract void onUp(float x, float y);

}

/*
 * Holds the timing and on-screen geometry shared by editor clips and turns touch positions into
 * edit states. A clip is visible from its start time through start plus duration. Its box is
 * stored as a centre, width and height, plus a rotation angle in degrees and scale factors.
 * getTransformPoint maps an unrotated box point to where it appears on screen, and isContainInClip
 * and getTouchStateInClip build hit areas from those mapped points. Subclasses draw the clip and
 * handle touches through touchClip. The edit state mState is static, so all clips read and write
 * one shared value.
 */
package com.jaltevik.veditor_arabic.clips;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.jaltevik.veditor_arabic.global.GlobalConstants;

public abstract class BaseClip {
    /**
     * Clip kind from GlobalConstants; getTouchStateInClip skips the scale handles when it is
     * CLIPTYPE_TEXT.
     */
    protected int mClipType;

    /**
     * Start and duration use the same time unit that subclasses pass to isPlayable as the current
     * time; the end time is their sum.
     */
    protected int mStartTime;
    protected int mDuration;

    protected int mMinDuration;
    protected int mMaxDuration;

    protected float mClipPosX; // center of clip
    protected float mClipPosY; // center of clip
    /**
     * Width and height are the unrotated, unscaled box size, spread half to each side of the
     * centre.
     */
    protected float mClipWidth;
    protected float mClipHeight;

    /**
     * Lower limits for resizing, set by init to twice the control icon size; ImageClip's touch
     * handling only applies a resize that leaves the size above them.
     */
    protected float mClipMinWidth;
    protected float mClipMinHeight;

    protected float mAngle; // rotated angle
    protected float mScaleX; // scale factor
    protected float mScaleY; // scale factor

    /**
     * Set on touch down and read on touch up to tell whether the gesture began on the clip.
     */
    protected  boolean mDownFlag;

    // processing definitions
    public static final int STATE_NONE = 0;
    public static final int STATE_MOVE = 1;
    public static final int STATE_SCALE = 2;
    public static final int STATE_ROTATE = 3;
    public static final int STATE_REMOVE = 4;
    public static final int STATE_EDIT = 5;

    public static final int STATE_SCALE_NONE = 10;
    public static final int STATE_SCALE_LEFTTOP = 11;
    public static final int STATE_SCALE_LEFT = 12;
    public static final int STATE_SCALE_LEFTBOTTOM = 13;
    public static final int STATE_SCALE_BOTTOM = 14;
    public static final int STATE_SCALE_RIGHTBOTTOM = 15;
    public static final int STATE_SCALE_RIGHT = 16;
    public static final int STATE_SCALE_RIGHTTOP = 17;
    public static final int STATE_SCALE_TOP = 18;

    /**
     * Static, so every clip instance shares one edit state, and init on any clip resets it to
     * STATE_NONE.
     */
    protected static int mState;
    protected int mScaleState;

    /**
     * mBeforePoint is the last touch position, used for incremental deltas; mDownPoint is where
     * the gesture began, used for the tap test.
     */
    protected PointF mBeforePoint;
    protected PointF mDownPoint;

    /**
     * A touch counts as a tap only when it moved less than this in both x and y.
     */
    public static final float	MINSINGLETAPGAP = 5.0f;	// ignore gap between TAP down and up

    public BaseClip(){
        mClipType = GlobalConstants.CLIPTYPE_VIDEO;
        mStartTime = 0;
        mDuration = 0;

        mMinDuration = 0;
        mMaxDuration = -1;

        mClipPosX = 0;
        mClipPosY = 0;
        mClipWidth = 0;
        mClipHeight = 0;

        // init is overridable, so a subclass override runs here before the subclass constructor
        // body.
        init();
    }

    public BaseClip(int nStartTime, int nDuration, int nClipType){
        mClipType = nClipType;
        mStartTime = nStartTime;
        mDuration = nDuration;

        mMinDuration = 0;
        mMaxDuration = -1;

        mClipPosX = 0;
        mClipPosY = 0;
        mClipWidth = 0;
        mClipHeight = 0;

        init();
    }

    /**
     * Resets angle, scale and touch state to no rotation, unit scale and no selection, allocating
     * fresh point objects, so it can be called again to reset a clip.
     */
    public void init(){
        mAngle = 0;
        mScaleX = 1.0f;
        mScaleY = 1.0f;

        mState = STATE_NONE;
        mScaleState = STATE_SCALE_NONE;
        mDownFlag = false;

        mBeforePoint = new PointF();
        mDownPoint = new PointF();

        mClipMinWidth = GlobalConstants.CLIP_CONTROL_ICON_WIDTH * 2;
        mClipMinHeight = GlobalConstants.CLIP_CONTROL_ICON_HEIGHT * 2;
    }

    /**
     * Empty hook; subclasses release their own resources and call it through super.
     */
    public void free(){
    }

    public abstract void drawClip(Canvas canvas, int curTime);

    public abstract boolean touchClip(MotionEvent e);

    /**
     * Inclusive at both ends: with start 1000 and duration 500 the clip plays for every time from
     * 1000 to 1500.
     */
    public boolean isPlayable(int nTime){
        if (nTime >= mStartTime && nTime <= this.getEndTime())
            return true;

        return false;
    }

    public int getStartTime(){
        return mStartTime;
    }

    public void setStartTime(int time){
        mStartTime = time;
    }

    public int getDuration(){
        return mDuration;
    }

    public void setDuration(int time){
        mDuration = time;
    }

    public float getX(){
        return mClipPosX;
    }
    public void setX(float x){
        mClipPosX = x;
    }

    public float getY(){
        return mClipPosY;
    }
    public void setY(float y){
        mClipPosY = y;
    }

    public float getWidth(){
        return mClipWidth;
    }
    public void setWidth(float w){
        mClipWidth = w;
    }

    public float getHeight(){
        return mClipHeight;
    }
    public void setHeight(float h){
        mClipHeight = h;
    }

    public int getEndTime(){
        return mStartTime + mDuration;
    }

    /**
     * Sets the angle directly, unlike the four-argument overload, which adds a drag delta.
     */
    public void setAngle(int angle){
        mAngle = angle;
    }

    public float getAngle(){ return mAngle; }

    // get point where real touched(converted)
    public Point getTransformPoint(Point point){
        // Applies the inverse scale about the centre first, then the rotation by minus the angle,
        // matching the canvas rotate-then-scale order subclasses use when drawing, so the result
        // is the screen position of a box point, truncated to int.
        Matrix transform = new Matrix();

        transform.setScale(1 / mScaleX, 1 / mScaleY, mClipPosX, mClipPosY);
        float []src = new float[2];
        src[0] = point.x;
        src[1] = point.y;
        transform.mapPoints(src);

        // setRotate replaces the scale matrix, but src already holds the scaled point, so the two
        // steps compose.
        transform.setRotate(-mAngle, mClipPosX, mClipPosY);
        transform.mapPoints(src);

        return new Point((int)src[0], (int)src[1]);
    }

    // check if the point is within the clip(it transforms canvas using rotated angle)
    boolean isContainInClip(int x, int y){
        // Builds a closed path through the four mapped corners and tests the point against a
        // Region clipped to the path's bounds; any exception counts as outside.
        try{
            int clipLeft = (int)(mClipPosX - mClipWidth / 2);
            int clipTop = (int)(mClipPosY - mClipHeight / 2);
            int clipRight = (int)(mClipPosX + mClipWidth / 2);
            int clipBottom = (int)(mClipPosY + mClipHeight / 2);

            Point pointLeftTop = getTransformPoint(new Point(clipLeft, clipTop));
            Point pointLeftBottom = getTransformPoint(new Point(clipLeft, clipBottom));
            Point pointRightTop = getTransformPoint(new Point(clipRight, clipTop));
            Point pointRightBottom = getTransformPoint(new Point(clipRight, clipBottom));

            Path path = new Path();

            path.moveTo(pointLeftTop.x, pointLeftTop.y);
            path.lineTo(pointLeftBottom.x, pointLeftBottom.y);
            path.lineTo(pointRightBottom.x, pointRightBottom.y);
            path.lineTo(pointRightTop.x, pointRightTop.y);
            path.lineTo(pointLeftTop.x, pointLeftTop.y);

            path.close();

            RectF rectF = new RectF();
            path.computeBounds(rectF, true);

            Region region = new Region();
            region.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));

            if (region.contains(x, y))
                return true;

        } catch (Exception ex){
        }

        return false;
    }

    /**
     * Returns the control under the point, checked in a fixed order so overlapping areas resolve
     * to the first match: remove at the top-left corner, rotate at the top-right, then for
     * non-text clips the scale handles at the bottom corners and edge midpoints, then the body as
     * STATE_MOVE. Each handle area is an axis-aligned, icon-sized square centred on the mapped
     * point. It never returns STATE_SCALE_LEFTTOP or STATE_SCALE_RIGHTTOP, and returns STATE_NONE
     * on a miss or exception.
     */
    int getTouchStateInClip(int x, int y){
        try{
            int clipLeft = (int)(mClipPosX - mClipWidth / 2);
            int clipTop = (int)(mClipPosY - mClipHeight / 2);
            int clipRight = (int)(mClipPosX + mClipWidth / 2);
            int clipBottom = (int)(mClipPosY + mClipHeight / 2);

            Point pointLeftTop = getTransformPoint(new Point(clipLeft, clipTop));
            Point pointLeftBottom = getTransformPoint(new Point(clipLeft, clipBottom));
            Point pointRightTop = getTransformPoint(new Point(clipRight, clipTop));
            Point pointRightBottom = getTransformPoint(new Point(clipRight, clipBottom));

            // Edge midpoints are taken in unrotated box space before mapping, so they follow the
            // rotation.
            Point pointLeft = getTransformPoint(new Point(clipLeft, (clipTop + clipBottom) / 2));
            Point pointBottom = getTransformPoint(new Point((clipLeft + clipRight) / 2, clipBottom));
            Point pointRight = getTransformPoint(new Point(clipRight, (clipTop + clipBottom) / 2));
            Point pointTop = getTransformPoint(new Point((clipLeft + clipRight) / 2, clipTop));

            Rect rcRemove = new Rect(pointLeftTop.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                    pointLeftTop.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                    pointLeftTop.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                    pointLeftTop.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
            if (rcRemove.contains(x, y))
                return STATE_REMOVE;

            Rect rcRotate = new Rect(pointRightTop.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                    pointRightTop.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                    pointRightTop.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                    pointRightTop.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
            if (rcRotate.contains(x, y))
                return STATE_ROTATE;

            // text clips have no scale handles
            if (mClipType != GlobalConstants.CLIPTYPE_TEXT){
                Rect rcScale = new Rect(pointLeftBottom.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointLeftBottom.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointLeftBottom.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointLeftBottom.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_LEFTBOTTOM;

                rcScale = new Rect(pointRightBottom.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointRightBottom.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointRightBottom.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointRightBottom.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_RIGHTBOTTOM;

                rcScale = new Rect(pointLeft.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointLeft.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointLeft.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointLeft.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_LEFT;

                rcScale = new Rect(pointBottom.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointBottom.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointBottom.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointBottom.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_BOTTOM;

                rcScale = new Rect(pointRight.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointRight.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointRight.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointRight.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_RIGHT;

                rcScale = new Rect(pointTop.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointTop.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                        pointTop.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2,
                        pointTop.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2);
                if (rcScale.contains(x, y))
                    return STATE_SCALE_TOP;
            }

            if (isContainInClip(x, y))
                return STATE_MOVE;

        } catch (Exception ex){
        }

        return STATE_NONE;
    }

    /**
     * Adds the change in direction, seen from the clip centre, between the previous and the
     * current touch point; -1 in any coordinate leaves the angle alone.
     */
    public void setAngle(float startX, float startY, float curX, float curY){
        if (startX == -1 || startY == -1 || curX == -1 || curY == -1)
            return;

        double startAngle, curAngle;

        startAngle = getAngle(mClipPosX, mClipPosY, startX, startY);
        curAngle = getAngle(mClipPosX, mClipPosY, curX, curY);
        // A point on the centre has no direction, so it leaves the angle unchanged too.
        if (Double.isNaN(startAngle) || Double.isNaN(curAngle))
            return;

        // The delta lies strictly between -360 and 360, so one wrap keeps the angle within 0 to
        // 360; for example 350 plus 20 gives 370, stored as 10.
        mAngle += (float)(curAngle - startAngle);
        if (mAngle > 360)
            mAngle -= 360;

        if (mAngle < 0)
            mAngle += 360;

    }

    /**
     * Returns the direction from the centre to the touch in degrees, counter-clockwise from the
     * positive x axis, from 0 up to but not including 360; y is flipped because screen y grows
     * downward. A touch 10 right and 10 above the centre gives 45, 10 left and above gives 135, 10
     * left and below gives 225, and 10 right and below gives 315. A touch on the centre divides
     * zero by zero and yields NaN.
     */
    private double getAngle(double xCenter, double yCenter, double xTouch, double yTouch){
        double angle = 0.0;

        try{
            double xDiff = xTouch - xCenter;
            double yDiff = yCenter - yTouch;

            switch (getQuadrant(xDiff, yDiff))
            {
                case 1:
                    angle = Math.asin(yDiff / Math.hypot(xDiff, yDiff)) * 180 / Math.PI;
                    break;
                case 2:
                    angle = 180 - Math.asin(yDiff / Math.hypot(xDiff, yDiff)) * 180 / Math.PI;
                    break;
                case 3:
                    angle = 180 + (-1 * Math.asin(yDiff / Math.hypot(xDiff, yDiff)) * 180 / Math.PI);
                    break;
                case 4:
                    angle = 360 + Math.asin(yDiff / Math.hypot(xDiff, yDiff)) * 180 / Math.PI;
                    break;
                default:
                    break;
            }
        }
        catch(Exception ex){
        }

        return angle;
    }

    /**
     * Zero counts as non-negative, so points on the axes fall into quadrant 1, 2 or 4.
     */
    private int getQuadrant(double x, double y){
        if (x>=0)
            return y>=0 ? 1 : 4;
        else
            return y>=0 ? 2 : 3;
    }

    public int getClipType(){
        return mClipType;
    }

    /**
     * Reads the static state shared by all clips.
     */
    public int getState(){
        return mState;
    }

    /**
     * Writes the static state, which every other clip sees too.
     */
    public void setState(int nState){
        mState = nState;
    }

}

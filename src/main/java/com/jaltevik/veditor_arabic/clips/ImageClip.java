/*
 * Shows a bitmap as a movable, resizable, rotatable clip and can export it as a rendered PNG.
 * setImageFile loads the bitmap from an app asset for stickers or from a file path otherwise, and
 * sizes the box from it. drawClip paints it with the inherited rotation and scale, and while an
 * edit state is set it adds a frame with handles and the remove and rotate icons. touchClip turns
 * touch events into selection, dragging, edge resizing, rotation and removal through the
 * activity's removeClip. The clip owns the bitmap and recycles it when it is replaced or in free.
 */
package com.jaltevik.veditor_arabic.clips;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

public class ImageClip extends BaseClip {
    /**
     * Decoded image; null until setImageFile loads one, and drawClip draws nothing while it is
     * null.
     */
    private Bitmap mCurFrame;
    private String mImageFileName;
    /**
     * Chooses the loader: asset for stickers, file path otherwise.
     */
    private boolean mStickerFlag;

    public ImageClip(){
        super(0, 0, GlobalConstants.CLIPTYPE_IMAGE);
        // The superclass constructor has already run this override once; calling it again resets
        // the same fields.
        init();
    }

    @Override
    public void init(){
        super.init();
        mImageFileName = "";
        mStickerFlag = false;
    }

    @Override
    public void free(){
        super.free();
        if ( mCurFrame != null){
            mCurFrame.recycle();
            mCurFrame = null;
        }
    }

    /**
     * Replaces the bitmap, recycling the old one first, then sets the box to the bitmap size. w
     * and h are halved before being passed to the path loader and are ignored for stickers. If
     * loading returns null, the box size is left unchanged.
     */
    public void setImageFile(String fileName, boolean bSticker, int w, int h){
        mImageFileName = fileName;
        mStickerFlag = bSticker;

        if (mCurFrame != null){
            mCurFrame.recycle();
            mCurFrame = null;
        }

        if (mStickerFlag)
            mCurFrame = GlobalFunc.getBitmapFromAsset(VideoEditActivity.gInstance, mImageFileName);
        else
            mCurFrame = GlobalFunc.getBitmapClipFromPath(mImageFileName, w / 2, h / 2);

        if (mCurFrame != null){
            mClipWidth = mCurFrame.getWidth();
            mClipHeight = mCurFrame.getHeight();

            // Each minimum is met by scaling both sides, keeping the aspect ratio: with a minimum
            // width of 80, a 40 by 100 bitmap becomes 80 by 200.
            if (mClipWidth < mClipMinWidth){
                mClipHeight = mClipHeight * mClipMinWidth / mClipWidth;
                mClipWidth = mClipMinWidth;
            }

            // The height step can only widen the box, so after both steps both minimums hold.
            if (mClipHeight < mClipMinHeight){
                mClipWidth = mClipWidth * mClipMinHeight / mClipHeight;
                mClipHeight = mClipMinHeight;
            }
        }
    }

    public String getImageFile(){
        return mImageFileName;
    }

    /**
     * Returns the axis-aligned bounds, in screen coordinates, of the clip's rotated and scaled
     * outline.
     */
    public RectF getRenderRect(){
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

        return rectF;
    }

    /**
     * Draws the image into a new bitmap the size of getRenderRect, rotated and scaled about the
     * bitmap centre as drawClip does about the clip centre, so the bitmap holds the visible
     * footprint. It returns what GlobalFunc.writeFilePNG returns for it. It needs a loaded
     * mCurFrame, and Bitmap.createBitmap rejects a zero width or height.
     */
    public String getRenderImagePath(){
        RectF rc = getRenderRect();

        int w, h;
        w = (int)rc.width();
        h = (int)rc.height();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int nSave = canvas.save();

        canvas.rotate(-mAngle, w / 2, h / 2);
        canvas.scale(1 / mScaleX, 1 / mScaleY, w / 2, h / 2);

        // The box is centred in the new bitmap instead of at the clip's screen position.
        int clipLeft = (int)(w / 2 - mClipWidth / 2);
        int clipTop = (int)(h / 2 - mClipHeight / 2);
        int clipRight = (int)(w / 2 + mClipWidth / 2);
        int clipBottom = (int)(h / 2 + mClipHeight / 2);

        canvas.drawBitmap(mCurFrame, null, new Rect(clipLeft, clipTop, clipRight, clipBottom), null);

        canvas.scale(mScaleX, mScaleY, w / 2, h / 2);
        canvas.rotate(mAngle, w / 2, h / 2);
        canvas.restoreToCount(nSave);

        return GlobalFunc.writeFilePNG(bitmap);
    }

    /**
     * Draws nothing without a bitmap or outside the clip's time window.
     */
    @Override
    public void drawClip(Canvas canvas, int curTime){
        if (mCurFrame == null)
            return;

        if (!isPlayable(curTime))
            return;

        int nSave = canvas.save();

        // Rotate, then scale about the centre, the order getTransformPoint reproduces, so hit
        // tests match the drawn image.
        canvas.rotate(-mAngle, mClipPosX, mClipPosY);
        canvas.scale(1 / mScaleX, 1 / mScaleY, mClipPosX, mClipPosY);

        {
            int clipLeft = (int)(mClipPosX - mClipWidth / 2);
            int clipTop = (int)(mClipPosY - mClipHeight / 2);
            int clipRight = (int)(mClipPosX + mClipWidth / 2);
            int clipBottom = (int)(mClipPosY + mClipHeight / 2);

            canvas.drawBitmap(mCurFrame, null, new Rect(clipLeft, clipTop, clipRight, clipBottom), null);
        }

        // Undoes the transform, so the frame below is drawn in screen space from mapped corners.
        canvas.scale(mScaleX, mScaleY, mClipPosX, mClipPosY);
        canvas.rotate(mAngle, mClipPosX, mClipPosY);

        // Since mState is static, the frame appears whenever the shared state is not STATE_NONE.
        if (mState != STATE_NONE){
            int clipLeft = (int)(mClipPosX - mClipWidth / 2);
            int clipTop = (int)(mClipPosY - mClipHeight / 2);
            int clipRight = (int)(mClipPosX + mClipWidth / 2);
            int clipBottom = (int)(mClipPosY + mClipHeight / 2);

            Point pointLeftTop = getTransformPoint(new Point(clipLeft, clipTop));
            Point pointLeftBottom = getTransformPoint(new Point(clipLeft, clipBottom));
            Point pointRightTop = getTransformPoint(new Point(clipRight, clipTop));
            Point pointRightBottom = getTransformPoint(new Point(clipRight, clipBottom));

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 20);

            canvas.drawLine(pointLeftTop.x, pointLeftTop.y, pointRightTop.x, pointRightTop.y, paint);
            canvas.drawLine(pointRightTop.x, pointRightTop.y, pointRightBottom.x, pointRightBottom.y, paint);
            canvas.drawLine(pointRightBottom.x, pointRightBottom.y, pointLeftBottom.x, pointLeftBottom.y, paint);
            canvas.drawLine(pointLeftBottom.x, pointLeftBottom.y, pointLeftTop.x, pointLeftTop.y, paint);

            // The bottom-right corner gets the largest circle, the bottom-left a smaller one and
            // each edge midpoint the smallest, marking the scale handles that getTouchStateInClip
            // tests.
            canvas.drawCircle(pointRightBottom.x, pointRightBottom.y, GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 3, paint);
            canvas.drawCircle(pointLeftBottom.x, pointLeftBottom.y, GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 6, paint);
            canvas.drawCircle((pointLeftTop.x + pointLeftBottom.x) / 2, (pointLeftTop.y + pointLeftBottom.y) / 2,
                    GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 12, paint);
            canvas.drawCircle((pointLeftBottom.x + pointRightBottom.x) / 2, (pointLeftBottom.y + pointRightBottom.y) / 2,
                    GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 12, paint);
            canvas.drawCircle((pointRightTop.x + pointRightBottom.x) / 2, (pointRightTop.y + pointRightBottom.y) / 2,
                    GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 12, paint);
            canvas.drawCircle((pointLeftTop.x + pointRightTop.x) / 2, (pointLeftTop.y + pointRightTop.y) / 2,
                    GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 12, paint);

            // Each icon is drawn under a rotation about its own corner so it tilts with the clip,
            // and the rotation is undone before the next; the icon bitmap is decoded on every draw
            // and recycled right after.
            canvas.rotate(-mAngle, pointLeftTop.x, pointLeftTop.y);
            Bitmap bmpIcon = BitmapFactory.decodeResource(VideoEditActivity.gInstance.getResources(), R.drawable.ic_remove);
            canvas.drawBitmap(bmpIcon, new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight()),
                    new Rect(pointLeftTop.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2, pointLeftTop.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                            pointLeftTop.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2, pointLeftTop.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2),
                    null);
            bmpIcon.recycle();
            canvas.rotate(mAngle, pointLeftTop.x, pointLeftTop.y);

            canvas.rotate(-mAngle, pointRightTop.x, pointRightTop.y);
            bmpIcon = BitmapFactory.decodeResource(VideoEditActivity.gInstance.getResources(), R.drawable.ic_rotate);
            canvas.drawBitmap(bmpIcon, new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight()),
                    new Rect(pointRightTop.x - GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2, pointRightTop.y - GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2,
                            pointRightTop.x + GlobalConstants.CLIP_CONTROL_ICON_WIDTH / 2, pointRightTop.y + GlobalConstants.CLIP_CONTROL_ICON_HEIGHT / 2),
                    null);
            bmpIcon.recycle();
            canvas.rotate(mAngle, pointRightTop.x, pointRightTop.y);
        }

        canvas.restoreToCount(nSave);
    }

    @Override
    public boolean touchClip(MotionEvent e){
        float x = e.getX();
        float y = e.getY();

        // Measured against the previous point before the switch; only the move branch uses it.
        float xDiff = x - mBeforePoint.x;
        float yDiff = y - mBeforePoint.y;

        switch(e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // An unselected clip only records whether the touch began inside it; a selected
                // one stores the control under the finger in the shared state, and a miss sets
                // STATE_NONE, which deselects.
                if (mState == STATE_NONE){
                    mDownFlag = isContainInClip((int)x, (int)y);
                }
                else{
                    mState = getTouchStateInClip((int)x, (int)y);
                    if (mState == STATE_NONE)
                        mDownFlag = true;
                    else
                        mDownFlag = false;
                }

                // Both points are reset on each down, so deltas never span two gestures.
                mDownPoint = new PointF(x, y);
                mBeforePoint = new PointF(x, y);
            }
            break;

            case MotionEvent.ACTION_MOVE:{
                if (mState != STATE_NONE){
                    // Uses the previous and current point, so each move adds only the angle swept
                    // since the last event.
                    if (mState == STATE_ROTATE)
                        setAngle(mBeforePoint.x, mBeforePoint.y, x, y);
                    else if (mState == STATE_SCALE_BOTTOM){

                        // Each resize changes the size by the finger delta and moves the centre by
                        // half of it, so the opposite edge stays put: a 100-high box centred at
                        // 400, dragged down 10, becomes 110 high centred at 405, top edge still at
                        // 350. A step that would not leave the size above its minimum is skipped
                        // whole, not clamped. Deltas are in screen axes and are not rotated into
                        // the box's axes.
                        if (mClipMinHeight < mClipHeight + yDiff){
                            mClipHeight += yDiff;
                            mClipPosY += (yDiff / 2);
                        }
                    }
                    else if (mState == STATE_SCALE_LEFTBOTTOM){

                        // Left-side handles subtract the x delta from the width, since dragging
                        // left widens the box.
                        if (mClipMinWidth < mClipWidth - xDiff){
                            mClipWidth -= xDiff;
                            mClipPosX += (xDiff / 2);
                        }
                        if (mClipMinHeight < mClipHeight + yDiff){
                            mClipHeight += yDiff;
                            mClipPosY += (yDiff / 2);
                        }
                    }
                    else if (mState == STATE_SCALE_LEFT){

                        if (mClipMinWidth < mClipWidth - xDiff){
                            mClipWidth -= xDiff;
                            mClipPosX += (xDiff / 2);
                        }
                    }
                    else if (mState == STATE_SCALE_RIGHTBOTTOM){

                        if (mClipMinWidth < mClipWidth + xDiff){
                            mClipWidth += xDiff;
                            mClipPosX += (xDiff / 2);
                        }
                        if (mClipMinHeight < mClipHeight + yDiff){
                            mClipHeight += yDiff;
                            mClipPosY += (yDiff / 2);
                        }
                    }
                    else if (mState == STATE_SCALE_RIGHT){

                        if (mClipMinWidth < mClipWidth + xDiff){
                            mClipWidth += xDiff;
                            mClipPosX += (xDiff / 2);
                        }
                    }
                    else if (mState == STATE_SCALE_TOP){

                        if (mClipMinHeight < mClipHeight - yDiff){
                            mClipHeight -= yDiff;
                            mClipPosY += (yDiff / 2);
                        }
                    }
                    else if (mState == STATE_MOVE){
                        mClipPosX += xDiff;
                        mClipPosY += yDiff;
                    }
                }
                // Updated on every move, even with no state set, so the next delta is incremental.
                mBeforePoint = new PointF(x, y);
            }
            break;

            case MotionEvent.ACTION_UP: {
                // For an unselected clip, a tap that starts and ends inside it and moves less than
                // MINSINGLETAPGAP on both axes selects it as STATE_MOVE.
                if (mState == STATE_NONE){
                    if (!(isContainInClip((int)x, (int)y) && mDownFlag))
                        return false;

                    float xMoveGap = Math.abs(x - mDownPoint.x);
                    float yMoveGap = Math.abs(y - mDownPoint.y);

                    if (xMoveGap < MINSINGLETAPGAP && yMoveGap < MINSINGLETAPGAP){
                        mState = STATE_MOVE;
                        return true;
                    }
                    return false;
                }

                // A tap on the remove icon asks the activity to remove this clip; a drag that
                // began on it just ends.
                if (mState == STATE_REMOVE){
                    float xMoveGap = Math.abs(x - mDownPoint.x);
                    float yMoveGap = Math.abs(y - mDownPoint.y);

                    if (xMoveGap < MINSINGLETAPGAP && yMoveGap < MINSINGLETAPGAP){
                        VideoEditActivity.gInstance.removeClip(this);
                        return false;
                    }
                }

                // Other states stay set after the gesture, so the clip remains selected until a
                // down lands off its controls and body.
                mDownFlag = false;
                return true;
            }
        }

        // Down, move and any other action report false.
        return false;
    }
}

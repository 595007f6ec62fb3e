/*
 * Shows several photos, each clipped to its own polygon over a gray background, and lets the user
 * drag one with one finger or scale and rotate it with two. The caller sets the photo paths and
 * count, then passes per-photo vertex lists to initPoints, which builds the clip paths, places
 * each bitmap's top-left corner at the polygon's first vertex and decodes the files at half size.
 * startDraw then turns drawing on. Touch handling picks the topmost polygon under the first
 * finger, snapshots its matrix in savedMatrix, and on each move rebuilds that matrix from the
 * snapshot plus the gesture's offset, scale and rotation. The mode, index, savedMatrix and pointer
 * snapshots carry state across the events of one gesture.
 */
package com.ixnerio.views.templete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ModelView extends View {
    /**
     * File paths decoded by initPath, read by index 0 to photoNum - 1, so it must hold at least
     * photoNum entries.
     */
    private List<String> photoList = new ArrayList<String>();
    /**
     * Sizes every per-photo array; it must be set before initPoints, because initPath reads it
     * when it allocates those arrays.
     */
    private int photoNum;
    /**
     * For each photo, a list of polygon vertices, each an [x, y] pair; the first vertex both
     * starts the clip path and positions the bitmap.
     */
    private List<ArrayList<ArrayList<Float>>> pointList = new ArrayList<ArrayList<ArrayList<Float>>>();

    private Context mContext;

    private Bitmap[] bitmap;

    /**
     * One transform per photo, applied when its bitmap is drawn; gestures edit only matrix[index].
     */
    private Matrix[] matrix;
    /**
     * The selected photo's matrix at gesture start; each move resets to it, so offsets, scales and
     * angles are measured from the start of the gesture rather than compounding event by event.
     */
    Matrix savedMatrix = new Matrix();

    /* 初始化touch模式 */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE ignores moves, DRAG translates the selected photo, ZOOM scales and rotates it.
     */
    private int mode = NONE;


    /**
     * Finger spacing and angle captured when the second finger goes down, used as the baselines
     * for scale and rotation.
     */
    float oldDist = 1f;
    float oldRotation = 0;
    PointF start = new PointF();
    PointF mid = new PointF();

    boolean matrixCheck = false;

    /**
     * Closed polygon per photo, used both to clip its bitmap and to hit-test touches.
     */
    private Path[] path;
    /**
     * Per-photo selection marks, set by hit tests and cleared on finger up.
     */
    private boolean[] mBmpFlag;
    /**
     * Moves call invalidate only while this is true, so it is true only between a hit and the next
     * finger up.
     */
    private boolean flag = false;
    /**
     * Photo being transformed; it keeps its last value when a hit test finds nothing.
     */
    private int index;

    int i = 0;
    /**
     * Stays false until startDraw, so onDraw paints only the background before the paths and
     * bitmaps exist.
     */
    private boolean startD = false;

    /**
     * Two-argument constructor, as used when the view is inflated from a layout.
     */
    @SuppressLint("NewApi")
    public ModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    /**
     * Call only after setPhotoList and setPhotoNum, because initPath sizes its arrays by photoNum
     * and reads photoList; the list needs photoNum entries, each with at least one vertex.
     */
    public void initPoints(List<ArrayList<ArrayList<Float>>> pointList) {
        this.pointList = pointList;
        initPath();
    }

    /**
     * Call after initPoints: drawing reads the paths, matrices and bitmaps that initPath creates.
     */
    public void startDraw() {
        startD = true;
        invalidate();
    }

    private void initPath() {
        // 初始化Path
        path = new Path[photoNum];
        matrix = new Matrix[photoNum];
        mBmpFlag = new boolean[photoNum];
        for (int i = 0; i < photoNum; i++) {
            path[i] = new Path();
            // 初始化matrix
            matrix[i] = new Matrix();
            // Puts each bitmap's top-left corner at the polygon's first vertex; for example, first
            // vertex (50, 80) draws the bitmap with its origin at (50, 80).
            matrix[i].setTranslate(pointList.get(i).get(0).get(0),
                    pointList.get(i).get(0).get(1));
            mBmpFlag[i] = false;
        }
        // 绘制Path
        for (int i = 0; i < photoNum; i++) {
            path[i].moveTo(pointList.get(i).get(0).get(0), pointList.get(i)
                    .get(0).get(1));
            for (int j = 1; j < pointList.get(i).size(); j++) {
                path[i].lineTo(pointList.get(i).get(j).get(0), pointList.get(i)
                        .get(j).get(1));
            }
            // Closing joins the last vertex back to the first, so three vertices give a triangle.
            path[i].close();
        }
        // 初始化bitmap
        bitmap = new Bitmap[photoNum];
        for (int i = 0; i < photoNum; i++) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // First pass reads only the image size into opt without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoList.get(i), opt);
            int bitWidth = opt.outWidth;
            int bitHeigh = opt.outHeight;// 把图片的尺寸和类型保存在要opt里面，但是不加载到内存
            opt.inJustDecodeBounds = false;
            // Decodes at half width and height, so a 1200x800 file becomes a 600x400 bitmap,
            // cutting memory to a quarter.
            opt.inSampleSize =2;
            bitmap[i] = BitmapFactory.decodeFile(photoList.get(i), opt);
        }
    }

    private void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < photoNum; i++) {
            // Save and restore keep each photo's clip from carrying over; without them, the second
            // photo would be clipped to the overlap of both polygons.
            canvas.save();
            drawScene(canvas, paint, i);
            canvas.restore();
        }
    }

    private void drawScene(Canvas canvas, Paint paint, int j) {
        // Clip first, so the bitmap shows only inside its polygon even when the matrix moves it
        // past the edges.
        canvas.clipPath(path[j]);
        canvas.drawPath(path[j], paint);
        canvas.drawBitmap(bitmap[j], matrix[j], paint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
        canvas.drawColor(Color.GRAY);
        // Enables anti-aliasing and bitmap filtering on the canvas, which smooths polygon edges
        // and the scaled or rotated bitmaps.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果。 true是去除，
        paint.setColor(Color.GRAY);
        canvas.drawPaint(paint);// 用已经定义好的画笔构建一个矩形区域
        // Photos are drawn in ascending index, so higher indices end up on top.
        if (startD) {
            draw(canvas, paint);
        }
    }

    /**
     * 判断指定点是否在图形内，利用Region,注意：不能使用setPath(path,null);
     *
     * @param ptx  要判断点的x坐标
     * @param pty  要判断点的y坐标
     */
    private boolean contains(Path pathX, float ptx, float pty) {
        // 定义并计算Path的边界
        RectF r = new RectF();
        // The bounds become the clip region for setPath; a region clipped to nothing would contain
        // no points.
        pathX.computeBounds(r, true);
        // 定义Region并设置为Path的边界
        Region region = new Region();
        // Bounds are truncated to ints, so (10.7, 20.2, 100.9, 80.5) becomes the rectangle (10,
        // 20, 100, 80), and the test point is truncated the same way.
        region.setPath(pathX, new Region((int) r.left, (int) r.top,
                (int) r.right, (int) r.bottom));
        // 判断该点是否在Path内
        return region.contains((int) ptx, (int) pty);
    }

    /**
     * The first finger's down position, the base for drag offsets and the point hit-tested again
     * on a second finger.
     */
    private float ptx = 0;
    private float pty = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so a second or third finger going down or up still
        // matches the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 如果有图片处于选中状态就游泳选中的图片的matrix
            case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                mode = NONE;
                // 将mBmpFlag数组中的所有都置为false,
                for (int i = 0; i < photoNum; i++) {
                    mBmpFlag[i] = false;
                }
                // 判断按下的点是否在图形内, 如果在将index指向该图形
                ptx = event.getX();
                pty = event.getY();
                // If no shape contains the point, mode stays NONE, so a move then leaves every
                // photo alone.
                for (int j = photoNum - 1; j >= 0; j--) {
                    if (contains(path[j], ptx, pty)) {
                        // 被选中的将那个图片的Flag置为true
                        mBmpFlag[j] = true;
                        flag = true;
                        mode = DRAG;
                        index = j;
                        savedMatrix.set(matrix[index]);
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    // 图片缩放并旋转
                    matrix[index].set(savedMatrix);
                    float newRotation = rotation(event) - oldRotation;
                    float newDist = spacing(event);
                    float scale = newDist / oldDist;
                    matrix[index].postScale(scale, scale, mid.x, mid.y);
                    matrix[index].postRotate(newRotation, mid.x, mid.y);
                    matrixCheck = matrixCheck(matrix[index], bitmap[index]);
                    if (matrixCheck == false) {
                        matrix[index].set(matrix[index]);
                        if (flag == true) {
                            invalidate();
                        }
                    }
                } else if (mode == DRAG) {
                    // 图片平移
                    matrix[index].set(savedMatrix);
                    // The offset is measured from the down point, so a finger moved from (100,
                    // 100) to (130, 90) shifts the photo by (30, -10) from its saved position.
                    matrix[index].postTranslate(event.getX() - ptx,
                            event.getY() - pty);
                    matrixCheck = matrixCheck(matrix[index], bitmap[index]);
                    if (matrixCheck == false) {
                        matrix[index].set(matrix[index]);
                        if (flag == true) {
                            invalidate();
                        }
                    }
                }
                break;

            // Hit-tests with the first finger's down point rather than the new finger's; if
            // nothing matches, index and savedMatrix keep their earlier values.
            case MotionEvent.ACTION_POINTER_DOWN:// 多点触摸
                mode = ZOOM;
                for (int j = photoNum - 1; j >= 0; j--) {
                    if (contains(path[j], ptx, pty)) {
                        // 被选中的将那个图片的Flag置为true
                        mBmpFlag[j] = true;
                        flag = true;
                        index = j;
                        savedMatrix.set(matrix[index]);
                        break;
                    }
                }
                // The baselines are captured at the moment the second finger lands, so the first
                // ZOOM move starts near scale 1 and rotation 0.
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(matrix[index]);
                midPoint(mid, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one finger lifts, the remaining finger's moves do nothing until a fresh
                // ACTION_DOWN.
                mode = NONE;
                flag = false;
                // Clears only the lowest-indexed set flag, then stops.
                for (int i = 0; i < photoNum; i++) {
                    if (mBmpFlag[i] == true) {
                        mBmpFlag[i] = false;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                flag = false;
                mode = NONE;
                for (int i = 0; i < photoNum; i++) {
                    if (mBmpFlag[i] == true) {
                        mBmpFlag[i] = false;
                        break;
                    }
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture's
        // events coming to this view.
        return true;
    }

    // 边缘安检
    private boolean matrixCheck(Matrix matrix, Bitmap bitmap) {
        boolean isCross = false;
        float[] value = new float[9];
        // 得到该矩阵的浮点型数组，value[2]是x平移量，value[5]是y平移量
        matrix.getValues(value);
        // Maps bitmap corners through the matrix's affine terms, x = value[0]*px + value[1]*py +
        // value[2] and y = value[3]*px + value[4]*py + value[5], for corners (0,0), (w,0), (0,h)
        // and (w,h).
        float x0 = value[0] * 0 + value[1] * 0 + value[2];
        float y0 = value[3] * 0 + value[4] * 0 + value[5];
        float x1 = value[0] * bitmap.getWidth() + value[1] * 0 + value[2];
        float y1 = value[3] * bitmap.getWidth() + value[4] * 0 + value[5];
        float x2 = value[0] * 0 + value[1] * bitmap.getHeight() + value[2];
        float y2 = value[3] * 0 + value[4] * bitmap.getHeight() + value[5];
        float x3 = value[0] * bitmap.getWidth() + value[1] * bitmap.getHeight()
                + value[2];
        float y3 = value[3] * bitmap.getWidth() + value[4] * bitmap.getHeight()
                + value[5];
        Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        return isCross;
    }

    /** 多点触摸 */
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so it needs at least two fingers down; for example, (0,0) and
        // (3,4) give a spacing of 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /** 多点触摸 */
    @SuppressLint("FloatMath")
    private void midPoint(PointF point, MotionEvent event) {
        // Average of the first two pointers; for example, (0,0) and (4,6) give (2,3).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 取旋转角度
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line from pointer 1 to pointer 0, in degrees from -180 to
        // 180; for example, dx 0 and dy 10 give 90.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }
}

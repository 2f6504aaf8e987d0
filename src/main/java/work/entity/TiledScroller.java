/*
 * Shows a view larger than the screen through an off-screen image that wraps in both directions
 * and keeps its contents between scrolls. scroll() clamps each move to the view bounds, absorbs
 * what it can in the offsetX/offsetY slack, then moves scrollX/scrollY and has paintWrapped redraw
 * the region between lastX/lastY and the new position. paintWrapped cuts that region at the
 * image's wrap edges into up to four pieces and hands each to the subclass's drawCell, which draws
 * through canvasGraphics into the buffer. paintTiles copies the buffer to a target Graphics in
 * four pieces split at lastX/lastY, so a move shows only after scroll has run.
 */
package work.entity;

import app.ui.UiUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 通用的平铺滚动画布类，用于实现平铺滚动功能。
 */
public abstract class TiledScroller {
    // 成员变量
    public static int viewWidth, viewHeight;      // 视图总大小
    /**
     * Size given to the constructor; the wrap period used by scroll and the cap on every piece
     * drawRegion copies.
     */
    private int bufferWidth, bufferHeight;        // 缓冲区大小
    /**
     * View position (x, y) is kept at buffer column x % imageWidth and row y % imageHeight, so
     * content wraps instead of being shifted.
     */
    private Image buffer;                         // 离屏缓冲图像
    /**
     * Handed to drawCell by paintWrapped, so the subclass draws into the buffer, not the screen.
     */
    protected Graphics canvasGraphics;            // 应用想要的Graphics对象
    /**
     * Scroll position the buffer currently shows; paintTiles splits the buffer here, and scroll
     * redraws from here to scrollX/scrollY.
     */
    private int lastX, lastY;                   // 上次滚动位置
    /**
     * Kept so scrollX + offsetX, the view's left edge, stays between 0 and viewWidth -
     * bufferWidth.
     */
    private int scrollX, scrollY;                   // 当前滚动位置
    /**
     * Spare movement inside the image that needs no redrawing, kept within 0..imageWidth -
     * bufferWidth.
     */
    private int offsetX, offsetY;           // 图像偏移量
    /**
     * Read back from the created image, so they match the width and height passed in.
     */
    private int imageWidth, imageHeight;              // 图像大小

    //构造函数
    //@param width - 图形区域
    //@param height - 图形区域
    //@param viewWidth - 视图总大小
    //@param viewHeight - 视图总大小
    public TiledScroller(int width, int height, int viewWidth, int viewHeight) {
        this.bufferWidth = width;
        this.bufferHeight = height;
        buffer = Image.createImage(width, height);
        canvasGraphics = buffer.getGraphics();

        this.imageWidth = buffer.getWidth();
        this.imageHeight = buffer.getHeight();

        // Starts the buffer black so any area drawCell has not yet drawn shows black in
        // paintTiles.
        canvasGraphics.setColor(0x000000);
        canvasGraphics.fillRect(0, 0, width, height);
    }

    /**
     * 绘制平铺的图形
     * 
     * @param g 绘图上下文
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     */
    public final void paintTiles(Graphics g, int x, int y) {
        // 计算渲染的起始偏移量
        int x1 = lastX % imageWidth;
        // x1, y1 are where lastX, lastY sit in the wrapped buffer; e.g. imageWidth 176, lastX 200,
        // offsetX 0 gives x1 24, so buffer columns 24..175 go to x and columns 0..23 follow at x +
        // 152, undoing the wrap.
        int y1 = lastY % imageHeight;

        // 绘制第一部分（左上）
        drawRegion(g, buffer, x1 + offsetX, y1 + offsetY,
                imageWidth - x1 - offsetX, imageHeight - y1 - offsetY,
                0, x, y, 0);

        // 绘制第二部分（右上）
        drawRegion(g, buffer, 0, y1 + offsetY,
                x1 + offsetX, imageHeight - y1 - offsetY,
                0, x + imageWidth - x1 - offsetX, y, 0);

        // 绘制第三部分（左下）
        drawRegion(g, buffer, x1 + offsetX, 0,
                imageWidth - x1 - offsetX, y1 + offsetY,
                0, x, y + imageHeight - y1 - offsetY, 0);

        // 绘制第四部分（右下）
        drawRegion(g, buffer, 0, 0,
                x1 + offsetX, y1 + offsetY,
                0, x + imageWidth - x1 - offsetX,
                y + imageHeight - y1 - offsetY, 0);
    }

    /**
     * 在指定区域绘制图像片段
     */
    private void drawRegion(Graphics g, Image img, int sx, int sy, int width, int height,
            int transform, int destX, int destY, int anchor) {

        // A piece has zero size when the split falls on an image edge (x1 + offsetX of 0 leaves no
        // right column), and it is skipped.
        if (width > 0 && height > 0) {
            // Caps each piece to the buffer size before UiUtil.drawImageClipped copies it.
            if (width > bufferWidth) {
                width = bufferWidth;
            }

            if (height > bufferHeight) {
                height = bufferHeight;
            }

            UiUtil.drawImageClipped(
                    g, img, sx, sy, width, height, transform,
                    destX, destY, anchor);
        }
    }

    /**
     * Clips the scroll coordinates so that it will not be scrolled off the screen
     */
    /**
     * 相对移动
     * 
     * @param dx delta x
     * @param dy delta y
     * @param force <code>true</code> trigger drawCell even no scroll happened.
     */
    public final void scroll(int dx, int dy, boolean force, int direction, boolean pad) {
        // Clip the scroll
        if (scrollX + offsetX + dx < 0) {
            // Moving past the left edge: dx is cut so the edge lands exactly on 0.
            dx = -offsetX - scrollX;
        } else {
            if (scrollX + offsetX + dx > viewWidth - bufferWidth) {
                // Moving past the right limit: e.g. viewWidth 400, bufferWidth 176, edge at 220,
                // dx 10 gives dx 4, stopping at 224.
                dx = viewWidth - bufferWidth - offsetX - scrollX;
            }
        }

        if (scrollY + offsetY + dy < 0) {
            // Same clamping for the top and bottom edges.
            dy = -offsetY - scrollY;
        } else {
            if (scrollY + offsetY + dy > viewHeight - bufferHeight) {
                dy = viewHeight - bufferHeight - offsetY - scrollY;
            }
        }

        // calculate exceeding pixels
        int fremainX = imageWidth - bufferWidth;
        // Spare pixels the image has beyond the buffer, the range offsetX/offsetY can move in
        // without redrawing; with the image created at the buffer's size both are 0.
        int fremainY = imageHeight - bufferHeight;

        int offsetX0, offsetY0;

        // 水平方向滚动
        if (dx != 0) {
            offsetX0 = offsetX;
            offsetX += dx;

            // A move that keeps the offset inside the slack is fully absorbed, so dx becomes 0 and
            // scrollX stays.
            if (offsetX >= 0 && offsetX <= fremainX) {
                dx = 0;
            } else {
                // Otherwise the offset is reset to half the slack and the rest of the move,
                // measured from the old offset, goes to scrollX; e.g. slack 0, offsetX 0, dx 8
                // gives offsetX 0 and dx 8.
                offsetX = fremainX >> 1;
                dx = offsetX0 + dx - offsetX;

                // scrollX may not drop below 0; the shortfall is pushed back into offsetX.
                if (scrollX + dx < 0) {
                    offsetX += scrollX + dx;
                    dx = -scrollX;
                } else {
                    // scrollX may not pass viewWidth - imageWidth; the surplus is pushed back into
                    // offsetX.
                    if (scrollX + dx > viewWidth - imageWidth) {
                        offsetX -= viewWidth - imageWidth - scrollX - dx;
                        dx = viewWidth - imageWidth - scrollX;
                    }
                }
            }
        }

        // 垂直方向滚动
        if (dy != 0) {
            offsetY0 = offsetY;
            offsetY += dy;

            // Vertical move handled the same way as the horizontal one above.
            if (offsetY >= 0 && offsetY <= fremainY) {
                dy = 0;
            } else {
                offsetY = fremainY >> 1;
                dy = offsetY0 + dy - offsetY;

                if (scrollY + dy < 0) {
                    offsetY += scrollY + dy;
                    dy = -scrollY;
                } else {
                    if (scrollY + dy > viewHeight - imageHeight) {
                        offsetY -= viewHeight - imageHeight - scrollY - dy;
                        dy = viewHeight - imageHeight - scrollY;
                    }
                }
            }
        }

        // 实际执行滚动
        if (dx != 0 || dy != 0 || force) {
            // Reached when a move is left after slack and clamping, or when force is set.
            scrollX += dx;
            scrollY += dy;

            // 正常画面滚动
            if (force || lastX != scrollX || lastY != scrollY) {
                // 假设横向及纵向滚动不会跳跃到另外一个区域
                int imgX = lastX % bufferWidth + (scrollX - lastX) % bufferWidth;
                // imgX, imgY place the new position within the buffer-sized block holding lastX,
                // lastY; e.g. bufferWidth 176, lastX 170, scrollX 180 gives imgX 180, past the
                // block's right edge.
                int imgY = lastY % bufferHeight + (scrollY - lastY) % bufferHeight;

                // If the move stays inside one block, or force is set, one paintWrapped call
                // covers it.
                if ((imgX < bufferWidth && imgX >= 0 && imgY < bufferHeight && imgY >= 0)
                        || force) {
                    // 在当前画面内滚动
                    paintWrapped(scrollX, scrollY, scrollX % imageWidth, scrollY % imageHeight,
                            scrollX - lastX, scrollY - lastY, direction, force, lastX % imageWidth,
                            lastY % imageHeight, 0, 0, pad);
                } else {
                    // Crossing the block's right edge: with lastX 170 and bufferWidth 176, the
                    // first call paints the 6 pixels up to 176 with srcX imageWidth, the second
                    // paints the remaining 4 from buffer column 0.
                    if (imgX >= bufferWidth) {
                        // X方向必须重新绘制
                        paintWrapped(lastX - (lastX % bufferWidth) + bufferWidth, scrollY, imageWidth,
                                scrollY % imageHeight, bufferWidth - (lastX % bufferWidth),
                                scrollY - lastY, direction, force, lastX % imageWidth, lastY % imageHeight,
                                imgX - bufferWidth, 0, pad);

                        paintWrapped(scrollX, scrollY, scrollX % imageWidth, scrollY % imageHeight,
                                imgX - bufferWidth, scrollY - lastY, direction, force, 0,
                                lastY % imageHeight, 0, 0, pad);
                    } else {
                        // Crossing the block's left edge: the first call paints back to the block
                        // start, the second paints the remaining negative imgX from startX
                        // imageWidth.
                        if (imgX < 0) {
                            paintWrapped(lastX - (lastX % bufferWidth), scrollY, 0, scrollY % imageHeight,
                                    -(lastX % bufferWidth), scrollY - lastY, direction, force,
                                    lastX % imageWidth, lastY % imageHeight, -(lastX % bufferWidth), 0, pad);

                            paintWrapped(scrollX, scrollY, scrollX % imageWidth, scrollY % imageHeight,
                                    imgX, scrollY - lastY, direction, force, imageWidth, lastY % imageHeight,
                                    0, 0, pad);
                        } else {
                            // Crossing the block's bottom edge, split at the block boundary as in
                            // the right-edge case.
                            if (imgY >= bufferHeight) {
                                paintWrapped(scrollX, lastY - (lastY % bufferHeight) + bufferHeight, scrollX % imageWidth,
                                        imageHeight, scrollX - lastX, bufferHeight - (lastY % bufferHeight),
                                        direction, force, lastX % imageWidth, lastY % imageHeight, 0,
                                        imgY - bufferHeight, pad);

                                paintWrapped(scrollX, scrollY, scrollX % imageWidth, scrollY % imageHeight,
                                        scrollX - lastX, imgY - bufferHeight, direction, force, lastX % imageWidth,
                                        0, 0, 0, pad);
                            } else {
                                // Crossing the block's top edge, split at the block start as in
                                // the left-edge case.
                                if (imgY < 0) {
                                    paintWrapped(scrollX, lastY - (lastY % bufferHeight), scrollX % imageWidth, 0,
                                            scrollX - lastX, -(lastY % bufferHeight), direction, force,
                                            lastX % imageWidth, lastY % imageHeight, 0, -(lastY % bufferHeight), pad);

                                    paintWrapped(scrollX, scrollY, scrollX % imageWidth, scrollY % imageHeight,
                                            scrollX - lastX, imgY, direction, force, lastX % imageWidth, imageHeight,
                                            0, 0, pad);
                                }
                            }
                        }
                    }

                }

                // Updated only after redrawing, so paintTiles and the next scroll start from what
                // the buffer now holds.
                lastX = scrollX;
                lastY = scrollY;
            }

        }

    }

    /**
     * 绝对移动
     */
    public final void scrollTo(int toX, int toY, int direction, boolean force, boolean pad) {
        // Turns the absolute target into a delta for scroll, so the same clamping applies; pad is
        // passed as false.
        scroll(toX - scrollX, toY - scrollY, force, direction, false);
    }

    // 绘制小图块
    private void paintWrapped(int bX, int bY, int srcX, int srcY, int dX, int dY, int direction, boolean force,
            int startX, int startY, int dX2, int dY2, boolean pad) {

        // 上左
        drawCell(canvasGraphics, 1, bX, bY,
                imageWidth - srcX, imageHeight - srcY,
                srcX + dX2, srcY + dY2,
                direction, force, dX, dY,
                startX, startY, pad);

        // 上右
        if (srcX > 0) {
            // Drawn only when srcX > 0: the region wraps, so its right part lands at buffer
            // columns 0..srcX-1; the second argument 1, 2, 4 or 8 tells the four pieces apart.
            drawCell(canvasGraphics, 2, bX + imageWidth - srcX, bY,
                    srcX, imageHeight - srcY,
                    srcX - imageWidth + dX2, srcY + dY2,
                    direction, force, dX, dY,
                    startX, startY, pad);
        }

        // 下左
        if (srcY > 0) {
            // Drawn only when srcY > 0, for the part that wraps to buffer rows 0..srcY-1.
            drawCell(canvasGraphics, 4, bX, bY + imageHeight - srcY,
                    imageWidth - srcX, srcY,
                    srcX + dX2, srcY - imageHeight + dY2,
                    direction, force, dX, dY,
                    startX, startY, pad);
        }

        // 下右
        if (srcX > 0 && srcY > 0) {
            // Drawn only when the region wraps on both axes, for the corner at buffer origin.
            drawCell(canvasGraphics, 8, bX + imageWidth - srcX, bY + imageHeight - srcY,
                    srcX, srcY,
                    srcX - imageWidth + dX2, srcY - imageHeight + dY2,
                    direction, force, dX, dY,
                    startX, startY, pad);
        }
    }

    /**
     * 绘制图块
     */
    protected abstract void drawCell(Graphics g, int direction, int dX, int dY,
            int width, int height, int offX, int offY,
            int horizontalAlign, boolean noPaint, int jumpDX,
            int jumpDY, int startX, int startY, boolean pad);
}

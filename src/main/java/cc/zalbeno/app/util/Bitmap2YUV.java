/*
 * Bitmap2YUV turns an ARGB Bitmap into a YUV420 semi-planar byte array: a full-resolution Y plane
 * followed by interleaved V,U pairs. getBitmapYUVBytes copies the pixels out, which recycles the
 * bitmap. It then sizes the output and fills it pixel by pixel. The alpha channel is dropped.
 */
package cc.zalbeno.app.util;

import android.graphics.Bitmap;

public class Bitmap2YUV{

    /**
     * 获取bitmap的YUV420sp字节数组，bitmap会被回收
     *
     * @param bitmap 图片，宽高为奇数时按偶数分配色度空间
     * @return YUV420sp数据字节数组
     */
    public static byte[] getBitmapYUVBytes(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width and height are read before getPixels runs, because getPixels recycles the
            // bitmap.
            return getYUV420spBytes(getPixels(bitmap), width, height);
        }
        return null;
    }

    /**
     * 获取bitmap像素数组
     *
     * @param bitmap 未知图片
     * @return 对应图片像素数组
     */
    private static int[] getPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is recycled here, so the caller must not use it after getBitmapYUVBytes
        // returns.
        bitmap.recycle();
        return pixels;
    }

    /**
     * 取得yuv420sp字节数组
     *
     * @param pixels 像素数组
     * @param width  图片宽度
     * @param height 图片高度
     * @return 对应于yuv420sp的字节数组
     */
    private static byte[] getYUV420spBytes(int[] pixels, int width, int height) {
        // Chroma is sized from dimensions rounded up to even numbers. For a 3x3 image: 9 Y bytes +
        // 4*4/2 = 8 chroma bytes = 17, which covers the 4 V,U pairs written for rows 0 and 2 and
        // columns 0 and 2.
        int uvWidth = width % 2 == 0 ? width : width + 1;
        int uvHeight = height % 2 == 0 ? height : height + 1;
        byte[] yuv = new byte[width * height + uvWidth * uvHeight / 2];
        encodeYUV420SP(yuv, pixels, width, height);
        return yuv;
    }

    /**
     * RGB转YUV
     *
     * @param yuv    yuv数组
     * @param rgb    图片像素数组
     * @param width  图片宽度
     * @param height 图片高度
     */
    private static void encodeYUV420SP(byte[] yuv, int[] rgb, int width, int height) {
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (rgb[index] & 0x00ff0000) >> 16;
                G = (rgb[index] & 0x0000ff00) >> 8;
                B = rgb[index] & 0x000000ff;

                // The coefficients are fixed-point values scaled by 256, and +128 rounds before
                // >>8. For white (255,255,255): Y = (56100+128)>>8 + 16 = 235, while U and V have
                // coefficient sums of 0 and come out at 128.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                //调整
                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));
                index++;
                yuv[yIndex++] = (byte) Y;
                // 每 2x2 像素写入一组交错的 V、U
                if (j % 2 == 0 && i % 2 == 0) {
                    yuv[uvIndex++] = (byte) V;
                    yuv[uvIndex++] = (byte) U;
                }
            }
        }
    }
}

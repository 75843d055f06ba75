/*
 * Shrinks photos to files: decodeBitmap reads a downsampled RGB_565 bitmap, compressToFile lowers
 * the JPEG quality until the result fits a KB limit, and compressFile chains the two and can then
 * delete the source.
 */
package com.zenvavio.shixunlive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {


    public static Bitmap decodeBitmap(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 先只读尺寸，再按长边与1280像素之比缩小读入，大图不会耗尽内存
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        // The first decode filled only outWidth and outHeight. Example: 4000x3000 gives 4000/1280
        // = 3, which the decoder rounds down to a power of two, 2. Anything up to 2559 px on the
        // long side gives 1.
        newOpts.inSampleSize = Math.max(1, Math.max(newOpts.outWidth, newOpts.outHeight) / 1280);
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    /**
     * 对图片进行压缩，然后保存为缓存文件
     * @param bitmap 图片对象
     * @param destPath 目标文件路径
     * @param size 保存的文件尺寸限制
     * @throws IOException
     */
    public static final void compressToFile(Bitmap bitmap, String destPath, int size) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality steps 100, 90, … 0. The loop also stops at 0, so the file can still be over
        // size. The size check uses whole KB from integer division, so a 1500-byte result counts
        // as 1.
        int quality = 100;
        // 首先把图片压缩到baos里面
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片大小是否大于所需大小，则减小质量后再进行压缩，质量到0为止
        while (baos.toByteArray().length / 1024 > size && quality > 0) {
            baos.reset();
            // 每次都减小10
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        //把压缩后的数据baos存到缓存文件中
        FileOutputStream out = new FileOutputStream(destPath);
        try {
            out.write(baos.toByteArray());
            out.flush();
        } finally {
            out.close();
        }
    }

    /****
     * 压缩文件，然后保存到指定路径中
     * @param srcPath 源文件路径
     * @param dstPath 目标文件路径
     * @param maxFileLength 保存文件的最大长度(以KB为单位)
     * @param deleteSource 是否删除源文件
     * @throws IOException
     ****/
    public static void compressFile(String srcPath, String dstPath, int maxFileLength, boolean deleteSource) throws IOException {
        Bitmap bitmap = decodeBitmap(srcPath);
        // decodeFile returns null for a missing or unreadable image. Turning that into IOException
        // gives callers a single failure path, and the source is never deleted in that case.
        if (bitmap == null) {
            throw new IOException("无法解码图片: " + srcPath);
        }
        compressToFile(bitmap, dstPath, maxFileLength);
        // The source is deleted only after the compressed file has been written; the boolean
        // result of delete is ignored.
        if (deleteSource) {
            File srcFile = new File(srcPath);
            if (srcFile.exists()) {
                // 删除原有文件
                srcFile.delete();
            }
        }
    }

}

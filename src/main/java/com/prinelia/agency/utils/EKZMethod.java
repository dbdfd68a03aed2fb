/*
 * Static, stateless helpers for display text, a date-dependent phone transform, a picture
 * directory path and image shrinking. getRealFilePath turns a picked Uri into a path. getimage
 * reads that file, downsamples it by first decoding only its bounds and then its pixels, and
 * passes the bitmap to compressImage for size-capped JPEG output. getScaleImage does the same
 * downsampling on a byte array but re-encodes the result as PNG through Bitmap2Bytes.
 */
package com.prinelia.agency.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EKZMethod {

    /**
     * Expects epoch milliseconds as a decimal string; Long.parseLong throws NumberFormatException
     * otherwise. The elapsed time is bucketed in seconds. For example, 150 s elapsed falls in the
     * minute bucket as 150/60 = 2.
     */
    public static String formatTime(String _time) {
        long currentTime = System.currentTimeMillis();
        long messageTime = Long.parseLong(_time);
        long distanceTime = (currentTime - messageTime) / 1000;
        String timeString = null;
        if (distanceTime < 60) {
            // A future timestamp gives a negative distance, which is shown as zero seconds.
            if (distanceTime <= 0) {
                timeString = "0秒钟前";
            } else {
                timeString = (distanceTime) + "秒钟前";
            }
        } else if (distanceTime < 60 * 60) {
            timeString = (distanceTime / 60) + "分钟前";
        } else if (distanceTime < 60 * 60 * 24) {
            timeString = (distanceTime / 60 / 60) + "小时前";
        } else if (distanceTime < 60 * 60 * 24 * 2) {
            // The two day labels are based on elapsed 24-hour windows, not calendar days. A
            // message 30 hours old gets the first of them even if it was sent two calendar days
            // earlier.
            timeString = "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINESE).format(new Date(messageTime));
        } else if (distanceTime < 60 * 60 * 24 * 3) {
            timeString = "前天 " + new SimpleDateFormat("HH:mm", Locale.CHINESE).format(new Date(messageTime));
        } else {
            timeString = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINESE).format(new java.util.Date(messageTime));
        }
        return timeString;
    }

    /**
     * Only an 11-character string that starts with "1" is transformed; anything else is returned
     * unchanged. With phone characters p0..p10 and today as MMdd = WXYZ, the reversed date is
     * ZYXW. The first insert gives p0 X W p1..p10, the second gives p0 X W p1..p8 Z Y p9 p10, and
     * the final reverse gives p10 p9 Y Z p8..p1 W X p0, which is 15 characters. The output
     * therefore changes from day to day for the same input.
     */
    public static String encrypt(String phone) {
        if (phone.length() == 11 && phone.startsWith("1")) {
            StringBuffer date = new StringBuffer(new SimpleDateFormat("MMdd", Locale.CHINESE).format(new Date(System.currentTimeMillis())));
            date.reverse();
            StringBuffer encrypt = new StringBuffer(phone);
            encrypt.insert(1, date.substring(2));
            encrypt.insert(11, date.substring(0, 2));
            encrypt.reverse();
            phone = encrypt.toString();
        }
        return phone;
    }

    /**
     * Treats the input as kilometres. Values of 1 or more are truncated to whole kilometres ("2.7"
     * gives 2). Smaller values are truncated to metres ("0.3456" gives 345). A result of 0 metres
     * gets the under-one-metre label.
     */
    public static String ConvertDistance(String _distance) {
        double distance = Double.valueOf(_distance);
        String result;
        if (distance >= 1) {
            result = (int) (distance) + "千米";
        } else {
            int i = (int) (distance * 1000);
            if (i == 0) {
                result = "小于1米";
            } else {
                result = i + "米";
            }
        }
        return result;
    }

    /**
     * Uses DCIM/Camera under external storage when it is mounted and under the system root
     * directory otherwise. The path is returned whether or not the directory could be created.
     */
    public static String getSaveImgPath() {
        String PATH = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
            File dir = new File(PATH);
            if (!dir.exists()) {
                try {
                    dir.mkdirs();
                } catch (Exception e) {
                    ResolveHelper.onFailed("创建DCIM文件夹失败，请查看是否授权!");
                }
            }
        } else {
            PATH = Environment.getRootDirectory().getPath() + "/DCIM/Camera";
            File dir = new File(PATH);
            if (!dir.exists()) {
                try {
                    dir.mkdirs();
                } catch (Exception e) {
                    ResolveHelper.onFailed("创建DCIM文件夹失败，请查看是否授权!");
                }
            }
        }

        return PATH;
    }

    /**
     * Encodes at JPEG quality 50, then retries at 40, 30, 20, 10 and 0 while the output is over
     * 300 whole kilobytes. For example, if 50 gives 800 KB and 40 gives 350 KB, the loop stops
     * after 30 once that result is small enough. The input bitmap is recycled, so callers must not
     * use it afterwards.
     */
    public static byte[] compressImage(Bitmap image) {
        long current = System.currentTimeMillis();
        Log.e("[Android]", "开始压缩：" + current + "ms");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        Log.e("[Android]", "原图大小：" + baos.toByteArray().length / 1024);
        int options = 40;
        while (baos.toByteArray().length / 1024 > 300 && options >= 0) {

            // Without the reset, each new encoding would be appended to the previous one and the
            // size would only grow.
            baos.reset();

            image.compress(Bitmap.CompressFormat.JPEG, options, baos);

            options -= 10;

        }
        image.recycle();
        System.gc();
        long end = System.currentTimeMillis();
        Log.e("[Android]", "压缩后大小：" + baos.toByteArray().length / 1024);
        Log.e("[Android]", "结束压缩：" + end + "ms");
        Log.e("[Android]", "压缩时间：" + (end - current) + "ms");
        return baos.toByteArray();
    }

    public static byte[] getScaleImage(byte[] fromImage)
    {
        long current = System.currentTimeMillis();
        Log.e("[Android]", "开始缩放：" + current + "ms");
        ByteArrayInputStream isBm = new ByteArrayInputStream(fromImage);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
        newOpts.inJustDecodeBounds = true;
        // The bounds-only pass consumes the stream, so a new ByteArrayInputStream is built for the
        // pixel decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1280f;// 这里设置高度为1280f
        float ww = 800f;// 这里设置宽度为800f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1; // be=1表示不缩放

        // Example: a 3000x2000 image gives (int)(3000/800) = 3, and a 1500x4000 portrait gives
        // (int)(4000/1280) = 3. The decoder rounds a sample size down to a power of two, so 3 acts
        // as 2.
        if (w >= h && w > ww) {// 如果宽度不小于高度的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例

        /// 重新入读图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(fromImage);
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        long end = System.currentTimeMillis();
        Log.e("[Android]", "缩放结束：" + end + "ms");
        Log.e("[Android]", "缩放时间：" + (end - current) + "ms");
        // If the pixel decode returns null for bytes that are not an image, this call throws a
        // NullPointerException. The PNG output can be larger than a JPEG input.
        byte[] byteBit = Bitmap2Bytes(bitmap);// 缩放后转成PNG字节数组
        bitmap.recycle();
        System.gc();
        return byteBit;
    }

    /**
     * Same two-pass downsampling as getScaleImage but from a file path; compressImage then yields
     * JPEG of about 300 KB or less and recycles the bitmap.
     */
    public static byte[] getimage(String srcPath) {
        long current = System.currentTimeMillis();
        Log.e("[Android]", "开始缩放：" + current + "ms");
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1280f;// 这里设置高度为1280f
        float ww = 800f;// 这里设置宽度为800f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1; // be=1表示不缩放
        if (w >= h && w > ww) {// 如果宽度不小于高度的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例

        // 重新入读图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        long end = System.currentTimeMillis();
        Log.e("[Android]", "缩放结束：" + end + "ms");
        Log.e("[Android]", "缩放时间：" + (end - current) + "ms");
        return compressImage(bitmap);
    }


    /**
     * A missing scheme or a file scheme returns the Uri's path directly. A content scheme reads
     * the DATA column of the first row. Any other scheme, an empty cursor or a missing column
     * gives null.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * PNG is lossless, so the encoder ignores the quality value of 100.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, byteBuffer);
        return byteBuffer.toByteArray();
    }

}

/*
 * Loads an image file as a mutable ARGB_8888 bitmap, downsampled by a power of two so its size
 * lands near the value from getUploadImageLength. Each method reads the bounds first, picks
 * inSampleSize, then decodes through a stream. resizeBitmap also stamps the date, the time and the
 * user name with id in red at the bottom-right corner, while resizeBitmapNoWM returns the plain
 * copy.
 */
package com.fenbenix.cgt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapConvert {

    public static Bitmap resizeBitmap(String filePathName){
        FileInputStream fis=null;
        Bitmap bmp=null;
        int heightRatio=1;
        int widthRatio=1;
        final int toSize = ApplicationMain.getInstance().getCgtConfig().getUploadImageLength();


        // One Options object serves both passes. The bounds pass only fills outWidth and
        // outHeight, then the flag is reset so the same object, with inSampleSize set, does the
        // real decode.
        BitmapFactory.Options onlyBoundsOptions=new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds=true;//只解码图片尺寸，不加载像素
        BitmapFactory.decodeFile(filePathName,onlyBoundsOptions);
        onlyBoundsOptions.inJustDecodeBounds=false;//重新获取完整图片
        final int sourceW=onlyBoundsOptions.outWidth; //原图像宽度
        final int sourceH=onlyBoundsOptions.outHeight; //原图像高度
        //如果当前图片的尺寸大于目标图片的尺寸，则需要按比例缩放。
        if(sourceW>toSize || sourceH>toSize){
            // Height over width. The longer side is the one scaled to toSize, so widthRatio is the
            // target width in either case.
            final float destRatio=(float)sourceH/sourceW;//原图像高宽比例
            if(destRatio>1){
                widthRatio=(int)(toSize/destRatio);
                heightRatio=toSize;
            }else{
                heightRatio=(int)(toSize*destRatio);
                widthRatio=toSize;
            }
            // Worked case with toSize 1000: a 4000x3000 image has ratio 0.75, widthRatio 1000 and
            // reverseRatio 4.0. The loop stops at a=3 because 4 < 8, so the neighbouring powers
            // are 4 and 8.
            final float reverseRatio=(float)sourceW/(float)widthRatio;//计算需要缩小的倍数
            int a=1;//初始值为1
            while (true){
                if (reverseRatio<Math.pow(2,a))
                break;
                a++;
         }
            double diff1=reverseRatio-Math.pow(2.0,a-1);//第a-1次和reverseRatio的差值
            double diff2=Math.pow(2.0,a)-reverseRatio;//第a次和reverseRatio的差值
            // The nearer power wins. For 4.0, diff1 is 0 and diff2 is 4, so inSampleSize is 4 and
            // the image decodes near 1000x750. Ties take the smaller power: 3000x2000 gives 3.0,
            // midway between 2 and 4, so the sample is 2 and the image decodes at 1500x1000.
            if (diff1>diff2){
                onlyBoundsOptions.inSampleSize=(int)Math.pow(2.0,a);
                }else{
                onlyBoundsOptions.inSampleSize=(int)Math.pow(2.0,a-1);
            }
        }
        else{
            // Images within toSize on both sides decode at full size.
            onlyBoundsOptions.inSampleSize=1;
         }

        //缩放
        try {
            //开始获取图片（缩放好的）版本，并添加水印
            fis=new FileInputStream(filePathName);

            Bitmap decoded= BitmapFactory.decodeStream(fis,null,onlyBoundsOptions);
            // A file that cannot be decoded returns null.
            if(decoded==null){
                return null;
            }
            // The copy is needed because a Canvas can only draw on a mutable bitmap.
            bmp= decoded.copy(Bitmap.Config.ARGB_8888,true);

            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormat2=new SimpleDateFormat("HH:mm:ss");
            Date dateTime=new Date();
            Paint   paint=new Paint();                                                       //创建画笔
            paint.setARGB(255, 255, 20, 20);                                                //设置画笔颜色
            paint.setTextSize(25f);                                                         //设置文字大小
            paint.setAntiAlias(true);                                                       //去锯齿
            paint.setTextAlign(Paint.Align.RIGHT);
            float dxHeight=paint.measureText("a");                            //返回文字宽度
            Canvas canvas = new Canvas(bmp);
            canvas.drawText(dateFormat.format(dateTime), bmp.getWidth()-dxHeight,bmp.getHeight()-(dxHeight*3),paint);//画文字
            canvas.drawText(dateFormat2.format(dateTime), bmp.getWidth()-dxHeight,bmp.getHeight()-(dxHeight*1),paint);//画文字
            String strUserName = "";
            String strUserId ="";
            // Without a user model, the user line prints as just "()".
            if(ApplicationMain.getInstance().getUserModel()!=null)
            {
                strUserId= ApplicationMain.getInstance().getUserModel().getUserId();
                strUserName= ApplicationMain.getInstance().getUserModel().getUserName();
            }
            canvas.drawText(strUserName +"("+strUserId+")",bmp.getWidth()-dxHeight,bmp.getHeight()-(dxHeight*5),paint);//画文字
            return bmp;

        } catch (FileNotFoundException e) {
            // bmp is still null here, so a missing file returns null.
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early null return.
            if(fis!=null){
                try{
                    fis.close();
                }catch(IOException e){

                }
            }
        }
        return bmp;
    }
    /**
     * 结构等同于上一个函数，但不添加时间日期及姓名水印
     *
     * @param filePathName
     * @return
     */
    public static Bitmap resizeBitmapNoWM(String filePathName){
        FileInputStream fis=null;
        Bitmap bmp=null;
        int heightRatio=1;
        int widthRatio=1;
        // Uses the same sampling as resizeBitmap; see the worked numbers there.
        final int toSize = ApplicationMain.getInstance().getCgtConfig().getUploadImageLength();

        BitmapFactory.Options onlyBoundsOptions=new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds=true;//只解码图片尺寸，不加载像素
        BitmapFactory.decodeFile(filePathName,onlyBoundsOptions);
        onlyBoundsOptions.inJustDecodeBounds=false;//重新获取完整图片
        final int sourceW=onlyBoundsOptions.outWidth; //原图像宽度
        final int sourceH=onlyBoundsOptions.outHeight; //原图像高度
        //如果当前图片的尺寸大于目标图片的尺寸，则需要按比例缩放。
        if(sourceW>toSize || sourceH>toSize){
            final float destRatio=(float)sourceH/sourceW;//原图像高宽比例
            if(destRatio>1){
                widthRatio=(int)(toSize/destRatio);
                heightRatio=toSize;
            }else{
                heightRatio=(int)(toSize*destRatio);
                widthRatio=toSize;
            }
            final float reverseRatio=(float)sourceW/(float)widthRatio;//计算需要缩小的倍数
            int a=1;//初始值为1
            while (true){
                if (reverseRatio<Math.pow(2,a))
                    break;
                a++;
            }
            double diff1=reverseRatio-Math.pow(2.0,a-1);//第a-1次和reverseRatio的差值
            double diff2=Math.pow(2.0,a)-reverseRatio;//第a次和reverseRatio的差值
            if (diff1>diff2){
                onlyBoundsOptions.inSampleSize=(int)Math.pow(2.0,a);
            }else{
                onlyBoundsOptions.inSampleSize=(int)Math.pow(2.0,a-1);
            }
        }
        else{
            onlyBoundsOptions.inSampleSize=1;
        }

        //缩放
        try {
            //开始获取图片（缩放好的）版本
            fis=new FileInputStream(filePathName);

            Bitmap decoded= BitmapFactory.decodeStream(fis,null,onlyBoundsOptions);
            if(decoded==null){
                return null;
            }
            // Copied to a mutable ARGB_8888 bitmap as in resizeBitmap, but nothing is drawn on it.
            bmp= decoded.copy(Bitmap.Config.ARGB_8888,true);

            return bmp;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fis!=null){
                try{
                    fis.close();
                }catch(IOException e){

                }
            }
        }
        return bmp;
    }
}

package com.brilemex.child.imgtool;

import android.graphics.Rect;

/**
 * Thin wrappers over the native ImgTool library that check array sizes before any native call; the
 * YUV methods return -3 on bad input and ArrayConvert and CropGray2 return -1, so callers must
 * know which family they call.
 */
public class ImgTool {
    
    static {
        // Loaded in the static initializer so the library is present before the first native
        // method of this class can run; otherwise that call would throw UnsatisfiedLinkError.
        System.loadLibrary("ImgTool");
    }
    
    /** NO rotation when do jpg crop
     *  在写GRAY时，不旋转，裁剪。若的GRAY数据存在，直接调用gray_rotate_crop_sub2
     */
    public final static int NOROTATE = 0;
    /** rotation when do jpg crop
     *  在写GRAY时，旋转，裁剪。
     */
    public final static int ROTATE = 1;
    /** NO subsample when do jpg crop
    *  在写GRAY时，全像素
    */
    public final static int NOSUBSAMPLE = 0;
    /** subsample when do jpg crop
     *  在写GRAY时，半像素
     */
    public final static int SUBSAMPLE = 1;

    /**Rotate / crop YUV data
     *  NO crop, return -3 if either parameter is null or array size does not match its width/height
     * <p><b>Note: outImg and yuvImg should exclusively own memory when run
     * in different threads simultaneously</b></p>
     * @param outImg YUV data output
     * @param yuvImg YUV data input
     * @param alignW YUV image width alignment
     * @param alignH YUV image height alignment
     * @param ifRotate NOROTATE means No rotation, only do crop, ROTATE means rotate 90 deg clockwise
     * @param ifsubsample NOSUBSAMPLE means YUV full pixel resolution, SUBSAMPLE means YUV half resolution
     * @return result of the native call, -3 if the parameters are invalid
     */
    public static int gray_rotate_sub(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH, int ifRotate, int ifsubsample) {
        if (outImg == null || yuvImg == null) {
            return -3;
        }
        //图像大小不对
        if (yuvImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
        // GRAY输出时 未做抽样
        if (ifsubsample==0 && (outImg.length != (alignW * alignH * 3 / 2))) {
            return  -3;
        }
        // 在GRAY输出时，做了2倍抽样
        if (ifsubsample!=0 &&  (outImg.length != ((alignH/2) * (alignW/2) *3/2))) {
            return  -3;
        }
        // The whole frame is passed as an inclusive crop, so the right and bottom bounds are
        // alignW-1 and alignH-1.
        return nativeGrayRotateCropSub(outImg,yuvImg,alignW,alignH,0,alignW-1,0,alignH-1,ifRotate,ifsubsample);
    }
    /** Rotate / crop YUV data
     *  Do crop, return -3 if either parameter is null or array size does not match its width/height
     * <p><b>Note: outImg and yuvImg should exclusively own memory when run
     * in different threads simultaneously</b></p>
     * @param outImg YUV data output
     * @param yuvImg YUV data input
     * @param alignW YUV image width alignment
     * @param alignH YUV image height alignment
     * @param left Left crop position
     * @param right Right crop position
     * @param top Top crop position
     * @param bottom Bottom crop position
     * @param ifRotate NOROTATE means No rotation, only do crop, ROTATE means rotate 90 deg clockwise
     * @param ifsubsample NOSUBSAMPLE means YUV full pixel resolution, SUBSAMPLE means YUV half resolution
     * @return result of the native call, -3 if the parameters are invalid
     */
    public static int gray_rotate_crop_sub(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH,int left, int right, int top, int bottom,
            int ifRotate, int ifsubsample) {
        if (outImg == null || yuvImg == null) {
            return -3;
        }
        if (yuvImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
        //裁剪后的宽高，left/right、top/bottom 为闭区间
        int w = right-left+1;
        int h = bottom-top+1;
            //未做抽样
            if (ifsubsample==0 && (outImg.length != (w * h * 3 / 2))) {
                return  -3;
            }
            // 做了抽样
            if (ifsubsample!=0 &&  (outImg.length != ((w/2) * (h/2) *3/2))) {
                return  -3;
            }
        return nativeGrayRotateCropSub(outImg, yuvImg, alignW, alignH, left,right, top,bottom,ifRotate,ifsubsample);
    }
    
    /** Rotate / crop YUV data
     *  Do crop, return -3 if either parameter is null or array size does not match its width/height
     * <p><b>Note: outImg and yuvImg should exclusively own memory when run
     * in different threads simultaneously</b></p>
     * @param outImg YUV data output
     * @param yuvImg YUV data input
     * @param alignW YUV image width alignment
     * @param alignH YUV image height alignment
     * @param rect Crop coordination
     * @param ifRotate NOROTATE means No rotation, only do crop, ROTATE means rotate 90 deg clockwise
     * @param ifsubsample NOSUBSAMPLE means YUV full pixel resolution, SUBSAMPLE means YUV half resolution
     * @return result of the native call, -3 if the parameters are invalid
     */
    public static int gray_rotate_crop_sub2(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH, Rect rect, int ifRotate, int ifsubsample) {
//         yuvImg大小为原图大小
//         alignW  yuvImg 为原图宽度
//         alignH  yuvImg 为原图高
//         ifsubsample =0  裁切后outImg 宽高为 rect.width 、   rect.height大小
//         ifsubsample =1  裁切后outImg 宽高为 rect.width/2     rect.height/2
        
        if (outImg == null || yuvImg == null) {
            return -3;
        }
        // 外部数据nv21大小与原图不符
        if (yuvImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
          //未做抽样
            if (ifsubsample==0 && (outImg.length != ( rect.width() * rect.height() * 3 / 2))) {
                return  -3;
            }
            // 做了抽样
            if (ifsubsample!=0 &&  (outImg.length != ((rect.width()/2) * (rect.height()/2) *3/2))) {
                return  -3;
            }
      
//           Rect 的 right、bottom 不含在区域内，这里减一转为闭区间坐标传入
        return  nativeGrayRotateCropSub(outImg, yuvImg, alignW, alignH, rect.left, (rect.right)-1,
        		rect.top,(rect.bottom)-1,ifRotate,ifsubsample);
    }
    /** Rotate YUV data
     * <p><b>Note: outImg and yuvImg should exclusively own memory when run
     * rotate in different threads simultaneously</b></p>
     * @param outImg YUV data output
     * @param yuvImg YUV data input
     * @param alignW YUV image width alignment
     * @param alignH YUV image height alignment
     * @return result of the native call, -3 if the parameters are invalid
     */
    public static int YUVrotate(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH) {
        if (outImg == null || yuvImg == null) {
            return -3;
        }
        // Output is the same size as the input because rotation only swaps the dimensions.
        if (outImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
        if (yuvImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
        return nativeYUVrotate(outImg, yuvImg, alignW, alignH);
    }
    
    /** Rotate YUV data
     *  Only cost YUV data size
     * <p><b>Note: yuvImg should exclusively own memory when run
     * rotate in different threads simultaneously</b></p>
     * @param yuvImg YUV data used for both input and output
     * @param alignW YUV image width alignment
     * @param alignH YUV image height alignment
     * @return result of the native call, -3 if the parameters are invalid
     */
    public static int YUVrotateLessMemCost(byte[] yuvImg,
            int alignW, int alignH) {
        if (yuvImg == null) {
            return -3;
        }
        if (yuvImg.length != (alignW * alignH * 3 / 2)) {
            return -3;
        }
        // The rotated frame overwrites yuvImg in place, so no second buffer is needed.
        return nativeYUVrotateLess(yuvImg, alignW, alignH);
    }
    
    // YUV data to int pixel array conversion
    public static int TransPixels(int[] outImg, byte[] yuvImg, int width, int height) {
    	if (outImg == null || yuvImg == null) {
            return -3;
        }
       
    	   // One int per pixel, while the YUV input still has to carry the full 3/2 frame.
    	   if (outImg.length != height * width ) return -3;
           if (yuvImg.length != height * width * 3 / 2) return -3;
        
    	return nativeTransPixels(outImg, yuvImg, width, height);
    }
    
    /**
     * Converts between a byte array and an int array of the same length
     * @param fun 转换方向
     * @return result of the native call, -1 if the parameters are invalid
     */
	public static int ArrayConvert(int fun, byte[] Bytemem, int[] Intmem) {
    	if (Bytemem == null || Intmem == null) {
            return -1;
        }
    	// The same count is handed to native code for both arrays; fun is passed through unchecked
    	// and picks the direction.
    	if (Bytemem.length != Intmem.length) return -1;
        int len   = Bytemem.length;

        return nativeArrayConvert(fun, len, Bytemem, Intmem);
    }
    
    /**
     * Crops gray data into a YUV output whose size is 3/2 of the source
     * @return result of the native call, -1 if the parameters are invalid
     */
    public static int CropGray2(byte[] outImg, byte[] yuvImg, int right, int bottom, int ifsubsample) {
    	// outImg must be exactly 3/2 of yuvImg, e.g. 307200 gray bytes need 460800 output bytes;
    	// right and bottom arrive at native code as width and height.
    	if (outImg == null || yuvImg == null || 
      		outImg.length != yuvImg.length * 3 / 2) return -1;

        return nativeCropGray2(outImg, yuvImg, right, bottom, ifsubsample);
    }
    
    /**
     * function to clean up the memory created by the GRAY lib
     */
    public static int Release() {
    	return nativeRelease();
    }

    /**
     * Translate YUV to a cropped Integer array
     * @param wholeImgYuv YUV data input
     * @param outIntArray Integer array output
     * @param wholeImgWidth YUV image width
     * @param wholeImgHeight YUV image height
     * @param rectLeft Crop top-left corner x
     * @param rectTop Crop top-left corner y
     * @param rectWidth Crop rect width
     * @param rectHeight Crop rect height
     */
    public static void YuvToCropIntArray(byte[] wholeImgYuv, int[] outIntArray,
            int wholeImgWidth, int wholeImgHeight, int rectLeft, int rectTop,
            int rectWidth, int rectHeight) {
        // No status is returned, so a null array is ignored silently; array sizes are not checked
        // before the native call.
        if (wholeImgYuv == null || outIntArray == null) {
            return;
        }
        nativeYuvToCropIntArray(wholeImgYuv, outIntArray, wholeImgWidth, wholeImgHeight,
                rectLeft, rectTop, rectWidth, rectHeight);
    }
    
    /**
     * Method names and signatures are bound to the native library, so renaming a method or moving
     * the class needs a matching native change.
     */
    private native static int nativeGrayRotateCropSub(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH, int left, int right, int top, int bottom, int ifRotate, int ifsubsample);
    private native static int nativeYUVrotateLess(byte[] yuvImg, int alignW, int alignH);
    private native static int nativeYUVrotate(byte[] outImg, byte[] yuvImg,
            int alignW, int alignH);
    private static native int nativeTransPixels(int[] outImg, byte[] yuvImg, int width, int height);
    private static native int nativeArrayConvert(int fun, int arraylen, byte[] Bytemem, int[] Intmem);
    private static native int nativeCropGray2(byte[] dstYuvImg, byte[] srcImg, int width, int height, int ifsubsample);
    private static native int nativeRelease();
    private native static void nativeYuvToCropIntArray(byte[] wholeImgYuv, int[] outIntArray,
            int wholeImgWidth, int wholeImgHeight, int rectLeft, int rectTop,
            int rectWidth, int rectHeight);
}

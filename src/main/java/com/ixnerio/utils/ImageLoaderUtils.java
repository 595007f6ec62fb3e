/*
 * Wraps the Universal Image Loader singleton: one of the two init methods sets it up, and the
 * loadImage and getNetImg methods hand URLs, views and display options to it. Display options
 * keyed to a placeholder resource are cached in static fields and rebuilt only when a caller
 * passes a different placeholder, so all callers share that cache. One loadImage overload picks a
 * thumbnail percentage from the requested width and height and appends it to the URL. A
 * pause-on-scroll listener is created on first request and reused afterwards.
 */
package com.ixnerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixnerio.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtils {
	
	/**
	 * Placeholder used by the overloads that take no placeholder argument.
	 */
	public static int mDefaultPicId = R.color.grow_up_lv_item_bg;
	
	
	/**
	 * Placeholder the cached mDefaultOption was built with; 0 until the first build.
	 */
	public static int mCurrentPicId = 0;
	
	/**
	 * Shared options, rebuilt by getDefaultOption whenever the requested placeholder differs from
	 * mCurrentPicId.
	 */
	public static DisplayImageOptions mDefaultOption;
	
	public static PauseOnScrollListener mPauseOnScrollListener = null;
	
    public static void initImageLoaderDefault(Context context) {
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(context);
        ImageLoader.getInstance().init(configuration);
    }

	/**
	 * Three loader threads below normal priority run in FIFO order; memory holds one size per
	 * image in an LRU cache, and the disk cache sits in the app's cache directory with files named
	 * by URL hash code.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheSize(10 * 1024)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}

	private static DisplayImageOptions getDefaultOption(int paramLoadDefault) {
		// Passing placeholder A, then B, then A rebuilds the options three times, since only the
		// last placeholder is remembered.
		if (mDefaultOption == null || mCurrentPicId != paramLoadDefault) {
			mCurrentPicId = paramLoadDefault;
			// One resource serves as the loading, empty-URL and failure image; RGB_565 uses two
			// bytes per pixel, and EXACTLY scales to the target size.
			mDefaultOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(paramLoadDefault)
					.showImageForEmptyUri(paramLoadDefault)
					.showImageOnFail(paramLoadDefault).cacheInMemory(true)
					.cacheOnDisk(true)
					.delayBeforeLoading(50)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.build();
		}
		return mDefaultOption;
	}
	
	public static void loadImage(String paramUrl, ImageView paramImageView) {
		loadImage(paramUrl, paramImageView, mDefaultPicId);
	}
	
	public static void loadImage(String paramUrl, ImageView paramImageView, int paramDefaultPic) {
		// A null listener means the caller gets no loading callbacks.
		ImageLoader.getInstance().displayImage(paramUrl, paramImageView, getDefaultOption(paramDefaultPic), null);
	}
	
	public static void loadImage(String paramUrl, ImageView paramImageView, int paramDefaultPic, ImageLoadingListener paramListener) {
		ImageLoader.getInstance().displayImage(paramUrl, paramImageView, getDefaultOption(paramDefaultPic), paramListener);
	}	
	
	public static void loadImage(String paramUrl, ImageView paramImageView, int paramDefaultPic, int width, int height) {
		// Integer division, so the result is 0 unless the image has at least 640*480 pixels.
		int compressSize = (int) ((long) width * height / (640*480));
		// For at least 640*480 pixels the ratio is recomputed against 640*336 through
		// CommonTools.convert; a 1280x960 request starts from 4 and then uses the converted value
		// of about 5.71.
		if (compressSize >= 1) {
			compressSize = CommonTools.convert(Double.valueOf(width)* Double.valueOf(height) / (640*336));
		}
		
		// Ratios 1, 2 and 3 become 100, 50 and 33 percent, and 4 or more is capped at 25.
		if (compressSize > 0 && compressSize < 4) {
			compressSize = 100/compressSize;
		} else if (compressSize >= 4){
			compressSize = 25;
		}
		
		// A ratio of 0 or below loads the original URL with no thumbnail suffix.
		if (compressSize > 0) {
			loadImageCompress(paramUrl, paramImageView, paramDefaultPic, compressSize);
		} else {
			loadImage(paramUrl, paramImageView, paramDefaultPic);
		}
	}
	
	public static void loadImageCompress(String paramUrl, ImageView paramImageView, int paramDefaultPic, int compressSize) {
		// A compressSize of 50 turns the URL into paramUrl followed by ?imageMogr2/thumbnail/!50p,
		// and that longer string is the URL the loader fetches and caches.
		ImageLoader.getInstance().displayImage(paramUrl + "?imageMogr2/thumbnail/!" + compressSize + "p", paramImageView, getDefaultOption(paramDefaultPic), null);
		LogUtils.i("ImageLoaderUtils----loadImageCompress---->" + paramUrl + "?imageMogr2/thumbnail/!" + compressSize + "p");
	}
	
	public static void loadImage(String paramUrl, ImageView paramImageView, ImageSize paramImageSize) {
		loadImage(paramUrl, paramImageView, paramImageSize, mDefaultPicId);
	}
	
	public static void loadImage(String paramUrl, ImageView paramImageView, ImageSize paramImageSize, int paramDefaultPic) {
		// Passing false stops the aware from measuring the view, so paramImageSize supplies the
		// target size.
		ImageAware imageAware = new ImageViewAware(paramImageView, false);
		ImageLoader.getInstance().displayImage(paramUrl, imageAware, getDefaultOption(paramDefaultPic), paramImageSize, null, null);
	}	
	
	/**
	 * 网络获取图片 (异步显示)
	 * @param imageUrl
	 * @param imageView
	 */
    public static void getNetImgAsync(Context context, String imageUrl, ImageView imageView){
  	  getNetImgAsync(context, imageUrl, imageView, mDefaultPicId);
    }

    /**
     * 网络获取图片 (异步显示)
     * @param imageUrl
     * @param imageView
     */
    public static void getNetImgAsync(Context context, String imageUrl, ImageView imageView, int ImageOnLoading){
  		// Options are built fresh on every call instead of using the cache, and they apply EXIF
  		// rotation and flipping, which the cached options leave unset.
  		DisplayImageOptions options = new DisplayImageOptions.Builder()
  		.showImageOnLoading(ImageOnLoading)//加载图
  		.showImageForEmptyUri(ImageOnLoading)//空地址图
  		.showImageOnFail(ImageOnLoading)//加载失败图
  		.cacheInMemory(true)
  		.cacheOnDisk(true)
  		.considerExifParams(true) //考虑到JPEG图像的EXIF参数(旋转、翻转)
  		.build();
  		ImageLoader.getInstance().displayImage(imageUrl,imageView,options);
    }
    
    /**
     * 网络获取图片 (同步显示)
     * @param imageUrl
     * @param ImageOnLoading
     * @param ImageForEmpty
     * @param ImageOnFail
     * @return
     */
  	public static Bitmap getNetImgSync(Context context, String imageUrl, int ImageOnLoading, int ImageForEmpty, int ImageOnFail){
    		DisplayImageOptions options = new DisplayImageOptions.Builder()
      		.showImageOnLoading(ImageOnLoading)//加载图
      		.showImageForEmptyUri(ImageForEmpty)//空地址图
      		.showImageOnFail(ImageOnFail)//加载失败图
      		.cacheInMemory(true)
      		.cacheOnDisk(true)
      		.considerExifParams(true) //考虑到JPEG图像的EXIF参数(旋转、翻转)
      		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    		    .bitmapConfig(Bitmap.Config.RGB_565)
      		.build();
      	// loadImageSync blocks the calling thread until the bitmap is loaded and decoded, so it
      	// should not run on the UI thread.
      	Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, options);
      	return bitmap;
      }
  	
  	
  	public static PauseOnScrollListener getPauseOnScrollListener(){
		if(mPauseOnScrollListener == null){
			// The two true flags pause loading both while the list scrolls and while it flings.
			mPauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(),true,true);
		}
		return mPauseOnScrollListener;
	}
}

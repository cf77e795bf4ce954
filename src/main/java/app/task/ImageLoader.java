package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Images of tasks from the image cache (AppUtils.cacheImage).
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The cached image, or null while it is not cached (its download then starts).
     */
    public Bitmap loadBitmap(String url) {
        String localPath = AppUtils.getLocalPath(url);
        if (localPath.isEmpty()) {
            return null;
        }
        if (new File(localPath).exists()) {
            return BitmapFactory.decodeFile(localPath);
        }
        AppUtils.cacheImage(url);
        return null;
    }
}

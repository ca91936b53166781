/*
 * Decides on worker threads whether each ImageView should show the shop logo for a medicament
 * name, then applies the result on the handler's thread. ShowIcon records the name now bound to a
 * view, hides the view and submits a CheckData job to a pool of ten threads. The job loads the
 * logo through the shared ImageManager cache, asks MedicamentLocEDao whether the name is in store,
 * and posts a Displayer. Each stage calls imageViewReused, so a view that has since been given
 * another name is left untouched.
 */
package com.quabetro.izdorov.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MedicamentShopIconWorkerTask {

    private static final String KEY_IMAGE = "ic_youwell_logo";

    /**
     * Latest name requested per view: weak keys let discarded views drop out, and the synchronized
     * wrapper lets pool threads read while ShowIcon writes.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * A no-argument Handler binds to the creating thread's looper, so this object must be built on
     * the UI thread for Displayer to touch views safely.
     */
    private Handler handler = new Handler();
    private ExecutorService service;
    /**
     * Shared by all workers: each job overwrites it, and Displayer shows whatever value was last
     * stored, which is the same logo resource every time.
     */
    private Bitmap bitmap;

    public MedicamentShopIconWorkerTask() {
        this.service = Executors.newFixedThreadPool(10);
    }

    public void ShowIcon(String name, ImageView imageView) {
        imageViews.put(imageView, name);
        queueIcon(name, imageView);
        // The view stays hidden until a Displayer decides; if the job returns early it stays
        // hidden.
        imageView.setVisibility(View.GONE);
    }

    private void queueIcon(String name, ImageView imageView) {
        ShopIcon shopIcon = new ShopIcon(name, imageView);
        service.submit(new CheckData(shopIcon));
    }

    private class ShopIcon {
        public String name;
        public ImageView imageView;

        public ShopIcon(String name, ImageView imageView) {
            this.name = name;
            this.imageView = imageView;
        }
    }

    class CheckData implements Runnable {
        ShopIcon shopIcon;

        CheckData(ShopIcon shopIcon) {
            this.shopIcon = shopIcon;
        }

        @Override
        public void run() {
            try {
                if (imageViewReused(shopIcon))
                    return;

                bitmap = initBitmap();

                boolean isShow = MedicamentLocEDao.IsContainsInStoreByName(shopIcon.name);

                // Checked again because the database lookup can take long enough for ShowIcon to
                // rebind the view to another name.
                if (imageViewReused(shopIcon))
                    return;

                Displayer disp = new Displayer(isShow, shopIcon);
                handler.post(disp);
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private Bitmap initBitmap() {
        Bitmap bitmap;

        // On a cache miss the resource is decoded and cached; a null decode is not cached, so the
        // next call tries decoding again.
        if (ImageManager.getInstance().isContainsInMemCache(KEY_IMAGE) == false) {
            bitmap = BitmapFactory.decodeResource(HPApplication.getInstance().getResources(), R.drawable.ic_youwell_logo);
            if (bitmap != null) {
                ImageManager.getInstance().addBitmapToMemoryCache(KEY_IMAGE, bitmap);
            }
        }
        else {
            bitmap = ImageManager.getInstance().getBitmapFromMemCache(KEY_IMAGE);
        }

        return bitmap;
    }

    boolean imageViewReused(ShopIcon shopIcon) {
        String tag = imageViews.get(shopIcon.imageView);
        // Null means the view has no entry, and a different name means a newer ShowIcon call took
        // it; both count as reused. Example: ShowIcon("A", v) then ShowIcon("B", v), so the job
        // for "A" reads tag "B" and stops.
        if (tag == null || !tag.equals(shopIcon.name))
            return true;
        return false;
    }

    class Displayer implements Runnable {
        ShopIcon icon;
        Boolean isShow;

        public Displayer(Boolean isShow, ShopIcon shopIcon) {
            this.isShow = isShow;
            icon = shopIcon;
        }

        @Override
        public void run() {
            // Checked once more on the UI thread, since another ShowIcon may have run between post
            // and execution.
            if (imageViewReused(icon))
                return;

            if (isShow) {
                icon.imageView.setImageBitmap(bitmap);
                icon.imageView.setVisibility(View.VISIBLE);
            }
            else {
                icon.imageView.setVisibility(View.GONE);
            }
        }
    }
}

package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ImageManager;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * Attachments of an other test, shown in a Gallery. Position 0 is the "add" slot (no image path).
 * The adapter keeps its own copy of the list: the screen marks removed attachments inactive in
 * its list, while removeItem drops them from this one. The delete button of an item passes the
 * item's innerId to deleteCallback.
 */
public class OTImageAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 150;

    private Context context;
    private ArrayList<OtherExaminationBitmap> imageBitmaps = new ArrayList<>();
    private SCallback deleteCallback;
    private OtherExaminationBitmap selectItem;

    public OTImageAdapter(Context context, ArrayList<OtherExaminationBitmap> imageBitmaps, SCallback deleteCallback) {
        this.context = context;
        this.deleteCallback = deleteCallback;
        setImageBitmaps(imageBitmaps);
    }

    /**
     * Takes the active items of the list; inactive ones have been removed by the user.
     */
    public void setImageBitmaps(ArrayList<OtherExaminationBitmap> bitmaps) {
        imageBitmaps.clear();
        if (bitmaps != null) {
            for (OtherExaminationBitmap bitmap : bitmaps) {
                if (bitmap.getImagePath() == null || bitmap.isActive()) {
                    imageBitmaps.add(bitmap);
                }
            }
        }
    }

    public void addItem(OtherExaminationBitmap bitmap) {
        imageBitmaps.add(bitmap);
    }

    public void removeItem(int innerId) {
        for (int i = 0; i < imageBitmaps.size(); i++) {
            if (imageBitmaps.get(i).getInnerId() == innerId) {
                if (imageBitmaps.get(i) == selectItem) {
                    selectItem = null;
                }
                imageBitmaps.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectItem(OtherExaminationBitmap selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return imageBitmaps.size();
    }

    @Override
    public OtherExaminationBitmap getItem(int position) {
        return imageBitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getInnerId();
    }

    /**
     * Same rule as the add/edit screen: the extension anywhere in the name marks an image; other
     * files (PDF) get a file icon.
     */
    private static boolean isImage(String path) {
        String name = path.toLowerCase();
        return name.contains(".png") || name.contains(".jpg") || name.contains(".jpeg") || name.contains(".gif") || name.contains(".bmp");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.section_ot_gallery_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.image_background);
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
        final OtherExaminationBitmap item = getItem(position);

        image.setImageBitmap(null);
        if (item.getImagePath() == null) {
            // The add slot
            image.setImageResource(R.drawable.ic_add_img_grey);
            deleteButton.setVisibility(View.GONE);
        } else {
            if (!isImage(item.getImagePath())) {
                image.setImageResource(R.drawable.pdf_file);
            } else if (new File(item.getImagePath()).exists()) {
                ImageManager.getInstance().loadBitmap(item.getImagePath(), image, THUMB_SIZE, THUMB_SIZE, false);
            } else {
                // Not downloaded yet
                image.setImageResource(R.drawable.ic_no_preview);
            }
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteCallback != null) {
                        deleteCallback.run(item.getInnerId());
                    }
                }
            });
        }
        convertView.setBackgroundResource(item == selectItem ? R.drawable.bg_selected_img : 0);
        return convertView;
    }
}

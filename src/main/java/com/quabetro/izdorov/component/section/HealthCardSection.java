/*
 * Shows one module as a card, with a title, a subtitle and an image chosen from the module uid.
 * Clicks hand the module uid to the click callback, and long clicks hand over the card itself. The
 * lab tests module gets a dedicated long title instead of the generic module name.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.utils.ModuleUtils;

public class HealthCardSection extends Section {

    private ImageView image;
    private TextView title;
    private TextView subTitle;

    /**
     * Must be non-null, because initData calls equals on it and uses it to look up strings and
     * images.
     */
    private Long moduleUid;

    public HealthCardSection(Long moduleUid, Context ctx, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(ctx);
        this.moduleUid = moduleUid;
        initSection(clickAction, longClickAction, dataUpdated);

    }


    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_health_card);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        image = (ImageView) findViewById(R.id.image);
        initData();

    }

    private void initData() {
        // The lab tests module is matched first so it gets its long title; every other module uses
        // the name ModuleUtils returns for it.
        if (moduleUid.equals(Constants.MODULE_LAB_TESTS))
            title.setText(ResourceManager.getStringValue(R.string.module_8_long));
        else
            title.setText(ResourceManager.getStringValue(ModuleUtils.getModuleStringID(moduleUid)));
        subTitle.setText(ResourceManager.getStringValue(ModuleUtils.getModuleSubName(moduleUid)));
        image.setImageResource(ModuleUtils.getModuleDefImageID(moduleUid));
    }

    @Override
    public Object getData() {
        return moduleUid;
    }

    @Override
    public void setData(Object value) { }


    @Override
    public void setClickAction(final SCallback clickAction) {
        this.clickAction = clickAction;
        if (this.clickAction != null) {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    HealthCardSection.this.clickAction.run(HealthCardSection.this.getData());
                }
            });
        }
    }


    @Override
    public void setLongClickAction(final SCallback longClickAction1) {
        this.longClickAction = longClickAction1;
        if (this.longClickAction != null) {
            setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    HealthCardSection.this.longClickAction.run(HealthCardSection.this);
                    return true;
                }
            });
        }
    }


    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}

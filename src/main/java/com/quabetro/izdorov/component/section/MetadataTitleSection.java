/*
 * Fills a heading layout once, when built. The arrow, delimiter and about button are shown or
 * hidden afterwards through setters, which need initSection to have run first. The row's data is
 * its title, so a tap and the about button both hand the title string to their callbacks.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;

/**
 * A heading row: a title with an optional subtitle under it. A click callback makes the row
 * tappable; an about callback adds an "about" button, hidden until setAboutButtonVisible(true).
 */
public class MetadataTitleSection extends Section {

    private String title;
    private String subTitle;
    private SCallback aboutCallback;

    private TextView titleView;
    private TextView subTitleView;
    private ImageView aboutButton;
    private ImageView arrow;
    private LinearLayout delimiter;

    public MetadataTitleSection(Context ctx, String title, String subTitle, SCallback clickAction) {
        this(ctx, title, subTitle, clickAction, null);
    }

    public MetadataTitleSection(Context ctx, String title, String subTitle, SCallback clickAction,
            SCallback aboutClickAction) {
        super(ctx);
        this.title = title;
        this.subTitle = subTitle;
        this.aboutCallback = aboutClickAction;
        // No long-click or data-updated action is passed, so only the row tap is wired.
        initSection(clickAction, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_param_title);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        aboutButton = (ImageView) findViewById(R.id.about);
        arrow = (ImageView) findViewById(R.id.arrow);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);

        titleView.setText(title);
        // A null or empty subtitle is set to GONE, so the row takes no extra height for it.
        if (subTitle != null && subTitle.length() > 0) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        // Both start hidden whatever callbacks were given; a caller shows them with
        // setAboutButtonVisible or setArrowVisible.
        aboutButton.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);

        if (aboutCallback != null) {
            // Without an about callback no listener is attached, and setAboutButtonVisible keeps
            // the button hidden in that case.
            aboutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutCallback.run(title);
                }
            });
        }
    }

    /**
     * Shows the about button. It stays hidden when the section has no about callback.
     */
    public void setAboutButtonVisible(boolean isVisible) {
        aboutButton.setVisibility(isVisible && aboutCallback != null ? View.VISIBLE : View.GONE);
    }

    public void setArrowVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden arrow frees its space.
        arrow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setDelimiterVisible(boolean isVisible) {
        delimiter.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getData() {
        // Section's click listener passes this value to the click action.
        return title;
    }

    @Override
    public void setData(Object value) {
    }
}

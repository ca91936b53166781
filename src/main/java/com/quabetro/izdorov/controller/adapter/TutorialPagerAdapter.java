/*
 * Supplies the pages of a tutorial pager from the list returned by TutorialUtils, one page per
 * entry. instantiateItem inflates a page, fills its title, text and image from the entry, wires
 * its play button and adds it to the ViewPager; destroyItem removes that same view, and
 * isViewFromObject matches by identity because the page view itself is returned as the key.
 * Pressing play stores a video address in HPRuntimeModel and then calls playCallback. No page
 * state is saved or restored.
 */
package com.quabetro.izdorov.controller.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.other.TutorialData;
import com.quabetro.izdorov.utils.TutorialUtils;

import java.util.List;

public class TutorialPagerAdapter extends PagerAdapter {
	private Context context;
	private List<TutorialData> dataList;
	private SCallback playCallback;

	public TutorialPagerAdapter(Context context, SCallback playCallback) {
		this.context = context;
		this.playCallback = playCallback;
		dataList = TutorialUtils.getTutorialListData();
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = container;
		ItemHolder itemHolder;
		if (view == null && view.getTag() != null) {
			itemHolder = (ItemHolder) view.getTag();
		} else {
			// The page layout is inflated here, its holder built and the play listener bound to
			// this position before the view is tagged.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.section_tutorial_item, null);
			itemHolder = initItemComponents(view);

			initListaners(position, itemHolder);
			view.setTag(itemHolder);
		}
		initItemData(position, itemHolder);
		((ViewPager) container).addView(view);
		return view;
	}

	private TutorialData getItem(int position) {
		return dataList.get(position);
	}

	private void initItemData(int position, ItemHolder itemHolder) {
		TutorialData data = getItem(position);
		// The play button is hidden when the isShowTutorialVideo resource flag is false.
		if(!HPApplication.getInstance().getResources().getBoolean(R.bool.isShowTutorialVideo)){
			itemHolder.play.setVisibility(View.GONE);
		}

		// Title and text are hidden when null or empty, so blank entries take no space.
		if (data.getTitle() != null && !data.getTitle().equals("")) {
			itemHolder.title.setVisibility(View.VISIBLE);
			itemHolder.title.setText(data.getTitle());
		} else {
			itemHolder.title.setVisibility(View.GONE);
		}

		if (data.getContentText() != null && !data.getContentText().equals("")) {
			itemHolder.contentText.setVisibility(View.VISIBLE);
			itemHolder.contentText.setText(data.getContentText());
		} else {
			itemHolder.contentText.setVisibility(View.GONE);
		}

		// The entry's image resource id is applied as the view's background.
		itemHolder.image.setBackgroundResource(data.getImage());

	}

	private ItemHolder initItemComponents(View view) {
		ItemHolder itemHolder = new ItemHolder();
		itemHolder.title = (TextView) view.findViewById(R.id.title);
		itemHolder.contentText = (TextView) view.findViewById(R.id.content_text);
		itemHolder.image = (ImageView) view.findViewById(R.id.image);

		itemHolder.play = (ImageButton) view.findViewById(R.id.play);
		return itemHolder;
	}

	private void initListaners(final int position, ItemHolder itemHolder) {
		itemHolder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is stored before the callback runs, so the callback can read it from
				// HPRuntimeModel.
				HPRuntimeModel.getInstance().setVideoUrl(getUrl(position));
				if (playCallback != null) {
					playCallback.run(null);
				}
			}

		});
	}

	private String getUrl(int position) {
		// The resource string is used as a prefix with no separator added: a value of base/ and
		// language ru give base/ru.mp4.
		String domainName = HPApplication.getInstance().getResources().getString(getItem(position).getUrl());
		String lang = HPModel.getInstance().getLocaleType().getLanguage();
		return domainName + lang + ".mp4";
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	private static class ItemHolder {
		TextView title;
		TextView contentText;
		ImageView image;
		ImageButton play;
	}

}

/*
 * Builds the list screen around the metadata item held by the runtime model. A background task
 * loads that item's cursor and symbol string, then on the main thread builds a MetadataAdapter,
 * attaches it to the indexable list, re-applies any filter text typed meanwhile and asks the
 * controller to check shop products for the first rows. Callbacks made in initListeners link the
 * list and adapter back to checkMedicaments and to the no-results views, so they must be assigned
 * before the load finishes. Scroll-idle events re-check the visible rows after a one-second pause,
 * and the destroyed flag ensures the cursor is closed whichever of onDestroy or the load finishes
 * last.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.ClearableEditText;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.MetadataAdapter;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.metadata.SyncMedicamentMetaDataJob;
import com.quabetro.izdorov.utils.list_utils.IndexableListView;
import com.quabetro.izdorov.utils.list_utils.objects.MedicamentMetadataListItem;
import com.quabetro.izdorov.utils.list_utils.objects.MetadataListItem;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a filterable list of the items from the runtime model's current MetadataListItem. For a
 * MedicamentMetadataListItem it also registers for medicament sync updates, which arrive through
 * update(), until it is destroyed.
 */
public class MetadataListActivity extends BaseMenuActivity implements SyncMedicamentMetaDataJob.UpdateMedicamentListObserver{
	
	/**
	 * Owned by this activity: closed in onDestroy, or in onPostExecute when the activity was
	 * destroyed before the load completed.
	 */
	private Cursor cursor;
	private MetadataListItem metadata;
	private MetadataAdapter adapter;
	/**
	 * Written by the scroll listener and read by the delayed idle runnable, so a scroll that
	 * resumes within the delay cancels the product check.
	 */
	private boolean isScrolling;
	/**
	 * Set in onDestroy so a background load that finishes late closes its cursor instead of
	 * building an adapter on a dead screen.
	 */
	private boolean destroyed;
	private String simbols;
    private SCallback checkProductsCallback;
    private SCallback noResultsCallback;
	
//	controls
	private LinearLayout addButtonLayout;
	private LinearLayout resultTitleLayout;
	private LinearLayout noResultsLayout;
	private IndexableListView list;
	private ClearableEditText listFilter;
	
	/**
	 * Upper bound on rows checked per call: with 5 rows all 5 are checked, with 30 rows only 8.
	 */
	private static final int COUNT_FOR_UPDATE = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // findViewById in initComponents can only resolve views once this layout is set.
        setContentView(R.layout.screen_metadata_list);
		super.onCreate(savedInstanceState);
        // When the application is flagged as terminated nothing is loaded and metadata stays null.
        if(!HPApplication.getInstance().isHasBeenTerminated()) {
    		metadata = HPRuntimeModel.getInstance().getMetadataListItem();
    		initTitle(metadata.getTitleId());
    		if(metadata instanceof MedicamentMetadataListItem) {
    			SyncMedicamentMetaDataJob.registerObserver(this);
    		}
    		initData();
        }

	}
	
	private void initData() {
		new HPAsyncTask(this){

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Runs off the main thread; on SQLException the trace is printed and cursor
					// stays null, which is then handed to the adapter.
					cursor = metadata.getCursor();
					simbols = metadata.getSimbols();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// onDestroy may have run while cursor was still unassigned, so the freshly loaded
				// cursor is closed here instead.
				if (destroyed) {
					if (cursor != null) {
						cursor.close();
					}
					super.onPostExecute(result);
					return;
				}
				adapter = new MetadataAdapter(MetadataListActivity.this, metadata, cursor, simbols);
				list.setAdapter(adapter);
                adapter.setCheckProductsCallback(checkProductsCallback);
                adapter.setNoResultsCallback(noResultsCallback);
                // Text typed before the adapter existed was not filtered by updateText, because
                // adapter was null then, so it is applied now.
                if (listFilter.getText().length() > 0) {
                    adapter.getFilter().filter(listFilter.getText().toString());
                }
                // begin checking products
                checkMedicaments(0, adapter.getCount() <= COUNT_FOR_UPDATE ?
                        adapter.getCount() :
                        COUNT_FOR_UPDATE);
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	@Override
	public void initListeners() {
        // The integer value is the start row to check; the count uses the same cap as the first
        // check, and a null value is ignored.
        checkProductsCallback = new SCallback() {
            @Override
            public void run(Object value) {
                if (value != null) {
                    checkMedicaments(((Integer)value).intValue(),
                            adapter.getCount() <= COUNT_FOR_UPDATE ? adapter.getCount() : COUNT_FOR_UPDATE);
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        };
        noResultsCallback = new SCallback() {
            @Override
            public void run(Object value) {
                if (value !=null) {
                    // The value is a Boolean: true shows both the no-results panel and the add
                    // button, false hides them.
                    noResultsLayout.setVisibility(((boolean)value == true ? View.VISIBLE : View.GONE));
                    addButtonLayout.setVisibility(((boolean)value == true ? View.VISIBLE : View.GONE));
                }
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        };

		addButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAction();
			}
		});

        list.setCheckProducts(checkProductsCallback);
		list.setFastScrollEnabled(true);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
		        	// After one second the runnable checks isScrolling again, so only a list that
		        	// has stayed idle gets its visible rows (first visible position plus child
		        	// count) checked.
		        	HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
		        		
		        		@Override
		        		public void run() {
		        			if (!isScrolling) {
		        				int first = view.getFirstVisiblePosition();
		        				int count = view.getChildCount();
		        				// Unlike the adapter callbacks, this idle check is limited to
		        				// medicament lists.
		        				if (metadata instanceof MedicamentMetadataListItem) {
		        				    checkMedicaments(first, count);
		        				}
		        			}
		        		}
		        		
		        	}, 1000);
		        	break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		        	isScrolling = true;
		        	break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		        	isScrolling = true;
		        	break;
		        default:
		        	break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isScrolling = true;
				// Reaching either end counts as not scrolling, e.g. first 0, or first 20 with 10
				// visible out of 30 total.
				if (firstVisibleItem + visibleItemCount >= totalItemCount || firstVisibleItem == 0) {
					isScrolling = false;
				}
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a name are ignored.
				String name = adapter.getItemName(position);
				if(name!=null){
					try {
						metadata.onListItemClick(MetadataListActivity.this, name);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// Both onTextChanged and beforeTextChanged call updateText, so each edit filters and logs
		// twice, first with the old text and then with the new.
		listFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateText(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				updateText(s);
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
			
			private void updateText(CharSequence s){
                HashMap<String, String> fMap =new HashMap<String, String>();
                fMap.put("search", s.toString());
                FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_search), fMap);

				// The search text is stored in the runtime model as well as applied to the
				// adapter.
				HPRuntimeModel.getInstance().setSelectText(s.toString());
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}
				// The result title is shown only while the filter is non-empty.
				resultTitleLayout.setVisibility(s.length()> 0 ? View.VISIBLE : View.GONE);
			}
			
		});
		listFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Moves the cursor to the end of the existing text when the field gains focus.
					listFilter.setSelection(listFilter.getText().length());
				}
			}
		});
	}

    /**
     * Asks the controller to check the names in the given row range, then posts
     * notifyDataSetChanged to the application handler so the refresh runs there rather than on the
     * callback's thread.
     */
    private void checkMedicaments(final int fromIndex, final int count) {
        List<String> medicamentNames = adapter.getMedicamentNamesForCheck(fromIndex, count);
        HPController.checkShopProdutsByNames(medicamentNames, new SCallback() {
            @Override
            public void run(Object o) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void runCategory(Collection<SMParameterE> values) {

            }
        });
    }

	@Override
	public void initComponents() {
		addButtonLayout = (LinearLayout) findViewById(R.id.add_button_layout);
		resultTitleLayout = (LinearLayout) findViewById(R.id.result_title_layout);
		noResultsLayout = (LinearLayout) findViewById(R.id.no_results_layout);
		list = (IndexableListView) findViewById(R.id.list);
		listFilter = (ClearableEditText) findViewById(R.id.list_filter);
		listFilter.setImg(getResources().getDrawable(R.drawable.ic_cancel));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The metadata item's links are removed before the screen finishes.
		metadata.removeLinks();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from a started screen is passed on to this screen's caller and closes this
		// one too.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void addAction() {
		super.addAction();
        FlurryAgent.logEvent(getString(R.string.flurry_self_measurements_param_add));
		// The current filter text is handed to the metadata item as the value to add.
		metadata.addAction(this, listFilter.getText().toString());
	}

	@Override
	public int getMenuId() {
		return Constants.MENU_ADD;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if(cursor!=null){
			cursor.close();
		}
		if(metadata instanceof MedicamentMetadataListItem) {
			SyncMedicamentMetaDataJob.unRegisterObserver();
		}
		super.onDestroy();
	}

	@Override
	public void update() {
		// Sync updates are posted to the application handler, and the adapter filter is re-run
		// with empty text regardless of what is in the filter field.
		HPApplication.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (adapter != null) {
					adapter.getFilter().filter("");
				}
			}
		});
		
	}
	
}

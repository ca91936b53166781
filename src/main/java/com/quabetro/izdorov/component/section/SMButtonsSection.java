/*
 * Builds a row of chart, comment and sensor buttons for one self-measurement category or user
 * parameter on the date held in HPModel. Layout setup finds the views and wires the click
 * handlers. initParams then looks up the comment record for the category and the value record for
 * the user parameter, building them in memory when none exist, and decides whether the sensor
 * button shows. initCommentImage then picks the comment icon from those records. The click
 * handlers pass params, the user parameter id or the category's params to the callbacks given to
 * the constructor, and the comment handler first publishes the chosen record through
 * HPRuntimeModel.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.app.HPSPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class SMButtonsSection extends Section {
    private LinearLayout chartButton;
	private LinearLayout sensorButton;
    private LinearLayout commentButton;
    private SCallback chartButtonAction;
    private SCallback sensorButtonAction;


	private SCallback commentButtonAction;
    private ImageView commentImage;
    private ImageView chartImage;

    private Long categoryId;
    /**
     * Passed unchanged to the chart callback on each chart tap.
     */
    private List<SMUserParameterE> params;
    private Long mParameterID;
    private Long mUserParameterID;
    private ImageView mDelimeterView;
	private SMCategoryE category;
    /**
     * Comment for the category on the current date, loaded from the database or newly built and
     * unsaved when none exists; read by initCommentImage and handed to HPRuntimeModel by the
     * comment handler.
     */
    private SMCommentE smComment = null;
    /**
     * Value for the user parameter on the current date, loaded or newly built by initParams;
     * handed to HPRuntimeModel when the comment button is tapped without a category.
     */
    private SMValueE smValue = null;


	/**
	 * Fields are assigned before initSection so they are already set if the base class builds the
	 * layout there; initParams and the listeners read category, mParameterID, mUserParameterID and
	 * params.
	 */
	public SMButtonsSection(Activity context, Long parameterID, Long userParameterID, SMCategoryE category, List<SMUserParameterE> params, SCallback chartButtonAction, SCallback commentButtonAction, SCallback sensorButtonAction) {
		super(context);
		this.chartButtonAction = chartButtonAction;
		this.commentButtonAction = commentButtonAction;
		this.sensorButtonAction = sensorButtonAction;
        this.mUserParameterID = userParameterID;
        this.mParameterID = parameterID;
		this.category = category;
        this.params = params;

		initSection(null, null, null);
	}

	/**
	 * Order matters: initParams fills smComment and smValue, which initCommentImage reads right
	 * after; run before them, the icon would always be the empty one.
	 */
	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_sm_buttons);

		chartButton = (LinearLayout) findViewById(R.id.first_layout);
        commentButton = (LinearLayout) findViewById(R.id.second_layout);
		sensorButton = (LinearLayout) findViewById(R.id.third_layout);
		mDelimeterView = (ImageView) findViewById(R.id.delimeter);

        commentImage = (ImageView)findViewById(R.id.second_image);
        chartImage = (ImageView)findViewById(R.id.first_image);

		initListeners();
		initParams();

        initCommentImage();
	}

    /**
     * A non-null smComment decides the icon even when its text is empty, so with a category set
     * the value's comment is never consulted. Because initParams builds a fresh record when none
     * is stored, a day with nothing saved shows the empty icon.
     */
    private void initCommentImage() {
        if (smComment != null) {
            if (smComment.getClientComment() != null && smComment.getClientComment().length() > 0) {
                commentImage.setImageResource(R.drawable.selector_comment_filled);
            } else {
                commentImage.setImageResource(R.drawable.selector_comment_empty);
            }
        } else if (smValue != null){
            if (smValue.getClientComment() != null && smValue.getClientComment().length() > 0) {
                commentImage.setImageResource(R.drawable.selector_comment_filled);
            } else {
                commentImage.setImageResource(R.drawable.selector_comment_empty);
            }
        } else {
            commentImage.setImageResource(R.drawable.selector_comment_empty);
        }
    }

    /**
     * The category branch sets the sensor button first from the tonometer address, the scale check
     * may then show it for parameter 17, and the date check runs last and hides it for any day but
     * today, so the date rule always wins. With no category and another parameter, the layout's
     * own visibility stands unless the date hides it.
     */
    private void initParams() {
        try {

            if(category != null) {
                // The same DateUtil.initDate call builds the date stored on a new comment below,
                // so lookup and new record use one form of the date.
                smComment = SMCommentEDao.getSMCommentByDateAndCategoryAndUser(DateUtil.initDate(HPModel.getInstance().getCurrentDate()),category.getCategoryId());

                String tonAddress = HPSPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.PREFS_KEY_TANOMETR);
                // Long.valueOf(1L).equals copes with a null category id. Example: id 1 with a
                // stored tonometer address shows the sensor button; id 1 with an empty or missing
                // address, or any other id, hides it.
                if(Long.valueOf(1L).equals(category.getCategoryId()) && tonAddress != null && tonAddress.length() > 0) {
                    sensorButton.setVisibility(View.VISIBLE);
                } else {
                    sensorButton.setVisibility(View.GONE);
                }

                // The new comment exists only in memory here; nothing in this class saves it.
                if(smComment == null) {
                    smComment = new SMCommentE();
                    smComment.setCategory(category);
                    smComment.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
                    smComment.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mParameterID != null) {
            String address = HPSPController.getPreferenceString(Context.MODE_MULTI_PROCESS, Constants.PREFS_KEY_SCALE);
            // equals(17L) boxes 17L to a Long, so values are compared; this branch only ever shows
            // views and never hides them.
            if (mParameterID.equals(17L) && address != null && address.length() > 0) {
                mDelimeterView.setVisibility(View.VISIBLE);
                sensorButton.setVisibility(View.VISIBLE);
            }
        }

        // Sensor measurements are only offered for today's date
        Date date = HPModel.getInstance().getCurrentDate();
        Date today = new Date(System.currentTimeMillis());
        // getDate, getMonth and getYear read local calendar fields, so this compares calendar
        // days: a current date of yesterday at 23:59 fails even if it is a minute before now.
        if (!((date.getDate() == today.getDate()) && (date.getMonth() == today.getMonth()) && (date.getYear() == today.getYear())))
            sensorButton.setVisibility(View.GONE);

        try {
        if (mUserParameterID != null) {
            // A SQLException from this lookup leaves smValue null; one from the first user lookup
            // below skips to the outer catch, leaving a new value with a date but no user.
            smValue = SMValueEDao.getByParamAndDateAndUser(mUserParameterID, DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
            if (smValue == null) {
                smValue = new SMValueE();
                smValue.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
                smValue.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));

                try {
                    smValue.setUser(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
        } catch (SQLException e) {
            e.printStackTrace();
        }



    }

    private void initListeners() {

        // Logs a Flurry event and passes params to the chart callback; the same listener goes on
        // the layout and on its image and title so a tap anywhere on the button acts alike.
        View.OnClickListener chartButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_self_measurements_graph));
                Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");
                if (chartButtonAction != null) {
                    chartButtonAction.run(params);
                }
            }
        };

        chartButton.setOnClickListener(chartButtonOnClickListener);
        chartButton.findViewById(R.id.first_image).setOnClickListener(chartButtonOnClickListener);
        chartButton.findViewById(R.id.first_title).setOnClickListener(chartButtonOnClickListener);

        // Exactly one selection is published, with the category checked first: with a category the
        // comment is set and the value cleared, with only a user parameter the reverse; with
        // neither, HPRuntimeModel is left as it was.
        View.OnClickListener commentButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_self_measurements_comment));
                Log.i(SMButtonsSection.this.getClass().getSimpleName(), "second layout clicked!!!");

                if(category != null){
                    HPRuntimeModel.getInstance().setSelectSMComment(smComment);
                    HPRuntimeModel.getInstance().setSelectSMValue(null);
                } else if(mUserParameterID != null){
                    HPRuntimeModel.getInstance().setSelectSMValue(smValue);
                    HPRuntimeModel.getInstance().setSelectSMComment(null);
                }

                if (commentButtonAction != null) {
                    // Substituting -1 changes the field itself, so getUserParameterID returns -1
                    // after the first comment tap on a section built without a user parameter.
                    if (mUserParameterID == null) {
                        mUserParameterID = -1l;
                    }
                    commentButtonAction.run(mUserParameterID);
                }
            }
        };
        commentButton.setOnClickListener(commentButtonOnClickListener);
        commentButton.findViewById(R.id.second_image).setOnClickListener(commentButtonOnClickListener);
        commentButton.findViewById(R.id.second_title).setOnClickListener(commentButtonOnClickListener);


        // These replace the listeners set on the image and title above with new ones that log and
        // call the chart callback the same way.
        chartButton.findViewById(R.id.first_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_self_measurements_graph));
                Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");
                if (chartButtonAction != null) {
                    chartButtonAction.run(params);
                }
            }
        });

        chartButton.findViewById(R.id.first_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_self_measurements_graph));
                Log.i(SMButtonsSection.this.getClass().getSimpleName(), "first layout clicked!!!");
                if (chartButtonAction != null) {
                    chartButtonAction.run(params);
                }
            }
        });


		sensorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FlurryAgent.logEvent(v.getContext().getString(R.string.flurry_self_measurements_auto));
				if (sensorButtonAction != null) {
					// Uses category.getId() here, while initParams tests getCategoryId(); with id
					// 1 the category's full params go to runCategory, otherwise run gets
					// mUserParameterID, which may be null or -1.
					if (category != null && category.getId() == 1) {
						sensorButtonAction.runCategory(category.getParams());
					} else {
						sensorButtonAction.run(mUserParameterID);
					}
				}
			}
		});


        // If HPController.onViewClick returns true the touch is consumed and the view's click
        // listener is not reached; the sensor button has no touch handler of this kind.
        chartButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

        commentButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });

    }

	/**
	 * The section exposes no data: getData returns null and setData ignores its argument.
	 */
	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {

	}

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getUserParameterID() {
        return mUserParameterID;
    }
}

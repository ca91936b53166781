/*
 * Shows the about screen for the medicament held in HPRuntimeModel: a title, a video button, a
 * reason panel and four text buttons, each optional view shown only when the matching field of the
 * shop info has text. onCreate sets the layout, runs the base setup, then initData fills labels
 * and visibility from the model. The reason panel is filled once its size is known, and it shows
 * an arrow and accepts clicks only when the text may not fit. Each click hands its text, title or
 * video URL to HPRuntimeModel and then starts another activity with a plain intent, so the target
 * screens read shared model state.
 */
package com.quabetro.izdorov.activity.medicament;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.YouTubePlayerActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.MedicamentAboutButtonEx;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;

public class MedicamentShopInfoActivity extends BaseMenuActivity {

    private TextView title;
    private SettingsButtonEx videoButton;
    private MedicamentAboutButtonEx descriptionButton;
    private MedicamentAboutButtonEx contentButton;
    private MedicamentAboutButtonEx additionalButton;
    private MedicamentAboutButtonEx howToUseButton;
    private TextView reason;
    private FrameLayout reasonLayout;
    private ImageView reasonArrow;
    /**
     * Read once in initData and used by the click handlers; while it is null, this code switches
     * on no optional view.
     */
    private MedicamentShopInfoTO info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.screen_medicament_shop_info);
        super.onCreate(savedInstanceState);
        initTitle(R.string.activity_title_medicament_about);
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initData() {
        // When the model has no shop info, the optional views keep their layout visibility and
        // only the title is filled.
        info = HPRuntimeModel.getInstance().getMedicamentShopInfo();
        if(info != null){
            videoButton.setData(R.drawable.ic_play_grey, R.string.med_about_video_btn);
            videoButton.setTitleTextColor(getResources().getColor(R.color.green));
            descriptionButton.setData(R.string.med_about_description);
            contentButton.setData(R.string.med_about_composition);
            additionalButton.setData(R.string.med_about_additional);
            howToUseButton.setData(R.string.med_about_how_to_use);
            // setVisible only ever shows a view; a null or empty field leaves the view as the
            // layout set it.
            setVisible(videoButton, info.getVideo());
            setVisible(reasonLayout, info.getReason());
            setVisible(descriptionButton, info.getDescription());
            setVisible(contentButton, info.getContents());
            setVisible(additionalButton, info.getAdditional());
            setVisible(howToUseButton, info.getHow_use());
        }
        // The title comes from the model's medicament name even when no shop info exists.
        title.setText(HPRuntimeModel.getInstance().getMedicamentName());
    }

    /**
     * Estimates whether the text fits: rows are the view height divided by the text size in
     * pixels, and each row holds width / 15 characters; three rows are kept for the header and the
     * blank line after it. Example: height 300 px, text size 30 px and width 600 px give 10 rows
     * of 40 characters, so 7 × 40 = 280 characters fit; 250 characters hides the arrow and blocks
     * clicks, while 300 shows the arrow and lets a click open the full text.
     */
    private String initReasonText(View view, String text){
        int height = view.getHeight();
        int width = view.getWidth();
        int countOfRaws =(int)(height / reason.getTextSize());
        int countOfSimbolsInOneRaw = (width /15);

        // The returned HTML puts the localized header in a colored font, then two line breaks,
        // then the text; the fit check below uses only the bare text's length.
        String result = "<font color=\"#dc4919\">"+getResources().getString(R.string.med_about_important_to_know)+"</font><br /><br />" + text;
        // Lines beyond rows minus three are cut off by the TextView.
        reason.setMaxLines(countOfRaws - 3);
        if((countOfRaws - 3)*countOfSimbolsInOneRaw >= text.length()){
            reasonLayout.setClickable(false);
            reasonArrow.setVisibility(View.GONE);
        }
        else {
            reasonLayout.setClickable(true);
            reasonArrow.setVisibility(View.VISIBLE);
        }
        return result;
    }

    private void setVisible(View view, String res){
        if(res != null && res.length() > 0){
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // Sizes are only real once layout has run, so the text is built here, once: setting it
        // requests another layout, which would run this again without end.
        reasonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reasonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The listener runs after layout even when the shop info or its reason is absent,
                // so both are checked before the text is built.
                if(info != null && info.getReason() != null)
                    reason.setText(Html.fromHtml(initReasonText(reasonLayout, info.getReason())));
            }
        });

        reasonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The returned boolean decides whether the touch is consumed here; when it is
                // true, the view's own click handling, and so the click listener below, does not
                // get the event.
                return HPController.onViewClick(v, event);
            }
        });

        reasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title and text travel through HPRuntimeModel rather than the intent, so they
                // must be set before startAboutTextActivity launches the screen.
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_reason);
                startAboutTextActivity(info.getReason());
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player screen gets only a plain intent, so the video URL is stored in the
                // model before it starts.
                HPRuntimeModel.getInstance().setYoutubeVideoUrl(info.getVideo());
                Intent player = new Intent(MedicamentShopInfoActivity.this, YouTubePlayerActivity.class);
                startActivity(player);
            }
        });

        descriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_description);
                startAboutTextActivity(info.getDescription());
            }
        });

        contentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_composition);
                startAboutTextActivity(info.getContents());
            }
        });

        additionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_additional);
                startAboutTextActivity(info.getAdditional());
            }
        });

        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPRuntimeModel.getInstance().setMedicamentAboutTextTitle(R.string.med_about_how_to_use);
                startAboutTextActivity(info.getHow_use());
            }
        });
    }

    /**
     * Stores the text in the model, then opens the text screen with an intent that carries no
     * extras.
     */
    private void startAboutTextActivity(String text){
        HPRuntimeModel.getInstance().setMedicamentAboutText(text);
        Intent about = new Intent(this, MedicamentAboutTextActivity.class);
        startActivity(about);
    }

    @Override
    public void initComponents() {
        // Binds every field that initData and the listeners dereference, so this must run before
        // either of them.
        title = (TextView)findViewById(R.id.title);
        videoButton = (SettingsButtonEx)findViewById(R.id.video);
        descriptionButton = (MedicamentAboutButtonEx)findViewById(R.id.description);
        contentButton = (MedicamentAboutButtonEx)findViewById(R.id.content);
        additionalButton = (MedicamentAboutButtonEx)findViewById(R.id.additional);
        howToUseButton = (MedicamentAboutButtonEx)findViewById(R.id.how_to_use);
        reason = (TextView)findViewById(R.id.reason);
        reasonLayout = (FrameLayout)findViewById(R.id.reason_layout);
        reasonArrow = (ImageView)findViewById(R.id.reason_arrow);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

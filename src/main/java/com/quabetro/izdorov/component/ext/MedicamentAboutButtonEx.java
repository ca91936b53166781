package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;

/**
 * One row of the shop info screen: a title and an arrow. The title comes from a string resource.
 */
public class MedicamentAboutButtonEx extends LinearLayout {

    private TextView mTitleView;

    public MedicamentAboutButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.section_medicament_about_button, this, true);
        mTitleView = (TextView) view.findViewById(R.id.title);
        // Pressed state only; the click itself goes to the listener set by the screen.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });
    }

    public void setData(int titleResID) {
        mTitleView.setText(getResources().getString(titleResID));
    }
}

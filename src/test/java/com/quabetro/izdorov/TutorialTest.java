package com.quabetro.izdorov;

import android.content.Intent;
import android.view.View;

import com.quabetro.izdorov.activity.other.LoginActivity;
import com.quabetro.izdorov.activity.other.PrepareActivity;
import com.quabetro.izdorov.activity.other.RegisterActivity;
import com.quabetro.izdorov.activity.other.TutorialActivity;
import com.quabetro.izdorov.app.HPApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial: its page, its login and registration buttons, and Back, which closes the app. */
public class TutorialTest extends AppTestBase {

    @Test
    public void pageButtonsAndBack() {
        start();
        TutorialActivity tutorial = next(TutorialActivity.class);

        // One page, so the arrows and the indicator are hidden; the page shows its picture and
        // play button, and hides its empty title and text.
        assertEquals(View.GONE, tutorial.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.content_text).getVisibility());
        assertNotNull(tutorial.findViewById(R.id.image).getBackground());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.right).getVisibility());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.indicator).getVisibility());

        tutorial.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        tutorial.findViewById(R.id.registration).performClick();
        assertEquals(RegisterActivity.class.getName(), nextIntent().getComponent().getClassName());

        // Back marks the app to close and restarts PrepareActivity, whose start-up callback then
        // exits the process (not run here).
        tutorial.onBackPressed();
        assertTrue(HPApplication.getInstance().getIsCloseApp());
        Intent restart = nextIntent();
        assertEquals(PrepareActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("AUTO_LOGIN_ON_RESTART", false));
        assertTrue(tutorial.isFinishing());
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

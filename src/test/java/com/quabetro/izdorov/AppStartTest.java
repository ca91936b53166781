package com.quabetro.izdorov;

import com.quabetro.izdorov.activity.other.TutorialActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

/** The app's start: PrepareActivity opens the tutorial on a fresh install. */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallOpensTutorial() {
        start();
        TutorialActivity tutorial = next(TutorialActivity.class);
        System.out.println("Screen: " + tutorial.getClass().getSimpleName() + " " + texts(tutorial));
        assertFalse(texts(tutorial).isEmpty());
    }
}

package com.velnelin.mk3starter;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the tests of a wizard activity (MainActivity, MainMk0Activity, MainMkgActivity): its pages
 * in frgContainer and its Prev/Next bar.
 */
public abstract class WizardTest<A extends Activity> extends AppTest {

    protected A main;

    protected Fragment page() {
        return main.getFragmentManager().findFragmentById(R.id.frgContainer);
    }

    /** Waits until the page is shown and no request of it is pending. */
    protected void waitForPage(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(page()) && page().isResumed() && !progressShowing());
    }

    protected boolean nextEnabled() {
        return main.findViewById(R.id.btnNext).isEnabled();
    }

    protected void clickNext() {
        main.findViewById(R.id.btnNext).performClick();
        idle();
    }
}

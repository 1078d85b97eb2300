package com.ixmenex.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixmenex.common.domain.CDS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The input views' values as the forms read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputViewsTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A set code holds while its display is shown; typed text is its own code; Enter hands the text on. */
    @Test
    public void editTextCodeAndEnter() {
        UsEditText editText = new UsEditText(mActivity);
        List<String> entered = new ArrayList<>();
        editText.setOnKeyEnterDownListener(entered::add);

        editText.setCDS("B001", "Bill 1");
        assertEquals("B001", editText.getCDS().getCode());
        editText.setText("B002");
        assertEquals("B002", editText.getCDS().getCode());
        ((EditText) editText.getChildAt(1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("B002", entered.get(0));
        editText.clear();
        assertNull(editText.getCDS());
    }

    /** The spinner reports each new choice once; a temporary code stands in until cleared. */
    @Test
    public void spinnerChoices() {
        UsSpinner spinner = new UsSpinner(mActivity);
        List<String> chosen = new ArrayList<>();
        spinner.setOnSpinnerListener(cds -> chosen.add(cds.getCode()));
        spinner.add(new CDS("1", "one"));
        spinner.add(new CDS(2, "two"));
        spinner.set(0);
        spinner.setByCode("2");
        spinner.setByCode("2");
        assertEquals(java.util.Arrays.asList("1", "2"), chosen);

        spinner.setTempCds(null);
        assertNull(spinner.getSelectedCDS());
        spinner.clearTempCds();
        assertEquals("two", spinner.getSelectedBy(CDS.Type.DISPLAY));
    }

    @Test
    public void dateRange() {
        UsDateView dateView = new UsDateView(mActivity);
        dateView.setSelectionMode(UsDateView.SELECTION_MODE_RANGE);
        dateView.setDate(UsDateView.Type.FROM, "20240228");
        dateView.setDate(UsDateView.Type.TO, "20240228");
        dateView.addCalendar(UsDateView.Type.TO, java.util.Calendar.DATE, 2);
        assertEquals("20240301", dateView.getToDateText());
        assertEquals(2, dateView.getDaysBetweenFromTo());
        dateView.setDate("not a date");
        assertEquals("20240228", dateView.getDateText());
    }
}

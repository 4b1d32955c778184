/*
 * Checks the title bar and dialogs that the page drives. updateTitle and alert build the bridge's
 * JSON parameters, alert returns the newest AlertDialog, and click presses a dialog button and
 * runs whatever it posted. The tests cover the title text, a right button that runs its func in
 * the page, a left button that finishes for App.backToIndex() but not for history.back(), hidden
 * buttons, the buttons of alertInfo and alertChooseInfo, and goLastPage and goLogin.
 */
package com.brinevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinevik.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TitleAndDialogTest extends PageTestBase {

    private void updateTitle(String leftFunc, boolean rightExists) {
        js.updateTitleInfo("{\"title\":\"转账\",\"leftButton\":{\"exist\":true,\"func\":\"" + leftFunc + "\"},"
                + "\"rightButton\":{\"exist\":" + rightExists + ",\"name\":\"帮助\",\"func\":\"showHelp()\"}}");
        idle();
    }

    private AlertDialog alert(String method, String okFunc) {
        // ok_func is left out entirely when okFunc is null, giving a dialog with no page callback.
        String param = "{\"title\":\"T\",\"msg\":\"M\",\"ok_text\":\"好\"" + (okFunc == null ? "" : ",\"ok_func\":\"" + okFunc + "\"") + "}";
        if (method.equals("alertInfo")) {
            js.alertInfo(param);
        } else {
            js.alertChooseInfo(param);
        }
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void updateTitleInfoShowsThePagesBarWhoseButtonsWork() {
        updateTitle("App.backToIndex()", true);
        assertEquals("转账", ((TextView) activity.findViewById(R.id.title_bar_for_web_title_textview)).getText().toString());
        Button right = activity.findViewById(R.id.title_bar_for_web_right_button);
        assertEquals("帮助", right.getText().toString());
        // The right button loads its func as a javascript: URL.
        right.performClick();
        assertEquals("javascript:showHelp()", lastUrl());
        View left = activity.findViewById(R.id.title_bar_for_web_left_button);
        assertEquals(View.VISIBLE, left.getVisibility());
        // App.backToIndex() as the left func closes the activity.
        left.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleButtonsThatDoNotExistOrHaveAnotherFuncDoNothing() {
        updateTitle("history.back()", false);
        // exist false makes the button INVISIBLE, so it still keeps its space in the bar.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_bar_for_web_right_button).getVisibility());
        // With func history.back(), the left button does not finish the activity.
        activity.findViewById(R.id.title_bar_for_web_left_button).performClick();
        assertFalse(activity.isFinishing());
        js.updateTitleInfo("{\"title\":\"T\",\"leftButton\":{\"exist\":false},\"rightButton\":{\"exist\":false}}");
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_bar_for_web_left_button).getVisibility());
    }

    @Test
    public void alertInfoRunsItsOkFuncInThePage() {
        AlertDialog dialog = alert("alertInfo", "done()");
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:done()", lastUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertInfoWithoutOkFuncOnlyClosesAndFingerPrintCloseFinishes() {
        AlertDialog dialog = alert("alertInfo", null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Still the initial URL, so no javascript: call was made.
        assertEquals(URL, lastUrl());
        assertFalse(activity.isFinishing());

        // fingerPrintClose as ok_func finishes the activity.
        click(alert("alertInfo", "fingerPrintClose"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertChooseInfoRunsOkFuncOnlyFromItsOkButton() {
        AlertDialog dialog = alert("alertChooseInfo", "confirm()");
        // The back key cannot dismiss this dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button carries the cancel label and runs nothing, so the page URL stays
        // unchanged.
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(URL, lastUrl());

        // The negative button is the one that runs ok_func.
        click(alert("alertChooseInfo", "confirm()"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:confirm()", lastUrl());
    }

    @Test
    public void goLastPageAndGoLoginFinish() {
        js.goLastPage();
        idle();
        assertTrue(activity.isFinishing());
        // The first activity is already finishing, so a fresh one is opened for goLogin.
        openPage();
        js.goLogin();
        idle();
        assertTrue(activity.isFinishing());
    }
}

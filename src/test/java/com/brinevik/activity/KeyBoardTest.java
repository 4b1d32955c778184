/*
 * Drives the secure keyboards through the page bridge. Each test opens a board, taps keys by label
 * and reads the javascript: URL the board's callback loaded. It covers the length limit with
 * Delete and Done, a number board that starts from text, password ciphers merged by
 * encryptKeyData, amount limits, and hiding on touch or on a title update.
 */
package com.brinevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.brinevik.mbank.util.security.AESToCoder;
import com.brinevik.mbank.util.security.CrypKeyUtil;
import com.brinevik.mbank.util.security.activity.keyboard.AllKeyToBoard;

import org.junit.Test;

public class KeyBoardTest extends PageTestBase {

    /**
     * 16 ASCII characters, so a 16-byte AES key.
     */
    private static final String RAND_KEY = "0123456789abcdef";

    @Test
    public void allKeyBoardTypesLettersAndDigitsUpToLength() {
        js.showAllKeyBoard("{\"length\":3,\"callback\":\"setText('@')\"}");
        idle();
        assertEquals(View.VISIBLE, js.getKeyBoard().getBoardView().getVisibility());
        tap("a", "7");
        assertEquals("javascript:setText('a7')", lastUrl());
        // Length 3 is reached at "z", so "b" is dropped.
        tap("z", "b");
        assertEquals("javascript:setText('a7z')", lastUrl());
        tap(AllKeyToBoard.DELETE);
        assertEquals("javascript:setText('a7')", lastUrl());
        tap(AllKeyToBoard.DONE);
        assertEquals(View.GONE, js.getKeyBoard().getBoardView().getVisibility());
    }

    @Test
    public void numberKeyBoardStartsFromTextAndHasNoLetters() {
        js.showNumberKeyBoard("{\"encry\":\"N\",\"length\":4,\"callback\":\"setNo('@')\",\"text\":\"12\"}");
        idle();
        // The board starts from "12", already counted; it has no "a" key, so only "3" is typed.
        tap("a", "3");
        assertEquals("javascript:setNo('123')", lastUrl());
    }

    @Test
    public void passwordKeyBoardGivesStarsAndACipherThatEncryptKeyDataMakesWhole() {
        js.showNumberKeyBoard("{\"encry\":\"Y\",\"length\":6,\"callback\":\"setPwd\",\"randKey\":\"" + RAND_KEY + "\"}");
        idle();
        // Delete removes the cipher for "9", leaving two ciphers and so two stars.
        tap("4", "0", "9", AllKeyToBoard.DELETE);
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:setPwd('**','"));
        String cipher = url.substring("javascript:setPwd('**','".length(), url.length() - 2);

        js.encryptKeyData("{\"callback\":\"cb\",\"text\":\"" + cipher + "\",\"key\":\"" + RAND_KEY + "\"}");
        idle();
        String whole = lastUrl().substring("javascript:cb('".length(), lastUrl().length() - 2);
        // There is no comma, so the per-digit ciphers became one cipher of the whole text.
        assertFalse(whole.contains(CrypKeyUtil.SEPARATOR));
        assertEquals("40", CrypKeyUtil.decrypt(whole, AESToCoder.toKey(RAND_KEY.getBytes())));
    }

    @Test
    public void moneyKeyBoardKeepsLeftAndRightDigitsAndOnePoint() {
        js.showMoneyKeyBoard("{\"left\":2,\"right\":1,\"callback\":\"setAmount('@')\"}");
        idle();
        // With left 2, the "3" is refused.
        tap("1", "2", "3");
        assertEquals("javascript:setAmount('12')", lastUrl());
        // With right 1 and only one point allowed, "6" and the second "." are refused.
        tap(".", "5", "6", ".");
        assertEquals("javascript:setAmount('12.5')", lastUrl());
        // Three deletes take "12.5" down to "1", then "9" gives "19".
        tap(AllKeyToBoard.DELETE, AllKeyToBoard.DELETE, AllKeyToBoard.DELETE, "9");
        assertEquals("javascript:setAmount('19')", lastUrl());
    }

    @Test
    public void boardHidesWhenThePageIsTouchedOrUpdatesItsTitle() {
        js.showAllKeyBoard("{\"length\":6,\"callback\":\"setText('@')\"}");
        idle();
        // A touch-down on the page hides the board.
        activity.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, js.getKeyBoard().getBoardView().getVisibility());

        js.showAllKeyBoard("{\"length\":6,\"callback\":\"setText('@')\"}");
        idle();
        // A title update hides it too.
        js.updateTitleInfo("{\"title\":\"T\",\"leftButton\":{\"exist\":false},\"rightButton\":{\"exist\":false}}");
        idle();
        assertEquals(View.GONE, js.getKeyBoard().getBoardView().getVisibility());
    }
}

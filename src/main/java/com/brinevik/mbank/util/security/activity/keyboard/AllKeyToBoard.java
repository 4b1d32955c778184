/*
 * Builds a secure keyboard as a grid of Buttons and attaches it to the layout that holds the
 * page's WebView. Each accepted tap changes the static inputValue buffer and the character count,
 * then reports both to the KeyBoardJsImpl. In password mode each character is AES-encrypted on its
 * own with the key from setKey, so the buffer holds only ciphers. Before typing starts, the caller
 * sets the limits (setInputMaxLength, or setLeftLength and setRightLength for amounts), the
 * starting count and, for passwords, the key.
 */
package com.brinevik.mbank.util.security.activity.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;

import com.brinevik.mbank.util.security.AESToCoder;
import com.brinevik.mbank.util.security.CrypKeyUtil;

import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全键盘：开在页面WebView所在的布局里，按键随机排列。
 * keyType 1 字母和数字，2 只有数字；keyboardType "0" 全键盘，"9" 数字，"11" 金额（多一个小数点）。
 * 密码输入逐字加密，页面只得到密文。
 */
public class AllKeyToBoard {

    public static final String DELETE = "删除";
    public static final String DONE = "完成";
    /**
     * keyboardType value that adds a point key and switches isFull to amount rules.
     */
    private static final String MONEY = "11";
    /**
     * Marks the board view so showKeyboard can find and remove an earlier board in the same
     * parent.
     */
    private static final String BOARD_TAG = "AllKeyToBoard";

    /** 已输入的内容；密码输入时是逐字的密文 */
    public static StringBuffer inputValue = new StringBuffer();

    private final boolean isPwd;
    private final KeyBoardJsImpl keyBoardJs;
    private final String keyboardType;
    private final WebView webView;
    private final GridLayout boardView;
    private Key key;
    /**
     * Characters typed; in password mode this counts ciphers, not buffer characters.
     */
    private int currentLength;
    /**
     * Limit for boards that are not amount boards; while it is 0, isFull rejects every key.
     */
    private int inputMaxLength;
    /**
     * Amount boards only: the most digits allowed before the point.
     */
    private int leftLength;
    /**
     * Amount boards only: the most digits allowed after the point.
     */
    private int rightLength;

    public AllKeyToBoard(Activity activity, boolean isPwd, int keyType, KeyBoardJsImpl keyBoardJs,
                         boolean isRandom, String keyboardType, WebView webView) {
        this.isPwd = isPwd;
        this.keyBoardJs = keyBoardJs;
        this.keyboardType = keyboardType;
        this.webView = webView;

        // Key order is 0-9, then a-z when keyType is 1, then "." on amount boards.
        List<String> keys = new ArrayList<>();
        for (char c = '0'; c <= '9'; c++) {
            keys.add(String.valueOf(c));
        }
        if (keyType == 1) {
            for (char c = 'a'; c <= 'z'; c++) {
                keys.add(String.valueOf(c));
            }
        }
        if (MONEY.equals(keyboardType)) {
            keys.add(".");
        }
        // The shuffle runs before Delete and Done are added, so those two always take the last two
        // cells.
        if (isRandom) {
            Collections.shuffle(keys, new SecureRandom());
        }
        keys.add(DELETE);
        keys.add(DONE);

        boardView = new GridLayout(activity);
        boardView.setTag(BOARD_TAG);
        // For example, 36 keys plus the two controls fill 4 rows of 10, and 10 digits plus the two
        // fill 3 rows of 4.
        boardView.setColumnCount(keyType == 1 ? 10 : 4);
        for (final String label : keys) {
            Button button = new Button(activity);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onKey(label);
                }
            });
            boardView.addView(button);
        }
    }

    /**
     * Done only hides the board. Delete and any accepted key change the buffer and the count, then
     * call updateDigitNumber; a rejected key returns with no callback.
     */
    private void onKey(String label) {
        if (DONE.equals(label)) {
            hideKeyboard();
            return;
        }
        if (DELETE.equals(label)) {
            // Nothing to delete, and this stops the count from going below zero.
            if (currentLength == 0) {
                return;
            }
            // In password mode this drops the last cipher together with its leading comma:
            // "c1,c2,c3" becomes "c1,c2". With a single cipher lastIndexOf gives -1, which is
            // clamped to 0 and empties the buffer. For plain text it drops the last character.
            int cut = isPwd ? Math.max(inputValue.lastIndexOf(CrypKeyUtil.SEPARATOR), 0) : inputValue.length() - 1;
            inputValue.setLength(cut);
            currentLength--;
        } else {
            if (isFull(label)) {
                return;
            }
            if (isPwd) {
                // A comma goes only between ciphers, matching the delete cut above and the split
                // in CrypKeyUtil.decrypt.
                inputValue.append(currentLength == 0 ? "" : CrypKeyUtil.SEPARATOR).append(CrypKeyUtil.encrypt(label.charAt(0), key));
            } else {
                inputValue.append(label);
            }
            currentLength++;
        }
        keyBoardJs.updateDigitNumber(inputValue, currentLength, isPwd);
    }

    /** 金额：整数部分最多leftLength位，小数部分最多rightLength位，一个小数点；其余：最多inputMaxLength位 */
    private boolean isFull(String label) {
        // Other boards limit the count, not the buffer length.
        if (!MONEY.equals(keyboardType)) {
            return currentLength >= inputMaxLength;
        }
        // For example, with left 2 and right 1: "12" refuses a third digit (2 >= 2), "12." accepts
        // "5" (3 - 2 - 1 = 0 < 1), and "12.5" refuses "6".
        int point = inputValue.indexOf(".");
        // Only one point is allowed.
        if (".".equals(label)) {
            return point >= 0;
        }
        return point < 0 ? inputValue.length() >= leftLength : inputValue.length() - point - 1 >= rightLength;
    }

    /**
     * Any board already in the parent with this tag, this one included, is removed first, so
     * repeated shows never stack boards.
     */
    public void showKeyboard() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(parent.findViewWithTag(BOARD_TAG));
        parent.addView(boardView);
        boardView.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the board; the buffer and the count are kept.
     */
    public void hideKeyboard() {
        boardView.setVisibility(View.GONE);
    }

    public View getBoardView() {
        return boardView;
    }

    /**
     * Starting count when the field already holds text; the limits and the Delete guard use it.
     */
    public void setCurrentLength(int currentLength) {
        this.currentLength = currentLength;
    }

    public void setInputMaxLength(int inputMaxLength) {
        this.inputMaxLength = inputMaxLength;
    }

    /**
     * Parses the page's string; a non-number throws NumberFormatException.
     */
    public void setLeftLength(String leftLength) {
        this.leftLength = Integer.parseInt(leftLength);
    }

    public void setRightLength(String rightLength) {
        this.rightLength = Integer.parseInt(rightLength);
    }

    /**
     * Key bytes come from the string in the platform charset; 16 ASCII characters give AES-128.
     */
    public void setKey(String key) {
        this.key = AESToCoder.toKey(key.getBytes());
    }
}

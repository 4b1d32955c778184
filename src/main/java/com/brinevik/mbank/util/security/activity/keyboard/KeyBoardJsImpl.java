/*
 * Receives the shared input buffer and the character count after every edit.
 */
package com.brinevik.mbank.util.security.activity.keyboard;

/**
 * 安全键盘把输入告诉页面
 */
public interface KeyBoardJsImpl {

    void updateDigitNumber(StringBuffer text, int length, boolean isPwd);
}

/*
 * Encrypts page data with the key from string resource trans_key, giving the same IV-prefixed
 * Base64 form as CrypKeyUtil.encryptAll.
 */
package com.brinevik.mbank.util.security;

import android.content.Context;

import com.brinevik.R;

public class CryptoUtil {

    /**
     * 用本应用的密钥（字符串资源trans_key）加密页面的交易数据
     */
    public static String encrypt(Context context, String data) {
        return CrypKeyUtil.encryptAll(data, AESToCoder.toKey(context.getString(R.string.trans_key).getBytes()));
    }
}

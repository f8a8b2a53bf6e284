/*
 * Shows text as a short toast on the given context through one static helper.
 */
package com.meogames.LegendsofValkyries;

import android.content.Context;
import android.widget.Toast;

/**
 * The game's toast helper.
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

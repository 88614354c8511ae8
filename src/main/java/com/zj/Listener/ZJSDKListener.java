/*
 * Hooks that pass activity teardown and activity results on to whoever implements them.
 */
package com.zj.Listener;

import android.content.Intent;

public interface ZJSDKListener {
    void onDestroy();

    void sendActivityResult(int requestCode, int resultCode, Intent data);
}

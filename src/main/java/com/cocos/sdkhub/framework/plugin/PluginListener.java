package com.cocos.sdkhub.framework.plugin;

import android.content.Intent;

/**
 * The lifecycle calls PluginManager forwards to every registered plugin.
 */
public interface PluginListener {
    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

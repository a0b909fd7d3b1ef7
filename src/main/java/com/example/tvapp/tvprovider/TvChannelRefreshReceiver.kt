/*
 * Handles a broadcast by looking up a TV channel id off the main thread and, when one is found,
 * refreshing that channel's programs; any exception in either step is swallowed.
 */
package com.example.tvapp.tvprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tvchannel.update.updateChannelPrograms
import tvchannel.update.findNetflixChannelId

/**
 * 브로드캐스트를 받으면 채널 ID를 찾아 백그라운드에서 TV 채널 갱신 작업을 실행하는 리시버.
 */
class TvChannelRefreshReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The coroutine is not tied to any lifecycle, so it keeps running after onReceive returns.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val channelId = findNetflixChannelId(context)
                // When the lookup returns null, no refresh happens.
                if (channelId != null) {
                    withContext(Dispatchers.IO) {
                        updateChannelPrograms(context, channelId)
                    }
                }
            } catch (e: Exception) {
                // 실패해도 조용히 넘어감
            }
        }
    }
}

package app.tv.web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.example.tvapp.WebViewActivity
import java.util.regex.Pattern

class WebViewChromeClient(val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
        if (newProgress < 100) {
            activity.progressBar.visibility = android.view.View.VISIBLE
        } else {
            activity.progressBar.visibility = android.view.View.GONE
        }
    }
    
        // WebView에서 오는 콘솔 로그를 가로채기 위한 핵심 코드
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning false for a null message leaves it to the default console handling.
        val message = consoleMessage?.message() ?: return false
            
        // 이미 재생이 시작되었으면 로그 처리를 중지합니다.
        if (activity.playbackActive) {
            // Once playback is active, every message is consumed here so no second URL is loaded.
            return true
        }
            
        // 콘솔 메시지에서 MP4 또는 m3u8 URL 패턴을 찾습니다.
        // b-cdn.net 도메인도 포함
        if (message.contains("bodaponi") || message.contains(".mp4") || 
            message.contains(".m3u8") || message.contains("b-cdn.net") ||
            message.contains("wiselife") || message.contains("Found player_aaaa URL")) {
                
            // The keyword check only gates the regex work; matching messages with no URL still
            // fall through to return true.
            try {
                // JavaScript에서 발견한 URL 패턴들을 모두 찾습니다.
                // 1. bodaponi 또는 b-cdn.net 패턴
                val bodaponiPattern = Pattern.compile("https?://[^\\s\"']*(?:bodaponi|b-cdn\\.net)[^\\s\"'>]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                // Patterns are tried in order and the first match wins, so bodaponi or b-cdn.net
                // links take priority over plain .mp4/.m3u8 URLs.
                val bodaponiMatcher = bodaponiPattern.matcher(message)
                
                if (bodaponiMatcher.find()) {
                    // 로그의 URL은 그대로 재생: 디코딩하면 서명된 링크의 + 와 %xx 가 바뀜
                    var videoUrl = bodaponiMatcher.group()
                    activity.runOnUiThread(UrlLoadRunnable(activity, videoUrl, 0))
                    return true
                }
                    
                // 2. .mp4 또는 .m3u8 파일 패턴 (일반적인 패턴)
                // m3u8 파일 패턴 확인 (wiselife.blog 포함)
                val mediaPattern = Pattern.compile("https?://[^\\s\"']*\\.(?:mp4|m3u8)[^\\s\"'>]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                val mediaMatcher = mediaPattern.matcher(message)
                
                if (mediaMatcher.find()) {
                    var mediaUrl = mediaMatcher.group()
                    activity.runOnUiThread(UrlLoadRunnable(activity, mediaUrl, 5))
                    return true
                }
                
                // 3. 도메인에 cdn이 들어간 모든 URL 패턴
                val cdnPattern = Pattern.compile("https?://[^\\s\"']*\\.[^\\s\"']*cdn[^\\s\"']*\\.[^\\s\"'>]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                val cdnMatcher = cdnPattern.matcher(message)
                
                if (cdnMatcher.find()) {
                    var cdnUrl = cdnMatcher.group()
                    activity.runOnUiThread(UrlLoadRunnable(activity, cdnUrl, 0))
                    return true
                }
                
                // 4. wiselife.blog 도메인의 m3u8 파일 패턴 (직접)
                val wiselifePattern = Pattern.compile("https?://[^\\s\"']*wiselife\\.blog[^\\s\"'>]*\\.m3u8", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                val wiselifeMatcher = wiselifePattern.matcher(message)
                
                if (wiselifeMatcher.find()) {
                    var m3u8Url = wiselifeMatcher.group()
                    activity.runOnUiThread(UrlLoadRunnable(activity, m3u8Url, 1))
                    return true
                }
                    
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
            
        // Every message is reported as handled, so none reach the default console output.
        return true
    }
}

/*
 * Drives a player page in the activity's WebView through its load callbacks and a request hook.
 * Until playback starts, onPageStarted covers the page with the loading overlay. onPageFinished
 * and shouldOverrideUrlLoading set activity.playbackActive, show the WebView and start position
 * saves for a CDN mp4 or an HLS host, and otherwise inject detection and autoplay scripts.
 * shouldInterceptRequest refetches matching GET HTML pages and adds a message listener, which
 * receives the Space keydown that the autoplay script posts into iframes. Once playbackActive is
 * true, the overlay and the detection branch are skipped on later loads.
 */
package app.tv.web

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.tvapp.WebViewActivity
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

/**
 * 플레이어 로딩용 WebViewClient
 * CDN 직링크(mp4)와 HLS 페이지는 바로 재생 상태로 전환하고,
 * 그 밖의 HTML 페이지에는 플레이어 감지·자동 재생·D-pad 키 전달 스크립트를 주입
 */
class PlayerWebViewClient(private val activity: WebViewActivity) : WebViewClient() {
    // Read here, on the UI thread: shouldInterceptRequest runs on a background thread, where the
    // WebView's settings may not be touched.
    private val userAgent = activity.webView.settings.userAgentString

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // This runs only before playback starts, so a later navigation such as an HLS redirect
        // leaves the video visible instead of covering it again.
        if (!activity.playbackActive && view != null) {
            view.post {
                // 재생 전 페이지 로딩 중에는 로딩 오버레이 표시
                activity.loadingOverlay.visibility = View.VISIBLE
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The last branch runs only while playback is not active. Its first script's JSON result is
     * ignored, and the callback just calls activity.handleChallengePage(view) after the script has
     * run. The second script waits 1500 ms and hides any element larger than 50 by 50 px whose
     * class or id contains play, except video and iframe elements. It then calls play() on paused
     * videos and posts an artplayer_keydown Space message into each iframe, where the listener
     * added by shouldInterceptRequest turns it into keydown events.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Branches are tried in order, and only the first match runs. With directVideo set but
        // currentUrl empty, the page is judged by its URL. A CDN .mp4 URL containing an escaped
        // character such as %20 skips the second branch and reaches the later checks.
        if (activity.directVideo && activity.currentUrl.isNotEmpty()) {
            // 직접 매핑된 영상: 전체화면 스크립트만 주입
            WebViewActivity.injectFullscreenScript(view)
        } else if (url != null && url.contains("b-cdn.net") && url.contains(".mp4") && !url.contains("%")) {
            // 직접 CDN 리다이렉트
            activity.playbackActive = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            WebViewActivity.injectFullscreenScript(view)
            activity.schedulePositionSaves()
        } else if (url != null && (url.contains("wiselife.blog") || url.contains("ckp.wiselife"))) {
            // HLS: hls.js를 불러와 video 요소에 연결
            view?.evaluateJavascript("""(function() {
    if (window._hlsInit) return 'already initialized';
    window._hlsInit = true;
    
    function initHls(video) {
        if (!video || video._hlsAttached) return;
        var src = video.src || video.currentSrc || video.getAttribute('src') || '';
        if (src.indexOf('.m3u8') === -1 && src.indexOf('wiselife') === -1) {
            src = video.querySelector('source') ? video.querySelector('source').src : '';
        }
        if (src && window.Hls && Hls.isSupported()) {
            video._hlsAttached = true;
            var hls = new Hls({enableWorker: true, lowLatencyMode: false});
            hls.loadSource(src);
            hls.attachMedia(video);
            hls.on(Hls.Events.MANIFEST_PARSED, function() {
                video.play().catch(function(e) { console.log('autoplay blocked: ' + e); });
                console.log('HLS started: ' + src);
            });
            hls.on(Hls.Events.ERROR, function(event, data) {
                console.log('HLS error: ' + data.type + ' - ' + data.details);
            });
        }
    }
    
    function loadHlsAndPlay() {
        var script = document.createElement('script');
        script.src = 'https://cdn.jsdelivr.net/npm/hls.js@latest';
        script.onload = function() {
            console.log('hls.js loaded');
            document.querySelectorAll('video').forEach(initHls);
            var observer = new MutationObserver(function(mutations) {
                mutations.forEach(function(m) {
                    m.addedNodes.forEach(function(n) {
                        if (n.tagName === 'VIDEO') initHls(n);
                        if (n.querySelectorAll) n.querySelectorAll('video').forEach(initHls);
                    });
                });
            });
            observer.observe(document.body, {childList: true, subtree: true});
            setInterval(function() {
                document.querySelectorAll('video:not([_hlsAttached])').forEach(initHls);
            }, 2000);
        };
        script.onerror = function() { console.log('hls.js load failed'); };
        document.head.appendChild(script);
    }
    
    if (document.readyState === 'complete') loadHlsAndPlay();
    else window.addEventListener('load', loadHlsAndPlay);
    return 'initializing';
})();""") { _ -> }
            // The script above returns at once if window._hlsInit is already set. Otherwise it
            // waits for the load event, fetches hls.js and attaches it to current videos and to
            // videos added later, found through a MutationObserver and a two-second interval.
            // Playback is marked active as soon as the script is queued, and its result is
            // discarded.
            activity.playbackActive = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            activity.schedulePositionSaves()
        } else if (!activity.playbackActive) {
            // HTML 페이지 로드됨 - 플레이어 감지
            view?.evaluateJavascript(
                """
                    (function() {
                        var playerText = document.documentElement.innerHTML;
                        var hasPlayer = playerText.indexOf('player_aaaa') !== -1;
                        var hasVideo = playerText.indexOf('.mp4') !== -1 || playerText.indexOf('.m3u8') !== -1 || playerText.indexOf('wiselife') !== -1;
                        
                        var iframeSrc = '';
                        var iframes = document.querySelectorAll('iframe');
                        for (var i = 0; i < iframes.length; i++) {
                            var src = iframes[i].src || iframes[i].getAttribute('src') || '';
                            if (src.indexOf('dp/') !== -1 || src.indexOf('chak/') !== -1 || src.indexOf('wiselife') !== -1) {
                                iframeSrc = src;
                                break;
                            }
                        }
                        
                        return JSON.stringify({hasPlayer: hasPlayer, hasVideo: hasVideo, length: playerText.length, iframeSrc: iframeSrc});
                    })();
                    """
            ) { _ ->
                activity.handleChallengePage(view)
            }
            // 자동 재생: 재생 오버레이 숨김, 멈춘 video 재생, iframe에 스페이스 키 전달
            view?.evaluateJavascript("""(function(){
                        setTimeout(function(){
                            var playOverlays = document.querySelectorAll('[class*="play"], [class*="Play"], [class*="PLAY"], [id*="play"], [id*="Play"]');
                            playOverlays.forEach(function(el){
                                if(el.tagName !== 'VIDEO' && el.tagName !== 'IFRAME'){
                                    var rect = el.getBoundingClientRect();
                                    if(rect.width > 50 && rect.height > 50){
                                        el.style.pointerEvents = 'none';
                                        el.style.opacity = '0';
                                        el.style.display = 'none';
                                    }
                                }
                            });
                            
                            var videos = document.querySelectorAll('video');
                            videos.forEach(function(v){
                                if(v.paused){
                                    v.play().catch(function(e){ console.log('autoplay retry:', e); });
                                }
                            });
                            
                            var iframes = document.querySelectorAll('iframe');
                            iframes.forEach(function(f){
                                try{
                                    f.contentWindow.postMessage('artplayer_keydown:'+JSON.stringify({key:' ',code:'Space',keyCode:32,bubbles:true,cancelable:true}),'*');
                                }catch(e){}
                            });
                        }, 1500);
                    })();""", null)
        }
    }

    /**
     * This always returns false, so the WebView loads every URL itself. For the HLS hosts it first
     * switches to playback state, so onPageStarted does not bring the overlay back when that page
     * starts loading.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: ""
        if (url.contains("wiselife.blog") || url.contains("ckp.wiselife")) {
            // HLS 주소: 재생 상태로 전환하고 로딩은 WebView에 맡김
            activity.playbackActive = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            activity.schedulePositionSaves()
        }
        return false  // 다른 URL은 기본 처리
    }

    /**
     * Both error callbacks only delegate to the base class, so after a failed load the loading
     * overlay stays as it was.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        val url = request?.url?.toString() ?: ""
        val method = request?.method?.uppercase() ?: ""

        // Only GET requests whose URL contains .html, player, embed, iframe or tvchak are fetched
        // here. Everything else, and any failure below, returns the result of super, which lets
        // the WebView load the request itself.
        if (method == "GET" &&
            (url.contains(".html") || url.contains("player") || url.contains("embed")
                    || url.contains("iframe") || url.contains("tvchak"))) {
            try {
                // The page is fetched with 8 s connect and read timeouts and follows redirects. It
                // sends the WebView's user agent and activity.refererUrl as Referer.
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "GET"
                    connectTimeout = 8000
                    readTimeout = 8000
                    instanceFollowRedirects = true
                    setRequestProperty("User-Agent", userAgent)
                    setRequestProperty("Referer", activity.refererUrl)
                    setRequestProperty("Accept", "text/html,application/xhtml+xml")
                }

                // A missing Content-Type is treated as HTML. For example, text/html;
                // charset=EUC-KR gives EUC-KR below, and plain text/html gives UTF-8.
                val contentType = conn.contentType ?: "text/html"
                // The charset comes from the Content-Type; Content-Encoding names a compression.
                val encoding = Regex("charset=([\\w.:-]+)", RegexOption.IGNORE_CASE).find(contentType)?.groupValues?.get(1) ?: "UTF-8"

                if (contentType.startsWith("text/html", ignoreCase = true)) {
                    // For a 4xx or 5xx status getInputStream throws, and an unknown charset name
                    // makes Charset.forName throw. Both end in the catch and fall back to the
                    // default load.
                    val inputStream = conn.inputStream
                    // The body is decoded in the charset the header names, UTF-8 when it names none.
                    val html = inputStream.bufferedReader(Charset.forName(encoding)).use { it.readText() }
                    conn.disconnect()

                    // The listener accepts only string messages that start with
                    // artplayer_keydown:, and parses the JSON after that prefix. It dispatches the
                    // resulting keydown on the document, the window and the first video.
                    val dpadScript = "<script>\n" +
                            "(function(){\n" +
                            "    if(window._dpadInjected) return;\n" +
                            "    window._dpadInjected = true;\n" +
                            "    window.addEventListener('message', function(e){\n" +
                            "        if(typeof e.data === 'string' && e.data.startsWith('artplayer_keydown:')){\n" +
                            "            try{\n" +
                            "                var data = JSON.parse(e.data.substring(18));\n" +
                            "                var evt = new KeyboardEvent('keydown',{key:data.key,code:data.code,keyCode:data.keyCode,bubbles:true,cancelable:true});\n" +
                            "                document.dispatchEvent(evt);\n" +
                            "                window.dispatchEvent(evt);\n" +
                            "                var video = document.querySelector('video');\n" +
                            "                if(video) video.dispatchEvent(evt);\n" +
                            "            }catch(ex){}\n" +
                            "        }\n" +
                            "    });\n" +
                            "})();\n" +
                            "</script>\n"

                    // replace with ignoreCase changes every </head> in any letter case, so text
                    // containing it in several places gets several copies of the script. The
                    // _dpadInjected guard keeps these to one listener. Without any </head>, the
                    // script goes before the whole document.
                    val modifiedHtml = if (html.contains("</head>", ignoreCase = true)) {
                        html.replace("</head>", dpadScript + "</head>", ignoreCase = true)
                    } else {
                        dpadScript + html
                    }

                    // The body is re-encoded in the charset it was decoded with. The WebView
                    // receives status 200, the Content-Type and the Access-Control-Allow-Origin
                    // header, and no other headers from the fetch.
                    return WebResourceResponse(
                        contentType, encoding,
                        200, "OK", mapOf("Access-Control-Allow-Origin" to "*"),
                        ByteArrayInputStream(modifiedHtml.toByteArray(Charset.forName(encoding)))
                    )
                }
                // A response that is not HTML is dropped here, and the WebView requests the same
                // URL again through the default path.
                conn.disconnect()

            } catch (e: Exception) {
                // 주입 실패 시 기본 처리로 넘어감
            }
        }

        return super.shouldInterceptRequest(view, request)
    }
}

/*
 * On key-down of DPAD_CENTER or ENTER, sends a synthetic tap to the centre of the activity's
 * WebView. It then runs a script that toggles play or pause on the first playable video it finds,
 * and consumes the event. Other keys and key-up are passed on. The script result goes to a
 * VideoCheckCallback whose lambda ignores it.
 */
package app.tv.web

import android.view.KeyEvent
import android.view.View
import com.example.tvapp.WebViewActivity

class VideoToggleKeyListener(
    private val activity: WebViewActivity,
) : View.OnKeyListener {
    override fun onKey(
        view: View?,
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        val handled =
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                // onKey runs on the UI thread, where runOnUiThread executes at once, so the tap is
                // dispatched before the script is evaluated.
                activity.runOnUiThread(
                    WebViewActionRunnable(
                        activity,
                        action = 0,
                    ),
                )
                activity.webView.evaluateJavascript(
                    JS_TOGGLE_VIDEO,
                    VideoCheckCallback { },
                )
                true
            } else {
                false
            }
        return handled
    }

    companion object {
        /**
         * Search order: a main-document video, then videos inside iframes, then the third
         * selector, then clicking the focused element. Only a duration above zero counts, which
         * skips videos whose metadata has not loaded. Iframes whose document cannot be read are
         * skipped. "no-video" is returned only when none of these applies.
         */
        private val JS_TOGGLE_VIDEO =
            """(function() {
                var video = document.querySelector('video');
                if (video && video.duration > 0) {
                    if (video.paused) {
                        video.play();
                        return 'main-played';
                    } else {
                        video.pause();
                        return 'main-paused';
                    }
                }

                var iframes = document.querySelectorAll('iframe');
                for (var i = 0; i < iframes.length; i++) {
                    try {
                        var iframeDoc = iframes[i].contentDocument;
                        if (iframeDoc) {
                            var iframeVideo = iframeDoc.querySelector('video');
                            if (iframeVideo && iframeVideo.duration > 0) {
                                if (iframeVideo.paused) {
                                    iframeVideo.play();
                                    return 'iframe-played';
                                } else {
                                    iframeVideo.pause();
                                    return 'iframe-paused';
                                }
                            }
                        }
                    } catch(e) { }
                }

                var artVideo = document.querySelector('.art-video, .artplayer video, [class*="artplayer"] video');
                if (artVideo && artVideo.duration > 0) {
                    if (artVideo.paused) {
                        artVideo.play();
                        return 'artplayer-played';
                    } else {
                        artVideo.pause();
                        return 'artplayer-paused';
                    }
                }

                var focused = document.activeElement;
                if (focused && focused !== document.body && focused.click) {
                    focused.click();
                    return 'clicked';
                }

                return 'no-video';
            })();"""
    }
}

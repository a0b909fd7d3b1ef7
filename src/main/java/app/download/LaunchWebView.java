/*
 * Opens WebViewActivity for a URL from a coroutine body, which create copies into each new
 * instance along with the captured request and which runs once, without suspending, when invoked.
 * The referer extra is always the scraper's current base URL. Episode id and saved position are
 * added only when non-empty and positive. Its extra keys use different names from those the player
 * launch uses, so the receiving activity must read these exact keys.
 */
package app.download;

import android.content.Intent;

import app.data.Scraper;

import com.example.tvapp.WebViewActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.example.tvapp.util.VideoRouter$launchWebViewWithReferer$2", f = "VideoRouter.kt", l = {}, m = "invokeSuspend")
public final class LaunchWebView extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackLauncher.PlaybackRequest request;
    public final String url;

    public LaunchWebView(PlaybackLauncher.PlaybackRequest request, String url, Continuation<? super LaunchWebView> completion) {
        super(2, (Continuation) completion);
        this.request = request;
        this.url = url;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new LaunchWebView(this.request, this.url, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Only the continuation is used; the scope is not kept.
        LaunchWebView coroutine = (LaunchWebView) (Object) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure result before the intent is built.
        ResultKt.throwOnFailure(result);
        PlaybackLauncher.PlaybackRequest request = this.request;
        Intent intent = new Intent(request.context, WebViewActivity.class);
        intent.putExtra("url", this.url);
        // Read at launch time, so it reflects whatever base URL the scraper holds at that moment.
        intent.putExtra("refererUrl", Scraper.currentBaseUrl);
        // episodeId must be non-null; an empty one adds no extra.
        if (request.episodeId.length() > 0) {
            intent.putExtra("episodeId", request.episodeId);
        }
        long savedPosition = request.savedPosition;
        // Non-positive positions are omitted.
        if (savedPosition > 0) {
            intent.putExtra("savedPosition", savedPosition);
        }
        // Same flags as the player launch: activities above an existing WebViewActivity are
        // cleared, and no transition animation runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        request.context.startActivity(intent);
        return Unit.INSTANCE;
    }
}

/*
 * Builds and fires an Intent that opens PlaybackActivity for a resolved video. It runs as a
 * coroutine body: create copies the captured request, video URL and subtitle URL into a fresh
 * instance, and invoke runs that instance once with Unit, never suspending. Extras are added only
 * when they carry data. When the request has no referer, one is derived from the video and page
 * URLs, falling back to the scraper's current base URL.
 */
package app.download;

import android.content.Intent;
import android.net.Uri;

import app.data.Scraper;
import app.util.UrlBuilder;

import kotlin.text.StringsKt;

import com.example.tvapp.ui.PlaybackActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.example.tvapp.util.VideoRouter$launchExoPlayer$2", f = "VideoRouter.kt", l = {}, m = "invokeSuspend")
public final class LaunchExoPlayer extends SuspendLambda implements Function2<Object, Object, Object> {
    // Supplies the context, episode id, saved position, and the page and referer URLs that
    // invokeSuspend reads.
    public final PlaybackLauncher.PlaybackRequest request;
    public final String videoUrl;
    public final String subtitleUrl;

    public LaunchExoPlayer(PlaybackLauncher.PlaybackRequest request, String videoUrl, String subtitleUrl, Continuation<? super LaunchExoPlayer> completion) {
        super(2, (Continuation) completion);
        this.request = request;
        this.videoUrl = videoUrl;
        this.subtitleUrl = subtitleUrl;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new LaunchExoPlayer(this.request, this.videoUrl, this.subtitleUrl, (Continuation) completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The scope argument is cast but not kept; only the continuation is passed on.
        LaunchExoPlayer coroutine = (LaunchExoPlayer) (Object) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        PlaybackLauncher.PlaybackRequest request = this.request;
        Intent intent = new Intent(request.context, PlaybackActivity.class);
        String videoUrl = this.videoUrl;
        intent.putExtra("VideoUrl", videoUrl);
        String subtitleUrl = this.subtitleUrl;
        // A null or empty subtitle URL adds no extra.
        if (subtitleUrl != null && subtitleUrl.length() != 0) {
            intent.putExtra("SubtitleUrl", subtitleUrl);
        }
        String episodeId = request.episodeId;
        // episodeId is used without a null check, so it must be non-null; an empty one is skipped.
        if (episodeId.length() > 0) {
            intent.putExtra("EpisodeId", episodeId);
        }
        long savedPosition = request.savedPosition;
        // Zero or negative positions add no extra.
        if (savedPosition > 0) {
            intent.putExtra("InitialPosition", savedPosition);
        }
        String originalUrl = request.originalUrl;
        if (originalUrl == null) {
            originalUrl = request.url;
        }
        // The extra is stored here, so later reassignments of originalUrl only shape the referer.
        intent.putExtra("OriginalUrl", originalUrl);
        String refererUrl = request.refererUrl;
        if (refererUrl == null) {
            String baseUrl = Scraper.currentBaseUrl;
            // Case-insensitive checks on the video URL pick the referer: the first listed host
            // gets a fixed site root, and the second keeps the page URL unless it is empty.
            if (StringsKt.contains(videoUrl, "wiselife.blog", true)) {
                originalUrl = "https://wiselife.blog/";
            } else if (StringsKt.contains(videoUrl, "bodaponi", true)) {
                if (originalUrl.length() <= 0) {
                    originalUrl = null;
                }
                if (originalUrl == null) {
                    originalUrl = UrlBuilder.withPath(baseUrl, "/");
                }
            } else {
                try {
                    Uri uri = Uri.parse(originalUrl);
                    // An empty or scheme-less URL parses without a host: it takes the fallback too.
                    if (uri.getHost() == null) throw new IllegalArgumentException(originalUrl);
                    originalUrl = uri.getScheme() + "://" + uri.getHost() + "/";
                } catch (Exception e) {
                    // Any parse failure or missing host falls back to the scraper base URL with
                    // path /.
                    originalUrl = UrlBuilder.withPath(baseUrl, "/");
                }
            }
            refererUrl = originalUrl;
        }
        intent.putExtra("RefererUrl", refererUrl);
        // CLEAR_TOP closes any activities above an existing PlaybackActivity in the task, and
        // NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        request.context.startActivity(intent);
        return Unit.INSTANCE;
    }
}

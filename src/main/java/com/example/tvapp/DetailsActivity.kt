/*
 * Shows the detail screen for one Movie, taken from an intent extra or from a deep link resolved
 * through the repository's cached copy. setupUI binds what the intent carries, sizes the header
 * and picks a single-play or episode-row layout. It then fetches the full record through
 * getOrFetchMovie, and bindMovie and showEpisodes fill in rating, genres, cast, overview and
 * episodes. Playback goes through playEpisode or playCurrentVideo, which read a saved position
 * under a key built from programId and hand a PlaybackRequest to PlaybackLauncher. dataLoaded and
 * pendingAutoPlay let a play press made during loading run once the fetch ends.
 */
package com.example.tvapp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.load
import coil.request.ImageRequest
import com.example.tvapp.data.local.CategoryMapper
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import intents.getMovieExtra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.download.PlaybackLauncher
import app.download.PlaybackLauncher.PlaybackRequest
import app.data.TmdbCast
import app.tv.web.EpisodeAdapter

/**
 * setupUI must run before bindMovie, showEpisodes or bindEpisodeDetail, because only setupUI
 * assigns the lateinit views that those methods read.
 */
class DetailsActivity : FragmentActivity() {

    companion object {
        /**
         * Serves both as a zero fallback (start position, episode index) and, as DEFAULT_INDEX +
         * 1, as the episode count of 1 that selects the single-play layout.
         */
        private const val DEFAULT_INDEX = 0 // 기본 인덱스 상수

        /**
         * onCreate reads this extra back through getMovieExtra, so a movie passed here skips the
         * deep-link lookup.
         */
        fun intent(context: Context, movie: Movie): Intent =
            Intent(context, DetailsActivity::class.java).putExtra("movie", movie)
    }

    /**
     * Stays null until the intent extra or the deep-link lookup supplies it, and is then replaced
     * by the fetched copy in setupUI and, when fields differ, in onResume.
     */
    var movie: Movie? = null
    /**
     * Becomes true only when the fetch launched in setupUI ends, whether it succeeds or fails;
     * until then a play click only shows the spinner.
     */
    var dataLoaded = false
    /**
     * Set only by a play click made while dataLoaded is false, and cleared by the fetch coroutine
     * just before it starts that delayed playback.
     */
    var pendingAutoPlay = false // 데이터 로딩 후 자동 재생 대기 플래그

    /**
     * Assigned in setupUI; reading any of these lateinit views before setupUI runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingSpinner: ProgressBar
    lateinit var episodeHeader: TextView
    
    // TMDB 상세 정보 UI 요소들
    private lateinit var ratingView: TextView
    private lateinit var genresView: TextView
    private lateinit var castSection: View
    private lateinit var castContainer: LinearLayout
    private lateinit var episodeDetailSection: View
    private lateinit var episodeDetailTitle: TextView
    private lateinit var episodeDetailOverview: TextView
    private lateinit var subtitleSection: View
    private lateinit var subtitleInfo: TextView

    lateinit var playButton: Button
    /**
     * Serves as the prefix of every watch-history key built in buildEpisodeKey and
     * playCurrentVideo, so it must be set before either runs.
     */
    var programId: String = "" // 🔥 프로그램 ID 저장용 변수

    /**
     * There are three entry paths: a Movie extra, a deep link resolved from the cache, or neither,
     * in which case the activity closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // 인텐트로 전달된 영화 데이터가 있는지 확인
        movie = intent.getMovieExtra()
        
        // The return keeps the deep-link branch and the trailing finish() from running once the
        // extra has been bound.
        if (movie != null) {
            setupUI(movie!!)
            return
        }

        // Deep Link로 진입한 경우
        val uri = intent.data
        // Only a URI with this scheme and host is handled, and its last path segment is the
        // program ID; a URI ending in the segment abc gives id "abc".
        if (uri != null
            && uri.scheme == "nooflix"
            && uri.host == "detail"
        ) {
            val id = uri.lastPathSegment ?: ""
            if (id.isNotEmpty()) {
                programId = id // 🔥 Deep Link 방식일 때도 ID 저장
                // Only a movie already cached by the repository is shown. When it is missing the
                // user sees a toast and the screen closes, and any exception closes the screen
                // without a message.
                lifecycleScope.launch {
                    try {
                        val app = application as TvApplication
                        val repository = app.movieRepository

                        // Room DB에서 영화 정보 확인
                        val cachedMovie = repository.getMovieByProgramId(id)

                        if (cachedMovie != null) {
                            movie = cachedMovie
                            setupUI(cachedMovie)
                        } else {
                            Toast.makeText(this@DetailsActivity, "영상 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    } catch (e: Exception) {
                        finish()
                    }
                }
                // Returning keeps the activity open while the lookup runs; without it the finish()
                // below would close the screen at once.
                return
            }
        }

        // 데이터가 없으면 종료
        finish()
    }

    /**
     * This runs on the first start too, alongside the fetch launched by setupUI, so
     * getOrFetchMovie can be called twice for the same movie. It does nothing while a deep-link
     * lookup has not yet set movie.
     */
    override fun onResume() {
        super.onResume()

        // 현재 표시된 영화 정보로 최신 데이터 확인
        movie?.let { currentMovie ->
            lifecycleScope.launch {
                try {
                    val app = application as TvApplication
                    val repository = app.movieRepository

                    // 현재 영화 정보로 최신 데이터 가져오기
                    val updatedMovie = withContext(Dispatchers.IO) {
                        // Only poster, backdrop, cast and overview are compared, so a change
                        // limited to episodes, rating or genres does not trigger a rebind.
                        repository.getOrFetchMovie(currentMovie)
                    }

                    // 데이터가 변경된 경우에만 UI 업데이트
                    if (updatedMovie.tmdbPosterPath != movie?.tmdbPosterPath ||
                        updatedMovie.tmdbBackdropPath != movie?.tmdbBackdropPath ||
                        updatedMovie.tmdbCast != movie?.tmdbCast ||
                        updatedMovie.tmdbOverview != movie?.tmdbOverview) {

                        movie = updatedMovie
                        // Only bindMovie runs here, so the episode row built by showEpisodes is
                        // not rebuilt on resume.
                        bindMovie(movie!!)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    // 에피소드 리스트 및 썸네일 노출 로직
    private fun showEpisodes(episodes: List<Episode>) {

        // This is called from the setupUI fetch only when the fetched movie has episodes, and it
        // re-evaluates the layout with the fetched list instead of the intent's.
        val recyclerView = findViewById<RecyclerView>(R.id.episode_recycler_view)
        val episodeContainer = findViewById<View>(R.id.episode_section)

        // 영화이거나 길이 등으로 구분
        val isMovie = movie?.category?.let { CategoryMapper.isMovie(it, episodes.size) } ?: false
        // 애니메이션이면서 에피소드가 1개인 경우
        val isSingleEpisodeAnimation = CategoryMapper.isAnimation(movie?.category) && episodes.size == DEFAULT_INDEX +1
        // Any list of exactly one episode takes the single-play path whatever the category, so the
        // row is built only for zero or two or more episodes.
        val playButtonNeed = episodes.size == (DEFAULT_INDEX + 1)

        if (isMovie || isSingleEpisodeAnimation || playButtonNeed) {

            // The single-play path only shows and focuses the play button and leaves the episode
            // section as setupUI set it.
            playButton.visibility = View.VISIBLE
            playButton.requestFocus()

        } else {
            // TV/모바일 모두 상단 정보 유지
            episodeContainer.visibility = View.VISIBLE
            episodeHeader.visibility = View.VISIBLE

            // Gives the series layout the same translucent backdrop behind the description that
            // setupUI applies for single play.
            findViewById<TextView>(R.id.detail_description).apply {
                setBackgroundColor(Color.parseColor("#B3000000"))
                setPadding(20, 16, 20, 16)
            }

            // RecyclerView 설정
            recyclerView.clipChildren = false
            recyclerView.clipToPadding = false
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            // A click on an episode plays it, and the second callback shows that episode's title,
            // overview and subtitle state in the detail panel.
            val adapter = EpisodeAdapter(
                episodes,
                { episode -> playEpisode(episode) },
                { episode -> bindEpisodeDetail(episode) }
            )
            recyclerView.adapter = adapter

            // 첫번째 회차 정보로 상세 정보 업데이트
            if (episodes.isNotEmpty()) {
                episodeHeader.text = "회차 (${episodes.size}개)"
                // Fills the detail panel from the first episode before any item has focus.
                bindEpisodeDetail(episodes[0])
            }

            // 포커스 리스너 연결
            adapter.onFocusChanged = { position -> bindEpisodeDetail(episodes[position]) }

            // 첫 번째 회차로 포커스 이동
            lifecycleScope.launch {
                // Puts D-pad focus on the row starting at its first item, since the play button is
                // not made visible on this path.
                if (episodes.isNotEmpty()) {
                    recyclerView.scrollToPosition(0)
                    recyclerView.requestFocus()
                }
            }
        }
    }

    /**
     * This binds the intent's fields at once, assigns the lateinit views, sizes the header and
     * wires the play button, then launches the fetch that finishes the screen.
     */
    fun setupUI(f: Movie) {
        findViewById<TextView>(R.id.detail_title).apply { text = f.title }

        // 백그라운드 이미지를 가장 큰 것으로 사용 (tmdbBackdropPath 우선)
        val bgUrl = if (!f.tmdbBackdropPath.isNullOrEmpty()) {
            // TMDB backdrop이 있으면 사용 (가장 큰 이미지)
            if (!f.tmdbBackdropPath.isNullOrEmpty()) {
                "https://image.tmdb.org/t/p/w1280${f.tmdbBackdropPath}" // 1280px 이미지 (Full HD에 적합)
            } else null
        } else if (!f.tmdbPosterPath.isNullOrEmpty()) {
            // TMDB poster만 있으면 사용
            if (!f.tmdbPosterPath.isNullOrEmpty()) {
                "https://image.tmdb.org/t/p/w500${f.tmdbPosterPath}" // 500px 이미지
            } else null
        } else {
            // 둘 다 없으면 기본 이미지 사용
            f.backgroundImageUrl.takeIf { !it.isNullOrEmpty() } ?: f.cardImageUrl
        }

        // 백그라운드 이미지 로드 (최대 크기)
        val backgroundImageView = findViewById<ImageView>(R.id.detail_image)
        // The URL is picked in order: a TMDB backdrop at width 1280, else a poster at width 500,
        // else backgroundImageUrl unless it is null or empty, else cardImageUrl. The result may be
        // null.
        backgroundImageView.load(bgUrl)
        
        // 상세 정보 UI 요소들 초기화
        ratingView = findViewById<TextView>(R.id.detail_rating)
        genresView = findViewById<TextView>(R.id.detail_genres)
        castSection = findViewById<View>(R.id.cast_section)
        castContainer = findViewById<LinearLayout>(R.id.cast_container)
        episodeDetailSection = findViewById<View>(R.id.episode_detail_section)
        episodeDetailTitle = findViewById<TextView>(R.id.episode_detail_title)
        episodeDetailOverview = findViewById<TextView>(R.id.episode_detail_overview)
        subtitleSection = findViewById<View>(R.id.subtitle_section)
        subtitleInfo = findViewById<TextView>(R.id.subtitle_info)
        
        // 줄거리 설정
        findViewById<TextView>(R.id.detail_description).apply {
            // A null or blank description shows the placeholder; bindMovie later prefers the TMDB
            // overview.
            text = f.description?.takeIf { it.isNotBlank() } ?: "줄거리가 없습니다."
        }
        
        // 초기에는 TMDB 정보를 숨김 (bindMovie에서 다시 표시)
        ratingView.visibility = View.GONE
        genresView.visibility = View.GONE
        castSection.visibility = View.GONE

        // 반응형 16:9 높이 계산
        val widthPx = resources.displayMetrics.widthPixels
        // The header takes a 16:9 height from the screen width; for example, 1920 px wide gives
        // 1920 × 9 / 16 = 1080 px.
        val calculatedHeight = (widthPx * 9f / 16f).toInt()

        playButton = findViewById(R.id.action_play)
        loadingSpinner = findViewById(R.id.loading_spinner) // XML에 추가한 ProgressBar 연결
        episodeHeader = findViewById(R.id.episode_header)

        val episodeContainer = findViewById<View>(R.id.episode_section)

        // 높이 설정 로직
        val headerContainer = findViewById<View>(R.id.header_container)
        val params = headerContainer.layoutParams
        params.height = calculatedHeight
        headerContainer.layoutParams = params

        // These are the same three tests showEpisodes makes, here on the intent's episode list, so
        // a fetch that changes the episode count can lead showEpisodes to a different layout.
        val isMovie = f.category?.let { CategoryMapper.isMovie(it, f.episodes.size) } ?: false
        val isSingleEpisodeAnimation = CategoryMapper.isAnimation(f.category) && f.episodes.size == (DEFAULT_INDEX + 1)
        val playButtonNeed = f.episodes.size == (DEFAULT_INDEX + 1)

        if (isMovie || isSingleEpisodeAnimation || playButtonNeed) {
            // 단일 재생인 경우 - 배경 최대화
            findViewById<View>(R.id.gradient_overlay)?.visibility = View.GONE
            findViewById<ImageView>(R.id.detail_image)?.let {
                it.alpha = 1.0f // 최대 알파값 (가장 뚜렷하게)
            }
            
            episodeHeader.visibility = View.GONE
            episodeContainer.visibility = View.GONE
            playButton.visibility = View.VISIBLE

            // 텍스트 가독성 확보를 위해 설명 텍스트 배경 추가
            findViewById<TextView>(R.id.detail_description).apply {
                setBackgroundColor(Color.parseColor("#B3000000")) // 투명도가 있는 검은색
                setPadding(20, 16, 20, 16)
            }
        } else {
            // For series the button stays hidden, and playback goes through the episode row.
            playButton.visibility = View.GONE
        }

        // 버튼 클릭 리스너 (데이터 로딩 전이면 로딩만 시작하고 플래그 설정)
        playButton.setOnClickListener {
            // A click before loading ends only records the request; the fetch coroutine carries it
            // out. After loading, the first episode plays if there is one, else playCurrentVideo.
            if (!dataLoaded) {
                loadingSpinner.visibility = View.VISIBLE
                pendingAutoPlay = true
                return@setOnClickListener
            }
            val firstEp = movie?.episodes?.firstOrNull()
            if (firstEp != null) {
                playEpisode(firstEp)
            } else {
                playCurrentVideo()
            }
        }

        // 🔥 TvApplication에서 Repository 가져오기
        val app = application as TvApplication
        val repository = app.movieRepository

        // 🔥 전달받은 영화에서 프로그램 ID 추출 (videoUrl에서 추출)
        programId = repository.extractProgramId(f.videoUrl ?: "")

        // 🔥 단일 영화 페이지 진입 시 DB 저장 및 데이터 업데이트
        lifecycleScope.launch {
            // This coroutine is tied to lifecycleScope, so leaving the screen cancels the fetch
            // and the delayed play it may trigger.
            try {
                // 🔥 로딩 시작
                loadingSpinner.visibility = View.VISIBLE

                // 🔥 TvApplication에서 Repository 가져오기
                val app = application as TvApplication
                val repository = app.movieRepository

                // repository를 통해 저장된 영화 가져오기 (DB 저장 포함)
                val savedMovie = withContext(Dispatchers.IO) {
                    // The repository call runs on the IO dispatcher, and the UI updates below run
                    // back on the main thread.
                    repository.getOrFetchMovie(f)
                }

                // 저장된 데이터로 movie 업데이트
                movie = savedMovie

                // 🔥 로딩 종료
                loadingSpinner.visibility = View.GONE
                dataLoaded = true
                playButton.isEnabled = true

                // savedMovie의 검색 결과로 UI 업데이트
                bindMovie(savedMovie)

                // 에피소드 UI 업데이트
                if (savedMovie.episodes.isNotEmpty()) {
                    // With no episodes the layout chosen in setupUI stands.
                    showEpisodes(savedMovie.episodes)
                }

                // 🔥 로딩 완료 후 pending된 재생 요청이 있으면 실행
                if (pendingAutoPlay) {
                    // The flag is cleared before playing, so the request runs only once.
                    pendingAutoPlay = false
                    val firstEp =savedMovie.episodes.firstOrNull()
                    if (firstEp != null) {
                        playEpisode(firstEp)
                    } else {
                        playCurrentVideo()
                    }
                }

            } catch (e: Exception) {
                // After a failure dataLoaded is still set, so later clicks play from the intent's
                // movie. A CancellationException, thrown when the screen is left, is excluded from
                // the delayed play.
                loadingSpinner.visibility = View.GONE // 에러 시에도 종료

                // 로딩 실패해도 버튼은 활성화
                dataLoaded = true
                playButton.isEnabled = true
                // A play pressed during loading still plays, from the intent's title.
                if (pendingAutoPlay && e !is kotlinx.coroutines.CancellationException) {
                    pendingAutoPlay = false
                    playCurrentVideo()
                }
            }
        }
    }

    /**
     * This plays the movie's own videoUrl rather than an episode URL, and the key always ends in
     * _1; for example, programId "p1" with toEnglish returning "drama" gives "p1_drama_1".
     */
    fun playCurrentVideo() {
        // 🔥 영화 모드용 재생 함수: DB에서 마지막 시청 위치를 가져와 재생합니다.
        val url = movie?.videoUrl
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, "주소를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }

        // 🔥 현재 카테고리와 에피소드 개수를 기반으로 영화 여부를 먼저 판단
        val categoryEn = CategoryMapper.toEnglish(movie?.category ?: "unknown")
        val currentProgramId = "${programId}_${categoryEn}_1"
        // A null episode list counts as 0 episodes, and a null category is passed on as null here,
        // unlike the "unknown" given to toEnglish above.
        val isMovie = CategoryMapper.isMovie(movie?.category, movie?.episodes?.size ?: 0)

        lifecycleScope.launch {
            val app = application as TvApplication
            // Movies read their position by programId alone, while other content reads the
            // watch-history entry for the _1 key and falls back to 0 when no entry exists.
            val repository = app.movieRepository
            
            // 1. DB에서 최신 시청 위치 가져오기
            // A movie's position is kept under its program ID; a series in movie mode keeps it in
            // watch history under its play key, where the player saves it.
            val lastPosition = if (isMovie) repository.getMovieLastPosition(programId)
                else repository.getWatchHistory(currentProgramId)?.lastPosition ?: 0L
            
            withContext(Dispatchers.Main) {
                // Skips launching the player if the activity is already closing by the time the
                // position has been read.
                if (isFinishing) return@withContext

                // Movies start at once from the saved position and are the only requests that also
                // carry originalUrl.
                if (isMovie) {
                    // 🎬 영화의 경우: 이어보기 다이얼로그 없이 즉시 재생
                    PlaybackLauncher.play(
                        PlaybackRequest(this@DetailsActivity, url, currentProgramId, lastPosition, originalUrl = url))
                } else {
                    // 📺 시리즈/애니메이션의 경우: 이어보기 로직
                    if (lastPosition > 5_000L) {
                        // A position over 5 seconds asks the user first; for example, 125,500 ms
                        // gives 125 s, shown as 2분 05초.
                        val totalSeconds = lastPosition / 1000
                        val minutes = (totalSeconds / 60).toInt()
                        val seconds = (totalSeconds % 60).toInt()
                        val timeText = String.format("%d분 %02d초", minutes, seconds)

                        // Resuming plays from the saved position, while starting over first writes
                        // 0 to the stored position, so the next visit does not offer to resume.
                        AlertDialog.Builder(this@DetailsActivity)
                            .setTitle("이어보기")
                            .setMessage("$timeText 부터 이어보시겠습니까?")
                            .setPositiveButton("이어보기") { _, _ ->
                                lifecycleScope.launch {
                                    PlaybackLauncher.play(
                                        PlaybackRequest(this@DetailsActivity, url, currentProgramId, lastPosition))
                                }
                            }
                            .setNegativeButton("처음부터") { _, _ ->
                                lifecycleScope.launch {
                                    repository.updatePlaybackPosition(currentProgramId, 0L)
                                    PlaybackLauncher.play(
                                        PlaybackRequest(this@DetailsActivity, url, currentProgramId, 0L))
                                }
                            }
                            .create()
                            .show()
                    } else {
                        // A position of 5 seconds or less starts from 0 without asking.
                        lifecycleScope.launch {
                            PlaybackLauncher.play(
                                PlaybackRequest(this@DetailsActivity, url, currentProgramId, 0L))
                        }
                    }
                }
            }
        }
    }

    // 🔥 [ProgramId Rule 적용] 정해진 규칙에 따른 에피소드 키값 생성
    fun buildEpisodeKey(episode: Episode, episodeIndex: Int): String {
        // 🔥 에피소드 번호 추출 로직: episodeNumber가 1 이상인 실제 번호를 우선 사용
        val episodeNum = if (episode.episodeNumber > DEFAULT_INDEX) {
            // A positive episodeNumber wins over the list position; otherwise the number is index
            // + 1, so index 2 gives 3.
            episode.episodeNumber
        } else {
            episodeIndex + 1
        }
        
        // An episode id other than null, empty or "0" gives programId_category_epi_id, such as
        // "p1_drama_epi_77"; otherwise the key ends in the number, such as "p1_drama_3".
        val categoryEn = CategoryMapper.toEnglish(movie?.category ?: "unknown")

        // 규칙 2 (id가 있으면): {대표 programId}_{찾아낸 카테고리 정보}_epi_{episode id}
        // 규칙 3 (id가 없으면): {대표 programId}_{찾아낸 카테고리 정보}_{episode index + 1}
        return if (!episode.id.isNullOrEmpty() && episode.id != "0") {
            "${programId}_${categoryEn}_epi_${episode.id}"
        } else {
            "${programId}_${categoryEn}_$episodeNum"
        }
    }

    // 🔥 개별 에피소드를 재생할 때 호출하는 함수
    fun playEpisode(episode: Episode) {

        // The outer try covers the steps that run synchronously, including ID extraction and key
        // building, and reports them with their own toast.
        try {
            val url = episode.videoUrl
            if (url.isNullOrEmpty()) {
                Toast.makeText(this, "주소가 없습니다.", Toast.LENGTH_SHORT).show()
                return
            }

            // 1. 프로그램 ID가 없으면 URL에서 추출
            if (programId.isEmpty()) {
                // This fills programId from the episode URL only when it is still empty, so the
                // episode key keeps a prefix.
                programId = (application as TvApplication).movieRepository.extractProgramId(url)
            }

            // indexOf compares with equals; an episode not found in the current list counts as
            // index 0, which gives episode number 1 in the key.
            val episodeIndex = movie?.episodes?.indexOf(episode)?.takeIf { it >= 0 } ?: DEFAULT_INDEX
            val episodeKey = buildEpisodeKey(episode, episodeIndex)

            // 2. 이어보기 기능
            lifecycleScope.launch {
                try {
                    val app = application as TvApplication
                    val repository = app.movieRepository
                    val savedHistory = repository.getWatchHistory(episodeKey)
                    // No saved history starts at 0; unlike playCurrentVideo, an episode always
                    // resumes without a dialog.
                    val startMs =savedHistory?.lastPosition ?: DEFAULT_INDEX.toLong()

                    PlaybackLauncher.play(
                        PlaybackRequest(this@DetailsActivity, url, episodeKey, startMs))
                    
                } catch (e: Exception) {
                    // The toast is shown on the main thread and skipped when the activity is
                    // closing.
                    withContext(Dispatchers.Main) {
                        if (!isFinishing) {
                            Toast.makeText(this@DetailsActivity, "재생 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Toast.makeText(this, "재생 준비 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This is called after the fetch and from onResume, and it depends on the views setupUI
     * assigned. The image is picked in the same order as in setupUI, but it loads only when the
     * URL is non-empty, with crossfade and a grey placeholder.
     */
    private fun bindMovie(movie: Movie) {
        val description = findViewById<TextView>(R.id.detail_description)
        val detailImageView = findViewById<ImageView>(R.id.detail_image)
        
        // TMDB 이미지 설정 (tmdbBackdropPath 우선)
        val imageUrl = if (!movie.tmdbBackdropPath.isNullOrEmpty()) {
            if (!movie.tmdbBackdropPath.isNullOrEmpty()) {
                "https://image.tmdb.org/t/p/w1280${movie.tmdbBackdropPath}" // 1280px 이미지 (Full HD에 적합)
            } else null
        } else if (!movie.tmdbPosterPath.isNullOrEmpty()) {
            // TMDB poster만 있으면 사용
            if (!movie.tmdbPosterPath.isNullOrEmpty()) {
                "https://image.tmdb.org/t/p/w500${movie.tmdbPosterPath}" // 500px 이미지
            } else null
        } else {
            // 둘 다 없으면 기본 이미지 사용
            movie.backgroundImageUrl.takeIf { !it.isNullOrEmpty() } ?: movie.cardImageUrl
        }
        
        if (!imageUrl.isNullOrEmpty()) {
            detailImageView.load(imageUrl) {
                crossfade(true)
                placeholder(ColorDrawable(Color.parseColor("#333333")))
            }
        }
        
        // TMDB 평점 표시
        movie.tmdbVoteAverage?.let { rating ->
            val ratingText = "⭐ ${String.format("%.1f", rating)}/10"
            ratingView.text = ratingText
            ratingView.visibility = View.VISIBLE
        }
        
        // 장르 표시
        if (movie.tmdbGenres.isNotEmpty()) {
            val genresText = movie.tmdbGenres.joinToString(", ")
            genresView.text = genresText
            genresView.visibility = View.VISIBLE
        }

        // 줄거리 표시 (TMDB overview 우선)
        description.text = if (!movie.tmdbOverview.isNullOrEmpty()) {
            movie.tmdbOverview
        } else if (!movie.description.isNullOrEmpty()) {
            movie.description
        } else {
            "줄거리가 없습니다."
        }
        
        // 출연진 표시
        if (movie.tmdbCast.isNotEmpty()) {
            val castMembers = movie.tmdbCast
            // Clearing first keeps a rebind from onResume from stacking duplicate cast items.
            castContainer.removeAllViews()
            
            // At most the first 10 cast members are shown, each as a vertical column of photo,
            // name and an optional character line.
            castMembers.take(10).forEach { cast: TmdbCast ->
                val castItemLayout = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginEnd = dpToPx(16)
                    }
                }
                
                val castImageView = ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(dpToPx(80), dpToPx(100)).apply {
                        bottomMargin = dpToPx(8)
                    }
                    setBackgroundColor(Color.parseColor("#333333"))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                
                // A cast member without a profile path keeps the grey 80×100 dp box.
                val profileUrl = if (!cast.profilePath.isNullOrEmpty()) {
                    "https://image.tmdb.org/t/p/w185${cast.profilePath}"
                } else null
                
                // Coil loads the profile image into the ImageView without a placeholder or
                // crossfade.
                profileUrl?.let { url: String ->
                    Coil.imageLoader(castImageView.context).enqueue(
                        ImageRequest.Builder(castImageView.context)
                            .data(url)
                            .target(castImageView)
                            .build()
                    )
                }
                
                val castNameView = TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT)
                    text = cast.name
                    textSize = 11f
                    setTextColor(Color.WHITE)
                    maxLines = 2
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
                
                val characterName = cast.character
                // The character line is added only when the character name is non-empty, so items
                // can differ in height.
                val characterNameView = if (characterName.isNotEmpty()) {
                    TextView(this).apply {
                        layoutParams = LinearLayout.LayoutParams(dpToPx(80), LinearLayout.LayoutParams.WRAP_CONTENT)
                        text = characterName
                        textSize = 10f
                        setTextColor(Color.parseColor("#AAAAAA"))
                        maxLines = 1
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                } else null
                
                castItemLayout.addView(castImageView)
                castItemLayout.addView(castNameView)
                characterNameView?.let { castItemLayout.addView(it) }
                
                castContainer.addView(castItemLayout)
            }
            
            castSection.visibility = View.VISIBLE
        }
    }
    
    /**
     * The result is truncated toward zero; at a density of 2.625, 16 dp gives 42 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
    
    /**
     * This runs for the first episode when the row is built, on each focus change and through the
     * adapter's second callback. The title falls back from tmdbName to title, then to 제N화 when
     * episodeNumber is positive, then to 회차.
     */
    fun bindEpisodeDetail(episode: Episode) {
        // 회차 제목 표시
        val episodeTitle = if (episode.tmdbName.isNullOrEmpty()) {
            if (episode.title.isNullOrEmpty()) {
                if (episode.episodeNumber > 0) {
                    "제${episode.episodeNumber}화"
                } else {
                    "회차"
                }
            } else {
                episode.title
            }
        } else {
            episode.tmdbName
        }
        
        episodeDetailTitle.text = episodeTitle
        
        // 회차 개요 표시 (자막/음성 정보 덧붙이지 않음)
        val overview = if (episode.tmdbOverview.isNullOrEmpty()) {
            "줄거리가 없습니다."
        } else {
            episode.tmdbOverview
        }
        
        episodeDetailOverview.text = overview
        
        // 자막 정보 표시
        if (!episode.subtitleUrl.isNullOrEmpty()) {
            subtitleInfo.text = "자막 제공"
            // The subtitle section is shown or hidden on every call, so moving to an episode
            // without subtitles hides it again.
            subtitleSection.visibility = View.VISIBLE
        } else {
            subtitleSection.visibility = View.GONE
        }
        
        // The panel stays hidden until the first episode is bound, and only the episode-row path
        // ever binds one.
        episodeDetailSection.visibility = View.VISIBLE
    }
    
}

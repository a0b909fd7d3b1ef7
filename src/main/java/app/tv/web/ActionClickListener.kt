/*
 * Routes a view click to one of four actions picked by kind, casting target to the type that
 * action needs. Kind 0 either plays a DetailsActivity's content or, while its data is still
 * loading, records the request and shows a spinner. Kind 2 builds an address-change dialog for
 * SettingsActivity, and kind 3 builds a search dialog that passes a trimmed query to a
 * SearchQueryHandler. A target of the wrong type throws ClassCastException at its cast, and any
 * other kind value does nothing.
 */
package app.tv.web

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.data.Scraper
import app.playback.handlers.MainFragment
import app.playback.handlers.SearchQueryHandler
import com.example.tvapp.DetailsActivity
import com.example.tvapp.MainActivity
import com.example.tvapp.R
import com.example.tvapp.SettingsActivity

/**
 * kind selects what onClick does and how target is cast: 0 DetailsActivity, 1 Dialog, 2
 * SettingsActivity, 3 MainFragment.
 */
class ActionClickListener(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val m = target as DetailsActivity
                // When data is not loaded yet, the click is stored in pendingAutoPlay instead of
                // starting playback, and the play button is disabled so it cannot be pressed again
                // meanwhile.
                if (!m.dataLoaded) {
                    m.pendingAutoPlay = true
                    m.loadingSpinner.visibility = View.VISIBLE
                    m.playButton.isEnabled = false
                    Toast.makeText(m, "정보를 불러오는 중...", Toast.LENGTH_SHORT).show()
                } else {
                    val eps = m.movie?.episodes
                    // Content with episodes starts from the first entry in the list; a null movie
                    // or a null or empty episode list falls back to playCurrentVideo.
                    if (!eps.isNullOrEmpty()) m.playEpisode(eps[0]) else m.playCurrentVideo()
                }
            }
            1 -> (target as Dialog).dismiss()
            2 -> {
                val s = target as SettingsActivity
                // The input is prefilled with the current base URL so the user edits it instead of
                // retyping it.
                val current = Scraper.currentBaseUrl
                val layout = LinearLayout(s).apply {
                    orientation = (LinearLayout.VERTICAL)
                    setPadding(48, 24, 48, 24)
                }
                val msg = TextView(s).apply {
                    text = "현재 주소: $current\n\n변경할 주소를 입력하세요:\n(예: https://tvchak188.com)"
                    textSize = 14f
                    setTextColor(resources.getColor(R.color.text_secondary, null))
                    setPadding(0, 0, 0, 16)
                }
                val input = EditText(s).apply {
                    hint = "https://tvchakXXX.com"
                    setText(current)
                    textSize = 16f
                }
                layout.addView(msg)
                layout.addView(input)
                // The negative button has a null listener, so it only closes the dialog; the
                // neutral button skips manual entry and calls autoDetectUrl.
                AlertDialog.Builder(s)
                    .setTitle("접속 주소 변경")
                    .setView(layout)
                    .setPositiveButton("변경") { _, _ ->
                        val newUrl = input.text.toString()
                        // Only non-blank text is saved. It is not trimmed or checked here, so
                        // surrounding spaces reach saveBaseUrl as typed.
                        if (newUrl.isNotBlank()) s.saveBaseUrl(newUrl)
                        else Toast.makeText(s, "주소를 입력해주세요", Toast.LENGTH_SHORT).show()
                    }
                    .setNegativeButton("취소", null)
                    .setNeutralButton("자동 감지") { _, _ -> s.autoDetectUrl() }
                    .show()
            }
            3 -> {
                val m = target as MainFragment
                // Returns without showing anything if the fragment has no activity or its host is
                // not a MainActivity, because every view below is built on that activity.
                val act = m.activity as? MainActivity ?: return
                // One handler is created per dialog and called like a function with the query,
                // which relies on an invoke operator taking a String.
                val qh = SearchQueryHandler(m)
                val layout = LinearLayout(act).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(60, 40, 60, 40)
                    setBackgroundColor(Color.parseColor("#1A1A1A"))
                }
                val title = TextView(act).apply {
                    text = "검색"
                    textSize = 28f
                    setTextColor(Color.WHITE)
                    setPadding(0, 0, 0, 30)
                }
                val editText = EditText(act).apply {
                    hint = "검색어를 입력하세요"
                    textSize = 22f
                    setTextColor(Color.WHITE)
                    setHintTextColor(Color.GRAY)
                    setBackgroundColor(Color.parseColor("#333333"))
                    setPadding(30, 25, 30, 25)
                    inputType = InputType.TYPE_CLASS_TEXT
                    imeOptions = EditorInfo.IME_ACTION_SEARCH
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                }
                val buttonLayout = LinearLayout(act).apply {
                    orientation = LinearLayout.HORIZONTAL
                    setPadding(0, 30, 0, 0)
                    gravity = android.view.Gravity.CENTER
                }
                val cs = Button(act).apply {
                    text = "취소"
                    textSize = 18f
                    setBackgroundColor(Color.parseColor("#555555"))
                    setTextColor(Color.WHITE)
                    setPadding(40, 20, 40, 20)
                }
                val ss = Button(act).apply {
                    text = "검색"
                    textSize = 18f
                    setBackgroundColor(Color.parseColor("#E50914"))
                    setTextColor(Color.WHITE)
                    setPadding(40, 20, 40, 20)
                }
                buttonLayout.addView(cs)
                buttonLayout.addView(ss)
                layout.addView(title)
                layout.addView(editText)
                layout.addView(buttonLayout)
                // The translucent no-title theme and the black window background set below give
                // the dark panel. The content is set before the window is sized.
                val dialog = Dialog(act, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(layout)
                val screenWidth = act.resources.displayMetrics.widthPixels
                // Width is 80 percent of the screen, truncated to an int: a 1920-pixel-wide screen
                // gives 1536 pixels. Height wraps the content.
                dialog.window?.setLayout((screenWidth * 0.8).toInt(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.window?.setBackgroundDrawableResource(android.R.color.black)
                cs.setOnClickListener { dialog.dismiss() }
                // An empty query keeps the dialog open and shows a toast; otherwise the dialog is
                // closed before the search runs.
                ss.setOnClickListener {
                    val query = editText.text.toString().trim()
                    if (query.isNotEmpty()) {
                        dialog.dismiss()
                        qh(query)
                    } else {
                        Toast.makeText(act, "검색어를 입력하세요", Toast.LENGTH_SHORT).show()
                    }
                }
                // Returning false for other actions or for empty text leaves the event unhandled.
                // Unlike the button, the empty case shows no toast here.
                editText.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val query = editText.text.toString().trim()
                        if (query.isNotEmpty()) {
                            dialog.dismiss()
                            qh(query)
                            true
                        } else false
                    } else false
                }
                // The keyboard is requested only once the dialog is showing, when the EditText is
                // attached to a visible window. SHOW_IMPLICIT lets the system decide whether to
                // open it.
                dialog.setOnShowListener {
                    editText.requestFocus()
                    val imm = act.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    imm.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                }
                dialog.show()
            }
        }
    }
}

package com.example.tvapp

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.playback.handlers.MainFragment

/**
 * The home screen: hosts MainFragment, the browse rows.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns, so it exists as soon as the
            // activity starts.
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_browse_fragment, MainFragment())
                .commitNow()
        }
    }
}

package app.playback.handlers

/** The settings row's Settings card; clicking it opens SettingsActivity. */
object SettingsItem

/** The settings row's Cache-delete card; clicking it asks, then clears the caches. */
object CacheDeleteItem

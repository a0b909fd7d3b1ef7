package app.playback.handlers

/** The details screen, whose companion holds the intent factory intent(ctx, movie). */
typealias DetailActivity = com.example.tvapp.DetailsActivity

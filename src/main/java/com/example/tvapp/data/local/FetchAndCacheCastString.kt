package com.example.tvapp.data.local

import app.data.TmdbCast

// يحول عضو الطاقم إلى name|character|path، والمسار الفارغ يصبح ""
internal val fetchAndCacheCastString: (TmdbCast) -> CharSequence = { member ->
    "${member.name}|${member.character}|${member.profilePath ?: ""}"
}

// Stand-in for the chat SDK's uri-to-path lookup.
package chat.sdk.core.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PathResolver {
    val resolver = UriPaths()
}

/** The file path behind a file uri, or the media store's path column of a content uri; else null. */
class UriPaths {
    fun resolve(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        @Suppress("DEPRECATION")
        val column = MediaStore.MediaColumns.DATA
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}

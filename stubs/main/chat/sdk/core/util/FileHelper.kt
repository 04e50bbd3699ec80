// Stand-in for the chat SDK's file helper.
package chat.sdk.core.util

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.Collections

object FileHelper {
    val checker = SentFiles()
}

/** Remembers the content (SHA-256) of every sent file, so the same content is not sent twice. */
class SentFiles {
    private val sent = Collections.synchronizedSet(HashSet<String>())

    fun isSent(file: File): Boolean = file.inputStream().use { digest(it) } in sent

    /** path is a file path or a content uri. */
    fun markSent(context: Context, path: String) {
        val uri = Uri.parse(path)
        val stream = if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).inputStream()
        else context.contentResolver.openInputStream(uri)
        stream?.use { sent.add(digest(it)) }
    }

    private fun digest(stream: InputStream): String {
        val md = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        while (true) {
            val n = stream.read(buffer)
            if (n < 0) break
            md.update(buffer, 0, n)
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}

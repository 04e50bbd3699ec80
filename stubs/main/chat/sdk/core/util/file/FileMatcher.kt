// Stand-in for the chat SDK's copy check.
package chat.sdk.core.util.file

import java.io.File

object FileMatcher {
    val checker = CopyMatcher()
}

/** A copy matches its source when the source exists and both have the same length. */
class CopyMatcher {
    fun matches(copy: File, sourcePath: String): Boolean {
        val source = File(sourcePath)
        return source.isFile && source.length() == copy.length()
    }
}

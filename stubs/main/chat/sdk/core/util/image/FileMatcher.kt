// Stand-in for the chat SDK's image check.
package chat.sdk.core.util.image

import android.graphics.Bitmap

/** An image can be sent when it is readable and no side is over MAX_SIDE pixels. */
object FileMatcher {
    private const val MAX_SIDE = 8192

    @JvmStatic
    fun matches(bitmap: Bitmap): Boolean =
        !bitmap.isRecycled && bitmap.width in 1..MAX_SIDE && bitmap.height in 1..MAX_SIDE
}

/*
 * Performs one Dropbox copy (mode 0) or move (mode 1) between two paths, reporting failures
 * through DropboxHelper.handleError and returning false.
 */
package app.editor

class FileTransferJob(
    private val mode: Int,
    private val helper: DropboxHelper,
    private val from: String,
    private val to: String
) {
    suspend fun run(): Boolean {
        return try {
            val client = helper.getClient()
            client?.files()?.let {
                when (mode) {
                    0 -> it.copyV2(from, to)
                    1 -> it.moveV2(from, to)
                }
            }
            // Also true when the client is null or mode is neither 0 nor 1.
            true
        } catch (e: Exception) {
            DropboxHelper.handleError(helper, if (mode == 0) "copy file" else "move file", e)
            false
        }
    }
}

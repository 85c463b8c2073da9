/*
 * Fetches the account's space usage, returning null when no client is available or after reporting
 * any failure.
 */
package app.editor

class SpaceUsageTask(private val provider: DropboxHelper) {
    suspend fun run(): Any? {
        try {
            val api = provider.getClient()?.users()
            return api?.getSpaceUsage()
        } catch (e: Exception) {
            DropboxHelper.handleError(provider, "get space usage", e)
        }
        return null
    }
}

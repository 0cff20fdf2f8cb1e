/*
 * Counts deletion callbacks in a shared AtomicReference, treating null as zero, and calls
 * deleteUser on the activity when the count equals totalFiles.
 */
package com.welsabex.ricerecipes

import java.util.concurrent.atomic.AtomicReference

internal class UserProfileActivityDeleteFilesInPathClosure(
    private val deletedFiles: AtomicReference<Int?>,
    private val totalFiles: Int,
    private val activity: UserProfileActivity
) : Function1<Void?, Unit> {
    override fun invoke(void: Void?) {
        deletedFiles.set((deletedFiles.get() ?: 0) + 1)
        if (deletedFiles.get() == totalFiles) {
            // All files deleted
            activity.deleteUser()
        }
    }
}

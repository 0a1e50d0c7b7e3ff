/*
 * Measures device storage and returns it as a JSON string of gigabyte figures, each with two
 * decimals. On API 26 and later, it finds the primary volume and reads four values at the same
 * time on IO coroutines, each bounded by a timeout: total and free bytes from StorageStatsManager,
 * the data partition size from StatFs, and the preloaded app size. Older releases read StatFs for
 * the system root and data directories in sequence. Each failure is written as exception text into
 * the shared results map under its own key, and a failed value falls back to zero or "error". The
 * preloaded size comes from walking fixed /product directories.
 */
package com.calveria.android.network

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.calveria.android.internal.SecureSettings
import com.calveria.android.internal.ShieldLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import java.io.File
import java.text.DecimalFormat
import java.util.LinkedList
import java.util.Locale

/**
 * The caller supplies results, and this class only adds failure descriptions to it; on API 26+
 * several IO coroutines may write to it at the same time.
 */
internal class DiskSpaceCollector(private val context: Context, val results: MutableMap<String, String>) {

    /** Returns the collected disk space information as a string. */
    suspend fun getStorageInfo(): String? {
        // collectStorage returns a non-null String, so the nullable return type is never null
        // here; failure shows up as an empty string instead.
        return collectStorage()
    }

    /**
     * Collects storage information.
     * disk usage data in JSON format, including total, free, user storage total, and preload apps usage.
     * @return A JSON string containing the device's storage information, or an empty string on failure.
     */
    private suspend fun collectStorage(): String {
        return try {
            // Every accumulator starts at zero, so a skipped or failed measurement adds nothing to
            // the sums below; on API 26+ the two system values are never assigned and stay zero.
            var systemTotalBytes: Long = 0
            var systemFreeBytes: Long = 0
            var userTotalBytes: Long = 0
            var userFreeBytes: Long = 0
            var userStorageTotalBytes: Long = 0
            var productAppsBytes: Long = 0

            // Both StatFs objects are built on every path, and a constructor exception reaches the
            // outer catch. On API 26+ only userStat is read.
            val stat = StatFs(Environment.getRootDirectory().absolutePath)
            val userStat = StatFs(
                Environment.getDataDirectory().absolutePath
            )

            // Check if SDK version is 26 or higher with StorageStatsManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageManager =
                    context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
                val volumes = storageManager?.storageVolumes
                // A null storage manager or volume list throws here; the outer catch then records
                // it and the method returns an empty string. The loop stops at the primary volume.
                for (volume in volumes!!) {
                    // Null entries in the volume list are skipped rather than dereferenced.
                    if (volume == null) {
                        continue
                    }
                    if (volume.isPrimary) {
                        val stats =
                            context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

                        // supervisorScope suspends until all four children finish, so every byte
                        // count is settled before formatting. A child failure would not cancel its
                        // siblings, though each child already catches its own exceptions.
                        supervisorScope {
                            // Launch separate coroutines concurrently for each storage operation
                            launch(Dispatchers.IO) {
                                try {
                                    // Each read is bounded by a 5 second timeout
                                    userTotalBytes =
                                        withTimeout((5 * 1000).toLong()) {
                                            stats.getTotalBytes(StorageManager.UUID_DEFAULT)
                                        }

                                } catch (e: Exception) {
                                    ShieldLogger.getDefault()
                                        .logWarning(e, "DISKSPACE TOTAL")
                                    // The exception text is recorded and the value is reset to
                                    // zero, so the totals still format.
                                    results["qw0l"] = e.toString()
                                    userTotalBytes = 0

                                }
                            }

                            launch(Dispatchers.IO) {
                                try {
                                    userFreeBytes =
                                        withTimeout((5 * 1000).toLong()) {
                                            stats.getFreeBytes(StorageManager.UUID_DEFAULT)
                                        }
                                } catch (e: Exception) {
                                    ShieldLogger.getDefault()
                                        .logWarning(e, "DISKSPACE FREE")
                                    results["8fvc"] = e.toString()
                                    userFreeBytes = 0

                                }
                            }

                            launch(Dispatchers.IO) {
                                try {
                                    userStorageTotalBytes =
                                        withTimeout((5 * 1000).toLong()) {
                                            // Both operands are widened to Long before
                                            // multiplying. For example, 31,250,000 blocks × 4096
                                            // bytes = 128,000,000,000, which fits a Long but not
                                            // an Int.
                                            userStat.blockCount.toLong()
                                                .times(userStat.blockSize.toLong())
                                        }
                                } catch (e: Exception) {
                                    ShieldLogger.getDefault().logException(e)
                                    results["n2at"] = e.toString()
                                    userStorageTotalBytes = 0
                                }
                            }

                            launch(Dispatchers.IO) {
                                try {
                                    productAppsBytes =
                                        withTimeout((5 * 1000).toLong()) {
                                            getProductAppsSize()
                                        }
                                } catch (e: Exception) {
                                    ShieldLogger.getDefault().logException(e)
                                    results["r7zk"] = e.toString()
                                    productAppsBytes = 0
                                }
                            }
                        }
                        // Only the first primary volume is measured; the remaining volumes are not
                        // visited.
                        break
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // API 18 added the Long-returning StatFs accessors used on this path. Free space
                // counts availableBlocks, the blocks usable by ordinary apps.
                systemTotalBytes = stat.blockCountLong.times(stat.blockSizeLong)
                systemFreeBytes = stat.blockSizeLong.times(stat.availableBlocksLong)
                userTotalBytes =
                    userStat.blockCountLong.times(userStat.blockSizeLong)
                userFreeBytes =
                    userStat.availableBlocksLong.times(userStat.blockSizeLong)
                userStorageTotalBytes =
                    userStat.blockCount.toLong().times(userStat.blockSize.toLong())
                productAppsBytes = getProductAppsSize()
            } else {
                // Before API 18, the Int accessors are widened to Long before multiplying, for the
                // same overflow reason as above.
                systemTotalBytes =  stat.blockCount.toLong().times(stat.blockSize.toLong())
                systemFreeBytes =   stat.blockSize.toLong().times(stat.availableBlocks.toLong())

                userTotalBytes =   userStat.blockCount.toLong().times(userStat.blockSize.toLong())
                userFreeBytes =   userStat.blockSize.toLong().times(userStat.availableBlocks.toLong())

                userStorageTotalBytes =   userStat.blockCount.toLong().times(userStat.blockSize.toLong())
                productAppsBytes = getProductAppsSize()
            }

            // Locale.ENGLISH fixes '.' as the decimal separator and ',' for grouping whatever the
            // device locale, and exactly two fraction digits are kept.
            val numberFormat = DecimalFormat.getNumberInstance(Locale.ENGLISH)
            numberFormat.minimumFractionDigits = 2
            numberFormat.maximumFractionDigits = 2
            // Sizes use decimal gigabytes. For example, 64,000,000,000 data bytes plus 0 system
            // bytes becomes 64.0f and formats as "64.00", while 1,234,500,000,000 becomes
            // "1,234.50".
            val total =
                numberFormat.format((userTotalBytes + systemTotalBytes).div(1000000000f))
            val free =
                numberFormat.format((userFreeBytes + systemFreeBytes).div(1000000000f))

            // If formatting throws here, the failure is recorded and the field becomes "error"
            // instead of aborting the whole result.
            val userStorageTotal = try {
                numberFormat.format(userStorageTotalBytes / 1000000000f)
            } catch (e: Throwable) {
                results["ym3u"] = e.toString()
                "error"
            }

            val preloadAppsUsage = try {
                numberFormat.format(productAppsBytes / 1000000000f)
            } catch (e: Throwable) {
                results["1cx8"] = e.toString()
                "error"
            }

            val diskspace = mapOf(
                "total" to total,
                "free" to free,
                "user_storage_total" to userStorageTotal,
                "preload_apps_usage" to preloadAppsUsage
            )

            // If building or serializing the JSONObject fails, the error is recorded and the same
            // map is passed to SecureSettings.encodeMap instead.
            runCatching {
                JSONObject(diskspace).toString()
            }
                .getOrElse {
                    results["vp0s"] = it.toString()
                    SecureSettings.encodeMap(diskspace) }

        } catch (e: Throwable) {
            //If any issue occurs while reading storage usage from the device.
            ShieldLogger.getDefault().logWarning(e, "DISKSPACE ERROR")
            // This catch covers the !! on a missing storage manager or volume list, StatFs
            // failures and any other uncaught error, and it turns all of them into an empty
            // string.
            results["d6jq"] = e.toString()
            ""
        }
    }

    /**
     * Calculates storage usage by paths for all preloaded files in various system directories.
     * @return A total size of all files in the specified directories and their subdirectories, in bytes.
     */
    private fun getProductAppsSize(): Long {
        return try {
            // Only these three fixed paths are measured; their subdirectories are included by
            // getDirectorySize.
            val directoryPaths = listOf("/product/operator/app", "/product/app", "/product/priv-app")

            directoryPaths.sumOf {
                val directory = File(it)
                // A missing directory adds 0 instead of reaching the walk.
                if (directory.exists()) {
                    getDirectorySize(directory)
                } else {
                    0L
                }
            }
        }catch (e: Throwable) {
            // Any failure while summing discards the partial total, so the method returns 0 after
            // recording the error.
            results["z4n1"] = e.toString()
            0
        }

    }

    /**
     * Calculates the total size of a given directory.
     * This function traverses all files and subdirectories to get the combined size.
     * @param directory The directory whose size needs to be calculated.
     * @return The total size of the directory in bytes. Returns 0 if the directory does not exist.
     */
    private fun getDirectorySize(directory: File): Long {
        return try {
            if (!directory.exists()) return 0L
            // When a plain file is passed instead of a directory, its own length is the result.
            if (!directory.isDirectory) return directory.length()

            // The walk is breadth-first with a FIFO queue instead of recursion, so deep trees do
            // not grow the call stack.
            val queue = LinkedList<File>().apply { add(directory) }
            var size: Long = 0

            while (queue.isNotEmpty()) {
                val currentDirectory = queue.removeAt(0)
                if (currentDirectory.exists()) {
                    // listFiles returns null for unreadable directories and on I/O errors; those
                    // directories are skipped and the walk continues.
                    val files = currentDirectory.listFiles() ?: continue
                    for (file in files) {
                        // Every entry's length is added, directory entries included, and each
                        // subdirectory is queued for its own listing.
                        size += file.length()
                        if (file.isDirectory) queue.add(file)
                    }
                }
            }
            size
        }catch (e: Throwable) {
            // On any error the partial total is discarded, the error is recorded and 0 is
            // returned.
            results["wt9b"] = e.toString()
            0
        }

    }
}

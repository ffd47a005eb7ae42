package br.com.mibevel.service

/**
 * Reports the fraction of a download read so far.
 */
interface ServiceProgressCallback {
    fun onProgress(progress: Float)
}

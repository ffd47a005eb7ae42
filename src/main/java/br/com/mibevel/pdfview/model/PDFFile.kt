/*
 * Wraps PDF bytes and compares and hashes them by array content, because the generated data class
 * members would compare the ByteArray by reference.
 */
package br.com.mibevel.pdfview.model

data class PDFFile(val file: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PDFFile) return false

        if (!file.contentEquals(other.file)) return false

        return true
    }

    override fun hashCode(): Int {
        return file.contentHashCode()
    }
}

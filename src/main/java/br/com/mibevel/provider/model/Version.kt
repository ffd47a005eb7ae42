/*
 * Holds a three-part version parsed from dotted text, printed as major.minor.revision and ordered
 * part by part.
 */
package br.com.mibevel.provider.model

data class Version(
    val major: Int,
    val minor: Int = 0,
    val revision: Int = 0) :
    Comparable<Version> {

    /**
     * The 100/10/1 sign weights let the first differing part decide: 2.0.0 vs 1.9.9 gives
     * 100-10-1=89.
     */
    override fun compareTo(other: Version)
        = signal(major - other.major) * 100 + signal(minor - other.minor) * 10 + signal(revision - other.revision)

    override fun toString() = "$major.$minor.$revision"

    private fun signal(number: Int) = if (number > 0) 1 else if (number < 0) -1 else 0

    companion object {
        @JvmStatic
        fun parse(version: String?): Version {
            val list = version?.split(".")

            // Null input yields 0.0.0; non-numeric parts make toInt throw, and parts past the
            // third are ignored.
            return if (list.isNullOrEmpty()) {
                Version(0)
            } else Version(
                list[0].toInt(),
                if (list.size >= 2) list[1].toInt() else 0,
                if (list.size >= 3) list[2].toInt() else 0
            )
        }
    }
}

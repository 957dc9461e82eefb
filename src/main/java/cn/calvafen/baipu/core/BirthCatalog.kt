/*
 * Indexes birth slips by id, rejects catalogs with fewer than three slips or repeated ids, and
 * serves lookup by id and the full list.
 */
package cn.calvafen.baipu.core

class BirthCatalog(slips: List<BirthSlip>) {
    private companion object {
        const val MINIMUM_DRAW_SIZE = 3
    }

    private val slipsById = slips.associateBy { it.id }

    val size: Int
        get() = slipsById.size

    init {
        require(slips.size >= MINIMUM_DRAW_SIZE) { "A birth catalog needs at least 3 slips." }
        // associateBy keeps one entry per id, so a map smaller than the input list means some id
        // repeated.
        require(slipsById.size == slips.size) { "Birth catalog contains duplicate IDs." }
    }

    fun all(): List<BirthSlip> = slipsById.values.toList()
    fun slip(id: String): BirthSlip? = slipsById[id]
}

/*
 * Draws distinct birth slips by threading an immutable RandomState through every roll and
 * returning the final state with the slips, so the caller must reuse that state to avoid repeating
 * draws. When unusual slips exist and the chance is nonzero, a draw is either all common or holds
 * exactly one unusual slip among commons; otherwise it is picked uniformly from the whole catalog.
 */
package cn.calvafen.baipu.core

class BirthGenerator {
    fun draw(
        catalog: BirthCatalog,
        random: RandomState,
        count: Int = 3,
        unusualChancePercent: Int = 0
    ): BirthDraw {
        require(count in 1..catalog.size)
        require(unusualChancePercent in 0..100)
        val allSlips = catalog.all()
        val unusualSlips = allSlips.filter { it.rarity == BirthRarity.UNUSUAL }
        val commonSlips = allSlips.filter { it.rarity == BirthRarity.COMMON }

        // Falls back to a uniform draw over every slip when no unusual slips exist, the chance is
        // zero, or commons cannot fill even count minus one places.
        if (unusualSlips.isEmpty() || unusualChancePercent == 0 || commonSlips.size < count - 1) {
            return drawFrom(allSlips, random, count)
        }

        // A roll below unusualChancePercent, or one common short of a draw, adds one unusual slip.
        val chance = random.nextInt(100)
        if (chance.value >= unusualChancePercent && commonSlips.size >= count) {
            return drawFrom(commonSlips, chance.nextState, count)
        }

        // One unusual slip is inserted at a random position among the common ones.
        val unusualChoice = chance.nextState.nextInt(unusualSlips.size)
        val commonResult = drawFrom(commonSlips, unusualChoice.nextState, count - 1)
        // Inserting into count minus one commons allows positions 0 to count minus one, so count 3
        // gives 0, 1 or 2.
        val insertion = commonResult.random.nextInt(count)
        val result = commonResult.slips.toMutableList()
        result.add(insertion.value, unusualSlips[unusualChoice.value])
        return BirthDraw(result, insertion.nextState)
    }

    private fun drawFrom(
        candidates: List<BirthSlip>,
        random: RandomState,
        count: Int
    ): BirthDraw {
        val remaining = candidates.toMutableList()
        val result = ArrayList<BirthSlip>(count)
        var state = random
        // Removing each pick keeps slips distinct; every caller's checks keep count within the
        // candidate list size.
        repeat(count) {
            val draw = state.nextInt(remaining.size)
            result += remaining.removeAt(draw.value)
            state = draw.nextState
        }
        return BirthDraw(result, state)
    }
}

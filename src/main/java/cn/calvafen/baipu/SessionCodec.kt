/*
 * Converts a GameSession to and from Base64 text holding a binary DataOutputStream stream, so a
 * save can be stored as a plain string. encode always writes the newest layout: magic and version,
 * the original fields, then each later version's fields appended in order. decodeOrNull reads the
 * same sequence but gates every appended field on the stored version, filling defaults or derived
 * values for older saves. Private write and read extension pairs handle each nested type and must
 * mirror each other field for field. Bounded counts, range checks and a trailing-bytes check make
 * any malformed save decode to null, which lets recoverOrNull fall back from primary to backup.
 */
package cn.calvafen.baipu

import cn.calvafen.baipu.core.CharacterStats
import cn.calvafen.baipu.core.DestinyStatGrowth
import cn.calvafen.baipu.core.EndingReason
import cn.calvafen.baipu.core.GameDay
import cn.calvafen.baipu.core.InventoryState
import cn.calvafen.baipu.core.ItemStack
import cn.calvafen.baipu.core.LifeState
import cn.calvafen.baipu.core.LifeStatus
import cn.calvafen.baipu.core.PermanentLedger
import cn.calvafen.baipu.core.RandomState
import cn.calvafen.baipu.core.TurnRecord
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.Base64

internal object SessionCodec {
    /**
     * Written as the first int of every save. A stream whose first int differs is rejected before
     * anything else is read.
     */
    private const val MAGIC = 0x42503153
    /**
     * Saves whose stored version lies from this value through VERSION are decoded; every other
     * version returns null.
     */
    private const val MIN_SUPPORTED_VERSION = 1
    // Bump this whenever the persisted session layout changes.
    private const val VERSION = 17
    /**
     * Status byte values in the life record; the reader accepts only these two.
     */
    private const val STATUS_ONGOING = 0
    private const val STATUS_ENDED = 1

    /**
     * These caps apply only when decoding; encode writes whatever sizes the session holds.
     */
    private const val MAX_AD_REQUEST_IDS = 10_000
    /**
     * At most three birth draft candidate ids are read back.
     */
    private const val MAX_CANDIDATES = 3
    private const val MAX_CLAIMED_LIVES = 10_000
    private const val MAX_FLAGS = 1_000
    private const val MAX_HISTORY = 10_000
    private const val MAX_DISCOVERY_IDS = 100
    private const val MAX_CHANGES = 20
    // Code-level inventory contract.
    private const val MAX_INVENTORY_CAPACITY = 200
    /**
     * readItemStacks accepts only quantities from 1 to this value.
     */
    private const val MAX_ITEM_QUANTITY = 1_000_000

    private const val MAX_ITEM_STACKS = 500
    private const val MAX_DESTINY_NODES = 100
    private const val MAX_CHRONICLES = 10_000
    private const val MAX_CHRONICLE_PEOPLE = 100
    private const val MAX_CHRONICLE_ACHIEVEMENTS = 200
    /**
     * readStringMap rejects a realm-first registry with more than 16 entries.
     */
    private const val MAX_REALM_FIRST_LIVES = 16
    /**
     * Example: a save of version 7 or lower with an ongoing life whose lifespanDays is 360 decodes
     * with 1,080. Other lifespans, ended lives and newer saves keep their stored value.
     */
    private const val LEGACY_SAMPLE_LIFESPAN_DAYS = 360
    private const val CURRENT_SAMPLE_LIFESPAN_DAYS = 1_080

    // Realm-first flags that pre-v8 saves can attribute to the current life.
    private val LEGACY_REALM_FLAGS = listOf("realm:qi-entry", "realm:foundation-entry")

    fun encode(session: GameSession): String {
        // The stream writes into an in-memory buffer, which is only Base64-encoded after the use
        // block has closed the stream.
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { output ->
            output.writeInt(MAGIC)
            output.writeInt(VERSION)
            // writeUTF uses modified UTF-8 and throws UTFDataFormatException past 65,535 encoded
            // bytes. encode does not catch this, so it reaches the caller.
            output.writeUTF(session.characterName)
            // The birth draft goes out as random value, free refreshes, ad refreshes, then
            // candidate ids, which is the order decodeOrNull reads.
            output.writeLong(session.birthDraft.random.value)
            output.writeInt(session.birthDraft.freeRefreshesRemaining)
            output.writeInt(session.birthDraft.adRefreshesUsed)
            // Candidate ids keep their list order, unlike the set fields that are sorted before
            // writing.
            output.writeStrings(session.birthDraft.candidateIds)
            output.writeNullableString(session.selectedBirthId)
            // Life, ledger and feedback belong to the prefix that decodeOrNull reads without a
            // version gate, so their order is fixed for every supported save.
            output.writeNullableLife(session.life)
            output.writeLedger(session.ledger)
            output.writeNullableFeedback(session.feedback)
            // Sorted for a stable on-disk representation.
            output.writeStrings(session.seenTutorialIds.sorted())
            output.writeStrings(session.viewedNoticeIds.sorted())
            output.writeNullableString(session.activeTutorialId)

            // The inventory's presence must match the life's presence.
            output.writeNullableInventory(session.life?.inventory)
            // Permanent destiny nodes are persisted with the session.
            output.writeStrings(session.ledger.unlockedDestinyNodes.sorted())

            // V4 appends the rewarded-ad state after the established fields.
            output.writeRewardedAdState(session.rewardedAdState)

            // V5 appends the inventory storage. Its nullability must always track the live-life presence.
            output.writeNullableItemStacks(session.life?.inventory?.storage)

            // V6 persists the inventory expansion state.
            output.writeNullableString(session.rewardedAdState.inventoryExpansionLifeId)
            // decodeOrNull rejects any count here outside 0..2.
            output.writeInt(session.rewardedAdState.inventoryExpansionsUsed)
            // V7 appends the active combat state after the rewarded-ad state.
            output.writeNullableCombat(session.activeCombat)
            // V8 appends the permanent realm-first registry. Do not place it before the
            // historical v4-v7 prefix or valid older saves become unreadable.
            output.writeStringMap(session.ledger.realmFirstLifeIds)

            // V9 persists the breakthrough boost for the life that produced it.
            // It is deliberately after all v4-v8 fields so historical prefixes stay intact.
            output.writeNullableString(session.rewardedAdState.breakthroughBoostLifeId)
            // Written right after its life id, the same pair order decodeOrNull reads.
            output.writeNullableString(session.rewardedAdState.breakthroughBoostId)

            // V10 appends the life chronicles after all v4-v9 fields.
            output.writeChronicles(session.chronicles)

            // V13 appends the player identity; v14 and v15 the pending legacy and calamity.
            output.writeUTF(session.gender.name)
            // Gender and appearance are stored by constant name and read back with valueOf.
            output.writeUTF(session.appearance.name)
            output.writeNullableString(session.pendingLegacyId)
            output.writeNullableString(session.pendingCalamityId)
            // V16 appends the destiny stat growth after every historical optional field.
            output.writeDestinyStatGrowth(session.ledger.destinyStatGrowth)
            // V17 appends the forging boost life id after all older session fields.
            output.writeNullableString(session.rewardedAdState.forgingBoostLifeId)
        }
        // decodeOrNull reads this with the matching basic Base64 decoder.
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }

    // The first save that decodes wins; a missing or invalid text is skipped.
    fun recoverOrNull(primary: String?, backup: String?): GameSession? =
        sequenceOf(primary, backup)
            .filterNotNull()
            .mapNotNull(::decodeOrNull)
            .firstOrNull()

    /**
     * Every failure returns null rather than throwing. This covers bad Base64, a short stream
     * (EOFException), an unknown enum name, an out-of-range ordinal and any failed require.
     */
    fun decodeOrNull(encoded: String): GameSession? = runCatching {
        // This is the basic decoder, matching the encoder in encode. Text with characters outside
        // that alphabet throws IllegalArgumentException.
        val bytes = Base64.getDecoder().decode(encoded)
        // use closes the stream whether decoding finishes or throws.
        DataInputStream(ByteArrayInputStream(bytes)).use { input ->
            // This decoder uses explicit compact versioning, not Java object
            // serialization, so the magic never resolves an arbitrary class.
            require(input.readInt() == MAGIC)
            val version = input.readInt()
            // Example: a version 0 or 18 save is rejected. A version 5 save reads every field up
            // to v5 and gets defaults for the rest.
            require(version in MIN_SUPPORTED_VERSION..VERSION)
            val characterName = input.readUTF()
            val random = RandomState(input.readLong())
            // These counters are read into locals before BirthDraft is built, so the stream order
            // is random, free, ad, then candidates, matching encode. Moving them into the
            // constructor call would change that order.
            val freeRefreshesRemaining = input.readInt()
            val adRefreshesUsed = input.readInt()
            val birthDraft = BirthDraft(
                random = random,
                candidateIds = input.readStrings(MAX_CANDIDATES),
                freeRefreshesRemaining = freeRefreshesRemaining,
                adRefreshesUsed = adRefreshesUsed,
            )
            // These four reads follow encode's ungated prefix and must stay in this order.
            val selectedBirthId = input.readNullableString()
            val life = input.readNullableLife()
            val ledger = input.readLedger()
            val feedback = input.readNullableFeedback()
            // v1 has neither field, so they default to nothing seen.
            val seenTutorialIds = if (version >= 2)
                // Duplicate ids collapse silently into the set here, unlike readStringMap, which
                // rejects them.
                input.readStrings(MAX_DISCOVERY_IDS).toSet() else emptySet()
            val viewedNoticeIds = if (version >= 2)
                input.readStrings(MAX_DISCOVERY_IDS).toSet() else emptySet()
            val activeTutorialId = if (version >= 2) input.readNullableString() else null
            // v1-v2 stored no inventory.
            val inventory = if (version >= 3) input.readNullableInventory() else null
            val unlockedDestinyNodes = if (version >= 3)
                input.readStrings(MAX_DESTINY_NODES).toSet() else emptySet()
            // Saves before v4 get a default RewardedAdState. The ad fields stored from v6, v9 and
            // v17 are copied over it when the session is built.
            val rewardedAdState = if (version >= 4) {
                input.readRewardedAdState()
            } else {
                RewardedAdState()
            }
            // Before v5 this is null; the rebuild below turns a missing storage into an empty
            // list.
            val storage = if (version >= 5) input.readNullableItemStacks() else null
            val inventoryExpansionLifeId = if (version >= 6) input.readNullableString() else null
            // encode writes this value unchecked. Anything outside 0..2 rejects the whole save.
            val inventoryExpansionsUsed = if (version >= 6) input.readInt().also {
                require(it in 0..2)
            } else 0
            // The life is passed in because pre-v11 combat values are derived from it.
            val activeCombat = if (version >= 7) input.readNullableCombat(version, life) else null
            // From v8 the stored registry is read, limited to 16 entries with unique keys.
            val realmFirstLifeIds = if (version >= 8) {
                input.readStringMap(MAX_REALM_FIRST_LIVES)
            } else {
                // Example: a claimed life "L" carrying flag "realm:qi-entry" yields
                // {"realm:qi-entry" to "L"}. An unclaimed life, or no life, yields an empty map.
                inferRealmFirstLifeIds(life, ledger)
            }
            val breakthroughBoostLifeId = if (version >= 9) input.readNullableString() else null
            val breakthroughBoostId = if (version >= 9) input.readNullableString() else null
            // The version is passed on because chronicle entries gained fields in v13, v14 and
            // v15.
            val chronicles = if (version >= 10) input.readChronicles(version) else emptyList()
            // valueOf throws on an unknown name, so renaming a CharacterGender or
            // CharacterAppearance constant invalidates saves.
            val gender = if (version >= 13) CharacterGender.valueOf(input.readUTF())
            else CharacterGender.UNBOUND
            val appearance = if (version >= 13) CharacterAppearance.valueOf(input.readUTF())
            else CharacterAppearance.PLAIN
            val pendingLegacyId = if (version >= 14) input.readNullableString() else null
            val pendingCalamityId = if (version >= 15) input.readNullableString() else null
            // Saves before v16 start from a default DestinyStatGrowth.
            val destinyStatGrowth = if (version >= 16) {
                input.readDestinyStatGrowth()
            } else {
                DestinyStatGrowth()
            }
            // Null for saves before v17.
            val forgingBoostLifeId = if (version >= 17) input.readNullableString() else null

            // These presence checks run after every field is read, so a mismatch rejects the save
            // only once the stream has been parsed.
            if (version >= 3) {
                // From v3 a life and its inventory must both be present or both absent; from v5
                // the same holds for storage.
                require((life == null) == (inventory == null))
            }
            if (version >= 5) {
                require((life == null) == (storage == null))
            }
            val adjustedLife = life?.let { current ->
                // Older saves kept the legacy sample lifespan for ongoing lives.
                if (version <= 7 && current.isOngoing && current.lifespanDays == LEGACY_SAMPLE_LIFESPAN_DAYS) {
                    current.copy(lifespanDays = CURRENT_SAMPLE_LIFESPAN_DAYS)
                } else current
            }
            // The session is rebuilt from the locals. The life gets the decoded inventory with
            // storage attached, or an empty InventoryState for saves older than inventories. The
            // ledger is completed with the fields read after it. The ad state gets the boost and
            // expansion fields that were read outside its own block.
            val result = GameSession(
                characterName = characterName,
                gender = gender,
                appearance = appearance,
                birthDraft = birthDraft,
                selectedBirthId = selectedBirthId,
                life = adjustedLife?.copy(
                    inventory = (inventory ?: InventoryState()).copy(storage = storage ?: emptyList()),
                ),
                ledger = ledger.copy(
                    unlockedDestinyNodes = unlockedDestinyNodes,
                    realmFirstLifeIds = realmFirstLifeIds,
                    destinyStatGrowth = destinyStatGrowth,
                ),
                feedback = feedback,
                seenTutorialIds = seenTutorialIds,
                viewedNoticeIds = viewedNoticeIds,
                activeTutorialId = activeTutorialId,
                rewardedAdState = rewardedAdState.copy(
                    forgingBoostLifeId = forgingBoostLifeId,
                    breakthroughBoostLifeId = breakthroughBoostLifeId,
                    breakthroughBoostId = breakthroughBoostId,
                    inventoryExpansionLifeId = inventoryExpansionLifeId,
                    inventoryExpansionsUsed = inventoryExpansionsUsed,
                ),
                activeCombat = activeCombat,
                chronicles = chronicles,
                pendingLegacyId = pendingLegacyId,
                pendingCalamityId = pendingCalamityId,
            )
            // Any trailing bytes reject the whole save. A field appended by encode without a
            // matching version-gated read therefore makes every save undecodable.
            require(input.available() == 0)
            result
        }
    }.getOrNull()

    /**
     * A leading boolean marks presence, and a null life writes nothing more.
     */
    private fun DataOutputStream.writeNullableLife(life: LifeState?) {
        writeBoolean(life != null)
        if (life == null) return

        // Identity, seed, random state and the two day counters are written in this order, the
        // seed and counters as longs.
        writeUTF(life.lifeId)
        writeLong(life.seed)
        writeLong(life.random.value)
        writeLong(life.day.value)
        writeLong(life.birthDay.value)

        writeInt(life.lifespanDays)
        // Stats go root, understanding, physique, spirit, mind, the same order readNullableLife
        // builds CharacterStats with.
        writeInt(life.stats.root)
        writeInt(life.stats.understanding)
        writeInt(life.stats.physique)
        writeInt(life.stats.spirit)
        writeInt(life.stats.mind)
        writeInt(life.health)
        writeInt(life.maxHealth)
        writeInt(life.cultivation)
        writeInt(life.insight)
        writeInt(life.copper)
        // Sorted so identical saves produce identical bytes.
        writeStrings(life.flags.sorted())

        // The status byte selects the branch on decode. Only STATUS_ENDED is followed by a reason
        // and a day.
        when (val status = life.status) {
            LifeStatus.Ongoing -> writeByte(STATUS_ONGOING)
            is LifeStatus.Ended -> {
                writeByte(STATUS_ENDED)
                // The reason is stored by ordinal and read back with EndingReason.entries[...].
                // Reordering or inserting constants changes what stored endings mean, and an index
                // past the end throws. Chronicles store their ending reason by name instead.
                writeInt(status.reason.ordinal)
                writeLong(status.atDay.value)
            }
        }
        // turns is written separately from history.size; the codec does not tie the two together.
        writeInt(life.turns)
        // Any count is written here, but the reader accepts at most MAX_HISTORY records.
        writeInt(life.history.size)
        // History keeps list order because turn order is meaningful. It is not sorted like the set
        // fields.
        life.history.forEach { record ->
            writeInt(record.turn)
            // Each record writes turn, action id, start day, end day, the optional event id and
            // the summary.
            writeUTF(record.actionId)
            writeLong(record.startedAt.value)
            writeLong(record.endedAt.value)
            writeNullableString(record.eventId)
            writeUTF(record.summary)
        }
    }

    private fun DataInputStream.readNullableLife(): LifeState? {
        if (!readBoolean()) return null

        val lifeId = readUTF()
        val seed = readLong()
        val random = RandomState(readLong())
        val day = GameDay(readLong())
        val birthDay = GameDay(readLong())

        val lifespanDays = readInt()
        // Stats are read into a local first, root to mind, before the LifeState arguments continue
        // the stream.
        val stats = CharacterStats(
            root = readInt(),
            understanding = readInt(),
            physique = readInt(),
            spirit = readInt(),
            mind = readInt(),
        )
        // Kotlin evaluates named arguments in the order they appear at the call site, so this
        // argument list is the stream order. It must mirror writeNullableLife field for field,
        // even though it need not match the constructor's parameter order.
        return LifeState(
            lifeId = lifeId,
            seed = seed,
            random = random,
            day = day,
            birthDay = birthDay,
            lifespanDays = lifespanDays,
            stats = stats,
            health = readInt(),
            maxHealth = readInt(),
            cultivation = readInt(),
            insight = readInt(),
            copper = readInt(),
            flags = readStrings(MAX_FLAGS).toSet(),
            status = when (readByte().toInt()) {
                // A status byte other than 0 or 1 throws and so rejects the save.
                STATUS_ONGOING -> LifeStatus.Ongoing
                STATUS_ENDED -> LifeStatus.Ended(
                    reason = EndingReason.entries[readInt()],
                    atDay = GameDay(readLong()),
                )
                else -> error("Unknown life status.")
            },
            turns = readInt(),
            history = List(readCount(MAX_HISTORY)) {
                // The named arguments again follow the write order of each history record.
                TurnRecord(
                    turn = readInt(),
                    actionId = readUTF(),
                    startedAt = GameDay(readLong()),
                    endedAt = GameDay(readLong()),
                    eventId = readNullableString(),
                    summary = readUTF(),
                )
            },
        )
    }

    // These codecs must read and write one fixed field order. Swapping any two statements
    // changes the save contract even if both sides still type-check.
    private fun DataOutputStream.writeLedger(ledger: PermanentLedger) {
        // Marks and claimed life ids make up the ledger's ungated prefix; claimed ids are sorted
        // so equal sets give equal bytes.
        writeInt(ledger.availableMarks)
        writeInt(ledger.cumulativeMarks)
        writeStrings(ledger.claimedLifeIds.sorted())
        // The remaining ledger fields are written later by encode.
    }

    /**
     * PermanentLedger's other parameters keep their constructor defaults here until decodeOrNull
     * copies in the values it reads later.
     */
    private fun DataInputStream.readLedger(): PermanentLedger =
        PermanentLedger(
            availableMarks = readInt(),
            cumulativeMarks = readInt(),
            claimedLifeIds = readStrings(MAX_CLAIMED_LIVES).toSet(),
            // The remaining ledger fields are read later by decodeOrNull.
        )

    /**
     * Five ints from root to mind; readDestinyStatGrowth reads the same order.
     */
    private fun DataOutputStream.writeDestinyStatGrowth(growth: DestinyStatGrowth) {
        writeInt(growth.root)
        writeInt(growth.understanding)
        writeInt(growth.physique)
        writeInt(growth.spirit)
        writeInt(growth.mind)
    }

    private fun DataInputStream.readDestinyStatGrowth(): DestinyStatGrowth =
        DestinyStatGrowth(
            root = readInt(),
            understanding = readInt(),
            physique = readInt(),
            spirit = readInt(),
            mind = readInt(),
        )

    /**
     * Layout: next request number, then a presence flag with the pending request's id and
     * placement name, then the sorted completed ids, then the alchemy boost life id.
     */
    private fun DataOutputStream.writeRewardedAdState(state: RewardedAdState) {
        writeLong(state.nextRequestNumber)
        writeBoolean(state.pendingRequest != null)
        state.pendingRequest?.let { request ->
            writeUTF(request.id)
            // Persist only the enum constant name.
            writeUTF(request.placement.name)
        }
        writeStrings(state.completedRequestIds.sorted())
        writeNullableString(state.alchemyBoostLifeId)
    }

    private fun DataInputStream.readRewardedAdState(): RewardedAdState {
        val nextRequestNumber = readLong()
        // Zero or a negative next request number rejects the save.
        require(nextRequestNumber > 0)
        // The placement is resolved with valueOf, so a stored name missing from
        // RewardedAdPlacement throws.
        val pendingRequest = if (readBoolean()) {
            RewardedAdRequest(
                id = readUTF(),
                placement = RewardedAdPlacement.valueOf(readUTF()),
            )
        } else null
        // The boost and expansion fields added in later versions are not in this block;
        // decodeOrNull fills them from later reads.
        return RewardedAdState(
            nextRequestNumber = nextRequestNumber,
            pendingRequest = pendingRequest,
            completedRequestIds = readStrings(MAX_AD_REQUEST_IDS).toSet(),
            alchemyBoostLifeId = readNullableString(),
        )
    }

    // A persisted capacity outside the code contract has no recoverable interpretation.
    private fun DataOutputStream.writeNullableInventory(inventory: InventoryState?) {
        writeBoolean(inventory != null)
        if (inventory == null) return

        // Capacity comes first, then the stacks, then the overflow stacks; storage is written
        // separately as the v5 field.
        writeInt(inventory.capacity)
        writeItemStacks(inventory.stacks)
        writeItemStacks(inventory.overflow)
    }

    private fun DataInputStream.readNullableInventory(): InventoryState? {
        if (!readBoolean()) return null

        val capacity = readInt()
        // Capacity is checked before the stacks are read, so a bad capacity fails fast.
        require(capacity in 1..MAX_INVENTORY_CAPACITY)
        return InventoryState(
            capacity = capacity,
            stacks = readItemStacks(MAX_ITEM_STACKS),
            overflow = readItemStacks(MAX_ITEM_STACKS),
        )
    }

    /**
     * Stacks keep their list order and are written as a count followed by item id and quantity
     * pairs.
     */
    private fun DataOutputStream.writeItemStacks(stacks: List<ItemStack>) {
        writeInt(stacks.size)
        stacks.forEach { stack ->
            writeUTF(stack.itemId)
            writeInt(stack.quantity)
        }
    }


    /**
     * Storage uses this presence flag, so a missing life can be told apart from empty storage.
     */
    private fun DataOutputStream.writeNullableItemStacks(stacks: List<ItemStack>?) {
        writeBoolean(stacks != null)
        if (stacks != null) writeItemStacks(stacks)
    }

    /**
     * Example: a stored count of 2 with quantities 3 and 0 is rejected at the second stack.
     */
    private fun DataInputStream.readItemStacks(maxStacks: Int): List<ItemStack> =
        List(readCount(maxStacks)) {
            val itemId = readUTF()
            val quantity = readInt()
            // Only positive, bounded quantities are legal on disk.
            require(quantity in 1..MAX_ITEM_QUANTITY)
            ItemStack(itemId = itemId, quantity = quantity)
        }

    private fun DataInputStream.readNullableItemStacks(): List<ItemStack>? =
        if (readBoolean()) readItemStacks(MAX_ITEM_STACKS) else null

    /**
     * Order is title, body, changes, isError, isMajor, and the changes keep their list order.
     */
    private fun DataOutputStream.writeNullableFeedback(feedback: ActionFeedback?) {
        writeBoolean(feedback != null)
        if (feedback == null) return
        writeUTF(feedback.title)
        writeUTF(feedback.body)
        writeStrings(feedback.changes)
        writeBoolean(feedback.isError)
        writeBoolean(feedback.isMajor)
    }

    /**
     * At most MAX_CHANGES change lines are accepted.
     */
    private fun DataInputStream.readNullableFeedback(): ActionFeedback? {
        if (!readBoolean()) return null
        return ActionFeedback(
            title = readUTF(),
            body = readUTF(),
            changes = readStrings(MAX_CHANGES),
            isError = readBoolean(),
            isMajor = readBoolean(),
        )
    }

    /**
     * phase is written after the used technique ids and before the statuses. That is the order
     * readNullableCombat reads, not the order of CombatState's parameters.
     */
    private fun DataOutputStream.writeNullableCombat(combat: CombatState?) {
        writeBoolean(combat != null)
        if (combat == null) return
        writeUTF(combat.actionId)
        writeLong(combat.seed)
        writeInt(combat.round)
        writeInt(combat.playerMomentum)
        writeInt(combat.enemyMomentum)
        writeNullableString(combat.lastExchangeTitle)
        writeNullableString(combat.lastExchangeBody)
        writeInt(combat.trueEssence)
        writeInt(combat.mind)
        // Sorted ids; the reader takes at most four and rejects repeats.
        writeStrings(combat.usedTechniqueIds.sorted())
        writeInt(combat.phase)
        // Statuses are written by name, sorted, so that enum order does not affect the bytes.
        writeStrings(combat.statuses.map { it.name }.sorted())
    }

    private fun DataInputStream.readNullableCombat(version: Int, life: LifeState?): CombatState? {
        if (!readBoolean()) return null
        val actionId = readUTF()
        val seed = readLong()
        val round = readInt()
        val playerMomentum = readInt()
        val enemyMomentum = readInt()
        val title = readNullableString()
        val body = readNullableString()
        // Before v11 these values were derived from the life instead of being stored.
        val trueEssence = if (version >= 11) readInt() else life?.let(GameContent::combatTrueEssence) ?: 0
        // Example: a pre-v11 combat whose life has cultivation 75 and mind 9 resumes with true
        // essence 7 and mind 4. With no life, both are 0.
        val mind = if (version >= 11) readInt() else life?.let(GameContent::combatMind) ?: 0
        val usedTechniqueIds =
            if (version >= 11) {
                // At most 4 technique ids are accepted. Duplicates are an error rather than being
                // folded by toSet. encode writes a set, so it never produces them.
                readStrings(4)
                    .also { require(it.distinct().size == it.size) }
                    .toSet()
            } else {
                emptySet()
            }
        // Pre-v12 combats resume in phase 1 with no statuses.
        val phase = if (version >= 12) readInt().also { require(it in 1..3) } else 1
        val statuses = if (version >= 12) {
            // The cap is the number of CombatStatusKind constants. An unknown or renamed name
            // throws in valueOf and rejects the save.
            readStrings(CombatStatusKind.entries.size)
                .map { CombatStatusKind.valueOf(it) }
                .toSet()
        } else {
            emptySet()
        }
        // Every value is already in a local, so the order of these arguments does not affect the
        // stream.
        return CombatState(
            actionId = actionId,
            seed = seed,
            phase = phase,
            round = round,
            playerMomentum = playerMomentum,
            enemyMomentum = enemyMomentum,
            lastExchangeTitle = title,
            lastExchangeBody = body,
            trueEssence = trueEssence,
            mind = mind,
            usedTechniqueIds = usedTechniqueIds,
            statuses = statuses,
        )
    }

    // Chronicle fields are persisted in constructor order.
    private fun DataOutputStream.writeChronicles(entries: List<LifeChronicleEntry>) {
        // A count comes first, then each entry. encode always writes gender, appearance, legacy
        // and calamity, and the reader gates only those fields on version.
        writeInt(entries.size)
        entries.forEach { entry ->
            writeUTF(entry.lifeId)
            writeInt(entry.lifeNumber)
            writeUTF(entry.characterName)
            writeUTF(entry.birthTitle)
            // Enums here are stored by name, so a chronicle survives reordered constants but not
            // renamed ones.
            writeUTF(entry.gender.name)
            writeUTF(entry.appearance.name)
            writeUTF(entry.endingReason.name)
            writeLong(entry.endedAtDay)
            writeUTF(entry.realm)
            writeInt(entry.cultivation)
            writeInt(entry.insight)
            writeInt(entry.turns)
            writeInt(entry.marksEarned)
            writeNullableString(entry.aspirationName)
            writeBoolean(entry.aspirationFulfilled)
            writeStrings(entry.achievements)
            // People are written as a count followed by name, stage and memory for each person.
            writeInt(entry.people.size)
            entry.people.forEach { person ->
                writeUTF(person.name)
                writeUTF(person.stage)
                writeUTF(person.memory)
            }
            writeUTF(entry.closingLine)
            writeNullableString(entry.carriedLegacyName)
            writeNullableString(entry.calamityName)
        }
    }

    private fun DataInputStream.readChronicles(version: Int): List<LifeChronicleEntry> =
        List(readCount(MAX_CHRONICLES)) {
            // Decoding also requires lifeNumber in 1..MAX_CHRONICLES and an endedAtDay of at least
            // 0. Fields added in v13 to v15 fall back to UNBOUND, PLAIN and null for older saves.
            LifeChronicleEntry(
                lifeId = readUTF(),
                lifeNumber = readInt().also { require(it in 1..MAX_CHRONICLES) },
                characterName = readUTF(),
                birthTitle = readUTF(),
                gender = if (version >= 13) CharacterGender.valueOf(readUTF()) else CharacterGender.UNBOUND,
                appearance = if (version >= 13) CharacterAppearance.valueOf(readUTF()) else CharacterAppearance.PLAIN,
                endingReason = EndingReason.valueOf(readUTF()),
                endedAtDay = readLong().also { require(it >= 0L) },
                realm = readUTF(),
                cultivation = readInt(),
                insight = readInt(),
                turns = readInt(),
                marksEarned = readInt(),
                aspirationName = readNullableString(),
                aspirationFulfilled = readBoolean(),
                achievements = readStrings(MAX_CHRONICLE_ACHIEVEMENTS),
                people = List(readCount(MAX_CHRONICLE_PEOPLE)) {
                    // These positional reads take name, stage and memory in the order
                    // writeChronicles writes them.
                    ChroniclePerson(readUTF(), readUTF(), readUTF())
                },
                closingLine = readUTF(),
                carriedLegacyName = if (version >= 14) readNullableString() else null,
                calamityName = if (version >= 15) readNullableString() else null,
            )
        }

    /**
     * Writes a count, then each string; callers sort set fields first so the bytes stay stable.
     */
    private fun DataOutputStream.writeStrings(values: Collection<String>) {
        writeInt(values.size)
        values.forEach { writeUTF(it) }
    }

    private fun DataOutputStream.writeStringMap(values: Map<String, String>) {
        writeInt(values.size)
        // Entries are written in key order so identical registries produce identical bytes.
        values.toSortedMap().forEach { (key, value) ->
            writeUTF(key)
            writeUTF(value)
        }
    }

    /**
     * readCount bounds the count by max before the list is allocated.
     */
    private fun DataInputStream.readStrings(max: Int): List<String> =
        List(readCount(max)) { readUTF() }

    private fun DataInputStream.readStringMap(max: Int): Map<String, String> {
        // Each entry reads a key and then its value, matching writeStringMap.
        val entries = List(readCount(max)) { readUTF() to readUTF() }
        // Duplicate keys are rejected rather than letting toMap keep the last value.
        require(entries.map { it.first }.toSet().size == entries.size)
        return entries.toMap()
    }

    /**
     * Counts are checked before any list is allocated. This rejects negative values and stops a
     * corrupted count from forcing a huge allocation.
     */
    private fun DataInputStream.readCount(max: Int): Int =
        readInt().also { require(it in 0..max) }

    /**
     * A boolean marks presence, and the string follows only when it is true.
     */
    private fun DataOutputStream.writeNullableString(value: String?) {
        writeBoolean(value != null)
        if (value != null) writeUTF(value)
    }

    private fun DataInputStream.readNullableString(): String? =
        if (readBoolean()) readUTF() else null

    // Pre-v8 saves only attribute realm-first flags to a claimed current life.
    private fun inferRealmFirstLifeIds(
        life: LifeState?,
        ledger: PermanentLedger,
    ): Map<String, String> {
        // The life must be present and already in claimedLifeIds, otherwise no realm-first entry
        // is inferred.
        if (life == null || life.lifeId !in ledger.claimedLifeIds) return emptyMap()
        // Only the two LEGACY_REALM_FLAGS are considered. Example: a claimed life L holding both
        // flags maps each flag to L. A life holding only realm:golden-core-entry yields an empty
        // map.
        return LEGACY_REALM_FLAGS
            .filter(life.flags::contains)
            .associateWith { life.lifeId }
    }
}

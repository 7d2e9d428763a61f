/*
 * Keeps the user's aircraft list as one JSON array string in private shared preferences. Every
 * change reads the whole list through getAircraft, edits a copy and writes the full list back
 * through saveAircraft. The active aircraft is marked by its isActive flag. addAircraft and
 * removeAircraft keep the first or next remaining aircraft active, and setActiveAircraft moves the
 * flag. saveAircraft also stores a boolean that records whether the list is non-empty.
 */
package com.example.droneweather

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object HangarStorage {

    private const val PREFS_NAME = "SkyCheckPreferences"
    private const val KEY_HANGAR_AIRCRAFT = "HangarAircraftList"
    private const val KEY_HANGAR_BUILT = "HangarBuilt"

    /**
     * A missing key gives an empty list. Any parse error, such as one entry lacking a required
     * string field, discards the whole list and also returns empty. Entries without
     * capabilityProfile or isActive read as an empty string and false.
     */
    fun getAircraft(context: Context): List<HangarAircraft> {
        val preferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val json =
            preferences.getString(KEY_HANGAR_AIRCRAFT, null)
                ?: return emptyList()

        return try {
            val array = JSONArray(json)
            val items = mutableListOf<HangarAircraft>()

            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)

                items.add(
                    HangarAircraft(
                        id = item.getString("id"),
                        modelName = item.getString("modelName"),
                        nickname = item.getString("nickname"),
                        family = item.getString("family"),
                        capabilityProfile = item.optString(
                            "capabilityProfile",
                            ""
                        ),
                        isActive = item.optBoolean(
                            "isActive",
                            false
                        )
                    )
                )
            }

            items
        } catch (exception: Exception) {
            emptyList()
        }
    }

    /**
     * The id is a random UUID, so adding the same model twice gives two separate entries. The new
     * aircraft is active only when the stored list was empty: the first addition gets true and the
     * second gets false.
     */
    fun addAircraft(
        context: Context,
        modelName: String,
        nickname: String,
        family: String,
        capabilityProfile: String
    ): HangarAircraft {
        val current =
            getAircraft(context).toMutableList()

        val newAircraft = HangarAircraft(
            id = UUID.randomUUID().toString(),
            modelName = modelName,
            nickname = nickname,
            family = family,
            capabilityProfile = capabilityProfile,
            isActive = current.isEmpty()
        )

        current.add(newAircraft)

        saveAircraft(
            context = context,
            aircraft = current
        )

        return newAircraft
    }

    /**
     * If the id is unknown, nothing is removed and the unchanged list is still written back.
     */
    fun removeAircraft(
        context: Context,
        aircraftId: String
    ) {
        val current =
            getAircraft(context).toMutableList()

        // The matching entry is captured before removal so its active flag can be checked
        // afterwards.
        val removed =
            current.firstOrNull { aircraft ->
                aircraft.id == aircraftId
            }

        current.removeAll { aircraft ->
            aircraft.id == aircraftId
        }

        // This hands the active flag on when the active aircraft is deleted. For example, [A
        // active, B, C] minus A becomes [B active, C]. Removing the last aircraft leaves an empty
        // list with nothing active.
        if (
            removed?.isActive == true &&
            current.isNotEmpty()
        ) {
            current[0] = current[0].copy(
                isActive = true
            )
        }

        saveAircraft(
            context = context,
            aircraft = current
        )
    }

    fun setActiveAircraft(
        context: Context,
        aircraftId: String
    ) {
        val current = getAircraft(context)

        // Every entry is rewritten, so only the matching id ends up active. An unknown id leaves
        // no aircraft active.
        val updated = current.map { aircraft ->
            aircraft.copy(
                isActive =
                    aircraft.id == aircraftId
            )
        }

        saveAircraft(
            context = context,
            aircraft = updated
        )
    }

    fun updateNickname(
        context: Context,
        aircraftId: String,
        newNickname: String
    ) {
        val current = getAircraft(context)

        // Only the matching entry changes; an unknown id saves the list unchanged.
        val updated = current.map { aircraft ->
            if (aircraft.id == aircraftId) {
                aircraft.copy(
                    nickname = newNickname
                )
            } else {
                aircraft
            }
        }

        saveAircraft(
            context = context,
            aircraft = updated
        )
    }

    fun getActiveAircraft(
        context: Context
    ): HangarAircraft? {
        // Returns the first flagged entry, or null when none is flagged or the stored JSON fails
        // to parse.
        return getAircraft(context).firstOrNull {
            it.isActive
        }
    }

    /**
     * The whole stored list is replaced by the given list, using the same field names that
     * getAircraft reads.
     */
    private fun saveAircraft(
        context: Context,
        aircraft: List<HangarAircraft>
    ) {
        val array = JSONArray()

        aircraft.forEach { item ->
            array.put(
                JSONObject().apply {
                    put("id", item.id)
                    put(
                        "modelName",
                        item.modelName
                    )
                    put(
                        "nickname",
                        item.nickname
                    )
                    put("family", item.family)
                    put(
                        "capabilityProfile",
                        item.capabilityProfile
                    )
                    put(
                        "isActive",
                        item.isActive
                    )
                }
            )
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        // HangarBuilt is true exactly when the saved list is non-empty.
        context
            .getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
            )
            .edit()
            .putString(
                KEY_HANGAR_AIRCRAFT,
                array.toString()
            )
            .putBoolean(
                KEY_HANGAR_BUILT,
                aircraft.isNotEmpty()
            )
            .apply()
    }
}

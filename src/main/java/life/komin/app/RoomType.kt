/*
 * Defines the fixed set of room kinds, each with a stored key, English and Arabic labels and a
 * drawable; label picks the language, and of turns a stored key back into a kind.
 */
package life.komin.app

import androidx.annotation.DrawableRes

/** Kinds of room, each with an English and an Arabic label and an image. */
enum class RoomType(val key: String, val en: String, val ar: String, @DrawableRes val image: Int) {
    LIVING("living", "Living room", "غرفة المعيشة", R.drawable.room_living),
    BEDROOM("bedroom", "Bedroom", "غرفة النوم", R.drawable.room_bedroom),
    KITCHEN("kitchen", "Kitchen", "المطبخ", R.drawable.room_kitchen),
    OFFICE("office", "Office", "المكتب", R.drawable.room_office),
    BATHROOM("bathroom", "Bathroom", "الحمام", R.drawable.room_bathroom),
    /**
     * Kids and guest rooms reuse the bedroom image, and reception reuses the living-room image.
     */
    KIDS("kids", "Kids room", "غرفة الأطفال", R.drawable.room_bedroom),
    GUEST("guest", "Guest room", "غرفة الضيوف", R.drawable.room_bedroom),
    RECEPTION("reception", "Reception", "الصالون", R.drawable.room_living);

    fun label(ar: Boolean) = if (ar) this.ar else en

    companion object {
        /**
         * Matches on key, not on the enum name; a null or unknown key falls back to LIVING, so
         * of(null) and of("garage") both give LIVING.
         */
        fun of(key: String?) = entries.firstOrNull { it.key == key } ?: LIVING
    }
}

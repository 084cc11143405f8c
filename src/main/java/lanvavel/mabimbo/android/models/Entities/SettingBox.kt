/*
 * Pairs a setting's string id and title with its on/off value.
 */
package lanvavel.mabimbo.android.models.Entities

data class SettingBox (var id: String, var value: Boolean, var title: String)

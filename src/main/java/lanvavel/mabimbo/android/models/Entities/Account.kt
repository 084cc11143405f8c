/*
 * Holds a user's account settings, filled either from a JSONMap response or from a Parcel, and
 * written back to a Parcel so it can be passed between Android components. Compare methods check
 * this copy against a baseline Account and split the changes into profile, parade, email and forum
 * groups. Password fields are checked separately and produce one of the companion's status codes.
 * The Parcel constructor and writeToParcel must keep exactly the same field order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable
import lanvavel.mabimbo.android.helpers.JSONMap

data class Account(
    var isMale: Boolean = false,
    var firstname: String = "",
    var lastname: String = "",
    var country: Int = 0,
    var canReceiveMpAlert: Boolean = false,
    var canReceivePartnerAd: Boolean = false,
    var allowMp: Boolean = true,
    var allowCom: Boolean = true,
    var allowAge: Boolean = true,
    var allowSex: Boolean = true,
    var allowDesc: Boolean = false,
    var canGoToFinalParade: Boolean = true,
    var cp: Int = -1,
    var city: String = "",
    var address: String = "",
    var sign: String = "",
    var webSite: String = "",
    var email: String = "",
    var pwdOld: String = "",
    var pwdNew: String = "",
    var pwdConfirm: String = "",
    var isAutoConnect: Boolean = true
) : Parcelable {

    // Birth date parts fall back to 1/1/2000 when unset or invalid
    var birthday: Int = 1
        get() = if (field <= 0) 1 else field
        set(value) {
            // Non-positive input is stored as 1, so both the stored and the read value stay at
            // least 1. Example: setting 0 leaves birthday reading 1.
            field = if (value <= 0) 1 else value
        }

    /**
     * Starts from the default field values and then overwrites them from the response, so keys
     * hydrate does not read keep their defaults.
     */
    constructor(response: JSONMap) : this() {
        hydrate(response)
    }

    /**
     * Copies response keys into fields. The JSON key names do not always match the field names,
     * for example lastName, allowComs, autologin and forumSign.
     */
    private fun hydrate(response: JSONMap) {
        this.isMale = response.getBoolean("isMale")
        this.canReceivePartnerAd = response.getBoolean("receivePartnerAds")
        this.canGoToFinalParade = response.getBoolean("isExcludeParade")
        this.canReceiveMpAlert = response.getBoolean("receiveMpAlert")
        // These go through the birth date accessors. Only birthday clamps on write, while
        // birthmonth and birthyear clamp when read.
        this.birthday = response.getInt("birthday")
        this.birthmonth = response.getInt("birthmonth")
        this.birthyear = response.getInt("birthyear")
        this.firstname = response.getString("firstname")
        this.lastname = response.getString("lastName")
        this.allowCom = response.getBoolean("allowComs")
        this.allowMp = response.getBoolean("allowMp")
        this.allowAge = response.getBoolean("allowAge")
        this.allowSex = response.getBoolean("allowSex")
        this.isAutoConnect = response.getBoolean("autologin")
        this.country = response.getInt("country")
        // Falls back to -1 when cp is not an integer, which matches the constructor default.
        this.cp = if (response.isInt("cp")) response.getInt("cp") else -1
        this.address = response.getString("address")
        this.city = response.getString("city")
        this.email = response.getString("email")
        this.sign = response.getString("forumSign")
        this.webSite = response.getString("forumSite")
        this.allowDesc = response.getBoolean("allowDesc")

        // Swaps the literal text "null" from the response for an empty string so the UI and the
        // change checks see no value.
        if (sign == "null") this.sign = ""
        if (webSite == "null") this.webSite = ""
        if (city == "null") this.city = ""
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Any mismatch shifts every
     * later value. Booleans come back as one byte each, where any non-zero byte means true.
     */
    private constructor(p: Parcel) : this() {
        isMale = p.readByte() != 0.toByte()
        birthday = p.readInt()
        birthmonth = p.readInt()
        birthyear = p.readInt()
        firstname = p.readString()
        lastname = p.readString()
        country = p.readInt()
        canReceiveMpAlert = p.readByte() != 0.toByte()
        canReceivePartnerAd = p.readByte() != 0.toByte()
        allowMp = p.readByte() != 0.toByte()
        allowCom = p.readByte() != 0.toByte()
        allowAge = p.readByte() != 0.toByte()
        allowSex = p.readByte() != 0.toByte()
        canGoToFinalParade = p.readByte() != 0.toByte()
        cp = p.readInt()
        city = p.readString()
        address = p.readString()
        sign = p.readString()
        webSite = p.readString()
        email = p.readString()
        pwdOld = p.readString()
        pwdNew = p.readString()
        pwdConfirm = p.readString()
        isAutoConnect = p.readByte() != 0.toByte()
        allowDesc = p.readByte() != 0.toByte()
    }

    /**
     * Booleans are written as bytes 1/0. isAutoConnect and allowDesc come last, after the password
     * strings, and the reader follows the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (isMale) 1.toByte() else 0.toByte())
        dest.writeInt(birthday)
        dest.writeInt(birthmonth)
        dest.writeInt(birthyear)
        dest.writeString(firstname)
        dest.writeString(lastname)
        dest.writeInt(country)
        dest.writeByte(if (canReceiveMpAlert) 1.toByte() else 0.toByte())
        dest.writeByte(if (canReceivePartnerAd) 1.toByte() else 0.toByte())
        dest.writeByte(if (allowMp) 1.toByte() else 0.toByte())
        dest.writeByte(if (allowCom) 1.toByte() else 0.toByte())
        dest.writeByte(if (allowAge) 1.toByte() else 0.toByte())
        dest.writeByte(if (allowSex) 1.toByte() else 0.toByte())
        dest.writeByte(if (canGoToFinalParade) 1.toByte() else 0.toByte())
        dest.writeInt(cp)
        dest.writeString(city)
        dest.writeString(address)
        dest.writeString(sign)
        dest.writeString(webSite)
        dest.writeString(email)
        dest.writeString(pwdOld)
        dest.writeString(pwdNew)
        dest.writeString(pwdConfirm)
        dest.writeByte(if (isAutoConnect) 1.toByte() else 0.toByte())
        dest.writeByte(if (!allowDesc) 0.toByte() else 1.toByte())
    }

    /**
     * Returning 0 tells Parcelable that no special objects such as file descriptors are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    val sex: String
        get() = if (isMale) "m" else "f"

    /**
     * Covers the profile fields only. sign, webSite, city, email, canGoToFinalParade and the
     * password fields are checked by the other compare methods or by hasUpdatePassword.
     */
    fun hasUpdateProfile(accountDefault: Account): Boolean {
        return isMale != accountDefault.isMale || birthday != accountDefault.birthday || birthmonth != accountDefault.birthmonth || birthyear != accountDefault.birthyear || canReceiveMpAlert != accountDefault.canReceiveMpAlert || canReceivePartnerAd != accountDefault.canReceivePartnerAd || allowCom != accountDefault.allowCom || allowMp != accountDefault.allowMp || allowAge != accountDefault.allowAge || allowSex != accountDefault.allowSex || isAutoConnect != accountDefault.isAutoConnect || country != accountDefault.country || firstname != accountDefault.firstname || lastname != accountDefault.lastname || cp != accountDefault.cp || address != accountDefault.address || allowDesc != accountDefault.allowDesc
    }

    fun hasUpdatedParade(accountDefault: Account): Boolean {
        return canGoToFinalParade != accountDefault.canGoToFinalParade
    }

    fun hasUpdateEmail(accountDefault: Account): Boolean {
        return email != accountDefault.email
    }

    fun hasUpdatedForum(accountDefault: Account): Boolean {
        return sign != accountDefault.sign || webSite != accountDefault.webSite || city != accountDefault.city
    }

    /**
     * Unlike birthday, these have no custom setter, so non-positive values are stored as given.
     * The getters still return 1 and 2000 in that case, for example birthyear 0 reads as 2000.
     */
    var birthmonth: Int = 1
        get() = if (field <= 0) 1 else field
    var birthyear: Int = 2000
        get() = if (field <= 0) 2000 else field

    /**
     * Checks run in this order: all three empty gives PWD_NO_UPDATE, an empty old password gives
     * PWD_INVALID, new differing from confirm gives PWD_NO_EQUALS, fewer than 6 chars gives
     * PWD_TOO_SHORT, new equal to old gives PWD_OLD_EQUALS_NEW, and a space gives PWD_SPACE. Only
     * a password passing every check is PWD_VALID. Example: old "abc123", new and confirm "pass
     * word" reaches the space check and returns PWD_SPACE.
     */
    fun hasUpdatePassword(): Int {
        return if (pwdOld.isEmpty() && pwdConfirm.isEmpty() && pwdNew.isEmpty()) PWD_NO_UPDATE else if (pwdOld.isEmpty()) PWD_INVALID else if (pwdNew != pwdConfirm) PWD_NO_EQUALS else if (pwdNew.length < 6 || pwdConfirm.length < 6) PWD_TOO_SHORT else if (pwdNew != pwdOld) if (pwdNew.contains(" ")) PWD_SPACE else PWD_VALID else PWD_OLD_EQUALS_NEW
    }

    /**
     * The password status codes are all distinct values. Callers compare them with the result of
     * hasUpdatePassword, and only this class can reassign them.
     */
    companion object {
        val PWD_INVALID = 0
        var PWD_VALID = 1
            private set
        var PWD_NO_UPDATE = -1
            private set
        var PWD_TOO_SHORT = 2
            private set
        var PWD_NO_EQUALS = 3
            private set
        var PWD_OLD_EQUALS_NEW = 4
            private set
        var PWD_SPACE = 5
            private set

        @JvmField
        val CREATOR: Parcelable.Creator<Account> = object : Parcelable.Creator<Account> {
            override fun createFromParcel(`in`: Parcel): Account {
                return Account(`in`)
            }

            override fun newArray(size: Int): Array<Account?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Describes a popup menu item that opens a Class or an Intent, or names a method, with an optional
 * count and bank flag, and can be passed in a Parcel. Each secondary constructor starts from the
 * all-default primary constructor and sets only its own fields. writeToParcel and the Parcel
 * constructor must keep the same field order: name, image, count, intent, then isBank as a byte.
 */
package lanvavel.mabimbo.android.models.Entities

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

data class MenuPopup(var name: String? = null,
                     var image: Int = 0,
                     var count: Int = 0,
                     var className: Class<*>? = null,
                     var intent: Intent? = null,
                     var methodName: String = "",
                     var isBank: Boolean = false): Parcelable {

    @JvmOverloads
    constructor(name: String, image: Int, className: Class<*>, count: Int = 0) : this() {
        this.name = name
        this.image = image
        this.className = className
        this.count = count
    }

    @JvmOverloads
    constructor(name: String, image: Int, intent: Intent, count: Int = 0) : this() {
        this.name = name
        this.image = image
        this.intent = intent
        this.count = count
    }

    constructor(name: String, image: Int) : this() {
        this.name = name
        this.image = image
    }

    constructor(name: String, image: Int, methodName: String) : this() {
        this.name = name
        this.image = image
        this.methodName = methodName
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. className and methodName
     * are not in the parcel, so a rebuilt item has a null className and an empty methodName.
     */
    protected constructor(parcel: Parcel) : this(
            name = parcel.readString(),
            image = parcel.readInt(),
            count = parcel.readInt(),
            intent = parcel.readParcelable(Intent::class.java.classLoader),
            isBank = parcel.readByte().toInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(image)
        dest.writeInt(count)
        dest.writeParcelable(intent, flags)
        // isBank is stored as a byte, 1 for true and 0 for false, and the Parcel constructor reads
        // any nonzero byte as true.
        dest.writeByte((if (isBank) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MenuPopup> = object : Parcelable.Creator<MenuPopup> {
            override fun createFromParcel(parcel: Parcel): MenuPopup {
                return MenuPopup(parcel)
            }

            override fun newArray(size: Int): Array<MenuPopup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
